/*
 * A root-tap closes the dialog. A button tap parses and checks amount, count and password, then
 * send posts all fields with roomid and roomtype. While the request runs the button is disabled.
 * On status 1 the server's hongbaoid and xiubi, together with the submitted values, go to
 * HongbaoInterface.finish. Any other reply shows the server message or a generic error.
 */
package com.synodex.xrlive.dialog;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.synodex.xrlive.R;
import com.synodex.xrlive.jiekou.HongbaoInterface;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Send-a-red-packet form: coins, how many packets, normal or password packet, a greeting. The
 * server creates the packet and charges the coins; the caller then announces it in the room and
 * closes this dialog.
 */
public class HongbaoDialog extends BaseDialog implements View.OnClickListener{

    private RelativeLayout mRootView;
    private EditText mAmountEdit;
    private EditText mNumEdit;
    private RadioGroup mTypeGroup;
    private EditText mKoulingEdit;
    private EditText mContentEdit;
    private Button mSendBtn;

    /**
     * Without a listener, a successful send shows nothing and leaves the dialog open, since
     * onGetCode never dismisses.
     */
    private HongbaoInterface hongbaoInterface;
    /**
     * Set by the caller before showing. It is sent unchanged with roomtype.
     */
    public int roomid=0;
    // 1 multi-user room, 2 single-anchor room
    public int roomtype=1;

    public HongbaoDialog() {
        setLayoutID(R.layout.dialog_send_hongbao);
    }

    public void setOnHongbaoInterface(HongbaoInterface face){
        this.hongbaoInterface=face;
    }

    @Override
    public void initView() {
        mRootView=view.findViewById(R.id.rootview);
        mAmountEdit=view.findViewById(R.id.edit_hongbao_amount);
        mNumEdit=view.findViewById(R.id.edit_hongbao_num);
        mTypeGroup=view.findViewById(R.id.rg_hbtype);
        mKoulingEdit=view.findViewById(R.id.edit_kouling);
        mContentEdit=view.findViewById(R.id.edit_hongbao_content);
        mSendBtn=view.findViewById(R.id.btn_sure);
        mRootView.setOnClickListener(this);
        mSendBtn.setOnClickListener(this);
        mTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The password field is visible only while the password type is checked.
                mKoulingEdit.setVisibility(checkedId==R.id.rb_hb_kouling?View.VISIBLE:View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rootview:
                dismiss();
                break;
            case R.id.btn_sure:
                // Both values stay 0 unless parsing succeeds, which is what the check below relies
                // on.
                long amount=0;
                int num=0;
                // Both values are parsed in one try. If amount fails, num is never parsed. With
                // amount "100" and num "x", num stays 0 and the form is rejected.
                try {
                    amount=Long.parseLong(mAmountEdit.getText().toString().trim());
                    num=Integer.parseInt(mNumEdit.getText().toString().trim());
                }catch (NumberFormatException e){
                }
                // Only rb_hb_kouling gives type 2. Any other selection, or none, gives 1.
                int hbtype=mTypeGroup.getCheckedRadioButtonId()==R.id.rb_hb_kouling?2:1;
                // For type 1 the password box is ignored and sent as an empty string.
                String kouling=hbtype==2?mKoulingEdit.getText().toString().trim():"";
                // Amount and count are checked first. The password is checked only once both are
                // positive.
                if(amount<=0 || num<=0){
                    Toast.makeText(getContext(),R.string.dialogs1_hongbao_need_amount,Toast.LENGTH_SHORT).show();
                }else if(hbtype==2 && kouling.equals("")){
                    Toast.makeText(getContext(),R.string.dialogs1_hongbao_need_kouling,Toast.LENGTH_SHORT).show();
                }else{
                    send(amount,num,hbtype,kouling,mContentEdit.getText().toString().trim());
                }
                break;
            default:
                break;
        }
    }

    private void send(final long amount, final int num, final int hbtype, final String kouling, final String content){
        // Disabled to block a duplicate send. It is re-enabled on every reply.
        mSendBtn.setEnabled(false);
        GetHttpTask task=new GetHttpTask(getContext());
        task.execute("https://www.app-api.example/index/hongbao/sendHongbao","roomid="+roomid+"&roomtype="+roomtype
                +"&hongbao="+amount+"&hongbaonum="+num+"&hbtype="+hbtype+"&kouling="+kouling+"&content="+content+"&r="+Math.random());
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                mSendBtn.setEnabled(true);
                try {
                    JSONObject json=new JSONObject(code.trim());
                    if(json.getInt("status")==1){
                        // These values come from the reply. A missing hongbaoid or xiubi throws
                        // into the generic error branch, and finish is not called.
                        int hongbaoid=json.getInt("hongbaoid");
                        long xiubi=json.getLong("xiubi");
                        if(hongbaoInterface!=null){
                            // Amount, count, type, password and greeting passed here are the
                            // values the user submitted.
                            hongbaoInterface.finish(amount,hongbaoid,content,num,hbtype,kouling,xiubi);
                        }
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
