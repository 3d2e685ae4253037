/*
 * Shows one page of a gift ranking: it fetches the rank named by ctype for the period cdate and
 * lists the entries in a vertical RecyclerView. When the reply is empty or not a JSON array, it
 * shows a placeholder with no_data_title instead. The owner sets the public fields before the view
 * is created or before calling getData again. onCreateView builds the list once and calls getData
 * on every view creation, and tempType lets repeated calls for the same ctype skip the request.
 */
package com.synodex.xrlive.components;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class RankContributorPageFragment extends Fragment {
    private View mview;
    private RecyclerView mRecylerView;
    private GiftContributorAdapter adapter;
    /**
     * Initial rows handed to the adapter when the view is built; null unless setData was called
     * first. Each parsed reply replaces it.
     */
    private JSONArray datas;

    public int userid;

    private LinearLayout mNotData;
    private TextView mGiftEmptyTxt;

    /**
     * Text shown in the placeholder when a reply has no entries or can't be parsed.
     */
    public String no_data_title="";

    public void setData(JSONArray datas) {
        this.datas = datas;
    }

    public int type;
    public String ctype;
    public String cdate;


    /**
     * Last ctype requested, emptied again when its reply is no list. Empty at start, so the first
     * getData always loads.
     */
    public String tempType="";

    /**
     * By default the page asks for the emceeRank list by day.
     */
    public RankContributorPageFragment(){
        this.type=0;
        this.ctype="emceeRank";
        this.cdate="day";
        tempType="";
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mview==null) {
            mview = inflater.inflate(R.layout.multi_gift_contributor_list, container, false);
            mNotData=mview.findViewById(R.id.not_gift_data);
            mRecylerView = mview.findViewById(R.id.listview);
            mGiftEmptyTxt=mview.findViewById(R.id.gift_record_empty_view_txt);
            adapter = new GiftContributorAdapter(getContext(), datas);
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecylerView.setLayoutManager(manager);
            mRecylerView.setAdapter(adapter);
        }
        getData();
        return mview;
    }

    /**
     * tempType is set before the request goes out, so calls made while a reply is pending don't
     * start another request. A change of cdate alone sends no new request.
     */
    public void getData() {
        // reload only when the rank type has changed since the last request
        if(tempType != ctype) {
            this.tempType=ctype;
            GetHttpTask mGetHttpTask = new GetHttpTask(getContext());
            // The random r parameter makes each query string different.
            mGetHttpTask.execute("https://www.live.example/desktop/rank/getAjaxRank", "type=" + ctype + "&date=" + cdate + "&r=" + Math.random());
            mGetHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
                @Override
                public void onGetCode(String json) {
                    try {
                        // An empty array still replaces datas, but only the non-empty branch
                        // updates the adapter, so the old rows stay behind the placeholder.
                        datas = new JSONArray(json);
                        if (datas.length() <= 0) {
                            mNotData.setVisibility(View.VISIBLE);
                            mGiftEmptyTxt.setText(no_data_title);
                        } else {
                            mNotData.setVisibility(View.GONE);
                            // adapter is null only until onCreateView has run.
                            if (adapter != null) {
                                // The adapter gets the ctype these rows were fetched for along
                                // with the rows, and then redraws.
                                adapter.ctype = ctype;
                                adapter.setData(datas);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        // A reply that is no list shows the placeholder, and the next getData
                        // asks again.
                        tempType = "";
                        mNotData.setVisibility(View.VISIBLE);
                        mGiftEmptyTxt.setText(no_data_title);
                    }
                }

                @Override
                public void onGetBitmap(Bitmap bitmap) {

                }
            });
        }

    }

}
