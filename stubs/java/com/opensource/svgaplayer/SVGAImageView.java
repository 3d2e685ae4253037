// Stand-in for the SVGA animation player (not served by any registry): an ImageView that "plays" its SVGADrawable for a short time per loop, then reports SVGACallback.onFinished.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private static final long LOOP_TIME_MS = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SVGACallback callback;
    private int loops;

    private final Runnable finished = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.onFinished();
            }
        }
    };

    public SVGAImageView(Context context) {
        super(context);
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    // Plays the SVGADrawable set on the view; a new start replaces the animation playing.
    public void startAnimation() {
        handler.removeCallbacks(finished);
        if (getDrawable() instanceof SVGADrawable) {
            // A loop count of 0 or less finishes after one loop here. The library repeats forever
            // at 0.
            handler.postDelayed(finished, LOOP_TIME_MS * Math.max(loops, 1));
        }
    }
}
