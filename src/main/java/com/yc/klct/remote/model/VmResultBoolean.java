/*
 * Wraps a single boolean result for responses that carry only a flag.
 */
package com.yc.klct.remote.model;

import com.yc.klct.model.BaseVm;

public class VmResultBoolean extends BaseVm {
    public boolean result;
}
