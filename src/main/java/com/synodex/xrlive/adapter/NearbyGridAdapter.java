/*
 * Reuses GridAdapter's cards and bindRoom but takes its rows from a list of RoomInfoData instead
 * of the JSON array, so setData has no effect on what is shown.
 */
package com.synodex.xrlive.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.synodex.xrlive.data.RoomInfoData;
import com.synodex.xrlive.data.RoomItemData;

import java.util.List;

/**
 * Nearby rooms: the GridAdapter card with the distance in place of the online count.
 */
public class NearbyGridAdapter extends GridAdapter {

    private List<RoomInfoData> mRooms;

    public NearbyGridAdapter(Context context, List<RoomInfoData> rooms) {
        super(context);
        mRooms = rooms;
    }

    @Override
    public int getItemCount() {
        return mRooms.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RoomInfoData room = mRooms.get(position);
        RoomItemData item = new RoomItemData();
        // roomID becomes a string by concatenation. type is never set, so these cards never carry
        // the duoren value.
        item.roomid = room.roomID + "";
        item.roomname = room.roomName;
        item.livestatus = room.livestatus;
        bindRoom((RoomItemHolder) holder, item, room.image, room.distanceStr);
    }
}
