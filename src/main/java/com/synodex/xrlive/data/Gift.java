package com.synodex.xrlive.data;

public class Gift {
    //name	string	礼物名字
    //price	int	礼物价格
    //top	int	显示顺序
    //image	string	礼物图片地址
    //richgifturl	string	容器图片地址
    //icon	string	礼物图片
    //id	int	礼物ID
    //type	int	礼物类型
    //giftpicact
    //giftnum	int	礼物数量,默认为 0

    public String cid = "1";
    public int id;
    public String name;
    public int price;
    public int top;
    public String image;
    public String richgifturl;
    public String icon;//	礼物图片
    public String giftpicact;//
    public int type;//	int	礼物类型
    /**
     * Starts at 0, matching the field note that the count defaults to 0.
     */
    public int num = 0;//	int	礼物数量,默认为 0
}
