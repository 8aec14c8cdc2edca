/*
 * One dated income row with prentice, disciple and total money values.
 */
package com.yc.klct.remote.model;

import com.yc.klct.model.BaseVm;

public class VmIncomeItem extends BaseVm {
    public long createTime;
    public int prenticeMoney;
    public int total;
    public int discipleMoney;
}
