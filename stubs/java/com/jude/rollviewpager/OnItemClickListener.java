// Stand-in for the RollViewPager library (not served by any registry): a click on a banner page, by its real position.
package com.jude.rollviewpager;

public interface OnItemClickListener {
    void onItemClick(int position);
}
