/*
 * Checks how AdSdk passes the app user to the ad middleware's AccountManager singleton: what
 * initSdk fills in, how refreshSdkUser updates the same object after a login, and when a lost user
 * property is rebuilt. ChannelInfo is initialised before each test because initSdk reports its
 * activeChannel. A BackendServer per test records the download-task config request that initSdk
 * triggers.
 */
package com.yc.klct.ad;

import com.android.base.config.ChannelInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meltezo.adsdkgroup.AccountManager;
import com.meltezo.adsdkgroup.hit.UserProperty;
import com.yc.klct.TestSupport;
import com.yc.klct.application.App;
import com.yc.klct.controller.ad.SplashHotActivity;
import com.yc.klct.share.LocationHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import static com.yc.klct.TestSupport.last;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
        ChannelInfo.initChannel(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initSdkHandsTheUserToTheMiddleware() {
        login();
        AdSdk.initSdk();
        assertSame(RuntimeEnvironment.getApplication(), AccountManager.getInstance().getContext());
        // The user property is turned into JSON with Gson, so its fields are read by their
        // serialised names.
        JsonObject p = new Gson().toJsonTree(AccountManager.getInstance().getUserInfo()).getAsJsonObject();
        assertEquals(Long.parseLong(App.userId()), p.get("userid").getAsLong());
        assertEquals(ChannelInfo.activeChannel, p.get("activeChannel").getAsString());
        assertTrue(p.get("anonymous").getAsBoolean());
        // Location is a two-element array, latitude then longitude.
        assertEquals("[" + LocationHelper.getLatitude() + "," + LocationHelper.getLongitude() + "]", p.get("location").toString());
        assertEquals("com.yc.klct", p.get("vestPackge").getAsString());
        assertTrue(AccountManager.getInstance().isDebug());

        // The config request is sent asynchronously, so it is awaited before its parameters are
        // read.
        TestSupport.waitFor(() -> last(server, "/getDownLoadTaskConfig") != null);
        BackendServer.Request r = last(server, "/getDownLoadTaskConfig");
        assertEquals(App.userId(), r.params.get("userId"));
        // The access key travels as token, and the product is sent as "klct".
        assertEquals(App.user().getAccessKey(), r.params.get("token"));
        assertEquals("klct", r.params.get("product"));
    }

    @Test
    public void refreshSdkUserAfterLoginUpdatesTheUserAndToken() {
        AdSdk.initSdk();
        UserProperty property = AccountManager.getInstance().getUserInfo();
        // Before any login the user id is 0.
        assertEquals(0, property.getUserid());
        login();
        AdSdk.refreshSdkUser();
        // Refreshing updates the existing property in place rather than swapping it for a new
        // object.
        assertSame(property, AccountManager.getInstance().getUserInfo());
        assertEquals(Long.parseLong(App.userId()), property.getUserid());
        assertEquals(App.user().getAccessKey(), AccountManager.getInstance().getToken());
    }

    @Test
    public void ensureSdkReadyInitsAgainOnlyWhenTheUserPropertyIsLost() {
        AdSdk.initSdk();
        UserProperty property = AccountManager.getInstance().getUserInfo();
        // With a property present, ensureSdkReady keeps it as it is.
        AdSdk.ensureSdkReady();
        assertSame(property, AccountManager.getInstance().getUserInfo());

        // Clearing the user info is what isSdkReady reads as not ready.
        AccountManager.getInstance().setUserInfo(null);
        assertFalse(AdSdk.isSdkReady());
        Robolectric.buildActivity(SplashHotActivity.class).setup();
        assertTrue(AdSdk.isSdkReady());
        // Opening SplashHotActivity runs the init again, which builds a new property object.
        assertNotSame(property, AccountManager.getInstance().getUserInfo());
    }

    private void login() {
        // Registers and logs in a new user, leaving the other login fields empty.
        App.user().login(TestSupport.register(), "", "", "", 0, false);
    }
}
