package com.synodex.xrlive;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextPaint;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.synodex.xrlive.components.MusicControl;
import com.synodex.xrlive.components.TextureVideoPlayer;
import com.synodex.xrlive.components.VideoPlayerView;
import com.synodex.xrlive.data.DuoRoomConfigData;
import com.synodex.xrlive.data.UserinfoData;
import com.synodex.xrlive.dialog.MyAlertDialog;
import com.synodex.xrlive.dialog.RoomFunctionalDialog;
import com.synodex.xrlive.dialog.UserinfoDialog;
import com.synodex.xrlive.net.LivePublisher;
import com.synodex.xrlive.security.SecuritySharedPreferences;
import com.synodex.xrlive.task.GetImageCodeTask;
import com.synodex.xrlive.utils.DownloadVideo;
import com.synodex.xrlive.utils.Utils;
import com.meikai.giftplayer.GiftVideoView;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import io.socket.client.Socket;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomActivity extends AppCompatActivity implements View.OnLayoutChangeListener, GetImageCodeTask.OnImageCodeListener, View.OnClickListener , View.OnTouchListener , GestureDetector.OnGestureListener{

    public int roomid = 19;

    private Socket socket;
    private Socket giftSocket;
    private UserinfoData userinfo;
    private DuoRoomConfigData configData;
    private ArrayList<UserinfoData> mGonagmaiUserList; // 公麦房间的用户

    private List<UserinfoData> chattingUserinfoDataList;
    private UserinfoData selectChattingUser;
    private ArrayList<VideoPlayerView> mVideoPlayerViews;
    private boolean paimaiMenuFlag;
    private boolean isSimaiPublish;
    private int publishVideoIndex;
    private VideoPlayerView simaiVideoPlayerView;
    private VideoPlayerView publishSimaiVideoPlayerView;

    private LivePublisher mLivePublish;
    private MusicControl mMusicControl;

    private RoomFunctionalDialog dialogCameraController; // 主持管理

    private Boolean isFullMute;

    private int chatType; // 1公聊,2私聊，3舞台

    private SVGAImageView svgaImageView;

    private Spinner mChatUserSpinner;
    private EditText edittext_chat;

    private Handler videoHandler;
    private String mTitle; //直播标题
    private Boolean mBGMFlag;
    private Boolean jinyanFlag;
    private GiftVideoView giftVideoView;
    private TextureVideoPlayer mGiftTextureVideoPlayer;



    /**
     * Sends the typed text through the room socket. Empty text, guests (nobleLevel below 0), users
     * banned server-side (isJinyan 1) and a room-wide ban (jinyanFlag) all stop before anything is
     * built. A disconnected socket drops the message silently, and the input is kept.
     */
    private void sendMessage(){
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

            // Only one VIP badge is sent. Red takes priority over yellow when both are set.
            if(userinfo.redVIP!=0){
                message.put("redVIP", userinfo.redVIP);
            }else if(userinfo.yellowVIP!=0){
                message.put("yellowVIP", userinfo.yellowVIP);
            }

            if(userinfo.ishostress==1){
                message.put("ishostress", userinfo.ishostress);
                message.put("hostressLevel", userinfo.hostressLevel);
            }

            // The hiding flags are applied to the message before the chat type fields are added.
            message = returnYinshen(message);
            Boolean siflag = false;
            // chatType 1 is public chat, 2 is private chat and 3 is a stage shout. Both 1 and 2 go
            // out as "message", and siflag marks the private case.
            if(chatType==1||chatType==2){
                if(chatType==2){
                    siflag = true;
                }
                message.put("type", "message");
                int index = mChatUserSpinner.getSelectedItemPosition();
                // A selected entry whose userid is 0 or less sends the message without a
                // recipient. Recipient fields, including siflag, are added only for a real user.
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
                message.put("type", "hanhua");
            }
        } catch (JSONException e) {
        }
        // The signature is computed over the finished message, so every field has to be put before
        // this call.
        createSign(message);
        socket.emit("message", message);
        edittext_chat.setText("");
        hideInput();

    }




    /**
     * A malformed URL is passed on as null, and parse errors are ignored, so a bad effect URL
     * simply plays nothing.
     */
    private void loadSVGA(String _url) {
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



    /**
     * Binds the "banner" text slot of the animation to an empty red 28px text.
     */
    private SVGADynamicEntity requestDynamicItem() {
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
        // path. Effect paths are relative and get a fixed host prefix.
        int indexswf = jsondata.lastIndexOf(".swf");
        int indexsvg = jsondata.lastIndexOf(".svga");


        if(indexswf>-1){
            String giftsvgaUrl ="https://www.gifts.example"+jsondata.replace(".swf", ".svga");
            loadSVGA(giftsvgaUrl);
        }else if (indexsvg>-1){
            String giftsvgaUrl ="https://www.gifts.example"+jsondata;
            loadSVGA(giftsvgaUrl);
        }else if(jsondata.lastIndexOf(".mp4")>0){

            // The cache file is named after the source file, so each gift downloads once and is
            // reused afterwards.
            String mp4Name = Utils.getFileName(jsondata)+".mp4";
            String path = Utils.getDiskCacheDir(this)+"/"+mp4Name;
            if(Utils.fileIsExists(path)){
                // URLs carrying the ".mp4?a=" marker play in GiftVideoView, and the others play in
                // the texture player. The same split repeats after the download.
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
                        // posted to videoHandler.
                        videoHandler.post(new Runnable() {
                            @Override
                            public void run() {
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

        // Releases every player slot and both private-mic views before the sockets close.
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
            // Listeners are removed only while a socket is still connected. The reference is
            // cleared either way.
            if(socket.connected()) {
                socket.disconnect();
                socket.off();
            }
        }
        socket = null;
        if(giftSocket!=null) {
            if(giftSocket.connected()) {
                giftSocket.disconnect();
                giftSocket.off();
            }
        }
        giftSocket = null;
        UserinfoDialog.dispose();
        MyAlertDialog.disposeAlertDialog();
        if(mLivePublish!=null){
            mLivePublish.onDestory();
        }
        if(giftVideoView!=null){
            giftVideoView.release();
            giftVideoView = null;
        }

        // videoHandler is set to null here, so a download that finishes after destroy has no
        // handler to post to.
        videoHandler = null;
        super.onDestroy();
    }

    /**
     * Removes room entries whose "userid" equals the given room id. JSONArray.remove exists only
     * from API 24 (N), so older versions build a copy without that index.
     */
    private  void removeHistory(JSONArray historyArray, int roomid){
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

    /**
     * Records the current room with today's date in yyyy-MM-dd format at the end of the stored
     * history. An earlier entry for the same room is removed first, so the room moves to the
     * newest position. Missing or unparsable history starts a new array.
     */
    private  void saveHistory(){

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

            // The name may arrive as a JSON array literal such as ["video2"]. Stripping brackets
            // and quotes leaves video2, so the trailing digit can be read. processFang skips this
            // stripping and relies on the raw string already ending in the digit.
            videoname = videoname.replace("[", "");
            videoname = videoname.replace("]", "");
            videoname = videoname.replace("\"", "");

            // 视频位序号取自 videoname 的最后一位
            int index = parseVideoIndex(videoname);
            // Drops slot names the player list cannot hold before any state changes, so a bad
            // index never adds the user to mGonagmaiUserList.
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
            if(!searchUserList(mGonagmaiUserList, uid)){
                mGonagmaiUserList.add(data);
            }

            if(!jsondata.isNull("redVIP")){
                data.redVIP = jsondata.getInt("redVIP");
            }else if(!jsondata.isNull("yellowVIP")){
                data.yellowVIP = jsondata.getInt("yellowVIP");
            }

            mVideoPlayerViews.get(index).userinfoData = data;

            // Only the local user's own slot publishes. Every other slot plays the remote stream
            // built from the same server, key, room and pbname parts.
            if (uid == userinfo.userID) {
                // 发布视频
                isSimaiPublish = false;
                // The publisher must exist before the slot enters publish mode and before publish
                // and preview are called on it below.
                initLivePublisher();
                mVideoPlayerViews.get(index).startPublish();

                // The push address is SendVideoServer + key + roomid + pbname. pbname defaults to
                // the user id as text when the message carries none, so user 42 in room 19 ends in
                // "1942".
                mLivePublish.publish(configData.SendVideoServer+configData.key+roomid+ pbname);
                mLivePublish.startPreviewAysnc(mVideoPlayerViews.get(index).getSurfaceView());
                mVideoPlayerViews.get(index).setVideoTime(time);
                mVideoPlayerViews.get(index).setNickname(data.name);
                mVideoPlayerViews.get(index).setmAlivcLivePusher(mLivePublish.getAlivcLivePusher());
                paimaiMenuFlag = false;
                // The slot's mute state is copied into isFullMute, and the publisher is muted only
                // when that state is set, so a fresh stream is never unmuted here.
                isFullMute = mVideoPlayerViews.get(index).getJinyin();
                if(mVideoPlayerViews.get(index).getJinyin()){
                    mLivePublish.setMute(mVideoPlayerViews.get(index).getJinyin());
                }
                publishVideoIndex = index;
            } else {
                // 播放视频流
                try {
                    // Waits one second before starting playback of a remote stream. This blocks
                    // whichever thread delivers the event.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                // An istools value other than 0 shows the slot without playing a stream. The
                // isMobile branches build the same address either way.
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
            // The first user to join a slot becomes the default private-chat target, but only
            // while none has been chosen.
            if(selectChattingUser==null){
                selectChattingUser = data;
            }
        } catch (JSONException e) {

        }

    }

    private void processFang(JSONObject jsondata){
        try {
            int uid = jsondata.getInt("userID");
            String videoname = jsondata.getString("videoname");
            int index = parseVideoIndex(videoname);
            if(index<0||index>=mVideoPlayerViews.size()){
                return;
            }
            // Matches on either id field, because entries added by different paths fill userid and
            // userID, and removes only the first match.
            for(int i=0;i<mGonagmaiUserList.size();i++){
                if(mGonagmaiUserList.get(i).userid==uid||mGonagmaiUserList.get(i).userID==uid){
                    mGonagmaiUserList.remove(i);
                    break;
                }
            }
            // When the local user leaves the mic, background music is stopped before the stream
            // itself. paimaiMenuFlag is then set to true again so the queue menu returns.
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
                // Slots in tool mode, where istools is 1, are cleared with noneStopPlay to match
                // the nonePlay they were started with.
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

    /**
     * Maps the trailing digit of a video slot name to a zero-based index into mVideoPlayerViews,
     * so a name ending in "3" gives 2. Returns -1 when the name is null or empty or its last
     * character is not a decimal digit. Callers must still bounds-check, because a digit of 0
     * gives -1 and a large digit can exceed the list size.
     */
    private int parseVideoIndex(String videoname){
        if(videoname==null||videoname.isEmpty()){
            return -1;
        }
        int digit = Character.digit(videoname.charAt(videoname.length() - 1), 10);
        if(digit<0){
            return -1;
        }
        return digit-1;
    }

    /**
     * A joining guest is linked to an existing slot. The guest's play URL is stored on the view
     * and a switch control is shown, but nothing is played yet. The parse step returns early
     * without touching the list when the userinfo object is absent.
     */
    private void processJielianmai(JSONObject jsondata){
        try {
            if (jsondata.has("userinfo")) {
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







}
