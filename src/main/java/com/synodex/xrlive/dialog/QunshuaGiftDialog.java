/*
 * initView lists the users from setData as a multi-choice list and starts loading the gift
 * catalogue, which fills the spinner when the reply arrives. Sure collects the checked users by
 * row index, the spinner position and the typed count. It checks users, then gift, then count,
 * toasting the first failure, and calls start only while qunshuaFlag is true. setQunfaFlag updates
 * both the flag and the button. myuserid and setData must come before the view is built, since the
 * list is filled only in initView.
 */
package com.synodex.xrlive.dialog;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.synodex.xrlive.R;
import com.synodex.xrlive.data.Gift;
import com.synodex.xrlive.data.UserinfoData;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Group gift dialog: pick several users in the room, a gift and a count, then hand them to the
 * caller, which sends one gift per user.
 */
public class QunshuaGiftDialog extends BaseDialog implements View.OnClickListener{

    private RelativeLayout mRootView;
    private ListView mUserList;
    private Spinner mGiftSpinner;
    private EditText mGiftNumEdit;
    private Button mSendBtn;

    // The room's users without myself, in list order.
    private ArrayList<UserinfoData> mUsers=new ArrayList<>();
    /**
     * Filled by loadGifts in spinner order, so a spinner position indexes it directly.
     */
    private ArrayList<Gift> mGifts=new ArrayList<>();
    private QunshuaGiftDialog.OnQunshuaInterface onQunshuaInterface;
    /**
     * Read in onClick and written by setQunfaFlag, which may run on another thread.
     */
    private Boolean qunshuaFlag=true;
    /**
     * Must be set before setData, which filters against it; for example, with myuserid 7, a user
     * with id 7 is left out.
     */
    public int myuserid=0;

    public interface OnQunshuaInterface{
        void start(Gift gift, ArrayList<Integer> userlist, int num);
    }

    public void setOnQunshuaListener(QunshuaGiftDialog.OnQunshuaInterface l){
        onQunshuaInterface=l;
    }

    @Override
    public void initView() {
        mRootView=view.findViewById(R.id.rootview);
        mUserList=view.findViewById(R.id.lv_qunshua_user);
        mGiftSpinner=view.findViewById(R.id.sp_qunshua_gift);
        mGiftNumEdit=view.findViewById(R.id.edit_qunshua_num);
        mSendBtn=view.findViewById(R.id.btn_sure);
        mRootView.setOnClickListener(this);
        mSendBtn.setOnClickListener(this);
        mSendBtn.setEnabled(qunshuaFlag);

        ArrayList<String> names=new ArrayList<>();
        for(UserinfoData user:mUsers){
            // Each row shows name(showid); row i stands for mUsers.get(i), which onClick relies
            // on.
            names.add(user.name+"("+user.showid+")");
        }
        mUserList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mUserList.setAdapter(new ArrayAdapter<String>(getContext(),android.R.layout.simple_list_item_multiple_choice,names));
        // The spinner stays empty until the reply arrives; a send before then fails the gift
        // check.
        loadGifts();
    }

    /**
     * Keeps everyone in the room except myself; takes effect the next time the view is built.
     */
    public void setData(ArrayList<UserinfoData> users){
        // Replaces rather than appends, so a second call keeps only the second list.
        mUsers=new ArrayList<>();
        for(UserinfoData user:users){
            if(user.userid!=myuserid){
                mUsers.add(user);
            }
        }
    }

    /**
     * False while a group send runs, true when it is over; may be called off the UI thread.
     */
    public void setQunfaFlag(Boolean flag){
        this.qunshuaFlag=flag;
        // Copied to a final local for the runnable, and posted so the enable change runs on the UI
        // thread. The runnable reads the field when it runs, so two quick calls both apply the
        // last value.
        final Button btn=mSendBtn;
        // Before initView there is no button; initView then applies the stored flag.
        if(btn!=null){
            btn.post(new Runnable() {
                @Override
                public void run() {
                    btn.setEnabled(qunshuaFlag);
                }
            });
        }
    }

