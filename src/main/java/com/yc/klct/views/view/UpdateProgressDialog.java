package com.yc.klct.views.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.base.helper.ViewHelper;

/**
 * The progress of the app's own upgrade download: "正在更新 v<version>", the bar and the percentage.
 * Not cancellable; the download's end dismisses it.
 */
public class UpdateProgressDialog {
    private final Activity activity;
    private final Dialog dialog;
    private final TextView titleView;
    private final ProgressBar progressBar;
    private final TextView percentView;

    public UpdateProgressDialog(Activity activity) {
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

        titleView = new TextView(activity);
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(16);
        titleView.setText("正在更新");
        titleView.setPadding(0, 0, 0, ViewHelper.dp2px(12));
        root.addView(titleView);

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
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    public void setVersion(String version) {
        titleView.setText(version == null || version.isEmpty() ? "正在更新" : "正在更新 v" + version);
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
            if (!activity.isFinishing()) {
                dialog.show();
            }
        });
    }

    public void dismiss() {
        activity.runOnUiThread(() -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }
}
