/*
 * A panel with a month radio group and a buy button. A tap on the root layout closes the panel. A
 * tap on the button maps the checked radio to a month count and sends it with roomid in one GET
 * request through GetHttpTask. The JSON reply's message is always toasted, and only status 1
 * closes the dialog.
 */
package com.synodex.xrlive.dialog;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.synodex.xrlive.R;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buy a guard of the room's host for 1, 3 or 12 months; the server prices and charges it.
 */
public class BuyGuardDialog extends BaseDialog implements View.OnClickListener{

    private RelativeLayout mRootView;
    private RadioGroup mMonthGroup;
    private Button mBuyBtn;
    /**
     * Set by the caller before showing. A room id left unset is sent as 0.
     */
    public int roomid=0;

    public BuyGuardDialog() {
        setLayoutID(R.layout.dialog_buy_guard);
    }

    @Override
    public void initView() {
        mRootView=view.findViewById(R.id.rootview);
        mMonthGroup=view.findViewById(R.id.rg_guard_month);
        mBuyBtn=view.findViewById(R.id.btn_sure);
        // Taps that reach the root layout, rather than a child that consumes them, dismiss the
        // dialog.
        mRootView.setOnClickListener(this);
        mBuyBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rootview:
                dismiss();
                break;
            case R.id.btn_sure:
                int checked=mMonthGroup.getCheckedRadioButtonId();
                // rb_guard_12 maps to 12 and rb_guard_3 maps to 3. Anything else, including no
                // selection (-1), falls through to 1.
                buy(checked==R.id.rb_guard_12?12:(checked==R.id.rb_guard_3?3:1));
                break;
            default:
                break;
        }
    }

    private void buy(int month){
        // Disabled so a second tap can't start another purchase while this one is pending.
        mBuyBtn.setEnabled(false);
        GetHttpTask task=new GetHttpTask(getContext());
        // The random r value makes every query string differ between requests.
        task.execute("https://www.app-api.example/index/show/buyshouhu","roomid="+roomid+"&month="+month+"&r="+Math.random());
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                // Re-enabled on every reply, before the detach check.
                mBuyBtn.setEnabled(true);
                // Once the fragment is detached there is no context for a Toast, so the reply is
                // dropped.
                if(getContext()==null){return;}
                try {
                    JSONObject json=new JSONObject(code.trim());
                    Toast.makeText(getContext(),json.getString("message"),Toast.LENGTH_LONG).show();
                    if(json.getInt("status")==1){
                        dismiss();
                    }
                } catch (JSONException e) {
                    // A body that isn't JSON, or one missing message or status, ends here with the
                    // generic error Toast, and the dialog stays open.
                    Toast.makeText(getContext(),R.string.dialogs1_net_error,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }
}
