package com.yc.klct.utils;

import com.android.base.helper.Pref;

/**
 * Whether the first-open privacy dialog may still show: true until the start-up permissions have
 * been granted once.
 */
public class PolicyHelper {
    private static final String KEY = "show_policy";

    public static boolean shouldShowPolicy() {
        return Pref.getBoolean(KEY, true);
    }

    public static void setShowPolicy(boolean show) {
        Pref.edit().putBoolean(KEY, show).apply();
    }
}
