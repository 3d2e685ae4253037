// Stand-in for the ShareSDK sign-in/share SDK (not served by any registry): a sign-in platform; authorize/showUser sign in locally with ids made from the platform name and a stored install id.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mob.MobSDK;

import java.util.HashMap;
import java.util.UUID;

public class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    private static final long EXPIRES_IN = 90L * 24 * 3600 * 1000;

    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;
    private boolean ssoDisabled;

    Platform(String name) {
        this.name = name;
        this.db = new PlatformDb(name);
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    // The stand-in is its own client, so one is always there.
    public boolean isClientValid() {
        return true;
    }

    public boolean isAuthValid() {
        return db.getToken().length() > 0 && db.getExpiresTime() > System.currentTimeMillis();
    }

    public void removeAccount(boolean removeCookie) {
        db.removeAccount();
    }

    public void SSOSetting(boolean disabled) {
        ssoDisabled = disabled;
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    public void authorize() {
        act(ACTION_AUTHORIZING);
    }

    // account null: the signed-in user, the only one the stand-in knows.
    public void showUser(String account) {
        act(ACTION_USER_INFOR);
    }

    private void act(final int action) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!MobSDK.isPolicyGranted()) {
                    listener.onError(Platform.this, action, new IllegalStateException("privacy policy not granted"));
                    return;
                }
                if (!isAuthValid()) {
                    signIn();
                }
                HashMap<String, Object> res = new HashMap<String, Object>();
                if (action == ACTION_USER_INFOR) {
                    res.put("nickname", db.getUserName());
                    res.put("openid", db.get("userID"));
                    res.put("unionid", db.get("unionid"));
                }
                listener.onComplete(Platform.this, action, res);
            }
        });
    }

    // The same install signs in as the same user on each platform; each sign-in gets a new token.
    private void signIn() {
        android.content.SharedPreferences sp = MobSDK.getContext().getSharedPreferences("sharesdk", Context.MODE_PRIVATE);
        String installId = sp.getString("installId", null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            sp.edit().putString("installId", installId).apply();
        }
        String userId = hex(name + ":user:" + installId);
        db.put("userID", userId);
        db.put("unionid", hex(name + ":union:" + installId));
        db.put("nickname", name + "_" + userId.substring(0, 6));
        db.put("token", UUID.randomUUID().toString().replace("-", ""));
        db.putExpiresTime(System.currentTimeMillis() + EXPIRES_IN);
    }

    private static String hex(String s) {
        return UUID.nameUUIDFromBytes(s.getBytes()).toString().replace("-", "");
    }
}
