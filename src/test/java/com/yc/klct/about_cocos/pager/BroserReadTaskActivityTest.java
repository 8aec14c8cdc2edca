/*
 * Tests BroserReadTaskActivity in two modes. In timed reading, "time" seconds must pass; in visit
 * mode (time 0), "skip" new pages must finish loading. setUp starts a BackendServer, clears the
 * recorded JS bridge calls and logs in a freshly registered user; open builds the activity from a
 * "bundle" extra. A reward shows up in two places: a /task/reward request with the taskId, and
 * CALLBACK evaluated into the game bridge.
 */
package com.yc.klct.about_cocos.pager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.yc.klct.TestSupport;
import com.yc.klct.application.App;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static com.yc.klct.TestSupport.requested;
import static com.yc.klct.TestSupport.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BroserReadTaskActivityTest {
    /**
     * The exact script the activity must hand to the game bridge on success, compared as a whole
     * string.
     */
    private static final String CALLBACK = "window.readTaskCallback && window.readTaskCallback(\"success\");";
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
        // Emptying the evaluated list keeps an earlier test's callback from satisfying waitFor.
        Cocos2dxJavascriptJavaBridge.clear();
        // Reward requests then go out as this newly registered user.
        App.user().login(TestSupport.register(), "", "", "n", 0, false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * seconds becomes "time" and skip becomes "skip"; gold is fixed at 10, the amount the toasts
     * and prompt quote.
     */
    private static ActivityController<BroserReadTaskActivity> open(String url, int seconds, int taskId, int skip) {
        Bundle b = new Bundle();
        b.putString("url", url);
        b.putInt("time", seconds);
        b.putInt("taskId", taskId);
        b.putInt("gold", 10);
        b.putString("rewardType", "2");
        b.putInt("skip", skip);
        return Robolectric.buildActivity(BroserReadTaskActivity.class, new Intent().putExtra("bundle", b)).setup();
    }

    private boolean rewarded(String taskId) {
        return requested(server, "/task/reward", "taskId", taskId);
    }

    /**
     * The shadow WebView does not drive its client, so loadUrl records the url and onPageFinished
     * is called by hand, as a finished load would call it.
     */
    private static void pageFinished(BroserReadTaskActivity a, String url) {
        WebView view = webView(a);
        view.loadUrl(url);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
    }

    @Test
    public void timedReadRewardsAfterItsSecondsAndTellsTheGame() {
        ActivityController<BroserReadTaskActivity> c = open("https://h5.example/read", 5, 3, 0);
        BroserReadTaskActivity a = c.get();
        // With time 5 and gold 10, opening toasts the required reading time.
        assertEquals("认真阅读5秒即可领取加速剂!", ShadowToast.getTextOfLatestToast());
        // Back before the time is up only toasts the reward still to be earned and keeps the
        // screen open.
        a.onBackPressed();
        assertEquals("继续阅读即可获得10加速剂", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // Advancing the looper clock by the full 5 s completes the countdown; waitFor then gives
        // the reward request real time to answer.
        TestSupport.idleFor(5000);
        TestSupport.waitFor(() -> Cocos2dxJavascriptJavaBridge.evaluated().contains(CALLBACK));
        assertTrue(rewarded("3"));
        a.onBackPressed();
        assertTrue(a.isFinishing());
        c.destroy();
        // After a reward, leaving must not show the unmet-task toast.
        assertNotEquals("未达到任务要求哦~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timedReadLeftEarlyTakesASecondBackAndToasts() {
        ActivityController<BroserReadTaskActivity> c = open("https://h5.example/read", 5, 3, 0);
        // The first back press only warns; the second leaves before the 5 s are up.
        c.get().onBackPressed();
        c.get().onBackPressed();
        assertTrue(c.get().isFinishing());
        c.destroy();
        assertEquals("未达到任务要求哦~", ShadowToast.getTextOfLatestToast());
        // Running the clock past 5 s after destroy must not send the reward, because the countdown
        // ends with the activity.
        TestSupport.idleFor(5000);
        assertFalse(rewarded("3"));
    }

    @Test
    public void visitModeCountsNewPagesThenRewardsAndGuardsTheExit() throws InterruptedException {
        // time 0 and skip 2 select visit mode, which needs two new pages.
        BroserReadTaskActivity a = open("https://h5.example/list", 0, 8, 2).get();
        pageFinished(a, "https://h5.example/list");
        TestSupport.idleFor(2000);
        shadowOf(webView(a)).setCanGoBack(true);
        a.onBackPressed();
        // Going back inside the page makes the close view in the action bar visible.
        View close = a.actionbar.getCloseView();
        assertEquals(View.VISIBLE, close.getVisibility());
        pageFinished(a, "https://h5.example/a1");
        // The same url finished twice counts once, so the prompt still asks for 1 more page.
        pageFinished(a, "https://h5.example/a1");
        close.performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("再浏览1个页面即可获得10奖励，确定要离开吗？", shadowOf(prompt).getMessage().toString());
        // The positive button keeps the user reading: the activity does not finish.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(a.isFinishing());
        Thread.sleep(1100);
        // a2 is the second new page, which completes the count and triggers the reward.
        pageFinished(a, "https://h5.example/a2");
        TestSupport.waitFor(() -> Cocos2dxJavascriptJavaBridge.evaluated().contains(CALLBACK));
        assertTrue(rewarded("8"));
        // Once rewarded, close leaves without the prompt.
        close.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void bundleWithoutUrlCloses() {
        // A bundle with no url makes the activity finish at once.
        assertTrue(open(null, 5, 3, 0).get().isFinishing());
    }
}
