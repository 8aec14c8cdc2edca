/*
 * A total rate count with the list of VmCreditInfo records behind it.
 */
package com.yc.klct.remote.model;

import com.yc.klct.model.BaseVm;

import java.util.List;

/**
 * 信用积分续
 */
public class VmRateInfo extends BaseVm {
    public long rateCount;
    public List<VmCreditInfo> rateList;
}
