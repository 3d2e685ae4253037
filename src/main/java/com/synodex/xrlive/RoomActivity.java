package com.synodex.xrlive;
import android.Manifest;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.synodex.xrlive.adapter.GiftfragmentPagerAdapter;
import com.synodex.xrlive.adapter.UserAdapter;
import com.synodex.xrlive.components.ArcProgressBar;
import com.synodex.xrlive.components.ErnieView;
import com.synodex.xrlive.components.GiftMessageItemView;
import com.synodex.xrlive.components.HongbaoScreenTipVIew;
import com.synodex.xrlive.components.MarqueeView;
import com.synodex.xrlive.components.MusicControl;
import com.synodex.xrlive.components.TextureVideoPlayer;
import com.synodex.xrlive.components.VideoPlayerView;
import com.synodex.xrlive.data.DuoRoomConfigData;
import com.synodex.xrlive.data.Gift;
import com.synodex.xrlive.data.Userdiange;
import com.synodex.xrlive.data.UserinfoData;
import com.synodex.xrlive.dialog.BaochangDialog;
import com.synodex.xrlive.dialog.EqDialog;
import com.synodex.xrlive.dialog.GiftDialog;
import com.synodex.xrlive.dialog.LianmaiDialog;
import com.synodex.xrlive.dialog.MoreDialog;
import com.synodex.xrlive.dialog.MusicDialog;
import com.synodex.xrlive.dialog.QunshuaGiftDialog;
import com.synodex.xrlive.dialog.RoomFunctionalDialog;
import com.synodex.xrlive.dialog.UserListDialog;
import com.synodex.xrlive.dialog.UserinfoDialog;
import com.synodex.xrlive.dialog.WebChargeDialog;
import com.synodex.xrlive.jiekou.HongbaoCaiInterface;
import com.synodex.xrlive.jiekou.HongbaoInterface;
import com.synodex.xrlive.jiekou.OpenHongbaoInterface;
import com.synodex.xrlive.net.LivePublisher;
import com.synodex.xrlive.room.RoomLianmaiDialog;
import com.synodex.xrlive.room.RoomMessagePageFragment;
import com.synodex.xrlive.task.GetImageCodeTask;
import com.synodex.xrlive.utils.Utils;
import com.google.android.material.tabs.TabLayout;
import com.meikai.giftplayer.GiftVideoView;
import com.opensource.svgaplayer.SVGAImageView;
import io.socket.client.Socket;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomActivity extends AppCompatActivity  implements View.OnLayoutChangeListener, GetImageCodeTask.OnImageCodeListener,  View.OnClickListener, View.OnTouchListener, GestureDetector.OnGestureListener {
    private static final String TAG = "room";
    public int roomid = 19;
    private Socket socket;
    private Socket giftSocket;
    private EditText edittext_chat;
    private ImageView iv_close;
    private ImageView mMoreMenuBtn;
    private TextView tv_chat;
    private Button sendBtn;
    private Button mPrivateChatCheckBox;
    private Button mLinCheckBox;
    private Button mSimaiBtn;
    private Button mOpenJiangBtn;

    private RelativeLayout lv_input;
    private LinearLayout lv_room_btn;
    private List<String> chattingDataList;
    private List<UserinfoData> chattingUserinfoDataList;
    private ArrayAdapter<String> spinnerArrayAdapter;
    private UserinfoData selectChattingUser;
    private int mKeyHeight = 0;
    private RecyclerView userRecyclerView;
    private TextView mYaoshiText;
    private TextView mJiangchiText;
    private TextView showidTxt;
    private TextView anchorNameTxt;
    private ImageView anchor_avatar;
    private TextView tipTxt;
    private String mTitle;
    private LinearLayout mAnchorInfoLL;
    private Uri mUri;
    private Spinner mChatUserSpinner;
    private RelativeLayout mChatSelector;
    private UserAdapter userAdapter;
    private List<UserinfoData> users = new ArrayList<UserinfoData>();

    private LivePublisher mLivePublish;
    private long baochangJiangeTime = 0; //播场间隔时间
    private RecyclerView simaiUserRecyclerView;
    private ArrayList<UserinfoData> simaiUsers = new ArrayList<UserinfoData>();
    private UserAdapter simaiUserAdapter;
    private ImageView hostressImg;
    private VideoPlayerView simaiVideoPlayerView = null;
    private VideoPlayerView publishSimaiVideoPlayerView = null;
    private SVGAImageView svgaImageView = null;
    private TextView tv_num;
    private int onlineCountNumber = 0;

    private ViewPager messageViewPager;
    private TabLayout messageTabLayout;
    private GiftfragmentPagerAdapter messagePagerAdapter;
    private RoomMessagePageFragment publicMessagePageFragment;
    private RoomMessagePageFragment linMessagePageFragment;
    private RoomMessagePageFragment hornMessagePageFragment;
    private RoomMessagePageFragment privateMessagePageFragment;
    private RoomMessagePageFragment liwuMessagePageFragment;

    private Boolean requestUserListFlag = true;
    private Boolean firstFlag = true;
    private UserListDialog userListDialog;
    private UserinfoClick userinfoClick;

    private RoomFunctionalDialog dialogCameraController;

    private LianmaiDialog mLianmaiDialog;
    private LinearLayout mInputLayout;
    private TextView mAccountYue;

    private Boolean jinyanFlag = false;
    private ArrayList<Integer> jinyanList = new ArrayList<Integer>();
    private ArrayList<VideoPlayerView> mVideoPlayerViews = new ArrayList<VideoPlayerView>();

    private ImageView mGiftBtn;
    private GiftDialog mGiftDialog;
    private UserinfoData userinfo;
    private DuoRoomConfigData configData;
    private Gift qunfaGift;
    private int qunfaGiftNum = 0;
    private int qunfaJishu = 0;
    private ScrollView giftScrollView;
    private LinearLayout mDisplayGiftView;

    private ImageView mPrivateChatDisBtn;

    private QunshuaGiftDialog qunshuaGiftDialog;

    private ImageView mGameListBtn;
    private RelativeLayout base_layout;
    private ImageView mSharedBtn;

    private ImageView mNewChatDot;
    private TextView mFollowBtn;
    private ImageView mOpenGuard;

    private LinearLayout mSimaiLayout;
    private LinearLayout mJiangchiLayout;
    private MusicControl mMusicControl;
    private MusicDialog musicDialog;

    private RelativeLayout mVideoGridLayout;

    private EqDialog mEqDialog;
    private RoomLianmaiDialog roomLianmaiMenu;
    private ImageView mLianmaiBtn;
    private MarqueeView mPaodaoView;
    private Button mGongChatCheckBox;

    private Boolean mBGMFlag = false;

    private UserinfoData selectGiftUser;

    private GestureDetector mGestureDetector;
    private TranslateAnimation mHideAction;
    private TranslateAnimation mShowAction;
    private LinearLayout mUsernumLayout;

    private ArrayList<UserinfoData> mUserinfoListData = new ArrayList<UserinfoData>();

    private WebChargeDialog webChargeDialog;

    private ArrayList<Integer> qunfaUser;

    private boolean baochanginit = false;
    private ArrayList<Fragment> messageFragments=new ArrayList<Fragment>();
    private MoreDialog mMoreDialog;

    private boolean paimaiMenuFlag = true;
    private boolean isSimaiPublish = false;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 101;
    private static final int MY_PERMISSIONS_REQUEST_AUDIO = 102;

    private int chatType = 1;

    private long shuangjiTime = 0;
    private Boolean currentVideoIsFangda = false;
    private int fangdaVideoIndex = 0;
    private VideoPlayerView tempVideoplayerView = null;
    private GridLayout.LayoutParams tempVideoLayoutParams;

    private GiftVideoView giftVideoView = null;
    private TextureVideoPlayer mGiftTextureVideoPlayer = null;


    private ArcProgressBar mArcProgressBar=null;
    private RelativeLayout mLianjiBtn = null;
    private ImageView mGiftnameImage = null;
    private TextView mGiftNumTxt = null;
    private JSONObject myuserobj;
    private long firstPressedTime = 0;

    private BaochangDialog mBaochangDialog = null;
    private ArrayList<Userdiange> mDiangeUserList = new ArrayList<Userdiange>();
    private ArrayList<UserinfoData> mGonagmaiUserList = new ArrayList<UserinfoData>();
    private ArrayList<UserinfoData> mSimaiUserList = new ArrayList<UserinfoData>();
    private ArrayList<UserinfoData> mMaixuUserList = new ArrayList<UserinfoData>();
    private boolean yinshenFlag = false;
    private ErnieView ernieView = null;
    private int mNoPermissionIndex = 0;
    private final int PERMISSION_REQUEST_CODE = 1;
    private final String[] permissionManifest = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
    };
    private final int[] noPermissionTip = {
            R.string.no_record_audio_permission,
            R.string.no_camera_permission,
    };
    private int currentPageIndex = 0;
    private int marqueeCountNum = 0;
    private Handler videoHandler = new Handler();
    private UserinfoDialog.OnUserinfoDialogListener onUserinfoDialogListener = null;
    private int publishVideoIndex = 0;
    private Boolean isFullMute = false;
    private boolean isFullGongmai = true;
    private int fullMicoType = 0;
    private Boolean isOpenLianmai = false;
    /**
     * Called when the user finishes sending a red packet. It updates the local balance, broadcasts
     * the packet to the room and, for large amounts, also sends a server-wide horn message.
     */
    private HongbaoInterface mHongbaoInterface = new HongbaoInterface(){
        public void finish(long hongbaoCoin, int hongbaoid, String txt, int hongbaonum, int hbtype, String kouling, Long xiubi){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type","hongbao");
                jsonObject.put("userid",userinfo.userid);
                jsonObject.put("userID",userinfo.userID);
                jsonObject.put("nickname",userinfo.name);
                jsonObject.put("showid",userinfo.showid);
                jsonObject.put("nobleLevel",userinfo.nobleLevel);
                jsonObject.put("redVIP",userinfo.redVIP);
                jsonObject.put("yellowVIP",userinfo.yellowVIP);
                jsonObject.put("hongbao",hongbaoCoin);
                jsonObject.put("hongbaoid",hongbaoid);
                jsonObject.put("hongbaonum",hongbaonum);
                jsonObject.put("hbtype",hbtype);
                jsonObject.put("kouling",kouling);
                // The new balance is stored locally and shown in the gift dialog and the balance
                // label before anything is emitted, so the UI reflects the charge even if building
                // the JSON fails afterwards.
                userinfo.xiubi = xiubi;
                if (mGiftDialog!=null) {
                    mGiftDialog.setXiubi(xiubi);
                }
                mAccountYue.setText("余额："+xiubi);
                // Order matters here: returnYinshen rewrites the payload first, then createSign
                // signs the result, and only the signed object is emitted. Signing before the
                // rewrite would sign a different object from the one sent.
                JSONObject returnJson = returnYinshen(jsonObject);
                createSign(returnJson);
                socket.emit("message", returnJson);

                // This runs after the room message is emitted, and only if every put above
                // succeeded. A JSONException skips the hide and the horn message as well.
                mGiftDialog.hideHongbvao();
                // Only packets of at least 450000 also trigger the horn broadcast. For example,
                // 449999 sends only the room message, while 450000 sends both.
                if (hongbaoCoin>=450000) {
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("type", "horn");
                    jsonObject2.put("idx", userinfo.userID);
                    jsonObject2.put("nickname", userinfo.name);
                    jsonObject2.put("content", "我在" + configData.roomName + "(" + configData.roomID + ")"+"发送了一个大额红包");
                    jsonObject2.put("time", "");
                    jsonObject2.put("showid", userinfo.showid);
                    jsonObject2.put("nobleLevel", userinfo.nobleLevel);
                    // The host fields are added only when ishostress is exactly 1. Other users'
                    // horn payloads carry no ishostress or hostressLevel keys at all.
                    if (userinfo.ishostress == 1) {
                        jsonObject2.put("ishostress", userinfo.ishostress);
                        jsonObject2.put("hostressLevel", userinfo.hostressLevel);
                    }
                    jsonObject2.put("redVIP", userinfo.redVIP);
                    jsonObject2.put("yellowVIP", userinfo.yellowVIP);
                    // The link points back to this room by configData.roomID, so receivers of the
                    // server-wide message can open the sending room.
                    jsonObject2.put("gotoUrl", "index/room/index/id/" + configData.roomID + "?jian=1");
                    JSONObject return2Json = returnYinshen(jsonObject2);
                    createSign(return2Json);
                    // The horn goes out on the "fullservermessage" event, not on "message", and
                    // passes through the same hide-then-sign step as the room message.
                    socket.emit("fullservermessage", return2Json);
                }
            }catch (JSONException e) {
            }

        }
    };

    /**
     * Called after the user tries to open a red packet. Nothing happens unless coinnum is
     * positive; a zero or negative result shows no tip and emits nothing.
     */
    private OpenHongbaoInterface mOpenHongbaoInterface = new OpenHongbaoInterface(){
        public void finish(int hongbaoid, Long coinnum, String jsonMessage){
            if (coinnum>0) {
                // An empty jsonMessage skips only the chat message. The screen tip and the
                // "qiangdaohongbao" broadcast below are still sent.
                if (!jsonMessage.equals("")){
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", "message");
                        jsonObject.put("userID", userinfo.userID);
                        jsonObject.put("data", jsonMessage);
                        jsonObject.put("name", userinfo.name);
                        jsonObject.put("nobleLevel", userinfo.nobleLevel);
                        jsonObject.put("showid", userinfo.showid);
                        // At most one VIP field is sent. redVIP wins when both are positive, and
                        // yellowVIP is sent only when redVIP is zero or less.
                        if (userinfo.redVIP > 0){
                            jsonObject.put("redVIP", userinfo.redVIP);
                        }else if (userinfo.yellowVIP > 0){
                            jsonObject.put("yellowVIP", userinfo.yellowVIP);
                        }
                        JSONObject returnJson = returnYinshen(jsonObject);
                        createSign(returnJson);
                        socket.emit("message", returnJson);
                    }catch (JSONException e){

                    }
                }
                String msg = "恭喜您抢到"+coinnum+"金币！";
                HongbaoScreenTipVIew mSpecialGiftView = new HongbaoScreenTipVIew(RoomActivity.this);
                mSpecialGiftView.refreshView(msg);
                // The tip view removes itself from base_layout when its animation ends. Without
                // this, every grabbed packet would leave a view behind.
                mSpecialGiftView.setOnGiftEndListener(new GiftMessageItemView.OnGiftEndListener() {
                    @Override
                    public void finish(View view) {
                        base_layout.removeView(view);
                    }
                });
                RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The tip is placed 90dp below the top of base_layout, converted to pixels for the
                // current screen density.
                layoutParams.topMargin = Utils.dip2px(RoomActivity.this, 90);
                base_layout.addView(mSpecialGiftView, layoutParams);
    
                msg = userinfo.name + "（" + userinfo.showid + "）抢到"+coinnum+"金币！";
                // When the user is hidden, the broadcast text uses userinfo.shenmi with "0" in
                // place of the real showid, so the real name and id are not sent.
                if (userinfo.yinshen) {
                    msg = userinfo.shenmi + "（0）抢到"+coinnum+"钻石！";
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", "qiangdaohongbao");
                    jsonObject.put("message", msg);
                    // This payload is signed directly without passing through returnYinshen. The
                    // hidden-user handling for it is done only in the message text built above.
                    createSign(jsonObject);
                    socket.emit("message", jsonObject);
                }catch (JSONException e){
    
                }
    
            }
        }
    };

    /**
     * Forwards a click on a red packet to checkCaiInterface along with the packet's JSON and id.
     */
    private HongbaoCaiInterface mHongbaoCaiInterface = new HongbaoCaiInterface(){
        @Override
        public void onclick(JSONObject json, int hongbaoid) {
            checkCaiInterface(json, hongbaoid);
        }
    };
    /**
     * The minimum travel distance, 50, that the gesture handling checks against; minVelocity 0
     * means any fling speed is accepted.
     */
    private int verticalMinDistance = 50;
    private int minVelocity = 0;
    private int prevRequestSimai = 0;
    private ArrayList<Integer> baochangUserList = new ArrayList<Integer>();

    /**
     * Uses the application context so the toast does not hold a reference to this activity.
     * LENGTH_LONG keeps the permission explanation on screen longer.
     */
    private void showNoPermissionTip(String msg){
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_room);

        initView();

        Window window = getWindow();
        // Keeps the screen on for as long as this activity's window is visible, so playback in the
        // room is not interrupted by screen timeout.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The check is strictly greater than LOLLIPOP, so the black status bar applies from API 22
        // upward and API 21 keeps the default color.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            //设置状态栏黑色
            window.setStatusBarColor(Color.BLACK);
        }

    }

    /**
     * Returns true if any entry matches userid in either its userid field or its userID field. An
     * empty list always returns false, and the scan stops at the first match.
     */
    private boolean searchUserList(ArrayList<UserinfoData> userList, int userid){
        for (int i=0;i<userList.size();i++){
            if (userList.get(i).userid == userid || userList.get(i).userID == userid){
                return true;
            }
        }
        return false;
    }

}
