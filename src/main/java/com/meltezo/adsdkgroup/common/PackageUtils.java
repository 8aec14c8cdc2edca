package com.meltezo.adsdkgroup.common;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.meltezo.adsdkgroup.AccountManager;

import java.util.ArrayList;
import java.util.List;

public class PackageUtils {

    /**
     * Package names of the installed apps.
     */
    public static List<String> getInstalledPackages() {
        List<String> names = new ArrayList<>();
        for (PackageInfo info : pm().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }

    /**
     * Package name inside an APK file, or null when the file cannot be read as an APK.
     */
    public static String getApkPackageName(String apkPath) {
        PackageInfo info = pm().getPackageArchiveInfo(apkPath, 0);
        return info == null ? null : info.packageName;
    }

    private static PackageManager pm() {
        return AccountManager.getInstance().getContext().getPackageManager();
    }
}
