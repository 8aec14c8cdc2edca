/*
 * Task reward pair: a string task id and its int gold value.
 */
package com.yc.klct.remote.model;

import com.yc.klct.model.BaseVm;

public class VmTask extends BaseVm {
    public String taskId;
    public int gold;
}
