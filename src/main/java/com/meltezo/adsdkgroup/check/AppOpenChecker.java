package com.meltezo.adsdkgroup.check;

import android.os.SystemClock;

/**
 * An "open that app" task check: after start(seconds) the check is pending until that many
 * seconds have passed.
 */
public class AppOpenChecker {
    private static long endTime;

    public static void start(int seconds) {
        endTime = SystemClock.elapsedRealtime() + seconds * 1000L;
    }

    public static boolean isPending() {
        return SystemClock.elapsedRealtime() < endTime;
    }
}
