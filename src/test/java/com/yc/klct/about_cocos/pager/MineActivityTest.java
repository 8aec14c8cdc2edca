/*
 * Exercises MineActivity and AboutActivity under Robolectric against a local BackendServer,
 * covering the account header, the ad slot, the menu entries, the update flow, logout and the
 * hidden debug page. open() saves a freshly registered user, anonymous or bound to WeChat, and
 * returns the screen only after its first homepage request has finished and the refresh spinner
 * has stopped. Tests drive the screen through click, pull and doubleTap, then check views found by
 * id or by text with find, requests recorded by the server, dialogs, toasts, started intents and
 * the JavaScript strings captured by Cocos2dxJavascriptJavaBridge. The bridge capture is cleared
 * before each test so that assertions on it see only that test's calls.
 */
package com.yc.klct.about_cocos.pager;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.base.helper.ClipboardHelper;
import com.android.base.helper.ViewHelper;
import com.yc.klct.R;
import com.yc.klct.TestSupport;
import com.yc.klct.application.App;
import com.yc.klct.share.PrivacyUrls;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

import static com.yc.klct.TestSupport.count;
import static com.yc.klct.TestSupport.last;
import static com.yc.klct.TestSupport.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
        Cocos2dxJavascriptJavaBridge.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void resumeAndPullShowTheAccount() {
        MineActivity a = open(false);
        // An unbound user sees the login prompts, the invite code taken from App.userId(), and
        // zero money before any amount arrives.
        assertEquals("点击登录", text(a, R.id.nickname));
        assertEquals("登录", text(a, R.id.logout));
        assertEquals("邀请码: " + App.userId(), text(a, R.id.invite_code));
        assertEquals("0元", text(a, R.id.tv_money));

        Map<String, Object> account = new HashMap<>();
        account.put("goldAmount", 12345);
        // The gold amount is shown divided by 100 with a 元 suffix, so 12345 becomes "123.45元".
        server.route("user/homepage", r -> server.ok(account));
        pull(a.findViewById(R.id.home_me_swipe));
        TestSupport.waitFor(() -> text(a, R.id.tv_money).equals("123.45元"));
        TextView money = a.findViewById(R.id.tv_money);
        // Once an amount is shown, the money text is set to 20sp with a 20dp top margin. The test
        // allows half a pixel of rounding on the size.
        assertEquals(ViewHelper.sp2px(20), money.getTextSize(), 0.5);
        assertEquals(ViewHelper.dp(20), ((ViewGroup.MarginLayoutParams) money.getLayoutParams()).topMargin);
        // One homepage request comes from open() and one from the pull.
        assertEquals(2, count(server, "/user/homepage"));
    }

    @Test
    public void emptyAccountStopsTheSpinner() {
        // A null account must still stop the spinner, which is why open() returns at all. The
        // money text is then "0", without the 元 suffix.
        server.route("user/homepage", r -> server.ok(null));
        MineActivity a = open(false);
        assertEquals("0", text(a, R.id.tv_money));
    }

    @Test
    public void templateAdFillsItsSlotUntilDislikeOrFailure() {
        MineActivity a = open(false);
        ViewGroup slot = a.findViewById(R.id.me_ad_parent);
        // The template ad is in place once a close view with text "×" appears somewhere inside the
        // slot.
        TestSupport.waitFor(() -> find(slot, "×") != null);
        BackendServer.Request config = last(server, "/getAdConfig");
        // The ad config request carries the slot size as width 260 and height 235.
        assertEquals("260", config.params.get("width"));
        assertEquals("235", config.params.get("height"));
        TestSupport.waitFor(() -> TestSupport.hits(server, "exposure") == 1);
        find(slot, "×").performClick();
        // Tapping the close view removes the ad from the slot at once.
        assertEquals(0, slot.getChildCount());

        server.route("getAdConfig", r -> server.fail(404, "no ad"));
        pull(a.findViewById(R.id.home_me_swipe));
        // Right after the pull the slot holds one child again, even though the config request will
        // fail. The failure then empties it asynchronously.
        assertEquals(1, slot.getChildCount());
        TestSupport.waitFor(() -> slot.getChildCount() == 0);
    }

    @Test
    public void withdrawLeavesAndOpensTheGamePage() {
        MineActivity a = open(false);
        a.findViewById(R.id.iv_with_draw).performClick();
        assertTrue(a.isFinishing());
        // Withdraw finishes the screen and evaluates exactly one JavaScript call that opens the
        // game's withdraw page.
        assertEquals(Collections.singletonList("window.openGameWithdraw && window.openGameWithdraw();"),
                Cocos2dxJavascriptJavaBridge.evaluated());
    }

    @Test
    public void menuCopiesClearsSharesAndOpensPages() throws Exception {
        MineActivity a = open(false);
        click(a, R.id.copy_btn);
        assertEquals(App.userId(), ClipboardHelper.getText());
        assertEquals("已复制邀请码", ShadowToast.getTextOfLatestToast());
        assertEquals("官方QQ群:123456789", text(a, R.id.qq_group));
        click(a, R.id.s3);
        // The QQ group number shown in qq_group is what s3 copies.
        assertEquals("123456789", ClipboardHelper.getText());
        File cached = new File(a.getCacheDir(), "cached");
        assertTrue(cached.createNewFile());
        // The file created in the cache dir must be gone after s4, which proves the cache is
        // really cleared.
        click(a, R.id.s4);
        assertFalse(cached.exists());
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        click(a, R.id.s1);
        TestSupport.waitFor(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
        // Sharing fetches the share URL first. Only then does the not-installed toast appear,
        // because no WeChat package is installed in this test.
        assertEquals(1, count(server, "/share/url"));

        click(a, R.id.s6);
        assertEquals(PrivacyUrls.agreementUrl(), shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        click(a, R.id.s7);
        assertEquals(PrivacyUrls.privacyUrl(), shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        click(a, R.id.s8);
        assertEquals(AboutActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Clearing the clipboard first proves that the later copy of the group number comes from
        // the s11 dialog's button.
        ClipboardHelper.clear();
        click(a, R.id.s11);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("确定注销吗?", ((TextView) d.findViewById(R.id.title)).getText().toString());
        d.findViewById(R.id.btn).performClick();
        assertFalse(d.isShowing());
        assertEquals("123456789", ClipboardHelper.getText());
        assertEquals("已复制QQ群号，您可以联系客服注销账号～", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkUpdateDownloadsWithProgress() {
        MineActivity a = open(false);
        click(a, R.id.s5);
        // With the server's default version, checking for updates only shows a toast.
        TestSupport.waitFor(() -> "当前已是最新版本~".equals(ShadowToast.getTextOfLatestToast()));

        // A latest version of 103 is shown as "新版本 1.0.3" in the upgrade dialog.
        server.latestVersion = 103;
        click(a, R.id.s5);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertEquals("新版本 1.0.3", ((TextView) upgrade.findViewById(R.id.upgrade_desc)).getText().toString());
        upgrade.findViewById(R.id.btn).performClick();
        assertFalse(upgrade.isShowing());
        assertEquals("正在更新", ShadowToast.getTextOfLatestToast());

        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The download ends with an install intent typed as an Android package archive.
        assertEquals("application/vnd.android.package-archive", install.getType());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotSame(upgrade, progress);
        // The progress dialog is a separate dialog from the upgrade one. It is no longer showing,
        // but still holds the version line and "100%".
        assertFalse(progress.isShowing());
        View root = progress.findViewById(android.R.id.content);
        assertNotNull(find((ViewGroup) root, "正在更新 v1.0.3"));
        assertNotNull(find((ViewGroup) root, "100%"));

        server.latestVersion = 104;
        // The APK path follows the klct-<version>.apk pattern. Throwing from this route makes the
        // download fail, which must end in the failure toast.
        server.route("apk/klct-1.0.4.apk", r -> {
            throw new IllegalStateException("down");
        });
        click(a, R.id.s5);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != progress);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
        TestSupport.waitFor(() -> "更新失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logoutDialogLogsOutOnlyOnItsButton() {
        MineActivity a = open(true);
        assertEquals("退出登录", text(a, R.id.logout));
        assertEquals("用户" + App.userId(), text(a, R.id.nickname));
        click(a, R.id.avatar);
        assertNull(shadowOf(a).getNextStartedActivity());
        // Cancel and close must each dismiss the dialog and keep the access key. The confirm
        // button comes last because it clears the key, and a key is still expected at the start of
        // each pass.
        for (int button : new int[]{R.id.cancel, R.id.close, R.id.btn}) {
            click(a, R.id.logout);
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            assertNotNull(App.user().getAccessKey());
            d.findViewById(button).performClick();
            assertFalse(d.isShowing());
        }
        assertNull(App.user().getAccessKey());
        // Logging out evaluates the game's logout callback exactly once, with "success".
        assertEquals(Collections.singletonList("window.logoutCallback && window.logoutCallback(\"success\");"),
                Cocos2dxJavascriptJavaBridge.evaluated());
    }

    @Test
    public void anonymousTapsGoToLogin() {
        MineActivity a = open(false);
        for (int id : new int[]{R.id.avatar, R.id.nickname, R.id.logout}) {
            click(a, id);
            // Each of the three views opens LoginActivity for an anonymous user, without showing
            // the logout dialog.
            assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void eggViewsDoubleTappedOpenTheDebugPage() {
        MineActivity a = open(false);
        // Double-tapping egg_view2 on its own opens nothing. The debug page opens only after
        // egg_view1 and then egg_view2 have been double-tapped.
        doubleTap(a.findViewById(R.id.egg_view2));
        assertNull(shadowOf(a).getNextStartedActivity());
        doubleTap(a.findViewById(R.id.egg_view1));
        doubleTap(a.findViewById(R.id.egg_view2));
        assertEquals(EasterAggActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsVersionNameAndLinks() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("关于", text(a, R.id.base_actionbar_title));
        // The version label comes from the app's version name, 1.0.2 here.
        assertEquals("版本号: 1.0.2", text(a, R.id.version));
        String name = RuntimeEnvironment.getApplication().getString(R.string.app_name);
        assertEquals(name + "\n@All Rights Reserved.", text(a, R.id.tip));
        click(a, R.id.agreement);
        assertEquals(PrivacyUrls.agreementUrl(), shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        click(a, R.id.privacy);
        assertEquals(PrivacyUrls.privacyUrl(), shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        click(a, R.id.base_actionbar_up);
        assertTrue(a.isFinishing());
    }

    private MineActivity open(boolean bound) {
        String key = TestSupport.register();
        // A bound user is given a WeChat code made from the key, and an anonymous user gets a null
        // code.
        App.user().setAccessKey(key).setWxCode(bound ? "wx" + key : null).save();
        MineActivity a = Robolectric.buildActivity(MineActivity.class).setup().get();
        SwipeRefreshLayout swipe = a.findViewById(R.id.home_me_swipe);
        // The test goes on only after the launch request has been made exactly once and the
        // spinner is off, so later counts start from one.
        TestSupport.waitFor(() -> count(server, "/user/homepage") == 1 && !swipe.isRefreshing());
        return a;
    }

    /**
     * Calls the layout's private mListener field directly to run a refresh without a drag gesture.
     * This depends on that field name in the SwipeRefreshLayout implementation.
     */
    private static void pull(SwipeRefreshLayout swipe) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    /**
     * Sends two ACTION_DOWN events at (0,0) with the current uptime and no ACTION_UP.
     */
    private static void doubleTap(View v) {
        for (int i = 0; i < 2; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
    }

    private static void click(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Searches depth-first for the first TextView whose text equals the given string exactly, and
     * returns null when there is none.
     */
    private static View find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
            View inner = v instanceof ViewGroup ? find((ViewGroup) v, text) : null;
            if (inner != null) return inner;
        }
        return null;
    }
}
