/*
 * Shows two ranking pages, emcee and rich, both fixed to the day period and given roomid as their
 * userid, in a pager 400 dp high. roomid must be set before the view is built, since initView
 * copies it into the pages.
 */
package com.synodex.xrlive.dialog;

import androidx.fragment.app.Fragment;

import com.synodex.xrlive.R;
import com.synodex.xrlive.adapter.GiftfragmentPagerAdapter;
import com.synodex.xrlive.components.RankContributorPageFragment;
import com.synodex.xrlive.utils.Utils;

import java.util.ArrayList;

/**
 * 房间里的“榜单”：主播日榜、富豪日榜
 */
public class RoomDayRankDialog extends BaseDialog {

    public int roomid;

    public RoomDayRankDialog() {
        setLayoutID(R.layout.dialogs2_pager_bottom);
    }

    @Override
    public void initView() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        String[] ctypes = {"emceeRank", "richRank"};
        int[] names = {R.string.d2_rank_emcee_day, R.string.d2_rank_rich_day};
        // ctypes and names are parallel arrays: index i gives both the page type and its tab
        // title.
        for (int i = 0; i < ctypes.length; i++) {
            RankContributorPageFragment page = new RankContributorPageFragment();
            page.ctype = ctypes[i];
            page.cdate = "day";
            // The room id goes into the page's userid field.
            page.userid = roomid;
            page.no_data_title = getString(R.string.d2_no_rank);
            fragments.add(page);
            titles.add(getString(names[i]));
        }
        GiftfragmentPagerAdapter.showPages(this, view, fragments, titles);
    }

    @Override
    protected int windowHeight() {
        // A height of 400 dp, converted to pixels for this screen.
        return Utils.dip2px(getContext(), 400);
    }
}
