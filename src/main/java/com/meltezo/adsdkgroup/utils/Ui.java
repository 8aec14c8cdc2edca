/*
 * Reads the display metrics from AccountManager's context on every call, so that context must be
 * set first.
 */
package com.meltezo.adsdkgroup.utils;

import android.util.DisplayMetrics;

import com.meltezo.adsdkgroup.AccountManager;

public class Ui {
    private static DisplayMetrics metrics() {
        return AccountManager.getInstance().getContext().getResources().getDisplayMetrics();
    }

    /**
     * Screen width in px.
     */
    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int dp2px(int dp) {
        // Rounds half up, e.g. 10 dp at density 2.75 gives 28 px.
        return (int) (dp * metrics().density + 0.5f);
    }
}
