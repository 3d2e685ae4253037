/*
 * Formats the current clock time and elapsed durations as zero-padded text.
 */
package com.synodex.xrlive.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * 当前时间 HH:mm:ss
     */
    public static String getNowTime() {
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * 毫秒转为 mm:ss
     */
    public static String getTime(long ms) {
        // Negative input clamps to zero. For example, 125000 ms becomes 125 s and then "02:05".
        return formatVideoTime((int) (Math.max(ms, 0) / 1000));
    }

    /**
     * 秒转为 mm:ss
     */
    public static String formatVideoTime(int seconds) {
        // Minutes do not roll into hours, so 3725 s gives "62:05".
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }
}
