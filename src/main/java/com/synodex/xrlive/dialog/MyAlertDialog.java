/*
 * Builds and shows an AppCompat AlertDialog whose buttons depend on a numeric type, then restyles
 * its message, buttons and title. Callers set listeners through the chained setters before calling
 * show, because show reads the listener fields when it builds the dialog. A static instance is
 * kept per Context and reused until disposeAlertDialog or hideAlertDialog clears it. The title is
 * reached by reflection into the dialog's internal fields, and any failure there only leaves the
 * title in its default style.
 */
package com.synodex.xrlive.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.synodex.xrlive.R;

import java.lang.reflect.Field;

/**
 * 扩展AlertDialog类
 * 可带有取消按钮事件
 */

public class MyAlertDialog {
    /**
     * Used to build the dialog and load its strings and drawable, and compared in getInstance to
     * decide whether the cached instance can be reused.
     */
    private Context mContext;
    /**
     * Holds the most recently shown dialog; each show call replaces the reference, so dismiss and
     * hide reach only the latest one.
     */
    private AlertDialog dialog;
    private DialogInterface.OnClickListener mOnClickListener;
    private DialogInterface.OnCancelListener mOnCancelListener;
    /**
     * Read only by type 4, for its cancel button.
     */
    private DialogInterface.OnClickListener mOnCancelButtonListener;
    public MyAlertDialog(Context context){
        mContext=context;
    }

    public MyAlertDialog setmOnClickListener(DialogInterface.OnClickListener listener){
        this.mOnClickListener=listener;
        return this;
    }

    public MyAlertDialog setmOnCancelListener(DialogInterface.OnCancelListener listener){
        this.mOnCancelListener=listener;
        return this;
    }

    public MyAlertDialog setmOnCancelButtonListener(DialogInterface.OnClickListener listener){
        this.mOnCancelButtonListener=listener;
        return this;
    }

    public void dismiss(){
        if(dialog!=null){
            dialog.dismiss();
        }
    }

    public void hide(){
        if(dialog!=null){
            dialog.hide();
        }
    }

    /**
     * @param title 标题
     * @param msg   内容
     * @param type  弹窗类型 1仅确认 3仅确认(带取消事件) 4取消确认(不可取消) 其他取消确认
     */
    public void show(String title,String msg,int type){
        // Type 1 has a single confirm button whose click adds nothing to the dialog's default
        // closing.
        if(type==1) {
            dialog = new AlertDialog.Builder(mContext).setTitle(title).setMessage(msg).setPositiveButton(mContext.getString(R.string.sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).create();
        }else if(type==3) {
            // Type 3 puts the confirm label on the negative button slot, which runs
            // mOnClickListener; the back key or an outside tap runs mOnCancelListener.
            dialog=new AlertDialog.Builder(mContext)
                    .setTitle(title)
                    .setMessage(msg)
                    .setOnCancelListener(mOnCancelListener)
                    .setNegativeButton(mContext.getString(R.string.sure), mOnClickListener)
                    .create();
        }else if(type==4) {
            // Type 4 uses setCancelable(false), which blocks closing by the back key or an outside
            // tap, so the user must choose cancel or confirm.
            dialog=new AlertDialog.Builder(mContext)
                    .setTitle(title)
                    .setMessage(msg)
                    .setOnCancelListener(mOnCancelListener)
                    .setNegativeButton(mContext.getString(R.string.ucancel), mOnCancelButtonListener)
                    .setPositiveButton(mContext.getString(R.string.sure), mOnClickListener)
                    .setCancelable(false)
                    .create();
        }else{
            // Any other type, such as 2 or 0, gets a cancel button that only closes the dialog and
            // a confirm button that runs mOnClickListener.
            dialog=new AlertDialog.Builder(mContext)
                    .setTitle(title)
                    .setMessage(msg)
                    .setNegativeButton(mContext.getString(R.string.ucancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setPositiveButton(mContext.getString(R.string.sure), mOnClickListener)
                    .create();
        }
        dialog.getWindow().setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.charge_btn_view_shape));

        // show must come first, because the message view and buttons looked up below are created
        // when the dialog is shown.
        dialog.show();
        TextView msgTxt=dialog.findViewById(android.R.id.message);
        msgTxt.setTextSize(14);
        msgTxt.setTextColor(Color.parseColor("#4E4E4E"));

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(16);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#8C8C8C"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(16);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#00D8C9"));

        try {
            // The title view is not public, so it is read from AlertDialog's private mAlert field
            // and then from that object's mTitleView field.
            Field field = AlertDialog.class.getDeclaredField("mAlert");
            field.setAccessible(true);
            //获得mAlert变量的值
            Object obj = field.get(dialog);
            field = obj.getClass().getDeclaredField("mTitleView");
            field.setAccessible(true);
            TextView titleTv=(TextView) field.get(obj);//标题文本框
            // The title view can be null; styling is then skipped.
            if(titleTv!=null){
                titleTv.setTextSize(16);
                titleTv.setTextColor(Color.parseColor("#000000"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static MyAlertDialog instance;
    public static MyAlertDialog getInstance(Context context){
        // Reuse depends on reference equality of the Context, so a different Activity gets a fresh
        // instance with no listeners set.
        if(instance==null || instance.mContext!=context){
            instance=new MyAlertDialog(context);
        }
        return instance;
    }

    /**
     * Dismisses the cached dialog and drops the instance, so the next getInstance call builds a
     * new one.
     */
    public static void disposeAlertDialog(){
        if(instance!=null){
            instance.dismiss();
            instance=null;
        }
    }

    /**
     * Like disposeAlertDialog, but it hides the window instead of dismissing it; the instance is
     * still dropped.
     */
    public static void hideAlertDialog(){
        if(instance!=null){
            instance.hide();
            instance=null;
        }
    }
}
