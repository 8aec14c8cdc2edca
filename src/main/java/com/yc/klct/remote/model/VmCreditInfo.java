/*
 * One credit record: time, amount, owning user id and description text.
 */
package com.yc.klct.remote.model;

import com.yc.klct.model.BaseVm;

/**
 * 门票（拥有信用值次数）
 */
public class VmCreditInfo extends BaseVm {
    public long createTime;
    public long amount;
    public String userId;
    public String description;

}
