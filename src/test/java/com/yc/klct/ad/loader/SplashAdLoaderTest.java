/*
 * Drives SplashAdLoader under Robolectric against a local BackendServer, covering the splash types
 * the config can pick (1063 when no route is set, 1058 and 1022 through answer()), the fallback to
 * the config's defaultAd, and the no-ad path. load() creates the loader on a FrameLayout set as
 * the activity's content and routes its callbacks into events (click, finish), ad (success data)
 * and error (fail message). Tests then click views in the container, idle for countdowns, and
 * assert on events and on the tracking requests the server recorded. answer() replaces the
 * getAdConfig route, so a test calls it before load().
 */
package com.yc.klct.ad.loader;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meltezo.adsdkgroup.R;
import com.meltezo.adsdkgroup.model.splash.CAdSplashData;
import com.yc.klct.TestSupport;
import com.yc.klct.ad.core.config.AdPosition;
import com.yc.klct.sdk.ad.callback.SplashCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static com.yc.klct.TestSupport.count;
import static com.yc.klct.TestSupport.hits;
import static com.yc.klct.TestSupport.last;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashAdLoaderTest {
    private BackendServer server;
    private Activity activity;
    private FrameLayout container;
    private final List<String> events = new ArrayList<>();
    /**
     * ad and error stay null until their callback runs; tests read null as "never called".
     */
    private CAdSplashData ad;
    private String error;

    @Before
    public void setUp() {
        server = BackendServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void groMoreClickAndSkipAreTold() {
        load(AdPosition.SPLASH);
        TestSupport.waitFor(() -> container.getChildCount() == 1);
        ViewGroup adView = (ViewGroup) container.getChildAt(0);
        // Clicking the ad view records click; clicking its first child ends the splash with finish
        // and is reported as a skip.
        adView.performClick();
        adView.getChildAt(0).performClick();
        assertEquals("[click, finish]", events.toString());
        assertEquals(1063, ad.getAdType());
        BackendServer.Request config = last(server, "/getAdConfig");
        assertEquals("splash", config.params.get("kind"));
        assertEquals(String.valueOf(AdPosition.SPLASH), config.params.get("posId"));
        // Each tracking event, exposure, click and skip, reaches the server once.
        TestSupport.waitFor(() -> hits(server, "exposure") == 1 && hits(server, "click") == 1 && hits(server, "skip") == 1);
    }

    @Test
    public void jhSplashIsDrawnWhenRenderedAndEndsByItself() {
        // With a non-empty posId the 1058 splash renders; jhSplashErrorEndsIt uses an empty posId
        // instead.
        answer(1058, "jh-splash-1");
        load(AdPosition.SPLASH);
        TestSupport.waitFor(() -> container.getChildCount() == 1);
        container.getChildAt(0).performClick();
        // No skip click: 5000 ms of idling lets the splash end on its own, and the container is
        // emptied.
        TestSupport.idleFor(5000);
        assertEquals("[click, finish]", events.toString());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void jhSplashErrorEndsIt() {
        // An empty posId makes this splash error out; the loader still ends with finish alone and
        // never calls the fail callback.
        answer(1058, "");
        load(AdPosition.SPLASH);
        TestSupport.waitFor(() -> events.size() == 1);
        assertEquals("[finish]", events.toString());
        assertNull(error);
    }

    @Test
    public void apiSplashCountsDownClicksAndTimesOut() {
        answer(1022, "api-splash-1");
        load(AdPosition.SPLASH);
        TestSupport.waitFor(() -> container.getChildCount() == 1);
        TextView jump = container.findViewById(R.id.tv_jump);
        // The skip label starts at 4 and drops by one for each 1000 ms idled.
        assertEquals("跳过  4", jump.getText().toString());
        TestSupport.idleFor(1000);
        assertEquals("跳过  3", jump.getText().toString());

        container.findViewById(R.id.iv_splash).performClick();
        Intent landing = shadowOf(activity).getNextStartedActivity();
        // The landing URL carries adId 1022000001, which answer() derives as 1022 * 1000000 + 1.
        assertEquals(server.url() + "ad/landing.html?adId=1022000001", landing.getDataString());
        TestSupport.waitFor(() -> last(server, "/adTrack") != null && count(server, "/adApiExposureTracks") == 1);
        assertEquals("click", last(server, "/adTrack").params.get("event"));
        // Another 4000 ms runs the counter out: the label loses its number and finish follows the
        // earlier click.
        TestSupport.idleFor(4000);
        assertEquals("跳过", jump.getText().toString());
        assertEquals("[click, finish]", events.toString());
    }

    @Test
    public void apiSplashSkipStopsTheCountdown() {
        answer(1022, "api-splash-1");
        load(AdPosition.SPLASH);
        TestSupport.waitFor(() -> container.getChildCount() == 1);
        // Clicking skip ends the splash at once; after 6000 ms only a skip was reported, no
        // timeover.
        container.findViewById(R.id.tv_jump).performClick();
        TestSupport.idleFor(6000);
        assertEquals("[finish]", events.toString());
        TestSupport.waitFor(() -> hits(server, "skip") == 1);
        assertEquals(0, hits(server, "timeover"));
    }

    @Test
    public void failedGroMoreFallsBackToTheDefaultAd() {
        // The primary config is type 1063 with an empty posId; the loader falls back to defaultAd,
        // a 1022 api splash, whose image view appears and whose config is flagged as default.
        server.route("getAdConfig", r -> "{\"code\":0,\"adId\":1063000001,\"adType\":1063,\"posId\":\"\","
                + "\"defaultAd\":{\"adId\":1022000001,\"adType\":1022,\"posId\":\"api\"}}");
        load(AdPosition.SPLASH);
        TestSupport.waitFor(() -> container.getChildCount() == 1);
        assertNotNull(container.findViewById(R.id.iv_splash));
        assertTrue(ad.getConfig().isDefaultAd());
    }

    @Test
    public void noAdReachesTheFailCallbackOnly() {
        // A 404 reaches the fail callback with the server's message; no click or finish and no
        // success data.
        server.route("getAdConfig", r -> server.fail(404, "no ad"));
        load(AdPosition.SPLASH);
        TestSupport.waitFor(() -> error != null);
        assertTrue(error, error.contains("no ad"));
        assertTrue(events.isEmpty());
        assertNull(ad);

        error = null;
        answer(1022, "api-splash-1");
        // Here the config succeeds but ad3rd returns an empty imgs list, so the api splash fails
        // with its own message and the container stays empty.
        server.route("ad3rd", r -> "{\"code\":0,\"result\":{\"lpUrl\":\"" + server.url() + "ad/landing.html\",\"imgs\":[]}}");
        load(AdPosition.SPLASH);
        TestSupport.waitFor(() -> error != null);
        assertEquals("api 广告拉取失败", error);
        assertEquals(0, container.getChildCount());
        assertNull(ad);
    }

    private void answer(int adType, String posId) {
        // adId is computed as a long, adType * 1000000 + 1, e.g. 1022 gives 1022000001.
        server.route("getAdConfig", r -> "{\"code\":0,\"adId\":" + (adType * 1000000L + 1) + ",\"adType\":" + adType
                + ",\"posId\":\"" + posId + "\"}");
    }

    private void load(int posId) {
        SplashAdLoader.create(activity, "Splash", 0, container, posId, new SplashCallback() {
            @Override
            public void onAdClicked() {
                events.add("click");
            }

            @Override
            public void onAdFinished() {
                events.add("finish");
            }
        }).setSuccessCallback(d -> ad = d).setFailCallback(e -> error = e).load();
    }
}
