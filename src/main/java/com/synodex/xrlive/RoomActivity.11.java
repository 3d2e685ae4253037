package com.synodex.xrlive;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import com.synodex.xrlive.data.DuoRoomConfigData;
import com.synodex.xrlive.data.UserinfoData;
import com.synodex.xrlive.dialog.GiftDialog;
import com.synodex.xrlive.dialog.QufengAlertDialog;
import com.synodex.xrlive.dialog.UserHomeDialog;
import com.synodex.xrlive.dialog.UserListDialog;
import com.synodex.xrlive.dialog.UserinfoDialog;
import com.synodex.xrlive.events.RoomItemEvent;
import com.synodex.xrlive.task.GetImageCodeTask;
import com.synodex.xrlive.utils.Md5Util;
import io.socket.client.Socket;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomActivity extends AppCompatActivity implements View.OnLayoutChangeListener, GetImageCodeTask.OnImageCodeListener, View.OnClickListener, View.OnTouchListener, GestureDetector.OnGestureListener {
    public int roomid = 19;
    private UserListDialog userListDialog;
    private RelativeLayout lv_input;
    private EditText edittext_chat;
    private Socket socket;
    private LinearLayout lv_room_btn;
    private UserinfoData userinfo;
    private List<UserinfoData> users;
    private DuoRoomConfigData configData;
    private GiftDialog mGiftDialog;
    private UserinfoData selectGiftUser;
    private UserinfoData selectChattingUser;
    private Spinner mChatUserSpinner;
    private List<UserinfoData> chattingUserinfoDataList;
    private ArrayAdapter<String> spinnerArrayAdapter;
    private UserinfoDialog.OnUserinfoDialogListener onUserinfoDialogListener;
    private boolean baochanginit;
    private ArrayList<Integer> baochangUserList;
    private ArrayList<UserinfoData> simaiUsers;

    private void onQingqiubaochang(JSONObject obj) {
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
            int userID = obj.getInt("userID");
            for (int i = 0; i < baochangUserList.size(); i++) {
                if (userID == baochangUserList.get(i)) {
                    return;
                }
            }

            openGiftPanel();
            JSONObject jsonObject = new JSONObject();
            double r = Math.random();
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
            case 101:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    displayLianmaiMenu();
                } else {
                    Toast.makeText(this, R.string.no_camera_permission, Toast.LENGTH_SHORT).show();
                }
                break;
            case 102:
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
