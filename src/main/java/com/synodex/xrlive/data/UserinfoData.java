package com.synodex.xrlive.data;

/**
 * Both userID and userid are kept, as well as uid; which one a caller reads decides the value it
 * gets.
 */
public class UserinfoData {
    public int uid;
    public int userID = 0;//	int	用户ID
    public int userid = 0;//	int	用户ID
    public int showid = 0;
    public String avatar = "";//	string	头像地址
    public long credit = 0;//	long	永久豆
    public long xiubi = 0;//	long	秀币
    public long xiudou = 0;//	long	礼物豆
    public int sex = 0;//	int	性别	[0,1,2]
    /**
     * The level fields default to -1, so an unset level stays apart from a real level 0.
     */
    public int userLevel = -1;//	int	当前用户vip等级
    public int zlevel = -1;
    public int vlevel = -1;
    /**
     * Defaults to 8, outside the documented 0/1, so it shows the field was never filled.
     */
    public int complete = 8;//	用户资料信息是否完整 0:不完整 1:完整
    public String vgroupicon = "";
    public String zgroupicon = "";
    public int vip = 0;
    public int flower = 0;
    public String name = "";
    public int isadmin = 0;
    public String token = "";
    /**
     * Defaults to 1, unlike the other int fields.
     */
    public int roomid = 1;//	麦序
    public int carID = 0;//	座驾类型
    public int yellowVIP = 0;//		VIP：0总裁0 1-8级
    public int redVIP = 0;//				普通：0总裁0 1-8级
    public String ip = "";
    public int hostressLevel;//		主播等级
    public int nobleLevel;//		贵族等级
    public int adminLevel;//		管理等级
    public int guard;//		守护等级	只在守护榜中返回
    public int isJinyan = 0;//	int	是否被禁言	0 没有被禁言 1被禁言
    public int ishostress = 0;//	int	是否是主播	0 不是主播 1 为主播
    public int simai = 0;//	int	是否可私麦	0 不是麦手,1 是麦手
    public boolean isChecked = false;
    public boolean yinshen = false;
    public String shenmi = "";
    public int yaoshi = 0;
    public int isliang = 0;
    public int chengzhu = 0;
    public String nameColor = "";
}
