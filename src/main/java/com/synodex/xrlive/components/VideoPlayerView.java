/*
 * Wraps one media player in a tile that plays a live stream URL, can switch to a second (lian)
 * stream, and also holds the surface shown while the local user publishes. player() resets and
 * prepares the single player built in initView(), and the prepared listener then starts it and
 * shows the surface. stopPlayer(), stopPublish() and noneStopPlay() return the tile to its tip
 * layout and cancel the shared count-down Timer. currentPlayer records which of the two URLs is
 * loaded; onClick, changeZhuVideo() and getUserinfo() read it. The timer thread decrements
 * videoTime and posts message 1 to mHandler, which writes the formatted time into the label.
 */
package com.synodex.xrlive.components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alivc.live.pusher.AlivcLivePusher;
import com.synodex.xrlive.R;
import com.synodex.xrlive.data.UserinfoData;
import com.synodex.xrlive.utils.DateUtil;
import com.synodex.xrlive.utils.MyAudioTrack;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to its own close, laba and qiehuan buttons and to touches on the inflated layout; the
 * same player instance serves every URL shown in this tile.
 */
public class VideoPlayerView extends RelativeLayout implements View.OnClickListener,View.OnTouchListener {

    private static final String TAG = "player";
    /**
     * Number shown in mMicoNumberTxt; only setVideoIndex() updates the label, so assigning the
     * public field directly leaves the text unchanged.
     */
    public int videoIndex=1;

    private SurfaceView mSurfaceView;
    private RelativeLayout mVideoTipLayout;
    private KSYMediaPlayer mVideoView;
    private RelativeLayout mBaseView;
    private ImageView mMicoIcon;
    private ImageView mLabaBtn;
    private TextView mMicoNumberTxt;
    private ProgressBar mVolumeProgressBar;
    private TextView mVideoTime;
    private TextView mNicknameTxt;
    private ImageView mQiehuanVideoBtn;
    private ProgressBar mVideoProgressBarLoading;


    /**
     * Main stream URL, kept so error retry, info reload and switching back from the lian stream
     * can reuse it.
     */
    private String videourl="";

    public DisplayMetrics outMetrics;
    public UserinfoData userinfoData;
    /**
     * Remaining time in seconds; -1 means no limit. setVideoTime() receives milliseconds and
     * divides by 1000 before storing.
     */
    private int videoTime=-1;

    // tick timer
    private Timer timer;
    private TimerTask timerTask;
    /**
     * True while a count-down is running, so repeated setVideoTime() calls do not schedule a
     * second task; cleared whenever the timer is cancelled.
     */
    private Boolean initTimerFlag=false;

    public UserinfoData lianUserinfoData;
    /**
     * Second stream; while it is empty the qiehuan button does nothing.
     */
    public String lianUrl="";

    private Boolean publishFlag=false;

    /**
     * Video size captured in onPrepared; until then both are 0 and size-change events are ignored.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    /**缓冲上限单位为s*/
    private float mBufferTime = 0.5f;


    public Boolean bigVideo=false;
    private boolean isSimai = false;

    private boolean isMute = false;

    /**
     * false while videourl is loaded, true while lianUrl is loaded.
     */
    private Boolean currentPlayer=false;

    private ImageView mNoVideo;

