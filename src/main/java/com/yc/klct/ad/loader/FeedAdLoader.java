/*
 * Requests a banner-style ad for one page, position, container and size, and renders it as a
 * template into that container. create fills the fields, the optional setters register callbacks,
 * and load sends the request. A callback therefore has to be set before the SDK answers, or it is
 * not seen. Third-party channels send no request at all, and a failed load hides the container.
 */
package com.yc.klct.ad.loader;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.android.base.helper.Logger;
import com.android.base.helper.ViewHelper;
import com.android.base.util.ValueCallback;
import com.meltezo.adsdkgroup.callback.AdLoadCallback;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.loader.SdkAdLoader;
import com.meltezo.adsdkgroup.model.CAdData;
import com.yc.klct.share.ChannelChecker;

/**
 * 描述:      通栏广告加载器
 */
public class FeedAdLoader {
    private Activity activity;
    private String adPage;
    private int position;
    private int adWidth;
    private int adHeight;
    private ViewGroup parentView;
    private int posId;
    private CAdData ad;
    private ValueCallback<CAdData> successCallback;//成功回调
    private ValueCallback<String> failCallback;//失败回调

    /**
     * posId becomes the request position id. adWidth and adHeight go into the request unchanged.
     */
    public static FeedAdLoader create(@NonNull Activity activity, String adPage, int position, ViewGroup container, int posId, int adWidth, int adHeight) {
        FeedAdLoader loader = new FeedAdLoader();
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
     * Returns this in every case so calls can chain. With a null activity nothing is requested and
     * no callback ever fires.
     */
    public FeedAdLoader load(boolean loadB) {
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
                    // The success callback runs before the ad is stored and rendered into
                    // parentView.
                    if (successCallback != null) {
                        successCallback.back(data);
                    }
                    Logger.debug("");
                    // Keeping the loaded ad lets checkAd reach it after loading.
                    ad = data;
                    data.renderTemplate(parentView);
                }

                @Override
                public void onAdFail(String error) {
                    // The container is hidden first, so it stays hidden even when no fail callback
                    // is set.
                    ViewHelper.hide(parentView);
                    if (failCallback != null) {
                        failCallback.back(error);
                    }
                }
            });
        }
        return this;
    }

    public FeedAdLoader setSuccessCallback(ValueCallback<CAdData> callback) {
        this.successCallback = callback;
        return this;
    }

    public FeedAdLoader setFailCallback(ValueCallback<String> callback) {
        this.failCallback = callback;
        return this;
    }

    /**
     * Does nothing until an ad has loaded.
     */
    public void checkAd() {
        if (ad != null) {
            ad.getAdEntity();
        }
    }
}
