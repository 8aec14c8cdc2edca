/*
 * Tests the image, video and splash caches. The server config names a live posId, "gm-ad", and a
 * cache entry with its own posId, so each served ad's posId shows whether it came from a live load
 * or from the cache. freshCaches resets the singleton cache managers and SdkAdLoader's cache
 * config map before and after each test. Into records each ad's config in order, and load waits
 * for it before the next request.
 */
package com.meltezo.adsdkgroup.model.cache;

import android.app.Activity;

import com.meltezo.adsdkgroup.callback.AdLoadCallback;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.loader.SdkAdLoader;
import com.yc.klct.TestSupport;
import com.yc.klct.ad.AdSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AdCachesTest {
    private BackendServer server;
    private Activity activity;
    private final List<BaseAdRequestConfig> ads = new ArrayList<>();

    @Before
    public void setUp() {
        server = BackendServer.start();
        freshCaches();
        AdSdk.initSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        freshCaches();
        server.stop();
    }

    /** The cache managers are singletons: each test (and each test class after these) starts without a cache. */
    private static void freshCaches() {
        for (Class<?> c : new Class<?>[]{ImageAdCacheManager.class, AdCacheManager.class, SplashAdCacheManager.class}) {
            // Clearing each instance field makes the next getInstance build an empty manager.
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ((Map<?, ?>) ReflectionHelpers.getStaticField(SdkAdLoader.class, "cacheConfigs")).clear();
    }

    @Test
    public void imageCachePreloadsAfterItsDelayAndServesEachAdOnce() {
        // cacheDelayTime is 2 s. At 1.9 s the preload has not run, so ad 2 is live. At 2.0 s it
        // has, so ad 3 comes from the cache with the request's adPage and height 150 (width 300 ×
        // 0.5). With num 1 that ad is used up, so ad 4 is live, and 1 s later the refilled cache
        // serves ad 5.
        config("imageCache", "gm-cache", 60);
        loadAd(1);
        assertEquals("gm-ad", ads.get(0).getPosId());
        TestSupport.idleFor(1900);
        loadAd(2);
        assertEquals("gm-ad", ads.get(1).getPosId());
        TestSupport.idleFor(100);
        loadAd(3);
        assertEquals("gm-cache", ads.get(2).getPosId());
        assertEquals("page", ads.get(2).getAdPage());
        assertEquals(150, ads.get(2).getAdHeight());
        loadAd(4);
        assertEquals("gm-ad", ads.get(3).getPosId());
        TestSupport.idleFor(1000);
        loadAd(5);
        assertEquals(150, ads.get(4).getAdHeight());
    }

    @Test
    public void imageCacheDropsAnExpiredAd() {
        // With a 1 s timeout, the ad cached after 2 s has expired once outlive passes. The next
        // load is live and cache_load_time_over is reported.
        config("imageCache", "gm-cache", 1);
        loadAd(1);
        TestSupport.idleFor(2000);
        TestSupport.waitFor(() -> hits("cache_finish") == 1);
        outlive();
        loadAd(2);
        assertEquals("gm-ad", ads.get(1).getPosId());
        TestSupport.waitFor(() -> hits("cache_load_time_over") == 1);
    }

    @Test
    public void imageCacheRetryIsReportedOnceItHasRun() {
        // The empty cache posId makes the preload fail. The retry start is reported at 2 s, but
        // its end only once the retry has run, 2 s later.
        config("imageCache", "", 60);
        loadAd(1);
        TestSupport.idleFor(2000);
        TestSupport.waitFor(() -> hits("cache_load_again_start") == 1);
        assertEquals(0, hits("cache_load_again_end_0"));
        TestSupport.idleFor(2000);
        TestSupport.waitFor(() -> hits("cache_load_again_end_0") == 1);
    }

    @Test
    public void videoCachePreloadsAndServesEachVideoOnce() {
        config("videoCache", "gm-cache", 60);
        load(1, () -> SdkAdLoader.loadVideo(activity, request(), new Into<>(v -> v.getConfig())));
        TestSupport.idleFor(2000);
        // Ad 2 comes from the preloaded cache. Ad 3 finds it used up and loads live.
        load(2, () -> SdkAdLoader.loadVideo(activity, request(), new Into<>(v -> v.getConfig())));
        load(3, () -> SdkAdLoader.loadVideo(activity, request(), new Into<>(v -> v.getConfig())));
        assertEquals("[gm-ad, gm-cache, gm-ad]", posIds());
        assertEquals("page", ads.get(1).getAdPage());
    }

    @Test
    public void splashCacheServesItsAdOnceAndDropsItWhenExpired() {
        config("splashCache", "gm-cache", 1);
        splash(1);
        TestSupport.idleFor(2000);
        // Splash 2 uses the cache and splash 3 loads live. After the refill, the 1 s timeout has
        // passed by splash 4, so it loads live too.
        splash(2);
        splash(3);
        TestSupport.idleFor(1000);
        outlive();
        splash(4);
        assertEquals("[gm-ad, gm-cache, gm-ad, gm-ad]", posIds());
    }

    private void config(String cache, String cachePosId, int timeout) {
        // The image cache uses a different ad type. The same value keys the cache map and is the
        // live ad's adType.
        String type = cache.equals("imageCache") ? "10691" : "10631";
        server.route("getAdConfig", r -> "{\"code\":0,\"adId\":1,\"adType\":" + type + ",\"posId\":\"gm-ad\",\"cacheDelayTime\":2,\""
                + cache + "\":{\"" + type + "\":{\"adId\":2,\"posId\":\"" + cachePosId + "\",\"width\":300,\"height\":0.5,"
                + "\"num\":1,\"timeout\":" + timeout + "}}}");
    }

    /** Cached ads expire by the wall clock: lets a 1 s timeout pass. */
    private static void outlive() {
        try {
            // Sleeping passes real time, which idling the looper would not.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private BaseAdRequestConfig request() {
        return new BaseAdRequestConfig.Builder().setRequestPosId(4).setAdPage("page").build();
    }

    private void loadAd(int n) {
        load(n, () -> SdkAdLoader.loadAd(activity, request(), new Into<>(a -> a.getConfig())));
    }

    private void splash(int n) {
        load(n, () -> SdkAdLoader.loadSplash(activity, 1, false, "page", 0, new Into<>(s -> s.getConfig())));
    }

    private void load(int n, Runnable load) {
        // Requests run one at a time: each waits until the nth ad is recorded.
        load.run();
        TestSupport.waitFor(() -> ads.size() == n);
    }

    private String posIds() {
        List<String> ids = new ArrayList<>();
        for (BaseAdRequestConfig c : ads) {
            ids.add(c.getPosId());
        }
        return ids.toString();
    }

    private long hits(String event) {
        return TestSupport.sent(server, "/hitAd").stream()
                .filter(r -> event.equals(r.params.get("event")) || event.equals(r.params.get("ad_action"))).count();
    }

    private interface ConfigOf<T> {
        BaseAdRequestConfig of(T ad);
    }

    private class Into<T> implements AdLoadCallback<T> {
        private final ConfigOf<T> of;

        Into(ConfigOf<T> of) {
            this.of = of;
        }

        @Override
        public void onAdLoad(T ad) {
            ads.add(of.of(ad));
        }

        @Override
        public void onAdFail(String msg) {
            // Any load failure fails the test.
            fail(msg);
        }
    }
}
