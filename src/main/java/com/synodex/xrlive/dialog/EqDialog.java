/*
 * Bottom-anchored panel for controlling background music and microphone audio on an
 * AlivcLivePusher passed in through setAlivcLivePusher. onCreateView inflates the layout and calls
 * initView. initView paints each toggle button from its boolean field, sends clicks to onClick,
 * and attaches one shared listener to both seek bars. Each toggle reads the button's selected
 * state, sends the opposite value to the pusher, then flips the label, the selection and the field
 * together. While no pusher is set, every click and slider move returns early.
 */
package com.synodex.xrlive.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;

import com.alivc.live.pusher.AlivcLivePusher;
import com.synodex.xrlive.R;

public class EqDialog extends DialogFragment implements View.OnClickListener {

    private View view;
    private SeekBar mAccompanimentBar;
    private SeekBar mVoiceBar;
    private ImageView mCloseBtn;
    private ImageView mResetBtn;
    private Button mPuaseBtn;
    private Button mLoopBtn;
    private Button mMuteBtn;
    private Button mEarsBackBtn;
    private Button mAudioDenoiseBtn;

    /**
     * Set from outside after construction; while it is null the panel shows but changes nothing.
     */
    private AlivcLivePusher mAlivcLivePusher;
    /**
     * These flags only seed initView; at click time the button's selected state is read, not the
     * flag. Pause starts true, meaning music plays and the button offers to pause it.
     */
    private boolean isPause = true;
    private boolean isLoop = true;
    private boolean isMute = false;
    private boolean isEarsBack = false;
    private boolean isAudioDenoise = false;

    public EqDialog() {
    }

    /**
     * May be called before or after the panel is shown, because every handler reads this field
     * when its event fires.
     */
    public void setAlivcLivePusher(AlivcLivePusher alivcLivePusher) {
        mAlivcLivePusher = alivcLivePusher;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 窗口背景透明
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The root is kept in view because initView looks up every child through it, so initView
        // must run after this assignment.
        view = inflater.inflate(R.layout.live_dialog_eq, container, false);
        initView();
        return view;
    }

