package com.synodex.xrlive;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.synodex.xrlive.adapter.GiftfragmentPagerAdapter;
import com.synodex.xrlive.adapter.SpaceMessageItemDecoration;
import com.synodex.xrlive.adapter.UserAdapter;
import com.synodex.xrlive.components.ArcProgressBar;
import com.synodex.xrlive.components.MusicControl;
import com.synodex.xrlive.components.TextureVideoPlayer;
import com.synodex.xrlive.data.UserinfoData;
import com.synodex.xrlive.events.RoomItemEvent;
import com.synodex.xrlive.net.LivePublisher;
import com.synodex.xrlive.room.RoomMessagePageFragment;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;
import com.synodex.xrlive.utils.DeviceUtils;
import com.synodex.xrlive.utils.Utils;
import com.google.android.material.tabs.TabLayout;
import com.meikai.giftplayer.AlphaMode;
import com.meikai.giftplayer.GiftVideoView;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import io.socket.client.Socket;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomActivity extends AppCompatActivity implements
        View.OnLayoutChangeListener,
        GetImageCodeTask.OnImageCodeListener,
        View.OnClickListener,
        View.OnTouchListener,
        GestureDetector.OnGestureListener {

    public int roomid = 19;
    private RelativeLayout base_layout;
    private int mKeyHeight;
    private EditText edittext_chat;
    private ImageView iv_close;
    private ImageView hostressImg;
    private TextView mFollowBtn;
    private ImageView mLianmaiBtn;
    private Button mSimaiBtn;
    private TextView mAccountYue;
    private GestureDetector mGestureDetector;

    //房间button事件
    private TextView tv_num, tv_chat, mJiangchiText, mYaoshiText;
    private RelativeLayout lv_input, mLianjiBtn, mChatSelector;
    private LinearLayout lv_room_btn, mUsernumLayout, mInputLayout, mJiangchiLayout, mSimaiLayout;
    private LinearLayout mDisplayGiftView;
    private ImageView mGiftBtn, mSharedBtn, mOpenGuard, mGiftnameImage, mGameListBtn;
    private TextView mGiftNumTxt;
    private List<UserinfoData> users;
    private ArrayList<UserinfoData> simaiUsers;
    private ImageView mMoreMenuBtn;
    private SVGAImageView svgaImageView;
    private RecyclerView userRecyclerView, simaiUserRecyclerView;
    private Button sendBtn, mOpenJiangBtn;
    private UserAdapter userAdapter, simaiUserAdapter;
    private UserinfoClick userinfoClick;
    private Socket socket;
    private Boolean requestUserListFlag, mBGMFlag;
    private GiftVideoView giftVideoView;
    private TextureVideoPlayer mGiftTextureVideoPlayer;
    private ScrollView giftScrollView;
    //计时器
    private ArcProgressBar mArcProgressBar;
    private LivePublisher mLivePublish;
    //BGM
    private MusicControl mMusicControl;
    //聊天
    private ArrayList<Fragment> messageFragments;
    private RoomMessagePageFragment publicMessagePageFragment, privateMessagePageFragment, linMessagePageFragment, hornMessagePageFragment, liwuMessagePageFragment;
    private TabLayout messageTabLayout;
    private ViewPager messageViewPager;
    private GiftfragmentPagerAdapter messagePagerAdapter;
    private boolean yinshenFlag;
    private int currentPageIndex;

    /**
     * 初始化控件
     */
    private void initView() {
        //聊天
        messageViewPager = (ViewPager) findViewById(R.id.contentViewpager);
        messageTabLayout = (TabLayout) findViewById(R.id.contentTabs);
        publicMessagePageFragment = new RoomMessagePageFragment();
        privateMessagePageFragment = new RoomMessagePageFragment();
        linMessagePageFragment = new RoomMessagePageFragment();
        hornMessagePageFragment = new RoomMessagePageFragment();
        liwuMessagePageFragment = new RoomMessagePageFragment();
        // The add order fixes each page's index and must match the tab titles and the switch in
        // onPageSelected: 0 public, 1 private, 2 lin, 3 liwu, 4 horn. The liwu page goes in before
        // horn on purpose.
        messageFragments.add(publicMessagePageFragment);
        messageFragments.add(privateMessagePageFragment);
        messageFragments.add(linMessagePageFragment);
        messageFragments.add(liwuMessagePageFragment);
        messageFragments.add(hornMessagePageFragment);
        // GRAVITY_FILL with MODE_FIXED spreads all five tabs evenly across the width with no
        // horizontal scrolling.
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
        // These titles become the visible tab labels once setupWithViewPager runs, so they must
        // stay in the same order as messageFragments.
        messagePagerAdapter.setPageTitles(tabs);
        messageViewPager.setAdapter(messagePagerAdapter);
        messageViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the visible page so other code can tell which message list is showing.
                currentPageIndex = position;
                switch (position) {
                    case 0:
                        // Each page is scrolled to its newest message when it becomes visible, so
                        // a page that got messages while hidden does not open partway up.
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
        // setupWithViewPager clears the tabs added above and rebuilds them from the adapter's page
        // titles, so the labels shown come from the tabs list.
        messageTabLayout.setupWithViewPager(messageViewPager);


        giftScrollView = (ScrollView) findViewById(R.id.gift_scrollview);
        hostressImg = (ImageView) findViewById(R.id.hostress_img);

        Bundle b = this.getIntent().getExtras();
        // The room id arrives as a string extra and replaces the default 19. A missing bundle or a
        // non-numeric value throws here, before any other view is set up.
        roomid = Integer.parseInt(b.getString("roomid"));
        yinshenFlag = b.getBoolean("yinshen");

        // The join check starts while the rest of the views are still being wired. getData runs
        // only from its callback, after the server replies.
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

        // Stored as one fifth of the screen height, for example 2400 px gives 480 px.
        mKeyHeight = screenHeight / 5;

        tv_num = (TextView) findViewById(R.id.tv_num);

        userRecyclerView = (RecyclerView) findViewById(R.id.user_recyclerview);
        simaiUserRecyclerView = (RecyclerView) findViewById(R.id.simai_user_recyclerview);

        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);

        mGiftBtn = (ImageView) findViewById(R.id.iv_gift);
        mGiftBtn.setOnClickListener(this);

        mDisplayGiftView = (LinearLayout) findViewById(R.id.display_gift_view);
        // This SVGA view is not in the layout file. It is added to the window later, above the
        // existing content.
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
        // When the combo timer runs out, the combo button and the balance text are hidden
        // together.
        mArcProgressBar.setOnGiftTimeListener(new RoomItemEvent.OnGiftTimeListener() {
            @Override
            public void onFinished() {
                // mLianjiBtn is assigned further down. The listener reads the field only when the
                // timer finishes, so it is set by then.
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

        // -1, -1 is MATCH_PARENT for both sides, so the SVGA animation covers the whole window
        // above the room content.
        addContentView(svgaImageView, new LinearLayout.LayoutParams(-1, -1));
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
        // Each SVGA animation plays once instead of looping.
        svgaImageView.setLoops(1);

        userinfoClick = new UserinfoClick();


        saveHistory();// 保存播放记录

        userRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // 滑到列表末尾时请求用户列表
                if (recyclerView.computeHorizontalScrollExtent() + recyclerView.computeHorizontalScrollOffset() >= recyclerView.computeHorizontalScrollRange()) {
                    if (requestUserListFlag) {
                        JSONObject msg = new JSONObject();
                        try {
                            msg.put("type", "inituserlist");
                        } catch (JSONException e) {
                        }
                        // The message is signed before it is emitted. The signature is added after
                        // "type" is set, so it is computed over the finished message.
                        createSign(msg);
                        socket.emit("message", msg);
                    }
                }

            }

        });

        mMusicControl = (MusicControl) findViewById(R.id.music_control);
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
                        // Closing the music panel also stops the pusher's background music, and
                        // mBGMFlag is cleared so the rest of the activity sees no BGM playing.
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

        initGesture();
        //推荐人员
        userAdapter = new UserAdapter(this, users);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        userRecyclerView.setLayoutManager(layoutManager);
        userRecyclerView.setAdapter(userAdapter);
        // The recommended-user list scrolls horizontally with 4 dp between items.
        userRecyclerView.addItemDecoration(new SpaceMessageItemDecoration(Utils.dip2px(this, 4), 1));

        //私麦人员
        simaiUserAdapter = new UserAdapter(this, simaiUsers);
        LinearLayoutManager simailayoutManager = new LinearLayoutManager(getApplicationContext());
        simailayoutManager.setOrientation(RecyclerView.VERTICAL);
        simaiUserRecyclerView.setLayoutManager(simailayoutManager);
        simaiUserRecyclerView.setAdapter(simaiUserAdapter);
        // The private-mic list uses the same spacing but scrolls vertically.
        simaiUserRecyclerView.addItemDecoration(new SpaceMessageItemDecoration(Utils.dip2px(this, 4), 4));


        giftVideoView = (GiftVideoView) findViewById(R.id.gift_video_view);
        // Gift videos carry their alpha in the left half of each frame and the colour in the right
        // half.
        giftVideoView.setAlphaMode(AlphaMode.LeftAlphaRightColor);
        giftVideoView.setOnVideoEndedListener(new GiftVideoView.OnVideoEndedListener() {
            @Override
            public void onVideoEnded() {
                // The gift video view is hidden when playback ends, so it does not block touches
                // on the room.
                giftVideoView.setVisibility(View.GONE);
            }
        });

        mGiftTextureVideoPlayer = (TextureVideoPlayer) findViewById(R.id.gift_video_player);
        mGiftTextureVideoPlayer.setVideoMode(2);
        mGiftTextureVideoPlayer.setOnVideoPlayingListener(new TextureVideoPlayer.OnVideoPlayingListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mGiftTextureVideoPlayer.getLayoutParams();
                layoutParams.width = getResources().getDisplayMetrics().widthPixels;
                // The height is scaled to keep the video's aspect ratio at full screen width. For
                // example, a 720x1280 video on a 1080 px wide screen gets a height of 1080 / 720 *
                // 1280 = 1920 px.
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
                if (mGiftTextureVideoPlayer != null) {
                    // The player is stopped when its texture is destroyed, so playback does not
                    // continue without a surface.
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
        GetHttpTask postImage = new GetHttpTask(this);
        DeviceUtils deviceUtils = new DeviceUtils(this);
        // A random "r" value is added so each check request has a different query string and
        // cannot be answered from a cache.
        String postString = "uuid=" + deviceUtils.getPhoneSign() + "&roomid=" + roomid + "&r=" + Math.random();
        String strurl = "https://www.live-host.example/mobile/appinterface/checkJoinRoom";
        postImage.execute(strurl, postString);
        postImage.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetBitmap(Bitmap bitmap) {
            }

            @Override
            public void onGetCode(String code) {
                // An empty reply or one that fails to parse as JSON still falls through to
                // getData. Only a parsed code other than "000000" blocks entry.
                if (!code.trim().equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(code.trim());
                        String resscode = jsonObject.getString("code");
                        if (!resscode.equals("000000")) {
                            String info = jsonObject.getString("info");
                            // The server's "info" text is shown, then the activity closes. The
                            // return skips getData, so no room data is loaded.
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
        // The gesture detector sees every event before any view does, including events that a
        // child later consumes.
        mGestureDetector.onTouchEvent(event);
        // Only ACTION_DOWN can hide the keyboard, and it then follows the normal dispatch path.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // toggleSoftInput flips the keyboard state. It hides the keyboard here because
                    // this branch runs only while an EditText holds focus and the keyboard is
                    // expected to be open.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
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
        // The keyboard is hidden only when the focused view is an EditText. Any other focus, or no
        // focus, leaves it alone.
        if (v != null && (v instanceof EditText)) {
            //获取当前控件的位置(左边界,上边界)
            int[] leftTop = {0, 0};
            // The test uses the whole input bar, not only the focused EditText, so taps on the
            // send button keep the keyboard open.
            mInputLayout.getLocationInWindow(leftTop);
            int top = leftTop[1];
            //获取当前控件的底部边界高度(其实也就是距离整个屏幕的顶部距离)
            int bottom = top + mInputLayout.getHeight();
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = getWindowManager();
            wm.getDefaultDisplay().getMetrics(metrics);
            // Horizontally, the band counts as the full screen width, so only the vertical
            // position decides.
            int left = 0 + metrics.widthPixels;
            //点击点在当前范围区域之外
            // 点击的是输入框区域，保留点击EditText的事件
            return !(event.getX() > 0 && event.getX() < left && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }
}
