/*
 * Settings for the timed-claim overlay: a water-drop icon, a tip equal to the scene name, and true
 * for all three video stats flags.
 */
package com.yc.klct.views.overlay;

import com.yc.klct.R;

/**
 * 定时领取弹窗
 */
public class TimedClaimConfig implements OverlayConfig {

    @Override
    public String getScene() {
        return "定时领取";
    }

    @Override
    public String getTip() {
        return "定时领取";
    }

    @Override
    public String getButtonText() {
        return "观看视频翻倍";
    }

    @Override
    public int getIconRes() {
        return R.mipmap.ic_water_drop;
    }

    @Override
    public boolean isLimited() {
        // True makes the overlays show the remaining-count line and refuse the video when
        // remainingTimes parses to zero or less.
        return true;
    }

    @Override
    public boolean isRewardOnFinish() {
        return true;
    }

    @Override
    public boolean isSkippable() {
        return true;
    }

    @Override
    public boolean isMuted() {
        return true;
    }
}
