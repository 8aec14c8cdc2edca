package com.yc.klct.ad.core.config;

/**
 * The app's ad positions: the request position id each ad load sends to the ad backend.
 */
public class AdPosition {
    public static final int SPLASH = 1;
    public static final int HOT_SPLASH = 2;
    public static final int REWARD_VIDEO = 3;
    /** the template ad of the game overlays */
    public static final int TEMPLATE = 4;
    /** the template ad of the reward overlays */
    public static final int OVERLAY = 5;
    public static final int COIN_DIALOG = 6;
    public static final int REWARD_DIALOG = 7;
    public static final int SCREEN_AD = 8;
    /** the template ad of the Mine screen */
    public static final int MINE = 9;
}
