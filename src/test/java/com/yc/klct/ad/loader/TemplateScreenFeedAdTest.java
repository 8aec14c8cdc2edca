/*
 * Checks three loaders that place ads inside the app, TemplateAdLoader (a banner in a slot),
 * ScreenAdLoader (an insert shown as a dialog) and FeedAdLoader (a template in a container),
 * against a local BackendServer under Robolectric. Each test routes success data into ads and
 * failure messages into errors, waits for a result, then checks the view tree, container
 * visibility and the exposure and close tracking the server saw. bannerView() reaches into the
 * first loaded ad's entity, a TTBannerViewAd, so a test can compare the view a loader added with
 * the banner view that entity holds.
 */
package com.yc.klct.ad.loader;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.banner.TTBannerViewAd;
import com.meltezo.adsdkgroup.model.CAdData;
import com.yc.klct.TestSupport;
import com.yc.klct.ad.core.config.AdPosition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static com.yc.klct.TestSupport.hits;
import static com.yc.klct.TestSupport.last;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TemplateScreenFeedAdTest {
    private BackendServer server;
    private Activity activity;
    private FrameLayout container;
    private final List<CAdData> ads = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    @Before
    public void setUp() {
        server = BackendServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void templateBannerIsDrawnInTheSlotAndItsCloseEmptiesIt() {
        // The 600 x 100 size is passed on: the config request carries kind "ad" and width "600".
        TemplateAdLoader.create(activity, "我的页静态图", 0, container, AdPosition.MINE, 600, 100)
                .setSuccessCallback(ads::add).setFailCallback(errors::add).load(true);
        TestSupport.waitFor(() -> ads.size() == 1);
        // Render type 3, and the slot's child is exactly the entity's banner view, not a wrapper
        // around it.
        assertEquals(3, ads.get(0).getRenderType());
        ViewGroup banner = (ViewGroup) container.getChildAt(0);
        assertSame(bannerView(), banner);
        assertEquals(View.VISIBLE, container.getVisibility());
        TestSupport.waitFor(() -> hits(server, "exposure") == 1);
        assertEquals("ad", last(server, "/getAdConfig").params.get("kind"));
        assertEquals("600", last(server, "/getAdConfig").params.get("width"));

        // Clicking the banner's first child hides the whole container (GONE) and reports one
        // close.
        banner.getChildAt(0).performClick();
        assertEquals(View.GONE, container.getVisibility());
        TestSupport.waitFor(() -> hits(server, "close") == 1);
    }

    @Test
    public void screenAdShowsTheInsertOverThePage() {
        ScreenAdLoader.create(activity, "screen", 0, AdPosition.SCREEN_AD, 0, 0)
                .setSuccessCallback(ads::add).setFailCallback(errors::add).load();
        TestSupport.waitFor(() -> ads.size() == 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TestSupport.waitFor(() -> hits(server, "exposure") == 1);
        assertEquals(1069, ads.get(0).getAdType());
        // Dismissing the insert dialog is what gets reported as the close.
        dialog.dismiss();
        TestSupport.waitFor(() -> hits(server, "close") == 1);
    }

    @Test
    public void feedAdDrawsItsTemplateInTheContainer() {
        // The feed loader places the entity's banner view as the container's only child.
        FeedAdLoader.create(activity, "feed", 0, container, AdPosition.TEMPLATE, 640, 100)
                .setSuccessCallback(ads::add).setFailCallback(errors::add).load(false);
        TestSupport.waitFor(() -> ads.size() == 1);
        assertEquals(1, container.getChildCount());
        assertSame(bannerView(), container.getChildAt(0));
    }

    @Test
    public void noAdHidesTheSlotAndReachesTheFailCallback() {
        // One 404 route fails all three loaders: each fail callback fires, both slot containers
        // become GONE, and no success data arrives.
        server.route("getAdConfig", r -> server.fail(404, "no ad"));
        FrameLayout feed = new FrameLayout(activity);
        TemplateAdLoader.create(activity, "t", 0, container, AdPosition.MINE, 600, 100)
                .setSuccessCallback(ads::add).setFailCallback(errors::add).load(true);
        FeedAdLoader.create(activity, "f", 0, feed, AdPosition.TEMPLATE, 600, 100)
                .setSuccessCallback(ads::add).setFailCallback(errors::add).load(false);
        ScreenAdLoader.create(activity, "s", 0, AdPosition.SCREEN_AD, 0, 0)
                .setSuccessCallback(ads::add).setFailCallback(errors::add).load();
        // The failures arrive asynchronously, so the test waits for all three before checking.
        TestSupport.waitFor(() -> errors.size() == 3);
        assertTrue(errors.get(0), errors.get(0).contains("no ad"));
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(View.GONE, feed.getVisibility());
        assertTrue(ads.isEmpty());
    }

    private View bannerView() {
        return ((TTBannerViewAd) ads.get(0).getAdEntity()).getBannerView();
    }
}
