package com.yc.klct.model;

/**
 * An app the task hall asks to download ("downloadStream"): the page's JSON plus the task id.
 */
public class VmDownInfo extends BaseVm {
    public String taskId;
    public String pkgName;
    /** the APK's URL */
    public String download;
    public String logoPic;
    public String productName;
    private transient Runnable onFinishListener;

    public void setOnFinishListener(Runnable listener) {
        this.onFinishListener = listener;
    }

    /**
     * The APK is downloaded: the finish listener runs.
     */
    public void onDownloaded() {
        if (onFinishListener != null) {
            onFinishListener.run();
        }
    }
}
