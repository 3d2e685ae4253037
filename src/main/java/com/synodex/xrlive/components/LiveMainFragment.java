/*
 * Runs the host side of a live room. It inflates the room layout, connects a Socket.IO client to
 * the room server, and turns each server event into chat rows, viewer list changes, gift and
 * banner animations, or hongbao dialogs. Host actions go the other way: chat text, hongbao
 * notices, mute, kick and admin commands are built as JSON, stamped by createSign and emitted on
 * the same socket. userinfo, configData and the pusher must be injected before the view is
 * created. Push, music and EQ controls call the AlivcLivePusher directly, and onDestroy detaches
 * all socket listeners and disconnects.
 */
package com.synodex.xrlive.components;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alivc.live.pusher.AlivcLivePusher;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.synodex.xrlive.LivefinishActivity;
import com.synodex.xrlive.R;
import com.synodex.xrlive.YChatApplication;
import com.synodex.xrlive.adapter.MessageAdapter;
import com.synodex.xrlive.adapter.MusicAdapter;
import com.synodex.xrlive.adapter.SpaceMessageItemDecoration;
import com.synodex.xrlive.adapter.UserAdapter;
import com.synodex.xrlive.data.Car;
import com.synodex.xrlive.data.RoomConfigData;
import com.synodex.xrlive.data.SendGiftData;
import com.synodex.xrlive.data.Song;
import com.synodex.xrlive.data.UserinfoData;
import com.synodex.xrlive.dialog.EqDialog;
import com.synodex.xrlive.dialog.GiftContributorListDialog;
import com.synodex.xrlive.dialog.GiftDialog;
import com.synodex.xrlive.dialog.HongbaoDialog;
import com.synodex.xrlive.dialog.HongbaoListDialog;
import com.synodex.xrlive.dialog.HongbaoRecordDialog;
import com.synodex.xrlive.dialog.LiveFunctionalDialog;
import com.synodex.xrlive.dialog.MusicDialog;
import com.synodex.xrlive.dialog.MyAlertDialog;
import com.synodex.xrlive.dialog.OpenGuardDialog;
import com.synodex.xrlive.dialog.OpenHongbaoDialog;
import com.synodex.xrlive.dialog.PushBeautyDialog;
import com.synodex.xrlive.dialog.UserHomeDialog;
import com.synodex.xrlive.dialog.UserinfoDialog;
import com.synodex.xrlive.events.RoomItemEvent;
import com.synodex.xrlive.jiekou.HongbaoCaiInterface;
import com.synodex.xrlive.jiekou.HongbaoInterface;
import com.synodex.xrlive.jiekou.OpenHongbaoInterface;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;
import com.synodex.xrlive.utils.DateUtil;
import com.synodex.xrlive.utils.DeviceUtils;
import com.synodex.xrlive.utils.Md5Util;
import com.synodex.xrlive.utils.SharedPreferenceUtils;
import com.synodex.xrlive.utils.Utils;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own buttons, to layout changes of the root view to detect the soft keyboard, and
 * to touches on the base layout to dismiss it. Three JSONObject lists back three MessageAdapter
 * instances, and each add in this class is followed by notifyItemInserted on the last index so the
 * RecyclerViews stay in step with their lists.
 */
public class LiveMainFragment extends Fragment implements View.OnClickListener, View.OnLayoutChangeListener, View.OnTouchListener {
    /**
     * Root view, inflated once; onCreateView reuses it, so view setup and the socket connection
     * happen only on the first call.
     */
    private View mview;
    /**
     * Created in connectServer; every outbound command and every room update goes through this one
     * client.
     */
    private Socket socket;
    private Button sendBtn;
    private RecyclerView messageList;
    private MessageAdapter messageAdapter;
    private RecyclerView userRecyclerView;
    private UserAdapter userAdapter;
    private RecyclerView privateMessageList;
    private RecyclerView hornMessageList;
    private MessageAdapter privateMessageAdapter;
    private MessageAdapter hornMessageAdapter;

    /**
     * Must be called before the view is created: initView writes roomid into this object, and
     * connectServer copies its fields into the login payload.
     */
    public void setUserinfo(UserinfoData userinfo) {
        this.userinfo = userinfo;
    }

    /**
     * Also required before view creation; initView reads uid, showid and nickname from it, and
     * connectServer builds the server address from serverip.
     */
    public void setConfigData(RoomConfigData configData) {
        this.configData = configData;
    }

    /**
     * Kept for the push controls and the music and EQ dialogs; most calls that use it assume it is
     * non-null, and only startBGMAsync checks.
     */
    public void setAlivcLivePusher(AlivcLivePusher mAlivcLivePusher) {
        this.mAlivcLivePusher = mAlivcLivePusher;
    }

