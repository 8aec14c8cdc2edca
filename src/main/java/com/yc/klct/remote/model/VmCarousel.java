/*
 * Carousel entry for a user: id, photo, name, money as text and friend count.
 */
package com.yc.klct.remote.model;

import com.yc.klct.model.BaseVm;

public class VmCarousel extends BaseVm {
    public String id;
    public String photoUrl;
    public String nickName;
    public String money;
    public int friendNum;

    /**
     * Overwrites nickName in place: a name of 5 or more chars keeps its first 4 plus "..", so
     * "abcdef" becomes "abcd.." and repeat calls keep "abcd..". nickName must be non-null.
     */
    public String shortenNickName() {
        if(nickName.length() >= 5) {
            nickName = nickName.substring(0, 4) + "..";
        }
        return nickName;
    }
}
