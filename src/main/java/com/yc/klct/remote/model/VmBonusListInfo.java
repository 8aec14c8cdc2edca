/*
 * One withdrawal option with a name, a picture URL and a float money amount.
 */
package com.yc.klct.remote.model;

import com.yc.klct.model.BaseVm;

/**
 * 提现序列
 */
public class VmBonusListInfo extends BaseVm{
    public String name;
    public String picture;
    //提现金额
    public float money;
}
