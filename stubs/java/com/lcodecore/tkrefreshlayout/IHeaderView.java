// Stand-in for the TwinklingRefreshLayout library (not served by any registry): the header TwinklingRefreshLayout shows above its content while it is pulled and refreshing.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IHeaderView {
    // The view to show; the layout gives it the header height.
    View getView();

    // fraction: pulled distance / header height (1 or more: releasing refreshes).
    void onPullingDown(float fraction);

    // Refreshing has started.
    void startAnim();

    // Refreshing ended or the pull was let go; the header is hidden.
    void reset();
}
