// Stand-in for the Alivc live pusher SDK (not served by any registry): a camera/stream-pusher device that keeps preview, push, camera, audio and background-music state; captures and sends nothing.
package com.alivc.live.pusher;

import android.content.Context;
import android.view.SurfaceView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class AlivcLivePusher {
    // Nothing is decoded: a track's length is taken from its byte size at 128 kbit/s (16 bytes a millisecond).
    private static final long BYTES_PER_MS = 16;

    public interface OnBGMProgressListener {
        void onProgress(long progress, long duration);
    }

    private Context context;
    private SurfaceView previewView;
    private String pushUrl;
    private boolean pushing;
    private boolean frontCamera = true;
    private boolean flashOn;
    private boolean pushMirror;
    private boolean beautyOn;
    private int beautyWhite, beautyBuffing, beautyRuddy;
    private boolean mute;
    private boolean audioDenoise;
    private int captureVolume = 50;
    private OnBGMProgressListener bgmListener;
    private String bgmPath;
    private volatile boolean bgmLoop = true;
    private volatile boolean bgmPaused;
    private boolean bgmEarsBack;
    private int bgmVolume = 50;
    private volatile Thread bgmThread;

    public void init(Context context) {
        this.context = context;
    }

    public void destroy() {
        stopBGMAsync();
        pushing = false;
        previewView = null;
        context = null;
    }

    public void startPreview(SurfaceView view) {
        checkInit();
        previewView = view;
    }

    public void stopPreview() {
        previewView = null;
    }

    public void startPush(String url) {
        if (previewView == null) {
            throw new IllegalStateException("startPush before startPreview");
        }
        pushUrl = url;
        pushing = true;
    }

    public void stopPush() {
        pushing = false;
    }

    public boolean isPushing() {
        return pushing;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public void switchCamera() {
        checkInit();
        frontCamera = !frontCamera;
        if (frontCamera) {
            flashOn = false;
        }
    }

    // Only the back camera has a flash.
    public boolean isCameraSupportFlash() {
        return !frontCamera;
    }

    public void setFlash(boolean on) {
        flashOn = on && isCameraSupportFlash();
    }

    public void setPushMirror(boolean mirror) {
        pushMirror = mirror;
    }

    public void setBeautyOn(boolean on) {
        beautyOn = on;
    }

    public void setBeautyWhite(int value) {
        beautyWhite = value;
    }

    public void setBeautyBuffing(int value) {
        beautyBuffing = value;
    }

    public void setBeautyRuddy(int value) {
        beautyRuddy = value;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setAudioDenoise(boolean on) {
        audioDenoise = on;
    }

    public void setCaptureVolume(int volume) {
        captureVolume = volume;
    }

    public void setOnBGMProgressListener(OnBGMProgressListener listener) {
        bgmListener = listener;
    }

    // Plays the track in the background: progress is reported about once a second from a worker thread.
    public synchronized void startBGMAsync(final String path) {
        checkInit();
        stopBGMAsync();
        bgmPath = path;
        bgmPaused = false;
        bgmThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long duration = trackLength(path) / BYTES_PER_MS;
                long progress = 0;
                while (duration > 0 && bgmThread == Thread.currentThread()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (bgmPaused || bgmThread != Thread.currentThread()) {
                        continue;
                    }
                    progress = Math.min(progress + 1000, duration);
                    if (bgmListener != null) {
                        bgmListener.onProgress(progress, duration);
                    }
                    if (progress >= duration) {
                        if (!bgmLoop) {
                            break;
                        }
                        progress = 0;
                    }
                }
            }
        }, "bgm");
        bgmThread.setDaemon(true);
        bgmThread.start();
    }

    public synchronized void stopBGMAsync() {
        if (bgmThread != null) {
            bgmThread.interrupt();
            bgmThread = null;
        }
        bgmPath = null;
    }

    public void pauseBGM() {
        bgmPaused = true;
    }

    public void resumeBGM() {
        bgmPaused = false;
    }

    public void setBGMLoop(boolean loop) {
        bgmLoop = loop;
    }

    public void setBGMEarsBack(boolean on) {
        bgmEarsBack = on;
    }

    public void setBGMVolume(int volume) {
        bgmVolume = volume;
    }

    private void checkInit() {
        if (context == null) {
            throw new IllegalStateException("AlivcLivePusher is not initialised");
        }
    }

    // Byte size of a local file or, for a URL, its Content-Length; 0 when unknown.
    private static long trackLength(String path) {
        if (path == null) {
            return 0;
        }
        if (!path.startsWith("http")) {
            return new File(path).length();
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
            conn.setRequestMethod("HEAD");
            long length = conn.getContentLengthLong();
            conn.disconnect();
            return Math.max(length, 0);
        } catch (Exception e) {
            return 0;
        }
    }
}
