/*
 * Carries the server's update response and drives the upgrade flow from it. checkUpdate uses
 * isUpdatable to decide, then shows either a forced, non-cancelable dialog at once or an optional
 * one 2 seconds later. Each dialog's upgrade button starts DownloadManager with the shared
 * callback. That callback reads the activity field, which checkUpdate or showUpgradeDialog sets,
 * to open a progress dialog.
 */
package com.yc.klct.remote.model;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.base.helper.Logger;
import com.android.base.helper.ToastHelper;
import com.android.base.helper.download.DownloadListener;
import com.android.base.helper.download.DownloadManager;
import com.android.base.view.DialogBuilder;
import com.yc.klct.R;
import com.yc.klct.common.share.stats.Analytics;
import com.yc.klct.model.BaseVm;
import com.yc.klct.views.dialog.OverlayDialogs;
import com.yc.klct.views.view.UpdateProgressDialog;

import java.io.File;

import org.cocos2dx.javascript.AppActivity;

public class VmVersion extends BaseVm {
    /**
     * A value of 1 forces the upgrade, any other value of 0 or more gets the optional dialog, and
     * a negative value disables updates.
     */
    public int updateFlag;
    public String version;
    public String url;
    public String desc;
    public String versionDot;
    /**
     * The last activity passed in; the download callback builds its progress dialog from it.
     */
    private transient Activity activity;
    
    /**
     * True only when version is non-empty, parses as an int above 102, and updateFlag is not
     * negative. For example, "103" with flag 0 passes and "102" does not. A non-numeric version
     * makes parseInt throw NumberFormatException.
     */
    public boolean isUpdatable() {
        return !TextUtils.isEmpty(version) && Integer.parseInt(version) > 102 && updateFlag >= 0;
    }

    public void checkUpdate(AppActivity activity) {
        this.activity = activity;
        if (activity == null) return;

        if (isUpdatable()) {
            if (updateFlag == 1) {
                DialogBuilder.create(R.layout.__upgrade_must)
                        .setCancelable(false)
                        .setOnBind((builder, view) -> {
                            Button btn = view.findViewById(R.id.btn);
                            TextView exit = view.findViewById(R.id.exit);
                            // Both views share one listener, and onMustUpdateClick tells them
                            // apart by view id.
                            View.OnClickListener listener = v -> onMustUpdateClick(activity, v);
                            btn.setOnClickListener(listener);
                            exit.setOnClickListener(listener);
                            String label = "强制升级";
                            Analytics.onEvent(label);
                        })
                        .show(activity);
            } else {
                // Created lazily. A Handler built this way binds to the calling thread's Looper,
                // so checkUpdate must run on a thread that has one.
                if (handler == null) {
                    handler = new Handler();
                }
                handler.postDelayed(() -> {
                    showDelayedUpgrade(activity);
                }, 2000);
            }
        }
    }

    private transient Handler handler;

    /**
     * The forced dialog is not dismissed here: upgrade starts the download and leaves it open, and
     * exit finishes the activity.
     */
    private void onMustUpdateClick(AppActivity activity, View view) {
        String label;
        switch (view.getId()) {
            case R.id.btn:
                DownloadManager.getInstance().download(url, version, callback);
                ToastHelper.show("正在更新");
                label = "强制升级";
                Analytics.onEvent(label, "现在升级");
                break;
            case R.id.exit:
                label = "强制升级";
                Analytics.onEvent(label, "退出应用");
                activity.finish();
                break;
        }
    }

    private void showDelayedUpgrade(AppActivity activity) {
        showUpgradeDialog(activity);
    }

    /**
     * Also records the activity, so downloads started from this dialog show progress even without
     * checkUpdate.
     */
    public void showUpgradeDialog(Activity activity) {
        this.activity = activity;
        DialogBuilder.create(R.layout.__upgrade)
                .setOnBind((builder, view) -> {
                    TextView descView = view.findViewById(R.id.upgrade_desc);
                    TextView cancel = view.findViewById(R.id.cancel);
                    Button btn = view.findViewById(R.id.btn);
                    descView.setText(desc);

                    View.OnClickListener listener = v -> onUpgradeClick(builder, v);
                    cancel.setOnClickListener(listener);
                    btn.setOnClickListener(listener);
                    // The root view gets the listener too, but its clicks act only if its id
                    // matches btn or cancel.
                    view.setOnClickListener(listener);
                    String label = "建议升级";
                    Analytics.onEvent(label);
                }).show(activity);
    }

    /**
     * Upgrade starts the download and then closes the dialog, while cancel only closes it; both
     * close it through dismissOverlay with the bound builder.
     */
    private void onUpgradeClick(DialogBuilder builder, View view) {
        String label;
        switch (view.getId()) {
            case R.id.btn:
                DownloadManager.getInstance().download(url, version, callback);
                ToastHelper.show("正在更新");
                OverlayDialogs.dismissOverlay(builder);
                label = "建议升级";
                Analytics.onEvent(label, "现在升级");
                break;
            case R.id.cancel:
                OverlayDialogs.dismissOverlay(builder);
                label = "建议升级";
                Analytics.onEvent(label, "取消");
                break;
        }
    }
    /**
     * One callback per instance; its dialog is created in onStart and used until onFinish or
     * onFail.
     */
    private final DownloadListener.Callback callback = new DownloadListener.Callback() {
        // Progress dialog of the current download. It stays null when no activity was set at
        // start, and later callbacks check for that.
        UpdateProgressDialog dialog;
        @Override
        public void onStart(long total) {
            Logger.log("准备刚更新==");
            if (activity != null) {
                dialog = new UpdateProgressDialog(activity);
                dialog.setVersion(versionDot);
                dialog.show();
            }
        }

        @Override
        public void onFinish(File file) {
            if (dialog != null)
                dialog.dismiss();
        }

        @Override
        public void onProgress(long progress, long total) {
            if (dialog != null) {
                // Returns early on a zero total, which would otherwise divide by zero.
                if (total == 0) return;
                // The percent is computed in long before the int cast: 512 of 2048 gives 51200 /
                // 2048 = 25.
                dialog.setProgress((int) (progress * 100 / total));
            }
        }

        @Override
        public void onFail(String error) {
            if (dialog != null)
                dialog.dismiss();
            ToastHelper.show("更新失败，请稍后再试");
        }
    };

}
