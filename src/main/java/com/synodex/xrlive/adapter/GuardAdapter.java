/*
 * Shows a JSONArray of guard entries as guard_item rows in an AdapterView. It reuses convertView
 * but looks up its four views again on each call. setData swaps the array and notifies at once,
 * and a null array gives an empty list.
 */
package com.synodex.xrlive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.synodex.xrlive.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The guards of a room: avatar, nickname, rich level and guard level.
 */
public class GuardAdapter extends BaseAdapter {

    private Context mContext;
    private JSONArray mData;

    public GuardAdapter(Context context, JSONArray data) {
        mContext = context;
        mData = data;
    }

    public void setData(JSONArray data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.length();
    }

    @Override
    public JSONObject getItem(int i) {
        // optJSONObject returns null instead of throwing when the index is out of range or the
        // entry is not an object.
        return mData.optJSONObject(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.guard_item, parent, false);
        }
        ImageView avatarImg = view.findViewById(R.id.user_portrait);
        TextView nickTxt = view.findViewById(R.id.tv_nick);
        ImageView levelImg = view.findViewById(R.id.img_level);
        TextView guardTxt = view.findViewById(R.id.txt_guard);
        // A missing key stops binding there, and a reused convertView keeps the earlier guard's
        // values in the views not yet set.
        try {
            JSONObject job = mData.getJSONObject(position);
            nickTxt.setText(job.getString("nickname"));
            // Math.random in r makes each request URL different, so Glide fetches the avatar again
            // instead of using an image cached under an earlier URL.
            Glide.with(mContext)
                    .load("https://www.live-host.example/uc_server/avatar.php?uid=" + job.getInt("uid") + "&r=" + Math.random())
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(avatarImg);
            // The drawable is found by name: vlevel 3 gives rich_3. A name with no drawable yields
            // id 0, which leaves the view with no image.
            levelImg.setImageResource(mContext.getResources().getIdentifier("rich_" + job.getInt("vlevel"),
                    "drawable", mContext.getPackageName()));
            guardTxt.setText(job.getString("guardname"));
        } catch (JSONException e) {
        }
        return view;
    }
}
