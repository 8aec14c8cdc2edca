/*
 * setCacheConfig and checkCacheNeedLoad queue adType keys through startLoad. startLoad groups the
 * keys and posts loadCache on the main looper. loadCache starts the subclass loaders: their onLoad
 * fills cacheMap, and their onFinish counts toward the end of the run, which clears isLoading.
 * getAd takes ads out of cacheMap or falls back to loadDirect. The state is plain HashMaps and
 * flags shared by these methods, and the run itself starts on the main thread through the Handler.
 */
package com.meltezo.adsdkgroup.model.cache;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.meltezo.adsdkgroup.callback.AdLoadCallback;
import com.meltezo.adsdkgroup.callback.CacheLoadCallback;
import com.meltezo.adsdkgroup.callback.CacheResultCallback;
import com.meltezo.adsdkgroup.config.AdConfigData;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.core.SdkLogger;
import com.meltezo.adsdkgroup.hit.SdkHit;
import com.meltezo.adsdkgroup.model.task.AdConfig;
import com.meltezo.adsdkgroup.utils.ActivityUtils;
import com.meltezo.adsdkgroup.utils.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cache of the video and splash managers, on ImageAdCacheManager's model: keeps one ad per
 * adType of its JSON cache config, preloads them cacheDelayTime seconds after the config arrives
 * (two loaders per 4-digit adType group, one retry of a first run that got nothing), serves each
 * ad once and drops it when older than its timeout.
 */
public abstract class BaseCacheManager<T> {
    /**
     * The raw config as last set; its keys are adType strings, and cacheConfigs memoizes their
     * parsed form.
     */
    private JsonObject cacheConfig;
    private final Map<Integer, AdConfig.CacheConfig> cacheConfigs = new HashMap<>();
    /**
     * Holds one ad per adType; a later load for the same type replaces the earlier ad.
     */
    private final Map<Integer, T> cacheMap = new HashMap<>();
    /**
     * Maps a group prefix to its adTypes for the current run; onFinish expects two loaders for
     * each entry.
     */
    private final Map<String, List<String>> groups = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by startLoad and cleared only when the last loader of a run finishes; while it is set, a
     * new config or a need check starts no run.
     */
    private boolean isLoading;
    /**
     * Stays true until the first run ends; only that run may start the retry that isTryAgain
     * marks.
     */
    private boolean isFirst = true;
    private boolean isTryAgain;
    /**
     * Loaders finished in the current run; startLoad resets it to zero.
     */
    private int finished;

    /** Loads one ad without the cache. */
    protected abstract void loadDirect(Activity activity, BaseAdRequestConfig config, AdLoadCallback<T> callback);

    /** Starts a loader over the given adTypes. */
    protected abstract void startLoader(Activity activity, CacheLoadCallback<T> call, List<String> types);

    protected abstract BaseAdRequestConfig configOf(T ad);

    protected abstract long createTimeOf(T ad);

    /**
     * Clearing the parsed configs makes getCacheConfigByType reparse from the new JSON. A run
     * already loading keeps going, and the new keys are loaded only by a later checkCacheNeedLoad.
     */
    public void setCacheConfig(JsonObject data) {
        cacheConfig = data;
        cacheConfigs.clear();
        // An empty config starts no loader, so no onFinish would clear isLoading.
        if (!isLoading && data.size() > 0) {
            // The first load waits cacheDelayTime seconds, e.g. 5 becomes 5000 ms.
            startLoad(new ArrayList<>(data.keySet()), AdConfigData.getInstance().getConfig().cacheDelayTime * 1000L);
        }
    }

    /**
     * The cache config of an adType, or null when it has none.
     */
    public AdConfig.CacheConfig getCacheConfigByType(int adType) {
        // Parsed configs are memoized until setCacheConfig clears them.
        if (cacheConfigs.containsKey(adType)) {
            return cacheConfigs.get(adType);
        }
        // A key missing from the JSON gives null here, and so the adType has no config.
        if (cacheConfig != null && cacheConfig.getAsJsonObject(String.valueOf(adType)) != null) {
            AdConfig.CacheConfig config = GsonUtils.fromJson(cacheConfig.getAsJsonObject(String.valueOf(adType)).toString(), AdConfig.CacheConfig.class);
            cacheConfigs.put(adType, config);
            return config;
        }
        return null;
    }

