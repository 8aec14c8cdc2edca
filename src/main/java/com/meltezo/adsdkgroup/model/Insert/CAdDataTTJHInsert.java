/*
 * Loads an interstitial through the TTMediationAdSdk mediation layer and shows it full-screen on
 * request. Construction resets the shared isTtMDefault flag in ConfigStore, then loads, and waits
 * for the mediation configuration through a callback if it is not ready yet. Success reports this
 * object to the AdLoadCallback; failure sets the flag to true and reports the error text.
 * renderScreen binds the event listener and shows a ready ad, after which SDK events flow to hit
 * and the CAdBase event listener.
 */
package com.meltezo.adsdkgroup.model.Insert;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.bytedance.msdk.api.interstitial.TTInterstitialAd;
import com.bytedance.msdk.api.interstitial.TTInterstitialAdListener;
import com.bytedance.msdk.api.interstitial.TTInterstitialAdLoadCallback;
import com.meltezo.adsdkgroup.callback.AdLoadCallback;
import com.meltezo.adsdkgroup.common.ConfigStore;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.hit.SdkHit;
import com.meltezo.adsdkgroup.model.CAdBase;
import com.meltezo.adsdkgroup.model.CAdData;

import java.util.List;

public class CAdDataTTJHInsert extends CAdBase<TTInterstitialAd> {


    private Activity mActivity;
    private boolean isLoad;
    private boolean isDownLoadStart;
    private AdLoadCallback<CAdData> adCallBack;
    private View adView;

    public CAdDataTTJHInsert(Activity activity, BaseAdRequestConfig config, AdLoadCallback<CAdData> callback) {
        this.config = config;
        this.mActivity = activity;
        this.adCallBack = callback;
        // Reset on every construction; the banner class writes the same key, so the most recent
        // creation or failure of either class decides the stored value.
        ConfigStore.getInstance().put("isTtMDefault",false);
        loadAdWithCallback();
    }

    private void loadAdWithCallback() {
        if (TTMediationAdSdk.configLoadSuccess()) {
            loadInteractionAd();
        } else {
            TTMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
        }
    }

    private TTSettingConfigCallback mSettingConfigCallback = new TTSettingConfigCallback() {
        @Override
        public void configLoad() {
            loadInteractionAd();
        }
    };


    private void loadInteractionAd() {

        // adEntity is assigned before the load completes, so from here on hit takes the branch
        // that reports getAdNetworkRitId, even if the load later fails.
        adEntity = new TTInterstitialAd(mActivity,config.getPosId());

        AdSlot adSlot = new AdSlot.Builder().setSupportDeepLink(true).setImageAdSize(config.getAdWidth(),config.getAdHeight()).build();

        adEntity.loadAd(adSlot, new TTInterstitialAdLoadCallback() {

            @Override
            public void onInterstitialLoad() {
                adCallBack.onAdLoad(CAdDataTTJHInsert.this);
            }

            @Override
            public void onInterstitialLoadFail(AdError adError) {
                // The flag is set before onAdFail so that anything the failure callback triggers
                // already sees it as true.
                ConfigStore.getInstance().put("isTtMDefault",true);
                adCallBack.onAdFail("tt jh onInterstitialLoadFail :" + adError.toString());
            }
        });

    }


    @Override
    public void registerClickView(Activity activity, ViewGroup container, List clickViews, List creativeViews) {

    }


    @Override
    public int getAdIcon() {
        return 0;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getDesc() {
        return null;
    }

    @Override
    public String getSource() {
        return null;
    }

    @Override
    public int getAdType() {
        // Codes above 10000 lose their last digit through integer division, e.g. 10691 / 10 gives
        // 1069; 10000 or less is returned unchanged.
        if (config.getAdType() > 10000) {
            return config.getAdType() / 10;
        }
        return config.getAdType();
    }

    @Override
    public List<String> getImageUrls() {
        return null;
    }

    @Override
    public int getMaterialType() {
        return 10003;
    }

    @Override
    public int getRenderType() {
        return 4;
    }

    @Override
    public void renderScreen(Activity activity) {
        super.renderScreen(activity);
        // Showing is skipped unless the SDK reports the ad ready, so a call made before
        // onInterstitialLoad, or after a failed load, does nothing.
        if (adEntity != null && adEntity.isReady()) {
            // The listener is attached just before showAd so that the show, click and close
            // callbacks of this display reach hit and eventListener.
            bindAdListener();
            adEntity.showAd(activity);
        }
    }

    @Override
    public CAdData.InteractionType getInteractionType() {
        return null;
    }

    private void bindAdListener() {
        adEntity.setTTAdInterstitialListener(new TTInterstitialAdListener() {
            @Override
            public void onInterstitialShow() {
                hit("exposure");
                if (eventListener != null) {
                    eventListener.onAdShow();
                }
            }

            @Override
            public void onInterstitialAdClick() {
                hit("click");
                if (eventListener != null) {
                    eventListener.onAdClick(null);
                }
            }

            @Override
            public void onInterstitialClosed() {
                hit("close");
                if (eventListener != null) {
                    eventListener.onAdClose();
                }
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }
        });
    }


    @Override
    public void destroy() {
        super.destroy();
        // The SDK ad is destroyed but adEntity keeps its reference, so later hits still take the
        // branch that reads it.
        if (adEntity != null){
            adEntity.destroy();
        }
    }

    /**
     * Once the SDK ad object exists, the hit also carries its ad-network rit id and the raw config
     * ad type rather than getAdType's reduced value; before that it falls back to CAdBase's hit.
     */
    @Override
    public void hit(String act) {
        if (adEntity != null) {
            SdkHit.hit(act, config.getRequestPosid(),
                    config.getAdid(), config.getAdPage(), config.getHitAdPosition(),
                    false,config.isDefaultAd(),config.getAdType(),adEntity.getAdNetworkRitId());
        } else {
            super.hit(act);
        }
    }
}
