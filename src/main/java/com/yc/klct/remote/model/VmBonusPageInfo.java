package com.yc.klct.remote.model;

import com.yc.klct.model.BaseVm;

/**
 * 提现页面
 */
public class VmBonusPageInfo extends BaseVm {
    public int count;  //收益龙（收集次数奖励/提现周期）
    public int bonusNum;   //已经收集的个数
    /**
     * This is the same nested type as VmAccount.bonusDragonVo, so both share one shape.
     */
    public VmAccount.BonusDragonVo dragonVo;
    public String time;    //提现日期
    public String user;     //真实用户数 提现用户 xx 真实用户
    public float singleIncome;  //每次收益    提现金额

}
