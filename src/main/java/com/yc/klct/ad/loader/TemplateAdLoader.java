/*
 * Loads a feed template ad into a parent view and, when asked, renders it through the renderer
 * that AdSdk picks for the ad's render type. create stores the request fields, the setters
 * register callbacks, and load sends the request unless the channel is third-party or the activity
 * is null. The loaded ad is kept, so resume and destroy can pass those lifecycle calls on to it
 * once it has an entity. A failed load or a dislike selection hides the parent view.
 */
package com.yc.klct.ad.loader;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.android.base.helper.ViewHelper;
import com.android.base.util.ValueCallback;
import com.meltezo.adsdkgroup.callback.AdLoadCallback;
import com.meltezo.adsdkgroup.callback.DislikeListener;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.loader.SdkAdLoader;
import com.meltezo.adsdkgroup.model.CAdData;
import com.yc.klct.share.ChannelChecker;
import com.yc.klct.ad.AdSdk;

/**
 * 描述:      模板信息流广告加载器
 */
public class TemplateAdLoader {
    private Activity activity;
    private String adPage;
    private int position;
    private int adWidth;
    private int adHeight;
    private ViewGroup parentView;
    private int posId;
    private DislikeListener dislikeListener;
    private CAdData ad;
    private ValueCallback<CAdData> successCallback;//成功回调
    private ValueCallback<String> failCallback;//失败回调

    public static TemplateAdLoader create(@NonNull Activity activity, String adPage, int position, ViewGroup container, int posId, int adWidth, int adHeight) {
        TemplateAdLoader loader = new TemplateAdLoader();
        loader.activity = activity;
        loader.adPage = adPage;
        loader.position = position;
        loader.parentView = container;
        loader.posId = posId;
        loader.adWidth = adWidth;
        loader.adHeight = adHeight;
        return loader;
    }

    /**
     * With renderAd false, the ad is only loaded, handed to the success callback and stored.
     * Rendering is left to the caller.
     */
    public TemplateAdLoader load(boolean renderAd) {
        if (ChannelChecker.isThirdPartyChannel()) {
            return this;
        }
        if (activity != null) {
            BaseAdRequestConfig config = new BaseAdRequestConfig.Builder()
                    .setRequestPosId(posId)
                    .setGoldPosition(false)
                    .setAdPage(adPage)
                    .setAdWidth(adWidth)
                    .setAdHeight(adHeight)
                    .setPosition(position).setParentView(parentView)
                    .build();
            SdkAdLoader.loadAd(activity, config, new AdLoadCallback<CAdData>() {
                @Override
                public void onAdLoad(CAdData data) {
                    // A null result gets no success callback, and it still clears any previously
                    // stored ad.
                    if (successCallback != null && data != null) {
                        successCallback.back(data);
                    }
                    ad = data;
                    // Null ads, ads of type 1017, and any ad when renderAd is false are stored but
                    // not rendered here. Those ads get no dislike listener either.
                    if (data != null && data.getAdType() != 1017 && renderAd) {
                        data.setDislikeListener(new DislikeListener() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onSelected(int position, String tips) {
                                // Choosing a dislike reason hides the parent view first, then
                                // forwards the choice when dislikeListener is non-null.
                                ViewHelper.hide(parentView);
                                if (dislikeListener != null) {
                                    dislikeListener.onSelected(position, tips);
                                }
                            }

                        });
                        // Render type 3 gets the screen renderer, and every other value gets the
                        // template renderer.
                        AdSdk.getAdHandler(data.getRenderType()).render(data, activity, parentView);
                    }
                }

                @Override
                public void onAdFail(String error) {
                    // The parent view is hidden first, so it stays hidden even when no fail
                    // callback is set.
                    ViewHelper.hide(parentView);
                    if (failCallback != null) {
                        failCallback.back(error);
                    }
                }
            });
        }
        return this;
    }

    public TemplateAdLoader setSuccessCallback(ValueCallback<CAdData> callback) {
        this.successCallback = callback;
        return this;
    }

    public TemplateAdLoader setFailCallback(ValueCallback<String> callback) {
        this.failCallback = callback;
        return this;
    }

    /**
     * Both lifecycle calls are skipped until a loaded ad with a non-null entity is stored.
     */
    public void resume() {
        if (ad != null && ad.getAdEntity() != null) {
            ad.resume();
        }
    }

    public void destroy() {
        if (ad != null && ad.getAdEntity() != null) {
            ad.destroy();
        }
    }
}
