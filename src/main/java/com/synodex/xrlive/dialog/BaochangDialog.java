/*
 * Lets the user pick singers from a song-request list and send each of them a fixed gift. The list
 * given to setData feeds a DiangeAdapter, whose position-to-Boolean map holds the selection. The
 * three preset buttons rewrite that map, and jisuanRenshu recounts it into the summary text.
 * Confirming turns the selected positions into user ids and passes them, with the trimmed request
 * text, to the registered OnBaochangInterface, then closes the dialog.
 */
package com.synodex.xrlive.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synodex.xrlive.R;
import com.synodex.xrlive.adapter.DiangeAdapter;
import com.synodex.xrlive.data.Gift;
import com.synodex.xrlive.data.Userdiange;

import java.util.ArrayList;
import java.util.Map;

public class BaochangDialog extends BaseDialog implements View.OnClickListener{


    private RelativeLayout mRootView;
    private RecyclerView mRecyclerView;
    private Button mFullBaochangBtn;
    private Button mGongmaiBaochangBtn;
    private Button mSimaiBaochangBtn;
    private Spinner mGiftNumSpinner;
    private TextView mSelectUsernumTxt;
    private Button mSendGiftBtn;
    private EditText mYaoqiuEditText;

    private ArrayList<Userdiange> mUsers=new ArrayList<>();
    private DiangeAdapter diangeAdapter;

    private BaochangDialog.OnBaochangInterface onBaochangInterface;
    private Boolean qunshuaFlag=true;
    public int myuserid=0;

    private long jiangeTime=0;


    /**
     * Receives the built gift, the ids of the selected users, a gift count and the request text
     * when the user confirms.
     */
    public interface OnBaochangInterface{
        void start(Gift currentGift,ArrayList<Integer> sendnum, int giftnum, String comment);
    }

    public void setOnBaochangInterface(BaochangDialog.OnBaochangInterface l){
        onBaochangInterface=l;
    }

    @Override
    public void initView() {
        mRootView=view.findViewById(R.id.rootview);
        mRecyclerView=view.findViewById(R.id.recyclerView);
        mFullBaochangBtn=view.findViewById(R.id.btn_baochang_full);
        mGongmaiBaochangBtn=view.findViewById(R.id.btn_baochang_gongmai);
        mSimaiBaochangBtn=view.findViewById(R.id.btn_baochang_simai);
        mGiftNumSpinner=view.findViewById(R.id.gift_num);
        mSelectUsernumTxt=view.findViewById(R.id.select_usernum);

        mFullBaochangBtn.setOnClickListener(this);
        mGongmaiBaochangBtn.setOnClickListener(this);
        mSimaiBaochangBtn.setOnClickListener(this);
        mRootView.setOnClickListener(this);

        mSendGiftBtn=view.findViewById(R.id.btn_sure);
        mSendGiftBtn.setOnClickListener(this);
        mYaoqiuEditText=view.findViewById(R.id.et_baochang_yaoqiu);




        // setData has to run before this point: the adapter gets the list that mUsers holds now,
        // and onClick later indexes mUsers by the adapter's positions. When the adapter fires
        // jishuRenshu, the summary is recounted.
        diangeAdapter=new DiangeAdapter(getContext(),mUsers);
        diangeAdapter.setOnQunshuaListener(new DiangeAdapter.onQunshuaListener() {
            @Override
            public void jishuRenshu() {
                jisuanRenshu();
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(diangeAdapter);
    }

    /**
     * Replaces the list reference without copying it or telling the adapter, so call it before the
     * dialog builds its view.
     */
    public void setData(ArrayList<Userdiange> userdiangeArrayList){
        this.mUsers=userdiangeArrayList;
    }

    @Override
    public void onDismiss(DialogInterface diag) {
        super.onDismiss(diag);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // A tap on the root view closes the dialog.
            case R.id.rootview:
                dismiss();
                break;
            case R.id.btn_baochang_full:
                // Marks every row. No row needs clearing, because all rows end up selected.
                for(int i=0;i<mUsers.size();i++){
                    diangeAdapter.setSelectItem(i,true);
                }
                jisuanRenshu();
                break;
            case R.id.btn_baochang_gongmai:
                // Selects exactly the rows whose type is 1 and clears the rest, so earlier picks
                // do not carry over. The simai case does the same for type 2.
                for(int i=0;i<mUsers.size();i++){
                    if (mUsers.get(i).type==1){
                        diangeAdapter.setSelectItem(i,true);
                    }else{
                        diangeAdapter.setSelectItem(i,false);
                    }
                }
                jisuanRenshu();
                break;
            case R.id.btn_baochang_simai:
                for(int i=0;i<mUsers.size();i++){
                    if (mUsers.get(i).type==2){
                        diangeAdapter.setSelectItem(i,true);
                    }else{
                        diangeAdapter.setSelectItem(i,false);
                    }
                }
                jisuanRenshu();
                break;

            case R.id.btn_sure:
                ArrayList<Integer> sendnum=new ArrayList<>();
                // Selection is read by list position from the adapter's map, and a position that
                // is missing or null counts as unselected. Example: the map {0:true, 2:false} over
                // three users sends only the first user's id.
                for(int i=0;i<mUsers.size();i++){
                    if (diangeAdapter.getMap()!=null && diangeAdapter.getMap().get(i)!=null
                            && diangeAdapter.getMap().get(i)){
                        sendnum.add(mUsers.get(i).userid);
                    }
                }

                // With no listener registered, nothing is sent and the dialog stays open.
                // Otherwise the gift is built with a fixed id, category and name and a count of 1
                // is passed. An empty selection still goes out as an empty list.
                if (onBaochangInterface!=null){
                    Gift gift=new Gift();
                    gift.id=172;
                    gift.cid="3";
                    gift.top=0;
                    gift.richgifturl="";
                    gift.giftpicact="";
                    gift.name="点歌娃娃";

                    String s=mYaoqiuEditText.getText().toString().trim();

                    onBaochangInterface.start(gift,sendnum,1,s);
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    public void setQunfaFlag(Boolean flag){
        this.qunshuaFlag=flag;
    }

    /**
     * Counts the true entries in the adapter's map and shows that number twice, one gift per
     * selected singer. Example: three rows with two true show 2 and 2. Does nothing until initView
     * has created the adapter.
     */
    public void jisuanRenshu(){
        if(diangeAdapter!=null){
            int selectNum=0;
            for (Map.Entry<Integer, Boolean> integerBooleanEntry : diangeAdapter.getMap().entrySet()) {
                if (integerBooleanEntry.getValue()) {
                    selectNum++;
                }
            }
            mSelectUsernumTxt.setText("当前选中歌手："+selectNum+"位 消费点歌娃娃：" +selectNum+"个");
        }
    }

}
