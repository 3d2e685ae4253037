/*
 * Runs a live room screen. After a join check and a room-data request, it fills the user and room
 * state from an XML reply, builds the video grid and opens two Socket.IO connections: one for room
 * traffic and one that only the gift dialog uses. Most behaviour is driven by the room socket's
 * message, userlist, joinuser and logout events. These route chat lines into five message-page
 * fragments, keep the user lists current, and start or stop grid players and the local publisher.
 * Outgoing payloads with identity fields pass through returnYinshen, and socket payloads are
 * signed by createSign before they are emitted. Order matters: onGetCode must fill userinfo and
 * configData before init, connectServer and most click handlers read them.
 */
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
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.synodex.xrlive.adapter.SpaceMessageItemDecoration;
import com.synodex.xrlive.events.RoomItemEvent;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.utils.DeviceUtils;
import com.meikai.giftplayer.AlphaMode;
import com.opensource.svgaplayer.SVGACallback;
import android.content.pm.PackageManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import com.synodex.xrlive.dialog.GameListDialog;
import com.synodex.xrlive.dialog.HongbaoRecordDialog;
import com.synodex.xrlive.dialog.OpenGuardDialog;
import com.synodex.xrlive.dialog.PushBeautyDialog;
import com.synodex.xrlive.dialog.RoomDayRankDialog;
import com.synodex.xrlive.room.RoomSendHornDialog;
import com.synodex.xrlive.utils.SharedPreferenceUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import java.io.StringReader;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import com.synodex.xrlive.dialog.PasswordRoomDialog;
import com.synodex.xrlive.utils.Md5Util;
import java.util.Date;
import com.synodex.xrlive.components.MarqueeMessageItemView;
import com.synodex.xrlive.data.Car;
import com.synodex.xrlive.data.SendGiftData;
import com.synodex.xrlive.utils.DateUtil;
import io.socket.client.IO;
import io.socket.emitter.Emitter;
import java.net.URISyntaxException;
import org.json.JSONArray;
import android.text.TextPaint;
import com.synodex.xrlive.dialog.MyAlertDialog;
import com.synodex.xrlive.security.SecuritySharedPreferences;
import com.synodex.xrlive.utils.DownloadVideo;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import cn.sharesdk.onekeyshare.OnekeyShare;
import com.synodex.xrlive.adapter.MusicAdapter;
import com.synodex.xrlive.data.Song;
import com.synodex.xrlive.dialog.ShopDialog;
import java.text.ParseException;
import android.content.DialogInterface;
import com.synodex.xrlive.dialog.HongbaoListDialog;
import com.synodex.xrlive.dialog.OpenHongbaoDialog;
import com.synodex.xrlive.dialog.QufengAlertDialog;
import androidx.annotation.NonNull;
import com.synodex.xrlive.dialog.UserHomeDialog;

/**
 * Registers itself as the layout-change, click, touch and gesture listener. It is also the
 * OnImageCodeListener for getData, so the room-data reply arrives in onGetCode. Its boolean
 * gesture callbacks all return false, and the void ones are empty.
 */
public class RoomActivity extends AppCompatActivity  implements View.OnLayoutChangeListener, GetImageCodeTask.OnImageCodeListener,  View.OnClickListener, View.OnTouchListener, GestureDetector.OnGestureListener {
    private static final String TAG = "room";
    /**
     * Starts at 19, but initView overwrites it with the integer form of the "roomid" intent extra
     * before checkJoin and saveHistory run. The join check, the room data request, every stream
     * URL suffix and the history entry all read this value.
     */
    public int roomid = 19;
    /**
     * Room connection, built once by connectServer, which returns early while this is non-null.
     * Chat, gift broadcasts, seat control and baochang messages are emitted on it. onDestroy
     * disconnects it, removes its listeners and sets it to null.
     */
    private Socket socket;
    /**
     * Second connection, opened by nextStep 200 ms after the room one. It logs in with the same
     * myuserobj and is handed to GiftDialog through setSocket; no room events are read from it in
     * this class.
     */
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
    /**
     * Spinner labels backed by spinnerArrayAdapter, with the 'all' label at index 0 from init.
     * Adding a label through the adapter adds it to this list.
     */
    private List<String> chattingDataList;
    /**
     * Chat targets that sendMessage reads at the spinner's selected position, so entries are added
     * here in the same step as the adapter label. Index 0 is a placeholder with userid 0, which
     * sendMessage treats as having no target.
     */
    private List<UserinfoData> chattingUserinfoDataList;
    private ArrayAdapter<String> spinnerArrayAdapter;
    private UserinfoData selectChattingUser;
    /**
     * Keyboard threshold. initView sets it to a fifth of the screen height, e.g. 2400 px gives
     * 480. onLayoutChange treats a move of base_layout's bottom edge larger than this as the soft
     * keyboard opening or closing.
     */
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
    /**
     * Users shown in the horizontal strip. The userlist and joinuser handlers add only entries
     * with userLevel above -1 whose userid searchUser does not find yet, so each userid appears
     * here once.
     */
    private List<UserinfoData> users = new ArrayList<UserinfoData>();

    private LivePublisher mLivePublish;
    /**
     * Set in the baochang start callback only after all its checks pass. A later start within
     * 300000 ms of this time is refused with a toast.
     */
    private long baochangJiangeTime = 0; //播场间隔时间
    private RecyclerView simaiUserRecyclerView;
    /**
     * Users with a simai value above zero. addSimaiUser skips a userid that is already present,
     * and OpenSimaiClick chooses between watching and sending a request by the stored simai value.
     */
    private ArrayList<UserinfoData> simaiUsers = new ArrayList<UserinfoData>();
    private UserAdapter simaiUserAdapter;
    private ImageView hostressImg;
    /**
     * Viewer for another user's simai stream. playerSimai creates it on first use and places it
     * over the grid's lower-right quarter; a fangsimai for the shown user stops and hides it.
     */
    private VideoPlayerView simaiVideoPlayerView = null;
    /**
     * Preview and publish view for the local user's own simai stream. init builds it and keeps it
     * INVISIBLE until startPublishSimai; the simai branch of fangmai hides it again.
     */
    private VideoPlayerView publishSimaiVideoPlayerView = null;
    private SVGAImageView svgaImageView = null;
    private TextView tv_num;
    /**
     * Online count shown in tv_num. Each userlist page adds its listnum, joinuser adds 1 and
     * logout subtracts 1. An "error" event on either socket resets it to 0 without changing the
     * text already shown.
     */
    private int onlineCountNumber = 0;

    private ViewPager messageViewPager;
    private TabLayout messageTabLayout;
    private GiftfragmentPagerAdapter messagePagerAdapter;
    /**
     * The five pages sit in messageFragments in the order public, private, lin, liwu, horn, which
     * matches the tab titles. onPageSelected and the clear button index them by that order.
     */
    private RoomMessagePageFragment publicMessagePageFragment;
    private RoomMessagePageFragment linMessagePageFragment;
    private RoomMessagePageFragment hornMessagePageFragment;
    private RoomMessagePageFragment privateMessagePageFragment;
    private RoomMessagePageFragment liwuMessagePageFragment;

    /**
     * True while user-list pages still come back full. A page with fewer than 20 entries clears
     * it, which stops both the userlist handler and the strip's end-of-scroll listener from
     * requesting inituserlist again.
     */
    private Boolean requestUserListFlag = true;
    private Boolean firstFlag = true;
    private UserListDialog userListDialog;
    private UserinfoClick userinfoClick;

    private RoomFunctionalDialog dialogCameraController;

    private LianmaiDialog mLianmaiDialog;
    private LinearLayout mInputLayout;
    private TextView mAccountYue;

    /**
     * Set by a jinzhifayan message and cleared by yunxufayan. sendMessage refuses to send while it
     * is true, in addition to the per-user isJinyan value from room data.
     */
    private Boolean jinyanFlag = false;
    /**
     * Ids taken from those same messages: yunxufayan adds the userID and jinzhifayan removes it.
     */
    private ArrayList<Integer> jinyanList = new ArrayList<Integer>();
    /**
     * Grid players in slot order, one per configData.videonumber. Position n holds the view for a
     * videoname ending in digit n+1, the mapping parseVideoIndex computes.
     */
    private ArrayList<VideoPlayerView> mVideoPlayerViews = new ArrayList<VideoPlayerView>();

    private ImageView mGiftBtn;
    /**
     * Created by the first openGiftPanel call that finds userinfo set, and kept for the activity's
     * life. Its listeners drive the qunshua chain, the repeat-send button and processResultGift.
     */
    private GiftDialog mGiftDialog;
    /**
     * Local user, rebuilt from scratch in onGetCode. It is null until the room data reply arrives,
     * and openGiftPanel returns early while it is.
     */
    private UserinfoData userinfo;
    /**
     * Room settings from the room data XML: server addresses, stream key, slot count, password and
     * notice texts. Each stream URL in this class is PlayerVideoServer or SendVideoServer, then
     * key, then roomid, then a user-specific suffix.
     */
    private DuoRoomConfigData configData;
    /**
     * qunshua state: the gift, the count sent to each target, the target ids and the index of the
     * current target. The start callback fills them, and each gift result advances qunfaJishu
     * until it reaches the list size.
     */
    private Gift qunfaGift;
    private int qunfaGiftNum = 0;
    private int qunfaJishu = 0;
    /**
     * Holds mDisplayGiftView. The gift case makes it VISIBLE when a banner is added, and a
     * banner's end listener sets it INVISIBLE once no banner is left.
     */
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

    /**
     * Grid container found in init and sized to the screen width by three quarters of it. The slot
     * views, the double-click swap and the positions of both simai overlays all depend on its
     * size.
     */
    private RelativeLayout mVideoGridLayout;

    private EqDialog mEqDialog;
    private RoomLianmaiDialog roomLianmaiMenu;
    private ImageView mLianmaiBtn;
    /**
     * Top marquee: it shows gongchengInfo from room data first, then xinyunpaodao, Paodao and
     * topgift texts as they arrive.
     */
    private MarqueeView mPaodaoView;
    private Button mGongChatCheckBox;

    /**
     * True only after a BGM track started without an exception. When publishing stops, the track
     * is stopped first if this is set; only the music control's close button clears it.
     */
    private Boolean mBGMFlag = false;

    /**
     * Gift target chosen through the profile dialog's send-gift button. openGiftPanel passes it to
     * setChattingSpinner on every open.
     */
    private UserinfoData selectGiftUser;

    private GestureDetector mGestureDetector;
    private TranslateAnimation mHideAction;
    private TranslateAnimation mShowAction;
    private LinearLayout mUsernumLayout;

    /**
     * Room users for the user list and qunshua dialogs. Unlike users, it also keeps entries whose
     * userLevel is -1 or below. Entries are deduplicated by userid, and logout removes them.
     */
    private ArrayList<UserinfoData> mUserinfoListData = new ArrayList<UserinfoData>();

    private WebChargeDialog webChargeDialog;

    private ArrayList<Integer> qunfaUser;

    /**
     * Whether the roombaochang broadcast for the current round has gone out. The first accepted
     * request sets it; the next baochang start resets it together with baochangUserList.
     */
    private boolean baochanginit = false;
    /**
     * Pages for messageViewPager, in tab order.
     */
    private ArrayList<Fragment> messageFragments=new ArrayList<Fragment>();
    private MoreDialog mMoreDialog;

    /**
     * True while the local user is not publishing. It is cleared by jie for the local user, by the
     * local user's paimico and by startPublishSimai. It is set again by fang, by the local user's
     * fangmico and by fangmai's simai branch. The more menu and the lianmai menu show different
     * items by it.
     */
    private boolean paimaiMenuFlag = true;
    /**
     * Whether the current publish was started by startPublishSimai. In that case fangmai stops the
     * local publish itself; otherwise it only sends a fangmai message.
     */
    private boolean isSimaiPublish = false;
    /**
     * Request code used for the joint camera and audio request in the lianmai click;
     * onRequestPermissionsResult opens the lianmai menu for it when granted.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 101;
    private static final int MY_PERMISSIONS_REQUEST_AUDIO = 102;

    /**
     * Chat mode from setChatSwitch. 1 sends a plain message, 2 sends the same with siflag set when
     * a target is chosen, and 3 sends a hanhua message without a target.
     */
    private int chatType = 1;

    /**
     * Time of the last single click on a grid view. A second click within 300 ms of it counts as a
     * double click and swaps that view into the large position.
     */
    private long shuangjiTime = 0;
    private Boolean currentVideoIsFangda = false;
    private int fangdaVideoIndex = 0;
    private VideoPlayerView tempVideoplayerView = null;
    private GridLayout.LayoutParams tempVideoLayoutParams;

    /**
     * Player for effect clips whose URL contains ".mp4?a="; its end listener hides it.
     */
    private GiftVideoView giftVideoView = null;
    /**
     * Player for the other mp4 effects. It is sized to the screen width when a clip reports its
     * size and hidden when playback finishes.
     */
    private TextureVideoPlayer mGiftTextureVideoPlayer = null;


    /**
     * Countdown arc of the repeat-send button. When it reports finishing, the button and the
     * balance label are hidden again.
     */
    private ArcProgressBar mArcProgressBar=null;
    private RelativeLayout mLianjiBtn = null;
    private ImageView mGiftnameImage = null;
    private TextView mGiftNumTxt = null;
    /**
     * Login payload that connectServer builds and signs. The gift socket logs in with the same
     * object. connectServer sets it synchronously before nextStep schedules connectGiftServer, so
     * it is ready when the gift socket connects.
     */
    private JSONObject myuserobj;
    /**
     * Time of the back press that showed the exit toast, 0 until the first press.
     */
    private long firstPressedTime = 0;

