/*
 * Process-wide static state: login fields filled from the login reply in AccountLogin, and room
 * display switches that start false except the combo button, which starts shown.
 */
package com.synodex.xrlive;

/**
 * 全局的登录状态和房间显示开关
 */
public class Config {
    public static int ismobile;//是否已绑定手机
    public static int nobleLevel;//贵族等级
    public static int groupid;
    public static String u_token;//登录token
    public static boolean isdisplayLianji = true;//是否显示连击按钮
    public static boolean pingbiXingyunGift;//屏蔽幸运礼物消息
    public static boolean pingbiGiftTexiao;//屏蔽礼物特效
    public static boolean pingbiZhongjiang;//屏蔽中奖消息
    public static boolean pingbiCarTexiao;//屏蔽座驾特效
}
