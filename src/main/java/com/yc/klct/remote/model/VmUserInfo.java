/*
 * Profile fields plus mobile number, creation time, and anonymous and restricted flags.
 */
package com.yc.klct.remote.model;

import com.yc.klct.model.BaseVm;

public class VmUserInfo extends BaseVm {
    public String photoUrl;
    public String nickName;

    //手机号码
    public String mobile;
    public long createTime;
    //是否开封号
    public boolean isAnonymous;

    //是否限制
    public boolean isRestricted;
}
