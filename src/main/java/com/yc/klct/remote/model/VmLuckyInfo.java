/*
 * Outcome of a lucky draw: whether it hit, and the int amount.
 */
package com.yc.klct.remote.model;

import com.yc.klct.model.BaseVm;

public class VmLuckyInfo  extends BaseVm{
    public boolean lucky;
    public int amount;
}
