/*
 * Asks a version endpoint for the latest release and, when the installed version code is lower,
 * shows an update dialog whose confirm action starts a download. checkUpdate stores the caller's
 * flag and starts a GetHttpTask, and the JSON string delivered to the listener's onGetCode drives
 * the rest. The server's isupdate field picks between a forced dialog, where confirming and
 * cancelling both download, and an optional one, where cancelling only disposes the dialog. The
 * download URL defaults to a fixed APK link, is replaced when the response carries
 * app_download_url, and is kept in a field that the dialog callbacks read later.
 */
package com.synodex.xrlive.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.synodex.xrlive.R;
import com.synodex.xrlive.dialog.MyAlertDialog;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheck {
    private Context mContext;
    /**
     * Copied from checkUpdate's argument; only the value 1 makes an up-to-date result show a
     * toast.
     */
    private int flag = 0;
    /**
     * Set on every parsed response before any dialog is shown, so the dialog callbacks read the
     * URL from that response.
     */
    private String appdownloadURL = "";

    public VersionCheck(Context context) {
        mContext = context;
    }

    /*
     * mFlag = 1 时，已是最新版本也会提示没有更新
     * */
    public void checkUpdate(final int mFlag) {
        flag = mFlag;
        String url = "https://www.appvendor.example/index/mobileapp/getversioninfo";
        GetHttpTask task = new GetHttpTask(mContext);
        // The random r value makes each check send a different request string.
        task.execute(url, "r=" + Math.random());
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            public void onGetCode(String result) {
                JSONObject obj;
                try {
                    // Trimmed so surrounding whitespace does not break parsing; a missing
                    // versioncode or isupdate throws and ends the check silently in the catch
                    // below.
                    obj = new JSONObject(result.trim());
                    int version = obj.getInt("versioncode");
                    final int isupdate = obj.getInt("isupdate"); // 1强制更新  0不强制更新
                    appdownloadURL = "https://www.appvendor.example/qufeng_2021.apk";
                    if (obj.has("app_download_url")) {
                        appdownloadURL = obj.getString("app_download_url");
                    }
                    // 版本小于服务器上的版本号则更新
                    if (Utils.getVersionCode(mContext) < version) {
                        // Forced path: the cancel listener also downloads, so dismissing the
                        // dialog still fetches the update, and neither listener disposes the
                        // dialog.
                        if (isupdate == 1) {// 强制更新
                            MyAlertDialog.getInstance(mContext)
                                    .setmOnClickListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            downloadUpdate(appdownloadURL);
                                        }
                                    })
                                    .setmOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            downloadUpdate(appdownloadURL);
                                        }
                                    })
                                    .show(mContext.getString(R.string.download_title),
                                            mContext.getString(R.string.find_update_bixu), 3);
                        } else {// 正常可取消更新
                            // Optional path: both listeners dispose the shared dialog, but only
                            // confirming downloads.
                            MyAlertDialog.getInstance(mContext)
                                    .setmOnClickListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            downloadUpdate(appdownloadURL);
                                            MyAlertDialog.disposeAlertDialog();
                                        }
                                    })
                                    .setmOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            MyAlertDialog.disposeAlertDialog();
                                        }
                                    })
                                    .show(mContext.getString(R.string.download_title),
                                            mContext.getString(R.string.find_update), 2);
                        }
                    } else if (flag == 1) {
                        // 已经是最新的版本，flag为1时提示没有升级内容
                        Toast.makeText(mContext, R.string.not_update, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    //json 数据格式有问题
                }
            }

            // Left empty; only the text result is used.
            public void onGetBitmap(Bitmap image) {
            }
        });
    }

    /**
     * Only constructs DownLoadUtils with the URL and the file name qufeng.apk; the instance is not
     * kept.
     */
    private void downloadUpdate(String url) {
        new DownLoadUtils(mContext, url, "qufeng.apk");
    }
}
