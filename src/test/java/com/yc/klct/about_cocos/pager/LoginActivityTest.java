/*
 * Drives LoginActivity under Robolectric against a local BackendServer and checks each outcome of
 * a WeChat login. A test opens the screen with open(), taps the WeChat button with tapWechat(),
 * and feeds WeChat's reply back through answer(), which hands it to WXEntryActivity. It then reads
 * the results from requests recorded by the server, saved prefs, toasts, started intents and the
 * String events caught by onEvent(). setUp and tearDown share the server, the EventBus
 * registration and the list of opened controllers, so every screen opened in a test is destroyed
 * before the server stops.
 */
package com.yc.klct.about_cocos.pager;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.base.helper.ClipboardHelper;
import com.android.base.helper.Pref;
import com.meltezo.adsdkgroup.AccountManager;
import com.meltezo.lib_tongdun.TongdunManager;
import cn.tongdun.android.shell.FMAgent;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.yc.klct.R;
import com.yc.klct.TestSupport;
import com.yc.klct.application.App;
import com.yc.klct.application.User;
import com.yc.klct.share.PrivacyUrls;
import com.yc.klct.wxapi.WXEntryActivity;
import com.yc.klct.wxapi.WechatAuth;

import org.cocos2dx.javascript.AppActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static com.yc.klct.TestSupport.install;
import static com.yc.klct.TestSupport.sent;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects every String posted on the default EventBus while this test is registered, so a
     * test can assert the exact sequence of events.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Filled by open(), so tearDown can destroy every screen a test built, including a second one
     * opened in the same test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
        EventBus.getDefault().register(this);
        // A ready token means a login does not wait for it. The five-second test clears the token
        // to exercise that wait.
        TongdunManager.token = "td";
    }

    @After
    public void tearDown() {
        // Unregistering first stops events from a screen being destroyed from reaching the list
        // after the test has ended.
        EventBus.getDefault().unregister(this);
        opened.forEach(ActivityController::destroy);
        server.stop();
    }

    @Subscribe
    public void onEvent(String event) {
        events.add(event);
    }

    /**
     * The canGoBack extra decides whether back leaves at once and whether a finished login returns
     * to the caller instead of opening the game.
     */
    private LoginActivity open(boolean canGoBack) {
        Intent i = new Intent(app, LoginActivity.class).putExtra("canGoBack", canGoBack);
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, i).setup();
        opened.add(c);
        LoginActivity a = c.get();
        // The screen is only usable once an access key exists. The extra second of idling lets
        // follow-up work started at launch, such as the channel report, take place before the test
        // acts.
        TestSupport.waitFor(() -> App.user().getAccessKey() != null);
        TestSupport.idleFor(1000);
        return a;
    }

    private void tapWechat(LoginActivity a) {
        a.findViewById(R.id.wechat_login).performClick();
        // The click must launch an activity in the WeChat package. Reading it here also takes it
        // off the started-activity queue, so later checks see only what comes after.
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    /**
     * Spots the loading overlay by shape: the root's last child is a ViewGroup whose first child
     * is a ProgressBar. On a layout with no such overlay this returns false.
     */
    private static boolean loading(LoginActivity a) {
        ViewGroup root = a.findViewById(R.id.login);
        View last = root.getChildAt(root.getChildCount() - 1);
        return last instanceof ViewGroup && ((ViewGroup) last).getChildAt(0) instanceof ProgressBar;
    }

    /** WeChat's answer, sent to the app's WXEntryActivity the way the WeChat SDK's channel does. */
    private void answer(int errCode, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.state = state;
        // The fixed code "wx-code" is the value later expected in the bindWechat request and in
        // the saved user.
        resp.code = "wx-code";
        Bundle b = new Bundle();
        resp.toBundle(b);
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = b;
        MMessageActV2.send(app, args);
        // MMessageActV2.send only queues an intent. Building WXEntryActivity from that intent is
        // what makes the app handle the reply.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    @Test
    public void wechatLoginBindsUserAndInviterThenEntersGame() {
        // The inviter's code is the part after the first underscore in the value returned by
        // register().
        String inviter = TestSupport.register().split("_")[1];
        ClipboardHelper.copy(inviter);
        install("com.tencent.mm");
        LoginActivity a = open(false);
        // Two register requests are expected by the time the screen is ready, counting the one
        // made by TestSupport.register above.
        assertEquals(2, sent(server, "/user/register").size());
        TestSupport.waitFor(() -> sent(server, "/app/reportChannel").size() > 0);
        assertEquals("INNER_OLD_PULL", sent(server, "/app/reportChannel").get(0).params.get("type"));
        tapWechat(a);
        assertTrue(loading(a));
        answer(BaseResp.ErrCode.ERR_OK, WechatAuth.state);
        // The next screen starts asynchronously after the bind, so the test holds here until some
        // activity has been started.
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(AppActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals("wx-code", sent(server, "/user/bindWechat").get(0).params.get("code"));
        assertFalse(App.isAnonymous());
        String key = App.user().getAccessKey();
        assertEquals("wx-code", Pref.get(User.class).getWxCode());
        assertEquals(key, Pref.get(User.class).getAccessKey());
        assertEquals(key, AccountManager.getInstance().getToken());
        assertEquals(inviter, sent(server, "/friend/bindMaster").get(0).params.get("inviteCode"));
        // The invite reward of 1000 is stored under invite_amount after bindMaster succeeds.
        assertEquals(1000, Pref.getInt("invite_amount"));
        assertEquals(app.getString(R.string.invide_sucess), ShadowToast.getTextOfLatestToast());
        // Exactly one event is expected, of the form "login_sucess#" plus the new access key, with
        // no duplicates.
        assertEquals(List.of("login_sucess#" + key), events);
    }

    @Test
    public void skipOnlyUnderUiStatusAndLinksOpenWebPages() {
        LoginActivity a = open(false);
        // With ui_status unset, the skip button must not be visible.
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.skip).getVisibility());
        a.findViewById(R.id.agreement).performClick();
        assertEquals(PrivacyUrls.agreementUrl(), shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        a.findViewById(R.id.privacy).performClick();
        assertEquals(PrivacyUrls.privacyUrl(), shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        // Setting ui_status and opening a second screen checks that skip appears only then and
        // leads straight to the game.
        Pref.edit().putBoolean("ui_status", true).apply();
        LoginActivity b = open(false);
        b.findViewById(R.id.skip).performClick();
        assertEquals(AppActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutWechatOnlyToasts() {
        LoginActivity a = open(false);
        a.findViewById(R.id.wechat_login).performClick();
        // With no WeChat package installed, the tap only shows a toast and never shows the loading
        // overlay.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(loading(a));
    }

    @Test
    public void cancelledOrForeignAnswersDoNotLogIn() throws InterruptedException {
        install("com.tencent.mm");
        LoginActivity a = open(false);
        tapWechat(a);
        answer(BaseResp.ErrCode.ERR_USER_CANCEL, WechatAuth.state);
        assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
        assertFalse(loading(a));
        tapWechat(a);
        // A reply whose state does not match WechatAuth.state has to be ignored, even though its
        // errCode is ERR_OK.
        answer(BaseResp.ErrCode.ERR_OK, "not-" + WechatAuth.state);
        // Any bind would run off the main thread, so the test sleeps and then idles before
        // checking that none was sent.
        Thread.sleep(300);
        TestSupport.idleFor(100);
        assertTrue(sent(server, "/user/bindWechat").isEmpty());
        // The only toast shown so far is the cancel toast. The foreign reply must add none, while
        // still clearing the overlay.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(loading(a));
    }

    @Test
    public void waitsFiveSecondsForTongdunThenReturnsToCaller() throws InterruptedException {
        install("com.tencent.mm");
        LoginActivity a = open(true);
        // Starts the fingerprint SDK and leaves the token null, so the bind has to wait for a
        // token that never arrives.
        FMAgent.initWithCallback(app, FMAgent.ENV_PRODUCTION, null);
        TongdunManager.token = null;
        tapWechat(a);
        answer(BaseResp.ErrCode.ERR_OK, WechatAuth.state);
        // After 4.5 s of idling plus a real 300 ms sleep, no bind may have gone out yet. The next
        // 500 ms reaches the 5 s limit, after which the bind is sent with blackBox "default".
        TestSupport.idleFor(4500);
        Thread.sleep(300);
        assertTrue(sent(server, "/user/bindWechat").isEmpty());
        TestSupport.idleFor(500);
        TestSupport.waitFor(a::isFinishing);
        assertEquals("default", sent(server, "/user/bindWechat").get(0).params.get("blackBox"));
        // With canGoBack true the screen finishes without starting the game.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void failedBindHidesLoadingAndAllowsAnotherTry() {
        // Every bind fails with code 1 and the message that the test then waits for as a toast.
        server.route("user/bindWechat", r -> server.fail(1, "微信授权失败"));
        install("com.tencent.mm");
        LoginActivity a = open(false);
        tapWechat(a);
        answer(BaseResp.ErrCode.ERR_OK, WechatAuth.state);
        TestSupport.waitFor(() -> "微信授权失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading(a));
        assertTrue(App.isAnonymous());
        String state = WechatAuth.state;
        tapWechat(a);
        assertTrue(loading(a));
        // Each tap creates a new state, so a late reply to the failed attempt cannot match the
        // retry.
        assertNotEquals(state, WechatAuth.state);
    }

    @Test
    public void backTwiceWithinOneSecondExitsUnlessItCanGoBack() {
        LoginActivity a = open(false);
        // The first back press only shows a toast. A second press within one second finishes the
        // screen.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals("再按一次返回退出应用", ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        LoginActivity b = open(true);
        // When it can go back, one press is enough.
        b.onBackPressed();
        assertTrue(b.isFinishing());
    }
}
