package com.yc.klct.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The overlays' turning light behind the reward icon, and the enter/leave of the income page's
 * rolling line. Every animator returned here is already started.
 */
public class AnimationHelper {

    public static Animator animateLight(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ROTATION, 0f, 360f);
        animator.setDuration(4000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        return animator;
    }

    public static Animator startLightAnimation(View view) {
        return animateLight(view);
    }

    /**
     * Rises in from below while fading in.
     */
    public static Animator animateIn(View view) {
        return slide(view, view.getHeight() > 0 ? view.getHeight() : 40, 0f, 0f, 1f);
    }

    /**
     * Rises out upwards while fading out.
     */
    public static Animator animateOut(View view) {
        return slide(view, 0f, -(view.getHeight() > 0 ? view.getHeight() : 40), 1f, 0f);
    }

    private static Animator slide(View view, float fromY, float toY, float fromAlpha, float toAlpha) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, fromY, toY),
                ObjectAnimator.ofFloat(view, View.ALPHA, fromAlpha, toAlpha));
        set.setDuration(400);
        set.start();
        return set;
    }
}
