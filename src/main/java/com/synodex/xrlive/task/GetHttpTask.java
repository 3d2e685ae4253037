/*
 * Sends one form-encoded POST in the background and hands the response body, or "error", to a
 * listener on the main thread. doInBackground attaches the cookie string held by the application
 * object. When cookieFlag is set, it merges the response's Set-Cookie headers back into that
 * string through saveCookies before it reads the body. The cookie string is shared by every task
 * built on the same application, so saveCookies locks on the application while it rewrites it.
 * onPostExecute delivers the result only if a listener was set before the task finished.
 */
package com.synodex.xrlive.task;

import android.content.Context;
import android.os.AsyncTask;

import com.synodex.xrlive.YChatApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 以POST表单方式请求接口，结果通过OnImageCodeListener.onGetCode在主线程返回，失败返回"error"
 */
public class GetHttpTask extends AsyncTask<String, Void, String> {
    /**
     * The application object holds the cookie string shared across requests and is the lock used
     * in saveCookies.
     */
    private YChatApplication app;
    private GetImageCodeTask.OnImageCodeListener listener;
    /**
     * Read on the background thread after the response code check, so it must be set before
     * execute().
     */
    public boolean cookieFlag = false;//是否保存登录会话的cookie

    /**
     * The application context must be a YChatApplication, or the cast throws ClassCastException.
     */
    public GetHttpTask(Context context) {
        app = (YChatApplication) context.getApplicationContext();
    }

    public void setOnImageCodeListener(GetImageCodeTask.OnImageCodeListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(params[0]).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The stored cookies go out as a single Cookie header.
            String cookies = app.getCookies();
            if (!cookies.equals("")) {
                conn.setRequestProperty("Cookie", cookies);
            }
            // A missing or null body posts zero bytes.
            String data = params.length > 1 && params[1] != null ? params[1] : "";
            OutputStream out = conn.getOutputStream();
            out.write(data.getBytes("UTF-8"));
            out.close();
            // Any status other than 200 returns "error" without saving cookies or reading the
            // body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "error";
            }
            if (cookieFlag) {
                saveCookies(conn.getHeaderFields());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                body.write(buf, 0, len);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            return "error";
        } finally {
            // Disconnecting in finally releases the connection on every return path, including the
            // error ones.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 把响应的Set-Cookie合并进全局cookie，同名的覆盖
     */
    private void saveCookies(Map<String, List<String>> headers) {
        // Reading, merging and writing back happen under one lock, so two tasks saving cookies at
        // once cannot drop each other's updates.
        synchronized (app) {
            // Keys are cookie names and values are whole "name=value" pairs. A LinkedHashMap keeps
            // the first position of a name when a later value replaces it. For example, stored
            // "a=1; b=2" plus Set-Cookie "a=3; Path=/" gives "a=3; b=2".
            Map<String, String> jar = new LinkedHashMap<String, String>();
            for (String cookie : app.getCookies().split("; ")) {
                int eq = cookie.indexOf('=');
                // Fragments with no '=' or an empty name are dropped.
                if (eq > 0) {
                    jar.put(cookie.substring(0, eq), cookie);
                }
            }
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                // HttpURLConnection maps the status line under a null key, so the null check must
                // come before equalsIgnoreCase.
                if (header.getKey() == null || !header.getKey().equalsIgnoreCase("Set-Cookie")) {
                    continue;
                }
                for (String value : header.getValue()) {
                    // Only the leading name=value is kept; attributes such as Path or Expires
                    // after the first ';' are discarded.
                    String cookie = value.split(";")[0].trim();
                    int eq = cookie.indexOf('=');
                    if (eq > 0) {
                        jar.put(cookie.substring(0, eq), cookie);
                    }
                }
            }
            StringBuilder sb = new StringBuilder();
            for (String cookie : jar.values()) {
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(cookie);
            }
            app.setCookies(sb.toString());
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread; onGetCode receives either the response body or "error".
        if (listener != null) {
            listener.onGetCode(result);
        }
    }
}
