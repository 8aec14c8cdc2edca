// Stand-in for GroMore (ad service, not rebuilt): the mediation config is at hand at once, so a registered listener is told on the main looper.
package com.bytedance.msdk.api;

import android.os.Handler;
import android.os.Looper;

public class TTMediationAdSdk {

    public static boolean configLoadSuccess() {
        return true;
    }

    public static void registerConfigCallback(final TTSettingConfigCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.configLoad();
            }
        });
    }
}
