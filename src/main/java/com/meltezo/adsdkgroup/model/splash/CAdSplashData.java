package com.meltezo.adsdkgroup.model.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.listener.SplashAdListener;

/**
 * A splash ad: drawn into a container, its events told to the splash listener.
 */
public abstract class CAdSplashData {
    private final long createTime = System.currentTimeMillis();

    public long getCreateTime() {
        return createTime;
    }

    public abstract BaseAdRequestConfig getConfig();

    public abstract int getAdType();

    public abstract void setSplashAdListener(SplashAdListener listener);

    public abstract void renderSplash(Activity activity, ViewGroup viewGroup);
}
