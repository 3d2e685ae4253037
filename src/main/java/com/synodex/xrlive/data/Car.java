package com.synodex.xrlive.data;

/**
 * 座驾类型
 * */
public class Car {

    /**
     * Plain holder for a car type; the image and name fields start null until set.
     */
    public int id;
    public String image;//座驾图片
    public String name;//座驾名字
}
