package com.yc.klct.about_cocos.pager;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.base.jsbridge.BridgeWebView;
import com.yc.klct.R;
import com.yc.klct.TestSupport;
import com.yc.klct.application.App;
import com.yc.klct.share.WebLifecycle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserManorActvityTest {
    private static final String URL = "https://h5.example/p?userId=1&accessKey=old";
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static BrowserManorActvity open(boolean hasBar) {
        Intent i = new Intent().putExtra("url", URL).putExtra("hasBar", hasBar);
        return Robolectric.buildActivity(BrowserManorActvity.class, i).setup().get();
    }

    private static WebView sys(BrowserManorActvity a) {
        return (WebView) ((BridgeWebView) a.findViewById(R.id.browser_js_web)).getView();
    }

    @Test
    public void pageLoadsWithOrWithoutBarTakesItsTitleRoutesLinksAndDownloads() {
        assertEquals(View.GONE, open(false).actionbar.getVisibility());
        BrowserManorActvity a = open(true);
        WebView view = sys(a);
        assertEquals(URL, shadowOf(view).getLastLoadedUrl());
        assertEquals(View.VISIBLE, a.actionbar.getVisibility());
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "任务详情");
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "https://h5.example/p");
        assertEquals("任务详情", a.actionbar.getvTitle().getText().toString());

        WebViewClient client = shadowOf(view).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(view, "https://other.example/q"));
        assertTrue(client.shouldOverrideUrlLoading(view, "ne://bridge"));
        assertTrue(client.shouldOverrideUrlLoading(view, "weixin://dl"));
        assertEquals("weixin://dl", shadowOf(a).getNextStartedActivity().getDataString());

        shadowOf(view).getDownloadListener().onDownloadStart(server.url() + "dl/b.apk", "", "", "", 3);
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> server.requests().stream().anyMatch(r -> r.path.equals("/dl/b.apk")));
        shadowOf(view).getDownloadListener().onDownloadStart("https://other.example/a.pdf", "", "", "", 3);
        assertEquals("https://other.example/a.pdf", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void offlineViewReloadsThePageOnceOnline() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        BrowserManorActvity a = open(true);
        View none = a.findViewById(R.id.network_none);
        assertEquals(View.VISIBLE, none.getVisibility());
        sys(a).loadUrl("about:blank");
        none.performClick();
        assertEquals(View.VISIBLE, none.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        none.performClick();
        assertEquals(View.GONE, none.getVisibility());
        assertEquals(URL, shadowOf(sys(a)).getLastLoadedUrl());
    }

    @Test
    public void loginReloadsWithTheNewKeyAndDropsTheOldHistory() {
        BrowserManorActvity a = open(true);
        App.user().login("klct_55_abc", "", "", "n", 0, false);
        WebLifecycle.onLoginSuccess();
        String url = "https://h5.example/p?userId=55&accessKey=klct_55_abc";
        assertEquals(url, shadowOf(sys(a)).getLastLoadedUrl());
        assertFalse(shadowOf(sys(a)).wasClearHistoryCalled());
        shadowOf(sys(a)).getWebViewClient().onPageFinished(sys(a), url);
        assertTrue(shadowOf(sys(a)).wasClearHistoryCalled());
    }

    @Test
    public void backGoesBackInThePageFirstAndClosesAtItsStart() {
        BrowserManorActvity a = open(true);
        shadowOf(sys(a)).setCanGoBack(true);
        a.onBackPressed();
        assertEquals(1, shadowOf(sys(a)).getGoBackInvocations());
        assertFalse(a.isFinishing());
        shadowOf(sys(a)).setCanGoBack(false);
        a.actionbar.getvUp().performClick();
        assertTrue(a.isFinishing());
    }
}
