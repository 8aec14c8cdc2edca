/*
 * Drives the JS bridge of the app's web screens without running any page script. call() reads the
 * BridgeHandler a screen registered on its BridgeWebView (the private handler field, via
 * reflection), feeds it a {func, params} message as the page would, and collects every answer in
 * answers. Tests build BrowserManorActvity through browser() or TaskActivity directly, then assert
 * on started activities, toasts, dialogs, Pref values, web view reloads and the requests the local
 * BackendServer recorded. setUp zeroes the static reward-video cooldown and logs in a freshly
 * registered user, whose access key the share request is expected to carry.
 */
package com.yc.klct.support_tech.browser.js;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.base.helper.Pref;
import com.google.gson.Gson;
import com.android.base.jsbridge.BridgeHandler;
import com.android.base.jsbridge.BridgeWebView;
import com.meltezo.lib_tongdun.TongdunManager;
import com.yc.klct.R;
import com.yc.klct.TestSupport;
import com.yc.klct.about_cocos.pager.BrowserManorActvity;
import com.yc.klct.about_cocos.pager.LoginActivity;
import com.yc.klct.about_cocos.pager.TaskActivity;
import com.yc.klct.ad.loader.RewardVideoLoader;
import com.yc.klct.application.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static com.yc.klct.TestSupport.install;
import static com.yc.klct.TestSupport.requested;
import static com.yc.klct.TestSupport.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeDataTest {
    private BackendServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        server = BackendServer.start();
        RewardVideoLoader.lastShowTime = 0;
        App.user().login(TestSupport.register(), "", "", "n", 0, false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Plays the page: {func, params} goes to the handler the screen registered on its BridgeWebView; answers are collected. */
    private void call(Activity a, String func, String params) throws Exception {
        Field f = BridgeWebView.class.getDeclaredField("handler");
        f.setAccessible(true);
        ((BridgeHandler) f.get(a.findViewById(R.id.browser_js_web)))
                .handler("{\"func\":\"" + func + "\",\"params\":" + params + "}", answers::add);
        // 100 ms of idling lets main-thread work posted by the handler run before the caller
        // asserts.
        TestSupport.idleFor(100);
    }

    private static Activity browser() {
        return Robolectric.buildActivity(BrowserManorActvity.class, new Intent().putExtra("url", "https://h5.example/p")).setup().get();
    }

    @Test
    public void pageOpensLoginWebPagesShareAndClosesItsScreen() throws Exception {
        Activity a = browser();
        call(a, "wechatlogin", "{}");
        // wechatlogin opens LoginActivity; open-web passes the url with hasBar true, and
        // open-web-no-actionbar sets it false, which the default of true cannot fake.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        call(a, "open-web", "{\"url\":\"https://h5.example/a\"}");
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals("https://h5.example/a", web.getStringExtra("url"));
        assertTrue(web.getBooleanExtra("hasBar", true));
        call(a, "open-web-no-actionbar", "{\"url\":\"https://h5.example/b\"}");
        web = shadowOf(a).getNextStartedActivity();
        assertEquals("https://h5.example/b", web.getStringExtra("url"));
        assertFalse(web.getBooleanExtra("hasBar", true));
        call(a, "callShareChannel", "{\"channel\":\"qq\"}");
        // callShareChannel must send a share/url request carrying the current user's accessKey.
        TestSupport.waitFor(() -> requested(server, "/share/url", "accessKey", App.user().getAccessKey()));
        call(a, "closeCurPage", "{}");
        assertTrue(a.isFinishing());
    }

    @Test
    public void openSignNeedsCalendarThenMarksAndClearsTheReminder() throws Exception {
        TaskActivity a = Robolectric.buildActivity(TaskActivity.class).setup().get();
        // Without calendar permission the call only toasts a request to grant it and sends no
        // answer.
        call(a, "open-sign", "{\"taskId\":\"12\"}");
        assertEquals("请在设置中打开淘新闻日历的权限后再添加日程", ShadowToast.getTextOfLatestToast());
        assertTrue(answers.isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // With permission the first call answers "true", sets sign_remind, reloads the page once
        // and asks /task/reward for taskId 12; a second call answers "false" and clears it; a
        // third, without taskId, answers "true" again and makes the reload count 2.
        call(a, "open-sign", "{\"taskId\":\"12\"}");
        assertEquals(Arrays.asList("true"), answers);
        assertTrue(Pref.getBoolean("sign_remind", false));
        TestSupport.waitFor(() -> shadowOf(webView(a)).getReloadInvocations() == 1);
        assertTrue(requested(server, "/task/reward", "taskId", "12"));
        call(a, "open-sign", "{\"taskId\":\"12\"}");
        assertEquals(Arrays.asList("true", "false"), answers);
        assertFalse(Pref.getBoolean("sign_remind", false));
        call(a, "open-sign", "{}");
        assertEquals(Arrays.asList("true", "false", "true"), answers);
        assertEquals(2, shadowOf(webView(a)).getReloadInvocations());
    }

    @Test
    public void videoAndScreenAdsAnswerSuccessOrError() throws Exception {
        Activity a = browser();
        // screenAdsCallBack answers success once the insert is shown; that dialog is kept so the
        // next step can wait for a different one.
        call(a, "screenAdsCallBack", "{\"posName\":\"插屏\"}");
        TestSupport.waitFor(() -> answers.contains("success"));
        answers.clear();
        Dialog screenAd = ShadowDialog.getLatestDialog();
        // videoAd toasts the text the page supplies, shows a new dialog, and answers success once
        // 5000 ms of play have passed.
        call(a, "videoAd", "{\"posName\":\"任务视频\",\"toast\":\"加载中\"}");
        assertEquals("加载中", ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != screenAd);
        TestSupport.idleFor(5000);
        TestSupport.waitFor(() -> answers.contains("success"));

        // The cooldown stamp is zeroed again so the next video is not refused; with config
        // answering 404, videoAdCallback answers error and toasts.
        RewardVideoLoader.lastShowTime = 0;
        answers.clear();
        server.route("getAdConfig", r -> server.fail(404, "no ad"));
        call(a, "videoAdCallback", "{\"posName\":\"任务视频\"}");
        TestSupport.waitFor(() -> answers.contains("error"));
        assertEquals("视频溜走了，请稍后再试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answersInstallsBlackBoxAndImproveInstall() throws Exception {
        install("com.taobao.taobao");
        String box = TongdunManager.blackBox;
        // The static blackBox is replaced for these calls and restored before the asserts.
        TongdunManager.blackBox = "bb-1";
        Activity a = browser();
        // pkgNames is a JSON array encoded as a string; the answer maps each name to "1" when
        // installed and "0" otherwise.
        call(a, "appsIsInstalled", "{\"pkgNames\":\"[\\\"com.taobao.taobao\\\",\\\"x.y\\\"]\"}");
        call(a, "getBlackBox", "{}");
        call(a, "hasImproveInstall", "{}");
        TongdunManager.blackBox = box;
        // Answers arrive in call order: the install map, the black box, then "false" from
        // hasImproveInstall.
        assertEquals(Arrays.asList("bb-1", "false"), answers.subList(1, 3));
        // Both sides are parsed into maps, so the key order of the answer does not matter.
        assertEquals(new Gson().fromJson("{\"com.taobao.taobao\":\"1\",\"x.y\":\"0\"}", Map.class), new Gson().fromJson(answers.get(0), Map.class));
    }

    @Test
    public void downloadStreamReportsDownloadsWithProgressAndReloadsTheHall() throws Exception {
        server.route("dl/game.apk", r -> "APK-BYTES");
        TaskActivity a = Robolectric.buildActivity(TaskActivity.class).setup().get();
        call(a, "downloadStream", "{\"taskId\":\"4\",\"data\":\"{\\\"pkgName\\\":\\\"com.game\\\",\\\"download\\\":\\\""
                + server.url() + "dl/game.apk\\\",\\\"productName\\\":\\\"游戏\\\"}\"}");
        // The download reports com.game to /app/reportChannel and reloads the hall once; its
        // dialog shows productName in the second child and 100 progress in the third, and is no
        // longer showing.
        TestSupport.waitFor(() -> shadowOf(webView(a)).getReloadInvocations() == 1);
        assertTrue(requested(server, "/app/reportChannel", "pkgName", "com.game"));
        Dialog progress = ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) ((ViewGroup) progress.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("游戏", ((TextView) root.getChildAt(1)).getText().toString());
        assertEquals(100, ((ProgressBar) root.getChildAt(2)).getProgress());
        assertFalse(progress.isShowing());

        // A route that throws makes this download fail, which must end in the retry toast.
        server.route("dl/lost.apk", r -> {
            throw new IllegalStateException("down");
        });
        call(a, "downloadStream", "{\"taskId\":\"5\",\"data\":\"{\\\"pkgName\\\":\\\"com.lost\\\",\\\"download\\\":\\\""
                + server.url() + "dl/lost.apk\\\"}\"}");
        TestSupport.waitFor(() -> "出了点问题，请再试一次吧~".equals(ShadowToast.getTextOfLatestToast()));
    }
}
