/*
 * One page of the gift panel, showing the gifts in the user's inventory in a grid. onCreateView
 * inflates the view once and caches it. getData must be called after that, because onGetCode
 * builds the adapter on mview and giftGridView. A click marks the gift as selected on the adapter
 * and forwards it to the listener. changeKucunGift and unSelected do nothing until the first
 * response has created the adapter.
 */
package com.synodex.xrlive.components;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.synodex.xrlive.R;
import com.synodex.xrlive.adapter.GridGiftAdapter;
import com.synodex.xrlive.data.Gift;
import com.synodex.xrlive.events.RoomItemEvent;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftBaoguoPageFragment extends Fragment implements GetImageCodeTask.OnImageCodeListener {
    private View mview;
    private GridView giftGridView;
    private ArrayList<Gift> gifts = new ArrayList<Gift>();
    private RoomItemEvent.OnGiftItemClickListener onGiftItemClickListener;
    private GridGiftAdapter gridGiftAdapter;

    public GiftBaoguoPageFragment() {
    }

    public void setOnGiftItemClickListener(RoomItemEvent.OnGiftItemClickListener onGiftItemClickListener) {
        this.onGiftItemClickListener = onGiftItemClickListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mview == null) {
            mview = inflater.inflate(R.layout.layout_gift_page, container, false);
            giftGridView = mview.findViewById(R.id.grid_gifts);
        }
        return mview;
    }

    /**
     * Updates the stored count for the gift with this id and redraws the grid. Before the first
     * response it does nothing, because the adapter is still null.
     */
    public void changeKucunGift(int id, int num) {
        if(gridGiftAdapter!=null){
            gridGiftAdapter.setGiftNumber(id, num);
            gridGiftAdapter.notifyDataSetChanged();
        }
    }

    public void unSelected() {
        if(gridGiftAdapter!=null){
            gridGiftAdapter.unSelected();
        }
    }

    public void getData(){
        GetHttpTask task = new GetHttpTask(getContext());
        task.setOnImageCodeListener(this);
        String postUrl = "https://www.livehall.example/index/show/getBeibao";
        String param = "r=" + Math.random();
        task.execute(postUrl, param);
        Log.i("ddsdf",postUrl);
    }

    @Override
    public void onGetCode(String code) {
        // Each response replaces the list with a new one, and the click listener below reads the
        // current list.
        gifts=null;
        gifts = new ArrayList<Gift>();
        Log.i("dddd",code);
        String codeStr=code.trim();
        try {
            JSONObject obj=new JSONObject(codeStr);
            int status=obj.getInt("status");
            // Any status other than 1 leaves the list empty, but an adapter is still installed, so
            // the grid shows no items.
            if(status==1){
                JSONArray itemArray=obj.getJSONArray("data");
                for(int i=0;i<itemArray.length();i++){
                    JSONObject giftobj=itemArray.getJSONObject(i);
                    Gift item=new Gift();
                    item.top=giftobj.getInt("top");
                    item.name=giftobj.getString("name");
                    item.id=giftobj.getInt("id");
                    item.price=giftobj.getInt("price");
                    item.icon=giftobj.getString("pic");
                    item.giftpicact=giftobj.getString("picAct");
                    item.richgifturl=giftobj.getString("richgifturl");
                    // Every inventory gift gets cid "0".
                    item.cid="0";
                    item.num=giftobj.getInt("giftnum");
                    gifts.add(item);
                }
            }
        }catch (Exception e){
        }
        // A new adapter is created on each response, so selection state held by the old adapter is
        // lost.
        gridGiftAdapter = new GridGiftAdapter(gifts, mview.getContext());
        giftGridView.setAdapter(gridGiftAdapter);
        giftGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selected gift is set before notifyDataSetChanged, so the redraw reflects the
                // new selection.
                gridGiftAdapter.selectedGift = gifts.get(position);
                if (onGiftItemClickListener != null)
                    onGiftItemClickListener.onGiftItemClick(view, gifts.get(position));
                gridGiftAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onGetBitmap(Bitmap bitmap) {

    }
}
