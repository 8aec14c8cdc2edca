/*
 * Loads image ads for a list of numeric adType strings one at a time in list order, on the Looper
 * of the thread that builds it. For each type it reads the config from ImageAdCacheManager, skips
 * types that have none, works out the request width and height, and requests an ad with page
 * "cache". A success passes the ad to the shared CacheLoadCallback; a failure retries the same
 * type once. next advances loadPos and posts LOAD again until every type has been tried, then
 * calls onFinish and release, which empties the list the loader was given.
 */
package com.meltezo.adsdkgroup.model.cache;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.meltezo.adsdkgroup.AccountManager;
import com.meltezo.adsdkgroup.callback.AdLoadCallback;
import com.meltezo.adsdkgroup.callback.CacheLoadCallback;
import com.meltezo.adsdkgroup.core.SdkLogger;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.model.CAdData;
import com.meltezo.adsdkgroup.model.task.AdConfig;
import com.meltezo.adsdkgroup.utils.ListUtils;
import com.meltezo.adsdkgroup.utils.Ui;

import java.util.List;

/**
 * 静态图缓存加载器
 */
public class ImageCacheLoader {

    private Activity activity;
    private CacheLoadCallback call;
    private List<String> types;
    /**
     * Index of the type being requested; only next advances it.
     */
    private int loadPos;
    /**
     * 0 before the first attempt at a type, and 1 after one failure.
     */
    private int reloadCount;
    private int allCount;
    private int loadCount;
    private long hitTime;
    private final int LOAD = 1;

    private Handler handler;

    public ImageCacheLoader(Activity activity, CacheLoadCallback call, List<String> types) {
        this.activity = activity;
        this.call = call;
        this.types = types;
        // Fixed at construction. ImageAdCacheManager may pass an empty half, and such a loader
        // finishes on its first LOAD.
        allCount = types.size();
        initHandler();
    }

    public void start() {
        handler.sendEmptyMessage(LOAD);
    }

    private void initHandler() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == LOAD) {
                    load();
                }
                return false;
            }
        });
    }

    private void load() {
        // An empty list reports onFinish without any request; the manager counts this finish like
        // any other.
        if (ListUtils.isEmpty(types)) {
            if (call != null) {
                call.onFinish();
                release();
            }
            return;
        }
        AdConfig.CacheConfig cacheConfig = ImageAdCacheManager.getInstance().getCacheConfigByType(Integer.parseInt(types.get(loadPos)));
        if(cacheConfig == null) {
            // With no config, the loader moves to the next type without making a request, or
            // finishes if this was the last type.
            next();
            return;
        }
        //宽度未配置时默认300，负数表示屏幕宽度减去该dp值；高度按配置的比例由宽度换算
        if (cacheConfig.width == 0) {
            cacheConfig.width = 300;
        }
        if (cacheConfig.width < 0) {
            cacheConfig.width = Ui.getScreenWidth() - Ui.dp2px(Math.abs(cacheConfig.width));
        }
        // Height holds a ratio: width 300 with height 0.5 gives a request height of 150 after the
        // int cast. The config object the manager keeps is left as it is.
        int height = (int) (cacheConfig.width * cacheConfig.height);

        BaseAdRequestConfig build = new BaseAdRequestConfig.Builder()
                .setAdId(cacheConfig.adId)
                .setAdType(Integer.parseInt(types.get(loadPos)))
                .setAdPage("cache")
                .setAdWidth(cacheConfig.width)
                .setAdHeight(height)
                .setPositionId(cacheConfig.posId)
                .build();

        hitTime = System.currentTimeMillis();
        AccountManager.getInstance().loadAd(activity, build, new AdLoadCallback<CAdData>() {
            @Override
            public void onAdLoad(CAdData data) {
                // After release types is null, so a late result is dropped.
                if (types == null || types.size() == 0) {
                    return;
                }
                if (call != null) {
                    call.onLoad(data);
                }
                SdkLogger.log("adSdk imageCacheLoader **** success:" + Integer.parseInt(types.get(loadPos)));
                reloadCount = 0;
                next();
            }

            @Override
            public void onAdFail(String msg) {
                if (types == null || types.size() == 0) {
                    return;
                }
                SdkLogger.log("adSdk imageCacheLoader **** fail:" + Integer.parseInt(types.get(loadPos)) + ", msg:" + msg);
                // Example: the first failure sets reloadCount to 1 and posts LOAD for the same
                // loadPos; a second failure resets it and moves on, so each type gets at most two
                // requests.
                if (reloadCount == 0) {
                    reloadCount++;
                    handler.sendEmptyMessage(LOAD);
                } else {
                    reloadCount = 0;
                    next();
                }
            }
        });
    }

    private void next() {
        loadPos++;
        // loadPos equal to allCount means every type was tried: with three types, the third result
        // moves loadPos to 3 and ends the run.
        if (loadPos >= allCount) {
            if (call != null) {
                call.onFinish();
                release();
            }
        } else {
            handler.sendEmptyMessage(LOAD);
        }
    }

    private synchronized void finishTask() {
        loadCount++;
        if (loadCount >= allCount && call != null) {
            call.onFinish();
            release();
        }
    }

    private void release() {
        // Nulling call turns later onLoad and onFinish calls into no-ops. The list cleared here is
        // the copy the manager built, and removing callbacks drops any pending LOAD message.
        call = null;
        activity = null;
        if (types != null) {
            types.clear();
            types = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
