/*
 * Bottom sheet that lists a room's guards fetched from the server and offers a button to buy a
 * guard. Creating the view inflates the layout, wires the open button and requests the list for
 * roomid, so roomid must be set before the dialog is shown. Tapping the button closes this sheet,
 * opens BuyGuardDialog for the same room and notifies the dismiss listener.
 */
package com.synodex.xrlive.dialog;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.synodex.xrlive.R;
import com.synodex.xrlive.adapter.GuardAdapter;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;
import com.synodex.xrlive.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;

public class OpenGuardDialog extends DialogFragment implements View.OnClickListener{
    private View mView;
    private RelativeLayout mOpenGuardLayout;
    private ListView mGuardList;
    private JSONArray datas;
    private GuardAdapter guardAdapter;
    private GiftDialog.OnDismissListener mDismissListener;
    /**
     * Sent with the list request and handed to BuyGuardDialog; it is read when the view is first
     * created.
     */
    public int roomid=0;
    private final String TAG="openguarddialog";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The transparent window background lets the layout's own background show through.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final View view = inflater.inflate(R.layout.room_guard_show_popwindow, container, false);
        // Views are wired and data is requested only on the first call, while mView is still null.
        if(mView==null) {
            mView=view;
            initView();
            initData();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // These attributes are set in onStart, once the dialog window exists. They pin the sheet
        // to the bottom at full width and 300 dp high, converted to pixels, with no dimming behind
        // it.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_down_show);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = Utils.dip2px(getContext(), 300);
        lp.dimAmount=0.0f;
        window.setAttributes(lp);
    }

    private void initView(){
        mOpenGuardLayout=mView.findViewById(R.id.rl_open_guard);
        mOpenGuardLayout.setOnClickListener(this);
        mGuardList=mView.findViewById(R.id.lv_guard_rank);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_open_guard:{
                dismiss();
                BuyGuardDialog dialog=new BuyGuardDialog();
                dialog.roomid=roomid;
                // The new dialog gets the same room. The dismiss listener is notified here as well
                // as from onDismiss.
                dialog.show(getFragmentManager(),TAG);
                if(mDismissListener!=null){
                    mDismissListener.onDialogDismiss();
                }
            }
            break;
        }
    }

    private void initData(){
        GetHttpTask task=new GetHttpTask(getContext());
        task.execute( "https://www.app-api.example/index/show/getshouhu","roomid="+roomid+"&r="+Math.random());
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                try {
                    // The response must be a JSON array. The adapter is created on the first
                    // response and updated through setData after that; a parse error leaves the
                    // list unchanged.
                    datas=new JSONArray(code.trim());
                    if(guardAdapter==null){
                        guardAdapter=new GuardAdapter(getContext(),datas);
                        mGuardList.setAdapter(guardAdapter);
                    }else{
                        guardAdapter.setData(datas);
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }

    public interface OnDismissListener{
        void onDialogDismiss();
    }
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if(mDismissListener!=null){
            mDismissListener.onDialogDismiss();
        }
    }

    /**
     * Takes GiftDialog's listener type, which onClick and onDismiss call.
     */
    public void setOnDismissListener(GiftDialog.OnDismissListener listener){
        this.mDismissListener=listener;
    }

}
