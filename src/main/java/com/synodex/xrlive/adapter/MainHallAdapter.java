/*
 * Extends GridAdapter with a second view type, so one JSONArray can mix section titles and room
 * cards. Type 1 entries get a TitleItemHolder. Every other entry goes to the parent's creation and
 * binding, which apply itemHeight and read the room keys.
 */
package com.synodex.xrlive.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synodex.xrlive.R;

import org.json.JSONException;

/**
 * The recommended hall: section titles (entries with type "1" and a "title") followed by room
 * cards, which are bound as in GridAdapter.
 */
public class MainHallAdapter extends GridAdapter {

    public MainHallAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // An entry without type throws here and is treated as a room card.
            if (mData.getJSONObject(position).getInt("type") == 1) {
                return 1;
            }
        } catch (JSONException e) {
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = mInflater.inflate(R.layout.section_title_item, parent, false);
            return new TitleItemHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleItemHolder) {
            // A title entry without title throws, and the recycled text stays in place.
            try {
                ((TitleItemHolder) holder).tvTitle.setText(mData.getJSONObject(position).getString("title"));
            } catch (JSONException e) {
            }
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    /**
     * Static and public, so GridCarAdapter can reuse it for its own section titles.
     */
    public static class TitleItemHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;

        public TitleItemHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
        }
    }
}
