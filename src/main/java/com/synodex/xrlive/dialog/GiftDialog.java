/*
 * Shows a bottom-anchored gift panel for a live room and sends the chosen gift as a "gift" event
 * over a Socket.IO socket. onCreateView fills the widgets and either requests the XML gift
 * catalogue or rebuilds the tabs from categories it parsed earlier. displayGift turns each
 * category into a title tab and a pager page, then adds a final bag tab. The item-click listeners
 * on those pages set mSelectedGift, which startSendGift reads with the count from the EditText
 * and, in chatting mode, a recipient from the spinner. Callers set the socket, userid,
 * userinfoData and room id before the panel is shown. The server's acknowledgement goes to the
 * onGiftResultListener.
 */
package com.synodex.xrlive.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.synodex.xrlive.R;
import com.synodex.xrlive.adapter.GiftfragmentPagerAdapter;
import com.synodex.xrlive.components.GiftBaoguoPageFragment;
import com.synodex.xrlive.components.GiftPageFragment;
import com.synodex.xrlive.components.GiftTitleComponent;
import com.synodex.xrlive.data.Gift;
import com.synodex.xrlive.data.GiftCategory;
import com.synodex.xrlive.data.UserinfoData;
import com.synodex.xrlive.events.RoomItemEvent;
import com.synodex.xrlive.jiekou.HongbaoInterface;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;
import com.synodex.xrlive.utils.Md5Util;

import io.socket.client.Ack;
import io.socket.client.Socket;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 礼物列表
 */
public class GiftDialog extends DialogFragment implements GetImageCodeTask.OnImageCodeListener{

    /**
     * Full-screen root of the layout; a tap on it dismisses the dialog.
     */
    private RelativeLayout mRootView;
    private OnDismissListener mListener;
    private View mView;
    /**
     * Supplied through setSocket; sendGift dereferences it, so it must be set before any send.
     */
    private Socket giftSocket;

    private TextView mAccountBalanceTxt;
    private ViewPager mGiftListPager;
    private Spinner mGiftNumSpinner;//礼物数量的下拉列表
    private Spinner mChattingSpinner;
    /**
     * Goes into the payload's uid field and into the string that the token is derived from.
     */
    public int userid;//当前用户的ID
    /**
     * Sender's profile, read for the balance text, the VIP fields and the yinshen flag; it must be
     * set before displayGift or any send runs.
     */
    public UserinfoData userinfoData;
    private Button mGiftSendBtn;//礼物发送的按钮
    private TextView mCurrentGiftNameTxt;//打赏礼物的文字

    private Button mZengyanBtn;//赠言的按钮

    private RelativeLayout mGiftBgView;

    /**
     * View of the last clicked gift; the bag listener clears its background when another bag item
     * is picked.
     */
    private View mSelectedView;
 //当前选中的礼物
    private Gift mSelectedGift;

    private LinearLayout mTitleContain;//标题

    private LinearLayout mChargeBtn;//充值

    /**
     * Stays null until the first onCreateView. The parsed categories outlive view re-creation, so
     * a reopened panel rebuilds its tabs without fetching again.
     */
    private ArrayList<GiftCategory> mGiftDatas = null;

    private WebChargeDialog webChargeDialog;//充值框
    /**
     * Pages in tab order. The last entry is always the bag fragment, and the item-click loop
     * relies on this when it casts each entry.
     */
    private List<Fragment> mFragments;
    /**
     * Kept index-aligned with mFragments: each title's ID equals its pager position.
     */
    private List<GiftTitleComponent> titleBtns;
    private int roomid = 0;
    private GiftfragmentPagerAdapter pagerAdapter;

    /**
     * Set true once a send passes count parsing. While it is true, every item click is ignored.
     * This class clears it only when the count fails to parse; the field is public so other code
     * can reset it.
     */
    public Boolean sendGiftFlag = false;//是否可以发包裹礼物
    private Boolean chattingFlag = false;//是否是公聊
    private int selectChattingIndex = 0;//当公聊时当前选择中的
    public int roomtype = 1;//房间的类型 1正常 2私聊
    private Boolean sendFlag = true;//防止一下子双击两次

