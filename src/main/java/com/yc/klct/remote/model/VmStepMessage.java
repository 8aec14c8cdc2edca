/*
 * Step stats for a user: calories, reward, count, distance and time as ints.
 */
package com.yc.klct.remote.model;

import com.yc.klct.model.BaseVm;

public class VmStepMessage extends BaseVm {
    public int calorie;
    public int stepReward;
    public int stepCount;
    public int distance;
    public int stepTime;
    public String userId;
}
