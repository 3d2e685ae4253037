/*
 * Base full-screen dialog fragment. A subclass sets a layout id; onCreateView then inflates it on
 * a transparent window, optionally wires a back button and title header, and calls the initView
 * hook. onCreate applies a frameless style, and onStart stretches the window over the whole screen
 * with no dimming.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.synodex.xrlive.R;

public class BaseFragmentDialog extends DialogFragment {
    public View view;
    private int layoutid;

    protected ImageView mBackBtn;
    protected TextView mTitleTxt;
    protected ImageView mRightBtn;

    public boolean flag=true;

    /**
     * Must be called before onCreateView runs, because inflation uses this id. BindMobile calls it
     * from its constructor.
     */
    public void setLayoutID(int lid){
        layoutid=lid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view = inflater.inflate(layoutid, container, false);
        // When flag is true, the layout must contain back and title views. The back view only
        // dismisses the dialog.
        if(flag){
            mBackBtn= view.findViewById(R.id.back);
            mTitleTxt=view.findViewById(R.id.title);

            mBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
        initView();
        return view;
    }

    /**
     * Both setTitle overloads use the title view found in onCreateView, so they work only after
     * inflation and only with flag true. BindMobile calls one from initView.
     */
    public void setTitle(int r){
        mTitleTxt.setText(r);
    }

    public void setTitle(String s){
        mTitleTxt.setText(s);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.MyDialog);

    }

    protected void initView() {

    }

    /**
     * Sets left gravity, the charge animation and zero decor padding. Width and height are set to
     * match the parent, and dimAmount 0 leaves the content behind undarkened.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.LEFT);
        window.setWindowAnimations(R.style.dialog_charge_show);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.dimAmount=0.0f;
        window.setAttributes(lp);
    }


}
