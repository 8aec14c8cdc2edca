package com.meltezo.adsdkgroup.model;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lechuan.midunovel.view.FoxWallView;
import com.meltezo.adsdkgroup.AccountManager;
import com.meltezo.adsdkgroup.activity.ApiRewardVideoActivity;
import com.meltezo.adsdkgroup.activity.ReadTaskActivity;
import com.meltezo.adsdkgroup.callback.AdLoadCallback;
import com.meltezo.adsdkgroup.callback.UrlHandleListener;
import com.meltezo.adsdkgroup.config.BaseAdRequestConfig;
import com.meltezo.adsdkgroup.listener.AdListener;
import com.meltezo.adsdkgroup.loader.SdkAdLoader;
import com.meltezo.adsdkgroup.model.jsad.JsAdWebView;
import com.meltezo.adsdkgroup.model.other.TuiaBuoyAd;
import com.meltezo.adsdkgroup.model.video.CAdRewardZK;
import com.meltezo.adsdkgroup.utils.HashUtils;
import com.yc.klct.TestSupport;
import com.yc.klct.ad.AdSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static com.yc.klct.TestSupport.last;
import static com.yc.klct.TestSupport.sent;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdModelsTest {
    private BackendServer server;
    private Activity activity;
    /**
     * Each listener callback appends one entry here. Because the test instance is per test, the
     * list starts empty every time.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        server = BackendServer.start();
        AdSdk.initSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void jsAdTakesThePageAnswerAsTheAdAndFiresItsTracking() throws Exception {
        // The permission and device id let the SDK read the device id. The exposure check below
        // expects this id, hashed, in the tracking request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        JsAdWebView web = new JsAdWebView(activity);
        ShadowWebView page = shadowOf((android.webkit.WebView) web.getView());
        web.loadAd("app-1", new Recorded<JsAdWebView>());
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().endsWith("&appId=app-1"));

        // The page signals readiness through this URL. The client consumes it (returns true), and
        // the native side then evaluates JavaScript asking the page for loadAd, which is why the
        // escaped "func":"loadAd" shows up.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading((android.webkit.WebView) web.getView(), "adsdk://jsInit?state=1"));
        assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript().contains("\\\"func\\\":\\\"loadAd\\\""));
        String track = server.url() + "adTrack?adId=7&event=js&imei=__IMEI2__";
        Object nativeSide = page.getJavascriptInterface("AdSdkNative");
        Method send = nativeSide.getClass().getMethod("send", String.class, String.class);
        send.setAccessible(true);
        // Calls the bridge's send method by reflection, as the page would. The data field is
        // itself a JSON string, hence the double escaping, and holds one exposure tracking URL.
        send.invoke(nativeSide, "{\"func\":\"loadAd\",\"params\":{\"adType\":\"1\",\"data\":"
                + "\"{\\\"eventTracking\\\":{\\\"exposure\\\":{\\\"urls\\\":[\\\"" + track + "\\\"]}}}\"}}", "");
        // The answer is handled asynchronously, so wait for the load callback before reading the
        // ad.
        TestSupport.waitFor(() -> events.size() == 1);
        assertEquals("[load]", events.toString());
        assertEquals(track, web.getAd().eventTracking.exposure.urls.get(0));

        web.report(JsAdWebView.ACTION_EXPOSURE);
        assertTrue(page.getLastEvaluatedJavascript().contains("report"));
        // The tracking URL carries the __IMEI2__ macro. The assertion shows it reaches the server
        // replaced by HashUtils.encode of the device id.
        TestSupport.waitFor(() -> last(server, "/adTrack") != null);
        assertEquals(HashUtils.encode("860000000000001"), last(server, "/adTrack").params.get("imei"));

        // state=0 is reported through onAdFail as "js init fail".
        page.getWebViewClient().shouldOverrideUrlLoading((android.webkit.WebView) web.getView(), "adsdk://jsInit?state=0");
        assertEquals("[load, js init fail]", events.toString());

        // The attribute-set constructor, used when inflating, must wire the same client, so its
        // failure adds a third entry.
        JsAdWebView inflated = new JsAdWebView(activity, Robolectric.buildAttributeSet().build());
        inflated.loadAd("app-2", new Recorded<JsAdWebView>());
        android.webkit.WebView view = (android.webkit.WebView) inflated.getView();
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "adsdk://jsInit?state=0"));
        assertEquals("[load, js init fail, js init fail]", events.toString());
    }

    @Test
    public void tuiaBuoyFillsItsContainerAndItsClickIsHit() {
        SdkAdLoader.loadAd(activity, new BaseAdRequestConfig.Builder().setRequestPosId(1).build(), new Recorded<CAdData>());
        TestSupport.waitFor(() -> !events.isEmpty());
        FrameLayout container = new FrameLayout(activity);
        new TuiaBuoyAd(activity, container, 12, "task").render();
        // The buoy renders asynchronously. Waiting for a click listener ensures the click below is
        // handled.
        TestSupport.waitFor(() -> container.getChildAt(0).hasOnClickListeners());
        assertTrue(container.getChildAt(0) instanceof FoxWallView);
        container.getChildAt(0).performClick();
        // The click is reported as app_click, with the page given to the constructor and the
        // expected name.
        TestSupport.waitFor(() -> last(server, "/hitAd") != null && "app_click".equals(last(server, "/hitAd").params.get("event")));
        assertEquals("task", last(server, "/hitAd").params.get("page"));
        assertEquals("推啊", last(server, "/hitAd").params.get("name"));
    }

    @Test
    public void apiVideoUrlPlaysTheVideoAndAnswersAfterItsReward() {
        // This config makes the video URL open ApiRewardVideoActivity, which started() checks.
        server.route("getAdConfig", r -> "{\"code\":0,\"adId\":1022000005,\"adType\":1022,\"posId\":\"api\",\"ecpm\":50}");
        assertTrue(AccountManager.getInstance().handleUrl(activity, "adsdk://video?posId=5&adPage=task", listener()));
        ActivityController<ApiRewardVideoActivity> video = started(ApiRewardVideoActivity.class);
        // Nothing is reported within 14 s. After 2 s more, closing reports success, so the reward
        // is earned between 14 and 16 s of playback.
        TestSupport.idleFor(14000);
        assertTrue(events.isEmpty());
        TestSupport.idleFor(2000);
        close(video);
        assertEquals("[success]", events.toString());
        TestSupport.waitFor(() -> hit("video_end") != null);
        // The video_end hit takes posId and adPage from the URL and marks the reward as real.
        assertEquals("true", hit("video_end").params.get("realReward"));
        assertEquals("5", hit("video_end").params.get("posId"));
        assertEquals("task", hit("video_end").params.get("adPage"));
    }

    @Test
    public void videoClosedBeforeItsEndAnswersTheWebPageWithAnError() {
        server.route("getAdConfig", r -> "{\"code\":0,\"adId\":1022000005,\"adType\":1022,\"posId\":\"api\"}");
        AccountManager.getInstance().handleUrl(activity, "adsdk://video?posId=5", new AdListener() {
            @Override
            public void onAdClosed() {
                events.add("closed");
            }

            @Override
            public void onAdError(int code) {
                events.add("error " + code);
            }
        });
        // Closing at once gives only "error 3". onAdClosed is not called.
        close(started(ApiRewardVideoActivity.class));
        assertEquals("[error 3]", events.toString());
    }

    @Test
    public void zkRewardIsGivenAfterReadingItsTime() {
        server.route("getAdConfig", r -> "{\"code\":0,\"adId\":100000005,\"adType\":100,\"posId\":\"zk\"}");
        AccountManager.getInstance().handleUrl(activity, "adsdk://video?posId=5&adPage=read", listener());
        ActivityController<ReadTaskActivity> read = started(ReadTaskActivity.class);
        // After 30 s the bar still shows its reading countdown. After 2 s more it reads as
        // claimed.
        TestSupport.idleFor(30000);
        // Path from content to the page root, then its top container, whose first child is the
        // status bar text.
        ViewGroup top = (ViewGroup) ((ViewGroup) ((ViewGroup) read.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        TextView bar = (TextView) top.getChildAt(0);
        assertTrue(bar.getText().toString(), bar.getText().toString().startsWith("阅读"));
        TestSupport.idleFor(2000);
        assertEquals("奖励已领取", bar.getText().toString());
        close(read);
        assertEquals("[success]", events.toString());
        TestSupport.waitFor(() -> hit("click") != null && hit("video_end") != null);

        // Showing the ad from a fragment with no activity must start nothing, so the host's
        // started-intent queue stays empty.
        new CAdRewardZK(new AdEntity.AdExt(), new BaseAdRequestConfig.Builder().build()).showAd(new Fragment());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void handleUrlLeavesOtherUrlsAndRefusesUnknownAdUrls() {
        // An ordinary URL is left to the caller (false, no callback). An unknown adsdk action is
        // consumed (true) but answered with error 1, and no screen opens.
        assertFalse(AccountManager.getInstance().handleUrl(activity, server.url() + "task.html", listener()));
        assertTrue(AccountManager.getInstance().handleUrl(activity, "adsdk://ad-action?type=3", listener()));
        assertEquals("[error 1]", events.toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Records a successful load as "load" and a failure as its message.
     */
    private class Recorded<T> implements AdLoadCallback<T> {
        @Override
        public void onAdLoad(T ad) {
            events.add("load");
        }

        @Override
        public void onAdFail(String msg) {
            events.add(msg);
        }
    }

    private UrlHandleListener listener() {
        return new UrlHandleListener() {
            @Override
            public void onSuccess() {
                events.add("success");
            }

            @Override
            public void onError(int code) {
                events.add("error " + code);
            }
        };
    }

    /**
     * Polls the host's started-intent queue until the SDK starts a screen and checks its class. It
     * then builds that screen from the same intent, so the screen sees the extras.
     */
    private <T extends Activity> ActivityController<T> started(Class<T> type) {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it took from the queue.
        TestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup();
    }

    /**
     * Clicks every "×" text under the content root, then checks that the screen is finishing. It
     * runs the rest of the lifecycle so teardown callbacks fire.
     */
    private void close(ActivityController<? extends Activity> page) {
        ViewGroup root = (ViewGroup) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            closeIn(root.getChildAt(i));
        }
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
    }

    /**
     * Depth-first search through the view tree. Each matching TextView is clicked.
     */
    private static void closeIn(android.view.View v) {
        if (v instanceof TextView && "×".contentEquals(((TextView) v).getText())) {
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                closeIn(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private BackendServer.Request hit(String event) {
        // The last /hitAd request with this event, or null if none was sent.
        return sent(server, "/hitAd").stream().filter(r -> event.equals(r.params.get("event"))).reduce((x, y) -> y).orElse(null);
    }
}
