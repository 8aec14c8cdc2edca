package com.yc.klct.sdk.ad.callback;

/**
 * A reward video's reward is granted.
 */
public interface RewardCallback {
    void onReward();
}
