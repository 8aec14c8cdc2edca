/*
 * Share channel and image URL; shareUrl is private and has no accessor here.
 */
package com.yc.klct.remote.model;

import com.yc.klct.model.BaseVm;

public class Share extends BaseVm{
    public String channel;
    public String imgurl;
    private String shareUrl;
}
