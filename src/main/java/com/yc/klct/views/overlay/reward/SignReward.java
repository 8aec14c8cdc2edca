/*
 * Reward content for a successful sign-in: fixed headline and button text, no subtitle, and a
 * sign-in top image in place of the default crown icon.
 */
package com.yc.klct.views.overlay.reward;

import com.yc.klct.R;

public class SignReward extends RewardItem {
    public SignReward(String amount, int type) {
        super(amount, type);
    }

    @Override
    public String getHeadline() {
        return "签到成功";
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getButtonText() {
        return "开心收下";
    }

    @Override
    public int getCrownIcon() {
        return R.mipmap.overlay_sign_top;
    }
}
