/*
 * Song-request user record: user id, show id, name, type code.
 */
package com.synodex.xrlive.data;

/**
 *  点歌用户信息
 * */
public class Userdiange {
    public int userid = 0;
    public int showid = 0;
    public String name = "";
    public int type = 0;
}
