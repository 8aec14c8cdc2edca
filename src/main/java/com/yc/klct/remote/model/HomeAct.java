/*
 * Holds one home-screen activity entry: text, description, icon, target URL and a login-required
 * flag.
 */
package com.yc.klct.remote.model;

import com.yc.klct.model.BaseVm;

public class HomeAct extends BaseVm{
    public String content;
    public String desc;
    public String icon;
    public String url;
    public boolean needLogin;
}
