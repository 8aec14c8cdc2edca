/*
 * Loads and shows a reward video through TTMediationAdSdk, forwarding its events to this SDK's
 * listener and hits. Loading starts in the constructor but waits for the mediation config when it
 * is not yet loaded. A shared "isTtMDefault" flag in ConfigStore is cleared on construction and
 * set when loading fails.
 */
package com.meltezo.adsdkgroup.model.video;

import android.app.Activity;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.reward.TTRewardAd;
import com.bytedance.msdk.api.reward.TTRewardedAdListener;
import com.bytedance.msdk.api.reward.TTRewardedAdLoadCallback;
import com.meltezo.adsdkgroup.AccountManager;
import com.meltezo.adsdkgroup.callback.AdLoadCallback;
import com.meltezo.adsdkgroup.common.ConfigStore;
import com.meltezo.adsdkgroup.core.SdkLogger;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.hit.SdkHit;

public class CAdVideoTTJHReward extends CAdVideoBase<TTRewardAd> {

    /**
     * Called without a null check on both load outcomes, so it must be non-null.
     */
    private AdLoadCallback adCallBack;
    private Activity activity;

    public CAdVideoTTJHReward(Activity activity, BaseAdRequestConfig config, AdLoadCallback callback) {
        super(null, config);
        this.adCallBack = callback;
        this.activity = activity;
        // Cleared before loading starts, so only a failure of this attempt sets it back to true.
        ConfigStore.getInstance().put("isTtMDefault", false);
        loadAdWithCallback();
    }

    @Override
    public int getAdType() {
        if (config.getAdType() > 10000) {
            return config.getAdType() / 10;
        }
        return config.getAdType();
    }

    /**
     * 是否存在配置文件,如果配置文件已经加载成功则直接去加载广告
     */
    private void loadAdWithCallback() {
        // A loaded config requests the ad immediately; otherwise registration defers loadAd until
        // configLoad fires.
        if (TTMediationAdSdk.configLoadSuccess()) {
            loadAd();
        } else {
            // mSettingConfigCallback is a field initializer, which runs before the constructor
            // body, so it is already set when the constructor reaches this call.
            TTMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
        }
    }

    /**
     * 配置加载完成后再加载广告
     */
    private TTSettingConfigCallback mSettingConfigCallback = new TTSettingConfigCallback() {
        @Override
        public void configLoad() {
            loadAd();
        }
    };

    @Override
    public void loadAd() {
        Log.e("loadTime", "event sdk load start:" + System.currentTimeMillis());
        // Each load replaces adEntity, so from this point hit() takes the branch that adds the
        // network slot id, even if the load later fails.
        adEntity = new TTRewardAd(activity,config.getPosId());

        // Requires AccountManager to hold user info; unlike the analytics.sdk variant, there is no
        // fallback to an empty id.
        AdSlot adSlot = new AdSlot.Builder()
                .setSupportDeepLink(true)
                .setAdStyleType(2)
                .setUserID(AccountManager.getInstance().getUserInfo().getUserid() + "")
                .setOrientation(1)
                .build();

        adEntity.loadRewardAd(adSlot, new TTRewardedAdLoadCallback() {

            @Override
            public void onRewardVideoAdLoad() {
                Log.e("loadTime", "event sdk load videoAdLoad:" + System.currentTimeMillis());
                // The success hit comes before the caller is notified, and the callback receives
                // this wrapper, not the raw TTRewardAd.
                hit("req_success_sdk", false);
                adCallBack.onAdLoad(CAdVideoTTJHReward.this);
            }

            @Override
            public void onRewardVideoCached() {
                Log.e("loadTime", "event sdk load videoCached:" + System.currentTimeMillis());
            }


            @Override
            public void onRewardVideoLoadFail(AdError adError) {
                // Records the network's code and message, sets the shared flag, and then passes
                // the error string to the caller.
                hitCustom("error","m video fail code:"+adError.code+",msg:"+adError.message);
                ConfigStore.getInstance().put("isTtMDefault",true);
                adCallBack.onAdFail("tt jh fail :"+adError.toString());
            }
        });
    }

    @Override
    public void showAd(Fragment fragment) {
        if(fragment!=null&&fragment.getActivity()!=null){
            showAd(fragment.getActivity());
        }
    }

    @Override
    public void showAd(Activity activity) {
        // Does nothing until a load has started; a new listener is attached on each show.
        if (adEntity != null) {
            adEntity.showRewardAd(activity, new TTRewardedAdListener() {
                @Override
                public void onRewardedAdShow() {
                    SdkLogger.log("adSdk **** 视频曝光: " + config.getAdType());
                    if (rewardVideoAdListener != null) {
                        rewardVideoAdListener.onAdShow();
                    }
                    // A single show event yields two hits: exposure, then video_start.
                    hit("exposure", false);
                    hit("video_start", false);
                }

                @Override
                public void onRewardClick() {
                    if (rewardVideoAdListener != null) {
                        rewardVideoAdListener.onAdClick(null);
                    }
                    hit("click", false);
                }

                @Override
                public void onRewardedAdClosed() {
                    if (rewardVideoAdListener != null) {
                        rewardVideoAdListener.onAdClose();
                    }
                    hit("close", false);
                }

                @Override
                public void onVideoComplete() {

                    if (rewardVideoAdListener != null) {
                        rewardVideoAdListener.onVideoComplete();
                    }
                    hit("video_end", false);
                }

                @Override
                public void onVideoError() {
                    // Video errors are recorded but not forwarded to rewardVideoAdListener.
                    hit("error", false);
                }

                @Override
                public void onRewardVerify(RewardItem rewardItem) {
                    if (rewardVideoAdListener != null) {
                        rewardVideoAdListener.onRewardVerify();
                    }
                }

                @Override
                public void onSkippedVideo() {
                    if (rewardVideoAdListener != null) {
                        rewardVideoAdListener.onSkippedVideo();
                    }
                    hit("skip", false);
                }
            });

        }
    }

    /**
     * 广告已加载时附带实际广告源的位id上报
     */
    @Override
    public void hit(String event, boolean isRealReward) {
        // Sends the request-side posid together with the network slot id. The ad type is the raw
        // config value, not the divided one from getAdType(); for example, 10011 is sent as 10011.
        if (adEntity != null) {
            SdkHit.hit(event, config.getRequestPosid(), config.getAdid(),
                    config.getAdPage(), config.getHitAdPosition(), isRealReward,
                    config.isDefaultAd(), config.getAdType(), adEntity.getAdNetworkRitId());
        } else {
            super.hit(event, isRealReward);
        }
    }

    @Override
    public int getRenderType() {
        return 1;
    }

}
