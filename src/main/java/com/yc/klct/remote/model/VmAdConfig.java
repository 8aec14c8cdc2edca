/*
 * Ad configuration holding a list of VmAdInfo entries; it extends BaseVmAndRemember rather than
 * BaseVm.
 */
package com.yc.klct.remote.model;

import com.yc.klct.model.BaseVmAndRemember;

import java.util.List;

public class VmAdConfig extends BaseVmAndRemember {

    public List<VmAdInfo> result;
}
