package com.yc.klct.ad.core.config;

/**
 * A rewarded ad slot of the task hall, reported with its reward (AdApi.reportAward); sent as its id.
 */
public class AdSlot {
    /** the sign-in video */
    public static final AdSlot AD_TASK_AUTO_SIGN = new AdSlot(1);

    public final int id;

    private AdSlot(int id) {
        this.id = id;
    }

    /**
     * The slot a task-hall reward names (its "child" id).
     */
    public static AdSlot getCredit(int id) {
        return id == AD_TASK_AUTO_SIGN.id ? AD_TASK_AUTO_SIGN : new AdSlot(id);
    }
}