    /**
     * Rows of the public chat, each a JSONObject tagged with a type such as gonggao, systemmsg,
     * joinuser, hongbao or message.
     */
    private List<JSONObject> messages = new ArrayList<>();
    /**
     * Private chat rows: messages flagged siflag, private announcements and hongbao entries.
     */
    private List<JSONObject> privateMessages = new ArrayList<>();
    /**
     * Rows for the horn adapter: horn, gift and ernie2 messages as received, plus horntext entries
     * built locally.
     */
    private List<JSONObject> hornMessages = new ArrayList<>();
    /**
     * Viewers in the horizontal avatar strip; entries with a vlevel of -1 or below are never
     * added.
     */
    private List<UserinfoData> users = new ArrayList<>();
    private TextView tv_num;
    private ImageView closeBtn;
    private TextView tv_follow;
    private ImageView openChatBtn;
    private ImageView mRankBtn;
    private ImageView mOpenGuard;
    private ScrollView giftScrollView;
    private LinearLayout mDisplayGiftView;
    /**
     * Red dot for unseen private messages; siliaogonggao and siflag messages set it, and opening
     * the private list clears it.
     */
    private ImageView mNewChatDot;
    private ImageView anchor_avatar;
    private TextView showidTxt;
    private TextView tipTxt;
    private TextView anchorNameTxt;
    private UserinfoData userinfo;
    private RoomConfigData configData;
    private AlivcLivePusher mAlivcLivePusher;
    private EditText edittext_chat;
    private LinearLayout lv_input;
    /**
     * Threshold set in initView to one fifth of the screen height; a layout change must exceed it
     * to count as the keyboard opening or closing.
     */
    private int mKeyHeight = 0;
    private RelativeLayout base_layout;
    private ImageView mPrivateChatDisBtn;
    private ImageView mHongbaoIcon;
    /**
     * Full-screen SVGA player on top of base_layout, shared by big gift and car entrance effects;
     * each load replaces the previous drawable.
     */
    private SVGAImageView svgaImageView = null;
    /**
     * Viewer count shown in tv_num. Each userlist page adds its listnum, each joinuser adds one,
     * each logout subtracts one, and a socket error resets it to 0.
     */
    private int onlineCountNumber = 0;
    /**
     * Stays true until a userlist page arrives with fewer than 20 entries; while true, scrolling
     * the viewer strip to its end asks the server for another page.
     */
    private Boolean requestUserListFlag = true;
    private ImageView mFunctional;
    /**
     * Created on the first open of the functional center and kept; buttonClickListener also calls
     * into it for flash support and flash button state.
     */
    private LiveFunctionalDialog dialogCameraController;
    /**
     * Created lazily by showAdminMenu; its userid is the target of every admin command.
     */
    private BottomMenu adminMenuWindow;
    private LinearLayout btn_container;
    private HongbaoDialog hongbaoDialog;
    private MusicDialog musicDialog;
    private MusicControl mMusicControl;
    private LinearLayout mAnchorInfoLL;
    /**
     * User IDs the host marked with the admin menu's reject-messages button; showAdminMenu checks
     * membership to set isXiaoxiFlag.
     */
    private ArrayList<Integer> jinxiaoxiList = new ArrayList<>();
    /**
     * User IDs the host muted through the admin menu; membership sets isJinyanFlag, and the mute
     * button's label decides whether an ID is added or removed.
     */
    private ArrayList<Integer> jinyanList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and connects; later calls return the cached view, so
        // listeners and the socket are not set up twice.
        if (mview == null) {
            mview = inflater.inflate(R.layout.creator_room, container, false);

            // initView must run before initEvent, which attaches listeners to adapters and views
            // that initView creates. Both must run before connectServer, whose handlers write into
            // those adapters.
            initView();
            initEvent();

            connectServer();
        }
        return mview;
    }

    private void initView() {
        mHongbaoIcon = (ImageView) mview.findViewById(R.id.hongbao_icon);
        mHongbaoIcon.setOnClickListener(this);

        mOpenGuard = (ImageView) mview.findViewById(R.id.img_open_room_guard);
        mRankBtn = (ImageView) mview.findViewById(R.id.img_rank_btn);
        mOpenGuard.setOnClickListener(this);

        giftScrollView = (ScrollView) mview.findViewById(R.id.gift_scrollview);

        anchor_avatar = (ImageView) mview.findViewById(R.id.anchor_avatar);
        showidTxt = (TextView) mview.findViewById(R.id.showidTxt);
        tipTxt = (TextView) mview.findViewById(R.id.inke_tip);
        anchorNameTxt = (TextView) mview.findViewById(R.id.anchor_name);

        mNewChatDot = (ImageView) mview.findViewById(R.id.iv_more_red_dot);

        // The random r parameter gives the avatar URL a new value on each load, so an image cached
        // under an earlier URL is not reused.
        Glide.with(getActivity()).load("https://www.live-host.example/uc_server/avatar.php?uid="+configData.uid+"&r="+ Math.random())
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(anchor_avatar);

        showidTxt.setText(""+ configData.showid);
        tipTxt.setText("ID:" );
        anchorNameTxt.setText(configData.nickname);

        // The host's room is identified by the host's own userid. This must be set before
        // connectServer, which sends roomid in the login payload.
        userinfo.roomid = userinfo.userid;

        messageList = (RecyclerView) mview.findViewById(R.id.message_list);
        // Public, private and horn lists each get their own adapter over the matching list. Only
        // the horn adapter is set to roomType 1, and it uses 2 dp spacing instead of 4.
        messageAdapter = new MessageAdapter(getContext(), messages);
        messageList.setLayoutManager(new LinearLayoutManager(getContext()));
        messageList.setAdapter(messageAdapter);
        messageList.addItemDecoration(new SpaceMessageItemDecoration(Utils.dip2px(getContext(), 4)));

        userAdapter = new UserAdapter(getContext(), users);

        LinearLayoutManager userLinearLayoutManager = new LinearLayoutManager(getContext());
        userLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        userRecyclerView = (RecyclerView) mview.findViewById(R.id.user_recyclerview);
        userRecyclerView.setLayoutManager(userLinearLayoutManager);
        userRecyclerView.setAdapter(userAdapter);
        userRecyclerView.addItemDecoration(new SpaceMessageItemDecoration(Utils.dip2px(getContext(), 4), 1));

        privateMessageList = (RecyclerView) mview.findViewById(R.id.private_message_list);
        privateMessageAdapter = new MessageAdapter(getContext(), privateMessages);
        privateMessageList.setLayoutManager(new LinearLayoutManager(getContext()));
        privateMessageList.setAdapter(privateMessageAdapter);
        privateMessageList.addItemDecoration(new SpaceMessageItemDecoration(Utils.dip2px(getContext(), 4)));

        hornMessageList = (RecyclerView) mview.findViewById(R.id.horn_message_list);
        hornMessageAdapter = new MessageAdapter(getContext(), hornMessages);
        hornMessageAdapter.roomType = 1;
        hornMessageList.setLayoutManager(new LinearLayoutManager(getContext()));
        hornMessageList.setAdapter(hornMessageAdapter);
        hornMessageList.addItemDecoration(new SpaceMessageItemDecoration(Utils.dip2px(getContext(), 2)));

        // Hongbao rows in the public and private lists route taps to mHongbaoCaiInterface, which
        // checks with the server before opening. The horn list gets no such callback.
        messageAdapter.setOnHongbaoCaiInterface(mHongbaoCaiInterface);
        privateMessageAdapter.setOnHongbaoCaiInterface(mHongbaoCaiInterface);

        tv_num = mview.findViewById(R.id.tv_num);
        mFunctional = (ImageView) mview.findViewById(R.id.creator_room_functional_center);

        closeBtn = (ImageView) mview.findViewById(R.id.img_shutdown);
        tv_follow = (TextView) mview.findViewById(R.id.tv_follow);
        // The follow label is hidden on this screen, and nothing in this class shows it again.
        tv_follow.setVisibility(View.GONE);

        openChatBtn = (ImageView) mview.findViewById(R.id.img_chat);

        mAnchorInfoLL = (LinearLayout) mview.findViewById(R.id.ll_anchor_info);

        sendBtn = (Button) mview.findViewById(R.id.btn_send);
        sendBtn.setOnClickListener(this);

        lv_input = (LinearLayout) mview.findViewById(R.id.lv_input);
        edittext_chat = (EditText) mview.findViewById(R.id.edittext_chat);

        // The keyboard threshold comes from the full display height. For example, a 1920-pixel
        // screen gives mKeyHeight 384, so a layout shrink of more than 384 pixels counts as the
        // keyboard opening.
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenHeight = display.getHeight();

        mKeyHeight = screenHeight / 5;

        base_layout = (RelativeLayout) mview.findViewById(R.id.base_layout);
        // Layout changes of the root view drive the keyboard detection in onLayoutChange; touches
        // on base_layout drive the keyboard dismissal in onTouch.
        mview.addOnLayoutChangeListener(this);
        base_layout.setOnTouchListener(this);

        mPrivateChatDisBtn = (ImageView) mview.findViewById(R.id.iv_private_chat_dis);
        mPrivateChatDisBtn.setOnClickListener(this);

        btn_container = (LinearLayout) mview.findViewById(R.id.btn_container);

        // The SVGA view is built in code and added as the last child of base_layout at
        // match-parent size, so it draws over the room views already in the layout.
        svgaImageView = new SVGAImageView(getContext());
        mDisplayGiftView = (LinearLayout) mview.findViewById(R.id.display_gift_view);

        LinearLayout.LayoutParams svgLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        base_layout.addView(svgaImageView, svgLayoutParams);


        // All callbacks are empty. The view stays attached after an animation ends and is reused
        // by the next loadSVGA call.
        svgaImageView.setCallback(new SVGACallback() {

            @Override
            public void onPause() {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onStep(int frame, double percentage) {
            }
        });
        // One loop per load, so each gift or car effect plays once and stops.
        svgaImageView.setLoops(1);
        userRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // True when the visible extent plus the scroll offset reaches the total range,
                // that is, when the strip is scrolled to its right end. For example, extent 1000,
                // offset 600 and range 1600 trigger a request.
                if(recyclerView.computeHorizontalScrollExtent()+recyclerView.computeHorizontalScrollOffset()
                        >= recyclerView.computeHorizontalScrollRange()){
                    if(requestUserListFlag) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("type", "inituserlist");
                            // Signed with a fresh timestamp, like every other command this class
                            // emits.
                            object = createSign(object);
                        } catch (JSONException e) {
                        }
                        socket.emit("message", object);
                    }
                }
            }
        });

        mMusicControl = mview.findViewById(R.id.music_control);

        // Slides a view up from one own height below its place into place over 300 ms; used for
        // the list being revealed.
        mShowAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setRepeatMode(Animation.REVERSE);
        mShowAction.setDuration(300);

        // Slides a view down from its place by its own height over 500 ms; used for the list being
        // hidden.
        mHideAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        mHideAction.setDuration(500);
    }

    private void initEvent() {
        mAnchorInfoLL.setOnClickListener(this);
        mFunctional.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        openChatBtn.setOnClickListener(this);
        mRankBtn.setOnClickListener(this);

        // Send, Done, Next and a hardware Enter key-down all send the chat text. Returning false
        // leaves the editor's default handling of the action in place.
        edittext_chat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {

                    sendMessage();
                }
                return false;
            }
        });


        // Taps on viewer avatars and on public chat rows both open the same user card through
        // userinfoClick.
        userAdapter.setOnMessageClickListener(userinfoClick);
        messageAdapter.setOnMessageClickListener(userinfoClick);

        // One listener serves the music control's three buttons; close hides the control and stops
        // background music on the pusher.
        mMusicControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_music_effect:
                        openEqSetting();
                        break;
                    case R.id.btn_music_change:
                        openMusicList();
                        break;
                    case R.id.btn_music_close:
                        mMusicControl.setVisibility(View.GONE);
                        mAlivcLivePusher.stopBGMAsync();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private TranslateAnimation mShowAction;
    private TranslateAnimation mHideAction;

    /**
     * Handles buttons inside LiveFunctionalDialog. Toggle cases read view.isSelected() as the new
     * state to apply, and pusher calls are posted with runOnUiThread.
     */
    private View.OnClickListener buttonClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_live_title:  //红包
                    // A new HongbaoDialog is created on each open and kept in hongbaoDialog so
                    // hideHongbvao can close it once a hongbao is sent. roomtype 2 is the value
                    // this class passes to every hongbao dialog.
                    hongbaoDialog = new HongbaoDialog();
                    hongbaoDialog.setOnHongbaoInterface(mHongbaoInterface);
                    hongbaoDialog.roomid = configData.userid;
                    hongbaoDialog.roomtype = 2;
                    hongbaoDialog.show(getFragmentManager(), "hongbao");
                    break;
                case R.id.btn_mute_switch:
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAlivcLivePusher.setMute(view.isSelected());
                        }
                    });
                    break;
                case R.id.btn_cameraswitch:
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mAlivcLivePusher.switchCamera();

                                // After the switch, flash support is read again 500 ms later and
                                // passed to the dialog, because the new camera may differ in flash
                                // support. A RuntimeException from the switch is swallowed.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialogCameraController.setIsSupportFlag(mAlivcLivePusher.isCameraSupportFlash());
                                    }
                                }, 500);
                            } catch (RuntimeException e) {
                            }
                        }
                    });
                    break;
                case R.id.btn_mirror:
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAlivcLivePusher.setPushMirror(view.isSelected());
                        }
                    });
                    break;
                case R.id.btn_flash:
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Does nothing when the current camera reports no flash, so both the
                            // button state and the pusher stay unchanged.
                            if (!mAlivcLivePusher.isCameraSupportFlash()) {
                                return;
                            }
                            dialogCameraController.setFlashBtnStatus();
                            mAlivcLivePusher.setFlash(view.isSelected());
                        }
                    });
                    break;
                case R.id.btn_beauty:
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The beauty choice is saved in preferences, and btn_setbeauty later
                            // opens PushBeautyDialog with that saved state.
                            SharedPreferenceUtils.setBeautyOn(getActivity().getApplicationContext(), view.isSelected());
                            mAlivcLivePusher.setBeautyOn(view.isSelected());
                        }
                    });
                    break;
                case R.id.btn_sing:
                    openMusicList();
                    break;
                case R.id.btn_setbeauty:
                    // Opens the beauty settings with the saved on/off state and hands the dialog
                    // the pusher.
                    PushBeautyDialog pushBeautyDialog = PushBeautyDialog.newInstance(SharedPreferenceUtils.isBeautyOn(getContext()));
                    pushBeautyDialog.setAlivcLivePusher(mAlivcLivePusher);
                    pushBeautyDialog.show(getFragmentManager(), "beauty");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Dispatches clicks from the fragment's own views. The anchor info header reuses userinfoClick
     * with the room owner's userid.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_anchor_info:
                userinfoClick.onMessageClick(mAnchorInfoLL, configData.userid);
                break;
            case R.id.hongbao_icon:
                HongbaoRecordDialog hongbaoDialog = new HongbaoRecordDialog();
                hongbaoDialog.roomtype = 2;
                hongbaoDialog.roomid = configData.userid;
                hongbaoDialog.show(getFragmentManager(), "live");
                // Tapping a record checks the hongbao with the server again before anything opens;
                // a record without an integer hongbaoid is ignored.
                hongbaoDialog.setOnItemClickListener(new RoomItemEvent.OnHongbaoRecordClickListener() {
                    @Override
                    public void onItemClick(View view, JSONObject hongbao) {
                        try {
                            int hongbaoid = hongbao.getInt("hongbaoid");
                            checkCaiInterface(hongbao, hongbaoid);
                        } catch (JSONException e) {

                        }
                    }
                });
                break;
            case R.id.btn_send:
                sendMessage();
                break;
            case R.id.img_open_room_guard:
                OpenGuardDialog openGuardDialog = new OpenGuardDialog();
                openGuardDialog.roomid = userinfo.userid;
                openGuardDialog.show(getFragmentManager(), "Live");
                openGuardDialog.setOnDismissListener(new GiftDialog.OnDismissListener() {
                    @Override
                    public void onDialogDismiss() {

                    }
                });
                break;
            case R.id.img_rank_btn:
                showRank();
                break;
            case R.id.img_shutdown:
                onBackPressed();
                break;
            case R.id.img_chat:
                lv_input.setVisibility(View.VISIBLE);
                btn_container.setVisibility(View.GONE);
                displayInputMode();
                break;
            case R.id.creator_room_functional_center:
                // The functional dialog is created once and reused; only its showid is refreshed
                // on each open.
                if (dialogCameraController == null) {
                    dialogCameraController = new LiveFunctionalDialog(getContext());
                    dialogCameraController.setOnClickListener(buttonClickListener);
                }
                dialogCameraController.showid = "" + userinfo.showid;
                dialogCameraController.show();
                break;
            case R.id.iv_private_chat_dis:
                // Switches between public and private chat. The incoming list slides up, the other
                // slides down, and the button icon swaps. Opening the private list also clears the
                // new-message dot.
                if (messageList.getVisibility() == View.VISIBLE) {
                    privateMessageList.setVisibility(View.VISIBLE);
                    messageList.setVisibility(View.INVISIBLE);

                    privateMessageList.startAnimation(mShowAction);
                    messageList.startAnimation(mHideAction);

                    mPrivateChatDisBtn.setImageResource(R.drawable.zong_chat);

                    mNewChatDot.setVisibility(View.GONE);
                } else {
                    privateMessageList.setVisibility(View.INVISIBLE);
                    messageList.setVisibility(View.VISIBLE);

                    privateMessageList.startAnimation(mHideAction);
                    messageList.startAnimation(mShowAction);
                    mPrivateChatDisBtn.setImageResource(R.drawable.private_chat);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the gift contributor ranking for the room owner's userid.
     */
    private void showRank() {
        GiftContributorListDialog rankDialog = new GiftContributorListDialog();
        rankDialog.userid = configData.userid;
        rankDialog.show(getFragmentManager(), "live");
    }

    /**
     * Starts background music on the pusher. An IllegalStateException from the pusher is
     * swallowed, so the caller's UI updates still happen.
     */
    private void startBGMAsync(String path) {
        if (mAlivcLivePusher != null) {
            try {
                mAlivcLivePusher.startBGMAsync(path);
            } catch (IllegalStateException e) {
            }

        }
    }

    /**
     * Makes the chat box focusable, focuses it and moves the caret to the end of any existing
     * text, such as an @ prefix, then toggles the soft keyboard.
     */
    private void displayInputMode() {
        edittext_chat.setFocusable(true);
        edittext_chat.setFocusableInTouchMode(true);
        edittext_chat.requestFocus();
        edittext_chat.findFocus();
        edittext_chat.setSelection(edittext_chat.getText().length());

        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Both bottoms must be non-zero so the first layout pass, where the old values are 0, is not
     * taken for a keyboard change. With mKeyHeight 384, oldBottom 1920 to bottom 1100 shrinks by
     * 820 and shows the input row; 1100 back to 1920 grows by 820 and restores the buttons.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A large shrink of the layout means the soft keyboard opened, a large growth that it closed
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > mKeyHeight) {
            lv_input.setVisibility(View.VISIBLE);
            btn_container.setVisibility(View.GONE);
        }else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > mKeyHeight) {
            lv_input.setVisibility(View.GONE);
            btn_container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when a touch falls outside the given EditText's vertical span, and false when
     * it is inside or the view is not an EditText. Horizontally the test runs from x 0 to the
     * display width, not the view's own left and right edges.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};

            v.getLocationInWindow(leftTop);
            int left = 0;
            int top = leftTop[1];
            int bottom = top + v.getHeight();

            WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            int right = left + display.getWidth();

            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Returning false lets the touch go on to the layout's normal handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.base_layout) {
            // Only ACTION_DOWN hides the keyboard, and only when some view in the activity has
            // focus and a window token.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {  //把操作放在用户点击的时候
                if (getActivity().getCurrentFocus() != null
                        && getActivity().getCurrentFocus().getWindowToken() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null)
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                }
            }
        }
        return false;
    }

    /**
     * Builds the login payload from userinfo, opens a Socket.IO client to https plus
     * configData.serverip and registers every event handler. Socket.IO callbacks run off the main
     * thread, so each handler posts its work to the UI thread before touching views or lists.
     */
    private void connectServer() {
        //连接服务器的参数
        final JSONObject userobj = new JSONObject();

        try {
            userobj.put("userid", userinfo.userid);
            userobj.put("userID", userinfo.userID);
            userobj.put("showid", userinfo.showid);
            userobj.put("avatar", userinfo.avatar);
            userobj.put("credit", userinfo.credit);
            userobj.put("xiubi", userinfo.xiubi);
            userobj.put("xiudou", userinfo.xiudou);
            userobj.put("sex", userinfo.sex);
            userobj.put("userLevel", userinfo.userLevel);
            userobj.put("zlevel", userinfo.zlevel);
            userobj.put("vlevel", userinfo.vlevel);
            userobj.put("vgroupicon", userinfo.vgroupicon);
            userobj.put("zgroupicon", userinfo.zgroupicon);
            userobj.put("vip", userinfo.vip);
            userobj.put("flower", userinfo.flower);
            userobj.put("name", userinfo.name);
            userobj.put("isadmin", userinfo.isadmin);
            userobj.put("complete", userinfo.complete);
            userobj.put("token", userinfo.token);
            userobj.put("roomid", userinfo.roomid);
            // The login always carries ishostress 1 from this fragment.
            userobj.put("ishostress", 1);
            // yt and yt_data are computed inline here, the same pair that createSign adds to
            // outgoing commands.
            long yt = new Date().getTime();
            String yt_data = Md5Util.encrypt(yt + "|SIGN_SALT_PLACEHOLDER");
            userobj.put("yt", yt);
            userobj.put("yt_data", yt_data);
            // guard is sent only when it is positive; otherwise the key is left out of the
            // payload.
            if (userinfo.guard > 0) {
                userobj.put("guard",userinfo.guard);
            }
            // uuid comes from DeviceUtils.getPhoneSign for this device.
            userobj.put("uuid", new DeviceUtils(getContext()).getPhoneSign());
        } catch (JSONException e) {
        }

        try {
            socket = IO.socket("https://" + configData.serverip);
        } catch (URISyntaxException e) {
            Log.i("uri rcvrpy", e.toString());
        }

        // On connect, login is emitted first. The configured public and private announcements are
        // then added as gonggao rows, each skipped when its text is null or empty. Because this
        // runs on every connect event, the announcements are added again on each reconnect.
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {

                        }
                        socket.emit("login", userobj);

                        try {
                            if (configData.announcement != null && configData.announcement.length() > 0) {
                                JSONObject gonggao = new JSONObject();
                                gonggao.put("type", "gonggao");
                                gonggao.put("msg", configData.announcement);
                                gonggao.put("url", configData.announcementLink);
                                messages.add(gonggao);
                                messageAdapter.notifyItemInserted(messages.size() - 1);
                            }

                            if (configData.pchatmsg != null && configData.pchatmsg.length() > 0) {
                                JSONObject siliaogonggao = new JSONObject();
                                siliaogonggao.put("type", "gonggao");
                                siliaogonggao.put("msg", configData.pchatmsg);
                                siliaogonggao.put("url", configData.pchatmsgLink);
                                privateMessages.add(siliaogonggao);
                                privateMessageAdapter.notifyItemInserted(privateMessages.size() - 1);
                            }
                        } catch (JSONException e) {

                        }
                    }
                });
            }
        });

        // A socket error resets the local viewer count to 0 without changing the displayed text;
        // the shown number changes only at the next userlist, joinuser or logout.
        socket.on(Socket.EVENT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        onlineCountNumber = 0;
                    }
                });
            }
        });

        // Connection failures, disconnects and reconnects each only show a long toast with a fixed
        // message.
        socket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "\u8FDE\u63A5\u4E3B\u670D\u52A1\u5668\u9519\u8BEF\uFF0C\u8BF7\u68C0\u6D4B\u60A8\u7684\u7F51\u7EDC\u662F\u5426\u6B63\u5E38",
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "\u4E0E\u4E3B\u670D\u52A1\u5668\u8FDE\u63A5\u65AD\u5F00", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        socket.on(Socket.EVENT_RECONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "\u4E3B\u670D\u52A1\u5668\u6B63\u5728\u91CD\u8FDE", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        // Routes each message event by its type field. A missing type leaves type empty and falls
        // to the default branch, and a missing JSON field inside a case skips the rest of that
        // case.
        socket.on("message", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first argument is the payload JSONObject.
                        JSONObject receMsg = (JSONObject) args[0];
                        String type = "";

                        try {
                            type = receMsg.getString("type");
                        } catch (JSONException e) {
                        }

                        messageAdapter.clear();
                        privateMessageAdapter.clear();
                        hornMessageAdapter.clear();

                        switch (type) {
                            // Paodao builds a scrolling banner 150 dp from the top and a
                            // timestamped horntext row. Names and gift fields go through
                            // TextUtils.htmlEncode, so characters such as < and & show as text
                            // inside the font-tagged markup.
                            case "Paodao":
                                try {
                                    String avatar = receMsg.getString("avatar");
                                    String name = receMsg.getString("name");
                                    // userID and chattingUserID are read but not used; a payload
                                    // missing either still throws and skips this case before any
                                    // view is added.
                                    receMsg.getString("userID");
                                    String chattingname = receMsg.getString("chattingname");
                                    receMsg.getString("chattingUserID");
                                    String giftname = receMsg.getString("giftname");
                                    String giftnum = receMsg.getString("giftnum");
                                    MarqueeMessageItemView marqueeMessageItemView = new MarqueeMessageItemView(getContext());
                                    marqueeMessageItemView.refreshView(avatar, name,
                                            "\u8d60\u9001\u7ed9 <font color='#66d8c9'>" + TextUtils.htmlEncode(chattingname) + " </font>" + TextUtils.htmlEncode(giftnum) + " \u4e2a <font color='#00d8c9'>" + TextUtils.htmlEncode(giftname) + "</font>");
                                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    layoutParams.topMargin = Utils.dip2px(getContext(), 150);
                                    base_layout.addView(marqueeMessageItemView, layoutParams);

                                    JSONObject hornText = new JSONObject();
                                    hornText.put("type", "horntext");
                                    hornText.put("content", "<font color='#66d8c9'>" + TextUtils.htmlEncode(name) +
                                            "</font> \u8d60\u9001\u7ed9 <font color='#66d8c9'>" + TextUtils.htmlEncode(chattingname) + " </font>" + TextUtils.htmlEncode(giftnum) +
                                            " \u4e2a <font color='#00d8c9'>" + TextUtils.htmlEncode(giftname) +
                                            "</font><font color='#cd8b00'>   (" + DateUtil.getNowTime() + ")</font>");
                                    hornMessages.add(hornText);
                                    hornMessageAdapter.notifyItemInserted(hornMessages.size() - 1);
                                    scrollToBottom();
                                } catch (JSONException e) {
                                }
                                break;
                            case "horn":
                                hornMessages.add(receMsg);
                                hornMessageAdapter.notifyItemInserted(hornMessages.size() - 1);
                                scrollToBottom();
                                break;
                            // Gift payloads are added to the horn list first, then animated.
                            // gifttop 1 plays a full-screen SVGA; any other value shows or updates
                            // a small gift item.
                            case "gift":
                                hornMessages.add(receMsg);
                                hornMessageAdapter.notifyItemInserted(hornMessages.size() - 1);
                                scrollToBottom();
                                try {
                                    int userID = receMsg.getInt("userID");
                                    String name = receMsg.getString("name");
                                    String giftname = receMsg.getString("giftname");
                                    int gifttop = receMsg.getInt("gifttop");
                                    String richgifturl = receMsg.getString("richgifturl");      //大礼物特效的路径
                                    String giftpicact = receMsg.getString("giftpicact");       //小礼物的路径
                                    String chatting = receMsg.getString("chatting");           //收礼人
                                    int giftnumber = receMsg.getInt("giftnumber");               //礼物数量
                                    // uid defaults to 0 when absent; an explicit avatar path, when
                                    // present, replaces the uid-based URL.
                                    int uid = 0;
                                    if (receMsg.has("uid")) {
                                        uid = receMsg.getInt("uid");
                                    }
                                    String avatarUrl =  "https://www.live-host.example/uc_server/avatar.php?uid=" + uid + "&r=" + Math.random();
                                    if (receMsg.has("avatar")) {
                                        avatarUrl = "https://www.live-host.example" + receMsg.getString("avatar");
                                    }
                                    if (gifttop == 1) {  //大礼物， 1 调用svga动画


                                        // The effect path's .swf extension becomes .svga; for
                                        // example, /g/rose.swf is loaded as /g/rose.svga on the
                                        // site host.
                                        String giftGifUrl = "https://www.live-host.example" + richgifturl.replace(".swf", ".svga");
                                        loadSVGA(giftGifUrl);
                                    } else {

                                        SendGiftData sendGiftData = new SendGiftData();

                                        sendGiftData.userid = userID;
                                        sendGiftData.nickname = name;
                                        // Every "swf" substring is replaced, not only the
                                        // extension; for example, /pic/rose.swf becomes
                                        // /pic/rose.gif.
                                        sendGiftData.giftimg = "https://www.live-host.example" + giftpicact.replace("swf", "gif");
                                        sendGiftData.avatar = avatarUrl;
                                        sendGiftData.chatting = chatting;
                                        sendGiftData.giftname = giftname;
                                        sendGiftData.giftnum = giftnumber;

                                        // If the same gift from the same sender to the same
                                        // recipient is among the two newest items, only that
                                        // item's count is updated. Otherwise a new item is
                                        // appended, the scroll view moves to the bottom, and the
                                        // item removes itself when its display ends.
                                        if (ifGiftDisplayList(sendGiftData)) {

                                        } else {
                                            GiftMessageItemView giftItemview = new GiftMessageItemView(getContext());
                                            giftItemview.setGift(sendGiftData);
                                            mDisplayGiftView.addView(giftItemview);
                                            giftScrollView.scrollTo(0, mDisplayGiftView.getHeight());

                                            giftItemview.setOnGiftEndListener(new GiftMessageItemView.OnGiftEndListener() {
                                                @Override
                                                public void finish(View view) {
                                                    mDisplayGiftView.removeView(view);
                                                }
                                            });
                                        }
                                    }
                                } catch (JSONException e) {
                                }
                                break;
                            // The prize multiple is a weighted sum of the win counters; for
                            // example, cishu 1 and cishu50 2 give 5000 + 100 = 5100. The 120 dp
                            // banner appears only when cishu, cishu2000, cishu1000 or cishu500 is
                            // positive, so wins of only 50 or 10 stay in the horn list.
                            case "ernie2":
                                hornMessages.add(receMsg);
                                hornMessageAdapter.notifyItemInserted(hornMessages.size() - 1);
                                scrollToBottom();
                                try {
                                    int cishu = receMsg.getInt("cishu");
                                    int cishu2000 = receMsg.getInt("cishu2000");
                                    int cishu1000 = receMsg.getInt("cishu1000");
                                    int cishu500 = receMsg.getInt("cishu500");
                                    int cishu50 = receMsg.getInt("cishu50");
                                    int cishu10 = receMsg.getInt("cishu10");
                                    int times = cishu * 5000 + cishu2000 * 2000 + cishu1000 * 1000 + cishu500 * 500 + cishu50 * 50 + cishu10 * 10;

                                    Boolean isShowSc = false;
                                    if (cishu > 0) {
                                        isShowSc = true;
                                    }
                                    if (cishu2000 > 0) {
                                        isShowSc = true;
                                    }
                                    if (cishu1000 > 0) {
                                        isShowSc = true;
                                    }
                                    if (cishu500 > 0) {
                                        isShowSc = true;
                                    }

                                    if (isShowSc) {
                                        String name = receMsg.getString("name");
                                        String avatar = receMsg.getString("avatar");
                                        String giftname = receMsg.getString("giftname");
                                        MarqueeMessageItemView marqueeMessageItemView = new MarqueeMessageItemView(getContext());
                                        marqueeMessageItemView.refreshView(avatar, name,
                                                "\u9001\u51FA <font color='#00d8c9'>" + TextUtils.htmlEncode(giftname) + "</font> \u4E2D\u5F97 <font color='#00d8c9'>" + times + "</font> \u500D\u5927\u5956");
                                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        layoutParams.topMargin = Utils.dip2px(getContext(), 120);
                                        base_layout.addView(marqueeMessageItemView,layoutParams);
                                    }
                                } catch (JSONException e) {
                                }

                                break;
                            // Private announcements take the inner data object, retag it as
                            // gonggao and add it to the private list. The red dot is shown only
                            // while that list's visibility is GONE.
                            case "siliaogonggao":
                                try {
                                    if (privateMessageList.getVisibility() == View.GONE) {
                                        mNewChatDot.setVisibility(View.VISIBLE);
                                    }
                                    JSONObject siliaogonggao = receMsg.getJSONObject("data");
                                    siliaogonggao.put("type", "gonggao");
                                    privateMessages.add(siliaogonggao);
                                    privateMessageAdapter.notifyItemInserted(privateMessages.size() - 1);
                                } catch (JSONException e) {

                                }
                                break;
                            // Public announcements are unwrapped the same way into the public
                            // list, with no dot.
                            case "gonggao":
                                try {
                                    JSONObject gonggao = receMsg.getJSONObject("data");
                                    gonggao.put("type", "gonggao");
                                    messages.add(gonggao);
                                    messageAdapter.notifyItemInserted(messages.size() - 1);
                                } catch (JSONException e) {

                                }
                                break;
                            // A hongbao grab by anyone is shown as a systemmsg row built from the
                            // message text.
                            case "qiangdaohongbao":
                                try {
                                    String msg = receMsg.getString("message");
                                    JSONObject systemMsg = new JSONObject();
                                    systemMsg.put("type", "systemmsg");
                                    systemMsg.put("message", msg);
                                    messages.add(systemMsg);
                                    messageAdapter.notifyItemInserted(messages.size() - 1);
                                    scrollToBottom();
                                } catch (JSONException e) {

                                }
                                break;
                            // A hongbao announcement opens the claim dialog at once and is also
                            // added, as the same object, to both the private and the public list.
                            case "hongbao":   //开启红包窗口显示
                                displayOpenHongbao(receMsg);

                                privateMessages.add(receMsg);
                                privateMessageAdapter.notifyItemInserted(privateMessages.size() - 1);

                                messages.add(receMsg);
                                messageAdapter.notifyItemInserted(messages.size() - 1);
                                break;
                            // siflag true sends the row to the private list and may show the dot;
                            // a missing or null siflag counts as false and sends it to the public
                            // list.
                            case "message":
                                try {
                                    Boolean siflag = false;
                                    if (!receMsg.isNull("siflag")) {
                                        siflag = receMsg.getBoolean("siflag");
                                    }
                                    if (siflag) {
                                        if (privateMessageList.getVisibility() == View.GONE) {
                                            mNewChatDot.setVisibility(View.VISIBLE);
                                        }
                                        privateMessages.add(receMsg);
                                        privateMessageAdapter.notifyItemInserted(privateMessages.size() - 1);
                                    } else {
                                        messages.add(receMsg);
                                        messageAdapter.notifyItemInserted(messages.size() - 1);
                                    }
                                    scrollToBottom();
                                } catch (JSONException e) {
                                }

                                break;
                            // topgift shows a 150 dp banner that removes itself when done, and
                            // adds a timestamped horntext row. When zengyan is present and
                            // non-empty, it is appended in brackets to both. showId and toShowId
                            // are read but not displayed.
                            case "topgift":
                                try {
                                    JSONObject myuserinfo = receMsg.getJSONObject("myuserinfo");
                                    JSONObject touserinfo = receMsg.getJSONObject("touserinfo");
                                    String avatarUrl = "https://www.live-host.example/uc_server/avatar.php?uid=" + myuserinfo.getString("uid");
                                    String name = myuserinfo.getString("name");
                                    String showId = myuserinfo.getString("showid");

                                    String toname = touserinfo.getString("name");
                                    String toShowId = touserinfo.getString("showid");

                                    String giftname = receMsg.getString("giftname");
                                    String giftnum = receMsg.getString("giftnum");

                                    String zengyan = "";
                                    if (receMsg.has("zengyan")) {
                                        zengyan = receMsg.getString("zengyan");
                                    }
                                    MarqueeMessageItemView marqueeMessageItemView = new MarqueeMessageItemView(getActivity());
                                    if (zengyan.equals("")) {
                                        marqueeMessageItemView.refreshView(avatarUrl, name,
                                                "\u8D60\u9001\u7ED9 <font color='#66d8c9'>" + TextUtils.htmlEncode(toname) + " </font>" + TextUtils.htmlEncode(giftnum) + " \u4E2A <font color='#00d8c9'>" + TextUtils.htmlEncode(giftname) + "</font>");
                                    } else {
                                        marqueeMessageItemView.refreshView(avatarUrl, name,
                                                "\u8D60\u9001\u7ED9 <font color='#66d8c9'>" + TextUtils.htmlEncode(toname) + " </font>" + TextUtils.htmlEncode(giftnum) + " \u4E2A <font color='#00d8c9'>" + TextUtils.htmlEncode(giftname) + "</font>\u3010" + TextUtils.htmlEncode(zengyan) + "\u3011");
                                    }

                                    marqueeMessageItemView.setOnGiftEndListener(new GiftMessageItemView.OnGiftEndListener() {
                                        @Override
                                        public void finish(View view) {
                                            base_layout.removeView(view);
                                        }
                                    });
                                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    layoutParams.topMargin= Utils.dip2px(getActivity(),150);
                                    base_layout.addView(marqueeMessageItemView, layoutParams);

                                    JSONObject hornText = new JSONObject();
                                    hornText.put("type", "horntext");

                                    if (zengyan.equals("")) {
                                        hornText.put("content", "<font color='#66d8c9'>" + TextUtils.htmlEncode(name) +
                                                "</font> \u8D60\u9001\u7ED9 <font color='#66d8c9'>" + TextUtils.htmlEncode(toname) + " </font>" + TextUtils.htmlEncode(giftnum) +
                                                " \u4E2A <font color='#00d8c9'>" + TextUtils.htmlEncode(giftname) +
                                                "</font><font color='#cd8b00'>" + "   (" + DateUtil.getNowTime()+ ")</font>");
                                    } else {
                                        hornText.put("content", "<font color='#66d8c9'>" + TextUtils.htmlEncode(name) +
                                                "</font> \u8D60\u9001\u7ED9 <font color='#66d8c9'>" + TextUtils.htmlEncode(toname) + " </font>" + TextUtils.htmlEncode(giftnum) +
                                                " \u4E2A <font color='#00d8c9'>" + TextUtils.htmlEncode(giftname) +
                                                "</font>\u3010" + TextUtils.htmlEncode(zengyan) + "\u3011<font color='#cd8b00'>" + "   (" + DateUtil.getNowTime()+ ")</font>");
                                    }

                                    hornMessages.add(hornText);
                                    hornMessageAdapter.notifyItemInserted(hornMessages.size() - 1);

                                    scrollToBottom();
                                } catch (JSONException e) {
                                }
                                break;
                            // Flyscreen passes the raw data string to FlyMessageItemView at 190
                            // dp; the view removes itself when its animation ends.
                            case "Flyscreen":
                                try {
                                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    layoutParams.topMargin = Utils.dip2px(getContext(), 190);
                                    FlyMessageItemView flyMessageItemView = new FlyMessageItemView(getContext());
                                    flyMessageItemView.setOnGiftEndListener(new GiftMessageItemView.OnGiftEndListener() {
                                        @Override
                                        public void finish(View view) {
                                            base_layout.removeView(view);
                                        }
                                    });
                                    flyMessageItemView.refreshView(receMsg.getString("data"));
                                    base_layout.addView(flyMessageItemView, layoutParams);
                                }catch (JSONException e){
                                }
                                break;
                            // tiren shows a long toast and finishes the host activity if it is
                            // still attached.
                            case "tiren":
                                Toast.makeText(getContext(), "\u60A8\u7684\u8D26\u53F7\u6D89\u5ACC\u8FDD\u89C4\uFF0C\u88AB\u623F\u7BA1\u8E22\u51FA\u623F\u95F4\u4E86",
                                        Toast.LENGTH_LONG).show();
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });

        // Each userlist page adds listnum to the count and adds its users. Users with vlevel -1 or
        // below are counted in guanzhongNum but not listed, and a userid already present, found
        // with searchUser, is skipped.
        socket.on("userlist", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject data = (JSONObject) args[0];
                        try {
                            JSONArray lists = data.getJSONArray("lists");
                            int listnum = data.getInt("listnum");

                            onlineCountNumber += listnum;
                            tv_num.setText("" + onlineCountNumber);

                            // A page of fewer than 20 entries is taken as the last: a page of 20
                            // keeps requestUserListFlag true, a page of 7 sets it false for the
                            // rest of the session.
                            if (lists.length() < 20) {
                                requestUserListFlag = false;
                            }

                            for (int i = 0; i < lists.length(); i++) {
                                guanzhongNum++;

                                JSONObject obj = (JSONObject) lists.get(i);

                                UserinfoData userinfoData = new UserinfoData();
                                userinfoData.userid = obj.getInt("userid");
                                userinfoData.zlevel = obj.getInt("zlevel");
                                userinfoData.vlevel = obj.getInt("vlevel");
                                userinfoData.name = obj.getString("name");
                                // showid and avatar are read only when vlevel is above -1, so
                                // entries at or below -1 may omit them.
                                if (userinfoData.vlevel > -1) {
                                    userinfoData.showid = obj.getInt("showid");
                                    userinfoData.avatar = obj.getString("avatar");
                                }
                                if (obj.has("guard")) {
                                    userinfoData.guard = obj.getInt("guard");
                                }
                                if (userinfoData.vlevel > -1) {
                                    if (searchUser(userinfoData.userid) == -1) {
                                        users.add(userinfoData);
                                        userAdapter.notifyItemInserted(users.size() - 1);
                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }
                });
            }
        });

        // A joining user is counted, then listed and announced as a joinuser row if vlevel is
        // above -1. onlineCountNumber rises even when parsing fails. A non-zero carID with a known
        // Car plays that car's SVGA.
        socket.on("joinuser", new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject receMsg = (JSONObject) args[0];

                        try {
                            UserinfoData user = new UserinfoData();
                            // guanzhongNum counts every arrival seen in this session and is never
                            // lowered; onBackPressed passes it to the finish screen.
                            guanzhongNum++;
                            user.userid = receMsg.getInt("userid");
                            user.vlevel = receMsg.getInt("vlevel");
                            user.zlevel = receMsg.getInt("zlevel");
                            user.name = receMsg.getString("name");

                            // carID stays 0 unless the payload has a non-null value, and 0 skips
                            // the car animation below.
                            if (!receMsg.isNull("carID")) {
                                user.carID = receMsg.getInt("carID");
                            }

                            if (user.vlevel > -1) {
                                user.avatar = receMsg.getString("avatar");
                                user.showid = receMsg.getInt("showid");
                            }
                            if (receMsg.has("guard")) {
                                user.guard = receMsg.getInt("guard");
                            }
                            if (user.vlevel > -1) {
                                users.add(user);
                                userAdapter.notifyItemInserted(users.size() - 1);

                                receMsg.put("type", "joinuser");
                                messages.add(receMsg);
                                messageAdapter.notifyItemInserted(messages.size() - 1);
                            }

                            if (user.carID != 0) {
                                // Car data comes from the application object; a null result for an
                                // unknown carID plays nothing.
                                Car car = ((YChatApplication) getContext().getApplicationContext()).getCar(user.carID);

                                if (car != null) {
                                    String carGifUrl = "https://www.live-host.example" + car.image;
                                    loadSVGA(carGifUrl);
                                }
                            }
                        } catch (JSONException e) {
                        }

                        onlineCountNumber++;
                        tv_num.setText("" + onlineCountNumber);
                    }
                });
            }
        });


        // Removal passes a UserinfoData holding only userid and name to userAdapter.removeItem,
        // then adds a systemmsg row naming the user. The count drops even when parsing fails.
        socket.on("logout", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        JSONObject data = (JSONObject) args[0];
                        try {
                            JSONObject userObj = data.getJSONObject("user");

                            UserinfoData userinfoData = new UserinfoData();
                            userinfoData.userid = userObj.getInt("userid");
                            userinfoData.name = userObj.getString("name");

                            userAdapter.removeItem(userinfoData);

                            //把离开信息提示到单端消息中去
                            JSONObject leftMsg = new JSONObject();
                            leftMsg.put("type", "systemmsg");
                            leftMsg.put("message", userinfoData.name + "\u9000\u51FA\u623F\u95F4\u4E86");
                            messages.add(leftMsg);
                            messageAdapter.notifyItemInserted(messages.size() - 1);
                        } catch (JSONException e) {

                        }

                        onlineCountNumber--;
                        tv_num.setText("" + onlineCountNumber);
                    }
                });
            }
        });


        // Connecting after all the registrations above means every handler exists before the first
        // event can arrive.
        socket.connect();
    }

    /**
     * Parses the SVGA file at the URL asynchronously. On success it plays the file once in the
     * shared svgaImageView with the banner text set; a parse error is ignored and leaves the
     * current drawable in place.
     */
    private void loadSVGA(String giftGifUrl) {
        SVGAParser parser = new SVGAParser(getContext());
        URL svgUrl = null;
        try {
            svgUrl = new URL(giftGifUrl);
        } catch (MalformedURLException e) {
        }
        parser.parse(svgUrl, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                SVGADrawable mDrawable = new SVGADrawable(videoItem, requestDynamicItem());
                svgaImageView.setImageDrawable(mDrawable);
                svgaImageView.startAnimation();
            }

            @Override
            public void onError() {

            }
        });

    }

    /**
     * 请求物品
     */
    private SVGADynamicEntity requestDynamicItem() {
        // Supplies the text for the SVGA slot keyed "banner", drawn in red at text size 28 by this
        // TextPaint.
        SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(28);
        dynamicEntity.setDynamicText("", textPaint, "banner");

        return dynamicEntity;
    }

    /**
     * Scrolls each of the three lists to its last item; called after rows are added so the new
     * rows come into view.
     */
    private void scrollToBottom() {
        messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
        privateMessageList.scrollToPosition(privateMessageAdapter.getItemCount() - 1);
        hornMessageList.scrollToPosition(hornMessageAdapter.getItemCount() - 1);
    }

    /**
     * Sends the trimmed chat text only when it is non-empty, the socket is connected and the host
     * is not muted; isJinyan 1 shows a toast instead. The box is cleared right after the emit, and
     * on any early return the text is kept.
     */
    private void sendMessage() {
        String message = edittext_chat.getText().toString().trim();
        if (message.equals("")) {
            return;
        }
        if (!socket.connected()) {
            return;
        }
        if (userinfo.isJinyan == 1) {  //如果是被禁言
            Toast.makeText(getContext(), "\u60A8\u5DF2\u88AB\u7981\u6B62\u53D1\u9001\u6D88\u606F", Toast.LENGTH_LONG).show();
            return;
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "message");
            obj.put("name", userinfo.name);
            obj.put("userid", userinfo.userid);
            obj.put("sex", userinfo.sex);
            obj.put("data", message);
            obj.put("nobleLevel", userinfo.vlevel);
            obj.put("vip", userinfo.vip);
            obj.put("showid", userinfo.showid);
            obj = createSign(obj);
        } catch (JSONException e) {
        }
        socket.emit("message", obj);

        edittext_chat.setText("");
    }

    /**
     * Listeners are removed before disconnecting, so the disconnect toast does not fire for this
     * shutdown and no further socket events reach the handlers. The UserinfoDialog and
     * MyAlertDialog instances obtained through getInstance are then disposed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (socket != null) {
            socket.off();
            socket.disconnect();
        }

        UserinfoDialog.dispose();
        MyAlertDialog.disposeAlertDialog();
    }

    /**
     * Asks for confirmation first. Only on confirm does it open LivefinishActivity with the host's
     * userID and guanzhongNum, then finish the activity.
     */
    public void onBackPressed() {
        MyAlertDialog.getInstance(getContext()).setmOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(getContext(), LivefinishActivity.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                Bundle bundle = new Bundle();
                bundle.putInt("userid", userinfo.userID);
                bundle.putInt("guanzhongNum", guanzhongNum);
                intent.putExtras(bundle);
                startActivity(intent);
                onStop();
                getActivity().finish();
            }
        }).show(getString(R.string.tip), getString(R.string.ninquedingjieshuzhibo), 2);
    }

    /**
     * Creates the bottom menu once and refreshes it for the chosen user: the target userid, the
     * admin status from the UserinfoDialog instance, and flags for membership in jinxiaoxiList and
     * jinyanList.
     */
    private void showAdminMenu(View v, int userid) {
        if (adminMenuWindow == null) {
            adminMenuWindow = new BottomMenu(getActivity(), adminMenuClickListener);
        }
        adminMenuWindow.userid = userid;
        adminMenuWindow.toisadmin = UserinfoDialog.getInstance(getContext()).toisadmin;

        if (searchJinxiaoList(jinxiaoxiList, userid) != -1) {
            adminMenuWindow.isXiaoxiFlag = true;
        }else {
            adminMenuWindow.isXiaoxiFlag = false;
        }

        if (searchJinxiaoList(jinyanList, userid) != -1) {
            adminMenuWindow.isJinyanFlag = true;
        }else {
            adminMenuWindow.isJinyanFlag = false;
        }

        adminMenuWindow.show(v);
    }

    //设置或取消管理员
    private void setAdminToDatabase(String action) {
        // Form parameters: the action name, the room as the host's userid, and the target user.
        String params = 	"action=" + action +
                "&roomid=" + userinfo.userid +
                "&adminid=" + adminMenuWindow.userid;

        GetHttpTask getTask = new GetHttpTask(getContext());
        getTask.execute("https://www.live-host.example/index/show/doact", params);
        getTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.trim());
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");

                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    // The message is shown as a toast either way. Only status 1 updates toisadmin
                    // on the UserinfoDialog instance: 1 when the server's type is add, otherwise
                    // 0.
                    if (status == 1) {
                        if (jsonObject.getString("type").equals("add")) {
                            UserinfoDialog.getInstance(getContext()).toisadmin = 1;
                        }else {
                            UserinfoDialog.getInstance(getContext()).toisadmin = 0;
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }

    /**
     * Admin menu actions. The button's current label decides which way a toggle goes. Socket
     * commands are emitted only while connected, but the local lists change regardless.
     */
    private View.OnClickListener adminMenuClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.jinyan_btn:
                    String currentStr = ((Button) v).getText().toString();
                    if (currentStr.equals(getString(R.string.stop_say))) {
                        jinyanList.add(adminMenuWindow.userid);

                        if (socket.connected()) {
                            JSONObject object = new JSONObject();
                            try {
                                object.put("type", "jinzhifayan");
                                object.put("userID", adminMenuWindow.userid);
                                object.put("adminName", userinfo.name);
                                object = createSign(object);
                            } catch (JSONException e) {

                            }
                            socket.emit("message", object);
                        }
                    }else {
                        // The cast to Integer selects remove(Object), which removes the ID value;
                        // an int argument would remove by index instead.
                        jinyanList.remove((Integer)adminMenuWindow.userid);
                        if (socket.connected()) {
                            JSONObject object = new JSONObject();
                            try {
                                object.put("type", "yunxufayan");
                                object.put("userID", adminMenuWindow.userid);
                                object.put("adminName", userinfo.name);
                                object = createSign(object);
                            } catch (JSONException e) {

                            }
                            socket.emit("message", object);
                        }
                    }
                    break;
                // Rejecting or allowing messages only edits jinxiaoxiList and shows a toast with
                // the nickname from the UserinfoDialog instance; no command is sent.
                case R.id.jujue_xiaoxi_btn:
                    currentStr = ((Button) v).getText().toString();
                    if (currentStr.equals(getString(R.string.reject_accept_message))) {
                        jinxiaoxiList.add(adminMenuWindow.userid);
                        Toast.makeText(getContext(), getString(R.string.ninjinzhilejieshou) + UserinfoDialog.getInstance(getContext()).nickname + getString(R.string.dexiaoxi), Toast.LENGTH_LONG).show();
                    }else if (currentStr.equals(getString(R.string.allow_accept_message))) {
                        jinxiaoxiList.remove((Integer) adminMenuWindow.userid);
                        Toast.makeText(getContext(), getString(R.string.ninyunxulejieshou) + UserinfoDialog.getInstance(getContext()).nickname + getString(R.string.dexiaoxi), Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.tichu_btn:
                    if (socket.connected()) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("type", "tiren");
                            object.put("userID", adminMenuWindow.userid);
                            object.put("adminName", userinfo.name);
                            object = createSign(object);
                        } catch (JSONException e) {

                        }
                        socket.emit("message", object);
                    }
                    break;
                // Adding or removing an admin is emitted on the socket as add_admin or del_admin
                // and also sent over HTTP through setAdminToDatabase; the HTTP call runs even when
                // the socket is disconnected.
                case R.id.set_admin_btn:
                    currentStr = ((Button) v).getText().toString();
                    String actionName = "addadmin";
                    String jsonName = "add_admin";
                    if (currentStr.equals(getString(R.string.del_admin))) {
                        actionName = "deladmin";
                        jsonName = "del_admin";
                    }
                    if (socket.connected()) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("type", jsonName);
                            object.put("suid", adminMenuWindow.userid);
                            object = createSign(object);
                        } catch (JSONException e) {

                        }
                        socket.emit("message", object);
                    }
                    setAdminToDatabase(actionName);
                    break;
            }
        }
    };

    //搜索禁止消息中是否包含某人
    public int searchJinxiaoList(ArrayList<Integer> list, int value) {
        // Linear scan returning the first index that holds value, or -1; each Integer element is
        // unboxed for the comparison.
        for (int i=0; i< list.size(); i++) {
            if (list.get(i) == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds the music dialog once. Picking a song with a null or empty file URL does nothing;
     * otherwise background music starts, the control shows the song and becomes visible, and the
     * dialog is dismissed.
     */
    private void openMusicList() {
        if (musicDialog == null) {
            musicDialog = MusicDialog.newInstance();
            musicDialog.setOnMusicItemClickListener(new MusicAdapter.MusicItemClickListener() {
                @Override
                public void onClick(Song song) {
                    if(song.getFileUrl() == null || song.getFileUrl().isEmpty()){
                        return;
                    }

                    startBGMAsync(song.getFileUrl());
                    mMusicControl.setSong(song);
                    musicDialog.onDismiss(null);
                    mMusicControl.setVisibility(View.VISIBLE);
                }
            });
        }
        musicDialog.show(getFragmentManager(), "music");
    }


    private EqDialog mEqDialog;
    /**
     * The EQ dialog is created once with the pusher set at creation; later calls reuse it.
     */
    public void openEqSetting() {
        if (mEqDialog == null) {
            mEqDialog = new EqDialog();
            mEqDialog.setAlivcLivePusher(mAlivcLivePusher);
        }

        mEqDialog.show(getFragmentManager(), "music");

    }

    /**
     * Posts to the UI thread, so any thread can call it, and shows duration minus position on the
     * music control; for example, duration 180000 and position 45000 show 135000.
     */
    public void updateBGMProgress(final Long position, final Long duration) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMusicControl != null) {
                    mMusicControl.setSongTime(duration - position);
                }
            }
        });
    }


    private UserinfoDialog mUserinfoDialog;
    private int guanzhongNum = 0;


    /**
     * Built on the first user card open and registered once with the UserinfoDialog instance; null
     * means not yet registered.
     */
    private UserinfoDialog.OnUserinfoDialogListener onUserinfoDialogListener = null;
    /**
     * Opens the user card for a userid unless a listed viewer whose userid or userID matches has
     * yinshen set, in which case only a toast is shown. The dialog listener is created and
     * registered on the first open only.
     */
    private RoomItemEvent.OnMessageClickListener userinfoClick = new RoomItemEvent.OnMessageClickListener() {
        @Override
        public void onMessageClick(View v, int userid) {

            for (int i = 0; i < users.size(); i++) {
                if (userid == users.get(i).userid || userid == users.get(i).userID) {
                    if (users.get(i).yinshen) {
                        Toast.makeText(getContext(),"无法查看神秘人的个人信息",Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }

            UserinfoDialog.getInstance(getContext()).setData(userid, userinfo.userid, userinfo.userid, false).show();

            if (onUserinfoDialogListener == null) {
                onUserinfoDialogListener = new UserinfoDialog.OnUserinfoDialogListener() {
                    @Override
                    public void onClick(View v, Object o) {

                        switch (v.getId()){
                            case R.id.btn_goto_home:  //用户头像点击
                                UserHomeDialog userHomeDialog = new UserHomeDialog();
                                // The dialog's o argument is parsed as the user ID; a non-numeric
                                // value throws NumberFormatException.
                                userHomeDialog.userid=Integer.parseInt(o.toString());
                                userHomeDialog.show(getFragmentManager(), "UserHome");
                                break;
                            case R.id.btn_reply:  //用户在@点击
                                lv_input.setVisibility(View.VISIBLE);
                                btn_container.setVisibility(View.GONE);
                                // Reply fills the box with "@", the id and a space, then focuses
                                // the box and opens the keyboard.
                                edittext_chat.setText("@" + o + " ");
                                displayInputMode();
                                break;
                            case R.id.img_report: //用户管理点击
                                showAdminMenu(v.getRootView(),Integer.parseInt(o.toString()));
                                break;
                        }
                    }
                };
                UserinfoDialog.getInstance(getContext()).setOnUserinfoDialogListener(onUserinfoDialogListener);
            }

        }
    };

    /**
     * Linear search of the viewer list by userid only, not userID; returns the index or -1.
     */
    public int searchUser(int userId) {
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).userid == userId) {
                return i;
            }
        }
        return -1;
    }


    /**
     * 红包数据处理
     */
    private void checkCaiInterface(final JSONObject hongbao, int hongbaoid) {
        //检测本红包是否已被领取
        GetHttpTask httpTask = new GetHttpTask(getContext());
        // Asks the server whether this hongbao can still be claimed; r gives each check a distinct
        // URL. Status 1 opens the claim dialog with the original hongbao data; any other status
        // opens the list of grabs for the hongbaoid the server returned.
        httpTask.execute("https://www.live-host.example/index/hongbao/check",
                "hongbaoid=" + hongbaoid + "&r=" + Math.random());
        httpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.trim());
                    int status = jsonObject.getInt("status");
                    int hongbaoid = jsonObject.getInt("hongbaoid");
                    if (status == 1) {  //没有被领过
                        displayOpenHongbao(hongbao);
                    }else {
                        HongbaoListDialog hongbaoListDialog = new HongbaoListDialog();
                        hongbaoListDialog.hongbaoid = hongbaoid;
                        hongbaoListDialog.show(getFragmentManager(), "live");
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }

    /**
     * Adapter hook: tapping a hongbao row runs the same server check as tapping a record.
     */
    private HongbaoCaiInterface mHongbaoCaiInterface = new HongbaoCaiInterface() {
        @Override
        public void onclick(JSONObject hongbaoInfo, int hongbaoid) {
            checkCaiInterface(hongbaoInfo, hongbaoid);
        }
    };

    /**
     * 发红包完成
     */
    private HongbaoInterface mHongbaoInterface = new HongbaoInterface() {
        @Override
        public void finish(long hongbao, int hongbaoid, String content, int hongbaonum, int hbtype, String kouling, Long xiubi) {
            // Runs when the send dialog reports a finished hongbao. The dialog is closed, a signed
            // announcement with amount, count, type and kouling is emitted, and the local xiubi is
            // updated from the callback.
            hideHongbvao();
            JSONObject object = new JSONObject();
            try {
                object.put("type", "hongbao");
                object.put("userid", userinfo.userid);
                object.put("userID", userinfo.userID);
                object.put("nickname", userinfo.name);
                object.put("showid", userinfo.showid);
                object.put("nobleLevel", userinfo.vlevel);
                object.put("redVIP", userinfo.redVIP);
                object.put("yellowVIP", userinfo.yellowVIP);
                object.put("hongbao", hongbao);
                object.put("hongbaoid", hongbaoid);
                object.put("hongbaonum", hongbaonum);
                object.put("hbtype", hbtype);
                object.put("kouling", kouling);
                JSONObject signedObject = createSign(object);
                userinfo.xiubi = xiubi;
                socket.emit("message", signedObject);

                //大额红包全站通知
                if (hongbao >= 450000L) {
                    // Reached only for amounts of 450000 or more, which also emit a horn to the
                    // whole server through fullservermessage, linking to the room by showid;
                    // 500000 triggers it, 449999 does not.
                    JSONObject hornObject = new JSONObject();
                    hornObject.put("type", "horn");
                    hornObject.put("idx", userinfo.userID);
                    hornObject.put("nickname", userinfo.name);
                    hornObject.put("content", "\u6211\u5728" + configData.nickname + "(" + configData.showid
                            + ")\u76f4\u64ad\u95f4\u53d1\u9001\u4e86\u4e00\u4e2a\u5927\u989d\u7ea2\u5305");
                    hornObject.put("time", "");
                    hornObject.put("showid", userinfo.showid);
                    hornObject.put("nobleLevel", userinfo.vlevel);
                    hornObject.put("redVIP", userinfo.redVIP);
                    hornObject.put("yellowVIP", userinfo.yellowVIP);
                    hornObject.put("vip", userinfo.vip);
                    hornObject.put("gotoUrl", "/" + configData.showid);
                    JSONObject signedHorn = createSign(hornObject);
                    socket.emit("fullservermessage", signedHorn);
                }
            } catch (JSONException e) {
            }
        }
    };

    /**
     * 显示开红包
     */

    private void displayOpenHongbao(JSONObject hongbao) {
        // Reads the id, sender nickname, showid and hbtype; any missing field skips the dialog.
        // For hbtype 2 the kouling is shown as a hint, and the dialog reports its result through
        // mOpenHongbaoInterface.
        try {
            int hongbaoid = hongbao.getInt("hongbaoid");
            String nickname = hongbao.getString("nickname");
            int showid = hongbao.getInt("showid");
            int type = hongbao.getInt("hbtype");

            OpenHongbaoDialog openHongbaoDialog = new OpenHongbaoDialog();
            openHongbaoDialog.hongbaoid = hongbaoid;
            openHongbaoDialog.nickname = nickname;
            openHongbaoDialog.tishi = "（"+showid+"）发来的红包";
            if (type == 2) {
                openHongbaoDialog.koulingTishi = "口令："+hongbao.getString("kouling");
            }
            openHongbaoDialog.type = type;
            openHongbaoDialog.show(getFragmentManager(),"live");
            openHongbaoDialog.setOnOpenHongbaoInterface(mOpenHongbaoInterface);
        } catch (JSONException e) {

        }
    }

    /**
     * Runs after a claim attempt and does nothing unless getNumber is positive. A non-empty
     * kouling is sent as an ordinary chat message, a tip view appears at 90 dp and removes itself,
     * and a qiangdaohongbao notice is emitted for the room.
     */
    private OpenHongbaoInterface mOpenHongbaoInterface = new OpenHongbaoInterface() {
        @Override
        public void finish(int getid, Long getNumber, String kouling) {

            if (getNumber > 0) {
                // kouling must not be null here; an empty string means no password message is
                // sent.
                if (!kouling.equals("")) {   //发口令消息
                    try {
                        JSONObject object = new JSONObject();
                        object.put("type", "message");
                        object.put("name", userinfo.name);
                        object.put("userid", userinfo.userid);
                        object.put("sex", userinfo.sex);
                        object.put("data", kouling);
                        object.put("nobleLevel", userinfo.vlevel);
                        object.put("vip", userinfo.vip);
                        object.put("showid", userinfo.showid);
                        object = createSign(object);
                        socket.emit("message", object);
                    } catch (JSONException e) {
                    }
                }

                String tishi = "恭喜您抢到" + getNumber + "金币！";
                HongbaoScreenTipVIew hongbaoScreenTipVIew = new HongbaoScreenTipVIew(getContext());
                hongbaoScreenTipVIew.refreshView(tishi);
                hongbaoScreenTipVIew.setOnGiftEndListener(new GiftMessageItemView.OnGiftEndListener() {
                    @Override
                    public void finish(View view) {
                        base_layout.removeView(view);
                    }
                });
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = Utils.dip2px(getContext(), 90);
                base_layout.addView(hongbaoScreenTipVIew, layoutParams);


                // The room notice names the host with its showid and the amount grabbed.
                String qiangdaohongbaoTishi = userinfo.name + "（" + userinfo.showid + "）抢到" + getNumber + "金币！";

                try {
                    JSONObject object = new JSONObject();
                    object.put("type", "qiangdaohongbao");
                    object.put("message", qiangdaohongbaoTishi);
                    object = createSign(object);
                    socket.emit("message", object);
                } catch (JSONException e) {
                }
            }
        }
    };

    /**
     * 红包窗口隐藏
     */
    public void hideHongbvao() {
        // Dismisses the send dialog only when it exists and is not hidden, then drops the
        // reference so the next open creates a new one.
        if (hongbaoDialog != null && !hongbaoDialog.isHidden()) {
            hongbaoDialog.dismiss();
            hongbaoDialog = null;
        }
    }

    /**
     * 连送礼物是否已显示 如果礼物显示在列表 则更新数量
     */
    private Boolean ifGiftDisplayList(SendGiftData sendGiftData) {

        // Checks only the two newest gift items: with 5 children, i takes 4 and 3; with 1 child,
        // only 0; with none, the loop breaks at once.
        for (int i = mDisplayGiftView.getChildCount() - 1; i > mDisplayGiftView.getChildCount() - 3; i--) {
            if (i < 0) { break;}
            GiftMessageItemView giftMessageItemView = (GiftMessageItemView) mDisplayGiftView.getChildAt(i);
            // A match needs the same giftname, sender userid and recipient; the matching item's
            // count is then set to the new giftnum with setGiftNumer.
            if (sendGiftData.giftname.equals(giftMessageItemView.getGiftData().giftname)
                    && sendGiftData.userid == giftMessageItemView.getGiftData().userid
                    && sendGiftData.chatting.equals(giftMessageItemView.getGiftData().chatting)) {
                giftMessageItemView.setGiftNumer(sendGiftData.giftnum);
                return true;
            }
        }

        return false;
    }

    /**
     * Adds yt, the current time in milliseconds, and yt_data, the Md5Util digest of that time
     * joined with a fixed suffix, to the object itself and returns the same object. A failed put
     * is swallowed and the object is returned as it stands.
     */
    private JSONObject createSign(JSONObject object) {
        long yt = new Date().getTime();
        String yt_data = Md5Util.encrypt(yt + "|SIGN_SALT_PLACEHOLDER");
        try {
            object.put("yt", yt);
            object.put("yt_data", yt_data);
        } catch (JSONException e) {
        }

        return object;
    }

}
