/*
 * Starts a host broadcast. onCreate sets up LivePublisher, applies the saved beauty setting,
 * starts the camera preview and requests room data for the current userid. The XML reply arrives
 * in onGetCode, which fills RoomConfigData and UserinfoData from the root element's children,
 * starts publishing to an address derived from the userid, and only then adds LiveMainFragment.
 * Until that fragment exists, BGM progress is dropped and back presses use the default. A failure
 * while reading the reply shows a toast and closes the screen.
 */
package com.synodex.xrlive;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.synodex.xrlive.components.LiveMainFragment;
import com.synodex.xrlive.data.RoomConfigData;
import com.synodex.xrlive.data.UserinfoData;
import com.synodex.xrlive.net.LivePublisher;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;
import com.synodex.xrlive.utils.SharedPreferenceUtils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 主播开播：取自己房间的数据（房间号即主播userid），预览并推流，显示LiveMainFragment
 */
public class LiveActivity extends AppCompatActivity implements GetImageCodeTask.OnImageCodeListener {

    /**
     * Stays null until the room data has been read; onProgress and onBackPressed both check for
     * that.
     */
    private LiveMainFragment mLiveMainFragment;
    /**
     * Created in onCreate and released in onDestroy; its pusher is also handed to the fragment.
     */
    private LivePublisher mLivePublish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);

        mLivePublish = new LivePublisher(this);
        mLivePublish.init();
        // Beauty is applied from the saved preference before the preview starts.
        mLivePublish.getAlivcLivePusher().setBeautyOn(SharedPreferenceUtils.isBeautyOn(this));
        mLivePublish.setSongProgressListener(new LivePublisher.SongProgressListener() {
            @Override
            public void onProgress(long progress, long total) {
                if (mLiveMainFragment != null) {
                    mLiveMainFragment.updateBGMProgress(progress, total);
                }
            }
        });
        mLivePublish.startPreviewAysnc((SurfaceView) findViewById(R.id.live_preview));

        int userid = ((YChatApplication) getApplicationContext()).getUserid();
        GetHttpTask getTask = new GetHttpTask(this);
        // The room id is the host's own userid from YChatApplication. The random r parameter makes
        // each query string differ, e.g. r=0.4213.
        getTask.execute("https://www.live-room.example/index/mobileapp/getRoomData", "roomid=" + userid + "&r=" + Math.random());
        getTask.setOnImageCodeListener(this);
    }

    @Override
    public void onGetCode(String code) {
        RoomConfigData configData = new RoomConfigData();
        UserinfoData userinfo = new UserinfoData();
        try {
            InputSource is = new InputSource(new StringReader(code));
            // Only direct children of the document element are read. Each node's text content is
            // matched by the node name, and unknown names, including whitespace text nodes named
            // "#text", fall through the switch.
            NodeList childNodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement().getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node node = childNodes.item(i);
                String v = node.getTextContent();
                switch (node.getNodeName()) {
                    case "announcement": configData.announcement = v; break;
                    case "announcementLink": configData.announcementLink = v; break;
                    case "pchatmsg": configData.pchatmsg = v; break;
                    case "pchatmsgLink": configData.pchatmsgLink = v; break;
                    case "serverip": configData.serverip = v; break;
                    case "gift_server_addr": configData.giftServer = v; break;
                    case "mobilesendvideo": configData.mobilesendvideo = v; break;
                    // Numeric fields use Integer.parseInt or Long.parseLong, so an empty or
                    // non-numeric value throws NumberFormatException and is caught below like any
                    // other failure.
                    case "hostressuserid": configData.userid = Integer.parseInt(v); break;
                    case "hostressuid": configData.uid = Integer.parseInt(v); break;
                    case "hostressshowid": configData.showid = Integer.parseInt(v); break;
                    case "hostressnickname": configData.nickname = v; break;
                    // userID and userid are separate elements that fill separate fields; the
                    // publish address below uses userid.
                    case "userID": userinfo.userID = Integer.parseInt(v); break;
                    case "userid": userinfo.userid = Integer.parseInt(v); break;
                    case "uid": userinfo.uid = Integer.parseInt(v); break;
                    case "showid": userinfo.showid = Integer.parseInt(v); break;
                    case "avatar": userinfo.avatar = v; break;
                    case "credit": userinfo.credit = Long.parseLong(v); break;
                    case "xiubi": userinfo.xiubi = Long.parseLong(v); break;
                    case "xiudou": userinfo.xiudou = Long.parseLong(v); break;
                    case "sex": userinfo.sex = Integer.parseInt(v); break;
                    case "userLevel": userinfo.userLevel = Integer.parseInt(v); break;
                    case "zlevel": userinfo.zlevel = Integer.parseInt(v); break;
                    case "vlevel": userinfo.vlevel = Integer.parseInt(v); break;
                    case "vgroupicon": userinfo.vgroupicon = v; break;
                    case "zgroupicon": userinfo.zgroupicon = v; break;
                    case "vip": userinfo.vip = Integer.parseInt(v); break;
                    case "flower": userinfo.flower = Integer.parseInt(v); break;
                    case "name": userinfo.name = v; break;
                    case "isadmin": userinfo.isadmin = Integer.parseInt(v); break;
                    case "complete": userinfo.complete = Integer.parseInt(v); break;
                    case "token": userinfo.token = v; break;
                    case "guard": userinfo.guard = Integer.parseInt(v); break;
                    case "isjinyan": userinfo.isJinyan = Integer.parseInt(v); break;
                    case "error": throw new IllegalStateException(v); // no room data: e.g. an anchor without a room
                }
            }
        } catch (Exception e) {
            // Any exception, whether from parsing, a bad number or an "error" element, ends the
            // screen here before anything is published.
            Toast.makeText(this, R.string.live_room_data_failed, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // 推流地址与观众端Player的播放地址同一规则：ychat_房间号 的Base64
        String mingwen = Base64.encodeToString(("ychat_" + userinfo.userid).getBytes(), Base64.NO_WRAP).replace("=", "");
        // The stream name is Base64 of "ychat_" plus the userid, with no line wrapping and with
        // '=' removed. For userid 7, "ychat_7" encodes to "eWNoYXRfNw==" and becomes "eWNoYXRfNw",
        // which is appended to mobilesendvideo after a slash.
        mLivePublish.publish(configData.mobilesendvideo + "/" + mingwen);

        mLiveMainFragment = new LiveMainFragment();
        mLiveMainFragment.setUserinfo(userinfo);
        mLiveMainFragment.setConfigData(configData);
        mLiveMainFragment.setAlivcLivePusher(mLivePublish.getAlivcLivePusher());
        // commitAllowingStateLoss lets the add go through even when the reply arrives after the
        // activity's state was saved; that transaction is then not kept in the saved state.
        getSupportFragmentManager().beginTransaction().add(R.id.live_fragment, mLiveMainFragment).commitAllowingStateLoss();
    }

    @Override
    public void onGetBitmap(Bitmap bitmap) {
    }

    @Override
    public void onBackPressed() {
        // Once the fragment exists it takes the back press instead of the default finish; before
        // that, back closes the activity normally.
        if (mLiveMainFragment != null) {
            mLiveMainFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the publisher before the superclass teardown.
        mLivePublish.onDestory();
        super.onDestroy();
    }
}
