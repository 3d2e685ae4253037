package com.synodex.xrlive.data;

/**
 * 豆家族
 * */
public class FamilyData {
    /**
     * Plain holder for a family's id and name.
     */
    public int familyid;//家族id
    public String familyname;//家族名字
}
