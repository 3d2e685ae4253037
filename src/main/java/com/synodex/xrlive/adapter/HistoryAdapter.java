/*
 * Binds a JSONArray of viewing-history entries into history_item rows. Each row builds a
 * RoomItemData, which the holder keeps for its click handler. Unlike the room grids, the room id
 * comes from the lowercase roomid key, the shown name comes from nickname, and the avatar is
 * loaded by uid. Rows appear in the array's order.
 */
package com.synodex.xrlive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.synodex.xrlive.R;
import com.synodex.xrlive.data.RoomItemData;
import com.synodex.xrlive.events.RoomItemEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recently watched hosts, newest first. A tap hands the host's room to the listener.
 */
public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private JSONArray mData;
    private RoomItemEvent.OnItemClickListener mOnItemClickListener;

    public HistoryAdapter(Context context, JSONArray data) {
        mContext = context;
        mData = data;
    }

    public void setOnItemClickListener(RoomItemEvent.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // The array is set once in the constructor and must be non-null.
        return mData.length();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.history_item, parent, false);
        return new HistoryItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HistoryItemHolder itemHolder = (HistoryItemHolder) holder;
        try {
            JSONObject job = mData.getJSONObject(position);
            RoomItemData item = new RoomItemData();
            // roomid, nickname, livestatus, date and uid are required. A missing key ends the
            // bind, and because itemData is assigned only after the first three reads, a failure
            // there leaves the holder's earlier room in place.
            item.roomid = job.getString("roomid");
            item.roomname = job.getString("nickname");
            item.livestatus = job.getInt("livestatus");
            itemHolder.itemData = item;
            itemHolder.nickTxt.setText(item.roomname);
            // date is shown exactly as the entry holds it, with no formatting.
            itemHolder.dateTxt.setText(job.getString("date"));
            itemHolder.livingTxt.setVisibility(item.livestatus == 1 ? View.VISIBLE : View.GONE);
            // r carries a fresh random number on each bind, so the URL never matches a cached one
            // and Glide loads the avatar again.
            Glide.with(mContext)
                    .load("https://www.live-host.example/uc_server/avatar.php?uid=" + job.getInt("uid") + "&r=" + Math.random())
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(itemHolder.avatarImg);
        } catch (JSONException e) {
        }
    }

    public class HistoryItemHolder extends RecyclerView.ViewHolder {
        public RoomItemData itemData;
        public ImageView avatarImg;
        public TextView nickTxt;
        public TextView dateTxt;
        public TextView livingTxt;

        public HistoryItemHolder(View view) {
            super(view);
            avatarImg = view.findViewById(R.id.user_portrait);
            nickTxt = view.findViewById(R.id.tv_nick);
            dateTxt = view.findViewById(R.id.txt_desc);
            livingTxt = view.findViewById(R.id.tv_room_live);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A holder that has never bound far enough to set itemData ignores taps.
                    if (mOnItemClickListener != null && itemData != null) {
                        mOnItemClickListener.onItemClick(v, itemData);
                    }
                }
            });
        }
    }
}
