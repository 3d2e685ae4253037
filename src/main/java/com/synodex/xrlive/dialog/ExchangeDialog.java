/*
 * Converts a points balance into coins. The user edits the points amount, a text watcher previews
 * the coin amount at rate lilv, and the button sends the amount to the server's exchange endpoint.
 * A successful reply is shown as a toast, passed to the optional refresh listener, and closes the
 * dialog. A failed reply is shown in the shared alert dialog, which is released when this fragment
 * is destroyed.
 */
package com.synodex.xrlive.dialog;

import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synodex.xrlive.R;
import com.synodex.xrlive.events.LiveEvent;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeDialog extends BaseFragmentDialog implements View.OnClickListener{

    private String nickname = "";
    private EditText mMidouTxt, mZuanshiTxt;
    private Button mDuihuanBtn;
    private TextView mTishiText;

    // 兑换比例
    public Double lilv = 0.9;

    //用户媚豆
    public Long xiudou = new Long(0);

    private LiveEvent.OnRefreshListener onRefreshListener;


    public ExchangeDialog() {
        // The layout id is needed before the base dialog builds its view, so it is set in the
        // constructor.
        setLayoutID(R.layout.layout_exchange);
    }

    public void setOnRefreshListener(LiveEvent.OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    @Override
    public void initView() {

        setTitle("积分兑换");

        mMidouTxt = view.findViewById(R.id.edit_midou);
        mZuanshiTxt = view.findViewById(R.id.edit_zuanshi);
        mDuihuanBtn = view.findViewById(R.id.btn_duihuan);
        mTishiText = view.findViewById(R.id.tv_tishi);

        mDuihuanBtn.setOnClickListener(this);

        mMidouTxt.setText(xiudou.toString());
        mTishiText.setText("积分兑换金币比率为1："+lilv);

        mMidouTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.i("ddse", mMidouTxt.getText().toString());
                Log.d("ddse", mMidouTxt.getText().toString());
                // Blank input leaves the previous coin preview on screen rather than clearing it.
                if (mMidouTxt.getText().toString().trim().equals("")){return;}

                // A value past the long range leaves the last computed value visible too.
                Long zuanshi;
                try {
                    zuanshi = Long.valueOf(mMidouTxt.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                // The product is a double and longValue drops the fraction: 15 points give about
                // 13.5, shown as 13.
                zuanshi = new Double(zuanshi * lilv).longValue();
                mZuanshiTxt.setText(zuanshi.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The balance was put in the field before the watcher was attached, so the watcher never
        // ran for it; the preview is seeded here.
        Long zuanshi = Double.valueOf(xiudou * lilv).longValue();
        mZuanshiTxt.setText(zuanshi.toString());

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_duihuan) {
            if (mMidouTxt.getText().toString().trim().equals("")){return;}
            try {
                // The untrimmed text is parsed, so input such as " 5" passes the blank check but
                // fails here and shows the invalid-amount toast.
                exchange(Long.parseLong(mMidouTxt.getText().toString()));
            } catch (NumberFormatException e) {
                Toast.makeText(getContext(), "兑换数量不正确", Toast.LENGTH_SHORT).show();
            }
        }

    }


    private void exchange(Long pwealth) {
        GetHttpTask getCodeTask = new GetHttpTask(getContext());
        String apiurl = "https://www.live-app.example/index/mobileapp/exchange";
        // The random r value makes each request string differ. The amount sent is the typed
        // points, not the coin preview.
        String params = "pwealth=" + pwealth + "&r=" + Math.random();
        getCodeTask.execute(apiurl, params);
        // The listener is attached after execute is called; only the text callback acts on the
        // reply.
        getCodeTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetBitmap(Bitmap bmp) {
            }

            @Override
            public void onGetCode(String code) {
                Log.i("duihuan:", code);
                try{
                    // A status of 1 means success. A reply that is not JSON, or lacks status or
                    // message, is swallowed, and the dialog stays open with no message.
                    JSONObject json = new JSONObject(code.trim());
                    int jg = json.getInt("status");
                    if (jg == 1) {
                        String massage = json.getString("message");
                        Toast.makeText(getContext(), massage, Toast.LENGTH_LONG).show();
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh("exchange", json);
                        }
                        dismiss();
                    } else {
                        String str = json.getString("message");
                        MyAlertDialog.getInstance(getContext()).show(getString(R.string.tip), str, 1);
                    }
                }catch (JSONException e){

                }

            }
        });
    }


    @Override
    public void onDestroy() {
        // Releases the shared alert instance that a failure reply may have created.
        MyAlertDialog.disposeAlertDialog();
        super.onDestroy();
    }

}
