/*
 * Income summary: master account, yearly total, friend list, today's money split and day counts.
 */
package com.yc.klct.remote.model;

import com.yc.klct.model.BaseVm;

import java.util.List;

public class VmIncome extends BaseVm {

    public VmAccount master;
    public long yearIncome;   //年收益
    public List<VmApprenticeIndex> friendList;
    public Today today;
    public CountDay countDay;
    /**
     * masterCount reuses the CountDay shape, with disciple, prentice and total counts.
     */
    public CountDay masterCount;
    public int masterValidPrentice;   //抽成个数
    public int validFriendNum;
    /**
     * Today's money split; total arrives as its own field and is not computed from the parts here.
     */
    public static class Today extends BaseVm {
        public int discipleMoney;
        public int prenticeMoney;
        public int total;
    }
    public static class CountDay extends BaseVm {
        public int discipleCount;
        public int prenticeCount;
        public int total;

    }
}
