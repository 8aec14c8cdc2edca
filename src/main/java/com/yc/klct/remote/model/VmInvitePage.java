/*
 * Invite page data: the user's master, counts of valid friends and three long rates.
 */
package com.yc.klct.remote.model;

import com.yc.klct.model.BaseVm;

public class VmInvitePage extends BaseVm {

    public Master myMaster;
    public int validPrenticeNum;
    public long discipleRate;  //最高可得
    public long prenticeRate;  //最高可得
    public long userRate;        //最高可得
    public int validDiscipleNum;

    /**
     * A non-static inner class, so each Master instance keeps a reference to an enclosing
     * VmInvitePage.
     */
    public class Master extends BaseVm {

        public String masterImg;
        public int yesterdayGold;
        public String masterName;
        public int currentGrade;
    }
}
