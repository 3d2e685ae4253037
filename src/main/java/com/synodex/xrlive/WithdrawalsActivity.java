/*
 * Screen shell for withdrawals: a light status bar, the shared fragment host layout with a title
 * and a back button that finishes, and a new WithdrawalsFragment placed in its container.
 */
package com.synodex.xrlive;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.synodex.xrlive.components.WithdrawalsFragment;
import com.synodex.xrlive.utils.StatusBarUtil;

/**
 * 提现
 */
public class WithdrawalsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_fragment_host);

        ((TextView) findViewById(R.id.title)).setText(R.string.withdrawals_title);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // replace uses commit rather than commitNow, so the fragment is attached asynchronously
        // after onCreate returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new WithdrawalsFragment()).commit();
    }
}
