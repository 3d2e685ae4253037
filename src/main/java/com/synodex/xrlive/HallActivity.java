/*
 * Hosts the app's tab screens: four bottom buttons swap fragments in one container, and a live
 * button either opens LiveActivity or explains in a dialog why it cannot. onCreate builds the
 * views and shows tab 0. It then starts three requests: a car list stored on the application
 * object, the user's host status and a version check. It also asks for any missing permission in
 * permissionManifest and opens BindMobile when Config.ismobile is 0. The host-status reply fills
 * ishostress and userstatus, which ifLiveQuanxian reads later. To leave, Back must be pressed
 * twice within two seconds.
 */
package com.synodex.xrlive;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.synodex.xrlive.components.HallFollowFragment;
import com.synodex.xrlive.components.HallFragment;
import com.synodex.xrlive.components.MineFragment;
import com.synodex.xrlive.components.RankFragment;
import com.synodex.xrlive.data.Car;
import com.synodex.xrlive.dialog.BindMobile;
import com.synodex.xrlive.dialog.MyAlertDialog;
import com.synodex.xrlive.events.LiveEvent;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;
import com.synodex.xrlive.utils.StatusBarUtil;
import com.synodex.xrlive.utils.VersionCheck;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HallActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = "HallActivity";

    private LinearLayout mMineBtn;
    private LinearLayout mIndexBtn;
    private LinearLayout mFollowBtn;
    /**
     * mFujinBtn selects tab 3, which shows RankFragment.
     */
    private LinearLayout mFujinBtn;

    /**
     * Each tab fragment is created on its first selection and afterwards only hidden or shown, so
     * a tab keeps its state while another tab is visible.
     */
    private Fragment hallFragment;
    private Fragment mineFragment;
    private HallFollowFragment hallFollowFragment;

    private FrameLayout mFragmentContainer;

    /**
     * ishostress 1 lets the live button open LiveActivity. Otherwise userstatus picks the dialog
     * in ifLiveQuanxian. Both start at 0 and are set only by the getHostressData reply, so a tap
     * before that reply is handled as status 0.
     */
    private int ishostress = 0;
    private int userstatus = 0;
    private int showid = 0;
    private String nickname = "";

    /**
     * Set by permissionCheck and used to pick the tip from noPermissionTip.
     */
    private int mNoPermissionIndex = 0;
    private final int PERMISSION_REQUEST_CODE = 1;
    /**
     * permissionManifest and noPermissionTip are parallel arrays: the tip at index i belongs to
     * the permission at index i. They must be kept the same length and order.
     */
    private final String[] permissionManifest = {
            Manifest.permission.INTERNET,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.REQUEST_INSTALL_PACKAGES,
            Manifest.permission.READ_PHONE_STATE
    };
    private final int[] noPermissionTip = {
            R.string.no_internet,
            R.string.no_MODIFY_AUDIO_SETTINGS,
            R.string.no_request_install_package,
            R.string.no_read_phone_state
    };

    private RankFragment rankFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tab fragments are kept in fields and made again by initdata, so the fragment manager
        // is given no saved state to restore old ones from; they would stay shown under the new ones.
        super.onCreate(null);
        setContentView(R.layout.activity_hall);
        StatusBarUtil.StatusBarLightMode(this);

        // initview must run before initEvents and initdata, because both use the buttons it looks
        // up.
        initview();
        initEvents();
        initdata();
        loadCars();
        getHostressData();

        checkUpdate();
        //检查权限
        if (!permissionCheck()) {
            // Android versions before 6.0 cannot ask for permissions at run time, so they only get
            // a tip.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, permissionManifest, PERMISSION_REQUEST_CODE);
            } else {
                showNoPermissionTip(getString(noPermissionTip[mNoPermissionIndex]));
            }
        }
        // Config.ismobile is read only here, in onCreate. A value of 0 opens the BindMobile dialog
        // over the hall.
        if (Config.ismobile == 0) {
            new BindMobile().show(getSupportFragmentManager(), TAG);
        }
    }


    private boolean permissionCheck() {
        // Checks every entry instead of stopping at the first missing one. Returns true only if
        // all entries are granted.
        boolean granted = true;
        for (int i = 0; i < permissionManifest.length; i++) {
            String permission = permissionManifest[i];
            mNoPermissionIndex = i;
            int checkResult = PermissionChecker.checkSelfPermission(this, permission);
            if (checkResult != PermissionChecker.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        return granted;
    }

    private void showNoPermissionTip(String content) {
        Toast.makeText(getApplicationContext(), content, Toast.LENGTH_LONG).show();
    }


    private void initview() {
        mIndexBtn = (LinearLayout) findViewById(R.id.index_btn);
        mFujinBtn = (LinearLayout) findViewById(R.id.fujin_btn);
        mFollowBtn = (LinearLayout) findViewById(R.id.follow_btn);
        mMineBtn = (LinearLayout) findViewById(R.id.mine_btn);

        mFragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
    }

    private void initEvents() {
        mIndexBtn.setOnClickListener(this);
        mFujinBtn.setOnClickListener(this);
        mFollowBtn.setOnClickListener(this);
        mMineBtn.setOnClickListener(this);
        findViewById(R.id.live_btn).setOnClickListener(this);
    }

    private void initdata() {
        selectTab(0);
    }


    /**
     * 选择底部tab
     */
    private void selectTab(int index) {
        // All changes go in one transaction. hideFragments hides every existing fragment and
        // clears every button's selected state; then the chosen tab's fragment is added on first
        // use or shown. For an index from 0 to 3, the chosen fragment is the only visible one
        // after commit.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                mIndexBtn.setSelected(true);
                if (hallFragment == null) {
                    hallFragment = new HallFragment();
                    transaction.add(R.id.fragment_container, hallFragment);
                } else {
                    transaction.show(hallFragment);
                }
                break;
            case 1:
                mMineBtn.setSelected(true);
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    transaction.add(R.id.fragment_container, mineFragment);
                } else {
                    transaction.show(mineFragment);
                }
                break;
            case 2:
                mFollowBtn.setSelected(true);
                if (hallFollowFragment == null) {
                    hallFollowFragment = new HallFollowFragment();
                    // Through this listener, the follow tab can send the user back to tab 0 when
                    // it reports the source hall_live_tuijian.
                    hallFollowFragment.setmOnLiveListener(new LiveEvent.OnLiveListener() {
                        @Override
                        public void onLive(String from) {
                            if (from == "hall_live_tuijian") {
                                selectTab(0);
                            }
                        }
                    });
                    transaction.add(R.id.fragment_container, hallFollowFragment);
                } else {
                    transaction.show(hallFollowFragment);
                }
                break;
            case 3:
                mFujinBtn.setSelected(true);
                if (rankFragment == null) {
                    rankFragment = new RankFragment();
                    transaction.add(R.id.fragment_container, rankFragment);
                } else {
                    transaction.show(rankFragment);
                }
                break;
        }
        transaction.commit();
    }


    /**
     * 切换Fragment时隐藏Fragment
     */
    private void hideFragments(FragmentTransaction transaction) {
        mMineBtn.setSelected(false);
        mIndexBtn.setSelected(false);
        mFollowBtn.setSelected(false);
        mFujinBtn.setSelected(false);
        if (hallFragment != null) {
            transaction.hide(hallFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
        if (hallFollowFragment != null) {
            transaction.hide(hallFollowFragment);
        }
        if (rankFragment != null) {
            transaction.hide(rankFragment);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_btn:
                ifLiveQuanxian();
                break;
            case R.id.mine_btn:
                selectTab(1);
                // On versions after Lollipop, the mine tab gets a transparent bar with a fixed
                // color. The other tabs restore a white bar with light-mode icons, but only when
                // the bar is not already white, so switching among them does not repeat the work.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    StatusBarUtil.transparencyBar(this);
                    getWindow().setStatusBarColor(0xFF891F3B);
                }
                break;
            case R.id.index_btn:
                selectTab(0);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && getWindow().getStatusBarColor() != Color.WHITE) {
                    getWindow().setStatusBarColor(Color.WHITE);
                    StatusBarUtil.StatusBarLightMode(this);
                }
                break;
            case R.id.follow_btn:
                selectTab(2);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && getWindow().getStatusBarColor() != Color.WHITE) {
                    getWindow().setStatusBarColor(Color.WHITE);
                    StatusBarUtil.StatusBarLightMode(this);
                }
                break;
            case R.id.fujin_btn:
                selectTab(3);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && getWindow().getStatusBarColor() != Color.WHITE) {
                    getWindow().setStatusBarColor(Color.WHITE);
                    StatusBarUtil.StatusBarLightMode(this);
                }
                break;
        }
    }

    private void ifLiveQuanxian() {
        // Only ishostress 1 opens LiveActivity. Otherwise, userstatus 0 and 2 show a dialog whose
        // button opens PerfechBackcardActivity, with a different message for 2. Status 1 and 3
        // show plain notices, and any other value does nothing.
        if (ishostress != 1) {
            if (userstatus == 0 || userstatus == 2) {
                String message = getString(R.string.mobile_show_apply_dialog_sub_title);
                if (userstatus == 2) {
                    message = getString(R.string.mobile_show_apply_shenhe_fail);
                }
                MyAlertDialog.getInstance(this)
                        .setmOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(HallActivity.this, PerfechBackcardActivity.class);
                                startActivity(intent);
                            }
                        }).show(getString(R.string.tip), message, 2);
            } else if (userstatus == 1) {
                MyAlertDialog.getInstance(this).show(getString(R.string.tip), getString(R.string.mobile_show_appling), 1);
            } else if (userstatus == 3) {
                MyAlertDialog.getInstance(this).show(getString(R.string.tip), getString(R.string.yishi_zhubo), 1);
            }
        } else {
            Intent intent = new Intent(this, LiveActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 获取礼物车车信息
     */
    private void loadCars() {
        GetHttpTask task = new GetHttpTask(this);
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String s) {
                List<Car> cars = new ArrayList<Car>();
                // The reply is a JSON array of car objects. If an element fails to parse, the loop
                // stops and the cars read before it are kept. The list is stored on the
                // application even when it is empty.
                try {
                    JSONArray array = new JSONArray(s);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        Car car = new Car();
                        car.id = jsonObject.getInt("carID");
                        car.name = jsonObject.getString("carName");
                        car.image = jsonObject.getString("carSwf");
                        cars.add(car);
                    }
                } catch (JSONException e) {
                }
                ((YChatApplication) getApplicationContext()).setCars(cars);
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
        task.execute("https://www.appserver.example/index/show/getcars", "");
    }

    private void checkUpdate() {
        VersionCheck versionCheck = new VersionCheck(this);
        versionCheck.checkUpdate(0);
    }

    private long firstPressedTime = 0;

    @Override
    public void onBackPressed() {
        // A firstPressedTime of 0 means there was no earlier press. A press within 2000 ms of the
        // recorded one exits; any other press shows a toast and records a new time. For example,
        // presses at T and T+1500 exit, while presses at T and T+2500 show the toast twice.
        if (firstPressedTime == 0 || System.currentTimeMillis() - firstPressedTime >= 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出应用", Toast.LENGTH_SHORT).show();
            firstPressedTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    private void getHostressData() {
        // The request sends the user id from the application object. The reply's fields are read
        // in order, and a missing or malformed one stops the rest. For example, a missing showid
        // keeps the ishostress and userstatus just read but leaves nickname unchanged and skips
        // setShowid.
        YChatApplication application = (YChatApplication) getApplication();
        GetHttpTask task = new GetHttpTask(HallActivity.this);
        task.execute("https://www.appserver.example/index/Updater/ishostress", "userid=" + application.getUserid());
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    ishostress = jsonObject.getInt("ishostress");
                    userstatus = jsonObject.getInt("status");
                    showid = jsonObject.getInt("showid");
                    nickname = jsonObject.getString("nickname");
                    ((YChatApplication) getApplicationContext()).setShowid(showid);
                } catch (JSONException e) {
                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }

    @Override
    public void onDestroy() {
        // MyAlertDialog.disposeAlertDialog runs before super.onDestroy, as it does in
        // ForgetPasswordActivity.
        MyAlertDialog.disposeAlertDialog();
        super.onDestroy();
    }
}
