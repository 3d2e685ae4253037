package com.synodex.xrlive;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.synodex.xrlive.adapter.UserAdapter;
import com.synodex.xrlive.components.ErnieView;
import com.synodex.xrlive.components.GiftMessageItemView;
import com.synodex.xrlive.components.MarqueeMessageItemView;
import com.synodex.xrlive.components.MarqueeView;
import com.synodex.xrlive.components.VideoPlayerView;
import com.synodex.xrlive.data.Car;
import com.synodex.xrlive.data.DuoRoomConfigData;
import com.synodex.xrlive.data.SendGiftData;
import com.synodex.xrlive.data.UserinfoData;
import com.synodex.xrlive.net.LivePublisher;
import com.synodex.xrlive.room.RoomMessagePageFragment;
import com.synodex.xrlive.task.GetImageCodeTask;
import com.synodex.xrlive.utils.DateUtil;
import com.synodex.xrlive.utils.DeviceUtils;
import com.synodex.xrlive.utils.Utils;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomActivity extends AppCompatActivity implements View.OnLayoutChangeListener, GetImageCodeTask.OnImageCodeListener,
View.OnClickListener,View.OnTouchListener, GestureDetector.OnGestureListener{

    public int roomid = 19;
    private RelativeLayout base_layout;
    private DuoRoomConfigData configData;
    private UserinfoData userinfo;
    private Socket socket;
    private int onlineCountNumber;
    private int marqueeCountNum;
    private JSONObject myuserobj;
    private UserAdapter userAdapter;
    private List<UserinfoData> users;
    private UserAdapter simaiUserAdapter;
    private ArrayList<UserinfoData> simaiUsers;
    private VideoPlayerView simaiVideoPlayerView;
    private ScrollView giftScrollView;
    private LinearLayout mDisplayGiftView;
    private TextView tv_num;
    private Boolean requestUserListFlag;
    private Boolean isFullMute;
    private TextView mJiangchiText;
    private MarqueeView mPaodaoView;
    private Boolean jinyanFlag;
    private ArrayList<Integer> jinyanList;
    private ArrayList<VideoPlayerView> mVideoPlayerViews;
    private ArrayList<UserinfoData> mUserinfoListData;
    private ErnieView ernieView;

    private LivePublisher mLivePublish;
    private RoomMessagePageFragment publicMessagePageFragment;
    private RoomMessagePageFragment privateMessagePageFragment;
    private RoomMessagePageFragment liwuMessagePageFragment;
    private RoomMessagePageFragment hornMessagePageFragment;
    private RoomMessagePageFragment linMessagePageFragment;

    private ArrayAdapter<String> spinnerArrayAdapter;

    /**
     * Opens the room's socket.io connection once and registers every server event handler before
     * connecting. The login payload is built from the current userinfo and sent shortly after each
     * connect. All handlers hop to the UI thread, so the fields they touch are only changed on the
     * main thread.
     */
    private void connectServer() {

        // This makes the method idempotent. A second call returns here without a new socket or a
        // second set of listeners. That holds even if the first socket later disconnects, because
        // socket is never cleared in this method.
        if (this.socket!=null) {
            return;
        }
        JSONObject userobj = new JSONObject();
        try {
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


            // nameColor must be non-null; an empty string means no colour is sent at all.
            if (!this.userinfo.nameColor.isEmpty()) {
                userobj.put("nameColor", this.userinfo.nameColor);
            }

            // shenmi goes out only together with yinshen=true. A non-hidden user never sends it.
            if (this.userinfo.yinshen) {
                userobj.put("yinshen", true);
                userobj.put("shenmi", this.userinfo.shenmi);
            }

            // Signing is the last step on the payload, so it sees every field put above, including
            // the optional nameColor, yinshen and shenmi. Any field added after this line would be
            // outside what createSign works from.
            this.createSign(userobj);
        } catch (JSONException e) {}
        this.myuserobj = userobj;

        try{
            IO.Options options = new IO.Options();
            // The auth token travels in the connection query, so it is fixed when the socket is
            // created. A token that changes later is not picked up by this socket.
            options.query = "origin=https://www.liveroom.example&authorization=" + Config.u_token;
            this.socket = IO.socket("https://"+this.configData.FmsAddress, options);
        } catch (URISyntaxException  e){
            // On a bad address, socket stays null and no listeners are registered. A later call to
            // connectServer will therefore try again from scratch.
            Toast.makeText(RoomActivity.this,"connect exception",Toast.LENGTH_LONG).show();
            return;
        }

        // EVENT_CONNECT fires on the first connect and again after every automatic reconnect, so
        // everything below runs each time.
        this.socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Login is emitted one second after connect rather than at once. The null
                        // check guards against the socket field being cleared during that delay.
                        // The Handler is created on the UI thread because this code already runs
                        // inside runOnUiThread.
                        new Handler().postDelayed(new Runnable(){
                            public void run() {
                                if (socket!=null) {
                                    // userobj is captured here, not myuserobj. Later changes to
                                    // the myuserobj field do not affect what is sent.
                                    socket.emit("login", userobj);
                                }
                            }
                        }, 1000);

                        // Every slot is stopped on each (re)connect, whether it was publishing or
                        // playing. Playback is expected to be restarted by later server messages
                        // such as the init data.
                        for(int i=0; i<mVideoPlayerViews.size(); i++){
                            VideoPlayerView view=mVideoPlayerViews.get(i);
                            if (view.isPublishFlag()) {
                                view.stopPublish();
                            } else {
                                view.stopPlayer();
                            }
                        }

                        // The room and private-chat announcements are re-added on every connect,
                        // so each reconnect shows them again.
                        try {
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

        this.socket.on("error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A transport error resets the online counter. The userlist and joinuser
                        // handlers then rebuild it from zero.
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
                        // The first argument is assumed to be a JSONObject; any other payload type
                        // throws a ClassCastException on the UI thread.
                        JSONObject obj = (JSONObject) args[0];
                        // If type is missing or not a string, it stays empty and falls to the
                        // default branch, so the message is ignored.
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
                                    // Chat-like messages always land in the public page. They are
                                    // also copied to the private page when flagged private, or
                                    // when the target (chattingUserID) or, failing that, the
                                    // sender (userID) is the current user.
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
                                    JSONObject data= obj.getJSONObject("data");
                                    data.put("type","gonggao");
                                    privateMessagePageFragment.addMessage(data);
                                } catch (JSONException e) {}
                                break;
                            case "hanhua":
                                publicMessagePageFragment.addMessage(obj);
                                linMessagePageFragment.addMessage(obj);
                                break;
                            case "qiangdaohongbao":
                                try {
                                    String msg = obj.getString("message");
                                    JSONObject obj2 = new JSONObject();
                                    obj2.put("type", "systemmsg");
                                    obj2.put("message", msg);
                                    publicMessagePageFragment.addMessage(obj2);
                                } catch (JSONException e) { }
                                break;
                            case "hongbao":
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
                                    // jiangchiValue is read as a long, so pool values beyond int
                                    // range are still shown.
                                    Long jiangchi = obj.getLong("jiangchiValue");
                                    mJiangchiText.setText(Utils.buling(jiangchi.toString(), 9));
                                } catch (JSONException e) {}
                                break;
                            case "xinyunpaodao":
                                try {
                                    String content = obj.getString("message");
                                    mPaodaoView.display(content);
                                } catch (JSONException e) {}
                                break;
                            case "jichu":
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
                                    // The avatar, userID and chattingUserID reads keep only their
                                    // side effect. A payload missing any of them throws and skips
                                    // both the marquee and the horn entry.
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
                                    // Every server-supplied piece is HTML-escaped before it is
                                    // wrapped in font tags. Only the fixed markup here is
                                    // interpreted as HTML.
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
                                    // With the lucky-gift filter on, a non-top gift is listed only
                                    // if the current user sent it or received it. Top gifts and an
                                    // unfiltered setting always list.
                                    if (Config.pingbiXingyunGift && top!=1) {
                                        if (toshowid==userinfo.showid || userid==userinfo.userID) {
                                            liwuMessagePageFragment.addMessage(obj);
                                        }
                                    } else {
                                        liwuMessagePageFragment.addMessage(obj);
                                    }

                                    // These reads are mandatory. A gift without richgifturl,
                                    // giftpicact, chattingName or giftnumber has already been
                                    // listed above but gets no effect and no floating banner.
                                    String texiao_image = obj.getString("richgifturl");
                                    String gifimage = obj.getString("giftpicact");
                                    String chatting = obj.getString("chattingName");
                                    int giftnumber = obj.getInt("giftnumber");
                                    String avatar = "";

                                    if (obj.has("avatar")) {
                                        avatar = obj.getString("avatar");
                                    }

                                    if (top==1 && !Config.pingbiGiftTexiao) { //特效礼物
                                        playerTexiao("https://www.liveroom.example"+texiao_image);
                                    }

                                    SendGiftData gift = new SendGiftData();
                                    gift.userid = userid;
                                    gift.nickname = nickname+getString(R.string.songgei)+chatting;

                                    // The picture path is used with "swf" replaced by "gif", so a
                                    // path such as /a/b.swf becomes /a/b.gif.
                                    gift.giftimg = "https://www.liveroom.example"+gifimage.replace("swf", "gif");

                                    gift.avatar="https://www.liveroom.example"+avatar;
                                    gift.chatting = chatting;
                                    gift.giftname = giftname;
                                    gift.giftnum = giftnumber;

                                    // A non-top gift gets a floating banner only when the sender's
                                    // userid matches the current user. Top gifts always get one.
                                    // The break leaves the switch, not just this block.
                                    if (top!=1 && userid!=userinfo.userid) {
                                        break;
                                    }

                                    // A gift already on screen, by ifGiftDisplayList's test, is
                                    // not added again.
                                    if (!ifGiftDisplayList(gift)) {
                                        GiftMessageItemView giftView = new GiftMessageItemView(getApplicationContext());
                                        giftView.setGift(gift);
                                        if (giftScrollView.getVisibility()==View.INVISIBLE) {
                                            giftScrollView.setVisibility(View.VISIBLE);
                                        }

                                        mDisplayGiftView.addView(giftView);
                                        // The scroll view keeps the newest banner in view. It is
                                        // shown when the first banner arrives and hidden again by
                                        // the end listener once the last banner is removed.
                                        giftScrollView.scrollTo(0, mDisplayGiftView.getHeight());
                                        giftView.setOnGiftEndListener(new GiftMessageItemView.OnGiftEndListener() {
                                            @Override
                                            public void finish(View view) {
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
                                    int userID = obj.getInt("userID");
                                    int value = obj.getInt("value");
                                    // Only users already in the visible users list are marked; an
                                    // unknown userID is ignored.
                                    int pos = searchUser(userID);
                                    if (pos>-1) {
                                        UserinfoData data = users.get(pos);
                                        data.simai = value;
                                        addSimaiUser(data);
                                    }
                                } catch (JSONException e) {}
                                break;
                            case "fangsimai":
                                try {
                                    int userID=obj.getInt("userID");
                                    int pos=searchUser(userID);
                                    if (pos>-1) {
                                        UserinfoData data =users.get(pos);
                                        data.simai = 0;
                                        simaiUserAdapter.removeItem(data);
                                    }
                                    // If the user leaving private mic is the one being watched,
                                    // the shared private player is stopped, hidden and unbound so
                                    // a later simai can reuse it.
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
                                    int ru = 0;
                                    // The sender id may arrive as userID or userid. If neither is
                                    // present, ru stays 0 and normally matches no one.
                                    if (obj.has("userID")) {
                                        ru = obj.getInt("userID");
                                    } else if (obj.has("userid")) {
                                        ru = obj.getInt("userid");
                                    }

                                    int pos=searchUser(ru);
                                    if (pos>-1) {
                                        UserinfoData data = users.get(pos);
                                        data.simai = 0;
                                        simaiUserAdapter.removeItem(data);
                                    }
                                    // When the current user is the one removed, the local mic is
                                    // also released.
                                    if (ru==userinfo.userID) {
                                        fangmai();
                                    }
                                } catch (JSONException e) {}
                                break;
                            case "ernie2":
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
                                    // This multiplier is a weighted sum of hit counts per tier.
                                    // For example, cishu=1 and cishu10=2 give 1*5000+2*10 = 5020.
                                    int beishu = lv1*5000+lv2*2000+lv3*1000+lv4*500+lv5*100+lv6*50+lv7*10;

                                    // One ErnieView is created lazily and then reused for every
                                    // later win. It is pinned 95dp from the top with a 24dp
                                    // height.
                                    if (ernieView==null) {
                                        ernieView = new ErnieView(getApplicationContext());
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


                                    // The shake and marquee run only for hits in the four highest
                                    // tiers (5000, 2000, 1000, 500). Lower tiers update the text
                                    // only.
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
                                        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        // Banners cycle through three rows by marqueeCountNum%3:
                                        // 120dp, 150dp, 180dp, then back to 120dp. That keeps up
                                        // to three concurrent banners from overlapping.
                                        params5.topMargin= Utils.dip2px(RoomActivity.this,120+(marqueeCountNum%3)*30);
                                        base_layout.addView(giftView, params5);
                                        marqueeCountNum++;
                                    }
                                } catch (JSONException e) {}
                                break;
                            case "audio_status":
                                try {
                                    String videoname = obj.getString("name");
                                    Boolean value = obj.getBoolean("value");
                                    // The slot index comes from the last character of the video
                                    // name, one-based. For example, "video3" gives index 2. The
                                    // last character must be a digit between 1 and the number of
                                    // slots. Anything else throws an exception other than
                                    // JSONException.
                                    int v = Integer.parseInt(videoname.substring(videoname.length() - 1))-1;
                                    mVideoPlayerViews.get(v).setJinYin(value);
                                    if (mVideoPlayerViews.get(v).isPublishFlag()) {
                                        // Mute state is pushed to the local publisher only when
                                        // the addressed slot is the one this device is publishing
                                        // from.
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
                                    // -1 is the value passed for an unlimited time slot, as
                                    // opposed to the explicit videotime used by "jiashi".
                                    mVideoPlayerViews.get(v).setVideoTime(-1);
                                } catch (JSONException e) {}
                                break;
                            case "jiashi":
                                try {
                                    JSONObject userinfo= obj.getJSONObject("userinfo");
                                    String videoname = userinfo.getString("videoname");
                                    int videotime = userinfo.getInt("videotime");

                                    int v = Integer.parseInt(videoname.substring(videoname.length() - 1))-1;
                                    mVideoPlayerViews.get(v).setVideoTime(videotime);
                                } catch (JSONException e) {}
                                break;
                            case "qingqiubaochang":
                                onQingqiubaochang(obj);
                                break;
                            case "tongyiliansimai":
                                try {
                                    int userID=obj.getInt("userID");
                                    int i=0;
                                    // Only the first matching private-mic user is considered.
                                    // Playback starts only if that user still has a positive simai
                                    // value.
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
                                jinyanFlag = true;
                                // The fallback name and -1 id are used when the payload omits
                                // adminName or userID. An exception while reading either one skips
                                // the list update but still shows the toast.
                                String username = "管理员";
                                int userID = -1;
                                try {
                                    username = obj.getString("adminName");
                                    userID = obj.getInt("userID");
                                    // Muting removes the user id from jinyanList and unmuting adds
                                    // it, so the list tracks the reverse of what the flag says.
                                    // Integer.valueOf is needed to remove by value rather than by
                                    // index.
                                    jinyanList.remove(Integer.valueOf(userID));
                                } catch (JSONException e) {}
                                Toast.makeText(RoomActivity.this, String.format(getString(R.string.nbglyszjzfy), username), Toast.LENGTH_LONG).show();
                                break;
                            case "yunxufayan":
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

                                    // If uid is missing, uid 0 is used for the sender avatar URL.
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

                                    // The gift note is shown in brackets only when zengyan is
                                    // present and non-empty.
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
                        JSONObject obj = (JSONObject) args[0];
                        JSONArray userlist;
                        try {
                            userlist = obj.getJSONArray("lists");

                            // listnum is added rather than assigned, because the list arrives in
                            // pages. The counter is the running total of all pages plus joins,
                            // minus logouts.
                            int listnum = obj.getInt("listnum");

                            onlineCountNumber += listnum;
                            tv_num.setText("" + onlineCountNumber);

                            // A page shorter than 20 entries is taken as the last one and stops
                            // further page requests.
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
                                // Entries with userLevel -1 get no showid or avatar and are kept
                                // out of the visible user list. They still go into
                                // mUserinfoListData and can still be added as private-mic users.
                                if (data.userLevel > -1) {
                                    data.showid = vuser.getInt("showid");
                                    if (!vuser.isNull("avatar")) {
                                        data.avatar = vuser.getString("avatar");
                                    }
                                }
                                // Red VIP takes precedence; yellow is recorded only when red is
                                // absent or zero.
                                if (vuser.has("redVIP") && vuser.getInt("redVIP") > 0) {
                                    data.redVIP = vuser.getInt("redVIP");
                                } else if (vuser.has("yellowVIP") && vuser.getInt("yellowVIP") > 0) {
                                    data.yellowVIP = vuser.getInt("yellowVIP");
                                }
                                if (vuser.has("simai")) {
                                    data.simai = vuser.getInt("simai");
                                }
                                if (data.userLevel > -1) {
                                    // The duplicate check by userid keeps a user who appears in
                                    // two pages, or in a page and a join event, from being listed
                                    // twice.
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

                        // The next page is requested after this one is processed.
                        // requestUserListFlag must be non-null here, since it is unboxed.
                        if (requestUserListFlag) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("type", "inituserlist");
                            } catch (JSONException e) {
                            }
                            // Outgoing commands are signed just like the login payload.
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

                            // Only users with a userLevel above -1 are listed and announced in
                            // public chat. Others still count toward the online total and can
                            // trigger a car effect.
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

                                // The join message is tagged vip 2 for red and vip 3 for yellow,
                                // with red checked first.
                                if (!obj.isNull("redVIP") && obj.getInt("redVIP")>0) {
                                    obj.put("vip",2);
                                    obj.put("redVIP", obj.getInt("redVIP"));
                                } else if (!obj.isNull("yellowVIP") && obj.getInt("yellowVIP")>0) {
                                    obj.put("vip",3);
                                    obj.put("yellowVIP", obj.getInt("yellowVIP"));
                                }

                                publicMessagePageFragment.addMessage(obj);
                            }

                            // A car id of 0 means no car. An id the application does not know, or
                            // the car-effect filter, also suppresses the effect.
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
                        // The counter increments even when parsing failed, so every join event is
                        // counted once.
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
                            JSONObject user = obj.getJSONObject("user");
                            // A throwaway object carrying only userid and name is used to remove
                            // the user from both adapters. Their removeItem therefore has to match
                            // on those fields.
                            UserinfoData leaveuser = new UserinfoData();
                            leaveuser.userid = user.getInt("userid");
                            leaveuser.name = user.getString("name");
                            userAdapter.removeItem(leaveuser);
                            simaiUserAdapter.removeItem(leaveuser);
                            // The spinner is keyed by display name, so two users with the same
                            // name share one entry.
                            spinnerArrayAdapter.remove(leaveuser.name);
                            String content = "" + leaveuser.name + "退出房间了";
                            JSONObject obj2 = new JSONObject();
                            obj2.put("type", "systemmsg");
                            obj2.put("message", content);
                            publicMessagePageFragment.addMessage(obj2);
                            removeUserinfoListData(leaveuser.userid);
                        } catch (JSONException e) {
                        }
                        // The counter decrements even when the payload could not be parsed,
                        // mirroring the unconditional increment on join.
                        onlineCountNumber--;
                        tv_num.setText("" + onlineCountNumber);
                    }
                });
            }
        });

        // connect is called only after every listener is attached, so no early event is missed.
        this.socket.connect();
    }
}
