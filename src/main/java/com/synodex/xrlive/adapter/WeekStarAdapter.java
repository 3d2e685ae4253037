/*
 * Shows a JSONArray that mixes header entries and ranking entries in a RecyclerView.
 * getItemViewType reads each entry's "type" and returns 1 for headers and 0 otherwise.
 * onCreateViewHolder uses that number to pick the title or ranking layout, and onBindViewHolder
 * uses the holder's own type to cast it and read the matching fields. Header rows show a name and
 * a round picture, while ranking rows show nickname, round avatar, count, rank badge, star level
 * and gender, with icons looked up by drawable name.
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

public class WeekStarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        RoomItemEvent.OnItemClickListener {

    private static final String TAG = "GridAdapter";
    private LayoutInflater mInflater;
    private Context mContext;
    private JSONArray mGoodsArray;
    public int itemHeight = 0;

    private RoomItemEvent.OnItemClickListener mOnItemClickListener;
    public void setOnItemClickListener(RoomItemEvent.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public WeekStarAdapter(Context context, JSONArray goodsArray) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mGoodsArray = goodsArray;
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the array, so getItemViewType and onBindViewHolder are
        // only asked for indexes inside it.
        return mGoodsArray.length();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder vh = null;
        // Type 1 gets the title layout; every other value, including 0, gets the ranking row.
        if (viewType == 1) {
            View view = mInflater.inflate(R.layout.weekstar_title, viewGroup, false);
            vh = new TitleItemHolder(view);
        }else {
            View view = mInflater.inflate(R.layout.multi_gift_contributor_third_item, viewGroup,
                    false);
            vh = new Top2ItemHolder(view);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The holder's type is the one getItemViewType returned when the holder was created, so
        // the casts below match its class.
        int type = viewHolder.getItemViewType();

        // A missing or mistyped key throws into the empty catch, and the row then keeps whatever
        // its views held before, such as values from an earlier binding.
        try {
            if (type == 1) {
                JSONObject job = this.mGoodsArray.getJSONObject(position);
                String name = job.getString("name");
                String pic = job.getString("pic");
                TitleItemHolder _viewHolder = (TitleItemHolder) viewHolder;
                _viewHolder.tvTitle.setText(name);

                RequestOptions myOptions = RequestOptions.bitmapTransform(new CircleCrop());
                // Header pictures are relative paths appended to the site host and drawn as
                // circles.
                Glide.with(this.mContext)
                        .load("https://www.live-host.example" + pic)
                        .apply(myOptions)
                        .into(_viewHolder.icon);
            }else {
                JSONObject job = this.mGoodsArray.getJSONObject(position);
                String nickname = job.getString("nickname");
                int uid = job.getInt("uid");
                int userid = job.getInt("userid");
                int showid = job.getInt("showid");
                int hostressLevel = job.getInt("hostressLevel");
                int shuliang = job.getInt("shuliang");
                // Entries without "gender" count as 1 and get the male icon.
                int gender = 1;
                if (job.has("gender")) {
                    gender = job.getInt("gender");
                }
                int order = job.getInt("order");
                // E.g. hostressLevel 4 looks up drawable "star_4"; an unknown name gives id 0.
                String starname = "star_" + hostressLevel;
                int noble_level = mContext.getResources().getIdentifier(starname, "drawable",
                        mContext.getPackageName());
                Top2ItemHolder _viewHolder = (Top2ItemHolder) viewHolder;
                _viewHolder.mNicknameTxt.setText(nickname);
                RequestOptions myOptions = RequestOptions.bitmapTransform(new CircleCrop());
                Glide.with(mContext)
                        .load("https://www.live-host.example/uc_server/avatar.php?uid="+uid+"&r="+Math.random())
                        .apply(myOptions)
                        .into(_viewHolder.mUserPortrait);
                // The count sits between a fixed label and unit, e.g. shuliang 15 puts 15 in the
                // middle.
                _viewHolder.mCoinCountTxt.setText("获得："+shuliang+"个");
                // order picks both the rank badge and the rank text, e.g. order 2 loads
                // "room_toplist_left_lv2" and shows "2".
                int top = mContext.getResources().getIdentifier("room_toplist_left_lv"+order, "drawable",
                        mContext.getPackageName());

                _viewHolder.mUserTop.setImageResource(top);
                _viewHolder.mRankTxt.setText(order+"");

                _viewHolder.mNobleLevelImg.setImageResource(noble_level);
                if (gender == 1) {
                    _viewHolder.mGenderImg.setImageResource(R.drawable.global_icon_male);
                }else {
                    _viewHolder.mGenderImg.setImageResource(R.drawable.global_icon_female);
                }
            }

        } catch (JSONException e) {

        }
    }


    // entries with type "header" use the title layout
    @Override
    public int getItemViewType(int position) {
        // Entries without a "type" key, or with any value other than "header", stay 0 and use the
        // ranking layout.
        int type = 0;
        try {
            JSONObject job = this.mGoodsArray.getJSONObject(position);
            String _type = job.getString("type");
            if (_type.equals("header")) {
                type = 1;
            }
        } catch (JSONException e) {

        }
        return type;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Header row views, looked up once when the holder is created.
     */
    public class TitleItemHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public ImageView icon;

        public TitleItemHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            icon = (ImageView) itemView.findViewById(R.id.icon);
        }
    }

    /**
     * Ranking row views, looked up once so that binding only sets content.
     */
    public class Top2ItemHolder extends RecyclerView.ViewHolder{
        public ImageView mUserPortrait;
        public TextView mNicknameTxt;
        public ImageView mGenderImg;
        public ImageView mNobleLevelImg;
        public TextView mCoinCountTxt;
        public TextView mRankTxt;
        public ImageView mUserTop;

        public Top2ItemHolder(View view) {
            super(view);
            mUserPortrait = (ImageView) view.findViewById(R.id.user_portrait);
            mNicknameTxt = (TextView) view.findViewById(R.id.tv_username);
            mGenderImg = (ImageView) view.findViewById(R.id.img_gender);
            mNobleLevelImg = (ImageView) view.findViewById(R.id.img_level);
            mCoinCountTxt = (TextView) view.findViewById(R.id.txt_coin_count);
            mRankTxt = (TextView) view.findViewById(R.id.txt_rank);
            mUserTop = (ImageView) view.findViewById(R.id.user_top);
        }

    }

    @Override
    public void onItemClick(View view, RoomItemData data) {

    }
}
