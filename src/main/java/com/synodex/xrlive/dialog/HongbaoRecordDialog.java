/*
 * When the view is built, fetches the room's red packets for roomid and roomtype as a JSON array.
 * The array is kept in datas so list positions map back to packet objects. Each row is formatted
 * with one of two string resources depending on hbtype. Tapping a row closes this dialog and
 * passes that packet's JSON object to OnHongbaoRecordClickListener.
 */
package com.synodex.xrlive.dialog;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synodex.xrlive.R;
import com.synodex.xrlive.events.RoomItemEvent;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The room's red packets; tapping one hands it to the caller, which tries to grab it.
 */
public class HongbaoRecordDialog extends BaseDialog implements View.OnClickListener{

    private RelativeLayout mRootView;
    private ListView mListView;
    private TextView mNoDataTxt;
    /**
     * Row i is built from entry i of this array, so a click position indexes it directly. Before
     * the reply arrives it is empty, and clicks find nothing.
     */
    private JSONArray datas=new JSONArray();

    // 1 multi-user room, 2 single-anchor room
    public int roomtype=1;
    /**
     * Set by the caller before showing, and sent with roomtype in the query.
     */
    public int roomid=0;
    private RoomItemEvent.OnHongbaoRecordClickListener onItemClickListener;

    public HongbaoRecordDialog() {
        setLayoutID(R.layout.dialog_hongbao_list);
    }

    public void setOnItemClickListener(RoomItemEvent.OnHongbaoRecordClickListener l){
        this.onItemClickListener=l;
    }

    @Override
    public void initView() {
        mRootView=view.findViewById(R.id.rootview);
        mListView=view.findViewById(R.id.lv_hongbao);
        mNoDataTxt=view.findViewById(R.id.tv_no_data);
        TextView title=view.findViewById(R.id.tv_list_title);
        title.setText(R.string.dialogs1_hongbao_record_title);
        mRootView.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // optJSONObject returns null for a position with no object, and then the tap does
                // nothing.
                JSONObject hongbao=datas.optJSONObject(position);
                if(hongbao!=null && onItemClickListener!=null){
                    // The dialog closes before the listener runs, so the listener acts on the
                    // packet after this dialog is gone.
                    dismiss();
                    onItemClickListener.onItemClick(v,hongbao);
                }
            }
        });
        // Runs after the click listener is attached, so rows are clickable as soon as they appear.
        initData();
    }

    private void initData(){
        GetHttpTask task=new GetHttpTask(getContext());
        task.execute("https://www.app-api.example/index/hongbao/record","roomid="+roomid+"&roomtype="+roomtype+"&r="+Math.random());
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                // Drops a reply that arrives after detach, since the reply is needed for getString
                // and the adapter.
                if(getContext()==null){return;}
                ArrayList<String> rows=new ArrayList<>();
                try {
                    // Assigned before the loop. If a later entry fails to format, the earlier rows
                    // still line up with their objects in datas.
                    datas=new JSONArray(code.trim());
                    for(int i=0;i<datas.length();i++){
                        JSONObject item=datas.getJSONObject(i);
                        // hbtype 2 picks the password-packet format, and every other value picks
                        // the normal one. Arguments in order are nickname, showid, hongbao and
                        // hongbaonum.
                        rows.add(getString(item.getInt("hbtype")==2?R.string.dialogs1_hongbao_record_kouling_item:R.string.dialogs1_hongbao_record_item,
                                item.getString("nickname"),item.getInt("showid"),item.getLong("hongbao"),item.getInt("hongbaonum")));
                    }
                } catch (JSONException e) {
                }
                // Set even after a parse failure, so the list empties out and the no-data text
                // decides what shows.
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
        // Only the root layout closes the dialog. Row taps are handled by the item listener above.
        if(v.getId()==R.id.rootview){
            dismiss();
        }
    }
}
