/*
 * Hosts the task page in a bridge-enabled web view and carries out the native side of its actions.
 * initViews builds the page URL from the access key and device state, loads it and registers for
 * EventBus; a login event reloads the page with the new key. URL loads pass through account,
 * app-link and external-intent handlers, and bridge messages are dispatched through JsBridgeData.
 * Public flags mark pending checks that onResume reports once and clears, and the public reward
 * methods play videos or show coin overlays.
 */
package com.yc.klct.about_cocos.pager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.android.base.common.Callback;
import com.android.base.helper.Logger;
import com.android.base.helper.NetworkHelper;
import com.android.base.helper.SystemHelper;
import com.android.base.helper.ToastHelper;
import com.android.base.helper.ViewHelper;
import com.android.base.helper.download.DownloadManager;
import com.android.base.jsbridge.BridgeCallback;
import com.android.base.jsbridge.BridgeWebView;
import com.android.base.jsbridge.BridgeWebViewClient;
import com.meltezo.adsdkgroup.AccountManager;
import com.meltezo.adsdkgroup.callback.UrlHandleListener;
import com.meltezo.adsdkgroup.check.AppOpenChecker;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.yc.klct.R;
import com.yc.klct.about_cocos.base.BaseActivity;
import com.yc.klct.sdk.ad.callback.RewardCallback;
import com.yc.klct.ad.core.config.AdPosition;
import com.yc.klct.ad.core.config.AdSlot;
import com.yc.klct.sdk.ad.support.OverlayStats;
import com.yc.klct.ad.loader.RewardVideoLoader;
import com.yc.klct.application.App;
import com.yc.klct.common.helper.BatteryHelper;
import com.yc.klct.share.PrivacyUrls;
import com.yc.klct.share.UrlChecker;
import com.yc.klct.common.share.stats.Analytics;
import com.yc.klct.remote.callback.ApiCallback;
import com.yc.klct.remote.model.VmPlaceholder;
import com.yc.klct.remote.model.VmResultBoolean;
import com.yc.klct.remote.model.VmResultInt;
import com.yc.klct.remote.report.AdApi;
import com.yc.klct.remote.report.IncomeApi;
import com.yc.klct.remote.report.TaskRewardApi;
import com.yc.klct.support_tech.browser.js.JsBridgeData;
import com.yc.klct.utils.NotifyHelper;
import com.yc.klct.views.overlay.reward.AdOverlay;
import com.yc.klct.views.overlay.reward.CongratsReward;
import com.yc.klct.views.overlay.reward.DoubleRewardOverlay;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TaskActivity extends BaseActivity {

    /**
     * Set to null in onDestroy, so later callers must null-check it as reload does.
     */
    protected BridgeWebView webView;
    private ProgressBar progressBar;
    /**
     * Runs on every resume until replaced; nothing here clears it.
     */
    private Callback onResumeCurrCall;
    /**
     * reloadBridgeData is a fixed "webReload" message sent to the page on later resumes.
     * jsBridgeData is passed along with each dispatched bridge call.
     */
    private JsBridgeData jsBridgeData, reloadBridgeData = new JsBridgeData("webReload");
    /**
     * firstResume suppresses the reload message right after the initial load. loadingFromEvent
     * suppresses it when a login event has just loaded a new URL.
     */
    private boolean firstResume = true, loadingFromEvent = false;
    public boolean isTaskNotificationJump;
    public boolean isReadOuterTask;//阅读外部任务跳转标志位
    public boolean isBatteryJump; //电池优化跳转标志
    /**
     * A positive id marks an app-open task. onResume claims its reward once AppOpenChecker is no
     * longer pending, then resets the id to 0.
     */
    public int checkAppTaskId;  //检测APP打开的任务

    public static void start(Context context) {
        context.startActivity(new Intent(context, TaskActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_task;
    }

    @Override
    protected void initViews() {
        webView = findView(R.id.browser_js_web);
        progressBar = findView(R.id.browser_js_progress);
        // Each device flag is appended as a 0/1 query parameter after "&". Example: key "k1",
        // notifications on, battery optimisation not ignored and no pending check give baseKey=k1,
        // notify_is_open=1, battery_is_open=0 and checkAppIsOpen=1.
        String baseKey = App.user().getAccessKey();
        String url = PrivacyUrls.buildUrl("task.html");
        if (!TextUtils.isEmpty(baseKey)){
            url += ("&baseKey=" + baseKey);
        }
        url += ("&notify_is_open=" + (NotifyHelper.isEnabled(this) ? 1 : 0));
        // Greater than M means API 24 and up; on API 23 and below the battery parameter is left
        // out.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            url += ("&battery_is_open=" + (BatteryHelper.isIgnoringBatteryOptimizations(this) ? 1 : 0));
        }
        url += ("&isInstallTaobao=" + (SystemHelper.isAppInstalled("com.taobao.taobao") ? 1 : 0));
        // Inverted: 0 while an app-open check is pending, 1 otherwise.
        url += ("&checkAppIsOpen=" + (AppOpenChecker.isPending() ? 0 : 1));
        Logger.log("加载Task==" + url);
        webView.loadUrl(url);
        // Pairs with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        initWebView();
    }

    public void setOnResumeCurrentCall(Callback call) {
        this.onResumeCurrCall = call;
    }

    private void showNetworkNone() {
        // The offline layout is shown only if no network is detected at this moment. If the layout
        // is absent from the view tree, nothing happens.
        if (NetworkHelper.with(this).isNone()) {
            View noneLayout = findView(R.id.network_none);
            if (noneLayout == null) {
                return;
            }
            ViewHelper.show(noneLayout);
            noneLayout.setOnClickListener((v) -> onNetworkRetry(noneLayout, v));
        }
    }

    private void onNetworkRetry(View noneLayout, View v) {
        // A tap does nothing while still offline; once connected, the layout is hidden and the
        // page reloads.
        if (!NetworkHelper.with(this).isNone()) {
            ViewHelper.hide(noneLayout);
            reload();
        }
    }

    private void initWebView() {
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);
                // 100 means the page has finished loading, so the bar is hidden; any lower value
                // makes it visible again with that progress.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(progress);
                }
            }
        });

        webView.setWebViewClient(new BridgeWebViewClient(webView) {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (AccountManager.getInstance().handleUrl(TaskActivity.this, url, new UrlHandleListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(int i) {
                    }
                })) return true;
                if (UrlChecker.handle(TaskActivity.this, url, true)) return true;
                if (UrlChecker.isWebUrl(url) || url.startsWith("ne://")) {
                    return super.shouldOverrideUrlLoading(webView, url);
                } else {
                    // Returns true even when no activity accepts the intent, so the web view never
                    // tries to load the scheme itself; the exception is only printed.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }
        });

        /**
         * 下载
         */
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> TaskActivity.this.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength));
        webView.setDefaultHandler((data, function) -> TaskActivity.this.handleJsCall(data, function));
    }

    private void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Downloads are ignored once the activity is finishing. Only URLs ending in ".apk" go to
        // DownloadManager; any other download opens in an external viewer.
        if (isFinishing()) return;
        if (url.endsWith(".apk")) {
            ToastHelper.show("开始下载");
            DownloadManager.getInstance().download(url);
        } else {
            Uri uri = Uri.parse(url);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    private void handleJsCall(String data, BridgeCallback function) {
        // Each bridge message that reaches the default handler is parsed and dispatched with this
        // activity, the page's callback and jsBridgeData.
        JsBridgeData.fromJson(data).dispatch(TaskActivity.this, function, jsBridgeData);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each check reports only when its condition now holds, then clears its flag, so it is
        // reported at most once. Example: isBatteryJump set but optimisation still not ignored
        // sends no report and keeps the flag for the next resume. fetchSystemMessage gets 1 for
        // notifications and 2 for battery.
        if (isTaskNotificationJump && NotifyHelper.isEnabled(this)) {
            //推送
            IncomeApi.getInstance().fetchSystemMessage(1).subscribe(new ApiCallback<VmResultBoolean>(disposable) {
                @Override
                public void onSuccess(VmResultBoolean vmResultBoolean) {
                }
            });
            isTaskNotificationJump = false;
        }
        if (isBatteryJump && BatteryHelper.isIgnoringBatteryOptimizations(this)) {
            //电量优化
            IncomeApi.getInstance().fetchSystemMessage(2).subscribe(new ApiCallback<VmResultBoolean>(disposable) {
                @Override
                public void onSuccess(VmResultBoolean vmResultBoolean) {
                }
            });
            isBatteryJump = false;
        }
        if (checkAppTaskId>0&&!AppOpenChecker.isPending()){
            // The reward request is fired and the id reset without waiting for the response.
            TaskRewardApi.getInstance().fetchDailyReward(checkAppTaskId).subscribe(new ApiCallback<VmPlaceholder>(disposable) {
                @Override
                public void onSuccess(VmPlaceholder vmPlaceholder) {
                }
            });
            checkAppTaskId = 0;
        }

        // The web view is resumed before sending, because onPause paused it. The message is
        // skipped on the first resume and on the resume that follows a login event.
        if (!firstResume && webView != null && !loadingFromEvent) {
            webView.onResume();
            webView.send(reloadBridgeData.toJson());
        }
        firstResume = false;
        // Both flags are reset here, so each suppresses the reload message for at most one resume.
        loadingFromEvent = false;
        if (onResumeCurrCall != null) {
            onResumeCurrCall.back();
        }
        showNetworkNone();
        Analytics.logPage("福利");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters before destroying the web view, so no event handler touches it after it is
        // set to null.
        EventBus.getDefault().unregister(this);
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventArrive(String event) {

        // Login events carry the new key after '#'. Example: "login_sucess#k2" splits into
        // infos[1] "k2", giving baseKey=k2. An empty key leaves the current page loaded.
        if (event.contains("login_sucess")) {
            String[] infos = event.split("#");
            String url = PrivacyUrls.buildUrl("task.html");
            if (!TextUtils.isEmpty(infos[1])) {
                url += ("&baseKey=" + infos[1]);
                url += ("&notify_is_open=" + (NotifyHelper.isEnabled(this) ? 1 : 0));
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    url += ("&battery_is_open=" + (BatteryHelper.isIgnoringBatteryOptimizations(this) ? 1 : 0));
                }
                url += ("&isInstallTaobao=" + (SystemHelper.isAppInstalled("com.taobao.taobao") ? 1 : 0));
                url += ("&checkAppIsOpen=" + (AppOpenChecker.isPending() ? 0 : 1));
                // Marks the load so the next onResume does not send webReload over the fresh page;
                // the web view is resumed first in case it was paused.
                loadingFromEvent = true;
                webView.onResume();
                webView.loadUrl(url);
            }
        }

    }

    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    public void showDoubleCredit(int coins, String msg, String slotId, boolean shouldPlay) {
        // slotId must be a decimal integer string, since Integer.parseInt throws
        // NumberFormatException otherwise.
        AdSlot slot = AdSlot.getCredit(Integer.parseInt(slotId));
        DoubleRewardOverlay.create(this, new CongratsReward(String.valueOf(coins), 2), msg, slot);
    }

    public void playSignVideo(int taskId) {
        // After a reward, the award is reported for the AD_TASK_AUTO_SIGN slot, and the coin
        // overlay appears only when the server returns a positive amount. OverlayStats.record runs
        // at once without waiting for that response, and load failures are ignored.
        RewardVideoLoader.create(this, "签到动图", 0, new RewardCallback() {
            @Override
            public void onReward() {
                AdApi.getInstance().reportAward(AdSlot.AD_TASK_AUTO_SIGN, taskId).subscribe(new ApiCallback<VmResultInt>(TaskActivity.this.disposable) {
                    @Override
                    public void onSuccess(VmResultInt vmResultInt) {
                        if (vmResultInt.result > 0) {
                            AdOverlay.create(TaskActivity.this, new CongratsReward(String.valueOf(vmResultInt.result), 2), "签到动图奖励", AdPosition.COIN_DIALOG);
                        }
                    }
                });
                OverlayStats.record();
            }
        }, AdPosition.REWARD_VIDEO).setFailCallback(TaskActivity::ignoreSignVideoFailure).load();
    }

    public void playRewardVideo(String taskId, int doubleShow) {
        // After a reward, the daily task is finished with taskId, and showAdGold runs only for a
        // positive result. OverlayStats.record runs immediately, and load failures show a retry
        // toast.
        RewardVideoLoader.create(this, "任务大厅激励视频任务", 0, new RewardCallback() {
            @Override
            public void onReward() {
                TaskRewardApi.getInstance().finishDailyTask(taskId).subscribe(new ApiCallback<VmResultInt>(TaskActivity.this.disposable) {
                    @Override
                    public void onSuccess(VmResultInt vmResultInt) {
                        if (vmResultInt.result > 0) {
                            showAdGold(TaskActivity.this, vmResultInt.result, "任务奖励弹窗", doubleShow == 1);
                        }
                    }
                });
                OverlayStats.record();
            }
        }, AdPosition.REWARD_VIDEO).setFailCallback(TaskActivity::showVideoFailedToast).load();
    }

    private static void showVideoFailedToast(String error) {
        ToastHelper.show("视频溜走啦！再试一次吧~");
    }

    public void requestTaskFinishReWard(int taskid) {
        // Claims the reward for taskid; the response is ignored.
        TaskRewardApi.getInstance().fetchDailyReward(taskid).subscribe(new ApiCallback<VmPlaceholder>(disposable) {
            @Override
            public void onSuccess(VmPlaceholder vmPlaceholder) {
            }
        });
    }

    public void showAdGold(Activity ac, int extraCoin, String msg, boolean hasVideo) {
        // The coin overlay is shown on the given activity at the COIN_DIALOG position with
        // extraCoin as its text.
        AdOverlay.create(ac, new CongratsReward(String.valueOf(extraCoin), 2), msg, AdPosition.COIN_DIALOG);
    }

    private static void ignoreSignVideoFailure(String error) {
    }
}
