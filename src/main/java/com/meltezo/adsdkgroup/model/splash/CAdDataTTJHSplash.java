/*
 * Loads a splash ad through a mediation SDK and shows it when asked. The constructor clears the
 * isTtMDefault flag in ConfigStore and starts loading, first waiting for the SDK config if it is
 * not ready yet. loadAd creates the TTSplashAd as adEntity and reports success or failure to the
 * stored callback. renderSplash must follow a success, since it uses adEntity. hit is overridden
 * so that reports carry the mediation network's rit id.
 */
package com.meltezo.adsdkgroup.model.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.bytedance.msdk.api.splash.TTSplashAd;
import com.bytedance.msdk.api.splash.TTSplashAdListener;
import com.bytedance.msdk.api.splash.TTSplashAdLoadCallback;
import com.meltezo.adsdkgroup.callback.AdLoadCallback;
import com.meltezo.adsdkgroup.common.ConfigStore;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.hit.SdkHit;

public class CAdDataTTJHSplash extends CAdSplashBase<TTSplashAd> {

    private Activity activity;
    private AdLoadCallback adCallBack;

    /**
     * This callback is registered only when the SDK config is not ready, so loading starts once
     * the config arrives.
     */
    private TTSettingConfigCallback mSettingConfigCallback = new TTSettingConfigCallback() {
        @Override
        public void configLoad() {
            loadAd();
        }
    };


    public CAdDataTTJHSplash(Activity activity, BaseAdRequestConfig baseAdRequestConfig, AdLoadCallback callBack) {
        super(baseAdRequestConfig);
        this.activity = activity;
        adCallBack = callBack;
        // The flag is reset on each construction; only a load failure sets it back to true.
        ConfigStore.getInstance().put("isTtMDefault", false);
        loadAdWithCallback();
    }


    private void loadAdWithCallback() {
        // When the config has already loaded, the ad is requested right away; otherwise loadAd
        // waits for configLoad.
        if (TTMediationAdSdk.configLoadSuccess()) {
            loadAd();
        } else {
            TTMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
        }
    }

    void loadAd() {
        adEntity = new TTSplashAd(activity, config.getPosId());
        AdSlot adSlot = new AdSlot.Builder().setSupportDeepLink(true).setImageAdSize(1080, 1920).build();

        adEntity.loadAd(adSlot, new TTSplashAdLoadCallback() {
            @Override public void onAdLoadTimeout() {
                // Each failure message ends with "@" and the ad id, so the failing slot can be
                // identified.
                adCallBack.onAdFail("tt jh timeout@" + config.getAdid());
            }

            @Override
            public void onSplashAdLoadSuccess() {
                adCallBack.onAdLoad(CAdDataTTJHSplash.this);
            }

            @Override
            public void onSplashAdLoadFail(AdError adError) {
                ConfigStore.getInstance().put("isTtMDefault", true);
                adCallBack.onAdFail("tt jh error:" + adError.toString()  + "@" + config.getAdid());
            }

        }, 10000);
    }

    @Override
    public void renderSplash(Activity activity, ViewGroup viewGroup) {

        // The listener is set before showAd, so show and click events from that call are caught.
        adEntity.setTTAdSplashListener(new TTSplashAdListener() {

            @Override
            public void onAdShow() {
                if (splashAdListener != null) {
                    splashAdListener.onAdShow();
                }
                hit("exposure", false, getAdType());
            }

            @Override
            public void onAdClicked() {

                if (splashAdListener != null) {
                    splashAdListener.onAdClick();
                }
                hit("click", false, getAdType());
            }


            @Override public void onAdSkip() {
                if (splashAdListener != null) {
                    splashAdListener.onAdSkip();
                }
                hit("skip", false, getAdType());

            }

            @Override public void onAdDismiss() {
                if (splashAdListener != null) {
                    splashAdListener.onTimeOver();
                }
                hit("timeover", false, getAdType());

            }

        });
        adEntity.showAd(viewGroup);
    }

    @Override
    public void hit(String eventType, boolean hitAdAppType, int hitType) {
        if (adEntity != null) {
            // When an entity is present, the report ignores the hitAdAppType and hitType arguments
            // and sends false and config.getAdType() together with the network rit id. Without an
            // entity it falls back to the base hit.
            SdkHit.hit(eventType, config.getRequestPosid(), config.getAdid(), config.getAdPage(), config.getHitAdPosition(), false, config.isDefaultAd(), config.getAdType(), adEntity.getAdNetworkRitId());
        } else {
            super.hit(eventType, hitAdAppType, hitType);
        }
    }


    @Override
    public int getAdType() {
        return 1063;
    }
}
