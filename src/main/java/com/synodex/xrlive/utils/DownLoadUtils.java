/*
 * Downloads a file into the app's external files directory, or the cache directory if that is
 * unavailable. After a successful download it opens the system package installer on it.
 * Constructing the object starts the work at once on a new thread. download runs on that thread,
 * and install is posted to the main looper only when download returns true.
 */
package com.synodex.xrlive.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载安装包到应用目录，完成后通过QDownloadManagerProvider打开安装界面
 */
public class DownLoadUtils {
    /**
     * Must match the authority of a FileProvider declared for the app, or getUriForFile throws.
     */
    private static final String AUTHORITY = "com.synodex.xrlive.fileprovider";
    private Context mContext;

    /**
     * There is no method to call afterwards; building the object starts the download.
     */
    public DownLoadUtils(Context context, final String url, final String fileName) {
        mContext = context.getApplicationContext();
        File dir = mContext.getExternalFilesDir(null);
        // A file with the same name is overwritten by the new download.
        final File file = new File(dir != null ? dir : mContext.getCacheDir(), fileName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (download(url, file)) {
                    // install starts an activity, so it is posted to the main looper rather than
                    // run on the download thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            install(file);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Returns false on a non-200 status or any exception, and on an exception deletes the partial
     * file so no truncated package stays behind.
     */
    private boolean download(String url, File file) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
            return true;
        } catch (Exception e) {
            Log.e("DownLoadUtils", "download failed: " + e);
            file.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void install(File file) {
        // Files are shared as a content URI through the FileProvider instead of a file path, and
        // the read-grant flag below lets the installer open it.
        Uri uri = FileProvider.getUriForFile(mContext, AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required because the activity is started from the application context rather
        // than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(intent);
    }
}
