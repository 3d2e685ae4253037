/*
 * Binds a list of UserinfoData to RecyclerView rows that show name, level icon, avatar, VIP badge
 * and admin badge. Users flagged yinshen are drawn anonymously, with the shenmi name, the default
 * head, and no level, VIP or admin marks. Each holder keeps the UserinfoData from its latest bind,
 * and its click handler sends the user id to one of two listeners depending on isViewSimai. That
 * same flag decides, when a holder is created, whether its btn_viewsimai view is shown.
 */
package com.synodex.xrlive.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.synodex.xrlive.R;
import com.synodex.xrlive.data.UserinfoData;
import com.synodex.xrlive.events.RoomItemEvent;

import java.util.ArrayList;

public class UserListPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Boolean flag = false;
    /**
     * Read in two places: holder constructors use it for btn_viewsimai visibility, so it must be
     * set before rows are created, while clicks read its current value.
     */
    public Boolean isViewSimai = flag;
    private Context mContext;
    private ArrayList<UserinfoData> datas;
    private RoomItemEvent.OnMessageClickListener myOnItemClickListener;
    private RoomItemEvent.OnMessageClickListener mOnViewSimaiListener;
    public void setMyOnItemClickListener(RoomItemEvent.OnMessageClickListener myOnItemClickListener){
        this.myOnItemClickListener = myOnItemClickListener;
    }
    public void setOnViewSimaiListener(RoomItemEvent.OnMessageClickListener myOnViewSimaiListener){
        this.mOnViewSimaiListener = myOnViewSimaiListener;
    }
    public UserListPageAdapter(Context context, ArrayList<UserinfoData> _datas) {
        mContext = context;
        datas = _datas;

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cell_userlist_item, parent, false);
        // viewType is ignored; every holder uses the same layout.
        return new UserListItemHolder(view);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserinfoData userData = datas.get(position);
        Log.i("DDuserc:", userData.name);
        UserListItemHolder mViewholder = (UserListItemHolder) holder;
        // The listener is passed again on every bind, so holders created before
        // setMyOnItemClickListener still receive it.
        mViewholder.setOnCItemClickListener(myOnItemClickListener);
        mViewholder.setUserinfoData(userData);

        String name  = userData.name;
        int vlevel = userData.vlevel;
        int zlevel = userData.zlevel;
        String mavatar = userData.avatar;
        int redVIP = userData.redVIP;
        int yellowVIP = userData.yellowVIP;
        // hidden users are shown anonymously
        if (userData.yinshen) {
            name = userData.shenmi;
            mavatar = "";
            vlevel = 0;
            zlevel = 0;
            redVIP = 0;
            yellowVIP = 0;
        }
        mViewholder.nicknameTxt.setText(name);
        // Non-hosts get the rich icon by vlevel and hosts get the star icon by zlevel. E.g. vlevel
        // 5 gives "rich_5", and ishostress 1 with zlevel 7 gives "star_7"; a hidden user gets
        // level 0.
        String rvimg = "rich_"+vlevel;
        if (userData.ishostress == 1) {
            rvimg = "star_"+zlevel;
        }
        int resImgId = mContext.getResources().getIdentifier(rvimg, "drawable",
                mContext.getPackageName());
        mViewholder.mVLevelImg.setImageResource(resImgId);

        // With no avatar, nothing is loaded and the default head is shown.
        if (mavatar != null && !mavatar.equals("")) {
            Glide.with(mContext).load("https://www.live-host.example"+mavatar).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(mViewholder.mAavtarImg);
        } else {
            // Clearing cancels any Glide load still pending for this reused ImageView, so that
            // load cannot later replace the default head.
            Glide.with(mContext).clear(mViewholder.mAavtarImg);
            mViewholder.mAavtarImg.setImageResource(R.drawable.default_head);
        }
        // Red VIP takes precedence: the yellow badge shows only when redVIP is 0 or less, and the
        // badge is hidden when neither value is positive.
        if (redVIP > 0) {
            mViewholder.mVipImage.setVisibility(View.VISIBLE);
            mViewholder.mVipImage.setImageResource(R.drawable.vip2);
        } else {
            if (yellowVIP>0) {
                mViewholder.mVipImage.setVisibility(View.VISIBLE);
                mViewholder.mVipImage.setImageResource(R.drawable.vip3);
            } else {
                mViewholder.mVipImage.setVisibility(View.GONE);
            }
        }

        // An admin badge exists only for isadmin above 1, e.g. isadmin 2 loads drawable "admin2";
        // hidden users never show one.
        if (userData.isadmin > 1 && !userData.yinshen) {
            mViewholder.mAdminImg.setVisibility(View.VISIBLE);
            String adimg = "admin"+userData.isadmin;
            int aresImgId = mContext.getResources().getIdentifier(adimg, "drawable",
                    mContext.getPackageName());
            mViewholder.mAdminImg.setImageResource(aresImgId);
        } else {
            mViewholder.mAdminImg.setVisibility(View.GONE);
        }
    }
    @Override
    public int getItemCount() {
        return datas.size();
    }
    /**
     * Each position gets its own view type, so RecyclerView only recycles a holder back into the
     * position it was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Holds the row's views, looked up once, plus the data from the latest bind, which the click
     * handler reads.
     */
    public class UserListItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public UserinfoData muserinfoData;
        public TextView nicknameTxt;
        public ImageView mVLevelImg;
        public ImageView mAavtarImg;
        public ImageView mVipImage;
        public ImageView mAdminImg;
        public TextView mSimaiTextView;

        public UserListItemHolder(View view) {
            super(view);
            nicknameTxt = (TextView) view.findViewById(R.id.tv_nick);
            mVipImage = (ImageView) view.findViewById(R.id.img_vip);
            mAdminImg = (ImageView) view.findViewById(R.id.img_admin_icon);
            mVLevelImg = (ImageView) view.findViewById(R.id.img_level);
            mAavtarImg = (ImageView) view.findViewById(R.id.user_portrait);
            mSimaiTextView = (TextView) view.findViewById(R.id.btn_viewsimai);
            mSimaiTextView.setVisibility(isViewSimai ? View.VISIBLE:View.GONE);
            view.setOnClickListener(this);
        }
        public void setUserinfoData(UserinfoData userinfoData) {
            this.muserinfoData = userinfoData;
        }

        private RoomItemEvent.OnMessageClickListener myOnItemClickListener;
        public void setOnCItemClickListener(RoomItemEvent.OnMessageClickListener myItemClick){
            this.myOnItemClickListener = myItemClick;
        }

        @Override
        public void onClick(View v) {
            // In normal mode a hidden user gets a toast instead of reaching the listener; the two
            // branches never both run because each one tests isViewSimai.
            if (myOnItemClickListener != null && !isViewSimai) {
                if (muserinfoData.yinshen) {
                    Toast.makeText(mContext,"无法查看神秘人信息",Toast.LENGTH_SHORT).show();
                } else {
                    myOnItemClickListener.onMessageClick(v,muserinfoData.userid);
                }
            }
            // In isViewSimai mode the adapter's own listener field is called with the user id,
            // whether or not the user is hidden.
            if (mOnViewSimaiListener != null && isViewSimai) {
                mOnViewSimaiListener.onMessageClick(v,muserinfoData.userid);
            }
        }
    }
}
