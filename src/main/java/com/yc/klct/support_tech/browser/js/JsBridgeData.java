/*
 * Carries one request from a web page to native code: Gson fills func and params from JSON, and
 * dispatch switches on func to carry out the action. The actions open pages, finish the activity,
 * toggle sign-in state, show reward overlays, load reward-video or screen ads, download apps, or
 * report install and device data. Values are read from params through getParam and cast to String.
 * Answers go back to the page as strings through the BridgeCallback, often from later ad,
 * permission, network or download callbacks. Several actions run only when the hosting activity is
 * a TaskActivity, whose reload refreshes the page after rewards and downloads.
 */
package com.yc.klct.support_tech.browser.js;

import android.app.Activity;
import android.text.TextUtils;

import com.android.base.helper.AppUtils;
import com.android.base.helper.JsonUtils;
import com.android.base.helper.Logger;
import com.android.base.helper.PackageUtils;
import com.android.base.helper.ToastHelper;
import com.android.base.helper.ViewHelper;
import com.android.base.helper.download.DownloadManager;
import com.android.base.helper.download.DownloadTask;
import com.android.base.jsbridge.BridgeCallback;
import com.android.base.net.error.ApiError;
import com.android.base.permission.PermissionCallback;
import com.android.base.permission.PermissionHelper;
import com.android.base.proguard.Keep;
import com.android.base.util.StringUtils;
import com.meltezo.adsdkgroup.AccountManager;
import com.meltezo.adsdkgroup.model.CAdData;
import com.meltezo.lib_tongdun.TongdunManager;
import com.google.gson.reflect.TypeToken;
import com.yc.klct.about_cocos.pager.BrowserManorActvity;
import com.yc.klct.about_cocos.pager.LoginActivity;
import com.yc.klct.about_cocos.pager.TaskActivity;
import com.yc.klct.sdk.ad.callback.RewardCallback;
import com.yc.klct.ad.core.config.AdEventReporter;
import com.yc.klct.ad.core.config.AdPosition;
import com.yc.klct.ad.loader.RewardVideoLoader;
import com.yc.klct.ad.loader.ScreenAdLoader;
import com.yc.klct.share.ShareHelper;
import com.yc.klct.common.helper.SignStatus;
import com.yc.klct.model.VmDownInfo;
import com.yc.klct.remote.report.StartupApi;
import com.yc.klct.remote.report.TaskRewardApi;
import com.yc.klct.remote.callback.ApiCallback;
import com.yc.klct.remote.callback.ReportCallback;
import com.yc.klct.remote.model.VmPlaceholder;
import com.yc.klct.views.overlay.GameAdOverlay;
import com.yc.klct.views.overlay.GameBoxOverlay;
import com.yc.klct.views.overlay.OverlayConfig;
import com.yc.klct.views.overlay.TimedClaimConfig;
import com.yc.klct.views.overlay.TreasureBubbleConfig;
import com.yc.klct.views.overlay.WaterDropConfig;
import com.yc.klct.views.overlay.reward.AdOverlay;
import com.yc.klct.views.overlay.reward.CongratsReward;
import com.yc.klct.views.overlay.reward.SignReward;
import com.yc.klct.views.view.DownloadProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Web 与原生页面交互的桥接数据，func 指定要执行的原生操作，params 为其参数
 */
public class JsBridgeData implements Keep {

    public String func, path;
    /**
     * Filled by Gson from the JSON object, so a JSON number arrives as a Double; every case casts
     * values to String, so the page must send them as JSON strings or the cast throws.
     */
    private Map<String, Object> params;

    public JsBridgeData() {
    }

    /**
     * Never returns null: on malformed JSON it logs and returns an empty instance whose null func
     * makes dispatch do nothing.
     */
    public static JsBridgeData fromJson(String json) {
        try {
            return JsonUtils.gson().fromJson(json, JsBridgeData.class);
        } catch (Exception e) {
            Logger.error(e.toString());
        }
        return new JsBridgeData();
    }

    /**
     * Returns an empty string instead of throwing when serialization fails.
     */
    public String toJson() {
        try {
            return JsonUtils.gson().toJson(this);
        } catch (Exception e) {
            Logger.error(e.toString());
        }
        return "";
    }

    public JsBridgeData(String func) {
        this.func = func;
    }

    /**
     * Gives null both for a missing key and when the JSON had no params object at all.
     */
    public Object getParam(String key) {
        if (params != null) {
            return params.get(key);
        }
        return null;
    }

