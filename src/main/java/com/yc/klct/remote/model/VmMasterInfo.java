/*
 * Master's photo URL and name, both initialized to empty strings rather than null.
 */
package com.yc.klct.remote.model;

import com.yc.klct.model.BaseVm;

/**
 * 师傅
 */
public class VmMasterInfo extends BaseVm {
    public String photoUrl;
    public String nickName;

    {
        photoUrl = "";
        nickName = "";
    }
}
