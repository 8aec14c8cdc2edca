package com.yc.klct.common.helper;

import com.android.base.helper.Pref;

/**
 * The daily sign-in reminder the task hall's "open-sign" turns on and off (kept in Pref).
 */
public class SignStatus {
    public static String signKey = "sign_remind";

    public static boolean isSigned(String key) {
        return Pref.getBoolean(key, false);
    }

    public static void clearSigned(String key) {
        Pref.edit().remove(key).apply();
    }

    public static void markSigned() {
        Pref.edit().putBoolean(signKey, true).apply();
    }
}
