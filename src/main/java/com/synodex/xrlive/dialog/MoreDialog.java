package com.synodex.xrlive.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.synodex.xrlive.R;

/**
 * 多人房间“更多”菜单：榜单、红包记录、喇叭、清屏、包场、直播设置，点击交给房间的onClick处理
 */
public class MoreDialog extends DialogFragment implements View.OnClickListener {

    private View view;
    private View.OnClickListener mOnClickListener;
    private boolean paimaiFlag = true;

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * paimaiFlag为false表示自己正在麦上，这时才显示直播设置
     */
    public void displayLiveSetting(boolean paimaiFlag) {
        this.paimaiFlag = paimaiFlag;
        if (view != null) {
            view.findViewById(R.id.iv_seting).setVisibility(paimaiFlag ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        view = inflater.inflate(R.layout.dialog_more_menu, container, false);
        int[] ids = {R.id.btn_bangdan, R.id.btn_hongbao, R.id.btn_laba, R.id.btn_qingping, R.id.btn_baochang, R.id.iv_seting};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
        displayLiveSetting(paimaiFlag);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_down_show);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0f;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (mOnClickListener != null) {
            mOnClickListener.onClick(v);
        }
    }
}
