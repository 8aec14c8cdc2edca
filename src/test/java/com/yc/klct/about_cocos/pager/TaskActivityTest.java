/*
 * Drives TaskActivity under Robolectric against a local BackendServer, with a freshly registered
 * user logged in so the page URL carries that user's key. Tests reach the activity in three ways:
 * through its WebViewClient's URL overrides, through the JS bridge handler read out of the
 * BridgeWebView by reflection, and by setting its public fields or calling playRewardVideo
 * directly. Reward flows are checked in two places: the dialogs they open, read back through
 * ShadowDialog, and the requests the server recorded. Each test starts its own server and stops it
 * afterwards.
 */
package com.yc.klct.about_cocos.pager;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.base.jsbridge.BridgeCallback;
import com.android.base.jsbridge.BridgeHandler;
import com.android.base.jsbridge.BridgeWebView;
import com.yc.klct.R;
import com.yc.klct.TestSupport;
import com.yc.klct.ad.loader.RewardVideoLoader;
import com.yc.klct.application.App;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import backend.BackendServer;

import static com.yc.klct.TestSupport.checkAppLinkAndDownloads;
import static com.yc.klct.TestSupport.install;
import static com.yc.klct.TestSupport.requested;
import static com.yc.klct.TestSupport.setOnline;
import static com.yc.klct.TestSupport.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {
    /**
     * Started in setUp and stopped in tearDown, so the recorded requests and route overrides of
     * one test never reach another.
     */
    private BackendServer server;
    /**
     * Access key of the user registered in setUp; the task page URL must end with it as baseKey.
     */
    private String key;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = BackendServer.start();
        // lastShowTime is static and outlives each test instance, so it is zeroed before every
        // test to keep one test's video from carrying its show time into the next.
        RewardVideoLoader.lastShowTime = 0;
        key = TestSupport.register();
        App.user().login(key, "", "", "n", 0, false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Plays the page: the JSON goes to the handler the activity registered on its BridgeWebView. */
    private static void call(TaskActivity a, String json) throws Exception {
        // The handler field is not public, so reflection reads it from the page's BridgeWebView;
        // the JSON then reaches the same handler the page script would call.
        Field f = BridgeWebView.class.getDeclaredField("handler");
        f.setAccessible(true);
        ((BridgeHandler) f.get(a.findViewById(R.id.browser_js_web))).handler(json, (BridgeCallback) data -> { });
        // Runs the main-thread work the handler posted before the caller asserts anything.
        TestSupport.idleFor(100);
    }

    /** Waits out the stand-in video (its reward comes after 5 s) and returns the reward overlay's amount and button. */
    private static String rewardShown(Dialog before) {
        // Waits for a dialog newer than before, which is the video; passing null accepts the first
        // dialog shown.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        Dialog video = ShadowDialog.getLatestDialog();
        // Advances past the 5 s after which the video grants its reward.
        TestSupport.idleFor(5000);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != video);
        Dialog d = ShadowDialog.getLatestDialog();
        // Joins amount and subtitle with one space, e.g. "100 能量值" and "开心收下" give "100 能量值 开心收下".
        return ((TextView) d.findViewById(R.id.overlay_income_1)).getText() + " " + ((TextView) d.findViewById(R.id.overlay_subtitle)).getText();
    }

    @Test
    public void taskPageCarriesKeyAndFlagsAndRoutesLinksAndDownloads() {
        // Installing this package is what makes the page URL end with isInstallTaobao=1.
        install("com.taobao.taobao");
        // Ignoring battery optimisations is what turns battery_is_open to 1 in the URL.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        TaskActivity a = Robolectric.buildActivity(TaskActivity.class).setup().get();
        WebView view = webView(a);
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url() + "task.html?"));
        assertTrue(url, url.endsWith("&baseKey=" + key + "&notify_is_open=1&battery_is_open=1&isInstallTaobao=1&checkAppIsOpen=1"));

        WebViewClient client = shadowOf(view).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(view, "adsdk://video?posId=31"));
        TestSupport.waitFor(() -> requested(server, "/getAdConfig", "posId", "31"));
        // The server's own pages return false, so the WebView loads them itself.
        assertFalse(client.shouldOverrideUrlLoading(view, server.url() + "mall.html"));
        assertTrue(client.shouldOverrideUrlLoading(view, "ne://bridge"));
        // Any other https host is consumed and opened instead in BrowserManorActvity, with the
        // link passed as the url extra.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://other.example/p"));
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(BrowserManorActvity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://other.example/p", web.getStringExtra("url"));
        checkAppLinkAndDownloads(server, a, "dl/app.apk");
    }

    @Test
    public void offlineViewRetriesOnceOnline() {
        setOnline(false);
        TaskActivity a = Robolectric.buildActivity(TaskActivity.class).setup().get();
        View none = a.findViewById(R.id.network_none);
        assertEquals(View.VISIBLE, none.getVisibility());
        // A click while still offline leaves the no-network view showing and does not reload.
        none.performClick();
        assertEquals(View.VISIBLE, none.getVisibility());
        setOnline(true);
        none.performClick();
        assertEquals(View.GONE, none.getVisibility());
        // Exactly one reload, from the second click; the offline click added none.
        assertEquals(1, shadowOf(webView(a)).getReloadInvocations());
    }

    @Test
    public void resumeReportsAndRefreshesAndLoginReloadsWithNewKey() {
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        ActivityController<TaskActivity> c = Robolectric.buildActivity(TaskActivity.class).setup();
        TaskActivity a = c.get();
        // These flags mark a return from the notification settings, the battery settings and
        // app-check task 5, which the pause/resume below reports.
        a.isTaskNotificationJump = true;
        a.isBatteryJump = true;
        a.checkAppTaskId = 5;
        c.pause().resume();
        // Resume reports system messages of type 1 and type 2, and the reward for task 5.
        TestSupport.waitFor(() -> requested(server, "/income/systemMessage", "type", "1")
                && requested(server, "/income/systemMessage", "type", "2") && requested(server, "/task/reward", "taskId", "5"));
        assertTrue(shadowOf(webView(a)).getLastEvaluatedJavascript().contains("webReload"));

        // The part after '#' in the login event becomes the new baseKey of the reloaded page.
        EventBus.getDefault().post("login_sucess#klct_7_new");
        String url = shadowOf(webView(a)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url() + "task.html?") && url.contains("&baseKey=klct_7_new&notify_is_open=1"));
    }

    @Test
    public void signVideoFromPageReportsAwardAndShowsCoins() throws Exception {
        TaskActivity a = Robolectric.buildActivity(TaskActivity.class).setup().get();
        // The page's gold value 7 is sent to /ad/award as taskId, while the overlay shows 100.
        call(a, "{\"func\":\"clickSecond\",\"params\":{\"gold\":\"7\"}}");
        assertEquals("100 能量值 开心收下", rewardShown(null));
        assertTrue(requested(server, "/ad/award", "taskId", "7"));
    }

    @Test
    public void taskVideoFinishesTaskAndShowsCoinsOrToastsOnFailure() {
        TaskActivity a = Robolectric.buildActivity(TaskActivity.class).setup().get();
        a.playRewardVideo("9", 0);
        assertEquals("50 能量值 开心收下", rewardShown(null));
        assertTrue(requested(server, "/task/finish", "taskId", "9"));

        RewardVideoLoader.lastShowTime = 0;
        // With the ad config answering 404, the second video attempt ends in a toast instead of a
        // dialog.
        server.route("getAdConfig", r -> server.fail(404, "no ad"));
        a.playRewardVideo("9", 0);
        TestSupport.waitFor(() -> "视频溜走啦！再试一次吧~".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void taskOverlayCompleteShowsCoinsOrDoublesThemWithAVideo() throws Exception {
        TaskActivity a = Robolectric.buildActivity(TaskActivity.class).setup().get();
        // With doubleReward 0, the coin dialog opens straight away, without a video.
        call(a, "{\"func\":\"taskOverlayComplete\",\"params\":{\"gold\":\"30\",\"doubleReward\":\"0\",\"isDiamond\":\"0\"}}");
        Dialog coins = ShadowDialog.getLatestDialog();
        assertEquals("30 能量值", ((TextView) coins.findViewById(R.id.overlay_income_1)).getText().toString());
        assertEquals("开心收下", ((TextView) coins.findViewById(R.id.overlay_subtitle)).getText().toString());

        // With doubleReward 1, the subtitle offers a doubling video instead of the plain accept
        // text.
        call(a, "{\"func\":\"taskOverlayComplete\",\"params\":{\"gold\":\"40\",\"doubleReward\":\"1\",\"child\":\"3\",\"isDiamond\":\"0\"}}");
        Dialog doubled = ShadowDialog.getLatestDialog();
        TextView watch = doubled.findViewById(R.id.overlay_subtitle);
        assertEquals("观看视频翻倍", watch.getText().toString());
        watch.performClick();
        assertFalse(doubled.isShowing());
        // Only the suffix is fixed, since the doubled amount comes from the reward call, not from
        // the 40 sent here.
        assertTrue(rewardShown(doubled).endsWith(" 能量值 开心收下"));
    }
}
