/*
 * Opens a home-town list in a dialog shortly after start and stores the picked town in location.
 * Touching the background then returns location under the key address with result code 102 and
 * closes the screen. location starts from the incoming location extra, so touching without a pick
 * returns that value unchanged.
 */
package com.synodex.xrlive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Overlay screen that offers the home towns to pick from and returns the location as soon as it is touched.
 */
public class HomePageEditActivity extends Activity {
    /**
     * setResult writes 102 as a literal, which equals requestCode2.
     */
    public static final int requestCode = 101;
    public static final int requestCode2 = 102;
    private ConstraintLayout rootview;
    private String location = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page_edit);
        initView();
        // If the intent has no location extra, location becomes null, and null is what a touch
        // without a pick returns.
        location = getIntent().getStringExtra("location");
    }

    private void initView() {
        rootview = (ConstraintLayout) findViewById(R.id.rootview);
        rootview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Intent data = new Intent();
                data.putExtra("address",location);
                setResult(102,data);
                finish();
                // Returning false leaves the event unconsumed, but finish has already been called
                // on the first touch event that reaches the listener.
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again each time the screen returns to the front, so each return opens
        // another dialog, 50 ms later, through a new Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showHomeTown();
            }
        },50);
    }

    private void showHomeTown()
    {
        final String[] towns = getResources().getStringArray(R.array.home_towns);
        new AlertDialog.Builder(this).setItems(towns, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing an item only stores the town; it is returned when the background is
                // touched.
                location = towns[which];
            }
        }).show();
    }
}
