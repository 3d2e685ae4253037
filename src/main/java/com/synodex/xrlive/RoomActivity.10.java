package com.synodex.xrlive;

import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import com.synodex.xrlive.adapter.UserAdapter;
import com.synodex.xrlive.components.GiftMessageItemView;
import com.synodex.xrlive.components.MusicControl;
import com.synodex.xrlive.components.VideoPlayerView;
import com.synodex.xrlive.data.DuoRoomConfigData;
import com.synodex.xrlive.data.SendGiftData;
import com.synodex.xrlive.data.UserinfoData;
import com.synodex.xrlive.dialog.GiftDialog;
import com.synodex.xrlive.dialog.HongbaoListDialog;
import com.synodex.xrlive.dialog.MoreDialog;
import com.synodex.xrlive.dialog.OpenHongbaoDialog;
import com.synodex.xrlive.dialog.QufengAlertDialog;
import com.synodex.xrlive.jiekou.OpenHongbaoInterface;
import com.synodex.xrlive.net.LivePublisher;
import com.synodex.xrlive.room.RoomLianmaiDialog;
import com.synodex.xrlive.room.RoomMessagePageFragment;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;
import io.socket.client.Socket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间界面
 */
public class RoomActivity extends AppCompatActivity implements View.OnLayoutChangeListener,
        GetImageCodeTask.OnImageCodeListener, View.OnClickListener, View.OnTouchListener, GestureDetector.OnGestureListener {
    private Socket socket;// socket实例
    private RelativeLayout base_layout;// 父布局

    private MoreDialog mMoreDialog;//更多设置
    private RoomLianmaiDialog roomLianmaiMenu;// 连麦设置界面
    private RoomMessagePageFragment publicMessagePageFragment;// 公屏

    // 公屏，群聊，私聊用户列表
    private Spinner mChatUserSpinner;
    private List<UserinfoData> chattingUserinfoDataList;
    private UserinfoData selectChattingUser;
    private ArrayAdapter<String> spinnerArrayAdapter;

    private ArrayList<UserinfoData> mUserinfoListData;//房间在线用户

    private TextView mAccountYue;//用户余额

    private TextView mYaoshiText;// 抽奖次数
    private OpenHongbaoInterface mOpenHongbaoInterface;

    private int prevRequestSimai;//之前请求连麦的id
    private UserAdapter simaiUserAdapter;//申请连麦用户列表适配器
    private UserinfoData userinfo;//当前用户信息
    private LivePublisher mLivePublish;

    //发送礼物
    private GiftDialog mGiftDialog;//礼物抽屉
    private LinearLayout mDisplayGiftView;//展示礼物动画画面
    private RelativeLayout mVideoGridLayout;//播放视频布局
    private boolean isSimaiPublish;// 是否上传视频连麦 true是 false不是
    private VideoPlayerView publishSimaiVideoPlayerView;//自己推流的私麦视频控件


    // 音乐视图
    private MusicControl mMusicControl;// 添加音乐视图


    private GestureDetector mGestureDetector; // 手势
    private Boolean mBGMFlag;// 背景音乐开关，true为打开，false为关闭
    private boolean paimaiMenuFlag;//拍卖，私密挂麦菜单选择 true拍卖 false私密挂麦
    private VideoPlayerView simaiVideoPlayerView;// 连麦他视频控件
    public int roomid = 19;

    private DuoRoomConfigData configData;

    private ArrayList<UserinfoData> simaiUsers;//申请连麦用户列表

    // 处理socket发来的查看私麦请求
    private void processQingqiuLianmai(JSONObject res) {
        try {
            int userId = res.getInt("userID");
            String name = res.getString("name");
            int touserid = res.getInt("touserid");
            // A request from the same user as the one still pending is dropped, so only one dialog
            // shows for that user. prevRequestSimai goes back to 0 only after an agree or a refuse
            // is sent.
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
                            JSONObject res = new JSONObject();
                            res.put("type", "tongyiliansimai");
                            res.put("name", userinfo.name);
                            // When yinshen is set, the visible name is replaced by the shenmi
                            // alias.
                            if (userinfo.yinshen) {
                                res.put("name", userinfo.shenmi);
                            }
                            res.put("userID", userinfo.userID);
                            res.put("siflag", true);
                            res.put("touserid", userid);
                            // createSign runs after every field is added, and nothing is put after
                            // it, because the signature must cover the whole payload.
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
        final GetHttpTask httpTask = new GetHttpTask(this);
        String url = "https://live.example/index/hongbao/check";
        // The random r parameter makes each query URL unique.
        String paramString = "hongbaoid=" + hongbaoid + "&r=" + Math.random();
        // The task is started before its listener is set, so the reply handling depends on the
        // result coming back after setOnImageCodeListener has run.
        httpTask.execute(url, paramString);
        httpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {

            @Override
            public void onGetCode(String code) {
                JSONObject obj;
                try {
                    obj = new JSONObject(code.trim());
                    int status = obj.getInt("status");
                    int hongbaoid = obj.getInt("hongbaoid");
                    // Status 1 lets the user open the packet. Any other status shows the packet's
                    // list instead, using the hongbaoid the server returned rather than the
                    // requested one.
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
            // Type 2 packets carry a kouling field and show it as a hint; for other types the
            // field is not read.
            if (type == 2) {
                String kouling = res.getString("kouling");
                openHongbao.koulingTishi = "口令：" + kouling;
            }
            openHongbao.type = type;

            openHongbao.show(getSupportFragmentManager(), "room");
            // The listener is attached after show() and before the dialog can be used, since
            // show() only queues a fragment transaction.
            openHongbao.setOnOpenHongbaoInterface(mOpenHongbaoInterface);
        } catch (JSONException e) {
        }
    }

    // 判断是否在列表中显示，是的话增加数目，否则新增一条gift数据
    private Boolean ifGiftDisplayList(SendGiftData giftData) {
        // 在最近两条中查找礼物名，送礼人，聊天对象是否相同
        int count = mDisplayGiftView.getChildCount();
        // Scans only the last two gift rows, newest first: with count 5 it checks children 4 and
        // 3; the i < 0 break covers a view holding zero or one row.
        for (int i = count - 1; i > count - 3; i--) {
            if (i < 0) {
                break;
            }
            GiftMessageItemView itemView = (GiftMessageItemView) mDisplayGiftView.getChildAt(i);
            // A match needs the same gift name, sender id and chat target; getGiftData().giftname
            // and chatting must be non-null, since equals is called on giftData's fields.
            if (giftData.giftname.equals(itemView.getGiftData().giftname) && giftData.userid == itemView.getGiftData().userid && giftData.chatting.equals(itemView.getGiftData().chatting)) {
                // The matching row's count is set to this gift's giftnum, and no new row is added.
                itemView.setGiftNumer(giftData.giftnum);

                return true;
            }
        }
        return false;
    }

    // 删除房间用户链表中的用户
    private void removeUserinfoListData(int userid) {
        // Removing at i shifts the next element into i, and the loop then steps past it, so of two
        // adjacent entries with the same userid, the second one stays.
        for (int i = 0; i < mUserinfoListData.size(); i++) {
            if (mUserinfoListData.get(i).userid == userid) {
                mUserinfoListData.remove(i);
            }
        }
    }

    // 查找用户在房间用户链表中的位置，未找到返回-1
    private int searchUserinfoListData(int userid) {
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
        int i = 0;
        // After the scan, i equals simaiUsers.size() only when no entry has the same userid, so
        // duplicates are never appended.
        for (; i < simaiUsers.size(); i++) {
            if (simaiUsers.get(i).userid == userinfoData.userid) {
                break;
            }
        }
        if (i >= simaiUsers.size()) {
            simaiUsers.add(userinfoData);
            // Notifies just the new last position so the list does not rebind every row.
            simaiUserAdapter.notifyItemInserted(simaiUsers.size() - 1);
        }
    }

    /**
     * 打开用户连麦视频
     * @param touserinfo
     */
    private void playerSimai(final UserinfoData touserinfo) {
        // The player view is created and attached once, and later calls reuse it. Only the first
        // call copies userid into userID, and the click handler compares userID.
        if (simaiVideoPlayerView == null) {
            simaiVideoPlayerView = new VideoPlayerView(this);
            touserinfo.userID = touserinfo.userid;
            simaiVideoPlayerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectChattingUser = simaiVideoPlayerView.userinfoData;
                    // Clicking one's own tile selects spinner entry 0. Anyone else is added to the
                    // spinner and to chattingUserinfoDataList together, so the spinner position
                    // and the list index stay in step.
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
            // The tile is half the grid in each direction minus dimens_dip_2: for a 720x960 grid
            // and a 4 px dimen, it is 356x476. The width and height read here are 0 if layout has
            // not run yet.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mVideoGridLayout.getWidth() / 2 - getResources().getDimensionPixelSize(R.dimen.dimens_dip_2), mVideoGridLayout.getHeight() / 2 - getResources().getDimensionPixelSize(R.dimen.dimens_dip_2));


            params.leftMargin = mVideoGridLayout.getWidth() / 2;
            // The top margin uses the grid's top edge but the left margin does not use its left
            // edge, so the tile sits in the lower half of the grid only when the grid starts at x
            // = 0 in base_layout.
            params.topMargin = mVideoGridLayout.getTop() + mVideoGridLayout.getHeight() / 2;
            base_layout.addView(simaiVideoPlayerView, params);
        }

        // The stream that is playing is stopped before the view is pointed at the new user's
        // stream.
        simaiVideoPlayerView.stopPlayer();
        simaiVideoPlayerView.userinfoData = touserinfo;
        // The stream address is the server, key, room id and user id joined with no separators;
        // for example roomid 19 and userid 5 give ...195, which is the same text as roomid 1 and
        // userid 95.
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
        mGestureDetector = new GestureDetector(this, this);
    }

    // 开宝箱
    private void openJiang() {
        final GetHttpTask taskPostDel = new GetHttpTask(this);
        String url = "https://live.example/index/xbaoxiang/open";
        String strRandom = "" + Math.random();
        String paramString = "cishu=1";
        taskPostDel.execute(url, paramString);
        taskPostDel.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {

            @Override
            public void onGetCode(String code) {
                JSONObject obj;
                try {
                    obj = new JSONObject(code.trim());
                    int status = obj.getInt("status");
                    if (status == 1) {
                        JSONArray array = obj.getJSONArray("data");
                        // Each element is one opening result. Success and failure are handled per
                        // element, so a reply can mix prizes and error toasts.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jiang = array.getJSONObject(i);
                            if (jiang.getInt("status") == 1) {
                                // 开出奖励
                                long xiubi = jiang.getLong("xiubi");
                                int level = jiang.getInt("level");
                                long jiangli = jiang.getLong("jiangli");
                                int yaoshi = jiang.getInt("yaoshi");
                                // The key count, balance and gift-drawer balance all take the
                                // server's values as they are, rather than being calculated on the
                                // device.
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
                                    // The sender id is sent under both the userID and userid keys.
                                    baoxiangMessage.put("userID", userinfo.userid);
                                    baoxiangMessage.put("userid", userinfo.userid);
                                    baoxiangMessage.put("nobleLevel", userinfo.nobleLevel);
                                    baoxiangMessage.put("showid", userinfo.showid);
                                    // At most one VIP field is sent, and redVIP takes precedence
                                    // over yellowVIP.
                                    if (userinfo.redVIP != 0) {
                                        baoxiangMessage.put("redVIP", userinfo.redVIP);
                                    } else if (userinfo.yellowVIP != 0) {
                                        baoxiangMessage.put("yellowVIP", userinfo.yellowVIP);
                                    }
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
        // The lianmai menu opens on item 1 while paimaiMenuFlag is true and on item 2 otherwise.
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
        publishSimaiVideoPlayerView.setVideoTime(-1);
        publishSimaiVideoPlayerView.setNickname(userinfo.name);
        publishSimaiVideoPlayerView.setVisibility(View.VISIBLE);
        publishSimaiVideoPlayerView.userinfoData = userinfo;
        // The publisher must be set up before preview and publish, and preview is requested before
        // the stream address is published to.
        initLivePublisher();
        publishSimaiVideoPlayerView.startPublish();//开启推流按钮动画
        try {
            mLivePublish.startPreviewAysnc(publishSimaiVideoPlayerView.getSurfaceView());
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
        mLivePublish.publish(configData.SendVideoServer + configData.key + roomid + userinfo.userID);
        publishSimaiVideoPlayerView.setmAlivcLivePusher(mLivePublish.getAlivcLivePusher());
        // Marks this user as streaming a private mic. This decides which message fangmai sends
        // later.
        paimaiMenuFlag = false;
        isSimaiPublish = true;
    }

    // 放麦
    private void fangmai() {
        try {
            JSONObject buttonjsonObject = new JSONObject();
            // While streaming a private mic, this sends fangsimai and tears down the stream.
            // Otherwise it only sends fangmai.
            if (isSimaiPublish) {
                buttonjsonObject.put("type", "fangsimai");
                buttonjsonObject.put("userID", userinfo.userID);
                paimaiMenuFlag = true;
                mMusicControl.setVisibility(View.GONE);
                // mBGMFlag is a Boolean object, so unboxing it here throws if it was never
                // assigned.
                if (mBGMFlag) {
                    // 关闭BGM播放
                    mLivePublish.getAlivcLivePusher().stopBGMAsync();
                }
                mLivePublish.stopPublish();
                Toast.makeText(getApplication(), R.string.stop_publish_video_stream, Toast.LENGTH_LONG).show();
                publishSimaiVideoPlayerView.stopPublish();
                // The pusher reference is cleared from the view once publishing stops, and the
                // view is hidden but keeps its place in the layout.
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
}
