// Stand-in for the maker's base library (com.android.base): a loading overlay (a spinner in a frame made in code) laid over a parent view.
package com.android.base.helper;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class LoadingHelper {

    private final ViewGroup parent;
    private final boolean modal;
    private FrameLayout overlay;

    LoadingHelper(View target, boolean modal) {
        this.parent = target instanceof ViewGroup ? (ViewGroup) target
                : target != null && target.getParent() instanceof ViewGroup ? (ViewGroup) target.getParent() : null;
        this.modal = modal;
    }

    /** A blocking overlay: dims the parent and swallows its touches while shown. */
    public static Handle create(View target) {
        return new Handle(target);
    }

    /** A spinner over the parent that leaves its content usable. */
    public static ViewLoading attach(View target) {
        return new ViewLoading(target);
    }

    public static ViewLoading of(View target) {
        return attach(target);
    }

    public void show() {
        if (parent == null) return;
        if (overlay == null) {
            overlay = new FrameLayout(parent.getContext());
            ProgressBar progress = new ProgressBar(parent.getContext());
            overlay.addView(progress, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            if (modal) {
                overlay.setBackgroundColor(Color.argb(0x66, 0, 0, 0));
                overlay.setClickable(true);
            }
            overlay.setTranslationZ(1000f);
        }
        if (overlay.getParent() == null) {
            parent.addView(overlay, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        overlay.setVisibility(View.VISIBLE);
        overlay.bringToFront();
    }

    public void hide() {
        if (overlay != null && overlay.getParent() == parent) {
            parent.removeView(overlay);
        }
    }

    public void dismiss() {
        hide();
    }

    public static class Handle extends LoadingHelper {
        Handle(View target) {
            super(target, true);
        }
    }

    public static class ViewLoading extends LoadingHelper {
        ViewLoading(View target) {
            super(target, false);
        }
    }
}
