package com.yc.klct.common;

import android.os.Bundle;

import com.android.base.helper.Logger;
import com.yc.klct.theme.AccentColorProvider;
import com.yc.klct.theme.ColorProvider;

/**
 * What the native screens hand over to the game's side: the review switch at every start
 * (listener) and the theme colour of the guide buttons (getInstance()). The listener is never
 * null: the game side replaces the default, which only logs.
 */
public class BridgeCallbacks {

    public interface UiStatusListener {
        /**
         * @param bundle "status_ui_for_bundle": true when the review is passed and the full UI shows
         */
        void onUiStatus(Bundle bundle);
    }

    public static UiStatusListener listener = bundle -> Logger.log("ui status: " + bundle.getBoolean("status_ui_for_bundle"));

    private static final ColorProvider colorProvider = new AccentColorProvider();

    public static ColorProvider getInstance() {
        return colorProvider;
    }
}
