/*
 * Pairs an access key string with whether the user is registered.
 */
package com.yc.klct.remote.model;

import com.yc.klct.model.BaseVm;

public class VmAccessKey extends BaseVm {
    public String accessKey;
    public boolean isRegistered;
}
