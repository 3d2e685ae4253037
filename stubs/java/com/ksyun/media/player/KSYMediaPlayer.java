// Stand-in for the KSY media player SDK (not served by any registry): keeps the source, surface and settings it is given and reports prepare, size, info and reload through the listeners; decodes nothing.
package com.ksyun.media.player;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;

public class KSYMediaPlayer implements IMediaPlayer {
    public enum KSYReloadMode { KSY_RELOAD_MODE_FAST, KSY_RELOAD_MODE_ACCURATE }

    private static final int IDLE = 0, PREPARING = 1, PREPARED = 2, STARTED = 3, PAUSED = 4, STOPPED = 5, RELEASED = 6;

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public KSYMediaPlayer build() {
            return new KSYMediaPlayer(context);
        }
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = IDLE;
    private String dataSource;
    private SurfaceHolder holder;
    private int videoWidth;
    private int videoHeight;
    /**
     * Buffer time, timeouts, scaling mode and mute are only stored, and nothing in this stub reads
     * them; the real player applies them to buffering, network connects and reads, picture scaling
     * and sound.
     */
    private float bufferTimeMax;
    private int connectTimeout;
    private int readTimeout;
    private boolean screenOnWhilePlaying;
    private int scalingMode;
    private boolean muted;

    private OnPreparedListener onPreparedListener;
    /**
     * The buffering, completion and error listeners are kept but never called in this stub, while
     * the real player reports buffer progress, the end of the stream and failures through them.
     */
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnCompletionListener onCompletionListener;
    private OnInfoListener onInfoListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;

    private KSYMediaPlayer(Context context) {
        this.context = context;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        onBufferingUpdateListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        onVideoSizeChangedListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onErrorListener = l;
    }

    public void setBufferTimeMax(float seconds) {
        bufferTimeMax = seconds;
    }

    public void setTimeout(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public void setScreenOnWhilePlaying(boolean on) {
        screenOnWhilePlaying = on;
        updateScreenOn();
    }

    public void setVideoScalingMode(int mode) {
        scalingMode = mode;
    }

    public void setPlayerMute(int mute) {
        muted = mute != 0;
    }

    public void setDisplay(SurfaceHolder sh) {
        holder = sh;
        updateScreenOn();
    }

    public void setDataSource(String path) throws IOException {
        if (path == null || path.length() == 0) {
            throw new IOException("no data source");
        }
        dataSource = path;
    }

    public void prepareAsync() {
        if (dataSource == null) {
            throw new IllegalStateException("prepareAsync called with no data source");
        }
        state = PREPARING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != PREPARING) {
                    return;
                }
                state = PREPARED;
                measure();
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(KSYMediaPlayer.this);
                }
                // The app may hand over its surface while prepared: the size is taken again.
                measure();
                if (videoWidth > 0 && videoHeight > 0 && onVideoSizeChangedListener != null) {
                    onVideoSizeChangedListener.onVideoSizeChanged(KSYMediaPlayer.this, videoWidth, videoHeight, 1, 1);
                }
            }
        });
    }

    // Nothing is decoded: the picture is as large as the surface it is shown on.
    private void measure() {
        videoWidth = 0;
        videoHeight = 0;
        Rect frame = holder == null ? null : holder.getSurfaceFrame();
        if (frame != null) {
            videoWidth = frame.width();
            videoHeight = frame.height();
        }
    }

    public void start() {
        if (state == PREPARED || state == PAUSED) {
            boolean first = state == PREPARED;
            state = STARTED;
            updateScreenOn();
            if (first) {
                // This is reported as soon as start is called, with no frame drawn; the real
                // player sends it once the first video frame is rendered.
                info(MEDIA_INFO_VIDEO_RENDERING_START);
            }
        }
    }

    public void pause() {
        if (state == STARTED) {
            state = PAUSED;
            updateScreenOn();
        }
    }

    public void stop() {
        if (state != IDLE && state != RELEASED) {
            state = STOPPED;
            handler.removeCallbacksAndMessages(null);
            updateScreenOn();
        }
    }

    public void reset() {
        handler.removeCallbacksAndMessages(null);
        state = IDLE;
        dataSource = null;
        videoWidth = 0;
        videoHeight = 0;
        updateScreenOn();
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        state = RELEASED;
        updateScreenOn();
        holder = null;
    }

    public boolean isPlaying() {
        return state == STARTED;
    }

    // Switches to url while playing on; reports that the stream was reloaded.
    public void reload(String url, boolean flushBuffer, KSYReloadMode mode) {
        if (state == STARTED || state == PAUSED || state == PREPARED) {
            // Only the stored URL changes, and flushBuffer and mode are ignored; the real player
            // connects to the new stream before it reports the reload.
            dataSource = url;
            info(MEDIA_INFO_RELOADED);
        }
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    private void info(final int what) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onInfoListener != null) {
                    onInfoListener.onInfo(KSYMediaPlayer.this, what, 0);
                }
            }
        });
    }

    private void updateScreenOn() {
        if (holder != null) {
            holder.setKeepScreenOn(screenOnWhilePlaying && state == STARTED);
        }
    }
}
