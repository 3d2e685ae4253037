/*
 * Shows the rows of a UserItemAdapter, a list-style adapter with getCount and getView, inside a
 * RecyclerView. Each holder is an empty FrameLayout. Binding asks the inner adapter for a row and
 * puts it in the frame. Row layout and click wiring therefore stay in UserItemAdapter, and the
 * listener set here is passed on to it.
 */
package com.synodex.xrlive.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.synodex.xrlive.events.RoomItemEvent;

import org.json.JSONArray;

/**
 * The search page's first list in a RecyclerView. Rows are the same room and user rows as the
 * search results, built and wired by UserItemAdapter.
 */
public class SearchFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private UserItemAdapter mItemAdapter;

    public SearchFragmentAdapter(Context context, JSONArray data) {
        mItemAdapter = new UserItemAdapter(context, data);
    }

    public void setMyOnItemClickListener(RoomItemEvent.OnItemClickListener myOnItemClickListener) {
        mItemAdapter.setMyOnItemClickListener(myOnItemClickListener);
    }

    @Override
    public int getItemCount() {
        return mItemAdapter.getCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // ViewHolder is abstract, so an empty anonymous subclass is used.
        return new RecyclerView.ViewHolder(frame) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FrameLayout frame = (FrameLayout) holder.itemView;
        // The old row is removed first, so a recycled frame never holds two rows.
        frame.removeAllViews();
        // convertView is null, so the inner adapter builds a new row on every bind instead of
        // reusing the one just removed.
        frame.addView(mItemAdapter.getView(position, null, frame), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
