package com.meltezo.adsdkgroup.core;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Crash-report start-up: Bugly under the app's Bugly app id, in debug mode for a debuggable build.
 * Without an application or an app id nothing is started.
 */
public class CrashReportHelper {

    public static void init(Application application, String buglyAppId) {
        if (application == null || TextUtils.isEmpty(buglyAppId)) {
            return;
        }
        boolean debug = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        CrashReport.initCrashReport(application, buglyAppId, debug);
    }
}
