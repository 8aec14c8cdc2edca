// Stand-in for the maker's base library (com.android.base): switchable logcat logging.
package com.android.base.helper;

import android.util.Log;

public class Logger {
    private static final String TAG = "Logger";
    private static boolean enabled;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void log(Object... args) {
        if (!enabled) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(arg instanceof Object[] ? java.util.Arrays.toString((Object[]) arg) : String.valueOf(arg));
        }
        Log.d(TAG, sb.toString());
    }

    public static void debug(String msg) {
        d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void error(String msg) {
        if (enabled) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
