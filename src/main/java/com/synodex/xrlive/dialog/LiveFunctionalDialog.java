/*
 * Builds a full-width panel at the bottom of the screen that doesn't dim what lies behind it.
 * onCreate wires every button to onClick. onClick flips the selected state of mute, mirror and
 * beauty itself, closes the panel for buttons that open another window, and then passes the view
 * to the caller's listener. The flash button is flipped only through setFlashBtnStatus. reset,
 * setIsSupportFlag and setFlashBtnStatus leave the views alone until onCreate has found them; the
 * flash support flag is kept and applied when they exist.
 */
package com.synodex.xrlive.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.synodex.xrlive.R;
import com.synodex.xrlive.utils.SharedPreferenceUtils;

/**
 * 推流控制面板：红包、静音、切换摄像头、镜像、闪光灯、美颜、伴奏、美颜设置。
 * 点击都交给调用方的监听处理；静音、镜像、美颜按钮先翻转自己的选中状态，闪光灯由调用方用setFlashBtnStatus翻转。
 */
public class LiveFunctionalDialog extends Dialog implements View.OnClickListener {

    /**
     * show() displays "ID:" plus this value, so set it before each show.
     */
    public String showid = "";
    private View.OnClickListener mOnClickListener;
    protected View mLiveTitleBtn, mMuteBtn, mCameraBtn, mMirrorBtn, mFlashBtn, mBeautyBtn, mSingBtn, mSetBeautyBtn;
    private TextView mShowidTxt;
    /**
     * Kept so a value set before onCreate is applied to the button once it exists.
     */
    private boolean isSupportFlash = true;

    public LiveFunctionalDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_live_functional);
        setCanceledOnTouchOutside(true);
        mShowidTxt = findViewById(R.id.tv_functional_showid);
        mLiveTitleBtn = findViewById(R.id.btn_live_title);
        mMuteBtn = findViewById(R.id.btn_mute_switch);
        mCameraBtn = findViewById(R.id.btn_cameraswitch);
        mMirrorBtn = findViewById(R.id.btn_mirror);
        mFlashBtn = findViewById(R.id.btn_flash);
        mBeautyBtn = findViewById(R.id.btn_beauty);
        mSingBtn = findViewById(R.id.btn_sing);
        mSetBeautyBtn = findViewById(R.id.btn_setbeauty);
        View[] buttons = {mLiveTitleBtn, mMuteBtn, mCameraBtn, mMirrorBtn, mFlashBtn, mBeautyBtn, mSingBtn, mSetBeautyBtn};
        for (View button : buttons) {
            button.setOnClickListener(this);
        }
        // The beauty button starts from the saved preference; reset never touches it.
        mBeautyBtn.setSelected(SharedPreferenceUtils.isBeautyOn(getContext()));
        mFlashBtn.setEnabled(isSupportFlash);
        // Mute, mirror and flash start unselected when the panel is created (subclasses may
        // override reset).
        reset();

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_down_show);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // A dim amount of 0 leaves the video behind the panel at full brightness.
        lp.dimAmount = 0f;
        window.setAttributes(lp);
    }

    @Override
    public void show() {
        super.show();
        // Set after super.show(), because a Dialog runs onCreate, which finds this text view,
        // during its first show.
        mShowidTxt.setText("ID:" + showid);
    }

    /**
     * 主播端：选中表示已静音，开播时未选中，镜像、闪光灯关闭
     */
    public void reset() {
        // The views exist only after onCreate, so a call before the first show does nothing.
        if (mMuteBtn == null) {
            return;
        }
        mMuteBtn.setSelected(false);
        mMirrorBtn.setSelected(false);
        mFlashBtn.setSelected(false);
    }

    /**
     * 当前摄像头是否支持闪光灯，不支持时按钮不可点并熄灭
     */
    public void setIsSupportFlag(boolean support) {
        isSupportFlash = support;
        if (mFlashBtn != null) {
            mFlashBtn.setEnabled(support);
            if (!support) {
                // An unsupported camera can't leave the flash shown as on.
                mFlashBtn.setSelected(false);
            }
        }
    }

    /**
     * onClick never changes the flash button, so the caller flips it with this after it has
     * handled the tap.
     */
    public void setFlashBtnStatus() {
        if (mFlashBtn != null) {
            mFlashBtn.setSelected(!mFlashBtn.isSelected());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_mute_switch || id == R.id.btn_mirror || id == R.id.btn_beauty) {
            // Flipped before the listener runs, so the listener reads the new state; for example,
            // an unselected mute button is already selected when the listener sees it.
            view.setSelected(!view.isSelected());
        }
        // 打开其他窗口的按钮先关闭面板
        if (id == R.id.btn_live_title || id == R.id.btn_sing || id == R.id.btn_setbeauty) {
            dismiss();
        }
        // For the window-opening buttons this runs after dismiss().
        if (mOnClickListener != null) {
            mOnClickListener.onClick(view);
        }
    }
}
