/*
 * Holds two share URL strings, shareUrl and shareUrl2, with no further logic.
 */
package com.yc.klct.remote.model;

import com.yc.klct.model.BaseVm;

public class VmShareUrl extends BaseVm {
    public String shareUrl;
    public String shareUrl2;
}
