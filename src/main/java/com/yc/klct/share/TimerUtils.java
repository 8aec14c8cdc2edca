/*
 * Cancels a CountDownTimer when one is given, so callers may pass null.
 */
package com.yc.klct.share;

import android.os.CountDownTimer;

public class TimerUtils {
    public static void cancelTimer(CountDownTimer countDownTimer) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
