package com.yc.klct.sdk.ad.support;

import com.yc.klct.common.share.stats.Analytics;

/**
 * Reward videos watched from the overlays and the task hall, sent as the event "RewardVideo".
 */
public class OverlayStats {

    public static void record() {
        Analytics.send("RewardVideo");
    }

    /**
     * With the overlay's settings for the video.
     */
    public static void report(boolean rewardOnFinish, boolean skippable, boolean clicked, boolean muted, boolean replay) {
        Analytics.send("RewardVideo", "reward_on_finish", rewardOnFinish, "skippable", skippable,
                "clicked", clicked, "muted", muted, "replay", replay);
    }
}
