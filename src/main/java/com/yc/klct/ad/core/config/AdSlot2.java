package com.yc.klct.ad.core.config;

/**
 * A rewarded ad slot of the task hall, reported with its reward (AdApi.reportAward); sent as its id.
 */
public class AdSlot2 {
    /** the sign-in video */
    public static final AdSlot2 AD_TASK_AUTO_SIGN = new AdSlot2(1);

    public final int id;

    private AdSlot2(int id) {
        this.id = id;
    }

    /**
     * The slot a task-hall reward names (its "child" id).
     */
    public static AdSlot2 getCredit(int id) {
        return id == AD_TASK_AUTO_SIGN.id ? AD_TASK_AUTO_SIGN : new AdSlot2(id);
    }
}
