// Stand-in for the RollViewPager library (not served by any registry): a small looping banner over a ViewPager that reports page clicks.
package com.jude.rollviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.jude.rollviewpager.adapter.LoopPagerAdapter;

public class RollPagerView extends FrameLayout {
    private final ViewPager pager;
    private OnItemClickListener onItemClickListener;

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    // Starts in the middle of the virtual pages, on the first real page, so it loops both ways.
    public void setAdapter(LoopPagerAdapter adapter) {
        pager.setAdapter(adapter);
        int n = adapter.getRealCount();
        if (n > 1) {
            int middle = adapter.getCount() / 2;
            pager.setCurrentItem(middle - middle % n, false);
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        onItemClickListener = l;
    }

    public void onItemClick(int position) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(position);
        }
    }
}
