/*
 * Shows the rooms of one hall category in a pull-to-refresh RecyclerView grid. setParam sets the
 * category type and id before the view exists. onCreateView then inflates the view once, starts
 * getData and, depending on type, picks either MainHallAdapter (empty type, with full-width header
 * rows) or GridAdapter with one or two columns. getData sends type, cid and a random r value, and
 * the reply comes back to onGetCode through the OnImageCodeListener this class implements.
 * onGetCode parses the reply as a JSON array of room groups, switches between the list and the
 * empty-data view, and hands the rooms to whichever adapter was created, whose clicks open
 * RoomActivity or Player with the room id.
 */
package com.synodex.xrlive.components;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synodex.xrlive.Config;
import com.synodex.xrlive.Player;
import com.synodex.xrlive.R;
import com.synodex.xrlive.RoomActivity;
import com.synodex.xrlive.adapter.GridAdapter;
import com.synodex.xrlive.adapter.MainHallAdapter;
import com.synodex.xrlive.adapter.SpaceItemDecoration;
import com.synodex.xrlive.data.RoomItemData;
import com.synodex.xrlive.events.RoomItemEvent;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;
import com.synodex.xrlive.utils.Utils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HallListPageFragment extends Fragment implements GetImageCodeTask.OnImageCodeListener {
    private View mview;
    private LinearLayout mHallNotData;
    /**
     * Set on the first pull-to-refresh; while it is true, every reply ends the refresh header's
     * animation.
     */
    private Boolean refreshFlag = false;
    private TwinklingRefreshLayout twinklingRefreshLayout;
    private MainHallAdapter mainHallAdapter;

    private RecyclerView hallListView;

    private GridAdapter adapter;

    /**
     * Category type from setParam; empty selects the MainHallAdapter layout, mobile a single
     * column, and anything else two columns.
     */
    private String type = "";

    private int cid = 0;

    /**
     * Passed to whichever adapter is created; true when Config.nobleLevel is at least 25 or
     * Config.groupid is 1 or 2.
     */
    private boolean yinshenFlag = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in mview, so when the pager asks for it again the same view is returned
        // without re-inflating or fetching again.
        if(mview==null){
            mview = inflater.inflate(R.layout.main_hall_data_pager,container,false);
            hallListView = mview.findViewById(R.id.hallListView);
            mHallNotData = mview.findViewById(R.id.not_hall_data);

            hallListView.addItemDecoration(new SpaceItemDecoration(Utils.dip2px(mview.getContext(),6.0F)));

            if(Config.nobleLevel >= 25 || Config.groupid==1 || Config.groupid==2){
                yinshenFlag = true;
            }

            // onGetCode uses twinklingRefreshLayout and the adapters assigned further down, so the
            // reply must not be handled before this method finishes.
            getData();
            twinklingRefreshLayout = mview.findViewById(R.id.twinklingRefreshLayout);
            twinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                @Override
                public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                    refreshFlag = true;
                    // Clears the list's child views before refetching; the adapter data is
                    // replaced only when the reply arrives.
                    hallListView.removeAllViews();
                    getData();
                }

                @Override
                public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                    // Load-more fetches nothing; it only ends the load-more indicator after 2000
                    // ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.finishLoadmore();
                        }
                    }, 2000);
                }
            });
            LoadingStyleHeader loadingStyleHeader = new LoadingStyleHeader(mview.getContext());
            twinklingRefreshLayout.setHeaderView(loadingStyleHeader);

            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            // The empty type is the fixed first category: its rooms are preceded by header rows
            // built in onGetCode.
            if(type.equals("")) {
                final GridLayoutManager layoutManager = new GridLayoutManager(mview.getContext(), 2);
                // The lookup asks the adapter at layout time, so the spans depend on the view
                // types MainHallAdapter reports for the header objects built in onGetCode.
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // 标题项占满一行
                        if (hallListView.getAdapter().getItemViewType(position) == 1) {
                            return 2;
                        } else {
                            return 1;
                        }
                    }
                });
                layoutManager.setAutoMeasureEnabled(true);
                hallListView.setLayoutManager(layoutManager);
                mainHallAdapter = new MainHallAdapter(getContext());
                mainHallAdapter.yinshenFlag = yinshenFlag;

                // Square tiles: half of the screen width minus a 6dp gap, reused as the item
                // height. Example: 1080 px wide and dip2px returning 18 give (1080 - 18) / 2 = 531
                // px.
                int itemWidth = (dm.widthPixels - Utils.dip2px(getContext(),6.0F)) / 2;
                mainHallAdapter.itemHeight = itemWidth;
                hallListView.setAdapter(mainHallAdapter);

                mainHallAdapter.setOnItemClickListener(new RoomItemEvent.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RoomItemData roomItemData) {
                        Intent intent;
                        // In this mixed list the room's own type decides: duoren opens
                        // RoomActivity, and anything else opens Player.
                        if(roomItemData.type.equals("duoren")){
                             intent = new Intent(view.getContext(), RoomActivity.class);
                        }else{
                             intent = new Intent(view.getContext(), Player.class);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        Bundle bundle = new Bundle();
                        bundle.putString("roomid",roomItemData.roomid);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

                // Same routing as a normal click, plus the yinshen boolean passed through the
                // extras.
                mainHallAdapter.setOnItemYinshenClickListener(new RoomItemEvent.OnItemYinshenClickListener() {
                    @Override
                    public void onItemYinshenClick(View view, RoomItemData roomItemData, boolean yinshen) {
                        Intent intent;
                        if(roomItemData.type.equals("duoren")){
                            intent = new Intent(view.getContext(), RoomActivity.class);
                        }else{
                            intent = new Intent(view.getContext(), Player.class);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        Bundle bundle = new Bundle();
                        bundle.putString("roomid",roomItemData.roomid);
                        bundle.putBoolean("yinshen",yinshen);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

            }else{
                GridLayoutManager layoutManager = null;
                // mobile rooms get a single full-width column; every other non-empty type gets
                // two.
                if( type.equals("mobile")){
                    layoutManager = new GridLayoutManager(mview.getContext(), 1);
                }else{
                    layoutManager = new GridLayoutManager(mview.getContext(), 2);
                }


                layoutManager.setAutoMeasureEnabled(true);
                hallListView.setLayoutManager(layoutManager);


                adapter = new GridAdapter(mview.getContext());
                adapter.yinshenFlag = yinshenFlag;
                int itemHeight = 0;
                if( type.equals("mobile")){
                    // The height matches the column width: the full width minus 6dp for one
                    // column, half of that for two.
                    itemHeight = dm.widthPixels - Utils.dip2px(getContext(),6.0F);
                }else{
                    itemHeight = (dm.widthPixels - Utils.dip2px(getContext(),6.0F)) / 2;
                }
                adapter.itemHeight = itemHeight ;

                hallListView.setAdapter(adapter);

                adapter.setOnItemClickListener(new RoomItemEvent.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RoomItemData roomItemData) {
                        Intent intent;
                        // Here the fragment's type decides, not the room's; only duorenyule opens
                        // RoomActivity.
                        if(type.equals("duorenyule")){
                            intent = new Intent(view.getContext(), RoomActivity.class);
                        }else{
                            intent = new Intent(view.getContext(), Player.class);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        Bundle bundle = new Bundle();
                        bundle.putString("roomid",roomItemData.roomid);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

                adapter.setOnItemYinshenClickListener(new RoomItemEvent.OnItemYinshenClickListener() {
                    @Override
                    public void onItemYinshenClick(View view, RoomItemData roomItemData, boolean yinshen) {
                        Intent intent;
                        // For this listener duocate also opens RoomActivity, unlike the normal
                        // click listener above.
                        if(type.equals("duorenyule") || type.equals("duocate")){
                            intent = new Intent(view.getContext(), RoomActivity.class);
                        }else{
                            intent = new Intent(view.getContext(), Player.class);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        Bundle bundle = new Bundle();
                        bundle.putString("roomid",roomItemData.roomid);
                        bundle.putBoolean("yinshen",yinshen);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }

        }

        return mview;
    }

    /**
     * Must be called before the fragment's view is created, since onCreateView reads type once to
     * pick the layout and adapter, and getData sends both values.
     */
    public void setParam(String type,int cateId){
        this.type = type;
        this.cid = cateId;
    }

    //获取大厅列表数据
    private void getData() {
        Log.e("halllist","hall getData");
        GetHttpTask postTask = new GetHttpTask(mview.getContext());
        postTask.setOnImageCodeListener(this);
        // The random r value makes each request query different; the response text arrives in
        // onGetCode.
        postTask.execute("https://www.live-hall.example/index/mobileapp/mainhall", "type="+this.type+"&cid="+cid+"&r=" + Math.random());


    }

    //收到回调
    @Override
    public void onGetCode(String s) {

        Log.e("halllist","hall onGetCode");

        if(refreshFlag){
            twinklingRefreshLayout.finishRefreshing();
        }

        try{
            JSONArray jsonArray = new JSONArray(s);
            // Index 2 decides emptiness for typed categories and is also the list shown for them;
            // a reply with fewer than three groups throws and is only logged, leaving the views
            // unchanged.
            JSONArray jsArr = jsonArray.getJSONArray(2);

            // The empty-type page is always shown, even when group 2 has no rooms.
            if (jsArr.length() > 0 || this.type.equals("")) {
                twinklingRefreshLayout.setVisibility(View.VISIBLE);
                mHallNotData.setVisibility(View.GONE);
            }else{
                twinklingRefreshLayout.setVisibility(View.GONE);
                mHallNotData.setVisibility(View.VISIBLE);
                return;
            }

            if(this.type.equals("")){
                JSONArray hallJsonArr = new JSONArray();
                JSONArray zhiboTuijian = new JSONArray();
                JSONArray arrs = new JSONArray();
                // 第二组放到最前面，覆盖第一组
                for(int i = 0 ; i < jsonArray.length(); i++){
                    // put(0, ...) replaces the group taken from index 0, so groups [A, B, C]
                    // become [B, C]: group 1 moves to the front and group 0 is dropped.
                    if(i==1){
                        zhiboTuijian = jsonArray.getJSONArray(i);
                        arrs.put(0,zhiboTuijian);
                    }else {
                        arrs.put(jsonArray.getJSONArray(i));
                    }

                }


                // Only j == 0 passes: index 1 is skipped and any later index ends the loop. So
                // only the first group of arrs, which is group 1 of the reply, reaches the
                // adapter, and the titles for j equal to 1 and 2 are never used.
                for(int j = 0; j < arrs.length();j++) {
                    if(j == 1){
                        continue;
                    }
                    if( j > 0){
                        break;
                    }

                    JSONObject joj = new JSONObject();
                    if(j==0){
                        joj.put("title","多人互动");
                    }else if(j==1){
                        joj.put("title","直播推荐");
                    }else if(j==2){
                        joj.put("title","人气直播");
                    }
                    // The header object carries type "1" as a string and is placed ahead of its
                    // rooms.
                    joj.put("type","1");
                    hallJsonArr.put(joj);
                    JSONArray jArray = arrs.getJSONArray(j);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject room = jArray.getJSONObject(i);
                        // Room objects are changed in place: type becomes 0 and, for the first
                        // group, duoren becomes 1, overwriting any type value the server sent.
                        room.put("type",0);
                        if(j==0){
                            room.put("duoren",1);
                        }
                        hallJsonArr.put(room);
                    }

                }
                // Hands over the flattened list; for a group B with two rooms, that is [header,
                // room, room].
                mainHallAdapter.setData(hallJsonArr);
                mainHallAdapter.notifyDataSetChanged();
            }else{
                // Typed categories show group 2 of the reply unchanged.
                adapter.setData(jsArr);
                adapter.notifyDataSetChanged();
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onGetBitmap(Bitmap bitmap) {

    }


}
