package com.yc.klct.sdk.ad.callback;

public interface SplashCallback {
    void onAdClicked();

    /** skipped, timed out or failed while showing */
    void onAdFinished();
}
