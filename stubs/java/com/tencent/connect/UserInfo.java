// Stand-in for the Tencent QQ open SDK (not served by any registry): the signed-in QQ user's profile, a nickname made from the session's openid.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!token.isSessionValid()) {
                    listener.onError(new UiError(100030, "not signed in", "no valid QQ session"));
                    return;
                }
                JSONObject info = new JSONObject();
                try {
                    info.put("nickname", "QQ_" + token.getOpenId().substring(0, 6));
                } catch (JSONException e) {
                }
                listener.onComplete(info);
            }
        });
    }
}
