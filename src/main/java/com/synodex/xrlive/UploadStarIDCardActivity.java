/*
 * Second step of a host application. The user picks a front and a back ID card image from the
 * gallery, and their bytes are held in cards[0] and cards[1]. submit then posts both with the
 * ApplyData fields from the intent as one multipart form, carrying the session cookie from
 * YChatApplication. OkHttp callbacks run off the UI thread, so every outcome goes through
 * showResult. showResult shows a toast and, only on status 1, sets result code 847 and finishes.
 */
package com.synodex.xrlive;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.synodex.xrlive.data.ApplyData;
import com.synodex.xrlive.utils.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 主播申请第二步：上传身份证正反面照片，连同上一步的 ApplyData 一起提交；提交成功返回 847
 */
public class UploadStarIDCardActivity extends AppCompatActivity implements View.OnClickListener {

    private ApplyData info;
    private ImageView mFrontImg, mBackImg;
    /**
     * Index 0 holds the front image and index 1 the back. Request codes 0 and 1 in
     * onActivityResult write straight into these slots, and submitting needs both to be non-null.
     */
    private byte[][] cards = new byte[2][];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_upload_star_idcard);

        // ApplyData arrives serialized from the previous step under "info"; submit reads its
        // fields directly, so it has to be present.
        info = (ApplyData) getIntent().getSerializableExtra("info");
        ((TextView) findViewById(R.id.title)).setText(R.string.upload_idcard_title);
        findViewById(R.id.back).setOnClickListener(this);
        mFrontImg = (ImageView) findViewById(R.id.idcard_front);
        mBackImg = (ImageView) findViewById(R.id.idcard_back);
        mFrontImg.setOnClickListener(this);
        mBackImg.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.idcard_front:
            case R.id.idcard_back:
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The request code doubles as the cards index: 0 for the front view, 1 for the
                // back.
                startActivityForResult(intent, v.getId() == R.id.idcard_front ? 0 : 1);
                break;
            case R.id.btn_submit:
                if (cards[0] == null || cards[1] == null) {
                    Toast.makeText(this, R.string.upload_idcard_select, Toast.LENGTH_LONG).show();
                    break;
                }
                submit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without a Uri, leaves any image chosen earlier in place.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // try-with-resources closes the stream. openInputStream may return null, which shows up as
        // a NullPointerException on read and is caught below.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read returns -1; a zero-length read would also end the
            // loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // The file bytes are kept unchanged in memory and are labelled image/jpeg when sent.
            cards[requestCode] = out.toByteArray();
            (requestCode == 0 ? mFrontImg : mBackImg).setImageURI(uri);
        } catch (IOException | NullPointerException e) {
            Toast.makeText(this, R.string.upload_idcard_select, Toast.LENGTH_LONG).show();
        }
    }

    private void submit() {
        MediaType image = MediaType.parse("image/jpeg");
        // agentID and familyid are sent as text by adding an empty string. The two images go as
        // file parts named front.jpg and back.jpg.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("realname", info.realname)
                .addFormDataPart("cardID", info.cardID)
                .addFormDataPart("email", info.email)
                .addFormDataPart("bank", info.bank)
                .addFormDataPart("bankCardLocation", info.bankCardLocation)
                .addFormDataPart("bankCardID", info.bankCardID)
                .addFormDataPart("bankCardUser", info.bankCardUser)
                .addFormDataPart("agentID", info.agentID + "")
                .addFormDataPart("mobile", info.mobile)
                .addFormDataPart("familyid", info.familyid + "")
                .addFormDataPart("card_front", "front.jpg", RequestBody.create(image, cards[0]))
                .addFormDataPart("card_back", "back.jpg", RequestBody.create(image, cards[1]))
                .build();
        YChatApplication app = (YChatApplication) getApplicationContext();
        Request request = new Request.Builder().url("https://www.service-host.example/index/apply/submit")
                .post(body).addHeader("Cookie", app.getCookies()).build();
        // enqueue returns at once and the callbacks run on an OkHttp worker thread, so nothing in
        // them touches views directly.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showResult(getString(R.string.upload_idcard_failed), false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a JSON body with both "status" and "message" counts as a reply. Status 1
                // finishes the screen; any other status shows the server's message and keeps the
                // screen open.
                String result = response.body().string().trim();
                try {
                    JSONObject json = new JSONObject(result);
                    showResult(json.getString("message"), json.getInt("status") == 1);
                } catch (JSONException e) {
                    showResult(getString(R.string.upload_idcard_failed), false);
                }
            }
        });
    }

    /**
     * Posts to the UI thread because it is called from network callbacks; 847 is the result code
     * the starting activity receives on success.
     */
    private void showResult(final String message, final boolean ok) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                if (ok) {
                    setResult(847);
                    finish();
                }
            }
        });
    }
}
