/*
 * Shows a ranked list of gift recipients for one period, fetched from the rank endpoint with the
 * period taken from cdate. onCreateView inflates the layout once, keeps it in mview and wires
 * pull-to-refresh, then calls getData every time it runs. getData's callback flattens the response
 * into datas as one header row per gift followed by numbered content rows, and hands datas to a
 * new WeekStarAdapter. When no rows result, the empty panel shows no_data_title instead.
 * refreshFlag is set by a pull and makes later responses also end the refresh animation.
 */
package com.synodex.xrlive.components;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synodex.xrlive.R;
import com.synodex.xrlive.adapter.WeekStarAdapter;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeekStarPageFragment extends Fragment {
    private View mview;
    /**
     * Rows for the adapter; each response replaces them wholesale, so anything passed to setData
     * is overwritten once getData's callback runs.
     */
    private JSONArray datas;
    private RecyclerView mRecylerView;
    private WeekStarAdapter adapter;
    private LinearLayout mNotData;
    private TextView mGiftEmptyTxt;
    public String no_data_title="";
    /**
     * Sent as the date query parameter and read by every getData call, so a change takes effect on
     * the next request.
     */
    public String cdate="week";
    private Boolean refreshFlag=false;
    private TwinklingRefreshLayout twinklingRefreshLayout;

    public void setData(JSONArray datas) {
        this.datas = datas;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only once per fragment instance; a recreated view reuses mview
        // and its listeners, while data is still fetched again below.
        if (mview == null) {
            mview = inflater.inflate(R.layout.fragment_weekstar_rank_page, container, false);

            mNotData = (LinearLayout) mview.findViewById(R.id.not_gift_data);
            mRecylerView = (RecyclerView) mview.findViewById(R.id.listview);
            mGiftEmptyTxt = (TextView) mview.findViewById(R.id.gift_record_empty_view_txt);

            //创建下拉刷新对象
            this.twinklingRefreshLayout= (TwinklingRefreshLayout) mview.findViewById(R.id.twinklingRefreshLayout);
            twinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

                @Override
                public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                    refreshFlag=true;
                    // Clears the old rows' views before the new response installs a new adapter.
                    mRecylerView.removeAllViews();
                    getData();
                }

                @Override
                public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                    // No paging here: load-more only ends its indicator after 2000 ms on the
                    // handler of the thread running this callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.finishLoadmore();
                        }
                    }, 2000);
                }
            });
            //设置样式
            twinklingRefreshLayout.setHeaderView(new LoadingStyleHeader(mview.getContext()));
        }
        getData();
        return mview;
    }

    public void getData() {
        GetHttpTask initHttpTask = new GetHttpTask(getContext());
        // Math.random makes each request string differ, e.g. type=gifts&date=week&r=0.42...
        String params="type=gifts&date="+this.cdate+"&r=" + Math.random();
        initHttpTask.execute("https://www.live-platform.example/desktop/rank/getAjaxRank",params);
        initHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String ret) {
                // Skips the update once the fragment is detached, since the views and the adapter
                // need a Context.
                if(getContext()==null){return;}
                try {
                    JSONArray result = new JSONArray(ret);
                    // Starts a fresh list so rows from an earlier response are not kept.
                    datas= new JSONArray();
                    if(refreshFlag){
                        //结束刷新
                        twinklingRefreshLayout.finishRefreshing();
                    }
                    // A malformed group ends the loop but keeps the rows already added, and those
                    // are still shown below.
                    try {
                        // Trace: [{gift:G,data:[{hostress:A},{hostress:B}]}] becomes G with type
                        // header, then A with type content and order 1, then B with order 2; order
                        // restarts at 1 for each gift.
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject data = result.getJSONObject(i);

                            JSONObject gifts = data.getJSONObject("gift");
                            Log.e("weekstar",gifts.toString());
                            gifts.put("type","header");
                            datas.put(gifts);

                            JSONArray hostresss=data.getJSONArray("data");
                            Log.e("weekstar_hostress",hostresss.toString());
                            for (int j = 0; j < hostresss.length(); j++) {
                                JSONObject hostress=hostresss.getJSONObject(j).getJSONObject("hostress");
                                hostress.put("type","content");
                                hostress.put("order",j+1);
                                datas.put(hostress);
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("JSONException",e.toString());
                    }

                    adapter = new WeekStarAdapter(getContext(),datas);

                    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    mRecylerView.setLayoutManager(layoutManager);
                    mRecylerView.setAdapter(adapter);
                    // Empty covers both an empty response array and a first group that failed
                    // before any row was added.
                    if (datas.length() <= 0) {
                        mNotData.setVisibility(View.VISIBLE);
                        mGiftEmptyTxt.setText(no_data_title);

                    } else {
                        mNotData.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    // Reached when ret is not a JSON array: the list keeps its old contents and
                    // the empty panel is shown over it.
                    if(refreshFlag){
                        twinklingRefreshLayout.finishRefreshing();
                    }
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
