/*
 * Loads and shows a rewarded video, limits how often videos can be watched, and reports the
 * video's eCPM with a signed request. load and loadWithTitle differ only in the toast they show.
 * Both apply the cooldown from VmConf.scanVideoLimit and then call loadAd. A loaded video with
 * render type 1 is shown at once, and its listener grants the reward and stamps the shared
 * lastShowTime. Render type 2 goes to the fail callback. Every non-null loaded video then triggers
 * reportEcpm, whatever its render type.
 */
package com.yc.klct.ad.loader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.android.base.application.AppInfo;
import com.android.base.helper.Logger;
import com.android.base.helper.ToastHelper;
import com.android.base.net.error.ApiError;
import com.android.base.security.rsa.RsaUtils;
import com.android.base.util.SimpleCallback;
import com.android.base.util.ValueCallback;
import com.meltezo.adsdkgroup.callback.AdLoadCallback;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.listener.RewardVideoAdListener;
import com.meltezo.adsdkgroup.loader.SdkAdLoader;
import com.meltezo.adsdkgroup.model.AdEntity;
import com.meltezo.adsdkgroup.model.video.CAdVideoData;
import com.yc.klct.application.App;
import com.yc.klct.share.ChannelChecker;
import com.yc.klct.remote.callback.ApiCallback;
import com.yc.klct.remote.callback.ReportCallback;
import com.yc.klct.remote.model.VmConf;
import com.yc.klct.remote.report.AdApi;
import com.yc.klct.remote.report.StartupApi;
import com.yc.klct.sdk.ad.callback.RewardCallback;

/**
 * 描述:      激励视频加载类
 */
public class RewardVideoLoader {
    /**
     * Static, so the cooldown is shared by every loader in the process. 0 means no reward has been
     * verified yet, and then nothing is blocked.
     */
    public static long lastShowTime = 0;
    /**
     * Per-instance flag that stops a second eCPM report from starting while one is still pending.
     */
    private boolean reported = false;
    public Activity activity;
    private String adPage;
    private int position;
    private int posId;
    private RewardCallback rewardCallback;//激励回调
    private ValueCallback<CAdVideoData> successCallback;//成功回调
    private ValueCallback<String> failCallback;//失败回调
    private SimpleCallback closeCallback;

    public static RewardVideoLoader create(@NonNull Activity activity, String adPage, int position, RewardCallback rewardCallback, int posId) {
        RewardVideoLoader loader = new RewardVideoLoader();
        loader.activity = activity;
        loader.adPage = adPage;
        loader.position = position;
        loader.rewardCallback = rewardCallback;
        loader.posId = posId;
        return loader;
    }

    public RewardVideoLoader load() {
        if (ChannelChecker.isThirdPartyChannel()) {
            return this;
        }
        long now = System.currentTimeMillis();
        long elapsed = now - lastShowTime;
        // scanVideoLimit is in seconds. With a limit of 30 and the last reward 12.9 s ago,
        // elapsed = 12900 ≤ 30000, so the load is blocked. elapsed/1000 truncates to 12, and the
        // toast says 18 seconds. Exactly at the limit still blocks.
        if (lastShowTime != 0 && elapsed <= VmConf.getInstance().scanVideoLimit * 1000) {
            ToastHelper.show("不能频繁观看视频，请于" + (VmConf.getInstance().scanVideoLimit - elapsed / 1000) + "秒后重试");
            // A blocked load still fires the close callback so the caller can tidy up. Set it
            // before calling load, or it is not seen.
            if (closeCallback != null) {
                closeCallback.back();
            }
            return this;
        }
        ToastHelper.show("正在加载视频…");
        return loadAd(null);
    }

    /**
     * Same cooldown as load, but the caller's title is shown in place of the fixed loading toast.
     */
    public RewardVideoLoader loadWithTitle(String title) {
        if (ChannelChecker.isThirdPartyChannel()) {
            return this;
        }
        long now = System.currentTimeMillis();
        long elapsed = now - lastShowTime;
        if (lastShowTime != 0 && elapsed <= VmConf.getInstance().scanVideoLimit * 1000) {
            ToastHelper.show("不能频繁观看视频，请于" + (VmConf.getInstance().scanVideoLimit - elapsed / 1000) + "秒后重试");
            if (closeCallback != null) {
                closeCallback.back();
            }
            return this;
        }
        ToastHelper.show(title);
        return loadAd(null);
    }

