/*
 * Binds a list of UserinfoData into user_avatar_item cells and reports a tap as the user's id. It
 * holds the very list object passed in, so removeItem's removal also changes the caller's list.
 * Binding stores each user's id in the holder, and its click handler passes that id on.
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
import com.synodex.xrlive.data.UserinfoData;
import com.synodex.xrlive.events.RoomItemEvent;

import java.util.List;

/**
 * Avatars of the users in a room (or on private mic). The list is the caller's own: it adds to it
 * and calls notifyItemInserted; removeItem drops a user by userid.
 */
public class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<UserinfoData> mUsers;
    private RoomItemEvent.OnMessageClickListener mOnMessageClickListener;

    public UserAdapter(Context context, List<UserinfoData> users) {
        mContext = context;
        mUsers = users;
    }

    public void setOnMessageClickListener(RoomItemEvent.OnMessageClickListener onMessageClickListener) {
        this.mOnMessageClickListener = onMessageClickListener;
    }

    public void removeItem(UserinfoData user) {
        // Matches by userid, not by object. Only the first match is removed, and its position is
        // notified so the cells after it shift. An unknown id changes nothing.
        for (int i = 0; i < mUsers.size(); i++) {
            if (mUsers.get(i).userid == user.userid) {
                mUsers.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.user_avatar_item, parent, false);
        return new UserItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserinfoData user = mUsers.get(position);
        UserItemHolder itemHolder = (UserItemHolder) holder;
        // The id is kept on the holder because the click handler reads it at tap time.
        itemHolder.userid = user.userid;
        // hidden users are shown anonymously
        if (user.yinshen) {
            itemHolder.nameTxt.setText(user.shenmi);
            // Clearing cancels any pending load and empties the view, so a recycled cell does not
            // keep the avatar of the user it showed before.
            Glide.with(mContext).clear(itemHolder.avatarImg);
        } else {
            itemHolder.nameTxt.setText(user.name);
            // avatar is a path appended to the host prefix, and the image is shown circle-cropped.
            Glide.with(mContext).load("https://www.live-host.example" + user.avatar)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(itemHolder.avatarImg);
        }
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    public class UserItemHolder extends RecyclerView.ViewHolder {
        public int userid;
        public ImageView avatarImg;
        public TextView nameTxt;

        public UserItemHolder(View view) {
            super(view);
            avatarImg = view.findViewById(R.id.user_portrait);
            nameTxt = view.findViewById(R.id.tv_nick);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnMessageClickListener != null) {
                        mOnMessageClickListener.onMessageClick(v, userid);
                    }
                }
            });
        }
    }
}
