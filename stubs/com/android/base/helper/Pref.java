// Stand-in for the maker's base library (com.android.base): SharedPreferences access and JSON-stored Rememberable objects.
package com.android.base.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.base.application.BaseApp;

import java.lang.reflect.Constructor;

/**
 * Reads take an optional default as varargs (missing: "", false, 0). Rememberable objects are stored as
 * Gson JSON under their getStorageKey().
 */
public class Pref {
    public interface Rememberable {
        String getStorageKey();
    }

    private static SharedPreferences prefs() {
        return BaseApp.instance().getSharedPreferences("base_pref", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor edit() {
        return prefs().edit();
    }

    public static String getString(String key, String... def) {
        return prefs().getString(key, def.length > 0 ? def[0] : "");
    }

    public static boolean getBoolean(String key, boolean... def) {
        return prefs().getBoolean(key, def.length > 0 && def[0]);
    }

    public static int getInt(String key, int... def) {
        return prefs().getInt(key, def.length > 0 ? def[0] : 0);
    }

    public static <T extends Rememberable> T remember(T obj) {
        prefs().edit().putString(obj.getStorageKey(), JsonUtils.toJson(obj)).apply();
        return obj;
    }

    public static <T> T recall(Class<T> clazz) {
        String json = prefs().getString(keyOf(clazz), null);
        if (json == null) {
            return null;
        }
        try {
            return JsonUtils.fromJson(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> T get(Class<T> clazz) {
        return recall(clazz);
    }

    public static void forget(Rememberable obj) {
        prefs().edit().remove(obj.getStorageKey()).apply();
    }

    public static void forget(Class<?> clazz) {
        prefs().edit().remove(keyOf(clazz)).apply();
    }

    // The key comes from a blank instance's getStorageKey(); a class without a no-arg constructor uses its name.
    private static String keyOf(Class<?> clazz) {
        if (Rememberable.class.isAssignableFrom(clazz)) {
            try {
                Constructor<?> c = clazz.getDeclaredConstructor();
                c.setAccessible(true);
                return ((Rememberable) c.newInstance()).getStorageKey();
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return clazz.getName();
    }
}
