/*
 * Shows one of five record lists chosen by type: 1 sent gifts, 2 received gifts, 3 account
 * details, 4 recharge records, 5 withdrawals. setType must be called before the view is built,
 * because onCreateView uses type to pick the layout and calls load(1) for the first list. refresh
 * turns a time choice into a load call, load builds the parameters and picks the endpoint for
 * type, and getData parses the reply, switches between the no-data tip and the list, and binds a
 * GiftRecordAdapter told which row format to use.
 */
package com.synodex.xrlive.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synodex.xrlive.R;
import com.synodex.xrlive.adapter.GiftRecordAdapter;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;

import org.json.JSONArray;
import org.json.JSONException;

public class SendGiftRecordFragment extends Fragment {
    /**
     * Defaults to 1; a value outside 1 to 5 makes load send no request.
     */
    private int type =1;
    private View mview;
    private Boolean flag;
    private RecyclerView recyclerView;
    private Context mContent;
    private LinearLayout mNodataTip;

    public void setType(int type){
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and the first load happen only once per instance; type 5 gets its own
        // withdrawals layout.
        if (mview == null) {
            if(type == 5){
                mview = inflater.inflate(R.layout.fragment_withdrawals_list,container,false);
            }else {
                mview = inflater.inflate(R.layout.fragment_bill_pager, container, false);
            }
            recyclerView=(RecyclerView)mview.findViewById(R.id.recyclerView);
            load(1);
            mNodataTip = (LinearLayout) mview.findViewById(R.id.nodata_ll);
        }
        return mview;
    }

    public void refresh(int time){
        // Maps time 0 to 5 onto load(1) to load(6), that is time plus one; any other value sends
        // no request.
        switch (time){
            case 0:
                load(1);
                break;
            case 1:
                load(2);
                break;
            case 2:
                load(3);
                break;
            case 3:
                load(4);
                break;
            case 4:
                load(5);
                break;
            case 5:
                load(6);
                break;
        }
    }

    private void load(int time){
        // For example, load(3) sends time=3 followed by a random r value in [0, 1).
        String str = "time="+time+"&r="+Math.random();
        if(type == 1){
            getData("https://www.livestream.example/index/mobileapp/sendgift",str);
        }else if(type == 2){
            getData("https://www.livestream.example/index/mobileapp/receivegift",str);
        }else if(type == 3){
            getData("https://www.livestream.example/index/mobileapp/detailcon",str);
        }else if(type == 4){
            getData("https://www.livestream.example/index/mobileapp/rechargerecord",str);
        }else if(type == 5){
            // Withdrawals ignore time and send only the random r, so every refresh choice returns
            // the same list.
            str = "r="+Math.random();
            getData("https://www.livestream.example/index/mobileapp/withdrawals",str);
        }
    }

    private void getData(String url,String str){
        // Uses mview's context, so getData works only after onCreateView has inflated mview.
        GetHttpTask task = new GetHttpTask(mview.getContext());
        task.execute(url,str);
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String content) {
                try {
                    JSONArray json = new JSONArray(content.trim());
                    // An empty array shows the no-data tip and hides the list; a reply that is not
                    // an array is caught and leaves both views as they were.
                    if(json.length()<=0){
                        mNodataTip.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }else {
                        mNodataTip.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // A new adapter is built for each reply and replaces the previous one.
                        GiftRecordAdapter adapter = new GiftRecordAdapter(mview.getContext(), json);
                        // Maps fragment type to the adapter's row format: types 1 and 2 share
                        // format 1, type 3 uses 2, type 4 uses 3 and type 5 uses 4.
                        if (type  == 1 || type == 2) {
                            //用户送出或累积收到
                            adapter.setType(1);
                        } else if (type  == 3) {
                            //账户明细
                            adapter.setType(2);
                        } else if (type  == 4) {
                            //充值记录
                            adapter.setType(3);
                        }else if(type == 5){
                            //提现记录
                            adapter.setType(4);
                        }
                        recyclerView.setLayoutManager(new LinearLayoutManager(mview.getContext()));
                        recyclerView.setAdapter(adapter);
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }
}
