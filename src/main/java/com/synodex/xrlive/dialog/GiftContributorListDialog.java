/*
 * Builds three GiftContributorPageFragment pages for userid, with type 0, 1 and 2 for day, week
 * and total ranks. Each page gets its own title and empty-list text, and
 * GiftfragmentPagerAdapter.showPages hosts them in this dialog's view. The sheet's height is fixed
 * at Utils.dip2px of 400 rather than the full window.
 */
package com.synodex.xrlive.dialog;

import androidx.fragment.app.Fragment;

import com.synodex.xrlive.R;
import com.synodex.xrlive.adapter.GiftfragmentPagerAdapter;
import com.synodex.xrlive.components.GiftContributorPageFragment;
import com.synodex.xrlive.utils.Utils;

import java.util.ArrayList;

/**
 * 用户（主播）的贡献榜：日榜、周榜、总榜三页
 */
public class GiftContributorListDialog extends BaseDialog {

    /**
     * Must be set before showing, because initView copies it into each page.
     */
    public int userid;

    public GiftContributorListDialog() {
        setLayoutID(R.layout.dialogs2_pager_bottom);
    }

    @Override
    public void initView() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        // The index into names doubles as the page's type value, so order matters.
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
        GiftfragmentPagerAdapter.showPages(this, view, fragments, titles);
    }

    @Override
    protected int windowHeight() {
        return Utils.dip2px(getContext(), 400);
    }
}
