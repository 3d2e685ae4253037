/*
 * Shows the users in a room as a 280 dp bottom dialog with four tabbed pages. The caller must call
 * setUserinfoDataList, and set any listeners, before the view is created. The setter derives a VIP
 * sublist and a host sublist from the full list and sorts all three. onCreateView then calls
 * display, which builds one UserListPageFragment per list inside a ViewPager and gives the fourth
 * page the separate list and the extra listener. If the system recreates the dialog without data,
 * it dismisses itself.
 */
package com.synodex.xrlive.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.synodex.xrlive.R;
import com.synodex.xrlive.adapter.GiftfragmentPagerAdapter;
import com.synodex.xrlive.components.UserListPageFragment;
import com.synodex.xrlive.data.UserinfoData;
import com.synodex.xrlive.events.RoomItemEvent;
import com.synodex.xrlive.utils.Utils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UserListDialog extends DialogFragment implements View.OnClickListener {

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    /**
     * The full list handed to the setter, sorted in place; the two sublists share its element
     * objects.
     */
    private ArrayList<UserinfoData> mUserinfoDataList;
    private ArrayList<UserinfoData> mVipDataList;
    private ArrayList<UserinfoData> mHostressDataList;
    private ArrayList<UserinfoData> mSimaiDataList;
    /**
     * Cleared and refilled by display; its order (full list, VIP, host, fourth list) must match
     * the tab titles.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private UserListPageFragment guanzhongUserListPageFragment, huiyuanUserListPageFragment, zhuboUserListPageFragment, simaiUserListPageFragment;
    /**
     * Given to all four pages, while mViewSimaiListener goes only to the fourth page.
     */
    private RoomItemEvent.OnMessageClickListener myItemClickListener;
    private RoomItemEvent.OnMessageClickListener mViewSimaiListener;
    private GiftfragmentPagerAdapter pagerAdapter;

    /**
     * Read only when display builds the pages, so it must be set before the view is created.
     */
    public void setOnCItemClickListener(RoomItemEvent.OnMessageClickListener myItemClickListener) {
        this.myItemClickListener = myItemClickListener;
    }

    public void setOnViewSimaiListener(RoomItemEvent.OnMessageClickListener viewSimaiListener) {
        mViewSimaiListener = viewSimaiListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //设置去除背景色，这样控件就能正常显示了
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_user_list, container, false);

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // Recreated by the system without setUserinfoDataList, it has no list to show and closes.
        if (mUserinfoDataList == null) {
            dismissAllowingStateLoss();
            return view;
        }
        display();
        return view;
    }

    /**
     * Both lists must be non-null, since display reads their sizes. A user is put in the VIP
     * sublist when redVIP or yellowVIP is above zero, and in the host sublist when ishostress is
     * 1. One user can be in both.
     */
    public void setUserinfoDataList(ArrayList<UserinfoData> userinfoDataList, ArrayList<UserinfoData> simaiDataList) {
        mUserinfoDataList = userinfoDataList;
        mVipDataList = new ArrayList<>();
        mHostressDataList = new ArrayList<>();

        mSimaiDataList = simaiDataList;

        for(int i = 0 ; i < mUserinfoDataList.size(); i++){
            if(mUserinfoDataList.get(i).redVIP > 0 || mUserinfoDataList.get(i).yellowVIP > 0){
                mVipDataList.add(mUserinfoDataList.get(i));
            }
            if(mUserinfoDataList.get(i).ishostress == 1){
                mHostressDataList.add(mUserinfoDataList.get(i));
            }
        }
        // Sorting comes after the split, so the VIP sublist starts from the caller's original
        // order, not the vlevel order.
        paixu();
    }

    // 观众按vlevel降序，会员红VIP在前，主播按zlevel降序
    private void paixu(){
        // Sorts the full list by vlevel, highest first. For example, vlevels 3, 7, 5 become 7, 5,
        // 3.
        Collections.sort(mUserinfoDataList, new Comparator<UserinfoData>() {
            @Override
            public int compare(UserinfoData userinfoData, UserinfoData t1) {
                return t1.vlevel - userinfoData.vlevel;
            }
        });

        // Sorts red VIPs (redVIP above zero) ahead of all others. Ties compare as 0, and
        // Collections.sort is stable, so each group keeps the caller's original order.
        Collections.sort(mVipDataList, new Comparator<UserinfoData>() {
            @Override
            public int compare(UserinfoData userinfoData, UserinfoData t1) {
                if(userinfoData.redVIP > 0 && t1.redVIP <= 0){
                    return -1;
                }else if(t1.redVIP > 0 && userinfoData.redVIP <= 0){
                    return 1;
                }else {
                    return 0;
                }
            }
        });
        // Sorts hosts by zlevel, highest first.
        Collections.sort(mHostressDataList, new Comparator<UserinfoData>() {
            @Override
            public int compare(UserinfoData userinfoData, UserinfoData t1) {
                return t1.zlevel - userinfoData.zlevel;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialog);
    }

    public void setupView() {

    }

    /**
     * 设置dialog一些属性值
     */
    @Override
    public void onStart() {
        super.onStart();

        // Anchors the window to the bottom, full width and 280 dp tall, converted to pixels by
        // Utils.dip2px, with no dimming behind it.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_down_show);
        window.getDecorView().setPadding(0, 0, 0, 0);


        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = Utils.dip2px(getContext(), 280);
        lp.dimAmount = 0f;

        window.setAttributes(lp);
    }


    /**
     * Builds the tabs and pages from the lists prepared by setUserinfoDataList. Each title is a
     * label, a slash and the list size, so a list of 12 users reads as the label followed by
     * "/12".
     */
    private void display() {
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setTabIndicatorFullWidth(false);
        mTabLayout.setSelectedTabIndicatorColor(0xFFFC3131);
        mTabLayout.setTabTextColors(getResources().getColor(R.color.userlistdialog_tab_color1), getResources().getColor(R.color.userlistdialog_tab_color2));
        // setupWithViewPager at the end rebuilds the tabs from the adapter's page titles, so the
        // titles list below is what finally shows and must use the same order as these.
        mTabLayout.addTab(mTabLayout.newTab().setText("观众/" + mUserinfoDataList.size()));
        mTabLayout.addTab(mTabLayout.newTab().setText("会员/" + mVipDataList.size()));
        mTabLayout.addTab(mTabLayout.newTab().setText("主播/" + mHostressDataList.size()));
        mTabLayout.addTab(mTabLayout.newTab().setText("私麦/" + mSimaiDataList.size()));

        mFragments.clear();
        guanzhongUserListPageFragment = new UserListPageFragment();
        guanzhongUserListPageFragment.setData(mUserinfoDataList);
        guanzhongUserListPageFragment.setOnCItemClickListener(myItemClickListener);
        mFragments.add(guanzhongUserListPageFragment);
        huiyuanUserListPageFragment = new UserListPageFragment();
        huiyuanUserListPageFragment.setData(mVipDataList);
        huiyuanUserListPageFragment.setOnCItemClickListener(myItemClickListener);
        mFragments.add(huiyuanUserListPageFragment);
        zhuboUserListPageFragment = new UserListPageFragment();
        zhuboUserListPageFragment.setData(mHostressDataList);
        zhuboUserListPageFragment.setOnCItemClickListener(myItemClickListener);
        mFragments.add(zhuboUserListPageFragment);
        simaiUserListPageFragment = new UserListPageFragment();
        simaiUserListPageFragment.setData(mSimaiDataList);
        // Only the fourth page is flagged isViewSimai and receives mViewSimaiListener.
        simaiUserListPageFragment.isViewSimai = true;
        simaiUserListPageFragment.setOnCItemClickListener(myItemClickListener);
        simaiUserListPageFragment.setOnViewSimaiListener(mViewSimaiListener);
        mFragments.add(simaiUserListPageFragment);

        // Uses the child fragment manager because the pages live inside this dialog's own view.
        pagerAdapter = new GiftfragmentPagerAdapter(getChildFragmentManager(), mFragments);

        ArrayList<String> titles = new ArrayList<>();
        titles.add("观众/" + mUserinfoDataList.size());
        titles.add("会员/" + mVipDataList.size());
        titles.add("主播/" + mHostressDataList.size());
        titles.add("私麦/" + mSimaiDataList.size());
        pagerAdapter.setPageTitles(titles);

        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(0);
        // Links the tabs to the pager so that selecting a tab and swiping pages stay in step.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onClick(View v) {
    }
}
