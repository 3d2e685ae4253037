package com.synodex.xrlive.dialog;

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

import com.google.android.material.tabs.TabLayout;
import com.synodex.xrlive.R;
import com.synodex.xrlive.adapter.GiftfragmentPagerAdapter;
import com.synodex.xrlive.components.RankContributorPageFragment;
import com.synodex.xrlive.utils.Utils;

import java.util.ArrayList;

/**
 * 房间里的“榜单”：主播日榜、富豪日榜
 */
public class RoomDayRankDialog extends DialogFragment {

    public int roomid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View view = inflater.inflate(R.layout.dialogs2_pager_bottom, container, false);
        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        String[] ctypes = {"emceeRank", "richRank"};
        int[] names = {R.string.d2_rank_emcee_day, R.string.d2_rank_rich_day};
        for (int i = 0; i < ctypes.length; i++) {
            RankContributorPageFragment page = new RankContributorPageFragment();
            page.ctype = ctypes[i];
            page.cdate = "day";
            page.userid = roomid;
            page.no_data_title = getString(R.string.d2_no_rank);
            fragments.add(page);
            titles.add(getString(names[i]));
        }
        GiftfragmentPagerAdapter pagerAdapter = new GiftfragmentPagerAdapter(getChildFragmentManager(), fragments);
        pagerAdapter.setPageTitles(titles);
        ViewPager viewPager = view.findViewById(R.id.viewpager);
        TabLayout tabLayout = view.findViewById(R.id.tabs);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setSelectedTabIndicatorColor(0xFFFC3131);
        tabLayout.setTabTextColors(getResources().getColor(R.color.d2_tab_text), getResources().getColor(R.color.d2_tab_text_selected));
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_down_show);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = Utils.dip2px(getContext(), 400);
        lp.dimAmount = 0f;
        window.setAttributes(lp);
    }
}
