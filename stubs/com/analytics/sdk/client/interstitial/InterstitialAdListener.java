// Stand-in for the analytics aggregation ad SDK ("JH", ad service, not rebuilt): interstitial events.
package com.analytics.sdk.client.interstitial;

import com.analytics.sdk.client.AdController;
import com.analytics.sdk.client.AdError;

public interface InterstitialAdListener {
    void onAdError(AdError adError);

    void onAdClicked();

    void onAdShow();

    void onAdExposure();

    void onAdDismissed();

    void onAdVideoPlay();

    void onAdVideoComplete();

    void onAdLoaded(AdController controller);
}
