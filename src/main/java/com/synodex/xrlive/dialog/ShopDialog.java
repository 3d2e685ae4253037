/*
 * Shop dialog with two VIP purchase buttons and a pager holding a car page and a showid page; all
 * changes go to one OnRefreshListener. A VIP click sends the chosen level to the server and shows
 * the server's message. When the status is "0000" it also sends "refresh_data_vip" with the
 * matching badge drawable. The showid page's events are forwarded through the same listener, and
 * dismissing the dialog sends "close_shop_dialog" with a null value.
 */
package com.synodex.xrlive.dialog;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.synodex.xrlive.R;
import com.synodex.xrlive.adapter.GiftfragmentPagerAdapter;
import com.synodex.xrlive.components.ShopCarFragment;
import com.synodex.xrlive.components.ShopShowIDFragment;
import com.synodex.xrlive.events.LiveEvent;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 商城：开通VIP（红色/黄色），座驾、靓号两页。VIP和靓号变化、关闭商城时通知调用方刷新。
 */
public class ShopDialog extends BaseFragmentDialog implements View.OnClickListener {

    public int userid;
    private LiveEvent.OnRefreshListener mOnRefreshListener;

    public ShopDialog() {
        setLayoutID(R.layout.dialog_shop);
    }

    public void setOnRefreshListener(LiveEvent.OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Every notice goes through here, so with no listener set the event is simply dropped.
     */
    private void refresh(String action, Object value) {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(action, value);
        }
    }

    @Override
    protected void initView() {
        setTitle(R.string.d2_shop_title);
        view.findViewById(R.id.btn_buy_red_vip).setOnClickListener(this);
        view.findViewById(R.id.btn_buy_yellow_vip).setOnClickListener(this);

        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new ShopCarFragment());
        ShopShowIDFragment showIDFragment = new ShopShowIDFragment();
        // 监听在show之后才设置，所以转发时再取
        showIDFragment.setOnRefreshListener(new LiveEvent.OnRefreshListener() {
            @Override
            public void onRefresh(String action, Object value) {
                refresh(action, value);
            }
        });
        fragments.add(showIDFragment);
        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(R.string.d2_shop_car));
        titles.add(getString(R.string.d2_shop_showid));
        // Fragments and titles are matched by index: the car page comes first and the showid page
        // second.
        GiftfragmentPagerAdapter.showPages(this, view, fragments, titles);
    }

    @Override
    public void onClick(final View v) {
        // 2 红色VIP，3 黄色VIP，与消息里的vip值一致
        final int vip = v.getId() == R.id.btn_buy_red_vip ? 2 : 3;
        // The button stays disabled until a response arrives, so one click cannot start a second
        // purchase.
        v.setEnabled(false);
        GetHttpTask task = new GetHttpTask(getContext());
        // Example: the yellow button sends vip=3 plus a random r value, so each request's query
        // string differs.
        task.execute("https://www.livestream.example/index/shop/buyvip", "vip=" + vip + "&r=" + Math.random());
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                // The dialog may have been dismissed while the request ran; without a context
                // nothing can be shown, so the response is dropped.
                if (getContext() == null) {
                    return;
                }
                v.setEnabled(true);
                try {
                    JSONObject json = new JSONObject(code);
                    String message = json.getString("message");
                    // The server message is shown for success and failure alike; only status
                    // "0000" also triggers the refresh.
                    MyAlertDialog.getInstance(getContext()).show(getString(R.string.tip), message, 1);
                    if (json.getString("status").equals("0000")) {
                        refresh("refresh_data_vip", vip == 2 ? R.drawable.vip2 : R.drawable.vip3);
                    }
                } catch (JSONException e) {
                    Toast.makeText(getContext(), R.string.d2_net_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Sent after the base dismiss handling, so the caller learns the shop closed even when
        // nothing was bought.
        refresh("close_shop_dialog", null);
    }
}
