/*
 * Hosts one SendGiftRecordFragment under two tab rows. A category tab replaces the fragment with a
 * new one for type position+1; a time tab asks the current fragment to refresh for the chosen
 * range. shown always points at the fragment committed last. timeLayout must be set before
 * showType runs, because showType reads its selection.
 */
package com.synodex.xrlive;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.synodex.xrlive.components.SendGiftRecordFragment;
import com.synodex.xrlive.utils.StatusBarUtil;

/**
 * 我的账单：送出礼物、收到礼物、消费明细、充值记录、提现记录（SendGiftRecordFragment 的 type 1-5），
 * 时间范围为 SendGiftRecordFragment.refresh 的 0-5
 */
public class BillActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {
    private SendGiftRecordFragment shown;
    private TabLayout timeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_fragment_host);

        ((TextView) findViewById(R.id.title)).setText(R.string.bill_title);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        showTabs(R.id.tab_layout, R.array.bill_types);
        // timeLayout is assigned before showType(1). The category row's TabLayout is not kept, so
        // any tab whose parent is not timeLayout counts as a category tab.
        timeLayout = showTabs(R.id.time_tab_layout, R.array.bill_times);
        showType(1);
    }

    /** Shows a row of tabs with these names; a tap on one comes to onTabSelected. */
    private TabLayout showTabs(int id, int names) {
        TabLayout tabs = (TabLayout) findViewById(id);
        tabs.setVisibility(View.VISIBLE);
        for (String name : getResources().getStringArray(names)) {
            tabs.addTab(tabs.newTab().setText(name));
        }
        // The listener is added after the tabs, so the first tab being selected during addTab
        // never reaches onTabSelected before shown exists.
        tabs.addOnTabSelectedListener(this);
        return tabs;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // tab.parent tells the two rows apart. For example, the third category tab has position 2
        // and shows type 3.
        if (tab.parent == timeLayout) {
            shown.refresh(tab.getPosition());
        } else {
            showType(tab.getPosition() + 1);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    private void showType(int type) {
        shown = new SendGiftRecordFragment();
        shown.setType(type);
        // commitNow adds the fragment synchronously, so refresh below acts on the fragment that is
        // already attached.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, shown).commitNow();
        int time = timeLayout.getSelectedTabPosition();
        if (time > 0) { // the new page loads today's records first, then the chosen range
            shown.refresh(time);
        }
    }
}
