/*
 * Shows the summary screen after a live broadcast ends. onCreate reads the user id and audience
 * count from the launching intent. getData then asks the server for the session's time and midou
 * totals, and its listener writes those values and the audience count into three text views. The
 * home button closes the screen, and the share button opens a one-key share panel that links to
 * the application's current show id.
 */
package com.synodex.xrlive;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LivefinishActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout mGotoHomeBtn;
    private TextView mUsernumTxt;
    private TextView mTimeTxt;
    private TextView mMidouTxt;
    /**
     * Starts at 0 and is replaced in onCreate; it is the only identifier sent in the summary
     * request.
     */
    private int userid = 0;
    private LinearLayout mLiveSharedBtn;
    /**
     * Audience count comes only from the intent, never from the server, but is displayed together
     * with the server values.
     */
    private int guanzhongNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livefinish);
         mGotoHomeBtn = (LinearLayout) findViewById(R.id.btn_new_goto_home);
        mLiveSharedBtn = (LinearLayout) findViewById(R.id.btn_live_end_share);
         mUsernumTxt = (TextView) findViewById(R.id.txt_users_num);
         mTimeTxt = (TextView) findViewById(R.id.txt_my_time);
         mMidouTxt = (TextView) findViewById(R.id.txt_my_midou);

        mGotoHomeBtn.setOnClickListener(this);
        mLiveSharedBtn.setOnClickListener(this);
        // The launching intent must carry extras; a missing key reads as 0 through getInt.
        Bundle bundle = getIntent().getExtras();
        userid = bundle.getInt("userid");
        guanzhongNum = bundle.getInt("guanzhongNum");
        getData();
    }

    private void getData() {
        String url = "https://www.live-app.example/index/Updater/livefinish";
        GetHttpTask getHttpTask = new GetHttpTask(this);

        // Appending a random r value gives every request a distinct query string, even for the
        // same user.
        String params = "userid=" + userid + "&r=" + Math.random();
        getHttpTask.execute(url, params);
        // Only the string callback matters here; the bitmap callback is left empty.
        getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String imageCode) {
                int time=0;
                int midou=0;
                try {
                    // Expects a JSON object with integer time and midou. If parsing fails or
                    // either key is missing, the exception is swallowed and none of the three
                    // views, including the audience count, is updated.
                    JSONObject jsonobject = new JSONObject(imageCode.trim());
                    time = jsonobject.getInt("time");
                    midou = jsonobject.getInt("midou");
                    mMidouTxt.setText(""+midou);
                    mTimeTxt.setText(""+time);
                    mUsernumTxt.setText(""+guanzhongNum);
                } catch (JSONException e) {
                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_new_goto_home:
                this.finish();
                break;
            case R.id.btn_live_end_share:
                showShare();
                break;
        }
    }

    private void showShare() {

        OnekeyShare oks = new OnekeyShare();
//关闭sso授权
        oks.disableSSOWhenAuthorize();
// 分享标题：
        oks.setTitle(getString(R.string.app_name));
// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        YChatApplication config=(YChatApplication)getApplicationContext();
        // The same show-id link is used both as the title link here and as the share url below.
        String url= "https://www.live-app.example/"+config.getShowid();
        oks.setTitleUrl(url);
// text是分享文本，所有平台都需要这个字段
        oks.setText(String.format(getResources().getString(R.string.nwozaizhibokuailaikan),"我"));
// 分享图片地址
        oks.setImageUrl("https://www.live-app.example/public/uploads/20180803/2079ae7aaac4052e6669588edbce3a4c.jpg");
        oks.setUrl("https://www.live-app.example/"+config.getShowid());
        oks.setComment(String.format(getResources().getString(R.string.nwozaizhibokuailaikan),"我"));
// 启动分享GUI
        oks.show(this);
    }
}
