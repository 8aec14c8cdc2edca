/*
 * Per-scene settings that the overlays read for the analytics scene, labels, icon, daily limit and
 * reward-video stats flags.
 */
package com.yc.klct.views.overlay;

public interface OverlayConfig {

    String getScene();

    String getTip();

    String getButtonText();

    int getIconRes();

    boolean isLimited();

    boolean isRewardOnFinish();

    boolean isSkippable();

    boolean isMuted();
}
