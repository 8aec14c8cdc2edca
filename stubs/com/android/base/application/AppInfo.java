// Stand-in for the maker's base library (com.android.base): app identity read from the manifest's meta-data and PackageManager.
package com.android.base.application;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Meta-data keys read from the application element: APP_ID, APP_PRODUCT, PKG_ID, CHANNEL_PREFIX, BUGLY_APP_ID.
 * Absent keys fall back to: app id = package name, product = last segment of the package name, pkgId = "1",
 * channel prefix = "", Bugly id = "".
 */
public class AppInfo {
    private static AppInfo instance;

    private String appId;
    private String appName;
    private String versionName;
    private String product;
    private String pkgId;
    private String channelPrefix;
    private String buglyAppId;

    public static AppInfo get() {
        if (instance == null) {
            Loader.load();
        }
        return instance;
    }

    public static AppInfo getInstance() {
        return get();
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getProduct() {
        return product;
    }

    public String getPkgId() {
        return pkgId;
    }

    public String getChannelPrefix() {
        return channelPrefix;
    }

    public String getBuglyAppId() {
        return buglyAppId;
    }

    public static class Loader {
        public static void load() {
            Context context = BaseApp.instance();
            String packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            AppInfo info = new AppInfo();
            Bundle meta = null;
            try {
                ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                meta = ai.metaData;
                info.appName = String.valueOf(pm.getApplicationLabel(ai));
                PackageInfo pi = pm.getPackageInfo(packageName, 0);
                info.versionName = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                info.appName = packageName;
            }
            if (meta == null) {
                meta = new Bundle();
            }
            info.appId = read(meta, "APP_ID", packageName);
            info.product = read(meta, "APP_PRODUCT", packageName.substring(packageName.lastIndexOf('.') + 1));
            info.pkgId = read(meta, "PKG_ID", "1");
            info.channelPrefix = read(meta, "CHANNEL_PREFIX", "");
            info.buglyAppId = read(meta, "BUGLY_APP_ID", "");
            instance = info;
        }

        // Numeric-looking values in the manifest arrive as Integer, so any value is read as text.
        private static String read(Bundle meta, String key, String def) {
            Object value = meta.get(key);
            return value == null ? def : String.valueOf(value);
        }
    }
}
