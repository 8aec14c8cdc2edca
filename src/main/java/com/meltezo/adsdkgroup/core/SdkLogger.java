package com.meltezo.adsdkgroup.core;

import android.util.Log;

import com.meltezo.adsdkgroup.c.l;

/**
 * The ad SDK's log. showLog and c.l.a are one switch: a change to either is copied to the other
 * when the switch is next read.
 */
public class SdkLogger {
    private static final String TAG = "AdSdk";
    public static boolean showLog;
    private static boolean seenShowLog;
    private static boolean seenA;

    private static synchronized boolean isShowLog() {
        if (l.a != seenA) {
            showLog = l.a;
        } else if (showLog != seenShowLog) {
            l.a = showLog;
        }
        seenA = l.a;
        seenShowLog = showLog;
        return showLog;
    }

    public static void log(String msg) {
        if (isShowLog()) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
