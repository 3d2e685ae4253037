/*
 * Subclasses set their layout id in the constructor. In initView they either call initTextEdit for
 * the shared text layout or build their own UI, then call save or the listener. value carries the
 * current text into the editor, whether it is set before or after the view exists. save sends the
 * field as type and data, and it calls onRefreshListener with the action name and the sent text
 * only on status 1.
 */
package com.synodex.xrlive.dialog;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.synodex.xrlive.R;
import com.synodex.xrlive.events.LiveEvent;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the single-field profile editors opened from HomePageEditDialog: saves one field
 * through saveuserinfo and, once the server accepts it, tells the listener and closes.
 */
public abstract class EditInfoDialog extends BaseFragmentDialog {

    /**
     * Receives the action string naming which field changed, along with the new value.
     */
    protected LiveEvent.OnRefreshListener onRefreshListener;
    /**
     * Stays null for subclasses that never call initTextEdit.
     */
    protected EditText mInfoEdit;
    protected String value="";

    public void setOnRefreshListener(LiveEvent.OnRefreshListener listener){
        this.onRefreshListener=listener;
    }

    /**
     * Sets the text being edited; the value may arrive after show(), before or after the view.
     */
    protected void setValue(String value){
        this.value=value;
        // Before the view exists the text is only stored, and initTextEdit later copies value into
        // the field.
        if(mInfoEdit!=null){
            mInfoEdit.setText(value);
        }
    }

    /**
     * Binds the shared one-line editor layout: the field text and a save button.
     */
    protected void initTextEdit(int titleRes, final String type, final String action, final boolean allowEmpty){
        setTitle(titleRes);
        mInfoEdit=view.findViewById(R.id.edit_info);
        mInfoEdit.setText(value);
        Button saveBtn=view.findViewById(R.id.btn_save);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s=mInfoEdit.getText().toString().trim();
                // The text is trimmed before the check, so "   " becomes "" and is refused when
                // allowEmpty is false, with no request made.
                if(!allowEmpty && s.equals("")){
                    Toast.makeText(getContext(),R.string.dialogs1_edit_empty,Toast.LENGTH_SHORT).show();
                    return;
                }
                save(type,s,action);
            }
        });
    }

    protected void save(String type, final String datastr, final String action){
        GetHttpTask task=new GetHttpTask(getContext());
        // type selects the field on the server, and data carries the new text.
        task.execute("https://www.app-server.example/index/mobileapp/saveuserinfo","type="+type+"&data="+datastr+"&r="+Math.random());
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                try {
                    JSONObject json=new JSONObject(code.trim());
                    // The listener receives datastr, the text that was sent, not anything read
                    // from the reply.
                    if(json.getInt("status")==1){
                        if(onRefreshListener!=null){
                            onRefreshListener.onRefresh(action,datastr);
                        }
                        dismiss();
                    }else if(getContext()!=null){
                        Toast.makeText(getContext(),json.getString("message"),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    if(getContext()!=null){
                        Toast.makeText(getContext(),R.string.dialogs1_net_error,Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }
}
