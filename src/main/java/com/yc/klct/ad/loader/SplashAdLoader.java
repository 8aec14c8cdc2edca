/*
 * Loads a splash ad for one position and renders it into a container. The SDK's splash events are
 * turned into the SplashCallback's clicked and finished calls. Unlike the other loaders, it does
 * not check for third-party channels. A successful load calls the success callback, attaches the
 * event listener and then renders. A failed load goes only to the fail callback, never to
 * splashCallback, so callers have to handle both paths to close the splash.
 */
package com.yc.klct.ad.loader;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.android.base.util.ValueCallback;
import com.meltezo.adsdkgroup.callback.AdLoadCallback;
import com.meltezo.adsdkgroup.listener.SplashAdListener;
import com.meltezo.adsdkgroup.loader.SdkAdLoader;
import com.meltezo.adsdkgroup.model.splash.CAdSplashData;
import com.yc.klct.sdk.ad.callback.SplashCallback;

/**
 * 描述:      开屏广告加载类
 */
public class SplashAdLoader {
    private Activity activity;
    private SplashCallback splashCallback;
    private ViewGroup container;
    private int posId;
    private String adPage;
    private int position;
    private ValueCallback<CAdSplashData> successCallback;//成功回调
    private ValueCallback<String> failCallback;//失败回调
    private CAdSplashData ad;

    /**
     * splashCallback receives the click and finish events of a loaded ad. The success and fail
     * callbacks come from the setters.
     */
    public static SplashAdLoader create(@NonNull Activity activity, String adPage, int position, ViewGroup container, int posId, SplashCallback splashCallback) {
        SplashAdLoader loader = new SplashAdLoader();
        loader.activity = activity;
        loader.adPage = adPage;
        loader.position = position;
        loader.container = container;
        loader.posId = posId;
        loader.splashCallback = splashCallback;
        return loader;
    }

    public SplashAdLoader load() {
        // posId, adPage and position go straight into the splash request, with no request config
        // built.
        SdkAdLoader.loadSplash(activity, posId, false, adPage, position, new AdLoadCallback<CAdSplashData>() {
            @Override
            public void onAdLoad(CAdSplashData data) {
                ad = data;
                // The success callback runs before the listener is attached and before rendering.
                if (successCallback != null) {
                    successCallback.back(data);
                }
                // onAdClick is reported as a click. onAdFail, onAdSkip and onTimeOver are all
                // reported as finished. onAdShow is ignored.
                data.setSplashAdListener(new SplashAdListener() {
                    @Override
                    public void onAdClick() {
                        if (splashCallback != null) {
                            splashCallback.onAdClicked();
                        }
                    }

                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdFail(String s) {
                        if (splashCallback != null) {
                            splashCallback.onAdFinished();
                        }
                    }

                    @Override
                    public void onAdSkip() {
                        if (splashCallback != null) {
                            splashCallback.onAdFinished();
                        }
                    }

                    @Override
                    public void onTimeOver() {
                        if (splashCallback != null) {
                            splashCallback.onAdFinished();
                        }
                    }
                });
                // Rendering happens only after the listener is in place, so events raised during
                // rendering still reach splashCallback.
                data.renderSplash(activity, container);
            }

            @Override
            public void onAdFail(String error) {
                // Only failures of the load itself arrive here. Failures after loading go to the
                // listener's onAdFail.
                if (failCallback != null) {
                    failCallback.back(error);
                }
            }
        });
        return this;
    }

    public SplashAdLoader setSuccessCallback(ValueCallback<CAdSplashData> callback) {
        this.successCallback = callback;
        return this;
    }

    public SplashAdLoader setFailCallback(ValueCallback<String> callback) {
        this.failCallback = callback;
        return this;
    }
}
