// Stand-in for GroMore (ad service, not rebuilt): interstitial show events.
package com.bytedance.msdk.api.interstitial;

public interface TTInterstitialAdListener {
    void onInterstitialShow();

    void onInterstitialAdClick();

    void onInterstitialClosed();

    void onAdLeftApplication();

    void onAdOpened();
}
