/*
 * Builds a banner from SendGiftData, slides it in from the left, and runs a main-looper Handler
 * with one endRunnable as its timer. setGift shows the data and starts the timer. setGiftNumer
 * adds to the count and restarts the timer. When the timer fires, the view hands itself to the end
 * listener. getGiftData exposes the stored data so a caller can compare a new gift with the one on
 * show.
 */
package com.synodex.xrlive.components;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.synodex.xrlive.R;
import com.synodex.xrlive.data.SendGiftData;

/**
 * One gift banner: sender avatar and name, gift name and picture, and the combo count. It slides in,
 * stays 3 s after the last count change, and then reports itself to the end listener.
 */
public class GiftMessageItemView extends LinearLayout {
    private ImageView mAvatarImg;
    private ImageView mGiftImg;
    private TextView mNicknameTxt;
    private TextView mGiftnameTxt;
    private TextView mGiftNumTxt;
    private SendGiftData giftData;
    private OnGiftEndListener onGiftEndListener;
    /**
     * Bound to the main looper, so endRunnable always runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public GiftMessageItemView(Context context) {
        this(context, null);
    }

    public GiftMessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Inflated without a parent and then added, so the layout root gets default params from
        // this view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.gift_message_item_view, null, false);
        addView(view);
        mAvatarImg = view.findViewById(R.id.img_gift_avatar);
        mGiftImg = view.findViewById(R.id.img_gift_pic);
        mNicknameTxt = view.findViewById(R.id.tv_gift_nickname);
        mGiftnameTxt = view.findViewById(R.id.tv_gift_name);
        mGiftNumTxt = view.findViewById(R.id.tv_gift_num);
    }

    public void setGift(SendGiftData gift) {
        // Kept by reference, so setGiftNumer changes giftnum on the caller's own object.
        this.giftData = gift;
        mNicknameTxt.setText(gift.nickname);
        mGiftnameTxt.setText(getContext().getString(R.string.gift_message_send, gift.giftname));
        mGiftNumTxt.setText("X" + gift.giftnum);
        Glide.with(getContext()).load(gift.avatar).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(mAvatarImg);
        Glide.with(getContext()).load(gift.giftimg).into(mGiftImg);
        // Starts 1000 px to the left and reaches its place in 300 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(-1000, 0, 0, 0);
        translateAnimation.setDuration(300);
        startAnimation(translateAnimation);
        // The 3 s stay starts counting when the banner is filled.
        mHandler.postDelayed(endRunnable, 3000);
    }

    public SendGiftData getGiftData() {
        return giftData;
    }

    /**
     * The same sender sent the same gift again: the count grows by num and the 3 s stay restarts.
     */
    public void setGiftNumer(int num) {
        // For example, a count of 3 plus num 2 shows "X5".
        giftData.giftnum += num;
        mGiftNumTxt.setText("X" + giftData.giftnum);
        // The count pops from 1.5× size back to normal, scaled about its centre.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        mGiftNumTxt.startAnimation(scaleAnimation);
        // Removing the pending end before posting again is what restarts the 3 s. Without it, the
        // banner would still end 3 s after the earlier post.
        mHandler.removeCallbacks(endRunnable);
        mHandler.postDelayed(endRunnable, 3000);
    }

    /**
     * Runs once for each post. With no listener set it does nothing, and the banner stays.
     */
    private Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            if (onGiftEndListener != null) {
                onGiftEndListener.finish(GiftMessageItemView.this);
            }
        }
    };

    public void setOnGiftEndListener(OnGiftEndListener onGiftEndListener) {
        this.onGiftEndListener = onGiftEndListener;
    }

    public interface OnGiftEndListener {
        void finish(View view);
    }
}
