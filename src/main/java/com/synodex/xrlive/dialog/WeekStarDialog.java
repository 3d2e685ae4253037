/*
 * Full-screen week star ranking with two pager tabs, this week and last week; each tab is a
 * WeekStarPageFragment given its period key and its empty-list text.
 */
package com.synodex.xrlive.dialog;

import androidx.fragment.app.Fragment;

import com.synodex.xrlive.R;
import com.synodex.xrlive.adapter.GiftfragmentPagerAdapter;
import com.synodex.xrlive.components.WeekStarPageFragment;

import java.util.ArrayList;

/**
 * 周星榜：本周、上周
 */
public class WeekStarDialog extends BaseFragmentDialog {

    public WeekStarDialog() {
        setLayoutID(R.layout.dialogs2_pager_full);
    }

    @Override
    protected void initView() {
        setTitle(R.string.d2_weekstar_title);
        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        // The period keys and the tab title ids are parallel arrays read by the same index, so
        // both must keep the same length and order.
        String[] cdates = {"week", "lastweek"};
        int[] names = {R.string.d2_weekstar_this, R.string.d2_weekstar_last};
        for (int i = 0; i < cdates.length; i++) {
            WeekStarPageFragment page = new WeekStarPageFragment();
            page.cdate = cdates[i];
            page.no_data_title = getString(R.string.d2_no_rank);
            fragments.add(page);
            titles.add(getString(names[i]));
        }
        GiftfragmentPagerAdapter.showPages(this, view, fragments, titles);
    }
}
