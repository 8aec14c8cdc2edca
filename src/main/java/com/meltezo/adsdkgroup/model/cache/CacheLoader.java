/*
 * Preloads cached video ads for a list of numeric type strings, one at a time and in list order.
 * start posts a LOAD message, and each load reads the cache config for the type at loadPos and
 * requests a video ad with page "cache". A success hands the ad to the CacheLoadCallback; a
 * failure retries the same type once before moving on. next advances loadPos and posts LOAD again
 * until every type has been tried, then calls onFinish and releases everything the loader holds.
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
import com.meltezo.adsdkgroup.model.task.AdConfig;
import com.meltezo.adsdkgroup.model.video.CAdVideoData;
import com.meltezo.adsdkgroup.utils.ListUtils;

import java.util.List;

/**
 * 缓存加载器
 */
public class CacheLoader {

    private Activity activity;
    private CacheLoadCallback call;
    private List<String> types;
    /**
     * Index into types of the type being requested; only next moves it forward.
     */
    private int loadPos;
    /**
     * Failed attempts for the current type, either 0 or 1; it is reset whenever the loader moves
     * on.
     */
    private int reloadCount;
    /**
     * Taken once from the list size at construction; next compares loadPos with it to decide when
     * the run ends.
     */
    private int allCount;
    private int loadCount;
    private long hitTime;
    private final int LOAD = 1;

    private Handler handler;

    public CacheLoader(Activity activity, CacheLoadCallback call, List<String> types) {
        this.activity = activity;
        this.call = call;
        this.types = types;
        allCount = types.size();
        // The Handler is built with no Looper argument, so every LOAD message, and with it every
        // load, runs on the Looper of the thread that constructs this loader.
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
        // An empty list reports onFinish without making any request; release then nulls call, so
        // no second onFinish can follow.
        if (ListUtils.isEmpty(types)) {
            if (call != null) {
                call.onFinish();
                release();
            }
            return;
        }
        // The type string must parse as an int; parseInt throws otherwise.
        AdConfig.CacheConfig cacheConfig = AdCacheManager.getInstance().getCacheConfigByType(Integer.parseInt(types.get(loadPos)));

        BaseAdRequestConfig build = new BaseAdRequestConfig.Builder()
                .setAdId(cacheConfig.adId)
                .setAdType(Integer.parseInt(types.get(loadPos)))
                .setAdPage("cache")
                .setPositionId(cacheConfig.posId)
                .build();

        hitTime = System.currentTimeMillis();
        AccountManager.getInstance().loadCacheAd(activity, build, new AdLoadCallback<CAdVideoData>() {
            @Override
            public void onAdLoad(CAdVideoData data) {
                // After release types is null, so a result that arrives late is ignored.
                if (types == null || types.size() == 0) {
                    return;
                }
                if (call != null) {
                    call.onLoad(data);
                }
                SdkLogger.log("adSdk cacheLoader **** success:" + Integer.parseInt(types.get(loadPos)));
                reloadCount = 0;
                next();
            }

            @Override
            public void onAdFail(String msg) {
                if (types == null || types.size() == 0) {
                    return;
                }
                SdkLogger.log("adSdk cacheLoader **** fail:" + Integer.parseInt(types.get(loadPos)) + ", msg:" + msg);
                // Example: the first failure sets reloadCount to 1 and posts LOAD for the same
                // loadPos; a second failure resets it to 0 and calls next, so each type gets at
                // most two requests.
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
        // Example with two types: after the second type finishes, loadPos becomes 2, which equals
        // allCount, so onFinish runs.
        loadPos++;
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
        // Nulling call turns later onLoad and onFinish calls into no-ops. Clearing types empties
        // the list the caller passed in, and removing callbacks drops any pending LOAD message.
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
