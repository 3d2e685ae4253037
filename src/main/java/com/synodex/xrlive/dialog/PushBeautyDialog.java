/*
 * Shows three sliders from 0 to 100 for white, buffing and ruddy. The values are static, so they
 * outlive the dialog and are restored on each initView. A slider change is stored and sent to the
 * pusher only when the user moved it and a pusher is set. With beauty off, the bars are disabled
 * and a notice shows.
 */
package com.synodex.xrlive.dialog;

import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.alivc.live.pusher.AlivcLivePusher;
import com.synodex.xrlive.R;

/**
 * 美颜参数：美白、磨皮、红润，直接设置到推流器；美颜关闭时不可调。数值在本次运行内保留。
 */
public class PushBeautyDialog extends BaseDialog implements SeekBar.OnSeekBarChangeListener {

    /**
     * Shared by all instances; each starts at 50 when the process starts.
     */
    private static int white = 50;
    private static int buffing = 50;
    private static int ruddy = 50;

    private boolean beautyOn;
    private AlivcLivePusher mAlivcLivePusher;

    /**
     * Use this rather than the constructor alone, which leaves beautyOn false and so disables the
     * bars.
     */
    public static PushBeautyDialog newInstance(boolean beautyOn) {
        PushBeautyDialog dialog = new PushBeautyDialog();
        dialog.beautyOn = beautyOn;
        return dialog;
    }

    public void setAlivcLivePusher(AlivcLivePusher alivcLivePusher) {
        mAlivcLivePusher = alivcLivePusher;
    }

    public PushBeautyDialog() {
        setLayoutID(R.layout.dialog_push_beauty);
    }

    @Override
    public void initView() {
        initBar(view.findViewById(R.id.seek_beauty_white), white);
        initBar(view.findViewById(R.id.seek_beauty_buffing), buffing);
        initBar(view.findViewById(R.id.seek_beauty_ruddy), ruddy);
        view.findViewById(R.id.tv_beauty_off).setVisibility(beautyOn ? View.GONE : View.VISIBLE);
    }

    private void initBar(View view, int value) {
        // Each id passed in must be a SeekBar in the layout, or this cast throws.
        SeekBar bar = (SeekBar) view;
        bar.setMax(100);
        bar.setProgress(value);
        bar.setEnabled(beautyOn);
        bar.setOnSeekBarChangeListener(this);
    }

    @Override
    protected int windowHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress in initBar also reaches here with fromUser false; returning keeps restored
        // values from being sent again. Without a pusher, a user move isn't stored either.
        if (!fromUser || mAlivcLivePusher == null) {
            return;
        }
        try {
            // The three bars share one listener and are told apart by id.
            switch (seekBar.getId()) {
                case R.id.seek_beauty_white:
                    white = progress;
                    mAlivcLivePusher.setBeautyWhite(progress);
                    break;
                case R.id.seek_beauty_buffing:
                    buffing = progress;
                    mAlivcLivePusher.setBeautyBuffing(progress);
                    break;
                case R.id.seek_beauty_ruddy:
                    ruddy = progress;
                    mAlivcLivePusher.setBeautyRuddy(progress);
                    break;
            }
        } catch (IllegalStateException e) {
            // When the pusher refuses the call, the value stays stored but isn't applied.
            e.printStackTrace();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
