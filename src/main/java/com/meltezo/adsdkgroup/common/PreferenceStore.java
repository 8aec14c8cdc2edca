package com.meltezo.adsdkgroup.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltezo.adsdkgroup.AccountManager;

/**
 * The SDK's own shared preferences, on the context AccountManager was started with.
 */
public class PreferenceStore {
    private static final String NAME = "adsdk_preference";

    private static SharedPreferences prefs() {
        return AccountManager.getInstance().getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * The default is the first value given, or 0 when none is.
     */
    public static int getInt(String key, int... def) {
        return prefs().getInt(key, def.length > 0 ? def[0] : 0);
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static SharedPreferences.Editor edit() {
        return prefs().edit();
    }
}
