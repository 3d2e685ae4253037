/*
 * A tab view that inflates one text line, holds a page number, and switches the text between two
 * colour resources for selected and normal.
 */
package com.synodex.xrlive.components;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synodex.xrlive.R;

/**
 * Tab label for one gift category in the gift dialog. getID gives the pager page it stands for.
 */
public class GiftTitleComponent extends LinearLayout {
    /**
     * A field of its own, apart from the View id; setID and getID never touch getId or setId.
     */
    private int id;
    private TextView mTitleTxt;

    public GiftTitleComponent(Context context) {
        super(context);
        View view = View.inflate(getContext(), R.layout.gift_title_component, null);
        addView(view);
        mTitleTxt = view.findViewById(R.id.tv_gift_title);
    }

    public void setTitleTxt(String title) {
        mTitleTxt.setText(title);
    }

    public void setID(int id) {
        this.id = id;
    }

    public int getID() {
        return id;
    }

    public void mSetSelected(boolean selected) {
        mTitleTxt.setTextColor(getResources().getColor(selected ? R.color.gift_title_selected : R.color.gift_title_normal));
    }
}