    /**
     * Preset counts for the count spinner; the number that is sent always comes from the EditText
     * et.
     */
    private String[] giftNumData = {"1","10","38","99","438","520","999","3344","9999","100000"};
    private String[] shapes = {"none","none","none","v","xin","xiaolian","love","v520","x","v1314","v3344","v3344","v3344"};


    private EditText et;
    /**
     * A single instance created with the dialog and added as the last page each time displayGift
     * runs; changeKucunGift forwards to it.
     */
    private GiftBaoguoPageFragment giftBaoguoPageFragment = new GiftBaoguoPageFragment();

    private HongbaoDialog hongbaoDialog;
    private QunshuaGiftDialog qunshuaGiftDialog;
    private HongbaoInterface mHongbaoInterface;
    private OpenQunshuaListener openQunshuaListener;
    /**
     * True after qunshua and false after a normal send, so whoever handles the acknowledgement can
     * tell the two apart.
     */
    public boolean isQunfa = false;
    /**
     * Filled from showInputDialog and capped at 20 characters.
     */
    public String zengyanMessage = "";

    private onGiftResultListener onSendGiftListener;//发礼物后的回调
    private RoomItemEvent.OnClickSendGiftListener onClickSendGiftListener;



    /**
     * The room id is sent as roomid, and in public (non-chatting) mode it is also sent as touid.
     */
    public void setRoomid(int roomid) {
        this.roomid = roomid;
    }

    /**
     * 设置发送礼物后的回掉
     */
    public void setonGiftResultListener(onGiftResultListener listener){
            this.onSendGiftListener = listener;
    }


    public void setOnClickSendGiftListener(RoomItemEvent.OnClickSendGiftListener listener){
        onClickSendGiftListener = listener;
    }

    public void setSendFlag(Boolean sendflag){
        sendFlag = sendflag;
    }

    public void setOnHongbaoInterface(HongbaoInterface hongbaoInterface){
        mHongbaoInterface = hongbaoInterface;
    }

    public void setOnQunshuaInterface(OpenQunshuaListener qunshuaListener){
        openQunshuaListener = qunshuaListener;
    }