    /**
     * Unknown or empty func values are ignored. Whether and when the callback is answered depends
     * on the case, and many answers arrive later from ad, permission or network callbacks.
     */
    public <F extends Activity> void dispatch(final F activity, final BridgeCallback callback, final JsBridgeData data) {
        if (StringUtils.isEmpty(func)) {
            return;
        }
        switch (func) {
            case "wechatlogin":
                LoginActivity.start(activity);
                break;
            case "open-web":// funcName为open-web时，设置{url}是为了打开新页面
                String url = (String) getParam("url");
                BrowserManorActvity.start(activity, url);
                break;
            case "open-web-no-actionbar":
                String noBarUrl = (String) getParam("url");
                BrowserManorActvity.start(activity, noBarUrl, false);
                break;
            case "closeCurPage":
                if (activity != null) {
                    activity.finish();
                }
                break;
            case "open-sign":
                // Read before the permission check so the anonymous callback can use it after the
                // user answers.
                final String taskId = (String) getParam("taskId");
                PermissionHelper.check(activity, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // Toggles the stored sign state: an already signed key is cleared and
                        // "false" is sent, otherwise it is marked and "true" is sent.
                        if (SignStatus.isSigned(SignStatus.signKey)) {
                            SignStatus.clearSigned(SignStatus.signKey);
                            callback.onCallBack("false");
                        } else {
                            SignStatus.markSigned();
                            callback.onCallBack("true");
                            if (activity instanceof TaskActivity) {
                                int id;
                                try {
                                    // A null or non-numeric taskId also lands in the catch, since
                                    // parseInt throws NumberFormatException for both.
                                    id = Integer.parseInt(taskId);
                                } catch (NumberFormatException e) {
                                    // No task to reward: the page is refreshed as after a reply.
                                    ((TaskActivity) activity).reload();
                                    return;
                                }
                                TaskRewardApi.getInstance()
                                        .fetchDailyReward(id)
                                        .subscribe(new ApiCallback<VmPlaceholder>(null) {
                                            @Override
                                            public void onSuccess(VmPlaceholder result) {
                                                ((TaskActivity) activity).reload();// 请求完成后继续刷新界面
                                            }

                                            // 请求失败也刷新界面
                                            @Override
                                            public void onFailure(ApiError error) {
                                                super.onFailure(error);
                                                ((TaskActivity) activity).reload();
                                            }
                                        });
                            }
                        }
                    }

                    @Override
                    public void onDenied(boolean shouldShowRationale, boolean alwaysDenied) {
                        // Only the case where neither flag is set shows a toast and asks again
                        // with request code 3002; the other denial cases do nothing.
                        if (shouldShowRationale || alwaysDenied) {
                        } else {
                            ToastHelper.show("请在设置中打开淘新闻日历的权限后再添加日程");
                            PermissionHelper.request(activity, 3002, this);// 重新申请权限
                        }
                    }
                });
                break;
            case "callShareChannel":
                String channel = (String) getParam("channel");
                // A missing channel ends the case without sharing, and a channel other than the
                // four listed is ignored by the inner switch.
                if (channel == null) {
                    break;
                }
                switch (channel) {
                    case "moment":
                        ShareHelper.requestShareUrl(activity, "moment", "share_invite_bg.webp", 0);
                        break;
                    // 其余渠道都走微信分享
                    case "wechat":
                    case "qq":
                    case "qzone":
                        // qq and qzone fall through to the wechat branch, so all three share
                        // through the "wechat" channel.
                        ShareHelper.requestShareUrl(activity, "wechat", "share_invite_bg.webp", 0);
                        break;
                }
                break;

