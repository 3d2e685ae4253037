/*
 * Shows one user's profile page as a full-screen dialog anchored to the left edge. The caller sets
 * userid before showing it. onCreateView starts the profile request through getData, binds the
 * views and wires the click and scroll listeners. The reply comes back through onGetCode, which
 * parses the JSON into moreUserInfoData, keeps uid and nickname, and fills the views. onClick then
 * reads that shared state to open the editor, reload the avatar, share the page, toggle following
 * or open the contributor ranking.
 */
package com.synodex.xrlive.dialog;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.synodex.xrlive.R;
import com.synodex.xrlive.YChatApplication;
import com.synodex.xrlive.components.MyScrollView;
import com.synodex.xrlive.components.UserhomeGiftContributorList;
import com.synodex.xrlive.data.MoreUserInfoData;
import com.synodex.xrlive.events.LiveEvent;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserHomeDialog extends DialogFragment implements GetImageCodeTask.OnImageCodeListener, View.OnClickListener {
    /**
     * Fragment tag used when the edit dialog is shown; showRank passes the same text as a literal.
     */
    public static final String TAG = "userhome_dialog";
    /**
     * Stays empty until a profile reply is parsed, so a share made before then starts its text
     * with no name.
     */
    private String nickname = "";
    /**
     * Must be set by the caller before the view is created. It drives the profile request, the
     * own-page check, the follow parameters, the share links and the ranking dialog.
     */
    public int userid;
    private ImageView mUserPortrait;
    private TextView mNicknameTxt;
    private ImageView mGenderImg;
    private TextView mHomePageEditBtn;
    private ImageView mVipImg;
    private ImageView mVLevelImg;
    private TextView mFollowingTxt;
    private TextView mFansTxt;
    private TextView mIdTxt;
    private TextView mShouhuTxt;
    private ImageView mBackBtn;
    private ImageView mOpenMenuBtn;
    private TextView mAccountInoutTxt;

    private TextView mSignTxt;
    private TextView mProfession;
    private TextView mShencaiTxt;
    private TextView mConstellationTxt;
    private TextView mHomeTownTxt;
    private TextView mHomePageFollowTxt;
    private ImageView mHomePageFollowImg;
    private LinearLayout mFollowBtn;
    private UserhomeGiftContributorList userhomeGiftContributorList;

    /**
     * Stays null until onGetCode runs, which is why the edit click checks it first.
     */
    private MoreUserInfoData moreUserInfoData;

    private MyScrollView mScrollView;
    private View mHomeTitleBg;

    private ImageView mSharedBtn;

    /**
     * Starts at 1 and is replaced by the reply's "uid". The avatar URLs are built from this field,
     * not from userid.
     */
    private int uid = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //设置去除背景色，这样控件就能正常显示了
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.other_user_home_head, container, false);
        // Starts the request. Its reply is handled by onGetCode, which writes to the view fields
        // assigned below.
        getData();
        mUserPortrait = (ImageView) view.findViewById(R.id.user_portrait);
        mNicknameTxt = (TextView) view.findViewById(R.id.tv_username);
        mGenderImg = (ImageView) view.findViewById(R.id.img_gender);
        mVipImg = (ImageView) view.findViewById(R.id.img_vip);
        mVLevelImg = (ImageView) view.findViewById(R.id.img_my_level);
        mFollowingTxt = (TextView) view.findViewById(R.id.txt_followings);
        mFansTxt = (TextView) view.findViewById(R.id.txt_fans);
        mIdTxt = (TextView) view.findViewById(R.id.txt_userid);
        mShouhuTxt = (TextView) view.findViewById(R.id.txt_guard);
        mBackBtn = (ImageView) view.findViewById(R.id.iv_home_page_back);
        mBackBtn.setOnClickListener(this);
        mOpenMenuBtn = (ImageView) view.findViewById(R.id.iv_home_page_more);
        mOpenMenuBtn.setOnClickListener(this);
        mAccountInoutTxt = (TextView) view.findViewById(R.id.txt_account_inout);
        mHomeTownTxt = (TextView)view.findViewById(R.id.home_town);
        mConstellationTxt = (TextView)view.findViewById(R.id.constellation);
        mShencaiTxt = (TextView)view.findViewById(R.id.shencai);
        mProfession = (TextView)view.findViewById(R.id.profession);
        mSignTxt = (TextView)view.findViewById(R.id.sign);
        mHomePageFollowTxt = (TextView)view.findViewById(R.id.tv_home_page_follow);
        mHomePageFollowImg = (ImageView)view.findViewById(R.id.iv_home_page_follow);
        mFollowBtn = (LinearLayout)view.findViewById(R.id.ll_home_page_follow_container);
        mHomePageEditBtn = (TextView)view.findViewById(R.id.home_page_edit);
        mFollowBtn.setOnClickListener(this);
        mSharedBtn = (ImageView)view.findViewById(R.id.iv_home_page_share);
        mSharedBtn.setOnClickListener(this);
        mScrollView = (MyScrollView)view.findViewById(R.id.scroll_view);
        mHomeTitleBg = view.findViewById(R.id.userhome_title_bar);
        userhomeGiftContributorList = (UserhomeGiftContributorList)view.findViewById(R.id.userhome_gift_contributors);
        userhomeGiftContributorList.setOnClickListener(this);
        // The edit button becomes visible and clickable only when the application's signed-in id
        // equals userid. On anyone else's page it is left as the layout defines it.
        if(((YChatApplication) getContext().getApplicationContext()).getUserid() == userid){
            mHomePageEditBtn.setVisibility(View.VISIBLE);
            mHomePageEditBtn.setOnClickListener(this);
        }
        mScrollView.setOnScrollChangeListener(new MyScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(MyScrollView myScrollView, int x, int y, int oldX, int oldY) {
                // At the top (y of 2 or less) the title bar background is hidden and any fade is
                // cancelled. For example, scrolling 0→10 reveals it with a fade, 10→20 changes
                // nothing, and 20→1 hides it again.
                if(y <= 2){
                    mHomeTitleBg.setVisibility(View.GONE);
                    mHomeTitleBg.clearAnimation();
                } else {
                    // The GONE check makes the 300 ms fade run once per reveal rather than on
                    // every scroll event.
                    if(mHomeTitleBg.getVisibility() == View.GONE){
                        mHomeTitleBg.setVisibility(View.VISIBLE);
                        AlphaAnimation animation = new AlphaAnimation(0,1);
                        animation.setDuration(300);
                        mHomeTitleBg.setAnimation(animation);
                    }
                }
            }
        });

        return view;
    }

    /**
     * Required by the listener interface; profile replies arrive as text through onGetCode
     * instead.
     */
    @Override
    public void onGetBitmap(Bitmap bitmap) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_page_edit:{
                // The profile has to have come before it can be edited.
                if (moreUserInfoData == null) break;
                final HomePageEditDialog homePageEditDialog = new HomePageEditDialog();
                homePageEditDialog.setMoreUserInfoData(moreUserInfoData);
                homePageEditDialog.show(getFragmentManager(), TAG);
                // Updates pushed back from the editor are applied here. A new location is written
                // both to the view and to the cached moreUserInfoData, so reopening the editor
                // shows the new value.
                homePageEditDialog.setOnRefreshListener(new LiveEvent.OnRefreshListener() {
                    @Override
                    public void onRefresh(String type, Object obj) {
                        switch (type){
                            case "refresh_data_location":
                                mHomeTownTxt.setText(obj.toString());
                                moreUserInfoData.location = obj.toString();
                                break;
                            case "refresh_data_avatar":
                                // The editor can report after this dialog has lost its context; in
                                // that case Glide is not called.
                                if (getContext() == null) break;
                                // A new random r value makes each URL distinct, so Glide fetches
                                // the changed avatar instead of reusing the cached image for the
                                // same uid.
                                Glide.with(UserHomeDialog.this.getContext()).asBitmap().load("https://www.live-host.example/uc_server/avatar.php?size=big&uid=" + uid + "&r=" + Math.random()).into(mUserPortrait);
                                break;
                        }
                    }
                });
            } break;
            case R.id.iv_home_page_back:{
                onDismiss(null);
            } break;
            case R.id.iv_home_page_more:{
                // The popup is anchored to the more button. Returning true marks the three known
                // items as handled, and any other item falls through to false.
                PopupMenu popupMenu = new PopupMenu(getContext(), v);
                getActivity().getMenuInflater().inflate(R.menu.user_home_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()){
                            case R.id.cancel:
                            case R.id.jubao:
                            case R.id.lahei:
                                return true;
                        }
                        return false;
                    }
                });
                popupMenu.show();
            } break;
            case R.id.iv_home_page_share:{
                showShare();
            } break;
            case R.id.ll_home_page_follow_container:{
                // The follow state is read from the button's current text. If it shows the
                // yes_follow string, the request asks to "del", otherwise to "add".
                String op =( mHomePageFollowTxt.getText().equals(getContext().getString(R.string.yes_follow)) ? "del" : "add");
                String params = "fuid=" + userid  + "&op=" + op;
                GetHttpTask getHttpTask = new GetHttpTask(getContext());
                getHttpTask.execute("https://www.live-host.example/index/show/follow", params);
                // The reply, not the request, decides the new look. Only status 1 changes the
                // button, and only according to the op the server echoes back. Other statuses and
                // unparsable replies leave it unchanged.
                getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
                    @Override
                    public void onGetCode(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int status = jsonObject.getInt("status");
                            if (status == 1) {
                                String op = jsonObject.getString("op");
                                // These three settings mirror the ones in onGetCode and need to
                                // stay in step with them. "add" gives the followed look, and any
                                // other op restores the follow look.
                                if (op.equals("add")) {
                                    mHomePageFollowTxt.setText(R.string.yes_follow);
                                    mHomePageFollowImg.setImageResource(R.drawable.other_home_page_unfollow);
                                    mHomePageFollowTxt.setTextColor(getResources().getColor(R.color.inke_color_228));
                                } else {
                                    mHomePageFollowTxt.setText(R.string.follow);
                                    mHomePageFollowImg.setImageResource(R.drawable.other_home_page_follow);
                                    mHomePageFollowTxt.setTextColor(getResources().getColor(R.color.inke_color_13));
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onGetBitmap(Bitmap bitmap) {

                    }
                });
            } break;
            case R.id.userhome_gift_contributors: {
                showRank();
            }break;
        }
    }

    /**
     * Opens the gift contributor ranking for the same userid as this page.
     */
    private void showRank(){
        GiftContributorListDialog giftContributorListDialog = new GiftContributorListDialog();
        giftContributorListDialog.userid = userid;
        giftContributorListDialog.show(getFragmentManager() , "userhome_dialog");
    }

    /**
     * Builds the share sheet: the title link and the share URL both point to the user's mobile
     * page built from userid. The text and the comment are the same sentence, starting with
     * nickname.
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(getContext().getString(R.string.app_name));
        // titleUrl跳转链接
        oks.setTitleUrl("https://www.live-host.example/mobile/"+userid);
        // text是分享文本
        oks.setText(nickname+getString(R.string.zhengzai)+getString(R.string.app_name)+getString(R.string.kuailaikankan));
        // url分享链接
        oks.setUrl("https://www.live-host.example/mobile/"+userid);
        // comment是对这条分享的评论
        oks.setComment(nickname+getString(R.string.zhengzai)+getString(R.string.app_name)+getString(R.string.kuailaikankan));
        oks.show(getContext());
    }

    /**
     * Sends userid as the request parameter and registers this dialog as the listener, so the
     * reply is delivered to onGetCode.
     */
    private void getData() {
        GetHttpTask getHttpTask = new GetHttpTask(getContext());
        getHttpTask.execute("https://www.live-host.example/index/show/userinfohome", "userid=" + userid);
        getHttpTask.setOnImageCodeListener(this);
    }

    /**
     * Parses a profile reply and renders it.
     */
    @Override
    public void onGetCode(String result) {
        // A reply that arrives after the page has closed is dropped.
        if(getContext() == null) return;
        // A reply of "error" or one that is blank after trimming leaves every view as it was and
        // moreUserInfoData unchanged.
        if(result.trim().equals("error") 
        || result.trim().equals("")) return;

        try {
            // Every key below is read with a throwing getter. One missing or mistyped key raises
            // JSONException, and every view update after that point is skipped.
            moreUserInfoData = new MoreUserInfoData();
            JSONObject jsonObject = new JSONObject(result);
            jsonObject.getInt("isadmin");
            nickname = jsonObject.getString("nickname");
            int vip = jsonObject.getInt("vip");
            int vipLev = jsonObject.getInt("vlevel");
            int zlevel = jsonObject.getInt("zlevel");
            String showId = jsonObject.getString("showid");
            // Overwrites the initial 1, so later avatar loads and refreshes use the server's uid.
            uid = jsonObject.getInt("uid");
            long incomeCredit = jsonObject.getLong("incomeCredit");
            long spendingCredit = jsonObject.getLong("spendingCredit");
            String location = jsonObject.getString("location");
            int gender = jsonObject.getInt("gender");
            int follownum = jsonObject.getInt("follownum");
            int fansnum = jsonObject.getInt("fansnum");
            String follower = jsonObject.getString("follower");
            int shouhunum = jsonObject.getInt("shouhunum");
            String constellation = jsonObject.getString("constellation");
            String profession = jsonObject.getString("profession");
            String stature = jsonObject.getString("stature");
            String signature = jsonObject.getString("signature");
            int ishostress = jsonObject.getInt("ishostress");
            JSONArray giftRanks = jsonObject.getJSONArray("rank");

            moreUserInfoData.constellation = constellation;
            moreUserInfoData.fansnum = fansnum;
            moreUserInfoData.follower = follower;
            moreUserInfoData.follownum = follownum;
            moreUserInfoData.gender = gender;
            moreUserInfoData.incomeCredit = incomeCredit;
            // For a JSON null, getString gives the text "null", so these three fields become empty
            // instead. Constellation and stature are stored as received.
            if(location.equals("null")) location = "";
            if(profession.equals("null")) profession = "";
            if(signature.equals("null")) signature = "";
            moreUserInfoData.location = location;
            moreUserInfoData.nickname = nickname;
            moreUserInfoData.profession = profession;
            moreUserInfoData.shouhunum = shouhunum;
            moreUserInfoData.showid = showId;
            moreUserInfoData.signature = signature;
            moreUserInfoData.spendingCredit = spendingCredit;
            moreUserInfoData.stature = stature;
            moreUserInfoData.uid = uid;
            moreUserInfoData.vip = vip;
            moreUserInfoData.vlevel = vipLev;
            moreUserInfoData.zlevel = zlevel;


            // Shows a placeholder until the avatar arrives; the random r keeps each load from
            // reusing an earlier cached image.
            Glide.with(getContext()).asBitmap().apply(new RequestOptions().placeholder(R.drawable.default_room))
                    .load("https://www.live-host.example/uc_server/avatar.php?size=big&uid=" + uid + "&r=" + Math.random()).into(mUserPortrait);
            // The badge is looked up by drawable name. A host (ishostress 1) with zlevel 5 gets
            // "star_5", and any other user with vlevel 3 gets "rich_3".
            String vlevel;
            if(ishostress == 1){
                vlevel = "star_" + zlevel;
            }else {
                vlevel = "rich_" + vipLev;
            }
            int vlevelRes = getContext().getResources().getIdentifier(vlevel, "drawable", getContext().getPackageName());
            mVLevelImg.setImageResource(vlevelRes);
            mNicknameTxt.setText(nickname);
            // Concatenating with "" turns the numbers into text, so setText does not treat them as
            // string resource ids.
            mFollowingTxt.setText("" + follownum);
            mFansTxt.setText("" + fansnum);
            mIdTxt.setText("ID:" + showId);
            mShouhuTxt.setText("" + shouhunum);
            // The account figure shown is the spending credit; the income credit is only stored.
            mAccountInoutTxt.setText("" + spendingCredit);
            mConstellationTxt.setText(constellation);
            mShencaiTxt.setText(stature);
            // A blank location shows the huoxing string instead; the stored location stays empty.
            mHomeTownTxt.setText(location.trim().equals("")? getString(R.string.huoxing):location);
            mProfession.setText(profession);
            mSignTxt.setText(signature);
            // Only gender 1 gets the male icon; every other value shows the female icon.
            if(gender == 1){
                mGenderImg.setImageResource(R.drawable.global_icon_male);
            }else {
                mGenderImg.setImageResource(R.drawable.global_icon_female);
            }
            // Only vip values 2 and 3 show a badge; any other value hides it.
            if(vip == 2){
                mVipImg.setVisibility(View.VISIBLE);
                mVipImg.setImageResource(R.drawable.vip2);
            }else if(vip == 3){
                mVipImg.setVisibility(View.VISIBLE);
                mVipImg.setImageResource(R.drawable.vip3);
            }else {
                mVipImg.setVisibility(View.GONE);
            }

            // Only the exact text "yes" marks the viewer as a follower. This sets the button text
            // that the follow click later compares against.
            if(follower.equals("yes")){
                mHomePageFollowTxt.setText(R.string.yes_follow);
                mHomePageFollowImg.setImageResource(R.drawable.other_home_page_unfollow);
                mHomePageFollowTxt.setTextColor(getResources().getColor(R.color.inke_color_228));
            }else {
                mHomePageFollowTxt.setText(R.string.follow);
                mHomePageFollowImg.setImageResource(R.drawable.other_home_page_follow);
                mHomePageFollowTxt.setTextColor(getResources().getColor(R.color.inke_color_13));
            }
            // The raw "rank" array is passed unchanged to the contributor strip.
            userhomeGiftContributorList.setDatas(giftRanks);
        } catch (JSONException e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A frameless style, so the layout draws the whole page itself.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialog);
    }


    /**
     * 设置dialog一些属性值
     */
    @Override
    public void onStart() {
        super.onStart();

        // Anchors the window to the left and stretches it to fill the screen in both directions.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.LEFT);
        window.setWindowAnimations(R.style.dialog_charge_show);
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // A dim amount of zero leaves whatever is behind the dialog undarkened.
        lp.dimAmount = 0f;

        window.setAttributes(lp);
    }
}
