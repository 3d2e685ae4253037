package com.synodex.xrlive.components;

/**
 * 城市选择
 */
public class MyCityPickerView  {

}
