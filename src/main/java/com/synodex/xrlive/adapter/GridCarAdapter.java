/*
 * Shows a JSONArray as a car shop list that mixes section titles and car rows, with
 * getItemViewType choosing the row kind for each entry. Title rows reuse
 * MainHallAdapter.TitleItemHolder and its section_title_item layout. Car rows use CarItemHolder,
 * which keeps the bound car id so the buy button's click reports the car the row currently shows.
 * The button's label is chosen from the entry's using and owned flags at bind time.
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
import com.synodex.xrlive.events.RoomItemEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Car shop grid. Entries with type 1 are section titles (view type 1, full width); the others are
 * cars, and a tap on the buy button hands the car id to the listener.
 */
public class GridCarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private JSONArray mData;
    private RoomItemEvent.OnCarItemClickListener mOnItemClickListener;

    public GridCarAdapter(Context context, JSONArray data) {
        mContext = context;
        mData = data;
    }

    public void setOnItemClickListener(RoomItemEvent.OnCarItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // The array from the constructor is used as is and has no setter, so new data needs a new
        // adapter.
        return mData.length();
    }

    @Override
    public int getItemViewType(int position) {
        try {
            JSONObject job = mData.getJSONObject(position);
            // An entry without type, or whose type can't be read as an int, falls through to 0 and
            // is bound as a car.
            if (job.has("type") && job.getInt("type") == 1) {
                return 1;
            }
        } catch (JSONException e) {
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == 1) {
            return new MainHallAdapter.TitleItemHolder(inflater.inflate(R.layout.section_title_item, parent, false));
        }
        return new CarItemHolder(inflater.inflate(R.layout.shop_car_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            JSONObject job = mData.getJSONObject(position);
            // The holder's class decides this branch, not the entry, so it agrees with
            // getItemViewType only because both derive from type 1.
            if (holder instanceof MainHallAdapter.TitleItemHolder) {
                ((MainHallAdapter.TitleItemHolder) holder).tvTitle.setText(job.getString("title"));
                return;
            }
            CarItemHolder itemHolder = (CarItemHolder) holder;
            // carID, carName, price, days, using, owned and image are read with getters that throw
            // when a key is missing. That ends the bind and leaves the rest of the recycled row as
            // it was.
            itemHolder.carId = job.getInt("carID");
            itemHolder.nameTxt.setText(job.getString("carName"));
            // price and days fill the adapter_car_price template, for example price 300 and days
            // 30. The label below checks using first, so using 1 gives the in-use label even when
            // owned is also 1.
            itemHolder.priceTxt.setText(mContext.getString(R.string.adapter_car_price, job.getInt("price"), job.getInt("days")));
            // 使用中 / 已拥有可启用 / 可购买
            ((TextView) itemHolder.itemView.findViewById(R.id.btn_car_buy)).setText(job.getInt("using") == 1 ? R.string.adapter_inuse
                    : job.getInt("owned") == 1 ? R.string.adapter_apply : R.string.adapter_buy);
            Glide.with(mContext).load("https://www.live-host.example" + job.getString("image")).into(itemHolder.carImg);
        } catch (JSONException e) {
        }
    }

    public class CarItemHolder extends RecyclerView.ViewHolder {
        public int carId;
        public ImageView carImg;
        public TextView nameTxt;
        public TextView priceTxt;

        public CarItemHolder(View view) {
            super(view);
            carImg = view.findViewById(R.id.img_car);
            nameTxt = view.findViewById(R.id.tv_car_name);
            priceTxt = view.findViewById(R.id.tv_car_price);
            view.findViewById(R.id.btn_car_buy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // carId is read at tap time, so it is the value from this holder's latest
                    // bind.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, carId);
                    }
                }
            });
        }
    }
}
