/*
 * Shows nearby rooms in a three-column grid, sorted by distance from the device's last known
 * location. onCreateView builds the view once and caches it in mview, then calls getData, which
 * starts an HTTP request and, in the same call, reads a location into myLocation. The response
 * arrives in onGetCode, which takes the third element of the top-level array, parses it into
 * dataArray through parseData, sorts it and installs a new adapter. Pull-to-refresh clears
 * dataArray and repeats getData, and refreshFlag tells onGetCode to end the refresh animation.
 */
package com.synodex.xrlive.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synodex.xrlive.Player;
import com.synodex.xrlive.R;
import com.synodex.xrlive.adapter.NearbyGridAdapter;
import com.synodex.xrlive.adapter.SpaceItemDecoration;
import com.synodex.xrlive.data.RoomInfoData;
import com.synodex.xrlive.data.RoomItemData;
import com.synodex.xrlive.events.RoomItemEvent;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;
import com.synodex.xrlive.utils.Utils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FujinFragment extends Fragment implements GetImageCodeTask.OnImageCodeListener {
    private View mview;
    private RecyclerView hallListView;
    private TwinklingRefreshLayout twinklingRefreshLayout;
    private LinearLayout mHallNotData;
    /**
     * Set on the first pull-to-refresh and never cleared afterward, so every later response also
     * calls finishRefreshing.
     */
    private Boolean refreshFlag = false;
    private Location myLocation;
    /**
     * Rooms from each response are appended here. Only pull-to-refresh clears the list, and a new
     * adapter is built on it each time.
     */
    private List<RoomInfoData> dataArray = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built and the first request sent only once; a later onCreateView returns the
        // cached view without fetching again.
        if (mview == null) {
            mview = inflater.inflate(R.layout.hall_fujin_layout, container, false);
            hallListView = mview.findViewById(R.id.hallListView);
            mHallNotData = mview.findViewById(R.id.not_hall_data);

            final GridLayoutManager layoutManager = new GridLayoutManager(mview.getContext(), 3);
            // Every position returns span 1, so each room takes exactly one of the three columns.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
            layoutManager.setAutoMeasureEnabled(true);
            hallListView.setLayoutManager(layoutManager);
            hallListView.addItemDecoration(new SpaceItemDecoration(Utils.dip2px(mview.getContext(), 6.0f)));
            getData();

            twinklingRefreshLayout = mview.findViewById(R.id.twinklingRefreshLayout);
            twinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                @Override
                public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                    refreshFlag = true;
                    // Both the on-screen children and the backing list are emptied before the new
                    // request, so parseData starts from an empty list.
                    hallListView.removeAllViews();
                    dataArray.clear();
                    getData();
                }

                @Override
                public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                    // Load-more fetches nothing; it only closes the loading indicator after 2
                    // seconds.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.finishLoadmore();
                        }
                    }, 2000);
                }
            });
            LoadingStyleHeader header = new LoadingStyleHeader(mview.getContext());
            twinklingRefreshLayout.setHeaderView(header);
        }

        return mview;
    }


    /**
     * Sends the room request, then reads the last known location into myLocation. Without one,
     * parseData shows every distance as unknown.
     */
    private void getData() {
        GetHttpTask task = new GetHttpTask(mview.getContext());
        task.setOnImageCodeListener(this);
        // The random r value gives each request a different query string.
        task.execute("https://www.livehall.example/index/mobileapp/mainhall", "type=fujin&r=" + Math.random());

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        List<String> providers = locationManager.getProviders(true);
        String locationProvider;
        // GPS is preferred over network. If neither is enabled, the method returns and myLocation
        // keeps its previous value, which is null before the first fix.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            // 没有可用的定位方式
            return;
        }
        // If location permission is missing, the SecurityException is swallowed and myLocation
        // stays unchanged.
        try {
            myLocation = locationManager.getLastKnownLocation(locationProvider);
        }catch (SecurityException e){
            // 未授予定位权限，忽略
        }


    }

    @Override
    public void onGetCode(String code) {
        // A null context means the fragment is no longer attached, so the response is dropped
        // before any view or resource is touched.
        if (getContext() == null) {
            return;
        }
        if (refreshFlag) {
            twinklingRefreshLayout.finishRefreshing();
        }
        try {
            JSONArray dataArr = new JSONArray(code);
            // The rooms list is the element at index 2. A shorter array or a wrong type there
            // throws JSONException, which is only logged.
            JSONArray tmparr = dataArr.getJSONArray(2);
            // An empty list hides the grid, together with its refresh layout, and shows the
            // empty-data panel instead.
            if (tmparr.length() <= 0) {
                twinklingRefreshLayout.setVisibility(View.GONE);
                mHallNotData.setVisibility(View.VISIBLE);
            } else {
                parseData(tmparr);
                // The sort is ascending by distance. Collections.sort is stable, so rooms that
                // share a distance, such as all zeros when there is no fix, keep the server's
                // order.
                Collections.sort(dataArray, new MyComparator());

                twinklingRefreshLayout.setVisibility(View.VISIBLE);
                mHallNotData.setVisibility(View.GONE);
                final NearbyGridAdapter nearbyGridAdapter = new NearbyGridAdapter(mview.getContext(), dataArray);

                WindowManager wm = getActivity().getWindowManager();
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                // Each cell's height is a third of the screen width minus 12 dp, for square-ish
                // cells. For example, at 1080 px wide, if dip2px gives 36 px, the height is (1080
                // - 36) / 3 = 348 px.
                nearbyGridAdapter.itemHeight =(metrics.widthPixels-Utils.dip2px(getContext(),12.0f))/3;
                hallListView.setAdapter(nearbyGridAdapter);

                nearbyGridAdapter.setOnItemClickListener(new RoomItemEvent.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, RoomItemData item) {
                        Intent intent = new Intent(v.getContext(), Player.class);
                        // REORDER_TO_FRONT brings an existing Player activity to the front instead
                        // of stacking another one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("roomid", item.roomid);
                        intent.putExtras(bundle2);
                        startActivity(intent);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseData(JSONArray tmparr) {
        try {
            // A JSONException on any item ends the whole loop silently. Rooms added before that
            // item stay in dataArray.
            for (int i = 0; i < tmparr.length(); i++) {
                JSONObject obj = tmparr.getJSONObject(i);
                RoomInfoData data = new RoomInfoData();
                data.cnum = obj.getInt("cnum");
                String location = obj.getString("locationinfo");
                String[] locations = location.split(",");
                // The first field of locationinfo is passed in the longitude position and the
                // second in the latitude position. Without a fix of our own the distance stays 0.
                if (myLocation != null) {
                    data.distance = Utils.getDistance(myLocation.getLongitude(), myLocation.getLatitude(),
                            Double.parseDouble(locations[0]), Double.parseDouble(locations[1]));
                }
                // "0,0" marks an unknown location and shows a text label, as does a missing fix of
                // our own. For "0,0" the distance is still computed from 0,0 and used for sorting.
                if (location.equals("0,0") || myLocation == null) {
                    data.distanceStr = getString(R.string.weizhi);
                } else {
                    // The pattern "#0.0" always keeps one decimal and at least one integer digit,
                    // so 3.456 becomes "3.5km" and 0.04 becomes "0.0km".
                    DecimalFormat df = new DecimalFormat("#0.0");
                    data.distanceStr = df.format(data.distance) + "km";
                }
                data.image = obj.getString("image");
                data.level = obj.getInt("level");
                data.livestatus = obj.getInt("livestatus");
                data.lixianvideo = obj.getString("lixianvideo");
                data.property = obj.getInt("property");
                data.rolenum = obj.getInt("rolenum");
                data.roomID = obj.getInt("roomID");
                data.timestr = obj.getString("timestr");
                data.roomName=obj.getString("roomName");
                dataArray.add(data);
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public void onGetBitmap(Bitmap bitmap) {

    }

    /**
     * Orders rooms by ascending distance and returns 0 for equal distances, which keeps the order
     * stable.
     */
    public class MyComparator implements Comparator<RoomInfoData> {

        @Override
        public int compare(RoomInfoData o1, RoomInfoData o2) {
            return o1.distance > o2.distance ? 1 : o1.distance < o2.distance ? -1 : 0;
        }
    }

}