    /**
     * Recreated on each baochang click, so its callback and host list start fresh every time.
     */
    private BaochangDialog mBaochangDialog = null;
    /**
     * Hosts offered in the baochang dialog, rebuilt from users on each open.
     */
    private ArrayList<Userdiange> mDiangeUserList = new ArrayList<Userdiange>();
    /**
     * Users on a grid slot, or linked to one, as reported by jie, jielianmai and fmsinitData; fang
     * and fanglianmai each remove one matching entry. The baochang dialog marks hosts found here
     * with type 1.
     */
    private ArrayList<UserinfoData> mGonagmaiUserList = new ArrayList<UserinfoData>();
    private ArrayList<UserinfoData> mSimaiUserList = new ArrayList<UserinfoData>();
    private ArrayList<UserinfoData> mMaixuUserList = new ArrayList<UserinfoData>();
    /**
     * Hidden-mode request from the "yinshen" intent extra. init turns it into userinfo.yinshen
     * only for a nobleLevel of at least 25 or an adminLevel of at least 5.
     */
    private boolean yinshenFlag = false;
    /**
     * Prize strip added to base_layout on the first ernie2 message and reused for later ones.
     */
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
    /**
     * Index of the visible message page, kept by onPageSelected. The clear button empties only
     * that page.
     */
    private int currentPageIndex = 0;
    /**
     * Counts prize marquees so that consecutive ones rotate over three rows 30 dp apart.
     */
    private int marqueeCountNum = 0;
    /**
     * Handler bound to the main thread's looper when the activity is constructed. Results of mp4
     * downloads are posted to it, and onDestroy removes anything still queued.
     */
    private Handler videoHandler = new Handler();
    /**
     * Profile dialog listener, built and registered by the first UserinfoClick that opens the
     * dialog.
     */
    private UserinfoDialog.OnUserinfoDialogListener onUserinfoDialogListener = null;
    /**
     * Slot index the local user publishes on, set by processJie.
     */
    private int publishVideoIndex = 0;
    /**
     * Mute state of the slot the local user publishes on, taken from processJie and from
     * audio_status. While true, a btn_mute_switch click handled by onClick only shows a refusal
     * toast.
     */
    private Boolean isFullMute = false;
    /**
     * Seat mode picked in displayLianmai and read by the lianmai dialog's callback. gongmai passes
     * true/0, vipmai false/2 and querenmai false/1; in the false case the type is sent as the
     * simai value.
     */
    private boolean isFullGongmai = true;
    private int fullMicoType = 0;
    private Boolean isOpenLianmai = false;
    /**
     * The gift dialog calls this after a red envelope is sent. It stores the returned balance,
     * announces the envelope to the room and, for large amounts, also emits a horn on
     * fullservermessage.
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
                // The returned balance replaces the local one first, so the gift panel and the
                // balance label agree before the message goes out.
                userinfo.xiubi = xiubi;
                if (mGiftDialog!=null) {
                    mGiftDialog.setXiubi(xiubi);
                }
                mAccountYue.setText("余额："+xiubi);
                // returnYinshen masks the sender fields when the user is hidden, and then
                // createSign adds the time and hash pair. The same order is used for the other
                // signed payloads here.
                JSONObject returnJson = returnYinshen(jsonObject);
                createSign(returnJson);
                socket.emit("message", returnJson);

                mGiftDialog.hideHongbvao();
                // Amounts of 450000 or more are also announced as a horn on fullservermessage,
                // with a gotoUrl path that leads back to this room's id.
                if (hongbaoCoin>=450000) {
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("type", "horn");
                    jsonObject2.put("idx", userinfo.userID);
                    jsonObject2.put("nickname", userinfo.name);
                    jsonObject2.put("content", "我在" + configData.roomName + "(" + configData.roomID + ")"+"发送了一个大额红包");
                    jsonObject2.put("time", "");
                    jsonObject2.put("showid", userinfo.showid);
                    jsonObject2.put("nobleLevel", userinfo.nobleLevel);
                    // Host fields are added only when the sender is a host, as in the payload the
                    // horn dialog sends.
                    if (userinfo.ishostress == 1) {
                        jsonObject2.put("ishostress", userinfo.ishostress);
                        jsonObject2.put("hostressLevel", userinfo.hostressLevel);
                    }
                    jsonObject2.put("redVIP", userinfo.redVIP);
                    jsonObject2.put("yellowVIP", userinfo.yellowVIP);
                    jsonObject2.put("gotoUrl", "index/room/index/id/" + configData.roomID + "?jian=1");
                    JSONObject return2Json = returnYinshen(jsonObject2);
                    createSign(return2Json);
                    socket.emit("fullservermessage", return2Json);
                }
            }catch (JSONException e) {
            }

        }
    };

    /**
     * Called when the local user has opened an envelope. Nothing happens for a coin amount of 0 or
     * less. Otherwise an optional chat line is sent, a tip view is shown and a qiangdaohongbao
     * line goes to the room.
     */
    private OpenHongbaoInterface mOpenHongbaoInterface = new OpenHongbaoInterface(){
        public void finish(int hongbaoid, Long coinnum, String jsonMessage){
            if (coinnum>0) {
                // jsonMessage is the text the dialog returns for the room. It is sent as an
                // ordinary masked and signed message only when it has text.
                if (!jsonMessage.equals("")){
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", "message");
                        jsonObject.put("userID", userinfo.userID);
                        jsonObject.put("data", jsonMessage);
                        jsonObject.put("name", userinfo.name);
                        jsonObject.put("nobleLevel", userinfo.nobleLevel);
                        jsonObject.put("showid", userinfo.showid);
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
                // The tip view is added 90 dp below the top of base_layout and removes itself
                // through its end listener.
                HongbaoScreenTipVIew mSpecialGiftView = new HongbaoScreenTipVIew(RoomActivity.this);
                mSpecialGiftView.refreshView(msg);
                mSpecialGiftView.setOnGiftEndListener(new GiftMessageItemView.OnGiftEndListener() {
                    @Override
                    public void finish(View view) {
                        base_layout.removeView(view);
                    }
                });
                RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = Utils.dip2px(RoomActivity.this, 90);
                base_layout.addView(mSpecialGiftView, layoutParams);
    
                // A hidden user is announced under shenmi with showid 0, matching what
                // returnYinshen does for other payloads. This object is signed but not passed
                // through returnYinshen.
                msg = userinfo.name + "（" + userinfo.showid + "）抢到"+coinnum+"金币！";
                if (userinfo.yinshen) {
                    msg = userinfo.shenmi + "（0）抢到"+coinnum+"钻石！";
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", "qiangdaohongbao");
                    jsonObject.put("message", msg);
                    createSign(jsonObject);
                    socket.emit("message", jsonObject);
                }catch (JSONException e){
    
                }
    
            }
        }
    };

    /**
     * Message pages call this when an envelope in the chat is tapped. checkCaiInterface then asks
     * the server whether it can still be opened.
     */
    private HongbaoCaiInterface mHongbaoCaiInterface = new HongbaoCaiInterface(){
        @Override
        public void onclick(JSONObject json, int hongbaoid) {
            checkCaiInterface(json, hongbaoid);
        }
    };
    private int verticalMinDistance = 50;
    private int minVelocity = 0;
    /**
     * userID of the simai view request whose dialog is open. Another request from the same user is
     * ignored until the local user answers, which resets it to 0.
     */
    private int prevRequestSimai = 0;
    /**
     * Hosts that already accepted in the current baochang round. onProcessTongyiBaochang skips a
     * host found here, so each host gets at most one gift per round.
     */
    private ArrayList<Integer> baochangUserList = new ArrayList<Integer>();

    private void showNoPermissionTip(String msg){
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_room);

        // initView reads the intent and starts the join check, so the HTTP request is already
        // running when the window flags below are set.
        initView();

        Window window = getWindow();
        // Keeps the screen on while the room is open.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // setStatusBarColor exists from API 21; this check admits only levels above LOLLIPOP.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            //设置状态栏黑色
            window.setStatusBarColor(Color.BLACK);
        }

    }

    private boolean searchUserList(ArrayList<UserinfoData> userList, int userid){
        // Linear scan for a user whose userid or userID equals the given id, so lists filled from
        // either id field match. It serves the gongmai list and simaiUsers.
        for (int i=0;i<userList.size();i++){
            if (userList.get(i).userid == userid || userList.get(i).userID == userid){
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        //聊天
        messageViewPager = (ViewPager) findViewById(R.id.contentViewpager);
        messageTabLayout = (TabLayout) findViewById(R.id.contentTabs);
        // Five separate page instances. initEvent later gives four of them the profile and
        // envelope listeners; the horn page gets none.
        publicMessagePageFragment = new RoomMessagePageFragment();
        privateMessagePageFragment = new RoomMessagePageFragment();
        linMessagePageFragment = new RoomMessagePageFragment();
        hornMessagePageFragment = new RoomMessagePageFragment();
        liwuMessagePageFragment = new RoomMessagePageFragment();
        // Added in the same order as the tab titles below. onPageSelected, the clear button and
        // the pager adapter all rely on that order.
        messageFragments.add(publicMessagePageFragment);
        messageFragments.add(privateMessagePageFragment);
        messageFragments.add(linMessagePageFragment);
        messageFragments.add(liwuMessagePageFragment);
        messageFragments.add(hornMessagePageFragment);
        messageTabLayout.setTabGravity(TabLayout.GRAVITY_FILL); //设置GRAVITY_FILL；默认为：GRAVITY_FILL
        messageTabLayout.setTabMode(TabLayout.MODE_FIXED); //设置MODE_FIXED
        messageTabLayout.addTab(messageTabLayout.newTab().setText("公聊"));
        messageTabLayout.addTab(messageTabLayout.newTab().setText("私聊"));
        messageTabLayout.addTab(messageTabLayout.newTab().setText("公告"));
        messageTabLayout.addTab(messageTabLayout.newTab().setText("礼物"));
        messageTabLayout.addTab(messageTabLayout.newTab().setText("喇叭"));
        messagePagerAdapter = new GiftfragmentPagerAdapter(getSupportFragmentManager(), messageFragments);
        ArrayList<String> tabs = new ArrayList<>();
        tabs.add("公聊");
        tabs.add("私聊");
        tabs.add("公告");
        tabs.add("礼物");
        tabs.add("喇叭");
        // The adapter's titles are what the tabs end up showing: setupWithViewPager removes the
        // tabs added above and builds new ones from the adapter's page titles.
        messagePagerAdapter.setPageTitles(tabs);
        messageViewPager.setAdapter(messagePagerAdapter);
        messageViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Remembered for the clear button; the newly shown page is then scrolled to its
                // last message.
                currentPageIndex = position;
                switch (position) {
                    case 0:
                        publicMessagePageFragment.toScroolBotton();
                        break;
                    case 1:
                        privateMessagePageFragment.toScroolBotton();
                        break;
                    case 2:
                        linMessagePageFragment.toScroolBotton();
                        break;
                    case 3:
                        liwuMessagePageFragment.toScroolBotton();
                        break;
                    case 4:
                        hornMessagePageFragment.toScroolBotton();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        messageViewPager.setCurrentItem(0);
        messageTabLayout.setupWithViewPager(messageViewPager);


        giftScrollView = (ScrollView) findViewById(R.id.gift_scrollview);
        hostressImg = (ImageView) findViewById(R.id.hostress_img);

        Bundle b = this.getIntent().getExtras();
        // A missing extras bundle or a non-numeric "roomid" throws here, before any request is
        // made.
        roomid = Integer.parseInt(b.getString("roomid"));
        yinshenFlag = b.getBoolean("yinshen");

        // checkJoin only starts the request. getData, and everything that needs room data, runs
        // from its reply.
        checkJoin();

        sendBtn = (Button) findViewById(R.id.btn_send);
        sendBtn.setOnClickListener(this);

        lv_input = (RelativeLayout) findViewById(R.id.lv_input);
        lv_room_btn = (LinearLayout) findViewById(R.id.lv_room_btn);
        tv_chat = (TextView) findViewById(R.id.tv_chat);
        tv_chat.setOnTouchListener(this);
        mJiangchiText = (TextView) findViewById(R.id.tv_jiangchi);
        mOpenJiangBtn = (Button) findViewById(R.id.btn_openjiang);
        mOpenJiangBtn.setOnClickListener(this);
        mYaoshiText = (TextView) findViewById(R.id.tv_yaoshi);
        mSharedBtn = (ImageView) findViewById(R.id.iv_share);
        mSharedBtn.setOnClickListener(this);

        edittext_chat = (EditText) findViewById(R.id.edittext_chat);

        // 设置监听
        base_layout = (RelativeLayout) findViewById(R.id.base_layout);
        // onLayoutChange watches this layout's bottom edge to tell when the soft keyboard opens or
        // closes.
        base_layout.addOnLayoutChangeListener(this);
        // 获取屏幕高度
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = getWindowManager();
        wm.getDefaultDisplay().getMetrics(metric);
        int screenHeight = metric.heightPixels;

        mFollowBtn = (TextView) findViewById(R.id.tv_follow);
        mOpenGuard = (ImageView) findViewById(R.id.img_open_room_guard);
        mOpenGuard.setOnClickListener(this);

        mOpenGuard.setVisibility(View.GONE);

        // e.g. a 2400 px tall display gives 480 px; onLayoutChange needs a bigger jump than that
        // to switch the input row.
        mKeyHeight = screenHeight / 5;

        tv_num = (TextView) findViewById(R.id.tv_num);

        userRecyclerView = (RecyclerView) findViewById(R.id.user_recyclerview);
        simaiUserRecyclerView = (RecyclerView) findViewById(R.id.simai_user_recyclerview);

        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);

        mGiftBtn = (ImageView) findViewById(R.id.iv_gift);
        mGiftBtn.setOnClickListener(this);

        mDisplayGiftView = (LinearLayout) findViewById(R.id.display_gift_view);
        // Created here and added over the whole window below. loadSVGA draws every swf or svga
        // effect into it.
        svgaImageView = new SVGAImageView(this);

        mChatSelector = (RelativeLayout) findViewById(R.id.chat_selector);
        mChatSelector.setOnTouchListener(this);

        mLianmaiBtn = (ImageView) findViewById(R.id.iv_lianmai);
        mLianmaiBtn.setOnClickListener(this);

        mJiangchiLayout = (LinearLayout) findViewById(R.id.jiangchi_layout);
        mJiangchiLayout.setVisibility(View.GONE);

        mMoreMenuBtn = (ImageView) findViewById(R.id.btn_more_menu);
        mMoreMenuBtn.setOnClickListener(this);

        mSimaiBtn = (Button) findViewById(R.id.btn_simai);
        mSimaiLayout = (LinearLayout) findViewById(R.id.simai_list_layout);
        mSimaiBtn.setOnClickListener(this);

        mSimaiBtn.setVisibility(View.GONE);

        mArcProgressBar = (ArcProgressBar) findViewById(R.id.arc_progress_bar);
        // The arc's finish callback ends the repeat-send window: the button and balance label that
        // displayArcProgress made visible are hidden again.
        mArcProgressBar.setOnGiftTimeListener(new RoomItemEvent.OnGiftTimeListener() {
            @Override
            public void onFinished() {
                mLianjiBtn.setVisibility(View.GONE);
                mAccountYue.setVisibility(View.GONE);
            }
        });
        mArcProgressBar.setProgressColor(Color.parseColor("#FE7203"));
        mLianjiBtn = (RelativeLayout) findViewById(R.id.btn_lianji);
        mLianjiBtn.setVisibility(View.GONE);
        mLianjiBtn.setOnClickListener(this);

        mGiftnameImage = (ImageView) findViewById(R.id.img_giftname);
        mGiftNumTxt = (TextView) findViewById(R.id.tv_gift_num);

        // MATCH_PARENT on both sides, so the SVGA animation covers the whole window
        // above the room content.
        addContentView(svgaImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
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
        // Each effect plays once.
        svgaImageView.setLoops(1);

        userinfoClick = new UserinfoClick();


        // Runs after roomid was read from the intent, so the history entry names this room.
        saveHistory();// 保存播放记录

        userRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // 滑到列表末尾时请求用户列表
                if (recyclerView.computeHorizontalScrollExtent() + recyclerView.computeHorizontalScrollOffset() >= recyclerView.computeHorizontalScrollRange()) {
                    // Extent plus offset reaching the range means the strip is scrolled to its
                    // end, e.g. extent 1080, offset 920, range 2000. One more inituserlist page is
                    // then requested, as long as pages still come back full.
                    if (requestUserListFlag) {
                        JSONObject msg = new JSONObject();
                        try {
                            msg.put("type", "inituserlist");
                        } catch (JSONException e) {
                        }
                        createSign(msg);
                        socket.emit("message", msg);
                    }
                }

            }

        });

        mMusicControl = (MusicControl) findViewById(R.id.music_control);
        // Handles the three buttons inside the music control. Closing it hides the control, stops
        // BGM on the pusher and clears mBGMFlag.
        mMusicControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_music_change:
                        openMusicList();
                        break;
                    case R.id.btn_music_effect:
                        openEqSetting();
                        break;
                    case R.id.btn_music_close:
                        mMusicControl.setVisibility(View.GONE);
                        mLivePublish.getAlivcLivePusher().stopBGMAsync();
                        mBGMFlag = false;
                        break;
                }
            }
        });

        mUsernumLayout = (LinearLayout) findViewById(R.id.layout_usernum);
        mUsernumLayout.setOnClickListener(this);

        mGameListBtn = (ImageView) findViewById(R.id.iv_gone);
        mGameListBtn.setOnClickListener(this);

        mAccountYue = (TextView) findViewById(R.id.tv_yue);
        mAccountYue.setVisibility(View.GONE);

        // dispatchTouchEvent feeds every event to this detector, so it must exist before the first
        // touch.
        initGesture();
        //推荐人员
        userAdapter = new UserAdapter(this, users);
        // Horizontal strip of room users; the userlist and joinuser handlers append to users and
        // call notifyItemInserted on this adapter.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        userRecyclerView.setLayoutManager(layoutManager);
        userRecyclerView.setAdapter(userAdapter);
        userRecyclerView.addItemDecoration(new SpaceMessageItemDecoration(Utils.dip2px(this, 4), 1));

        //私麦人员
        simaiUserAdapter = new UserAdapter(this, simaiUsers);
        // Vertical simai list; addSimaiUser appends and notifies this adapter.
        LinearLayoutManager simailayoutManager = new LinearLayoutManager(getApplicationContext());
        simailayoutManager.setOrientation(RecyclerView.VERTICAL);
        simaiUserRecyclerView.setLayoutManager(simailayoutManager);
        simaiUserRecyclerView.setAdapter(simaiUserAdapter);
        simaiUserRecyclerView.addItemDecoration(new SpaceMessageItemDecoration(Utils.dip2px(this, 4), 4));


        giftVideoView = (GiftVideoView) findViewById(R.id.gift_video_view);
        giftVideoView.setAlphaMode(AlphaMode.LeftAlphaRightColor);
        // Hidden again as soon as a clip ends.
        giftVideoView.setOnVideoEndedListener(new GiftVideoView.OnVideoEndedListener() {
            @Override
            public void onVideoEnded() {
                giftVideoView.setVisibility(View.GONE);
            }
        });

        mGiftTextureVideoPlayer = (TextureVideoPlayer) findViewById(R.id.gift_video_player);
        mGiftTextureVideoPlayer.setVideoMode(2);
        mGiftTextureVideoPlayer.setOnVideoPlayingListener(new TextureVideoPlayer.OnVideoPlayingListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                // Width becomes the screen width and height keeps the clip's ratio. A 720x1280
                // clip on a 1080 px screen gets 1080 / 720 * 1280 = 1920.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mGiftTextureVideoPlayer.getLayoutParams();
                layoutParams.width = getResources().getDisplayMetrics().widthPixels;
                layoutParams.height = (int) ((float) layoutParams.width / width * height);
            }

            @Override
            public void onPlaying(int duration, int position) {
                Log.e("room", "playing_总时长：" + duration + ",播放进度:" + position);
            }

            @Override
            public void onPlayingFinish() {
                mGiftTextureVideoPlayer.setVisibility(View.GONE);
            }

            @Override
            public void onTextureDestory() {
                // The player is stopped when its texture goes away.
                if (mGiftTextureVideoPlayer != null) {
                    mGiftTextureVideoPlayer.stop();
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onRestart() {
            }
        });
    }

    private void checkJoin() {
        // Sends the device sign and the room id. A reply whose "code" is not "000000" shows its
        // "info" text and finishes the activity. A blank reply or unparsable JSON falls through to
        // getData, the same as a success.
        GetHttpTask postImage = new GetHttpTask(this);
        DeviceUtils deviceUtils = new DeviceUtils(this);
        String postString = "uuid=" + deviceUtils.getPhoneSign() + "&roomid=" + roomid + "&r=" + Math.random();
        String strurl = "https://www.live-host.example/mobile/appinterface/checkJoinRoom";
        postImage.execute(strurl, postString);
        // The listener is set right after execute; its onGetCode is where loading continues.
        postImage.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetBitmap(Bitmap bitmap) {
            }

            @Override
            public void onGetCode(String code) {
                if (!code.trim().equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(code.trim());
                        String resscode = jsonObject.getString("code");
                        if (!resscode.equals("000000")) {
                            String info = jsonObject.getString("info");
                            Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }
                    } catch (JSONException e) {
                    }
                }
                getData();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The gesture detector sees every event before normal dispatch.
        mGestureDetector.onTouchEvent(event);
        // On a finger down, a touch outside the input band while an EditText has focus toggles the
        // soft keyboard. The event is then dispatched normally.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        // Events the window does not consume go to onTouchEvent, which defers to the default.
        return onTouchEvent(event);
    }

    /**
     * 判断是否需要隐藏软键盘
     *
     * @param v
     * @param event
     * @return true：隐藏 false 显示
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // True only when the focused view is an EditText and the touch lies outside the band from
        // mInputLayout's top to its bottom in window coordinates, across the full display width.
        // With the input at y 1600 and 150 px tall, a touch at y 1700 keeps the keyboard and one
        // at y 900 hides it. mInputLayout is assigned in init.
        if (v != null && (v instanceof EditText)) {
            //获取当前控件的位置(左边界,上边界)
            int[] leftTop = {0, 0};
            mInputLayout.getLocationInWindow(leftTop);
            int top = leftTop[1];
            //获取当前控件的底部边界高度(其实也就是距离整个屏幕的顶部距离)
            int bottom = top + mInputLayout.getHeight();
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = getWindowManager();
            wm.getDefaultDisplay().getMetrics(metrics);
            int right = metrics.widthPixels;
            //点击点在当前范围区域之外
            // 点击的是输入框区域，保留点击EditText的事件
            return !(event.getX() > 0 && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    public void onBackPressed() {

        // Two presses within 2000 ms leave the room. The first press, or one after a longer gap,
        // only shows the toast and restarts the window. Presses at 0 and 1500 ms exit; presses at
        // 0 and 2500 ms show the toast twice.
        if (firstPressedTime == 0 ||
                System.currentTimeMillis() - firstPressedTime >= 2 * 1000){
            Toast.makeText(getApplicationContext(), "再按一次退出房间", Toast.LENGTH_SHORT).show();
            firstPressedTime = System.currentTimeMillis();
        }else{
            super.onBackPressed();
        }
    }

    private void systemMsg(String msg){
        // Adds a local systemmsg line to the public page only; nothing is sent to the server.
        JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("type","systemmsg");
            msgObj.put("message",msg);
            publicMessagePageFragment.addMessage(msgObj);
        } catch (JSONException e) {

        }
    }

    @Override
    public void onClick(View view) {
        // Handles views in the activity and also in MoreDialog and RoomLianmaiDialog, which are
        // given this as their click listener, so ids from those dialogs' layouts appear here too.
        switch (view.getId()) {
            case R.id.iv_share:{
                showShare();
            }
            break;
            case R.id.btn_openjiang: {
                openJiang();
            }
            break;

            case R.id.iv_gift: {
                // openGiftPanel creates the dialog on first use and refreshes its user and target
                // each time, so it has to run before show.
                openGiftPanel();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                //Fade animation
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                mGiftDialog.show(transaction,"df");
            }
            break;

            case R.id.btn_bangdan: {
                //榜单
                RoomDayRankDialog dialog = new RoomDayRankDialog();
                // Room number from room data, not the intent value.
                dialog.roomid = configData.roomID;
                dialog.show(getSupportFragmentManager(),"room");
            }
            break;

            case R.id.btn_hongbao: {
                //红包记录
                HongbaoRecordDialog dialog = new HongbaoRecordDialog();
                // roomtype 1, the same value openGiftPanel gives GiftDialog.
                dialog.roomtype = 1;
                dialog.roomid = configData.roomID;
                dialog.show(getSupportFragmentManager(),"room");
                dialog.setOnItemClickListener(new RoomItemEvent.OnHongbaoRecordClickListener() {
                    @Override
                    public void onItemClick(View view, JSONObject obj) {
                        try {
                            int hongbaoid = obj.getInt("hongbaoid");
                            // A tapped record is checked the same way as an envelope tapped in
                            // chat.
                            checkCaiInterface(obj,hongbaoid);
                        } catch (JSONException e) {

                        }

                    }
                });
            }
            break;

            case R.id.btn_laba: {
                //喊话窗口
                RoomSendHornDialog dialog = new RoomSendHornDialog();
                dialog.userid = userinfo.userid;
                dialog.roomid = roomid;
                // VIPs and admins above level 2 get 50 through setZishu, others 10. init uses the
                // same split for the chat box, with limits of 200 and 10.
                if(userinfo.yellowVIP > 0 || userinfo.redVIP > 0 || userinfo.adminLevel > 2){
                    dialog.setZishu(50);
                }else{
                    dialog.setZishu(10);
                }
                dialog.show(getSupportFragmentManager(),"room");
                dialog.setOnHornListener(new RoomItemEvent.OnHornListener() {
                    @Override
                    public void onSend(String message,Long giftid,Boolean tiaozhuan) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("type","horn");
                            data.put("nickname",userinfo.name);
                            data.put("idx",userinfo.userid);
                            data.put("content",message);
                            data.put("time","00:00");
                            data.put("showid",userinfo.showid);
                            data.put("nobleLevel",userinfo.nobleLevel);
                            if (userinfo.ishostress == 1){
                                data.put("ishostress",1);
                                data.put("hostressLevel",userinfo.hostressLevel);
                            }

                            // Only one VIP field is sent, with red taking precedence over yellow.
                            if (userinfo.redVIP != 0) {
                                data.put("redVIP", userinfo.redVIP);
                            } else if (userinfo.yellowVIP != 0) {
                                data.put("yellowVIP", userinfo.yellowVIP);
                            }

                            // When asked for, gotoUrl points at this room by the intent room id.
                            if(tiaozhuan){
                                data.put("gotoUrl","/index/room/index/id/"+RoomActivity.this.roomid);
                            }
                            JSONObject destData = returnYinshen(data);
                            createSign(destData);

                            // Horns go out on fullservermessage rather than message.
                            socket.emit("fullservermessage",destData);

                        } catch (JSONException e) {

                        }

                    }
                });
                dialog.displayPrice(configData.hornPrice);
            }
            break;

            case R.id.btn_lianji:
                // The arc is set to 0, given a 5000 ms duration and set to 500, and then the
                // dialog sends the selected gift again. The finish callback from initView hides
                // the button once the arc is done.
                mArcProgressBar.setProgress(0.0F);
                mArcProgressBar.setAnimatorDuration(5000L);
                mArcProgressBar.setProgress(500.0F);
                mGiftDialog.startSendGift();
                break;
            case R.id.iv_close:
                finish();
                break;
            // The chat mode buttons map to 1, 2 and 3; see setChatSwitch.
            case R.id.btn_gongliao_switch:
                setChatSwitch(1);
                break;
            case R.id.btn_siliao_switch:
                setChatSwitch(2);
                break;
            case R.id.btn_lin_switch:
                setChatSwitch(3);
                break;
            case R.id.btn_more_menu:{
                displayMoreMenu();
            }
            break;
            case R.id.btn_mute_switch:{
                // Only a refusal toast while the slot is muted; otherwise this click does nothing
                // here.
                if(isFullMute){
                    Toast.makeText(RoomActivity.this,"您无权设置",Toast.LENGTH_LONG).show();
                }

            }break;

            case R.id.iv_lianmai:{
                // Camera and microphone must both be granted before the lianmai menu opens.
                // Otherwise both are requested under MY_PERMISSIONS_REQUEST_CAMERA, and
                // onRequestPermissionsResult opens the menu. Below API 23 a missing permission
                // leaves the tap without effect.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this,
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        ActivityCompat.requestPermissions(RoomActivity.this, new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_REQUEST_CAMERA);
                } else{
                    displayLianmaiMenu();//! 这里打开连麦界面
                }
            }break;

            case R.id.iv_gone:{


                GameListDialog  dialog = new GameListDialog();
                dialog.show(getSupportFragmentManager(),"room");

            }break;

            case R.id.btn_simai:{
                mSimaiLayout.setVisibility(View.VISIBLE);            }
            break;

            case R.id.btn_vipmai:
                // The seat buttons differ only in the mode passed to displayLianmai: vipmai
                // false/2, gongmai true/0, querenmai false/1.
                displayLianmai(false,2);

                break;
            case R.id.btn_gongmai:
                displayLianmai(true,0);

                break;
            case R.id.btn_querenmai:
                displayLianmai(false,1);
                break;

            case R.id.btn_fangmai:
                // fangmai chooses between leaving a simai publish and sending a plain fangmai.
                fangmai();
                break;
            case R.id.btn_qingping:{

                // Clears only the visible page, by the index onPageSelected stored.
                if(currentPageIndex == 0){
                    publicMessagePageFragment.clearAllMessage();
                }else if(currentPageIndex == 1){
                    privateMessagePageFragment.clearAllMessage();
                }else if(currentPageIndex == 2){
                    linMessagePageFragment.clearAllMessage();
                }else if(currentPageIndex == 3){
                    liwuMessagePageFragment.clearAllMessage();
                }else if(currentPageIndex == 4){
                    hornMessagePageFragment.clearAllMessage();
                }
            }break;

            case R.id.btn_send:{
                sendMessage();
            }break;

            case R.id.iv_seting:{
                // Camera settings need a publisher with a pusher, which exist only after
                // initLivePublisher.
                if(mLivePublish == null || mLivePublish.getAlivcLivePusher() == null)return;
                // Built once. Its listener reaches the pusher through mLivePublish at click time,
                // so it follows the current publisher.
                if(dialogCameraController == null){
                    dialogCameraController = new RoomFunctionalDialog(RoomActivity.this);
                    dialogCameraController.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.btn_cameraswitch:
                                    // The flash support flag is read again 500 ms after the
                                    // switch, from the camera then in use. A RuntimeException from
                                    // the switch ends the action without a message.
                                    RoomActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                mLivePublish.getAlivcLivePusher().switchCamera();
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dialogCameraController.setIsSupportFlag(mLivePublish.getAlivcLivePusher().isCameraSupportFlash());
                                                    }
                                                }, 500);
                                            } catch (RuntimeException e) {
                                                return;
                                            }

                                        }
                                    });
                                    break;
                                case R.id.btn_setbeauty:
                                    PushBeautyDialog dialog = PushBeautyDialog.newInstance(SharedPreferenceUtils.isBeautyOn(RoomActivity.this));
                                    dialog.setAlivcLivePusher(mLivePublish.getAlivcLivePusher());
                                    dialog.show(getSupportFragmentManager(), "beauty");

                                    break;
                                case R.id.btn_beauty:
                                    RoomActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // The button's selected state is the new setting; it
                                            // is saved to preferences and applied to the pusher.
                                            SharedPreferenceUtils.setBeautyOn(getApplicationContext(), view.isSelected());
                                            mLivePublish.getAlivcLivePusher().setBeautyOn(view.isSelected());
                                        }
                                    });
                                    break;
                                case R.id.btn_flash:
                                    RoomActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Flash changes only when the current camera reports
                                            // flash support. The button status is updated first,
                                            // and then the pusher takes the button's selected
                                            // state.
                                            if (mLivePublish.getAlivcLivePusher().isCameraSupportFlash()) {
                                                dialogCameraController.setFlashBtnStatus();;
                                                mLivePublish.getAlivcLivePusher().setFlash(view.isSelected());
                                            }
                                        }
                                    });

                                    break;
                                case R.id.btn_mirror:
                                    RoomActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            mLivePublish.getAlivcLivePusher().setPushMirror(view.isSelected());
                                        }
                                    });
                                    break;
                                case R.id.btn_sing:
                                    openMusicList();
                                    break;
                                case R.id.btn_mute_switch:
                                    // The pusher is muted when the button is not selected.
                                    mLivePublish.getAlivcLivePusher().setMute(!view.isSelected());
                                    break;
                                default:

                                    break;
                            }
                        }});
                }

                // Passed to the dialog as text.
                dialogCameraController.showid = ""+userinfo.showid;
                dialogCameraController.show();
            }
            break;

            case R.id.btn_baochang:{

                // The dialog is recreated on every click, so its callback and host list start
                // fresh.
                if(mBaochangDialog != null){
                    mBaochangDialog.dismiss();
                    mBaochangDialog = null;
                }
                if(mBaochangDialog == null){
                    mBaochangDialog = new BaochangDialog();
                    mBaochangDialog.myuserid = userinfo.userid;
                    mBaochangDialog.setLayoutID(R.layout.dialog_baochang);
                    mBaochangDialog.setOnBaochangInterface(new BaochangDialog.OnBaochangInterface() {
                        @Override
                        public void start(Gift gift, ArrayList<Integer> toUserList, int giftNum , String msg) {
                            // The balance check costs each gift at 1000000 per unit for every
                            // selected host. For example, 2 gifts to 3 hosts needs 2*1000000*3 =
                            // 6000000. The product is long arithmetic, so large counts don't wrap
                            // before the comparison.
                            if (userinfo.xiubi < giftNum*1000000L*toUserList.size()){
                                Toast.makeText(getApplicationContext(),"您的账户余额不足",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Checks run in the order balance, 5-minute gap, empty selection. With
                            // no host selected the balance product is 0, so the gap check or the
                            // empty-list toast decides.
                            if(System.currentTimeMillis() - baochangJiangeTime < 5*60*1000){
                                Toast.makeText(getApplicationContext(),"包场功能至少间隔5分钟", Toast.LENGTH_LONG).show();
                                return;
                            }
                            if(toUserList.size() <= 0){
                                Toast.makeText(getApplicationContext(),"请至少选择一位主播", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // The gap starts only once every check has passed.
                            baochangJiangeTime = System.currentTimeMillis();
                            //发包场提示
                            JSONObject data = new JSONObject();
                            // First a public baochangtishi line carrying the request text, then
                            // one private qingqiubaochang per selected host.
                            try {
                                data.put("type","baochangtishi");
                                data.put("name", userinfo.name);
                                data.put("showid", userinfo.showid);
                                data.put("yaoqiu", msg);
                            } catch (JSONException e) {

                            }
                            JSONObject destData = returnYinshen(data);
                            JSONObject resultData = createSign(destData);

                            socket.emit("message",resultData);

                            //发送包场请求
                            for(int i = 0 ; i<toUserList.size() ; i++){
                                // Each request goes to one host id with siflag set; returnYinshen
                                // masks the sender before signing.
                                JSONObject data2 = new JSONObject();
                                try {
                                    data2.put("type","qingqiubaochang");
                                    data2.put("userID", userinfo.userID);
                                    data2.put("name", userinfo.name);
                                    data2.put("showid", userinfo.showid);

                                    data2.put("touserid", toUserList.get(i));
                                    data2.put("yaoqiu", msg);
                                    data2.put("siflag", true);
                                    data2 = returnYinshen(data2);
                                } catch (JSONException e) {

                                }
                                JSONObject resultData2 = createSign(data2);

                                socket.emit("message",resultData2);
                            }

                            // A new round starts: the next accepted request broadcasts
                            // roombaochang again, and every host may be gifted once more.
                            baochanginit = false;
                            baochangUserList.clear();
                            systemMsg("【系统提示】您已向主播发出了包场请求，等待主播确认！");
                        }
                    });

                }

                    // Offers every host in users except the local user. A host gets type 1 when on
                    // the gongmai list, 2 when in simaiUsers, and 0 otherwise.
                    mDiangeUserList.clear();
                    for(int i = 0 ; i < users.size() ;i++){
                        if(users.get(i).ishostress == 1 && users.get(i).userid != userinfo.userid){


                            Userdiange diange = new Userdiange();
                            diange.showid = users.get(i).showid;
                            diange.name = users.get(i).name;
                            diange.userid = users.get(i).userid;
                            if(searchUserList(mGonagmaiUserList  , users.get(i).userid)){
                                diange.type = 1;
                            }else if(searchUserList(simaiUsers  , users.get(i).userid)){
                                diange.type = 2;
                            }else{
                                diange.type = 0;
                            }
                            mDiangeUserList.add(diange);
                        }

                    }
                    mBaochangDialog.setData(mDiangeUserList);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    mBaochangDialog.show(transaction,"diange");

            }break;
            case R.id.layout_usernum:{
                // Recreated each time, so it shows the current room and simai lists.
                if(userListDialog != null){
                    userListDialog.dismiss();
                    userListDialog = null;
                }
                if(userListDialog == null){

                    userListDialog = new UserListDialog();
                    userListDialog.setUserinfoDataList(mUserinfoListData,simaiUsers);
                    userListDialog.setOnCItemClickListener(userinfoClick);
                    userListDialog.setOnViewSimaiListener(new OpenSimaiClick());
                    userListDialog.setupView();
                }
                userListDialog.show(getSupportFragmentManager(),"room");
            }
            break;
            case R.id.img_open_room_guard:
                //守护
                OpenGuardDialog openGuardDialog = new OpenGuardDialog();
                // Room buttons stay hidden while the guard dialog is open and come back when it is
                // dismissed.
                openGuardDialog.roomid = roomid;
                openGuardDialog.show(getSupportFragmentManager(),"room");
                lv_room_btn.setVisibility(View.GONE);
                openGuardDialog.setOnDismissListener(new GiftDialog.OnDismissListener() {
                    @Override
                    public void onDialogDismiss() {
                        lv_room_btn.setVisibility(View.VISIBLE);
                    }
                });
                break;

            case R.id.tv_follow:
                // addFollow toggles the follow state by the button's current label.
                addFollow();
                break;
            default:

                break;
        }
    }

    private void displayArcProgress(Gift gift, int giftnum) {
        // Shows the repeat-send button with the gift count, its icon cropped to a circle, and the
        // balance label, then sets the arc to 500.
        mGiftNumTxt.setText("X" + giftnum);
        mLianjiBtn.setVisibility(View.VISIBLE);
        mAccountYue.setVisibility(View.VISIBLE);
        Glide.with(this)
            .load("https://www.live-server.example" + gift.icon)//加载图片
            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
            .into(mGiftnameImage);//填入的ImageView对象

        mArcProgressBar.setProgress(500);
    }

    private void addFollow() {
        String action = "";
        // A label of "-" means the room is followed, so the request removes it; any other label
        // adds it. On status 1 the label flips between "-" and "+".
        if (this.mFollowBtn.getText().equals("-")) {
            action = "del";
        } else {
            action = "add";
        }

        String sendData = "roomid=" + roomid + "&action=" + action;
        GetHttpTask getHttpTask = new GetHttpTask(this);
        getHttpTask.execute("https://www.live-server.example" + "/index/room/favoriteadmin", sendData);
        getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        if (mFollowBtn.getText().equals("-")) {
                            mFollowBtn.setText("+");
                        } else {
                            mFollowBtn.setText("-");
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

    private void openCharge() {
        // One charge dialog is reused; a request while it is visible is ignored.
        if (this.webChargeDialog == null) {
            this.webChargeDialog = new WebChargeDialog();
        }
        if (!this.webChargeDialog.isVisible()) {
            this.webChargeDialog.url = "https://www.live-server.example" + "/mobile/pay.html";
            Log.e("room", "webcharge" + this.webChargeDialog.url);
            this.webChargeDialog.title = getString(R.string.homepage_account);
            this.webChargeDialog.show(getSupportFragmentManager(), "room");
        }
    }

    private void openGiftPanel() {

        // Returns without building the dialog until room data has set userinfo.
        if (this.userinfo == null) {
            return;
        }

        // One-time setup of the gift dialog; the listeners below stay attached for the activity's
        // life.
        if (this.mGiftDialog == null) {
            this.mGiftDialog = new GiftDialog();
            this.mGiftDialog.roomtype = 1;
            this.mGiftDialog.userid = userinfo.userid;
            this.mGiftDialog.setOnHongbaoInterface(mHongbaoInterface);
            this.mGiftDialog.setSocket(this.giftSocket);
            this.mGiftDialog.displayChatting();

            this.mGiftDialog.setRoomid(this.roomid);

            this.mGiftDialog.setOnClickSendGiftListener(new RoomItemEvent.OnClickSendGiftListener() {
                @Override
                public void onSendClick(Gift gift, int giftnum) {
                    // With Config.isdisplayLianji set, each send shows the repeat-send button and
                    // closes the panel.
                    if (Config.isdisplayLianji) {
                        displayArcProgress(gift, giftnum);
                        mGiftDialog.dismiss();
                    }
                }
            });

            this.mGiftDialog.setonGiftResultListener(new GiftDialog.onGiftResultListener() {
                @Override
                public void onSendResult(String result) {
                    // Every send result is processed first; in a qunshua run it also moves on to
                    // the next target.
                    processResultGift(result);
                    if (mGiftDialog != null) {
                        mGiftDialog.setSendFlag(true);
                        if (mGiftDialog.isQunfa) {
                            // With 3 targets, start sends to index 0, result 1 sends to index 1
                            // and result 2 to index 2. Result 3 brings qunfaJishu to 3, which ends
                            // the run and reenables the qunshua dialog. Each next send waits 30 ms
                            // first.
                            qunfaJishu ++;

                            //群发结束
                            if (qunfaUser == null || qunfaJishu >= qunfaUser.size()) {
                                if (qunshuaGiftDialog != null) {
                                    qunshuaGiftDialog.setQunfaFlag(true);
                                }
                            }
                            else {
                                try {
                                    Thread.sleep(30);
                                } catch (InterruptedException e) {
                                }
                                mGiftDialog.qunshua(qunfaGiftNum, qunfaGift, qunfaUser.get(qunfaJishu));
                            }
                        }
                    }

                }
            });

            this.mGiftDialog.setOnDismissListener(new GiftDialog.OnDismissListener() {
                @Override
                public void onDialogDismiss() {
                    lv_room_btn.setVisibility(View.VISIBLE);
                }
            });
            // The qunshua dialog is recreated on each open and filled with the current room users.
            this.mGiftDialog.setOnQunshuaInterface(new GiftDialog.OpenQunshuaListener() {
                @Override
                public void open() {
                    //QunShua
                    if (qunshuaGiftDialog != null) {
                        qunshuaGiftDialog.dismiss();
                        qunshuaGiftDialog = null;
                    }

                    if (qunshuaGiftDialog == null) {
                        qunshuaGiftDialog = new QunshuaGiftDialog();
                        qunshuaGiftDialog.myuserid = userinfo.userid;
                        qunshuaGiftDialog.setLayoutID(R.layout.dialog_qunshua_gift);
                        qunshuaGiftDialog.setOnQunshuaListener(new QunshuaGiftDialog.OnQunshuaInterface() {
                            @Override
                            public void start(Gift gift, ArrayList<Integer> userlist, int num) {
                                // A run starts at the first target, and the qunshua dialog is
                                // disabled until the result chain ends.
                                qunfaJishu = 0;
                                qunfaGift = gift;
                                qunfaGiftNum = num;
                                qunfaUser = userlist;
                                mGiftDialog.qunshua(num, gift, qunfaUser.get(qunfaJishu));
                                qunshuaGiftDialog.setQunfaFlag(false);
                            }
                        });

                    }

                    qunshuaGiftDialog.setData(mUserinfoListData);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    qunshuaGiftDialog.show(transaction, "qunshua");
                }
            });
        }

        // Refreshed on every open: the current user data, the preset target and a cleared zengyan
        // text.
        this.mGiftDialog.userinfoData = this.userinfo;
        this.mGiftDialog.setChattingSpinner(this.selectGiftUser);

        this.mGiftDialog.zengyanMessage = "";
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching the chat label opens the input; the gesture detector's result is returned in
        // both cases.
        if (v.getId() == R.id.tv_chat) {
            this.displayInputMode();
        }
        return mGestureDetector.onTouchEvent(event);
    }

    private void displayInputMode()
    {
        // Gives focus, puts the cursor after the existing text and then toggles the soft keyboard.
        edittext_chat.setFocusable(true);
        edittext_chat.setFocusableInTouchMode(true);
        edittext_chat.requestFocus();
        edittext_chat.findFocus();
        edittext_chat.setSelection(edittext_chat.getText().length());

        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void hideInput() {
        // Hides the soft keyboard through the decor view's window token when the decor view
        // exists.
        InputMethodManager imm = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
        View v = getWindow().peekDecorView();
        if(null != v){
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        //键盘弹起
        if (bottom != 0 && oldBottom != 0 && oldBottom - bottom > mKeyHeight) {
            lv_input.setVisibility(View.VISIBLE);
            lv_room_btn.setVisibility(View.GONE);
        }
        //键盘收缩
        else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > mKeyHeight)) {
            lv_input.setVisibility(View.GONE);
            lv_room_btn.setVisibility(View.VISIBLE);
        }
    }

    private void getData() {
        // The reply is XML and goes to this activity's onGetCode.
        String u = "https://www.live-server.example" + "/index/room/getRoomData";
        String postString = "roomid=" + roomid + "&r=" + Math.random();
        GetHttpTask getHttpTask = new GetHttpTask(this);

        getHttpTask.setOnImageCodeListener(this);
        getHttpTask.execute(u, postString);
    }

    @Override
    public void onGetCode(String result) {
        // configData and userinfo are replaced before parsing, so no values survive from a
        // previous load. Any exception stops the parse, but init and initEvent still run with the
        // fields filled so far.
        Node node;
        Node childNode;
        NodeList nodeList;
        String name, value;
        configData = new DuoRoomConfigData();
        userinfo = new UserinfoData();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory
                    .newInstance();
            // Refuse DTDs and entity expansion in the server response
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
            }
            dbf.setExpandEntityReferences(false);
            DocumentBuilder builder = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(result));

            org.w3c.dom.Document doc = builder.parse(is);
            Element root = doc.getDocumentElement();

            nodeList = root.getChildNodes();

            // Each element under the root is one field. Whitespace text between elements is also a
            // node, but it has no children, so the inner loop skips it.
            for (int i = 0; i < nodeList.getLength(); i++) {
                node = nodeList.item(i);
                NodeList child = node.getChildNodes();
                for (int k = 0; k < child.getLength(); k++) {
                    childNode = child.item(k);
                    // the element's name is the key, its child holds the value
                    name = node.getNodeName();
                    value = childNode.getNodeValue();

                    // Unknown names are ignored. A number that fails to parse throws out of both
                    // loops into the catch, so every later field keeps its default.
                    switch (name) {
                        case "roomID":
                            configData.roomID = Integer.parseInt(value);
                            break;
                        case "roomName":
                            configData.roomName = value;
                            break;
                        case "roomDescript":
                            configData.roomDescript = value;
                            break;
                        case "roomType":
                            configData.roomType = Integer.parseInt(value);
                            break;
                        case "videonumber":
                            configData.videonumber = Integer.parseInt(value);
                            break;
                        case "announcementLink":
                            configData.announcementLink = value;
                            break;
                        case "pchatmsg":
                            configData.pchatmsg = value;
                            break;
                        case "Key":
                            configData.key = value;
                            break;
                        case "pchatmsgLink":
                            configData.pchatmsgLink = value;
                            break;
                        case "homeowners":
                            configData.homeowners = Integer.parseInt(value);
                            break;
                        case "viceHomeowners1":
                            configData.viceHomeowners1 = Integer.parseInt(value);
                            break;
                        case "viceHomeowners2":
                            configData.viceHomeowners2 = Integer.parseInt(value);
                            break;
                        case "paimaitype":
                            configData.paimaitype = Integer.parseInt(value);
                            break;
                        case "userPublicChat":
                            configData.userPublicChat = Integer.parseInt(value);
                            break;
                        case "userPrivateChat":
                            configData.userPrivateChat = Integer.parseInt(value);
                            break;
                        case "guestPublicChat":
                            configData.guestPublicChat = Integer.parseInt(value);
                            break;
                        case "guestPrivateChat":
                            configData.guestPrivateChat = Integer.parseInt(value);
                            break;
                        case "magicUserType":
                            configData.magicUserType = Integer.parseInt(value);
                            break;
                        case "imageUserType":
                            configData.imageUserType = Integer.parseInt(value);
                            break;
                        case "image":
                            configData.image = value;
                            break;
                        case "FilterAddress":
                            configData.FilterAddress = value;
                            break;
                        case "FmsAddress":
                            configData.FmsAddress = value;
                            break;
                        case "gift_server_addr":
                            configData.giftServer = value;
                            break;
                        case "PlayerVideoServer":
                            configData.PlayerVideoServer = value;
                            break;
                        case "SendVideoServer":
                            configData.SendVideoServer = value;
                            break;
                        case "userID":
                            userinfo.userID = Integer.parseInt(value);
                            break;
                        case "userid":
                            userinfo.userid = Integer.parseInt(value);
                            break;
                        case "showid":
                            userinfo.showid = Integer.parseInt(value);
                            break;
                        case "avatar":
                            userinfo.avatar = value;
                            break;
                        case "credit":
                            userinfo.credit = Long.parseLong(value);
                            break;
                        case "xiubi":
                            userinfo.xiubi = Long.parseLong(value);
                            break;
                        case "xiudou":
                            userinfo.xiudou = Long.parseLong(value);
                            break;
                        case "userLevel":
                            userinfo.userLevel = Integer.parseInt(value);
                            break;
                        case "hostressLevel":
                            userinfo.hostressLevel = Integer.parseInt(value);
                            break;
                        case "nobleLevel":
                            userinfo.nobleLevel = Integer.parseInt(value);
                            break;
                        case "yellowVIP":
                            userinfo.yellowVIP = Integer.parseInt(value);
                            break;
                        case "redVIP":
                            userinfo.redVIP = Integer.parseInt(value);
                            break;
                        case "flower":
                            userinfo.flower = Integer.parseInt(value);
                            break;
                        case "name":
                            userinfo.name = value;
                            break;
                        case "uid":
                            userinfo.uid = Integer.parseInt(value);
                            break;
                        case "adminLevel":
                            userinfo.adminLevel = Integer.parseInt(value);
                            break;
                        case "ip":
                            userinfo.ip = value;
                            break;
                        case "token":
                            userinfo.token = value;
                            break;
                        case "carID":
                            userinfo.carID = Integer.parseInt(value);
                            break;
                        case "guard":
                            userinfo.guard = Integer.parseInt(value);
                            break;
                        case "ishostress":
                            userinfo.ishostress = Integer.parseInt(value);
                            break;
                        case "isJinyan":
                            userinfo.isJinyan = Integer.parseInt(value);
                            break;
                        case "yaoshi":
                            userinfo.yaoshi = Integer.parseInt(value);
                            break;
                        case "password":
                            // A non-blank password makes ifRoomProperty show the password dialog
                            // before anything connects.
                            configData.password = value;
                            break;
                        case "gongchenginfo":
                            configData.gongchengInfo = value;
                            break;
                        case "hornPrice":
                            configData.hornPrice = Integer.parseInt(value);
                            break;
                        case "isliang":
                            userinfo.isliang = Integer.parseInt(value);
                            break;
                        case "chengzhu":
                            userinfo.chengzhu = Integer.parseInt(value);
                            break;
                        case "nameColor":
                            userinfo.nameColor = value;
                            break;
                        case "favorite":
                            configData.favorite = Integer.parseInt(value);
                            break;
                    }
                }
            }
        } catch (Exception e) {

        }
        // Runs even after a failed parse.
        this.init();
        this.initEvent();
    }

    private int searchSelectedList(UserinfoData userinfoData) {
        // Position in chattingUserinfoDataList by userID, or -1 when absent. Index 0 holds the
        // placeholder with userID 0.
        for (int i = 0; i < this.chattingUserinfoDataList.size(); i++) {
            if (this.chattingUserinfoDataList.get(i).userID == userinfoData.userID) {
                return i;
            }
        }

        return -1;
    }

    private void init() {
        // Sizes the grid, applies hidden mode, creates one player per videonumber and builds the
        // own simai view. It then fills the header and chat-target controls, and connects unless a
        // password is needed.
        mVideoGridLayout = findViewById(R.id.videos_grid);
        ViewGroup.LayoutParams vParams = mVideoGridLayout.getLayoutParams();
        WindowManager wm = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        // Hidden mode needs the intent flag plus a nobleLevel of at least 25 or an adminLevel of
        // at least 5. The shenmi suffix is 10000 plus a rounded random value up to 89999, so it
        // runs from 10000 to 99999.
        if(yinshenFlag&&(userinfo.nobleLevel>=25||userinfo.adminLevel>=5)) {
            userinfo.yinshen=true;
            userinfo.shenmi = "神秘人-" + (10000 + Math.round(Math.random() * 89999));
        }
        vParams.width = outMetrics.widthPixels;
        // 4:3 grid, e.g. 1080 px wide gives 810 px high.
        vParams.height = outMetrics.widthPixels * 3 / 4;
        mVideoGridLayout.setLayoutParams(vParams);

        ViewGroup.LayoutParams simaiParams = mSimaiLayout.getLayoutParams();
        // Half the width at 4:3, e.g. 540 by 405 on a 1080 px screen.
        simaiParams.width = outMetrics.widthPixels / 2;
        simaiParams.height = simaiParams.width * 3 / 4;
        mSimaiLayout.setLayoutParams(simaiParams);

        // Slot indexes start at 1 while j starts at 0, matching videonames whose last digit is the
        // 1-based slot.
        int i = 1;
        //添加播放视屏组件
        for (int j = 0; j < configData.videonumber; j++) {
            {
                final int videoIndex = i++;
                final VideoPlayerView snapshotsView = new VideoPlayerView(RoomActivity.this);
                snapshotsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click selects the view's user and opens the profile flow; an empty
                        // slot does nothing.
                        selectChattingUser = ((VideoPlayerView) v).getUserinfo();
                        if (selectChattingUser == null)
                            return;
                        userinfoClick.onMessageClick(snapshotsView, selectChattingUser.userid);
                        long clickTimeMillis = System.currentTimeMillis();
                        // A second click within 300 ms swaps the view into position 0. Clicks at
                        // 1000 and 1250 ms swap; shuangjiTime moves only on single clicks.
                        if (clickTimeMillis - shuangjiTime < 300) {
                            Log.d("btn listener:", "btn is doubleClicked!");
                            if (selectChattingUser != null) {
                                if (((VideoPlayerView) v).bigVideo)
                                    return;
                                // The clicked view and child 0 exchange layout params, then the
                                // clicked one is re-added at 0 and the old big one at 1. Hiding
                                // its surfaces during the move and flipping setZOrderMediaOverlay
                                // afterwards puts the small surfaces above the big one again.
                                VideoPlayerView tmp = (VideoPlayerView) mVideoGridLayout.getChildAt(0);
                                tmp.getSurfaceView().setVisibility(View.GONE);
                                tmp.getPlayerSurfaceView().setVisibility(View.GONE);

                                ViewGroup.LayoutParams params = v.getLayoutParams();
                                v.setLayoutParams(mVideoGridLayout.getChildAt(0).getLayoutParams());
                                mVideoGridLayout.getChildAt(0).setLayoutParams(params);
                                mVideoGridLayout.removeView(v);
                                mVideoGridLayout.removeView(tmp);

                                //然后addview到相应的位置
                                mVideoGridLayout.addView(v, 0);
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
                            // On a single click the view's user becomes the chat target. For the
                            // local user the spinner goes to position 0; another user is added to
                            // the spinner once and then selected.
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

                // Slots after the first are quarter-width thumbnails on the right edge. On a 1080
                // px screen the main view is 1080x810 and a thumbnail 270x202. j 1 sits at top 406
                // and j 2 at top 608, both at left 810; slots from j 3 on keep zero margins.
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
                    // Thumbnail surfaces are media overlays, so they draw over the main slot's
                    // surface.
                    snapshotsView.getPlayerSurfaceView().setZOrderMediaOverlay(true);
                    snapshotsView.getSurfaceView().setZOrderMediaOverlay(true);
                } else {
                    snapshotsView.getPlayerSurfaceView().setZOrderMediaOverlay(false);
                    snapshotsView.getSurfaceView().setZOrderMediaOverlay(false);
                    // Only the first slot starts as the big video.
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
            // Lower-right quarter of the grid: the left margin is half the grid width, the top is
            // at its vertical middle, and the width is half the grid minus 2 dp. It stays
            // INVISIBLE until startPublishSimai.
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
        // The intent room id goes into the login payload through userinfo.roomid.
        userinfo.roomid = roomid;

        // A favorite value of 1 shows "-", which addFollow reads as already followed.
        if (configData.favorite == 1) {
            mFollowBtn.setText("-");
        }

        // Without a password the sockets connect now; otherwise the password dialog either
        // connects or finishes the activity.
        if (ifRoomProperty().booleanValue()) {
            nextStep();
        }

        mPrivateChatDisBtn = findViewById(R.id.iv_private_chat_dis);
        mPrivateChatDisBtn.setOnClickListener(this);

        edittext_chat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME send or done, or an Enter key down, sends the chat text. Returning false
                // leaves the IME's own handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //发送聊天内容
                    sendMessage();
                }
                return false;
            }
        });
        // Slides in from one own height below over 300 ms; the hide action slides out by the same
        // distance over 500 ms.
        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setRepeatMode(Animation.REVERSE);
        mShowAction.setDuration(300);

        mHideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        mHideAction.setDuration(500);

        mChatUserSpinner = findViewById(R.id.chatting_spinner);
        chattingDataList = new ArrayList<>();
        // Position 0 is the 'all' entry. Its placeholder user has userid 0, so sendMessage adds no
        // target fields for it.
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

        // Public mode is selected at start, matching chatType's initial value of 1.
        mGongChatCheckBox.setSelected(true);
        mPaodaoView = findViewById(R.id.head_marquee);
        mGongChatCheckBox.setOnClickListener(this);
        mPrivateChatCheckBox.setOnClickListener(this);
        mLinCheckBox.setOnClickListener(this);

        Log.e("room","gongchenginfo=="+configData.gongchengInfo);
        mPaodaoView.display(configData.gongchengInfo);
        // Users with no VIP and an adminLevel of 2 or below may type 10 characters; others may
        // type 200.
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
        // All three buttons are cleared before one is selected. An unknown type leaves none
        // selected but is still stored.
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
        // Room socket first. The gift socket follows 200 ms later on the main thread, after
        // connectServer has built myuserobj.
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
        // Returns true when there is no password, and the caller connects. Otherwise it returns
        // false and shows the dialog, whose onFinish calls nextStep and whose onCancel finishes
        // the activity.
        if (!configData.password.trim().isEmpty()) {
            ifFlage = false;
            PasswordRoomDialog mPasswordRoomDialog;
            mPasswordRoomDialog = new PasswordRoomDialog();
            mPasswordRoomDialog.roomid = roomid;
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

        // Strip avatars open profiles, and simai list entries go through OpenSimaiClick.
        userAdapter.setOnMessageClickListener(userinfoClick);
        simaiUserAdapter.setOnMessageClickListener(new OpenSimaiClick());

        //主播信息
        mAnchorInfoLL.setOnClickListener(this);

        mFollowBtn.setOnClickListener(this);
    }


    private JSONObject createSign(JSONObject json) {
        // Adds "yt", the current time in ms, and "yt_data", the Md5Util digest of that time and a
        // fixed suffix joined by "|". The object is changed in place and returned, so callers may
        // ignore the result.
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

    private void connectServer() {

        // A second call while a socket exists does nothing.
        if (this.socket!=null) {
            return;
        }
        JSONObject userobj = new JSONObject();
        try {
            // Login payload copied from userinfo. Hidden users add yinshen and shenmi, and the
            // whole object is signed.
            userobj.put("userid", this.userinfo.userid);
            userobj.put("userID", this.userinfo.userID);
            userobj.put("showid", this.userinfo.showid);
            userobj.put("avatar", this.userinfo.avatar);
            userobj.put("credit", this.userinfo.credit);
            userobj.put("xiubi", this.userinfo.xiubi);
            userobj.put("xiudou", this.userinfo.xiudou);
            userobj.put("userLevel", this.userinfo.userLevel);
            userobj.put("hostressLevel", this.userinfo.hostressLevel);
            userobj.put("nobleLevel", this.userinfo.nobleLevel);
            userobj.put("yellowVIP", this.userinfo.yellowVIP);
            userobj.put("redVIP", this.userinfo.redVIP);
            userobj.put("ip", this.userinfo.ip);
            userobj.put("flower", this.userinfo.flower);
            userobj.put("name", this.userinfo.name);
            userobj.put("carID", this.userinfo.carID);
            userobj.put("adminLevel", this.userinfo.adminLevel);
            userobj.put("token", this.userinfo.token);
            userobj.put("roomid", this.userinfo.roomid);
            userobj.put("logintype", 3);
            userobj.put("isMobile", 1);
            userobj.put("guard", this.userinfo.guard);
            userobj.put("ishostress", this.userinfo.ishostress);
            userobj.put("isliang", this.userinfo.isliang);
            userobj.put("chengzhu", this.userinfo.chengzhu);

            DeviceUtils utils = new DeviceUtils(this);
            String uuid = utils.getPhoneSign();
            userobj.put("uuid",uuid);


            if (!this.userinfo.nameColor.isEmpty()) {
                userobj.put("nameColor", this.userinfo.nameColor);
            }

            if (this.userinfo.yinshen) {
                userobj.put("yinshen", true);
                userobj.put("shenmi", this.userinfo.shenmi);
            }

            this.createSign(userobj);
        } catch (JSONException e) {}
        // Kept for the gift socket's login.
        this.myuserobj = userobj;

        try{
            IO.Options options = new IO.Options();
            // The query carries an origin and the token from Config.u_token; the room host is
            // FmsAddress over https.
            options.query = "origin=https://www.liveroom.example&authorization=" + Config.u_token;
            this.socket = IO.socket("https://"+this.configData.FmsAddress, options);
        } catch (URISyntaxException  e){
            Toast.makeText(RoomActivity.this,"connect exception",Toast.LENGTH_LONG).show();
            return;
        }

        // Runs on each connect event. Login follows after 1000 ms, every grid slot is stopped, and
        // the room and private notices are added to their pages.
        this.socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable(){
                            public void run() {
                                if (socket!=null) {
                                    // Sends only if onDestroy has not cleared socket during that
                                    // second.
                                    socket.emit("login", userobj);
                                }
                            }
                        }, 1000);

                        // A publishing slot stops its publish; any other slot stops its player.
                        for(int i=0; i<mVideoPlayerViews.size(); i++){
                            VideoPlayerView view=mVideoPlayerViews.get(i);
                            if (view.isPublishFlag()) {
                                view.stopPublish();
                            } else {
                                view.stopPlayer();
                            }
                        }

                        try {
                            // The room description goes to the public page and pchatmsg to the
                            // private page, each as a gonggao with its link.
                            if (configData.roomDescript!=null && configData.roomDescript.length()>0) {
                                JSONObject obj = new JSONObject();
                                obj.put("type","gonggao");
                                obj.put("msg",configData.roomDescript);
                                obj.put("url",configData.announcementLink);
                                publicMessagePageFragment.addMessage(obj);
                            }

                            if (configData.pchatmsg!=null && configData.pchatmsg.length()>0) {
                                JSONObject obj = new JSONObject();
                                obj.put("type","gonggao");
                                obj.put("msg",configData.pchatmsg);
                                obj.put("url",configData.pchatmsgLink);
                                privateMessagePageFragment.addMessage(obj);
                            }
                        } catch (JSONException e) {}

                    }
                });
            }
        });

        socket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {

            @Override
            public void call(Object... args) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(RoomActivity.this,getString(R.string.ljfwqsb), Toast.LENGTH_LONG).show();
                    }

                });

            }

        });

        this.socket.on("connecting", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });

        // An error only resets the online count; tv_num keeps its text until the next change.
        this.socket.on("error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onlineCountNumber = 0;
                    }
                });
            }
        });

        this.socket.on("connect_timeout", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RoomActivity.this,getString(R.string.ljfwqcs), Toast.LENGTH_LONG).show();
                    }
                });

            }
        });

        this.socket.on("reconnect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {

            }
        });


        // 聊天室主要命令处理
        this.socket.on("message", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // args[0] is the payload; a missing type matches no case.
                        JSONObject obj = (JSONObject) args[0];
                        String type = "";
                        try {
                            type = obj.getString("type");
                        } catch (JSONException e) {}

                        switch (type) {
                            case "flower":
                            case "image":
                            case "magic":
                            case "touzi":
                            case "caitiao":
                            case "message":
                                try {
                                    // For chat types, siflag puts the line on the private page.
                                    // Without it, the line goes there when chattingUserID, or
                                    // userID if that is absent, equals the local userID. Every
                                    // such line also goes to the public page.
                                    Boolean siflag = !obj.isNull("siflag") ? obj.getBoolean("siflag") : false;
                                    if (siflag) {
                                        privateMessagePageFragment.addMessage(obj);
                                    } else {
                                        if (obj.has("chattingUserID")) {
                                            int userid = obj.getInt("chattingUserID");
                                            if (userinfo.userID==userid) {
                                                privateMessagePageFragment.addMessage(obj);
                                            }
                                        } else if (obj.has("userID")) {
                                            int userID = obj.getInt("userID");
                                            if (userinfo.userID==userID) {
                                                privateMessagePageFragment.addMessage(obj);
                                            }
                                        }
                                    }
                                    publicMessagePageFragment.addMessage(obj);
                                } catch (JSONException e) {}
                                break;
                            case "roombaochang":
                                publicMessagePageFragment.addMessage(obj);
                                break;
                            case "horn":
                                hornMessagePageFragment.addMessage(obj);
                                break;
                            case "tongyibaochang":
                                onProcessTongyiBaochang(obj);
                                break;
                            case "siliaogonggao":
                                try {
                                    // The inner data object is retyped as gonggao for the private
                                    // page.
                                    JSONObject data= obj.getJSONObject("data");
                                    data.put("type","gonggao");
                                    privateMessagePageFragment.addMessage(data);
                                } catch (JSONException e) {}
                                break;
                            case "hanhua":
                                // hanhua lines appear on both the public and the lin pages.
                                publicMessagePageFragment.addMessage(obj);
                                linMessagePageFragment.addMessage(obj);
                                break;
                            case "qiangdaohongbao":
                                try {
                                    // Rewrapped as a system line carrying the sender's text.
                                    String msg = obj.getString("message");
                                    JSONObject obj2 = new JSONObject();
                                    obj2.put("type", "systemmsg");
                                    obj2.put("message", msg);
                                    publicMessagePageFragment.addMessage(obj2);
                                } catch (JSONException e) { }
                                break;
                            case "hongbao":
                                // The open dialog pops up at once, and the envelope is also listed
                                // on both pages.
                                displayOpenHongbao(obj);
                                privateMessagePageFragment.addMessage(obj);
                                publicMessagePageFragment.addMessage(obj);
                                break;
                            case "fmsinitData":
                                onServerInitData(obj);
                                break;
                            case "jielianmai":
                                processJielianmai(obj);
                                break;
                            case "fanglianmai":
                                processFanglianmai(obj);
                                break;
                            case "fangmico":
                                try {
                                    JSONObject user = obj.getJSONObject("userinfo");
                                    processFangmai(user);
                                } catch (JSONException e) {}
                                break;
                            case "jiangchi":
                                try {
                                    Long jiangchi = obj.getLong("jiangchiValue");
                                    mJiangchiText.setText(Utils.buling(jiangchi.toString(), 9));
                                } catch (JSONException e) {}
                                break;
                            case "xinyunpaodao":
                                try {
                                    String content = obj.getString("message");
                                    // Shown in the top marquee only.
                                    mPaodaoView.display(content);
                                } catch (JSONException e) {}
                                break;
                            case "jichu":
                                // Both jichu and tiren end the activity after a toast.
                                Toast.makeText(RoomActivity.this, "您被挤出房间了", Toast.LENGTH_LONG).show();
                                finish();
                                break;
                            case "tiren":
                                Toast.makeText(getApplicationContext(), "您的账号涉嫌违规，被房管踢出房间了",  Toast.LENGTH_LONG).show();
                                finish();
                                break;
                            case "jie":
                                try {
                                    JSONObject user = obj.getJSONObject("userinfo");
                                    processJie(user);
                                } catch (JSONException e) {}
                                break;
                            case "fang":
                                try {
                                    JSONObject user = obj.getJSONObject("userinfo");
                                    processFang(user);
                                } catch (JSONException e) {}
                                break;
                            case "gonggao":
                                try {
                                    JSONObject data= obj.getJSONObject("data");
                                    data.put("type","gonggao");
                                    publicMessagePageFragment.addMessage(data);
                                } catch (JSONException e) {}

                                break;
                            case "Paodao":
                                try {
                                    Log.e("room", "Paodao...................................");
                                    // The discarded getString calls still throw when avatar,
                                    // userID or chattingUserID is missing, so such a message
                                    // changes nothing.
                                    obj.getString("avatar");
                                    String name = obj.getString("name");
                                    obj.getString("userID");
                                    String chatting = obj.getString("chattingname");
                                    obj.getString("chattingUserID");
                                    String giftname = obj.getString("giftname");
                                    String giftnum = obj.getString("giftnum");

                                    mPaodaoView.display(name+" 赠送给 "+chatting+" "+giftnum+" 个 "+giftname);

                                    JSONObject obj2 = new JSONObject();

                                    obj2.put("type","horntext");
                                    // Names and counts are HTML-escaped before going inside font
                                    // tags; the time comes from DateUtil.getNowTime.
                                    obj2.put("content","<font color='#66d8c9'>" + TextUtils.htmlEncode(name) + "</font> 赠送给 <font color='#66d8c9'>" + TextUtils.htmlEncode(chatting) +" </font>" + TextUtils.htmlEncode(giftnum) + " 个 <font color='#00d8c9'>" + TextUtils.htmlEncode(giftname) + "</font><font color='#cd8b00'>   (" + DateUtil.getNowTime() +")</font>");
                                    hornMessagePageFragment.addMessage(obj2);
                                } catch (JSONException e) {
                                }
                                break;
                            case "baoxiangdajiang":
                                displayBaoxiangDajiang(obj);
                                break;
                            case "gift":
                                try {
                                    int userid = obj.getInt("userID");
                                    String nickname = obj.getString("name");
                                    String giftname = obj.getString("giftname");
                                    int top = obj.getInt("top");
                                    int toshowid = 0;
                                    if (obj.has("chattingShowid") ) {
                                        toshowid = obj.getInt("chattingShowid");
                                    }
                                    // With Config.pingbiXingyunGift set, a non-top gift reaches
                                    // the gift page only when it is to or from the local user; top
                                    // gifts are listed in every case.
                                    if (Config.pingbiXingyunGift && top!=1) {
                                        if (toshowid==userinfo.showid || userid==userinfo.userID) {
                                            liwuMessagePageFragment.addMessage(obj);
                                        }
                                    } else {
                                        liwuMessagePageFragment.addMessage(obj);
                                    }

                                    String texiao_image = obj.getString("richgifturl");
                                    String gifimage = obj.getString("giftpicact");
                                    String chatting = obj.getString("chattingName");
                                    int giftnumber = obj.getInt("giftnumber");
                                    String avatar = "";

                                    if (obj.has("avatar")) {
                                        avatar = obj.getString("avatar");
                                    }

                                    // Top gifts play their effect unless Config.pingbiGiftTexiao
                                    // is set.
                                    if (top==1 && !Config.pingbiGiftTexiao) { //特效礼物
                                        playerTexiao("https://www.liveroom.example"+texiao_image);
                                    }

                                    SendGiftData gift = new SendGiftData();
                                    gift.userid = userid;
                                    gift.nickname = nickname+getString(R.string.songgei)+chatting;

                                    // The action image path has "swf" replaced by "gif".
                                    gift.giftimg = "https://www.liveroom.example"+gifimage.replace("swf", "gif");

                                    gift.avatar="https://www.liveroom.example"+avatar;
                                    gift.chatting = chatting;
                                    gift.giftname = giftname;
                                    gift.giftnum = giftnumber;

                                    // Only top gifts and the local user's own gifts get a floating
                                    // banner; this break leaves the switch.
                                    if (top!=1 && userid!=userinfo.userid) {
                                        break;
                                    }

                                    // A repeat of one of the two newest banners updates that
                                    // banner's count instead of adding another.
                                    if (!ifGiftDisplayList(gift)) {
                                        GiftMessageItemView giftView = new GiftMessageItemView(getApplicationContext());
                                        giftView.setGift(gift);
                                        if (giftScrollView.getVisibility()==View.INVISIBLE) {
                                            giftScrollView.setVisibility(View.VISIBLE);
                                        }

                                        mDisplayGiftView.addView(giftView);
                                        // Scrolls to the newest banner.
                                        giftScrollView.scrollTo(0, mDisplayGiftView.getHeight());
                                        giftView.setOnGiftEndListener(new GiftMessageItemView.OnGiftEndListener() {
                                            @Override
                                            public void finish(View view) {
                                                // Each banner removes itself when done, and the
                                                // scroll view hides once none are left.
                                                mDisplayGiftView.removeView(view);
                                                if (mDisplayGiftView.getChildCount()==0) {
                                                    giftScrollView.setVisibility(View.INVISIBLE);
                                                }
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                }
                                break;
                            case "baosimai":
                            case "simai":
                                try {
                                    // Both types store value as the user's simai and add them to
                                    // simaiUsers; users that searchUser cannot find are ignored.
                                    int userID = obj.getInt("userID");
                                    int value = obj.getInt("value");
                                    int pos = searchUser(userID);
                                    if (pos>-1) {
                                        UserinfoData data = users.get(pos);
                                        data.simai = value;
                                        addSimaiUser(data);
                                    }
                                } catch (JSONException e) {}
                                break;
                            case "fangsimai":
                                // Clears the user's simai, drops them from the list and stops the
                                // viewer if it was showing that user.
                                try {
                                    int userID=obj.getInt("userID");
                                    int pos=searchUser(userID);
                                    if (pos>-1) {
                                        UserinfoData data =users.get(pos);
                                        data.simai = 0;
                                        simaiUserAdapter.removeItem(data);
                                    }
                                    if (simaiVideoPlayerView !=null && simaiVideoPlayerView.userinfoData != null
                                            && simaiVideoPlayerView.userinfoData.userid==userID) {
                                        simaiVideoPlayerView.stopPlayer();
                                        simaiVideoPlayerView.setVisibility(View.GONE);
                                        simaiVideoPlayerView.userinfoData = null;
                                    }
                                } catch (JSONException e) {}

                                break;
                            case "baoxiasimai":
                                try {
                                    int userID = 0;
                                    // The sender id may arrive as userID or userid. If neither is
                                    // present, userID stays 0 and normally matches no one.
                                    if (obj.has("userID")) {
                                        userID = obj.getInt("userID");
                                    } else if (obj.has("userid")) {
                                        userID = obj.getInt("userid");
                                    }

                                    int pos=searchUser(userID);
                                    if (pos>-1) {
                                        UserinfoData data = users.get(pos);
                                        data.simai = 0;
                                        simaiUserAdapter.removeItem(data);
                                    }
                                    // When the local user's own simai is ended, fangmai sends the
                                    // release and stops publishing.
                                    if (userID==userinfo.userID) {
                                        fangmai();
                                    }
                                } catch (JSONException e) {}
                                break;
                            case "ernie2":
                                // The gift page gets the line unless Config.pingbiZhongjiang is
                                // set; the strip below is updated in both cases.
                                if (!Config.pingbiZhongjiang) {
                                    liwuMessagePageFragment.addMessage(obj);
                                }
                                try {
                                    int lv1 = obj.getInt("cishu");
                                    int lv2 = obj.getInt("cishu2000");
                                    int lv3 = obj.getInt("cishu1000");
                                    int lv4 = obj.getInt("cishu500");
                                    int lv5 = obj.getInt("cishu100");
                                    int lv6 = obj.getInt("cishu50");
                                    int lv7 = obj.getInt("cishu10");

                                    long earn = obj.getLong("credit"); // 获得的钻石
                                    // Total multiplier, e.g. one 5000 hit and two 10 hits give
                                    // 5000 + 20 = 5020.
                                    int beishu = lv1*5000+lv2*2000+lv3*1000+lv4*500+lv5*100+lv6*50+lv7*10;

                                    if (ernieView==null) {
                                        ernieView = new ErnieView(getApplicationContext());
                                        // A 24 dp strip, 95 dp from the top, added once.
                                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(RoomActivity.this,24));
                                        params.topMargin= Utils.dip2px(RoomActivity.this,95);
                                        base_layout.addView(ernieView, params);
                                    }
                                    String name = obj.getString("name");
                                    String showid = obj.getString("showid");
                                    String giftname = obj.getString("giftname");
                                    String content = name+"("+showid+")"+"喜中“"+giftname+"“"+beishu+"倍，获得"+earn+"钻石";
                                    ernieView.setContentText(content);

                                    Boolean sound = false;


                                    // Any hit of 500 or more shakes the strip and adds a marquee
                                    // item.
                                    if (lv1>0) {
                                        sound = true;
                                    } else if (lv2>0) {
                                        sound = true;
                                    } else if (lv3>0) {
                                        sound = true;
                                    } else if (lv4>0) {
                                        sound = true;
                                    }

                                    if (sound) {
                                        ernieView.doudong();
                                        name = obj.getString("name");
                                        String avatar = obj.getString("avatar");
                                        giftname = obj.getString("giftname");
                                        MarqueeMessageItemView giftView = new MarqueeMessageItemView(RoomActivity.this);

                                        giftView.setOnGiftEndListener(new GiftMessageItemView.OnGiftEndListener() {
                                            @Override
                                            public void finish(View view) {
                                                base_layout.removeView(view);
                                            }
                                        });

                                        giftView.refreshView(avatar, name, "送出 <font color='#00d8c9'>"+TextUtils.htmlEncode(giftname)+"</font> 中得 <font color='#00d8c9'>"+beishu+"</font> 倍大奖");
                                        RelativeLayout.LayoutParams marqueeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        // Marquees rotate over tops of 120, 150 and 180 dp.
                                        marqueeParams.topMargin= Utils.dip2px(RoomActivity.this,120+(marqueeCountNum%3)*30);
                                        base_layout.addView(giftView, marqueeParams);
                                        marqueeCountNum++;
                                    }
                                } catch (JSONException e) {}
                                break;
                            case "audio_status":
                                try {
                                    String videoname = obj.getString("name");
                                    Boolean value = obj.getBoolean("value");
                                    // The slot is the last character of name minus 1, e.g. a name
                                    // ending in 2 selects position 1. Muting the slot the local
                                    // user publishes on also mutes the pusher.
                                    int v = Integer.parseInt(videoname.substring(videoname.length() - 1))-1;
                                    mVideoPlayerViews.get(v).setJinYin(value);
                                    if (mVideoPlayerViews.get(v).isPublishFlag()) {
                                        isFullMute = value;
                                        mLivePublish.setMute(isFullMute);
                                    }
                                } catch (JSONException e) {}
                                break;
                            case "jiashiwuxian":
                                try {
                                    JSONObject userinfo = obj.getJSONObject("userinfo");
                                    String videoname = userinfo.getString("videoname");
                                    int v = Integer.parseInt(videoname.substring(videoname.length() - 1))-1;
                                    // The slot named in userinfo gets a video time of -1.
                                    mVideoPlayerViews.get(v).setVideoTime(-1);
                                } catch (JSONException e) {}
                                break;
                            case "jiashi":
                                try {
                                    JSONObject userinfo= obj.getJSONObject("userinfo");
                                    String videoname = userinfo.getString("videoname");
                                    int videotime = userinfo.getInt("videotime");

                                    int v = Integer.parseInt(videoname.substring(videoname.length() - 1))-1;
                                    // The slot named in userinfo gets the given video time.
                                    mVideoPlayerViews.get(v).setVideoTime(videotime);
                                } catch (JSONException e) {}
                                break;
                            case "qingqiubaochang":
                                onQingqiubaochang(obj);
                                break;
                            case "tongyiliansimai":
                                try {
                                    // Plays the user's simai when they are in the list with a
                                    // value above 0.
                                    int userID=obj.getInt("userID");
                                    int i=0;
                                    for(i=0; i<simaiUsers.size(); i++){
                                        if(simaiUsers.get(i).userid==userID){
                                            if(simaiUsers.get(i).simai>0){
                                                playerSimai(simaiUsers.get(i));
                                            }
                                            break;
                                        }
                                    }
                                } catch (JSONException e) {}
                                break;
                            case "qingqiuliansimai":
                                processQingqiuLianmai(obj);
                                break;
                            case "paimico":
                                try {
                                    JSONObject userinfo = obj.getJSONObject("userinfo");
                                    processPaimai(userinfo);
                                } catch (JSONException e) {}
                                break;
                            case "volume_data":
                                try {
                                    String videoname = obj.getString("videoname");
                                    int volume = obj.getInt("volume");
                                    // Slot from the last digit of videoname, as in audio_status.
                                    int v = Integer.parseInt(videoname.substring(videoname.length() - 1))-1;
                                    if(mVideoPlayerViews.get(v)!=null){
                                        mVideoPlayerViews.get(v).setVolume(volume);
                                    }
                                } catch (JSONException e) {}

                                break;
                            case "jujuebaochang": // 拒绝包场
                                try {
                                    String nickname = obj.getString("nickname");
                                    Toast.makeText(RoomActivity.this, nickname+"拒绝了您的包场请求", Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {}
                                break;
                            case "jinzhifayan":
                                // Sets jinyanFlag, which blocks sendMessage, and removes userID
                                // from jinyanList. The toast names the admin, or a default name
                                // when absent.
                                jinyanFlag = true;
                                String username = "管理员";
                                int userID = -1;
                                try {
                                    username = obj.getString("adminName");
                                    userID = obj.getInt("userID");
                                    jinyanList.remove(Integer.valueOf(userID));
                                } catch (JSONException e) {}
                                Toast.makeText(RoomActivity.this, String.format(getString(R.string.nbglyszjzfy), username), Toast.LENGTH_LONG).show();
                                break;
                            case "yunxufayan":
                                // Clears jinyanFlag and adds userID to jinyanList.
                                jinyanFlag = false;
                                String usernamet= "管理员";
                                int userIDt=-1;
                                try {
                                    usernamet = obj.getString("adminName");
                                    userIDt= obj.getInt("userID");
                                    jinyanList.add(Integer.valueOf(userIDt));
                                } catch (JSONException e) {}
                                Toast.makeText(RoomActivity.this, String.format(getString(R.string.nbglyszjy), usernamet), Toast.LENGTH_LONG).show();
                                break;
                            case "topgift":
                                Log.e("room", "topgift...................................");
                                try {
                                    JSONObject myuserinfo = obj.getJSONObject("myuserinfo");
                                    JSONObject touserinfo = obj.getJSONObject("touserinfo");

                                    // The sender's avatar URL is built from its uid, 0 when
                                    // absent.
                                    String myavatar = "https://www.liveroom.example/uc_server/avatar.php?uid="+(myuserinfo.has("uid")?myuserinfo.getInt("uid"):0);
                                    String myname = myuserinfo.getString("name");
                                    String myshowid = myuserinfo.getString("showid");

                                    String tonickname = touserinfo.getString("name");
                                    String toshowid = touserinfo.getString("showid");
                                    String giftname = obj.getString("giftname");
                                    String giftnum = obj.getString("giftnum");
                                    String zengyan = "";

                                    if (obj.has("zengyan")) {
                                        zengyan = obj.getString("zengyan");
                                    }

                                    // A zengyan text, when present, is appended in brackets to
                                    // both the marquee and the horn line.
                                    if (zengyan.equals("")) {
                                        mPaodaoView.display(myname+"（"+myshowid+"） 赠送给 "+tonickname+"（"+toshowid+"）"+giftnum+" 个 "+giftname);
                                    } else {
                                        mPaodaoView.display(myname+"（"+myshowid+"） 赠送给 "+tonickname+"（"+toshowid+"）"+giftnum+" 个 "+giftname+"【"+zengyan+"】");
                                    }

                                    JSONObject obj2 = new JSONObject();

                                    obj2.put("type","horntext");
                                    if (zengyan.equals("")) {
                                        obj2.put("content","<font color='#66d8c9'>" + TextUtils.htmlEncode(myname) + "</font> 赠送给 <font color='#66d8c9'>" + TextUtils.htmlEncode(tonickname) +" </font>" + TextUtils.htmlEncode(giftnum) + " 个 <font color='#00d8c9'>" + TextUtils.htmlEncode(giftname) + "</font><font color='#cd8b00'>   (" + DateUtil.getNowTime() +")</font>");
                                    } else {
                                        obj2.put("content","<font color='#66d8c9'>" + TextUtils.htmlEncode(myname) + "</font> 赠送给 <font color='#66d8c9'>" + TextUtils.htmlEncode(tonickname) +" </font>" + TextUtils.htmlEncode(giftnum) + " 个 <font color='#00d8c9'>" + TextUtils.htmlEncode(giftname) + "</font>【"+TextUtils.htmlEncode(zengyan)+"】<font color='#cd8b00'>   (" + DateUtil.getNowTime() +")</font>");
                                    }
                                    hornMessagePageFragment.addMessage(obj2);

                                } catch (JSONException e) {
                                }

                            // topgift arrives here without a break; default only breaks.
                            default:
                                break;
                        }


                    }
                });
            }
        });

        this.socket.on("userlist", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For each page, the count grows by listnum, users with userLevel above -1
                        // join the strip, simai users join the simai list and every new userid
                        // joins the room list. Pages of 20, 20 and 7 users stop after the third.
                        JSONObject obj = (JSONObject) args[0];
                        JSONArray userlist;
                        try {
                            userlist = obj.getJSONArray("lists");

                            int listnum = obj.getInt("listnum");

                            onlineCountNumber += listnum;
                            tv_num.setText("" + onlineCountNumber);

                            if (userlist.length() < 20) {
                                requestUserListFlag = false;
                            }

                            for (int i = 0; i < userlist.length(); i++) {
                                JSONObject vuser = (JSONObject) userlist.get(i);
                                UserinfoData data = new UserinfoData();
                                data.userid = vuser.getInt("userid");
                                data.userLevel = vuser.getInt("userLevel");

                                if (!vuser.isNull("hostressLevel")) {
                                    data.zlevel = vuser.getInt("hostressLevel");
                                }
                                if (vuser.has("ishostress")) {
                                    data.ishostress = vuser.getInt("ishostress");
                                }

                                if (vuser.has("adminLevel")) {
                                    data.isadmin = vuser.getInt("adminLevel");
                                }
                                if (vuser.has("yinshen")) {
                                    data.yinshen = vuser.getBoolean("yinshen");
                                }
                                if (vuser.has("shenmi")) {
                                    data.shenmi = vuser.getString("shenmi");
                                }
                                data.vlevel = vuser.getInt("nobleLevel");
                                data.name = vuser.getString("name");
                                if (vuser.has("guard")) {
                                    data.guard = vuser.getInt("guard");
                                }
                                if (data.userLevel > -1) {
                                    data.showid = vuser.getInt("showid");
                                    if (!vuser.isNull("avatar")) {
                                        data.avatar = vuser.getString("avatar");
                                    }
                                }
                                // Red VIP is kept in preference to yellow.
                                if (vuser.has("redVIP") && vuser.getInt("redVIP") > 0) {
                                    data.redVIP = vuser.getInt("redVIP");
                                } else if (vuser.has("yellowVIP") && vuser.getInt("yellowVIP") > 0) {
                                    data.yellowVIP = vuser.getInt("yellowVIP");
                                }
                                if (vuser.has("simai")) {
                                    data.simai = vuser.getInt("simai");
                                }
                                if (data.userLevel > -1) {
                                    if (searchUser(data.userid) == -1) {
                                        users.add(data);
                                        userAdapter.notifyItemInserted(users.size() - 1);
                                    }
                                }
                                if (data.simai > 0) {
                                    addSimaiUser(data);
                                }
                                if (searchUserinfoListData(data.userid) == -1) {
                                    mUserinfoListData.add(data);
                                }
                            }
                        } catch (JSONException e) {}

                        // While pages come back full, the next one is requested at once.
                        if (requestUserListFlag) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("type", "inituserlist");
                            } catch (JSONException e) {
                            }
                            createSign(json);

                            socket.emit("message", json);
                        }
                    }
                });
            }
        });


        this.socket.on("joinuser", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                Log.d("room","aaaaa");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject obj = (JSONObject) args[0];
                        try {
                            // Parsed like a userlist entry. A user with userLevel above -1 joins
                            // the strip and gets a joinuser line on the public page.
                            UserinfoData data = new UserinfoData();
                            data.userLevel=obj.getInt("userLevel");
                            data.userid = obj.getInt("userid");
                            data.vlevel = obj.getInt("nobleLevel");
                            if (obj.has("ishostress")) {
                                data.ishostress = obj.getInt("ishostress");
                            }
                            if (obj.has("adminLevel")) {
                                data.isadmin = obj.getInt("adminLevel");
                            }
                            if (obj.has("guard")) {
                                data.guard = obj.getInt("guard");
                            }

                            if (!obj.isNull("hostressLevel")) {
                                data.zlevel = obj.getInt("hostressLevel");
                            }
                            data.name = obj.getString("name");
                            if (!obj.isNull("carID")) {
                                data.carID = obj.getInt("carID");
                            }

                            if (data.userLevel>-1) {
                                data.avatar=obj.getString("avatar");
                                data.showid = obj.getInt("showid");
                            }

                            if (obj.has("redVIP") && obj.getInt("redVIP")>0) {
                                data.redVIP = obj.getInt("redVIP");
                            } else if (obj.has("yellowVIP") && obj.getInt("yellowVIP")>0) {
                                data.yellowVIP = obj.getInt("yellowVIP");
                            }

                            if (obj.has("simai")) {
                                data.simai = obj.getInt("simai");
                            }

                            if (obj.has("yinshen")) {
                                data.yinshen = obj.getBoolean("yinshen");
                            }

                            if (obj.has("shenmi")) {
                                data.shenmi = obj.getString("shenmi");
                            }

                            if (data.userLevel>-1) {
                                if(searchUser(data.userid)==-1){
                                    users.add(data);
                                    userAdapter.notifyItemInserted(users.size()-1);
                                }

                                obj.put("type","joinuser");
                                obj.put("vlevel",data.vlevel);
                                obj.put("zlevel",data.zlevel);

                                // vip 2 marks red VIP and 3 yellow for the join line.
                                if (!obj.isNull("redVIP") && obj.getInt("redVIP")>0) {
                                    obj.put("vip",2);
                                    obj.put("redVIP", obj.getInt("redVIP"));
                                } else if (!obj.isNull("yellowVIP") && obj.getInt("yellowVIP")>0) {
                                    obj.put("vip",3);
                                    obj.put("yellowVIP", obj.getInt("yellowVIP"));
                                }

                                publicMessagePageFragment.addMessage(obj);
                            }

                            // A non-zero carID plays the car effect from the application's car
                            // table unless Config.pingbiCarTexiao is set.
                            if (data.carID!=0) {
                                YChatApplication app = (YChatApplication) getApplicationContext();
                                Car cardata = app.getCar(data.carID);
                                if (cardata!=null && !Config.pingbiCarTexiao) {
                                    playerTexiao("https://www.liveroom.example" + cardata.image);
                                }
                            }
                            if(searchUserinfoListData(data.userid)==-1){
                                mUserinfoListData.add(data);
                            }
                            if(data.simai>0){
                                addSimaiUser(data);
                            }
                        } catch (JSONException e) {}
                        // The count grows even when parsing failed.
                        onlineCountNumber++;
                        tv_num.setText(""+onlineCountNumber);
                    }
                });

            }
        });

        this.socket.on("logout", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject obj = (JSONObject) args[0];
                        try {
                            // Removes the leaver from both adapters and the room list, drops their
                            // name from the spinner labels and posts a system line.
                            JSONObject user = obj.getJSONObject("user");
                            UserinfoData leaveuser = new UserinfoData();
                            leaveuser.userid = user.getInt("userid");
                            leaveuser.name = user.getString("name");
                            userAdapter.removeItem(leaveuser);
                            simaiUserAdapter.removeItem(leaveuser);
                            spinnerArrayAdapter.remove(leaveuser.name);
                            String content = "" + leaveuser.name + "退出房间了";
                            JSONObject obj2 = new JSONObject();
                            obj2.put("type", "systemmsg");
                            obj2.put("message", content);
                            publicMessagePageFragment.addMessage(obj2);
                            removeUserinfoListData(leaveuser.userid);
                        } catch (JSONException e) {
                        }
                        onlineCountNumber--;
                        tv_num.setText("" + onlineCountNumber);
                    }
                });
            }
        });

        // Connects only after every listener is attached.
        this.socket.connect();
    }



    private void sendMessage(){
        // Checks in order: blank text, guest (nobleLevel below 0), personal ban, room ban,
        // disconnected socket. Any one of them ends the send.
        String text = edittext_chat.getText().toString().trim();
        if(text.equals("")){
            return;
        }
        if(userinfo.nobleLevel<0){
            Toast.makeText(getApplicationContext(), "游客不允许聊天，请重新登录", Toast.LENGTH_LONG).show();
            return;
        }
        if(userinfo.isJinyan==1){
            Toast.makeText(getApplicationContext(), "您被禁言了，请联系站务申请解封。", Toast.LENGTH_LONG).show();
            return;
        }
        if(jinyanFlag){
            Toast.makeText(getApplicationContext(), getString(R.string.nbjzfyle), Toast.LENGTH_LONG).show();
            return;
        }
        if(!socket.connected()) return;
        JSONObject message = new JSONObject();
        try {
            message.put("name", userinfo.name);
            message.put("userID", userinfo.userid);
            message.put("data", text);
            message.put("nobleLevel", userinfo.nobleLevel);
            message.put("showid", userinfo.showid);

            if(userinfo.redVIP!=0){
                message.put("redVIP", userinfo.redVIP);
            }else if(userinfo.yellowVIP!=0){
                message.put("yellowVIP", userinfo.yellowVIP);
            }

            if(userinfo.ishostress==1){
                message.put("ishostress", userinfo.ishostress);
                message.put("hostressLevel", userinfo.hostressLevel);
            }

            // Sender fields are masked before the type and target fields are added; returnYinshen
            // only touches keys already present.
            message = returnYinshen(message);
            Boolean siflag = false;
            if(chatType==1||chatType==2){
                if(chatType==2){
                    siflag = true;
                }
                message.put("type", "message");
                int index = mChatUserSpinner.getSelectedItemPosition();
                // A target with userid above 0 adds its fields. The 'all' entry at 0 adds none, so
                // even private mode then sends no siflag.
                if(chattingUserinfoDataList.get(index).userid>0){
                    message.put("touserid", chattingUserinfoDataList.get(index).userid);
                    message.put("chattingUserID", chattingUserinfoDataList.get(index).userid);
                    message.put("chattingName", chattingUserinfoDataList.get(index).name);
                    message.put("chattingNobleLevel", chattingUserinfoDataList.get(index).nobleLevel);
                    message.put("chattingShowid", chattingUserinfoDataList.get(index).showid);
                    if(chattingUserinfoDataList.get(index).redVIP!=0){
                        message.put("chattingRedVIP", chattingUserinfoDataList.get(index).redVIP);
                    }else if(chattingUserinfoDataList.get(index).yellowVIP!=0){
                        message.put("chattingYellowVIP", chattingUserinfoDataList.get(index).yellowVIP);
                    }

                    if(chattingUserinfoDataList.get(index).ishostress==1){
                        message.put("chattingHostressLevel", chattingUserinfoDataList.get(index).hostressLevel);
                        message.put("chattingIshostress", chattingUserinfoDataList.get(index).ishostress);
                    }

                    if(siflag){
                        message.put("siflag", siflag);
                    }
                }

            }else if(chatType==3){
                // hanhua carries no target.
                message.put("type", "hanhua");
            }
        } catch (JSONException e) {
        }
        createSign(message);
        socket.emit("message", message);
        // Input is cleared and the keyboard hidden after emitting.
        edittext_chat.setText("");
        hideInput();

    }




    private void loadSVGA(String _url) {
        // Parses the URL through a completion callback and, when done, plays it once in the
        // full-window view with the banner text from requestDynamicItem.
        SVGAParser parser = new SVGAParser(this);
        URL url = null;
        try {
            url = new URL(_url);
        } catch (MalformedURLException e) {
        }
        parser.parse(url,
                new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity entity) {
                        SVGADrawable drawable = new SVGADrawable(entity, requestDynamicItem());
                        RoomActivity.this.svgaImageView.setImageDrawable(drawable);
                        RoomActivity.this.svgaImageView.startAnimation();
                    }

                    @Override
                    public void onError() {
                    }
                }
        );
    }



    private SVGADynamicEntity requestDynamicItem() {
        // Red, 28 px text for the "banner" key of the animation.
        SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(28f);
        dynamicEntity.setDynamicText("", textPaint, "banner");
        return dynamicEntity;
    }

    /**
     * 礼物特效：swf/svga 用 SVGA 播放，mp4 先缓存到本地再播放
     */

    private void playerTexiao(String jsondata){

        // The .swf check comes first, and swf names are requested as the .svga file of the same
        // path. Callers pass the full effect URL, host included.
        int indexswf = jsondata.lastIndexOf(".swf");
        int indexsvg = jsondata.lastIndexOf(".svga");


        // Order matters: .swf first, then .svga, then .mp4 at a position above 0.
        if(indexswf>-1){
            String giftsvgaUrl =jsondata.replace(".swf", ".svga");
            loadSVGA(giftsvgaUrl);
        }else if (indexsvg>-1){
            loadSVGA(jsondata);
        }else if(jsondata.lastIndexOf(".mp4")>0){

            // Downloaded clips are cached under the disk cache directory by file name, and a file
            // already there is played without downloading.
            String mp4Name = Utils.getFileName(jsondata)+".mp4";
            String path = Utils.getDiskCacheDir(this)+"/"+mp4Name;
            if(Utils.fileIsExists(path)){
                // URLs containing ".mp4?a=" use the alpha gift view; other mp4 URLs use the
                // texture player.
                if(jsondata.lastIndexOf(".mp4?a=")>0){
                    giftVideoView.setVisibility(View.VISIBLE);
                    giftVideoView.setVideoFromSD(path);
                }else {
                    mGiftTextureVideoPlayer.setVisibility(View.VISIBLE);
                    mGiftTextureVideoPlayer.setUrl(path);
                    mGiftTextureVideoPlayer.play();
                }

            }else{
                DownloadVideo.get().download(jsondata, Utils.getDiskCacheDir(this).toString(), mp4Name, new DownloadVideo.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(File file) {
                        Log.e("file path=====",file.toString());

                        // The download callback may come off the main thread, so view changes are
                        // posted to videoHandler; after onDestroy the effect is dropped.
                        videoHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(isDestroyed()){
                                    return;
                                }
                                if(jsondata.lastIndexOf(".mp4?a=")>0){
                                    giftVideoView.setVisibility(View.VISIBLE);
                                    giftVideoView.setVideoFromSD(file.toString());
                                }else {
                                    mGiftTextureVideoPlayer.setVisibility(View.VISIBLE);
                                    mGiftTextureVideoPlayer.setUrl(file.toString());
                                    mGiftTextureVideoPlayer.play();
                                }
                            }
                        });
                    }
                    @Override
                    public void onDownloading(int progress) {
                        // Progress is only logged.
                        Log.e("progress:===", ""+progress);
                    }
                    @Override
                    public void onDownloadFailed(Exception e) {
                    }
                });


            }


        }
    }

    public void setFileName(String name) {
        mTitle = name;
    }


    @Override
    public void onDestroy() {

        // Each grid player is destroyed first, then the simai views, sockets, shared dialogs,
        // publisher and gift view.
        for(int i=0;i<mVideoPlayerViews.size();i++){
            VideoPlayerView playerView = mVideoPlayerViews.get(i);
            playerView.destroy();

        }
        if(simaiVideoPlayerView!=null){
            simaiVideoPlayerView.destroy();
        }
        if(publishSimaiVideoPlayerView!=null){
            publishSimaiVideoPlayerView.destroy();
        }
        if(socket!=null) {
            // A socket that is still connecting or reconnecting is closed too, and its listeners
            // removed, so neither outlives the activity. The reference is cleared either way.
            socket.disconnect();
            socket.off();
        }
        socket = null;
        if(giftSocket!=null) {
            giftSocket.disconnect();
            giftSocket.off();
        }
        giftSocket = null;
        // Releases the shared profile and alert dialogs.
        UserinfoDialog.dispose();
        MyAlertDialog.disposeAlertDialog();
        if(mLivePublish!=null){
            mLivePublish.onDestory();
        }
        if(giftVideoView!=null){
            giftVideoView.release();
            giftVideoView = null;
        }

        // A gift download that finishes after destroy still posts to videoHandler; its effect is
        // dropped there, and what is already queued is removed here.
        videoHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private  void removeHistory(JSONArray historyArray, int roomid){
        // History entries store the room id under "userid"; an entry for this room is removed so
        // saveHistory can append a fresh one.
        for(int i=0;i<historyArray.length();i++){
            try {
                if(roomid == historyArray.getJSONObject(i).getInt("userid")){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        historyArray.remove(i);
                    }else{
                        historyArray = removeJSONArray(historyArray, i);
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    private JSONArray removeJSONArray(JSONArray array,int index){

        JSONArray array_new = new JSONArray();
        for(int i=0;i<array.length();i++){
            if(i!=index){
                try {
                    array_new.put(array.get(i));
                } catch (JSONException e) {

                }
            }
        }
        return array_new;
    }

    private  void saveHistory(){

        // History lives in the SecuritySharedPreferences file "historydata" under "history". An
        // unreadable value leaves jsonArray null, and a new array is used.
        SecuritySharedPreferences spDoman = new SecuritySharedPreferences(getApplicationContext(), "historydata", Context.MODE_PRIVATE);
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(spDoman.getString("history", ""));
        } catch (JSONException e) {
        }

        if(jsonArray==null){
            jsonArray = new JSONArray();
        }else {
            removeHistory(jsonArray, roomid);
        }

        // Each entry is this room id with today's date as yyyy-MM-dd, appended at the end.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());

        try {
            JSONObject roomidObject = new JSONObject();
            roomidObject.put("userid", roomid);
            roomidObject.put("date", formatter.format(curDate));
            jsonArray.put(roomidObject);
        } catch (JSONException e) {

        }
        SecuritySharedPreferences.SecurityEditor spEdit = spDoman.edit();
        spEdit.putString("history",jsonArray.toString());
        spEdit.apply();
    }

    private void processJie(JSONObject jsondata){
        try {
            // Puts a user on a grid slot taken from videoname. The local user starts publishing
            // there; for others the slot starts playing. pbname defaults to the user id as text.
            int uid = jsondata.getInt("userID");
            String name = jsondata.getString("name");
            String videoname = jsondata.getString("videoname");
            String pbname = uid+"";
            if(jsondata.has("pbname")){
                pbname = jsondata.getString("pbname");
            }

            int isMobile =0;
            if(jsondata.has("isMobile")){
                isMobile =jsondata.getInt("isMobile");
            }

            // Strips JSON array brackets and quotes, e.g. ["s2"] becomes s2, which is slot 1.
            videoname = videoname.replace("[", "");
            videoname = videoname.replace("]", "");
            videoname = videoname.replace("\"", "");

            // 视频位序号取自 videoname 的最后一位
            int index = parseVideoIndex(videoname);
            if(index<0||index>=mVideoPlayerViews.size()){
                return;
            }
            int time = jsondata.getInt("videotime");
            UserinfoData data = new UserinfoData();
            data.userID = uid;
            data.userid = uid;
            data.name = name;
            data.vlevel = jsondata.getInt("nobleLevel");
            data.nobleLevel = data.vlevel;
            data.showid = jsondata.getInt("showid");
            // The entry is added before the VIP fields are set, but it is the same object, so it
            // ends up with them.
            if(!searchUserList(mGonagmaiUserList, uid)){
                mGonagmaiUserList.add(data);
            }

            if(!jsondata.isNull("redVIP")){
                data.redVIP = jsondata.getInt("redVIP");
            }else if(!jsondata.isNull("yellowVIP")){
                data.yellowVIP = jsondata.getInt("yellowVIP");
            }

            mVideoPlayerViews.get(index).userinfoData = data;

            // On the own slot, the publisher is created if needed, the slot shows the preview and
            // streams to SendVideoServer + key + roomid + pbname. With roomid 19 and pbname 42,
            // the suffix after key is "1942".
            if (uid == userinfo.userID) {
                // 发布视频
                isSimaiPublish = false;
                initLivePublisher();
                mVideoPlayerViews.get(index).startPublish();

                mLivePublish.publish(configData.SendVideoServer+configData.key+roomid+ pbname);
                mLivePublish.startPreviewAysnc(mVideoPlayerViews.get(index).getSurfaceView());
                mVideoPlayerViews.get(index).setVideoTime(time);
                mVideoPlayerViews.get(index).setNickname(data.name);
                mVideoPlayerViews.get(index).setmAlivcLivePusher(mLivePublish.getAlivcLivePusher());
                // Marks the local user as publishing and copies the slot's mute state.
                paimaiMenuFlag = false;
                isFullMute = mVideoPlayerViews.get(index).getJinyin();
                if(mVideoPlayerViews.get(index).getJinyin()){
                    mLivePublish.setMute(mVideoPlayerViews.get(index).getJinyin());
                }
                publishVideoIndex = index;
            } else {
                // 播放视频流
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                // A non-zero istools calls nonePlay instead of player; otherwise the slot plays
                // PlayerVideoServer + key + roomid + pbname.
                if(jsondata.has("istools")){
                    if(jsondata.getInt("istools")!=0){
                        mVideoPlayerViews.get(index).nonePlay();
                    }else if(isMobile==1){
                        mVideoPlayerViews.get(index).player(configData.PlayerVideoServer+configData.key+roomid+ pbname);
                    }else {
                        mVideoPlayerViews.get(index).player(configData.PlayerVideoServer+configData.key+roomid+ pbname);
                    }
                }else{
                    if(isMobile==1){
                        mVideoPlayerViews.get(index).player(configData.PlayerVideoServer+configData.key+roomid+ pbname);
                    }else {
                        mVideoPlayerViews.get(index).player(configData.PlayerVideoServer+configData.key+roomid+ pbname);
                    }
                }


                Log.i("ddd", "videotime"+time);
                mVideoPlayerViews.get(index).setVideoTime(time);
                mVideoPlayerViews.get(index).setNickname(data.name);
            }
            // The first seated user becomes the default chat target.
            if(selectChattingUser==null){
                selectChattingUser = data;
            }
        } catch (JSONException e) {

        }

    }

    private void processFang(JSONObject jsondata){
        try {
            // Takes a user off a slot. Unlike processJie, videoname is read without stripping
            // brackets.
            int uid = jsondata.getInt("userID");
            String videoname = jsondata.getString("videoname");
            int index = parseVideoIndex(videoname);
            if(index<0||index>=mVideoPlayerViews.size()){
                return;
            }
            for(int i=0;i<mGonagmaiUserList.size();i++){
                if(mGonagmaiUserList.get(i).userid==uid||mGonagmaiUserList.get(i).userID==uid){
                    mGonagmaiUserList.remove(i);
                    break;
                }
            }
            // For the local user, BGM is stopped if running, publishing stops, the slot drops the
            // pusher and the camera settings reset.
            if (uid == userinfo.userID) {
                mMusicControl.setVisibility(View.GONE);
                if(mBGMFlag){
                    mLivePublish.getAlivcLivePusher().stopBGMAsync();
                }
                mLivePublish.stopPublish();
                paimaiMenuFlag = true;
                Toast.makeText(getApplication(), R.string.stop_publish_video_stream, Toast.LENGTH_LONG).show();
                mVideoPlayerViews.get(index).stopPublish();
                mVideoPlayerViews.get(index).setmAlivcLivePusher(null);
                if(dialogCameraController!=null){
                    dialogCameraController.reset();
                }


            } else {
                // istools 1 calls noneStopPlay; any other value calls stopPlayer.
                if(jsondata.has("istools")&&jsondata.getInt("istools")==1){
                    mVideoPlayerViews.get(index).noneStopPlay();
                }else{
                    mVideoPlayerViews.get(index).stopPlayer();
                }

                String userName = jsondata.getString("name");
                Toast.makeText(getApplication(), String.format(getString(R.string.TINGZHI_BOFANG_SHIPINGLIU_TISHI), userName), Toast.LENGTH_LONG).show();



            }

        } catch (JSONException e) {
        }
    }

    private int parseVideoIndex(String videoname){
        // Last character as a decimal digit minus 1: "s1" gives 0 and "s9" gives 8, while "s0", a
        // non-digit ending, null or an empty name give -1, which callers reject.
        if(videoname==null||videoname.isEmpty()){
            return -1;
        }
        int digit = Character.digit(videoname.charAt(videoname.length() - 1), 10);
        if(digit<0){
            return -1;
        }
        return digit-1;
    }

    private void processJielianmai(JSONObject jsondata){
        try {
            if (jsondata.has("userinfo")) {
                // Records a linked user on the slot: its stream URL is stored as lianUrl and the
                // slot shows its switch control; nothing is played here.
                JSONObject userinfoJsonObject = jsondata.getJSONObject("userinfo");
                int uid = userinfoJsonObject.getInt("userID");
                String name = userinfoJsonObject.getString("name");
                String videoname = userinfoJsonObject.getString("videoname");
                videoname = videoname.replace("[", "");
                videoname = videoname.replace("]", "");
                videoname = videoname.replace("\"", "");
                int index = parseVideoIndex(videoname);
                int showid = userinfoJsonObject.getInt("showid");

                String pbname = userinfoJsonObject.getString("pbname");

                UserinfoData data = new UserinfoData();
                data.userid = uid;
                data.userID = uid;
                data.name = name;
                data.showid = showid;

                if(index<0||index>=mVideoPlayerViews.size()){
                    return;
                }

                mVideoPlayerViews.get(index).lianUserinfoData = data;
                mVideoPlayerViews.get(index).lianUrl = configData.PlayerVideoServer+configData.key+roomid+ pbname;
                mVideoPlayerViews.get(index).displayQiehuan(true);

                if(!searchUserList(mGonagmaiUserList, uid)){
                    mGonagmaiUserList.add(data);
                }
            }

        } catch (JSONException e) {
        }
    }

    private void processFanglianmai(JSONObject jsonObject){
        // Clears the linked user from the slot, calls changeZhuVideo and drops that user from the
        // gongmai list. Here the slot comes from Integer.parseInt of the last character.
        try {
            if (jsonObject.has("userinfo")) {
                JSONObject data = jsonObject.getJSONObject("userinfo");
                int userID = data.getInt("userID");
                String name = data.getString("name");
                String videoName = data.getString("videoname").replace("[", "").replace("]", "").replace("\"", "");
                String subVideoName = videoName.substring(videoName.length() - 1);
                int position = Integer.parseInt(subVideoName) - 1;
                int showid = data.getInt("showid");
                UserinfoData userinfoData = new UserinfoData();
                userinfoData.userid = userID;
                userinfoData.userID = userID;
                userinfoData.name = name;
                userinfoData.showid = showid;

                if(position >= mVideoPlayerViews.size()){
                    return;
                }

                mVideoPlayerViews.get(position).lianUserinfoData = null;
                mVideoPlayerViews.get(position).lianUrl="";
                mVideoPlayerViews.get(position).displayQiehuan(false);
                mVideoPlayerViews.get(position).changeZhuVideo();
                for(int i =0;i < mGonagmaiUserList.size();i++){
                    if(mGonagmaiUserList.get(i).userid == userID || mGonagmaiUserList.get(i).userID == userID){
                        mGonagmaiUserList.remove(i);
                        break;
                    }
                }


            }

        }catch (JSONException e){

        }

    }

    private void processPaimai(JSONObject jsonObject){
        try {
            // Only the local user's own paimico changes the menu flag.
            int userID = jsonObject.getInt("userID");
            if(userID == userinfo.userID){
                paimaiMenuFlag = false;
            }

        }catch (JSONException e){

        }

    }

    private void processFangmai(JSONObject jsonObject){
        try {
            // Only the local user's own fangmico changes the menu flag.
            int userID = jsonObject.getInt("userID");
            if(userID == userinfo.userID){
                paimaiMenuFlag = true;
            }

        }catch (JSONException e){

        }

    }
    private void onServerInitData(JSONObject object) {
        // Restores the seats. Each zaimaiData entry plays on its slot with its remaining time and
        // attaches any linked user, then clientData's audio_videoN flags set each slot's mute.
        try {
            JSONArray paimaiData = object.getJSONArray("paimaiData");
            // Replacing Z with " UTC" suits the pattern's Z field, which also accepts a general
            // zone name such as UTC when parsing.
            String nowTime = object.getString("time").replace("Z", " UTC");
            if (paimaiData != null){
                for (int i = 0; i < paimaiData.length(); i++) {

                }
            }
            JSONArray zaimaiData = object.getJSONArray("zaimaiData");

            if (zaimaiData != null){

                for (int i = 0; i < zaimaiData.length(); i++) {
                    JSONObject userObj = zaimaiData.getJSONObject(i);
                    Long videoTime = userObj.getLong("videotime");
                    String startTime = userObj.getString("startTime");
                    int userID = userObj.getInt("userID");
                    int showid = userObj.getInt("showid");
                    String name = userObj.getString("name");
                    String videoName = userObj.getString("videoname");
                    String pbname = userObj.getString("pbname");

                    startTime = startTime.replace("Z", " UTC");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS Z");
                    // 时间无法计算时为 -1
                    long currentVideoTime = -1L;
                    // Elapsed server time is subtracted in ms: a videotime of 600000 with a start
                    // 120000 ms before the server time gives 480000. A videotime of -1 stays -1,
                    // and so does a parse failure.
                    if(videoTime != -1L){
                        try {
                            Date sDate = sdf.parse(nowTime);
                            Date lDate = sdf.parse(startTime);
                            // 扣除服务器时间与开始时间之差
                            currentVideoTime = videoTime - (sDate.getTime() - lDate.getTime());
                        } catch (ParseException e) {

                        }
                    }
                    // Slot from the last character of videoname minus 1.
                    String subVideoName = videoName.substring(videoName.length() - 1);
                    int position = Integer.parseInt(subVideoName) - 1;
                    UserinfoData userinfoData = new UserinfoData();
                    userinfoData.userID = userID;
                    userinfoData.userid = userID;
                    userinfoData.name = name;
                    userinfoData.showid = showid;
                    userinfoData.vlevel = userObj.getInt("nobleLevel");
                    userinfoData.nobleLevel = userinfoData.vlevel;
                    if(!userObj.isNull("redVIP"))
                        userinfoData.redVIP = userObj.getInt("redVIP");
                    else if(!userObj.isNull("yellowVIP"))
                        userinfoData.yellowVIP = userObj.getInt("yellowVIP");

                    mVideoPlayerViews.get(position).player(configData.PlayerVideoServer + configData.key + roomid + pbname);
                    // Narrowed to int for the slot.
                    mVideoPlayerViews.get(position).setVideoTime((int) currentVideoTime);
                    mVideoPlayerViews.get(position).userinfoData = userinfoData;
                    mVideoPlayerViews.get(position).setNickname(userinfoData.name);
                    if(!searchUserList(mGonagmaiUserList,userinfoData.userid)) {
                        mGonagmaiUserList.add(userinfoData);
                    }
                    // A linked user gets lianUrl from its own pbname and the switch control;
                    // without one, the control is hidden.
                    if(userObj.has("lianmaiUser") ){
                        JSONObject lianmaiUser = userObj.getJSONObject("lianmaiUser");

                        UserinfoData lianmaiUserinfoData = new UserinfoData();
                        lianmaiUserinfoData.userID = lianmaiUser.getInt("userID");
                        lianmaiUserinfoData.userid = lianmaiUserinfoData.userID;
                        lianmaiUserinfoData.name = lianmaiUser.getString("name");
                        lianmaiUserinfoData.showid = lianmaiUser.getInt("showid");
                        lianmaiUserinfoData.vlevel = lianmaiUser.getInt("nobleLevel");
                        lianmaiUserinfoData.nobleLevel = lianmaiUserinfoData.vlevel;
                        if(!lianmaiUser.isNull("redVIP"))
                            lianmaiUserinfoData.redVIP = lianmaiUser.getInt("redVIP");
                        else if(!lianmaiUser.isNull("yellowVIP"))
                            lianmaiUserinfoData.yellowVIP = lianmaiUser.getInt("yellowVIP");

                        String lianpbname = lianmaiUser.getString("pbname");

                        mVideoPlayerViews.get(position).lianUserinfoData = lianmaiUserinfoData;
                        mVideoPlayerViews.get(position).lianUrl = configData.PlayerVideoServer + configData.key + roomid + lianpbname;
                        mVideoPlayerViews.get(position).displayQiehuan(true);

                        if(!searchUserList(mGonagmaiUserList,lianmaiUserinfoData.userid)) {
                            mGonagmaiUserList.add(lianmaiUserinfoData);
                        }

                    }else{
                        mVideoPlayerViews.get(position).displayQiehuan(false);
                    }

                    if(selectChattingUser == null){
                        selectChattingUser = userinfoData;
                    }
                }

            }
            // clientData key audio_video1 sets slot 0, audio_video2 slot 1, and so on; absent or
            // null keys leave a slot unchanged.
            for(int i = 0;i<mVideoPlayerViews.size();i++){
                JSONObject clientData = object.getJSONObject("clientData");
                if(!clientData.isNull("audio_video"+(i+1))){
                    Boolean jinyin = clientData.getBoolean("audio_video"+(i+1));
                    mVideoPlayerViews.get(i).setJinYin(jinyin);
                }
            }

        } catch (JSONException e) {

        }
    }




    private void initLivePublisher() {

        // Created once; its BGM progress feeds the music control's remaining time.
        if (mLivePublish == null) {
            mLivePublish = new LivePublisher(this);
            mLivePublish.setSongProgressListener(new LivePublisher.SongProgressListener() {
                @Override
                public void onProgress(long progress, long total) {
                    updateBGMProgress(progress, total);
                }
            });


            mLivePublish.init();

        }
    }



    private void displayLianmai(boolean fullGongmai, int type) {
        // Stores the mode for the dialog callback, which reads these fields rather than its own
        // arguments.
        isFullGongmai = fullGongmai;
        fullMicoType = type;

        initLivePublisher();

        // The dialog is kept until a request is handled, then dropped so the next open builds a
        // new one.
        if (mLianmaiDialog == null) {
            mLianmaiDialog = new LianmaiDialog();

            mLianmaiDialog.setLayoutID(R.layout.dialog_live_room_layout);
            mLianmaiDialog.setmLivePublisher(mLivePublish);
            mLianmaiDialog.setOnLianmaiListener(new LianmaiDialog.LianmaiListener() {
                @Override
                public void onRequest(int type) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Type 1 is a seat request. It needs a nobleLevel above 21, a host, or
                            // a red or yellow VIP of 1. Anyone else gets the shop and a toast, and
                            // that early return keeps the dialog for reuse.
                            if (type == 1) {

                                if (userinfo.nobleLevel > 21 || userinfo.ishostress == 1 || userinfo.redVIP == 1 || userinfo.yellowVIP == 1) {
                                } else {
                                    openShop();
                                    Toast.makeText(getApplicationContext(), "您的富豪等级不够，购买VIP后可与主播连线", Toast.LENGTH_LONG).show();
                                    return;
                                }

                                try {
                                    JSONObject obj = new JSONObject();
                                    // Gongmai sends paimai. Other modes start the own simai
                                    // publish first and then send simai with the mode as value.
                                    if (isFullGongmai) {
                                        obj.put("type", "paimai");
                                    } else {
                                        obj.put("type", "simai");
                                        obj.put("value", fullMicoType);
                                        obj.put("userID", userinfo.userID);
                                        startPublishSimai();
                                    }

                                    createSign(obj);
                                    socket.emit("message", obj);
                                } catch (JSONException e) {

                                }

                            }
                            mLianmaiDialog = null;
                            isOpenLianmai = false;
                        }
                    });

                }


            });
        }

        mLianmaiDialog.show(getSupportFragmentManager(), "room");
    }

    private void openShop(){
        // Shop dialog for the local user.
        ShopDialog dialog = new ShopDialog();
        dialog.userid = userinfo.userid;

        dialog.show(getSupportFragmentManager(), "room");
    }

    private void showShare() {
        // Share sheet with the app name, a title link built from the room id, the room name text
        // and the room image.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(getString(R.string.app_name));
        // titleUrl是标题的网络链接
        oks.setTitleUrl("https://www.live-share.example/index/room/index/id/" + roomid);
        // text是分享文本
        oks.setText(String.format(getString(R.string.wozhengzairoomkanzhibo),configData.roomName));
        oks.setImageUrl("https://www.live-share.example" + configData.image);
        oks.setUrl("https://www.live-share.example");
        // comment是我对这条分享的评论
        oks.setComment(String.format(getString(R.string.wozhengzairoomkanzhibo),configData.roomName));
        // 启动分享GUI
        oks.show(this);
    }

    private void openMusicList() {
        if (musicDialog == null) {
            musicDialog = MusicDialog.newInstance();
            musicDialog.setOnMusicItemClickListener(new MusicAdapter.MusicItemClickListener() {
                @Override
                public void onClick(Song song) {
                    // A song with a URL starts as BGM, the dialog closes and the music control
                    // appears.
                    if (song.getFileUrl() != null && !song.getFileUrl().isEmpty()) {
                        startBGMAsync(song.getFileUrl());
                        mMusicControl.setSong(song);
                        musicDialog.onDismiss(null);
                        mMusicControl.setVisibility(View.VISIBLE);

                    }
                }
            });
        }

        musicDialog.show(getSupportFragmentManager(), "music");

    }

    public void openEqSetting() {
        // Created once, bound to the pusher current at that time.
        if (mEqDialog == null) {
            mEqDialog = new EqDialog();
            mEqDialog.setAlivcLivePusher(mLivePublish.getAlivcLivePusher());
        }
        mEqDialog.show(getSupportFragmentManager(), "music");

    }

    public void updateBGMProgress(Long progress, Long total) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMusicControl != null) {
                    // Remaining time is total minus progress, e.g. 240000 and 60000 give 180000.
                    mMusicControl.setSongTime(total - progress);
                }
            }
        });
    }

    private void startBGMAsync(String url) {
        if (mLivePublish.getAlivcLivePusher() != null) {
            // mBGMFlag is set only after the start call returns; an IllegalStateException leaves
            // it unchanged.
            try {
                mLivePublish.getAlivcLivePusher().startBGMAsync(url);
                mBGMFlag = true;
            } catch (IllegalStateException e) {

            }
        }
    }

    public int searchUser(int userid) {
        // Position in users matched on userid only, -1 when absent.
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).userid == userid) {
                return i;
            }
        }

        return -1;
    }

    @Override
    protected void onResume() {
        Log.i("room", "NEVideoPlayerActivity onResume");
        super.onResume();
        // Each grid player resumes with the activity.
        for (int i = 0; i < mVideoPlayerViews.size(); i++) {
            mVideoPlayerViews.get(i).resume();
        }
    }



    private void connectGiftServer() {
        // A second call while giftSocket exists does nothing.
        if (giftSocket != null) {
            return;
        }

        try {
            IO.Options options = new IO.Options();
            // Same query scheme as the room socket; the host comes from gift_server_addr.
            options.query = "origin=https://www.live-share.example&authorization=" + Config.u_token;
            giftSocket = IO.socket("https://" + configData.giftServer, options);
        } catch (URISyntaxException e) {
            Toast.makeText(RoomActivity.this, "connect exception", Toast.LENGTH_LONG).show();
            return;
        }


        giftSocket.on("connect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 连接后延迟一秒登录
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Logs in with myuserobj, already signed by connectServer, and
                                // only if the socket still exists.
                                if (giftSocket != null) {
                                    giftSocket.emit("login", myuserobj);
                                }
                            }
                        }, 1000);
                    }
                });
            }
        });

        giftSocket.on("connect_error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.ljfwqsb), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        giftSocket.on("connecting", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });

            }
        });

        giftSocket.on("error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An error on this socket also resets the online count.
                        onlineCountNumber = 0;
                    }
                });

            }
        });

        giftSocket.on("connect_timeout", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RoomActivity.this, getString(R.string.ljfwqcs), Toast.LENGTH_LONG).show();
                    }
                });

            }
        });

        giftSocket.connect();
    }

    // Handles the server reply to a sent gift: updates the balance and broadcasts
    // gift and prize messages over the socket.
    private void processResultGift(final String jsonResult) {
        // Runs on the main thread. status 1 applies the new balance and broadcasts; -1 opens the
        // charge prompt; any other status shows the server message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mGiftDialog != null) {
                    // Clears the dialog's sending flag before parsing.
                    mGiftDialog.sendGiftFlag = false;
                }
                try {
                    JSONObject node = new JSONObject(jsonResult);
                    int status = node.getInt("status");
                    if (status == 1) {
                        int result = node.getInt("result");
                        long credit = node.getLong("credit");
                        if (node.has("yaoshi")) {
                            int yaoshi = node.getInt("yaoshi");
                            mYaoshiText.setText(yaoshi + "");
                        }
                        userinfo.xiubi = credit;
                        if (mGiftDialog != null && mGiftDialog.isVisible()) {
                            mGiftDialog.setXiubi(userinfo.xiubi);
                        }
                        mAccountYue.setText("余额：" + userinfo.xiubi);

                        int ernie = node.getInt("ernie");
                        int numberofgift = node.getInt("giftnum");
                        String key = node.getString("shape");
                        JSONObject giftitem = node.getJSONObject("giftItem");
                        JSONObject myuserinfo = node.getJSONObject("myuserinfo");
                        JSONObject touserinfo = node.getJSONObject("touserinfo");

                        userinfo.xiubi = credit;
                        // Stock gifts report their remaining count to the dialog.
                        if (node.has("shenyuGiftNum")) {
                            int giftid = giftitem.getInt("id");
                            int shenyugiftnum = node.getInt("shenyuGiftNum");
                            mGiftDialog.changeKucunGift(giftid, shenyugiftnum);
                        }

                        // Room gift line carrying the fields the message handler's gift case
                        // reads: top, richgifturl, giftpicact, chattingName and giftnumber.
                        JSONObject chat = new JSONObject();
                        chat.put("type", "gift");
                        chat.put("giftid", giftitem.get("id"));
                        chat.put("giftname", giftitem.get("name"));
                        chat.put("userID", userinfo.userid);
                        chat.put("showid", userinfo.showid);
                        chat.put("avatar", userinfo.avatar);
                        chat.put("top", giftitem.getInt("top"));
                        chat.put("richgifturl", giftitem.getString("richgifturl"));
                        chat.put("name", userinfo.name);
                        chat.put("giftpicact", giftitem.getString("picAct"));
                        chat.put("chattingName", touserinfo.getString("nickname"));
                        chat.put("chattingUserID", touserinfo.getString("userid"));
                        chat.put("giftnumber", numberofgift);
                        chat.put("giftprice", giftitem.getInt("price"));
                        chat.put("shape", key);
                        chat.put("nobleLevel", userinfo.nobleLevel);
                        chat.put("chattingNobleLevel", touserinfo.getInt("nobleLevel"));
                        chat.put("chattingShowid", touserinfo.getInt("showid"));
                        if (userinfo.ishostress == 1) {
                            chat.put("ishostress", 1);
                            chat.put("hostressLevel", userinfo.hostressLevel);
                        }
                        if (touserinfo.has("ishostress")) {
                            chat.put("chattingIshostress", touserinfo.getInt("ishostress"));
                        }
                        if (touserinfo.has("hostressLevel")) {
                            chat.put("chattingHostressLevel", touserinfo.getInt("hostressLevel"));
                        }
                        if (userinfo.redVIP != 0) {
                            chat.put("redVIP", userinfo.redVIP);
                        } else if (userinfo.yellowVIP != 0) {
                            chat.put("yellowVIP", userinfo.yellowVIP);
                        }
                        if (touserinfo.has("redVIP")) {
                            chat.put("chattingRedVIP", touserinfo.getInt("redVIP"));
                        } else if (touserinfo.has("yellowVIP")) {
                            chat.put("chattingYellowVIP", touserinfo.getInt("yellowVIP"));
                        }
                        JSONObject data = returnYinshen(chat);
                        createSign(data);
                        socket.emit("message", data);

                        int giftScale = giftitem.getInt("top");
                        // Top gifts, or a total of at least 10000000, are broadcast as topgift on
                        // fullservermessage, except gift ids 129 and 130. A price of 500000 times
                        // 20 gives 10000000 and qualifies.
                        if (giftScale == 1 || (giftScale != 1 && giftitem.getInt("price") * numberofgift >= 10000000)) {
                            switch (giftitem.getInt("id")) {
                                case 129:
                                case 130:
                                    break;
                                default:
                                    // 顶级礼物或总价达一千万 全服广播
                                    JSONObject ganstatus = new JSONObject();
                                    ganstatus.put("userid", userinfo.userID);
                                    ganstatus.put("userID", userinfo.userID);
                                    ganstatus.put("name", userinfo.name);
                                    ganstatus.put("nobleLevel", userinfo.nobleLevel);
                                    ganstatus.put("showid", userinfo.showid);
                                    ganstatus.put("avatar", userinfo.avatar);
                                    if (userinfo.redVIP != 0) {
                                        ganstatus.put("redVIP", userinfo.redVIP);
                                    } else if (userinfo.yellowVIP != 0) {
                                        ganstatus.put("yellowVIP", userinfo.yellowVIP);
                                    }
                                    if (userinfo.ishostress == 1) {
                                        ganstatus.put("ishostress", 1);
                                        ganstatus.put("hostressLevel", userinfo.hostressLevel);
                                    }
                                    ganstatus = returnYinshen(ganstatus);

                                    JSONObject jsonPeopleStar = new JSONObject();
                                    jsonPeopleStar.put("userid", touserinfo.getInt("userid"));
                                    jsonPeopleStar.put("userID", touserinfo.getInt("userid"));
                                    jsonPeopleStar.put("name", touserinfo.getString("nickname"));
                                    jsonPeopleStar.put("nobleLevel", touserinfo.getInt("nobleLevel"));
                                    jsonPeopleStar.put("showid", touserinfo.getInt("showid"));

                                    if (touserinfo.has("ishostress")) {
                                        jsonPeopleStar.put("ishostress", touserinfo.getInt("ishostress"));
                                    }
                                    if (touserinfo.has("hostressLevel")) {
                                        jsonPeopleStar.put("hostressLevel", touserinfo.getInt("hostressLevel"));
                                    }
                                    if (touserinfo.has("redVIP")) {
                                        jsonPeopleStar.put("redVIP", touserinfo.getInt("redVIP"));
                                    } else {
                                        if (touserinfo.has("yellowVIP")) {
                                            jsonPeopleStar.put("yellowVIP", touserinfo.getInt("yellowVIP"));
                                        }
                                    }

                                    JSONObject paocdao;
                                    paocdao = new JSONObject();
                                    paocdao.put("type", "topgift");
                                    paocdao.put("myuserinfo", ganstatus);
                                    paocdao.put("touserinfo", jsonPeopleStar);
                                    paocdao.put("giftname", giftitem.get("name"));
                                    paocdao.put("giftnum", numberofgift);
                                    paocdao.put("roomid", roomid);
                                    paocdao.put("roomname", configData.roomName);
                                    paocdao.put("giftpicact", giftitem.getString("picAct"));
                                    // 添加赠言
                                    if (mGiftDialog != null) {
                                        if (!mGiftDialog.zengyanMessage.trim().isEmpty()) {
                                            paocdao.put("zengyan", mGiftDialog.zengyanMessage);
                                        }
                                        mGiftDialog.zengyanMessage = "";
                                    }
                                    createSign(paocdao);
                                    socket.emit("fullservermessage", paocdao);
                                    break;
                            }
                        }
                        // ernie 2 reports prize hits by multiplier.
                        if (ernie == 2) {
                            long jiangjin = node.getLong("jiangjin");
                            int cishu2000 = node.getInt("cishu2000");
                            int cishu1000 = node.getInt("cishu1000");
                            int cishu500 = node.getInt("cishu500");
                            int cishu = node.getInt("cishu");
                            int cishu100 = node.getInt("cishu100");
                            int cishu50 = node.getInt("cishu50");
                            int cishu10 = node.getInt("cishu10");

                            // The prize line is built only when a hit other than 100 exists;
                            // counts of 100 are still listed in it.
                            if (cishu > 0 || cishu2000 > 0 || cishu1000 > 0 || cishu500 > 0 || cishu50 > 0 || cishu10 > 0) {
                                String equipstrte = "送出" + giftitem.getString("name") + "，得到";
                                boolean shouldSendHorn = false;
                                if (cishu > 0) {
                                    equipstrte = equipstrte + cishu + "个<b>5000</b>倍，";
                                    shouldSendHorn = true;
                                }
                                if (cishu2000 > 0) {
                                    equipstrte = equipstrte + cishu2000 + "个<b>2000</b>倍，";
                                    shouldSendHorn = true;
                                }
                                if (cishu1000 > 0) {
                                    equipstrte = equipstrte + cishu1000 + "个<b>1000</b>倍，";
                                    shouldSendHorn = true;
                                }
                                if (cishu500 > 0) {
                                    equipstrte = equipstrte + cishu500 + "个<b>500</b>倍，";
                                    shouldSendHorn = true;
                                }
                                if (cishu100 > 0) {
                                    equipstrte = equipstrte + cishu100 + "个<b>100</b>倍，";
                                }


                                if (cishu50 > 0) {
                                    equipstrte = equipstrte + cishu50 + "个<b>50</b>倍，";
                                }

                                if (cishu10 > 0) {
                                    equipstrte = equipstrte + cishu10 + "个<b>10</b>倍";
                                }

                                // Amounts above 10000000 show in red, and doubled separators left
                                // by skipped parts are collapsed.
                                equipstrte = equipstrte + "奖金共<font color=\"" + (jiangjin > 10000000 ? "#FF0000" : "#000000") + "\"><b>" + jiangjin + "</b></font>金币";
                                equipstrte = equipstrte.replace("，，", "，");

                                JSONObject ernieMessage = new JSONObject();
                                ernieMessage.put("type", "ernie2");
                                ernieMessage.put("beishu2000", 2000);
                                ernieMessage.put("cishu2000", cishu2000);
                                ernieMessage.put("beishu1000", 1000);
                                ernieMessage.put("cishu1000", cishu1000);
                                ernieMessage.put("beishu500", 500);
                                ernieMessage.put("cishu500", cishu500);
                                ernieMessage.put("beishu100", 100);
                                ernieMessage.put("cishu100", cishu100);
                                ernieMessage.put("beishu50", 50);
                                ernieMessage.put("cishu50", cishu50);
                                ernieMessage.put("beishu10", 10);
                                ernieMessage.put("cishu10", cishu10);
                                ernieMessage.put("beishu", 5000);
                                ernieMessage.put("frequency", cishu);
                                ernieMessage.put("cishu", cishu);
                                ernieMessage.put("showid", userinfo.showid);
                                ernieMessage.put("avatar", userinfo.avatar);
                                ernieMessage.put("vlevel", userinfo.nobleLevel);
                                ernieMessage.put("userID", userinfo.userID);
                                ernieMessage.put("name", userinfo.name);
                                ernieMessage.put("giftname", giftitem.getString("name"));
                                ernieMessage.put("name", userinfo.name);
                                ernieMessage.put("credit", jiangjin);
                                ernieMessage.put("redVIP", userinfo.redVIP);
                                ernieMessage.put("yellowVIP", userinfo.yellowVIP);
                                if (userinfo.ishostress == 1) {
                                    ernieMessage.put("ishostress", 1);
                                    ernieMessage.put("hostressLevel", userinfo.hostressLevel);
                                }

                                ernieMessage = returnYinshen(ernieMessage);
                                createSign(ernieMessage);
                                socket.emit("message", ernieMessage);

                                // 10000000 or more also goes out as xinyunpaodao. ji sums every
                                // multiplier except the 100 count, e.g. 1 x 5000 and 3 x 10 give
                                // 5030; hidden users appear as shenmi with 0.
                                if (jiangjin >= 10000000) {
                                    JSONObject xinyunpaodao = new JSONObject();
                                    xinyunpaodao.put("type", "xinyunpaodao");
                                    String messge;
                                    int ji = cishu * 5000 + cishu2000 * 2000 + cishu1000 * 1000 + cishu500 * 500 + cishu50 * 50 + cishu10 * 10;
                                    messge = "恭喜 " + userinfo.name + "（" + userinfo.showid + "） 赠送" + giftitem.get("name") + "中" + ji + "倍大奖" + jiangjin + "金币";
                                    xinyunpaodao.put("message", userinfo.yinshen ? "恭喜 " + userinfo.shenmi + "（0） 赠送" + giftitem.get("name") + "中" + ji + "倍大奖" + jiangjin + "金币" : messge);
                                    createSign(xinyunpaodao);
                                    socket.emit("fullservermessage", xinyunpaodao);
                                }
                                // A hit of 500 or more adds a horn whose piao total includes all
                                // seven counts.
                                if (shouldSendHorn) {
                                    JSONObject horn = new JSONObject();
                                    horn.put("type", "horn");
                                    horn.put("cox", "ernie");
                                    horn.put("piao", "送出" + giftitem.getString("name") + "中得" + (cishu * 5000 + cishu2000 * 2000 + cishu1000 * 1000 + cishu500 * 500 + cishu100 * 100 + cishu50 * 50 + cishu10 * 10) + "倍奖金");
                                    horn.put("avatar", userinfo.avatar);
                                    horn.put("idx", userinfo.userID);
                                    horn.put("userID", userinfo.userID);
                                    horn.put("nickname", userinfo.name);
                                    horn.put("showid", userinfo.showid);
                                    horn.put("ishostress", userinfo.ishostress);
                                    horn.put("hostressLevel", userinfo.hostressLevel);
                                    horn.put("nobleLevel", userinfo.nobleLevel);
                                    if (userinfo.redVIP > 0) {
                                        horn.put("redVIP", userinfo.redVIP);
                                    } else {
                                        if (userinfo.yellowVIP > 0) {
                                            horn.put("yellowVIP", userinfo.yellowVIP);
                                        }
                                    }

                                    horn.put("vip", userinfo.vip);
                                    horn.put("content", equipstrte);
                                    horn.put("time", DateUtil.getNowTime());

                                    if (userinfo.ishostress == 1) {
                                        horn.put("ishostress", 1);
                                        horn.put("hostressLevel", userinfo.hostressLevel);
                                    }

                                    horn = returnYinshen(horn);
                                    createSign(horn);
                                    socket.emit("fullservermessage", horn);
                                }
                            }
                            // Checked only inside the ernie 2 branch: a level change is broadcast
                            // as a horn from a system sender.
                            if (node.has("updatelevel") && node.has("shenji")) {
                                // 以系统消息全服广播
                                JSONObject content = new JSONObject();
                                String shenjicontent = node.getString("shenji");
                                content.put("type", "horn");
                                content.put("nickname", "系统消息");
                                content.put("userid", 1);
                                content.put("sex", 1);
                                content.put("showid", 0);
                                content.put("nobleLevel", -1);
                                content.put("content", shenjicontent);
                                createSign(content);
                                socket.emit("fullservermessage", content);
                            }
                        }
                    } else if (status == -1) {
                        // Sending stays disabled until the alert is answered. Each of its three
                        // paths reenables it, and confirming also opens the charge dialog.
                        if (mGiftDialog != null) {
                            mGiftDialog.setSendEnabled(false);
                        }
                        MyAlertDialog.getInstance(RoomActivity.this).setmOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                openCharge();
                                if (mGiftDialog != null) {
                                    mGiftDialog.setSendEnabled(true);
                                }
                            }
                        }).setmOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                if (mGiftDialog != null) {
                                    mGiftDialog.setSendEnabled(true);
                                }
                            }
                        }).setmOnCancelButtonListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (mGiftDialog != null) {
                                    mGiftDialog.setSendEnabled(true);
                                }
                            }
                        }).show("系统提示", "账户余额不足，请先充值", 4);
                    } else {
                        // Other statuses show the server's message when one is given.
                        if (node.has("message")) {
                            String message = node.getString("message");
                            Toast.makeText(RoomActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                }
            }
        });
    }//申请连麦用户列表

    // 处理socket发来的查看私麦请求
    private void processQingqiuLianmai(JSONObject res) {
        try {
            int userId = res.getInt("userID");
            String name = res.getString("name");
            int touserid = res.getInt("touserid");
            // A repeat request from the user whose dialog is still open is ignored; answering
            // resets prevRequestSimai so they can ask again.
            if (prevRequestSimai == userId) {
            } else {
                prevRequestSimai = userId;
                QufengAlertDialog pk = new QufengAlertDialog();
                pk.userid = userId;
                pk.setContent(name + "请求查看您的私麦？");
                pk.setOnAlertListener(new QufengAlertDialog.OnAlertListener() {
                    @Override
                    public void onFinish(int userid) {
                        try {
                            // Accepting sends tongyiliansimai privately to the requester, whose
                            // handler then plays this user's simai.
                            JSONObject res = new JSONObject();
                            res.put("type", "tongyiliansimai");
                            res.put("name", userinfo.name);
                            if (userinfo.yinshen) {
                                res.put("name", userinfo.shenmi);
                            }
                            res.put("userID", userinfo.userID);
                            res.put("siflag", true);
                            res.put("touserid", userid);
                            createSign(res);
                            socket.emit("message", res);
                            prevRequestSimai = 0;
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onCancel(int userid) {
                        try {
                            JSONObject res = new JSONObject();
                            res.put("type", "jujueliansimai");
                            res.put("name", userinfo.name);
                            if (userinfo.yinshen) {
                                res.put("name", userinfo.shenmi);
                            }
                            res.put("userID", userinfo.userID);
                            res.put("siflag", true);
                            res.put("touserid", userid);
                            createSign(res);
                            socket.emit("message", res);
                            prevRequestSimai = 0;
                        } catch (JSONException e) {
                        }
                    }
                });
                pk.show(getSupportFragmentManager(), "room");
            }
        } catch (JSONException e) {
        }
    }

    // 检查是否已经抢过该红包
    private void checkCaiInterface(final JSONObject res, int hongbaoid) {
        // Asks whether the envelope can still be opened. status 1 opens it from the original
        // message; any other status lists the records for the hongbaoid the reply returns.
        final GetHttpTask httpTask = new GetHttpTask(this);
        String url = "https://live.example/index/hongbao/check";
        String paramString = "hongbaoid=" + hongbaoid + "&r=" + Math.random();
        httpTask.execute(url, paramString);
        httpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {

            @Override
            public void onGetCode(String code) {
                JSONObject obj;
                try {
                    obj = new JSONObject(code.trim());
                    int status = obj.getInt("status");
                    int hongbaoid = obj.getInt("hongbaoid");
                    if (status == 1) {
                        displayOpenHongbao(res);
                    } else {
                        HongbaoListDialog hongbao = new HongbaoListDialog();
                        hongbao.hongbaoid = hongbaoid;
                        hongbao.show(getSupportFragmentManager(), "room");
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }

    // 显示打开红包界面
    private void displayOpenHongbao(JSONObject res) {
        // Builds the open dialog from the message, and type 2 also shows kouling. A missing field
        // ends without a dialog.
        int hongbaoid = 0;
        int type;
        String nickname;
        try {
            hongbaoid = res.getInt("hongbaoid");
            nickname = res.getString("nickname");
            int showid = res.getInt("showid");
            type = res.getInt("hbtype");
            OpenHongbaoDialog openHongbao = new OpenHongbaoDialog();
            openHongbao.hongbaoid = hongbaoid;
            openHongbao.nickname = nickname;
            openHongbao.tishi = "（" + showid + "）发来的红包";
            if (type == 2) {
                String kouling = res.getString("kouling");
                openHongbao.koulingTishi = "口令：" + kouling;
            }
            openHongbao.type = type;

            openHongbao.show(getSupportFragmentManager(), "room");
            openHongbao.setOnOpenHongbaoInterface(mOpenHongbaoInterface);
        } catch (JSONException e) {
        }
    }

    // 判断是否在列表中显示，是的话增加数目，否则新增一条gift数据
    private Boolean ifGiftDisplayList(SendGiftData giftData) {
        // 在最近两条中查找礼物名，送礼人，聊天对象是否相同
        int count = mDisplayGiftView.getChildCount();
        // Looks at the last two children only: with 5 banners, i is 4 and then 3. A match on gift
        // name, sender and target updates that banner's count.
        for (int i = count - 1; i > count - 3; i--) {
            if (i < 0) {
                break;
            }
            GiftMessageItemView itemView = (GiftMessageItemView) mDisplayGiftView.getChildAt(i);
            if (giftData.giftname.equals(itemView.getGiftData().giftname) && giftData.userid == itemView.getGiftData().userid && giftData.chatting.equals(itemView.getGiftData().chatting)) {
                itemView.setGiftNumer(giftData.giftnum);

                return true;
            }
        }
        return false;
    }

    // 删除房间用户链表中的用户
    private void removeUserinfoListData(int userid) {
        for (int i = 0; i < mUserinfoListData.size(); i++) {
            if (mUserinfoListData.get(i).userid == userid) {
                mUserinfoListData.remove(i);
            }
        }
    }

    // 查找用户在房间用户链表中的位置，未找到返回-1
    private int searchUserinfoListData(int userid) {
        // Linear search on userid.
        for (int i = 0; i < mUserinfoListData.size(); i++) {
            if (mUserinfoListData.get(i).userid == userid) {
                return i;
            }
        }
        return -1;
    }




    /**
     * 增加手动连麦申请列表
     * @param userinfoData
     */
    private void addSimaiUser(UserinfoData userinfoData) {
        // Appends only when no entry has this userid, and notifies the adapter of the new last
        // item.
        int i = 0;
        for (; i < simaiUsers.size(); i++) {
            if (simaiUsers.get(i).userid == userinfoData.userid) {
                break;
            }
        }
        if (i >= simaiUsers.size()) {
            simaiUsers.add(userinfoData);
            simaiUserAdapter.notifyItemInserted(simaiUsers.size() - 1);
        }
    }

    /**
     * 打开用户连麦视频
     * @param touserinfo
     */
    private void playerSimai(final UserinfoData touserinfo) {
        // Created once, sized to half the grid minus 2 dp each way and placed over the lower-right
        // quarter; clicking it makes its user the chat target.
        if (simaiVideoPlayerView == null) {
            simaiVideoPlayerView = new VideoPlayerView(this);
            touserinfo.userID = touserinfo.userid;
            simaiVideoPlayerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectChattingUser = simaiVideoPlayerView.userinfoData;
                    if (selectChattingUser.userID == userinfo.userID) {
                        // 选中自己
                        mChatUserSpinner.setSelection(0);
                    } else {
                        int position = searchSelectedList(selectChattingUser);
                        if (position == -1) {
                            spinnerArrayAdapter.add(selectChattingUser.name);
                            chattingUserinfoDataList.add(selectChattingUser);
                            mChatUserSpinner.setSelection(spinnerArrayAdapter.getCount() - 1);
                        } else {
                            // 已经存在spinner中
                            mChatUserSpinner.setSelection(position);
                        }
                    }
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mVideoGridLayout.getWidth() / 2 - getResources().getDimensionPixelSize(R.dimen.dimens_dip_2), mVideoGridLayout.getHeight() / 2 - getResources().getDimensionPixelSize(R.dimen.dimens_dip_2));


            params.leftMargin = mVideoGridLayout.getWidth() / 2;
            params.topMargin = mVideoGridLayout.getTop() + mVideoGridLayout.getHeight() / 2;
            base_layout.addView(simaiVideoPlayerView, params);
        }

        // Any current stream stops before the new one: PlayerVideoServer + key + roomid + userid,
        // with a time of -1.
        simaiVideoPlayerView.stopPlayer();
        simaiVideoPlayerView.userinfoData = touserinfo;
        simaiVideoPlayerView.player(configData.PlayerVideoServer + configData.key + roomid + touserinfo.userid);
        simaiVideoPlayerView.setVideoTime(-1);
        simaiVideoPlayerView.setNickname(touserinfo.name);
        simaiVideoPlayerView.setVisibility(View.VISIBLE);
        simaiVideoPlayerView.isSimai(false);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private void initGesture() {
        // The listener is this activity, whose boolean gesture callbacks all return false.
        mGestureDetector = new GestureDetector(this, this);
    }

    // 开宝箱
    private void openJiang() {
        // Opens one box (cishu=1). With status 1 each result is handled. A won item updates the
        // keys and balance and adds a system line, and levels 1 to 3 are also broadcast on
        // fullservermessage; other items toast their message.
        final GetHttpTask openTask = new GetHttpTask(this);
        String url = "https://live.example/index/xbaoxiang/open";
        String strRandom = "" + Math.random();
        String paramString = "cishu=1";
        openTask.execute(url, paramString);
        openTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {

            @Override
            public void onGetCode(String code) {
                JSONObject obj;
                try {
                    obj = new JSONObject(code.trim());
                    int status = obj.getInt("status");
                    if (status == 1) {
                        JSONArray array = obj.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jiang = array.getJSONObject(i);
                            if (jiang.getInt("status") == 1) {
                                // 开出奖励
                                long xiubi = jiang.getLong("xiubi");
                                int level = jiang.getInt("level");
                                long jiangli = jiang.getLong("jiangli");
                                int yaoshi = jiang.getInt("yaoshi");
                                mYaoshiText.setText("" + yaoshi);
                                userinfo.xiubi = xiubi;
                                if (mGiftDialog != null) {
                                    mGiftDialog.setXiubi(xiubi);
                                }
                                mAccountYue.setText("余额：" + xiubi);
                                // 全服通知
                                if (level == 1 || level == 2 || level == 3) {
                                    JSONObject baoxiangMessage = new JSONObject();
                                    baoxiangMessage.put("type", "baoxiangdajiang");
                                    baoxiangMessage.put("name", userinfo.name);
                                    baoxiangMessage.put("userID", userinfo.userid);
                                    baoxiangMessage.put("userid", userinfo.userid);
                                    baoxiangMessage.put("nobleLevel", userinfo.nobleLevel);
                                    baoxiangMessage.put("showid", userinfo.showid);
                                    if (userinfo.redVIP != 0) {
                                        baoxiangMessage.put("redVIP", userinfo.redVIP);
                                    } else if (userinfo.yellowVIP != 0) {
                                        baoxiangMessage.put("yellowVIP", userinfo.yellowVIP);
                                    }
                                    // Level 1 uses the default text; levels 2 and 3 replace it.
                                    String message = "在<font color='#ff6600'>" + configData.roomName + "(" + configData.roomID + ")" + "</font>" + "房间开出终极大奖，共获得" + jiangli + "金币";
                                    if (level == 2) {
                                        message = "在<font color='#ff6600'>" + configData.roomName + "(" + configData.roomID + ")" + "</font>" + "房间开出特等奖宝箱，共获得" + jiangli + "金币";
                                    } else if (level == 3) {
                                        message = "在<font color='#ff6600'>" + configData.roomName + "(" + configData.roomID + ")" + "</font>" + "房间开出二等奖宝箱，共获得" + jiangli + "金币";
                                    }
                                    baoxiangMessage.put("content", message);
                                    baoxiangMessage.put("level", level);
                                    createSign(baoxiangMessage);
                                    socket.emit("fullservermessage", baoxiangMessage);
                                }
                                String message = "【宝箱提示】您在宝箱开出" + jiangli + "金币";
                                JSONObject mess = new JSONObject();
                                mess.put("type", "systemmsg");
                                mess.put("message", message);
                                publicMessagePageFragment.addMessage(mess);
                            } else {
                                String message = jiang.getString("message");
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // 开启失败
                        String message = obj.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }

    // 显示宝箱大奖
    private void displayBaoxiangDajiang(JSONObject res) {
        try {
            // Adds a system line from the sender's name, showid and content.
            String nickname = res.getString("name");
            int showid = res.getInt("showid");
            String content = res.getString("content");
            String message = "恭喜" + nickname + "(" + showid + ")" + content;
            JSONObject mess = new JSONObject();
            mess.put("type", "systemmsg");
            mess.put("message", message);
            publicMessagePageFragment.addMessage(mess);
        } catch (JSONException e) {
        }
    }

    private void displayMoreMenu() {
        // The more menu is reused; its items depend on paimaiMenuFlag.
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        fm.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        if (mMoreDialog == null) {
            mMoreDialog = new MoreDialog();
            mMoreDialog.setOnClickListener(this);
        }
        mMoreDialog.displayLiveSetting(paimaiMenuFlag);
        mMoreDialog.show(fm, "df");
    }

    private void displayLianmaiMenu() {
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        fm.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        if (roomLianmaiMenu == null) {
            roomLianmaiMenu = new RoomLianmaiDialog();
            roomLianmaiMenu.setOnClickListener(this);
        }
        int selectItem;
        // Item 1 while not publishing, item 2 otherwise.
        if (paimaiMenuFlag) {
            // 拍卖位
            selectItem = 1;
        } else {
            selectItem = 2;
        }
        roomLianmaiMenu.displayMenu(selectItem);
        roomLianmaiMenu.show(fm, "df");
    }

    // 开启连麦，视频采集和编码推流
    private void startPublishSimai() {
        // The view is shown and marked first, then the publisher is created if needed. Preview
        // failures only toast; publishing still goes to SendVideoServer + key + roomid + userID.
        publishSimaiVideoPlayerView.setVideoTime(-1);
        publishSimaiVideoPlayerView.setNickname(userinfo.name);
        publishSimaiVideoPlayerView.setVisibility(View.VISIBLE);
        publishSimaiVideoPlayerView.userinfoData = userinfo;
        initLivePublisher();
        publishSimaiVideoPlayerView.startPublish();//开启推流按钮动画
        try {
            mLivePublish.startPreviewAysnc(publishSimaiVideoPlayerView.getSurfaceView());
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
        mLivePublish.publish(configData.SendVideoServer + configData.key + roomid + userinfo.userID);
        publishSimaiVideoPlayerView.setmAlivcLivePusher(mLivePublish.getAlivcLivePusher());
        paimaiMenuFlag = false;
        isSimaiPublish = true;
    }

    // 放麦
    private void fangmai() {
        try {
            JSONObject buttonjsonObject = new JSONObject();
            // For a simai publish, BGM stops if running, publishing stops and the view hides
            // locally before fangsimai is sent. Otherwise only fangmai is sent, and the flag
            // changes only when a matching fangmico or fang message arrives.
            if (isSimaiPublish) {
                buttonjsonObject.put("type", "fangsimai");
                buttonjsonObject.put("userID", userinfo.userID);
                paimaiMenuFlag = true;
                isSimaiPublish = false;
                mMusicControl.setVisibility(View.GONE);
                if (mBGMFlag) {
                    // 关闭BGM播放
                    mLivePublish.getAlivcLivePusher().stopBGMAsync();
                }
                mLivePublish.stopPublish();
                Toast.makeText(getApplication(), R.string.stop_publish_video_stream, Toast.LENGTH_LONG).show();
                publishSimaiVideoPlayerView.stopPublish();
                publishSimaiVideoPlayerView.setmAlivcLivePusher(null);
                publishSimaiVideoPlayerView.setVisibility(View.INVISIBLE);
            } else {
                buttonjsonObject.put("type", "fangmai");
            }
            createSign(buttonjsonObject);
            socket.emit("message", buttonjsonObject);
        } catch (JSONException e) {
        }
    }

    private void onQingqiubaochang(JSONObject obj) {
        // Host side of a request: accepting sends tongyibaochang privately and a qiangdaohongbao
        // line to the room; declining sends jujuebaochang.
        try {
            String name = obj.getString("name");
            String yaoqiu = obj.getString("yaoqiu");
            int showid = obj.getInt("showid");
            int touserID = obj.getInt("userID");
            final QufengAlertDialog alert = new QufengAlertDialog();
            alert.userid = touserID;
            alert.setContent(name + "(" + showid + ")向您发出包场请求?\n包场要求：" + yaoqiu);
            alert.setOnAlertListener(new QufengAlertDialog.OnAlertListener() {
                @Override
                public void onFinish(int userid) {
                    try {
                        JSONObject updateData = new JSONObject();
                        updateData.put("type", "tongyibaochang");
                        updateData.put("nickname", userinfo.name);
                        if (userinfo.yinshen) {
                            updateData.put("nickname", userinfo.shenmi);
                        }
                        updateData.put("userID", userinfo.userID);
                        updateData.put("siflag", true);
                        updateData.put("touserid", userid);

                        createSign(updateData);
                        socket.emit("message", updateData);
                        String text = "【系统提示】" + userinfo.name + "（" + userinfo.showid + "）同意了" + name + "（" + showid + "）的点播要求！";
                        if (userinfo.yinshen) {
                            text = "【系统提示】" + userinfo.shenmi + "（0）同意了" + name + "（" + showid + "）的点播要求！";
                        }
                        updateData = new JSONObject();
                        updateData.put("type", "qiangdaohongbao");
                        updateData.put("message", text);
                        createSign(updateData);
                        socket.emit("message", updateData);
                    } catch (JSONException e) {
                    }
                }

                @Override
                public void onCancel(int userid) {
                    try {
                        JSONObject updateData = new JSONObject();
                        updateData.put("type", "jujuebaochang");
                        updateData.put("nickname", userinfo.name);
                        if (userinfo.yinshen) {
                            updateData.put("nickname", userinfo.shenmi);
                        }
                        updateData.put("userID", userinfo.userID);
                        updateData.put("siflag", true);
                        updateData.put("touserid", userid);

                        createSign(updateData);
                        socket.emit("message", updateData);
                    } catch (JSONException e) {
                    }
                }
            });
            alert.show(getSupportFragmentManager(), "room");
        } catch (JSONException e) {
        }
    }

    private void onProcessTongyiBaochang(JSONObject obj) {
        try {
            // Requester side. Each accepting host is gifted once per round, gift 172 with count 1
            // through the gift dialog, and the first acceptance of a round broadcasts
            // roombaochang.
            int userID = obj.getInt("userID");
            for (int i = 0; i < baochangUserList.size(); i++) {
                if (userID == baochangUserList.get(i)) {
                    return;
                }
            }

            openGiftPanel();
            JSONObject jsonObject = new JSONObject();
            double r = Math.random();
            // The token is an Md5Util digest of a fixed prefix, the user id and the random r,
            // which is also sent.
            String token = Md5Util.encrypt("GIFT_TOKEN_SALT_PLACEHOLDER|" + userinfo.userID + "|gift|" + r);
            jsonObject.put("type", "gift");
            jsonObject.put("uid", userinfo.userID);
            jsonObject.put("giftid", 172);
            jsonObject.put("giftnum", 1);
            jsonObject.put("cid", 3);
            jsonObject.put("touid", userID);
            jsonObject.put("roomtype", 1);
            jsonObject.put("roomid", roomid);
            jsonObject.put("token", token);
            jsonObject.put("r", r);
            jsonObject.put("shape", "none");

            mGiftDialog.sendGift(jsonObject);
            baochangUserList.add(userID);

            if (!baochanginit) {
                baochanginit = true;
                JSONObject jsonObject2 = new JSONObject();
                jsonObject2.put("type", "roombaochang");
                jsonObject2.put("userid", userinfo.userID);
                jsonObject2.put("name", userinfo.name);
                jsonObject2.put("nobleLevel", userinfo.nobleLevel);
                jsonObject2.put("showid", userinfo.showid);
                if (userinfo.redVIP > 0) {
                    jsonObject2.put("redVIP", userinfo.redVIP);
                } else if (userinfo.yellowVIP > 0) {
                    jsonObject2.put("yellowVIP", userinfo.yellowVIP);
                }
                if (userinfo.ishostress == 1) {
                    jsonObject2.put("ishostress", 1);
                    jsonObject2.put("hostressLevel", userinfo.hostressLevel);
                }
                jsonObject2.put("roomid", roomid);
                jsonObject2.put("roomname", configData.roomName);

                jsonObject2 = createSign(returnYinshen(jsonObject2));
                socket.emit("fullservermessage", jsonObject2);
            }
        } catch (JSONException e) {
        }
    }


    private JSONObject returnYinshen(JSONObject obj) {
        // Only keys already present are replaced, e.g. an object without showid gets none added.
        // Nothing changes unless userinfo.yinshen is set.
        if (userinfo.yinshen) {
            try {
                if (obj.has("nickname")) obj.put("nickname", userinfo.shenmi);
                if (obj.has("name")) obj.put("name", userinfo.shenmi);
                if (obj.has("showid")) obj.put("showid", 0);
                if (obj.has("nobleLevel")) obj.put("nobleLevel", 0);
                if (obj.has("redVIP")) obj.put("redVIP", 0);
                if (obj.has("yellowVIP")) obj.put("yellowVIP", 0);
            } catch (JSONException e) {
            }
        }
        return obj;
    }

    public class UserinfoClick implements RoomItemEvent.OnMessageClickListener {

        @Override
        public void onMessageClick(View v, final int userid) {
            // userid 0 and hidden users get a toast; users not in users are ignored.
            if (userid == 0) {
                Toast.makeText(RoomActivity.this, "您选择的是守麦员，无法查看他的个人信息", Toast.LENGTH_LONG).show();
                return;
            }
            for (int i = 0; i < users.size(); i++) {
                if (users.get(i).userid == userid || users.get(i).userID == userid) {
                    if (users.get(i).yinshen) {
                        Toast.makeText(RoomActivity.this, "无法查看神秘人的个人信息", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }

            int res = searchUser(userid);
            if ( res == -1) {
                return;
            }
            // The profile dialog is shared; its listener is created and set once.
            UserinfoDialog.getInstance(RoomActivity.this).setData(userid, userinfo.userid, roomid, true).show();

            if (onUserinfoDialogListener == null) {
                onUserinfoDialogListener = new UserinfoDialog.OnUserinfoDialogListener() {
                    @Override
                    public void onClick(View v, Object userData) {
                        if (userListDialog != null && userListDialog.isVisible()) {
                            userListDialog.dismiss();
                            userListDialog = null;
                        }
                        switch (v.getId()) {
                            // Adds the user as a target and switches to private mode with the
                            // input open.
                            case R.id.btn_private_chat: {
                                UserinfoData d = (UserinfoData) userData;
                                spinnerArrayAdapter.add(d.name);
                                chattingUserinfoDataList.add(d);
                                int n = spinnerArrayAdapter.getPosition(d.name);
                                mChatUserSpinner.setSelection(n);
                                setChatSwitch(2);
                                displayInputMode();
                                break;
                            }
                            case R.id.btn_reply:
                                lv_input.setVisibility(View.VISIBLE);
                                lv_room_btn.setVisibility(View.GONE);
                                // userData is used as text here.
                                edittext_chat.setText("@" + userData + " ");
                                displayInputMode();
                                break;
                            case R.id.btn_goto_home: {
                                UserHomeDialog uhd = new UserHomeDialog();
                                uhd.userid = Integer.parseInt(userData.toString());
                                uhd.show(getSupportFragmentManager(), "UserHome");
                                break;
                            }
                            case R.id.btn_send_gift: {
                                // Makes the user both chat target and gift target before opening
                                // the gift panel.
                                selectChattingUser = (UserinfoData) userData;
                                selectGiftUser = selectChattingUser;
                                openGiftPanel();
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                                mGiftDialog.show(transaction, "df");
                                break;
                            }
                        }
                    }
                };
                UserinfoDialog.getInstance(RoomActivity.this).setOnUserinfoDialogListener(onUserinfoDialogListener);
            }
        }
    }

    public class OpenSimaiClick implements RoomItemEvent.OnMessageClickListener {

        @Override
        public void onMessageClick(View v, int userid) {
            // For simai 1, admins of level 4 or more watch directly and others send a request. For
            // simai 2, VIPs, admins of level 4 or more and a nobleLevel above 20 watch; others get
            // the shop.
            for (int i = 0; i < simaiUsers.size(); i++) {
                if (simaiUsers.get(i).userid == userid) {
                    if (simaiUsers.get(i).simai == 1) {
                        if (userinfo.adminLevel >= 4) {
                            playerSimai(simaiUsers.get(i));
                        } else {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("type", "qingqiuliansimai");
                                jsonObject.put("userID", userinfo.userid);
                                jsonObject.put("name", userinfo.name);
                                if (userinfo.yinshen) {
                                    jsonObject.put("name", userinfo.shenmi);
                                }
                                jsonObject.put("touserid", simaiUsers.get(i).userid);
                                jsonObject.put("siflag", true);

                                createSign(jsonObject);
                                socket.emit("message", jsonObject);
                                Toast.makeText(RoomActivity.this, "您已向主播发送了查看私麦请求。", Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                            }
                        }
                    } else if (simaiUsers.get(i).simai == 2) {
                        if (userinfo.redVIP > 0 || userinfo.yellowVIP > 0 || userinfo.adminLevel >= 4 || userinfo.nobleLevel > 20) {
                            playerSimai(simaiUsers.get(i));
                        } else {
                            openShop();
                            Toast.makeText(RoomActivity.this, "您的富豪等级不够，购买VIP后可查看私麦", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA:
                // Only the first result, the camera, is checked before the menu opens.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    displayLianmaiMenu();
                } else {
                    Toast.makeText(this, R.string.no_camera_permission, Toast.LENGTH_SHORT).show();
                }
                break;
            case MY_PERMISSIONS_REQUEST_AUDIO:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(this, R.string.no_record_audio_permission, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // None of the gesture callbacks consume an event.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onGetBitmap(Bitmap bitmap) {

    }
}
