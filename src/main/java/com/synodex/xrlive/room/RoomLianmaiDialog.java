/*
 * Menu dialog that shows either the three join buttons or the single leave button, as chosen by
 * selectItem. On any button click it closes itself and forwards the click to one outside listener.
 */
package com.synodex.xrlive.room;

import android.view.View;
import android.view.WindowManager;

import com.synodex.xrlive.R;
import com.synodex.xrlive.dialog.BaseDialog;

/**
 * 连麦菜单：不在麦上时可排公麦、上私麦(1号/2号)，在麦上时只能放麦，点击交给房间的onClick处理
 */
public class RoomLianmaiDialog extends BaseDialog implements View.OnClickListener {

    private View.OnClickListener mOnClickListener;
    /**
     * Kept so that displayMenu can be called before the view exists; initView then applies the
     * stored choice.
     */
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
            // Any value other than 1 or 2 hides all four buttons.
            int paimai = selectItem == 1 ? View.VISIBLE : View.GONE;
            view.findViewById(R.id.btn_gongmai).setVisibility(paimai);
            view.findViewById(R.id.btn_querenmai).setVisibility(paimai);
            view.findViewById(R.id.btn_vipmai).setVisibility(paimai);
            view.findViewById(R.id.btn_fangmai).setVisibility(selectItem == 2 ? View.VISIBLE : View.GONE);
        }
    }

    public RoomLianmaiDialog() {
        setLayoutID(R.layout.dialog_room_lianmai);
    }

    @Override
    public void initView() {
        int[] ids = {R.id.btn_gongmai, R.id.btn_querenmai, R.id.btn_vipmai, R.id.btn_fangmai};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
        displayMenu(selectItem);
    }

    @Override
    protected int windowHeight() {
        // Overrides the base height so the window takes only the space the menu needs.
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is passed on as is, so the receiver can tell the buttons apart by id.
        dismiss();
        if (mOnClickListener != null) {
            mOnClickListener.onClick(v);
        }
    }
}
