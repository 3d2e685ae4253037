/*
 * Phone-number registration screen. The send-code button asks the server to text a verification
 * code, then timeRunable on mhandle counts down before the button can be used again. The register
 * button checks the phone and password, shows a progress view, and posts the phone, SMS code,
 * password and an MD5 verify value. On success, saveAccount stores the new account in the
 * application object and in SecuritySharedPreferences, and the activity returns RESULT_OK with
 * loginStatus "1". onDestroy cancels the countdown and clears mhandle and timeRunable, which the
 * late-reply check in sendVerifyCode relies on.
 */
package com.synodex.xrlive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.synodex.xrlive.dialog.MyAlertDialog;
import com.synodex.xrlive.dialog.WebViewDialog;
import com.synodex.xrlive.security.SecuritySharedPreferences;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;
import com.synodex.xrlive.utils.Md5Util;
import com.synodex.xrlive.utils.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener{

    protected ImageView mBackBtn;
    private TextView mRegisterXieyiTxt;
    private EditText mMobileTxt,mDuanxinTxt;
    protected TextView mTitleTxt;
    private EditText mPasswordTxt;
    private Button mRegisterBtn,mSendCodeBtn;
    private LinearLayout mLoadingProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_register);

        initView();
    }

    private void initView(){
        mMobileTxt=(EditText)findViewById(R.id.edit_mobile);
        mDuanxinTxt=(EditText)findViewById(R.id.edit_yanzhenma);
        mSendCodeBtn=(Button) findViewById(R.id.btn_send_verify);
        mSendCodeBtn.setOnClickListener(this);

        mBackBtn=(ImageView) findViewById(R.id.back);
        mTitleTxt=(TextView) findViewById(R.id.title);
        mBackBtn.setOnClickListener(this);

        mRegisterBtn=(Button) findViewById(R.id.btn_register);
        mRegisterBtn.setOnClickListener(this);

        mPasswordTxt=(EditText)findViewById(R.id.edit_password);
        mLoadingProgress=(LinearLayout)findViewById(R.id.progress_loading);

        mTitleTxt.setText(R.string.user_register_title);

        mRegisterXieyiTxt=(TextView)findViewById(R.id.register_xieyi_tv);
        mRegisterXieyiTxt.setOnClickListener(this);
    }

    /**
     * Seconds left on the resend countdown. It is restored to 60 when the countdown reaches 0.
     */
    private int jishitime=60;
    /**
     * Each run decrements jishitime, shows it on the button, and reposts itself 1000 ms later
     * until it reaches 0. The first run is posted at once and goes from 60 to 59, so it takes 59
     * more one-second steps to reach 0. At 0 the button is re-enabled and its plain label
     * restored.
     */
    private Runnable timeRunable=new Runnable() {
        @Override
        public void run() {
            jishitime--;
            mSendCodeBtn.setText("发送验证码"+jishitime);
            if(jishitime==0){
                mSendCodeBtn.setEnabled(true);
                jishitime=60;
                mSendCodeBtn.setText("发送验证码");
            }
            else{
                mhandle.postDelayed(timeRunable,1000);
            }
        }
    };
    /**
     * Handler() binds to the main looper, so the countdown updates the button on the UI thread.
     * timeRunable reads this field only when it runs, so the declaration order does not matter.
     */
    private Handler mhandle=new Handler();
    private void sendVerifyCode(){
        // Only a status 0 reply, an unparseable reply, or the end of the countdown re-enables the
        // button. Any other status leaves it disabled.
        mSendCodeBtn.setEnabled(false);
        GetHttpTask sendsstask=new GetHttpTask(RegisterActivity.this);
        sendsstask.cookieFlag=true;
        sendsstask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                // 页面已关闭后到达的回复不再处理（onDestroy已清空mhandle）
                if (isDestroyed()) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(code);
                    int status = object.getInt("status");

                    // Status 0 means the server refused and sends its message. Status 1 starts the
                    // countdown.
                    if(status==0){
                        mSendCodeBtn.setEnabled(true);
                        String message = object.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                    else if(status==1){
                        mhandle.post(timeRunable);
                    }
                } catch (JSONException e) {
                    mSendCodeBtn.setEnabled(true);
                    Toast.makeText(getApplicationContext(), R.string.ljfwqsb, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onGetBitmap(Bitmap map) {

            }
        });

        // The phone number is trimmed and URL-encoded. The random r value makes each request
        // string different.
        String sendparam = "phone=" + Uri.encode(mMobileTxt.getText().toString().trim()) + "&r=" + Math.random();
        sendsstask.execute("https://www.service-host.example/index.php/index/sms/send", sendparam);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;

            case R.id.btn_send_verify:
                sendVerifyCode();

                break;

            case R.id.register_xieyi_tv:
                WebViewDialog dialog=new WebViewDialog();
                dialog.url="https://www.service-host.example/mobile/notice/view/id/16.html";
                dialog.title="用户注册协议";
                dialog.show(getSupportFragmentManager(),"regxieyi");
                break;

            case R.id.btn_register:
                String mobile=mMobileTxt.getText().toString();
                final String password=mPasswordTxt.getText().toString();
                // These checks run in order and stop at the first failure, so an empty password
                // reports password_not_null, not a length error.
                if(mobile.equals("")){
                    Toast.makeText(getApplicationContext(),R.string.mobile_not_null,Toast.LENGTH_LONG).show();
                    break;
                }
                if(password.equals("")){
                    Toast.makeText(getApplicationContext(),R.string.password_not_null,Toast.LENGTH_LONG).show();
                    break;
                }
                // For example, "ab12" is rejected here as too short before the letter-and-digit
                // check runs.
                if(password.length()<6){
                    Toast.makeText(getApplicationContext(),R.string.password_length_budui,Toast.LENGTH_LONG).show();
                    break;
                }

                if(!isValidPassword(password)){
                    Toast.makeText(getApplicationContext(),"密码必须包含字母和数字",Toast.LENGTH_LONG).show();
                    break;
                }
                this.mLoadingProgress.setVisibility(View.VISIBLE);

                // verify is the MD5 of a fixed prefix string, the mobile text as typed
                // (untrimmed), and the password, separated by "|". The phone and sms_code
                // parameters are trimmed and URL-encoded, and the password is URL-encoded.
                String registerparam="regtype=2&pwd="+Uri.encode(password)+"&verify="+Md5Util.encrypt("VERIFY_SALT_PLACEHOLDER"+"|"+mobile+"|"+password)+"&tuijianren=0&phone="+Uri.encode(mMobileTxt.getText().toString().trim())+"&sms_code="+Uri.encode(mDuanxinTxt.getText().toString().trim());

                GetHttpTask registertask=new GetHttpTask(RegisterActivity.this);
                registertask.execute("https://www.service-host.example/mobile/appinterface/doregshiming", registerparam);
                registertask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
                    @Override
                    public void onGetCode(String code) {
                        try {
                            // Hidden before parsing, so the progress view goes away even when the
                            // reply is not valid JSON.
                            mLoadingProgress.setVisibility(View.GONE);
                            JSONObject jobject=new JSONObject(code.trim());
                            String jcode=jobject.getString("code");
                            // "000000" is the only code treated as success. Any other code shows
                            // the reply's info text in an alert and keeps the user on this screen.
                            if(jcode.equals("000000")){
                                //success
                                String userName=jobject.getString("userName");
                                String userID=jobject.getString("userId");

                                saveAccount(userID,userName,password);

                                Intent intent = new Intent();
                                //把返回数据存入Intent
                                Bundle bundle=new Bundle();
                                // The caller receives loginStatus "1" in the result extras, along
                                // with RESULT_OK.
                                bundle.putString("loginStatus", "1");
                                intent.putExtras(bundle);
                                //设置返回数据
                                setResult(RESULT_OK, intent);

                                finish();

                            }
                            else{

                                String errinfo=jobject.getString("info");
                                MyAlertDialog.getInstance(RegisterActivity.this).show(getString(R.string.tip),errinfo,1);
                            }

                        } catch (JSONException e) {
                            Toast.makeText(getApplicationContext(), R.string.ljfwqsb, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onGetBitmap(Bitmap map) {

                    }
                });

                break;
        }
    }

    /**
     * Records the new account in two places: the user id on the application object, and
     * loginStatus 1 with the id, name and password in the private "accountinfo" store.
     */
    private void saveAccount(String userID,String username,String password){

        //保存登录账号密码
        YChatApplication chatApplication=((YChatApplication) getApplicationContext());
        // userID must be a decimal integer string. Otherwise parseInt throws
        // NumberFormatException, which the JSONException handler around this call does not catch.
        chatApplication.setUserid(Integer.parseInt(userID));

        SecuritySharedPreferences sp = new SecuritySharedPreferences(getApplicationContext(), "accountinfo", Context.MODE_PRIVATE);
        SecuritySharedPreferences.SecurityEditor editor = sp.edit();
        editor.putInt("loginStatus", 1);
        editor.putString("userID",userID);
        editor.putString("username", username);
        editor.putString("password", password);
        editor.apply();
    }

    @Override
    public void onDestroy() {
        MyAlertDialog.disposeAlertDialog();

        // Removing the pending countdown must happen before mhandle is set to null. Otherwise a
        // queued run would keep updating the button after destruction.
        mhandle.removeCallbacks(timeRunable);
        mhandle=null;
        timeRunable=null;

        super.onDestroy();
    }

    /**
     * 校验密码是否同时包含字母和数字
     *
     * @param pwd 待校验的密码
     * @return 同时包含字母和数字时为 true
     */
    public static boolean isValidPassword(String pwd){

        // The two lookaheads need at least one ASCII letter and one digit anywhere, and .+ makes
        // the whole string non-empty. Because matches tests the entire string and . does not match
        // a line break, "abc123" passes, while "abcdef", "123456" and any text containing a
        // newline fail.
        String regEx="^(?=.*[A-Za-z])(?=.*\\d).+$";

        return pwd.matches(regEx);

    }
}
