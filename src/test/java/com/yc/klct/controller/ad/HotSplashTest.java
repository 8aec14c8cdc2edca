/*
 * Checks when the hot splash screen opens after the app comes back from the background. setUp
 * installs the process lifecycle provider, stores a VmConf with a 30-second hotTime and a 1000 ms
 * splashAdTimeOut, and starts the game's AppActivity. backgroundFor() stops that activity, idles,
 * resumes it and returns any activity started meanwhile; open() checks that intent targets
 * SplashHotActivity and builds it. Every controller goes into opened so tearDown can pause, stop
 * and destroy them all.
 */
package com.yc.klct.controller.ad;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.android.base.config.ChannelInfo;
import com.yc.klct.R;
import com.yc.klct.TestSupport;
import com.yc.klct.remote.model.VmConf;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HotSplashTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private BackendServer server;
    private ActivityController<AppActivity> game;

    @Before
    public void setUp() {
        server = BackendServer.start();
        // Android installs the manifest's lifecycle-process initializer at start-up; Robolectric does not.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.yc.klct.lifecycle-process");
        VmConf conf = VmConf.getInstance();
        conf.hotTime = 30;
        conf.splashAdTimeOut = 1000;
        conf.save();
        game = Robolectric.buildActivity(AppActivity.class).setup();
        opened.add(game);
        // Drops starts made during setup, so backgroundFor only sees what the return from the
        // background started.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        // Leaves the process lifecycle stopped for the next test (its owner is static).
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        TestSupport.idleFor(1000);
        server.stop();
    }

    /** The app stays in the background for the given seconds, then comes back: the screen it opens then, if any. */
    private Intent backgroundFor(int seconds) {
        game.pause().stop();
        // 700 ms beyond the whole seconds: 29 gives 29.7 s, still below the 30 s hotTime, while 30
        // gives 30.7 s, past it.
        TestSupport.idleFor(seconds * 1000L + 700);
        game.restart().resume();
        return shadowOf(app).getNextStartedActivity();
    }

    private SplashHotActivity open(Intent hot) {
        assertEquals(SplashHotActivity.class.getName(), hot.getComponent().getClassName());
        ActivityController<SplashHotActivity> c = Robolectric.buildActivity(SplashHotActivity.class, hot).setup();
        opened.add(c);
        return c.get();
    }

    @Test
    public void opensAfterHotTimeAndClosesWhenTheAdEnds() {
        assertNull(backgroundFor(29));
        SplashHotActivity s = open(backgroundFor(30));
        ViewGroup box = s.findViewById(R.id.layout_splash_container);
        TestSupport.waitFor(() -> box.getChildCount() > 0);
        // Once the ad is drawn the screen stays open for at least 1000 ms and is finishing 4000 ms
        // later, when the ad has ended.
        TestSupport.idleFor(1000);
        assertFalse(s.isFinishing());
        TestSupport.idleFor(4000);
        assertTrue(s.isFinishing());
    }

    @Test
    public void closesOnItsCountdownWhenNoAdAnswers() {
        CountDownLatch release = new CountDownLatch(1);
        // The config request blocks on the latch, so no ad ever answers and the screen has to
        // close on its 1000 ms splashAdTimeOut: open at 800 ms, finishing at 1000 ms.
        server.route("getAdConfig", r -> {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
            return server.fail(1, "timeout");
        });
        try {
            SplashHotActivity s = open(backgroundFor(30));
            TestSupport.idleFor(800);
            assertFalse(s.isFinishing());
            TestSupport.idleFor(200);
            assertTrue(s.isFinishing());
        } finally {
            // Releasing the latch in finally lets the blocked server thread return even when an
            // assertion fails.
            release.countDown();
        }
    }

    @Test
    public void neverOpensOnAStoreChannelUnderReview() {
        String channel = ChannelInfo.channelName;
        ChannelInfo.channelName = "klct_oppo";
        try {
            // Even 300 s in the background opens nothing on klct_oppo; the static channel is
            // restored in finally.
            assertNull(backgroundFor(300));
        } finally {
            ChannelInfo.channelName = channel;
        }
    }
}
