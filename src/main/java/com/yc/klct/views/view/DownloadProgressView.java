/*
 * A plain Dialog whose content is a rounded white column built in code: logo, title, a horizontal
 * bar out of 100, and a percent label. The constructor builds everything but shows nothing. The
 * caller shows the dialog, feeds progress and dismisses it. show, setProgress and dismiss post
 * their work to the activity's UI thread, so they may be called from a download thread. setLogo
 * and setTitle touch the views directly.
 */
package com.yc.klct.views.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.base.helper.ViewHelper;
import com.bumptech.glide.Glide;

/**
 * The progress popup of an app the task hall downloads: its logo, its name, the bar and the
 * percentage. Not cancellable; the download's end dismisses it.
 */
public class DownloadProgressView {
    private final Activity activity;
    private final Dialog dialog;
    final ImageView logoView;
    private final TextView titleView;
    private final ProgressBar progressBar;
    private final TextView percentView;

    public DownloadProgressView(Activity activity) {
        this.activity = activity;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = ViewHelper.dp2px(20);
        root.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(ViewHelper.dp2px(10));
        root.setBackground(background);

        logoView = new ImageView(activity);
        int logoSize = ViewHelper.dp2px(56);
        root.addView(logoView, new LinearLayout.LayoutParams(logoSize, logoSize));

        titleView = new TextView(activity);
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(16);
        titleView.setPadding(0, ViewHelper.dp2px(10), 0, ViewHelper.dp2px(10));
        root.addView(titleView);

        // The horizontal bar style comes through the defStyleAttr argument. With a max of 100, a
        // percent maps straight to the bar: setProgress(37) fills 37/100 and the label reads
        // "37%".
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        root.addView(progressBar, new LinearLayout.LayoutParams(ViewHelper.dp2px(240), LinearLayout.LayoutParams.WRAP_CONTENT));

        percentView = new TextView(activity);
        percentView.setTextColor(0xFF999999);
        percentView.setText("0%");
        root.addView(percentView);

        dialog = new Dialog(activity);
        dialog.setCancelable(false);
        dialog.setContentView(root);
        // Clearing the window's own background lets the rounded white shape show its corners
        // instead of sitting on the default dialog frame.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * A null or empty URL leaves whatever logo was already shown.
     */
    public void setLogo(String url) {
        if (url != null && !url.isEmpty()) {
            Glide.with(activity).load(url).into(logoView);
        }
    }

    /**
     * Unlike show, setProgress and dismiss, this sets the view directly, so it must be called on
     * the main thread.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    // The download may report from a worker thread: the dialog is touched on the main thread.
    public void setProgress(int percent) {
        activity.runOnUiThread(() -> {
            progressBar.setProgress(percent);
            percentView.setText(percent + "%");
        });
    }

    public void show() {
        activity.runOnUiThread(() -> {
            // Skips showing when the screen is already closing, so no window is added for an
            // activity on its way out.
            if (!activity.isFinishing()) {
                dialog.show();
            }
        });
    }

    public void dismiss() {
        activity.runOnUiThread(() -> {
            // Dismissing only while showing makes a repeated call, or a call before show, do
            // nothing.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }
}
