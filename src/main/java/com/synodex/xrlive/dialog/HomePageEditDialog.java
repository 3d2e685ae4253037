/*
 * Shows a full-screen editor for the user's profile, fills its labels from a MoreUserInfoData
 * given before display, and routes each row tap to a child dialog, the clipboard, a
 * location-picking activity or the avatar flow. Child dialogs report back through the shared
 * cRefreshListener, which updates labels and the in-memory data. Gender and location changes are
 * posted to the server by save, whose success is passed on to the outer refresh listener. The
 * avatar flow is a chain of activity results: a gallery pick (1) or camera shot (2) feeds
 * cropPhoto, whose result (3) is written to a file, shown and uploaded. Callers must set the data
 * and the listener before the view is first created.
 */
package com.synodex.xrlive.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.synodex.xrlive.HomePageEditActivity;
import com.synodex.xrlive.R;
import com.synodex.xrlive.YChatApplication;
import com.synodex.xrlive.data.MoreUserInfoData;
import com.synodex.xrlive.events.LiveEvent;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so one onClick dispatches every row tap by view id.
 */
public class HomePageEditDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Also used as the fragment tag for each child edit dialog shown from onClick.
     */
    public static final String TAG = "home_page_edit_dialog";
    private View mview;
    private TextView mTitleTxt;
    private ImageView mUserportraitImg, mBackBtn;
    private RelativeLayout mPortraitBtn, mNikeNameBtn, mShowIDBtn, mGenderBtn, mConstellationBtn, mHomeTownBtn, mDescriptionBtn, mProfessionalBtn, mStatureBtn;
    private TextView mNicknameTxt, mShowIDTxt, mGenderTxt, mConstellationTxt, mHomeTownTxt, mProfessionalTxt, mDescriptionTxt ,mStatureTxt;

    private LiveEvent.OnRefreshListener onRefreshListener;
    private MoreUserInfoData moreUserInfoData;
    private String imagename = "avatar";
    /**
     * Holds the cropped bitmap from request 3 between writing it to disk and showing it.
     */
    private Bitmap avatarBitmap;
    private Uri  photoUri;
    private File outputImage;
    /**
     * Together with imagename this names the avatar file: path + imagename gives
     * "/sdcard/ychat/avatar", which setPicToView writes and uploadMultiFile reads.
     */
    private static String path = "/sdcard/ychat/";//自定义的文件路径

    /**
     * These permission request codes are matched only in onRequestPermissionsResult and are
     * separate from the activity request codes 1, 2 and 3.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 101;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_IMAGE = 102;

    /**
     * Labels are filled only in initView, which runs once on the first onCreateView, so data set
     * later does not refresh them; most onClick branches also dereference this field.
     */
    public void setMoreUserInfoData(MoreUserInfoData moreUserInfoData) {
        this.moreUserInfoData = moreUserInfoData;
    }

    /**
     * The listener receives "refresh_data_avatar" with 1 after an avatar upload, and save's action
     * key with the saved string after a field update.
     */
    public void setOnRefreshListener(LiveEvent.OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the fragment builds its dialog, or the frame and
        // theme would not apply.
        setStyle(STYLE_NO_FRAME, R.style.MyDialog);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode) {
            // An empty grantResults array, as on an interrupted request, counts as denied; on a
            // grant the pending action starts at once, so the user does not tap again.
            case MY_PERMISSIONS_REQUEST_CAMERA:
                //如果通过
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // 指定调用相机拍照后照片的储存路径
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory() + path, imagename)));
                    // The capture result comes back to onActivityResult as request code 2.
                    startActivityForResult(intent, 2);
                } else {
                    showNoPermissionTip(getString(R.string.no_camera_permission));
                }
                break;
            case MY_PERMISSIONS_REQUEST_WRITE_IMAGE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                    intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    // Same gallery picker and request code 1 as the direct path in showTypeDialog.
                    startActivityForResult(intent1, 1);
                } else {
                    showNoPermissionTip(getString(R.string.noc_write_external_storage));
                }
                break;
        }

    }

    private void showNoPermissionTip(String reson) {
        Toast.makeText(getActivity(), reson, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog exists by onStart, so its window can be reshaped here.
        Window window = getDialog().getWindow();
        // Left gravity, zero decor padding, MATCH_PARENT size and no dim make the dialog cover the
        // whole screen edge to edge with nothing darkened behind it.
        window.setGravity(Gravity.LEFT);
        window.setWindowAnimations(R.style.dialog_charge_show);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.dimAmount = 0f;
        window.setAttributes(attributes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so initView and its listener wiring run only once even if
        // onCreateView is called again.
        if (mview == null) {
            // A transparent window background lets only the inflated layout draw.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mview = inflater.inflate(R.layout.homepage_view_edit, container, false);
            initView();
        }
        return mview;
    }

    private void initView() {

        mPortraitBtn = mview.findViewById(R.id.portrait_edit);
        mPortraitBtn.setOnClickListener(this);
        mUserportraitImg = mview.findViewById(R.id.user_portrait);
        mNikeNameBtn = mview.findViewById(R.id.nickname_edit);
        mShowIDBtn = mview.findViewById(R.id.user_id);
        mGenderBtn = mview.findViewById(R.id.gender_edit);
        mConstellationBtn = mview.findViewById(R.id.user_constellation);
        mHomeTownBtn = mview.findViewById(R.id.hometown_edit);
        mProfessionalBtn = mview.findViewById(R.id.profession_edit);
        mDescriptionBtn = mview.findViewById(R.id.description_edit);
        mStatureBtn = mview.findViewById(R.id.user_stature);

        mNicknameTxt = mview.findViewById(R.id.txt_nickname);
        mShowIDTxt = mview.findViewById(R.id.show_id);
        mGenderTxt = mview.findViewById(R.id.txt_gender);
        mConstellationTxt = mview.findViewById(R.id.txt_constellation);
        mHomeTownTxt = mview.findViewById(R.id.txt_hometown);
        mProfessionalTxt = mview.findViewById(R.id.txt_profession);
        mDescriptionTxt = mview.findViewById(R.id.txt_description);
        mStatureTxt = mview.findViewById(R.id.txt_stature);
        mTitleTxt = mview.findViewById(R.id.title);

        mNikeNameBtn.setOnClickListener(this);
        mShowIDBtn.setOnClickListener(this);
        mGenderBtn.setOnClickListener(this);
        mConstellationBtn.setOnClickListener(this);
        mHomeTownBtn.setOnClickListener(this);
        mProfessionalBtn.setOnClickListener(this);
        mDescriptionBtn.setOnClickListener(this);
        mStatureBtn.setOnClickListener(this);

        mTitleTxt.setText(R.string.edit_my_info);

        mBackBtn = mview.findViewById(R.id.back);
        mBackBtn.setOnClickListener(this);

        // With no data, labels keep their layout defaults and the avatar is not loaded.
        if (moreUserInfoData != null) {
            mNicknameTxt.setText(moreUserInfoData.nickname);
            mShowIDTxt.setText(moreUserInfoData.showid);

            int sex = moreUserInfoData.gender;
            // Gender 1 maps to the male label; any other value, such as 0 or 2, shows the female
            // label.
            mGenderTxt.setText(getString(sex == 1 ? R.string.hall_choice_sex_male : R.string.hall_choice_sex_female));
            mConstellationTxt.setText(moreUserInfoData.constellation);
            mHomeTownTxt.setText(moreUserInfoData.location);
            mProfessionalTxt.setText(moreUserInfoData.profession);
            mDescriptionTxt.setText(moreUserInfoData.signature);
            mStatureTxt.setText(moreUserInfoData.stature);

            // The random r value makes every URL distinct, so Glide's URL-keyed cache cannot hand
            // back an earlier avatar; the default head shows while the image loads.
            Glide.with(getContext()).asBitmap().apply(new RequestOptions().placeholder(R.drawable.default_head)).load(("https://www.app-server.example/uc_server/avatar.php" + "?size=small"+ "&uid=" + moreUserInfoData.uid + "&r=" + Math.random())).into(mUserportraitImg);
        }
    }


    @Override
    public void onClick(View v) {
        // Each child dialog gets cRefreshListener, so its result first updates this screen's
        // labels and data rather than going straight to the outer listener.
        switch (v.getId()) {
            case R.id.back:
                // Back closes the editor through onDismiss with no dialog argument.
                onDismiss(null);
                break;
            case R.id.nickname_edit:
                EditNicknameDialog nicknameDialog = new EditNicknameDialog();
                nicknameDialog.show(getFragmentManager(), TAG);
                nicknameDialog.setNickname(moreUserInfoData.nickname);
                nicknameDialog.setOnRefreshListener(cRefreshListener);
                break;
            case R.id.user_id:
                // Copies the shown ID label's current text as plain text and confirms with a
                // toast.
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", mShowIDTxt.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getContext(), getString(R.string.copysuccess), Toast.LENGTH_LONG).show();

                break;
            case R.id.gender_edit:
                EditGenderDialog genderDialog = new EditGenderDialog();
                genderDialog.setGender(moreUserInfoData.gender);
                genderDialog.show(getFragmentManager(), TAG);
                genderDialog.setOnRefreshListener(cRefreshListener);
                break;
            case R.id.user_constellation:
                EditConstellationDialog constellationDialog = new EditConstellationDialog();
                constellationDialog.setMyXinzuo(moreUserInfoData.constellation);
                constellationDialog.show(getFragmentManager(), TAG);
                constellationDialog.setOnRefreshListener(cRefreshListener);
                break;
            case R.id.hometown_edit:
                showHomeTown();
                break;
            case R.id.profession_edit:
                EditProfessionalDialog editProfessionalDialog = new EditProfessionalDialog();
                editProfessionalDialog.setOnRefreshListener(cRefreshListener);
                editProfessionalDialog.setProfessional(moreUserInfoData.profession);
                editProfessionalDialog.show(getFragmentManager(), TAG);
                break;
            case R.id.description_edit:
                EditSignureDialog editSignureDialog = new EditSignureDialog();
                editSignureDialog.setSignature(moreUserInfoData.signature);
                editSignureDialog.setOnRefreshListener(cRefreshListener);
                editSignureDialog.show(getFragmentManager(), TAG);
                break;
            case R.id.portrait_edit:
                showTypeDialog();
                break;
            case R.id.user_stature:
                EditStatureDialog editStatureDialog = new EditStatureDialog();
                editStatureDialog.setMystature(moreUserInfoData.stature);
                editStatureDialog.setOnRefreshListener(cRefreshListener);
                editStatureDialog.show(getFragmentManager(), TAG);
                break;
        }
    }

    private void showTypeDialog() {
        // Only the gallery entry of the inflated chooser layout gets a click handler here.
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        View inflate = View.inflate(getContext(), R.layout.dialog_select_photo, null);
        TextView tv_select_gallery = inflate.findViewById(R.id.tv_select_gallery);
        tv_select_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without storage permission the picker waits for onRequestPermissionsResult to
                // start it on grant; otherwise it opens at once; either way the chooser is
                // dismissed.
                if (ContextCompat.checkSelfPermission(HomePageEditDialog.this.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_IMAGE);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, 1);
                }
                dialog.dismiss();
            }
        });
        dialog.setView(inflate);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1 and 2 lead into cropPhoto, code 3 takes the crop result, and the location
        // activity's code returns the picked address.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    // The picked image's content Uri goes straight to the crop step.
                    cropPhoto(uri);
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    File picture =  new File(Environment.getExternalStorageDirectory() + imagename);
                    cropPhoto(photoUri);
                }
                break;
            case 3:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    // The bitmap arrives in the "data" extra because cropPhoto asked for
                    // return-data instead of a file.
                    avatarBitmap = extras.getParcelable("data");
                    if (avatarBitmap != null) {
                        // The file must be written first, since uploadMultiFile reads the same
                        // path and name; both calls run in order on this thread.
                        setPicToView(avatarBitmap);
                        uploadMultiFile();
                        mUserportraitImg.setImageBitmap(avatarBitmap);
                    }
                }
                break;
            case HomePageEditActivity.requestCode:
                // A tap returns the "address" extra, which is shown and saved as location. Leaving
                // with Back returns no data, and the location stays.
                if (data == null) break;
                String homtown = data.getStringExtra("address");
                mHomeTownTxt.setText(homtown);
                save("location", homtown, "refresh_data_location");
                break;
            default:
                break;
        }
        // Base handling runs after this switch, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks for a 1:1 crop scaled to 300 by 300 pixels, with the bitmap returned inline; the result
     * comes back as request code 3.
     */
    public void cropPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    private void setPicToView(Bitmap mBitmap) {
        // If external storage is not mounted, nothing is written and the method returns quietly.
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        FileOutputStream b = null;
        File file = new File(path);
        // mkdirs is harmless when the folder already exists; it just returns false.
        file.mkdirs();// 创建文件夹
        String fileName = path + imagename;

        try {
            b = new FileOutputStream(fileName);
            // Quality 100 is the least lossy JPEG setting; the fixed name means each new avatar
            // overwrites the previous file.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Flush and close sit in finally so the stream is released even when opening or
            // writing fails partway.
            try {
                if (b != null) {
                    b.flush();
                    b.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void uploadMultiFile() {
        File file = new File(path, imagename);
        // The saved avatar file is sent as raw bytes in the "avatar" form part under the name
        // avatar.jpg, next to a "uid" field.
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("uid", "1")
                .addFormDataPart("avatar", "avatar.jpg", fileBody)
                .build();
        String url = "https://www.app-server.example/index/mobileapp/uploadAvatar";
        final Activity activity = getActivity();
        // The application's stored cookies go into the header so the server can tie the upload to
        // the current session.
        YChatApplication app = (YChatApplication)activity.getApplicationContext();
        Request request = new Request.Builder().url(url).post(multipartBody)
                .addHeader("Cookie",app.getCookies()).build();
        // Connect waits up to 10 seconds and writes up to 15; the read timeout keeps OkHttp's
        // default.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS).build();

        // The call is asynchronous; a failure is only logged, so the user sees no message.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("aa", "uploadMultiFile() e=" + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // onResponse runs on an OkHttp worker thread, so the body is read here and the
                // listener is called on the UI thread; only a trimmed body of exactly "1" triggers
                // the avatar refresh, and any other reply is ignored.
                final String result = response.body().string().trim();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(result.equals("1") && onRefreshListener != null) {
                            onRefreshListener.onRefresh("refresh_data_avatar", 1);
                        }
                    }
                });
            }
        });
    }

    private void showHomeTown() {
        // The current location goes along as the starting value; the chosen address returns under
        // HomePageEditActivity.requestCode.
        Intent intent = new Intent(getContext(), HomePageEditActivity.class);
        intent.putExtra("location", moreUserInfoData.location);
        startActivityForResult(intent, HomePageEditActivity.requestCode);
    }

    /**
     * type names the server field, datastr is its new value, and action is the key passed on to
     * the outer listener on success; for example save("gender", "1", "refresh_data_gender") sends
     * "type=gender&data=1&r=0.42…" and on status 1 calls onRefresh("refresh_data_gender", "1").
     */
    private void save(String type, final String datastr, final String action) {
        GetHttpTask task = new GetHttpTask(getContext());
        String url = "https://www.app-server.example/index/mobileapp/saveuserinfo";
        String param = "type=" + type + "&data="+ datastr +"&r=" + Math.random();
        task.execute(url , param);
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                try {
                    // The reply must be JSON with an int status; 1 means saved, any other value
                    // shows the server's message in an alert, and a reply that does not parse or
                    // lacks a field is dropped without notice.
                    JSONObject json = new JSONObject(code.trim());

                    int status = json.getInt("status");
                    if(status == 1) {
                        if(onRefreshListener != null) {
                            onRefreshListener.onRefresh(action, datastr);
                        }
                    } else {
                        String message = json.getString("message");
                        MyAlertDialog.getInstance(getContext())
                                .show(getString(R.string.tip), message, 1);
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
        // Releases the alert dialog that save's error path may have shown, before the fragment
        // goes away.
        MyAlertDialog.disposeAlertDialog();
        super.onDestroy();
    }

    /**
     * As a field initializer this listener exists from construction, so it is ready for any dialog
     * opened in onClick; keys it does not list are ignored.
     */
    private LiveEvent.OnRefreshListener cRefreshListener = new LiveEvent.OnRefreshListener() {
        @Override
        public void onRefresh(String key, Object value) {
            switch (key) {
                case "refresh_data_nickname":
                    // Nickname, constellation, profession, signature and stature update only the
                    // label and the in-memory data here.
                    mNicknameTxt.setText(value.toString());
                    moreUserInfoData.nickname = value.toString();
                    break;
                case "refresh_data_gender":
                    // Gender is the only key here that calls save, reusing the same key as save's
                    // action; the request is already on its way before parseInt, which throws on a
                    // non-numeric value.
                    save("gender", value.toString(), key);
                    int sex = Integer.parseInt(value.toString());
                    mGenderTxt.setText(getString(sex == 1 ? R.string.hall_choice_sex_male : R.string.hall_choice_sex_female));
                    moreUserInfoData.gender = sex;
                    break;
                case "refresh_data_constellation":
                    mConstellationTxt.setText(value.toString());
                    moreUserInfoData.constellation = value.toString();
                    break;
                case "refresh_data_professional":
                    mProfessionalTxt.setText(value.toString());
                    moreUserInfoData.profession = value.toString();
                    break;
                case "refresh_data_signature":
                    mDescriptionTxt.setText(value.toString());
                    moreUserInfoData.signature = value.toString();
                    break;
                case "refresh_data_stature":
                    mStatureTxt.setText(value.toString());
                    moreUserInfoData.stature = value.toString();
                    break;
            }
        }
    };
}
