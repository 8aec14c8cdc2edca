/*
 * Builds its whole view in code during construction: a close mark, a title naming the reward, and
 * one button. With an ad, the ad renders into a frame and takes the button as its click view.
 * Without one, the button installs the APK at task.path and dismisses the dialog. The close mark
 * and the back key both count a close, but only for an entry with no ad and with a package name.
 */
package com.meltezo.adsdkgroup.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.meltezo.adsdkgroup.common.PreferenceStore;
import com.meltezo.adsdkgroup.model.CAdData;
import com.meltezo.adsdkgroup.model.task.DownLoadTask;

import java.io.File;
import java.util.Collections;

/**
 * Popup for one download task. A downloaded APK gets an install button (the system installer
 * through the app's FileProvider); closing it counts towards APK_TASK_CLOSE_COUNT<package>, which
 * stops the popup for that package after two closes. A download-type ad is drawn in the dialog
 * and its button is the ad's click view.
 */
public class DownloadTaskDialog extends Dialog {
    private final Activity activity;
    private final DownLoadTask task;

    public DownloadTaskDialog(Activity activity, DownLoadTask task) {
        super(activity);
        this.activity = activity;
        this.task = task;
        build();
    }

    private void build() {
        // 16 dp in px, e.g. 48 at density 3.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        TextView close = new TextView(activity);
        close.setText("×");
        close.setGravity(Gravity.END);
        close.setOnClickListener(v -> onClose());
        root.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        CAdData ad = task.getCAdData();
        String name = ad != null ? ad.getTitle() : task.getPackageName();
        // The gold comes from the source config when there is one, else from the task's own gold.
        int gold = task.config != null ? task.config.gold : task.gold;
        TextView title = new TextView(activity);
        // e.g. name X and 100 gold read 下载「X」领取100金币; a null name leaves the brackets empty.
        title.setText((ad != null ? "下载「" : "安装「") + (name == null ? "" : name) + "」领取" + gold + "金币");
        root.addView(title);

        Button action = new Button(activity);
        if (ad != null) {
            FrameLayout adContainer = new FrameLayout(activity);
            root.addView(adContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            action.setText("立即下载");
            root.addView(action);
            // The ad is rendered before registerClickView; the button is passed as both click view
            // and creative view, so a tap on it counts as the ad's click.
            ad.renderTemplate(adContainer);
            ad.registerClickView(activity, adContainer, Collections.singletonList(action),
                    Collections.singletonList(action));
        } else {
            action.setText("立即安装");
            action.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(task.path)) {
                    install(new File(task.path));
                }
                // Dismissed even when no path is set, and this dismiss counts no close.
                dismiss();
            });
            root.addView(action);
        }
        setContentView(root);
        // Outside taps cannot close the dialog; the back key cancels it, and that cancel counts as
        // a close.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(d -> countClose());
    }

    private void onClose() {
        countClose();
        dismiss();
    }

    private void countClose() {
        String pkg = task.getPackageName();
        // Ad entries never count. Counts are kept per package in PreferenceStore, e.g. a second
        // close stores 2 under the key.
        if (task.getCAdData() == null && !TextUtils.isEmpty(pkg)) {
            String key = "APK_TASK_CLOSE_COUNT" + pkg;
            PreferenceStore.edit().putInt(key, PreferenceStore.getInt(key, 0) + 1).apply();
        }
    }

    private void install(File apk) {
        // A missing file opens nothing; the button's dismiss still closes the dialog.
        if (!apk.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start as a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Uri uri;
            String authority = fileProviderAuthority(activity);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && authority != null) {
                uri = FileProvider.getUriForFile(activity, authority, apk);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apk);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** The authority of the app's first provider that is a FileProvider, or null. */
    private static String fileProviderAuthority(Context context) {
        try {
            // GET_PROVIDERS fills info.providers with the app's declared content providers.
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers != null) {
                for (ProviderInfo provider : info.providers) {
                    try {
                        // Subclasses of FileProvider match too; a provider class missing at
                        // runtime is skipped.
                        if (FileProvider.class.isAssignableFrom(Class.forName(provider.name))) {
                            // An authority entry may hold several names separated by ';', and only
                            // the first is used.
                            return provider.authority.split(";")[0];
                        }
                    } catch (ClassNotFoundException ignored) {
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }
}
