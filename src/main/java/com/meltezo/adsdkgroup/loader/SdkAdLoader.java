/*
 * Runs the app's ad loads in two steps. getAdConfig asks the backend which ad fills the position.
 * A per-kind loader then gets that ad, straight from AccountManager or through the matching cache
 * manager when that cache has a config for the adType. Each answered config is stored in
 * AdConfigData, and changed cache configs go to the three cache managers before loading. A failed
 * first load is retried once with the backend's fallback ad; a failed fallback or a failed config
 * call reaches the app's onAdFail.
 */
package com.meltezo.adsdkgroup.loader;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.meltezo.adsdkgroup.AccountManager;
import com.meltezo.adsdkgroup.callback.AdLoadCallback;
import com.meltezo.adsdkgroup.callback.CacheResultCallback;
import com.meltezo.adsdkgroup.config.AdConfigData;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.model.CAdData;
import com.meltezo.adsdkgroup.model.cache.AdCacheManager;
import com.meltezo.adsdkgroup.model.cache.ImageAdCacheManager;
import com.meltezo.adsdkgroup.model.cache.SplashAdCacheManager;
import com.meltezo.adsdkgroup.model.splash.CAdSplashData;
import com.meltezo.adsdkgroup.model.task.AdConfig;
import com.meltezo.adsdkgroup.model.video.CAdVideoData;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads an ad for an app position: asks the ad backend for the position's config, then loads its ad
 * (from the cache when the config has a cache for its adType), and its fallback ad when that fails.
 */
public class SdkAdLoader {
    /** The cache configs last handed to each cache manager, as JSON text. */
    private static final Map<String, String> cacheConfigs = new HashMap<>();

    /**
     * Image ads go through ImageAdCacheManager, or load directly with AccountManager.loadAd.
     */
    public static void loadAd(final Activity activity, BaseAdRequestConfig config, AdLoadCallback<CAdData> callback) {
        request("ad", config, callback, (cfg, cb) -> {
            final ImageAdCacheManager cache = ImageAdCacheManager.getInstance();
            if (cache.getCacheConfigByType(cfg.getAdType()) == null) {
                AccountManager.getInstance().loadAd(activity, cfg, cb);
            } else {
                cache.getAd(activity, cfg, new FromCache<>(cb,
                        () -> AccountManager.getInstance().loadAd(activity, cfg, cb), cache::checkCacheNeedLoad));
            }
        });
    }

    /**
     * Video ads go through AdCacheManager, or load directly with AccountManager.loadCacheAd.
     */
    public static void loadVideo(final Activity activity, BaseAdRequestConfig config, AdLoadCallback<CAdVideoData> callback) {
        request("video", config, callback, (cfg, cb) -> {
            final AdCacheManager cache = AdCacheManager.getInstance();
            if (cache.getCacheConfigByType(cfg.getAdType()) == null) {
                AccountManager.getInstance().loadCacheAd(activity, cfg, cb);
            } else {
                cache.getAd(activity, cfg, new FromCache<>(cb,
                        () -> AccountManager.getInstance().loadCacheAd(activity, cfg, cb), cache::checkCacheNeedLoad));
            }
        });
    }

    /**
     * @param requestPosId the app's splash position id
     */
    public static void loadSplash(final Activity activity, int requestPosId, boolean goldPosition, String adPage, int position,
                                  AdLoadCallback<CAdSplashData> callback) {
        // The splash request has no size or container, so getAdConfig receives width and height 0.
        BaseAdRequestConfig config = new BaseAdRequestConfig.Builder()
                .setRequestPosId(requestPosId)
                .setGoldPosition(goldPosition)
                .setAdPage(adPage)
                .setPosition(position)
                .build();
        request("splash", config, callback, (cfg, cb) -> {
            final SplashAdCacheManager cache = SplashAdCacheManager.getInstance();
            if (cache.getCacheConfigByType(cfg.getAdType()) == null) {
                AccountManager.getInstance().loadSplashAd(activity, cfg, cb);
            } else {
                cache.getAd(activity, cfg, new FromCache<>(cb,
                        () -> AccountManager.getInstance().loadSplashAd(activity, cfg, cb), cache::checkCacheNeedLoad));
            }
        });
    }

    private interface Loader<T> {
        void load(BaseAdRequestConfig config, AdLoadCallback<T> callback);
    }

