/*
 * Reward-video contract that the video cache holds: config, entity, types, eCPM, showAd and the
 * reward listener. createTime is fixed when the object is built, so the cache can expire ads by
 * age.
 */
package com.meltezo.adsdkgroup.model.video;

import android.app.Activity;

import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.listener.RewardVideoAdListener;

/**
 * A reward video: shown over an activity, its events told to the reward listener.
 */
public abstract class CAdVideoData {
    private final long createTime = System.currentTimeMillis();

    public long getCreateTime() {
        return createTime;
    }

    public abstract BaseAdRequestConfig getConfig();

    public abstract Object getAdEntity();

    public abstract int getAdType();

    public abstract int getRenderType();

    public abstract int getECPM();

    public abstract void showAd(Activity activity);

    public abstract void setRewardAdListener(RewardVideoAdListener listener);
}
