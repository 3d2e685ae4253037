/*
 * Search screen that swaps two fragments in one container as the user types. While the text is
 * blank or only whitespace, SearchFragment is shown. Any other text shows SearchUserFragment and
 * passes the current text to its searchUser method on every change. selectTab creates each
 * fragment the first time it is needed and afterwards only hides and shows the same instances, so
 * their state lasts between switches.
 */
package com.synodex.xrlive;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.synodex.xrlive.components.SearchFragment;
import com.synodex.xrlive.components.SearchUserFragment;

public class SearchActivity extends AppCompatActivity{

    private EditText mSearchContentTxt;
    private TextView mCancelBtn;

    private ImageButton mDelBtn;

    private SearchFragment searchFragment;
    private SearchUserFragment searchUserFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // fragment由字段持有并由selectTab重新创建，不让FragmentManager恢复旧的（否则新旧叠在一起显示）
        super.onCreate(null);
        setContentView(R.layout.activity_search);

        // Needs only the search_container from the layout set just above, so it can run before the
        // other views are looked up.
        selectTab(0);

        mSearchContentTxt=(EditText)findViewById(R.id.edit);
        mCancelBtn=(TextView)findViewById(R.id.btn_cancel);
        mDelBtn=(ImageButton)findViewById(R.id.btn_del);

        initEvent();
    }

    private void initEvent(){
        mSearchContentTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The blank check uses the trimmed text, so "   " shows the default fragment. The
                // search call below still receives the untrimmed text, for example "a " with its
                // space.
                if(mSearchContentTxt.getText().toString().trim().equals("")){
                    selectTab(0);
                    mDelBtn.setVisibility(View.INVISIBLE);
                }
                else{
                    selectTab(1);
                    mDelBtn.setVisibility(View.VISIBLE);
                    // selectTab(1) has just assigned searchUserFragment, so the field is non-null
                    // here even though its add transaction is committed asynchronously.
                    searchUserFragment.searchUser(mSearchContentTxt.getText().toString(),getApplicationContext());
                }
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which switches back to SearchFragment
                // and hides this delete button.
                mSearchContentTxt.setText("");
            }
        });
    }

    /**
     * 设置选中页，显示对应fragment
     *
     * @param index 0 为搜索页，1 为用户搜索结果页
     */
    private void selectTab(int index) {
        FragmentManager fm = getSupportFragmentManager();
        // 开启一个Fragment事务
        FragmentTransaction transaction = fm.beginTransaction();
        // 先隐藏所有Fragment
        hideFragments(transaction);
        // Any index other than 0 or 1 leaves both fragments hidden and shows nothing.
        switch (index) {
            case 0:
                // Only the first call adds the fragment. Later calls show the existing instance
                // instead of adding a second copy to the container.
                if (searchFragment == null) {
                    searchFragment = new SearchFragment();
                    transaction.add(R.id.search_container, searchFragment);
                } else {
                    transaction.show(searchFragment);
                }
                break;

            case 1:
                if (searchUserFragment == null) {
                    searchUserFragment = new SearchUserFragment();
                    transaction.add(R.id.search_container, searchUserFragment);
                } else {
                    transaction.show(searchUserFragment);
                }
                break;

        }
        transaction.commit();
    }

    /**
     * 先隐藏所有Fragment
     *
     * @param transaction 当前的Fragment事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Each fragment may still be null because it is created only on its first selectTab, and
        // hide is skipped for one that does not exist yet.
        if (searchUserFragment != null) {
            transaction.hide(searchUserFragment);
        }
        if (searchFragment != null) {
            transaction.hide(searchFragment);
        }
    }

}
