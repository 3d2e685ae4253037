/*
 * Shows a JSONArray of search results as a list, and each entry's "searchtype" picks either a room
 * row or a user row, built from that entry's fields on each getView call. A row click becomes a
 * RoomItemData that is passed to the listener set through setMyOnItemClickListener, if there is
 * one. The follow button on a user row sends a follow or unfollow request through GetHttpTask. On
 * success it writes the new "follower" value back into the same JSONObject held in the array, so
 * later clicks and rebuilt rows see the changed state. setData swaps the array and asks the list
 * to redraw.
 */
package com.synodex.xrlive.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.synodex.xrlive.data.RoomItemData;
import com.synodex.xrlive.events.RoomItemEvent;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;
import com.synodex.xrlive.utils.Utils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserItemAdapter extends BaseAdapter {


    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Backing array of result objects; getCount treats null as zero rows, and follow responses
     * change its objects in place.
     */
    private JSONArray data;
    private RoomItemEvent.OnItemClickListener myOnItemClickListener;
    /**
     * The listener is read at click time, so it may be set or replaced after rows exist; while
     * none is set, row clicks do nothing.
     */
    public void setMyOnItemClickListener(RoomItemEvent.OnItemClickListener myOnItemClickListener) {
        this.myOnItemClickListener = myOnItemClickListener;
    }

    public UserItemAdapter(Context context, JSONArray _data) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        data = _data;
    }

    /**
     * Returns null instead of throwing when the entry at i is missing or is not a JSON object,
     * because the JSONException is swallowed.
     */
    @Override
    public JSONObject getItem(int i) {

        JSONObject json = null;
        try {
            json = data.getJSONObject(i);
        } catch (JSONException e) {
        }
        return json;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        return data == null?0:data.length();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is not reused: every call inflates a fresh row from the layout chosen below.
        View view = null;
        final JSONObject item = getItem(position);
        // Defaults to empty, so an entry without "searchtype" falls through to the user row
        // layout.
        String searchtype = "";
        try {
            searchtype = item.getString("searchtype");
        }catch (JSONException e) {

        }
        if(searchtype.equals("room")) {
            view = inflater.inflate(R.layout.search_room_item,null);
            final TextView nicknameTxt = (TextView) view.findViewById(R.id.tv_nick);
            final ImageView mAvatarImg = (ImageView) view.findViewById(R.id.user_portrait);
            final TextView mDescTxt = (TextView) view.findViewById(R.id.txt_desc);
            // All five fields are read before any view is filled, so one missing key leaves the
            // row with its layout defaults and no click listener.
            try {

                String roomName = item.getString("roomName");
                final String roomID = item.getString("roomID");
                final String cNum = item.getString("cnum");
                final String roleNum = item.getString("rolenum");
                final String image = item.getString("image");

                RoundedCornersTransformation rTransformation = new RoundedCornersTransformation(Utils.dip2px(mContext,20),0);
                Glide.with(mContext).load("https://www.live-host.example" + image).into(mAvatarImg);
                nicknameTxt.setText(roomName);
                // Shows the two counts as a fraction, e.g. cnum "12" and rolenum "30" give
                // "12/30".
                mDescTxt.setText(cNum+"/"+roleNum);

                // roomID is captured when the row is built, and the click sends it with type
                // "room".
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RoomItemData data = new RoomItemData();
                        data.type = "room";
                        data.roomid = roomID;
                        if (myOnItemClickListener != null) {
                            myOnItemClickListener.onItemClick(view,data);
                        }
                    }
                });

            } catch (JSONException e) {
            }

        }else {
            view = inflater.inflate(R.layout.search_user_item,null);
            // Any getInt or getString below throws on a missing or non-numeric key, and the catch
            // then skips the rest of the row setup, including the click handlers and the
            // signature.
            try {

                final TextView nicknameTxt = (TextView) view.findViewById(R.id.tv_nick);
                final ImageView mAavtarImg = (ImageView) view.findViewById(R.id.user_portrait);
                final ImageView genderImg = (ImageView) view.findViewById(R.id.img_gender);
                final ImageView levelImg = (ImageView) view.findViewById(R.id.img_level);
                final TextView mDescTxt = (TextView) view.findViewById(R.id.txt_desc);
                final ImageView mAddImg = (ImageView) view.findViewById(R.id.img_add);
                final ImageView mLivingImg = (ImageView) view.findViewById(R.id.img_living);
                nicknameTxt.setText(item.getString("nickname"));
                int follower = item.getInt("follower");
                final int uid = item.getInt("uid");
                int zlevel = item.getInt("zlevel");
                int gender = item.getInt("gender");
                final int showid = item.getInt("showid");
                final int livestatus = item.getInt("livestatus");
                final int userid = item.getInt("userid");
                String signature = item.getString("signature");
                // random query parameter keeps the avatar from being served from cache
                Glide.with(mContext).load("https://www.live-host.example/uc_server/avatar.php?uid="+uid+"&r="+Math.random()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(mAavtarImg);
                // The level icon is found by name at runtime, e.g. zlevel 3 looks up drawable
                // "star_3"; getIdentifier yields 0 when no drawable has that name.
                String starname = "star_"+zlevel;
                int star = mContext.getResources().getIdentifier(starname, "drawable",
                        mContext.getPackageName());
                levelImg.setImageResource(star);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RoomItemData data = new RoomItemData();
                        // For user rows the listener gets type "userinfo", the user id as a string
                        // in roomid, and the live status.
                        data.type = "userinfo";
                        data.roomid = userid+"";
                        data.livestatus = livestatus;
                        if (myOnItemClickListener != null) {
                            myOnItemClickListener.onItemClick(view,data);
                        }
                    }
                });

                if (gender == 1) {
                    genderImg.setImageResource(R.drawable.global_icon_male);
                }else {
                    genderImg.setImageResource(R.drawable.global_icon_female);
                }
                // Only the followed state changes the icon here; any other value keeps the
                // layout's default icon.
                if (follower == 1){
                    mAddImg.setImageResource(R.drawable.button_choose_on);
                }
                // Any nonzero livestatus leaves the live indicator as the layout defines it.
                if (livestatus == 0) {
                    mLivingImg.setVisibility(View.GONE);
                }
                mAddImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // toggle follow state depending on the current value
                        String op = "add";
                        try {
                            // The state is read from the item at click time, not from the follower
                            // value captured at bind time, because a successful response below
                            // rewrites the item's "follower".
                            if (item.getInt("follower") == 1) {
                                op = "del";
                            }
                        }catch (JSONException e) {

                        }
                        // E.g. userid 42 while already followed gives "fuid=42&op=del".
                        String params = "fuid="+userid+"&op="+op;
                        GetHttpTask httpTask = new GetHttpTask(mContext);
                        httpTask.execute("https://www.live-host.example/index/show/follow",params);
                        httpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
                            @Override
                            public void onGetCode(String code) {
                                try {
                                    // The response body is parsed as JSON; a parse failure or a
                                    // missing field is swallowed and nothing changes.
                                    JSONObject json = new JSONObject(code);
                                    if (json.getInt("status") == 1) {
                                        // The icon and the stored state follow the "op" sent back
                                        // in the response, not the op this click sent; any op
                                        // other than "add" is treated as removal.
                                        if (json.getString("op").equals("add")) {
                                            mAddImg.setImageResource(R.drawable.button_choose_on);
                                            item.put("follower",1);
                                        }else {
                                            mAddImg.setImageResource(R.drawable.button_choose_add);
                                            item.put("follower",0);
                                        }
                                    }
                                }catch (JSONException e){

                                }
                            }
                            @Override
                            public void onGetBitmap(Bitmap bitmap) {
                            }
                        });

                    }
                });

                // Blank signatures and the literal text "null" are replaced by the string resource
                // shenmeyemeiyou.
                if (signature.trim().equals("")||signature.trim().equals("null")) {
                    signature = mContext.getResources().getString(R.string.shenmeyemeiyou);
                }
                mDescTxt.setText(signature);


            } catch (JSONException e) {

            }
        }

        return view;
    }

    /**
     * Replaces the whole array; notifyDataSetChanged makes the list call getCount and getView
     * again for the visible rows.
     */
    public void setData(JSONArray _data) {
        data = _data;
        this.notifyDataSetChanged();
    }
}
