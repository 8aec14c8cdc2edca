/*
 * Keeps at most one preloaded image ad per int adType and hands each one out once through getAd.
 * setCacheConfig stores JSON keyed by adType strings and starts initCache, which groups the keys
 * by their first four characters. After the configured delay, loadCache splits each group into two
 * halves, each run by its own ImageCacheLoader, and all of them share one callback that stores ads
 * and counts finishes. When every loader has reported, isLoading clears, and a first run that
 * loaded nothing is retried once. checkCacheNeedLoad repeats the run for missing or expired types.
 */
package com.meltezo.adsdkgroup.model.cache;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.meltezo.adsdkgroup.AccountManager;
import com.meltezo.adsdkgroup.callback.AdLoadCallback;
import com.meltezo.adsdkgroup.callback.CacheLoadCallback;
import com.meltezo.adsdkgroup.callback.CacheResultCallback;
import com.meltezo.adsdkgroup.common.PreferenceStore;
import com.meltezo.adsdkgroup.core.SdkLogger;
import com.meltezo.adsdkgroup.config.AdConfigData;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.hit.HitProperty;
import com.meltezo.adsdkgroup.hit.SdkHit;
import com.meltezo.adsdkgroup.model.CAdData;
import com.meltezo.adsdkgroup.model.task.AdConfig;
import com.meltezo.adsdkgroup.utils.ActivityUtils;
import com.meltezo.adsdkgroup.utils.GsonUtils;
import com.meltezo.adsdkgroup.utils.ListUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton that preloads image ads per adType from the image cache config. It keeps one ad per
 * adType in imageCacheMap and hands each one out through getAd.
 */
public class ImageAdCacheManager {

    /**
     * Raw cache config: each member name is an adType string, and its value is an object parsed
     * into AdConfig.CacheConfig.
     */
    private JsonObject imageCacheConfig;
    private List<String> cacheTypes;
    private List<String> needCacheTypes;
    private Map<String, CacheLoader> loaders;
    /**
     * Keys to load, grouped by their first four characters; initCache and checkCacheNeedLoad
     * rebuild it.
     */
    private Map<String, List<String>> needCacheGroups;
    /**
     * Parsed configs memoized by adType. setCacheConfig does not clear this map, so a type parsed
     * once keeps that object, including the posId and adId that getAd writes into it.
     */
    private Map<Integer, AdConfig.CacheConfig> cacheConfigs;
    private Activity activity;
    private long startTime;
    /**
     * Counts the ImageCacheLoaders of the current run that have reported onFinish; the run ends at
     * twice the group count.
     */
    private int initCacheIndex;
    /**
     * True from the start of a run until its last loader finishes; initCache and
     * checkCacheNeedLoad do nothing while it is set.
     */
    private boolean isLoading;

    private static ImageAdCacheManager instance;
    /**
     * At most one ad per adType; getAd removes an entry when it hands the ad out or finds it
     * expired.
     */
    private Map<Integer, CAdData> imageCacheMap;
    private final int MSG_CACHE_LOAD = 1;
    private final int MSG_CACHE_RELOAD = 2;
    /**
     * Built in the constructor with no Looper argument, so delayed MSG_CACHE_LOAD messages are
     * handled on the Looper of the constructing thread.
     */
    private Handler handler;

    /**
     * Stays true until hitFinish runs at the end of the first completed run; the retry after an
     * empty result only happens while it is true.
     */
    private boolean isFirst = true;
    /**
     * Marks the single retry run, so that run's finish reports its result instead of retrying
     * again.
     */
    private boolean isTryAgain = false;

