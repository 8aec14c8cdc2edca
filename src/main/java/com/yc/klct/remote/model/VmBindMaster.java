/*
 * Result of binding a master: a success flag and an int amount.
 */
package com.yc.klct.remote.model;

import com.yc.klct.model.BaseVm;

public class VmBindMaster extends BaseVm {
    public boolean success;
    public int amount;
}
