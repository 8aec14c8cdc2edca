// Stand-in for the maker's base library (com.android.base): is a package installed (PackageManager lookup).
package com.android.base.helper;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.base.application.BaseApp;

public class PackageUtils {
    public static boolean isInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            BaseApp.instance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
