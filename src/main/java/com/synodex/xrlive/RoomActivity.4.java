package com.synodex.xrlive;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.synodex.xrlive.components.ArcProgressBar;
import com.synodex.xrlive.data.DuoRoomConfigData;
import com.synodex.xrlive.data.Gift;
import com.synodex.xrlive.data.UserinfoData;
import com.synodex.xrlive.dialog.GiftDialog;
import com.synodex.xrlive.dialog.QunshuaGiftDialog;
import com.synodex.xrlive.dialog.WebChargeDialog;
import com.synodex.xrlive.events.RoomItemEvent;
import com.synodex.xrlive.jiekou.HongbaoInterface;
import com.synodex.xrlive.net.GiftSocket;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;
import io.socket.client.Socket;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RoomActivity extends AppCompatActivity implements
        View.OnLayoutChangeListener, GetImageCodeTask.OnImageCodeListener, View.OnClickListener, View.OnTouchListener,
        GestureDetector.OnGestureListener {

    public int roomid = 19;
    private EditText edittext_chat;//输入聊天信息

    private ArrayList<UserinfoData> mUserinfoListData;
    private RelativeLayout lv_input;
    private int mKeyHeight = 0;
    private UserinfoData userinfo;
    private DuoRoomConfigData configData;
    private List<UserinfoData> chattingUserinfoDataList;

    private GiftDialog mGiftDialog;
    private UserinfoData selectGiftUser;
    private QunshuaGiftDialog qunshuaGiftDialog;
    private Gift qunfaGift;
    private ArrayList<Integer> qunfaUser;
    private int qunfaGiftNum = 0;
    private int qunfaJishu = 0;
    private ArcProgressBar mArcProgressBar;
    private RelativeLayout mLianjiBtn;
    private TextView mGiftNumTxt;
    private ImageView mGiftnameImage;
    private TextView mAccountYue;
    private WebChargeDialog webChargeDialog;
    private LinearLayout lv_room_btn;
    private TextView mFollowBtn;
    private HongbaoInterface mHongbaoInterface;
    private GestureDetector mGestureDetector;
    private Socket giftSocket;

    private void displayArcProgress(Gift gift, int giftnum) {
        mGiftNumTxt.setText("X" + giftnum);
        mLianjiBtn.setVisibility(View.VISIBLE);
        mAccountYue.setVisibility(View.VISIBLE);
        Glide.with(this)
            .load("https://www.live-server.example" + gift.icon)//加载图片
            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
            .into(mGiftnameImage);//填入的ImageView对象

        // The combo ring is reset to 500 each time a gift is sent.
        mArcProgressBar.setProgress(500);
    }

    private void addFollow() {
        String action = "";
        // A "-" label means the room is already followed, so the request removes the room. Any
        // other label adds it.
        if (this.mFollowBtn.getText().equals("-")) {
            action = "del";
        } else {
            action = "add";
        }

        String sendData = "roomid=" + roomid + "&action=" + action;
        GetHttpTask getHttpTask = new GetHttpTask(this);
        String[] playData = new String[]{"https://www.live-server.example" + "/index/room/favoriteadmin", sendData};
        getHttpTask.execute(playData);
        getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    // The label flips only when the server reports status 1. Any other status or
                    // unparsable JSON leaves it unchanged.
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
        if (this.webChargeDialog == null) {
            this.webChargeDialog = new WebChargeDialog();
        }
        // The single dialog instance is reused, and it is never shown twice while already visible.
        if (!this.webChargeDialog.isVisible()) {
            this.webChargeDialog.url = "https://www.live-server.example" + "/mobile/pay.html";
            Log.e("room", "webcharge" + this.webChargeDialog.url);
            this.webChargeDialog.title = getString(R.string.homepage_account);
            this.webChargeDialog.show(getSupportFragmentManager(), "room");
        }
    }

    private void openGiftPanel() {

        // Nothing opens until room data has been loaded, because the user id comes from userinfo.
        if (this.userinfo == null) {
            return;
        }

        // The dialog and its listeners are built only once. Later calls reuse them and only
        // refresh the fields below.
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
                public void onSendClick(Gift giftname, int giftnum) {
                    // The combo display replaces the gift panel. When Config.isdisplayLianji is
                    // off, the panel stays open after sending.
                    if (Config.isdisplayLianji) {
                        displayArcProgress(giftname, giftnum);
                        mGiftDialog.dismiss();
                    }
                }
            });

            this.mGiftDialog.setonGiftResultListener(new GiftSocket.onGiftResultListener() {
                @Override
                public void onSendResult(String result) {
                    processResultGift(result);
                    if (mGiftDialog != null) {
                        mGiftDialog.setSendFlag(true);
                        if (mGiftDialog.isQunfa) {
                            // qunfaJishu counts confirmed results. Each result triggers the send
                            // to the next user in qunfaUser, so sends stay strictly one at a time
                            // and in list order.
                            qunfaJishu ++;

                            //群发结束
                            if (qunfaUser == null || qunfaJishu >= qunfaUser.size()) {
                                if (qunshuaGiftDialog != null) {
                                    qunshuaGiftDialog.setQunfaFlag(true);
                                }
                            }
                            else {
                                try {
                                    // This pause runs on the thread that delivered the result,
                                    // delaying the next send by 30 ms.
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
                                // The counter is reset before the first send. The first send is
                                // started here, and every later one is started from the result
                                // listener.
                                qunfaJishu = 0;
                                qunfaGift = gift;
                                qunfaGiftNum = num;
                                qunfaUser = userlist;
                                // The userlist is expected to hold at least one id. An empty list
                                // makes get(0) throw here.
                                mGiftDialog.qunshua(num, gift, qunfaUser.get(qunfaJishu));
                                // The flag is cleared while a group send is running and set back
                                // to true once every user has been served.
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

        // This is refreshed on every open so the dialog shows the current user and the chosen
        // recipient, not the ones from the first open.
        this.mGiftDialog.userinfoData = this.userinfo;
        this.mGiftDialog.setChattingSpinner(this.selectGiftUser);

        this.mGiftDialog.zengyanMessage = "";
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.tv_chat) {
            this.displayInputMode();
        }
        // Touches on the chat label open the input, and the event is still passed to the gesture
        // detector, whose result decides whether it is consumed.
        return mGestureDetector.onTouchEvent(event);
    }

    private void displayInputMode()
    {
        edittext_chat.setFocusable(true);
        edittext_chat.setFocusableInTouchMode(true);
        edittext_chat.requestFocus();
        edittext_chat.findFocus();
        // This puts the cursor after any text already typed.
        edittext_chat.setSelection(edittext_chat.getText().length());

        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void hideInput() {
        InputMethodManager imm = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
        // peekDecorView returns null before the window exists. In that case there is no token, and
        // nothing is hidden.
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
        String u = "https://www.live-server.example" + "/index/room/getRoomData";
        // The random r parameter makes each request URL different, so cached responses are not
        // reused.
        String result = "roomid=" + roomid + "&r=" + Math.random();
        GetHttpTask getHttpTask = new GetHttpTask(this);

        getHttpTask.setOnImageCodeListener(this);
        getHttpTask.execute(u, result);
    }

    @Override
    public void onGetCode(String result) {
        Node node;
        Node childNode;
        NodeList nodeList;
        String name, value;
        // Both objects are replaced on every response, so a reload never mixes old and new values.
        // From here on, userinfo is never null, even when the parse fails.
        configData = new DuoRoomConfigData();
        userinfo = new UserinfoData();
        try {
            // Any failure in this block ends the whole parse silently. Fields read before the
            // failure keep their values, and later ones keep their defaults. A bad number, such as
            // roomID="abc", throws NumberFormatException and stops at that field. init still runs
            // afterwards.
            DocumentBuilderFactory dbf = DocumentBuilderFactory
                    .newInstance();
            // Refuse DTDs and entity expansion in the server response
            try {
                // Not every parser supports this feature. If it is missing, the exception is
                // swallowed and parsing goes on with only entity expansion turned off.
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

            // The root's direct children are the keys and their own children hold the values. One
            // level of nesting only; deeper elements are never reached.
            for (int i = 0; i < nodeList.getLength(); i++) {
                node = nodeList.item(i);
                NodeList child = node.getChildNodes();
                // An element with no children, such as an empty tag, yields no value and leaves
                // its field at the default from the fresh objects above.
                for (int k = 0; k < child.getLength(); k++) {
                    childNode = child.item(k);
                    // the element's name is the key, its child holds the value
                    name = node.getNodeName();
                    value = childNode.getNodeValue();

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
                            // Each element name is tested against every case, so a name that
                            // appears twice leaves the value of its last text child in the field.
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
        // These run after the parse on success and on failure alike, so they must accept a
        // half-filled configData and userinfo.
        this.init();
        this.initEvent();
    }

    /**
     * This returns the index of the entry with the same userID, or -1 when that user is not in the
     * chatting list.
     */
    private int searchSelectedList(UserinfoData userinfoData) {
        for (int i = 0; i < this.chattingUserinfoDataList.size(); i++) {
            if (this.chattingUserinfoDataList.get(i).userID == userinfoData.userID) {
                return i;
            }
        }

        return -1;
    }
}
