package com.synodex.xrlive;

import android.content.DialogInterface;
import android.view.GestureDetector;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.synodex.xrlive.data.DuoRoomConfigData;
import com.synodex.xrlive.data.UserinfoData;
import com.synodex.xrlive.dialog.GiftDialog;
import com.synodex.xrlive.dialog.MyAlertDialog;
import com.synodex.xrlive.task.GetImageCodeTask;
import com.synodex.xrlive.utils.DateUtil;
import io.socket.client.Socket;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomActivity extends AppCompatActivity implements View.OnLayoutChangeListener, GetImageCodeTask.OnImageCodeListener, View.OnClickListener, View.OnTouchListener, GestureDetector.OnGestureListener {
    public int roomid = 19;
    private UserinfoData userinfo;
    private GiftDialog mGiftDialog;
    private TextView mYaoshiText;
    private Socket socket;
    private TextView mAccountYue;
    private DuoRoomConfigData configData;

    // Handles the server reply to a sent gift: updates the balance and broadcasts
    // gift and prize messages over the socket.
    private void processResultGift(final String jsonResult) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mGiftDialog != null) {
                    mGiftDialog.sendGiftFlag = false;
                }
                try {
                    JSONObject node = new JSONObject(jsonResult);
                    int status = node.getInt("status");
                    if (status == 1) {
                        int result = node.getInt("result");
                        long credit = node.getLong("credit");
                        if (node.has("yaoshi")) {
                            int yaoshi = node.getInt("yaoshi");
                            mYaoshiText.setText(yaoshi + "");
                        }
                        userinfo.xiubi = credit;
                        if (mGiftDialog != null && mGiftDialog.isVisible()) {
                            mGiftDialog.setXiubi(userinfo.xiubi);
                        }
                        mAccountYue.setText("余额：" + userinfo.xiubi);

                        int ernie = node.getInt("ernie");
                        int numberofgift = node.getInt("giftnum");
                        String key = node.getString("shape");
                        JSONObject giftitem = node.getJSONObject("giftItem");
                        JSONObject myuserinfo = node.getJSONObject("myuserinfo");
                        JSONObject touserinfo = node.getJSONObject("touserinfo");

                        userinfo.xiubi = credit;
                        if (node.has("shenyuGiftNum")) {
                            int giftid = giftitem.getInt("id");
                            int shenyugiftnum = node.getInt("shenyuGiftNum");
                            mGiftDialog.changeKucunGift(giftid, shenyugiftnum);
                        }

                        JSONObject chat = new JSONObject();
                        chat.put("type", "gift");
                        chat.put("giftid", giftitem.get("id"));
                        chat.put("giftname", giftitem.get("name"));
                        chat.put("userID", userinfo.userid);
                        chat.put("showid", userinfo.showid);
                        chat.put("avatar", userinfo.avatar);
                        chat.put("top", giftitem.getInt("top"));
                        chat.put("richgifturl", giftitem.getString("richgifturl"));
                        chat.put("name", userinfo.name);
                        chat.put("giftpicact", giftitem.getString("picAct"));
                        chat.put("chattingName", touserinfo.getString("nickname"));
                        chat.put("chattingUserID", touserinfo.getString("userid"));
                        chat.put("giftnumber", numberofgift);
                        chat.put("giftprice", giftitem.getInt("price"));
                        chat.put("shape", key);
                        chat.put("nobleLevel", userinfo.nobleLevel);
                        chat.put("chattingNobleLevel", touserinfo.getInt("nobleLevel"));
                        chat.put("chattingShowid", touserinfo.getInt("showid"));
                        if (userinfo.ishostress == 1) {
                            chat.put("ishostress", 1);
                            chat.put("hostressLevel", userinfo.hostressLevel);
                        }
                        if (touserinfo.has("ishostress")) {
                            chat.put("chattingIshostress", touserinfo.getInt("ishostress"));
                        }
                        if (touserinfo.has("hostressLevel")) {
                            chat.put("chattingHostressLevel", touserinfo.getInt("hostressLevel"));
                        }
                        if (userinfo.redVIP != 0) {
                            chat.put("redVIP", userinfo.redVIP);
                        } else if (userinfo.yellowVIP != 0) {
                            chat.put("yellowVIP", userinfo.yellowVIP);
                        }
                        if (touserinfo.has("redVIP")) {
                            chat.put("chattingRedVIP", touserinfo.getInt("redVIP"));
                        } else if (touserinfo.has("yellowVIP")) {
                            chat.put("chattingYellowVIP", touserinfo.getInt("yellowVIP"));
                        }
                        JSONObject data = returnYinshen(chat);
                        createSign(data);
                        socket.emit("message", data);

                        int giftScale = giftitem.getInt("top");
                        if (giftScale == 1 || (giftScale != 1 && giftitem.getInt("price") * numberofgift >= 10000000)) {
                            switch (giftitem.getInt("id")) {
                                case 129:
                                case 130:
                                    break;
                                default:
                                    // 顶级礼物或总价达一千万 全服广播
                                    JSONObject ganstatus = new JSONObject();
                                    ganstatus.put("userid", userinfo.userID);
                                    ganstatus.put("userID", userinfo.userID);
                                    ganstatus.put("name", userinfo.name);
                                    ganstatus.put("nobleLevel", userinfo.nobleLevel);
                                    ganstatus.put("showid", userinfo.showid);
                                    ganstatus.put("avatar", userinfo.avatar);
                                    if (userinfo.redVIP != 0) {
                                        ganstatus.put("redVIP", userinfo.redVIP);
                                    } else if (userinfo.yellowVIP != 0) {
                                        ganstatus.put("yellowVIP", userinfo.yellowVIP);
                                    }
                                    if (userinfo.ishostress == 1) {
                                        ganstatus.put("ishostress", 1);
                                        ganstatus.put("hostressLevel", userinfo.hostressLevel);
                                    }
                                    ganstatus = returnYinshen(ganstatus);

                                    JSONObject jsonPeopleStar = new JSONObject();
                                    jsonPeopleStar.put("userid", touserinfo.getInt("userid"));
                                    jsonPeopleStar.put("userID", touserinfo.getInt("userid"));
                                    jsonPeopleStar.put("name", touserinfo.getString("nickname"));
                                    jsonPeopleStar.put("nobleLevel", touserinfo.getInt("nobleLevel"));
                                    jsonPeopleStar.put("showid", touserinfo.getInt("showid"));

                                    if (touserinfo.has("ishostress")) {
                                        jsonPeopleStar.put("ishostress", touserinfo.getInt("ishostress"));
                                    }
                                    if (touserinfo.has("hostressLevel")) {
                                        jsonPeopleStar.put("hostressLevel", touserinfo.getInt("hostressLevel"));
                                    }
                                    if (touserinfo.has("redVIP")) {
                                        jsonPeopleStar.put("redVIP", touserinfo.getInt("redVIP"));
                                    } else {
                                        if (touserinfo.has("yellowVIP")) {
                                            jsonPeopleStar.put("yellowVIP", touserinfo.getInt("yellowVIP"));
                                        }
                                    }

                                    JSONObject paocdao;
                                    paocdao = new JSONObject();
                                    paocdao.put("type", "topgift");
                                    paocdao.put("myuserinfo", ganstatus);
                                    paocdao.put("touserinfo", jsonPeopleStar);
                                    paocdao.put("giftname", giftitem.get("name"));
                                    paocdao.put("giftnum", numberofgift);
                                    paocdao.put("roomid", roomid);
                                    paocdao.put("roomname", configData.roomName);
                                    paocdao.put("giftpicact", giftitem.getString("picAct"));
                                    // 添加赠言
                                    if (mGiftDialog != null) {
                                        if (!mGiftDialog.zengyanMessage.trim().isEmpty()) {
                                            paocdao.put("zengyan", mGiftDialog.zengyanMessage);
                                        }
                                        mGiftDialog.zengyanMessage = "";
                                    }
                                    createSign(paocdao);
                                    socket.emit("fullservermessage", paocdao);
                                    break;
                            }
                        }
                        if (ernie == 2) {
                            long jiangjin = node.getLong("jiangjin");
                            int cishu2000 = node.getInt("cishu2000");
                            int cishu1000 = node.getInt("cishu1000");
                            int cishu500 = node.getInt("cishu500");
                            int cishu = node.getInt("cishu");
                            int cishu100 = node.getInt("cishu100");
                            int cishu50 = node.getInt("cishu50");
                            int cishu10 = node.getInt("cishu10");

                            if (cishu > 0 || cishu2000 > 0 || cishu1000 > 0 || cishu500 > 0 || cishu50 > 0 || cishu10 > 0) {
                                String equipstrte = "送出" + giftitem.getString("name") + "，得到";
                                boolean shouldSendHorn = false;
                                if (cishu > 0) {
                                    equipstrte = equipstrte + cishu + "个<b>5000</b>倍，";
                                    shouldSendHorn = true;
                                }
                                if (cishu2000 > 0) {
                                    equipstrte = equipstrte + cishu2000 + "个<b>2000</b>倍，";
                                    shouldSendHorn = true;
                                }
                                if (cishu1000 > 0) {
                                    equipstrte = equipstrte + cishu1000 + "个<b>1000</b>倍，";
                                    shouldSendHorn = true;
                                }
                                if (cishu500 > 0) {
                                    equipstrte = equipstrte + cishu500 + "个<b>500</b>倍，";
                                    shouldSendHorn = true;
                                }
                                if (cishu100 > 0) {
                                    equipstrte = equipstrte + cishu100 + "个<b>100</b>倍，";
                                }


                                if (cishu50 > 0) {
                                    equipstrte = equipstrte + cishu50 + "个<b>50</b>倍，";
                                }

                                if (cishu10 > 0) {
                                    equipstrte = equipstrte + cishu10 + "个<b>10</b>倍";
                                }

                                equipstrte = equipstrte + "奖金共<font color=\"" + (jiangjin > 10000000 ? "#FF0000" : "#000000") + "\"><b>" + jiangjin + "</b></font>金币";
                                equipstrte = equipstrte.replace("，，", "，");

                                JSONObject datetime = new JSONObject();
                                datetime.put("type", "ernie2");
                                datetime.put("beishu2000", 2000);
                                datetime.put("cishu2000", cishu2000);
                                datetime.put("beishu1000", 1000);
                                datetime.put("cishu1000", cishu1000);
                                datetime.put("beishu500", 500);
                                datetime.put("cishu500", cishu500);
                                datetime.put("beishu100", 100);
                                datetime.put("cishu100", cishu100);
                                datetime.put("beishu50", 50);
                                datetime.put("cishu50", cishu50);
                                datetime.put("beishu10", 10);
                                datetime.put("cishu10", cishu10);
                                datetime.put("beishu", 5000);
                                datetime.put("frequency", cishu);
                                datetime.put("cishu", cishu);
                                datetime.put("showid", userinfo.showid);
                                datetime.put("avatar", userinfo.avatar);
                                datetime.put("vlevel", userinfo.nobleLevel);
                                datetime.put("userID", userinfo.userID);
                                datetime.put("name", userinfo.name);
                                datetime.put("giftname", giftitem.getString("name"));
                                datetime.put("name", userinfo.name);
                                datetime.put("credit", jiangjin);
                                datetime.put("redVIP", userinfo.redVIP);
                                datetime.put("yellowVIP", userinfo.yellowVIP);
                                if (userinfo.ishostress == 1) {
                                    datetime.put("ishostress", 1);
                                    datetime.put("hostressLevel", userinfo.hostressLevel);
                                }

                                datetime = returnYinshen(datetime);
                                createSign(datetime);
                                socket.emit("message", datetime);

                                if (jiangjin >= 10000000) {
                                    JSONObject xinyunpaodao = new JSONObject();
                                    xinyunpaodao.put("type", "xinyunpaodao");
                                    String messge;
                                    int ji = cishu * 5000 + cishu2000 * 2000 + cishu1000 * 1000 + cishu500 * 500 + cishu50 * 50 + cishu10 * 10;
                                    messge = "恭喜 " + userinfo.name + "（" + userinfo.showid + "） 赠送" + giftitem.get("name") + "中" + ji + "倍大奖" + jiangjin + "金币";
                                    xinyunpaodao.put("message", userinfo.yinshen ? "恭喜 " + userinfo.shenmi + "（0） 赠送" + giftitem.get("name") + "中" + ji + "倍大奖" + jiangjin + "金币" : messge);
                                    createSign(xinyunpaodao);
                                    socket.emit("fullservermessage", xinyunpaodao);
                                }
                                if (shouldSendHorn) {
                                    JSONObject horn = new JSONObject();
                                    horn.put("type", "horn");
                                    horn.put("cox", "ernie");
                                    horn.put("piao", "送出" + giftitem.getString("name") + "中得" + (cishu * 5000 + cishu2000 * 2000 + cishu1000 * 1000 + cishu500 * 500 + cishu100 * 100 + cishu50 * 50 + cishu10 * 10) + "倍奖金");
                                    horn.put("avatar", userinfo.avatar);
                                    horn.put("idx", userinfo.userID);
                                    horn.put("userID", userinfo.userID);
                                    horn.put("nickname", userinfo.name);
                                    horn.put("showid", userinfo.showid);
                                    horn.put("ishostress", userinfo.ishostress);
                                    horn.put("hostressLevel", userinfo.hostressLevel);
                                    horn.put("nobleLevel", userinfo.nobleLevel);
                                    if (userinfo.redVIP > 0) {
                                        horn.put("redVIP", userinfo.redVIP);
                                    } else {
                                        if (userinfo.yellowVIP > 0) {
                                            horn.put("yellowVIP", userinfo.yellowVIP);
                                        }
                                    }

                                    horn.put("vip", userinfo.vip);
                                    horn.put("content", equipstrte);
                                    horn.put("time", DateUtil.getNowTime());

                                    if (userinfo.ishostress == 1) {
                                        horn.put("ishostress", 1);
                                        horn.put("hostressLevel", userinfo.hostressLevel);
                                    }

                                    horn = returnYinshen(horn);
                                    createSign(horn);
                                    socket.emit("fullservermessage", horn);
                                }
                            }
                            if (node.has("updatelevel") && node.has("shenji")) {
                                // 以系统消息全服广播
                                JSONObject content = new JSONObject();
                                String shenjicontent = node.getString("shenji");
                                content.put("type", "horn");
                                content.put("nickname", "系统消息");
                                content.put("userid", 1);
                                content.put("sex", 1);
                                content.put("showid", 0);
                                content.put("nobleLevel", -1);
                                content.put("content", shenjicontent);
                                createSign(content);
                                socket.emit("fullservermessage", content);
                            }
                        }
                    } else if (status == -1) {
                        if (mGiftDialog != null) {
                            mGiftDialog.setSendEnabled(false);
                        }
                        MyAlertDialog.getInstance(RoomActivity.this).setmOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                openCharge();
                                if (mGiftDialog != null) {
                                    mGiftDialog.setSendEnabled(true);
                                }
                            }
                        }).setmOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                if (mGiftDialog != null) {
                                    mGiftDialog.setSendEnabled(true);
                                }
                            }
                        }).setmOnCancelButtonListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (mGiftDialog != null) {
                                    mGiftDialog.setSendEnabled(true);
                                }
                            }
                        }).show("系统提示", "账户余额不足，请先充值", 4);
                    } else {
                        if (node.has("message")) {
                            String message = node.getString("message");
                            Toast.makeText(RoomActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

}
