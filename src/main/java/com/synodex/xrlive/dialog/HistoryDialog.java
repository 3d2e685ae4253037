/*
 * Shows the user's browsing history in a full-screen dialog fragment anchored to the left edge.
 * The first time the view is created, it inflates the layout, sets window flags and wires the back
 * and clear buttons. It then reads a JSON array of history entries from the "historydata"
 * preference store, reverses it and sends it to a remote endpoint. The JSON array that comes back
 * feeds a RecyclerView adapter whose item clicks open Player for a room. Clearing wipes the store
 * and switches to the empty view.
 */
package com.synodex.xrlive.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synodex.xrlive.Player;
import com.synodex.xrlive.R;
import com.synodex.xrlive.adapter.HistoryAdapter;
import com.synodex.xrlive.data.RoomItemData;
import com.synodex.xrlive.events.RoomItemEvent;
import com.synodex.xrlive.security.SecuritySharedPreferences;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;

import org.json.JSONArray;
import org.json.JSONException;

public class HistoryDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Caches the inflated root. Because onCreateView only builds when this is null, a recreated
     * view reuses the same hierarchy and the history request is sent once per fragment instance.
     */
    private View mview = null;
    private RecyclerView mRecyclerView;
    private TextView mClearBtn;
    private LinearLayout mListEmptyView;
    private ImageView mBackBtn;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mview == null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View view = inflater.inflate(R.layout.view_browse_history, container, false);
            // On API 28 and above the content is laid out into the display cutout's short edges;
            // older versions only get a translucent status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Window window = getDialog().getWindow();
                View decorView = window.getDecorView();
                int    option  = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                //Android P 刘海屏：内容延伸到短边区域
                WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getDialog().getWindow().setAttributes(lp);
                getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            mview = view;
            mBackBtn = mview.findViewById(R.id.back);
            mClearBtn = mview.findViewById(R.id.tv_clearall);
            mRecyclerView = mview.findViewById(R.id.recyclerView);
            mBackBtn.setOnClickListener(this);
            mClearBtn.setOnClickListener(this);
            mListEmptyView = mview.findViewById(R.id.list_emptyview);
            // Runs last because getData toggles mListEmptyView and mRecyclerView, which must
            // already be looked up.
            getData();
        }
        return mview;
    }

    /**
     * Builds a new array by walking the input from its last index down to zero, so [a, b, c]
     * becomes [c, b, a]. The input array is not modified.
     */
    private JSONArray reserveArray(JSONArray jsonArray) {
        JSONArray data=new JSONArray();
        for (int i=jsonArray.length()-1;i>=0;i--){
            try {
                data.put(jsonArray.get(i));
            } catch (JSONException e) {

            }

        }
        return data;
    }

    private void getData() {
        SecuritySharedPreferences sp=new SecuritySharedPreferences(getContext(),"historydata", Context.MODE_PRIVATE);
        String history= null;
        try {
            history = sp.getString("history","");
            // An empty string is the default for a missing key, which is the state after clearing,
            // so the empty view is shown. A stored "[]" matches neither branch and leaves both
            // views as the layout defines them.
            if (history.equals("")){
                mListEmptyView.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }else {
                JSONArray data = new JSONArray(history);
                if (data.length()>0){
                    // The request parameter is the literal prefix "data=" followed by the reversed
                    // array's JSON text, for example data=["c","b","a"] for a stored
                    // ["a","b","c"].
                    String his="data="+reserveArray(data);
                    GetHttpTask getHttpTask = new GetHttpTask(getContext());//运行网络访问线程
                    getHttpTask.execute("https://www.app-service.example/index/mobileapp/readHistoryData",his);
                    // The listener is attached after execute has been called. The response text
                    // arrives in onGetCode and must parse as a JSON array, or nothing is
                    // displayed.
                    getHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
                        @Override
                        public void onGetCode(String code) {
                            try {
                                JSONArray houselist = new JSONArray(code);
                                HistoryAdapter adapter = new HistoryAdapter(getContext(), houselist);
                                adapter.setOnItemClickListener(new RoomItemEvent.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, RoomItemData roomItemData) {
                                        // Each tapped row starts Player, passing the row's roomid
                                        // under the "roomid" extra.
                                        Intent intent=new Intent(view.getContext(), Player.class);
                                        Bundle bundle=new Bundle();
                                        bundle.putString("roomid",roomItemData.roomid);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                });
                                LinearLayoutManager layoutManager=new LinearLayoutManager(getContext());
                                layoutManager.setOrientation(RecyclerView.VERTICAL);
                                mRecyclerView.setLayoutManager(layoutManager);
                                mRecyclerView.setAdapter(adapter);
                                // Re-enables clearing only after a response has parsed and the
                                // list is bound; onClick disables it after a clear.
                                mClearBtn.setEnabled(true);
                            } catch (JSONException e) {

                            }
                        }

                        @Override
                        public void onGetBitmap(Bitmap bitmap) {

                        }
                    });
                }
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case  R.id.back:
                onDismiss(null);
                break;
            case R.id.tv_clearall:
                // Clears every key in the "historydata" store, not only "history". It then shows
                // the empty state locally without another request.
                SecuritySharedPreferences sp=new SecuritySharedPreferences(getContext(),"historydata", Context.MODE_PRIVATE);
                SecuritySharedPreferences.SecurityEditor editor = sp.edit();
                editor.clear();
                editor.apply();
                mListEmptyView.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                mClearBtn.setEnabled(false);
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style and theme must be set in onCreate, before the dialog itself is created.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialog);
    }
    @Override
    public void onStart() {
        super.onStart();
        // The window exists by onStart. It is pinned to the left, sized to match the parent in
        // both directions, stripped of decor padding and given no dimming, so it covers the
        // screen.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.LEFT);
        window.setWindowAnimations(R.style.dialog_charge_show);
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.dimAmount = 0.0f; // 黑暗度
        window.setAttributes(lp);
    }
}
