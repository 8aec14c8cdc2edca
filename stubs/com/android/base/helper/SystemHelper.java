// Stand-in for the maker's base library (com.android.base): notification switch and installed-app checks.
package com.android.base.helper;

import androidx.core.app.NotificationManagerCompat;

import com.android.base.application.BaseApp;

public class SystemHelper {
    public static boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(BaseApp.instance()).areNotificationsEnabled();
    }

    public static boolean isAppInstalled(String packageName) {
        return PackageUtils.isInstalled(packageName);
    }
}
