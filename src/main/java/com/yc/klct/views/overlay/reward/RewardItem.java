/*
 * Base for the reward content shown in the overlays. Subclasses supply the headline, the subtitle
 * (null hides it) and the button text, while type picks the unit text and icon.
 */
package com.yc.klct.views.overlay.reward;

import com.yc.klct.R;

public abstract class RewardItem {
    /**
     * Kept as text; the overlays use its length as the end of the highlighted span.
     */
    public String amount;
    public int type;

    public RewardItem(String amount, int type) {
        this.amount = amount;
        this.type = type;
    }

    public abstract String getHeadline();

    public abstract String getSubtitle();

    /**
     * Types 1 and 2 have a unit; any other type gives null here and icon 0 below.
     */
    public final String getUnit() {
        if (1 == type) {
            return "活跃值";
        }
        if (2 == type) {
            return "能量值";
        }
        return null;
    }

    public final int getIconRes() {
        return 1 == type ? R.mipmap.ic_active_user : (2 == type ? R.mipmap.ic_trip_coin : 0);
    }

    public abstract String getButtonText();

    public int getCrownIcon() {
        return R.mipmap.ic_reward_crown;
    }

}
