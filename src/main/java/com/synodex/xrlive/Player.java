/*
 * Runs the viewer screen for one live room, from its entry checks to playback, chat, gifts and red
 * packets. The room id comes from the launch intent. getData fetches the room's XML, and onGetCode
 * parses it into configData (room and anchor) and userinfo (the viewer) before initView and
 * initEvent run. ifRoomProperty then either calls nextStep at once or waits for a password,
 * payment or timed-billing choice. nextStep starts KSYMediaPlayer and opens two socket.io
 * connections. Every socket callback is moved onto the UI thread, where it updates the three
 * message lists, the online user strip, the viewer count and overlay animations. Every outgoing
 * socket message passes through createSign first.
 */
package com.synodex.xrlive;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.synodex.xrlive.adapter.MessageAdapter;
import com.synodex.xrlive.adapter.SpaceMessageItemDecoration;
import com.synodex.xrlive.adapter.UserAdapter;
import com.synodex.xrlive.components.BottomMenu;
import com.synodex.xrlive.components.FlyMessageItemView;
import com.synodex.xrlive.components.GiftMessageItemView;
import com.synodex.xrlive.components.HongbaoScreenTipVIew;
import com.synodex.xrlive.components.MarqueeMessageItemView;
import com.synodex.xrlive.data.Car;
import com.synodex.xrlive.data.RoomConfigData;
import com.synodex.xrlive.data.SendGiftData;
import com.synodex.xrlive.data.UserinfoData;
import com.synodex.xrlive.dialog.GameListDialog;
import com.synodex.xrlive.dialog.GiftContributorListDialog;
import com.synodex.xrlive.dialog.GiftDialog;
import com.synodex.xrlive.dialog.HongbaoListDialog;
import com.synodex.xrlive.dialog.HongbaoRecordDialog;
import com.synodex.xrlive.dialog.MyAlertDialog;
import com.synodex.xrlive.dialog.OpenGuardDialog;
import com.synodex.xrlive.dialog.OpenHongbaoDialog;
import com.synodex.xrlive.dialog.PasswordRoomDialog;
import com.synodex.xrlive.dialog.UserHomeDialog;
import com.synodex.xrlive.dialog.UserinfoDialog;
import com.synodex.xrlive.dialog.WebChargeDialog;
import com.synodex.xrlive.events.RoomItemEvent;
import com.synodex.xrlive.jiekou.HongbaoCaiInterface;
import com.synodex.xrlive.jiekou.HongbaoInterface;
import com.synodex.xrlive.jiekou.OpenHongbaoInterface;
import com.synodex.xrlive.security.SecuritySharedPreferences;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;
import com.synodex.xrlive.utils.DateUtil;
import com.synodex.xrlive.utils.DeviceUtils;
import com.synodex.xrlive.utils.Md5Util;
import com.synodex.xrlive.utils.Utils;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Implements four listener interfaces on the activity itself. onGetCode receives the room data
 * response from getData. onClick handles the toolbar and overlay buttons. onTouch opens the chat
 * input from tv_chat. onLayoutChange watches base_layout to tell when the soft keyboard opens or
 * closes.
 */
public class Player extends AppCompatActivity implements View.OnLayoutChangeListener, GetImageCodeTask.OnImageCodeListener, View.OnClickListener,View.OnTouchListener{
    public static final String TAG = "Player";

    /**
     * mSurfaceView stays hidden until the player reports it is prepared. At that point onPrepared
     * shows it, which also hides hostressImg.
     */
    private SurfaceView mSurfaceView;
    private RelativeLayout base_layout;
    private RelativeLayout lv_input;
    private LinearLayout lv_room_btn;
    private TextView tv_chat;
    private EditText edittext_chat;
    private TextView tv_num;
    private RecyclerView userRecyclerView;
    private ImageView iv_close;
    private Button sendBtn;

    // 凸显布局 的高度
    private int mKeyHeight = 0;
    /**
     * startPlay fills mVideoPath and mMediaType. mVideoPath is used again by every reload, on
     * completion and on info code 40020.
     */
    private String mVideoPath;
    private Uri mUri;
    private String mTitle;
    private String mDecodeType;
    private String mMediaType;

    /**
     * Each RecyclerView and its MessageAdapter share the same List instance with the field below.
     * Every add must therefore be followed by a notifyItem call on the matching adapter, or the
     * view drifts out of sync with its data.
     */
    private RecyclerView messageList;
    private RecyclerView privateMessageList;
    private RecyclerView hornMessageList;
    private List<JSONObject> messages = new ArrayList<>();
    private List<JSONObject> privateMessages = new ArrayList<>();
    private List<JSONObject> hornMessages = new ArrayList<>();
    private MessageAdapter messageAdapter;
    private MessageAdapter privateMessageAdapter;
    private MessageAdapter hornMessageAdapter;
    /**
     * users backs the horizontal online-user strip. searchUser keeps it to one entry per userid
     * when entries arrive from the "userlist" and "joinuser" events.
     */
    private List<UserinfoData> users = new ArrayList<>();
    private UserAdapter userAdapter;

    /**
     * ksyMediaPlayer is built lazily by the first startPlay call and released and nulled in
     * onDestroy. For that reason every callback checks it for null before use.
     */
    private KSYMediaPlayer ksyMediaPlayer;
    private View mBuffer;
    private ProgressBar mVideoBufferIcon;
    private ImageView hostressImg;
    /**
     * The default of 19 is replaced in onCreate by the intent extra. The same value serves as the
     * anchor id in the follow, paid-room, timed-billing and guard requests, and in the history
     * record.
     */
    public int roomid = 19;
    /**
     * myuserobj is the login payload built in connectServer. connectGiftServer reuses it, so the
     * gift connection must start after connectServer has built it, which nextStep ensures.
     */
    private JSONObject myuserobj;
    private UserinfoData userinfo;
    private RoomConfigData configData;

    /**
     * onlineCountNumber rises by each "userlist" page's listnum and by 1 for each "joinuser"
     * event. It falls by 1 for each "logout" event and is reset to 0 by the main socket's "error"
     * event.
     */
    private int onlineCountNumber = 0;
    /**
     * socket carries chat, moderation, gift broadcasts and room-mode events. giftSocket only logs
     * in and reports its own connection state here; it is handed to GiftDialog for its own use.
     */
    private Socket socket;
    private Socket giftSocket;
    private GiftDialog mGiftDialog;
    private ImageView mSharedBtn;

    /**
     * onBackPressed sets mBackPressed before finishing. onStop then leaves isBackground false on
     * that path; on any other stop it sets isBackground true, and onResume clears it.
     */
    private boolean mBackPressed;
    private boolean mHardware = true;
    /**
     * The scaling mode passed to the player on prepare, on surface change and on video size
     * change. It starts at 2; initView switches it to 1 for rooms with videoscalingmode 1 and
     * livetype 0.
     */
    private int mVideoScaleMode = 2;
    private boolean isBackground;
    private boolean isScreenOff;
    private boolean mEnableBackgroundPlay = true;
    /**
     * mVideoWidth and mVideoHeight stay 0 until onPrepared stores the stream size.
     * onVideoSizeChanged ignores changes until both are positive.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private ImageView mGameListBtn;
    private LinearLayout mDisplayGiftView;

    /**
     * A full-screen SVGA layer added in onCreate above the whole layout. loadSVGA plays gift and
     * car animations on it, one loop each.
     */
    private SVGAImageView svgaImageView = null;
    /**
     * requestUserListFlag stays true until a "userlist" page has fewer than 20 entries. The
     * strip's scroll listener only asks for another page while it is true.
     */
    private Boolean requestUserListFlag = true;
    /**
     * firstFlag is true until a "livetype" event changes the room mode. The admission callbacks
     * call nextStep while it is true; afterwards they only resume the existing player, because the
     * sockets and data source are already set up.
     */
    private Boolean firstFlag = true;
    private ImageView hongbaoIcon;

    /**
     * marqueeCountNum rotates floating banners through three rows 30 dp apart. For example, with a
     * value of 4, 4 % 3 = 1 gives a top margin of 150 + 30 = 180 dp for a gift banner, or 150 dp
     * for a horn banner.
     */
    private int marqueeCountNum = 0;
    private ImageView mLianmaiBtn;
    private ImageView mMuneBtn;
    private RelativeLayout mChatBtnContainer;

    private LinearLayout mMosaicLayout;
    private TextView mMosaicTxt;

    private BottomMenu adminMenuWindow;
    private ImageView mNewChatDot;
    private LinearLayout mInputLayout;
    private ImageView mOpenGuard;

