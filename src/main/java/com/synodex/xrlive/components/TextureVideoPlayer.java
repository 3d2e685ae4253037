/*
 * Manages one KSYMediaPlayer at a time. play releases any earlier player, builds a new one with
 * the scaling mode, sets its callbacks and the url, and prepares it asynchronously. When prepared,
 * the player starts and onStart is sent. Completion, an error or an IOException while setting the
 * source all go through finishPlaying, which releases the player and sends onPlayingFinish. stop
 * releases the player without telling the listener. Set setUrl and setVideoMode before play, since
 * play reads both.
 */
package com.synodex.xrlive.components;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;

import java.io.IOException;

/**
 * TextureView that plays one video file (the mp4 gift effects) through the KSY player and reports
 * its progress to the playing listener. Each play starts a fresh player; stop releases it.
 */
public class TextureVideoPlayer extends TextureView implements TextureView.SurfaceTextureListener {
    private String url;
    /**
     * Defaults to mode 1.
     */
    private int videoMode = 1;
    private KSYMediaPlayer mediaPlayer;
    private OnVideoPlayingListener onVideoPlayingListener;

    public TextureVideoPlayer(Context context) {
        this(context, null);
    }

    public TextureVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /**
     * The KSY scaling mode: 1 fits the whole picture, 2 fills the view and crops.
     */
    public void setVideoMode(int mode) {
        // Read only by play, so a new mode takes effect on the next play.
        this.videoMode = mode;
    }

    public void setOnVideoPlayingListener(OnVideoPlayingListener onVideoPlayingListener) {
        this.onVideoPlayingListener = onVideoPlayingListener;
    }

    public void setUrl(String path) {
        this.url = path;
    }

    public void play() {
        // Releases any earlier player first, so only one player exists at a time.
        stop();
        mediaPlayer = new KSYMediaPlayer.Builder(getContext()).build();
        mediaPlayer.setVideoScalingMode(videoMode);
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // The field is null if stop ran while the player was preparing; then the player is
                // not started.
                if (mediaPlayer == null) {
                    return;
                }
                mediaPlayer.start();
                if (onVideoPlayingListener != null) {
                    onVideoPlayingListener.onStart();
                }
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
                // Size reports with a zero width or height are not passed on.
                if (onVideoPlayingListener != null && width > 0 && height > 0) {
                    onVideoPlayingListener.onVideoSizeChanged(width, height);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                finishPlaying();
            }
        });
        mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                finishPlaying();
                // Returning true tells the player the error was handled here.
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // A source that cannot be set still ends with onPlayingFinish, so the listener is
            // always told.
            finishPlaying();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            // The field is set to null after release, so a second stop does nothing.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void finishPlaying() {
        // The player is released before the listener runs, so a play started from onPlayingFinish
        // begins with no old player left.
        stop();
        if (onVideoPlayingListener != null) {
            onVideoPlayingListener.onPlayingFinish();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Tells the listener that the surface is gone; playback itself is not stopped here.
        if (onVideoPlayingListener != null) {
            onVideoPlayingListener.onTextureDestory();
        }
        // Returning true lets the view release the SurfaceTexture itself once this returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public interface OnVideoPlayingListener {
        void onVideoSizeChanged(int width, int height);

        void onPlaying(int duration, int position);

        void onPlayingFinish();

        void onTextureDestory();

        void onStart();

        void onPause();

        void onRestart();
    }
}
