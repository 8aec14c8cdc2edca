package com.yc.klct.views.view;

import android.app.Activity;
import android.view.View;

/**
 * The progress of the app's own upgrade download: "正在更新 v<version>", the bar and the percentage.
 * Not cancellable; the download's end dismisses it.
 */
public class UpdateProgressDialog extends DownloadProgressView {

    public UpdateProgressDialog(Activity activity) {
        super(activity);
        logoView.setVisibility(View.GONE);
        setTitle("正在更新");
    }

    public void setVersion(String version) {
        setTitle(version == null || version.isEmpty() ? "正在更新" : "正在更新 v" + version);
    }
}