    public ImageAdCacheManager() {
        //初始化handler
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_CACHE_LOAD) {
                    loadCache();
                }
                return false;
            }
        });
    }

    /**
     * Created lazily; init creates imageCacheMap and cacheConfigs and sets startTime, so an
     * instance made by calling the constructor directly has neither map.
     */
    public static ImageAdCacheManager getInstance() {
        if (instance == null) {
            instance = new ImageAdCacheManager();
            instance.init();
        }
        return instance;
    }

    private void init() {
        imageCacheMap = new HashMap<>();
        cacheConfigs = new HashMap<>();
        startTime = System.currentTimeMillis();
    }

    /**
     * Replaces the JSON and starts a load run, unless a run is already in progress.
     */
    public void setCacheConfig(JsonObject data) {
        imageCacheConfig = data;
        initCache();
    }

    /**
     * 获取缓存管理器中的广告
     */
    public void getAd(Activity activity, BaseAdRequestConfig build, final CacheResultCallback<CAdData> cacheCallBack) {
        // With no config at all, the caller gets noConfig first and then, from a direct request,
        // either loaded or noCache.
        if (imageCacheConfig == null) {
            cacheCallBack.noConfig();
            AccountManager.getInstance().loadAd(activity, build, new AdLoadCallback<CAdData>() {
                @Override
                public void onAdLoad(CAdData data) {
                    cacheCallBack.loaded(data);
                }

                @Override
                public void onAdFail(String msg) {
                    SdkLogger.log("adSdk **** 缓存配置为空 请求第三方失败:" + msg);
                    cacheCallBack.noCache();
                }
            });
            return;
        }
        //获取当前adType的缓存配置
        AdConfig.CacheConfig cacheConfig = getCacheConfigByType(build.getAdType());
        if (cacheConfig == null) {
            cacheCallBack.noConfig();
            SdkLogger.log("adSdk **** 缓存配置为空 请求第三方:" + build.getAdType());
            AccountManager.getInstance().loadAd(activity, build, new AdLoadCallback<CAdData>() {
                @Override
                public void onAdLoad(CAdData data) {
                    cacheCallBack.loaded(data);
                }

                @Override
                public void onAdFail(String msg) {
                    SdkLogger.log("adSdk **** 缓存配置为空 请求第三方失败:" + msg);
                    cacheCallBack.noCache();
                }
            });
            return;
        }
        // No cached ad: the caller gets noCache plus loadMore with the configured num, and no
        // request is made here.
        CAdData localAd = imageCacheMap.get(build.getAdType());
        if (localAd == null) {
            cacheCallBack.noCache();
            cacheCallBack.loadMore(cacheConfig.num);
            return;
        }
        //判断缓存时间是否过期，过期则返回空
        long timeout = cacheConfig.timeout * 1000;
        if (System.currentTimeMillis() - localAd.getCreateTime() > timeout) {
            imageCacheMap.remove(build.getAdType());
            SdkHit.hit("cache_load_time_over", 0, 0L, "cache", 0, false, false, false, 0);
            SdkLogger.log("adSdk **** 移除过期广告 :" + build.getAdType());
            cacheCallBack.noCache();
            return;
        }
        SdkLogger.log("adSdk **** 未过期");
        // Removing the ad means each cached ad is handed out once. The caller's posId and adId are
        // written into the memoized config, so later cache requests for this type use them.
        imageCacheMap.remove(build.getAdType());
        cacheConfig.posId = build.getPosId();
        cacheConfig.adId = build.getAdid();
        cacheConfigs.put(build.getAdType(), cacheConfig);
        localAd.getConfig().setAdPage(build.getAdPage());
        localAd.setCache(true);
        cacheCallBack.loaded(localAd);
    }

    /**
     * 根据详细类型获取对应的缓存策略
     */
    public AdConfig.CacheConfig getCacheConfigByType(int adType) {
        // A memoized entry is returned even after setCacheConfig supplies new JSON.
        if (cacheConfigs.containsKey(adType)) {
            return cacheConfigs.get(adType);
        }
        if (imageCacheConfig != null) {
            // When the adType key is absent from the JSON this is null, and the method returns
            // null, which callers treat as an unconfigured type.
            JsonObject data = imageCacheConfig.getAsJsonObject(String.valueOf(adType));
            if (data != null) {
                AdConfig.CacheConfig cacheConfig = GsonUtils.fromJson(data.toString(), AdConfig.CacheConfig.class);
                cacheConfigs.put(adType, cacheConfig);
                return cacheConfig;
            }
        }
        return null;
    }

    private void hitFinish() {
        // Runs at most once per instance because isFirst is cleared here. The report goes out only
        // while the stored AD_REPORT_COUNT is below 10000, and it carries the number of cached
        // types and the milliseconds since init.
        if (!isFirst) {
            return;
        }
        if (imageCacheMap == null) {
            return;
        }
        isFirst = false;
        if (PreferenceStore.getInt("AD_REPORT_COUNT", 0) < 10000) {
            HitProperty.hit("AdData")
                    .put("ad_action", "cache_finish")
                    .put("adpos", imageCacheMap.keySet().size())
                    .put("product", AccountManager.getInstance().getUserInfo().getProduct())
                    .put("minus", System.currentTimeMillis() - startTime)
                    .send();
        }
    }

    /**
     * 初始化缓存策略
     */
    private void initCache() {
        if (imageCacheConfig == null || isLoading) {
            SdkLogger.log("adSdk **** 静态图任务进行中或未配置");
            return;
        }
        if (loaders == null) {
            loaders = new HashMap<>();
        }
        if (needCacheGroups == null) {
            needCacheGroups = new HashMap<>();
        } else {
            needCacheGroups.clear();
        }
        initCacheIndex = 0;
        // needCacheTypes and cacheTypes are new lists copied from the key set, so clearing them
        // later leaves the JSON untouched.
        Set<String> set = imageCacheConfig.keySet();
        needCacheTypes = new ArrayList<>(set);
        cacheTypes = new ArrayList<>(set);
        // An empty config starts no loader, so no onFinish would clear isLoading.
        if (set.isEmpty()) {
            return;
        }
        isLoading = true;
        //按adType前4位分组
        for (String key : needCacheTypes) {
            // Example: keys 10011, 10012 and 2001 give group 1001 with two keys and group 2001
            // with one; a key of four characters or fewer forms its own group.
            String group = key.length() > 4 ? key.substring(0, 4) : key;
            if (needCacheGroups.containsKey(group)) {
                needCacheGroups.get(group).add(key);
            } else {
                List<String> types = new ArrayList<>();
                types.add(key);
                needCacheGroups.put(group, types);
            }
        }
        //按配置的cacheDelayTime(秒)延迟后开始缓存
        handler.sendEmptyMessageDelayed(MSG_CACHE_LOAD, AdConfigData.getInstance().getConfig().cacheDelayTime * 1000);
    }

    /**
     * 加载缓存
     */
    private void loadCache() {

        // One callback is shared by every loader of the run, so initCacheIndex counts finishes
        // across all of them.
        CacheLoadCallback<CAdData> call = new CacheLoadCallback<CAdData>() {
            @Override
            public void onLoad(CAdData data) {
                if (data != null) {
                    imageCacheMap.put(data.getConfig().getAdType(), data);
                }
            }

            @Override
            public void onFinish() {
                initCacheIndex++;
                // Every group starts two loaders even when one half is empty, so three groups end
                // the run on the sixth onFinish.
                if (initCacheIndex >= needCacheGroups.keySet().size() * 2) {
                    SdkLogger.log("adSdk cacheLoader **** onFinish");
                    isLoading = false;
                    //如果出现重新加载的情况，则记录一下上报结果
                    if (isTryAgain) {
                        isTryAgain = false;
                        SdkHit.hit("cache_load_again_end_" + (imageCacheMap.size() == 0 ? "0" : imageCacheMap.size()), 0, 0L, "cache", 0, false, false, false, 0);
                    } else if (isFirst && imageCacheMap.size() == 0) {
                        //加载首次缓存全部失败，重新加载
                        isTryAgain = true;
                        SdkHit.hit("cache_load_again_start", 0, 0L, "cache", 0, false, false, false, 0);
                        // Nulling needCacheGroups makes initCache group the keys of the retry in a
                        // fresh map.
                        needCacheGroups = null;
                        loaders = null;
                        // isLoading was cleared above, so initCache's guard lets the retry start;
                        // it resets initCacheIndex and waits the configured delay again.
                        initCache();
                        // The retry's own finish sends the finish report, with its result.
                        return;
                    }
                    hitFinish();
                }
            }
        };

        for (String key : needCacheGroups.keySet()) {
            List<String> cacheList = needCacheGroups.get(key);
            if (ListUtils.isEmpty(cacheList)) {
                continue;
            }
            // With one key, half is 0, so group0 is empty and that loader finishes immediately.
            int half = cacheList.size() / 2;

            // Copies are passed because a loader clears its list on release, while needCacheGroups
            // keeps its own lists.
            List<String> group0 = new ArrayList<>();
            group0.addAll(needCacheGroups.get(key).subList(0, half));
            ImageCacheLoader loader0 = new ImageCacheLoader(getActivity(), call, group0);

            List<String> group1 = new ArrayList<>();
            group1.addAll(needCacheGroups.get(key).subList(half, cacheList.size()));
            ImageCacheLoader loader1 = new ImageCacheLoader(getActivity(), call, group1);

            loader0.start();
            loader1.start();
        }
    }

    /**
     * 检测缓存广告，缺失或过期的加入缓存任务
     */
    public void checkCacheNeedLoad() {
        SdkLogger.log("adSdk **** 静态图检测缓存状态");
        if (imageCacheConfig == null || isLoading) {
            SdkLogger.log("adSdk **** 任务进行中或未配置");
            return;
        }
        // Past the guard, imageCacheConfig was set through setCacheConfig, whose initCache
        // created needCacheGroups, needCacheTypes and cacheTypes.
        initCacheIndex = 0;
        // This time only missing or expired types are queued, and types whose config cannot be
        // found are skipped.
        needCacheGroups.clear();
        needCacheTypes.clear();
        cacheTypes.clear();
        cacheTypes.addAll(new ArrayList<>(imageCacheConfig.keySet()));
        for (String key : cacheTypes) {
            // Keys must parse as ints; parseInt throws otherwise.
            int adType = Integer.parseInt(key);
            AdConfig.CacheConfig cacheConfig = getCacheConfigByType(adType);
            if (cacheConfig == null) {
                continue;
            }
            if (!imageCacheMap.containsKey(adType)) {
                SdkLogger.log("adSdk **** 加入缓存任务：adType:" + adType);
                needCacheTypes.add(key);
            } else if (System.currentTimeMillis() - imageCacheMap.get(adType).getCreateTime() > cacheConfig.timeout * 1000) {
                SdkLogger.log("adSdk **** 加入缓存任务：adType:" + adType);
                needCacheTypes.add(key);
            }
        }
        // When nothing needs loading, isLoading stays false and no message is posted.
        if (ListUtils.isNotEmpty(needCacheTypes)) {
            isLoading = true;
            for (String key : needCacheTypes) {
                String group = key.length() > 4 ? key.substring(0, 4) : key;
                if (needCacheGroups.containsKey(group)) {
                    needCacheGroups.get(group).add(key);
                } else {
                    List<String> types = new ArrayList<>();
                    types.add(key);
                    needCacheGroups.put(group, types);
                }
            }
            SdkLogger.log("adSdk **** 开始缓存任务：" + needCacheTypes.size());
            // This run starts after one second, not after the configured cacheDelayTime.
            handler.sendEmptyMessageDelayed(MSG_CACHE_LOAD, 1000);
        }
    }

    private Activity getActivity() {
        // The top Activity found is kept and reused for later loaders until it is finished or
        // destroyed.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            activity = ActivityUtils.getTopActivity();
        }
        return activity;
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        // Only the ads are dropped and the parsed configs remain, so the next checkCacheNeedLoad
        // queues every type that has a config.
        if (imageCacheMap != null) {
            imageCacheMap.clear();
        }
    }
}
