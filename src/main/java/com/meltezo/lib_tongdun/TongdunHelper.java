package com.meltezo.lib_tongdun;

import android.content.Context;

/**
 * Start-up entry for Tongdun: a failure to start must not stop the app's start-up.
 */
public class TongdunHelper {

    public static void init(Context context, boolean retry) {
        try {
            TongdunManager.init(context, retry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
