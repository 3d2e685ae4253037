/*
 * Pings the service host on a background thread and appends the ping result text to the on-screen
 * log. The worker thread passes its result to mHandler, and the handler appends it to the
 * TextView. Entries appear below the starting message set in onCreate.
 */
package com.synodex.xrlive;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.synodex.xrlive.net.PingNet;
import com.synodex.xrlive.net.PingNetEntity;

public class PingActivity extends AppCompatActivity {

    private TextView mPingTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping);

        mPingTv=(TextView)findViewById(R.id.ping_tv);

        mPingTv.append("开始检测服务器，请稍后...");

        // onCreate already runs on the UI thread, so runOnUiThread runs this at once. The blocking
        // ping happens only on the new Thread started inside it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PingNetEntity ph = PingNet.ping(new PingNetEntity("www.service-host.example",3,5, new StringBuffer()));
                        // This message has what 0 but no obj, so handleMessage returns without
                        // appending anything.
                        mHandler.sendEmptyMessage(0);

                        // A new Message has what 0 by default, so it reaches case 0, and its obj,
                        // the ping result text, is appended.
                        Message msg=new Message();
                        msg.obj=ph.getResultBuffer().toString();
                        mHandler.sendMessage(msg);

                    }
                }).start();
            }
        });

    }

    /**
     * Created with the no-argument Handler constructor while the activity is built, so it is bound
     * to the main thread's looper, and the TextView is touched only there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    if(msg.obj==null){
                        return ;
                    }
                    String st = (String)msg.obj;
                    mPingTv.append(st);
                    break;
                default:
                    break;
            }
        }
    };

}