    private RewardVideoLoader loadAd(ViewGroup container) {
        // The request carries no ad size, only the position id, page and position.
        BaseAdRequestConfig config = new BaseAdRequestConfig.Builder()
                .setRequestPosId(posId)
                .setGoldPosition(false)
                .setAdPage(adPage)
                .setPosition(position)
                .build();
        SdkAdLoader.loadVideo(
                activity,
                config,
                new AdLoadCallback<CAdVideoData>() {
                    @Override
                    public void onAdLoad(CAdVideoData video) {
                        // A null video ends handling silently: no success callback, no display, no
                        // eCPM report.
                        if (video == null) {
                            return;
                        }
                        Logger.debug("激励视频加载成功");
                        // The success callback runs before the video is shown.
                        if (successCallback != null) {
                            successCallback.back(video);
                        }
                        if (video.getRenderType() == 1) {
                            video.showAd(activity);
                            video.setRewardAdListener(new RewardVideoAdListener() {
                                @Override
                                public void onAdClick(View v) {
                                }

                                @Override
                                public void onAdShow() {

                                }

                                @Override
                                public void onRewardVerify() {
                                    // The cooldown starts only when a reward callback exists. A
                                    // loader without one never stamps lastShowTime.
                                    if (rewardCallback != null) {
                                        rewardCallback.onReward();
                                        lastShowTime = System.currentTimeMillis();
                                    }
                                }

                                @Override
                                public void onAdClose() {

                                }

                                @Override
                                public void onVideoComplete() {

                                }

                                @Override
                                public void onDownloadStart() {
                                    try {
                                        // For that ad type, the entity is cast to AdExt and its
                                        // package name is reported under INNER_VIDEO. Any
                                        // exception, a failed cast included, is swallowed so the
                                        // download callback never throws.
                                        if (video.getAdType() == 1055) {//内拉新
                                            Logger.debug("内拉新==Video开始下载");
                                            AdEntity.AdExt adExt = (AdEntity.AdExt) video.getAdEntity();
                                            String pkgName = adExt.appPkgName;
                                            StartupApi.getInstance().reportChannel("INNER_VIDEO", pkgName).subscribe(new ReportCallback());
                                        }
                                    } catch (Exception e) {
                                    }
                                }

                                @Override
                                public void onSkippedVideo() {
                                }

                                @Override
                                public void g() {
                                }

                                @Override
                                public void h() {
                                }

                                @Override
                                public void i() {
                                }

                                @Override
                                public void a(long totalTimer, long timer) {
                                }
                            });
                        } else if (video.getRenderType() == 2) {
                            // Render type 2 is not shown here and is reported to the fail callback
                            // as "error". Its eCPM is still reported below. Any other render type
                            // is neither shown nor failed.
                            if (failCallback != null) {
                                failCallback.back("error");
                            }
                        }
                        // Reached for every non-null video, shown or not.
                        int ecpm = video.getECPM();
                        reportEcpm(ecpm);
                    }

                    @Override
                    public void onAdFail(String error) {
                        // A failed load does not touch lastShowTime, so the user can retry at
                        // once.
                        if (failCallback != null) {
                            failCallback.back(error);
                        }
                    }
                });
        return this;
    }

    public RewardVideoLoader setSuccessCallback(ValueCallback<CAdVideoData> callback) {
        this.successCallback = callback;
        return this;
    }

    public RewardVideoLoader setFailCallback(ValueCallback<String> callback) {
        this.failCallback = callback;
        return this;
    }

    public RewardVideoLoader setCloseCallback(SimpleCallback closeCallback) {
        this.closeCallback = closeCallback;
        return this;
    }

    /**
     * 上传ecpm
     */
    @SuppressLint("CheckResult")
    private void reportEcpm(int ecpm) {
        // The guard lasts only while a request is pending. Success, error and a thrown exception
        // all clear it, so a later video reports again.
        if (reported) {
            return;
        }
        reported = true;
        try {
            String uid = App.user().getUserId();//用户id
            long timestamp = System.currentTimeMillis();//系统时间戳
            String productKey = AppInfo.get().getAppId();
            //签名内容
            String signText = uid + "_" + timestamp + "_" + productKey;
            String publicKey = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAJdnTpz18fvcwL/7hPQVQKnM1T/BXmejKjFlPo/Nbc7rKmSugAC3RaytVNoFzuo+inaU3udc/CleV/BLK88fG/cCAwEAAQ==";
            // The signed text is the user id, the millisecond timestamp and the app id joined by
            // underscores: user 42 gives "42_", then the timestamp, "_" and the app id. It is
            // RSA-encrypted with the embedded public key and encoded as URL-safe Base64 without
            // line wraps.
            String sign = Base64.encodeToString(RsaUtils.encrypt(signText.getBytes(), publicKey), Base64.URL_SAFE | Base64.NO_WRAP);
            Logger.debug("上传ecpm=", "ecpm=" + ecpm + "签名前=" + signText);
            // The signature and the raw eCPM go to claimNum. The result is only logged, and both
            // outcomes release the guard.
            AdApi.getInstance().claimNum(sign, ecpm).subscribe(new ApiCallback<Boolean>(null) {
                @Override
                public void onSuccess(Boolean str) {
                    reported = false;
                    Logger.debug("上传ecpm=" + str);
                }

                @Override
                public void onError(ApiError error) {
                    reported = false;
                }
            });
        } catch (Exception e) {
            // A failure while signing never reaches the network, so the guard is cleared here as
            // well.
            e.printStackTrace();
            reported = false;
        }
    }
}