    /**
     * Both lists hold user ids. jinxiaoxiList only changes from the admin menu. jinyanList also
     * follows the "jinzhifayan" and "yunxufayan" socket events. showAdminMenu reads both to set
     * the menu's toggle state. add does not check for an existing entry, and remove(Integer) drops
     * one matching entry by value rather than by index.
     */
    private ArrayList<Integer> jinxiaoxiList = new ArrayList<>();
    private ArrayList<Integer> jinyanList = new ArrayList<>();
    private ScrollView giftScrollView;
    private LinearLayout mAnchorInfoLL;
    private ImageView anchor_avatar;
    private TextView showidTxt;
    private TextView tipTxt;
    private TextView anchorNameTxt;
    private LinearLayout mJiange;
    private TextView mFollowBtn;
    private ImageView mPrivateChatDisBtn;
    private TranslateAnimation mShowAction;
    private TranslateAnimation mHideAction;
    private UserinfoClick userinfoClick;
    /**
     * Handles the BottomMenu buttons for the user last passed to showAdminMenu. Each branch picks
     * add or remove by comparing the button's current text with string resources, so the labels
     * BottomMenu shows decide which action runs.
     */
    private View.OnClickListener adminMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.jujue_xiaoxi_btn://拒绝接收消息
                    // Blocking messages only changes the local jinxiaoxiList; nothing is sent to
                    // the server. The toast takes the target's nickname from the shared
                    // UserinfoDialog instance.
                    String xiaoxiText = ((Button)v).getText().toString();
                    if(xiaoxiText.equals(getString(R.string.reject_accept_message))){
                        jinxiaoxiList.add(adminMenuWindow.userid);
                        Toast.makeText(Player.this,getString(R.string.ninjinzhilejieshou)+UserinfoDialog.getInstance(Player.this).nickname+getString(R.string.dexiaoxi),Toast.LENGTH_LONG).show();
                    }else if(xiaoxiText.equals(getString(R.string.allow_accept_message))){
                        jinxiaoxiList.remove((Integer)adminMenuWindow.userid);
                        Toast.makeText(Player.this,getString(R.string.ninyunxulejieshou)+UserinfoDialog.getInstance(Player.this).nickname+getString(R.string.dexiaoxi),Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.jinyan_btn://禁言
                    String jinyanText = ((Button)v).getText().toString();

                    // Muting adds the id locally and broadcasts "jinzhifayan" if the socket is
                    // connected. It then calls the HTTP endpoint whatever the socket state, so the
                    // server record is updated even while offline.
                    if(jinyanText.equals(getString(R.string.stop_say))){
                        jinyanList.add(adminMenuWindow.userid);
                        if(socket.connected()){
                            JSONObject messageobj = new JSONObject();
                            try{
                                messageobj.put("type","jinzhifayan");
                                messageobj.put("userID",adminMenuWindow.userid);
                                messageobj.put("adminName",userinfo.name);
                                // createSign adds the yt timestamp and yt_data hash fields. If put
                                // throws, the catch leaves messageobj unsigned but it is still
                                // emitted.
                                messageobj = createSign(messageobj);
                            }catch (JSONException e){

                            }
                            socket.emit("message",messageobj);
                        }
                        jinyanFun("/index/show/cjinyan",""+adminMenuWindow.userid,""+roomid,"jinyan");
                    }else{
                        jinyanList.remove((Integer)adminMenuWindow.userid);
                        if(socket.connected()){
                            JSONObject messageobj = new JSONObject();
                            try{
                                messageobj.put("type","yunxufayan");
                                messageobj.put("userID",adminMenuWindow.userid);
                                messageobj.put("adminName",userinfo.name);
                                messageobj = createSign(messageobj);
                            }catch (JSONException e){

                            }
                            socket.emit("message",messageobj);
                        }
                        jinyanFun("/index/show/cjinyan",""+adminMenuWindow.userid,""+roomid,"yunxufayan");
                    }
                    break;
                // Kicking broadcasts "tiren" for the target and then calls the tiuser endpoint.
                // Receivers of "tiren" close their room screen in the message handler.
                case R.id.tichu_btn:
                    if(socket.connected()){
                        JSONObject messageobj = new JSONObject();
                        try{
                            messageobj.put("type","tiren");
                            messageobj.put("userID",adminMenuWindow.userid);
                            messageobj.put("adminName",userinfo.name);
                            messageobj = createSign(messageobj);
                        }catch (JSONException e){

                        }
                        socket.emit("message",messageobj);
                    }
                    jinyanFun("/index/show/tiuser",""+adminMenuWindow.userid,""+roomid,"tichu");
                    break;
                case R.id.set_admin_btn:
                    String action = "";
                    String actionType = "";
                    // The del_admin label selects removal; any other label adds. The socket
                    // message names the target "suid", unlike the "userID" key the mute and kick
                    // messages use.
                    if(((Button)v).getText().toString().equals(getString(R.string.del_admin))){
                        actionType = "del_admin";
                        action = "deladmin";
                    }else{
                        actionType = "add_admin";
                        action = "addadmin";
                    }
                    if(socket.connected()){
                        JSONObject messageobj = new JSONObject();
                        try{
                            messageobj.put("type",actionType);
                            messageobj.put("suid",adminMenuWindow.userid);
                            messageobj = createSign(messageobj);
                        }catch (JSONException e){

                        }
                        socket.emit("message",messageobj);
                    }

                    // setAdminToDatabase also records the server's answer in
                    // UserinfoDialog.toisadmin, which showAdminMenu copies into the menu on its
                    // next opening.
                    setAdminToDatabase(action);
                    break;
            }
        }
    };
    /**
     * onUserinfoDialogListener is created once by the first UserinfoClick and registered on the
     * shared UserinfoDialog. Later clicks reuse it.
     */
    private UserinfoDialog.OnUserinfoDialogListener onUserinfoDialogListener = null;
    private ImageView mGiftBtn;
    private WebChargeDialog webChargeDialog;
    /**
     * jishiTimer and timerTask drive the per-minute charge for timed rooms. startAnshi creates
     * them, and stopJishi cancels and nulls both.
     */
    private Timer jishiTimer;
    private TimerTask timerTask;
    /**
     * jinyanFlag starts from the room data's "jinyan" node and is flipped by mute and unmute
     * socket events. sendMessage refuses to send while it is true.
     */
    private Boolean jinyanFlag = false;

    /**
     * Sets up the window and the views that do not depend on room data, then starts getData and
     * checkJoin. The rest of setup happens in initView once the room data response arrives, so
     * fields such as messageList and mInputLayout are only assigned from that point.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole activity, separately from the player's own
        // setScreenOnWhilePlaying.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_player);

        mFollowBtn = findViewById(R.id.tv_follow);
        hostressImg = findViewById(R.id.hostress_img);
        mSharedBtn = findViewById(R.id.iv_share);
        mSharedBtn.setOnClickListener(this);
        // The "roomid" extra must be a decimal string; Integer.parseInt throws on anything else.
        // It has to be read before getData and checkJoin, which put it into their request
        // arguments.
        roomid = Integer.parseInt(getIntent().getExtras().getString("roomid"));
        getData();
        checkJoin();

        hongbaoIcon = findViewById(R.id.hongbao_icon);
        hongbaoIcon.setOnClickListener(this);
        sendBtn = findViewById(R.id.btn_send);
        sendBtn.setOnClickListener(this);
        lv_input = findViewById(R.id.lv_input);
        lv_room_btn = findViewById(R.id.lv_room_btn);
        tv_chat = findViewById(R.id.tv_chat);
        tv_chat.setOnTouchListener(this);
        edittext_chat = findViewById(R.id.edittext_chat);
        base_layout = findViewById(R.id.base_layout);
        base_layout.addOnLayoutChangeListener(this);

        // 获取屏幕的高度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // One fifth of the screen height is the minimum jump in the layout's bottom edge that
        // onLayoutChange treats as the keyboard appearing or disappearing.
        mKeyHeight = dm.heightPixels / 5;//弹起高度为屏幕高度的1/5

        tv_num = findViewById(R.id.tv_num);
        userRecyclerView = findViewById(R.id.user_recyclerview);
        iv_close = findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        mGiftBtn = findViewById(R.id.iv_gift);
        mGiftBtn.setOnClickListener(this);
        mVideoBufferIcon = findViewById(R.id.video_buffer_progress);
        mDisplayGiftView = findViewById(R.id.display_gift_view);
        svgaImageView = new SVGAImageView(this);
        mJiange = findViewById(R.id.jiange);
        mSurfaceView = findViewById(R.id.video_view);
        // The surface and the player can be ready in either order. The surface is bound here if
        // the player already exists, and again in onPrepared otherwise.
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                surfaceHolder.setKeepScreenOn(true);
                if (ksyMediaPlayer != null)
                    ksyMediaPlayer.setDisplay(surfaceHolder);
            }
            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                Log.d(TAG, "onSurfaceChanged is valid ? " + surfaceHolder.getSurface().isValid());
                // The scaling mode is reapplied only while playing; before that, onPrepared
                // applies it.
                if(ksyMediaPlayer != null && ksyMediaPlayer.isPlaying()){
                    ksyMediaPlayer.setVideoScalingMode(mVideoScaleMode);
                }
            }
            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Detaching on destroy stops the player from drawing into a released surface when
                // the view goes away, for example while the activity is in the background.
                if (ksyMediaPlayer != null)
                    ksyMediaPlayer.setDisplay(null);
            }
        });

        // Added with addContentView so the animation layer sits above everything in
        // activity_player and fills the window.
        addContentView(svgaImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // All four SVGA callbacks are empty. The view is left holding its last drawable after each
        // animation ends.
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
        svgaImageView.setLoops(1);

        userinfoClick = new UserinfoClick();
        // Recorded as soon as the screen opens, before the entry checks, so rooms the viewer is
        // later turned away from still appear in history.
        saveHistory();

        userRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The strip is at its right end when the visible extent plus the scroll offset
                // reaches the full range. For example, extent 1080 + offset 920 >= range 2000,
                // which requests the next page.
                if(recyclerView.computeHorizontalScrollExtent()+recyclerView.computeHorizontalScrollOffset() >= recyclerView.computeHorizontalScrollRange()){
                    if(requestUserListFlag){
                        JSONObject messageobj = new JSONObject();
                        try{
                            // "inituserlist" asks the main server for another page. The reply
                            // comes back as a "userlist" event, whose handler appends the users
                            // and may clear requestUserListFlag.
                            messageobj.put("type","inituserlist");
                            messageobj = createSign(messageobj);
                        }catch (JSONException e){

                        }
                        socket.emit("message",messageobj);
                    }
                }
            }
        });
        mGameListBtn = findViewById(R.id.iv_gone);
        mGameListBtn.setOnClickListener(this);
        mChatBtnContainer = findViewById(R.id.rl_more_container);
        // The more-options container is always shown here, while the co-host and menu buttons are
        // hidden.
        mChatBtnContainer.setVisibility(View.VISIBLE);
        mLianmaiBtn = findViewById(R.id.iv_lianmai);
        mLianmaiBtn.setVisibility(View.GONE);
        mMuneBtn = findViewById(R.id.btn_more_menu);
        mMuneBtn.setVisibility(View.GONE);
    }

    /**
     * Asks the server whether this device may enter the room, identifying it by
     * DeviceUtils.getPhoneSign. Any code other than "000000" shows the server's info text and
     * closes the screen. An empty or non-JSON reply is ignored and the viewer stays.
     */
    private void checkJoin(){
        String addurl1 = "https://www.live-room.example/mobile/appinterface/checkJoinRoom";
        // Math.random() makes every request URL different, so a cached answer is not reused.
        String args =  "uuid="+(new DeviceUtils(this)).getPhoneSign()+"&roomid="+roomid+"&r="+Math.random();

        GetHttpTask getBonusTask = new GetHttpTask(Player.this);
        getBonusTask.execute(addurl1,args);
        getBonusTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                if(!code.trim().equals("")){
                    try{
                        JSONObject resultDataJson = new JSONObject(code.trim());
                        String codes = resultDataJson.getString("code");
                        if(!codes.equals("000000")){
                            String info = resultDataJson.getString("info");
                            Toast.makeText(Player.this,info,Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }catch (JSONException e){

                    }
                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }

    /**
     * On ACTION_DOWN, a tap outside the input band hides the keyboard, and the event still goes
     * through the normal dispatch. Every other action is sent to the window and then to
     * onTouchEvent, which is the same route the default dispatch takes.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftKey();
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * toggleSoftInput flips the keyboard's current state. Callers invoke it when the keyboard is
     * expected to be open: after a send, or after a tap outside the input.
     */
    private void hideSoftKey() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputMethodManager != null){
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside the
     * horizontal band covered by mInputLayout. The band runs across the full screen width, from
     * the layout's top to its bottom in window coordinates. For example, with the layout top at
     * 1500 and height 120, taps with y strictly between 1500 and 1620 keep the keyboard.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            mInputLayout.getLocationInWindow(leftTop);
            int top = leftTop[1];
            int bottom = top + mInputLayout.getHeight();
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int right = metrics.widthPixels;
            if (event.getX() > 0 && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_send:
                sendMessage();
                break;
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_share:
                showShare();
                break;
            case R.id.iv_gift:
                openGiftPanel();
                break;
            case R.id.iv_gone://gotogames
                GameListDialog gameListDialog = new GameListDialog();
                gameListDialog.show(getSupportFragmentManager(),TAG);
                break;
            // The record dialog is keyed by the anchor's userid with roomtype 2. Tapping one of
            // its entries sends the packet through checkCaiInterface, which either opens it or
            // shows who received it.
            case R.id.hongbao_icon:
                final HongbaoRecordDialog hongbaoRecordDialog = new HongbaoRecordDialog();
                hongbaoRecordDialog.roomtype = 2;
                hongbaoRecordDialog.roomid = configData.userid;
                hongbaoRecordDialog.show(getSupportFragmentManager(),TAG);
                hongbaoRecordDialog.setOnItemClickListener(new RoomItemEvent.OnHongbaoRecordClickListener() {
                    @Override
                    public void onItemClick(View view, JSONObject jsonObject) {
                        try{
                            int hongbaoid = jsonObject.getInt("hongbaoid");
                            checkCaiInterface(jsonObject,hongbaoid);
                        }catch (JSONException e){

                        }
                    }
                });
                break;
            // The bottom button bar is hidden while the guard dialog is up, and its dismiss
            // listener shows the bar again.
            case R.id.img_open_room_guard:
                OpenGuardDialog openGuardDialog = new OpenGuardDialog();
                openGuardDialog.roomid = roomid;
                openGuardDialog.show(getSupportFragmentManager(),TAG);
                lv_room_btn.setVisibility(View.INVISIBLE);
                openGuardDialog.setOnDismissListener(new GiftDialog.OnDismissListener() {
                    @Override
                    public void onDialogDismiss() {
                        lv_room_btn.setVisibility(View.VISIBLE);
                    }
                });
                break;
            case R.id.iv_private_chat_dis:
                // Switches between the public and private lists with the slide animations from
                // initView. Showing the private list also clears the new-message dot; switching
                // back does not set it again.
                if(messageList.getVisibility() == View.VISIBLE){
                    privateMessageList.setVisibility(View.VISIBLE);
                    messageList.setVisibility(View.INVISIBLE);
                    privateMessageList.startAnimation(mShowAction);
                    messageList.startAnimation(mHideAction);
                    mPrivateChatDisBtn.setImageResource(R.drawable.zong_chat);
                    mNewChatDot.setVisibility(View.GONE);
                }else{
                    privateMessageList.setVisibility(View.INVISIBLE);
                    messageList.setVisibility(View.VISIBLE);
                    privateMessageList.startAnimation(mHideAction);
                    messageList.startAnimation(mShowAction);
                    mPrivateChatDisBtn.setImageResource(R.drawable.private_chat);
                }
                break;
            case R.id.ll_anchor_info://点击主播
                // Passes roomid as the showid argument, so the anchor's profile is looked up by
                // the room id.
                userinfoClick.onMessageClick(mAnchorInfoLL,roomid);
                break;
            case R.id.tv_follow:
                addFollow();
                break;
        }
    }

    /**
     * Follows the anchor identified by roomid. Only a JSON reply with status 1 hides the follow
     * button; any other status or an unparsable body leaves it visible.
     */
    private void addFollow() {

        String args = "fuid="+roomid+"&op=add";

        GetHttpTask getBonusTask = new GetHttpTask(this);
        getBonusTask.execute("https://www.live-room.example/index/show/follow",args);
        getBonusTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                try{
                    JSONObject object = new JSONObject(code);
                    int status = object.getInt("status");
                    if(status == 1){
                        mFollowBtn.setVisibility(View.GONE);
                    }
                }catch (JSONException e){

                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }

    private void openGiftPanel(){
        getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // The dialog is created once and reused, keeping the socket, listeners and room id set on
        // first opening. Only userinfoData is refreshed on each opening, so the panel shows the
        // latest balance.
        if(mGiftDialog == null){
            mGiftDialog = new GiftDialog();
            mGiftDialog.roomtype = 2;
            mGiftDialog.userid = userinfo.userid;
            mGiftDialog.setSocket(giftSocket);
            mGiftDialog.setOnHongbaoInterface(mHongbaoInterface);
            mGiftDialog.setonGiftResultListener(new GiftDialog.onGiftResultListener() {
                @Override
                public void onSendResult(String data) {
                    // processResultGift handles the server's answer to a gift purchase;
                    // setSendFlag(true) then re-enables sending in the dialog.
                    processResultGift(data);
                    if(mGiftDialog != null)
                        mGiftDialog.setSendFlag(true);
                }
            });
            mGiftDialog.setRoomid(roomid);
            mGiftDialog.setOnDismissListener(new GiftDialog.OnDismissListener() {
                @Override
                public void onDialogDismiss() {
                    lv_room_btn.setVisibility(View.VISIBLE);
                }
            });
        }
        mGiftDialog.userinfoData = userinfo;
        mGiftDialog.show(getSupportFragmentManager(),"player");
        // The button bar is hidden while the panel shows and restored by the dismiss listener
        // registered above.
        lv_room_btn.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.tv_chat:
                displayInputMode();
                break;
        }
        return false;
    }

    private void displayInputMode() {
        edittext_chat.setFocusable(true);
        edittext_chat.setFocusableInTouchMode(true);
        edittext_chat.requestFocus();
        edittext_chat.findFocus();
        edittext_chat.setSelection(edittext_chat.getText().length());
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputMethodManager != null)
            inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // old是改变前的左上右下坐标点值，没有old的是改变后的左上右下坐标点值
        // 控件将Activity向上推的高度超过了 1/5屏幕高，就认为软键盘弹起
        if (bottom!=0 && oldBottom != 0 && (oldBottom - bottom > mKeyHeight)) {
            lv_input.setVisibility(View.VISIBLE);
            lv_room_btn.setVisibility(View.INVISIBLE);
        } else if (oldBottom!=0 && bottom!=0 && (bottom - oldBottom > mKeyHeight)) {
            lv_input.setVisibility(View.GONE);
            lv_room_btn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The reply goes to this activity's own onGetCode, which drives the whole of the room's setup.
     */
    private void getData(){
        String url = "https://www.live-room.example/index/mobileapp/getRoomData";
        String args = "roomid="+roomid+"&r="+Math.random();

        GetHttpTask getTask = new GetHttpTask(this);
        getTask.setOnImageCodeListener(this);
        getTask.execute(url,args);
    }

    /**
     * Fresh configData and userinfo objects are created on every call, so fields missing from the
     * XML keep their class defaults. The first exception of any kind stops parsing: a bad XML
     * body, or a non-numeric value in an int field. Even then, initView and initEvent still run
     * with whatever was filled in.
     */
    @Override
    public void onGetCode(String code) {
        configData = new RoomConfigData();
        userinfo = new UserinfoData();
        try{
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(code));
            Document doc = builder.parse(is);
            Element element = doc.getDocumentElement();
            NodeList childNodes = element.getChildNodes();

            // Each child element of the root names one field, and the values are read from that
            // element's own children. When an element has several text children, the last one
            // wins. Elements with no children leave the field unchanged.
            for(int i=0;i<childNodes.getLength();i++){
                Node node = childNodes.item(i);
                NodeList tmpnode = node.getChildNodes();
                for(int j=0;j<tmpnode.getLength();j++){
                    Node node1 = tmpnode.item(j);
                    switch (node.getNodeName()){
                        case "roomtitle":
                            configData.roomtitle = node1.getNodeValue();
                            break;
                        case "announcement":
                            configData.announcement = node1.getNodeValue();
                            break;
                        case "announcementLink":
                            configData.announcementLink = node1.getNodeValue();
                            break;
                        case "pchatmsg":
                            configData.pchatmsg = node1.getNodeValue();
                            break;
                        case "pchatmsgLink":
                            configData.pchatmsgLink = node1.getNodeValue();
                            break;
                        case "property":
                            configData.property = Integer.parseInt(node1.getNodeValue());
                            break;
                        case "pubchatstatus":
                            configData.pubchatstatus = Integer.parseInt(node1.getNodeValue());
                            break;
                        case "livestatus":
                            configData.livestatus = Integer.parseInt(node1.getNodeValue());
                            break;
                        case "useraccessinfo":
                            configData.useraccessinfo = Integer.parseInt(node1.getNodeValue());
                            break;
                        case "pubchatswitch":
                            configData.pubchatswitch = Integer.parseInt(node1.getNodeValue());
                            break;
                        case "songswitch":
                            configData.songswitch = Integer.parseInt(node1.getNodeValue());
                            break;
                        case "siliaolevel":
                            configData.siliaolevel = Integer.parseInt(node1.getNodeValue());
                            break;
                        case "videonoblelevel":
                            configData.videonoblelevel = Integer.parseInt(node1.getNodeValue());
                            break;
                        case "lixianvideo":
                            configData.lixianvideo = node1.getNodeValue();
                            break;
                        case "serverip":
                            configData.serverip = node1.getNodeValue();
                            break;
                        case "gift_server_addr":
                            configData.giftServer = node1.getNodeValue();
                            break;
                        case "mobilesendvideo":
                            configData.mobilesendvideo = node1.getNodeValue();
                            break;
                        case "mobileplayervideo":
                            configData.mobileplayervideo = node1.getNodeValue();
                            break;
                        case "jishiprice":
                            configData.jishiprice = Integer.parseInt(node1.getNodeValue());
                            break;
                        case "videoquality":
                            configData.videoquality = Integer.parseInt(node1.getNodeValue());
                            break;
                        // Fields prefixed "hostress" describe the anchor and go into configData;
                        // the unprefixed user fields below describe the viewer and go into
                        // userinfo.
                        case "hostressuserid":
                            configData.userid = Integer.parseInt(node1.getNodeValue());
                            break;
                        case "hostressuid":
                            configData.uid = Integer.parseInt(node1.getNodeValue());
                            break;
                        case "hostressshowid":
                            configData.showid = Integer.parseInt(node1.getNodeValue());
                            break;
                        case "hostressnickname":
                            configData.nickname = node1.getNodeValue();
                            break;
                        case "hostresshostressLevel":
                            configData.hostressLevel = Integer.parseInt(node1.getNodeValue());
                            break;
                        case "hostressnobleLevel":
                            configData.nobleLevel = Integer.parseInt(node1.getNodeValue());
                            break;
                        case "watchCredit":
                            configData.watchCredit = Integer.parseInt(node1.getNodeValue());
                            break;
                        case "livetype":
                            configData.livetype = Integer.parseInt(node1.getNodeValue());
                            break;
                        case "follower":
                            // The follow button is hidden only when the value is exactly "yes".
                            if(node1.getNodeValue().equals("yes"))
                                mFollowBtn.setVisibility(View.GONE);
                            break;
                        case "userID"://我的信息
                            // userID and userid are separate fields, both parsed as int. They are
                            // used in different messages: the login payload carries both, gift
                            // messages use userid, and horn and red-packet messages use userID.
                            userinfo.userID = Integer.parseInt(node1.getNodeValue());
                            break;
                        case "userid":
                            userinfo.userid = Integer.parseInt(node1.getNodeValue());
                            break;
                        case "showid":
                            userinfo.showid = Integer.parseInt(node1.getNodeValue());
                            break;
                        case "avatar":
                            userinfo.avatar = node1.getNodeValue();
                            break;
                        case "credit":
                            userinfo.credit = Long.parseLong(node1.getNodeValue());
                            break;
                        case "xiubi":
                            userinfo.xiubi = Long.parseLong(node1.getNodeValue());
                            break;
                        case "xiudou":
                            userinfo.xiudou = Long.parseLong(node1.getNodeValue());
                            break;
                        case "sex":
                            userinfo.sex = Integer.parseInt(node1.getNodeValue());
                            break;
                        case "userLevel":
                            userinfo.userLevel = Integer.parseInt(node1.getNodeValue());
                            break;
                        case "zlevel":
                            userinfo.zlevel = Integer.parseInt(node1.getNodeValue());
                            break;
                        case "vlevel":
                            userinfo.vlevel = Integer.parseInt(node1.getNodeValue());
                            break;
                        case "vgroupicon":
                            userinfo.vgroupicon = node1.getNodeValue();
                            break;
                        case "zgroupicon":
                            userinfo.zgroupicon = node1.getNodeValue();
                            break;
                        case "vip":
                            userinfo.vip = Integer.parseInt(node1.getNodeValue());
                            break;
                        case "flower":
                            userinfo.flower = Integer.parseInt(node1.getNodeValue());
                            break;
                        case "name":
                            userinfo.name = node1.getNodeValue();
                            break;
                        case "isadmin":
                            userinfo.isadmin = Integer.parseInt(node1.getNodeValue());
                            break;
                        case "complete":
                            userinfo.complete = Integer.parseInt(node1.getNodeValue());
                            break;
                        case "token":
                            userinfo.token = node1.getNodeValue();
                            break;
                        case "carID":
                            userinfo.carID = Integer.parseInt(node1.getNodeValue());
                            break;
                        case "mskcredit":
                            configData.mskcredit = Integer.parseInt(node1.getNodeValue());
                            break;
                        case "msktime":
                            configData.msktime = Integer.parseInt(node1.getNodeValue());
                            break;
                        case "videoscalingmode":
                            configData.videoscalingmode = Integer.parseInt(node1.getNodeValue());
                            break;
                        case "guard":
                            userinfo.guard = Integer.parseInt(node1.getNodeValue());
                            break;
                        case "isjinyan":
                            userinfo.isJinyan = Integer.parseInt(node1.getNodeValue());
                            break;
                        case "jinyan":
                            // Only the value 1 mutes the viewer in this room; any other number
                            // leaves jinyanFlag false.
                            jinyanFlag = Integer.parseInt(node1.getNodeValue())==1?true:false;
                            break;
                    }
                }
            }
        }catch (Exception e){

        }

        initView();
        initEvent();
    }

    /**
     * Needs configData and userinfo filled, so it is only called from onGetCode. It assigns the
     * views that socket handlers and click handlers use later, then decides whether playback may
     * start.
     */
    private void initView(){
        mMosaicTxt = findViewById(R.id.mosaic_tv);
        // The mosaic hint shows mskcredit, the gift value that processResultGift compares against
        // before removing the mosaic overlay.
        mMosaicTxt.setText(String.format(getString(R.string.mosaic_tip_text),configData.mskcredit));
        mMosaicLayout = findViewById(R.id.mosaic_layout);
        mInputLayout = findViewById(R.id.input_layout);
        mNewChatDot = findViewById(R.id.iv_more_red_dot);
        anchor_avatar = findViewById(R.id.anchor_avatar);
        mAnchorInfoLL = findViewById(R.id.ll_anchor_info);
        giftScrollView = findViewById(R.id.gift_scrollview);
        showidTxt = findViewById(R.id.showidTxt);
        tipTxt = findViewById(R.id.inke_tip);
        anchorNameTxt = findViewById(R.id.anchor_name);
        Glide.with(this)
                .load("https://www.live-room.example/uc_server/avatar.php?uid="+configData.uid+"&r="+Math.random())
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(anchor_avatar);
        showidTxt.setText(""+configData.showid);
        tipTxt.setText("ID:");
        anchorNameTxt.setText(configData.nickname);
        // userinfo.roomid is set before ifRoomProperty, because nextStep and connectServer put it
        // into the login payload.
        userinfo.roomid = roomid;
        // A true result means no entry dialog is needed and playback starts now. Otherwise the
        // callbacks of the dialog shown inside ifRoomProperty start it later.
        if(ifRoomProperty()){
            nextStep();
        }

        messageList = findViewById(R.id.message_list);
        messageAdapter = new MessageAdapter(this,messages);
        messageList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        messageList.setAdapter(messageAdapter);
        messageList.addItemDecoration(new SpaceMessageItemDecoration(Utils.dip2px(this,4)));

        privateMessageList = findViewById(R.id.private_message_list);
        privateMessageAdapter = new MessageAdapter(this,privateMessages);
        privateMessageList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        privateMessageList.setAdapter(privateMessageAdapter);
        privateMessageList.addItemDecoration(new SpaceMessageItemDecoration(Utils.dip2px(this,4)));

        hornMessageList = findViewById(R.id.horn_message_list);
        hornMessageAdapter = new MessageAdapter(this,hornMessages);
        hornMessageAdapter.roomType = 1;
        hornMessageList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        hornMessageList.setAdapter(hornMessageAdapter);
        hornMessageList.addItemDecoration(new SpaceMessageItemDecoration(Utils.dip2px(this,2)));
        mPrivateChatDisBtn = findViewById(R.id.iv_private_chat_dis);
        mPrivateChatDisBtn.setOnClickListener(this);

        userAdapter = new UserAdapter(this,users);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        userRecyclerView.setLayoutManager(layoutManager);
        userRecyclerView.setAdapter(userAdapter);
        userRecyclerView.addItemDecoration(new SpaceMessageItemDecoration(Utils.dip2px(this,4),1));
        edittext_chat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Sends on the IME send or done action, or on an Enter key-down from a hardware
                // keyboard. Returning false lets the default editor action run as well.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {

                    sendMessage();

                }
                return false;
            }
        });
        // mShowAction slides a list up from one of its own heights below its place, over 300 ms.
        // mHideAction slides it down by its own height, over 500 ms.
        mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        mShowAction.setRepeatMode(Animation.REVERSE);
        mShowAction.setDuration(300);
        mHideAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        mHideAction.setDuration(500);
        mOpenGuard = findViewById(R.id.img_open_room_guard);
        mOpenGuard.setOnClickListener(this);

        //处理无黑边视频
        if(configData.videoscalingmode == 1 && configData.livetype == 0){
            mJiange.setVisibility(View.VISIBLE);
            mVideoScaleMode = 1;
            WindowManager windowsManager = (WindowManager)getSystemService(WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowsManager.getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            int height = width*3/4;
            LayoutParams layoutParams = new LayoutParams(width,height);
            layoutParams.topMargin = Utils.dip2px(this,55);
            mSurfaceView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Starts the player and the main socket. The gift socket starts 200 ms later on the main
     * thread; by then connectServer has already built myuserobj, which the gift login reuses. Both
     * connect methods return early when their socket exists, so the callers use firstFlag to reach
     * here only on first admission.
     */
    private void nextStep(){
        startPlay();
        connectServer();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                connectGiftServer();
            }
        },200);
    }

    /**
     * Admins, and viewers whose complete value is 0, 1 or 2, skip every room check. For others,
     * property 0 asks for a password, 2 asks to pay, 3 turns away viewers when
     * configData.nobleLevel is below videonoblelevel, 4 asks to accept per-minute billing, and 5
     * shows the mosaic overlay but still plays. The result is true whenever no dialog gates
     * playback, including unlisted property values.
     */
    private Boolean ifRoomProperty(){
        Boolean isPlay = true;
        if(userinfo.isadmin == 1 || userinfo.complete == 0 || userinfo.complete == 1 || userinfo.complete == 2){

        }else{
            switch (configData.property){
                case 0://密码房
                    isPlay = false;
                    PasswordRoomDialog passwordRoomDialog = new PasswordRoomDialog();
                    passwordRoomDialog.roomid = roomid;
                    passwordRoomDialog.setOnJoinPasswordListener(new PasswordRoomDialog.OnJoinPasswordListener() {
                        @Override
                        public void onFinish() {
                            // The same dialog is used on first entry and after a live mode change.
                            // firstFlag decides between full setup and resuming the paused player.
                            if(firstFlag){
                                nextStep();
                            }else{
                                if(ksyMediaPlayer != null)
                                    ksyMediaPlayer.start();
                            }
                        }

                        @Override
                        public void onCancel() {
                            Player.this.finish();
                        }
                    });
                    passwordRoomDialog.show(getSupportFragmentManager(),TAG);
                    break;
                case 2://x币房
                    isPlay = false;
                    // Confirming calls koufeiInterface, which charges the fee and starts playback
                    // only if the server accepts. Cancelling or pressing the cancel button closes
                    // the screen.
                    MyAlertDialog.getInstance(this).setmOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            koufeiInterface();
                        }
                    }).setmOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    }).setmOnCancelButtonListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show(getString(R.string.tip),getString(R.string.jrbfjxsqn)+configData.watchCredit+getString(R.string.xbnqdjrm),4);
                    break;
                case 3://等级房
                    // The level room shows the alert only when the level check fails; both of its
                    // buttons close the screen. When the check passes, isPlay stays true.
                    if(configData.nobleLevel<configData.videonoblelevel){
                        isPlay = false;
                        MyAlertDialog.getInstance(this).setmOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        }).setmOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show(getString(R.string.tip),getString(R.string.ndfhdjbg),3);
                    }
                    break;
                case 4://计时房
                    isPlay = false;
                    MyAlertDialog.getInstance(this).setmOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The billing timer starts before playback. Its first charge comes one
                            // second later and repeats every minute until stopJishi.
                            startAnshi();
                            if(firstFlag){
                                nextStep();
                            }else{
                                if(ksyMediaPlayer != null)
                                    ksyMediaPlayer.start();
                            }
                        }
                    }).setmOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    }).setmOnCancelButtonListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show(getString(R.string.tip),String.format(getString(R.string.zbyszjssf),configData.jishiprice),4);
                    break;
                case 5://马赛克
                    // The mosaic overlay stays until a single gift worth at least mskcredit is
                    // sent (see processResultGift), or the room leaves mode 5.
                    mMosaicLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
        return isPlay;
    }

    /**
     * Connects the message lists, the user strip, the anchor header and the follow button to their
     * handlers. It runs after initView has created the adapters these calls need.
     */
    private void initEvent(){
        messageAdapter.setOnMessageClickListener(userinfoClick);
        privateMessageAdapter.setOnMessageClickListener(userinfoClick);
        userAdapter.setOnMessageClickListener(userinfoClick);
        mAnchorInfoLL.setOnClickListener(this);
        mFollowBtn.setOnClickListener(this);

        messageAdapter.setOnHongbaoCaiInterface(mHongbaoCaiInterface);
        privateMessageAdapter.setOnHongbaoCaiInterface(mHongbaoCaiInterface);
    }

    /**
     * Builds the login payload from userinfo, creates the socket, registers every event handler
     * and only then connects, so no early event is missed. socket.io delivers these callbacks off
     * the main thread, so each handler moves its work onto the UI thread with runOnUiThread.
     */
    private void connectServer(){
        if(socket != null){
            return;
        }

        JSONObject tmpuserobj = new JSONObject();
        try{
            tmpuserobj.put("userid",userinfo.userid);
            tmpuserobj.put("userID",userinfo.userID);
            tmpuserobj.put("showid",userinfo.showid);
            tmpuserobj.put("avatar",userinfo.avatar);
            tmpuserobj.put("credit",userinfo.credit);
            tmpuserobj.put("xiubi",userinfo.xiubi);
            tmpuserobj.put("xiudou",userinfo.xiudou);
            tmpuserobj.put("sex",userinfo.sex);
            tmpuserobj.put("userLevel",userinfo.userLevel);
            tmpuserobj.put("zlevel",userinfo.zlevel);
            tmpuserobj.put("vlevel",userinfo.vlevel);
            tmpuserobj.put("vgroupicon",userinfo.vgroupicon);
            tmpuserobj.put("zgroupicon",userinfo.zgroupicon);
            tmpuserobj.put("vip",userinfo.vip);
            tmpuserobj.put("flower",userinfo.flower);
            tmpuserobj.put("name",userinfo.name);
            tmpuserobj.put("isadmin",userinfo.isadmin);
            tmpuserobj.put("complete",userinfo.complete);
            tmpuserobj.put("token",userinfo.token);
            tmpuserobj.put("roomid",userinfo.roomid);
            tmpuserobj.put("carID",userinfo.carID);

            // The login payload is signed like the messages in createSign: yt holds the current
            // time in milliseconds, and yt_data holds the MD5 of that time joined with a fixed
            // suffix.
            long now = new Date().getTime();
            String sign = Md5Util.encrypt(now+"|SIGN_SALT_PLACEHOLDER");
            tmpuserobj.put("yt",now);
            tmpuserobj.put("yt_data",sign);
            // guard is only included for values above 0, so the key is absent for non-guards.
            if(userinfo.guard > 0)
                tmpuserobj.put("guard",userinfo.guard);
            String uuuid = (new DeviceUtils(this)).getPhoneSign();
            tmpuserobj.put("uuid",uuuid);

            // myuserobj is set only when every put succeeded. The gift socket's login depends on
            // it.
            myuserobj = tmpuserobj;
        }catch (JSONException e){
            Toast.makeText(this, "yichang", Toast.LENGTH_LONG).show();
        }
        try{
            // serverip is used as the host part of an https URL. A malformed value only shows a
            // toast.
            socket = IO.socket("https://"+configData.serverip);
        }catch (URISyntaxException e){
            Toast.makeText(this, "connect exception", Toast.LENGTH_LONG).show();
        }

        final JSONObject userobj = tmpuserobj;

        socket.on("connect",new Emitter.Listener(){
            @Override
            public void call(final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The login waits one second after connecting. The null check skips it if
                        // onDestroy has already cleared the socket.
                        new Handler().postDelayed(new Runnable(){
                            public void run() {
                                if(socket != null){
                                    socket.emit("login",userobj);
                                    Log.i("ddfe","延时");
                                }
                            }
                        }, 1000);

                        Log.i("ddfe","zhixingle");

                        try{
                            // The room's public and private announcements are shown once the
                            // connection is up, each with its link, as "gonggao" entries in the
                            // matching list.
                            if(configData.announcement != null && configData.announcement.length() > 0){
                                JSONObject message = new JSONObject();
                                message.put("type","gonggao");
                                message.put("msg",configData.announcement);
                                message.put("url",configData.announcementLink);
                                messages.add(message);
                                messageAdapter.notifyItemChanged(messages.size()-1);
                            }
                            if(configData.pchatmsg != null && configData.pchatmsg.length() > 0){
                                JSONObject message = new JSONObject();
                                message.put("type","gonggao");
                                message.put("msg",configData.pchatmsg);
                                message.put("url",configData.pchatmsgLink);
                                privateMessages.add(message);
                                privateMessageAdapter.notifyItemChanged(privateMessages.size()-1);
                            }
                        }catch (JSONException e){

                        }
                    }
                });
            }
        });
        socket.on("connect_error",new Emitter.Listener(){
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Player.this, getString(R.string.ljfwqsb), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        socket.on("connecting",new Emitter.Listener(){
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
        socket.on("error",new Emitter.Listener(){
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A socket error resets the viewer count. Later userlist and join events
                        // rebuild it from 0.
                        onlineCountNumber = 0;
                    }
                });

            }
        });
        socket.on("connect_timeout",new Emitter.Listener(){
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Player.this, getString(R.string.ljfwqcs), Toast.LENGTH_LONG).show();
                    }
                });

            }
        });
        socket.on("disconnect",new Emitter.Listener(){
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Player.this, "与主服务器连接断开", Toast.LENGTH_LONG).show();
                    }
                });

            }
        });
        socket.on("reconnect",new Emitter.Listener(){
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Player.this, "主服务器正在重连", Toast.LENGTH_LONG).show();
                    }
                });

            }
        });
        socket.on("message",new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The "type" field selects the handler. A missing type leaves an empty
                        // string, which matches no case, so the message is dropped.
                        JSONObject datamsg = (JSONObject) args[0];
                        String typeString = "";
                        try{
                            typeString = datamsg.getString("type");
                        }catch (JSONException e){

                        }
                        messageAdapter.clear();
                        privateMessageAdapter.clear();
                        hornMessageAdapter.clear();
                        switch (typeString){
                            case "message"://
                            case "caitiao":
                                try{
                                    Boolean isSiliao = false;
                                    // siflag marks a private message. It goes to the private list,
                                    // and the red dot is shown only when that list is GONE.
                                    // Anything else goes to the public list.
                                    if(!datamsg.isNull("siflag")){
                                        isSiliao = datamsg.getBoolean("siflag");
                                    }
                                    if(isSiliao){
                                        if(privateMessageList.getVisibility() == View.GONE){
                                            mNewChatDot.setVisibility(View.VISIBLE);
                                        }
                                        privateMessages.add(datamsg);
                                        privateMessageAdapter.notifyItemInserted(privateMessages.size()-1);
                                    }else {
                                        messages.add(datamsg);
                                        messageAdapter.notifyItemInserted(messages.size()-1);

                                    }
                                    scrollToBottom();
                                }catch (JSONException e){

                                }
                                break;
                            // Announcements arrive wrapped in "data". The inner object is retyped
                            // as "gonggao" so the adapter draws it like the connect-time
                            // announcements.
                            case "gonggao":
                                try{
                                    JSONObject message = datamsg.getJSONObject("data");
                                    message.put("type","gonggao");
                                    messages.add(message);
                                    messageAdapter.notifyItemInserted(messages.size()-1);
                                }catch (JSONException e){

                                }
                                break;
                            case "siliaogonggao":
                                try{
                                    if(privateMessageList.getVisibility() == View.GONE){
                                        mNewChatDot.setVisibility(View.VISIBLE);
                                    }
                                    JSONObject message = datamsg.getJSONObject("data");
                                    message.put("type","gonggao");
                                    privateMessages.add(message);
                                    privateMessageAdapter.notifyItemInserted(privateMessages.size()-1);
                                }catch (JSONException e){

                                }
                                break;
                            // Each "Paodao" broadcast gives two outputs: a floating banner on
                            // base_layout, which its end listener removes, and a permanent horn
                            // list entry stamped with the local time of arrival.
                            case "Paodao":
                                try{
                                    String avatar = datamsg.getString("avatar");
                                    String name = datamsg.getString("name");
                                    String idx = datamsg.getString("userID");
                                    String chattingname = datamsg.getString("chattingname");
                                    String chattingUserID = datamsg.getString("chattingUserID");
                                    String giftname = datamsg.getString("giftname");
                                    String giftnum = datamsg.getString("giftnum");

                                    MarqueeMessageItemView messageView = new MarqueeMessageItemView(Player.this);
                                    // The gift text is HTML with font colours, which the banner
                                    // view and the horn adapter render.
                                    String title = "赠送给 <font color='#66d8c9'>"+chattingname+" </font>"+giftnum+" 个 <font color='#00d8c9'>"+giftname+"</font>";
                                    messageView.refreshView(avatar,name,title);
                                    messageView.setOnGiftEndListener(new GiftMessageItemView.OnGiftEndListener() {
                                        @Override
                                        public void finish(View giftView) {
                                            base_layout.removeView(giftView);
                                        }
                                    });
                                    LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                                    layoutParams.topMargin = Utils.dip2px(Player.this,150+(marqueeCountNum%3)*30);
                                    base_layout.addView(messageView,layoutParams);
                                    marqueeCountNum ++;

                                    JSONObject messageItem1 = new JSONObject();
                                    messageItem1.put("type","horntext");
                                    String messageTxt = "<font color='#66d8c9'>"+name+"</font> 赠送给 <font color='#66d8c9'>"+chattingname+" </font>"+giftnum+" 个 <font color='#00d8c9'>"+giftname+"</font><font color='#cd8b00'>   ("+ DateUtil.getNowTime()+")</font>";
                                    messageItem1.put("content",messageTxt);
                                    hornMessages.add(messageItem1);
                                    hornMessageAdapter.notifyItemInserted(hornMessages.size()-1);
                                    scrollToBottom();
                                }catch (JSONException e){

                                }
                                break;
                            case "topgift":
                                try{
                                    JSONObject myuserinfo = datamsg.getJSONObject("myuserinfo");
                                    JSONObject touserinfo = datamsg.getJSONObject("touserinfo");
                                    // The sender's avatar is built from the uid inside myuserinfo,
                                    // and the recipient is taken from touserinfo.
                                    String avatar = "https://www.live-room.example/uc_server/avatar.php?uid="+myuserinfo.getString("uid");
                                    String name = myuserinfo.getString("name");
                                    String showid = myuserinfo.getString("showid");
                                    String toName = touserinfo.getString("name");
                                    String toShowid = touserinfo.getString("showid");
                                    String giftname = datamsg.getString("giftname");
                                    String giftnum = datamsg.getString("giftnum");
                                    String zengyan = "";
                                    // A zengyan value is optional. When present it is appended in
                                    // brackets to both the banner and the horn text.
                                    if(datamsg.has("zengyan")){
                                        zengyan = datamsg.getString("zengyan");
                                    }
                                    MarqueeMessageItemView messageView = new MarqueeMessageItemView(Player.this);
                                    if(zengyan.equals("")){
                                        String title = "赠送给 <font color='#66d8c9'>"+toName+" </font>"+giftnum+" 个 <font color='#00d8c9'>"+giftname+"</font>";
                                        messageView.refreshView(avatar,name,title);
                                    }else{
                                        String title = "赠送给 <font color='#66d8c9'>"+toName+" </font>"+giftnum+" 个 <font color='#00d8c9'>"+giftname+"</font>【"+zengyan+"】";
                                        messageView.refreshView(avatar,name,title);
                                    }
                                    messageView.setOnGiftEndListener(new GiftMessageItemView.OnGiftEndListener() {
                                        @Override
                                        public void finish(View giftView) {
                                            base_layout.removeView(giftView);
                                        }
                                    });
                                    LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                                    layoutParams.topMargin = Utils.dip2px(Player.this,150+(marqueeCountNum%3)*30);
                                    base_layout.addView(messageView,layoutParams);
                                    marqueeCountNum ++;

                                    JSONObject messageItem1 = new JSONObject();
                                    messageItem1.put("type","horntext");

                                    if(zengyan.equals("")){
                                        String messageTxt = "<font color='#66d8c9'>"+name+"</font> 赠送给 <font color='#66d8c9'>"+toName+" </font>"+giftnum+" 个 <font color='#00d8c9'>"+giftname+"</font><font color='#cd8b00'>   ("+ DateUtil.getNowTime()+")</font>";
                                        messageItem1.put("content",messageTxt);
                                    }else{
                                        String messageTxt = "<font color='#66d8c9'>"+name+"</font> 赠送给 <font color='#66d8c9'>"+toName+" </font>"+giftnum+" 个 <font color='#00d8c9'>"+giftname+"</font>【"+zengyan+"】<font color='#cd8b00'>   ("+ DateUtil.getNowTime()+")</font>";
                                        messageItem1.put("content",messageTxt);
                                    }
                                    hornMessages.add(messageItem1);
                                    hornMessageAdapter.notifyItemInserted(hornMessages.size()-1);
                                    scrollToBottom();
                                }catch (JSONException e){

                                }
                                break;
                            // Fly-screen messages always use the 190 dp row, with no rotation, and
                            // carry their text in "data".
                            case "Flyscreen":
                                try{
                                    LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                                    layoutParams.topMargin = Utils.dip2px(Player.this,190);
                                    FlyMessageItemView messageView = new FlyMessageItemView(Player.this);
                                    messageView.setOnGiftEndListener(new GiftMessageItemView.OnGiftEndListener() {
                                        @Override
                                        public void finish(View giftView) {
                                            base_layout.removeView(giftView);
                                        }
                                    });
                                    messageView.refreshView(datamsg.getString("data"));
                                    base_layout.addView(messageView,layoutParams);
                                }catch (JSONException e){

                                }
                                break;
                            case "gift":
                                // Every gift is first logged in the horn list. The rest of the
                                // message then picks the display.
                                hornMessages.add(datamsg);
                                hornMessageAdapter.notifyItemInserted(hornMessages.size()-1);
                                scrollToBottom();

                                try{

                                    int userID = datamsg.getInt("userID");
                                    String name = datamsg.getString("name");
                                    String giftname = datamsg.getString("giftname");
                                    int gifttop = datamsg.getInt("gifttop");
                                    String richgifturl = datamsg.getString("richgifturl");
                                    String picAct = datamsg.getString("giftpicact");
                                    String chattingname = datamsg.getString("chatting");
                                    int giftnumber = datamsg.getInt("giftnumber");
                                    int userid = 0;
                                    // uid is optional and defaults to 0 for the avatar URL. An
                                    // "avatar" field, taken as a path on the site, replaces that
                                    // URL.
                                    if(datamsg.has("uid"))
                                    userid = datamsg.getInt("uid");
                                    String avatar = "https://www.live-room.example/uc_server/avatar.php?uid="+userid;
                                    if(datamsg.has("avatar")){
                                        avatar = "https://www.live-room.example"+datamsg.getString("avatar");
                                    }
                                    // Top gifts play full screen as SVGA, with the file path's
                                    // ".swf" changed to ".svga". Other gifts become rows in the
                                    // combo column, where the gif path comes from replacing every
                                    // "swf" in picAct with "gif".
                                    if(gifttop == 1){
                                        loadSVGA("https://www.live-room.example"+richgifturl.replace(".swf",".svga"));
                                    }else{
                                        SendGiftData sendGiftData = new SendGiftData();
                                        sendGiftData.userid = userID;
                                        sendGiftData.nickname = name;
                                        sendGiftData.giftimg = "https://www.live-room.example"+picAct.replace("swf","gif");
                                        sendGiftData.avatar = avatar;
                                        sendGiftData.chatting = chattingname;
                                        sendGiftData.giftname = giftname;
                                        sendGiftData.giftnum = giftnumber;
                                        // A gift that matches one of the two newest rows only
                                        // updates that row's count. Otherwise a new row is added
                                        // and the column scrolls to its end.
                                        if(!ifGiftDisplayList(sendGiftData)){
                                            GiftMessageItemView messageView = new GiftMessageItemView(getApplicationContext());
                                            messageView.setGift(sendGiftData);
                                            mDisplayGiftView.addView(messageView);
                                            giftScrollView.scrollTo(0,mDisplayGiftView.getHeight());
                                            messageView.setOnGiftEndListener(new GiftMessageItemView.OnGiftEndListener() {
                                                @Override
                                                public void finish(View view) {
                                                    mDisplayGiftView.removeView(view);
                                                }
                                            });
                                        }
                                    }
                                }catch (JSONException e){

                                }
                                break;
                            case "horn":
                                hornMessages.add(datamsg);
                                hornMessageAdapter.notifyItemInserted(hornMessages.size()-1);
                                scrollToBottom();
                                // Horn messages with both "cox" and "piao" also float a banner.
                                // Its rows start at 120 dp instead of 150 dp but share the same
                                // rotation counter.
                                if(datamsg.has("cox")){
                                    try{
                                        if(datamsg.has("piao")){
                                            String nickname = datamsg.getString("nickname");
                                            // A missing avatar falls back to the uid=0 avatar
                                            // path.
                                            String avatar = datamsg.has("avatar") && datamsg.get("avatar") != null ? datamsg.getString("avatar") : "/uc_server/avatar.php?uid=0";
                                            String piao = datamsg.getString("piao");
                                            MarqueeMessageItemView messageView = new MarqueeMessageItemView(Player.this);
                                            messageView.refreshView(avatar,nickname,piao);
                                            messageView.setOnGiftEndListener(new GiftMessageItemView.OnGiftEndListener() {
                                                @Override
                                                public void finish(View giftView) {
                                                    base_layout.removeView(giftView);
                                                }
                                            });
                                            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                                            layoutParams.topMargin = Utils.dip2px(Player.this,120+(marqueeCountNum%3)*30);
                                            base_layout.addView(messageView,layoutParams);
                                            marqueeCountNum ++;
                                        }
                                    }catch (JSONException e){

                                    }
                                }
                                break;
                            case "ernie2":
                                hornMessages.add(datamsg);
                                hornMessageAdapter.notifyItemInserted(hornMessages.size()-1);
                                scrollToBottom();
                                break;
                            case "qiangdaohongbao":
                                try{
                                    String msg = datamsg.getString("message");
                                    JSONObject json = new JSONObject();
                                    json.put("type","systemmsg");
                                    json.put("message",msg);
                                    messages.add(json);
                                    messageAdapter.notifyItemInserted(messages.size()-1);
                                    scrollToBottom();
                                }catch (JSONException e){

                                }
                                break;
                            case "hongbao":
                                // A new red packet opens its dialog right away and is also listed
                                // in both the private and the public list, so it can be tapped
                                // later.
                                displayOpenHongbao(datamsg);
                                privateMessages.add(datamsg);
                                privateMessageAdapter.notifyItemInserted(privateMessages.size()-1);
                                messages.add(datamsg);
                                messageAdapter.notifyItemInserted(messages.size()-1);
                                break;
                            case "yunxufayan"://允许发言
                                // jinyanFlag mutes or unmutes this viewer's own input. The userID
                                // only updates jinyanList, which the admin menu reads.
                                jinyanFlag = false;
                                String adminName = "管理员";
                                try{
                                    adminName = datamsg.getString("adminName");
                                    int userID = datamsg.getInt("userID");
                                    jinyanList.remove((Integer)userID);
                                }catch (JSONException e){

                                }
                                Toast.makeText(Player.this,String.format(getString(R.string.nbglyszjy),adminName),Toast.LENGTH_LONG).show();
                                break;
                            case "jinzhifayan"://禁止发言
                                jinyanFlag = true;
                                adminName = "管理员";
                                try{
                                    adminName = datamsg.getString("adminName");
                                    int userID = datamsg.getInt("userID");
                                    jinyanList.add(userID);
                                }catch (JSONException e){

                                }
                                Toast.makeText(Player.this,String.format(getString(R.string.nbglyszjzfy),adminName),Toast.LENGTH_LONG).show();
                                break;
                            case "tiren":
                                // Being kicked closes the screen at once; onDestroy then releases
                                // the player and both sockets.
                                Toast.makeText(Player.this,"您的账号涉嫌违规，被房管踢出房间了",Toast.LENGTH_LONG).show();
                                finish();
                                break;
                            case "livetype"://直播模式
                                try{
                                    int cmode = datamsg.getInt("cmode");
                                    // Only a real change of mode acts: the old mode is torn down,
                                    // and non-exempt viewers go through the new mode's checks.
                                    // Gated modes pause the player first. Later admissions resume
                                    // playback instead of calling nextStep, because firstFlag is
                                    // now false.
                                    if(configData.property !=  cmode){
                                        initLiveType();
                                        firstFlag = false;
                                        if(userinfo.isadmin == 1 || userinfo.complete == 0 || userinfo.complete == 1 || userinfo.complete == 2){

                                        }else{
                                            if((cmode == 0 || cmode == 2 || cmode == 4 || cmode == 5) && ksyMediaPlayer != null){
                                                ksyMediaPlayer.pause();
                                            }
                                            configData.property = cmode;
                                            ifRoomProperty();
                                        }
                                    }
                                }catch (JSONException e){

                                }
                                break;
                        }
                    }
                });
            }
        });
        // Pages of the online list add listnum to the count. A page with fewer than 20 entries
        // ends paging. For example, a page of 12 with listnum 12 adds 12 and clears
        // requestUserListFlag. Users with a vlevel of -1 are counted but not shown in the strip.
        socket.on("userlist", new Emitter.Listener() {

            @Override
            public void call(final Object... args) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject datamsg = (JSONObject) args[0];
                        try{
                            JSONArray userlist = datamsg.getJSONArray("lists");
                            int tmponlineCount = datamsg.getInt("listnum");
                            onlineCountNumber += tmponlineCount;
                            tv_num.setText(onlineCountNumber+getString(R.string.ren));
                            if(userlist.length() < 20){
                                requestUserListFlag = false;
                            }
                            for(int i=0;i<userlist.length();i++){
                                JSONObject userobj = (JSONObject) userlist.get(i);
                                UserinfoData user = new UserinfoData();
                                user.userid = userobj.getInt("userid");
                                user.zlevel = userobj.getInt("zlevel");
                                user.vlevel = userobj.getInt("vlevel");
                                user.name = userobj.getString("name");
                                if(userobj.has("guard")){
                                    user.guard = userobj.getInt("guard");
                                }
                                if(user.vlevel > -1){
                                    user.showid = userobj.getInt("showid");
                                    user.avatar = userobj.getString("avatar");

                                    // searchUser keeps one strip entry per userid, so repeated
                                    // pages or rejoins do not duplicate avatars.
                                    int index = searchUser(user.userid);
                                    if(index == -1){
                                        users.add(user);
                                        userAdapter.notifyItemInserted(users.size()-1);
                                    }
                                }
                            }
                        }catch (JSONException e){
                        }
                    }
                });
            }
        });
        // A join adds the user to the strip and a "joinuser" line to the chat, but only when
        // vlevel is above -1. A non-zero carID plays that car's SVGA if the application's car
        // table knows it. The count grows by one even when parsing fails.
        socket.on("joinuser", new Emitter.Listener() {

            @Override
            public void call(final Object... args) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject datamsg = (JSONObject) args[0];
                        try{
                            UserinfoData user = new UserinfoData();
                            user.userid = datamsg.getInt("userid");
                            user.vlevel = datamsg.getInt("vlevel");
                            user.zlevel = datamsg.getInt("zlevel");
                            user.name = datamsg.getString("name");
                            if(!datamsg.isNull("carID")){
                                user.carID = datamsg.getInt("carID");
                            }
                            if(user.vlevel > -1){
                                user.avatar = datamsg.getString("avatar");
                                user.showid = datamsg.getInt("showid");
                            }
                            if(datamsg.has("guard")){
                                user.guard = datamsg.getInt("guard");
                            }

                            if(user.vlevel > -1) {
                                int index = searchUser(user.userid);
                                if (index == -1) {
                                    users.add(user);
                                    userAdapter.notifyItemInserted(users.size() - 1);
                                }
                                datamsg.put("type","joinuser");
                                messages.add(datamsg);
                                messageAdapter.notifyItemInserted(messages.size() - 1);
                                scrollToBottom();
                            }
                            if(user.carID != 0){
                                // Car details come from YChatApplication's getCar. A null result
                                // skips the animation.
                                Car tmpcar = ((YChatApplication)getApplicationContext()).getCar(user.carID);
                                if(tmpcar != null){
                                    loadSVGA("https://www.live-room.example"+tmpcar.image);
                                }
                            }
                        }catch (JSONException e){

                        }
                        onlineCountNumber += 1;
                        tv_num.setText(onlineCountNumber+getString(R.string.ren));
                    }
                });
            }
        });
        // Removes the user from the strip through UserAdapter.removeItem and posts a system line.
        // The count drops by one even when the payload cannot be parsed.
        socket.on("logout", new Emitter.Listener() {

            @Override
            public void call(final Object... args) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject datamsg = (JSONObject) args[0];
                        try{
                            JSONObject object = datamsg.getJSONObject("user");
                            UserinfoData user = new UserinfoData();
                            user.userid = object.getInt("userid");
                            user.name = object.getString("name");
                            userAdapter.removeItem(user);
                            JSONObject removeuser = new JSONObject();
                            removeuser.put("type","systemmsg");
                            removeuser.put("message",user.name+"退出房间了");
                            messages.add(removeuser);
                            messageAdapter.notifyItemInserted(messages.size()-1);
                            scrollToBottom();
                        }catch (JSONException e){

                        }
                        onlineCountNumber = onlineCountNumber - 1;
                        tv_num.setText(onlineCountNumber+getString(R.string.ren));
                    }
                });
            }
        });
        // Connecting comes last, after every handler is registered.
        socket.connect();
    }

    /**
     * Sends the add or remove admin action for the menu's current user. The server's message is
     * always shown. Only status 1 updates UserinfoDialog.toisadmin: 1 when type is "add",
     * otherwise 0.
     */
    private void setAdminToDatabase(String type){
        String url = "https://www.live-room.example/index/show/doact";
        String args = "action="+type+"&roomid="+roomid+"&adminid="+adminMenuWindow.userid;
        GetHttpTask getBonusTask = new GetHttpTask(this);
        getBonusTask.execute(url,args);
        getBonusTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                try{
                    JSONObject object = new JSONObject(code.trim());
                    int status = object.getInt("status");
                    String message = object.getString("message");
                    Toast.makeText(Player.this,message,Toast.LENGTH_LONG).show();
                    if(status == 1){
                        String type = object.getString("type");
                        if(type.equals("add"))
                            UserinfoDialog.getInstance(Player.this).toisadmin = 1;
                        else
                            UserinfoDialog.getInstance(Player.this).toisadmin = 0;
                    }

                }catch (JSONException e){

                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }

    /**
     * The checks run in order: empty text, a site-wide mute, a room mute, then a disconnected
     * socket. The last returns silently and keeps the typed text. The sent message is not added to
     * the list here; the list only grows from incoming "message" events.
     */
    private void sendMessage(){

        final String message = edittext_chat.getText().toString().trim();

        if(message.equals("")){
            return;
        }
        if(userinfo.isJinyan == 1){
            Toast.makeText(this,"您被全站禁言了，请联系站务申请解封。",Toast.LENGTH_LONG).show();
            return;
        }
        if(jinyanFlag){
            Toast.makeText(this,getString(R.string.nbjzfyle),Toast.LENGTH_LONG).show();
            return;
        }

        if(!socket.connected()){
            return;
        }

        JSONObject messageobj = new JSONObject();
        try{
            messageobj.put("type","message");
            messageobj.put("name",userinfo.name);
            messageobj.put("userid",userinfo.userid);
            messageobj.put("sex",userinfo.sex);
            messageobj.put("data",message);
            messageobj.put("nobleLevel",userinfo.vlevel);
            messageobj.put("vip",userinfo.vip);
            messageobj.put("showid",userinfo.showid);

            // Anchors add their own flag and level so receivers can style the line.
            if(userinfo.ishostress == 1){
                messageobj.put("ishostress",1);
                messageobj.put("hostressLevel",userinfo.hostressLevel);
            }
            messageobj = createSign(messageobj);
        }catch (JSONException e){

        }
        socket.emit("message",messageobj);

        // The field is cleared and the keyboard toggled only after a successful emit.
        edittext_chat.setText("");
        hideSoftKey();
    }

    /**
     * Scrolls all three lists to their newest item after any insert, whichever list changed.
     */
    private void scrollToBottom(){
        messageList.scrollToPosition(messageAdapter.getItemCount()-1);
        privateMessageList.scrollToPosition(privateMessageAdapter.getItemCount()-1);
        hornMessageList.scrollToPosition(hornMessageAdapter.getItemCount()-1);
    }

    /**
     * Builds the media URL and prepares the player. An offline room (livestatus 0) with a
     * lixianvideo value plays that video. An "rtmp" prefix is treated as a live stream, an "http"
     * prefix (which also covers https) as on-demand, and anything else as a site-relative path.
     * Otherwise the live URL is mobileplayervideo plus "/" plus the Base64 of "ychat_" + roomid
     * with "=" removed; room 19 gives "eWNoYXRfMTk".
     */
    private void startPlay(){
        if(configData.livestatus == 0 && !configData.lixianvideo.equals("")){
            String first4 = configData.lixianvideo.substring(0,4);
            if(first4.equals("rtmp")){
                mMediaType = "livestream";
                mVideoPath = configData.lixianvideo;
            }else if(first4.equals("http")){
                mMediaType = "videoondemand";
                mVideoPath = configData.lixianvideo;
            }else{
                mMediaType = "videoondemand";
                mVideoPath = "https://www.live-room.example"+configData.lixianvideo;
            }
        }else{
            mMediaType = "livestream";
            String showid = "ychat_"+roomid;
            byte[] data = showid.getBytes();
            String mingwen = Base64.encodeToString(data, Base64.NO_WRAP);
            mingwen = mingwen.replace("=","");
            mVideoPath = configData.mobileplayervideo+"/"+mingwen;
        }
        mDecodeType = "hardware";
        if (mMediaType.equals("localaudio")) {
            mDecodeType = "software";
        }

        // mHardware is derived from the decode type, which is "hardware" unless the media type is
        // "localaudio".
        if ("hardware".equals(mDecodeType))
            mHardware = true;
        else if ("software".equals(mDecodeType))
            mHardware = false;
        mUri = Uri.parse(mVideoPath);
        if (mUri != null) {
            List<String> paths = mUri.getPathSegments();
            // mTitle becomes the URL's last path segment, or the text "null" when there are no
            // segments.
            String name = paths == null || paths.isEmpty() ? "null" : paths.get(paths.size() - 1);
            setFileName(name);
        }

        mBuffer = findViewById(R.id.buffering_prompt);

        // Create media player
        if(ksyMediaPlayer == null){
            // create player
            KSYMediaPlayer.Builder KSYMediaPlayerBuilder = new KSYMediaPlayer.Builder(this);
            ksyMediaPlayer = KSYMediaPlayerBuilder.build();
            ksyMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            videoPlayEnd();
                        }
                    });
                }
            });
            ksyMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer iMediaPlayer) {
                    // The video size is stored before the display is bound, so onVideoSizeChanged
                    // can tell real changes from the first report.
                    mVideoWidth = ksyMediaPlayer.getVideoWidth();
                    mVideoHeight = ksyMediaPlayer.getVideoHeight();
                    hostressImg.setVisibility(View.GONE);
                    mSurfaceView.setVisibility(View.VISIBLE);
                    ksyMediaPlayer.setDisplay(mSurfaceView.getHolder());
                    ksyMediaPlayer.setVideoScalingMode(mVideoScaleMode);
                    ksyMediaPlayer.start();
                    mVideoBufferIcon.setVisibility(View.GONE);

                }
            });
            ksyMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                    // Returning false means the error is not handled here.
                    return false;
                }
            });
            ksyMediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sar_num, int sar_den) {
                    // Size changes are ignored until onPrepared has stored a size. After that, a
                    // differing size reapplies the scaling mode.
                    if(mVideoWidth > 0 && mVideoHeight > 0){
                        if ( width != mVideoWidth || height != mVideoHeight ) {
                            mVideoWidth = iMediaPlayer.getVideoWidth();
                            mVideoHeight = iMediaPlayer.getVideoHeight();
                            if(ksyMediaPlayer != null){
                                ksyMediaPlayer.setVideoScalingMode(mVideoScaleMode);
                            }
                        }
                    }
                }
            });
            ksyMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                    switch (what) {
                        case KSYMediaPlayer.MEDIA_INFO_BUFFERING_START:
                            // 开始buffer
                            mVideoBufferIcon.setVisibility(View.VISIBLE);
                            break;
                        case KSYMediaPlayer.MEDIA_INFO_BUFFERING_END:
                            // 结束buffer
                            Log.d(TAG, "Buffering End.");
                            mVideoBufferIcon.setVisibility(View.GONE);
                            break;
                        case KSYMediaPlayer.MEDIA_INFO_RELOADED:
                            //重新加载视频成功
                            Toast.makeText(Player.this,
                                    "直播已成功重载",
                                    Toast.LENGTH_SHORT).show();
                            Log.d(TAG, "Succeed to reload video.");
                            return false;
                        case 40020://主动重连
                            if (ksyMediaPlayer != null) {
                                // Reloads the same path in accurate mode.
                                ksyMediaPlayer.reload(mVideoPath, false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
                            }
                            break;
                    }
                    return false;

                }
            });
            ksyMediaPlayer.setScreenOnWhilePlaying(true);
            ksyMediaPlayer.setBufferTimeMax(2.0f);
            //设置播放器超时
            ksyMediaPlayer.setTimeout(50, 100);
        }

        if (ksyMediaPlayer != null) {
            try {
                // The data source is set and prepared asynchronously. onPrepared starts playback.
                // An IOException is only printed, which leaves the buffer icon and anchor image
                // showing.
                ksyMediaPlayer.setDataSource(mVideoPath);
                ksyMediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On completion the same path is reloaded, so a live stream resumes if it comes back, and the
     * viewer is told the broadcast has ended.
     */
    private void videoPlayEnd(){
        if (ksyMediaPlayer != null) {
            ksyMediaPlayer.reload(mVideoPath, false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
        }
        Toast.makeText(this,"直播已结束",Toast.LENGTH_LONG).show();
    }

    /**
     * Fetches and parses the SVGA file at the given address. On success it plays once on the
     * shared svgaImageView, replacing any animation still running. Parse errors are ignored.
     */
    private void loadSVGA(String path){
        SVGAParser svgaParser = new SVGAParser(this);
        URL url = null;
        try {
            url = new URL(path);
        } catch (MalformedURLException e) {

        }
        svgaParser.parse(url, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                SVGADrawable drawable = new SVGADrawable(svgaVideoEntity,requestDynamicItem());
                svgaImageView.setImageDrawable(drawable);
                svgaImageView.startAnimation();
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Fills the animation's "banner" slot with empty red text at size 28, so that slot shows no
     * text.
     */
    private SVGADynamicEntity requestDynamicItem() {
        SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(28);
        dynamicEntity.setDynamicText("", textPaint, "banner");
        return dynamicEntity;
    }

    public void setFileName(String name) {
        mTitle = name;
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
        // Setting mBackPressed before finish keeps onStop from marking the screen as backgrounded.
        mBackPressed = true;
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "NEVideoPlayerActivity onPause");
        super.onPause();
    }

    /**
     * Stops the billing timer, then releases the player. It disconnects both sockets and removes
     * their handlers, so no queued event reaches the finished activity. Finally it disposes of the
     * shared UserinfoDialog and MyAlertDialog instances.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "NEVideoPlayerActivity onDestroy");
        stopJishi();
        if (ksyMediaPlayer != null) {
            ksyMediaPlayer.release();
            ksyMediaPlayer = null;
        }
        if(socket != null){
            socket.disconnect();
            socket.off();
            socket = null;
        }
        if(giftSocket != null){
            giftSocket.disconnect();
            giftSocket.off();
            giftSocket = null;
        }
        UserinfoDialog.dispose();
        MyAlertDialog.disposeAlertDialog();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "NEVideoPlayerActivity onStart");
        super.onStart();


    }

    @Override
    protected void onResume ()
    {
        Log.i(TAG, "NEVideoPlayerActivity onResume");
        super.onResume();
        // Returning from the background clears isBackground, unless the viewer pressed back or the
        // screen was marked off.
        if (!mBackPressed && !isScreenOff && isBackground) {
            isBackground = false;
        }

    }

    @Override
    protected void onStop() {
        Log.i(TAG, "NEVideoPlayerActivity onStop");

        super.onStop();
        // A stop that is not caused by back or screen-off marks the activity as backgrounded.
        if (!mBackPressed && !isScreenOff) {
            isBackground = true;
        }
    }

    @Override
    protected void onRestart()
    {
        Log.i(TAG, "NEVideoPlayerActivity onRestart");
        super.onRestart();
    }

    /**
     * Opens the gift contributor ranking for the anchor's userid.
     */
    private void showRank(){
        GiftContributorListDialog giftContributorListDialog = new GiftContributorListDialog();
        giftContributorListDialog.userid = configData.userid;
        giftContributorListDialog.show(getSupportFragmentManager(),"player");
    }

    /**
     * Called when the viewer creates a red packet. It broadcasts the packet to the room, sets the
     * viewer's balance to totalXiubi and updates the gift dialog. Packets of 450000 or more also
     * go out as a server-wide horn: 500000 triggers it, 449999 does not.
     */
    private HongbaoInterface mHongbaoInterface = new HongbaoInterface() {
        @Override
        public void finish(long xiubi,int hongbaoid,String hblist,int hongbaonum,int hbtype,String kouling,Long totalXiubi) {
            JSONObject hongbaoobj = new JSONObject();
            try{
                hongbaoobj.put("type","hongbao");
                hongbaoobj.put("userid",userinfo.userid);
                hongbaoobj.put("userID",userinfo.userID);
                hongbaoobj.put("nickname",userinfo.name);
                hongbaoobj.put("showid",userinfo.showid);
                hongbaoobj.put("nobleLevel",userinfo.vlevel);
                hongbaoobj.put("vlevel",userinfo.vlevel);
                hongbaoobj.put("redVIP",userinfo.redVIP);
                hongbaoobj.put("yellowVIP",userinfo.yellowVIP);
                hongbaoobj.put("vip",userinfo.vip);
                hongbaoobj.put("hongbao",xiubi);
                hongbaoobj.put("hongbaoid",hongbaoid);
                hongbaoobj.put("hongbaonum",hongbaonum);
                hongbaoobj.put("hbtype",hbtype);
                hongbaoobj.put("kouling",kouling);
                if (userinfo.ishostress == 1){
                    hongbaoobj.put("ishostress",1);
                    hongbaoobj.put("hostressLevel",userinfo.hostressLevel);
                }
                userinfo.xiubi = totalXiubi;
                JSONObject datamsg = createSign(hongbaoobj);
                socket.emit("message",datamsg);
                if(mGiftDialog != null){
                    mGiftDialog.setXiubi(totalXiubi);
                    mGiftDialog.hideHongbvao();
                }
                if(xiubi >= 450000){
                    JSONObject hornobj = new JSONObject();
                    hornobj.put("type","horn");
                    hornobj.put("idx",userinfo.userID);
                    hornobj.put("nickname",userinfo.name);
                    hornobj.put("content","我在"+configData.nickname+"("+configData.showid+")直播间发送了一个大额红包");
                    hornobj.put("time","");
                    hornobj.put("showid",userinfo.showid);
                    hornobj.put("nobleLevel",userinfo.vlevel);
                    hornobj.put("redVIP",userinfo.redVIP);
                    hornobj.put("yellowVIP",userinfo.yellowVIP);
                    hornobj.put("vip",userinfo.vip);
                    hornobj.put("gotoUrl","/"+configData.showid);
                    if (userinfo.ishostress == 1){
                        hornobj.put("ishostress",1);
                        hornobj.put("hostressLevel",userinfo.hostressLevel);
                    }
                    JSONObject datamsg1 = createSign(hornobj);
                    socket.emit("fullservermessage",datamsg1);
                }
            }catch (JSONException e){

            }
        }
    };

    /**
     * Called after the viewer opens a red packet. Nothing happens unless the amount is above 0. A
     * non-empty signstring is posted as the viewer's own chat line. A floating tip shows the
     * amount, and a "qiangdaohongbao" line tells the room who got how much.
     */
    private OpenHongbaoInterface mOpenHongbaoResult = new OpenHongbaoInterface() {
        @Override
        public void finish(int type, Long totalxiubi, String signstring) {
            if(totalxiubi > 0){
                if(!signstring.equals("")){
                    try{
                        JSONObject message = new JSONObject();
                        message.put("type","message");
                        message.put("name",userinfo.name);
                        message.put("userid",userinfo.userid);
                        message.put("sex",userinfo.sex);
                        message.put("data",signstring);
                        message.put("nobleLevel",userinfo.vlevel);
                        message.put("vip",userinfo.vip);
                        message.put("showid",userinfo.showid);
                        if(userinfo.ishostress == 1){
                            message.put("ishostress",1);
                            message.put("hostressLevel",userinfo.hostressLevel);
                        }
                        JSONObject datamsg = createSign(message);
                        socket.emit("message",datamsg);
                    }catch (JSONException e){

                    }
                }
                String tipString = "恭喜您抢到"+totalxiubi+"金币！";

                HongbaoScreenTipVIew hongbaoScreenTipVIew = new HongbaoScreenTipVIew(Player.this);
                hongbaoScreenTipVIew.refreshView(tipString);
                hongbaoScreenTipVIew.setOnGiftEndListener(new GiftMessageItemView.OnGiftEndListener() {
                    @Override
                    public void finish(View view) {
                        base_layout.removeView(view);
                    }
                });
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = Utils.dip2px(Player.this,90);
                base_layout.addView(hongbaoScreenTipVIew,layoutParams);

                String msgString = userinfo.name+"（"+userinfo.showid+"）抢到"+totalxiubi+"金币！";
                try{
                    JSONObject messageobj = new JSONObject();
                    messageobj.put("type","qiangdaohongbao");
                    messageobj.put("message",msgString);
                    JSONObject datamsg = createSign(messageobj);
                    socket.emit("message",datamsg);
                }catch (JSONException e){

                }
            }
        }
    };
    /**
     * Forwards a red packet tapped in a message list to checkCaiInterface.
     */
    private HongbaoCaiInterface mHongbaoCaiInterface = new HongbaoCaiInterface() {
        @Override
        public void onclick(JSONObject messages, int id) {
            checkCaiInterface(messages,id);
        }
    };

    /**
     * Opens the second connection to gift_server_addr and logs in with myuserobj one second after
     * connecting. Its handlers only report connection problems; gift broadcasts shown in the room
     * go through the main socket in processResultGift.
     */
    private void connectGiftServer(){
        if(giftSocket != null){
            return;
        }
        try{
            giftSocket = IO.socket("https://"+configData.giftServer);
        }catch (URISyntaxException e){
            Toast.makeText(this, "connect exception", Toast.LENGTH_LONG).show();
        }

        giftSocket.on("connect",new Emitter.Listener(){
            @Override
            public void call(final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        new Handler().postDelayed(new Runnable(){
                            public void run() {
                                if(giftSocket != null){
                                    giftSocket.emit("login",myuserobj);
                                }
                            }
                        }, 1000);
                    }
                });
            }
        });
        giftSocket.on("connect_error",new Emitter.Listener(){
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Player.this, "礼物服务器连接错误", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        giftSocket.on("connecting",new Emitter.Listener(){
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
        giftSocket.on("error",new Emitter.Listener(){
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            }
        });
        giftSocket.on("connect_timeout",new Emitter.Listener(){
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Player.this, "礼物服务器连接超时", Toast.LENGTH_LONG).show();
                    }
                });

            }
        });
        giftSocket.connect();
    }

    private void processResultGift(String data){
        // Runs on the UI thread because the result may arrive from the gift dialog's worker.
        // sendGiftFlag is cleared first so the dialog can send again, whatever the outcome.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mGiftDialog != null){
                    mGiftDialog.sendGiftFlag = false;
                }
                try {
                    JSONObject tmpobj = new JSONObject(data);
                    int status = tmpobj.getInt("status");
                    // Status 1 means the purchase went through, -1 means the balance was too low,
                    // and any other status shows the server's message if it has one.
                    if(status == 1){
                        int result = tmpobj.getInt("result");
                        long credit = tmpobj.getLong("credit");
                        int ernie = tmpobj.getInt("ernie");
                        int giftnum = tmpobj.getInt("giftnum");
                        String shape = tmpobj.getString("shape");
                        JSONObject gift = tmpobj.getJSONObject("giftItem");
                        userinfo.xiubi = credit;
                        // shenyuGiftNum is the remaining stock of a stocked gift, passed to the
                        // dialog with the gift id.
                        if(tmpobj.has("shenyuGiftNum")){
                            int giftid = gift.getInt("id");
                            int tmpgiftnum = tmpobj.getInt("shenyuGiftNum");
                            mGiftDialog.changeKucunGift(giftid,tmpgiftnum);
                        }
                        if(mGiftDialog != null)
                            mGiftDialog.setXiubi(userinfo.xiubi);

                        JSONObject messageobj = new JSONObject();
                        messageobj.put("type","gift");
                        messageobj.put("giftid",gift.get("id"));
                        messageobj.put("giftname",gift.get("name"));
                        messageobj.put("userID",userinfo.userid);
                        messageobj.put("uid",userinfo.uid);
                        messageobj.put("gifttop",gift.getInt("top"));
                        messageobj.put("richgifturl",gift.getString("richgifturl"));
                        messageobj.put("name",userinfo.name);
                        messageobj.put("giftpicact",gift.get("picAct"));
                        messageobj.put("chatting",configData.nickname);
                        messageobj.put("chattingUserID",configData.userid);
                        messageobj.put("giftnumber",giftnum);
                        messageobj.put("giftprice",gift.getInt("price"));
                        messageobj.put("shape",shape);
                        messageobj.put("avatar",userinfo.avatar);
                        if(userinfo.ishostress == 1){
                            messageobj.put("ishostress",1);
                            messageobj.put("hostressLevel",userinfo.hostressLevel);
                        }
                        JSONObject datamsg = createSign(messageobj);
                        socket.emit("message",datamsg);

                        // One purchase whose price times count reaches mskcredit removes the
                        // mosaic. For example, 100 * 10 = 1000 against mskcredit 1000 removes it.
                        if(gift.getInt("price")*giftnum >= configData.mskcredit){
                            mMosaicLayout.setVisibility(View.GONE);
                        }
                        int giftTop = gift.getInt("top");
                        // Top gifts, and any gift whose price times count is at least 1000000, are
                        // also announced server-wide as "Paodao".
                        if(giftTop == 1 || (giftTop!= 1&&gift.getInt("price")*giftnum>=1000000)){
                            JSONObject messagetop = new JSONObject();
                            messagetop.put("type","Paodao");
                            messagetop.put("avatar",userinfo.avatar);
                            messagetop.put("name",userinfo.name);
                            messagetop.put("userID",userinfo.showid);
                            messagetop.put("showid",userinfo.showid);
                            messagetop.put("nobleLevel",userinfo.vlevel);
                            messagetop.put("vip",userinfo.vip);
                            messagetop.put("chattingname",configData.nickname);
                            messagetop.put("chattingUserID",configData.showid);
                            messagetop.put("toshowid",configData.showid);
                            messagetop.put("tonobleLevel",configData.nobleLevel);
                            messagetop.put("tovip",4);
                            messagetop.put("giftname",gift.getString("name"));
                            messagetop.put("giftid",gift.getString("id"));
                            messagetop.put("giftnum",giftnum);
                            messagetop.put("time",DateUtil.getNowTime());
                            messagetop.put("giftpic",gift.getString("picAct"));
                            messagetop.put("danwei","个");

                            if(userinfo.ishostress == 1){
                                messagetop.put("ishostress",1);
                                messagetop.put("hostressLevel",userinfo.hostressLevel);
                            }
                            JSONObject datamsghh = createSign(messagetop);
                            socket.emit("fullservermessage",datamsghh);
                        }
                        // ernie 2 carries lottery results as counts per multiplier. A summary line
                        // is sent when any of the 5000, 2000, 1000, 500, 50 or 10 counts is
                        // positive; the 100 count is listed but does not trigger it.
                        if(ernie == 2){
                            long jiangjin = tmpobj.getLong("jiangjin");
                            int c5000 = tmpobj.getInt("cishu");
                            int c2000 = tmpobj.getInt("cishu2000");
                            int c1000 = tmpobj.getInt("cishu1000");
                            int c500 = tmpobj.getInt("cishu500");
                            int c100 = tmpobj.getInt("cishu100");
                            int c50 = tmpobj.getInt("cishu50");
                            int c10 = tmpobj.getInt("cishu10");

                            if(c5000 > 0||c2000 > 0||c1000 > 0||c500>0||c50>0||c10>0){
                                //发送到消息区的文字
                                String msgText = "";
                                Boolean huojiangle = false;
                                msgText += "送出"+gift.getString("name")+"，得到";
                                if(c5000 > 0){
                                    msgText += c5000+"个5000倍，";
                                    huojiangle = true;
                                }
                                if(c2000 > 0){
                                    msgText += c2000+"个2000倍，";
                                    huojiangle = true;
                                }
                                if(c1000 > 0){
                                    msgText += c1000+"个1000倍，";
                                    huojiangle = true;
                                }
                                if(c500 > 0){
                                    msgText += c500+"个500倍，";
                                    huojiangle = true;
                                }
                                if(c100 > 0){
                                    msgText += c100+"个100倍，";
                                }
                                if(c50 > 0){
                                    msgText += c50+"个50倍，";
                                }
                                if(c10 > 0){
                                    msgText += c10+"个10倍";
                                }

                                msgText += "奖金共"+jiangjin+"金币";
                                msgText = msgText.replace("，，","，");

                                JSONObject messagae = new JSONObject();
                                messagae.put("type","ernie2");
                                messagae.put("beishu2000",2000);
                                messagae.put("cishu2000",c2000);
                                messagae.put("beishu1000",1000);
                                messagae.put("cishu1000",c1000);
                                messagae.put("beishu500",500);
                                messagae.put("cishu500",c500);
                                messagae.put("beishu100",100);
                                messagae.put("cishu100",c100);
                                messagae.put("beishu50",50);
                                messagae.put("cishu50",c50);
                                messagae.put("beishu10",10);
                                messagae.put("cishu10",c10);
                                messagae.put("beishu",5000);
                                messagae.put("frequency",c5000);
                                messagae.put("cishu",c5000);
                                messagae.put("showid",userinfo.showid);
                                messagae.put("avatar",userinfo.avatar);
                                messagae.put("vlevel",userinfo.nobleLevel);
                                messagae.put("userID",userinfo.userID);
                                messagae.put("name",userinfo.name);
                                messagae.put("giftname",gift.getString("name"));
                                messagae.put("credit",jiangjin);
                                messagae.put("redVIP",userinfo.redVIP);
                                messagae.put("yellowVIP",userinfo.yellowVIP);

                                if(userinfo.ishostress == 1){
                                    messagae.put("ishostress",1);
                                    messagae.put("hostressLevel",userinfo.hostressLevel);
                                }

                                JSONObject tmpmsg = createSign(messagae);
                                socket.emit("message",tmpmsg);


                                if(huojiangle){
                                    JSONObject messagehorn = new JSONObject();
                                    messagehorn.put("type","horn");
                                    messagehorn.put("cox","ernie");
                                    // Only the 5000 to 500 tiers set huojiangle and trigger the
                                    // horn. Its multiplier total leaves out the 100 tier. For
                                    // example, one 1000x and two 50x give 1000 + 100 = 1100, but
                                    // that horn is only sent because a 1000x was won.
                                    int tmpbeishu = c5000*5000+c2000*2000+c1000*1000+c500*500+c50*50+c10*10;
                                    String piao = "送出"+gift.getString("name")+"中得"+tmpbeishu+"倍奖金";
                                    messagehorn.put("piao",piao);
                                    messagehorn.put("avatar",userinfo.avatar);
                                    messagehorn.put("idx",userinfo.userID);
                                    messagehorn.put("userID",userinfo.userID);
                                    messagehorn.put("nickname",userinfo.name);
                                    messagehorn.put("showid",userinfo.showid);
                                    messagehorn.put("nobleLevel",userinfo.vlevel);
                                    messagehorn.put("vip",userinfo.vip);

                                    messagehorn.put("content",msgText);
                                    messagehorn.put("time", DateUtil.getNowTime());
                                    if(userinfo.ishostress == 1){
                                        messagehorn.put("ishostress",1);
                                        messagehorn.put("hostressLevel",userinfo.hostressLevel);
                                    }
                                    JSONObject message2 = createSign(messagehorn);
                                    socket.emit("fullservermessage",message2);
                                }
                            }
                        }
                    }else if(status == -1){
                        // The send button stays disabled while the top-up prompt shows. Each of
                        // the prompt's three exits enables it again, and confirming also opens the
                        // charge page.
                        if(mGiftDialog != null)
                            mGiftDialog.setSendEnabled(false);
                        MyAlertDialog.getInstance(Player.this).setmOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openCharge();
                                if(mGiftDialog != null)
                                    mGiftDialog.setSendEnabled(true);
                            }
                        }).setmOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if(mGiftDialog != null)
                                    mGiftDialog.setSendEnabled(true);
                            }
                        }).setmOnCancelButtonListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(mGiftDialog != null)
                                    mGiftDialog.setSendEnabled(true);
                            }
                        }).show("系统提示","账户余额不足，请先充值",4);

                    }else if(tmpobj.has("message")){
                        String message = tmpobj.getString("message");
                        Toast.makeText(Player.this,message,Toast.LENGTH_LONG).show();
                    }
                }catch (JSONException e){
                }
            }
        });
    }

    /**
     * Asks whether packet id can still be opened. Status 1 opens the dialog with the original
     * message object. Any other status lists the packet's recipients, using the hongbaoid echoed
     * in the reply.
     */
    private void checkCaiInterface(final JSONObject messages, int id){
        String url = "https://www.live-room.example/index/hongbao/check";
        String args = "hongbaoid="+id+"&r="+Math.random();
        GetHttpTask getHttpTask = new GetHttpTask(this);
        getHttpTask.execute(url,args);
        getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {

                try{
                    JSONObject object = new JSONObject(code.trim());
                    int status = object.getInt("status");
                    int hongbaoid = object.getInt("hongbaoid");
                    if(status == 1){
                        displayOpenHongbao(messages);
                    }else {
                        HongbaoListDialog hongbaoListDialog = new HongbaoListDialog();
                        hongbaoListDialog.hongbaoid = hongbaoid;
                        hongbaoListDialog.show(getSupportFragmentManager(),TAG);
                    }
                }catch (JSONException e){

                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }

    /**
     * The message must carry hongbaoid, nickname, showid and hbtype; a missing one throws and no
     * dialog appears. Type 2 packets also show their kouling phrase. The result listener is
     * attached after show.
     */
    private void displayOpenHongbao(JSONObject object){
        try{
            int hongbaoid = object.getInt("hongbaoid");
            String nickname = object.getString("nickname");
            int showid = object.getInt("showid");
            int type = object.getInt("hbtype");
            OpenHongbaoDialog dialog = new OpenHongbaoDialog();
            dialog.hongbaoid = hongbaoid;
            dialog.nickname = nickname;
            dialog.tishi = "（"+showid+"）发来的红包";
            if(type == 2){
                dialog.koulingTishi = "口令：" + object.getString("kouling");
            }
            dialog.type = type;
            dialog.show(getSupportFragmentManager(),TAG);
            dialog.setOnOpenHongbaoInterface(mOpenHongbaoResult);
        }catch (JSONException e){

        }
    }

    private Boolean ifGiftDisplayList(SendGiftData giftdata){
        // Only the two newest rows are compared. With 5 rows, i takes 4 and then 3; with 1 row,
        // only 0. A match needs the same gift name, sender userid and recipient. Every child is
        // cast to GiftMessageItemView, so the column must hold only those.
        for(int i = mDisplayGiftView.getChildCount()-1;i>mDisplayGiftView.getChildCount()-3;i--){
            if(i<0)
                break;
            GiftMessageItemView tmpgiftview = (GiftMessageItemView) mDisplayGiftView.getChildAt(i);
            if(giftdata.giftname.equals(tmpgiftview.getGiftData().giftname) && giftdata.userid == tmpgiftview.getGiftData().userid&&giftdata.chatting.equals(tmpgiftview.getGiftData().chatting)){
                tmpgiftview.setGiftNumer(giftdata.giftnum);
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a timestamp and its hash to the given object and returns that same object, so callers
     * can ignore the return value.
     */
    private JSONObject createSign(JSONObject object){
        long now = new Date().getTime();
        String sign = Md5Util.encrypt(now+"|SIGN_SALT_PLACEHOLDER");
        try{
            object.put("yt",now);
            object.put("yt_data",sign);
        }catch (JSONException e){

        }
        return object;
    }

    /**
     * The token is the MD5 of a fixed key, the target userid and the room id, each separated by
     * "|". The server's reply is not read.
     */
    private void jinyanFun(String path,String userid,String roomid,String type){
        String url = "https://www.live-room.example" + path;
        String secrekey = "TOKEN_SECRET_PLACEHOLDER";
        String tokenkey = secrekey+"|"+userid+"|"+roomid;
        String token = Md5Util.encrypt(tokenkey);
        String args = "userid="+userid+"&roomid="+roomid+"&token="+token+"&type="+type;
        GetHttpTask getHttpTask = new GetHttpTask(this);
        getHttpTask.execute(url,args);
        getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {

            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }

    /**
     * list.get(i) is unboxed for the comparison, so ids are compared by value. Returns the first
     * matching index, or -1.
     */
    public int searchJinxiaoList(ArrayList<Integer> list,int userid){
        for(int i=0;i<list.size();i++){
            if(list.get(i) == userid){
                return i;
            }
        }
        return -1;
    }

    /**
     * Linear search of the strip by userid; returns -1 when the user is not shown.
     */
    public int searchUser(int userid){
        for(int i=0;i<users.size();i++){
            if(users.get(i).userid == userid)
                return i;
        }
        return -1;
    }

    /**
     * Reuses one BottomMenu. Before each show it sets the target user and whether that user is
     * blocked or muted, which decides the toggle buttons' labels and therefore the branch
     * adminMenuClickListener takes.
     */
    private void showAdminMenu(View view,int toUserid){
        if(adminMenuWindow == null){
            adminMenuWindow = new BottomMenu(this,adminMenuClickListener);
        }
        adminMenuWindow.userid = toUserid;
        adminMenuWindow.toisadmin = UserinfoDialog.getInstance(this).toisadmin;
        int tmpindex = searchJinxiaoList(jinxiaoxiList,toUserid);
        if(tmpindex != -1){
            adminMenuWindow.isXiaoxiFlag = true;
        }else{
            adminMenuWindow.isXiaoxiFlag = false;
        }
        tmpindex = searchJinxiaoList(jinyanList,toUserid);
        if(tmpindex != -1){
            ///禁止发言
            adminMenuWindow.isJinyanFlag = true;
        }else{
            ///允许发言
            adminMenuWindow.isJinyanFlag = false;
        }

        adminMenuWindow.show(view);
    }

    /**
     * Removes history entries whose userid equals suid, so a room is kept only once. API 24 and
     * later remove in place; older versions rebuild the array without the index. Entries without a
     * userid are skipped.
     */
    private JSONArray removeHistory(JSONArray jsonArray,int suid){
        for(int j=0;j<jsonArray.length();j++){
            try{
                int userid = jsonArray.getJSONObject(j).getInt("userid");
                if(suid == userid){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        jsonArray.remove(j);
                    }else{
                        jsonArray = removeJSONArray(jsonArray,j);
                    }
                }
            }catch (JSONException e){

            }
        }
        return jsonArray;
    }

    /**
     * 删除jsonarray中指定的json对象
     * @param jsonArray
     * @param jsonIndex 要删除的jsonobjcet index值
     * @return
     */
    private JSONArray removeJSONArray(JSONArray jsonArray,int jsonIndex){
        // Copies every element except jsonIndex into a new array. Used where JSONArray.remove is
        // unavailable.
        JSONArray newArray = new JSONArray();
        for(int i=0;i<jsonArray.length();i++){
            if(i!=jsonIndex){
                try{
                    newArray.put(jsonArray.get(i));
                }catch (JSONException e){

                }
            }
        }
        return newArray;
    }

    private void saveHistory(){
        // History is kept under the key "history" as a JSON array of {userid, date}. Missing or
        // unreadable data starts a new array. Otherwise the room's old entry is removed, so a
        // revisit moves it to the end with today's date: visiting 19 turns [5, 19] into [5, 19
        // (today)].
        SecuritySharedPreferences sharedPreferences = new SecuritySharedPreferences(getApplicationContext(),"historydata",MODE_PRIVATE);
        JSONArray jsonArray = null;

        try{
            jsonArray = new JSONArray(sharedPreferences.getString("history",""));
        }catch (JSONException e){

        }
        if(jsonArray == null){
            jsonArray = new JSONArray();
        }else{
            jsonArray = removeHistory(jsonArray,roomid);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date(System.currentTimeMillis()));

        try{
            JSONObject object = new JSONObject();
            object.put("userid",roomid);
            object.put("date",date);
            jsonArray.put(object);
        }catch (JSONException e){

        }
        SecuritySharedPreferences.SecurityEditor editor = sharedPreferences.edit();
        editor.putString("history",jsonArray.toString());
        editor.apply();
    }

    /**
     * 扣费
     */
    private void koufeiInterface(){

        // Charges the paid room's fee. Result "1" means the viewer may watch: the credit value
        // becomes the new balance, and playback starts or resumes. Any other result shows the
        // tishi text, and confirming closes the screen. A parse failure of any kind is swallowed,
        // leaving the viewer with no playback.
        String url = "https://www.live-room.example/index/show/fufeiroom";
        String args = "hostressid="+roomid+"&r="+Math.random();

        GetHttpTask getBonusTask = new GetHttpTask(this);
        getBonusTask.execute(url,args);
        getBonusTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                try{
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();

                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(code.trim()));
                    Document doc = db.parse(is);

                    NodeList result = doc.getElementsByTagName("result");
                    String resultStr = result.item(0).getChildNodes().item(0).getNodeValue();
                    NodeList tmpnode2 = doc.getElementsByTagName("tishi");
                    String tishi = tmpnode2.item(0).getChildNodes().item(0).getNodeValue();
                    if(resultStr.equals("1")){//可以观看
                        NodeList tmpnode1 = doc.getElementsByTagName("credit");
                        String tmpString = tmpnode1.item(0).getChildNodes().item(0).getNodeValue();
                        long credit = Long.parseLong(tmpString);
                        userinfo.xiubi = credit;
                        if(firstFlag){
                            nextStep();
                        }else{
                            if(ksyMediaPlayer != null)
                                ksyMediaPlayer.start();
                        }
                    }else{
                        MyAlertDialog.getInstance(Player.this).setmOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show(getString(R.string.tip),tishi,1);
                    }
                }catch (Exception e){

                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }

    private void startAnshi(){
        // A new Timer is made on each call, while the task is only built when none exists.
        // stopJishi clears both, so after a mode change the next start builds both again.
        jishiTimer = new Timer();
        if(timerTask == null){
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Each tick charges one minute. Result "2" only updates the balance. Any other
                    // result also updates it, then shows a low-balance alert whose choices open
                    // the charge page and close the room.
                    String addurl1 = "https://www.live-room.example/index/show/credit";
                    String args1 =  "type=jishi&uid="+userinfo.userid+"&touid="+roomid+"&r="+Math.random();

                    GetHttpTask getHttpTask = new GetHttpTask(Player.this);
                    getHttpTask.execute(addurl1,args1);
                    getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
                        @Override
                        public void onGetCode(String code) {
                            try{
                                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                                DocumentBuilder db = dbf.newDocumentBuilder();

                                InputSource is = new InputSource();
                                is.setCharacterStream(new StringReader(code.trim()));
                                Document doc = db.parse(is);
                                Element root = doc.getDocumentElement();
                                String status = root.getAttribute("result");
                                String xiubi = root.getAttribute("xiubi");
                                long xiubilong = Long.parseLong(xiubi);
                                if(status.equals("2")){
                                    userinfo.xiubi = xiubilong;
                                }else{
                                    userinfo.xiubi = xiubilong;
                                    MyAlertDialog.getInstance(Player.this).setmOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            openCharge();
                                            finish();
                                        }
                                    }).setmOnClickListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            openCharge();
                                            finish();
                                        }
                                    }).show(getString(R.string.tip),getString(R.string.zhyebuzu),3);
                                }
                            }catch (Exception e){

                            }
                        }

                        @Override
                        public void onGetBitmap(Bitmap bitmap) {

                        }
                    });
                }
            };
        }
        // The first charge runs one second after start, then every 60 seconds.
        jishiTimer.schedule(timerTask, 1000, 1000*60); // 延时1000ms后执行，每60秒执行一次
    }

    /**
     * Safe to call when billing never started; both fields are checked for null first.
     */
    private void stopJishi(){
        if(jishiTimer != null){
            jishiTimer.cancel();
            jishiTimer = null;
        }
        if(timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * One WebChargeDialog is kept, and it is only shown when it is not already visible, so
     * repeated prompts do not stack pages.
     */
    private void openCharge(){
        if(webChargeDialog == null)
            webChargeDialog = new WebChargeDialog();

        if(!webChargeDialog.isVisible()){
            webChargeDialog.url = "https://www.live-room.example/mobile/pay.html";
            Log.e(TAG,webChargeDialog.url);
            webChargeDialog.title = getString(R.string.homepage_account);
            webChargeDialog.show(getSupportFragmentManager(),TAG);
        }

    }

    /**
     * Bitmap results are not used by the room data request.
     */
    @Override
    public void onGetBitmap(Bitmap bitmap) {

    }

    /**
     * Undoes the current mode before a live mode change: closes any open alert, stops timed
     * billing for mode 4, and removes the mosaic for mode 5. It reads configData.property before
     * the caller replaces it.
     */
    private void initLiveType(){
        MyAlertDialog.hideAlertDialog();
        switch (configData.property){
            case 4://计时房
                stopJishi();
                break;
            case 5://马赛克
                mMosaicLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Shares a link to the anchor's showid page, with text formatted from the anchor's nickname
     * and a fixed image.
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(getString(R.string.app_name));
        // titleUrl是标题的网络链接
        oks.setTitleUrl("https://www.live-room.example/"+configData.showid);
        // text是分享文本
        oks.setText(String.format(getString(R.string.nwozaizhibokuailaikan),configData.nickname));
        // 网络图片的url
        oks.setImageUrl("https://www.live-room.example/public/uploads/20180803/2079ae7aaac4052e6669588edbce3a4c.jpg");
        oks.setUrl("https://www.live-room.example/"+configData.showid);
        // comment是对这条分享的评论
        oks.setComment(String.format(getString(R.string.nwozaizhibokuailaikan),configData.nickname));
        // 启动分享GUI

        oks.show(this);
    }

    /**
     * Opens the shared UserinfoDialog for the tapped user, with the viewer and room ids. The
     * dialog listener is registered once, by the first click. Its actions open the anchor ranking,
     * open a user home page (action parsed as a userid), start a reply prefilled with "@" +
     * action, or open the admin menu for the user id in action.
     */
    public class UserinfoClick implements RoomItemEvent.OnMessageClickListener {

        @Override
        public void onMessageClick(View view, int showid) {
            UserinfoDialog userinfoDialog = UserinfoDialog.getInstance(Player.this);
            userinfoDialog.rankFlag = true;
            userinfoDialog.setData(showid,userinfo.userid,roomid,false).show();
            if(onUserinfoDialogListener == null){
                onUserinfoDialogListener = new UserinfoDialog.OnUserinfoDialogListener() {
                    @Override
                    public void onClick(View view, Object action) {
                        switch (view.getId()){
                            case R.id.btn_rank:
                                showRank();
                                break;
                            case R.id.btn_goto_home:
                                UserHomeDialog userHomeDialog = new UserHomeDialog();
                                userHomeDialog.userid = Integer.parseInt(action.toString());
                                userHomeDialog.show(getSupportFragmentManager(),"UserHome");
                                break;
                            case R.id.btn_reply:
                                lv_input.setVisibility(View.VISIBLE);
                                lv_room_btn.setVisibility(View.INVISIBLE);
                                edittext_chat.setText("@"+action+" ");
                                displayInputMode();
                                break;
                            case R.id.img_report:
                                showAdminMenu(view.getRootView(), Integer.parseInt(action.toString()));
                                break;
                        }
                    }
                };
                UserinfoDialog.getInstance(Player.this).setOnUserinfoDialogListener(onUserinfoDialogListener);
            }
        }
    }


}
