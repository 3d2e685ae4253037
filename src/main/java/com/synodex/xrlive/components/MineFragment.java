/*
 * Shows the signed-in user's profile page with avatar, name, ID, gender, VIP and level badges, fan
 * and following counts, gift contributors and two balances, plus buttons that open dialogs or
 * activities. onCreateView builds the view once, keeps it in mview and calls getData on every view
 * creation. getData fetches the profile as JSON and fills the views when the reply comes. The
 * reply also stores ishostress and userstatus, which the my-live button reads later, so both stay
 * 0 until a reply arrives. Callbacks from the charge, exchange and shop dialogs rewrite the
 * matching views without fetching again.
 */
package com.synodex.xrlive.components;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.synodex.xrlive.BillActivity;
import com.synodex.xrlive.PerfechBackcardActivity;
import com.synodex.xrlive.R;
import com.synodex.xrlive.YChatApplication;
import com.synodex.xrlive.dialog.GiftContributorListDialog;
import com.synodex.xrlive.dialog.HistoryDialog;
import com.synodex.xrlive.dialog.MyAlertDialog;
import com.synodex.xrlive.dialog.MyMidouDialog;
import com.synodex.xrlive.dialog.SettingDialog;
import com.synodex.xrlive.dialog.ShopDialog;
import com.synodex.xrlive.dialog.UserHomeDialog;
import com.synodex.xrlive.dialog.WebChargeDialog;
import com.synodex.xrlive.events.LiveEvent;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends Fragment implements View.OnClickListener {
    /**
     * Root view kept across onCreateView calls, so the layout is inflated and its listeners bound
     * only once; later calls return this same view.
     */
    private View mview;

    private ImageView mUserPortraitImg,mGenderImg,mVipImg,mVlevelImg;
    /**
     * mMyAccountTxt shows the xiubi balance and mMyXiudouTxt the xiudou balance; getData, the
     * top-up callback and the exchange callback all write them.
     */
    private TextView mUseridTxt,mEditUserinfoTxt,mFansTxt,mFollowingTxt,mNicknameTxt,mMyAccountTxt,mMyXiudouTxt;
    private ImageView mZlevelImg;
    /**
     * Filled from the reply's rank array; its taps go to showRank rather than through the onClick
     * switch.
     */
    private UserhomeGiftContributorList mUserhomeGiftContributorList;
    /**
     * 历史记录
     */
    private RelativeLayout mHistoryBtn;
    /**
     * 我的账户
     * */
    private LinearLayout mMyAccountBtn;
    /**我的直播**/
    private RelativeLayout mMyLiveBtn;
    /**兑换提现**/
    private LinearLayout mMyTixianBtn;
    /**我的账单**/
    private RelativeLayout mMyZhangdanBtn,mMyShopBtn;
    /**设置**/
    private RelativeLayout mSetBtn;

    /**
     * Host flag from the last profile reply. A value of 1 makes the my-live button report a signed
     * host, and makes getData hide the vlevel badge instead of the zlevel one.
     */
    private int ishostress=0;
    /**
     * Application status from the reply's status field; onActivityResult may set it to 1 locally
     * until the next reply overwrites it.
     */
    private int userstatus=0;

    // 编辑资料
    private RelativeLayout mEditInfoLayout;

    /**
     * Used both as the log tag and as the fragment tag under which most dialogs here are shown.
     */
    private final String TAG="mine";

    public MineFragment(){

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call builds the view tree and binds listeners; a later view creation
        // reuses mview as it is.
        if (mview==null){
            mview=inflater.inflate(R.layout.main_mine_detail,container,false);
            mUserPortraitImg=mview.findViewById(R.id.user_portrait);
            mGenderImg=mview.findViewById(R.id.img_gender);
            mVipImg=mview.findViewById(R.id.img_vip);
            mVlevelImg=mview.findViewById(R.id.img_my_level);
            mUseridTxt=mview.findViewById(R.id.txt_userid);
            mEditUserinfoTxt=mview.findViewById(R.id.txt_to_edit_home_page);
            mFansTxt=mview.findViewById(R.id.txt_fans);
            mFollowingTxt=mview.findViewById(R.id.txt_followings);
            mNicknameTxt=mview.findViewById(R.id.tv_username);
            mUserhomeGiftContributorList=mview.findViewById(R.id.userhome_gift_contributors);
            mZlevelImg=mview.findViewById(R.id.img_my_zlevel);
            mHistoryBtn=mview.findViewById(R.id.btn_history);
            mHistoryBtn.setOnClickListener(this);
            mMyAccountBtn=mview.findViewById(R.id.btn_my_account);
            mMyLiveBtn=mview.findViewById(R.id.btn_my_live);
            mMyAccountBtn.setOnClickListener(this);
            mMyTixianBtn=mview.findViewById(R.id.btn_my_tixian);
            mMyZhangdanBtn=mview.findViewById(R.id.btn_my_zhangdan);
            // The settings button uses the btn_no_disturb id, which onClick maps to SettingDialog.
            mSetBtn=mview.findViewById(R.id.btn_no_disturb);
            mEditInfoLayout=mview.findViewById(R.id.edit_user_info_layout);

            mMyAccountTxt=mview.findViewById(R.id.txt_my_account);
            mMyXiudouTxt=mview.findViewById(R.id.txt_my_sliver);

            mMyLiveBtn.setOnClickListener(this);
            mMyTixianBtn.setOnClickListener(this);
            mMyZhangdanBtn.setOnClickListener(this);
            mSetBtn.setOnClickListener(this);
            mEditInfoLayout.setOnClickListener(this);
            // Gets its own listener, so taps on the contributor list open the ranking instead of
            // reaching the onClick switch.
            mUserhomeGiftContributorList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRank();
                }
            });

            mMyShopBtn=mview.findViewById(R.id.btn_my_vip);
            mMyShopBtn.setOnClickListener(this);
        }
        // Runs on every view creation, also when mview was reused, so the profile and balances are
        // refreshed each time the page is shown.
        getData();

        return mview;
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; an id with no case here does nothing.
        switch (view.getId()){
            case R.id.btn_history:
                HistoryDialog mHistoryDialog=new HistoryDialog();
                mHistoryDialog.show(getFragmentManager(),TAG);
                break;
            case R.id.btn_my_account:
                // The charge page URL and title are assigned as fields before show, and the close
                // callback is registered right after it.
                WebChargeDialog webChargeDialog=new WebChargeDialog();
                webChargeDialog.url= "https://www.live.example/mobile/pay.html";
                Log.e(TAG, "webcharge"+webChargeDialog.url );
                webChargeDialog.title=getString(R.string.homepage_account);
                webChargeDialog.show(getFragmentManager(),TAG);
                webChargeDialog.setChargeClose(new WebChargeDialog.ChargeInterface() {
                    @Override
                    public void finish(String money) {
                        // The money string the charge dialog reports replaces the xiubi balance
                        // label.
                        mMyAccountTxt.setText(money+"");
                    }
                });
                break;
            case R.id.btn_my_live:
                // A signed host is told so and stops here, before userstatus is looked at.
                if(ishostress==1){
                    MyAlertDialog.getInstance(getContext()).show(getString(R.string.tip),"您已是签约主播",1);
                    return;
                }
                // status 0 and 2 may apply (again), 1 is under review, 3 is already a host
                if(userstatus==0||userstatus==2) {
                    // Status 2 swaps the default apply prompt for the review-failed message;
                    // status 0 keeps the default.
                    String tip = getString(R.string.mobile_show_apply_dialog_sub_title);
                    if (userstatus == 2) {
                        tip = getString(R.string.mobile_show_apply_shenhe_fail);
                    }
                    // Only this branch sets a click listener: confirming opens
                    // PerfechBackcardActivity with request code 1, and its result comes back to
                    // onActivityResult.
                    MyAlertDialog.getInstance(getContext()).setmOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getContext(), PerfechBackcardActivity.class);
                            startActivityForResult(intent, 1);
                        }
                    }).show(getString(R.string.tip), tip, 2);
                }else if(userstatus==1){
                    MyAlertDialog.getInstance(getContext()). show(getString(R.string.tip), getString(R.string.mobile_show_appling),1);
                }else if(userstatus==3){
                    MyAlertDialog.getInstance(getContext()).show(getString(R.string.tip), getString(R.string.yishi_zhubo),1);
                }

                // A userstatus outside 0 to 3 shows no dialog at all.
                break;
            case R.id.btn_my_tixian:
                MyMidouDialog mMyMidouDialog=new MyMidouDialog();
                mMyMidouDialog.show(getFragmentManager(),TAG);
                mMyMidouDialog.setOnRefreshListener(new LiveEvent.OnRefreshListener() {
                    @Override
                    public void onRefresh(String action, Object value) {
                        // Only the exchange action is handled; any other action is ignored.
                        switch (action){
                            case "exchange":
                                // Both strings are read before either label is set, so a missing
                                // xiubi or xiudou key throws, is swallowed, and leaves both labels
                                // unchanged.
                                try {
                                    JSONObject object=(JSONObject)value;
                                    String money=object.getString("xiubi");
                                    String xiudou=object.getString("xiudou");
                                    mMyAccountTxt.setText(money+"");
                                    mMyXiudouTxt.setText(xiudou+"");
                                } catch (JSONException e) {
                                }

                                break;
                        }
                    }
                });
                break;
            case R.id.btn_my_zhangdan:
                // Opens the bill list as a plain start, with no result expected back.
                Intent intent=new Intent(getContext(), BillActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_no_disturb:
                SettingDialog mSettingDialog=new SettingDialog();
                mSettingDialog.show(getFragmentManager(),TAG);
                break;
            case R.id.btn_my_vip:
                ShopDialog mShopDialog=new ShopDialog();
                mShopDialog.show(getFragmentManager(),TAG);
                mShopDialog.setOnRefreshListener(new LiveEvent.OnRefreshListener() {
                    @Override
                    public void onRefresh(String action, Object value) {
                        switch (action){
                            case "refresh_data_vip":
                                // The value carries a drawable resource id in string form; a
                                // non-numeric value makes parseInt throw NumberFormatException,
                                // which is not caught here.
                                mVipImg.setImageResource(Integer.parseInt(value.toString()));
                                mVipImg.setVisibility(View.VISIBLE);
                                break;
                            case "refresh_data_showid":
                                // Writes the new show id in the same ID:<n> form that getData
                                // uses.
                                mUseridTxt.setText("ID:"+value);
                                break;

                            case "close_shop_dialog":
                                // On close the status bar is set to this fixed color, only on API
                                // levels above LOLLIPOP, and the write is skipped when the bar
                                // already has that color.
                                int color= 0xFF554A5B;
                                if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP) {
                                    int statusbarColor = getActivity().getWindow().getStatusBarColor();
                                    if(statusbarColor!=color) {
                                        getActivity().getWindow().setStatusBarColor(color);
                                    }
                                }
                                break;
                        }
                    }
                });
                break;
            case R.id.edit_user_info_layout:
                // The profile editor opens for the current user id read from the application
                // object.
                YChatApplication application=(YChatApplication)getActivity().getApplication();
                UserHomeDialog mUserHomeDialog=new UserHomeDialog();
                mUserHomeDialog.userid=application.getUserid();
                mUserHomeDialog.show(getFragmentManager(),"UserHome");
                break;
        }
    }
    /**
     * Sends the current user id with a random r parameter, so no two query strings are the same;
     * the reply is handled in onGetCode below.
     */
    private void getData(){

        YChatApplication application=(YChatApplication)getActivity().getApplication();
        GetHttpTask mGetHttpTask=new GetHttpTask(getContext());
        mGetHttpTask.execute("https://www.live.example/index/show/userinfohome","userid="+application.getUserid()+"&r="+Math.random());
        mGetHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String json) {
                // The reply can come after the fragment is detached; with no context the resources
                // and Glide below can't be used, so the reply is dropped.
                if(getContext()==null){return;}
                try {
                    // Every field is read before any view changes, so a missing or mistyped key
                    // throws JSONException and leaves the page as it was. ishostress and
                    // userstatus are already updated if only rank is missing.
                    JSONObject object=new JSONObject(json);
                    int userid=object.getInt("userid");
                    int showid=object.getInt("showid");
                    String nickname=object.getString("nickname");
                    int vip=object.getInt("vip");
                    int zlevel=object.getInt("zlevel");
                    int vlevel=object.getInt("vlevel");
                    int uid=object.getInt("uid");
                    Long incomecredit=object.getLong("incomeCredit");
                    Long spendcredit=object.getLong("spendingCredit");
                    int gift=object.getInt("flowerCount");
                    String location=object.getString("location");
                    int gender=object.getInt("gender");
                    int fansnum=object.getInt("fansnum");
                    int follownum=object.getInt("follownum");
                    Long xiubi=object.getLong("xiubi");
                    Long xiudou=object.getLong("xiudou");
                    ishostress=object.getInt("ishostress");
                    userstatus=object.getInt("status");

                    JSONArray array=object.getJSONArray("rank");
                    // The avatar URL is built from uid plus a random r, and Glide crops the image
                    // to a circle.
                    Glide.with(getContext())
                            .load("https://www.live.example/uc_server/avatar.php?uid="+uid+"&r="+Math.random())
                            .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(mUserPortraitImg);

                    // Level badges are found by name: vlevel 5 gives drawable rich_5 and zlevel 3
                    // gives star_3. getIdentifier returns 0 when no drawable has that name.
                    String xiulianglabel="rich_"+vlevel;
                    int resourceId = getContext().getResources().getIdentifier(xiulianglabel, "drawable",
                            getContext().getPackageName());

                    mVlevelImg.setImageResource(resourceId);

                    String zblabel="star_"+zlevel;
                    int zbresourceId = getContext().getResources().getIdentifier(zblabel,"drawable",
                            getContext().getPackageName());

                    mZlevelImg.setImageResource(zbresourceId);
                    // The show id is also stored on the application object.
                    application.setShowid(showid);

                    //1->male, otherwise female
                    if (gender==1){
                        mGenderImg.setImageResource(R.drawable.global_icon_male);
                    }else {
                        mGenderImg.setImageResource(R.drawable.global_icon_female);
                    }

                    // Only vip values 2 and 3 show a badge; any other value hides it.
                    if(vip==2) {
                        mVipImg.setImageResource(R.drawable.vip2);
                        mVipImg.setVisibility(View.VISIBLE);
                    }
                    else if(vip==3)
                    {
                        mVipImg.setVisibility(View.VISIBLE);
                        mVipImg.setImageResource(R.drawable.vip3);
                    }
                    else {
                        mVipImg.setVisibility(View.GONE);
                    }

                    // Numbers are turned into strings with +"", because setText with an int would
                    // treat the number as a string resource id.
                    mFansTxt.setText(fansnum+"");
                    mFollowingTxt.setText(follownum+"");
                    mNicknameTxt.setText(nickname);
                    mUseridTxt.setText("ID:"+showid);
                    mUserhomeGiftContributorList.setDatas(array);
                    mMyAccountTxt.setText(xiubi+"");
                    mMyXiudouTxt.setText(xiudou+"");

                    // Hosts keep only the zlevel badge and others only the vlevel badge; the other
                    // badge is set to GONE.
                    if(ishostress==1)
                    {
                        mVlevelImg.setVisibility(View.GONE);
                    }
                    else
                    {
                        mZlevelImg.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                }

            }

            // This request needs no bitmap, so this callback does nothing.
            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }
    /**
     * Opens the gift contributor ranking for the same user id that getData requests.
     */
    private void showRank() {
        GiftContributorListDialog giftContributorListDialog = new GiftContributorListDialog();
        giftContributorListDialog.userid = ((YChatApplication)getActivity().getApplicationContext()).getUserid();
        giftContributorListDialog.show(getFragmentManager(), "mine");
    }

    @Override
    public void onDestroy() {
        // Disposes the alert dialog that the my-live branch gets through
        // MyAlertDialog.getInstance, before the fragment finishes tearing down.
        MyAlertDialog.disposeAlertDialog();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // application submitted: now under review
        if(resultCode== 847)
        {
            userstatus=1;
        }
    }
}
