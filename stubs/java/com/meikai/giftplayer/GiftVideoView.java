// Stand-in for the gift alpha-video player (not served by any registry): a renderer that plays nothing; a gift video set on it ends through OnVideoEndedListener after a short delay.
package com.meikai.giftplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class GiftVideoView extends View {
    /**
     * Every gift ends after this fixed time. The real player ends it when the video itself ends.
     */
    private static final long PLAY_TIME_MS = 3000;

    public interface OnVideoEndedListener {
        void onVideoEnded();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AlphaMode alphaMode = AlphaMode.LeftAlphaRightColor;
    private OnVideoEndedListener onVideoEndedListener;
    private String videoPath;

    private final Runnable ended = new Runnable() {
        @Override
        public void run() {
            videoPath = null;
            if (onVideoEndedListener != null) {
                onVideoEndedListener.onVideoEnded();
            }
        }
    };

    public GiftVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAlphaMode(AlphaMode mode) {
        alphaMode = mode;
    }

    public void setOnVideoEndedListener(OnVideoEndedListener l) {
        onVideoEndedListener = l;
    }

    // A new video replaces the one playing.
    public void setVideoFromSD(String path) {
        videoPath = path;
        handler.removeCallbacks(ended);
        handler.postDelayed(ended, PLAY_TIME_MS);
    }

    public void release() {
        handler.removeCallbacks(ended);
        videoPath = null;
    }
}
