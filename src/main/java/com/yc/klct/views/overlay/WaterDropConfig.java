/*
 * Settings for the water-drop reward overlay. Of the configs shown, it is the only one with
 * isLimited false, so no count line appears and the watch button has no daily-limit check.
 */
package com.yc.klct.views.overlay;

import com.yc.klct.R;

public class WaterDropConfig implements OverlayConfig {

    @Override
    public String getScene() {
        return "水滴奖励";
    }

    @Override
    public String getTip() {
        return "恭喜获得";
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
        // In GameAdOverlay this also gives the watch button top and bottom margins of 24 and 20 in
        // place of the hidden count line.
        return false;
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
