/*
 * A vertical item view showing a game's icon above its name. init inflates the item layout, keeps
 * references to the icon and the name text, and adds the layout as the only child. setView then
 * loads the icon through Glide with rounded corners and sets the name text.
 */
package com.synodex.xrlive.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.synodex.xrlive.R;
import com.synodex.xrlive.utils.Utils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GameItemView  extends LinearLayout {
    private ImageView mGameIcon;
    private TextView mGameNameTxt;

    public GameItemView(Context context) {
        this(context,null);
    }

    public GameItemView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public GameItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // Wrap-content in both directions, so the item takes its size from the inflated layout.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        View view= LayoutInflater.from(getContext()).inflate(R.layout.game_item_view, null, false);
        mGameIcon = view.findViewById(R.id.iv_game);
        mGameNameTxt = view.findViewById(R.id.game_name_tv);
        addView(view);
    }

    public void setView(String iconUrl,String gameName){
        // The corner radius is 10 dp, and the second argument sets a margin of 0.
        RoundedCornersTransformation transformation = new RoundedCornersTransformation(Utils.dip2px(getContext(),10.0f), 0);
        int size=Utils.dip2px(getContext(), 50.0f);
        new RequestOptions().override(size, size);
        Glide.with(this).asBitmap().
                apply(RequestOptions.bitmapTransform(transformation)).load("https://www.livehall.example"+iconUrl).into(mGameIcon);
        mGameNameTxt.setText(gameName);
    }
}
