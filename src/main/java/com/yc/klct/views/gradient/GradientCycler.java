/*
 * Animates a view's background as a rounded three-color gradient whose direction steps one eighth
 * of a turn on each tick. The caller sets the view, then calls start; each tick builds a new
 * drawable and replaces the background. After stop the timer is dropped, so that instance ignores
 * later start calls and a new one is needed.
 */
package com.yc.klct.views.gradient;

import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.view.View;

import com.android.base.helper.ViewHelper;
import com.yc.klct.share.ThemeColors;
import com.yc.klct.share.TimerUtils;

/**
 * 每隔 125 毫秒旋转一次渐变方向的背景。
 */
public class GradientCycler {
    private View view;
    private int orientationIndex = 0;
    private final GradientDrawable.Orientation[] orientations = {
        GradientDrawable.Orientation.TOP_BOTTOM,
        GradientDrawable.Orientation.TR_BL,
        GradientDrawable.Orientation.RIGHT_LEFT,
        GradientDrawable.Orientation.BR_TL,
        GradientDrawable.Orientation.BOTTOM_TOP,
        GradientDrawable.Orientation.BL_TR,
        GradientDrawable.Orientation.LEFT_RIGHT,
        GradientDrawable.Orientation.TL_BR,
    };
    /**
     * Runs for Integer.MAX_VALUE ms (about 24.8 days), ticking every 125 ms, so the gradient makes
     * one full turn per second. onFinish is empty, so the last direction then stays.
     */
    private CountDownTimer timer = new CountDownTimer(Integer.MAX_VALUE, 125) {
        @Override
        public void onTick(long millisUntilFinished) {
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(ViewHelper.dp2px(10));
            background.setColors(new int[]{ThemeColors.GRADIENT_START, ThemeColors.GRADIENT_CENTER, ThemeColors.GRADIENT_END});
            // The index wraps over the 8 entries: index 9 gives 9 % 8 = 1, TR_BL. About 17 million
            // ticks fit in the timer's life, so the int never overflows.
            GradientDrawable.Orientation orientation = orientations[(orientationIndex++) % 8];
            background.setOrientation(orientation);
            view.setBackground(background);
        }

        @Override
        public void onFinish() {

        }
    };

    public GradientCycler setView(View view) {
        this.view = view;
        return this;
    }

    public void start() {
        if (timer != null && view != null){
            timer.start();
        }
    }

    public void stop() {
        TimerUtils.cancelTimer(timer);
        timer = null;
    }
}
