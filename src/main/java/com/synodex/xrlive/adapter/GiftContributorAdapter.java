/*
 * Shows a JSONArray of rank entries as rows. Each row has a rank of position plus one, a per-rank
 * drawable found by name, a round avatar loaded by uid, a gender icon, a level badge and a coin
 * total. The label and the level field both depend on ctype. setData swaps the array without
 * notifying, so the caller has to trigger a redraw. An entry missing a required field stops
 * binding at that field, and the remaining views keep what the recycled view held.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rank rows in array order. ctype "emceeRank" ranks hosts (star badge by zlevel, coins
 * received); any other ctype ranks contributors (rich badge by vlevel, coins given).
 */
public class GiftContributorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private JSONArray mData;
    /**
     * Read on every bind, so a change takes effect only for rows bound afterwards.
     */
    public String ctype = "";

    public GiftContributorAdapter(Context context, JSONArray data) {
        mContext = context;
        mData = data;
    }

    public void setData(JSONArray data) {
        mData = data;
    }

    @Override
    public int getItemCount() {
        // A null array shows an empty list.
        return mData == null ? 0 : mData.length();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.multi_gift_contributor_third_item, parent, false);
        return new RankItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RankItemHolder itemHolder = (RankItemHolder) holder;
        int order = position + 1;
        itemHolder.mRankTxt.setText(order + "");
        // For position 0 the name is room_toplist_left_lv1. getIdentifier returns 0 when no such
        // drawable exists, and setImageResource(0) leaves the view empty.
        int top = mContext.getResources().getIdentifier("room_toplist_left_lv" + order, "drawable",
                mContext.getPackageName());
        itemHolder.mUserTop.setImageResource(top);
        try {
            JSONObject job = mData.getJSONObject(position);
            itemHolder.mNicknameTxt.setText(job.getString("nickname"));
            int uid = job.getInt("uid");
            // The random r value gives a different URL on each bind, so Glide's cache key differs
            // every time.
            Glide.with(mContext)
                    .load("https://www.live-host.example/uc_server/avatar.php?uid=" + uid + "&r=" + Math.random())
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(itemHolder.mUserPortrait);
            // Entries without "gender" count as 1 (male icon); any value other than 1 shows the
            // female icon.
            int gender = 1;
            if (job.has("gender")) {
                gender = job.getInt("gender");
            }
            itemHolder.mGenderImg.setImageResource(gender == 1 ? R.drawable.global_icon_male : R.drawable.global_icon_female);
            long total = job.getLong("total");
            String levelName;
            // Example: with ctype "emceeRank" and zlevel 5 the badge is the drawable star_5 and
            // total uses adapter_rank_received. With any other ctype, vlevel 5 gives rich_5 with
            // adapter_rank_given.
            if ("emceeRank".equals(ctype)) {
                levelName = "star_" + job.getInt("zlevel");
                itemHolder.mCoinCountTxt.setText(mContext.getString(R.string.adapter_rank_received, total));
            } else {
                levelName = "rich_" + job.getInt("vlevel");
                itemHolder.mCoinCountTxt.setText(mContext.getString(R.string.adapter_rank_given, total));
            }
            itemHolder.mNobleLevelImg.setImageResource(mContext.getResources().getIdentifier(levelName,
                    "drawable", mContext.getPackageName()));
        } catch (JSONException e) {
        }
    }

    public class RankItemHolder extends RecyclerView.ViewHolder {
        public ImageView mUserPortrait;
        public TextView mNicknameTxt;
        public ImageView mGenderImg;
        public ImageView mNobleLevelImg;
        public TextView mCoinCountTxt;
        public TextView mRankTxt;
        public ImageView mUserTop;

        public RankItemHolder(View view) {
            super(view);
            mUserPortrait = view.findViewById(R.id.user_portrait);
            mNicknameTxt = view.findViewById(R.id.tv_username);
            mGenderImg = view.findViewById(R.id.img_gender);
            mNobleLevelImg = view.findViewById(R.id.img_level);
            mCoinCountTxt = view.findViewById(R.id.txt_coin_count);
            mRankTxt = view.findViewById(R.id.txt_rank);
            mUserTop = view.findViewById(R.id.user_top);
        }
    }
}