            case "nativeSign":
                if (activity instanceof TaskActivity) {
                    String gold = (String) getParam("gold");
                    // The overlay is shown only in a TaskActivity and only when a non-empty gold
                    // string was sent.
                    if (!TextUtils.isEmpty(gold)) {
                        try {
                            // 弹窗显示签到奖励
                            AdOverlay.create(activity, new SignReward(gold, 2),
                                    "签到奖励", AdPosition.REWARD_DIALOG);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case "clickSecond":
                if (activity instanceof TaskActivity) {
                    try {
                        // A missing or non-numeric gold makes parseInt throw, and the exception is
                        // printed instead of playing the video.
                        String gold = (String) getParam("gold");
                        ((TaskActivity) activity).playSignVideo(Integer.parseInt(gold));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "taskOverlayComplete":
                if (activity instanceof TaskActivity) {
                    String gold = (String) getParam("gold");
                    String doubleReward = (String) getParam("doubleReward");
                    String isDiamond = (String) getParam("isDiamond");
                    if (!TextUtils.isEmpty(gold)) {
                        try {
                            // 弹窗显示任务奖励，doubleReward 为 "0" 时不翻倍
                            int goldNum = Integer.parseInt(gold);
                            // For example gold "50" with doubleReward "1" shows the doubling
                            // dialog for 50, while doubleReward "0" shows the plain gold dialog;
                            // isDiamond "1" switches either dialog to diamonds.
                            if ("0".equals(doubleReward)) {
                                ((TaskActivity) activity).showAdGold(activity, goldNum, "任务奖励弹窗", "1".equals(isDiamond));
                            } else {
                                ((TaskActivity) activity).showDoubleCredit(goldNum, "任务奖励翻倍弹窗",
                                        (String) getParam("child"), "1".equals(isDiamond));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case "videoAdCallback":
            case "videoAd":
                String posName = "";
                // Defaults hold if a cast fails; a missing key still yields null from getParam.
                String toast = null;
                try {
                    posName = (String) getParam("posName");
                    toast = (String) getParam("toast");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The page gets "success" on reward, after which the raw params are passed to the
                // event reporter, and "error" on load failure (with a toast) or when the ad is
                // closed.
                RewardVideoLoader.create(activity, posName, 0, new RewardCallback() {
                    @Override
                    public void onReward() {
                        Logger.debug("播放视频==成功");
                        callback.onCallBack("success");
                        AdEventReporter.report(params);
                    }
                }, AdPosition.REWARD_VIDEO).setFailCallback(s -> notifyVideoError(callback, s)).setCloseCallback(() -> notifyError(callback))
                        .loadWithTitle(!StringUtils.isNotEmpty(toast) ? "正在加载视频…" : toast);
                break;
            case "screenAdsCallBack":
                posName = (String) getParam("posName");
                // Ad width is the screen width in dp minus 60, e.g. a 360 dp screen gives 300 with
                // a fixed height of 400.
                int w = ViewHelper.px2dp(ViewHelper.getScreenWidth()) - 60;
                ScreenAdLoader.create(activity, posName, 0, AdPosition.SCREEN_AD, w, 400)
                        .setSuccessCallback(ad -> notifySuccess(callback, ad))
                        .setFailCallback(s -> notifyAdError(callback, s))
                        .load();
                break;
            case "popAdNoCD":
                try {
                    String gold = (String) getParam("gold");
                    // Close delay 0 lets the overlay close at once, and closing reports "close" to
                    // the page.
                    AdOverlay.create(activity, new CongratsReward(gold, 2),
                            "任务奖励弹窗", AdPosition.REWARD_DIALOG)
                            .setCloseDelay(0).setCallback(() -> notifyClose(callback));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case "add_bless_overlay":
                String addBlessValue = (String) getParam("addBlessValue");
                String leftTimes = (String) getParam("leftTimes");
                String elementUri = (String) getParam("elementUri");
                String assetsType = (String) getParam("assetsType");
                try {
                    OverlayConfig config;
                    // assetsType 2 uses the water-drop config and 4 the timed-claim config; 5
                    // opens the game box overlay and returns; other values show the first toast. A
                    // missing or non-numeric value makes parseInt throw and shows the second
                    // toast.
                    if (Integer.parseInt(assetsType) == 2) {
                        config = new WaterDropConfig();
                    } else if (Integer.parseInt(assetsType) == 4) {
                        config = new TimedClaimConfig();
                    } else {
                        if (Integer.parseInt(assetsType) == 5) {
                            GameBoxOverlay.create(activity, addBlessValue, leftTimes, elementUri, new TreasureBubbleConfig(), callback::onCallBack);
                            return;
                        }
                        config = null;
                    }
                    if (config == null) {
                        ToastHelper.show("出了点问题，稍后再试吧~");
                        return;
                    }
                    GameAdOverlay.create(activity, addBlessValue, leftTimes, elementUri, config, callback::onCallBack);
                } catch (Exception e) {
                    ToastHelper.show("出了点问题，请再试一次吧~");
                }
                break;
            case "hasImproveInstall":
                // Replies "true" or "false" right away.
                callback.onCallBack(AccountManager.getInstance().isImproveInstall() ? "true" : "false");
                break;
            case "downloadStream":
                try {
                    String json = (String) getParam("data");
                    String downloadTaskId = (String) getParam("taskId");
                    // The JSON in data describes the app; taskId from the params is attached so
                    // the info carries the task it belongs to.
                    VmDownInfo info = JsonUtils.fromJson(json, VmDownInfo.class);
                    info.taskId = downloadTaskId;
                    // reloadTask is registered as the info's finish listener so the task page can
                    // refresh without touching a finishing activity.
                    info.setOnFinishListener(() -> reloadTask(activity));
                    // Wrapped separately so a failed channel report cannot stop the download
                    // below.
                    try {
                        StartupApi.getInstance()
                                .reportChannel("INNER_DRAINAGE", info.pkgName)
                                .subscribe(new ReportCallback());
                    } catch (Exception e) {
                    }
                    // Nothing is downloaded when the package is already installed.
                    if (!PackageUtils.isInstalled(info.pkgName)) {
                        DownloadManager.getInstance().download(info.download, new DownloadTask.Listener() {

                            // Created only in onStart and only with a non-null activity, which is
                            // why the other callbacks check it for null.
                            DownloadProgressView progressView;

                            @Override
                            public void onError(String message) {
                                if (progressView != null) {
                                    progressView.dismiss();
                                }
                                ToastHelper.show("出了点问题，请再试一次吧~");
                            }

                            @Override
                            public void onStart(long total) {
                                if (activity != null) {
                                    progressView = new DownloadProgressView(activity);
                                    progressView.setLogo(info.logoPic);
                                    progressView.setTitle(info.productName);
                                    progressView.show();
                                }
                            }

                            @Override
                            public void onComplete(File file) {
                                if (progressView != null) {
                                    progressView.dismiss();
                                }

                                if (info != null) {
                                    // Hands the finished download back to the info object, which
                                    // holds the finish listener set above.
                                    info.onDownloaded();
                                }
                            }

                            @Override
                            public void onProgress(long current, long total) {
                                if (progressView != null) {
                                    // Skips a zero total, which would otherwise throw on division.
                                    if (total == 0)
                                        return;
                                    // Multiplies before dividing to keep integer precision, e.g.
                                    // 512 of 2048 bytes gives 51200 / 2048 = 25 percent.
                                    progressView.setProgress((int) (current * 100 / total));
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "getBlackBox":
                // Sends "default" when no black box value is available yet.
                callback.onCallBack(StringUtils.isNotEmpty(TongdunManager.blackBox) ? TongdunManager.blackBox : "default");
                break;
            case "appsIsInstalled":
                try {
                    String pkgNames = (String) getParam("pkgNames");
                    if (StringUtils.isNotEmpty(pkgNames)) {
                        // pkgNames is itself a JSON array string, e.g. ["a.b","c.d"], parsed into
                        // a list of package names.
                        List<String> list = JsonUtils.gson().fromJson(pkgNames, new TypeToken<ArrayList<String>>() {
                        }.getType());
                        Map<String, String> installed = new HashMap<>();
                        for (String pkg : list) {
                            // Builds a reply such as {"a.b":"1","c.d":"0"}, with "1" for installed
                            // and "0" for absent.
                            installed.put(pkg, AppUtils.isAppInstalled(pkg) ? "1" : "0");
                        }
                        // An empty pkgNames sends no reply at all, while any parse or lookup
                        // failure sends "error".
                        callback.onCallBack(JsonUtils.toJson(installed));
                    }
                } catch (Exception e) {
                    callback.onCallBack("error");
                }
                break;
        }
    }

    /**
     * The failure message is ignored; the user sees a toast and the page gets "error".
     */
    private static void notifyVideoError(BridgeCallback callback, String s) {
        ToastHelper.show("视频溜走了，请稍后再试！");
        callback.onCallBack("error");
    }

    private static void notifyError(BridgeCallback callback) {
        callback.onCallBack("error");
    }

    /**
     * The loaded ad object is not forwarded; the page only learns of success.
     */
    private static void notifySuccess(BridgeCallback callback, CAdData ad) {
        callback.onCallBack("success");
    }

    private static void notifyAdError(BridgeCallback callback, String s) {
        callback.onCallBack("error");
    }

    private static void notifyClose(BridgeCallback callback) {
        // The only helper that checks for a null callback.
        if (callback != null) {
            callback.onCallBack("close");
        }
    }

    private static void reloadTask(Activity activity) {
        // Skips the reload when the activity is gone or finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (activity instanceof TaskActivity) {
            ((TaskActivity) activity).reload();
        }
    }

}
