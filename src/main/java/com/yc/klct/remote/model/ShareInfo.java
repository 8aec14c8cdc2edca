/*
 * Data holder for a user's share info: id, name, avatar, QR code, H5 link and background image.
 */
package com.yc.klct.remote.model;

import com.yc.klct.model.BaseVm;

public class ShareInfo extends BaseVm{
    public String userId;
    public String nickName;
    public String userHeadImg;
    public String shareQrCode;
    public String shareH5;
    public String bgimage;
}
