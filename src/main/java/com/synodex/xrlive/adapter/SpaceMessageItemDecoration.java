package com.synodex.xrlive.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gap between list items. type 1 is a horizontal strip (gap on the right), type 4 a vertical list
 * with the gap below each item; any other type puts the gap above each chat line.
 */
public class SpaceMessageItemDecoration extends RecyclerView.ItemDecoration {

    private int space;
    /**
     * The default 0 falls into the gap-above case.
     */
    private int type = 0;

    public SpaceMessageItemDecoration(int space) {
        this.space = space;
    }

    public SpaceMessageItemDecoration(int space, int type) {
        this.space = space;
        this.type = type;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only one side is set. RecyclerView clears the rect before each call, so the other sides
        // stay 0.
        if (type == 1) {
            outRect.right = space;
        } else if (type == 4) {
            outRect.bottom = space;
        } else {
            // Types other than 1 and 4, including 0, 2 and 3, all put the gap above.
            outRect.top = space;
        }
    }
}
