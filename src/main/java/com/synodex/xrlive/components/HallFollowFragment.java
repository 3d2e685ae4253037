/*
 * Builds its view once: a two-column RecyclerView inside a pull-to-refresh layout, plus a panel
 * for when there is no data. getData runs a GetHttpTask, and the answer comes back through
 * onGetCode. onGetCode takes array group 2, switches between list and panel, and hands the rooms
 * to the adapter. Loads run on first creation, on each pull and each time the fragment is shown
 * again. refreshFlag links a pull to the next answer so the header is closed. Taps open Player
 * with the room id.
 */
package com.synodex.xrlive.components;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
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
import com.synodex.xrlive.adapter.GridAdapter;
import com.synodex.xrlive.adapter.SpaceItemDecoration;
import com.synodex.xrlive.data.RoomItemData;
import com.synodex.xrlive.events.LiveEvent;
import com.synodex.xrlive.events.RoomItemEvent;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;
import com.synodex.xrlive.utils.Utils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The "following" tab: rooms of the anchors the user follows, in a two-column grid. With none, it
 * offers a way to the hall's recommended tab through the live listener.
 */
public class HallFollowFragment extends Fragment implements GetImageCodeTask.OnImageCodeListener {
    private View mview;
    private LinearLayout mHallNotData;
    /**
     * True only from a pull until the next answer arrives; any answer, including one from
     * onHiddenChanged, clears it.
     */
    private Boolean refreshFlag = false;
    private TwinklingRefreshLayout twinklingRefreshLayout;
    private RecyclerView hallListView;
    private GridAdapter adapter;
    private LiveEvent.OnLiveListener mOnLiveListener;

    public HallFollowFragment() {
    }

    public void setmOnLiveListener(LiveEvent.OnLiveListener onLiveListener) {
        this.mOnLiveListener = onLiveListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mview == null) {
            mview = inflater.inflate(R.layout.hall_follow_layout, container, false);
            hallListView = mview.findViewById(R.id.hallListView);
            mHallNotData = mview.findViewById(R.id.not_hall_data);
            mview.findViewById(R.id.btn_follow_go_hall).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnLiveListener != null) {
                        // The hall compares this with ==, so it must stay this literal.
                        mOnLiveListener.onLive("hall_live_tuijian");
                    }
                }
            });

            // A 6 dp gap between grid cells, converted to pixels.
            hallListView.addItemDecoration(new SpaceItemDecoration(Utils.dip2px(mview.getContext(), 6.0F)));
            GridLayoutManager layoutManager = new GridLayoutManager(mview.getContext(), 2);
            layoutManager.setAutoMeasureEnabled(true);
            hallListView.setLayoutManager(layoutManager);

            // The screen width in pixels is read for the cell height below.
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            adapter = new GridAdapter(mview.getContext());
            // Worked out once when the view is built, so Config changes made later are not seen by
            // this adapter.
            adapter.yinshenFlag = Config.nobleLevel >= 25 || Config.groupid == 1 || Config.groupid == 2;
            // Half of the screen width minus 6 dp; for example 1080 px at density 3 gives (1080 -
            // 18) / 2 = 531 px.
            adapter.itemHeight = (dm.widthPixels - Utils.dip2px(getContext(), 6.0F)) / 2;
            hallListView.setAdapter(adapter);

            adapter.setOnItemClickListener(new RoomItemEvent.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RoomItemData roomItemData) {
                    // A plain tap always opens the room with yinshen false.
                    openRoom(view, roomItemData, false);
                }
            });
            adapter.setOnItemYinshenClickListener(new RoomItemEvent.OnItemYinshenClickListener() {
                @Override
                public void onItemYinshenClick(View view, RoomItemData roomItemData, boolean yinshen) {
                    // The adapter supplies the yinshen choice, and it is passed on unchanged.
                    openRoom(view, roomItemData, yinshen);
                }
            });

            twinklingRefreshLayout = mview.findViewById(R.id.twinklingRefreshLayout);
            twinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                @Override
                public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                    // Set before the request so that onGetCode closes the refresh header.
                    refreshFlag = true;
                    getData();
                }

                @Override
                public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                    // No further page is requested here; the load-more indicator is closed after 2
                    // s.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.finishLoadmore();
                        }
                    }, 2000);
                }
            });
            // Replaces the library's default header with the custom one.
            twinklingRefreshLayout.setHeaderView(new LoadingStyleHeader(mview.getContext()));
            // First load as soon as the view exists.
            getData();
        }
        return mview;
    }

    /**
     * The fragment is only hidden and shown again by the hall, so follows made meanwhile are loaded
     * when it comes back.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // mview is null until the first onCreateView, and getData needs its context.
        if (!hidden && mview != null) {
            getData();
        }
    }

    // Followed anchors' rooms are single-anchor rooms.
    private void openRoom(View view, RoomItemData roomItemData, boolean yinshen) {
        Intent intent = new Intent(view.getContext(), Player.class);
        // A Player already in the task is brought to the front rather than started a second time.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Bundle bundle = new Bundle();
        bundle.putString("roomid", roomItemData.roomid);
        // The "yinshen" key is only present when it is true.
        if (yinshen) {
            bundle.putBoolean("yinshen", true);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void getData() {
        GetHttpTask postTask = new GetHttpTask(mview.getContext());
        postTask.setOnImageCodeListener(this);
        // A fresh Math.random value for r makes every query string different.
        postTask.execute("https://www.live-hall.example/index/mobileapp/mainhall", "type=guanzhu&cid=0&r=" + Math.random());
    }

    @Override
    public void onGetCode(String s) {
        // The header is closed before parsing, so it also closes when the answer cannot be read.
        if (refreshFlag) {
            refreshFlag = false;
            twinklingRefreshLayout.finishRefreshing();
        }
        try {
            // Same answer shape as a hall category page: group 2 is the list.
            JSONArray jsArr = new JSONArray(s).getJSONArray(2);
            // An empty list hides the refresh layout and shows the panel with the button to the
            // hall.
            if (jsArr.length() > 0) {
                twinklingRefreshLayout.setVisibility(View.VISIBLE);
                mHallNotData.setVisibility(View.GONE);
            } else {
                twinklingRefreshLayout.setVisibility(View.GONE);
                mHallNotData.setVisibility(View.VISIBLE);
            }
            // The adapter gets the array even when it is empty, so earlier rooms are cleared.
            adapter.setData(jsArr);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGetBitmap(Bitmap bitmap) {
    }
}
