/*
 * Step screen data: step stats, reward bubbles, ladder tiers, a step count and a ladder index.
 */
package com.yc.klct.remote.model;

import com.yc.klct.model.BaseVm;

import java.util.List;

public class VmWalkStep extends BaseVm {
    public VmStepMessage stepMessage;
    public List<VmBubble> bubbleList;
    public List<VmStepLadder> stepLadder;
    public int stepCount;
    public int ladderIndex;

    /**
     * One ladder tier: an int id, a step value and an amount.
     */
    public static class VmStepLadder extends BaseVm {
        public int id;
        public int step;
        public int amount;
    }

    public static class VmBubble extends BaseVm {
        //状态:0-不显示 1-可领取 2-已领取
        public int state;
        public int amount;
    }
}
