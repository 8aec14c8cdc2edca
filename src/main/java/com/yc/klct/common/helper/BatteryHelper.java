package com.yc.klct.common.helper;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

public class BatteryHelper {

    /**
     * Whether the system leaves this app out of its battery optimisation (always so before API 23).
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }
}
