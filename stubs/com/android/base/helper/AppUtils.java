// Stand-in for the maker's base library (com.android.base): is a package installed.
package com.android.base.helper;

public class AppUtils {
    public static boolean isAppInstalled(String packageName) {
        return PackageUtils.isInstalled(packageName);
    }
}