    /**
     * Answers through one branch of the callback. With no config it calls noConfig, then loaded or
     * noCache from a direct load. On a miss it calls noCache and asks for config.num more. An
     * expired ad gives only noCache. Otherwise the cached ad is handed out.
     */
    public void getAd(Activity activity, BaseAdRequestConfig build, final CacheResultCallback<T> callback) {
        AdConfig.CacheConfig config = getCacheConfigByType(build.getAdType());
        if (config == null) {
            callback.noConfig();
            loadDirect(activity, build, new AdLoadCallback<T>() {
                @Override
                public void onAdLoad(T ad) {
                    callback.loaded(ad);
                }

                @Override
                public void onAdFail(String msg) {
                    SdkLogger.log("adSdk **** 缓存配置为空 请求第三方失败:" + msg);
                    callback.noCache();
                }
            });
            return;
        }
        // remove rather than get, so each cached ad is served once; an expired ad leaves the map
        // here too.
        T ad = cacheMap.remove(build.getAdType());
        if (ad == null) {
            callback.noCache();
            // The callback is only told how many ads to load again, e.g. num 2; this class starts
            // no load of its own here.
            callback.loadMore(config.num);
            return;
        }
        // e.g. timeout 1800 allows 1,800,000 ms since the ad was made; an older ad is dropped
        // without a loadMore request.
        if (System.currentTimeMillis() - createTimeOf(ad) > config.timeout * 1000L) {
            SdkLogger.log("adSdk **** 移除过期广告 :" + build.getAdType());
            callback.noCache();
            return;
        }
        // The ad was preloaded without the requesting page, so it takes that page now, and the
        // event reports its config feeds will carry it.
        configOf(ad).setAdPage(build.getAdPage());
        callback.loaded(ad);
    }

    /**
     * Queues the types whose ad is missing or expired.
     */
    public void checkCacheNeedLoad() {
        // With no config yet, or a run already in progress, nothing is queued.
        if (cacheConfig == null || isLoading) {
            return;
        }
        List<String> need = new ArrayList<>();
        for (String key : cacheConfig.keySet()) {
            // Keys must be numeric; parseInt throws on any other key.
            int adType = Integer.parseInt(key);
            AdConfig.CacheConfig config = getCacheConfigByType(adType);
            T ad = cacheMap.get(adType);
            // A type is queued when its ad is missing or past its timeout; types with no parsed
            // config are skipped.
            if (config != null && (ad == null || System.currentTimeMillis() - createTimeOf(ad) > config.timeout * 1000L)) {
                need.add(key);
            }
        }
        if (!need.isEmpty()) {
            // Refills start after 1000 ms rather than after cacheDelayTime.
            startLoad(need, 1000);
        }
    }

    /**
     * Keys are grouped by their first four characters, e.g. "100201" and "100202" both go to
     * "1002", while "15" stays a group of its own.
     */
    private void startLoad(List<String> keys, long delay) {
        isLoading = true;
        finished = 0;
        groups.clear();
        for (String key : keys) {
            String group = key.length() > 4 ? key.substring(0, 4) : key;
            if (!groups.containsKey(group)) {
                groups.put(group, new ArrayList<String>());
            }
            groups.get(group).add(key);
        }
        // isLoading is already set, so nothing else queues a run while this one waits on the main
        // looper.
        handler.postDelayed(this::loadCache, delay);
    }

    private void loadCache() {
        CacheLoadCallback<T> call = new CacheLoadCallback<T>() {
            @Override
            public void onLoad(T ad) {
                if (ad != null) {
                    // Stored under the ad's own adType, which is the key getAd looks up.
                    cacheMap.put(configOf(ad).getAdType(), ad);
                }
            }

            @Override
            public void onFinish() {
                finished++;
                // Each group started two loaders, e.g. 3 groups need 6 onFinish calls before the
                // run ends; the count relies on each loader finishing once.
                if (finished < groups.size() * 2) {
                    return;
                }
                isLoading = false;
                // The retry's end is reported with the number of ads it cached, e.g.
                // cache_load_again_end_0.
                if (isTryAgain) {
                    isTryAgain = false;
                    SdkHit.hit("cache_load_again_end_" + cacheMap.size(), 0, 0L, "cache", 0, false, false, false, 0);
                } else if (isFirst && cacheMap.isEmpty()) {
                    isTryAgain = true;
                    SdkHit.hit("cache_load_again_start", 0, 0L, "cache", 0, false, false, false, 0);
                    startLoad(new ArrayList<>(cacheConfig.keySet()), 0);
                }
                isFirst = false;
            }
        };
        // May be null when no activity is alive; the loaders receive it as it is.
        Activity activity = ActivityUtils.getTopActivity();
        for (List<String> types : groups.values()) {
            // Each group is split into two halves with the first one smaller, e.g. 5 types become
            // 2 and 3, and 1 type becomes 0 and 1.
            int half = types.size() / 2;
            startLoader(activity, call, new ArrayList<>(types.subList(0, half)));
            startLoader(activity, call, new ArrayList<>(types.subList(half, types.size())));
        }
    }
}
