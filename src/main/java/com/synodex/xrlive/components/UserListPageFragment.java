/*
 * Builds a vertical RecyclerView list of UserinfoData rows, backed by a UserListPageAdapter. The
 * caller fills the fields through the setters, and onCreateView hands them to the adapter. The
 * inflated view is cached in mview, so a second call to onCreateView returns the same view and
 * adapter. Setter calls made after the first view exists therefore never reach the list.
 */
package com.synodex.xrlive.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synodex.xrlive.R;
import com.synodex.xrlive.adapter.UserListPageAdapter;
import com.synodex.xrlive.data.UserinfoData;
import com.synodex.xrlive.events.RoomItemEvent;

import java.util.ArrayList;

/**
 * One tab of the room user list. Data, listeners and isViewSimai must be set before the view is
 * created; the adapter copies them then.
 */
public class UserListPageFragment extends Fragment {
    private View mview;
    /**
     * Starts as an empty list, so a page created without setData shows no rows. setData replaces
     * the reference rather than copying the entries.
     */
    private ArrayList<UserinfoData> datas = new ArrayList<UserinfoData>();
    private RoomItemEvent.OnMessageClickListener myOnItemClickListener;
    private RoomItemEvent.OnMessageClickListener mOnViewSimaiListener;
    /**
     * Public flag with no setter, written directly by the owner and read only in onCreateView.
     */
    public boolean isViewSimai = false;

    public UserListPageFragment() {
    }

    public void setData(ArrayList<UserinfoData> datas) {
        this.datas = datas;
    }

    public void setOnCItemClickListener(RoomItemEvent.OnMessageClickListener myOnItemClickListener) {
        this.myOnItemClickListener = myOnItemClickListener;
    }

    public void setOnViewSimaiListener(RoomItemEvent.OnMessageClickListener onViewSimaiListener) {
        this.mOnViewSimaiListener = onViewSimaiListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only when mview is null. Later calls skip the whole setup block.
        if (mview == null) {
            mview = inflater.inflate(R.layout.user_list_page, container, false);
            RecyclerView listView = mview.findViewById(R.id.user_list_view);
            listView.setLayoutManager(new LinearLayoutManager(mview.getContext()));
            UserListPageAdapter adapter = new UserListPageAdapter(mview.getContext(), datas);
            // Holders read isViewSimai when they are created, so it is set before the adapter is
            // attached.
            adapter.isViewSimai = isViewSimai;
            adapter.setMyOnItemClickListener(myOnItemClickListener);
            adapter.setOnViewSimaiListener(mOnViewSimaiListener);
            listView.setAdapter(adapter);
        }
        // This same instance is returned on every call after the first.
        return mview;
    }
}
