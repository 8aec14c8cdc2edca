// Stand-in for the maker's base library (com.android.base): a dialog built from a layout, with a bind callback and show/dismiss hooks.
package com.android.base.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class DialogBuilder {

    /** Receives the dialog and its inflated view before the dialog shows. */
    public interface Callback {
        void back(DialogBuilder dialog, View view);
    }

    private final int layoutId;
    private boolean cancelable = true;
    private Callback onBind;
    private Runnable onShow;
    private Runnable onDismiss;
    private Dialog dialog;

    private DialogBuilder(int layoutId) {
        this.layoutId = layoutId;
    }

    public static DialogBuilder create(int layoutId) {
        return new DialogBuilder(layoutId);
    }

    public static DialogBuilder with(int layoutId) {
        return create(layoutId);
    }

    /** Whether back and taps outside close the dialog. */
    public DialogBuilder cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        return cancelable(cancelable);
    }

    public DialogBuilder onBind(Callback callback) {
        this.onBind = callback;
        return this;
    }

    public DialogBuilder setOnBind(Callback callback) {
        return onBind(callback);
    }

    public DialogBuilder setOnViewCreated(Callback callback) {
        return onBind(callback);
    }

    public DialogBuilder setCallback(Callback callback) {
        return onBind(callback);
    }

    /** Runs each time the dialog appears. */
    public DialogBuilder onShow(Runnable action) {
        this.onShow = action;
        return this;
    }

    /** Runs each time the dialog goes away, however it was closed. */
    public DialogBuilder onDismiss(Runnable action) {
        this.onDismiss = action;
        return this;
    }

    /** Inflates the layout, hands it to the bind callback, then shows it; nothing on a finishing activity. */
    public DialogBuilder show(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return this;
        }
        Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(activity).inflate(layoutId, new FrameLayout(activity), false);
        d.setContentView(view);
        d.setCancelable(cancelable);
        d.setCanceledOnTouchOutside(cancelable);
        d.setOnShowListener(di -> {
            if (onShow != null) onShow.run();
        });
        d.setOnDismissListener(di -> {
            if (dialog == d) dialog = null;
            if (onDismiss != null) onDismiss.run();
        });
        Window window = d.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        dialog = d;
        if (onBind != null) onBind.back(this, view);
        if (dialog == d) d.show();
        return this;
    }

    /** True while the dialog is on screen. */
    public boolean isAdded() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        Dialog d = dialog;
        dialog = null;
        if (d != null && d.isShowing()) {
            d.dismiss();
        }
    }
}
