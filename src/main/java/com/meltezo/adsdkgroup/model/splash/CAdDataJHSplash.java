/*
 * Shows a splash ad through an external SDK. Nothing is requested until renderSplash, which both
 * loads and shows the ad in the given container. Each SDK callback is mapped to a hit report and,
 * when a listener is set, to a call on splashAdListener. Errors go only to the listener's
 * onAdFail, because this class has no load callback.
 */
package com.meltezo.adsdkgroup.model.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.analytics.sdk.client.AdError;
import com.analytics.sdk.client.AdRequest;
import com.analytics.sdk.client.splash.SplashAdListener2;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;

public class CAdDataJHSplash extends CAdSplashBase<AdRequest> {

    public CAdDataJHSplash(BaseAdRequestConfig baseAdRequestConfig) {
        // No entity is passed to the base class; a new AdRequest is built on every renderSplash
        // call.
        super(null, baseAdRequestConfig);
    }

    @Override
    public void renderSplash(Activity activity, final ViewGroup viewGroup) {
        AdRequest adRequest = new AdRequest.Builder(activity).setCodeId(config.getPosId())
            .setAdContainer(viewGroup).build();

        adRequest.loadSplashAd(new SplashAdListener2() {

            /**
             * 展示成功
             */
            @Override
            public void onAdShow() {
            }

            /**
             * 当广告上报 PV 时回调
             */
            @Override public void onAdExposure() {
                // Exposure is reported here, when the SDK reports a PV, and not in onAdShow, which
                // does nothing.
                hit("exposure", false, getAdType());
                if (splashAdListener != null) {
                    splashAdListener.onAdShow();
                }
            }

            /**
             * 广告被关闭时回调
             */
            @Override
            public void onAdDismissed() {
                hit("close", false, getAdType());
                if (splashAdListener != null) {
                    // Dismissal is passed on as time over. The request is recycled at most once,
                    // and the container is emptied.
                    splashAdListener.onTimeOver();
                }
                if (!adRequest.isRecycled()) {
                    adRequest.recycle();
                }
                viewGroup.removeAllViews();
            }

            /**
             * 点击广告时回调
             */
            @Override
            public void onAdClicked() {
                hit("click", false, getAdType());
                if (splashAdListener != null) {
                    splashAdListener.onAdClick();
                }
            }

            @Override
            public void onAdTick(long millisUntilFinished) {
                super.onAdTick(millisUntilFinished);
            }

            /**
             * 广告跳过时回调
             */
            @Override public void onAdSkip() {
                super.onAdSkip();
                if (splashAdListener != null) {
                    splashAdListener.onAdSkip();
                }
                hit("skip", false, getAdType());
            }

            /**
             * 当广告发生错误时的回调
             *
             * @param adError 错误对象，包含错误码和错误信息
             */
            @Override
            public void onAdError(AdError adError) {
                if (splashAdListener != null) {
                    // The message carries both the SDK's error message and its error code.
                    splashAdListener.onAdFail("jh no ad , msg = " + adError.getErrorMessage() + ", code = " + adError.getErrorCode());
                }
            }

        });
    }

    @Override
    public int getAdType() {
        // A fixed type code, independent of the config, which this class's hit calls pass through
        // getAdType.
        return 1058;
    }
}
