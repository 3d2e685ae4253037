package com.synodex.xrlive.data;

/**
 * Plain holder for a sent-gift event; nothing is defaulted.
 */
public class SendGiftData {
    public int userid;//	int	用户id
    public String nickname;//	string	用户昵称
    public String avatar;//	string	头像
    public String chatting;//	string	聊天内容
    public String giftname;//	string	礼物名称
    public int giftnum;//	int	礼物数量
    public String giftimg;//	string	礼物图片
}
