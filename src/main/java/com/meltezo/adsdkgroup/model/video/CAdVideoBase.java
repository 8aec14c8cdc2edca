package com.meltezo.adsdkgroup.model.video;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.core.SdkLogger;
import com.meltezo.adsdkgroup.hit.HitProperty;
import com.meltezo.adsdkgroup.hit.SdkHit;
import com.meltezo.adsdkgroup.listener.RewardVideoAdListener;

import java.util.List;

public abstract class CAdVideoBase<T> extends CAdVideoData {
    protected T adEntity;
    protected BaseAdRequestConfig config;
    protected boolean isClick;
    protected RewardVideoAdListener rewardVideoAdListener;

    public CAdVideoBase(T adEntity, BaseAdRequestConfig config) {
        this.adEntity = adEntity;
        this.config = config;
    }

    public abstract void loadAd();

    public abstract void showAd(Fragment fragment);

    @Override
    public void showAd(Activity activity) {
        SdkLogger.log("adSdk **** showAd:" + getAdType());
    }

    /**
     * Drawing a video into a view is not supported; only the show is logged.
     */
    public void renderDraw(ViewGroup viewGroup) {
        SdkLogger.log("adSdk **** renderDraw:" + getAdType());
    }

    @Override
    public BaseAdRequestConfig getConfig() {
        return config;
    }

    @Override
    public Object getAdEntity() {
        return adEntity;
    }

    @Override
    public int getECPM() {
        return config.getEcpm();
    }

    @Override
    public void setRewardAdListener(RewardVideoAdListener listener) {
        this.rewardVideoAdListener = listener;
    }

    /**
     * The listener the app set, for the SDK's own video activities; null before one is set.
     */
    public RewardVideoAdListener getRewardAdListener() {
        return rewardVideoAdListener;
    }

    public String getTitle() {
        return null;
    }

    public List<String> getImgUrls() {
        return null;
    }

    /**
     * Reports an event of this video to the ad backend.
     */
    public void hit(String event, boolean isRealReward) {
        SdkHit.hit(event, config.getRequestPosid(), config.getAdid(), config.getAdPage(), config.getHitAdPosition(),
                isRealReward, config.isDefaultAd(), false, getAdType());
    }

    /**
     * Reports an event with a free message (an error's code and text).
     */
    public void hitCustom(String event, String msg) {
        HitProperty.hit("AdData")
                .put("ad_action", event)
                .put("msg", msg)
                .put("ad_type", getAdType())
                .put("ad_id", config.getAdid())
                .put("ad_page", config.getAdPage())
                .send();
    }
}
