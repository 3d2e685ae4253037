package com.synodex.xrlive.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synodex.xrlive.R;

/**
 * Lucky-draw winner line pinned near the top of the room. The text scrolls when it is too long;
 * doudong shakes the line for the big tiers.
 */
public class ErnieView extends LinearLayout {
    private TextView mContentTxt;

    public ErnieView(Context context) {
        this(context, null);
    }

    public ErnieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attach set to true the layout is added into this LinearLayout, and the returned
        // view is this view itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ernie_view, this, true);
        mContentTxt = view.findViewById(R.id.tv_ernie_content);
    }

    public void setContentText(String content) {
        mContentTxt.setText(content);
        // A selected single-line text view with marquee ellipsizing scrolls by itself.
        mContentTxt.setSelected(true);
    }

    public void doudong() {
        // The cycle interpolator's sine runs from -1 to 1, so the line swings between -10 and +10
        // px. That is five full cycles in 800 ms, 160 ms each.
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setInterpolator(new CycleInterpolator(5));
        shake.setDuration(800);
        startAnimation(shake);
    }
}
