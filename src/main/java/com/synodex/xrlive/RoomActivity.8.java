package com.synodex.xrlive;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.sharesdk.onekeyshare.OnekeyShare;
import com.synodex.xrlive.adapter.MusicAdapter;
import com.synodex.xrlive.components.MusicControl;
import com.synodex.xrlive.components.VideoPlayerView;
import com.synodex.xrlive.data.DuoRoomConfigData;
import com.synodex.xrlive.data.Song;
import com.synodex.xrlive.data.UserinfoData;
import com.synodex.xrlive.dialog.EqDialog;
import com.synodex.xrlive.dialog.LianmaiDialog;
import com.synodex.xrlive.dialog.MusicDialog;
import com.synodex.xrlive.dialog.ShopDialog;
import com.synodex.xrlive.net.LivePublisher;
import com.synodex.xrlive.task.GetImageCodeTask;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomActivity extends AppCompatActivity implements View.OnLayoutChangeListener, GetImageCodeTask.OnImageCodeListener, View.OnClickListener, View.OnTouchListener, GestureDetector.OnGestureListener {

    public int roomid = 19;

    private UserinfoData selectChattingUser;

    private Boolean isOpenLianmai;



    private ArrayList<UserinfoData> mGonagmaiUserList;

    private boolean isFullGongmai;

    private void processFanglianmai(JSONObject jsonObject){
        try {
            if (jsonObject.has("userinfo")) {
                JSONObject data = jsonObject.getJSONObject("userinfo");
                int userID = data.getInt("userID");
                String name = data.getString("name");
                // Brackets and quotes are stripped because videoname may arrive as a JSON array
                // text such as ["v2"]; only its last character is used as the slot number.
                String videoName = data.getString("videoname").replace("[", "").replace("]", "").replace("\"", "");
                String subVideoName = videoName.substring(videoName.length() - 1);
                int position = Integer.parseInt(subVideoName) - 1;
                int showid = data.getInt("showid");
                UserinfoData userinfoData = new UserinfoData();
                userinfoData.userid = userID;
                userinfoData.userID = userID;
                userinfoData.name = name;
                userinfoData.showid = showid;

                // Positions past the last view are dropped, but a digit of 0 gives -1 and still
                // reaches get(), which throws.
                if(position >= mVideoPlayerViews.size()){
                    return;
                }

                mVideoPlayerViews.get(position).lianUserinfoData = null;
                mVideoPlayerViews.get(position).lianUrl="";
                mVideoPlayerViews.get(position).displayQiehuan(false);
                mVideoPlayerViews.get(position).changeZhuVideo();
                // Removes only the first entry whose userid or userID matches; the loop stops
                // there, so any later duplicate stays in the list.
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

    private boolean paimaiMenuFlag;

    private void processPaimai(JSONObject jsonObject){
        try {
            int userID = jsonObject.getInt("userID");
            // Only the event for this user's own userID changes the menu state; events for others
            // are ignored.
            if(userID == userinfo.userID){
                paimaiMenuFlag = false;
            }

        }catch (JSONException e){

        }

    }

    private void processFangmai(JSONObject jsonObject){
        try {
            int userID = jsonObject.getInt("userID");
            if(userID == userinfo.userID){
                paimaiMenuFlag = true;
            }

        }catch (JSONException e){

        }

    }
    private void onServerInitData(JSONObject object) {
        try {
            JSONArray paimaiData = object.getJSONArray("paimaiData");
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

                    // "Z" becomes " UTC" so the trailing " Z" zone pattern in sdf can parse the
                    // text; nowTime is rewritten the same way, and both must match that pattern or
                    // the ParseException leaves the time at -1.
                    startTime = startTime.replace("Z", " UTC");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS Z");
                    // 时间无法计算时为 -1
                    long currentVideoTime = -1L;
                    // A videotime of -1 means the elapsed time cannot be computed;
                    // currentVideoTime then stays -1 and is still passed to setVideoTime.
                    if(videoTime != -1L){
                        try {
                            Date sDate = sdf.parse(nowTime);
                            Date lDate = sdf.parse(startTime);
                            // 扣除服务器时间与开始时间之差
                            currentVideoTime = videoTime - (sDate.getTime() - lDate.getTime());
                        } catch (ParseException e) {

                        }
                    }
                    String subVideoName = videoName.substring(videoName.length() - 1);
                    int position = Integer.parseInt(subVideoName) - 1;
                    UserinfoData userinfoData = new UserinfoData();
                    userinfoData.userID = userID;
                    userinfoData.userid = userID;
                    userinfoData.name = name;
                    userinfoData.showid = showid;
                    userinfoData.vlevel = userObj.getInt("nobleLevel");
                    userinfoData.nobleLevel = userinfoData.vlevel;
                    // redVIP takes precedence; yellowVIP is read only when redVIP is null.
                    if(!userObj.isNull("redVIP"))
                        userinfoData.redVIP = userObj.getInt("redVIP");
                    else if(!userObj.isNull("yellowVIP"))
                        userinfoData.yellowVIP = userObj.getInt("yellowVIP");

                    // The slot index comes from the last character of "videoname" minus one, so a
                    // name ending in "3" drives view 2; there is no bounds check here, so a digit
                    // past the view count or a non-digit throws and aborts the rest of the init
                    // data.
                    mVideoPlayerViews.get(position).player(configData.PlayerVideoServer + configData.key + roomid + pbname);
                    // The long is cast to int, so values past the int range wrap.
                    mVideoPlayerViews.get(position).setVideoTime((int) currentVideoTime);
                    mVideoPlayerViews.get(position).userinfoData = userinfoData;
                    mVideoPlayerViews.get(position).setNickname(userinfoData.name);
                    // The list is kept free of duplicate userids so a repeated init or a linked
                    // user who also holds a slot is listed once.
                    if(!searchUserList(mGonagmaiUserList,userinfoData.userid)) {
                        mGonagmaiUserList.add(userinfoData);
                    }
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

                    // The first seated user becomes the default chat target only if none was
                    // chosen before.
                    if(selectChattingUser == null){
                        selectChattingUser = userinfoData;
                    }
                }

            }
            for(int i = 0;i<mVideoPlayerViews.size();i++){
                // clientData is read again for every view; a missing key throws and ends the whole
                // method, leaving later views unchanged.
                JSONObject clientData = object.getJSONObject("clientData");
                // Keys are one-based, so "audio_video1" sets the mute state of view 0; a null or
                // absent value leaves that view as it was.
                if(!clientData.isNull("audio_video"+(i+1))){
                    Boolean jinyin = clientData.getBoolean("audio_video"+(i+1));
                    mVideoPlayerViews.get(i).setJinYin(jinyin);
                }
            }

        } catch (JSONException e) {

        }
    }

    private ArrayList<VideoPlayerView> mVideoPlayerViews;
    private MusicControl mMusicControl;
    private List<UserinfoData> users;

    private JSONObject myuserobj;
    private int onlineCountNumber;

    private LivePublisher mLivePublish;
    private LianmaiDialog mLianmaiDialog;

    private EqDialog mEqDialog;
    private MusicDialog musicDialog;

    private Socket giftSocket;

    private Socket socket;
    private int fullMicoType;

    private Boolean mBGMFlag;




    private void initLivePublisher() {

        // The publisher is built and initialised once; later calls reuse it, so the progress
        // listener is registered only once.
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


    private DuoRoomConfigData configData;



    private void displayLianmai(boolean fullGongmai, int type) {
        isFullGongmai = fullGongmai;
        fullMicoType = type;

        initLivePublisher();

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
                            if (type == 1) {

                                // Only a noble level above 21, a host, or a red or yellow VIP may
                                // request; everyone else is sent to the shop and the request stops
                                // there.
                                if (userinfo.nobleLevel > 21 || userinfo.ishostress == 1 || userinfo.redVIP == 1 || userinfo.yellowVIP == 1) {
                                } else {
                                    openShop();
                                    Toast.makeText(getApplicationContext(), "您的富豪等级不够，购买VIP后可与主播连线", Toast.LENGTH_LONG).show();
                                    return;
                                }

                                try {
                                    JSONObject obj = new JSONObject();
                                    // In full mode only a queue request is sent; otherwise the
                                    // seat number and userID go out and publishing starts before
                                    // the message is signed and emitted.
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
                            // The dialog reference is cleared after every answer, so the next call
                            // builds a new dialog with fresh listeners.
                            mLianmaiDialog = null;
                            isOpenLianmai = false;
                        }
                    });

                }


            });
        }

        mLianmaiDialog.show(getSupportFragmentManager(), "room");
    }

    private UserinfoData userinfo;

    private void openShop(){
        ShopDialog dialog = new ShopDialog();
        dialog.userid = userinfo.userid;

        dialog.show(getSupportFragmentManager(), "room");
    }

    private void showShare() {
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
                    // Songs with a null or empty file URL are ignored and the music control stays
                    // as it was.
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
        if (mEqDialog == null) {
            mEqDialog = new EqDialog();
            // The pusher is bound only when the dialog is first created, so a later pusher change
            // does not reach an existing dialog.
            mEqDialog.setAlivcLivePusher(mLivePublish.getAlivcLivePusher());
        }
        mEqDialog.show(getSupportFragmentManager(), "music");

    }

    public void updateBGMProgress(Long progress, Long total) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMusicControl != null) {
                    // Shows the remaining time, total minus progress, on the UI thread because the
                    // publisher reports progress from another thread.
                    mMusicControl.setSongTime(total - progress);
                }
            }
        });
    }

    private void startBGMAsync(String url) {
        // Without a pusher the request is silently skipped and mBGMFlag keeps its previous value;
        // the flag is set only after startBGMAsync returns without throwing.
        if (mLivePublish.getAlivcLivePusher() != null) {
            try {
                mLivePublish.getAlivcLivePusher().startBGMAsync(url);
                mBGMFlag = true;
            } catch (IllegalStateException e) {

            }
        }
    }

    /**
     * Returns the index of the first user with this userid, or -1 when none matches.
     */
    public int searchUser(int userid) {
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
        for (int i = 0; i < mVideoPlayerViews.size(); i++) {
            mVideoPlayerViews.get(i).resume();
        }
    }



    private void connectGiftServer() {
        // Only one gift socket is created; later calls return at once while one exists.
        if (giftSocket != null) {
            return;
        }

        try {
            IO.Options options = new IO.Options();
            // The token is passed in the connection query.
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
                        // A socket error resets the online count to zero on the UI thread.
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

}
