/*
 * Shows a menu where every tap first closes the menu and then forwards the tapped view to the
 * caller's listener. displayLiveSetting may be called before the view exists; the flag is kept and
 * applied in initView.
 */
package com.synodex.xrlive.dialog;

import android.view.View;
import android.view.WindowManager;

import com.synodex.xrlive.R;

/**
 * 多人房间“更多”菜单：榜单、红包记录、喇叭、清屏、包场、直播设置，点击交给房间的onClick处理
 */
public class MoreDialog extends BaseDialog implements View.OnClickListener {

    private View.OnClickListener mOnClickListener;
    /**
     * The default true keeps the settings entry hidden until told otherwise.
     */
    private boolean paimaiFlag = true;

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * paimaiFlag为false表示自己正在麦上，这时才显示直播设置
     */
    public void displayLiveSetting(boolean paimaiFlag) {
        this.paimaiFlag = paimaiFlag;
        // view is null until it is built; initView applies the stored flag then.
        if (view != null) {
            view.findViewById(R.id.iv_seting).setVisibility(paimaiFlag ? View.GONE : View.VISIBLE);
        }
    }

    public MoreDialog() {
        setLayoutID(R.layout.dialog_more_menu);
    }

    @Override
    public void initView() {
        int[] ids = {R.id.btn_bangdan, R.id.btn_hongbao, R.id.btn_laba, R.id.btn_qingping, R.id.btn_baochang, R.id.iv_seting};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
        displayLiveSetting(paimaiFlag);
    }

    @Override
    protected int windowHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onClick(View v) {
        // Closes first for every one of the six entries, then forwards the tap.
        dismiss();
        if (mOnClickListener != null) {
            mOnClickListener.onClick(v);
        }
    }
}
