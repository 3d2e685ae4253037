// Stand-in for the ShareSDK sign-in/share SDK (not served by any registry): a platform's saved sign-in (token, user id, name, unionid) in SharedPreferences.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import com.mob.MobSDK;

public class PlatformDb {
    private final SharedPreferences sp;

    PlatformDb(String platformName) {
        sp = MobSDK.getContext().getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
    }

    public String get(String key) {
        return sp.getString(key, "");
    }

    void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public String getToken() {
        return get("token");
    }

    public String getUserName() {
        return get("nickname");
    }

    long getExpiresTime() {
        return sp.getLong("expiresTime", 0);
    }

    void putExpiresTime(long time) {
        sp.edit().putLong("expiresTime", time).apply();
    }

    void removeAccount() {
        sp.edit().clear().apply();
    }
}
