/*
 * Checks what App start-up leaves behind under Robolectric: the "release" environment in
 * ApiEnvironment and AnalyticsLog, the notification channel, a delayed InitializeService start,
 * and the analytics server URL and crash-report app id. A second test stores an environment and a
 * user, then reruns onCreate to show both are read back.
 */
package com.yc.klct.application;

import android.app.NotificationManager;

import com.android.base.helper.Pref;
import com.android.base.net.ApiEnvironment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tencent.bugly.crashreport.CrashReport;
import com.yc.klct.TestSupport;
import com.yc.klct.component.service.InitializeService;
import com.yc.klct.share.AnalyticsLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsEverything() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertEquals("release", ApiEnvironment.getEnv());
        assertEquals("release", AnalyticsLog.getEnv());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("dragon_notifycation"));
        // No service is started right away; only after 3000 ms of idling is InitializeService
        // started.
        assertNull(shadowOf(app).getNextStartedService());
        TestSupport.idleFor(3000);
        assertEquals(InitializeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(ApiEnvironment.getSensorsUrl(), SensorsDataAPI.sharedInstance().getServerUrl());
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
    }

    @Test
    public void nextStartReadsStoredEnvAndUser() {
        Pref.edit().putString("apiEnv", "test").commit();
        App.user().setAccessKey("klct_42_k").setWxCode("wx").save();
        // Clearing the static App.user makes onCreate rebuild the user from what save() stored;
        // accessKey "klct_42_k" gives userId "42".
        App.user = null;
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("test", ApiEnvironment.getEnv());
        assertEquals("test", AnalyticsLog.getEnv());
        assertEquals("42", App.userId());
        assertFalse(App.isAnonymous());
    }
}
