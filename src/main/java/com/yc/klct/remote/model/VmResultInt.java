/*
 * Wraps a single int result for responses that carry only a number.
 */
package com.yc.klct.remote.model;

import com.yc.klct.model.BaseVm;

public class VmResultInt extends BaseVm {
    public int result;
}
