package com.yc.klct.share;

/**
 * Colours of the turning gradient frame around the overlays' ads (GradientCycler).
 */
public class ThemeColors {
    public static final int GRADIENT_START = 0xFFFFE66D;
    public static final int GRADIENT_CENTER = 0xFFFF9F43;
    public static final int GRADIENT_END = 0xFFFF5E57;
}
