// Stand-in for the analytics aggregation ad SDK ("JH", ad service, not rebuilt): shows a loaded interstitial.
package com.analytics.sdk.client;

public interface AdController {
    void showAd();
}
