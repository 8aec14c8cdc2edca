/*
 * Exercises RewardVideoLoader end to end against a local BackendServer under Robolectric. Each
 * test builds a loader through loader(), whose callbacks append to events (reward, close, fail)
 * and to videos (the loaded data), then asserts on toasts, dialogs and the requests the server
 * recorded. setUp starts the server, zeroes the static lastShowTime stamp, logs in a freshly
 * registered user and initialises AdSdk. tearDown restores the static channel name and stamp so
 * one test's state does not reach the next.
 */
package com.yc.klct.ad.loader;

import android.app.Activity;
import android.util.Base64;
import android.view.ViewGroup;

import com.android.base.config.ChannelInfo;
import com.meltezo.adsdkgroup.activity.ApiRewardVideoActivity;
import com.meltezo.adsdkgroup.model.video.CAdVideoData;
import com.yc.klct.TestSupport;
import com.yc.klct.ad.AdSdk;
import com.yc.klct.ad.core.config.AdPosition;
import com.yc.klct.application.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

import static com.yc.klct.TestSupport.count;
import static com.yc.klct.TestSupport.last;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoLoaderTest {
    private BackendServer server;
    private Activity activity;
    /**
     * Copy of the static ChannelInfo.channelName, restored in tearDown because
     * storeChannelUnderReviewLoadsNothing overwrites it.
     */
    private String channel;
    private final List<String> events = new ArrayList<>();
    private final List<CAdVideoData> videos = new ArrayList<>();

    @Before
    public void setUp() {
        server = BackendServer.start();
        channel = ChannelInfo.channelName;
        // lastShowTime is static, so a video shown in an earlier test would otherwise make load()
        // hit the cooldown here.
        RewardVideoLoader.lastShowTime = 0;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        App.user().login(TestSupport.register(), "", "", "", 0, false);
        AdSdk.initSdk();
    }

    @After
    public void tearDown() {
        ChannelInfo.channelName = channel;
        RewardVideoLoader.lastShowTime = 0;
        server.stop();
    }

    @Test
    public void storeChannelUnderReviewLoadsNothing() {
        // On the klct_oppo channel the load must stop before any toast, callback or config
        // request.
        ChannelInfo.channelName = "klct_oppo";
        loader().load();
        // Idling 1000 ms gives any asynchronous request time to reach the server, so the zero
        // count below means something.
        TestSupport.idleFor(1000);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(events.isEmpty());
        assertEquals(0, count(server, "/getAdConfig"));
    }

    @Test
    public void videoIsShownRewardedThenCoolsDown() {
        RewardVideoLoader loader = loader().load();
        assertEquals("正在加载视频…", ShadowToast.getTextOfLatestToast());
        // Waits for both the loaded video and exactly one ecpm report before checking what was
        // sent.
        TestSupport.waitFor(() -> videos.size() == 1 && count(server, "/ad/ecpm") == 1);
        assertEquals(String.valueOf(AdPosition.REWARD_VIDEO), last(server, "/getAdConfig").params.get("posId"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // After 5000 ms of idling only the reward has been recorded; the close entry is present by
        // the time the cooldown check below runs.
        TestSupport.idleFor(5000);
        assertEquals("[reward]", events.toString());
        assertTrue(RewardVideoLoader.lastShowTime > 0);
        BackendServer.Request ecpm = last(server, "/ad/ecpm");
        assertEquals("120", ecpm.params.get("ecpm"));
        // The check pins the length of the URL-safe Base64 sign (64 decoded bytes), not its
        // content.
        assertEquals(64, Base64.decode(ecpm.params.get("sign"), Base64.URL_SAFE).length);

        // A second load inside the cooldown window is refused with a toast naming 15 seconds and
        // sends no new config request, so getAdConfig stays at one.
        loader.load();
        assertEquals("不能频繁观看视频，请于15秒后重试", ShadowToast.getTextOfLatestToast());
        assertEquals("[reward, close]", events.toString());
        assertEquals(1, count(server, "/getAdConfig"));
    }

    @Test
    public void ecpmIsReportedOneAtATime() throws InterruptedException {
        AtomicInteger answered = new AtomicInteger();
        // Each ecpm answer is held back 1500 ms and counted, so a second report sent while the
        // first is pending would show as a second ecpm request.
        server.route("ad/ecpm", r -> {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            answered.incrementAndGet();
            return server.ok(true);
        });
        RewardVideoLoader loader = loader();
        loader.load();
        loader.load();
        // Busy-waits on the test thread until both loads have asked for config, so two videos are
        // in flight at once.
        while (count(server, "/getAdConfig") < 2) {
            Thread.sleep(5);
        }
        TestSupport.waitFor(() -> videos.size() == 2 && answered.get() == 1);
        // Even 300 ms after the first answer there is one ecpm request: the second video did not
        // report while the first was pending, and only the next load produces another.
        Thread.sleep(300);
        assertEquals(1, count(server, "/ad/ecpm"));
        loader.load();
        TestSupport.waitFor(() -> count(server, "/ad/ecpm") == 2);
    }

    @Test
    public void innerVideoReportsItsPackageWhenItsDownloadStarts() {
        // A config with adType 1055 and posId "api"; the test then expects ApiRewardVideoActivity
        // to be started from the activity.
        server.route("getAdConfig", r -> "{\"code\":0,\"adId\":1055000003,\"adType\":1055,\"posId\":\"api\",\"ecpm\":50}");
        loader().load();
        TestSupport.waitFor(() -> videos.size() == 1);
        ApiRewardVideoActivity page = Robolectric.buildActivity(ApiRewardVideoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // Clicking the first child of the page's root starts the download; the expected package,
        // com.example.ad1055000003, ends with the adId from the config.
        root.getChildAt(0).performClick();
        TestSupport.waitFor(() -> last(server, "/app/reportChannel") != null);
        assertEquals("INNER_VIDEO", last(server, "/app/reportChannel").params.get("type"));
        assertEquals("com.example.ad1055000003", last(server, "/app/reportChannel").params.get("pkgName"));
    }

    /**
     * Every loader targets AdPosition.REWARD_VIDEO; its reward runnable adds "reward", and
     * success, fail and close feed videos and events.
     */
    private RewardVideoLoader loader() {
        return RewardVideoLoader.create(activity, "任务大厅激励视频任务", 0, () -> events.add("reward"), AdPosition.REWARD_VIDEO)
                .setSuccessCallback(videos::add)
                .setFailCallback(e -> events.add("fail " + e))
                .setCloseCallback(() -> events.add("close"));
    }
}
