/*
 * Builds a banner with avatar, name and HTML text. Each refreshView fills it and starts a 6 s
 * slide across the screen. It also posts a separate 6.5 s main-looper timer that gives the view to
 * the end listener. Apart from the listener, no state carries over between calls; each refreshView
 * posts its own timer.
 */
package com.synodex.xrlive.components;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.synodex.xrlive.R;

/**
 * One fly-across banner with avatar, name and an HTML line, for big gifts and jackpots. It crosses
 * the screen once and then reports itself to the end listener, if one was set.
 */
public class MarqueeMessageItemView extends LinearLayout {
    private ImageView mAvatarImg;
    private TextView mNameTxt;
    private TextView mContentTxt;
    /**
     * Uses GiftMessageItemView's listener type, so one handler can remove both kinds of banner.
     */
    private GiftMessageItemView.OnGiftEndListener onGiftEndListener;

    public MarqueeMessageItemView(Context context) {
        this(context, null);
    }

    public MarqueeMessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.marquee_message_item_view, null, false);
        addView(view);
        mAvatarImg = view.findViewById(R.id.img_marquee_avatar);
        mNameTxt = view.findViewById(R.id.tv_marquee_name);
        mContentTxt = view.findViewById(R.id.tv_marquee_content);
    }

    public void refreshView(String avatar, String name, String content) {
        // Callers pass either a full URL or a path on the site.
        if (avatar != null && !avatar.startsWith("http")) {
            // A site path such as "/a.png" gets the site host put in front; a null avatar is
            // passed to Glide as it is.
            avatar = "https://www.live-host.example" + avatar;
        }
        Glide.with(getContext()).load(avatar).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(mAvatarImg);
        mNameTxt.setText(name);
        // The two-argument fromHtml exists only from API 24 (N); older systems use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mContentTxt.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
        } else {
            mContentTxt.setText(Html.fromHtml(content));
        }
        int width = getResources().getDisplayMetrics().widthPixels;
        // Moves from one screen width right to one screen width left; at 1080 px that is from
        // +1080 to -1080, so the banner enters and leaves fully.
        TranslateAnimation translateAnimation = new TranslateAnimation(width, -width, 0, 0);
        translateAnimation.setDuration(6000);
        // Keeps the banner at its end place off screen, so it does not jump back when the slide
        // ends.
        translateAnimation.setFillAfter(true);
        startAnimation(translateAnimation);
        // 6500 ms is 0.5 s after the 6000 ms slide ends, so the listener runs once the banner is
        // out of sight.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (onGiftEndListener != null) {
                    onGiftEndListener.finish(MarqueeMessageItemView.this);
                }
            }
        }, 6500);
    }

    public void setOnGiftEndListener(GiftMessageItemView.OnGiftEndListener onGiftEndListener) {
        this.onGiftEndListener = onGiftEndListener;
    }
}
