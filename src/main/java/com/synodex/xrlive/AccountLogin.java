/*
 * Signs a user in with account and password. The login button checks both fields, then sends them
 * with an MD5 signature and a device id through GetHttpTask. On a "000000" reply it copies user
 * fields into the static Config, records the userid in YChatApplication and in the "accountinfo"
 * preferences, and returns RESULT_OK with loginStatus "1" to its caller. Registration goes through
 * RegisterActivity with request code 1. When that returns loginStatus "1", onActivityResult
 * refills both fields from the saved preferences and clicks login, so a fresh account takes the
 * same login path.
 */
package com.synodex.xrlive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.synodex.xrlive.security.SecuritySharedPreferences;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;
import com.synodex.xrlive.utils.DeviceUtils;
import com.synodex.xrlive.utils.Md5Util;
import com.synodex.xrlive.utils.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLogin extends AppCompatActivity implements View.OnClickListener {

    private EditText mAccountTxt, mPasswordTxt;
    /**
     * Shown as soon as a request is sent and hidden at the very start of onGetCode, so a reply of
     * either outcome hides it.
     */
    private LinearLayout mLoadingProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_account_login);

        ((TextView) findViewById(R.id.title)).setText(R.string.account_login_title);
        findViewById(R.id.back).setOnClickListener(this);
        mAccountTxt = (EditText) findViewById(R.id.edit_username);
        mPasswordTxt = (EditText) findViewById(R.id.edit_password);
        mLoadingProgress = (LinearLayout) findViewById(R.id.progress_loading);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.txt_register).setOnClickListener(this);
        findViewById(R.id.txt_forget_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.txt_register:
                // Request code 1 is the value onActivityResult checks before it chains
                // registration into an automatic login.
                startActivityForResult(new Intent(this, RegisterActivity.class), 1);
                break;
            case R.id.txt_forget_password:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
            case R.id.btn_login:
                // Both values are trimmed, so input made only of spaces counts as empty, and
                // leading or trailing spaces in a password are never sent.
                final String account = mAccountTxt.getText().toString().trim();
                final String password = mPasswordTxt.getText().toString().trim();
                if (account.equals("") || password.equals("")) {
                    Toast.makeText(getApplicationContext(), R.string.account_password_empty, Toast.LENGTH_LONG).show();
                    break;
                }
                mLoadingProgress.setVisibility(View.VISIBLE);

                // 与Splash自动登录相同的签名
                String sign = Md5Util.encrypt("YOUR_SIGN_SALT|" + account + "|" + password);
                // The signature hashes a fixed salt, the account and the password joined by "|".
                // It is built from the same trimmed values that go into the query.
                String uuid = new DeviceUtils(this).getPhoneSign();
                GetHttpTask gt = new GetHttpTask(this);
                gt.cookieFlag = true;
                gt.execute("https://www.live-api.example/mobile/appinterface/dologin.html?",
                        "login_name=" + Uri.encode(account) + "&pwd=" + Uri.encode(password) + "&verify=" + sign + "&uuid=" + uuid);
                gt.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
                    @Override
                    public void onGetCode(String json) {
                        mLoadingProgress.setVisibility(View.GONE);
                        try {
                            JSONObject jb = new JSONObject(json.trim());
                            // Any code other than "000000" is a failure whose "info" text is shown
                            // as is. Nothing is saved, and the screen stays open for another try.
                            if (!jb.getString("code").equals("000000")) {
                                Toast.makeText(getApplicationContext(), jb.getString("info"), Toast.LENGTH_LONG).show();
                                return;
                            }
                            JSONObject juser = jb.getJSONObject("user");
                            // optInt and optString keep the current Config value when a field is
                            // missing. "userid" is read with getString, so a missing one reaches
                            // the JSONException branch after Config is updated but before the
                            // account is saved.
                            Config.nobleLevel = juser.optInt("nobleLevel", Config.nobleLevel);
                            Config.groupid = juser.optInt("groupid", Config.groupid);
                            Config.u_token = juser.optString("token", Config.u_token);
                            Config.ismobile = juser.optInt("ismobile", Config.ismobile);
                            // saveAccount runs before finishLogin, so the caller sees the userid
                            // already set in YChatApplication.
                            saveAccount(juser.getString("userid"), account, password);
                            finishLogin();
                        } catch (JSONException e) {
                            // Reached on malformed JSON, a missing "user" object or a missing
                            // userid; the progress overlay is already hidden by then.
                            Toast.makeText(getApplicationContext(), R.string.bcddlxxysx, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onGetBitmap(Bitmap bitmap) {
                    }
                });
                break;
        }
    }

    // 保存登录账号密码，下次启动由Splash自动登录
    private void saveAccount(String userID, String username, String password) {
        ((YChatApplication) getApplicationContext()).setUserid(Integer.parseInt(userID));

        // Uses the same store name and mode that onActivityResult reads back. loginStatus 1 and
        // type "phone" are stored next to the credentials.
        SecuritySharedPreferences sp = new SecuritySharedPreferences(getApplicationContext(), "accountinfo", Context.MODE_PRIVATE);
        SecuritySharedPreferences.SecurityEditor editor = sp.edit();
        editor.putInt("loginStatus", 1);
        editor.putString("type", "phone");
        editor.putString("userID", userID);
        editor.putString("username", username);
        editor.putString("password", password);
        editor.apply();
    }

    private void finishLogin() {
        Intent intent = new Intent();
        // loginStatus travels as the string "1" and ismobile as an int, taken from Config after
        // onGetCode has updated it.
        intent.putExtra("loginStatus", "1");
        intent.putExtra("ismobile", Config.ismobile);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 注册成功后用刚注册的账号登录（取得会话与用户信息），再把结果交给LoginActivity
        if (requestCode == 1 && data != null && "1".equals(data.getStringExtra("loginStatus"))) {
            // Reads the credentials back from the "accountinfo" store that saveAccount writes,
            // with empty strings as defaults. If either one comes back empty, the click below
            // stops at the empty-field toast.
            SecuritySharedPreferences sp = new SecuritySharedPreferences(getApplicationContext(), "accountinfo", Context.MODE_PRIVATE);
            mAccountTxt.setText(sp.getString("username", ""));
            mPasswordTxt.setText(sp.getString("password", ""));
            // performClick goes through onClick, so the filled fields are checked, signed and sent
            // exactly as when the user taps login.
            findViewById(R.id.btn_login).performClick();
        }
    }
}