    /**
     * Only message 1 is handled; the timer thread cannot touch the TextView itself, so it posts
     * here instead.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                mVideoTime.setText(DateUtil.formatVideoTime(videoTime));
            }
            super.handleMessage(msg);
        };
    };

    private MyAudioTrack myAudioTrack;

    private RelativeLayout mSurfaceLayout;
    private SurfaceView mPushVideoSurface;

    /**
     * Prepare is asynchronous, so playback and the surface, volume bar and nickname become visible
     * only once this fires.
     */
    private IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // 5. 缓冲结束.开始播放.并关闭progressBar和速度信息
            if (mVideoView != null) {
                mVideoWidth = mVideoView.getVideoWidth();
                mVideoHeight = mVideoView.getVideoHeight();
                mVideoView.setVideoScalingMode(2);
                mVideoView.start();
                mSurfaceView.setVisibility(View.VISIBLE);

                mVolumeProgressBar.setVisibility(VISIBLE);
                mVideoProgressBarLoading.setVisibility(View.GONE);

                mNicknameTxt.setVisibility(VISIBLE);
            }
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        }
    };

    private IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // Only the buffering spinner is hidden; the surface and labels keep their state.
            mVideoProgressBarLoading.setVisibility(View.GONE);
        }
    };

    /**
     * Every branch returns false. For code 40020 the stored main URL is reloaded in accurate mode,
     * the same URL whichever stream is loaded.
     */
    private IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int msg) {
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    Log.d(TAG, "Buffering Start.");
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    Log.d(TAG, "Buffering End.");
                    break;
                case IMediaPlayer.MEDIA_INFO_RELOADED:
                    // 直播断线重连成功
                    Toast.makeText(
                            getContext(), "直播已成功重载", Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "Succeed to reload video.");
                    return false;
                case 40020:
                     if(null!=mVideoView) {
                        mVideoView.reload(videourl, false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * Example: prepared at 1280x720, the stream then reports 640x360, so both fields are refreshed
     * from the player and scaling mode 2 is applied again; equal sizes change nothing.
     */
    private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
                                       int sarNum, int sarDen) {
            if (mVideoWidth > 0 && mVideoHeight > 0) {
                if (width != mVideoWidth || height != mVideoHeight) {
                    mVideoWidth = mp.getVideoWidth();
                    mVideoHeight = mp.getVideoHeight();
                    if (mVideoView != null)
                        mVideoView.setVideoScalingMode(2);
                }
            }
        }
    };

    private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            // For code -1004 playback is restarted through player(videourl), which resets,
            // re-prepares and shows the spinner again.
            if (what == -1004) {
                // 重连
                player(videourl);
            }
            return false;
        }
    };



    @Override
    public void onClick(View view) {
        // stopPlayer() resets the player and cancels the timer before the tile is hidden.
        if(view.getId()==R.id.video_close_btn){
            stopPlayer();
            this.setVisibility(View.INVISIBLE);
            userinfoData = null;
        }else if(view.getId()==R.id.laba_icon){
            if(null!=mVideoView){
                if(!isMute) {
                    mVideoView.setPlayerMute(1);
                    mLabaBtn.setImageResource(R.drawable.laba_off);
                }else{
                    mVideoView.setPlayerMute(0);
                    mLabaBtn.setImageResource(R.drawable.laba_on);
                }
                // The flag flips only when a player exists, so it stays in step with the icon.
                isMute=!isMute;
            }
        }else if(view.getId()==R.id.btn_video_qiehuan){
            if(lianUrl.isEmpty()){
                return;
            }
            // The player must be stopped and reset before a new data source can be set; the
            // surface stays hidden until onPrepared shows it.
            checkMainTrack();
            if(!currentPlayer) {
                try {
                    mVideoView.setDataSource(lianUrl);
                    mVideoView.prepareAsync();
                } catch (IOException ex) {
                }

                // Requires lianUserinfoData here, and userinfoData on the way back; a null one
                // throws after the source is already set.
                setNickname(lianUserinfoData.name);
                currentPlayer = true;
            }else{
                try {
                    mVideoView.setDataSource(videourl);
                    mVideoView.prepareAsync();
                } catch (IOException ex) {
                }
                setNickname(userinfoData.name);
                currentPlayer = false;
            }
        }
    }

    /**
     * Stops and resets the player, hides the surface, and reapplies the screen-on flag, buffer
     * limit, timeouts and scaling mode, as player() also does after its reset.
     */
    private void checkMainTrack(){
        if(null!=mVideoView) {
            if(mVideoView.isPlaying()){
                mVideoView.stop();
            }
            if(null!=mVideoView){
                mVideoView.reset();
            }
            mSurfaceView.setVisibility(GONE);

            mVideoView.setScreenOnWhilePlaying(true);
            mVideoView.setBufferTimeMax(mBufferTime);
            mVideoView.setTimeout(50, 100);
            mVideoView.setVideoScalingMode(2);
        }
    }

    /**
     * Turns on drag mode in onTouch; the argument only decides whether the close button is shown,
     * and the field becomes true either way.
     */
    public void isSimai(boolean isSimai){
        if(!isSimai) {
            mCloseBtn.setVisibility(View.VISIBLE);
        }
        mVideoTime.setVisibility(INVISIBLE);
        this.isSimai = true;
    }

    private int startX=0;
    private int startY=0;

    /**
     * Each ACTION_DOWN toggles the laba icon whether or not drag mode is on. Raw screen
     * coordinates are used so moving the view does not shift the deltas, and start is updated on
     * each move so every delta is incremental. Example: down at (100,200), move to (130,190), left
     * 10 and top 50 give margins 40 and 40.
     */
    @Override
    public boolean onTouch(View view, MotionEvent ev) {
         if(ev.getAction() == MotionEvent.ACTION_DOWN){
            displayLaba();
        }
        if (!isSimai) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = (int)ev.getRawX();
                startY= (int)ev.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                int newX = (int) ev.getRawX();
                int newY = (int) ev.getRawY();

                int dX = newX - startX;
                int dY = newY - startY;

                int l = getLeft() ;
                int t = getTop() ;

                // The cast expects the parent to be a RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.getLayoutParams();
                params.leftMargin = dX + l;
                params.topMargin = dY + t;
                this.setLayoutParams(params);

                startX = newX;
                startY = newY;
                break;

            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void displayLaba(){
        if(mLabaBtn.getVisibility()==VISIBLE){
            mLabaBtn.setVisibility(View.GONE);
        }else{
            mLabaBtn.setVisibility(VISIBLE);
        }
    }

    /**
     * Inflates the layout and sets mView before initView(), which looks up every child through it.
     */
    public VideoPlayerView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.video_payer_view_layout, null);
        addView(view);
        mView = view;
        initView();
    }

    private Boolean stopFlag=false;

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.video_payer_view_layout, null);
        addView(view);
        mView = view;
        initView();
    }

    private ImageView mCloseBtn;


    public void setVolume(int volume){
        mVolumeProgressBar.setProgress(volume);
    }

    public SurfaceView getSurfaceView(){
        return mPushVideoSurface;
    }

    public SurfaceView getPlayerSurfaceView(){
        return mSurfaceView;
    }

    private View mView;

    /**
     * Binds child views, attaches the surface callback, builds the player once with its listeners,
     * buffer limit and timeouts, and registers click and touch listeners.
     */
    private void initView(){
        mBaseView = (RelativeLayout)mView.findViewById(R.id.base_view);
        mMicoIcon = (ImageView)mView.findViewById(R.id.mico_icon);
        mLabaBtn = (ImageView)mView.findViewById(R.id.laba_icon);
        mSurfaceView = (SurfaceView)mView.findViewById(R.id.video_view);
        mMicoNumberTxt=(TextView)mView.findViewById(R.id.micnumber_tv);
        mVideoTipLayout = (RelativeLayout)mView.findViewById(R.id.video_tip_layout);
        mVolumeProgressBar = (ProgressBar)mView.findViewById(R.id.progressBar1);
        mVideoTime = (TextView)mView.findViewById(R.id.video_time_tv);
        mNicknameTxt=(TextView)mView.findViewById(R.id.tv_nickname);
        mVideoProgressBarLoading = (ProgressBar)mView.findViewById(R.id.video_buffer_progress);
        mSurfaceLayout = (RelativeLayout)mView.findViewById(R.id.surface_layout) ;
        mPushVideoSurface =(SurfaceView)mView.findViewById(R.id.push_video_view);
        mNoVideo = (ImageView)mView.findViewById(R.id.novideo_view);
        mLabaBtn.setOnClickListener(this);
        // The display is attached when the surface is created and detached when it is destroyed,
        // so the player never draws to a dead surface.
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                surfaceHolder.setKeepScreenOn(true);
                if (mVideoView != null)
                    mVideoView.setDisplay(surfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
                Log.d(TAG, "onSurfaceChanged is valid ? " + surfaceHolder.getSurface().isValid());
                if (mVideoView != null && mVideoView.isPlaying()) {
                    mVideoView.setVideoScalingMode(2);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                if (mVideoView != null) {
                    mVideoView.setDisplay(null);
                }
            }
        });


        // After destroy() sets the player to null nothing rebuilds it, so later player() calls
        // only update the views.
        if (mVideoView == null) {
            mVideoView = new KSYMediaPlayer.Builder(getContext()).build();

            // 2. 注册事件监听函数.监听时间和错误信息.扩展信息等

            mVideoView.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
            mVideoView.setOnCompletionListener(mOnCompletionListener);
            mVideoView.setOnPreparedListener(mOnPreparedListener);
            mVideoView.setOnInfoListener(mOnInfoListener);
            mVideoView.setOnVideoSizeChangedListener(mOnVideoSizeChangeListener);
            mVideoView.setOnErrorListener(mOnErrorListener);

            // 3. 设置缓冲上限/连接超时/读取超时
            mVideoView.setBufferTimeMax(mBufferTime);
            mVideoView.setTimeout(50, 100);

            mVideoView.setScreenOnWhilePlaying(true);
        }
        mCloseBtn =(ImageView)mView.findViewById(R.id.video_close_btn);
        mCloseBtn.setOnClickListener(this);
        mView.setOnTouchListener(this);
        mQiehuanVideoBtn =(ImageView)mView.findViewById(R.id.btn_video_qiehuan);
        mQiehuanVideoBtn.setOnClickListener(this);
    }

    public void setNickname(String nickname){
        mNicknameTxt.setText(nickname);
    }

    /**
     * Shows the no-video image and time label and hides the tip layout without touching the player
     * or timer.
     */
    public void nonePlay(){
        mVideoTipLayout.setVisibility(GONE);
        mNicknameTxt.setVisibility(VISIBLE);
        stopFlag=false;
        mNoVideo.setVisibility(VISIBLE);
        mVideoTime.setVisibility(VISIBLE);
        currentPlayer=false;
    }

    public void noneStopPlay(){
        mVideoTipLayout.setVisibility(View.VISIBLE);
        mNicknameTxt.setVisibility(View.GONE);
        stopFlag=true;
        mNoVideo.setVisibility(GONE);
        mVideoTime.setVisibility(GONE);
        userinfoData=null;
        // timer and timerTask are always assigned and cleared together, so a non-null timer
        // implies a non-null task.
        if(timer!=null) {
            timer.cancel();
            timer.purge();
            timer = null;
            timerTask.cancel();
            timerTask = null;
        }
        initTimerFlag=false;
        currentPlayer=false;
    }

    /**
     * Stores the URL as the main stream, resets the player and starts an asynchronous prepare;
     * onPrepared completes the start. An empty or bad URL leaves the spinner showing, because the
     * IOException is ignored.
     */
    public void player(String url) {
        videourl = url;
        mVideoTipLayout.setVisibility(GONE);
        mVideoProgressBarLoading.setVisibility(VISIBLE);
        stopFlag=false;
        // A prepare failure is swallowed, so the loading spinner stays up until a later prepare
        // succeeds. The source can only be set on a reset player.
        if (null != mVideoView) {
            mVideoView.reset();

            mVideoView.setScreenOnWhilePlaying(true);
            mVideoView.setBufferTimeMax(mBufferTime);
            mVideoView.setTimeout(50, 100);
            mVideoView.setVideoScalingMode(2);
            try {
                mVideoView.setDataSource(videourl);
                mVideoView.prepareAsync();
            } catch (IOException ex) {
            }
        }
        currentPlayer=false;
        mVideoTime.setVisibility(VISIBLE);
        mNicknameTxt.setVisibility(VISIBLE);
        // A fresh main stream always starts on videourl, so the switch button is hidden until the
        // caller shows it again.
        displayQiehuan(false);
    }

    /**
     * Only stored; nothing shown here reads the pusher.
     */
    public void setmAlivcLivePusher(AlivcLivePusher mAlivcLivePusher) {
        this.mAlivcLivePusher = mAlivcLivePusher;
    }
    private AlivcLivePusher mAlivcLivePusher;

    public void resume() {


    }

    /**
     * Releases the player and cancels the timer; after this the view cannot play again.
     */
    public void destroy() {
            // 5. 释放播放资源
            if (null != mVideoView) {
                mVideoView.release();
                mVideoView = null;
            }
            if(timer!=null) {
                timer.cancel();
                timer.purge();
                timer = null;
                timerTask.cancel();
                timerTask = null;
            }
    }

    /**
     * The mic icon's visibility is the only record of this state, and getJinyin() reads it back.
     */
    public void setJinYin(Boolean show){
        mMicoIcon.setVisibility(show?VISIBLE:GONE);
    }

    public Boolean getJinyin(){
        return mMicoIcon.getVisibility()==VISIBLE;
    }

    /**
     * Example: 90000 ms gives 90 s; the first tick runs at once and shows 89, the label reaches 0
     * after 90 ticks, and the next tick drops to -1 and stops the timer. A value of -1 shows the
     * wuxian string and clears initTimerFlag.
     */
    public void setVideoTime(int time){
        this.videoTime = time;
        if(time==-1){
            mVideoTime.setText(R.string.wuxian);
            initTimerFlag=false;
        }else {
            this.videoTime=time/1000;
            if(!initTimerFlag) {
                initTimerFlag = true;
                if (timer == null) {
                    timer = new Timer();
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the Timer's own thread, which is why the label update goes
                            // through mHandler.
                            videoTime--;
                            if (videoTime < 0) {
                                timer.cancel();
                                timer.purge();
                                timer = null;
                                timerTask.cancel();
                                timerTask = null;
                                initTimerFlag = false;
                            } else {
                                mHandler.sendEmptyMessage(1);
                            }
                        }
                    };
                    // With a delay of 0 the first tick comes at once, so the label first shows the
                    // value minus one second. A timer that already runs counts on from the new time.
                    timer.schedule(timerTask, 0, 1000);
                }
            }
        }
    }


    /**
     * Switches the tile to the publish surface: the volume bar is hidden and the count-down may be
     * restarted by the next setVideoTime() call.
     */
    public void startPublish(){
        mVideoTipLayout.setVisibility(GONE);
        mPushVideoSurface.setVisibility(VISIBLE);
        mVolumeProgressBar.setVisibility(GONE);
        mNicknameTxt.setVisibility(VISIBLE);
        initTimerFlag=false;
        stopFlag=false;
        publishFlag=true;
        mVideoTime.setVisibility(VISIBLE);
          currentPlayer=false;
        displayQiehuan(false);
    }

    /**
     * Only acts while the lian stream is loaded; it reloads videourl and restores the main
     * nickname, so userinfoData must be set.
     */
    public void changeZhuVideo(){
        if(currentPlayer){
            checkMainTrack();
            try {
                mVideoView.setDataSource(videourl);
                mVideoView.prepareAsync();
            } catch (IOException ex) {
            }
            setNickname(userinfoData.name);
            currentPlayer = false;
        }
    }

    /**
     * Full teardown: stops and resets the player, hides every playback view, clears the user,
     * cancels the timer and resets all mode flags, leaving the tip layout shown.
     */
    public void stopPlayer(){
        // 停止并重置播放器
        if (null != mVideoView) {
            if(mVideoView.isPlaying()){
                mVideoView.stop();
            }
            if(null!=mVideoView){
                mVideoView.reset();
            }
        }
        mNoVideo.setVisibility(GONE);
        mSurfaceView.setVisibility(View.GONE);
        stopFlag=true;
        mVideoTipLayout.setVisibility(View.VISIBLE);
        mPushVideoSurface.setVisibility(GONE);
        mVolumeProgressBar.setVisibility(GONE);
        mNicknameTxt.setVisibility(GONE);
        mVideoProgressBarLoading.setVisibility(GONE);
        userinfoData=null;

        if(timer!=null) {
            timer.cancel();
            timer.purge();
            timer = null;
            timerTask.cancel();
            timerTask = null;
        }
        initTimerFlag=false;
        publishFlag=false;
        mVideoTime.setVisibility(GONE);
        currentPlayer=false;
        displayQiehuan(false);
    }

    public void displayQiehuan(Boolean visible){
        mQiehuanVideoBtn.setVisibility(visible?VISIBLE:GONE);
    }


    public Boolean isPublishFlag(){
        return publishFlag;
    }

    /**
     * Like stopPlayer() but leaves the player, the player surface and currentPlayer unchanged,
     * ending only the publish display and the count-down.
     */
    public void stopPublish(){
        stopFlag=true;

        mVideoTipLayout.setVisibility(View.VISIBLE);
        mPushVideoSurface.setVisibility(GONE);
        mVolumeProgressBar.setVisibility(GONE);
        mNicknameTxt.setVisibility(GONE);
        mVideoProgressBarLoading.setVisibility(GONE);
        userinfoData=null;

        if(timer!=null) {
            timer.cancel();
            timer.purge();
            timer = null;
            timerTask.cancel();
            timerTask = null;
        }
        initTimerFlag=false;
        publishFlag=false;
        mVideoTime.setVisibility(GONE);
         displayQiehuan(false);
    }

    /**
     * Updates the field and the label together.
     */
    public void setVideoIndex(int videoIndex){
        this.videoIndex=videoIndex;
        mMicoNumberTxt.setText((""+this.videoIndex));
    }

    public void createSurfaceView(){
    }

    /**
     * Returns the lian user only while that stream is loaded and its data is set, otherwise the
     * main user, which may be null after any stop.
     */
    public UserinfoData getUserinfo(){
        if(currentPlayer&&lianUserinfoData!=null){
            return lianUserinfoData;
        }
        return userinfoData;
    }

}
