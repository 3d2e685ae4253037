/*
 * Binds a JSONArray of ID offers into showid_item rows, each with a buy and an apply button whose
 * visibility follows the entry's owned flag. Both buttons use the holder itself as their click
 * listener. The holder reports the showid from its latest bind. The data array is fixed at
 * construction.
 */
package com.synodex.xrlive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synodex.xrlive.R;
import com.synodex.xrlive.events.RoomItemEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pretty IDs for sale. An ID not yet owned offers the buy button; an owned one (owned 1) offers the
 * activate button, disabled while it is in use. Either button goes to the listener with the ID, and the button's id tells them
 * apart.
 */
public class GridShowIDAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private JSONArray mData;
    private RoomItemEvent.OnCarItemClickListener mOnItemClickListener;

    public GridShowIDAdapter(Context context, JSONArray data) {
        mContext = context;
        mData = data;
    }

    public void setOnItemClickListener(RoomItemEvent.OnCarItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // The array from the constructor must be non-null, since there is no setter and no null
        // check.
        return mData.length();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.showid_item, parent, false);
        return new ShowIDItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShowIDItemHolder itemHolder = (ShowIDItemHolder) holder;
        try {
            JSONObject job = mData.getJSONObject(position);
            itemHolder.showid = job.getInt("showid");
            // The int becomes text by concatenation, so setText gets a string and does not treat
            // the number as a resource id.
            itemHolder.showidTxt.setText(itemHolder.showid + "");
            // price, owned and inuse are required. A missing key ends the bind there, and the rest
            // of the row keeps its recycled state.
            itemHolder.priceTxt.setText(mContext.getString(R.string.adapter_price, job.getInt("price")));
            boolean owned = job.getInt("owned") == 1;
            boolean inuse = job.getInt("inuse") == 1;
            // For example, owned 1 and inuse 1 hide buy and show a disabled apply with the in-use
            // label. owned 0 shows only buy, whatever inuse is.
            itemHolder.buyBtn.setVisibility(owned ? View.GONE : View.VISIBLE);
            itemHolder.applyBtn.setVisibility(owned ? View.VISIBLE : View.GONE);
            itemHolder.applyBtn.setEnabled(!inuse);
            itemHolder.applyBtn.setText(inuse ? R.string.adapter_inuse : R.string.adapter_apply);
        } catch (JSONException e) {
        }
    }

    public class ShowIDItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int showid;
        public TextView showidTxt;
        public TextView priceTxt;
        public Button buyBtn;
        public Button applyBtn;

        public ShowIDItemHolder(View view) {
            super(view);
            showidTxt = view.findViewById(R.id.tv_showid);
            priceTxt = view.findViewById(R.id.tv_showid_price);
            buyBtn = view.findViewById(R.id.btn_cute_num_item_buy);
            applyBtn = view.findViewById(R.id.btn_cute_num_item_apply);
            buyBtn.setOnClickListener(this);
            applyBtn.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // showid is read at tap time, so either button reports the ID from the latest bind.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, showid);
            }
        }
    }
}
