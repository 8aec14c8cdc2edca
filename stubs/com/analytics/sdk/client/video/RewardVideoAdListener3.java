// Stand-in for the analytics aggregation ad SDK ("JH", ad service, not rebuilt): reward video events.
package com.analytics.sdk.client.video;

import android.app.Activity;
import android.view.View;

import com.analytics.sdk.client.AdError;

public interface RewardVideoAdListener3 {
    void onAdError(AdError error);

    void onAdClicked();

    void onAdExposure();

    void onAdShow();

    void onAdVideoCompleted();

    void onAdDismissed();

    void onAdLoaded(RewardAdController controller);

    void onReward();

    View getSkipView(Activity activity);

    void onVideoCached(RewardAdController controller);
}
