package com.synodex.xrlive.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.synodex.xrlive.R;

/**
 * Scrolling headline at the top of the room, for announcements and big-gift notices. Each display
 * replaces the line and starts it scrolling.
 */
public class MarqueeView extends TextView {

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the scroll forever.
        setMarqueeRepeatLimit(-1);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextColor(getResources().getColor(R.color.components_text_light));
        setBackgroundColor(getResources().getColor(R.color.components_banner_bg));
    }

    public void display(String content) {
        setText(content);
        // A marquee scrolls only while the view is selected. Selecting after setText starts the
        // new line.
        setSelected(true);
    }
}
