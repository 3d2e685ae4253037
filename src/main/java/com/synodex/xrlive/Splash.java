/*
 * Runs the launch screen: it first makes sure the privacy text has been accepted, then restores
 * room display flags and tries to sign the user back in before moving on. Acceptance is a boolean
 * in the plain "file" preferences, and until it is set a non-cancelable dialog shows the bundled
 * privacy asset, with only its agree handler continuing to startinit. startinit reads the
 * encrypted "accountinfo" preferences and picks phone, WeChat or QQ auto-login from the stored
 * type; each path posts a signed request through GetHttpTask and, on a success reply, fills Config
 * fields and opens HallActivity. Failures in the phone and ShareSDK paths end in startLogin, which
 * opens LoginActivity after one second and finishes this activity.
 */
package com.synodex.xrlive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.synodex.xrlive.security.SecuritySharedPreferences;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;
import com.synodex.xrlive.utils.DeviceUtils;
import com.synodex.xrlive.utils.Md5Util;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the image-code listener so the phone-login reply arrives in onGetCode below;
 * onGetBitmap is required by that interface and is left empty.
 */
public class Splash extends Activity implements GetImageCodeTask.OnImageCodeListener {
    private final int SPLASH_DISPLAY_LENGHT = 3000; // 延迟三秒
    private Handler handler;
    /**
     * Holds whichever ShareSDK platform the last auto-login looked up; it is reassigned on each
     * WeChat or QQ attempt.
     */
    private Platform plat;
    /**
     * Starts empty and is filled by getUnionid before that method calls updateUserInfo, which
     * reads it as the openid to send.
     */
    private String unionid="";
    /**
     * Static and public, so it is set from outside this class; updateUserInfo checks it for null
     * before use, while getUnionid expects it to be set already.
     */
    public static Tencent mTencent;
    private UserInfo mInfo;
    /**
     * Set by showPrivacy and dismissed by onClickAgree, so the agree handler may only fire while
     * that dialog exists.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // When consent is missing, PravicyCheck has already put up the dialog and returns false,
        // so startup waits for onClickAgree instead of continuing here.
        if(PravicyCheck()==true){
            startinit();
        }
    }

    /**
     * Stores consent before calling startinit, so later launches pass PravicyCheck and skip the
     * dialog.
     */
    public void onClickAgree(View view) {
        dialog.dismiss();
        SharedPreferences.Editor share=getSharedPreferences("file", MODE_PRIVATE).edit();
        // apply updates the in-memory preferences at once and writes to disk in the background.
        share.putBoolean("AGREE", true).apply();
        startinit();
    }

    public void onClickDisagree(View view) {
        // Ends the whole process, so no consent is stored and the dialog appears again on the next
        // launch.
        System.exit(0); //强制退出
    }

