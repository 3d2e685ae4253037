/*
 * Turns each JSONObject of a bill list into a row with a title, an amount and a time, choosing
 * fields by the type set through setType; type defaults to 1. A missing field throws
 * JSONException, which is swallowed, so the views not yet set keep whatever a recycled row last
 * showed.
 */
package com.synodex.xrlive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synodex.xrlive.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bill rows. type 1: gifts sent or received; 2: account detail; 3: recharge record; 4: withdrawal
 * record. Every row shows a title, an amount and its time.
 */
public class GiftRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private JSONArray mData;
    /**
     * Checked on every bind. setType does not notify, so set it before the list first binds, or
     * redraw afterwards.
     */
    private int type = 1;

    public GiftRecordAdapter(Context context, JSONArray data) {
        mContext = context;
        mData = data;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.length();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.gift_record_item, parent, false);
        return new RecordItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecordItemHolder itemHolder = (RecordItemHolder) holder;
        try {
            JSONObject job = mData.getJSONObject(position);
            String title;
            String amount;
            // Types 1, 4 and 3 are checked explicitly; any other value, including 2 and 5, takes
            // the currency branch.
            if (type == 1) {
                title = job.getString("nickname");
                amount = job.getString("giftname") + " x" + job.getInt("giftnum");
            } else if (type == 4) {
                title = job.getString("status");
                // For type 4 the status text is the title, and rmb fills the adapter_yuan format,
                // e.g. "100" in its placeholder.
                amount = mContext.getString(R.string.adapter_yuan, job.getString("rmb"));
            } else if (type == 3) {
                title = mContext.getString(R.string.adapter_recharge);
                amount = mContext.getString(R.string.adapter_yuan, job.getString("rmb"));
            } else {
                title = job.getString("content");
                // cur picks the unit. "xiudou" and "xingguang" have their own strings, and any
                // other value gets the xiubi unit. For example, amount "20" with cur "xiudou"
                // shows "20" followed by the xiudou unit text.
                String cur = job.getString("cur");
                int unit = cur.equals("xiudou") ? R.string.adapter_cur_xiudou
                        : cur.equals("xingguang") ? R.string.adapter_cur_xingguang : R.string.adapter_cur_xiubi;
                amount = job.getString("amount") + mContext.getString(unit);
            }
            itemHolder.titleTxt.setText(title);
            itemHolder.amountTxt.setText(amount);
            // Time is set after title and amount, so a row missing only "time" still shows the
            // other two.
            itemHolder.timeTxt.setText(job.getString("time"));
        } catch (JSONException e) {
        }
    }

    public class RecordItemHolder extends RecyclerView.ViewHolder {
        public TextView titleTxt;
        public TextView amountTxt;
        public TextView timeTxt;

        public RecordItemHolder(View view) {
            super(view);
            titleTxt = view.findViewById(R.id.txt_title);
            amountTxt = view.findViewById(R.id.txt_amount);
            timeTxt = view.findViewById(R.id.txt_time);
        }
    }
}
