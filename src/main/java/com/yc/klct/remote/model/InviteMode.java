/*
 * Wraps the list of Share entries held in the invite field.
 */
package com.yc.klct.remote.model;

import com.yc.klct.model.BaseVm;

import java.util.List;

public class InviteMode extends BaseVm{
    public List<Share> invite;
}
