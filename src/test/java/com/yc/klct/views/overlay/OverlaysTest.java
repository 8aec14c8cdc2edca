/*
 * Tests of the overlays TaskActivity shows when its web page calls in, with a local backend
 * running. call() reaches the BridgeHandler stored in the page's BridgeWebView by reflection and
 * hands it a {"func", "params"} message the way the page would, with answers collecting the
 * replies in order. Each test then taps the overlay and checks its text, the toast, the reply and
 * whether it closed. The last test shows the standalone OverlayDialogs (first-open agreement,
 * alert, cancel account) on a plain Activity and records their callbacks.
 */
package com.yc.klct.views.overlay;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.base.helper.Pref;
import com.android.base.jsbridge.BridgeHandler;
import com.android.base.jsbridge.BridgeWebView;
import com.yc.klct.R;
import com.yc.klct.TestSupport;
import com.yc.klct.about_cocos.pager.TaskActivity;
import com.yc.klct.ad.loader.RewardVideoLoader;
import com.yc.klct.views.dialog.OverlayDialogs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OverlaysTest {
    private BackendServer server;
    private TaskActivity task;
    /**
     * Replies sent back to the page, such as "success" or "close", in the order they arrive.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        server = BackendServer.start();
        // lastShowTime is static, so it is reset before each test. This keeps a value set by an
        // earlier test in the same JVM from carrying over.
        RewardVideoLoader.lastShowTime = 0;
        task = Robolectric.buildActivity(TaskActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Plays the task page: {func, params} goes to the handler TaskActivity registered; returns the overlay shown. */
    private Dialog call(String func, String params) throws Exception {
        // params is pasted into the message as raw JSON, so it must be a JSON value, usually an
        // object.
        Field f = BridgeWebView.class.getDeclaredField("handler");
        f.setAccessible(true);
        ((BridgeHandler) f.get(task.findViewById(R.id.browser_js_web)))
                .handler("{\"func\":\"" + func + "\",\"params\":" + params + "}", answers::add);
        // If the call shows no dialog, getLatestDialog still returns the previous one. The
        // assetsType 9 case therefore checks only the toast.
        TestSupport.idleFor(100);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static void adShown(Dialog d) {
        // Waits until the ad container inside the overlay has at least one child view.
        TestSupport.waitFor(() -> ((ViewGroup) d.findViewById(R.id.gdt_ad_container)).getChildCount() > 0);
    }

    @Test
    public void waterDropOverlayShowsItsAdAndAnswersSuccessAfterTheVideo() throws Exception {
        Pref.edit().putBoolean("ui_status", true).apply();
        // assetsType 2 with addBlessValue 50 is shown as "50g水滴".
        Dialog d = call("add_bless_overlay", "{\"addBlessValue\":\"50\",\"leftTimes\":\"3\",\"elementUri\":\"e\",\"assetsType\":\"2\"}");
        assertEquals("50g水滴", text(d, R.id.overlay_income_1));
        // With leftTimes 3 the left-times view is gone; with leftTimes 0 in the next test it is
        // visible.
        assertEquals(View.GONE, d.findViewById(R.id.overlay_left_times).getVisibility());
        adShown(d);
        // Tapping the subtitle opens another dialog. After 5000 ms the reply is "success" and the
        // overlay is closed.
        d.findViewById(R.id.overlay_subtitle).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != d);
        TestSupport.idleFor(5000);
        TestSupport.waitFor(() -> !answers.isEmpty());
        assertEquals(Arrays.asList("success"), answers);
        assertFalse(d.isShowing());
    }

    @Test
    public void timedClaimOverlayStopsWithNoTimesLeftAndClosesAfterItsCountdown() throws Exception {
        // Pauses Robolectric's Choreographer so frame callbacks stop running while the test
        // advances the clock itself.
        ShadowChoreographer.setPaused(true);
        Pref.edit().putBoolean("ui_status", true).apply();
        Dialog d = call("add_bless_overlay", "{\"addBlessValue\":\"8\",\"leftTimes\":\"0\",\"elementUri\":\"e\",\"assetsType\":\"4\"}");
        assertEquals(View.VISIBLE, d.findViewById(R.id.overlay_left_times).getVisibility());
        d.findViewById(R.id.overlay_subtitle).performClick();
        // With no times left, the tap shows only this toast and sends no reply.
        assertEquals("今日次数已用完", ShadowToast.getTextOfLatestToast());
        TextView close = d.findViewById(R.id.overlay_close);
        // The close view counts down from "3". A tap during the countdown sends nothing; after
        // 3100 ms it shows ✕ and a tap replies "close".
        assertEquals("3", close.getText().toString());
        close.performClick();
        assertTrue(answers.isEmpty());
        TestSupport.idleFor(3100);
        assertEquals("✕", close.getText().toString());
        close.performClick();
        assertEquals(Arrays.asList("close"), answers);
        assertFalse(d.isShowing());
    }

    @Test
    public void treasureBoxOnFirstRunAnswersSuccessWithoutAVideo() throws Exception {
        // assetsType 5 is the treasure box. In this case, the first tap replies "success" at once,
        // with no video dialog.
        Dialog d = call("add_bless_overlay", "{\"addBlessValue\":\"1\",\"leftTimes\":\"2\",\"elementUri\":\"e\",\"assetsType\":\"5\"}");
        assertEquals("恭喜获得宝箱", text(d, R.id.overlay_tip));
        assertEquals("观看视频获得", text(d, R.id.overlay_subtitle));
        d.findViewById(R.id.overlay_subtitle).performClick();
        assertEquals(Arrays.asList("success"), answers);
        assertFalse(d.isShowing());
        // An unknown assetsType gives only the error toast.
        call("add_bless_overlay", "{\"assetsType\":\"9\"}");
        assertEquals("出了点问题，稍后再试吧~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rewardOverlayShowsTheRewardWithItsAdAndPopAdNoCdAnswersCloseAtOnce() throws Exception {
        // nativeSign shows "签到成功" with the gold as "20 能量值". The ad is drawn before the subtitle
        // tap closes the overlay.
        Dialog sign = call("nativeSign", "{\"gold\":\"20\"}");
        assertEquals("签到成功", text(sign, R.id.overlay_tip));
        assertEquals("20 能量值", text(sign, R.id.overlay_income_1));
        adShown(sign);
        sign.findViewById(R.id.overlay_subtitle).performClick();
        assertFalse(sign.isShowing());

        ShadowChoreographer.setPaused(true);
        // popAdNoCD shows ✕ within 200 ms, with no countdown, and a single tap replies "close".
        Dialog pop = call("popAdNoCD", "{\"gold\":\"15\"}");
        TestSupport.idleFor(200);
        assertEquals("15 能量值", text(pop, R.id.overlay_income_1));
        assertEquals("✕", text(pop, R.id.overlay_close));
        pop.findViewById(R.id.overlay_close).performClick();
        TestSupport.waitFor(() -> !answers.isEmpty());
        assertEquals(Arrays.asList("close"), answers);
        assertFalse(pop.isShowing());
    }

    @Test
    public void overlayDialogsShowTheirLayoutsAndTheirButtonsDoWhatTheySay() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        OverlayDialogs.showFirstOpen(a, new OverlayDialogs.AgreementListener() {
            @Override
            public void onUserAgreementClick() {
                calls.add("agreement");
            }

            @Override
            public void onPrivacyPolicyClick() {
                calls.add("privacy");
            }
        }, () -> calls.add("agreed"));
        Dialog first = ShadowDialog.getLatestDialog();
        TextView content = first.findViewById(R.id.tv_content);
        // Taps every ClickableSpan in the content in text order. This adds "agreement" and then
        // "privacy".
        for (ClickableSpan link : ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)) {
            link.onClick(content);
        }
        // Refusing switches the dialog to a second state showing tv_out_app. tv_again then brings
        // back tv_ok, and tv_ok closes the dialog with "agreed".
        first.findViewById(R.id.tv_no_agree).performClick();
        assertTrue(text(first, R.id.tv_content).startsWith("我们非常重视"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_out_app).getVisibility());
        first.findViewById(R.id.tv_again).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_ok).getVisibility());
        first.findViewById(R.id.tv_ok).performClick();
        assertFalse(first.isShowing());

        OverlayDialogs.showAlert(a, "标题", "第一行\n第二行", "确定", true, () -> calls.add("alert"));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("标题", text(alert, R.id.title));
        assertEquals("第一行\n第二行", text(alert, R.id.desc));
        alert.findViewById(R.id.btn).performClick();
        assertFalse(alert.isShowing());

        OverlayDialogs.showCancelAccount(a, () -> calls.add("closeAmount"));
        Dialog closeAmount = ShadowDialog.getLatestDialog();
        assertEquals("确定注销吗?", text(closeAmount, R.id.title));
        // cancel closes without the callback. Only the second dialog's btn adds "closeAmount", so
        // it appears once.
        closeAmount.findViewById(R.id.cancel).performClick();
        assertFalse(closeAmount.isShowing());
        OverlayDialogs.showCancelAccount(a, () -> calls.add("closeAmount"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
        assertEquals(Arrays.asList("agreement", "privacy", "agreed", "alert", "closeAmount"), calls);
    }
}
