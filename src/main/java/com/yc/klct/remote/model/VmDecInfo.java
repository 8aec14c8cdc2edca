/*
 * A total count plus the list of VmCreditInfo records behind it.
 */
package com.yc.klct.remote.model;

import com.yc.klct.model.BaseVm;

import java.util.List;

public class VmDecInfo extends BaseVm {
    public long decCount;
    public List<VmCreditInfo> decList;
}
