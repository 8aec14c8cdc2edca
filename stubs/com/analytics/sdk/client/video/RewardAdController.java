// Stand-in for the analytics aggregation ad SDK ("JH", ad service, not rebuilt): shows a loaded reward video.
package com.analytics.sdk.client.video;

import android.app.Activity;

public interface RewardAdController {
    void showAd(Activity activity);
}
