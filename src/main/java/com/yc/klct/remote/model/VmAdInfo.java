/*
 * Describes one ad slot: its network channel code, a type, and its position id and name.
 */
package com.yc.klct.remote.model;

import com.yc.klct.model.BaseVm;

/**
 * 广告模型
 */
public class VmAdInfo extends BaseVm {
    /**
     * Channel codes for the int channel field; a value outside 1 to 4 has no constant here.
     */
    public static final int CHANNEL_TT = 1;      //穿山甲
    public static final int CHANNEL_GDT = 2;     //广点通
    public static final int CHANNEL_BAIDU = 3;   //百度
    public static final int CHANNEL_API = 4;     //聚合

    /**
     * Placement names are plain String constants, so comparisons with them need equals rather than
     * ==.
     */
    public static final String PN_EXCHANGE = "exchange";                  //兑换
    public static final String PN_FIXED = "fixed";                        //固定广告条
    public static final String PN_DOUBLE = "double";                      //双倍奖励
    public static final String PN_POPUP = "popup";                        //弹窗
    public static final String PN_SPLASH = "splash";                      //开屏
    public static final String PN_VIDEO_LUCKY = "scratchCard";            //刮刮卡
    public static final String PN_VIDEO_LUCKY2 = "scratchCard2";          //刮刮卡2
    public static final String PN_DEFAULT_SPLASH = "defaultSplash";
    public static final String PN_DEFAULT_SPLASH2 = "defaultSplash2";
    public static final String PN_DEFAULT_VIDEO = "defaultVideo";
    public static final String PN_DEFAULT_IMAGE = "defaultImage";
    public static final String PN_VIDEO_TASK = "videoTask";


    //1 穿山甲，2广点通，3百度，4聚合
    public int channel;

    public int type;
    /**
     * posId and posName are free strings, and nothing in this class checks them.
     */
    public String posId;
    public String posName;
}
