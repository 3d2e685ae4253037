package com.synodex.xrlive.data;

import java.util.ArrayList;

/**
 * The gifts list stays null until assigned, so an empty category can show up as null rather than
 * empty.
 */
public class GiftCategory {
    //categoryid	int	礼物分类ID
    //categoryName	string	分类名字
    //top	int	调整顺序

    public int categoryID;
    public String categoryNmae;
    public int top;
    public ArrayList<Gift> gifts;
}
