package com.meltezo.adsdkgroup.core;

import android.util.Log;

/**
 * The ad SDK's log, shown while showLog is on.
 */
public class SdkLogger {
    private static final String TAG = "AdSdk";
    public static boolean showLog;

    public static void log(String msg) {
        if (showLog) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
