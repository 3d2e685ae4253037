/*
 * A single-row view that shows one HTML-formatted message sliding across the screen, then removes
 * its content and reports that it has finished. refreshView renders the text, starts a 4-second
 * horizontal slide and schedules runnable to run 4.5 seconds later. The runnable sends message 2
 * to mHandler, which clears the child views, drops pending callbacks and passes this view to the
 * end listener. That step sets both runnable and mHandler to null, so refreshView must not be
 * called again on the same instance afterward.
 */
package com.synodex.xrlive.components;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synodex.xrlive.R;

public class FlyMessageItemView extends LinearLayout {
    private TextView contentTxt;
    private GiftMessageItemView.OnGiftEndListener onGiftEndListener;

    public FlyMessageItemView(Context context) {
        this(context,null);
    }

    public FlyMessageItemView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public FlyMessageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The view is inflated with no parent, so layout_ attributes on the XML root are not
        // applied; the outer LinearLayout's match-parent width governs instead.
        View view= LayoutInflater.from(getContext()).inflate(R.layout.flyscreen_item_view, null, false);
        addView(view);
        contentTxt = view.findViewById(R.id.content_tv);
    }

    public void refreshView(String content){
        Spanned html;
        // FROM_HTML_MODE_COMPACT needs API 24 (N); older devices fall back to the one-argument
        // fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
           html=Html.fromHtml(content,Html.FROM_HTML_MODE_COMPACT);
        }else{
            html=Html.fromHtml(content);
        }
        contentTxt.setText(html);
        // The view starts 1500 px to the right of its laid-out position and ends 1500 px to the
        // left, with y unchanged. setFillAfter keeps it at the end position instead of snapping
        // back.
        TranslateAnimation translateAnimation=new TranslateAnimation(1500,-1500,0,0);
        translateAnimation.setDuration(4000);
        translateAnimation.setFillAfter(true);
        startAnimation(translateAnimation);
        // The 4500 ms delay leaves 500 ms after the 4000 ms slide ends before the content is
        // removed.
        mHandler.postDelayed(runnable,4500);
    }

    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(2);
        }
    };

    /**
     * A Handler built with no Looper argument binds to the thread that creates this view.
     */
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only message code 2, sent by runnable, is handled; any other message is ignored.
            if(msg.what==2){
                removeAllViews();
                mHandler.removeCallbacks(runnable);
                mHandler.removeCallbacksAndMessages(null);
                runnable=null;
                mHandler=null;
                if(onGiftEndListener!=null){
                    onGiftEndListener.finish(FlyMessageItemView.this);
                }
            }
        }
    };

    public void setOnGiftEndListener(GiftMessageItemView.OnGiftEndListener onGiftEndListener) {
        this.onGiftEndListener = onGiftEndListener;
    }
}
