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

import androidx.fragment.app.DialogFragment;

import com.synodex.xrlive.R;

/**
 * Undimmed room dialog base: the layout sits at the bottom over a transparent background, full width
 * and as high as windowHeight() (the whole window unless a subclass says otherwise); subclasses set
 * the layout id before the dialog is shown.
 */
public abstract class BaseDialog extends DialogFragment {
    public View view;
    /**
     * Must be set before onCreateView runs, which every subclass does in its constructor.
     */
    private int layoutid;

    public void setLayoutID(int lid){
        layoutid=lid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.MyDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Transparent window background, so only the inflated layout draws.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view = inflater.inflate(layoutid, container, false);
        // Runs after view is assigned, so subclasses can look up their children through it.
        initView();
        return view;
    }

    public abstract void initView();

    protected int windowHeight() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_down_show);
        // Without clearing the decor padding, a MATCH_PARENT width would not reach the screen
        // edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Applied on every start, so a subclass's windowHeight() is read again each time the
        // dialog becomes visible.
        lp.height = windowHeight();
        // Zero dim leaves the room behind fully visible.
        lp.dimAmount=0.0f;
        window.setAttributes(lp);
    }
}
