// Stand-in for the ShareSDK sign-in/share SDK (not served by any registry): the WeChat platform's name.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
