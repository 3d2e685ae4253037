/*
 * The dialog can't be cancelled by back or an outside tap, so it closes only through its two
 * buttons. Cancel dismisses and calls onCancel; an accepted password dismisses and calls onFinish.
 * Sure trims the input and takes one of three paths: empty input shows a toast, a known
 * roompassword is compared locally after trimming, and otherwise check asks the server and waits
 * for a JSON reply. Set roomid or roompassword before the sure button can be tapped.
 */
package com.synodex.xrlive.dialog;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.synodex.xrlive.R;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Password prompt of a locked room. A password handed in by the caller is compared here; without
 * one the server checks it by room id.
 */
public class PasswordRoomDialog extends BaseDialog implements View.OnClickListener{

    private EditText mPasswordEdit;
    private Button mSureBtn;
    private Button mCancelBtn;

    /**
     * Sent to the server only when roompassword is null.
     */
    public int roomid=0;
    /**
     * Null sends the check to the server; spaces at either end are ignored in the local
     * comparison.
     */
    public String roompassword;
    private PasswordRoomDialog.OnJoinPasswordListener onJoinPasswordListener;

    public interface OnJoinPasswordListener{
        void onFinish();
        void onCancel();
    }

    public PasswordRoomDialog() {
        setLayoutID(R.layout.dialog_password_room);
        setCancelable(false);
    }

    public void setOnJoinPasswordListener(PasswordRoomDialog.OnJoinPasswordListener l){
        this.onJoinPasswordListener=l;
    }

    @Override
    public void initView() {
        mPasswordEdit=view.findViewById(R.id.edit_password);
        mSureBtn=view.findViewById(R.id.btn_sure);
        mCancelBtn=view.findViewById(R.id.btn_cancel);
        mSureBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_sure:
                String password=mPasswordEdit.getText().toString().trim();
                // Input made only of spaces also lands here, because it was trimmed.
                if(password.equals("")){
                    Toast.makeText(getContext(),R.string.dialogs1_password_empty,Toast.LENGTH_SHORT).show();
                }else if(roompassword!=null){
                    if(password.equals(roompassword.trim())){
                        join();
                    }else{
                        Toast.makeText(getContext(),R.string.dialogs1_password_wrong,Toast.LENGTH_SHORT).show();
                    }
                }else{
                    check(password);
                }
                break;
            case R.id.btn_cancel:
                dismiss();
                if(onJoinPasswordListener!=null){
                    onJoinPasswordListener.onCancel();
                }
                break;
            default:
                break;
        }
    }

    private void join(){
        dismiss();
        if(onJoinPasswordListener!=null){
            onJoinPasswordListener.onFinish();
        }
    }

    private void check(String password){
        // Disabled so a second tap can't start a second request while one is pending; the reply
        // enables it again.
        mSureBtn.setEnabled(false);
        GetHttpTask task=new GetHttpTask(getContext());
        // The password is URI-encoded so characters such as & or = can't split the query. The
        // random r value makes each query string differ.
        task.execute("https://www.live-room.example/index/room/checkpassword","roomid="+roomid+"&password="+Uri.encode(password)+"&r="+Math.random());
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                mSureBtn.setEnabled(true);
                // The dialog may be detached by the time the reply arrives; nothing more is shown
                // then.
                if(getContext()==null){return;}
                try {
                    JSONObject json=new JSONObject(code.trim());
                    // A status of 1 accepts the password; any other status shows the server's
                    // message.
                    if(json.getInt("status")==1){
                        join();
                    }else{
                        Toast.makeText(getContext(),json.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that isn't JSON, or lacks status or message, ends here as a network
                    // error.
                    Toast.makeText(getContext(),R.string.dialogs1_net_error,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }
}
