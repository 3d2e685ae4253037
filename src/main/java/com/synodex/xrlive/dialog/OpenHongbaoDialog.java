/*
 * Full-screen dialog for opening a red packet, optionally with a password, that closes itself
 * after 30 seconds unless the user starts typing. Callers set hongbaoid, type, nickname and the
 * hint texts before showing it, since initView copies them into the views once. Tapping open sends
 * a signed request, reports the outcome to OpenHongbaoInterface.finish and closes the dialog. A
 * Handler and Runnable pair drives the timeout; both are cleared once typing begins or the dialog
 * is dismissed, so later code checks them for null.
 */
package com.synodex.xrlive.dialog;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.synodex.xrlive.R;
import com.synodex.xrlive.jiekou.OpenHongbaoInterface;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;
import com.synodex.xrlive.utils.Md5Util;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenHongbaoDialog extends DialogFragment implements View.OnClickListener{
    private View mView;
    private RelativeLayout mOpenGuardLayout;
    private TextView mNicknameTextView;
    private TextView mKoulingTextView;
    private EditText mKoulingEditText;
    private TextView mShowidTextView;
    private ImageView mCloseBtn;
    private RelativeLayout mKaiHongbaoBtn;

    private GiftDialog.OnDismissListener mDismissListener;
    public int hongbaoid=0;
    /**
     * A value of 1 hides the password prompt and field; any other value shows koulingTishi as the
     * prompt.
     */
    public int type=1;
    public String nickname="";
    /**
     * Shown in the showid text view.
     */
    public String tishi="";
    public String koulingTishi="";
    private final String TAG="openhongbao";
    private OpenHongbaoInterface openHongbaoInterface;

    public void setOnOpenHongbaoInterface(OpenHongbaoInterface face){
        this.openHongbaoInterface=face;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final View view = inflater.inflate(R.layout.dialog_fullscreen_kai_hongbao, container, false);
        // Only the first view creation runs initView, so the timeout is posted once.
        if(mView==null) {
            mView=view;
            initView();
        }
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
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.dimAmount=0.0f;
        window.setAttributes(lp);
    }

    private void initView(){
        mCloseBtn=mView.findViewById(R.id.iv_close);
        mNicknameTextView=mView.findViewById(R.id.tv_nickname);
        mShowidTextView=mView.findViewById(R.id.tv_showid);
        mKoulingEditText=mView.findViewById(R.id.edit_kouling);
        mKoulingTextView=mView.findViewById(R.id.tv_kouling);
        mKaiHongbaoBtn=mView.findViewById(R.id.btn_kaihongbao);
        mKaiHongbaoBtn.setOnClickListener(this);
        mNicknameTextView.setText(nickname);
        mShowidTextView.setText(tishi);
        mCloseBtn=mView.findViewById(R.id.iv_close);
        mCloseBtn.setOnClickListener(this);
        // With type 1 the field stays invisible, so typing cannot cancel the timer, and the dialog
        // closes on timeout or after a response.
        if(type==1){
            mKoulingTextView.setVisibility(View.INVISIBLE);
            mKoulingEditText.setVisibility(View.INVISIBLE);
        }else{
            mKoulingTextView.setText(koulingTishi);
        }

        // Typing a password cancels the auto-close timer
        mKoulingEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Fires on the first edit. Clearing both fields also tells onDismiss that nothing
                // is left to remove.
                if(mhandle!=null) {
                    mhandle.removeCallbacks(timeRunable);
                    mhandle = null;
                    timeRunable=null;
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // 30000 ms gives the 30-second auto-close.
        mhandle.postDelayed(timeRunable,30000);
    }
    /**
     * Posted once by initView and removed by the text watcher or onDismiss.
     */
    private Runnable timeRunable=new Runnable() {
        @Override
        public void run() {
            // The app may be in the background by then, with its state saved.
            dismissAllowingStateLoss();
        }
    };

    /**
     * Created when the fragment is constructed, on that thread's looper, which lets initView post
     * to it straight away.
     */
    private Handler mhandle=new Handler();
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:{
                dismiss();
            }
            break;
            case R.id.btn_kaihongbao:{
                openHongbao();
                // The open button stays hidden while the request runs, blocking repeat taps;
                // onGetCode shows it again.
                mKaiHongbaoBtn.setVisibility(View.INVISIBLE);
            }
            break;
        }
    }

    private void openHongbao(){
        final String kouling=mKoulingEditText.getText().toString();

        GetHttpTask task=new GetHttpTask(getContext());
        String rand=Math.random()+"";
        // The token is Md5Util.encrypt of hongbaoid, the random value and a fixed suffix joined by
        // "|". For example, hongbaoid 12 and rand "0.5" hash "12|0.5|" followed by the suffix. The
        // same rand is also sent as r.
        String token= Md5Util.encrypt(hongbaoid+"|"+rand+"|TOKEN_SALT_PLACEHOLDER");
        task.execute("https://www.app-api.example/index/hongbao/openHongbao","hongbaoid="+hongbaoid+ "&r=" + rand +"&token="+token+"&kouling="+kouling);
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                // The button is shown again before parsing, so a malformed response leaves the
                // dialog open with the button usable.
                mKaiHongbaoBtn.setVisibility(View.VISIBLE);
                try {
                    JSONObject json=new JSONObject(code.trim());
                    int status=json.getInt("status");
                    // On success, finish receives the packet id, the xiubi amount and the password
                    // used. Any other status passes an amount of 0 and an empty password, and both
                    // paths then close the dialog.
                    if(status==1){
                        int id=json.getInt("hongbaoid");
                        long number=json.getLong("xiubi");
                        if(openHongbaoInterface!=null){
                            openHongbaoInterface.finish(id,number,kouling);
                        }
                    }else{
                        int id=json.getInt("hongbaoid");
                        if(openHongbaoInterface!=null){
                            openHongbaoInterface.finish(id,0L,"");
                        }
                    }
                    // Allows closing even if the response arrives after the fragment's state was
                    // saved.
                    dismissAllowingStateLoss();
                } catch (JSONException e) {

                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if(mDismissListener!=null){
            mDismissListener.onDialogDismiss();
        }
        // Stops a pending timeout so it cannot fire after dismissal, and nulls both fields.
        if(mhandle!=null) {
            mhandle.removeCallbacks(timeRunable);
            timeRunable=null;
            mhandle = null;
        }
    }

    /**
     * Takes GiftDialog's listener type, which onDismiss calls.
     */
    public void setOnDismissListener(GiftDialog.OnDismissListener listener){
        this.mDismissListener=listener;
    }
    public interface OnDismissListener{
        void onDialogDismiss();
    }
}
