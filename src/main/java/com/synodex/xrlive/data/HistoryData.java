package com.synodex.xrlive.data;

/**
 * 历史id
 * */
public class HistoryData {
     /**
      * Plain holder for a history entry; date is kept as a string exactly as received.
      */
     public int userid;//	int	用户id
     public String date;//	string	时间
}
