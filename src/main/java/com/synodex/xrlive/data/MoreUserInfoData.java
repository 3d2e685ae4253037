package com.synodex.xrlive.data;

/**
 * Credit totals are long so large sums stay within range; string profile fields stay null until
 * set.
 */
public class MoreUserInfoData {
    //uid	int	用户ID
    //signature	string	用户签名
    //fansnum	int	粉丝数
    //follownum	int	关注数
    //shouhunum	int	守护数
    //spendingCredit	long	猜花费用
    //incomeCredit	long	猜收益
    //constellation String 星座
    //location String 位置
    //profession String 职业
    //stature String 身高
    //follower String 升级要求的时间差
    //vlevel int v等级
    //zlevel int z等级

    public int uid;
    public long spendingCredit;
    public long incomeCredit;
    public String signature;//	string	用户签名
    public int fansnum;//	int	粉丝数
    public int follownum;//	int	关注数
    public int shouhunum;//	int	守护数
    public String constellation;
    public String stature;
    public String location;
    public String profession;
    public String nickname;
    public int gender;// 性别
    public int vip;//  VIP等级
    public String showid;

    /**
     * Per the field notes above, holds the time gap needed for the next level, kept as a string.
     */
    public String follower;
    public int vlevel;
    public int zlevel;
}
