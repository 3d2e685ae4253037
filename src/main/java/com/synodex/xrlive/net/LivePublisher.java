/*
 * Wraps an AlivcLivePusher so that pushing starts only once both a preview surface and a URL are
 * present, whichever arrives first. Two flags record what has been requested, and
 * startPreviewAysnc and publish each start the push when the other flag is already set.
 * stopPublish undoes whatever was running and resets both flags. Methods that touch the pusher
 * need init to have run and onDestory not yet.
 */
package com.synodex.xrlive.net;

import android.content.Context;
import android.view.SurfaceView;

import com.alivc.live.pusher.AlivcLivePusher;

/**
 * 连麦推流：init → startPreviewAysnc/publish（顺序不限） → stopPublish → onDestory
 */
public class LivePublisher {
    private Context mContext;
    private AlivcLivePusher mAlivcLivePusher;
    private SongProgressListener mSongProgressListener;
    private String mUrl;
    private boolean isPreview = false;
    private boolean isPublish = false;

    public LivePublisher(Context context) {
        // Only the application context is kept, so the publisher holds no activity reference.
        mContext = context.getApplicationContext();
    }

    public void setSongProgressListener(SongProgressListener listener) {
        mSongProgressListener = listener;
    }

    public void init() {
        mAlivcLivePusher = new AlivcLivePusher();
        mAlivcLivePusher.init(mContext);
        mAlivcLivePusher.setOnBGMProgressListener(new AlivcLivePusher.OnBGMProgressListener() {
            @Override
            public void onProgress(long progress, long duration) {
                // Checked on every progress callback, so the listener can be set or replaced at
                // any time after init.
                if (mSongProgressListener != null) {
                    mSongProgressListener.onProgress(progress, duration);
                }
            }
        });
    }

    public AlivcLivePusher getAlivcLivePusher() {
        return mAlivcLivePusher;
    }

    public void startPreviewAysnc(SurfaceView surfaceView) {
        mAlivcLivePusher.startPreview(surfaceView);
        isPreview = true;
        if (isPublish) {
            mAlivcLivePusher.startPush(mUrl);
        }
    }

    /**
     * 预览开始后才推流，未预览时先记下地址
     */
    public void publish(String url) {
        mUrl = url;
        isPublish = true;
        if (isPreview) {
            mAlivcLivePusher.startPush(url);
        }
    }

    public void stopPublish() {
        // stopPush is called only when both flags are set, the one state in which a push was
        // started.
        if (isPublish && isPreview) {
            mAlivcLivePusher.stopPush();
        }
        if (isPreview) {
            mAlivcLivePusher.stopPreview();
        }
        isPublish = false;
        isPreview = false;
    }

    public boolean isPusblish() {
        return isPublish;
    }

    public void setMute(boolean mute) {
        mAlivcLivePusher.setMute(mute);
    }

    public void onDestory() {
        if (mAlivcLivePusher != null) {
            // stopPublish runs while the pusher still exists. The field is then nulled, so a
            // second call does nothing.
            stopPublish();
            mAlivcLivePusher.destroy();
            mAlivcLivePusher = null;
        }
    }

    public static interface SongProgressListener{
        public void onProgress(long progress, long total);
    }
}
