/*
 * Downloads a file with a single shared OkHttp client and reports progress, success or failure to
 * a listener. Callbacks run on OkHttp's background thread, not the main thread. Bytes are written
 * to a ".tmp" sibling that is renamed to the final name only after the whole body has been read.
 * Any failure deletes that temp file, so a file with the final name exists only after a complete
 * download.
 */
package com.synodex.xrlive.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载特效视频到本地，回调在子线程
 */
public class DownloadVideo {
    /**
     * Lazily created singleton; get() is synchronized so concurrent first calls build only one
     * instance.
     */
    private static DownloadVideo downloadVideo;
    private final OkHttpClient okHttpClient = new OkHttpClient();

    public static synchronized DownloadVideo get() {
        if (downloadVideo == null) {
            downloadVideo = new DownloadVideo();
        }
        return downloadVideo;
    }

    private DownloadVideo() {
    }

    /**
     * Returns at once; the listener must not be null, since every outcome calls it from the
     * background thread.
     */
    public void download(String url, final String saveDir, final String fileName, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File dir = new File(saveDir);
                File file = new File(dir, fileName);
                // 先写临时文件，完成后再改名，避免把未下完的文件当成已缓存
                File temp = new File(dir, fileName + ".tmp");
                try {
                    // A non-2xx status is turned into an IOException so it takes the same cleanup
                    // path as a network error.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The directory is created only after a successful status, so failed requests
                    // leave no new directories.
                    dir.mkdirs();
                    // contentLength() is -1 when the server sends no length; progress is then not
                    // reported.
                    long total = response.body().contentLength();
                    InputStream is = response.body().byteStream();
                    FileOutputStream fos = new FileOutputStream(temp);
                    byte[] buf = new byte[8192];
                    long sum = 0;
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // The multiplication uses longs to avoid overflow. For example, 512 KB
                            // of a 2048 KB body gives 25.
                            listener.onDownloading((int) (sum * 100 / total));
                        }
                    }
                    fos.close();
                    is.close();
                    // The rename is the point where the download becomes visible under its final
                    // name; if it fails, the temp file is deleted below.
                    if (!temp.renameTo(file)) {
                        throw new IOException("rename failed: " + file);
                    }
                    listener.onDownloadSuccess(file);
                } catch (IOException e) {
                    temp.delete();
                    listener.onDownloadFailed(e);
                } finally {
                    // Closing the response in finally releases the connection whatever happened.
                    response.close();
                }
            }
        });
    }

    public static interface OnDownloadListener{
        public void onDownloadSuccess(File file);
        public void onDownloading(int progress);
        public void onDownloadFailed(Exception e);
    }
}
