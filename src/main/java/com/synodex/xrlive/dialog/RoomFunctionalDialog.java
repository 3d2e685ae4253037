/*
 * Reuses the parent's panel and its wiring. After the parent's onCreate it hides the title button
 * and relabels mute. Its reset override leaves mute selected; the parent's onCreate calls reset,
 * so the panel opens that way.
 */
package com.synodex.xrlive.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synodex.xrlive.R;

/**
 * 多人房间麦上用户的推流控制面板，没有发红包按钮；静音按钮选中表示有声音，下麦后用reset恢复。
 */
public class RoomFunctionalDialog extends LiveFunctionalDialog {

    public RoomFunctionalDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The buttons exist only after super.onCreate, so this must follow it.
        mLiveTitleBtn.setVisibility(View.GONE);
        // 这里选中表示麦克风开着
        ((TextView) mMuteBtn).setText(R.string.d2_fun_mic);
    }

    @Override
    public void reset() {
        // super clears all three states and then mute is selected, so after reset mute is selected
        // while mirror and flash are not.
        super.reset();
        if (mMuteBtn != null) {
            mMuteBtn.setSelected(true);
        }
    }
}
