/*
 * Compound control for the live music bar. It inflates its own layout, shows the current song's
 * title and time, and passes clicks on its three buttons to one outside listener that tells them
 * apart by view id.
 */
package com.synodex.xrlive.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synodex.xrlive.R;
import com.synodex.xrlive.data.Song;
import com.synodex.xrlive.utils.DateUtil;

public class MusicControl extends RelativeLayout implements View.OnClickListener{


    private Button mStopBtn,mYinxiaoBtn,mHuangeBtn;
    private OnClickListener mOnClickListener;
    private TextView mSongNameTxt,mSongTimeTxt;

    /**
     * Stores the listener instead of passing it to super, so the control as a whole gets no click
     * listener; only the three buttons trigger it.
     */
    @Override
    public void setOnClickListener(OnClickListener listener){
        this.mOnClickListener=listener;
    }

    public MusicControl(Context context) {
        super(context);
        // Inflated without a root, so the layout's own layout_ attributes are dropped and addView
        // gives the child default parameters. initView must follow addView because findViewById
        // searches the added children.
        addView(LayoutInflater.from(context).inflate(R.layout.music_live_control,null));
        initView();
    }

    public MusicControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(LayoutInflater.from(context).inflate(R.layout.music_live_control,null));
        initView();
    }

    private void initView(){
        mStopBtn=findViewById(R.id.btn_music_close);
        mYinxiaoBtn=findViewById(R.id.btn_music_effect);
        mHuangeBtn=findViewById(R.id.btn_music_change);

        mStopBtn.setOnClickListener(this);
        mYinxiaoBtn.setOnClickListener(this);
        mHuangeBtn.setOnClickListener(this);

        mSongNameTxt=findViewById(R.id.song_name_tv);
        mSongTimeTxt=findViewById(R.id.song_time_tv);
    }

    @Override
    public void onClick(View view) {
        if(this.mOnClickListener!=null){
            mOnClickListener.onClick(view);
        }
    }

    public void setSong(Song song){
        // The title follows a prefix taken from a string resource.
        mSongNameTxt.setText(getContext().getString(R.string.bofangzhong)+song.getTitle());
    }

    public void setSongTime(Long time){
        mSongTimeTxt.setText(DateUtil.getTime(time));
    }
}