    public void setSocket(Socket s){
        giftSocket = s;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A transparent window background leaves only the layout's own panel visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_gift_list, container, false);
        mView = view;
        mGiftListPager = (ViewPager) view.findViewById(R.id.gift_view_pager);
        mTitleContain = (LinearLayout) view.findViewById(R.id.gift_title_contain);
        mGiftNumSpinner = (Spinner) view.findViewById(R.id.gift_num);
        mGiftSendBtn = (Button) view.findViewById(R.id.btn_gift_send);
        // Count field. The popup menu writes into it, and both the send path and the click
        // callback parse it.
        et = (EditText)view.findViewById(R.id.et_ceshi);

        titleBtns = new ArrayList<GiftTitleComponent>();
        mFragments = new ArrayList<>();
        mAccountBalanceTxt = (TextView) view.findViewById(R.id.txt_account_balance);
        mChargeBtn = (LinearLayout) view.findViewById(R.id.btn_charge);
        mCurrentGiftNameTxt = (TextView) view.findViewById(R.id.tv_current_gift_name);
        mZengyanBtn = (Button) view.findViewById(R.id.zengyan_btn);
        mZengyanBtn.setVisibility(View.GONE);
        ImageView iv = (ImageView)view.findViewById(R.id.iv_value);
        // Opens a popup of preset counts anchored to et. Choosing an entry copies its title into
        // et; returning false leaves the event unconsumed.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getContext(),et);
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.gift_num,popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        et.setText(item.getTitle());
                        return false;
                    }
                });
                popupMenu.show();
            }
        });


        mChattingSpinner = (Spinner)view.findViewById(R.id.chatting_spinner);
        // The adapter is backed by chattingDataList, which setChattingSpinner keeps index-aligned
        // with chattingUserinfoDataList.
        spinnerArrayAdapter = new ArrayAdapter<>(
                this.getContext(), R.layout.spinner_adapter, chattingDataList);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_adapter_item);
        mChattingSpinner.setAdapter(spinnerArrayAdapter);
        displayGiftNum();
        initEvent();
        // Only the first creation fetches. Later creations reuse mGiftDatas, while mFragments and
        // titleBtns are new empty lists, so displayGift rebuilds the tabs from scratch.
        if (mGiftDatas == null) {
            mGiftDatas = new ArrayList<GiftCategory>();
            getData();
        } else {
            displayGift();
        }
        //点击空出隐藏界面
        mRootView = (RelativeLayout)mView.findViewById(R.id.rootview);
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mGiftBgView = (RelativeLayout)mView.findViewById(R.id.gift_down_bg);
        // An empty listener consumes taps on the panel itself, so they do not fall through to the
        // root and dismiss the dialog.
        mGiftBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Restores the recipient chosen last; setChattingSpinner always moves that recipient to
        // index 0.
        mChattingSpinner.setSelection(selectChattingIndex,true);

        // Room type 2 relabels the header and hides the recipient picker.
        if (roomtype == 2){
            TextView t = (TextView)mView.findViewById(R.id.tv_songgei);
            t.setText("赠送礼物");
            mChattingSpinner.setVisibility(View.GONE);
        }


        return mView;
    }

    public void displayChatting(){
        // Turns on chatting mode, in which touid comes from the spinner and a recipient is
        // required; this class has no call that turns it off.
        chattingFlag =  true;
    }

    private ArrayList<String> chattingDataList = new ArrayList<>();
    private ArrayList<UserinfoData> chattingUserinfoDataList = new ArrayList<>();
    private ArrayAdapter<String> spinnerArrayAdapter;


    /**
     * Linear search by userID that returns the first match, or -1 when the list is empty or no
     * entry matches.
     */
    private int searchChattingSpinner(int uid){
        int index = -1;
        for(int i = 0;i<chattingUserinfoDataList.size();i++){
            if (chattingUserinfoDataList.get(i).userID == uid){
                return i;
            }
        }
        return index;
    }

    /**
     * 设置聊天Spinner 的内容
     */
    public void setChattingSpinner(UserinfoData userinfoData){
        // Keeps recipients most-recent-first. For example, with [A,B,C], passing B gives [B,A,C];
        // a new D gives [D,A,B,C]. A duplicate userID moves the stored entry and name and does not
        // replace them with the new object. Null input is ignored.
        if (userinfoData== null){
            return;
        }
        int exitIndex = searchChattingSpinner(userinfoData.userID);
        if (exitIndex == -1){
            chattingUserinfoDataList.add(0,userinfoData);
            chattingDataList.add(0,userinfoData.name);
            selectChattingIndex = 0;
        }else{
            String name = chattingDataList.remove(exitIndex);
            chattingDataList.add(0,name);
            UserinfoData d = chattingUserinfoDataList.get(exitIndex);
            chattingUserinfoDataList.remove(exitIndex);
            chattingUserinfoDataList.add(0,d);
            selectChattingIndex = 0;
        }
    }

    /**
     * 获得当前spinner选择的UserinfoData
     * userid不大于0时返回null
     */
    public UserinfoData getChattingSpinner(){
        // The selected position indexes chattingUserinfoDataList directly, so the list must be
        // non-empty. The test uses the entry's userid field, not userID.
        int selectedIndex = mChattingSpinner.getSelectedItemPosition();
        if (chattingUserinfoDataList.get(selectedIndex).userid>0){
            return chattingUserinfoDataList.get(selectedIndex);
        }else{
            return null;
        }
    }

    //群刷礼物
    public void qunshua(int num, Gift gift,int touid){
        // Sends a group gift to a caller-chosen touid with a fixed roomtype 1 and no VIP or
        // yinshen fields. isQunfa is set before sending so the acknowledgement handler sees it. A
        // JSONException drops the send silently.
        this.isQunfa = true;
        JSONObject obj = new JSONObject();
        // r salts the sign string. For example, userid 42 and r 0.5 give "42|gift|0.5". The token
        // is the MD5 of a fixed prefix joined to that string, and r is sent beside it.
        double r = Math.random();
        String sign =  userid+"|"+"gift|"+r;
        String token = Md5Util.encrypt("GIFT_TOKEN_SECRET|"+sign);
        try {
            obj.put("type","gift");
            obj.put("uid",userid);
            obj.put("giftid",gift.id);
            obj.put("giftnum",num);
            obj.put("cid",gift.cid);//礼物的类型
            obj.put("touid",touid);
            obj.put("roomtype",1);
            obj.put("roomid",roomid);
            obj.put("token",token);
            obj.put("r",r);
            obj.put("shape","none");
            sendGift(obj);
        } catch (JSONException e) {
        }
    }

    private long deltatime = 0;

    public void startSendGift(){
        // The two synthetic entries never send here; their item clicks open their own dialogs.
        if(mSelectedGift != null && (mSelectedGift.name.equals("发红包") || mSelectedGift.name.equals("群发礼物"))){
            return;
        }
        // deltatime is stamped only after a send is attempted, so a tap within 50 ms of that
        // attempt is refused. For example, a send at 1000 followed by a tap at 1030 gives 30 < 50,
        // and a toast is shown.
        long now = System.currentTimeMillis();
        if (now - deltatime < 50){
            Toast.makeText(getContext(),"亲~别着急刷慢一点吧！",Toast.LENGTH_SHORT).show();
            return;
        }
        sendFlag = false;
        if (mSelectedGift != null){
            // In chatting mode, at least one recipient must have been added through
            // setChattingSpinner.
            if ((chattingFlag) && (chattingUserinfoDataList.size() < 1)){
                Toast.makeText(getContext(),getString(R.string.qingxuanzheduixing),Toast.LENGTH_LONG).show();
                return;
            }
            // Locks item selection before the count is parsed; the lock is released here only when
            // parsing fails.
            sendGiftFlag = true;
            int giftID =  mSelectedGift.id;
            // The count comes from et, not the spinner. Empty or non-numeric text such as "abc"
            // shows a toast and sends nothing.
            String numstr = et.getText().toString();
            int num;
            try {
                num = Integer.parseInt(numstr);
            } catch (NumberFormatException e) {
                sendGiftFlag = false;
                Toast.makeText(getContext(),"请输入正确的礼物数量",Toast.LENGTH_SHORT).show();
                return;
            }


            JSONObject obj = new JSONObject();
            double r = Math.random();
            String sign =  userid+"|"+"gift|"+r;
            String token = Md5Util.encrypt("GIFT_TOKEN_SECRET|"+sign);
            try {
                obj.put("type","gift");
                obj.put("uid",userid);
                obj.put("giftid",giftID);
                obj.put("giftnum",num);
                obj.put("cid",mSelectedGift.cid);//礼物的类型
                // Chatting send: touid is the selected recipient's userID and roomtype is 1. For
                // both the sender and the recipient, only one VIP field is added, and redVIP takes
                // priority over yellowVIP.
                if(chattingFlag){
                    obj.put("touid",chattingUserinfoDataList.get(mChattingSpinner.getSelectedItemPosition()).userID);
                    //私聊
                    obj.put("roomtype",1);

                    if(userinfoData.redVIP > 0){
                        obj.put("redVIP",userinfoData.redVIP);
                    }else if(userinfoData.yellowVIP>0){
                        obj.put("yellowVIP",userinfoData.yellowVIP);
                    }

                    if (chattingUserinfoDataList.get(mChattingSpinner.getSelectedItemPosition()).redVIP > 0){
                        obj.put("toRedVIP",chattingUserinfoDataList.get(mChattingSpinner.getSelectedItemPosition()).redVIP);
                    }else if(chattingUserinfoDataList.get(mChattingSpinner.getSelectedItemPosition()).yellowVIP>0){
                        obj.put("toYellowVIP",chattingUserinfoDataList.get(mChattingSpinner.getSelectedItemPosition()).yellowVIP);
                    }

                }else{
                    // Public send: the room id doubles as touid, with roomtype 0.
                    obj.put("touid",roomid);
                    obj.put("roomtype",0);
                    if(userinfoData.redVIP > 0){
                        obj.put("redVIP",userinfoData.redVIP);
                    }else if(userinfoData.yellowVIP>0){
                        obj.put("yellowVIP",userinfoData.yellowVIP);
                    }
                }
                obj.put("roomid",roomid);
                obj.put("token",token);
                obj.put("r",r);
                obj.put("shape","none");

                // The yinshen code is 3 when both the sender and the chatting recipient have
                // yinshen set. It is 1 when only the sender does, even in chatting mode, and 2
                // when only the chatting recipient does. Otherwise it is 0.
                int yinshen = 0;
                if(userinfoData.yinshen && chattingFlag && chattingUserinfoDataList.get(mChattingSpinner.getSelectedItemPosition()).yinshen){
                    yinshen = 3;
                }else if(userinfoData.yinshen){
                    yinshen = 1;
                }else if(chattingFlag && chattingUserinfoDataList.get(mChattingSpinner.getSelectedItemPosition()).yinshen){
                    yinshen = 2;
                }
                obj.put("yinshen",yinshen);
                isQunfa = false;
                sendGift(obj);
                // Stamped after sendGift returns, even if sendGift returned early because the
                // socket was disconnected.
                deltatime = System.currentTimeMillis();
            } catch (JSONException e) {
            }
        }
    }

    /**
     * 初始化按钮事件
     */
    private void initEvent() {
        //礼物发送按钮的点击事件
        mGiftSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The external callback runs after startSendGift even when that method returned
                // early (throttled, no recipient, or a synthetic entry). It gets the count
                // re-parsed from et, and an invalid count skips it.
                startSendGift();
                if (onClickSendGiftListener != null && mSelectedGift != null){
                    int num;
                    try {
                        num = Integer.parseInt(et.getText().toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    onClickSendGiftListener.onSendClick(mSelectedGift,num);
                }
            }
        });

        mChargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The charge dialog is created lazily and reused; it is shown only when not
                // already visible, and onDismiss drops the reference.
                if (webChargeDialog == null){
                     webChargeDialog= new WebChargeDialog();
                }
                if (!webChargeDialog.isVisible()){
                    webChargeDialog.url = "https://www.liveapp.example/mobile/pay.html";
                    webChargeDialog.title = getString(R.string.homepage_account);
                    webChargeDialog.show(getFragmentManager(), "Shop");
                }
            }
        });



        // Opens the message input; the button is visible only for gifts with top == 1 outside room
        // type 2.
        mZengyanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialog();
            }
        });
    }
    public void setSendEnabled(Boolean flag){
        // Needs the view to exist, because mGiftSendBtn is bound in onCreateView.
        mGiftSendBtn.setEnabled(flag);
    }

    /**
     * 显示礼物的数量选择
     */
    private void displayGiftNum() {
        // Shows the preset counts; choosing a different gift resets the selection to the first
        // entry ("1").
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getContext(),
                R.layout.spinner_adapter, giftNumData);
        adapter.setDropDownViewResource(R.layout.spinner_adapter_item);
        mGiftNumSpinner.setAdapter(adapter);

        mGiftNumSpinner.setSelection(0);
    }

    /**
     * 发送礼物
     */
    public void sendGift(JSONObject obj){
        // When the socket is not connected, nothing is emitted and no callback fires.
        if(!this.giftSocket.connected()) return;
        this.giftSocket.emit("gift", obj, new Ack() {
            @Override
            public void call(Object... args) {
                // Only the first acknowledgement argument, as a string, reaches the listener. With
                // no arguments or no listener, the reply is dropped.
                if (args.length > 0 && onSendGiftListener != null){
                    onSendGiftListener.onSendResult(args[0].toString());
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame; the look comes from the MyDialog style.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Anchors the window to the bottom at full width, with zero decor padding and no
        // background dim, so the room stays visible above the panel.
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialog_down_show);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0;
        dialogWindow.setAttributes(lp);
    }


    /**
     * 获取礼物数据
     */
    public void getData(){
        // Runs an asynchronous request with empty post data; this dialog is the task's listener,
        // so the reply arrives in onGetCode.
        String postData = "";
        GetHttpTask task = new GetHttpTask(getContext());
        task.setOnImageCodeListener(this);
        task.execute("https://www.liveapp.example/index/show/getgifts",postData);
    }

    /**
     * 礼物数据(XML)请求完毕后的执行程序
     * @param result 返回值
     */
    @Override
    public void onGetCode(String result) {
        // Parses the catalogue. Each <data> element is a category with name, cid and top
        // attributes. Its children are gifts with top, name, id, price, pic, picAct and
        // richgifturl attributes.
        result = result.trim();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            //禁止DOCTYPE，防止外部实体注入
            try {
                // This feature makes the parser reject any DOCTYPE. If the parser does not support
                // it, the fallback turns off entity-reference expansion instead.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                dbf.setExpandEntityReferences(false);
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(result));
            Document doc = db.parse(is);
            Element el = doc.getDocumentElement();
            NodeList nl = el.getElementsByTagName("data");

            for(int i =0;i<nl.getLength();i++){
                GiftCategory giftCategory = new GiftCategory();
                String name = nl.item(i).getAttributes().getNamedItem("name").getNodeValue();
                giftCategory.categoryNmae = name;
                int cid = Integer.parseInt(nl.item(i).getAttributes().getNamedItem("cid").getNodeValue());
                giftCategory.categoryID = cid;
                int top = Integer.parseInt(nl.item(i).getAttributes().getNamedItem("top").getNodeValue());
                giftCategory.top = top;
                NodeList gifts = nl.item(i).getChildNodes();


                ArrayList<Gift> giftlist = new ArrayList<>();
                for(int j =0;j<gifts.getLength();j++){
                    // For the third category only (i == 2), and only when it has at least one
                    // child, two entries are placed before its first gift: a red-packet entry with
                    // id 0 and a group-gift entry with id -1, both priced 0. They are matched by
                    // name in startSendGift and in the item-click listener.
                    if ((i==2) && (j==0)){
                        Gift g = new Gift();
                        g.top = 0;
                        g.name = "发红包";
                        g.id = 0;
                        g.price = 0;
                        g.icon = "/public/static/images/gift/hongbao.png";
                        g.giftpicact = "";
                        g.richgifturl = "";
                        giftlist.add(g);


                        Gift g2 = new Gift();
                        g2.top = 0;
                        g2.name = "群发礼物";
                        g2.id = -1;
                        g2.price = 0;
                        g2.icon = "/public/static/images/gift/qunshua.png";
                        g2.giftpicact = "";
                        g2.richgifturl = "";
                        giftlist.add(g2);
                    }

                    NamedNodeMap giftnamenode = gifts.item(j).getAttributes();
                    Gift gift = new Gift();
                    // A missing attribute or a non-numeric value throws, and the catch below
                    // swallows it. Categories already added are kept and the failing one is lost.
                    int top1 = Integer.parseInt(giftnamenode.getNamedItem("top").getNodeValue());
                    gift.top = top1;
                    String giftname = giftnamenode.getNamedItem("name").getNodeValue();
                    gift.name = giftname;
                    int giftid = Integer.parseInt(giftnamenode.getNamedItem("id").getNodeValue());
                    gift.id = giftid;
                    int price = Integer.parseInt(giftnamenode.getNamedItem("price").getNodeValue());
                    gift.price = price;
                    String icon = giftnamenode.getNamedItem("pic").getNodeValue();
                    gift.icon = icon;
                    String giftpicact = giftnamenode.getNamedItem("picAct").getNodeValue();
                    gift.giftpicact = giftpicact;
                    String richgifturl = giftnamenode.getNamedItem("richgifturl").getNodeValue();
                    gift.richgifturl = richgifturl;
                    giftlist.add(gift);
                }
                giftCategory.gifts = giftlist;
                // Categories are appended in document order, and their positions become tab IDs.
                mGiftDatas.add(giftCategory);
            }
        } catch (Exception e) {
        }
        // A panel closed before the list came shows it when it opens again.
        if (getContext() == null) {
            return;
        }
        displayGift();
    }
    /**
     * 包裹中礼物赠送后，扣除一个
     */
    public void changeKucunGift(int gid,int num){
        // Delegates to the bag page, which owns the stock counts.
        giftBaoguoPageFragment.changeKucunGift(gid, num);
    }

    /**
     * 修改打赏对话框的修币数量
     */
    public void setXiubi(long xiubi){
        // Needs the view to exist; the balance is shown as plain text.
        mAccountBalanceTxt.setText(xiubi+"");
    }
    /**
     * 显示礼物列表
     */
    private void displayGift() {
        // Builds one title view and one GiftPageFragment per category, with title ID i. The bag
        // tab gets ID mGiftDatas.size(), so every title ID matches its pager position.
        mAccountBalanceTxt.setText(userinfoData.xiubi+"");
        for (int i = 0; i < mGiftDatas.size(); i++) {
            GiftTitleComponent testView = new GiftTitleComponent(this.getContext());
            testView.setTitleTxt(mGiftDatas.get(i).categoryNmae);
            testView.setID(i);
            mTitleContain.addView(testView);
            GiftPageFragment giftListPage = new GiftPageFragment();
            giftListPage.setData(mGiftDatas.get(i).gifts);

            mFragments.add(giftListPage);
            titleBtns.add(testView);
            giftListPage.setOnGiftItemClickListener(new RoomItemEvent.OnGiftItemClickListener() {
                @Override
                public void onGiftItemClick(final View clickView, Gift gift) {
                    // Ignores clicks while a send holds the lock.
                    if (sendGiftFlag){

                        return;
                    }
                    //其他礼物解除选择状态
                    for (int j = 0; j < mFragments.size(); j++) {
                        if (j == mFragments.size()-1){
                            GiftBaoguoPageFragment p = (GiftBaoguoPageFragment)(mFragments.get(j));
                            p.unSelected();
                        }else {
                            GiftPageFragment g = (GiftPageFragment) (mFragments.get(j));
                            g.unSelected();

                        }
                    }
                    // The red-packet entry replaces any open HongbaoDialog with a new one that
                    // carries the room id and type, then closes this panel. The group-gift entry
                    // closes the panel and opens group mode, but only when a listener is set.
                    if (gift.name == "发红包"){
                        if (hongbaoDialog != null){
                            hongbaoDialog.dismiss();
                            hongbaoDialog = null;
                        }
                        if (hongbaoDialog == null){
                            hongbaoDialog = new HongbaoDialog();
                            hongbaoDialog.setOnHongbaoInterface(mHongbaoInterface);
                        }
                        hongbaoDialog.roomid = roomid;
                        hongbaoDialog.roomtype = roomtype;
                        hongbaoDialog.show(getFragmentManager(),"hongbao");
                        dismiss();
                    }else if (gift.name == "群发礼物"){
                        if (openQunshuaListener != null){
                            dismiss();
                            openQunshuaListener.open();
                        }
                    }
                    // Selection is still recorded after those branches, so the synthetic entry
                    // stays as mSelectedGift.
                    mSelectedView = clickView;
                    // Picking a different gift resets the count to 1, while re-clicking the same
                    // gift keeps the typed count.
                    if (mSelectedGift != gift){
                        mGiftNumSpinner.setSelection(0);
                        et.setText("1");
                    }
                    mSelectedGift = gift;
                    mGiftSendBtn.setEnabled(true);
                    mCurrentGiftNameTxt.setText(mSelectedGift.name);
                    if (mSelectedGift.top == 1 && (roomtype != 2)){
                        mZengyanBtn.setVisibility(View.VISIBLE);
                    }else {
                        mZengyanBtn.setVisibility(View.GONE);
                    }
                }
            });
            // A tab tap moves the pager and highlights the title, and the page-change listener
            // highlights it again.
            testView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GiftTitleComponent title = (GiftTitleComponent) v;
                    Log.i("iii", title.getID() + ":_----------------:");
                    mGiftListPager.setCurrentItem(title.getID());
                    selectedTab(title.getID());
                }
            });
        }


        GiftTitleComponent testView = new GiftTitleComponent(this.getContext());
        testView.setTitleTxt("包裹");
        testView.setID(mGiftDatas.size());
        mTitleContain.addView(testView);

        mFragments.add(giftBaoguoPageFragment);
        titleBtns.add(testView);

        // Bag selection clears only the previous item view's background. It does not update the
        // gift name, the count text or the message button.
        giftBaoguoPageFragment.setOnGiftItemClickListener(new RoomItemEvent.OnGiftItemClickListener() {
            @Override
            public void onGiftItemClick(final View clickView, Gift gift) {
                if (sendGiftFlag){
                    return;
                }
                //其他礼物解除选择状态
                if (mSelectedView != null){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){ //版本大于等于7.0
                        mSelectedView.setBackground(null);
                    }else{
                        mSelectedView.setBackgroundDrawable(null);
                    }

                }
                mSelectedView = clickView;
                mSelectedGift = gift;
                mGiftSendBtn.setEnabled(true);
                mGiftNumSpinner.setSelection(0);
            }
        });
        testView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftTitleComponent title = (GiftTitleComponent) v;
                Log.i("iii", title.getID() + ":_----------------:");
                mGiftListPager.setCurrentItem(title.getID());
                selectedTab(title.getID());
            }
        });









        // The child fragment manager hosts the pages, and selecting tab 0 highlights the first
        // category.
        pagerAdapter = new GiftfragmentPagerAdapter(getChildFragmentManager(), mFragments);
        mGiftListPager.setAdapter(pagerAdapter);
        mGiftListPager.setCurrentItem(0);
        selectedTab(0);
        mGiftListPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int index) {
                selectedTab(index);
            }
        });
    }

    private void showInputDialog(){
        final EditText editText = new EditText(this.getContext());
        // The length filter caps typing at 20 characters, and the confirm handler trims to 20
        // again before storing.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        AlertDialog.Builder inputDialog =
                new AlertDialog.Builder(this.getContext());
        inputDialog.setTitle("设置礼物赠言").setView(editText);
        inputDialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                zengyanMessage = editText.getText().toString();
                if (zengyanMessage.length() > 20) {
                    zengyanMessage = zengyanMessage.substring(0,20);
                }
            }
        }).show();
    }
    /**
     * 选择TAB
     */
    private void selectedTab(int index) {
        resetColor();
        // Every selection, whether by tap or swipe, that lands on the last tab asks the bag
        // fragment to reload its data.
        titleBtns.get(index).mSetSelected(true);
        if (index == titleBtns.size()-1){
            giftBaoguoPageFragment.getData();
        }
    }

    /**
     * 重置字体颜色
     */
    private void resetColor() {
        for (int i = 0; i < titleBtns.size(); i++) {
            titleBtns.get(i).mSetSelected(false);
        }
    }

    /**
     * 监听器释放接口
     */
    public static interface OnDismissListener {
        public void onDialogDismiss();
    }

    /**
     * 对话框关闭后通知监听器并释放充值框
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Notifies the dismiss listener and drops the charge dialog reference, so the next charge
        // tap creates a new one.
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDialogDismiss();
        }
        if (webChargeDialog != null){
            webChargeDialog = null;
        }
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.mListener = listener;
    }

    /**
     * 打开群刷的回调
     */
    public static interface OpenQunshuaListener{
        public void open();
    }

    /**
     *送出礼物后的回调接口
     *
     */
    public static interface onGiftResultListener{
        public void onSendResult(String result);
    }


    public void hideHongbvao(){
        // Closes an open, non-hidden red-packet dialog together with this panel and forgets it; if
        // there is no red-packet dialog, nothing happens.
        if (hongbaoDialog != null){
            if (!hongbaoDialog.isHidden()){
                hongbaoDialog.dismiss();
                dismiss();
                hongbaoDialog = null;
            }
        }
    }

    @Override
    public void onGetBitmap(Bitmap bitmap) {

    }
}
