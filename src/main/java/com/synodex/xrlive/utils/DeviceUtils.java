/*
 * Derives a per-device sign by MD5-hashing the package name joined to the system ANDROID_ID.
 */
package com.synodex.xrlive.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {
    private Context mContext;

    public DeviceUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * 设备标识：ANDROID_ID的MD5，同一设备上保持不变
     */
    public String getPhoneSign() {
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The '|' keeps the package name and the id apart in the hashed input.
        return Md5Util.encrypt(mContext.getPackageName() + "|" + androidId);
    }
}
