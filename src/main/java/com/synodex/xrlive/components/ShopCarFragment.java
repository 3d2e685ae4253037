/*
 * Lists the cars on sale in a three-column grid and sends a purchase request when an item is
 * tapped. onCreateView inflates the layout once and calls getData, whose reply builds the grid
 * layout and a GridCarAdapter. The adapter's click listener posts the car id to the buy endpoint
 * and shows the reply's message in the shared MyAlertDialog, which onDestroy disposes.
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
import com.synodex.xrlive.adapter.GridCarAdapter;
import com.synodex.xrlive.dialog.MyAlertDialog;
import com.synodex.xrlive.events.RoomItemEvent;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城 座驾
 */
public class ShopCarFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private View mview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and the request run only on the first onCreateView; later calls return the
        // cached view without loading again.
        if(mview == null) {
            mview = inflater.inflate(R.layout.fragment_buy_car, container, false);
            mRecyclerView = (RecyclerView) mview.findViewById(R.id.recyclerView);
            getData();
        }
        return mview;
    }

    private void getData(){
        GetHttpTask getHttpTask=new GetHttpTask(getContext());
        // The car list request sends an empty parameter string.
        getHttpTask.execute("https://www.livestream.example/index/shop/getAllCars","");
        getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener(){
            @Override
            public void onGetCode(String content){
                try {
                    // A reply that is not a JSON array is caught below, and no layout manager or
                    // adapter is set.
                    JSONArray datas=new JSONArray(content);
                    // Three spans per row; the lookup reads view types from the adapter set below,
                    // so an item of view type 1 fills all three spans and any other item takes
                    // one.
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),3);
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // header rows span the full width
                            return (mRecyclerView.getAdapter().getItemViewType(position)== 1)?gridLayoutManager.getSpanCount():1;
                        }
                    });
                    gridLayoutManager.setAutoMeasureEnabled(true);
                    mRecyclerView.setLayoutManager(gridLayoutManager);
                    GridCarAdapter mAdapter = new GridCarAdapter(getContext(),datas);
                    mRecyclerView.setAdapter(mAdapter);


                    // data is the car id handed over by the adapter; for example, id 7 sends
                    // carid=7.
                    mAdapter.setOnItemClickListener(new RoomItemEvent.OnCarItemClickListener() {
                        @Override
                        public void onItemClick(final View view,final int data) {
                            GetHttpTask task = new GetHttpTask(getContext());
                            String str = "carid="+data;
                            task.execute("https://www.livestream.example/index/shop/buyCar",str);
                            task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
                                @Override
                                public void onGetCode(String session) {
                                    // The reply is dropped if the fragment is no longer attached,
                                    // since the dialog and getString both need a context.
                                    if(getContext()==null){return;}
                                    try {
                                        // A reply lacking status or message throws JSONException,
                                        // which is caught below, so nothing is shown.
                                        JSONObject json = new JSONObject(session);
                                        String status = json.getString("status");
                                        String message=json.getString("message");
                                        // Both branches show the same dialog with the reply's
                                        // message, so the status is read but does not change what
                                        // the user sees.
                                        if(status.equals("0000")) {
                                            MyAlertDialog.getInstance(getContext()).show(getString(R.string.tip),message,1);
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
        // The shared dialog is disposed before the base class finishes destroying the fragment.
        MyAlertDialog.disposeAlertDialog();
        super.onDestroy();
    }
}