    /**
     * The gift catalogue of the gift panel (XML): every child of a data element is a gift.
     */
    private void loadGifts(){
        GetHttpTask task=new GetHttpTask(getContext());
        task.execute("https://www.liveapp.example/index/show/getgifts","");
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                // The dialog may be detached by the time the reply arrives; the spinner is left
                // alone then.
                if(getContext()==null){return;}
                ArrayList<String> names=new ArrayList<>();
                // Cleared first so a reload doesn't append duplicates. names and mGifts grow
                // together, keeping spinner position i equal to gift i.
                mGifts.clear();
                try {
                    DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
                    // The parser refuses any document that declares a DOCTYPE.
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
                    NodeList cates=factory.newDocumentBuilder().parse(new ByteArrayInputStream(code.trim().getBytes("UTF-8")))
                            .getElementsByTagName("data");
                    // The element children of every data element are read as gifts, across all
                    // data elements, in document order.
                    for(int i=0;i<cates.getLength();i++){
                        NodeList items=cates.item(i).getChildNodes();
                        for(int j=0;j<items.getLength();j++){
                            // Skips the text and whitespace nodes between gift elements.
                            if(items.item(j).getNodeType()!=Node.ELEMENT_NODE){continue;}
                            Element item=(Element) items.item(j);
                            Gift gift=new Gift();
                            // A missing attribute reads as an empty string, so a missing or
                            // non-numeric id, price or top throws here and stops parsing; the
                            // gifts read before it stay.
                            gift.id=Integer.parseInt(item.getAttribute("id"));
                            gift.name=item.getAttribute("name");
                            gift.price=Integer.parseInt(item.getAttribute("price"));
                            gift.top=Integer.parseInt(item.getAttribute("top"));
                            gift.icon=item.getAttribute("pic");
                            gift.giftpicact=item.getAttribute("picAct");
                            gift.richgifturl=item.getAttribute("richgifturl");
                            mGifts.add(gift);
                            // For example, name "Rose" and price 10 show as "Rose (10)".
                            names.add(gift.name+" ("+gift.price+")");
                        }
                    }
                } catch (Exception e) {
                }
                // Runs even after a parse failure, with the gifts read up to that point, possibly
                // none.
                mGiftSpinner.setAdapter(new ArrayAdapter<String>(getContext(),android.R.layout.simple_spinner_dropdown_item,names));
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // A tap on the background closes the dialog.
            case R.id.rootview:
                dismiss();
                break;
            case R.id.btn_sure:
                ArrayList<Integer> userlist=new ArrayList<>();
                for(int i=0;i<mUsers.size();i++){
                    // Row i of the list is user i of mUsers, from the same order used in initView.
                    if(mUserList.isItemChecked(i)){
                        userlist.add(mUsers.get(i).userid);
                    }
                }
                // -1 when the spinner has no items, which the range check below rejects.
                int pos=mGiftSpinner.getSelectedItemPosition();
                int num=0;
                try {
                    // Empty or non-numeric text leaves num at 0, which is rejected below; for
                    // example, "abc" gives 0.
                    num=Integer.parseInt(mGiftNumEdit.getText().toString().trim());
                }catch (NumberFormatException e){
                }
                if(userlist.isEmpty()){
                    Toast.makeText(getContext(),R.string.dialogs1_qunshua_no_user,Toast.LENGTH_SHORT).show();
                }else if(pos<0 || pos>=mGifts.size()){
                    Toast.makeText(getContext(),R.string.dialogs1_qunshua_no_gift,Toast.LENGTH_SHORT).show();
                }else if(num<=0){
                    Toast.makeText(getContext(),R.string.dialogs1_qunshua_no_num,Toast.LENGTH_SHORT).show();
                }else if(qunshuaFlag && onQunshuaInterface!=null){
                    // The caller gets all checked ids in one call; for example, two checked rows
                    // give a list of two ids.
                    onQunshuaInterface.start(mGifts.get(pos),userlist,num);
                }
                break;
            default:
                break;
        }
    }
}
