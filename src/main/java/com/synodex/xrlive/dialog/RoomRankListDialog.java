/*
 * Shows two ranking pages in a pager, with day, week and month buttons that act on the current
 * page only. Each page keeps its own cdate. Changing page reselects the buttons from that page's
 * cdate, and a button tap stores a new cdate on the current page and reloads it when the value
 * changed. pages and the pager's fragments share one order, so the pager position indexes pages.
 */
package com.synodex.xrlive.dialog;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.synodex.xrlive.R;
import com.synodex.xrlive.adapter.GiftfragmentPagerAdapter;
import com.synodex.xrlive.components.RankContributorPageFragment;

import java.util.ArrayList;

/**
 * 排行榜：主播榜、富豪榜，每页可切换日榜、周榜、月榜
 */
public class RoomRankListDialog extends BaseFragmentDialog implements View.OnClickListener {

    private ViewPager mViewPager;
    /**
     * Same order as the fragments given to the pager; cleared in initView so a rebuilt view holds
     * only the new pages.
     */
    private ArrayList<RankContributorPageFragment> pages = new ArrayList<>();
    private View mDayBtn, mWeekBtn, mMonthBtn;

    public RoomRankListDialog() {
        setLayoutID(R.layout.dialog_room_rank_list);
    }

    @Override
    protected void initView() {
        setTitle(R.string.d2_rank_title);
        mDayBtn = view.findViewById(R.id.btn_rank_day);
        mWeekBtn = view.findViewById(R.id.btn_rank_week);
        mMonthBtn = view.findViewById(R.id.btn_rank_month);
        mDayBtn.setOnClickListener(this);
        mWeekBtn.setOnClickListener(this);
        mMonthBtn.setOnClickListener(this);
        // Day is shown as selected when the view is built.
        mDayBtn.setSelected(true);

        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        String[] ctypes = {"emceeRank", "richRank"};
        int[] names = {R.string.d2_rank_emcee, R.string.d2_rank_rich};
        pages.clear();
        for (int i = 0; i < ctypes.length; i++) {
            RankContributorPageFragment page = new RankContributorPageFragment();
            page.ctype = ctypes[i];
            page.no_data_title = getString(R.string.d2_no_rank);
            pages.add(page);
            fragments.add(page);
            titles.add(getString(names[i]));
        }
        mViewPager = GiftfragmentPagerAdapter.showPages(this, view, fragments, titles);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // For example, moving to a page whose cdate is "week" selects only the week
                // button.
                String cdate = pages.get(position).cdate;
                mDayBtn.setSelected(cdate.equals("day"));
                mWeekBtn.setSelected(cdate.equals("week"));
                mMonthBtn.setSelected(cdate.equals("month"));
            }
        });
    }

    @Override
    public void onClick(View v) {
        String cdate;
        switch (v.getId()) {
            case R.id.btn_rank_week:
                cdate = "week";
                break;
            case R.id.btn_rank_month:
                cdate = "month";
                break;
            // Any other id, the day button included, means day.
            default:
                cdate = "day";
                break;
        }
        // Only the tapped button ends up selected.
        mDayBtn.setSelected(v == mDayBtn);
        mWeekBtn.setSelected(v == mWeekBtn);
        mMonthBtn.setSelected(v == mMonthBtn);
        RankContributorPageFragment page = pages.get(mViewPager.getCurrentItem());
        // Tapping the period the page already shows doesn't reload it.
        if (!cdate.equals(page.cdate)) {
            page.cdate = cdate;
            // 清空上次的类型，让页面按新日期重新加载
            page.tempType = "";
            // A page that isn't attached has no context; it keeps the new cdate but isn't loaded
            // here.
            if (page.getContext() != null) {
                page.getData();
            }
        }
    }
}
