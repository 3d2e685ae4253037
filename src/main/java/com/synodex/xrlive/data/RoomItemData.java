/*
 * Room list item: name, text id, live status and type.
 */
package com.synodex.xrlive.data;

public class RoomItemData {
    public String roomname = "";
    public String roomid = "";
    public int livestatus = 0;
    public String type = "default";
}