    public void showPrivacy(String path){
        String contents=initAssets(path);
        View inflate= LayoutInflater.from(this).inflate(R.layout.dialog_privacy_show,null);
        TextView tv_title=inflate.findViewById(R.id.tv_title);
        tv_title.setText("隐私政策授权提示");
        TextView tv_content=inflate.findViewById(R.id.tv_content);
        tv_content.setText(contents);

        dialog = new AlertDialog.Builder(this,R.style.MyDialog).create();
        dialog.setView(inflate,0,0,0,0);
        dialog.show();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);//获取窗口的宽高赋给dm对象
        WindowManager.LayoutParams params=dialog.getWindow().getAttributes();
        // The sizes use integer math with the multiply done first: a 1080 by 1920 screen gives
        // 1080*4/5 = 864 and 1920*2/3 = 1280 pixels.
        params.width=dm.widthPixels * 4/5;
        params.height=dm.heightPixels * 2/3;
        //设置dialog的宽为屏幕宽的4/5，高为屏幕高的2/3
        dialog.getWindow().getDecorView().setPadding(0,0,0,0);
        //消除边距
        params.dimAmount=0;//背景不变暗
        // Not cancelable, so the back key or an outside tap cannot close it; only the agree and
        // disagree handlers end it.
        dialog.setCancelable(false);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
    /**
     * Returns null when the asset cannot be opened, since the exception is only printed.
     */
    public String initAssets(String FileName){
        String contents = null;
        try {
            contents = getString(getAssets().open(FileName));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return contents;
    }

    /**
     * Reads the stream as UTF-8 line by line and appends a newline after every line, so text whose
     * last line has no newline gains one and an empty stream gives an empty string; a read error
     * stops the loop and returns what was read so far.
     */
    public static String getString(InputStream in){
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(in,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    //判断条款是否同意
    public boolean PravicyCheck(){
        SharedPreferences ff = getSharedPreferences("file",MODE_PRIVATE);
        // Defaults to false, so a fresh install or cleared app data always leads to the dialog.
        Boolean AGREE = Boolean.valueOf(ff.getBoolean("AGREE", false));
        if(AGREE==true){
            return true;
        }else{
            String path="privacy.txt";
            showPrivacy(path);
            return false;
        }
    }

    /**
     * Must run after consent; it creates the handler that startLogin posts to, which is why that
     * line comes before any branch that can call startLogin.
     */
    private void startinit(){
        // 读取房间设置
        SecuritySharedPreferences roomsetting = new SecuritySharedPreferences (getApplicationContext(), "roomconfig", Context.MODE_PRIVATE);
        // Room display flags are copied into static Config fields; absent keys give false except
        // isdisplayLianji, which defaults to true.
        Config.pingbiCarTexiao = roomsetting.getBoolean("pingbiCarTexiao", false);
        Config.pingbiXingyunGift = roomsetting.getBoolean("pingbiXingyunGift", false);
        Config.pingbiGiftTexiao = roomsetting.getBoolean("pingbiGiftTexiao", false);
        Config.pingbiZhongjiang = roomsetting.getBoolean("pingbiZhongjiang", false);
        Config.isdisplayLianji = roomsetting.getBoolean("isdisplayLianji", true);

        SecuritySharedPreferences share = new SecuritySharedPreferences (getApplicationContext(), "accountinfo", Context.MODE_PRIVATE);
        // Only the value 1 counts as signed in; the default 0 and any other value go to the login
        // screen.
        final int loginStatus = share.getInt("loginStatus",0);

        handler = new Handler();

        if(loginStatus==1) {// 已登录
            // Any type other than wechat or qq, including the default phone, takes the phone
            // branch of the switch below.
            String type = share.getString("type","phone");

            ((YChatApplication)getApplicationContext()).setUserid(Integer.parseInt(share.getString("userID","0")));

            switch (type) {
                // 微信登录
                case "wechat":
                    autoWechatLogin();
                    break;
                // qq登录
                case "qq":
                    autoQQLogin();
                    break;
                // 手机正常登录
                default:
                    // 手机号码登录
                    String account = share.getString("username", "");
                    String password = share.getString("password", "");

                    // An empty stored account or password means auto-login cannot be attempted.
                    if(account.equals("") || password.equals("")) {
                        startLogin();
                    } else {
                        // 自动登录
                        String salt = "YOUR_SIGN_SALT|";
                        // The sign is the MD5 of the salt string followed by account, a bar and
                        // password; for account 13800000000 and password abc the hashed text ends
                        // in 13800000000|abc.
                        String sign = Md5Util.encrypt(salt + account + "|" + password);

                        autoLogin(account, password, sign);
                    }

                    break;
            }
        } else {
            // 启动登录界面
            startLogin();
        }
    }

    /**
     * Posts to the handler made in startinit, so startinit must have run; finishing the splash
     * after starting LoginActivity keeps it off the back stack.
     */
    private void startLogin() {
        //延时1秒后跳转到登录界面
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Splash.this, LoginActivity.class);
                startActivity(intent);
                Splash.this.finish();
            }
        }, 1000);
    }

    //自动登录-手机号码
    private void autoLogin(String account,String password,String sign){
        // The reply is delivered to this activity's onGetCode because the listener is set to this.
        GetHttpTask gt = new GetHttpTask(this);
        gt.setOnImageCodeListener(this);
        gt.cookieFlag=true;

        String url="https://www.live-api.example/mobile/appinterface/dologin.html?";
        DeviceUtils devieUtils = new DeviceUtils(this);
        String uuid = devieUtils.getPhoneSign();
        // Account and password are URL-encoded, while the sign and the uuid from DeviceUtils are
        // appended as they are.
        String urlallmod = "login_name=" + Uri.encode(account) + "&pwd="+ Uri.encode(password) + "&verify=" + sign + "&uuid="+uuid;

        // GetHttpTask receives the endpoint and the query string as two separate arguments.
        gt.execute(url,urlallmod);
    }

    @Override
    public void onGetBitmap(Bitmap bitmap) {

    }

    @Override
    public void onGetCode(String json) {
        try {
            // A blank reply is treated like a failed login.
            if(!json.trim().equals("")) {
                JSONObject jb = new JSONObject(json);

                String code = jb.getString("code");
                // Code 000000 is success; 001007 and 001003 show the server's info text, every
                // other code shows the generic string resource, and all non-success cases fall
                // back to the login screen.
                if(code.equals("000000")) {
                    // Each user field is copied only when present, so a missing one leaves
                    // whatever Config held before.
                    if(jb.has("user")){
                        JSONObject juser = jb.getJSONObject("user");
                        if(juser.has("nobleLevel")){//贵族等级
                            Config.nobleLevel = juser.getInt("nobleLevel");
                        }if(juser.has("groupid")){//用户组
                            Config.groupid = juser.getInt("groupid");
                        }if(juser.has("token")){//用户token
                            Config.u_token = juser.getString("token");
                        }if(juser.has("ismobile")){//是否手机用户
                            Config.ismobile=juser.getInt("ismobile");
                        }

                    }
                    //登录成功
                    Intent intent = new Intent(Splash.this, HallActivity.class);
                    startActivity(intent);
                    finish();
                } else if(code.equals("001007")){
                    Toast.makeText(this,jb.getString("info"),Toast.LENGTH_LONG).show();
                    startLogin();
                } else if(code.equals("001003")){
                    Toast.makeText(this,jb.getString("info"),Toast.LENGTH_LONG).show();
                    startLogin();
                }else{
                    Toast.makeText(this,getString(R.string.bcddlxxysx),Toast.LENGTH_SHORT).show();
                    startLogin();
                }
            }else{
                Toast.makeText(this,getString(R.string.bcddlxxysx),Toast.LENGTH_SHORT).show();
                startLogin();
            }
        } catch (JSONException e) {
            // A malformed body, or a missing code or info key, lands here and is handled like any
            // other failure.
            e.printStackTrace();
            Toast.makeText(this,getString(R.string.bcddlxxysx),Toast.LENGTH_SHORT).show();
            startLogin();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the user from leaving while a login request or the delayed
        // jump is still pending.
        if (keyCode
                == KeyEvent.KEYCODE_BACK )// 表示按返回键 时的操作
        {
            return true; // 已处理
        }
        return super.onKeyDown(keyCode, event);
    }

    //自动登录-微信
    private void autoWechatLogin() {
        plat = ShareSDK.getPlatform(Wechat.NAME);
        // Only an authorization still valid in ShareSDK's store is reused; otherwise the user goes
        // to manual login.
        if (plat.isAuthValid()) {
            // 授权有效，用已保存的用户信息登录；否则进入登录界面
            String nickname = plat.getDb().getUserName();
            // The value stored under unionid is what the server receives as openid.
            String openid = plat.getDb().get("unionid");
            String accesstoken = plat.getDb().getToken();

            sendLoginPHP(nickname,openid,accesstoken);

            return;
        }

        startLogin();
    }

    //第三方登录(微信/QQ),将数据发送给服务器
    private void sendLoginPHP(String nickname,String openid,String accesstoken) {
        String salt = "YOUR_SIGN_SALT|";
        String sign = Md5Util.encrypt(salt + openid + "|" + nickname + "|" + accesstoken);
        String url="https://www.live-api.example/mobile/appinterface/appqqlogin";
        String params = "nickname="+Uri.encode(nickname)+"&openid="+Uri.encode(openid)+"&access_token="+Uri.encode(accesstoken)+"&sign="+sign;
        DeviceUtils devieUtils = new DeviceUtils(this);
        String uuid = devieUtils.getPhoneSign();
        params += "&uuid=" + uuid;

        GetHttpTask gt = new GetHttpTask(this);
        gt.cookieFlag=true;

        gt.execute(url,params);
        // Success here is status equal to 1, a different reply shape from the phone login's code
        // field; any other status shows the server's message text.
        gt.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override public void onGetBitmap(Bitmap bitmap) { }
            @Override
            public void onGetCode(String json) {
                try {
                    // Trimming first lets a reply with surrounding whitespace or line breaks still
                    // parse.
                    JSONObject jsresult = new JSONObject(json.trim());
                    if (jsresult.getInt("status")==1) {

                        int userid = jsresult.getInt("userid");

                        if(jsresult.has("nobleLevel")){//贵族等级
                            Config.nobleLevel = jsresult.getInt("nobleLevel");
                        }
                        if(jsresult.has("groupid")){//用户组
                            Config.groupid = jsresult.getInt("groupid");
                        }
                        if(jsresult.has("token")){//用户token
                            Config.u_token = jsresult.getString("token");
                        }
                        if(jsresult.has("ismobile")){//是否手机用户
                            Config.ismobile=jsresult.getInt("ismobile");
                        }

                        Intent intent = new Intent(Splash.this, HallActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        String errmsg = jsresult.getString("message");

                        Toast.makeText(Splash.this, errmsg, Toast.LENGTH_LONG).show();
                        startLogin();
                    }
                } catch (JSONException e) {
                    // Invalid JSON or a missing status, userid or message key shows the generic
                    // string and returns to login.
                    Toast.makeText(Splash.this,getString(R.string.bcddlxxysx),Toast.LENGTH_SHORT).show();
                    startLogin();
                }
            }
        });
    }

    /*********************** 腾讯API *****************************/
    //自动登录-QQ
    private void autoQQLogin() {
        // Same flow as autoWechatLogin but against the QQ platform entry.
        plat = ShareSDK.getPlatform(QQ.NAME);
        if (plat.isAuthValid()) {
            // 授权有效，用已保存的用户信息登录；否则进入登录界面
            String nickname = plat.getDb().getUserName();
            String openid = plat.getDb().get("unionid");
            String accesstoken = plat.getDb().getToken();

            sendLoginPHP(nickname,openid,accesstoken);

            return;
        }
        startLogin();
    }

    //获取unionid
    private void getUnionid(){
        // Asks the QQ graph endpoint for the account's unionid using the current mTencent access
        // token, which appears both in the URL and in the separate parameter string.
        final GetHttpTask gt = new GetHttpTask(this);
        gt.cookieFlag=true;

        String urlallmod="access_token="+mTencent.getAccessToken()+"&unionid=1";
        gt.execute("https://graph.qq.com/oauth2.0/me?access_token="+mTencent.getAccessToken()+"&unionid=1",
                urlallmod);

        gt.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String json) {
                String en="callback(";
                String ec=");";

                // The reply is expected wrapped as callback(...); removing both markers leaves the
                // JSON, so callback({"unionid":"u1"}); becomes {"unionid":"u1"}, and replace drops
                // every occurrence, not only those at the ends.
                json = json.replace(en,"");
                json = json.replace(ec,"");

                try {
                    JSONObject jb = new JSONObject(json);
                    // Only a reply carrying a unionid continues to updateUserInfo; anything else
                    // goes to the login screen.
                    if(jb.has("unionid")){
                        unionid=jb.getString("unionid");

                        updateUserInfo();
                    }else{
                        startLogin();
                    }
                } catch (JSONException e) {
                    startLogin();
                }
            }

            @Override public void onGetBitmap(Bitmap bitmap) { }
        });
    }

    //获取QQ用户详情
    private void updateUserInfo() {
        // Needs a non-null mTencent with a valid session; otherwise the method returns without
        // doing anything.
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {

                }
                @Override
                public void onComplete(final Object response) {
                    // The response is cast to JSONObject; without a nickname key nothing further
                    // happens, and onError and onCancel take no action either.
                    JSONObject json = (JSONObject) response;
                    if(json.has("nickname")){
                        try {
                            String nickname = json.getString("nickname");
                            String openid = unionid;
                            String accesstoken = mTencent.getAccessToken();

                            String salt = "YOUR_SIGN_SALT|";
                            String sign = Md5Util.encrypt(salt + openid + "|" + nickname + "|" + accesstoken);
                            String url="https://www.live-api.example/mobile/appinterface/appqqlogin";
                            String params = "nickname="+Uri.encode(nickname)+"&openid="+Uri.encode(openid)+"&access_token="+Uri.encode(accesstoken)+"&sign="+sign;
                            // Unlike sendLoginPHP, this request adds ptid with the QQ openid and
                            // sends no uuid.
                            params += "&ptid="+mTencent.getOpenId();

                            GetHttpTask gt = new GetHttpTask(Splash.this);
                            gt.cookieFlag=true;

                            gt.execute(url,params);
                            gt.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
                                @Override public void onGetBitmap(Bitmap bitmap) { }
                                @Override
                                public void onGetCode(String json) {
                                    try {
                                        JSONObject jsresult = new JSONObject(json.trim());
                                        if (jsresult.getInt("status")==1) {
                                            // On success the returned userid is stored in the
                                            // application object before HallActivity opens, which
                                            // the other login paths here do not do.
                                            int userid = jsresult.getInt("userid");

                                            if(jsresult.has("nobleLevel")){//贵族等级
                                                Config.nobleLevel = jsresult.getInt("nobleLevel");
                                            }
                                            if(jsresult.has("groupid")){//用户组
                                                Config.groupid = jsresult.getInt("groupid");
                                            }
                                            if(jsresult.has("token")){//用户token
                                                Config.u_token = jsresult.getString("token");
                                            }

                                            ((YChatApplication)getApplicationContext()).setUserid(userid);
                                            Intent intent = new Intent(Splash.this, HallActivity.class);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            Toast.makeText(Splash.this,getString(R.string.bcddlxxysx),Toast.LENGTH_SHORT).show();
                                            startLogin();
                                        }
                                    } catch (JSONException e) {
                                        Toast.makeText(Splash.this,getString(R.string.bcddlxxysx),Toast.LENGTH_SHORT).show();
                                        startLogin();
                                    }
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
            // getUserInfo reports through the listener built above, which starts the server login
            // only once the nickname arrives.
            mInfo = new UserInfo(Splash.this, mTencent.getQQToken());
            mInfo.getUserInfo(listener);
        }
    }
}
