/*
 * Binds a list of Gift objects into gift_grid_item cells of an AdapterView, reusing convertView
 * when one is given. getView compares the public selectedGift by reference to colour one cell.
 * unSelected clears the selection and redraws. setGiftNumber only changes the Gift objects and
 * leaves redrawing to the caller.
 */
package com.synodex.xrlive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.synodex.xrlive.R;
import com.synodex.xrlive.data.Gift;

import java.util.List;

/**
 * Gift grid of the backpack page: icon, name, price and the count held. selectedGift is
 * highlighted; the page sets it on a tap.
 */
public class GridGiftAdapter extends BaseAdapter {

    private List<Gift> mGifts;
    private Context mContext;
    public Gift selectedGift;

    public GridGiftAdapter(List<Gift> gifts, Context context) {
        mGifts = gifts;
        mContext = context;
    }

    /**
     * Sets the count left of gift id.
     */
    public void setGiftNumber(int id, int num) {
        // Every gift with a matching id is updated, not just the first, and an unknown id changes
        // nothing. No notify is sent, so the shown count changes on the next redraw.
        for (Gift gift : mGifts) {
            if (gift.id == id) {
                gift.num = num;
            }
        }
    }

    public void unSelected() {
        selectedGift = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mGifts.size();
    }

    @Override
    public Gift getItem(int i) {
        return mGifts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids do not stay with a gift when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.gift_grid_item, parent, false);
        }
        Gift gift = mGifts.get(position);
        ImageView iconImg = view.findViewById(R.id.img_gift);
        TextView nameTxt = view.findViewById(R.id.tv_gift_name);
        TextView priceTxt = view.findViewById(R.id.tv_gift_price);
        TextView numTxt = view.findViewById(R.id.tv_gift_num);
        nameTxt.setText(gift.name);
        priceTxt.setText(mContext.getString(R.string.adapter_price, gift.price));
        numTxt.setText(mContext.getString(R.string.adapter_gift_num, gift.num));
        Glide.with(mContext).load("https://www.live-host.example" + gift.icon).into(iconImg);
        // Selection uses reference equality, so selectedGift must be one of the list's own Gift
        // objects. A null selection leaves every cell transparent.
        view.setBackgroundResource(gift == selectedGift ? R.color.adapter_selected_bg : android.R.color.transparent);
        return view;
    }
}
