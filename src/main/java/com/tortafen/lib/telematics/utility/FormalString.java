/*
 * Static helpers that format distances and epoch times into display strings and test whether a
 * string holds only blanks. Each date method creates its own SimpleDateFormat, so no formatter
 * state is shared between calls.
 */
package com.tortafen.lib.telematics.utility;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 格式化字串
 * */
public class FormalString {
    private static final String TAG = "FormalString";

    /**
     *  解析距離 : 特別處理公尺與公里的解析方式, 公里格式化成小數點第一位
     * */
    public static String convertEngineDistanceToKwDistance(int engineDistanceAroundMe) {
        // 850 gives 0.85, which is below 1, so it is scaled back and printed as " 850m". 12345
        // gives 12.345 and prints as "12.3km".
        float converDistance = ((float) engineDistanceAroundMe) / 1000f;
        String result;

        if (converDistance < 1.0f) {
            converDistance = converDistance * 1000;
            result = String.format("%4.0f", converDistance) + "m";
        } else
            result = String.format("%4.1f", converDistance) + "km";
        return result;
    }

    /**
     *
     * 確認字串是否都是空白
     *
     * @param source 傳入字串
     * @return true if the string is null or contains only spaces and line breaks, false otherwise.
     */
    public static boolean isAllSpace(String source){
        if(source == null) {
            Log.e(TAG,"source is null!");
            return true;
        }

        // Only spaces, \n and \r are removed, so a string such as "\t" counts as content and
        // returns false.
        String noTabFilter = source.replace(" ", "").replace("\n","").replace("\r","");
        if(noTabFilter.length() == 0)
            return true;
        else
            return false;
    }


    public static String getCurrentTime() {
        // Month and day have no leading zero, while hours, minutes and seconds always have two
        // digits.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }

    /**
     * Takes epoch seconds and multiplies by 1000 as a long. With transUTC the time is shown in
     * GMT, otherwise in the device's default zone.
     */
    public static String getDisplayFavorteTime(long second, boolean transUTC) {
        long millonSecond = second * 1000;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/M/d HH:mm:ss");
        TimeZone GMT = TimeZone.getTimeZone("GMT");
        Date curDate = new Date(millonSecond);
        if(transUTC)
            formatter.setTimeZone(GMT);

        return formatter.format(curDate);
    }

    /**
     *
     * 顯示時間 (年/月/日)
     */
    public static String getDisplayMarkeUpdateTime(long second) {
        // Formats epoch seconds as year/month/day in the device's default time zone.
        long millonSecond = second * 1000;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/M/d");
        TimeZone GMT = TimeZone.getTimeZone("GMT");
        Date curDate = new Date(millonSecond);

        return formatter.format(curDate);
    }

    /**
     * 顯示不含年份的時間 (月日)
     */
    public static String getDisplayMarkeUpdateTimeWithoutYear(long second){
        long millonSecond = second * 1000;
        // Month and day are followed by Chinese unit characters and no year is shown, in the
        // default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("M月d日");
        TimeZone GMT = TimeZone.getTimeZone("GMT");

        Date curDate = new Date(millonSecond);

        return formatter.format(curDate);
    }

    public static String getDisplayChineseFormatTime(long timeInMillis) {
        // The value is treated as epoch seconds, because getDisplayMarkeUpdateTime multiplies it
        // by 1000.
        return getDisplayMarkeUpdateTime(timeInMillis);
    }

    public static String getDisplayEngineFormatTime(long timeInMillis) {
        // The same seconds-to-milliseconds step and pattern give the same output as
        // getDisplayMarkeUpdateTime.
        long millonSecond = timeInMillis * 1000;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/M/d");
        TimeZone GMT = TimeZone.getTimeZone("GMT");
        Date curDate = new Date(millonSecond);

        return formatter.format(curDate);
    }
}
