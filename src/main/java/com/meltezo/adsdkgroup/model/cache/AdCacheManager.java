/*
 * Reward-video cache: it binds BaseCacheManager's preloading and serving to CAdVideoData. When an
 * adType has no cache config, the ad is loaded straight through AccountManager's loadCacheAd.
 * Preloading runs a CacheLoader over each batch of adTypes, and each ad's config and create time
 * come from the video ad itself.
 */
package com.meltezo.adsdkgroup.model.cache;

import android.app.Activity;

import com.meltezo.adsdkgroup.AccountManager;
import com.meltezo.adsdkgroup.callback.AdLoadCallback;
import com.meltezo.adsdkgroup.callback.CacheLoadCallback;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.model.video.CAdVideoData;

import java.util.List;

/**
 * Cache of reward videos, loaded by CacheLoader.
 */
public class AdCacheManager extends BaseCacheManager<CAdVideoData> {
    private static AdCacheManager instance;

    /**
     * Made lazily on the first call and kept in a static field, so every caller shares one cache
     * map and one set of loading flags.
     */
    public static AdCacheManager getInstance() {
        if (instance == null) {
            instance = new AdCacheManager();
        }
        return instance;
    }

    @Override
    protected void loadDirect(Activity activity, BaseAdRequestConfig config, AdLoadCallback<CAdVideoData> callback) {
        AccountManager.getInstance().loadCacheAd(activity, config, callback);
    }

    @Override
    protected void startLoader(Activity activity, CacheLoadCallback<CAdVideoData> call, List<String> types) {
        new CacheLoader(activity, call, types).start();
    }

    @Override
    protected BaseAdRequestConfig configOf(CAdVideoData ad) {
        return ad.getConfig();
    }

    @Override
    protected long createTimeOf(CAdVideoData ad) {
        return ad.getCreateTime();
    }
}
