/*
 * Settings for the treasure-box bubble overlay. Of the configs shown, it is the only one that
 * reports the video as not skippable.
 */
package com.yc.klct.views.overlay;

public class TreasureBubbleConfig implements OverlayConfig {


    @Override
    public String getScene() {
        return "宝箱气泡弹窗";
    }

    @Override
    public String getTip() {
        return "恭喜获得宝箱";
    }

    @Override
    public String getButtonText() {
        return "观看视频获得";
    }

    @Override
    public int getIconRes() {
        // GameAdOverlay passes this 0 straight to setImageResource; GameBoxOverlay never reads the
        // icon.
        return 0;
    }

    @Override
    public boolean isLimited() {
        return true;
    }

    @Override
    public boolean isRewardOnFinish() {
        return true;
    }

    @Override
    public boolean isSkippable() {
        return false;
    }

    @Override
    public boolean isMuted() {
        return true;
    }
}
