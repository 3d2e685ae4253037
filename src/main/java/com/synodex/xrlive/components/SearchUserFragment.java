/*
 * Shows user search results in a ListView and routes taps on them. A caller runs searchUser with
 * the query text; the reply, a JSON array, creates a UserItemAdapter on the first search and is
 * handed to that same adapter through setData on later ones. onItemClick opens the Player for a
 * live user, a UserHomeDialog for a user who is not live, and RoomActivity for a room item; items
 * of any other type are ignored.
 */
package com.synodex.xrlive.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.synodex.xrlive.Player;
import com.synodex.xrlive.R;
import com.synodex.xrlive.RoomActivity;
import com.synodex.xrlive.adapter.UserItemAdapter;
import com.synodex.xrlive.data.RoomItemData;
import com.synodex.xrlive.dialog.UserHomeDialog;
import com.synodex.xrlive.events.RoomItemEvent;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 首页 搜索 用户
 */
public class SearchUserFragment extends Fragment implements RoomItemEvent.OnItemClickListener{

    private View mview = null;
    private ListView mListView;
    private UserItemAdapter adapter;
    private Context mContext;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // mview is reused when the view is recreated, but mListView is looked up again on every
        // call; searchUser's callback uses mListView, so onCreateView must have run before a reply
        // arrives.
        if (mview == null) {
            mview = inflater.inflate(R.layout.fragment_search_user, container, false);
        }
        mListView = (ListView) mview.findViewById(R.id.listview);
        return mview;
    }

    /**
     * 搜索用户
     */
    public void searchUser(String text, Context context){
        // The passed context is kept because the adapter is built with it, rather than with the
        // fragment's own context.
        this.mContext = context;
        GetHttpTask task = new GetHttpTask(context);
        // The query text goes straight into the content parameter; for example, searching abc
        // sends content=abc.
        String str = "content="+text;
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String session) {
                try {
                    // The reply is trimmed first so surrounding whitespace doesn't break parsing;
                    // a reply that is not an array is caught and leaves the current list as it
                    // was.
                    JSONArray json = new JSONArray(session.trim());
                    // The adapter and its click listener are set up once; later searches replace
                    // its data in place and keep the same adapter on the ListView.
                    if (adapter == null) {
                        adapter = new UserItemAdapter(mContext,json);
                        adapter.setMyOnItemClickListener(SearchUserFragment.this);
                        mListView.setAdapter(adapter);
                    }else{
                        adapter.setData(json);
                    }

                } catch (JSONException e) {

                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
        task.execute("https://www.livestream.example/index/mobileapp/search", str);
    }

    @Override
    public void onItemClick(View view, RoomItemData data) {
        if(data.type.equals("userinfo")){
            if (data.livestatus==1){
                Intent playerIntent = new Intent(view.getContext(), Player.class);
                Bundle bundle = new Bundle();
                bundle.putString("roomid",data.roomid);
                playerIntent.putExtras(bundle);
                startActivity(playerIntent);
            }else{
                UserHomeDialog dialog=new UserHomeDialog();
                // For a user item, roomid carries the numeric user id given to the dialog; a value
                // that is not a whole number makes parseInt throw.
                dialog.userid=Integer.parseInt(data.roomid);
                dialog.show(getFragmentManager(),"UserHome");
            }

        }else if (data.type.equals("room")){
            // Room items open RoomActivity, not the Player used for live users.
            Intent playerIntent = new Intent(view.getContext(), RoomActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("roomid",data.roomid);
            playerIntent.putExtras(bundle);
            startActivity(playerIntent);
        }
    }
}
