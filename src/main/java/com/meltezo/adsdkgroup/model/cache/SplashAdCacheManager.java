/*
 * Splash cache: it binds BaseCacheManager's preloading and serving to CAdSplashData. When an
 * adType has no cache config, the ad is loaded straight through AccountManager's loadSplashAd.
 * Preloading runs a SplashCacheLoader over each batch of adTypes, and each ad's config and create
 * time come from the splash itself.
 */
package com.meltezo.adsdkgroup.model.cache;

import android.app.Activity;

import com.meltezo.adsdkgroup.AccountManager;
import com.meltezo.adsdkgroup.callback.AdLoadCallback;
import com.meltezo.adsdkgroup.callback.CacheLoadCallback;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.model.splash.CAdSplashData;

import java.util.List;

/**
 * Cache of splash ads, loaded by SplashCacheLoader.
 */
public class SplashAdCacheManager extends BaseCacheManager<CAdSplashData> {
    private static SplashAdCacheManager instance;

    /**
     * Made lazily on the first call and kept in a static field, so splash requests share one
     * cache, separate from the video cache.
     */
    public static SplashAdCacheManager getInstance() {
        if (instance == null) {
            instance = new SplashAdCacheManager();
        }
        return instance;
    }

    @Override
    protected void loadDirect(Activity activity, BaseAdRequestConfig config, AdLoadCallback<CAdSplashData> callback) {
        AccountManager.getInstance().loadSplashAd(activity, config, callback);
    }

    @Override
    protected void startLoader(Activity activity, CacheLoadCallback<CAdSplashData> call, List<String> types) {
        new SplashCacheLoader(activity, call, types).start();
    }

    @Override
    protected BaseAdRequestConfig configOf(CAdSplashData ad) {
        return ad.getConfig();
    }

    @Override
    protected long createTimeOf(CAdSplashData ad) {
        return ad.getCreateTime();
    }
}
