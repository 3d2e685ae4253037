/*
 * Full-screen, non-cancellable form that makes the current user bind a mobile number and set a
 * password, or log out. The send-code button requests an SMS code and, on success, runs a
 * one-second countdown on a Handler. The submit button checks the fields in order and posts them,
 * and the reply arrives in this object's onGetCode. The exit button clears the stored login
 * status, opens LoginActivity and finishes the host activity.
 */
package com.synodex.xrlive.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.synodex.xrlive.LoginActivity;
import com.synodex.xrlive.R;
import com.synodex.xrlive.YChatApplication;
import com.synodex.xrlive.security.SecuritySharedPreferences;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BindMobile extends BaseFragmentDialog implements View.OnClickListener,GetImageCodeTask.OnImageCodeListener{

    private static final String TAG="bind_mobile";
    private EditText mMobileEdit;
    private EditText mCodeEdit;
    private Button mSubmitBtn;
    private EditText mPasswordEdit;
    private EditText mSurePasswordEdit;
    private Button mSendCodeBtn;
    private Button mReturnBtn;

    public int userid=0;

    /**
     * Sets the layout before onCreateView inflates it.
     */
    public BindMobile() {
        setLayoutID(R.layout.dialog_bind_mobile);
    }


    @Override
    public void initView() {
        setTitle("绑定手机号");
        mMobileEdit=view.findViewById(R.id.edit_mobile);
        mCodeEdit=view.findViewById(R.id.edit_yanzhenma);
        mSubmitBtn=view.findViewById(R.id.btn_submit);
        mPasswordEdit=view.findViewById(R.id.edit_password);
        mSurePasswordEdit=view.findViewById(R.id.edit_surepassword);
        mSendCodeBtn=view.findViewById(R.id.btn_send_verify);
        mReturnBtn=view.findViewById(R.id.rbtn);
        mReturnBtn.setVisibility(View.VISIBLE);
        mSubmitBtn.setOnClickListener(this);
        mSendCodeBtn.setOnClickListener(this);
        // The back arrow is hidden and cancelling is disabled, so the only ways out are a
        // successful bind or the exit button.
        mBackBtn.setVisibility(View.GONE);
        mReturnBtn.setText("退出");
        mReturnBtn.setOnClickListener(this);
        setCancelable(false);
    }

    /**
     * Stores loginStatus 0 in the accountinfo preferences. Only the exit path calls it.
     */
    private void saveAccount(){
        SecuritySharedPreferences sp = new SecuritySharedPreferences(
                view.getContext().getApplicationContext(), "accountinfo", Context.MODE_PRIVATE);
        SecuritySharedPreferences.SecurityEditor editor=sp.edit();
        editor.putInt("loginStatus",0);
        editor.apply();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_send_verify:
                sendVerifyCode();
                break;
            case R.id.btn_submit:
                String mobile=mMobileEdit.getText().toString().trim();
                String code=mCodeEdit.getText().toString().trim();
                String password=mPasswordEdit.getText().toString().trim();
                String surepassword=mSurePasswordEdit.getText().toString().trim();

                // Checks stop at the first failure, each with its own toast. The mobile check
                // enforces only a minimum of 11 characters, so longer input passes. Example: the
                // password abcdef passes the length and match checks but fails the
                // letter-and-digit rule, while abc123 passes them all.
                if(mobile.length()<11){
                    Toast.makeText(getActivity().getApplicationContext(),"手机号不正确",Toast.LENGTH_SHORT).show();
                    return;
                }

                if(code.isEmpty()){
                    Toast.makeText(getActivity().getApplicationContext(),"短信验证码不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }

                if(password.isEmpty()){
                    Toast.makeText(getActivity().getApplicationContext(),"密码不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }

                if(password.length()<6){
                    Toast.makeText(getActivity().getApplicationContext(),"密码不能小于6位",Toast.LENGTH_SHORT).show();
                    return;
                }

                if(!password.equals(surepassword)){
                    Toast.makeText(getActivity().getApplicationContext(),"两次输入的密码不一致",Toast.LENGTH_SHORT).show();
                    return;
                }

                if(!isValidPassword(password)){
                    Toast.makeText(getActivity().getApplicationContext(),"密码必须包含字母和数字",Toast.LENGTH_SHORT).show();
                    return;
                }



                // Each field is URL-encoded with Uri.encode. This fragment is the listener, so the
                // reply lands in onGetCode.
                GetHttpTask getHttpTask =new GetHttpTask(getContext());
                getHttpTask.cookieFlag=true;
                getHttpTask.setOnImageCodeListener(this);
                // Records the current user's id from the application object before the request is
                // sent.
                userid=((YChatApplication)getActivity().getApplicationContext()).getUserid();
                getHttpTask.execute("https://www.live-server.example/index/user/appbindmobile","mobile="+Uri.encode(mobile)+"&code="+Uri.encode(code)+"&password="+Uri.encode(password)+"&surepassword="+Uri.encode(surepassword));
                break;
            case R.id.rbtn:
                // Order: clear the login status, start LoginActivity, run dismissal through
                // onDismiss(null), finish the host activity, then log out the static login client
                // on LoginActivity if one is set.
                saveAccount();
                Intent intent=new Intent(getContext(), LoginActivity.class);
                startActivity(intent);
                onDismiss(null);
                getActivity().finish();
                if(LoginActivity.mTencent!=null){
                    LoginActivity.mTencent.logout(getContext());
                }

                break;
            default:
                break;
        }
    }

    /**
     * Both lookaheads scan the whole string, and matches needs the entire input to fit. Any
     * characters are therefore allowed as long as one ASCII letter and one digit appear; empty
     * input fails because of .+.
     */
    public static boolean isValidPassword(String password) {
        // 使用正则表达式验证密码是否包含字母和数字
        // 必须包含至少一个字母和一个数字
        String pattern = "^(?=.*[A-Za-z])(?=.*\\d).+$";
        return password.matches(pattern);
    }

    @Override
    public void onGetCode(String s) {
        Log.v(TAG,s);
        try {
            JSONObject jsonObject=new JSONObject(s);
            // A missing status or message key throws JSONException, which is only printed, and the
            // dialog stays open. Status 1 closes the dialog; any other value shows the server's
            // message.
            if(jsonObject.getInt("status")==1){

                Toast.makeText(getActivity().getApplicationContext(),"手机绑定成功",Toast.LENGTH_LONG).show();
                dismiss();
            }else{
                String message=jsonObject.getString("message");
                Toast.makeText(getActivity().getApplicationContext(),message,Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGetBitmap(Bitmap bitmap) {

    }


    /**
     * Countdown state shared by timeRunable and the success path of sendVerifyCode. It is reset to
     * 60 when the countdown ends.
     */
    private int jishitime=60;
    private Runnable timeRunable=new Runnable() {
        @Override
        public void run() {
            // Each tick decrements first, so the first, immediate run shows 59. After 59 more
            // one-second ticks the value reaches 0, and the button is re-enabled with its label
            // restored.
            jishitime--;
            mSendCodeBtn.setText("验证码"+jishitime);
            if(jishitime==0){
                mSendCodeBtn.setEnabled(true);
                jishitime=60;
                mSendCodeBtn.setText("发送验证码");
            }else{
                mhandle.postDelayed(timeRunable,1000);
            }
        }
    };

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * dialog. The countdown updates a button, so that thread must be the main thread.
     */
    private Handler mhandle =new Handler();

    private void sendVerifyCode(){
        String mobile=mMobileEdit.getText().toString().trim();
        // A number that is too short returns silently, with no message.
        if(mobile.length()<11){
            return;
        }

        // Disabled until the server answers, which prevents repeat sends. Status 0 re-enables it
        // at once and status 1 leaves it to the countdown. Any other status, or a reply that does
        // not parse, leaves it disabled.
        mSendCodeBtn.setEnabled(false);

        GetHttpTask getHttpTask =new GetHttpTask(getContext());
        getHttpTask.cookieFlag=true;
        getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String s) {
                try {
                    JSONObject jsonObject=new JSONObject(s);
                    int status=jsonObject.getInt("status");
                    if(status==0){
                        mSendCodeBtn.setEnabled(true);
                        String message=jsonObject.getString("message");
                        Toast.makeText(getContext(),message,Toast.LENGTH_LONG).show();
                    }else if(status==1){
                        mhandle.post(timeRunable);
                    }

                } catch (JSONException e) {

                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
        // The random r value makes each request body different.
        getHttpTask.execute("https://www.live-server.example/index.php/index/sms/send","phone="+Uri.encode(mobile)+"&r="+Math.random());
    }
}
