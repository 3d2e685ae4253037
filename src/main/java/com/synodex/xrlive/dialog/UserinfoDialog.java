/*
 * Shows a full-screen profile card for a user in a live room, loads that user's details over HTTP
 * and turns taps on its buttons into actions. Callers get the shared dialog from getInstance and
 * call setData with the target id, the viewer id, the room id and the room type. setData stores
 * these and starts a profile request; the reply callback fills the views and builds a
 * UserinfoData. Following is handled here by a second request, while the other buttons go to an
 * OnUserinfoDialogListener along with a payload. displayButton sets which buttons are visible from
 * the two ids, roomtype and rankFlag, and it runs only once the views are bound.
 */
package com.synodex.xrlive.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.synodex.xrlive.R;
import com.synodex.xrlive.data.UserinfoData;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so every clickable view in the layout is routed into the
 * single onClick switch below.
 */
public class UserinfoDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    /**
     * The one shared instance, created by getInstance and cleared by dispose; the close icon and
     * background taps dismiss through this reference.
     */
    private static UserinfoDialog userinfoDialog;

    private ImageView mUserPortrait;
    private TextView mUsernameTxt, mShowidTxt, mLocationTxt;
    private ImageView mVLevelImg, mVipImg, mGenderImg, mCloseBtn;
    private TextView mOutGoldTxt, mGainTxt, mFollowsTxt, mFansTxt;
    private Button mFollowBtn, mReplyBtn, mPrivateChatBtn, mGotoHomeBtn, mRankBtn;
    private LinearLayout mFollowRootBtn, mReplyRootBtn, mPrivateChatRootBtn, mGotoHomeRootBtn,mSendGiftRootBtn,mGongxianRootBtn;
    private TextView mReportImg,mReport2Img;

    private Button mSendGiftBtn;
    private RelativeLayout mRootView;

    /**
     * touserid is the profile being shown and myuserid is the viewer; when they are equal,
     * displayButton hides the social actions.
     */
    private int touserid;
    /**
     * Filled from the profile reply and passed on by the reply button; it stays null until a reply
     * has been parsed.
     */
    public String nickname;
    private int myuserid;
    private int roomid;
    /**
     * isAdmin is the viewer's admin level and toisadmin the target's, both read from the profile
     * reply and compared to decide whether the report entry is shown.
     */
    private int isAdmin = 0;
    public int toisadmin = 0;
    private UserinfoData userinfoData;
    /**
     * When true, displayButton shows the gift and private-chat entries for other users.
     */
    private Boolean roomtype = false;
    /**
     * Read only in displayButton, so it must be set before setData on a dialog that is already
     * created, or before the first show.
     */
    public Boolean rankFlag = false;
    private OnUserinfoDialogListener onUserinfoDialogListener;

    public UserinfoDialog(Context context) {
        super(context, R.style.MyDialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initView, because every findViewById there resolves
        // against it.
        setContentView(R.layout.room_users);
        initView();
    }

    @Override
    public void show() {
        super.show();
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_down_show);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.dimAmount = 0.0f;//这里控制对话框的透明度
        window.setAttributes(params);
    }

    private void initView() {

        mReportImg = (TextView) findViewById(R.id.img_report);
        mReport2Img = (TextView) findViewById(R.id.img_report2);
        // 用户头像
        mUserPortrait = (ImageView) findViewById(R.id.user_portrait);
        // 用户昵称
        mUsernameTxt = (TextView) findViewById(R.id.tv_username);
        // 用户房间等级
        mVLevelImg = (ImageView) findViewById(R.id.img_level);
        // 用户VIP
        mVipImg = (ImageView) findViewById(R.id.img_vip);
        // 用户性别
        mGenderImg = (ImageView) findViewById(R.id.img_gender);
        // 用户ID
        mShowidTxt = (TextView) findViewById(R.id.tv_userinfo_showid);
        // 用户位置
        mLocationTxt = (TextView) findViewById(R.id.txt_location);
        // 送出
        mOutGoldTxt = (TextView) findViewById(R.id.txt_out_gold);
        // 获得
        mGainTxt = (TextView) findViewById(R.id.txt_gain);
        // 关注数
        mFollowsTxt = (TextView) findViewById(R.id.txt_follows);
        // 粉丝数
        mFansTxt = (TextView) findViewById(R.id.txt_fans);
        mCloseBtn = (ImageView) findViewById(R.id.img_close);
        mCloseBtn.setOnClickListener(this);

        // The visibility of these root layouts is toggled by displayButton, while the inner
        // buttons carry the click listener.
        mFollowRootBtn = (LinearLayout) findViewById(R.id.btn_follow_root);
        mReplyRootBtn = (LinearLayout) findViewById(R.id.btn_reply_root);
        mPrivateChatRootBtn = (LinearLayout) findViewById(R.id.btn_private_chat_root);
        mGotoHomeRootBtn = (LinearLayout) findViewById(R.id.btn_goto_home_root);
        // 关注、回复、私聊、主页按钮
        mFollowBtn = (Button) findViewById(R.id.btn_follow);
        mReplyBtn = (Button) findViewById(R.id.btn_reply);
        mPrivateChatBtn = (Button) findViewById(R.id.btn_private_chat);
        mGotoHomeBtn = (Button) findViewById(R.id.btn_goto_home);
        mFollowBtn.setOnClickListener(this);
        mReplyBtn.setOnClickListener(this);
        mPrivateChatBtn.setOnClickListener(this);
        mGotoHomeBtn.setOnClickListener(this);

        mReportImg.setOnClickListener(this);

        mSendGiftBtn = (Button) findViewById(R.id.btn_send_gift);
        mSendGiftBtn.setOnClickListener(this);
        // The generic findViewById infers LinearLayout from the field type, so no cast is needed.
        mSendGiftRootBtn = findViewById(R.id.btn_send_gift_root);
        mGongxianRootBtn = (LinearLayout) findViewById(R.id.btn_send_rank_root);
        mRankBtn = (Button) findViewById(R.id.btn_rank);
        mRankBtn.setOnClickListener(this);
        // Tapping the background root view closes the dialog, the same as the close icon.
        mRootView=findViewById(R.id.rootview);
        mRootView.setOnClickListener(this);
        // This uses whatever setData stored before the dialog was first created; init's own call
        // is skipped until these views exist.
        displayButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_follow://关注
                String op;
                // The operation is chosen from the current label. If the button reads yes_follow,
                // op becomes "del" to unfollow; otherwise it becomes "add".
                if (mFollowBtn.getText().equals(getContext().getString(R.string.yes_follow))) {
                    op = "del";
                } else {
                    op = "add";
                }
                // Form-encoded body; for touserid 42 with op "add" this gives "fuid=42&op=add".
                String params = "fuid=" + touserid + "&op=" + op;
                GetHttpTask attTask = new GetHttpTask(getContext());
                attTask.execute("https://www.live-host.example/index/show/follow", params);
                attTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {

                    @Override
                    public void onGetCode(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // The label changes only on status 1, and it follows the op echoed
                            // back in the reply rather than the one sent. A reply that cannot be
                            // parsed leaves the label unchanged.
                            if (jsonObject.getInt("status") == 1) {
                                if (jsonObject.getString("op").equals("add")) {
                                    mFollowBtn.setText(R.string.yes_follow);
                                } else {
                                    mFollowBtn.setText(R.string.follow);
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onGetBitmap(Bitmap bitmap) {
                    }
                });
                break;
            // Closes the card first, then passes the target id to the listener as a String.
            case R.id.btn_goto_home://主页
                onBackPressed();
                if (null != onUserinfoDialogListener) {
                    onUserinfoDialogListener.onClick(mGotoHomeBtn, touserid + "");
                }
                break;
            // Forwards before closing. userinfoData is null until the profile reply has been
            // parsed.
            case R.id.btn_private_chat://私聊
                if (null != onUserinfoDialogListener) {
                    onUserinfoDialogListener.onClick(mPrivateChatBtn, userinfoData);
                }
                onBackPressed();
                break;
            // The contribution rank action keeps the card open.
            case R.id.btn_rank://贡献
                if (null != onUserinfoDialogListener) {
                    onUserinfoDialogListener.onClick(mRankBtn, userinfoData);
                }
                break;
            // Passes the nickname so the listener can address a reply to this user.
            case R.id.btn_reply://回复
                onBackPressed();
                if (null != onUserinfoDialogListener) {
                    onUserinfoDialogListener.onClick(mReplyBtn, nickname);
                }
                break;
            case R.id.btn_send_gift://送礼物
                onBackPressed();
                if (null != onUserinfoDialogListener) {
                    onUserinfoDialogListener.onClick(mSendGiftBtn, userinfoData);
                }
                break;
            // Report passes the target id as a String and leaves the card open.
            case R.id.img_report://投诉举报
                if (null != onUserinfoDialogListener) {
                    onUserinfoDialogListener.onClick(mReportImg, touserid + "");
                }
                break;
            case R.id.img_close:
            case R.id.rootview:
                userinfoDialog.onBackPressed();
                break;
        }
    }

    /**
     * On your own profile, the follow, reply, private chat, gift and rank entries are hidden. For
     * anyone else, follow, reply and rank are shown, and gift and private chat follow roomtype.
     */
    private void displayButton() {
        if (touserid == myuserid) {
            mFollowRootBtn.setVisibility(View.GONE);
            mReplyRootBtn.setVisibility(View.GONE);
            mPrivateChatRootBtn.setVisibility(View.GONE);
            mSendGiftRootBtn.setVisibility(View.GONE);
            mRankBtn.setVisibility(View.GONE);
        } else {
            mFollowRootBtn.setVisibility(View.VISIBLE);
            mReplyRootBtn.setVisibility(View.VISIBLE);
            mRankBtn.setVisibility(View.VISIBLE);
            if (roomtype) {
                mSendGiftRootBtn.setVisibility(View.VISIBLE);
                mPrivateChatRootBtn.setVisibility(View.VISIBLE);
            } else {
                mSendGiftRootBtn.setVisibility(View.GONE);
                mPrivateChatRootBtn.setVisibility(View.GONE);
            }
        }
        // The contribution row is only hidden here when rankFlag is false.
        if (!rankFlag) {
            mGongxianRootBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the buttons only if initView has already bound them, then requests the target's
     * profile for this room.
     */
    private void init() {
        if (mFollowRootBtn!=null) {
            displayButton();
        }
        GetHttpTask getHttpTask = new GetHttpTask(getContext());
        // For room 7 and user 42 this gives "roomid=7&userid=42".
        String params = "roomid=" + roomid + "&userid=" + touserid;
        getHttpTask.execute("https://www.live-host.example/index/show/moreuserinfo", params);

        getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String result) {
                // A reply of "error" or a blank reply is ignored, so the views keep their previous
                // contents.
                if (result.trim().equals("error") || result.trim().equals("")) {
                    return;
                } else {
                    try {
                        final JSONObject jsonObject = new JSONObject(result);
                        // org.json getInt and getString throw JSONException for a missing key,
                        // which skips every update after that point; only ishostress is optional.
                        isAdmin = jsonObject.getInt("isadmin");
                        nickname = jsonObject.getString("nickname");
                        int vip = jsonObject.getInt("vip");
                        int vlevel = jsonObject.getInt("vlevel");
                        int zlevel = jsonObject.getInt("zlevel");
                        String showid = jsonObject.getString("showid");
                        int uid = jsonObject.getInt("uid");
                        long incomeCredit = jsonObject.getLong("incomeCredit");
                        long spendingCredit = jsonObject.getLong("spendingCredit");
                        String location = jsonObject.getString("location");
                        int gender = jsonObject.getInt("gender");
                        int follownum = jsonObject.getInt("follownum");
                        int fansnum = jsonObject.getInt("fansnum");
                        // Defaults to 0 when the key is absent.
                        int ishostress = 0;
                        if (jsonObject.has("ishostress")){
                            ishostress = jsonObject.getInt("ishostress");
                        }
                        String follower = jsonObject.getString("follower");
                        toisadmin = jsonObject.getInt("toisadmin");

                        // A new object replaces any earlier one. userid and userID both get
                        // touserid, and nobleLevel mirrors vlevel.
                        userinfoData = new UserinfoData();
                        userinfoData.userid = touserid;
                        userinfoData.userID = touserid;
                        userinfoData.ishostress = ishostress;
                        userinfoData.name = nickname;
                        userinfoData.vlevel = vlevel;
                        userinfoData.nobleLevel = userinfoData.vlevel;
                        userinfoData.hostressLevel = zlevel;
                        userinfoData.vip = vip;
                        // vip 2 sets the red flag and vip 3 the yellow flag; any other value sets
                        // neither.
                        if (vip == 2) {
                            userinfoData.redVIP = 1;
                        } else if (vip == 3) {
                            userinfoData.yellowVIP = 1;
                        }
                        userinfoData.sex = gender;
                        userinfoData.zlevel = zlevel;
                        // showid arrives as text and must be numeric for Integer.parseInt.
                        userinfoData.showid = Integer.parseInt(showid);

                        // The random query value makes each request URL different, so Glide
                        // fetches a fresh avatar instead of reusing a cached one; CircleCrop makes
                        // it round.
                        Glide.with(getContext())
                                .load("https://www.live-host.example/uc_server/avatar.php?size=big&uid=" + uid + "&r=" + Math.random())
                                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                .into(mUserPortrait);
                        int imageRes;
                        // The level icon is looked up by name, so vlevel 5 gives drawable
                        // "rich_5". getIdentifier returns 0 when there is no such drawable.
                        String imageName = "rich_" + vlevel;
                        imageRes = getContext().getResources().getIdentifier(imageName, "drawable", getContext().getPackageName());
                        mVLevelImg.setImageResource(imageRes);
                        mUsernameTxt.setText(nickname);
                        if (vip == 2) {
                            mVipImg.setVisibility(View.VISIBLE);
                            mVipImg.setImageResource(R.drawable.vip2);
                        } else if (vip == 3) {
                            mVipImg.setVisibility(View.VISIBLE);
                            mVipImg.setImageResource(R.drawable.vip3);
                        } else {
                            mVipImg.setVisibility(View.GONE);
                        }
                        // Only gender 1 gets the male icon; every other value shows the female
                        // icon.
                        if (gender == 1) {
                            mGenderImg.setImageResource(R.drawable.global_icon_male);
                        } else {
                            mGenderImg.setImageResource(R.drawable.global_icon_female);
                        }
                        // The counts are filled into format strings, with spendingCredit and
                        // incomeCredit passed as long values.
                        mShowidTxt.setText(String.format(getContext().getString(R.string.showid), showid));
                        mOutGoldTxt.setText(String.format(getContext().getString(R.string.songchu_xiubi), spendingCredit));
                        mGainTxt.setText(String.format(getContext().getString(R.string.huode_xiudou), incomeCredit));
                        mFollowsTxt.setText(String.format(getContext().getString(R.string.follownum), follownum));
                        mFansTxt.setText(String.format(getContext().getString(R.string.fansnum), fansnum));
                        // A blank location, or the literal text "null", shows the huoxing fallback
                        // string instead.
                        mLocationTxt.setText((location.trim().equals("") || location.trim().equals("null")) ? getContext().getString(R.string.huoxing) : location);
                        // This label is what the follow button later reads to choose between del
                        // and add.
                        if (follower.equals("yes")) {
                            mFollowBtn.setText(R.string.yes_follow);
                        } else {
                            mFollowBtn.setText(R.string.follow);
                        }

                        // Report is shown only when the viewer outranks the target and the target
                        // is someone else. With isAdmin 2 and toisadmin 1 it shows; with 1 and 1
                        // it is hidden.
                        if (isAdmin > toisadmin && touserid != myuserid) {
                            mReportImg.setVisibility(View.VISIBLE);
                        } else if (isAdmin == 0 && touserid != myuserid) {
                            mReportImg.setVisibility(View.GONE);
                        } else {
                            mReportImg.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {
            }
        });
    }

    /**
     * Stores the target and context, then calls init to refresh the buttons and fetch the profile;
     * it returns this so calls can be chained.
     */
    public UserinfoDialog setData(int touserid, int myuserid, int roomid, Boolean roomtype) {
        this.touserid = touserid;
        this.myuserid = myuserid;
        this.roomid = roomid;
        this.roomtype = roomtype;
        init();
        return this;
    }

    /**
     * Created lazily under the class lock. The context is used only on first creation, and later
     * calls return the same dialog whatever context they pass.
     */
    public static synchronized UserinfoDialog getInstance(Context context) {
        if (userinfoDialog == null) {
            userinfoDialog = new UserinfoDialog(context);
        }
        return userinfoDialog;
    }

    /**
     * Dismisses the card and drops the shared reference, so the next getInstance builds a new
     * dialog with a new context.
     */
    public static void dispose() {
        if (userinfoDialog != null) {
            userinfoDialog.dismiss();
            userinfoDialog = null;
        }
    }

    public void setOnUserinfoDialogListener(OnUserinfoDialogListener onUserinfoDialogListener) {
        this.onUserinfoDialogListener = onUserinfoDialogListener;
    }

    /**
     * v is the tapped view. o is the target id as a String for home and report, the nickname for
     * reply, and the UserinfoData for private chat, rank and gift.
     */
    public interface OnUserinfoDialogListener {
        void onClick(View v, Object o);
    }

}
