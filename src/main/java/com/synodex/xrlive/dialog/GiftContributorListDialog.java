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
import com.synodex.xrlive.components.GiftContributorPageFragment;
import com.synodex.xrlive.utils.Utils;

import java.util.ArrayList;

/**
 * 用户（主播）的贡献榜：日榜、周榜、总榜三页
 */
public class GiftContributorListDialog extends DialogFragment {

    public int userid;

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
        int[] names = {R.string.d2_rank_day, R.string.d2_rank_week, R.string.d2_rank_total};
        // type 0 日榜，1 周榜，2 总榜
        for (int type = 0; type < names.length; type++) {
            GiftContributorPageFragment page = new GiftContributorPageFragment();
            page.userid = userid;
            page.type = type;
            page.no_data_title = getString(R.string.d2_no_contributor);
            fragments.add(page);
            titles.add(getString(names[type]));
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
