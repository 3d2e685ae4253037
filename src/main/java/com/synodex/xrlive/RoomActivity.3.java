package com.synodex.xrlive;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import com.synodex.xrlive.components.ArcProgressBar;
import com.synodex.xrlive.data.DuoRoomConfigData;
import com.synodex.xrlive.data.Gift;
import com.synodex.xrlive.data.Userdiange;
import com.synodex.xrlive.data.UserinfoData;
import com.synodex.xrlive.dialog.BaochangDialog;
import com.synodex.xrlive.dialog.GameListDialog;
import com.synodex.xrlive.dialog.GiftDialog;
import com.synodex.xrlive.dialog.HongbaoRecordDialog;
import com.synodex.xrlive.dialog.OpenGuardDialog;
import com.synodex.xrlive.dialog.PushBeautyDialog;
import com.synodex.xrlive.dialog.RoomDayRankDialog;
import com.synodex.xrlive.dialog.RoomFunctionalDialog;
import com.synodex.xrlive.dialog.UserListDialog;
import com.synodex.xrlive.events.RoomItemEvent;
import com.synodex.xrlive.net.LivePublisher;
import com.synodex.xrlive.room.RoomMessagePageFragment;
import com.synodex.xrlive.room.RoomSendHornDialog;
import com.synodex.xrlive.task.GetImageCodeTask;
import com.synodex.xrlive.utils.SharedPreferenceUtils;
import io.socket.client.Socket;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomActivity extends AppCompatActivity implements View.OnLayoutChangeListener,
        GetImageCodeTask.OnImageCodeListener, View.OnClickListener, View.OnTouchListener,
        GestureDetector.OnGestureListener {
    private DuoRoomConfigData configData;
    private RoomFunctionalDialog dialogCameraController;
    private RoomMessagePageFragment hornMessagePageFragment;
    private ImageView iv_close;
    private RoomMessagePageFragment linMessagePageFragment;
    private RoomMessagePageFragment liwuMessagePageFragment;
    private LinearLayout lv_room_btn;
    private GiftDialog mGiftDialog;
    private LivePublisher mLivePublish;
    private LinearLayout mSimaiLayout;
    private RoomMessagePageFragment privateMessagePageFragment;
    private RoomMessagePageFragment publicMessagePageFragment;
    private Socket socket;
    private UserListDialog userListDialog;
    private UserinfoData userinfo;
    private UserinfoClick userinfoClick;
    public int roomid = 19;
    private List<UserinfoData> users;
    private long baochangJiangeTime;
    private ArrayList<UserinfoData> simaiUsers;
    private ArrayList<UserinfoData> mUserinfoListData;
    private boolean baochanginit;
    private ArcProgressBar mArcProgressBar;

    /**
     * 第一次时间
     */
    private long firstPressedTime;
    private BaochangDialog mBaochangDialog;
    private ArrayList<Userdiange> mDiangeUserList;
    private ArrayList<UserinfoData> mGonagmaiUserList;
    private int currentPageIndex;
    private Boolean isFullMute;
    private ArrayList<Integer> baochangUserList;

    @Override
    public void onBackPressed() {

        // Back press exits only when a second press comes within 2 seconds of the first.
        // firstPressedTime of 0 means no earlier press, so the first press always shows the toast
        // and starts the window. A press 2 seconds or more after the last one restarts the window
        // instead of exiting.
        if (firstPressedTime == 0 ||
                System.currentTimeMillis() - firstPressedTime >= 2 * 1000){
            Toast.makeText(getApplicationContext(), "再按一次退出房间", Toast.LENGTH_SHORT).show();
            // The window is measured from the press that showed the toast. A press at t=0 followed
            // by one at t=1500 ms exits, while a press at t=2500 ms shows the toast again.
            firstPressedTime = System.currentTimeMillis();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Shows a local system line in the public chat page only; nothing is sent to the socket. A
     * JSON failure drops the message silently.
     */
    private void systemMsg(String msg){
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
                dialog.roomid = configData.roomID;
                dialog.show(getSupportFragmentManager(),"room");
            }
            break;

            case R.id.btn_hongbao: {
                //红包记录
                HongbaoRecordDialog dialog = new HongbaoRecordDialog();
                dialog.roomtype = 1;
                dialog.roomid = configData.roomID;
                dialog.show(getSupportFragmentManager(),"room");
                dialog.setOnItemClickListener(new RoomItemEvent.OnHongbaoRecordClickListener() {
                    @Override
                    public void onItemClick(View view, JSONObject obj) {
                        try {
                            int hongbaoid = obj.getInt("hongbaoid");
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
                // Users with either VIP level, or an admin level above 2, may send 50 characters
                // per horn. Everyone else is limited to 10.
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

                            // Only one VIP badge is sent. redVIP takes precedence when both are
                            // set.
                            if (userinfo.redVIP != 0) {
                                data.put("redVIP", userinfo.redVIP);
                            } else if (userinfo.yellowVIP != 0) {
                                data.put("yellowVIP", userinfo.yellowVIP);
                            }

                            // A horn can carry a jump link back to this room, built from roomid.
                            if(tiaozhuan){
                                data.put("gotoUrl","/index/room/index/id/"+RoomActivity.this.roomid);
                            }
                            JSONObject destData = returnYinshen(data);
                            createSign(destData);

                            // Horns go out on "fullservermessage" rather than the room "message"
                            // channel used for package requests.
                            socket.emit("fullservermessage",destData);

                        } catch (JSONException e) {

                        }

                    }
                });
                dialog.displayPrice(configData.hornPrice);
            }
            break;

            case R.id.btn_lianji:
                // The arc is reset to 0 before a 5-second animation to 500, so each click restarts
                // the combo countdown from empty.
                mArcProgressBar.setProgress(0.0F);
                mArcProgressBar.setAnimatorDuration(5000L);
                mArcProgressBar.setProgress(500.0F);
                mGiftDialog.startSendGift();
                break;
            case R.id.iv_close:
                finish();
                break;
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
                // isFullMute is a boxed Boolean. If it was never assigned, unboxing here throws.
                if(isFullMute){
                    Toast.makeText(RoomActivity.this,"您无权设置",Toast.LENGTH_LONG).show();
                }

            }break;

            case R.id.iv_lianmai:{
                // Camera and microphone are both required before opening the mic menu. If either
                // is missing, both are requested with request code 101.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this,
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // Runtime permission requests only apply from API 23 (M). Below that the click
                    // does nothing when the check fails.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        ActivityCompat.requestPermissions(RoomActivity.this, new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO}, 101);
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
                displayLianmai(false,2);

                break;
            case R.id.btn_gongmai:
                displayLianmai(true,0);

                break;
            case R.id.btn_querenmai:
                displayLianmai(false,1);
                break;

            case R.id.btn_fangmai:
                fangmai();
                break;
            case R.id.btn_qingping:{

                // currentPageIndex selects the chat page to clear: 0 public, 1 private, 2 lin, 3
                // gift, 4 horn. Any other value clears nothing.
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
                // The settings dialog needs a live pusher. Without one the click is ignored, and
                // the dialog is not created.
                if(mLivePublish == null || mLivePublish.getAlivcLivePusher() == null)return;
                // The controller dialog and its listener are created once and then reused. Only
                // showid is refreshed on each opening.
                if(dialogCameraController == null){
                    dialogCameraController = new RoomFunctionalDialog(RoomActivity.this);
                    dialogCameraController.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.btn_cameraswitch:
                                    RoomActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                mLivePublish.getAlivcLivePusher().switchCamera();
                                                // The flash-support flag is read again 500 ms after
                                                // switching, so it reflects the new camera. If
                                                // switchCamera throws a RuntimeException, the
                                                // refresh is skipped.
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

                                            // The beauty state is taken from the button's selected
                                            // state and is saved before it is applied to the
                                            // pusher.
                                            SharedPreferenceUtils.setBeautyOn(getApplicationContext(), view.isSelected());
                                            mLivePublish.getAlivcLivePusher().setBeautyOn(view.isSelected());
                                        }
                                    });
                                    break;
                                case R.id.btn_flash:
                                    RoomActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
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
                                    // Mute is the inverse of the button's selected state: a
                                    // selected button means sound is on.
                                    mLivePublish.getAlivcLivePusher().setMute(!view.isSelected());
                                    break;
                                default:

                                    break;
                            }
                        }});
                }

                dialogCameraController.showid = ""+userinfo.showid;
                dialogCameraController.show();
            }
            break;

            case R.id.btn_baochang:{

                // Any existing package dialog is dismissed and replaced on every click, so the
                // listener and myuserid always reflect the current userinfo.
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
                            // 6000000. The product is int arithmetic, so large counts can wrap
                            // before the comparison.
                            if (userinfo.xiubi < giftNum*1000000*toUserList.size()){
                                Toast.makeText(getApplicationContext(),"您的账户余额不足",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Rate limit: a package request is refused within 5 minutes (300000
                            // ms) of the last accepted one. baochangJiangeTime starts at 0, so the
                            // first request always passes this check.
                            if(System.currentTimeMillis() - baochangJiangeTime < 5*60*1000){
                                Toast.makeText(getApplicationContext(),"包场功能至少间隔5分钟", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // An empty selection is checked only after the balance and interval
                            // checks. An empty list gives a cost of 0 and passes the balance test,
                            // so this check is the one that rejects it.
                            if(toUserList.size() <= 0){
                                Toast.makeText(getApplicationContext(),"请至少选择一位主播", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // The interval timestamp is set only after all three checks pass, so a
                            // rejected attempt does not restart the 5-minute wait.
                            baochangJiangeTime = System.currentTimeMillis();
                            //发包场提示
                            JSONObject data = new JSONObject();
                            try {
                                data.put("type","baochangtishi");
                                data.put("name", userinfo.name);
                                data.put("showid", userinfo.showid);
                                data.put("yaoqiu", msg);
                            } catch (JSONException e) {

                            }
                            // The broadcast notice goes through the same returnYinshen then
                            // createSign pipeline as the per-host requests. createSign's return
                            // value is what gets emitted.
                            JSONObject destData = returnYinshen(data);
                            JSONObject resultData = createSign(destData);

                            socket.emit("message",resultData);

                            //发送包场请求
                            for(int i = 0 ; i<toUserList.size() ; i++){
                                JSONObject data2 = new JSONObject();
                                try {
                                    data2.put("type","qingqiubaochang");
                                    data2.put("userID", userinfo.userID);
                                    data2.put("name", userinfo.name);
                                    data2.put("showid", userinfo.showid);

                                    data2.put("touserid", toUserList.get(i));
                                    data2.put("yaoqiu", msg);
                                    data2.put("siflag", true);
                                    // returnYinshen is applied inside the try. If a put throws,
                                    // data2 is left partly built but is still signed and emitted.
                                    data2 = returnYinshen(data2);
                                } catch (JSONException e) {

                                }
                                JSONObject resultData2 = createSign(data2);

                                socket.emit("message",resultData2);
                            }

                            // Selection state is reset after sending, so the next dialog opening
                            // starts without the previous picks.
                            baochanginit = false;
                            baochangUserList.clear();
                            systemMsg("【系统提示】您已向主播发出了包场请求，等待主播确认！");
                        }
                    });

                }

                    // The host list is rebuilt from users on every opening. It holds only hosts
                    // (ishostress == 1) and never the current user.
                    mDiangeUserList.clear();
                    for(int i = 0 ; i < users.size() ;i++){
                        if(users.get(i).ishostress == 1 && users.get(i).userid != userinfo.userid){


                            Userdiange diange = new Userdiange();
                            diange.showid = users.get(i).showid;
                            diange.name = users.get(i).name;
                            diange.userid = users.get(i).userid;
                            // The mic state is checked in order: public mic (type 1) comes before
                            // private mic (type 2), and a host on neither gets type 0. A host in
                            // both lists is reported as public.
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
                // The user list dialog is also recreated each time, so it is built from the
                // current mUserinfoListData and simaiUsers.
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
                openGuardDialog.roomid = roomid;
                openGuardDialog.show(getSupportFragmentManager(),"room");
                // The room button bar is hidden while the guard dialog is open and is shown again
                // when it is dismissed.
                lv_room_btn.setVisibility(View.GONE);
                openGuardDialog.setOnDismissListener(new GiftDialog.OnDismissListener() {
                    @Override
                    public void onDialogDismiss() {
                        lv_room_btn.setVisibility(View.VISIBLE);
                    }
                });
                break;

            case R.id.tv_follow:
                addFollow();
                break;
            default:

                break;
        }
    }
}
