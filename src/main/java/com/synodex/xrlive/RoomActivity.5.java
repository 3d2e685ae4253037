package com.synodex.xrlive;

import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.synodex.xrlive.adapter.UserAdapter;
import com.synodex.xrlive.components.MarqueeView;
import com.synodex.xrlive.components.VideoPlayerView;
import com.synodex.xrlive.data.DuoRoomConfigData;
import com.synodex.xrlive.data.UserinfoData;
import com.synodex.xrlive.dialog.PasswordRoomDialog;
import com.synodex.xrlive.jiekou.HongbaoCaiInterface;
import com.synodex.xrlive.net.LivePublisher;
import com.synodex.xrlive.room.RoomMessagePageFragment;
import com.synodex.xrlive.task.GetImageCodeTask;
import com.synodex.xrlive.utils.Md5Util;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomActivity extends AppCompatActivity implements View.OnLayoutChangeListener, GetImageCodeTask.OnImageCodeListener, View.OnClickListener, View.OnTouchListener, GestureDetector.OnGestureListener {
    public int roomid = 19;
    private ArrayList<VideoPlayerView> mVideoPlayerViews;
    private VideoPlayerView publishSimaiVideoPlayerView;
    private LivePublisher mLivePublish;
    private UserinfoData userinfo;
    private UserinfoClick userinfoClick;
    private HongbaoCaiInterface mHongbaoCaiInterface;
    private RelativeLayout mVideoGridLayout;
    private LinearLayout mSimaiLayout;
    private RelativeLayout base_layout;
    private LinearLayout mAnchorInfoLL;
    private LinearLayout mInputLayout;
    private EditText edittext_chat;
    private List<String> chattingDataList;
    private ArrayAdapter<String> spinnerArrayAdapter;
    private List<UserinfoData> chattingUserinfoDataList;
    private TranslateAnimation mShowAction;
    private TranslateAnimation mHideAction;
    private TextView mYaoshiText;
    private Spinner mChatUserSpinner;
    private Button mPrivateChatCheckBox;
    private Button mGongChatCheckBox;
    private Button mLinCheckBox;
    private MarqueeView mPaodaoView;
    private ImageView mNewChatDot;
    private UserAdapter userAdapter;
    private UserAdapter simaiUserAdapter;
    private ImageView anchor_avatar;
    private TextView tipTxt;
    private TextView showidTxt;
    private TextView anchorNameTxt;

    private int chatType;//1 公聊 2私聊 3连麦
    private long shuangjiTime;
    private UserinfoData selectChattingUser;
    private RoomMessagePageFragment publicMessagePageFragment;
    private RoomMessagePageFragment linMessagePageFragment;
    private RoomMessagePageFragment liwuMessagePageFragment;
    private RoomMessagePageFragment privateMessagePageFragment;
    private TextView mFollowBtn;
    private DuoRoomConfigData configData;
    private ImageView mPrivateChatDisBtn;
    private boolean yinshenFlag;

    private void init() {
        mVideoGridLayout = findViewById(R.id.videos_grid);
        ViewGroup.LayoutParams vParams = mVideoGridLayout.getLayoutParams();
        WindowManager wm = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        if(yinshenFlag&&(userinfo.nobleLevel>=25||userinfo.adminLevel>=5)) {
            userinfo.yinshen=true;
            userinfo.shenmi = "神秘人-" + (10000 + Math.round(Math.random() * 89999));
        }
        vParams.width = outMetrics.widthPixels;
        vParams.height = outMetrics.widthPixels * 3 / 4;
        mVideoGridLayout.setLayoutParams(vParams);

        ViewGroup.LayoutParams simaiParams = mSimaiLayout.getLayoutParams();
        simaiParams.width = outMetrics.widthPixels / 2;
        simaiParams.height = simaiParams.width * 3 / 4;
        mSimaiLayout.setLayoutParams(simaiParams);

        int i = 1;
        //添加播放视屏组件
        for (int j = 0; j < configData.videonumber; j++) {
            {
                final int videoIndex = i++;
                final VideoPlayerView snapshotsView = new VideoPlayerView(RoomActivity.this);
                snapshotsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectChattingUser = ((VideoPlayerView) v).getUserinfo();
                        if (selectChattingUser == null)
                            return;
                        userinfoClick.onMessageClick(snapshotsView, selectChattingUser.userid);
                        long clickTimeMillis = System.currentTimeMillis();
                        if (clickTimeMillis - shuangjiTime < 300) {
                            Log.d("btn listener:", "btn is doubleClicked!");
                            if (selectChattingUser != null) {
                                if (((VideoPlayerView) v).bigVideo)
                                    return;
                                VideoPlayerView tmp = (VideoPlayerView) mVideoGridLayout.getChildAt(0);
                                tmp.getSurfaceView().setVisibility(View.GONE);
                                tmp.getPlayerSurfaceView().setVisibility(View.GONE);

                                ViewGroup.LayoutParams params = v.getLayoutParams();
                                v.setLayoutParams(mVideoGridLayout.getChildAt(0).getLayoutParams());
                                mVideoGridLayout.getChildAt(0).setLayoutParams(params);
                                mVideoGridLayout.removeView((VideoPlayerView) v);
                                mVideoGridLayout.removeView(tmp);

                                //然后addview到相应的位置
                                mVideoGridLayout.addView((VideoPlayerView) v, 0);
                                mVideoGridLayout.addView(tmp, 1);
                                tmp.getSurfaceView().setVisibility(View.VISIBLE);
                                tmp.getPlayerSurfaceView().setVisibility(View.VISIBLE);

                                tmp.getPlayerSurfaceView().setZOrderMediaOverlay(true);
                                tmp.getSurfaceView().setZOrderMediaOverlay(true);

                                ((VideoPlayerView) v).getPlayerSurfaceView().setZOrderMediaOverlay(false);
                                ((VideoPlayerView) v).getSurfaceView().setZOrderMediaOverlay(false);
                                tmp.bigVideo = false;
                                ((VideoPlayerView) v).bigVideo = true;
                            }
                        } else {
                            shuangjiTime = clickTimeMillis;
                            if (selectChattingUser != null || (mLivePublish != null && mLivePublish.isPusblish())) {
                                if (selectChattingUser != null) {
                                    if (selectChattingUser.userID == userinfo.userID) {
                                        mChatUserSpinner.setSelection(0);
                                    } else {
                                        int position = searchSelectedList(selectChattingUser);
                                        if (position == -1) {
                                            spinnerArrayAdapter.add(selectChattingUser.name);
                                            chattingUserinfoDataList.add(selectChattingUser);
                                            mChatUserSpinner.setSelection(spinnerArrayAdapter.getCount() - 1);
                                        } else {
                                            mChatUserSpinner.setSelection(position);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
                snapshotsView.setVideoIndex(videoIndex);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(vParams.width, vParams.height);

                if (j > 0) {
                    params.width = outMetrics.widthPixels / 4;
                    params.height = params.width * 3 / 4;
                    if (j == 1) {
                        params.leftMargin = outMetrics.widthPixels - params.width;
                        params.topMargin = vParams.height - params.height * 2;
                    } else if (j == 2) {
                        params.leftMargin = outMetrics.widthPixels - params.width;
                        params.topMargin = vParams.height - params.height;
                    }
                    snapshotsView.getPlayerSurfaceView().setZOrderMediaOverlay(true);
                    snapshotsView.getSurfaceView().setZOrderMediaOverlay(true);
                } else {
                    snapshotsView.getPlayerSurfaceView().setZOrderMediaOverlay(false);
                    snapshotsView.getSurfaceView().setZOrderMediaOverlay(false);
                    snapshotsView.bigVideo = true;
                }
                mVideoGridLayout.addView(snapshotsView, params);
                mVideoPlayerViews.add(snapshotsView);
                snapshotsView.outMetrics = outMetrics;
            }
        }
        //连麦的视图加在base_layout上，初始化时隐藏起来
        if (publishSimaiVideoPlayerView == null) {
            publishSimaiVideoPlayerView = new VideoPlayerView(RoomActivity.this);
            publishSimaiVideoPlayerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            int videow = mVideoGridLayout.getWidth() / 2 - getResources().getDimensionPixelSize(R.dimen.dimens_dip_2);
            int videoh = videow * 3 / 4;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videow, videoh);
            params.leftMargin = mVideoGridLayout.getWidth() / 2;
            params.topMargin = mVideoGridLayout.getTop() + mVideoGridLayout.getHeight() / 2;
            base_layout.addView(publishSimaiVideoPlayerView, params);
            publishSimaiVideoPlayerView.isSimai(true);
            publishSimaiVideoPlayerView.setVisibility(View.INVISIBLE);
        }
        mInputLayout = findViewById(R.id.input_layout);
        mNewChatDot = findViewById(R.id.iv_more_red_dot);
        anchor_avatar = findViewById(R.id.anchor_avatar);
        mAnchorInfoLL = findViewById(R.id.ll_anchor_info);

        showidTxt = findViewById(R.id.showidTxt);
        tipTxt = findViewById(R.id.inke_tip);
        anchorNameTxt = findViewById(R.id.anchor_name);


        Glide.with(this).load("https://www.live-host.example"+configData.image)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(anchor_avatar);

        showidTxt.setText(configData.roomID + "");
        tipTxt.setText("ID:");

        anchorNameTxt.setText(configData.roomName);
        anchorNameTxt.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        anchorNameTxt.setSingleLine(true); //加入跑马灯效果
        anchorNameTxt.setSelected(true);
        anchorNameTxt.setFocusable(true);
        anchorNameTxt.setFocusableInTouchMode(true);
        userinfo.roomid = roomid;

        if (configData.favorite == 1) {
            mFollowBtn.setText("-");
        }

        if (ifRoomProperty().booleanValue()) {
            nextStep();
        }

        mPrivateChatDisBtn = findViewById(R.id.iv_private_chat_dis);
        mPrivateChatDisBtn.setOnClickListener(this);

        edittext_chat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //发送聊天内容
                    sendMessage();
                }
                return false;
            }
        });
        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setRepeatMode(Animation.REVERSE);
        mShowAction.setDuration(300);

        mHideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        mHideAction.setDuration(500);

        mChatUserSpinner = findViewById(R.id.chatting_spinner);
        chattingDataList = new ArrayList<>();
        chattingDataList.add(getString(R.string.suoyouren));

        chattingUserinfoDataList = new ArrayList<>();

        UserinfoData baseRoomUser = new UserinfoData();
        baseRoomUser.userid = 0;
        baseRoomUser.userID = 0;
        baseRoomUser.name = getString(R.string.suoyouren);
        chattingUserinfoDataList.add(baseRoomUser);

        spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_adapter, chattingDataList);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_adapter_item);
        mChatUserSpinner.setAdapter(spinnerArrayAdapter);

        mPrivateChatCheckBox = findViewById(R.id.btn_siliao_switch);
        mGongChatCheckBox = findViewById(R.id.btn_gongliao_switch);
        mLinCheckBox = findViewById(R.id.btn_lin_switch);

        mYaoshiText.setText(userinfo.yaoshi+"");

        mGongChatCheckBox.setSelected(true);
        mPaodaoView = findViewById(R.id.head_marquee);
        mGongChatCheckBox.setOnClickListener(this);
        mPrivateChatCheckBox.setOnClickListener(this);
        mLinCheckBox.setOnClickListener(this);

        Log.e("room","gongchenginfo=="+configData.gongchengInfo);
        mPaodaoView.display(configData.gongchengInfo);
        if(userinfo.redVIP<=0&&userinfo.yellowVIP<=0&&userinfo.adminLevel<=2)
            edittext_chat.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(10)
            });
        else
            edittext_chat.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(200)
            });
    }

    private void setChatSwitch(int type) {
        mPrivateChatCheckBox.setSelected(false);
        mGongChatCheckBox.setSelected(false);
        mLinCheckBox.setSelected(false);
        switch (type) {
            case 1:
                mGongChatCheckBox.setSelected(true);
                break;
            case 2:
                mPrivateChatCheckBox.setSelected(true);
                break;
            case 3:
                mLinCheckBox.setSelected(true);
                break;
        }
        chatType = type;
    }

    private void nextStep() {
        connectServer();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                connectGiftServer();
            }
        }, 200);
    }

    private Boolean ifRoomProperty() {
        Boolean ifFlage = true;
        if (!configData.password.trim().isEmpty()) {
            ifFlage = false;
            PasswordRoomDialog mPasswordRoomDialog;
            mPasswordRoomDialog = new PasswordRoomDialog();
            mPasswordRoomDialog.roomid = roomid;
            mPasswordRoomDialog.roompassword = configData.password;
            mPasswordRoomDialog.setOnJoinPasswordListener(new PasswordRoomDialog.OnJoinPasswordListener() {
                @Override
                public void onFinish() {
                    nextStep();
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
            mPasswordRoomDialog.show(RoomActivity.this.getSupportFragmentManager(), "room");
        }
        return ifFlage;
    }

    private void initEvent() {
        //初始化几个消息列表的监听消息的编辑
        publicMessagePageFragment.initEvent(userinfoClick, mHongbaoCaiInterface);
        privateMessagePageFragment.initEvent(userinfoClick, mHongbaoCaiInterface);
        linMessagePageFragment.initEvent(userinfoClick, mHongbaoCaiInterface);
        liwuMessagePageFragment.initEvent(userinfoClick, mHongbaoCaiInterface);

        userAdapter.setOnMessageClickListener(userinfoClick);
        simaiUserAdapter.setOnMessageClickListener(new OpenSimaiClick());

        //主播信息
        mAnchorInfoLL.setOnClickListener(this);

        mFollowBtn.setOnClickListener(this);
    }


    private JSONObject createSign(JSONObject json) {
        Date date = new Date();
        long dd = date.getTime();
        String ddk = Md5Util.encrypt(dd + "|" + "YOUR_SIGN_SALT");
        try {
            json.put("yt", dd);
            json.put("yt_data", ddk);
        } catch (JSONException e) {
        }
        return json;
    }
}
