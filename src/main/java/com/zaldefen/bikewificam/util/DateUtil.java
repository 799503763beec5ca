/*
 * Turns a count of seconds into clock text such as mm:ss or hh:mm:ss.
 */
package com.zaldefen.bikewificam.util;

public class DateUtil {
    public static String getTime(long time) {
        String timeStr = "";
        // Splits the total, e.g. 3725 gives 62 minutes and 5 seconds, then 1 hour and 2 minutes,
        // so the result is "01:02:05".
        long mTime = time / 60;
        long sTime = time % 60;
        long hTime = mTime / 60;
        mTime = mTime % 60;
        // Hours appear only when above zero, so 59 seconds gives "00:59"; values above 9 are not
        // padded, so 100 hours prints "100:".
        if (hTime > 0) {
            if (hTime > 9) {
                timeStr = hTime + ":";
            } else {
                timeStr = "0" + hTime + ":";
            }
        }
        // Minutes and seconds always take two digits, with zero written as "00".
        if (mTime > 0) {
            if (mTime > 9) {
                timeStr += (mTime + ":");
            } else {
                timeStr += ("0" + mTime + ":");
            }
        } else {
            timeStr += "00:";
        }
        if (sTime > 0) {
            if (sTime > 9) {
                timeStr += ("" + sTime);
            } else {
                timeStr += ("0" + sTime);
            }
        } else {
            timeStr += "00";
        }
        return timeStr;
    }
}
