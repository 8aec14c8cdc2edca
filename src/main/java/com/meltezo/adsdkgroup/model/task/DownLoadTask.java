/*
 * One download-task entry: its ad type, reward gold, per-source config, package name, APK path and
 * create time. DownloadTaskDialog reads the entry to choose between drawing the ad and offering an
 * install.
 */
package com.meltezo.adsdkgroup.model.task;

import com.meltezo.adsdkgroup.model.CAdData;

/**
 * One entry of the download-task list: a download-type ad, a downloaded APK, or a wake-up task.
 */
public class DownLoadTask {
    public int pos;
    public int taskState;
    public int state;
    public int adType;
    public int gold;
    public AdDownLoadTaskConfig.Config config;
    /**
     * transient keeps the live ad out of Java serialization and out of Gson's JSON; a null value
     * makes the dialog treat the entry as an install task.
     */
    public transient CAdData cAdData;
    public String adTag;
    public String pkgName;
    public String path;
    public long createTime;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setTaskState(int taskState) {
        this.taskState = taskState;
    }

    public CAdData getCAdData() {
        return cAdData;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPackageName() {
        return pkgName;
    }

    public void setPackageName(String pkgName) {
        this.pkgName = pkgName;
    }
}
