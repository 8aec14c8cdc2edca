/*
 * One task entry: title, H5 icon and jump link, extra text, state, type, gold and id.
 */
package com.yc.klct.remote.model;

import com.yc.klct.model.BaseVm;

public class VmLuckyTask extends BaseVm {

    // 类型:0-智力小测验 1-下载应用,2-新手任务,3-每日任务,4-加入邀请有钱,5-抓娃娃
    public String title;
    public String h5Icon;
    public String h5Jump;
    public String extra;

    //排除任务  0 未完成   1 待领取 2完成
    public int state;

    public int type;

    public String desc;

    public int gold;

    public int taskId;

    /**
     * Transient, so it is not serialized; no code here parses extra into it.
     */
    public transient Extra extraModel;

    public static class Extra extends BaseVm {
        public int time;
    }
}
