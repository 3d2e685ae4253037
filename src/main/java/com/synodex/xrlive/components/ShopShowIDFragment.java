/*
 * Lists ids offered in the shop in a single-column grid and lets the user buy one or apply one.
 * getData fetches the list and binds a GridShowIDAdapter; its click listener tells the two actions
 * apart by the id of the tapped button and posts showid with type=2 to the matching endpoint. When
 * the reply's status is "0000", the message is shown, the list is fetched again, and the listener
 * set through setOnRefreshListener is given the key "refresh_data_showid" and the item id;
 * applying also stores the id in YChatApplication. onDestroy disposes the shared dialog.
 */
package com.synodex.xrlive.components;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synodex.xrlive.R;
import com.synodex.xrlive.YChatApplication;
import com.synodex.xrlive.adapter.GridShowIDAdapter;
import com.synodex.xrlive.dialog.MyAlertDialog;
import com.synodex.xrlive.events.LiveEvent;
import com.synodex.xrlive.events.RoomItemEvent;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopShowIDFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private View mview;
    /**
     * Optional; while it is null, buys and applies are not reported to anyone outside this
     * fragment.
     */
    private LiveEvent.OnRefreshListener onRefreshListener;

    public void setOnRefreshListener(LiveEvent.OnRefreshListener refreshListener) {
        onRefreshListener = refreshListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and the first request happen only once; later calls return the cached view
        // without loading again.
        if(mview == null) {
            mview = inflater.inflate(R.layout.fragment_buy_car, container, false);
            mRecyclerView = (RecyclerView) mview.findViewById(R.id.recyclerView);
            getData();
        }
        return mview;
    }

    private void getData(){
        GetHttpTask getHttpTask=new GetHttpTask(getContext());
        // A random value in [0, 1) goes into the r parameter, so each request carries different
        // parameters.
        Double randnumber= Math.random();
        getHttpTask.execute("https://www.livestream.example/index/shop/getmobileprettyuid","r="+randnumber);
        getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener(){
            @Override
            public void onGetCode(String content){
                try {
                    // A reply that is not a JSON array is caught below, and the grid keeps
                    // whatever adapter it had.
                    JSONArray datas=new JSONArray(content);
                    // A span count of 1 makes the grid lay items out as a single column.
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),1);
                    // Each successful buy or apply calls getData again, which sets a fresh layout
                    // manager and adapter here.
                    gridLayoutManager.setAutoMeasureEnabled(true);
                    mRecyclerView.setLayoutManager(gridLayoutManager);
                    GridShowIDAdapter mAdapter = new GridShowIDAdapter(getContext(),datas);
                    mRecyclerView.setAdapter(mAdapter);
                    mAdapter.setOnItemClickListener(new RoomItemEvent.OnCarItemClickListener() {
                        @Override
                        public void onItemClick(final View view,final int itemID) {
                            // One task is made per tap; if the tapped view's id matches neither
                            // button, the task is never run and nothing happens.
                            GetHttpTask task = new GetHttpTask(getContext());
                            String string = "showid="+itemID+"&type=2";
                            switch (view.getId()){
                                case R.id.btn_cute_num_item_buy://购买
                                    task.execute("https://www.livestream.example/index/shop/buyprettyuid", string);
                                    task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
                                        @Override
                                        public void onGetCode(String session) {
                                            try {
                                                // A reply lacking status or message throws
                                                // JSONException, which is caught below, so no dialog
                                                // is shown and nothing is refreshed.
                                                JSONObject json = new JSONObject(session);
                                                String status = json.getString("status");
                                                String message=json.getString("message");
                                                // Any other status only shows the reply's message;
                                                // the button, the list and the listener are left as
                                                // they were.
                                                if(status.equals("0000")) {
                                                    MyAlertDialog.getInstance(getContext()).show(getString(R.string.tip),message,1);
                                                    // Disables the tapped button; getData then fetches
                                                    // the list again and replaces the adapter.
                                                    view.setEnabled(false);
                                                    getData();
                                                    if(null !=onRefreshListener){
                                                        // Buying and applying report with the same key, so
                                                        // the receiver can tell them apart only by its own
                                                        // state.
                                                        onRefreshListener.onRefresh("refresh_data_showid",itemID);
                                                    }
                                                }else{
                                                    MyAlertDialog.getInstance(getContext()).show(getString(R.string.tip),message,1);
                                                }
                                            } catch (JSONException e) {

                                            }
                                        }

                                        @Override
                                        public void onGetBitmap(Bitmap bitmap) {

                                        }
                                    });
                                    break;
                                case R.id.btn_cute_num_item_apply://开通
                                    // Applying goes to a different endpoint from buying but sends
                                    // the same showid and type parameters.
                                    task.execute("https://www.livestream.example/index/user/applylianghao", string);
                                    task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
                                        @Override
                                        public void onGetCode(String session) {
                                            try {
                                                JSONObject json = new JSONObject(session);
                                                String status = json.getString("status");
                                                String message=json.getString("message");
                                                // Only the "0000" status stores the id and
                                                // refreshes; any other status shows the message
                                                // alone.
                                                if(status.equals("0000")) {
                                                    MyAlertDialog.getInstance(getContext()).show(getString(R.string.tip),message,1);
                                                    ((YChatApplication) getContext().getApplicationContext()).setShowid(itemID);
                                                    getData();
                                                    if(null !=onRefreshListener){
                                                        onRefreshListener.onRefresh("refresh_data_showid",itemID);
                                                    }
                                                }else{
                                                    MyAlertDialog.getInstance(getContext()).show(getString(R.string.tip),message,1);
                                                }
                                            } catch (JSONException e) {

                                            }
                                        }

                                        @Override
                                        public void onGetBitmap(Bitmap bitmap) {

                                        }
                                    });
                                    break;
                            }

                        }
                    });
                } catch (JSONException e) {

                }
            }
            @Override
            public void onGetBitmap(Bitmap bitmap){

            }
        });
    }
    @Override
    public void onDestroy() {
        // The shared dialog used for buy and apply results is disposed before the base class
        // finishes destroying the fragment.
        MyAlertDialog.disposeAlertDialog();
        super.onDestroy();
    }
}
