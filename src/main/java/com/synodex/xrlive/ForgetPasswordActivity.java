/*
 * Lets a user reset a forgotten password in two requests: one asks the server to send a code for
 * the entered phone value, and the other sends that value, the code and the new password twice.
 * Both requests go through GetHttpTask. The reply string arrives in an
 * OnImageCodeListener.onGetCode callback and is parsed as JSON with an integer status and a
 * message, where status 1 means success. A successful send posts timeRunable on mhandle, which
 * counts the send button down once a second and keeps it disabled until zero. onDestroy stops that
 * countdown and disposes the alert dialog.
 */
package com.synodex.xrlive;

import android.content.DialogInterface;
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
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;
import com.synodex.xrlive.utils.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    protected ImageView mBackBtn;
    protected TextView mTitleTxt;
    private Button mSendVerityBtn;
    private Button mSubmitBtn;
    private EditText mUsernameTxt;
    private EditText mVerityTxt;
    private EditText mPasswordTxt;
    private EditText mSurePasswordTxt;
    private LinearLayout mLoadingProgress;
    private Button mRegisterBtn;

    /**
     * Seconds left before the send button works again. timeRunable lowers it before showing it, so
     * the first label reads 59. At zero it is reset to 60, so a later send counts the full minute
     * again.
     */
    private int jishitime = 60;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_forget_password);

        mSendVerityBtn = (Button) findViewById(R.id.btn_send_verify);
        mSubmitBtn = (Button) findViewById(R.id.btn_sure);
        mUsernameTxt = (EditText) findViewById(R.id.edit_username);
        mPasswordTxt = (EditText) findViewById(R.id.edit_newpassword);
        mSurePasswordTxt = (EditText) findViewById(R.id.edit_sure_new_password);
        mSendVerityBtn.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);

        mBackBtn = (ImageView) findViewById(R.id.back);
        mTitleTxt = (TextView) findViewById(R.id.title);
        mBackBtn.setOnClickListener(this);
        mTitleTxt.setText(R.string.forget_password);

        // The loading panel is shown only while the reset request is pending, and the reset reply
        // hides it again.
        mLoadingProgress = (LinearLayout) findViewById(R.id.progress_loading);
        mVerityTxt = (EditText)findViewById(R.id.edit_login_verify);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. An id not listed here does nothing.
        switch (v.getId()) {
            case R.id.back:
                finish();

                break;

            case R.id.btn_send_verify:
                // The button is disabled before anything else so that repeated taps cannot send
                // several codes. The empty-input, non-1 status and unparseable-reply paths below
                // each enable it again; only a status of 1 leaves it off for the countdown.
                mSendVerityBtn.setEnabled(false);
                String username = mUsernameTxt.getText().toString().trim();
                // Only the trimmed value is checked, so input made only of spaces counts as empty.
                if (username.equals("")) {
                    Toast.makeText(getApplicationContext(), R.string.mobile_not_null, Toast.LENGTH_LONG).show();
                    mSendVerityBtn.setEnabled(true);
                } else {
                    // The request body is a form-style query string; each value is trimmed and
                    // URL-encoded.
                    String parames = "phone=" + Uri.encode(username);
                    GetHttpTask task = new GetHttpTask(ForgetPasswordActivity.this);
                    task.execute("https://www.appserver.example/index/passport/sendEmail", parames);
                    task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
                        @Override
                        public void onGetCode(String s) {
                            // A reply that comes after the screen is gone is dropped: onDestroy has
                            // cleared the handler and the dialog by then.
                            if (isDestroyed()) {
                                return;
                            }
                            try {
                                // A missing status or message key throws JSONException, just as
                                // malformed text does, and ends in the catch with the connection
                                // toast.
                                JSONObject jsonObject = new JSONObject(s.trim());
                                int status = jsonObject.getInt("status");
                                String msg = jsonObject.getString("message");
                                // The server's message is shown whether or not the status is 1.
                                MyAlertDialog.getInstance(ForgetPasswordActivity.this)
                                        .show(getString(R.string.tip), msg, 1);
                                if(status == 1){
                                    // post runs the first tick at once, so the label switches to
                                    // the count as soon as the send succeeds.
                                    mhandle.post(timeRunable);
                                }else{
                                    mSendVerityBtn.setEnabled(true);
                                }
                            } catch (JSONException e) {
                                Toast.makeText(getApplicationContext(), R.string.ljfwqsb, Toast.LENGTH_LONG).show();
                                mSendVerityBtn.setEnabled(true);
                            }
                        }

                        @Override
                        public void onGetBitmap(Bitmap bitmap) {

                        }
                    });
                }
                break;
            case R.id.btn_sure:
                // These values are taken as typed, without the trimming used on the send path.
                final String username_regist = mUsernameTxt.getText().toString();
                String verifyCode = mVerityTxt.getText().toString();
                String password_1 = mPasswordTxt.getText().toString();
                String password_2 = mSurePasswordTxt.getText().toString();
                // The checks run in this order and only the first failing one shows its message:
                // phone, code, empty password, a length under 6, then a mismatch. For example, a
                // 5-character password with an empty confirmation reports the length, not the
                // mismatch.
                if (username_regist.equals("")) {
                    Toast.makeText(getApplicationContext(), R.string.mobile_not_null, Toast.LENGTH_LONG).show();
                } else if (verifyCode.equals("")) {
                    Toast.makeText(getApplicationContext(), R.string.captcha_not_null, Toast.LENGTH_LONG).show();
                } else if (password_1.equals("")) {
                    Toast.makeText(getApplicationContext(), R.string.new_password_null, Toast.LENGTH_LONG).show();
                } else if (password_1.length() < 6) {
                    Toast.makeText(getApplicationContext(), R.string.new_password_length_not, Toast.LENGTH_LONG).show();
                } else if (!password_2.equals(password_1)) {
                    Toast.makeText(getApplicationContext(), R.string.new_password_sure_invalid, Toast.LENGTH_LONG).show();
                } else {
                    // Both passwords are sent. By this point they are equal, because the branch
                    // above rejects a mismatch.
                    String parames = "phone=" + Uri.encode(username_regist) + "&yanzhenma=" + Uri.encode(verifyCode)
                            + "&pwd=" + Uri.encode(password_1) + "&surepwd=" + Uri.encode(password_2);
                    mLoadingProgress.setVisibility(View.VISIBLE);
                    GetHttpTask task = new GetHttpTask(ForgetPasswordActivity.this);
                    task.execute("https://www.appserver.example/index/passport/setzhaohuipassword", parames);
                    task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
                        @Override
                        public void onGetCode(String s) {
                            try {
                                // The panel is hidden before parsing, so a reply that throws
                                // JSONException still leaves it hidden.
                                mLoadingProgress.setVisibility(View.GONE);
                                JSONObject jsonObject = new JSONObject(s.trim());
                                int status = jsonObject.getInt("status");
                                String msg = jsonObject.getString("message");
                                if (status == 1) {
                                    // On success, both cancelling the dialog and pressing its
                                    // button call finish.
                                    MyAlertDialog.getInstance(ForgetPasswordActivity.this)
                                            .setmOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    finish();
                                                }
                                            })
                                            .setmOnClickListener(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            }).show(getString(R.string.tip), msg, 3);
                                    finish();
                                } else {
                                    // On any other status the screen stays open with the fields as
                                    // entered, so the user can correct them and submit again.
                                    MyAlertDialog.getInstance(ForgetPasswordActivity.this)
                                            .show(getString(R.string.tip), msg, 1);
                                }
                            } catch (JSONException e) {
                                Toast.makeText(getApplicationContext(), R.string.ljfwqsb, Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onGetBitmap(Bitmap bitmap) {

                        }
                    });
                }
                break;
        }
    }

    /**
     * Each tick lowers the count, shows it in the button label and posts itself again one second
     * later. When the count reaches zero it enables the button, restores the plain label and
     * resets the count instead of posting again. A full run therefore shows 59 down to 1 over
     * about 59 seconds.
     */
    private Runnable timeRunable = new Runnable() {
        @Override
        public void run() {
            jishitime--;
            mSendVerityBtn.setText("发送验证码" + jishitime);
            if(jishitime == 0){
                mSendVerityBtn.setEnabled(true);
                jishitime = 60;
                mSendVerityBtn.setText("发送验证码");
            }else {
                mhandle.postDelayed(timeRunable,1000);
            }
        }
    };
    /**
     * The Handler is bound to the thread that builds the activity, which is the main thread, so
     * each tick runs there and can change views.
     */
    private Handler mhandle = new Handler();

    @Override
    public void onDestroy() {
        // The pending tick is removed before the fields are nulled. A tick that ran after this
        // line would reach the null mhandle.
        mhandle.removeCallbacks(timeRunable);
        mhandle = null;
        timeRunable = null;
        MyAlertDialog.disposeAlertDialog();
        super.onDestroy();
    }

}
