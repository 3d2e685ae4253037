package com.synodex.xrlive.data;

public class RoomCategory {
    //categoryid	int	分类ID
    //categoryName	string	分类名称
    //type	string	分类名类型

    public int cateoryID;
    public String categoryName;
    public String type;
}
