package com.synodex.xrlive.components;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.synodex.xrlive.R;

/**
 * Bottom sheet of admin actions on one user: block their messages, mute, kick, set or remove admin.
 * Set userid, toisadmin and the two flags before show; the button texts follow them, and the owner's
 * listener reads those texts to know which way each toggle goes.
 */
public class BottomMenu implements View.OnClickListener {
    /**
     * Not read anywhere in this class.
     */
    public int userid;
    public int toisadmin;
    public boolean isXiaoxiFlag = false;
    public boolean isJinyanFlag = false;
    private PopupWindow popupWindow;
    private View.OnClickListener clickListener;
    private Button mXiaoxiBtn, mJinyanBtn, mAdminBtn;

    public BottomMenu(Activity activity, View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        View view = LayoutInflater.from(activity).inflate(R.layout.bottom_menu, null, false);
        mXiaoxiBtn = view.findViewById(R.id.jujue_xiaoxi_btn);
        mJinyanBtn = view.findViewById(R.id.jinyan_btn);
        mAdminBtn = view.findViewById(R.id.set_admin_btn);
        mXiaoxiBtn.setOnClickListener(this);
        mJinyanBtn.setOnClickListener(this);
        mAdminBtn.setOnClickListener(this);
        // The kick button's text never changes, so it is not kept in a field.
        view.findViewById(R.id.tichu_btn).setOnClickListener(this);
        view.findViewById(R.id.bottom_menu_cancel_btn).setOnClickListener(this);
        // Focusable, so the back key closes the sheet. The background drawable is set because on
        // older Android versions a PopupWindow without one may not close on outside touches.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    public void show(View anchor) {
        // With a flag true the button offers to undo that action; with it false, to apply it.
        mXiaoxiBtn.setText(isXiaoxiFlag ? R.string.allow_accept_message : R.string.reject_accept_message);
        mJinyanBtn.setText(isJinyanFlag ? R.string.bottom_menu_allow_say : R.string.stop_say);
        // toisadmin 1 is a room admin (the owner sets it to 1 after adding and 0 after removing).
        mAdminBtn.setText(toisadmin == 1 ? R.string.del_admin : R.string.bottom_menu_set_admin);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Every button closes the sheet first. Cancel is the only one not passed on to the owner's
        // listener.
        popupWindow.dismiss();
        if (v.getId() != R.id.bottom_menu_cancel_btn && clickListener != null) {
            clickListener.onClick(v);
        }
    }
}
