/*
 * Logs a user in by QQ or WeChat through ShareSDK, or by phone through a separate screen, and each
 * route is allowed only after the agreement checkbox is ticked. For QQ and WeChat, the platform
 * listener posts MSG_AUTH_COMPLETE to the handler. The handler sends the stored user name, unionid
 * and token to the server in sendLoginPHP. A second route uses the Tencent SDK: loginListener
 * stores the token, getUnionid fetches the unionid, and updateUserInfo fetches the nickname and
 * sends the same login request. On server status 1, either route fills Config fields, saves the
 * account and opens HallActivity.
 */
package com.synodex.xrlive;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.synodex.xrlive.dialog.WebViewDialog;
import com.synodex.xrlive.security.SecuritySharedPreferences;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;
import com.synodex.xrlive.utils.DeviceUtils;
import com.synodex.xrlive.utils.Md5Util;
import com.synodex.xrlive.utils.StatusBarUtil;
import com.mob.MobSDK;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout myqqLoginBtn;
    private LinearLayout myWeixinLoginBtn;
    private LinearLayout myphoneLoginBtn;

    /**
     * Static, so it is shared by every instance of this screen. openQQLogin creates it lazily, and
     * initOpenidAndToken and getUnionid need it to be non-null.
     */
    public static Tencent mTencent;

    private UserInfo mInfo;
    /**
     * Stays empty until getUnionid parses it, and updateUserInfo sends it as the openid.
     */
    private String unionid = "";
    private CheckBox mXieyiRadio;
    private EditText mTishiText;
    private TextView mPingTv;
    private TextView mTermsTv;
    private TextView mZhibofuwuTv;
    /**
     * Set to "qq" or "wechat" in the platform completion callback just before the message is
     * posted, then read when the server confirms login so the saved account records its type.
     */
    private String clickLoginType="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarUtil.transparencyBar(this);
        // Reports privacy-policy consent to MobSDK on every create, before any platform call made
        // from onClick.
        MobSDK.submitPolicyGrantResult(true);
        myqqLoginBtn = (LinearLayout) findViewById(R.id.btn_qq_third);
        myqqLoginBtn.setOnClickListener(this);
        myWeixinLoginBtn = (LinearLayout) findViewById(R.id.btn_weixin_third);
        myWeixinLoginBtn.setOnClickListener(this);
        myphoneLoginBtn = (LinearLayout) findViewById(R.id.btn_phone_third);
        myphoneLoginBtn.setOnClickListener(this);
        mXieyiRadio = (CheckBox) findViewById(R.id.radio_xieyi);
        mTishiText = (EditText) findViewById(R.id.tishi_edit);
        mPingTv = (TextView) findViewById(R.id.ping_tv);
        mPingTv.setOnClickListener(this);
        mTermsTv = (TextView) findViewById(R.id.txt_terms);
        mZhibofuwuTv = (TextView) findViewById(R.id.txt_zhibofuwu);
        mTermsTv.setOnClickListener(this);
        mZhibofuwuTv.setOnClickListener(this);
        // Created in onCreate on the main thread, so platform callbacks from any thread reach the
        // toasts and the login request through this handler.
        handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_AUTH_ERROR: {
                        Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                    case MSG_AUTH_CANCEL: {
                        Toast.makeText(getApplicationContext(), "取消授权", Toast.LENGTH_SHORT).show();
                    }
                    break;
                    // The request takes its nickname, unionid and token from the stored
                    // authorization data of the field plat, which holds whichever platform was
                    // clicked last.
                    case MSG_AUTH_COMPLETE: {
                        // 成功
                        Object[] objs = (Object[]) msg.obj;
                        String platform = (String) objs[0];
                        @SuppressWarnings("unchecked")
                        HashMap<String, Object> res = (HashMap<String, Object>) objs[1];

                        sendLoginPHP(plat.getDb().getUserName(), plat.getDb().get("unionid"), plat.getDb().get("token"));
                    }
                }
                // Returning false lets the Handler fall through to its own handleMessage, which
                // does nothing extra here.
                return false;
            }
        });
    }

    private static final int MSG_SMSSDK_CALLBACK = 1;

    /**
     * what codes posted by the platform listeners: cancel and error only show toasts, and complete
     * starts the server login.
     */
    private static final int MSG_AUTH_CANCEL = 2;

    private static final int MSG_AUTH_ERROR = 3;

    private static final int MSG_AUTH_COMPLETE = 4;

    /**
     * Reassigned on every QQ or WeChat click; the handler reads it later, so a newer click
     * replaces the platform whose data is sent.
     */
    Platform plat;

    /**
     * Sets or clears only the translucent-status bit and leaves the other window flags as they
     * are; for example, with on false, flags &= ~bits removes that single bit.
     */
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private Handler handler;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_qq_third:
                // The agreement checkbox gates all three login buttons; without it only a toast
                // appears.
                if (!mXieyiRadio.isChecked()) {
                    Toast.makeText(getApplicationContext(), "请先同意《直播服务》和《隐私条款》", Toast.LENGTH_LONG).show();
                } else {
                    plat = ShareSDK.getPlatform(QQ.NAME);
                    // Dropping an existing authorization makes showUser authorize again, so the
                    // user data that comes back belongs to the current sign-in.
                    if (plat.isAuthValid()) {
                        plat.removeAccount(true);
                    }
                    plat.SSOSetting(true);  //设置false表示使用SSO授权方式
                    plat.setPlatformActionListener(new PlatformActionListener() {
                        public void onError(Platform platform, int action, Throwable t) {
                            // Only user-info failures produce the error toast; errors from other
                            // actions are only printed.
                            if (action == Platform.ACTION_USER_INFOR) {
                                handler.sendEmptyMessage(MSG_AUTH_ERROR);
                            }
                            t.printStackTrace();
                        }

                        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                            // Only user-info results continue; clickLoginType is set before
                            // sendMessage so it is ready when the handler runs.
                            if (action == Platform.ACTION_USER_INFOR) {
                                Message msg = new Message();
                                msg.what = MSG_AUTH_COMPLETE;
                                msg.obj = new Object[]{platform.getName(), res};
                                clickLoginType = "qq";
                                handler.sendMessage(msg);
                            }
                        }

                        public void onCancel(Platform platform, int action) {
                            Log.d("LoginActivity", "weixin login onCancel");
                        }
                    });
                    // Requests the current account's profile, authorizing first when needed; the
                    // outcome arrives in the listener above.
                    plat.showUser(null);
                }

                break;
            case R.id.btn_weixin_third:
                if (!mXieyiRadio.isChecked()) {
                    Toast.makeText(getApplicationContext(), "请先同意《直播服务》和《隐私条款》", Toast.LENGTH_LONG).show();
                } else {
                    plat = ShareSDK.getPlatform(Wechat.NAME);
                    if (plat.isAuthValid()) {
                        plat.removeAccount(true);
                    }
                    plat.SSOSetting(true);  //设置false表示使用SSO授权方式
                    plat.setPlatformActionListener(new PlatformActionListener() {
                        public void onError(Platform platform, int action, Throwable t) {
                            if (action == Platform.ACTION_USER_INFOR) {
                                handler.sendEmptyMessage(MSG_AUTH_ERROR);
                            }
                            t.printStackTrace();
                        }

                        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                            if (action == Platform.ACTION_USER_INFOR) {
                                Message msg = new Message();
                                msg.what = MSG_AUTH_COMPLETE;
                                msg.obj = new Object[]{platform.getName(), res};
                                clickLoginType = "wechat";
                                handler.sendMessage(msg);
                            }
                        }

                        public void onCancel(Platform platform, int action) {
                            Log.d("LoginActivity", "weixin login onCancel");
                        }
                    });
                    plat.showUser(null);
                }

                break;
            case R.id.btn_phone_third:
                if (mXieyiRadio.isChecked()) {
                    Intent intent = new Intent(this, AccountLogin.class);
                    // Request code 1 is matched in onActivityResult to read the phone-login
                    // outcome.
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(getApplicationContext(), "请先同意《直播服务》和《隐私条款》", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.ping_tv:
                Intent pingIntent = new Intent(this, PingActivity.class);
                startActivity(pingIntent);
                break;
            case R.id.txt_terms:
                WebViewDialog webViewDialog = new WebViewDialog();
                webViewDialog.url = "https://www.live-app.example/mobile/notice/view/id/32.html";
                webViewDialog.title = "隐私条款";
                webViewDialog.show(getSupportFragmentManager(), "LoginActivity");
                break;
            case R.id.txt_zhibofuwu:
                WebViewDialog webViewDialog1 = new WebViewDialog();
                webViewDialog1.url = "https://www.live-app.example/mobile/notice/view/id/15.html";
                webViewDialog1.title = "直播服务";
                webViewDialog1.show(getSupportFragmentManager(), "LoginActivity");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("login", "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        // 11101 / 10102: Tencent SDK login request codes
        if (requestCode == 11101 || requestCode == 10102) {
            // Hands Tencent SDK login results to loginListener, which continues the QQ chain.
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
        // A null result intent skips everything below. A phone result must carry loginStatus, and
        // ismobile defaults to 1 when it is absent.
        if (data != null) {
            if (requestCode == 1) {
                String loginStatus = data.getStringExtra("loginStatus");
                Config.ismobile = data.getIntExtra("ismobile",1);
                // Only "1" counts as a successful phone login, which opens the hall and closes
                // this screen.
                if (loginStatus.equals("1")) {
                    Intent intent = new Intent(this, HallActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Creates the Tencent instance on first use only. It asks for the "all" scope, and the result
     * returns through onActivityResult to loginListener.
     */
    private void openQQLogin() {
        if (mTencent == null) {
            mTencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", LoginActivity.this);
        }

        mTencent.login(this, "all", loginListener);
    }

    /**
     * Rejects a null response or an empty JSON object with a failure toast; any other response
     * shows the success toast and is passed to doComplete, which subclasses override.
     */
    public class BaseUiListener implements IUiListener {

        public void onComplete(Object response) {
            if (null == response) {
                Toast.makeText(LoginActivity.this, getString(R.string.dlsbfhwk), Toast.LENGTH_LONG).show();
                return;
            }
            // Assumes the SDK hands back a JSONObject for a successful login.
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                Toast.makeText(LoginActivity.this, getString(R.string.dlsbfhwk), Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(LoginActivity.this, getString(R.string.login_success), Toast.LENGTH_LONG).show();
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {

        }

        public void onError(UiError e) {
            Toast.makeText(LoginActivity.this, "onError: " + e.errorDetail, Toast.LENGTH_LONG).show();
        }

        public void onCancel() {
            Toast.makeText(LoginActivity.this, "登录被取消 ", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * The order matters here: initOpenidAndToken must store the token on mTencent before
     * getUnionid reads getAccessToken for its request.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
            initOpenidAndToken(values);
            getUnionid();
        }
    };

    /**
     * All three fields must be present and non-empty before the session is updated; a missing key
     * throws, the exception is caught, and the session is left as it was.
     */
    public static void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Queries the QQ graph "me" endpoint with unionid=1 using the current session token, which is
     * placed both in the url and in the params.
     */
    private void getUnionid() {

        GetHttpTask httpTask = new GetHttpTask(this);
        httpTask.cookieFlag = true;
        String params = "access_token=" + mTencent.getAccessToken() + "&unionid=1";
        String url = "https://graph.qq.com/oauth2.0/me?access_token=" + mTencent.getAccessToken() + "&unionid=1";
        httpTask.execute(url, params);
        httpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String imageCode) {
                // response is JSONP: callback( {...} );
                String code = imageCode.replace("callback(", "").replace(");", "");
                try {
                    JSONObject jsonobject = new JSONObject(code);
                    // Without a unionid the chain stops here, and no profile request or server
                    // login follows.
                    if (jsonobject.has("unionid")) {
                        unionid = jsonobject.getString("unionid");
                        updateUserInfo();
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }

    /**
     * The sign is the MD5 of the fixed prefix, openid, nickname and token joined by "|" in that
     * order, so the server has to rebuild the same string; with openid o1, nickname n and token t,
     * the part after the prefix is |o1|n|t.
     */
    private void sendLoginPHP(String nickname, String openId, String accessToken) {
        String sign = Md5Util.encrypt("SIGN_SALT_PLACEHOLDER" + "|" + openId + "|" + nickname + "|" + accessToken);


        DeviceUtils deviceUtils = new DeviceUtils(this);
        // The device identifier from getPhoneSign is sent as uuid together with the login.
        String uuid = deviceUtils.getPhoneSign();
        String params = "nickname=" + nickname + "&openid=" + openId + "&access_token=" + accessToken + "&sign=" + sign + "&uuid=" + uuid;
        GetHttpTask getHttpTask = new GetHttpTask(this);
        getHttpTask.cookieFlag = true;
        String url = "https://www.live-app.example/mobile/appinterface/appqqlogin";
        getHttpTask.execute(url, params);

        getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String imageCode) {
                int userid = 0;
                try {
                    JSONObject jsonobject = new JSONObject(imageCode.trim());
                    int status = jsonobject.getInt("status");
                    String message = "";
                    // Status 1 requires userid; nobleLevel, groupid, token and ismobile overwrite
                    // the static Config values only when present. Any other status shows the
                    // server's message.
                    if (status == 1) {
                        userid = jsonobject.getInt("userid");

                        if (jsonobject.has("nobleLevel")) {
                            Config.nobleLevel = jsonobject.getInt("nobleLevel");
                        }

                        if (jsonobject.has("groupid")) {
                            Config.groupid = jsonobject.getInt("groupid");
                        }

                        if (jsonobject.has("token")) {
                            Config.u_token = jsonobject.getString("token");
                        }

                        if (jsonobject.has("ismobile")) {
                            Config.ismobile = jsonobject.getInt("ismobile");
                        }
                        // Saving first sets the application user id before HallActivity starts.
                        saveAccount(userid + "", clickLoginType);

                        Intent intent = new Intent(LoginActivity.this, HallActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        message = jsonobject.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });


    }

    /**
     * Runs only while the Tencent session is valid. It fetches the QQ profile and sends its
     * nickname with unionid as openid to the same server endpoint, always saving the type as "qq".
     */
    private void updateUserInfo() {
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {
                }

                @Override
                public void onComplete(final Object response) {
                    JSONObject json = (JSONObject) response;
                    // A profile without a nickname ends the chain silently.
                    if (json.has("nickname")) {
                        try {
                            String nickname = json.getString("nickname");

                            String sign = Md5Util.encrypt("SIGN_SALT_PLACEHOLDER" + "|" + unionid + "|" + nickname + "|" + mTencent.getAccessToken());
                            DeviceUtils deviceUtils = new DeviceUtils(LoginActivity.this);
                            String uuid = deviceUtils.getPhoneSign();
                            String params = "nickname=" + nickname + "&openid=" + unionid + "&access_token=" + mTencent.getAccessToken() + "&sign=" + sign + "&uuid=" + uuid;
                            GetHttpTask getHttpTask = new GetHttpTask(LoginActivity.this);
                            getHttpTask.cookieFlag = true;
                            String url = "https://www.live-app.example/mobile/appinterface/appqqlogin";
                            getHttpTask.execute(url, params);

                            getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
                                @Override
                                public void onGetCode(String imageCode) {
                                    int userid = 0;
                                    try {
                                        JSONObject jsonobject = new JSONObject(imageCode.trim());
                                        int status = jsonobject.getInt("status");
                                        String message = "";
                                        if (status == 1) {
                                            userid = jsonobject.getInt("userid");

                                            if (jsonobject.has("nobleLevel")) {
                                                Config.nobleLevel = jsonobject.getInt("nobleLevel");
                                            }

                                            if (jsonobject.has("groupid")) {
                                                Config.groupid = jsonobject.getInt("groupid");
                                            }

                                            if (jsonobject.has("token")) {
                                                Config.u_token = jsonobject.getString("token");
                                            }

                                            if (jsonobject.has("ismobile")) {
                                                Config.ismobile = jsonobject.getInt("ismobile");
                                            }
                                            saveAccount(userid + "", "qq");

                                            Intent intent = new Intent(LoginActivity.this, HallActivity.class);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            message = jsonobject.getString("message");
                                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                        }

                                    } catch (JSONException e) {
                                    }
                                }

                                @Override
                                public void onGetBitmap(Bitmap bitmap) {

                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCancel() {
                }
            };
            // The profile request uses the session's QQ token; its result goes to the listener
            // defined above.
            mInfo = new UserInfo(this, mTencent.getQQToken());
            mInfo.getUserInfo(listener);

        }
    }

    /**
     * userid must be a decimal integer string, because parseInt throws otherwise. The method
     * stores loginStatus 1, userID and type under "accountinfo" in private mode, and apply writes
     * them asynchronously.
     */
    private void saveAccount(String userid, String type) {
        YChatApplication my = (YChatApplication) getApplicationContext();
        my.setUserid(Integer.parseInt(userid));
        SecuritySharedPreferences sp = new SecuritySharedPreferences(getApplicationContext(), "accountinfo", MODE_PRIVATE);
        SecuritySharedPreferences.SecurityEditor sEide = sp.edit();
        sEide.putInt("loginStatus", 1);
        sEide.putString("userID", userid);
        sEide.putString("type", type);
        sEide.apply();
    }
}
