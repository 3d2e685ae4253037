/*
 * Turns a JSONArray of room entries into hall_room_item cards for a RecyclerView. Taps on a card
 * and on its btn_yinshen button go to two separate listeners. onBindViewHolder reads one entry
 * into a RoomItemData and passes it to bindRoom, which subclasses reuse with their own data source
 * and info text. The holder keeps the bound RoomItemData, so its click handlers report the room it
 * shows now. itemHeight and yinshenFlag are public and are read only while holders are created or
 * bound, so a change reaches only holders created or bound after it.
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
import com.synodex.xrlive.R;
import com.synodex.xrlive.data.RoomItemData;
import com.synodex.xrlive.events.RoomItemEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Room cards of one hall category. Each cell is itemHeight pixels high; with yinshenFlag set it
 * also offers an invisible entry.
 */
public class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected JSONArray mData;
    public boolean yinshenFlag = false;
    /**
     * Zero or less keeps the height from the layout. A positive value is written into each new
     * holder's layout params in onCreateViewHolder, so holders made earlier keep the old height.
     */
    public int itemHeight = 0;

    private RoomItemEvent.OnItemClickListener mOnItemClickListener;
    private RoomItemEvent.OnItemYinshenClickListener mOnItemYinshenClickListener;

    public GridAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setOnItemClickListener(RoomItemEvent.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemYinshenClickListener(RoomItemEvent.OnItemYinshenClickListener onItemYinshenClickListener) {
        this.mOnItemYinshenClickListener = onItemYinshenClickListener;
    }

    /**
     * Only replaces the array and notifies nothing, so the caller must refresh the adapter after
     * setting new data.
     */
    public void setData(JSONArray data) {
        mData = data;
    }

    @Override
    public int getItemCount() {
        // A null array, as before the first setData, shows an empty list instead of failing.
        return mData == null ? 0 : mData.length();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.hall_room_item, parent, false);
        if (itemHeight > 0) {
            view.getLayoutParams().height = itemHeight;
        }
        return new RoomItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // roomID, roomName, livestatus, cnum and image are required. If any is missing or has
            // the wrong type, the JSONException ends the bind early and the recycled holder keeps
            // what it showed before.
            JSONObject job = mData.getJSONObject(position);
            RoomItemData item = new RoomItemData();
            item.roomid = job.getString("roomID");
            item.roomname = job.getString("roomName");
            item.livestatus = job.getInt("livestatus");
            // Multi-person rooms open RoomActivity instead of Player.
            if (job.has("duoren") && job.getInt("duoren") == 1) {
                item.type = "duoren";
            }
            // cnum fills the adapter_room_online template, so an entry with cnum 12 shows that
            // template with 12 in it.
            String online = mContext.getString(R.string.adapter_room_online, job.getInt("cnum"));
            bindRoom((RoomItemHolder) holder, item, job.getString("image"), online);
        } catch (JSONException e) {
        }
    }

    protected void bindRoom(RoomItemHolder holder, RoomItemData item, String image, String info) {
        // The click handlers report itemData, so it must be set on every bind for taps to follow
        // recycling.
        holder.itemData = item;
        holder.nameTxt.setText(item.roomname);
        holder.infoTxt.setText(info);
        // Only livestatus 1 shows the live badge; any other value hides it.
        holder.liveTxt.setVisibility(item.livestatus == 1 ? View.VISIBLE : View.GONE);
        holder.yinshenBtn.setVisibility(yinshenFlag ? View.VISIBLE : View.GONE);
        // image is a path appended to the fixed host prefix.
        Glide.with(mContext).load("https://www.live-host.example" + image).into(holder.coverImg);
    }

    public class RoomItemHolder extends RecyclerView.ViewHolder {
        public RoomItemData itemData;
        public ImageView coverImg;
        public TextView nameTxt;
        public TextView infoTxt;
        public TextView liveTxt;
        public TextView yinshenBtn;

        public RoomItemHolder(View view) {
            super(view);
            coverImg = view.findViewById(R.id.img_room_cover);
            nameTxt = view.findViewById(R.id.tv_room_name);
            infoTxt = view.findViewById(R.id.tv_room_info);
            liveTxt = view.findViewById(R.id.tv_room_live);
            yinshenBtn = view.findViewById(R.id.btn_yinshen);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // itemData is null only in a holder that has never reached bindRoom, and such
                    // a holder ignores taps.
                    if (mOnItemClickListener != null && itemData != null) {
                        mOnItemClickListener.onItemClick(v, itemData);
                    }
                }
            });
            yinshenBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemYinshenClickListener != null && itemData != null) {
                        // This button always passes true as the third argument.
                        mOnItemYinshenClickListener.onItemYinshenClick(v, itemData, true);
                    }
                }
            });
        }
    }
}
