// Stand-in for the maker's base library (com.android.base): is WeChat installed.
package com.android.base.helper;

public class PackageHelper {
    public static boolean isWechatInstalled() {
        return PackageUtils.isInstalled("com.tencent.mm");
    }
}
