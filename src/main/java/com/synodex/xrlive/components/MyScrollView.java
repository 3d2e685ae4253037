/*
 * ScrollView that reports every scroll position change to one optional listener, passing itself
 * with the new and old offsets, after the base class has handled the change. The nested interface
 * is separate from View's own OnScrollChangeListener, so this setter is an overload that takes the
 * nested type.
 */
package com.synodex.xrlive.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    private OnScrollChangeListener mOnScrollChangeListener;

    public void setOnScrollChangeListener(OnScrollChangeListener listener){
        this.mOnScrollChangeListener=listener;
    }

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(mOnScrollChangeListener!=null){
            mOnScrollChangeListener.onScrollChanged(this,l,t,oldl,oldt);
        }
    }

    public interface OnScrollChangeListener{
        void onScrollChanged(MyScrollView scrollView,int l, int t, int oldl, int oldt);
    }
}
