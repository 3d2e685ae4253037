/*
 * When the view is built, fetches the grab list for hongbaoid as a JSON array. Each entry becomes
 * a string from the list-item resource, filled with nickname, showid and xiubi, and the strings go
 * into a plain ArrayAdapter list. A no-data text shows when no rows result, and a tap on the root
 * layout closes the dialog.
 */
package com.synodex.xrlive.dialog;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synodex.xrlive.R;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Who grabbed red packet hongbaoid and how much; shown when the packet can no longer be opened.
 */
public class HongbaoListDialog extends BaseDialog implements View.OnClickListener{

    private RelativeLayout mRootView;
    private ListView mListView;
    private TextView mNoDataTxt;
    /**
     * Must be set before showing, because initData reads it once when the view is built.
     */
    public int hongbaoid=0;

    public HongbaoListDialog() {
        setLayoutID(R.layout.dialog_hongbao_list);
    }

    @Override
    public void initView() {
        mRootView=view.findViewById(R.id.rootview);
        mListView=view.findViewById(R.id.lv_hongbao);
        mNoDataTxt=view.findViewById(R.id.tv_no_data);
        TextView title=view.findViewById(R.id.tv_list_title);
        // The layout is shared with HongbaoRecordDialog, so the title is set in code.
        title.setText(R.string.dialogs1_hongbao_list_title);
        mRootView.setOnClickListener(this);
        initData();
    }

    private void initData(){
        GetHttpTask task=new GetHttpTask(getContext());
        task.execute("https://www.app-api.example/index/hongbao/qiangList","hongbaoid="+hongbaoid+"&r="+Math.random());
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                // A reply after detach is dropped, because getString and the adapter need a
                // context.
                if(getContext()==null){return;}
                ArrayList<String> rows=new ArrayList<>();
                try {
                    // A parse error stops the loop but keeps the rows built so far. If entry 3
                    // lacks showid, two rows show.
                    JSONArray datas=new JSONArray(code.trim());
                    for(int i=0;i<datas.length();i++){
                        JSONObject item=datas.getJSONObject(i);
                        // Argument order must match the placeholders of
                        // dialogs1_hongbao_list_item: nickname, showid, xiubi.
                        rows.add(getString(R.string.dialogs1_hongbao_list_item,
                                item.getString("nickname"),item.getInt("showid"),item.getLong("xiubi")));
                    }
                } catch (JSONException e) {
                }
                // The adapter is set even after a failure, so a bad body leaves an empty list with
                // the no-data text showing.
                mListView.setAdapter(new ArrayAdapter<String>(getContext(),R.layout.dialog_list_item,rows));
                mNoDataTxt.setVisibility(rows.isEmpty()?View.VISIBLE:View.GONE);
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the root layout's tap is handled. List rows have no click action here.
        if(v.getId()==R.id.rootview){
            dismiss();
        }
    }
}
