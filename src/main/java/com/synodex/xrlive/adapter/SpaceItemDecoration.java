package com.synodex.xrlive.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing for grids: every cell gets half the gap on each side, so neighbours are one gap apart.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer halving drops a pixel on odd gaps, e.g. space 9 gives 4 per side and 8 between
        // cells. Outer edges get only half a gap.
        int half = space / 2;
        outRect.set(half, half, half, half);
    }
}
