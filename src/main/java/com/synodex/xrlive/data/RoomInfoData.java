package com.synodex.xrlive.data;

/**
 * Listing entry for a room; property uses the same inverted encoding, 0 meaning password set.
 */
public class RoomInfoData {
    public int roomID;//	int	房间ID
    public String roomName;//	关于房间信息
    public String timestr;//	直播开始时间
    public int level;//	int	等级需求	0为所有人
    public int rolenum;//	房间人数
    public int livestatus;//	int	直播状况	1:直播中 0:停止直播
    public int property;//	int	房间密码状况	0:房间密码 1:无密码
    /**
     * The field note sets 100 km as the cutoff: within it the distance is shown, beyond it the
     * room shows as far.
     */
    public double distance;//	double	相对距离 距离在100km内,显示距离,超过100km,显示远
    public String distanceStr;
    public String lixianvideo;//	直播视频服务器
    public String image;//	头像地址

    public int cnum;//	int	当前在线人数
}
