/*
 * Runs SplashActivity under Robolectric against a local BackendServer, from launch to the screen
 * it opens next. Helpers set up the state: knownWechatUser saves a user bound to WeChat with
 * permissions already granted, allow answers the permission prompt as a user who agrees, and
 * nextAfterWait checks the timed hand-off when no ad is shown. The ui-status booleans sent through
 * BridgeCallbacks are collected in uiStatus, and the controller is kept in a field so that
 * tearDown destroys the screen before stopping the server.
 */
package com.yc.klct.about_cocos.pager;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.base.config.ChannelInfo;
import com.android.base.helper.Pref;
import com.meltezo.adsdkgroup.AccountManager;
import com.yc.klct.R;
import com.yc.klct.TestSupport;
import com.yc.klct.application.App;
import com.yc.klct.common.BridgeCallbacks;
import com.yc.klct.remote.report.UserApi;
import com.yc.klct.share.PrivacyUrls;
import com.yc.klct.utils.PolicyHelper;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.BackendServer;

import static com.yc.klct.TestSupport.sent;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Boolean> uiStatus = new ArrayList<>();
    private ActivityController<SplashActivity> controller;
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
        // Records the status_ui_for_bundle value of each bundle passed to the bridge listener, in
        // the order they arrive.
        BridgeCallbacks.listener = b -> uiStatus.add(b.getBoolean("status_ui_for_bundle"));
    }

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
        server.stop();
    }

    private SplashActivity launch() {
        controller = Robolectric.buildActivity(SplashActivity.class).setup();
        return controller.get();
    }

    /** Answers the permission prompt as a user who allows it. */
    private void allow(Activity a) {
        ShadowActivity sa = shadowOf(a);
        TestSupport.waitFor(() -> sa.getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest req = sa.getLastRequestedPermission();
        shadowOf(app).grantPermissions(req.requestedPermissions);
        // Drops any activity started so far, so that the later next-screen check sees only what
        // follows the permission result.
        sa.getNextStartedActivity();
        // A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED for each
        // requested permission.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[req.requestedPermissions.length]);
    }

    /** Waits for the splash decision, checks the 800 ms wait (no ad), and returns the screen opened next. */
    private Intent nextAfterWait(Activity a, int splashTimes) {
        // The splash-count pref going above its old value marks the point where the decision has
        // been made and the 800 ms wait begins.
        TestSupport.waitFor(() -> Pref.getInt("showSplashTimes", 0) > splashTimes);
        // After 799 ms nothing may have started. One more millisecond reaches 800, when the screen
        // finishes and opens the next one.
        TestSupport.idleFor(799);
        assertNull(shadowOf(a).peekNextStartedActivity());
        TestSupport.idleFor(1);
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity();
    }

    /** A user bound to WeChat by an earlier run, who allowed the permissions then. */
    private void knownWechatUser(int splashTimes) {
        // Binds through the real API to get a server-issued access key, so that the launch
        // refreshes a genuine account.
        String key = TestSupport.call(UserApi.getInstance().bindWechat("wx-code")).accessKey;
        App.user().setWxCode("wx-code").setAccessKey(key).save();
        PolicyHelper.setShowPolicy(false);
        Pref.edit().putInt("showSplashTimes", splashTimes).apply();
        // Granting these three permissions in advance means the launch makes no permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void knownUserIsRefreshedAndSeesTheSplashAdThenTheGame() {
        knownWechatUser(1);
        SplashActivity a = launch();
        ViewGroup box = a.findViewById(R.id.layout_splash_container);
        TestSupport.waitFor(() -> box.getChildCount() > 0);
        assertTrue(sent(server, "/user/register").isEmpty());
        // Launch refreshes the user from the server and does not register a new one.
        assertEquals("微信用户100001", App.user().getDisplayName());
        assertEquals(App.user().getAccessKey(), AccountManager.getInstance().getToken());
        // The splash count rises from 1 to 2 on this launch.
        assertEquals(2, Pref.getInt("showSplashTimes", 0));
        assertEquals(List.of(true), uiStatus);
        assertTrue(Pref.getBoolean("ui_status", false));
        // The splash ad fills its container first. The game opens only after 5 s of idling.
        TestSupport.idleFor(5000);
        assertEquals(AppActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storeChannelUnderReviewShowsTheDialogAndSkipsTheSplashAd() {
        server.reviewVersion = "1.0.0";
        // Review mode is set up from both sides: the server reports 1.0.0 as the version under
        // review, and the package meta-data marks the klct_oppo store channel.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("CHANNEL", "klct_oppo");
        // ChannelInfo.channelName is static and is changed by this setup, so it is saved here and
        // restored in finally to keep it from leaking into other tests.
        String channel = ChannelInfo.channelName;
        knownWechatUser(5);
        PolicyHelper.setShowPolicy(true);
        try {
            SplashActivity a = launch();
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
            Intent next = nextAfterWait(a, 5);
            // Under review no splash ad is added, the count must pass 5, and the bridge receives a
            // single false.
            assertEquals(0, ((ViewGroup) a.findViewById(R.id.layout_splash_container)).getChildCount());
            assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(List.of(false), uiStatus);
            assertFalse(Pref.getBoolean("ui_status", false));
        } finally {
            ChannelInfo.channelName = channel;
        }
    }

    @Test
    public void newInstallWithALocationFixUploadsItOnceADay() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.3);
        fix.setTime(System.currentTimeMillis());
        // A fresh GPS fix must be available before launch, so that it is uploaded on the first
        // run.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        PolicyHelper.setShowPolicy(false);
        SplashActivity a = launch();
        allow(a);
        Intent next = nextAfterWait(a, 0);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        BackendServer.Request lbs = sent(server, "/user/lbs").get(0);
        assertEquals("30.5", lbs.params.get("lat"));
        // The upload stores today's day of the year, which limits uploads to one per day.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), Pref.getInt("lbs_dayOfYear"));
    }

    @Test
    public void registerFailureIsRetriedOnceSilently() {
        // Every register request fails with code 500 and the message that the test then expects as
        // a toast.
        server.route("user/register", r -> server.fail(500, "服务繁忙"));
        PolicyHelper.setShowPolicy(false);
        SplashActivity a = launch();
        allow(a);
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("服务繁忙", ShadowToast.getTextOfLatestToast());
        // The failure is retried exactly once, giving two register requests and only one toast.
        // After another second there is still one toast and the screen stays open.
        assertEquals(2, sent(server, "/user/register").size());
        TestSupport.idleFor(1000);
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(a.isFinishing());
    }

    @Test
    public void privacyDialogLinksOpenTheWebPages() {
        SplashActivity a = launch();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        Spanned spanned = (Spanned) text.getText();
        // The agreement link is the first clickable span and the privacy link the second. The test
        // depends on that order.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        links[0].onClick(text);
        assertEquals(PrivacyUrls.agreementUrl(), shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        links[1].onClick(text);
        assertEquals(PrivacyUrls.privacyUrl(), shadowOf(a).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void secondBackWithinOneSecondLeaves() {
        SplashActivity a = launch();
        // The first back press shows a toast. A second press within a second finishes the splash
        // screen.
        a.onBackPressed();
        assertEquals("再按一次返回退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
