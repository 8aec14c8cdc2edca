/*
 * User account snapshot: profile fields, several long counters and a nested bonus progress value.
 */
package com.yc.klct.remote.model;

import com.yc.klct.model.BaseVm;

public class VmAccount extends BaseVm{
    public String photoUrl;
    public String nickName;
    public String userId;
    public long goldAmount;
    public long amount3;
    public long dec;
    public long hashRate;
    public long todayAmount;//今日收益

    public BonusDragonVo bonusDragonVo;
    /**
     * Holds a single float progress value, schedule; VmBonusPageInfo reuses this type as dragonVo.
     */
    public static class BonusDragonVo extends BaseVm {
        public float schedule;
    }
}
