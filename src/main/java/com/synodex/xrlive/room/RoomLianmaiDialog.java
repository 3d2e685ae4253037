package com.synodex.xrlive.room;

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
 * 连麦菜单：不在麦上时可排公麦、上私麦(1号/2号)，在麦上时只能放麦，点击交给房间的onClick处理
 */
public class RoomLianmaiDialog extends DialogFragment implements View.OnClickListener {

    private View view;
    private View.OnClickListener mOnClickListener;
    private int selectItem = 1;

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * 1 排麦菜单，2 放麦菜单
     */
    public void displayMenu(int selectItem) {
        this.selectItem = selectItem;
        if (view != null) {
            int paimai = selectItem == 1 ? View.VISIBLE : View.GONE;
            view.findViewById(R.id.btn_gongmai).setVisibility(paimai);
            view.findViewById(R.id.btn_querenmai).setVisibility(paimai);
            view.findViewById(R.id.btn_vipmai).setVisibility(paimai);
            view.findViewById(R.id.btn_fangmai).setVisibility(selectItem == 2 ? View.VISIBLE : View.GONE);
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
        view = inflater.inflate(R.layout.dialog_room_lianmai, container, false);
        int[] ids = {R.id.btn_gongmai, R.id.btn_querenmai, R.id.btn_vipmai, R.id.btn_fangmai};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
        displayMenu(selectItem);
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
