package com.yc.klct.about_cocos.pager;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import com.yc.klct.remote.callback.ApiCallback;
import com.yc.klct.remote.model.VmAccessKey;
import com.yc.klct.remote.report.UserApi;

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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {
    private BackendServer server;
    private String key;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = BackendServer.start();
        RewardVideoLoader.lastShowTime = 0;
        key = login();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String login() {
        String[] key = {null};
        UserApi.getInstance().register().subscribe(new ApiCallback<VmAccessKey>(null) {
            @Override
            public void onSuccess(VmAccessKey k) {
                key[0] = k.accessKey;
            }
        });
        TestSupport.waitFor(() -> key[0] != null);
        App.user().login(key[0], "", "", "n", 0, false);
        return key[0];
    }

    private static WebView sys(TaskActivity a) {
        return (WebView) ((BridgeWebView) a.findViewById(R.id.browser_js_web)).getView();
    }

    /** Plays the page: the JSON goes to the handler the activity registered on its BridgeWebView. */
    private static void call(TaskActivity a, String json) throws Exception {
        Field f = BridgeWebView.class.getDeclaredField("handler");
        f.setAccessible(true);
        ((BridgeHandler) f.get(a.findViewById(R.id.browser_js_web))).handler(json, (BridgeCallback) data -> { });
        TestSupport.idleFor(100);
    }

    private boolean requested(String path, String param, String value) {
        return server.requests().stream().anyMatch(r -> r.path.equals(path) && value.equals(r.params.get(param)));
    }

    /** Waits out the stand-in video (its reward comes after 5 s) and returns the reward overlay's amount and button. */
    private static String rewardShown(Dialog before) {
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        Dialog video = ShadowDialog.getLatestDialog();
        TestSupport.idleFor(5000);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != video);
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(R.id.overlay_income_1)).getText() + " " + ((TextView) d.findViewById(R.id.overlay_subtitle)).getText();
    }

    @Test
    public void taskPageCarriesKeyAndFlagsAndRoutesLinksAndDownloads() {
        PackageInfo taobao = new PackageInfo();
        taobao.packageName = "com.taobao.taobao";
        shadowOf(app.getPackageManager()).installPackage(taobao);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        TaskActivity a = Robolectric.buildActivity(TaskActivity.class).setup().get();
        WebView view = sys(a);
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url() + "task.html?"));
        assertTrue(url, url.endsWith("&baseKey=" + key + "&notify_is_open=1&battery_is_open=1&isInstallTaobao=1&checkAppIsOpen=1"));

        WebViewClient client = shadowOf(view).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(view, "adsdk://video?posId=31"));
        TestSupport.waitFor(() -> requested("/getAdConfig", "posId", "31"));
        assertFalse(client.shouldOverrideUrlLoading(view, server.url() + "mall.html"));
        assertTrue(client.shouldOverrideUrlLoading(view, "ne://bridge"));
        assertTrue(client.shouldOverrideUrlLoading(view, "https://other.example/p"));
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(BrowserManorActvity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://other.example/p", web.getStringExtra("url"));
        assertTrue(client.shouldOverrideUrlLoading(view, "weixin://dl"));
        assertEquals("weixin://dl", shadowOf(a).getNextStartedActivity().getDataString());

        shadowOf(view).getDownloadListener().onDownloadStart(server.url() + "dl/app.apk", "", "", "", 3);
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> server.requests().stream().anyMatch(r -> r.path.equals("/dl/app.apk")));
        shadowOf(view).getDownloadListener().onDownloadStart("https://other.example/a.pdf", "", "", "", 3);
        assertEquals("https://other.example/a.pdf", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void offlineViewRetriesOnceOnline() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        TaskActivity a = Robolectric.buildActivity(TaskActivity.class).setup().get();
        View none = a.findViewById(R.id.network_none);
        assertEquals(View.VISIBLE, none.getVisibility());
        none.performClick();
        assertEquals(View.VISIBLE, none.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        none.performClick();
        assertEquals(View.GONE, none.getVisibility());
        assertEquals(1, shadowOf(sys(a)).getReloadInvocations());
    }

    @Test
    public void resumeReportsAndRefreshesAndLoginReloadsWithNewKey() {
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        ActivityController<TaskActivity> c = Robolectric.buildActivity(TaskActivity.class).setup();
        TaskActivity a = c.get();
        a.isTaskNotificationJump = true;
        a.isBatteryJump = true;
        a.checkAppTaskId = 5;
        c.pause().resume();
        TestSupport.waitFor(() -> requested("/income/systemMessage", "type", "1") && requested("/income/systemMessage", "type", "2")
                && requested("/task/reward", "taskId", "5"));
        assertTrue(shadowOf(sys(a)).getLastEvaluatedJavascript().contains("webReload"));

        EventBus.getDefault().post("login_sucess#klct_7_new");
        String url = shadowOf(sys(a)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url() + "task.html?") && url.contains("&baseKey=klct_7_new&notify_is_open=1"));
    }

    @Test
    public void signVideoFromPageReportsAwardAndShowsCoins() throws Exception {
        TaskActivity a = Robolectric.buildActivity(TaskActivity.class).setup().get();
        call(a, "{\"func\":\"clickSecond\",\"params\":{\"gold\":\"7\"}}");
        assertEquals("100 能量值 开心收下", rewardShown(null));
        assertTrue(requested("/ad/award", "taskId", "7"));
    }

    @Test
    public void taskVideoFinishesTaskAndShowsCoinsOrToastsOnFailure() {
        TaskActivity a = Robolectric.buildActivity(TaskActivity.class).setup().get();
        a.playRewardVideo("9", 0);
        assertEquals("50 能量值 开心收下", rewardShown(null));
        assertTrue(requested("/task/finish", "taskId", "9"));

        RewardVideoLoader.lastShowTime = 0;
        server.route("getAdConfig", r -> server.fail(404, "no ad"));
        a.playRewardVideo("9", 0);
        TestSupport.waitFor(() -> "视频溜走啦！再试一次吧~".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void taskOverlayCompleteShowsCoinsOrDoublesThemWithAVideo() throws Exception {
        TaskActivity a = Robolectric.buildActivity(TaskActivity.class).setup().get();
        call(a, "{\"func\":\"taskOverlayComplete\",\"params\":{\"gold\":\"30\",\"doubleReward\":\"0\",\"isDiamond\":\"0\"}}");
        Dialog coins = ShadowDialog.getLatestDialog();
        assertEquals("30 能量值", ((TextView) coins.findViewById(R.id.overlay_income_1)).getText().toString());
        assertEquals("开心收下", ((TextView) coins.findViewById(R.id.overlay_subtitle)).getText().toString());

        call(a, "{\"func\":\"taskOverlayComplete\",\"params\":{\"gold\":\"40\",\"doubleReward\":\"1\",\"child\":\"3\",\"isDiamond\":\"0\"}}");
        Dialog doubled = ShadowDialog.getLatestDialog();
        TextView watch = doubled.findViewById(R.id.overlay_subtitle);
        assertEquals("观看视频翻倍", watch.getText().toString());
        watch.performClick();
        assertFalse(doubled.isShowing());
        assertTrue(rewardShown(doubled).endsWith(" 能量值 开心收下"));
    }
}
