/*
 * Shows a confirm sheet and reports one answer per showing to the listener: 1 for the sure button,
 * and 0 for cancel, a background tap or any other way the sheet closes. answer() and onDismiss
 * share the answered flag, so whichever runs first sends the answer and the other sends nothing.
 * initView clears the flag, so a sheet that is built again can answer again.
 */
package com.synodex.xrlive.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.synodex.xrlive.R;
import com.synodex.xrlive.net.LivePublisher;

/**
 * Join-the-mic sheet: asks to confirm; the answer goes to the caller, 1 to join, 0 to give up.
 * The caller's publisher is kept for it; the caller itself starts the preview and the push.
 */
public class LianmaiDialog extends BaseDialog implements View.OnClickListener{

    private RelativeLayout mRootView;
    private Button mSureBtn;
    private Button mCancelBtn;

    private LivePublisher mLivePublisher;
    private LianmaiDialog.LianmaiListener lianmaiListener;
    /**
     * answer() sets this before it calls dismiss(), so the onDismiss that follows finds it true
     * and doesn't send a 0 after a 1.
     */
    private boolean answered=false;

    public interface LianmaiListener{
        void onRequest(int type);
    }

    public void setmLivePublisher(LivePublisher publisher){
        this.mLivePublisher=publisher;
    }

    public void setOnLianmaiListener(LianmaiDialog.LianmaiListener l){
        this.lianmaiListener=l;
    }

    @Override
    public void initView() {
        // Cleared on each view build, so a sheet shown again reports its new answer.
        answered=false;
        mRootView=view.findViewById(R.id.rootview);
        mSureBtn=view.findViewById(R.id.btn_sure);
        mCancelBtn=view.findViewById(R.id.btn_cancel);
        mRootView.setOnClickListener(this);
        mSureBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_sure:
                answer(1);
                break;
            // A tap on the background outside the buttons counts as giving up.
            case R.id.rootview:
            case R.id.btn_cancel:
                answer(0);
                break;
            default:
                break;
        }
    }

    private void answer(int type){
        if(!answered){
            answered=true;
            if(lianmaiListener!=null){
                lianmaiListener.onRequest(type);
            }
        }
        // Dismisses even when an answer was already sent, so a repeated tap still closes the
        // sheet.
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closing the sheet any other way counts as giving up.
        if(!answered){
            answered=true;
            if(lianmaiListener!=null){
                lianmaiListener.onRequest(0);
            }
        }
    }
}
