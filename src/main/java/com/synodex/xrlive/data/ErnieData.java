package com.synodex.xrlive.data;

/**
 * Prize-pool result; every counter starts at 0, so a missing value reads as 0, never as absent.
 */
public class ErnieData {
    //ernie	int	奖池金额
    //beishu	int	获得倍数
    //cishu	int	获得次数
    //jiangjin	long	获得奖金
    //
    //beishu2000	int
    //cishu2000	int
    //beishu1000	int
    //cishu1000	int
    //beishu500	int
    //cishu500	int
    //beishu50	int
    //cishu50	int
    //beishu10	int
    //cishu10	int

     public int ernie = 0;
     public int beishu = 0;
     public int cishu = 0;
     /**
      * long, unlike the int counters, so a multiplied prize has room beyond the int range.
      */
     public long jiangjin = 0;

     public int beishu2000 = 0;
     public int cishu2000 = 0;
     public int beishu1000 = 0;
     public int cishu1000 = 0;
     public int beishu500 = 0;
     public int cishu500 = 0;
     public int beishu50 = 0;
     public int cishu50 = 0;
     public int beishu10 = 0;
     public int cishu10 = 0;
}
