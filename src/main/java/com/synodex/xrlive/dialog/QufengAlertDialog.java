/*
 * Asks a yes/no question and can't be cancelled, so it closes only through its buttons. Each
 * button dismisses first and then calls onFinish or onCancel with the userid field. setContent
 * works before or after the view is built.
 */
package com.synodex.xrlive.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synodex.xrlive.R;

/**
 * Accept / refuse question about another user's request; the answer goes back with that user's id.
 */
public class QufengAlertDialog extends BaseDialog implements View.OnClickListener{

    private TextView mContentTxt;
    /**
     * Passed back unchanged; 0 if never set.
     */
    public int userid=0;
    private String content="";
    private QufengAlertDialog.OnAlertListener onAlertListener;

    public interface OnAlertListener{
        void onFinish(int userid);
        void onCancel(int userid);
    }

    public QufengAlertDialog() {
        setLayoutID(R.layout.dialog_qufeng_alert);
        setCancelable(false);
    }

    public void setContent(String content){
        this.content=content;
        // Before initView the text is only stored; initView copies it into the view.
        if(mContentTxt!=null){
            mContentTxt.setText(content);
        }
    }

    public void setOnAlertListener(QufengAlertDialog.OnAlertListener l){
        this.onAlertListener=l;
    }

    @Override
    public void initView() {
        mContentTxt=view.findViewById(R.id.tv_content);
        mContentTxt.setText(content);
        Button sure=view.findViewById(R.id.btn_sure);
        Button cancel=view.findViewById(R.id.btn_cancel);
        sure.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_sure:
                dismiss();
                if(onAlertListener!=null){
                    onAlertListener.onFinish(userid);
                }
                break;
            case R.id.btn_cancel:
                dismiss();
                if(onAlertListener!=null){
                    onAlertListener.onCancel(userid);
                }
                break;
            default:
                break;
        }
    }
}
