/*
 * Reward content with the congratulations headline, a "开心收下" button, no subtitle line and the
 * default crown icon.
 */
package com.yc.klct.views.overlay.reward;

/**
 * 恭喜获得
 */
public class CongratsReward extends RewardItem {
    public CongratsReward(String amount, int type) {
        super(amount, type);
    }

    @Override
    public String getHeadline() {
        return "恭喜获得";
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getButtonText() {
        return "开心收下";
    }
}
