package com.synodex.xrlive.data;

/**
 * Room settings for a multi-mic room; unset Boolean fields stay null, so unboxing them in a
 * condition throws.
 */
public class DuoRoomConfigData {
    //roomID	int	房间ID
    //MagicScoreNumber	int	魔法表情单价 = 0:禁止 >0:变成正整数
    //MagicScoreFlag	boolean	允许使用对应积分 true:True False:False
    //viceHomeowners1	int	副房主1

    public int roomID;//	int	房间ID
    public String roomName;//	关于房间信息
    public String roomDescript;//	关于房间信息
    public int homeowners;
    public int guestPublicChat;
    public int guestPrivateChat;
    public int userPublicChat;
    public int userPrivateChat;
    public int isVideoSwitch;
    public int videonumber;
    public int viceHomeowners1;
    public String FmsAddress;
    public String PlayerVideoServer;
    public String SendVideoServer;
    public int roomType;//	int	房间类型	0普通房间 1福利房间

    /**
     * Each Yunxu int array stays null until assigned, so callers must check before iterating.
     */
    public int[] YunxuJoinGroup;
    public String FilterAddress;
    public String giftServer;
    public Boolean isPaiMaiFlag;
    public Boolean XianzhiJoinRoom;
    public Boolean XianzhiSendMagic;
    public Boolean XianzhiChat;
    public int[] YunxuSendMessage;
    public int micMode;// mic模式
    public int[] YunxuSendMagicGroup;
    public Boolean MagicScoreFlag;
    /**
     * Per the field notes above, 0 means magic faces are disabled and a value above 0 is the unit
     * price.
     */
    public int MagicScoreNumber;
    public int paimaitype;
    /**
     * Defaults to 5000 when the source leaves the field unset.
     */
    public int hornPrice = 5000;
    public int[] yuxuPaimaiGroup;
    public int imageUserType;//	全麦时是否可看见图标
    public int magicUserType;//	全麦时修改魔法表情
    public String gongchengInfo = "";

    public String image;//头像
    public String announcementLink;//公告链接
    public String pchatmsg;//贴片
    public String pchatmsgLink;//贴片链接
    public String password = "";// 密码
    /**
     * 0 means not favourited; any non-zero value means favourited.
     */
    public int favorite = 0;//	int	是否收藏	0没有收藏 非0已收藏
    public int isDisplayGift;//	int	是否显示礼物窗
    public String key;//	string	聊天服务器key
    public int viceHomeowners2;// 副房主2
    public int paodianTime;// 跑点时间
    public int jifenPaodian;// 积分跑点
}
