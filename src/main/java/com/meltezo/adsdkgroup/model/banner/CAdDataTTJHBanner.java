/*
 * Loads a mediated banner through TTBannerViewAd and places its view into a template container.
 * Construction resets the shared isTtMDefault flag, attaches the event listener and starts
 * loading. Success reports this object to the AdLoadCallback, while failure sets the flag to true
 * and reports the error text. renderTemplate then replaces the container's contents with the
 * banner view, and SDK click, show and close events go to hit and the CAdBase event listener.
 */
package com.meltezo.adsdkgroup.model.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.banner.TTAdBannerListener;
import com.bytedance.msdk.api.banner.TTAdBannerLoadCallBack;
import com.bytedance.msdk.api.banner.TTBannerViewAd;
import com.meltezo.adsdkgroup.callback.AdLoadCallback;
import com.meltezo.adsdkgroup.callback.DislikeListener;
import com.meltezo.adsdkgroup.common.ConfigStore;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.hit.SdkHit;
import com.meltezo.adsdkgroup.model.CAdBase;
import com.meltezo.adsdkgroup.model.CAdData;

import java.util.List;

public class CAdDataTTJHBanner extends CAdBase<TTBannerViewAd> {

    private Activity activity;

    private AdLoadCallback adCallBack;

    public CAdDataTTJHBanner(Activity activity, BaseAdRequestConfig config, AdLoadCallback callback) {
        this.config = config;
        this.activity = activity;
        this.adCallBack = callback;
        ConfigStore.getInstance().put("isTtMDefault",false);
        loadAd();
    }


    public void loadAd() {

        // Each call creates a new SDK banner in adEntity and starts a fresh load with its own
        // listener and load callback.
        adEntity = new TTBannerViewAd(activity, config.getPosId());
        adEntity.setRefreshTime(30);
//        设置 TTBannerViewAd 是否允许手动关闭
        adEntity.setAllowShowCloseBtn(true);
        // The listener is attached before loadAd so that no show, click or close of the loaded
        // banner is missed.
        adEntity.setTTAdBannerListener(new TTAdBannerListener() {
            @Override
            public void onAdClicked() {
                hit("click");
                if (eventListener != null) {
                    eventListener.onAdClick(null);
                }
            }

            @Override
            public void onAdShow() {
                hit("exposure");
                if (eventListener != null) {
                    eventListener.onAdShow();
                }
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                hit("close");
                if (eventListener != null) {
                    eventListener.onAdClose();
                }
            }
        });

        AdSlot adSlot = new AdSlot.Builder()
                .setSupportDeepLink(true)
                .setBannerSize(6)
                .setImageAdSize(config.getAdWidth(), config.getAdHeight())
                .build();

        adEntity.loadAd(adSlot, new TTAdBannerLoadCallBack() {
            @Override
            public void onAdLoaded() {
                adCallBack.onAdLoad(CAdDataTTJHBanner.this);
            }

            @Override
            public void onAdFailedToLoad(AdError adError) {
                // Set before onAdFail, like the interstitial class that writes the same key.
                ConfigStore.getInstance().put("isTtMDefault",true);
                adCallBack.onAdFail("jh banner fail :"+ adError.toString());
            }
        });

    }

    @Override
    public void registerClickView(Activity activity, ViewGroup container, List<View> clickViewList, List<View> creativeViewList) {

    }


    @Override
    public void renderTemplate(ViewGroup templateParentView) {
        super.renderTemplate(templateParentView);
        // Before loading starts, or after destroy has cleared adEntity, nothing is placed in the
        // container.
        if (adEntity == null) {
            return;
        }
        if (templateParentView != null) {
            // Existing children are removed first so that repeated renders leave a single banner
            // view; if the SDK has no view yet, the container ends up empty.
            templateParentView.removeAllViews();
            View  bannerView = adEntity.getBannerView();
            if (bannerView != null) {
                templateParentView.addView(bannerView);
            }
        }

    }

    @Override
    public int getAdType() {
        return 1070;
    }

    @Override
    public int getAdIcon() {
        return 0;
    }

    @Override
    public String getTitle() {
        return "";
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
        // These fixed material and render types differ from the interstitial classes' 10003 and 4.
        return 101;
    }

    @Override
    public int getRenderType() {
        return 3;
    }

    @Override
    public CAdData.InteractionType getInteractionType() {
        return null;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (adEntity != null) {
            adEntity.destroy();
            // Clearing the reference makes later renderTemplate calls return early and later hits
            // fall back to CAdBase's version.
            adEntity = null;
        }
    }

    @Override
    public void setDislikeListener(DislikeListener dislikeListener) {
        super.setDislikeListener(dislikeListener);
    }

    @Override
    public void hit(String act) {
        // While the banner exists, the hit carries its ad-network rit id and the config's ad type
        // rather than the fixed 1070 from getAdType.
        if (adEntity != null) {
            SdkHit.hit(act, config.getRequestPosid(),
                    config.getAdid(), config.getAdPage(), config.getHitAdPosition(),
                    false,config.isDefaultAd(),config.getAdType(),adEntity.getAdNetworkRitId());
        } else {
            super.hit(act);
        }
    }
}
