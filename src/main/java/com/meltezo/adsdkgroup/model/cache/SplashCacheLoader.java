/*
 * Preloads splash ads one type at a time by looping through a Handler message. The constructor
 * keeps the type list and creates the Handler, and start() posts the first LOAD message. Each LOAD
 * runs load(), which looks up the cache config for types[loadPos] and asks AccountManager for that
 * splash ad. The success and failure callbacks either retry the same position once or move on
 * through next(). After the last position, the callback's onFinish runs and release() drops all
 * state.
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
import com.meltezo.adsdkgroup.model.splash.CAdSplashData;
import com.meltezo.adsdkgroup.model.task.AdConfig;
import com.meltezo.adsdkgroup.utils.ListUtils;

import java.util.List;

/**
 * 开屏广告预加载
 */
public class SplashCacheLoader {

    /* 需要预加载的广告的数量 */
    private int allCount;

    /**
     * Each entry is a numeric string passed to Integer.parseInt and used as both the cache lookup
     * key and the request ad type; release() clears this same list object, so the caller's list is
     * emptied too.
     */
    private List<String> types;
    /* 当前已完成预加载广告的数量*/
    private int loadCount;
    private Activity activity;

    private final int LOAD = 1;

    private Handler handler;
    /**
     * Acts as a retry flag for the current position: 0 before the first failure, 1 while the
     * single retry is in flight, and reset to 0 on success or on a second failure.
     */
    private int reloadCount;

    private CacheLoadCallback call;
    /**
     * Index into types; only next() advances it, so a retry reloads the same entry.
     */
    private int loadPos;
    private long hitTime;

    public SplashCacheLoader(Activity activity, CacheLoadCallback call, List<String> types) {
        this.activity = activity;
        this.call = call;
        this.types = types;
        this.allCount = types.size();
        // Handler(Callback) binds to the Looper of the thread running the constructor, so the
        // loader must be built on a thread that has a Looper.
        initHandler();
    }

    public void start() {
        // Posting rather than calling load() directly makes every request, including the first,
        // start from the handler's thread.
        handler.sendEmptyMessage(LOAD);
    }

    private void initHandler() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == LOAD) {
                    load();
                }
                return false;
            }
        });
    }

    private void load() {
        // An empty list finishes at once without any request, but onFinish and release happen only
        // when a callback was supplied.
        if (ListUtils.isEmpty(types)) {
            if (call != null) {
                call.onFinish();
                release();
            }
            return;
        }

        // Example: with types ["3","5"] and loadPos 0, the config for type 3 is fetched.
        AdConfig.CacheConfig config = SplashAdCacheManager.getInstance().getCacheConfigByType(Integer.parseInt(types.get(loadPos)));

        // A type with no cache config is skipped without sending a request.
        if (config == null) {
            next();
            return;
        }

        BaseAdRequestConfig requestConfig = new BaseAdRequestConfig.Builder()
                .setAdId(config.adId)
                .setAdType(Integer.parseInt(types.get(loadPos)))
                .setAdPage("cache")
                .setPositionId(config.posId).build();

        hitTime = System.currentTimeMillis();

        AccountManager.getInstance().loadSplashAd(activity, requestConfig, new AdLoadCallback<CAdSplashData>() {
            @Override
            public void onAdLoad(CAdSplashData ad) {
                // release() sets types to null, so a result that arrives after finishing returns
                // here instead of indexing a missing list.
                if (types == null || types.size() == 0) {
                    return;
                }
                if (call != null) {
                    call.onLoad(ad);
                }
                SdkLogger.log("adSdk splashCacheLoader **** success:" + Integer.parseInt(types.get(loadPos)));
                reloadCount = 0;
                next();
            }

            @Override
            public void onAdFail(String msg) {
                if (types == null || types.size() == 0) {
                    return;
                }
                SdkLogger.log("adSdk splashCacheLoader **** fail:" + Integer.parseInt(types.get(loadPos)) + ", msg:" + msg);

                // 失败后先重试一次，再失败则加载下一个
                if (reloadCount == 0) {
                    // Example: the first failure for type 3 sets reloadCount to 1 and reposts LOAD
                    // for the same loadPos; a second failure falls through, resets the flag and
                    // moves to the next type, so each type gets at most two attempts.
                    reloadCount++;
                    handler.sendEmptyMessage(LOAD);
                    return;
                }
                reloadCount = 0;
                next();
            }
        });
    }

    /**
     * Example: with two types, loadPos moves from 0 to 1, which is below allCount 2, so LOAD is
     * posted; moving from 1 to 2 reaches allCount and ends the run.
     */
    private void next() {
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

    /**
     * Removing pending messages stops any queued LOAD from running after the loader has finished.
     */
    private void release() {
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
