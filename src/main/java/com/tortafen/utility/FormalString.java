/*
 * Static helpers that turn raw numbers into display text for a Taiwan-locale UI: distances given
 * in metres become "m" or "km" strings, coordinates become E/N text, birthdays move between a
 * Chinese date string and a year/zero-based-month/day triple, and epoch values become formatted
 * dates in chosen time zones. There is no shared state, and each time method builds its own
 * SimpleDateFormat. getBirthdayString and parseBirthdayData are inverses of each other.
 */
package com.tortafen.utility;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FormalString {

    private static final String TAG = "FormalString";

    public static final String UNIT_M = "m";
    public static final String UNIT_KM = "km";

    public static String convertEngineDistanceToKwDistance(int engineDistanceAroundMe) {
        return convertEngineDistanceToKwDistance(engineDistanceAroundMe, true);
    }

    /**
     * Input is metres, and there are three tiers, each padded to a width of 4: 550 gives " 550m",
     * 12345 gives "12.3km", and 150000 gives " 150km". Negative input falls into the metre tier
     * because it is below 1 km.
     */
    public static String convertEngineDistanceToKwDistance(int engineDistanceAroundMe, boolean bShowUnit) {
        final float RATE_1000 = 1000.0f;
        float distKm = engineDistanceAroundMe / RATE_1000;
        String distStr;
        if (distKm < 1f) {
            //小於1公里全部顯示公尺，如 50m, 55m
            distStr = String.format(Locale.TAIWAN, "%4.0f", distKm * RATE_1000) + getUnit(bShowUnit, UNIT_M);
        } else if (distKm >= 100f) {
            /*超過100公里不顯示小數*/
            distStr = String.format(Locale.TAIWAN, "%4.0f", distKm) + getUnit(bShowUnit, UNIT_KM);
        } else {
            distStr = String.format(Locale.TAIWAN, "%4.1f", distKm) + getUnit(bShowUnit, UNIT_KM);
        }
        return distStr;
    }

    /**
     * Returns the empty string when units are hidden, so the number alone is shown.
     */
    private static String getUnit(boolean bShowUnit, final String DISTANCE_UNIT) {
        String unit;
        if (!bShowUnit) {
            unit = "";
        } else {
            unit = DISTANCE_UNIT;
        }
        return unit;
    }

    /**
     * Uses the same under-1-km test as the first tier above, so a caller that hides the unit can
     * still tell whether the text is in m or km.
     */
    public static boolean isUsingMUnit(int engineDistanceAroundMe) {
        final float RATE_1000 = 1000.0f;
        float distKm = engineDistanceAroundMe / RATE_1000;
        return distKm < 1f;
    }

    public static String gspToString(double e6_lon, double e6_lat) {
        // Values are printed as passed, with no scaling, to six decimals, longitude first; for
        // example 121.5 gives "121.500000". The E and N prefixes are added whatever the sign.
        DecimalFormat df = new DecimalFormat("###.000000");
        return "E " + df.format(e6_lon) + ", N " + df.format(e6_lat);
    }

    public static boolean isAllSpace(String source) {
        // Null counts as blank and returns true. Only spaces, LF and CR are removed, so a string
        // holding a tab counts as having content.
        if (source == null) {
            Log.e(TAG, "source is null!");
            return true;
        }
        String str = source.replace(" ", "");
        str = str.replace("\n", "");
        str = str.replace("\r", "");
        return str.length() == 0;
    }

    public static String getBirthdayString(int year, int month, int day) {
        // The month is zero-based: (1990, 0, 5) gives "1990年1月5日".
        return "" + year + "年" + (1 + month) + "月" + day + "日";
    }

    public static int[] parseBirthdayData(String birthdayString) {
        String[] parts = null;
        int[] result = {0, 0, 0};
        // Each Chinese unit becomes a comma, so "1990年1月5日" becomes "1990,1,5,". split drops the
        // trailing empty part, and the month goes back to zero-based, giving {1990, 0, 5}. Any
        // other format throws NumberFormatException or ArrayIndexOutOfBoundsException.
        String str = birthdayString.replace("年", ",");
        str = str.replace("月", ",");
        str = str.replace("日", ",");
        parts = str.split(",");
        result[0] = Integer.valueOf(parts[0]).intValue();
        result[1] = (-1 + Integer.valueOf(parts[1]).intValue());
        result[2] = Integer.valueOf(parts[2]).intValue();
        return result;
    }

    static String getCurrentTime() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN).format(new Date(System.currentTimeMillis()));
    }

    public static String getDisplayFavoriteTime(long second, boolean transUTC) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
        TimeZone timeZone = TimeZone.getTimeZone("GMT");
        // The input is seconds. With transUTC set the time is printed in GMT; otherwise it uses
        // the device zone.
        Date date = new Date(1000L * second);
        if (transUTC) {
            format.setTimeZone(timeZone);
        }
        return format.format(date);
    }

    public static String getDisplayTwZoneByUtcTime(long second) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
        // Always prints Taipei wall time, whatever the device zone is.
        TimeZone timeZone = TimeZone.getTimeZone("Asia/Taipei");
        format.setTimeZone(timeZone);
        Date date = new Date(1000L * second);
        return format.format(date);
    }

    public static String getTripTimeStringByUtcSecond(long second, boolean transUTC) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);
        TimeZone timeZone = TimeZone.getTimeZone("GMT");
        // Adds 8 hours (28800 s) before formatting. With transUTC set, this gives the calendar
        // date at UTC+8, so an instant at 16:00 UTC shows as the next day. Without it, the shift
        // is added on top of the device zone.
        Date date = new Date(1000L * (second + 28800L));
        if (transUTC) {
            format.setTimeZone(timeZone);
        }
        return format.format(date);
    }

    public static String getTimeStringByUtcMircoSecond(long utc, boolean transUTC) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
        TimeZone timeZone = TimeZone.getTimeZone("GMT");
        // Unlike the other methods here, the input is already milliseconds, so it is not
        // multiplied by 1000.
        Date date = new Date(utc);
        if (transUTC) {
            format.setTimeZone(timeZone);
        }
        return format.format(date);
    }

    public static String getHashCheckTimeString(long utc) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        // The input is seconds, and only the date part is printed, always in UTC.
        Date date = new Date(1000L * utc);
        format.setTimeZone(timeZone);
        return format.format(date);
    }
}
