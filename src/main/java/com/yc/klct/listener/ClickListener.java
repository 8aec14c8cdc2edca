package com.yc.klct.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets one click through per 500 ms, so a quick second tap does not start
 * the same action twice.
 */
public abstract class ClickListener implements View.OnClickListener {
    private static final long INTERVAL = 500;
    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < INTERVAL) {
            return;
        }
        lastClickTime = now;
        onClicked(v);
    }

    public abstract void onClicked(View v);
}
