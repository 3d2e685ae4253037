/*
 * Static helpers for unit conversion, string padding, URL file names, cache paths, emote tags in
 * chat text, map distance and the app version code.
 */
package com.synodex.xrlive.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    /**
     * Matches a bracketed tag of lowercase letters, digits, '_' or '/', so "[Smile]" and "[a b]"
     * do not match.
     */
    private static final Pattern EMOTE = Pattern.compile("\\[[a-z0-9_/]+\\]");

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dp at density
        // 1.5 is 4.5 + 0.5 = 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 左侧补0到width位
     */
    public static String buling(String str, int width) {
        StringBuilder sb = new StringBuilder();
        // A string already width characters or longer is returned unchanged. For example, ("7", 3)
        // gives "007".
        for (int i = str.length(); i < width; i++) {
            sb.append('0');
        }
        return sb.append(str).toString();
    }

    /**
     * url中的文件名，不含参数和扩展名
     */
    public static String getFileName(String url) {
        String name = url;
        // The query is cut first so a '/' or '.' inside it is ignored. For example,
        // ".../a/b.mp4?x=1" gives "b".
        int end = name.indexOf('?');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that only starts with a dot, such as ".cfg", whole.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static File getDiskCacheDir(Context context) {
        // Uses external cache only when storage is mounted and a directory is returned; otherwise
        // it uses internal cache.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && context.getExternalCacheDir() != null) {
            return context.getExternalCacheDir();
        }
        return context.getCacheDir();
    }

    public static boolean fileIsExists(String path) {
        return new File(path).exists();
    }

    /**
     * 按出现顺序找出消息中的表情，如[xx]、[xx/yy]
     */
    public static ArrayList<String> checkEmote(String text) {
        ArrayList<String> emotes = new ArrayList<String>();
        Matcher matcher = EMOTE.matcher(text);
        // Tags are returned in text order, and duplicates are kept.
        while (matcher.find()) {
            emotes.add(matcher.group());
        }
        return emotes;
    }

    /**
     * 两个经纬度之间的距离(km)
     */
    public static double getDistance(double lon1, double lat1, double lon2, double lat2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = Math.sin((radLat2 - radLat1) / 2);
        double b = Math.sin(Math.toRadians(lon2 - lon1) / 2);
        // Haversine formula: h is the squared sine of half the central angle, and the result is
        // 2·R·asin(√h) with R = 6378.137 km.
        double h = a * a + Math.cos(radLat1) * Math.cos(radLat2) * b * b;
        return 2 * 6378.137 * Math.asin(Math.sqrt(h));
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns 0 if the package is not installed.
            return 0;
        }
    }
}
