/*
 * Binds each Userdiange as a row showing the name with its showid in parentheses and a type label.
 * The check box is driven by the position-keyed map, not by the box itself. A tap flips that
 * position's entry through setSelectItem, which redraws the row, then calls jishuRenshu so the
 * listener can recount from getMap.
 */
package com.synodex.xrlive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synodex.xrlive.R;
import com.synodex.xrlive.data.Userdiange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Checkable list of singers for the bulk song request. The selection is kept by row position in
 * getMap(); each tap toggles its row and asks the dialog to recount.
 */
public class DiangeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<Userdiange> mUsers;
    /**
     * Positions never tapped have no entry and read as unselected. Entries are keyed by position,
     * not by user, and do not shift if mUsers changes.
     */
    private HashMap<Integer, Boolean> map = new HashMap<>();
    private onQunshuaListener mOnQunshuaListener;

    public interface onQunshuaListener {
        void jishuRenshu();
    }

    public DiangeAdapter(Context context, ArrayList<Userdiange> users) {
        mContext = context;
        mUsers = users;
    }

    public void setOnQunshuaListener(onQunshuaListener l) {
        mOnQunshuaListener = l;
    }

    public void setSelectItem(int position, boolean selected) {
        map.put(position, selected);
        // notifyItemChanged rebinds that row, so its check box shows the new value.
        notifyItemChanged(position);
    }

    /**
     * Returns the live map, not a copy. It may hold false entries for rows turned off again, so
     * counting must check the values.
     */
    public Map<Integer, Boolean> getMap() {
        return map;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.diange_item, parent, false);
        return new DiangeItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Userdiange user = mUsers.get(position);
        DiangeItemHolder itemHolder = (DiangeItemHolder) holder;
        itemHolder.nameTxt.setText(user.name + "(" + user.showid + ")");
        // type 2 shows adapter_simai; every other value shows adapter_gongmai.
        itemHolder.typeTxt.setText(user.type == 2 ? R.string.adapter_simai : R.string.adapter_gongmai);
        Boolean selected = map.get(position);
        // A null entry counts as unchecked. Setting the state on every bind clears whatever a
        // recycled view showed before.
        itemHolder.checkBox.setChecked(selected != null && selected);
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    public class DiangeItemHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public TextView nameTxt;
        public TextView typeTxt;

        public DiangeItemHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.cb_select);
            nameTxt = view.findViewById(R.id.tv_nick);
            typeTxt = view.findViewById(R.id.tv_type);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because the row a holder shows can change
                    // after binding. NO_POSITION, during a pending layout change, ignores the tap.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Boolean selected = map.get(position);
                    // An absent or false entry becomes true, and true becomes false.
                    setSelectItem(position, selected == null || !selected);
                    if (mOnQunshuaListener != null) {
                        mOnQunshuaListener.jishuRenshu();
                    }
                }
            });
        }
    }
}
