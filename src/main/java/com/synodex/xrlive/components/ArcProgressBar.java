/*
 * Draws a ring outline that starts at 12 o'clock and sweeps clockwise in proportion to progress,
 * and animates progress upward. setProgress first stops any running fill, then either clears the
 * ring for values at or below zero or starts a ValueAnimator from 0. Each animator update stores
 * the value and redraws. The animator's natural end clears the shared animator field and then
 * calls the time listener.
 */
package com.synodex.xrlive.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.synodex.xrlive.events.RoomItemEvent;

/**
 * Countdown ring on the gift-combo button. The ring is full at 500. setProgress(0) clears it at
 * once; any other value fills it from empty to that value over the animator duration, and when the
 * fill ends without being restarted the time listener is told.
 */
public class ArcProgressBar extends View {
    /**
     * Progress that gives a full 360° sweep; for example 250 draws half the ring.
     */
    private static final float MAX = 500.0F;
    private float progress = 0.0F;
    /**
     * Default fill time of 5 s, used by each later setProgress.
     */
    private long animatorDuration = 5000L;
    private ValueAnimator animator;
    private Paint paint;
    private RectF rect = new RectF();
    private RoomItemEvent.OnGiftTimeListener onGiftTimeListener;

    public ArcProgressBar(Context context) {
        this(context, null);
    }

    public ArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // 3 dp converted to pixels; at density 2 the stroke is 6 px wide.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    public void setOnGiftTimeListener(RoomItemEvent.OnGiftTimeListener onGiftTimeListener) {
        this.onGiftTimeListener = onGiftTimeListener;
    }

    public void setProgressColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setAnimatorDuration(long duration) {
        // Only fills started after this call use the new duration; a running fill keeps its own.
        this.animatorDuration = duration;
    }

    public void setProgress(float value) {
        if (animator != null) {
            // A cancelled fill does not count as the time running out.
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        // Negative values clear the ring too, and no listener is called.
        if (value <= 0) {
            progress = 0;
            invalidate();
            return;
        }
        // The fill always starts from 0, not from the current progress; setProgress(500) over 5000
        // ms grows by 100 each second.
        animator = ValueAnimator.ofFloat(0, value);
        animator.setDuration(animatorDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value comes back as a boxed Float.
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The field is cleared before the listener runs, so a setProgress called from
                // onFinished keeps its new animator.
                animator = null;
                if (onGiftTimeListener != null) {
                    onGiftTimeListener.onFinished();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke so the outer edge of the stroke stays inside the
        // view; a 6 px stroke gives a 3 px inset.
        float half = paint.getStrokeWidth() / 2;
        rect.set(half, half, getWidth() - half, getHeight() - half);
        // -90 puts the start at the top; progress 125 gives 360 * 125 / 500 = 90°, a quarter ring.
        canvas.drawArc(rect, -90, 360 * progress / MAX, false, paint);
    }
}
