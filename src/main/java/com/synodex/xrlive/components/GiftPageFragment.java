/*
 * Shows one list of gifts in a grid and builds its view only once, keeping it in mview. The
 * adapter is made from the list held when the view is first created. A click first goes to the
 * dialog's listener and then marks the clicked gift on the adapter. unSelected passes a clear
 * request on to the adapter.
 */
package com.synodex.xrlive.components;

import android.os.Bundle;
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

import java.util.ArrayList;

/**
 * One gift-category page of the gift dialog: the gifts handed over by setData, in a grid.
 */
public class GiftPageFragment extends Fragment {
    /**
     * Cached root, returned again on every later onCreateView.
     */
    private View mview;
    private GridView giftGridView;
    /**
     * Starts empty, so the grid shows nothing if setData is never called.
     */
    private ArrayList<Gift> gifts = new ArrayList<Gift>();
    private RoomItemEvent.OnGiftItemClickListener onGiftItemClickListener;
    private GridGiftAdapter gridGiftAdapter;

    public GiftPageFragment() {
    }

    public void setData(ArrayList<Gift> gifts) {
        // Replaces only the reference. An adapter built earlier keeps the old list, so call this
        // before the view is first created.
        this.gifts = gifts;
    }

    public void setOnGiftItemClickListener(RoomItemEvent.OnGiftItemClickListener onGiftItemClickListener) {
        this.onGiftItemClickListener = onGiftItemClickListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On later calls the same view, adapter and click listener are reused unchanged.
        if (mview == null) {
            mview = inflater.inflate(R.layout.layout_gift_page, container, false);
            giftGridView = mview.findViewById(R.id.grid_gifts);
            gridGiftAdapter = new GridGiftAdapter(gifts, mview.getContext());
            giftGridView.setAdapter(gridGiftAdapter);
            giftGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The dialog's listener first clears the selection on every page, so the
                    // clicked gift is marked after it returns.
                    if (onGiftItemClickListener != null)
                        onGiftItemClickListener.onGiftItemClick(view, gifts.get(position));
                    // The selection is kept on the adapter, and the notify redraws the grid so the
                    // mark shows.
                    gridGiftAdapter.selectedGift = gifts.get(position);
                    gridGiftAdapter.notifyDataSetChanged();
                }
            });
        }
        return mview;
    }

    public void unSelected() {
        // The adapter is null until the view exists, so pages never shown ignore this call.
        if (gridGiftAdapter != null) {
            gridGiftAdapter.unSelected();
        }
    }
}
