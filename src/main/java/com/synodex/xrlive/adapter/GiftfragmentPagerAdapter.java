package com.synodex.xrlive.adapter;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.synodex.xrlive.R;

import java.util.List;

/**
 * Pager over a fixed list of fragments. Tab titles are optional; without them a page has no title.
 */
public class GiftfragmentPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragments;
    private List<String> mPageTitles;

    /**
     * Page i is fragments.get(i). The list is kept by reference, so changes to it show only after
     * notifyDataSetChanged.
     */
    public GiftfragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        // Only the visible page is resumed and the others stay started, so per-page work belongs
        // in onResume.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mFragments = fragments;
    }

    /**
     * Puts the pages into the view's pager (R.id.viewpager) as children of host, with their titles
     * as tabs (R.id.tabs) in the dialogs' tab colours; returns the pager.
     */
    public static ViewPager showPages(Fragment host, View view, List<Fragment> fragments, List<String> titles) {
        GiftfragmentPagerAdapter pagerAdapter = new GiftfragmentPagerAdapter(host.getChildFragmentManager(), fragments);
        pagerAdapter.setPageTitles(titles);
        ViewPager viewPager = view.findViewById(R.id.viewpager);
        TabLayout tabLayout = view.findViewById(R.id.tabs);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setSelectedTabIndicatorColor(0xFFFC3131);
        tabLayout.setTabTextColors(host.getResources().getColor(R.color.d2_tab_text), host.getResources().getColor(R.color.d2_tab_text_selected));
        // The tabs are built from getPageTitle at this call, so the adapter and its titles must be
        // set first.
        tabLayout.setupWithViewPager(viewPager);
        return viewPager;
    }

    public void setPageTitles(List<String> pageTitles) {
        mPageTitles = pageTitles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles may be null or shorter than the fragment list; any page past their end gets a
        // null title.
        if (mPageTitles != null && position < mPageTitles.size()) {
            return mPageTitles.get(position);
        }
        return null;
    }
}
