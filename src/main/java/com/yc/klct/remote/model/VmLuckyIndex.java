/*
 * Scratch-card index: the card feed, card and ad counters, a countdown, an amount and a used
 * count.
 */
package com.yc.klct.remote.model;

import com.yc.klct.model.BaseVm;

import java.util.List;

public class VmLuckyIndex extends BaseVm {
    /**
     * Candidate values for VmLucky.type: normal, locked and task cards.
     */
    public static final int TYPE_NORMAL_CARD = 0;
    public static final int TYPE_LOCK_CARD = 1;
    public static final int TYPE_TASK_CARD = 2;


    public List<VmLucky> feed;
    public int scrapingCardNum;
    public long countDown;
    public int amount;
    public List<Integer> adArr;
    public int used;

    public static
    class VmLucky extends BaseVm {

        public String url;
        public int index;
        public int num;
        public int type;
        /**
         * Transient, so serialization skips it and it holds only client-side state.
         */
        public transient boolean isClickVideoBtn;           //是否点击过解锁按钮
        private int isUnlock;             //彩蛋未解锁
        public int limitNum;              //限制等级
    }
}
