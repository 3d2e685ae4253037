/*
 * Loads an initial search list once, when the view is first built, and shows it in a vertical
 * RecyclerView. onCreateView inflates the layout and starts getData, whose HTTP callback parses
 * the reply into searchDatas and calls displayData to bind an adapter. Tapping a row opens the
 * Player for a live user or for any item that is not a user, and opens a UserHomeDialog for a user
 * who is not live.
 */
package com.synodex.xrlive.components;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synodex.xrlive.Player;
import com.synodex.xrlive.R;
import com.synodex.xrlive.adapter.SearchFragmentAdapter;
import com.synodex.xrlive.data.RoomItemData;
import com.synodex.xrlive.dialog.UserHomeDialog;
import com.synodex.xrlive.events.RoomItemEvent;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchFragment extends Fragment {
    private View mview;
    private RecyclerView recyclerView;
    /**
     * Guards getData so the initial request is sent at most once per fragment instance; it is
     * cleared before the request starts.
     */
    private Boolean flag=true;
    private JSONArray searchDatas=null;
    private SearchFragmentAdapter searchFragmentAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The inflated view is kept in mview and returned again when the view is recreated, so
        // inflation, the RecyclerView lookup and the request run only on the first call.
        if (mview==null){
            mview =inflater.inflate(R.layout.fragment_search_layout,container,false);
            recyclerView=(RecyclerView)mview.findViewById(R.id.recyclerView);
            if (flag){
                flag=false;
                getData();
            }
        }
        return mview;
    }
    private void getData(){
            GetHttpTask getHttpTask=new GetHttpTask(getContext());
            // A random value in [0, 1) is sent as the r parameter, so each request carries
            // different parameters.
            Double randnumber= Math.random();
            getHttpTask.execute("https://www.livestream.example/index/mobileapp/getinitsearchdata","r="+randnumber);
            getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener(){
                @Override
                public void onGetCode(String content){
                    // The reply can arrive after the fragment has left its host; with no context
                    // the adapter can't be built, so the reply is dropped.
                    if(getContext()==null){return;}
                    try {
                        // A reply that is not a JSON array throws here and is caught below, so no
                        // adapter is set and the list stays empty.
                        searchDatas=new JSONArray(content);
                        displayData();
                    } catch (JSONException e) {

                    }
                }
                @Override
                public void onGetBitmap(Bitmap bitmap){

                }
            });
    }
    private void displayData(){
        searchFragmentAdapter=new SearchFragmentAdapter(getContext(),searchDatas);
        searchFragmentAdapter.setMyOnItemClickListener(new RoomItemEvent.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RoomItemData data) {
                // Only items of type "userinfo" check livestatus; every other type goes straight
                // to the Player with its roomid.
                if (data.type.equals("userinfo")){
                    if (data.livestatus==1){
                        Intent playerIntent = new Intent(view.getContext(), Player.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("roomid",data.roomid);
                        playerIntent.putExtras(bundle);
                        startActivity(playerIntent);
                    }else{
                        UserHomeDialog dialog=new UserHomeDialog();
                        // For a user item, roomid carries the user id; Integer.parseInt throws
                        // NumberFormatException if it is not a whole number.
                        dialog.userid=Integer.parseInt(data.roomid);
                        dialog.show(getFragmentManager(),"UserHome");
                    }
                }else{
                    Intent playerIntent = new Intent(view.getContext(), Player.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("roomid",data.roomid);
                    playerIntent.putExtras(bundle);
                    startActivity(playerIntent);
                }

            }
        });
        // The layout manager and adapter are set together, only after a reply has been parsed.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(searchFragmentAdapter);
    }
}
