/*
 * Draws one category title in the hall's title row. setRoomCategory inflates the title layout and
 * shows the category name, and setSelected or clearSelected switch its look. The public index is
 * set by HallFragment to the title's page position.
 */
package com.synodex.xrlive.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synodex.xrlive.R;
import com.synodex.xrlive.data.RoomCategory;

public class HallTitleComponent extends LinearLayout {
    public int index;
    private RoomCategory roomCategory;
    private TextView mNameTxt;
    private View mLineView;


    /**
     * Must be called before setSelected or clearSelected, which use the views found in init; each
     * call inflates and adds another copy of the layout.
     */
    public void setRoomCategory(RoomCategory roomCategory) {
        this.roomCategory = roomCategory;
        this.init();
    }

    public HallTitleComponent(Context context) {
        super(context);
    }

    private void init() {
        View view = View.inflate(getContext(), R.layout.layout_item_mian_hall_title, null);
        addView(view);
        mNameTxt = view.findViewById(R.id.tv_category_name);
        mLineView = view.findViewById(R.id.v_line);
        mNameTxt.setText(this.roomCategory.categoryName);
    }

    /**
     * 设置区域标题选中状态
     */
    public void setSelected(){
        // Selected titles use 21sp bold text with the line view shown; this no-argument method is
        // separate from View.setSelected(boolean), which it calls on the text.
        mNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP,21);
        mNameTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mNameTxt.setSelected(true);
        mLineView.setVisibility(View.VISIBLE);
    }

    /**
     * 取消区域标题选中状态
     */
    public void clearSelected(){
        mNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
        mNameTxt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mNameTxt.setSelected(false);
        mLineView.setVisibility(View.GONE);
    }

    public RoomCategory getRoomCategory() {
        return roomCategory;
    }
}
