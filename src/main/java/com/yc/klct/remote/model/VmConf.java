/*
 * App-wide remote config whose field defaults apply whenever no stored copy exists.
 */
package com.yc.klct.remote.model;

import com.android.base.helper.Pref;
import com.yc.klct.model.BaseVmAndRemember;

public class VmConf extends BaseVmAndRemember {

    /**
     * Returns the instance Pref holds for this class. When Pref yields null, a fresh object with
     * the defaults below is returned but not stored, so each such call builds a new one.
     */
    public static VmConf getInstance() {
        VmConf vmConfig = Pref.get(VmConf.class);
        if (vmConfig == null) {
            vmConfig = new VmConf();
        }
        return vmConfig;
    }

    /**
     * Times are in seconds here, except splashAdTimeOut, which is in milliseconds.
     */
    public int hotTime = 150;                   //热更进入表现界面秒数
    public int scanVideoLimit = 15;             //任务详情扫码首次观看视频数量限制
    public int multiAdDistance = 0;                     //相邻广告间隔
    public boolean ttDrawAdClickChance = false;         //穿山甲信息流广告是否开始有机率点击
    public String qq = "123456789";                         //qq 用户群
    public long splashAdTimeOut = 2200;         //开屏广告默认超时间 ms
    public boolean newUser = true;        //新人模式   如果是新人显示 电话授权
    public boolean isShow = false;        //控制左下角公告显示
    public boolean remote = false;  //控制是否封装脚本生效   true 脚本  false 不封装
    public int isShowAd = 1;  //开屏是否展示视频或SDK1为默认视频,2为SDK开屏
    public String friendDescription  = "未达到6级或未完成实名";
    public String invitePageDescription = "有效好友定义:好友收集3个水果且成功提现一次；";
    public String realNameAuthentication = "好友收集3个水果且成功提现一次";
}