    /**
     * kind only tells the backend which loader is asking; the app's config is the base for both
     * the first ad and the fallback.
     */
    private static <T> void request(String kind, final BaseAdRequestConfig config, final AdLoadCallback<T> callback, final Loader<T> loader) {
        SdkLoaderAd.getInstance().getAdConfig(config, kind).subscribe(new ResponseObserver<AdConfig>(null) {
            @Override
            public void onSuccess(final AdConfig adConfig) {
                // onSuccess runs on the main thread because SdkLoaderAd delivers there, so this
                // write and the cacheConfigs update below happen on that thread.
                AdConfigData.getInstance().setConfig(adConfig);
                // Cache configs are pushed before the load, so the loader's getCacheConfigByType
                // check already sees this answer's caches.
                setCacheConfigs(adConfig);
                loader.load(forAd(config, adConfig, false), new AdLoadCallback<T>() {
                    @Override
                    public void onAdLoad(T ad) {
                        callback.onAdLoad(ad);
                    }

                    @Override
                    public void onAdFail(String msg) {
                        // The fallback is loaded with the app's own callback, so it is tried at
                        // most once. Example: the first ad fails and defaultAd is present, so
                        // forAd(config, defaultAd, true) is loaded; if that also fails, the app's
                        // onAdFail gets its message directly.
                        if (adConfig.defaultAd == null) {
                            callback.onAdFail(msg);
                        } else {
                            loader.load(forAd(config, adConfig.defaultAd, true), callback);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                // The config failure reaches the app as a load failure with the error message
                // prefixed, and no ad load is attempted.
                callback.onAdFail("ad config fail:" + e.getMessage());
            }
        });
    }

    /**
     * The app's request completed with the ad the backend chose.
     */
    private static BaseAdRequestConfig forAd(BaseAdRequestConfig request, AdConfig ad, boolean isDefault) {
        // Starting from a copy of the app's request keeps page, position, size and container, and
        // only the ad fields are overwritten. A new Builder each time keeps the first and fallback
        // configs as separate objects.
        return new BaseAdRequestConfig.Builder(request)
                .setAdId(ad.adId)
                .setAdType(ad.adType)
                .setPositionId(ad.posId)
                .setEcpm(ad.ecpm)
                .setDefaultAd(isDefault)
                .build();
    }

    /**
     * Hands each cache manager its cache config when it is new or changed.
     */
    private static void setCacheConfigs(AdConfig adConfig) {
        if (changed("image", adConfig.imageCache)) {
            ImageAdCacheManager.getInstance().setCacheConfig(adConfig.imageCache);
        }
        if (changed("video", adConfig.videoCache)) {
            AdCacheManager.getInstance().setCacheConfig(adConfig.videoCache);
        }
        if (changed("splash", adConfig.splashCache)) {
            SplashAdCacheManager.getInstance().setCacheConfig(adConfig.splashCache);
        }
    }

    private static boolean changed(String kind, JsonObject config) {
        // A null cache config leaves the manager's current one in place. The check compares JSON
        // text, so reordered keys count as a change. Example: {"n":1} twice in a row is pushed
        // once, and a later {"n":2} is pushed again.
        if (config == null || config.toString().equals(cacheConfigs.get(kind))) {
            return false;
        }
        // Stored before the manager is set, so the next identical answer is skipped.
        cacheConfigs.put(kind, config.toString());
        return true;
    }

    /**
     * Answers the load from a cache: the cached ad, else a direct load, and a reload of the cache
     * after a miss. The callers only ask a cache that has a config for the adType.
     */
    private static class FromCache<T> implements CacheResultCallback<T> {
        private final AdLoadCallback<T> callback;
        private final Runnable direct;
        private final Runnable more;

        FromCache(AdLoadCallback<T> callback, Runnable direct, Runnable more) {
            this.callback = callback;
            this.direct = direct;
            this.more = more;
        }

        @Override
        public void noConfig() {
        }

        @Override
        public void loaded(T ad) {
            callback.onAdLoad(ad);
        }

        @Override
        public void noCache() {
            // A cache miss falls back to the same direct load that is used when no cache config
            // exists.
            direct.run();
        }

        @Override
        public void loadMore(int num) {
            // num is not passed on; the cache manager's checkCacheNeedLoad runs instead.
            more.run();
        }
    }
}
