/*
 * Loads the user's withdrawable balance and conversion ratio, lets them choose a whole-number
 * amount up to that balance, and submits it. getData fetches once, when the view is first built.
 * On status 1 it prefills the amount with the full balance, shows the converted value in the
 * disabled second field, and only then attaches the text watcher and the button's click handler,
 * so neither acts before data arrives. Any other status shows the server message in a dialog that
 * finishes the activity. initHttpTask holds the latest request, which onDestroy cancels if it is
 * still running.
 */
package com.synodex.xrlive.components;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.synodex.xrlive.R;
import com.synodex.xrlive.dialog.MyAlertDialog;
import com.synodex.xrlive.events.LiveEvent;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawalsFragment extends Fragment implements View.OnClickListener {

    private View mview;
    private EditText rmbEditTxt,xiudouEditTxt;
    private Button mTixianBtn;
    private TextView tipTxt,titleTxt;
    /**
     * Holds whichever request ran last, from getData or onClick, so onDestroy can detach and
     * cancel it.
     */
    private GetHttpTask initHttpTask;
    private RecyclerView mRecyclerView;
    private LiveEvent.OnRefreshListener onRefreshListener;


    public void setOnRefreshListener(LiveEvent.OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mview == null) {
            mview = inflater.inflate(R.layout.fragment_withdrawals, container, false);
            rmbEditTxt = (EditText) mview.findViewById(R.id.edit_tixian_jine);
            // Limits typing to digits; text that still fails Long.parseLong is caught in the
            // watcher.
            rmbEditTxt.setInputType(InputType.TYPE_CLASS_NUMBER);
            xiudouEditTxt = (EditText) mview.findViewById(R.id.edit_tixian_xiubi);
            // Only displays the converted value; the user cannot edit it.
            xiudouEditTxt.setEnabled(false);
            tipTxt = (TextView) mview.findViewById(R.id.tip_tv);
            titleTxt = (TextView) mview.findViewById(R.id.title_tv);

            mTixianBtn = (Button) mview.findViewById(R.id.btn_tixian);
            // Runs only on first inflation; a reused view keeps the values it was filled with.
            getData();
        }

        return mview;
    }

    public void getData() {
        initHttpTask = new GetHttpTask(getContext());
        initHttpTask.execute("https://www.live-platform.example/index/mobileapp/getwithdrawalsdata", "");
        initHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String ret) {
                try {
                    JSONObject jsonObject = new JSONObject(ret.trim());
                    // Status 1 means usable data; any other value goes to the message dialog.
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        // These reads keep no value but throw when the key is missing, which sends
                        // the response to the catch below with nothing filled in.
                        jsonObject.getInt("recharge_ratio");
                        jsonObject.getLong("xiudou");
                        final long xingguangNumber = jsonObject.getLong("xingguangNumber");//星光值
                        final int tixian_ratio = jsonObject.getInt("tixian_ratio");
                        String pattern = "0.00";

                            DecimalFormat df = new DecimalFormat(pattern);
                            // Computed in long, then cast to float and formatted with two
                            // decimals, e.g. ratio 2 and balance 150 give 300 and "300.00".
                            String format = df.format((float)(tixian_ratio * xingguangNumber));
                            rmbEditTxt.setText(xingguangNumber + "");
                            xiudouEditTxt.setText(format);
                            // The FROM_HTML_MODE_LEGACY overload exists only from API 24; older
                            // devices use the one-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                tipTxt.setText(Html.fromHtml(String.format(getString(R.string.tixian_rmb_tishi), format), Html.FROM_HTML_MODE_LEGACY));
                                titleTxt.setText(Html.fromHtml(String.format(getString(R.string.tixian_tip), tixian_ratio), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                tipTxt.setText(Html.fromHtml(String.format(getString(R.string.tixian_rmb_tishi), format)));
                                titleTxt.setText(Html.fromHtml(String.format(getString(R.string.tixian_tip), tixian_ratio)));
                            }
                            rmbEditTxt.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                }

                                @Override
                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                    // An emptied field leaves the converted value as it was.
                                    if (rmbEditTxt.getText().toString().trim().equals("")) {
                                        return;
                                    }
                                    // A number past the long range is more than is held too.
                                    try {
                                        // Clamp: with balance 150, typing 200 resets the text to
                                        // 150; setText calls this watcher again with 150, which
                                        // passes, and the outer call then converts 150 as well.
                                        if (Long.parseLong(rmbEditTxt.getText().toString()) > xingguangNumber) {
                                            rmbEditTxt.setText(xingguangNumber + "");
                                        }
                                    } catch (NumberFormatException e) {
                                        rmbEditTxt.setText(xingguangNumber + "");
                                    }
                                    // Multiplication is done in long and widened to float, e.g. 75
                                    // at ratio 3 shows "225.00".
                                    float amount = Long.parseLong(rmbEditTxt.getText().toString()) * tixian_ratio;
                                    String amountPattern = "0.00";
                                    DecimalFormat decimalFormat = new DecimalFormat(amountPattern);
                                    String credits = decimalFormat.format(amount);
                                    xiudouEditTxt.setText(credits);
                                }

                                @Override
                                public void afterTextChanged(Editable editable) {

                                }
                            });
                            // Attached only after a status-1 response, so before that the button
                            // does nothing.
                            mTixianBtn.setOnClickListener(WithdrawalsFragment.this);


                    } else {
                        String text = jsonObject.getString("message");
                        // Shown only while the host activity is alive; cancelling and pressing the
                        // button both finish that activity.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            MyAlertDialog.getInstance(getContext())
                                    .setmOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialogInterface) {
                                            getActivity().finish();
                                        }
                                    })
                                    .setmOnClickListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            getActivity().finish();
                                        }
                                    }).show(getString(R.string.tip), text, 3);

                        }
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }

    @Override
    public void onDestroy() {
        if (initHttpTask != null) {
            Log.i("dd", initHttpTask.getStatus().toString());
        }
        // An unfinished request has its listener removed before cancelling, so a late response
        // cannot reach this fragment's views.
        if (initHttpTask != null && !initHttpTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            initHttpTask.setOnImageCodeListener(null);
            initHttpTask.cancel(true);
            initHttpTask = null;
        }
        // Disposes of the alert dialog that this fragment's callbacks may have shown.
        MyAlertDialog.disposeAlertDialog();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Replacing initHttpTask means onDestroy now tracks this submission rather than the
        // initial fetch.
        initHttpTask = new GetHttpTask(getContext());
        String params = "";
        // Sends the amount field as it stands, already clamped by the watcher to the balance; an
        // empty field sends an empty wealth_gold.
        params += ("wealth_gold=" + this.rmbEditTxt.getText().toString() + "&r=" + Math.random());
        Log.d("wealth", params);
        initHttpTask.execute("https://www.live-platform.example/index/mobileapp/processwithdrawals", params);
        initHttpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String ret) {
                try {
                    JSONObject jsonObject = new JSONObject(ret.trim());
                    // The message is shown whatever the status; a response lacking status or
                    // message shows nothing.
                    jsonObject.getInt("status");

                        String text = jsonObject.getString("message");
                        MyAlertDialog.getInstance(getContext()).show(getString(R.string.tip), text, 1);

                } catch (JSONException e) {

                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }
}
