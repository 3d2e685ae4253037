// Stand-in for the TwinklingRefreshLayout library (not served by any registry): a small pull-to-refresh layout; pulling its content down past the header calls onRefresh, pulling up at the bottom calls onLoadMore.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {
    private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3, LOADING = 4;

    private final int headerHeight;
    private final int touchSlop;
    private IHeaderView header;
    private RefreshListenerAdapter listener;
    private int state = IDLE;
    private float downY;
    private float offset;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(IHeaderView headerView) {
        if (header != null) {
            removeView(header.getView());
        }
        header = headerView;
        addView(headerView.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
        setOffset(offset);
    }

    public void setOnRefreshListener(RefreshListenerAdapter l) {
        listener = l;
    }

    public void finishRefreshing() {
        if (state == REFRESHING) {
            reset();
        }
    }

    public void finishLoadmore() {
        if (state == LOADING) {
            reset();
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (header == null || child != header.getView()) {
                return child;
            }
        }
        return null;
    }

    // Starts a pull when the finger moved past the slop and the content is at its top (down) or bottom (up).
    private boolean startPull(float dy) {
        View c = content();
        if (state != IDLE || c == null) {
            return false;
        }
        if (dy > touchSlop && !c.canScrollVertically(-1)) {
            state = PULL_DOWN;
        } else if (dy < -touchSlop && !c.canScrollVertically(1)) {
            state = PULL_UP;
        } else {
            return false;
        }
        downY += dy > 0 ? touchSlop : -touchSlop;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return startPull(ev.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return state == IDLE;
            case MotionEvent.ACTION_MOVE:
                if (state == IDLE) {
                    startPull(dy);
                } else if (state == PULL_DOWN) {
                    setOffset(Math.max(0, Math.min(dy / 2, 2 * headerHeight)));
                    if (header != null) {
                        header.onPullingDown(offset / headerHeight);
                    }
                } else if (state == PULL_UP) {
                    // A pull up only moves the content, and no footer view is shown; the library
                    // shows its bottom view while it loads more.
                    setOffset(Math.min(0, Math.max(dy / 2, -headerHeight)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == PULL_DOWN && offset >= headerHeight) {
                    state = REFRESHING;
                    setOffset(headerHeight);
                    if (header != null) {
                        header.startAnim();
                    }
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else if (state == PULL_UP && offset <= -headerHeight / 2f) {
                    state = LOADING;
                    setOffset(-headerHeight / 2f);
                    if (listener != null) {
                        listener.onLoadMore(this);
                    }
                } else if (state == PULL_DOWN || state == PULL_UP) {
                    reset();
                }
                return true;
        }
        return false;
    }

    private void reset() {
        state = IDLE;
        setOffset(0);
        if (header != null) {
            header.reset();
        }
    }

    // Moves the content by y; the header sits just above the content.
    private void setOffset(float y) {
        offset = y;
        View c = content();
        if (c != null) {
            c.setTranslationY(y);
        }
        if (header != null) {
            header.getView().setTranslationY(Math.max(y, 0) - headerHeight);
        }
    }
}