    protected void initView() {
        mAccompanimentBar = view.findViewById(R.id.accompany);
        mVoiceBar = view.findViewById(R.id.voice);

        mAccompanimentBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mVoiceBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

        mCloseBtn = view.findViewById(R.id.close);
        mResetBtn = view.findViewById(R.id.reset);
        mPuaseBtn = view.findViewById(R.id.pause_btn);
        mLoopBtn = view.findViewById(R.id.loop_btn);
        mMuteBtn = view.findViewById(R.id.mute_btn);
        mEarsBackBtn = view.findViewById(R.id.ears_back_btn);
        mAudioDenoiseBtn = view.findViewById(R.id.audio_denoise_btn);

        // Selection and label always come from the same flag, so a view rebuilt for this same
        // fragment instance matches the last toggled state.
        mPuaseBtn.setSelected(isPause);
        mPuaseBtn.setText(getString(isPause ? R.string.pause : R.string.resume));

        mLoopBtn.setSelected(isLoop);
        mLoopBtn.setText(getString(isLoop ? R.string.close_loop : R.string.open_loop));

        mMuteBtn.setSelected(isMute);
        mMuteBtn.setText(getString(isMute ? R.string.close_mute : R.string.open_mute));

        mEarsBackBtn.setSelected(isEarsBack);
        mEarsBackBtn.setText(getString(isEarsBack ? R.string.close_ears_back : R.string.open_ears_back));

        mAudioDenoiseBtn.setSelected(isAudioDenoise);
        mAudioDenoiseBtn.setText(getString(isAudioDenoise ? R.string.close_audio_denoise : R.string.open_audio_denoise));
        mAudioDenoiseBtn.setOnClickListener(this);

        mCloseBtn.setOnClickListener(this);
        mResetBtn.setOnClickListener(this);
        mPuaseBtn.setOnClickListener(this);
        mLoopBtn.setOnClickListener(this);
        mMuteBtn.setOnClickListener(this);
        mEarsBackBtn.setOnClickListener(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is built, which is why it is called here
        // rather than in onStart.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by this point, so sizing is done here and reapplied on every
        // start.
        Window window = getDialog().getWindow();
        // 显示在底部
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_down_show);
        // 去除边框问题
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full screen width and content height, together with the zero decor padding above, make
        // the panel span edge to edge along the bottom.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 设置背景透明度
        lp.dimAmount = 0.0f;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Returning here means even the close button does nothing while no pusher has been set.
        if (mAlivcLivePusher == null) {
            return;
        }

        try{
            switch (id) {
                case R.id.close:
                    // Closes through the fragment's own dismiss callback, passing no
                    // DialogInterface.
                    onDismiss(null);
                    break;
                case R.id.reset:
                    // Reset turns loop on and mute, ears-back and denoise off, and pushes each
                    // value to the pusher; the pause state is left as it is.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isLoop = true;
                            isMute = false;
                            isEarsBack = false;
                            isAudioDenoise = false;

                            mLoopBtn.setSelected(isLoop);
                            mLoopBtn.setText(isLoop ? getString(R.string.close_loop) : getString(R.string.open_loop));
                            mAlivcLivePusher.setBGMLoop(isLoop);

                            mMuteBtn.setSelected(isMute);
                            mMuteBtn.setText(isMute ? getString(R.string.close_mute) : getString(R.string.open_mute));
                            mAlivcLivePusher.setMute(isMute);
                            mAccompanimentBar.setEnabled(!isMute);
                            mVoiceBar.setEnabled(!isMute);

                            mEarsBackBtn.setSelected(isEarsBack);
                            mEarsBackBtn.setText(isEarsBack ? getString(R.string.close_ears_back) : getString(R.string.open_ears_back));
                            mAlivcLivePusher.setBGMEarsBack(isEarsBack);

                            mAudioDenoiseBtn.setSelected(isAudioDenoise);
                            mAudioDenoiseBtn.setText(isAudioDenoise ? getString(R.string.close_audio_denoise) : getString(R.string.open_audio_denoise));
                            mAlivcLivePusher.setAudioDenoise(isAudioDenoise);

                            // setProgress triggers onProgressChanged even though the user did not
                            // move the bar, and that listener does not check fromUser, so both
                            // volumes are sent to the pusher as 50.
                            mAccompanimentBar.setProgress(50);
                            mVoiceBar.setProgress(50);
                        }
                    });
                    break;
                case R.id.pause_btn:
                    // Selected means the music is playing. On the first click selected is true, so
                    // the label becomes resume, selection and isPause become false, and pauseBGM
                    // runs; a second click reverses this with resumeBGM. The label changes before
                    // the pusher call, so if that call throws the button stays toggled.
                    boolean pause = mPuaseBtn.isSelected();
                    mPuaseBtn.setText(pause ? getString(R.string.resume) : getString(R.string.pause));
                    mPuaseBtn.setSelected(!pause);
                    isPause = !pause;
                    if (!pause) {
                        mAlivcLivePusher.resumeBGM();
                    } else {
                        mAlivcLivePusher.pauseBGM();
                    }
                    break;
                case R.id.loop_btn:
                    boolean loop = mLoopBtn.isSelected();
                    // Here the pusher call comes first, so if it throws, the caught exception
                    // leaves the button and flag unchanged. Mute, ears-back and denoise use the
                    // same order.
                    mAlivcLivePusher.setBGMLoop(!loop);
                    mLoopBtn.setText(loop ? getString(R.string.open_loop) : getString(R.string.close_loop));
                    mLoopBtn.setSelected(!loop);
                    isLoop = !loop;
                    break;
                case R.id.mute_btn:
                    boolean mute = mMuteBtn.isSelected();
                    mAlivcLivePusher.setMute(!mute);
                    // Passing the old mute value enables the sliders only when unmuting: muting
                    // from false disables both bars.
                    mAccompanimentBar.setEnabled(mute);
                    mVoiceBar.setEnabled(mute);
                    mMuteBtn.setText(mute ? getString(R.string.open_mute) : getString(R.string.close_mute));
                    mMuteBtn.setSelected(!mute);
                    isMute = !mute;
                    break;
                case R.id.ears_back_btn:
                    boolean ears = mEarsBackBtn.isSelected();
                    mAlivcLivePusher.setBGMEarsBack(!ears);
                    mEarsBackBtn.setText(ears ? getString(R.string.open_ears_back) : getString(R.string.close_ears_back));
                    mEarsBackBtn.setSelected(!ears);
                    isEarsBack = !ears;
                    break;
                case R.id.audio_denoise_btn:
                    boolean denoise = mAudioDenoiseBtn.isSelected();
                    mAlivcLivePusher.setAudioDenoise(!denoise);
                    mAudioDenoiseBtn.setText(denoise ? getString(R.string.open_audio_denoise) : getString(R.string.close_audio_denoise));
                    mAudioDenoiseBtn.setSelected(!denoise);
                    isAudioDenoise = !denoise;
                default:
                    break;
            }
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // With no pusher the bars, like the buttons, do nothing.
            if (mAlivcLivePusher == null) {
                return;
            }
            try{

                int id = seekBar.getId();
                // Both bars share this listener, so the sender is identified by view id. Progress
                // goes to the pusher unchanged, within whatever range the layout gives each bar.
                if (mAccompanimentBar.getId() == id) {
                    mAlivcLivePusher.setBGMVolume(progress);
                } else if (mVoiceBar.getId() == id) {
                    mAlivcLivePusher.setCaptureVolume(progress);
                }

            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }catch (IllegalStateException e){
                e.printStackTrace();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

    };


}
