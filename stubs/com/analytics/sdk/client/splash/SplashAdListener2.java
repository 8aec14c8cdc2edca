// Stand-in for the analytics aggregation ad SDK ("JH", ad service, not rebuilt): splash events; a class, since its users call super.onAdTick and super.onAdSkip.
package com.analytics.sdk.client.splash;

import com.analytics.sdk.client.AdError;

public abstract class SplashAdListener2 {
    public abstract void onAdShow();

    public abstract void onAdExposure();

    public abstract void onAdDismissed();

    public abstract void onAdClicked();

    public abstract void onAdError(AdError adError);

    public void onAdTick(long millisUntilFinished) {
    }

    public void onAdSkip() {
    }
}
