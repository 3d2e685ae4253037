/*
 * Shows the user's points summary, loads it from the server once the views are found, and opens
 * withdrawal or exchange screens from three buttons. The server response fills three text views
 * and two rates. Each exchange button passes a rate and the currently shown balance into the next
 * dialog. When that dialog reports an "exchange" refresh, the new balances are written back to the
 * text views and the event is forwarded to the outer refresh listener.
 */
package com.synodex.xrlive.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synodex.xrlive.R;
import com.synodex.xrlive.WithdrawalsActivity;
import com.synodex.xrlive.events.LiveEvent;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMidouDialog extends BaseFragmentDialog implements View.OnClickListener {
    private TextView mMidouTxt;
    private TextView mJinriShouyiTxt;
    private TextView mLeijiShouyiTxt;
    private Button mTixianBtn;
    private Button mDuihuanBtn;
    private Button mXiangguangBtn;

    private String nickname="";
    public MyMidouDialog() {
        // Required empty public constructor
        setLayoutID(R.layout.dialog_my_midou);
    }


    /**
     * Receives the "exchange" event, with the server's JSON object, after either exchange dialog
     * reports success.
     */
    private LiveEvent.OnRefreshListener onRefreshListener;
    public void setOnRefreshListener(LiveEvent.OnRefreshListener listener){
        this.onRefreshListener=listener;
    }

    @Override
    public void initView(){
        setTitle("我的积分");
        mMidouTxt=view.findViewById(R.id.mymidou_txt);
        mJinriShouyiTxt=view.findViewById(R.id.txt_jinrishouyi);
        mLeijiShouyiTxt=view.findViewById(R.id.txt_leijishouyi);
        mTixianBtn=view.findViewById(R.id.btn_tixian);
        mDuihuanBtn=view.findViewById(R.id.btn_duihuan);
        mXiangguangBtn=view.findViewById(R.id.btn_duihuan_xingguang);

        mTixianBtn.setOnClickListener(this);
        mDuihuanBtn.setOnClickListener(this);
        mXiangguangBtn.setOnClickListener(this);
        // Data is requested only after the views are found, because the response callback writes
        // into them.
        getData();
    }

    /**
     * Rate handed to ExchangeDialog; it stays 1 until a response with status 1 replaces it.
     */
    private double lilv=1;
    /**
     * Rate handed to ExchangeXingguangDialog through its lilv field; it also stays 1 until loaded.
     */
    private int xingguangRatio=1;
    private void getData(){
        GetHttpTask task=new GetHttpTask(getContext());
        // The random r parameter gives each request a different query string.
        task.execute("https://www.app-api.example/index/mobileapp/getmymidoudata","r="+ Math.random());
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                try {
                    JSONObject json=new JSONObject(code.trim());
                    // Only status 1 updates the screen; any other status, or a parse error, leaves
                    // the layout's values and both rates unchanged.
                    int status=json.getInt("status");
                    if(status==1){
                        mMidouTxt.setText(json.getString("xiudou"));
                        mJinriShouyiTxt.setText(json.getString("jinrishouyi"));
                        // The third text view shows xingguangNumber, which the star exchange
                        // button later reads back as its balance.
                        mLeijiShouyiTxt.setText(json.getString("xingguangNumber"));
                        xingguangRatio=json.getInt("xingguangratio");
                        lilv=json.getDouble("lilv");
                    }
                }catch (JSONException e){

                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_tixian:{
                startActivity(new Intent(getContext(), WithdrawalsActivity.class));
            }
            break;
            case R.id.btn_duihuan:{
                ExchangeDialog dialog=new ExchangeDialog();
                dialog.lilv=lilv;
                // The balance comes from the displayed text, so that text must be a whole number,
                // as set from the xiudou field; Long.parseLong throws on anything else.
                dialog.xiudou=Long.parseLong(mMidouTxt.getText().toString());
                dialog.show(getFragmentManager(),"MyMidou");
                // The listener is attached after show and acts only on the "exchange" method.
                dialog.setOnRefreshListener(new LiveEvent.OnRefreshListener() {
                    @Override
                    public void onRefresh(String meth, Object obj) {
                        if(meth.equals("exchange")){
                            try {
                                JSONObject json=(JSONObject)obj;
                                /**
                                 * {"xiubi":"0","xiudou":"86"}
                                 */
                                String xiubi=json.getString("xiubi");
                                String xiudou=json.getString("xiudou");
                                // With the sample response, the points view becomes 86, and the
                                // parsed object is then forwarded unchanged.
                                mMidouTxt.setText(xiudou);
                                if(onRefreshListener!=null){
                                    onRefreshListener.onRefresh("exchange",obj);
                                }
                            } catch (JSONException e) {

                            }
                        }
                    }
                });
            }
            break;
            case R.id.btn_duihuan_xingguang:{
                ExchangeXingguangDialog dialog=new ExchangeXingguangDialog();
                // The star dialog's rate field receives xingguangRatio, not lilv.
                dialog.lilv=xingguangRatio;
                // The star balance is the value shown in mLeijiShouyiTxt, which is the last loaded
                // or updated xingguangNumber.
                dialog.xiudou=Long.parseLong(mLeijiShouyiTxt.getText().toString());
                dialog.show(getFragmentManager(),"MyMidou");
                dialog.setOnRefreshListener(new LiveEvent.OnRefreshListener() {
                    @Override
                    public void onRefresh(String meth, Object obj) {
                        if(meth.equals("exchange")){
                            try {
                                JSONObject json=(JSONObject)obj;
                                String xiubi=json.getString("xiubi");
                                String xiudou=json.getString("xiudou");
                                String xingguang=json.getString("xingguangNumber");
                                // The points and star totals are both refreshed from the same
                                // response before it is forwarded.
                                mMidouTxt.setText(xiudou);
                                mLeijiShouyiTxt.setText(xingguang);
                                if(onRefreshListener!=null){
                                    onRefreshListener.onRefresh("exchange",obj);
                                }
                            } catch (JSONException e) {

                            }
                        }
                    }
                });
            }
            break;
            default:
            { }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
