/*
 * Form for sending a horn message: text limited to zishu characters, an optional tiaozhuan
 * checkbox and a price line. Sending posts roomid and the trimmed text to the server. On status 1
 * the OnHornListener receives the text, the reply's giftid and the checkbox state, and the dialog
 * clears its input and closes. On any other status the server's message is shown.
 */
package com.synodex.xrlive.room;

import android.graphics.Bitmap;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synodex.xrlive.R;
import com.synodex.xrlive.dialog.BaseDialog;
import com.synodex.xrlive.events.RoomItemEvent;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发喇叭：全站广播一条限字数的消息，先向服务器扣喇叭费用，成功后交给房间发出
 */
public class RoomSendHornDialog extends BaseDialog implements View.OnClickListener {

    public int userid;
    public int roomid;
    /**
     * initView reads this for the length filter and the hint, so setZishu must come before the
     * view is built for those to change.
     */
    private int zishu = 10;
    /**
     * -1 means no price has arrived yet; a displayPrice call made before the view exists only
     * stores the price.
     */
    private int price = -1;
    private RoomItemEvent.OnHornListener mOnHornListener;
    private EditText mContentEdit;
    private TextView mPriceTxt;
    private CheckBox mTiaozhuanCheck;
    private Button mSendBtn;

    public void setZishu(int zishu) {
        this.zishu = zishu;
    }

    public void setOnHornListener(RoomItemEvent.OnHornListener listener) {
        mOnHornListener = listener;
    }

    public void displayPrice(int price) {
        this.price = price;
        if (mPriceTxt != null) {
            // Example: price 500 with zishu 10 formats the price string with the arguments 500 and
            // 10.
            mPriceTxt.setText(getString(R.string.d2_horn_price, price, zishu));
        }
    }

    public RoomSendHornDialog() {
        setLayoutID(R.layout.dialog_room_send_horn);
    }

    @Override
    public void initView() {
        mContentEdit = view.findViewById(R.id.et_horn_content);
        mPriceTxt = view.findViewById(R.id.tv_horn_price);
        mTiaozhuanCheck = view.findViewById(R.id.cb_horn_tiaozhuan);
        mSendBtn = view.findViewById(R.id.btn_horn_send);
        mContentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(zishu)});
        mContentEdit.setHint(getString(R.string.d2_horn_hint, zishu));
        mSendBtn.setOnClickListener(this);
        // Shows a price that arrived before the view was built.
        if (price >= 0) {
            displayPrice(price);
        }
    }

    @Override
    protected int windowHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onClick(View v) {
        final String content = mContentEdit.getText().toString().trim();
        // Text made only of whitespace trims to empty and is refused before any request is made.
        if (content.equals("")) {
            Toast.makeText(getContext(), R.string.d2_horn_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Read at click time, so the value reported matches what was ticked when sending.
        final boolean tiaozhuan = mTiaozhuanCheck.isChecked();
        mSendBtn.setEnabled(false);
        GetHttpTask task = new GetHttpTask(getContext());
        task.execute("https://www.live-server.example/index/room/sendhorn", "roomid=" + roomid + "&content=" + content + "&r=" + Math.random());
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                // A response that arrives after the dialog was detached is dropped without
                // touching its views.
                if (getContext() == null) {
                    return;
                }
                mSendBtn.setEnabled(true);
                try {
                    JSONObject obj = new JSONObject(code);
                    if (obj.getInt("status") == 1) {
                        if (mOnHornListener != null) {
                            // optLong yields 0 when the reply has no giftid.
                            mOnHornListener.onSend(content, obj.optLong("giftid"), tiaozhuan);
                        }
                        mContentEdit.setText("");
                        dismiss();
                    } else {
                        Toast.makeText(getContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getContext(), R.string.d2_net_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {
            }
        });
    }
}
