/*
 * Requests a full-screen ad and renders it over the activity. The ad size is worked out from the
 * screen width at load time, not taken from the size given to create. create stores the request
 * fields, the setters register callbacks, and load sends the request unless the app runs on a
 * third-party channel. A loaded ad is stored, passed to the success callback, rendered, and given
 * a dislike listener that forwards selections.
 */
package com.yc.klct.ad.loader;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.android.base.helper.ViewHelper;
import com.android.base.util.ValueCallback;
import com.meltezo.adsdkgroup.callback.AdLoadCallback;
import com.meltezo.adsdkgroup.callback.DislikeListener;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.loader.SdkAdLoader;
import com.meltezo.adsdkgroup.model.CAdData;
import com.yc.klct.share.ChannelChecker;

/**
 * 描述:      全屏视频加载类
 */
public class ScreenAdLoader {
    private Activity activity;
    private int adWidth;
    private int adHeight;
    private String adPage;
    private int position;
    private int posId;
    private ValueCallback<CAdData> successCallback;//成功回调
    private ValueCallback<String> failCallback;//失败回调
    private DislikeListener dislikeListener;
    private CAdData ad;

    /**
     * adWidth and adHeight are stored, but load computes its own size and does not read them.
     */
    public static ScreenAdLoader create(@NonNull Activity activity, String adPage, int position, int posId, int adWidth, int adHeight) {
        ScreenAdLoader loader = new ScreenAdLoader();
        loader.activity = activity;
        loader.adPage = adPage;
        loader.position = position;
        loader.posId = posId;
        loader.adWidth = adWidth;
        loader.adHeight = adHeight;
        return loader;
    }

    public ScreenAdLoader load() {
        if (ChannelChecker.isThirdPartyChannel()) {
            return this;
        }
        // Screen width in dp minus 60, with a height of 3/2 that width using integer division. A
        // 1080 px screen at density 3 is 360 dp, giving w = 300 and h = 450. A width of 301 gives
        // 903 / 2 = 451.
        int w = ViewHelper.pxToDp(ViewHelper.screenWidth()) - 60;
        int h = w * 3 / 2;
        BaseAdRequestConfig config = new BaseAdRequestConfig.Builder()
                .setRequestPosId(posId)
                .setGoldPosition(false)
                .setAdPage(adPage)
                .setAdWidth(w)
                .setAdHeight(h)
                .setPosition(position)
                .build();
        SdkAdLoader.loadAd(activity, config, new AdLoadCallback<CAdData>() {
            @Override
            public void onAdLoad(CAdData data) {
                // The success callback runs before the ad is stored and rendered.
                if (successCallback != null) {
                    successCallback.back(data);
                }
                ad = data;
                data.renderScreen(activity);
                // The dislike listener is attached after renderScreen. A cancel is ignored, and a
                // selection is forwarded only when dislikeListener is non-null.
                data.setDislikeListener(new DislikeListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onSelected(int position, String tips) {
                        if (dislikeListener != null) {
                            dislikeListener.onSelected(position, tips);
                        }
                    }

                });
            }

            @Override
            public void onAdFail(String error) {
                // Unlike the feed and template loaders, a failure hides no view and only reaches
                // the fail callback.
                if (failCallback != null) {
                    failCallback.back(error);
                }
            }
        });
        return this;
    }

    public ScreenAdLoader setSuccessCallback(ValueCallback<CAdData> callback) {
        this.successCallback = callback;
        return this;
    }

    public ScreenAdLoader setFailCallback(ValueCallback<String> callback) {
        this.failCallback = callback;
        return this;
    }
}
