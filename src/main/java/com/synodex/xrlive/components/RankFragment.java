/*
 * Rank tab with four entries. The ranking list, the shop and the week-star list open as dialogs,
 * and the event entry opens a fixed web page through an ACTION_VIEW intent. The view is inflated
 * and its buttons bound once, then reused on later onCreateView calls; this tab loads no data
 * itself.
 */
package com.synodex.xrlive.components;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.synodex.xrlive.R;
import com.synodex.xrlive.dialog.RoomRankListDialog;
import com.synodex.xrlive.dialog.ShopDialog;
import com.synodex.xrlive.dialog.WeekStarDialog;

public class RankFragment extends Fragment implements View.OnClickListener {
    private View mview;

    /*直播商店、排行、周星、活动*/
    private RelativeLayout mMyShopBtn,mRankBtn,mWeekStarBtn,mHuodongBtn;

    /**
     * Fragment tag under which each dialog from this tab is shown.
     */
    private final String TAG="rank";
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing mview keeps the listeners bound on the first call.
        if (mview==null){
            mview=inflater.inflate(R.layout.fragment_rank,container,false);

            mMyShopBtn=mview.findViewById(R.id.btn_shop);
            mMyShopBtn.setOnClickListener(this);
            mRankBtn=mview.findViewById(R.id.btn_rank);
            mRankBtn.setOnClickListener(this);
            mWeekStarBtn=mview.findViewById(R.id.btn_weekstar);
            mWeekStarBtn.setOnClickListener(this);

            mHuodongBtn=mview.findViewById(R.id.btn_huodong);
            mHuodongBtn.setOnClickListener(this);

        }
        return mview;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.btn_rank:
                RoomRankListDialog mRoomRankListDialog=new RoomRankListDialog();
                mRoomRankListDialog.show(getFragmentManager(),TAG);
                break;
            case R.id.btn_shop:
                // The shop opens here with no refresh listener, so nothing on this tab changes
                // when the shop reports a change.
                ShopDialog mShopDialog=new ShopDialog();
                mShopDialog.show(getFragmentManager(),TAG);
                break;
            case R.id.btn_huodong:
                // startActivity throws ActivityNotFoundException when no installed app can handle
                // the URL.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("https://www.live.example/mobile/huodong/duanwu");
                intent.setData(content_url);
                startActivity(intent);
                break;
            case R.id.btn_weekstar:
                WeekStarDialog mWeekStarDialog=new WeekStarDialog();
                mWeekStarDialog.show(getFragmentManager(),TAG);
                break;
        }
    }
}
