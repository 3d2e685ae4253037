/*
 * A header view that the refresh layout drives through three calls. onPullingDown comes as the
 * finger moves, startAnim when refreshing starts, and reset when it ends. Each call sets the
 * spinner's visibility and the hint text.
 */
package com.synodex.xrlive.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.IHeaderView;
import com.synodex.xrlive.R;

/**
 * Pull-to-refresh header: a hint while pulling, a spinning loader while refreshing.
 */
public class LoadingStyleHeader extends LinearLayout implements IHeaderView {
    private ProgressBar mLoadingBar;
    private TextView mTipTxt;

    public LoadingStyleHeader(Context context) {
        this(context, null);
    }

    public LoadingStyleHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Inflated straight into this layout, so the spinner and text are its direct children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.loading_style_header, this, true);
        mLoadingBar = view.findViewById(R.id.pb_header_loading);
        mTipTxt = view.findViewById(R.id.tv_header_tip);
    }

    @Override
    public View getView() {
        // The layout itself is what the refresh layout places as the header.
        return this;
    }

    @Override
    public void onPullingDown(float fraction) {
        mLoadingBar.setVisibility(View.GONE);
        // At 1 and above the release hint shows; below it the pull hint shows. For example, 0.6
        // shows the pull hint.
        mTipTxt.setText(fraction >= 1 ? R.string.header_release_refresh : R.string.header_pull_refresh);
    }

    @Override
    public void startAnim() {
        // The spinner is shown only while a refresh runs; the two other calls hide it.
        mLoadingBar.setVisibility(View.VISIBLE);
        mTipTxt.setText(R.string.header_loading);
    }

    @Override
    public void reset() {
        mLoadingBar.setVisibility(View.GONE);
        mTipTxt.setText(R.string.header_pull_refresh);
    }
}
