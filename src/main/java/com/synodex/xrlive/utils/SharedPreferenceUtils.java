/*
 * Stores and reads the beauty-filter switch in a private preferences file.
 */
package com.synodex.xrlive.utils;

import android.content.Context;

/**
 * 推流设置的保存
 */
public class SharedPreferenceUtils {
    private static final String NAME = "pushsetting";
    private static final String BEAUTY_ON = "beauty_on";

    public static boolean isBeautyOn(Context context) {
        // Returns true when the key has never been written.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(BEAUTY_ON, true);
    }

    public static void setBeautyOn(Context context, boolean beautyOn) {
        // apply() updates memory at once and writes to disk asynchronously, so a read right after
        // this sees the new value.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(BEAUTY_ON, beautyOn).apply();
    }
}
