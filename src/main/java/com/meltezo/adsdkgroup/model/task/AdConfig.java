package com.meltezo.adsdkgroup.model.task;

import com.google.gson.JsonObject;
import com.meltezo.adsdkgroup.loader.convert.BaseResponse;

/**
 * The ad backend's config of one ad position: the ad to load, its fallback, and the cache configs
 * (keyed by adType) of the three caches.
 */
public class AdConfig extends BaseResponse {
    public long adId;
    public int adType;
    /** The ad network's code id. */
    public String posId;
    public int ecpm;
    public AdConfig defaultAd;
    /** Seconds before cache preloading starts. */
    public int cacheDelayTime;
    public JsonObject imageCache;
    public JsonObject videoCache;
    public JsonObject splashCache;
    public String tuiaAppKey;
    public String tuiaAppSecret;

    /**
     * How one adType is kept in a cache.
     */
    public static class CacheConfig {
        public long adId;
        public String posId;
        /** 0 means 300 px; a negative value is the screen width minus that many dp. */
        public int width;
        /** Ratio of the height to the width. */
        public float height;
        /** Ads to load again after a miss. */
        public int num;
        /** Seconds a cached ad stays usable. */
        public int timeout;
    }
}
