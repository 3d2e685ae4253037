/*
 * Loads the user's saved sign-up details from the server, pre-fills the real-name and bank-card
 * form, and fills the agent, family and bank spinners. getData sends the request, and its listener
 * parses the reply, sets the text fields, then calls displayAgents, displayFamilys and
 * displayBank. Those three methods build the spinner adapters and the jagents and jfamilys lists,
 * whose indices match the spinner positions. The next button reads the spinners through those
 * lists and the banks array, packs everything into an ApplyData and starts
 * UploadStarIDCardActivity for a result. A result code of 847 from that screen is passed back up
 * and closes this one.
 */
package com.synodex.xrlive;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.synodex.xrlive.data.AgentData;
import com.synodex.xrlive.data.ApplyData;
import com.synodex.xrlive.data.FamilyData;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerfechBackcardActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Replaced in onCreate by a string resource before initView shows it as the screen title.
     */
    public String TAG="实名认证1/2";
    private EditText mRealnameTxt,mCardIDTxt,mEmailTxt,mMoibleTxt,mSmsCodeTxt,mBankCardLocationTxt,mBankCardIDTxt,mBankCardUserTxt;

    private TextView mNextBtn;
    private ImageView mBackBtn;
    private TextView mTitleTxt;

    private Spinner mAgentIDTxt,mFamilyIDTxt,mBankTxt;

    /**
     * jagents and jfamilys hold the same entries, in the same order, as their spinners. They stay
     * null until a server reply has been parsed, and onClick refuses to continue while either is
     * null.
     */
    private ArrayList<AgentData> jagents;
    private ArrayList<FamilyData> jfamilys;
    /**
     * These literals are overwritten in onCreate by R.array.banks. The bank spinner's positions
     * index into whatever array is here at that time.
     */
    private String[] banks={"中国工商银行","中国农业银行","中国建设银行","中国银行","支付宝"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfech_backcard);


        // Must run before displayBank or onClick reads banks, because both rely on the adapter and
        // the lookup using the same array.
        banks=getResources().getStringArray(R.array.banks);
        TAG=getString(R.string.smrz);

        // initView must come before getData because the reply listener writes into the views that
        // initView looks up.
        initView();

        getData();

    }

    private void initView(){
        mRealnameTxt=(EditText)findViewById(R.id.realname_et);
        mCardIDTxt=(EditText)findViewById(R.id.id_card_num_et);
        mEmailTxt=(EditText)findViewById(R.id.id_email_num_et);
        mMoibleTxt=(EditText)findViewById(R.id.mobile_phone_num_et);
        mSmsCodeTxt=(EditText)findViewById(R.id.sms_code_et);

        mAgentIDTxt=(Spinner)findViewById(R.id.id_agent_text);
        mFamilyIDTxt=(Spinner)findViewById(R.id.id_family_text);
        mBankTxt=(Spinner)findViewById(R.id.id_bank_text);
        mBankCardLocationTxt=(EditText)findViewById(R.id.id_bank_card_location_text);
        mBankCardIDTxt=(EditText)findViewById(R.id.id_bank_card_text);
        mBankCardUserTxt=(EditText)findViewById(R.id.id_bank_card_user_text);

        mNextBtn=(TextView)findViewById(R.id.next_step_tv);
        mNextBtn.setOnClickListener(this);

        mBackBtn=(ImageView)findViewById(R.id.back);
        mTitleTxt=(TextView)findViewById(R.id.title);
        mTitleTxt.setText(TAG);
        mBackBtn.setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked, so any child that returns 847 causes this activity to
        // return 847 to its own caller and close, which passes the code up the chain.
        if(resultCode==847){
            setResult(847);
            finish();
        }
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.next_step_tv:
                // 资料未加载（或加载失败）时代理、家族和银行列表还没有，不能进入下一步
                if(jagents==null||jfamilys==null||mBankTxt.getSelectedItemPosition()<0){
                    break;
                }
                Intent intent=new Intent(PerfechBackcardActivity.this,UploadStarIDCardActivity.class);

                ApplyData data=new ApplyData();
                data.realname=mRealnameTxt.getText().toString();
                data.cardID=mCardIDTxt.getText().toString();
                data.email=mEmailTxt.getText().toString();
                // The bank adapter is built from this same banks array, so a spinner position maps
                // straight to a bank name.
                data.bank=banks[mBankTxt.getSelectedItemPosition()];
                data.bankCardLocation=mBankCardLocationTxt.getText().toString();
                data.bankCardID=mBankCardIDTxt.getText().toString();
                data.bankCardUser=mBankCardUserTxt.getText().toString();
                // Spinner position 0 is the default entry that displayAgents inserts with userid
                // 0. For example, a reply with two agents gives three entries, and position 2 maps
                // to the second agent from the JSON.
                data.agentID=jagents.get(mAgentIDTxt.getSelectedItemPosition()).userid;
                data.mobile=mMoibleTxt.getText().toString();
                data.familyid=jfamilys.get(mFamilyIDTxt.getSelectedItemPosition()).familyid;
                intent.putExtra("info",data);

                // Request code 1 is sent, but onActivityResult looks only at the result code.
                startActivityForResult(intent,1);
                break;
        }
    }

    /**
     * Selects the bank whose name equals img. The loop does not stop at a match, so the last equal
     * entry wins. If nothing matches, or img is null, the selection stays at index 0.
     */
    private void displayBank(String img){
        ArrayAdapter adapter1=new ArrayAdapter(this,R.layout.spinner_adapter,banks);
        adapter1.setDropDownViewResource(R.layout.spinner_adapter_item);
        mBankTxt.setAdapter(adapter1);
        mBankTxt.setSelection(0);
        for(int i=0;i<banks.length;i++){
            if(banks[i].equals(img)){
                mBankTxt.setSelection(i);
            }

        }
    }

    /**
     * Builds jagents and the spinner labels in step. Entry 0 is a default agent with userid 0. An
     * array element that throws JSONException is skipped before it is added to either list, so the
     * two lists stay aligned.
     */
    private void displayAgents(JSONArray agents,int agentid){
        jagents=new ArrayList<AgentData>();
        ArrayList<String> strs=new ArrayList<String>();
        strs.add(getString(R.string.gfdl));
        AgentData data=new AgentData();
        data.userid=0;
        data.nickname=getString(R.string.gfdl);
        jagents.add(data);
        // s is the position to preselect. It stays 0, the default entry, when agentid matches no
        // agent.
        int s=0;
        for(int i=0;i<agents.length();i++){
            try {
                JSONObject jobj=agents.getJSONObject(i);
                data=new AgentData();
                data.userid=jobj.getInt("userid");
                data.nickname=jobj.getString("nickname");
                jagents.add(data);
                strs.add(data.nickname);
                // Example: with agentid 7 and agents [{userid:3},{userid:7}], jagents ends with
                // three entries and s becomes 2. If several agents share the id, the last one is
                // selected.
                if(data.userid==agentid)
                    s=jagents.size()-1;
            } catch (JSONException e) {

            }
        }

        String[] sarr=strs.toArray(new String[strs.size()]);

        ArrayAdapter adapter1=new ArrayAdapter(this,R.layout.spinner_adapter,sarr);
        adapter1.setDropDownViewResource(R.layout.spinner_adapter_item);
        mAgentIDTxt.setAdapter(adapter1);
        mAgentIDTxt.setSelection(s);
    }
    /**
     * Same scheme as displayAgents. Entry 0 is a default family with familyid 0, and s picks the
     * last family whose familyid equals the familyid argument.
     */
    private void displayFamilys(JSONArray familys,int familyid){
        jfamilys=new ArrayList<FamilyData>();
        ArrayList<String> strs=new ArrayList<String>();
        strs.add(getString(R.string.wu));
        FamilyData data=new FamilyData();
        data.familyid=0;
        data.familyname=getString(R.string.wu);
        jfamilys.add(data);
        int s=0;
        for(int i=0;i<familys.length();i++){
            try {
                JSONObject jobj=familys.getJSONObject(i);
                data=new FamilyData();
                data.familyid=jobj.getInt("familyid");
                data.familyname=jobj.getString("familyname");
                jfamilys.add(data);
                strs.add(data.familyname);
                if(data.familyid==familyid)
                    s=jfamilys.size()-1;
            } catch (JSONException e) {

            }
        }

        String[] sarr=strs.toArray(new String[strs.size()]);

        ArrayAdapter adapter1=new ArrayAdapter(this,R.layout.spinner_adapter,sarr);
        adapter1.setDropDownViewResource(R.layout.spinner_adapter_item);
        mFamilyIDTxt.setAdapter(adapter1);
        mFamilyIDTxt.setSelection(s);
    }

    /**
     * Runs one request. Everything else on the screen is filled only from inside its reply
     * callback.
     */
    private void getData(){
        GetHttpTask task=new GetHttpTask(PerfechBackcardActivity.this);
        // The random r value makes the query string different on each call.
        String params= "r="+Math.random();
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {

                try {
                    // Every key below is read before any view changes, including username, qq and
                    // status. So one missing or mistyped key throws, the catch ignores it, the
                    // form stays empty, and jagents stays null, which keeps the next button
                    // inactive.
                    JSONObject jobj=new JSONObject(code.trim());

                    String username=jobj.getString("username");
                    String name=jobj.getString("name");
                    String phone=jobj.getString("phone");
                    String email=jobj.getString("email");
                    String sfz=jobj.getString("sfz");
                    String qq=jobj.getString("qq");
                    int agentid=jobj.getInt("agentid");
                    int tfamilyid=jobj.getInt("tfamilyid");
                    String bank=jobj.getString("bank");
                    String kaihudi=jobj.getString("kaihudi");
                    String bankcard=jobj.getString("bankcard");
                    String kaihuname=jobj.getString("kaihuname");
                    int status=jobj.getInt("status");

                    JSONArray agents=jobj.getJSONArray("agents");
                    JSONArray familys=jobj.getJSONArray("familys");

                    // On a JSON null value, org.json's getString gives the text "null", so both
                    // that text and an empty value leave the field untouched.
                    if(!TextUtils.isEmpty(name)&&!name.equals("null")){
                        mRealnameTxt.setText(name);
                    }
                    if(!TextUtils.isEmpty(sfz)&&!sfz.equals("null")){
                        mCardIDTxt.setText(sfz);
                    }
                    if(!TextUtils.isEmpty(email)&&!email.equals("null")){
                        mEmailTxt.setText(email);
                    }
                    if(!TextUtils.isEmpty(phone)&&!phone.equals("null")){
                        mMoibleTxt.setText(phone);
                    }
                    if(!TextUtils.isEmpty(kaihudi)&&!kaihudi.equals("null")){
                        mBankCardLocationTxt.setText(kaihudi);
                    }
                    if(!TextUtils.isEmpty(bankcard)&&!bankcard.equals("null")){
                        mBankCardIDTxt.setText(bankcard);
                    }
                    if(!TextUtils.isEmpty(kaihuname)&&!kaihuname.equals("null")){
                        mBankCardUserTxt.setText(kaihuname);
                    }


                    // The spinners are filled only after every key has been read successfully. The
                    // saved agentid, tfamilyid and bank name choose the initial selections.
                    displayAgents(agents,agentid);

                    displayFamilys(familys,tfamilyid);

                    displayBank(bank);

                } catch (JSONException e) {

                }

            }

            @Override
            public void onGetBitmap(Bitmap map) {

            }
        });
        task.execute("https://www.service-host.example/index/apply/getsigninfo",params);

    }

}
