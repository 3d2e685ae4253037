/*
 * Shows a ranked list of gift contributors, fetched from the rank endpoint using the public userid
 * and type fields. onCreateView builds the list once, seeded with whatever setData stored, and
 * requests fresh data on every call. The response replaces datas and either shows the empty panel
 * with no_data_title or pushes the new array into the adapter. userid, type and no_data_title are
 * read when the request is built and when the response is handled, so they need to be set before
 * the view is created.
 */
package com.synodex.xrlive.components;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synodex.xrlive.R;
import com.synodex.xrlive.adapter.GiftContributorAdapter;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;

import org.json.JSONArray;
import org.json.JSONException;

public class GiftContributorPageFragment extends Fragment {
    private View mview;
    private LinearLayout mNotData;
    private TextView mGiftEmptyTxt;
    private RecyclerView mRecylerView;
    private GiftContributorAdapter adapter;
    private JSONArray datas;
    public int userid;
    /**
     * Text placed in the empty panel when the response array is empty.
     */
    public String no_data_title="";
    public int type=0;


    public void setData(JSONArray datainfo) {
        datas=datainfo;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(mview==null){
            mview =inflater.inflate(R.layout.multi_gift_contributor_list,container,false);
            mNotData = mview.findViewById(R.id.not_gift_data);
            mRecylerView = mview.findViewById(R.id.listview);
            mGiftEmptyTxt = mview.findViewById(R.id.gift_record_empty_view_txt);
            // The adapter receives whatever setData stored, which is null if setData was never
            // called.
            adapter = new GiftContributorAdapter(getContext(), datas);
            adapter.ctype="";
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecylerView.setLayoutManager(mLayoutManager);
            mRecylerView.setAdapter(adapter);
        }
        // This call sits outside the null check, so each onCreateView sends a new request, even
        // when the cached view is reused.
        getData();
        return mview;
    }

    public void getData() {
        GetHttpTask task = new GetHttpTask(getContext());
        String postUrl = "https://www.livehall.example/mobile/appinterface/richrank";
        String param = "userid=" + userid + "&type=" + type;
        task.execute(postUrl, param);
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                try {
                    datas = new JSONArray(code);
                    // On an empty array, only the panel and its text change. The adapter keeps the
                    // rows it already had.
                    if (datas.length() <= 0) {
                        mNotData.setVisibility(View.VISIBLE);
                        mGiftEmptyTxt.setText(no_data_title);
                    } else {
                        mNotData.setVisibility(View.GONE);
                        if (adapter != null) {
                            adapter.setData(datas);
                            adapter.notifyDataSetChanged();
                        }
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
