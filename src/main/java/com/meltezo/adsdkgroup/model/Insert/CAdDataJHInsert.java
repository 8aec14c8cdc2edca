/*
 * Loads an interstitial ad through the analytics SDK's AdRequest once the TTMediationAdSdk
 * configuration is ready, and shows it on demand. The constructor starts the load, and a config
 * callback delays the request if the configuration has not loaded yet. The load listener stores
 * the returned AdController in adEntity and reports to the AdLoadCallback; later render calls show
 * the ad through that controller. Show, click and dismiss events go to the listeners held by
 * CAdBase, and show and click are also recorded with hit.
 */
package com.meltezo.adsdkgroup.model.Insert;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.analytics.sdk.client.AdController;
import com.analytics.sdk.client.AdError;
import com.analytics.sdk.client.AdRequest;
import com.analytics.sdk.client.feedlist.AdSize;
import com.analytics.sdk.client.interstitial.InterstitialAdListener;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.meltezo.adsdkgroup.callback.AdLoadCallback;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.model.CAdBase;
import com.meltezo.adsdkgroup.model.CAdData;

import java.util.List;

public class CAdDataJHInsert extends CAdBase<AdController> {

    private Activity mActivity;
    /**
     * Changed only by setClosed; no SDK callback here touches it, so it stays false until a caller
     * marks the ad closed.
     */
    private boolean isClosed;
    private AdLoadCallback<CAdData> adCallBack;

    public CAdDataJHInsert(final Activity activity, BaseAdRequestConfig config, AdLoadCallback<CAdData> callback) {
        this.config = config;
        this.mActivity = activity;
        this.adCallBack = callback;
        loadAdWithCallback();
    }


    private void loadAdWithCallback() {
        // If the mediation configuration is already loaded the request goes out at once; otherwise
        // mSettingConfigCallback sends it when the configuration arrives. Field initialisers run
        // before the constructor body, so that callback is non-null here even though it is
        // declared below.
        if (TTMediationAdSdk.configLoadSuccess()) {
            loadInterstitialAd();
        } else {
            TTMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
        }
    }

    private TTSettingConfigCallback mSettingConfigCallback = new TTSettingConfigCallback() {
        @Override
        public void configLoad() {
            loadInterstitialAd();
        }
    };


    private void loadInterstitialAd() {

        final AdRequest adRequest = new AdRequest.Builder(mActivity)
                .setCodeId(config.getPosId())
                .setAdSize(new AdSize(config.getAdWidth(), config.getAdHeight()))
                .setOnlyLoadData(true)
                .build();

        adRequest.loadInterstitialAd(new InterstitialAdListener() {

            @Override
            public void onAdError(AdError adError) {
                if (adCallBack != null) {
                    adCallBack.onAdFail(adError.toString());
                }
            }

            @Override
            public void onAdClicked() {
                if (templateEventListener != null) {
                    templateEventListener.onAdClick();
                }

                if (eventListener != null) {
                    eventListener.onAdClick(null);
                }

                // Clicks and exposures are recorded with getAdType's fixed value 1069.
                hit("click",false,getAdType());
            }

            @Override
            public void onAdShow() {
                if (templateEventListener != null) {
                    templateEventListener.onAdShow();
                }

                if (eventListener != null) {
                    eventListener.onAdShow();
                }

                hit("exposure",false,getAdType());

            }

            // Left empty because the exposure hit is already sent from onAdShow; sending it here
            // as well would count each exposure twice.
            @Override
            public void onAdExposure() {

            }

            @Override
            public void onAdDismissed() {
                // Dismissal is only forwarded to the event listener; unlike show and click it
                // sends no hit and does not set isClosed.
                if (eventListener != null) {
                    eventListener.onAdClose();
                }
            }

            @Override
            public void onAdVideoPlay() {

            }

            @Override
            public void onAdVideoComplete() {

            }

            @Override
            public void onAdLoaded(AdController adData) {
                // The controller is stored before onAdLoad runs because the receiver may render
                // straight away, and both render methods do nothing while adEntity is null.
                adEntity = adData;
                if (adCallBack != null) {
                    adCallBack.onAdLoad(CAdDataJHInsert.this);
                }
            }
        });



    }

    @Override
    public void registerClickView(Activity activity, ViewGroup container, List<View> clickViews, List<View> creativeViews) {

    }


    @Override
    public void renderTemplate(ViewGroup templateParentView) {
        super.renderTemplate(templateParentView);
        // The container is not used to place a view; the controller shows the ad itself, and a
        // call made before loading finishes is ignored.
        if (adEntity != null) {
            adEntity.showAd();
        }
    }

    @Override
    public void renderScreen(Activity activity) {
        super.renderScreen(activity);
        if (adEntity != null) {
            adEntity.showAd();
        }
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
    public int getAdType() {
        return 1069;
    }

    @Override
    public int getAdIcon() {
        return 0;
    }

    @Override
    public CAdData.InteractionType getInteractionType() {
        return null;
    }

    @Override
    public boolean isClosed() {
        return isClosed;
    }

    @Override
    public void setClosed() {
        isClosed = true;
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
