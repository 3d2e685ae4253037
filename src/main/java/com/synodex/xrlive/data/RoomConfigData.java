package com.synodex.xrlive.data;

/**
 * Defaults describe an open room: no password, chat allowed, not live, features off until the
 * server says otherwise.
 */
public class RoomConfigData {
     public int userid = 0;//	int	主播id
     public int uid = 0;
     public int showid = 0;//	int	主播show id
     public String nickname = "";//	表演者昵称
     public int hostressLevel = 0;//	主播等级
     public int nobleLevel = 0;//	贵族等级
     public String roomtitle = "";//	房间标题
     public String announcement = "";//	公告
     public String announcementLink = "";
     public String pchatmsg = "";
     public String pchatmsgLink = "";
     /**
      * The encoding is inverted: 0 means password room and 1 means no password, so the default 1
      * means open.
      */
     public int property = 1;//	房间是否属于密码房间 0:密码房 1:非密码房
     /**
      * 0 means muted, so the default 1 leaves public chat on.
      */
     public int pubchatstatus = 1;//	房间是否被禁言 0:禁言 1:没禁言
     public int livestatus = 0;//	直播状态 0:没直播 1:正在直播
     public int useraccessinfo = 1;//	用户权限信息 0:需等级才能查看或检测等级 >0:游客权限或等级开放权限
     public int pubchatswitch = 1;//	允许游客发言 0:已关闭 1:允许普通用户发言 2:允许游客发言
     public int songswitch = 1;//	对应房间的点歌权限 0:已关闭 1:允许普通用户点歌 2:允许游客点歌
     public int siliaolevel = 0;//	私聊权限 0：禁用  1：隐身用户可见 2：贵宾用户可见 3:游客可见 4:注册用户可见
     public int videonoblelevel = 0;//	视屏权限 0：禁用 1：隐身用户可见  2：贵宾用户可见 3:游客可见 4:注册用户可见
     public String lixianvideo = "";//	离线视屏地址
     public String serverip = "";//	房间对应接入聊天服务器ip
     public int jishiprice = 20;//	私聊计时价格
     public String giftServer = "";//	礼物服务器地址
     /**
      * The note above gives the bound as above 80 for the host and above 100 for clients.
      */
     public int videoquality = 80;//	视频质量水平，host>80, client>100
     public String mobilesendvideo = "";//	手机推流地址
     public String mobileplayervideo = "";//	手机播放地址
     public int watchCredit = 0;//	观看底价
     public int mskcredit = 0;//	连麦底价
     public int msktime = 0;//	免费连麦分钟数
     public int videoscalingmode = 0;
     public int livetype = 0;//	直播类型 0：普通直播 1：私密直播
}
