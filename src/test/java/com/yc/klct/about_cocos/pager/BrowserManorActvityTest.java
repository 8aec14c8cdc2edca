/*
 * Tests BrowserManorActvity, the web screen opened with "url" and "hasBar" extras. The tests cover
 * bar visibility, page titles, link routing and downloads, the offline view, the reload after
 * login, and back handling. Each test runs against a fresh BackendServer, which serves the apk
 * download used by checkAppLinkAndDownloads.
 */
package com.yc.klct.about_cocos.pager;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yc.klct.R;
import com.yc.klct.application.App;
import com.yc.klct.share.WebLifecycle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import static com.yc.klct.TestSupport.checkAppLinkAndDownloads;
import static com.yc.klct.TestSupport.setOnline;
import static com.yc.klct.TestSupport.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserManorActvityTest {
    /**
     * The url carries userId and accessKey query parameters, which the login test expects to be
     * replaced.
     */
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

    @Test
    public void pageLoadsWithOrWithoutBarTakesItsTitleRoutesLinksAndDownloads() {
        assertEquals(View.GONE, open(false).actionbar.getVisibility());
        BrowserManorActvity a = open(true);
        WebView view = webView(a);
        assertEquals(URL, shadowOf(view).getLastLoadedUrl());
        assertEquals(View.VISIBLE, a.actionbar.getVisibility());
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "任务详情");
        // A title that is itself a url does not replace the earlier real title.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "https://h5.example/p");
        assertEquals("任务详情", a.actionbar.getTitleView().getText().toString());

        WebViewClient client = shadowOf(view).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(view, "https://other.example/q"));
        assertTrue(client.shouldOverrideUrlLoading(view, "ne://bridge"));
        // "dl/b.apk" is fetched from the server at server.url() plus that path.
        checkAppLinkAndDownloads(server, a, "dl/b.apk");
    }

    @Test
    public void offlineViewReloadsThePageOnceOnline() {
        // The device is offline before the screen opens, so the screen shows network_none instead
        // of the page.
        setOnline(false);
        BrowserManorActvity a = open(true);
        View none = a.findViewById(R.id.network_none);
        assertEquals(View.VISIBLE, none.getVisibility());
        webView(a).loadUrl("about:blank");
        // A tap while still offline keeps the view. Only a tap once online hides it and loads URL
        // again, which shows as the last loaded url after about:blank.
        none.performClick();
        assertEquals(View.VISIBLE, none.getVisibility());
        setOnline(true);
        none.performClick();
        assertEquals(View.GONE, none.getVisibility());
        assertEquals(URL, shadowOf(webView(a)).getLastLoadedUrl());
    }

    @Test
    public void loginReloadsWithTheNewKeyAndDropsTheOldHistory() {
        BrowserManorActvity a = open(true);
        App.user().login("klct_55_abc", "", "", "n", 0, false);
        // The page reloads with both parameters swapped: key "klct_55_abc" gives userId=55 and
        // accessKey=klct_55_abc.
        WebLifecycle.onLoginSuccess();
        String url = "https://h5.example/p?userId=55&accessKey=klct_55_abc";
        assertEquals(url, shadowOf(webView(a)).getLastLoadedUrl());
        // History is cleared only when the new page finishes, not at the reload itself.
        assertFalse(shadowOf(webView(a)).wasClearHistoryCalled());
        shadowOf(webView(a)).getWebViewClient().onPageFinished(webView(a), url);
        assertTrue(shadowOf(webView(a)).wasClearHistoryCalled());
    }

    @Test
    public void backGoesBackInThePageFirstAndClosesAtItsStart() {
        BrowserManorActvity a = open(true);
        shadowOf(webView(a)).setCanGoBack(true);
        a.onBackPressed();
        // With page history, back calls goBack once and keeps the screen; without history, the up
        // view finishes the activity.
        assertEquals(1, shadowOf(webView(a)).getGoBackInvocations());
        assertFalse(a.isFinishing());
        shadowOf(webView(a)).setCanGoBack(false);
        a.actionbar.getUpView().performClick();
        assertTrue(a.isFinishing());
    }
}
