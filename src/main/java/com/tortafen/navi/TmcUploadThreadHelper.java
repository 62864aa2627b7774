/*
 * Builds the comma-separated, mostly hexadecimal text records used for TMC uploads from map-match
 * results, GPS fixes and road-segment timing. getDataToDotTmcInfo fills a TMCInfo with position,
 * speed, route-method and raw-GPS strings, and getDotAppendData joins them with an epoch-seconds
 * time into one dot record. getTmcLineInfo turns time spent on a road into a TMCSpeedInfo with a
 * computed speed, which appendLineSpeedData formats as a line record. Map coordinates go through
 * CitusApi.PROJ_MaptoWGS84 and are then scaled to integer micro-degrees.
 */
package com.tortafen.navi;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.provider.Settings;
import android.text.format.Time;
import android.util.Log;

import com.tortafen.model.KwPosition;
import com.tortafen.model.navi.EX_RG_GUIDE_INFO;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.model.TMCInfo;
import com.tortafen.navi.model.TMCSpeedInfo;

import kr.co.citus.engine.struct.MAP_MATCH_RESULT_INFO;

public class TmcUploadThreadHelper {

    static final long EPOCH_TIME_FROM_20150101_000000 = 1420070400;
    static final long EPOCH_TIME_GMT_8 = 28800;
    static String TAG = "TmcUploadThreadHelper";

    /**
     * Stores latitude in x and longitude in y as degrees times one million, truncated; 25.0330
     * becomes 25033000.
     */
    static class TmcLatLon extends Point {
        public TmcLatLon(double lat, double lon) {
            x = (int) (lat * 1E6);
            y = (int) (lon * 1E6);
        }

        public int getLat() {
            return x;
        }

        public int getLon() {
            return y;
        }
    }

    public static int getRoadId(MAP_MATCH_RESULT_INFO curNaviInfo) {
        int roadId = 0;

        if (curNaviInfo != null) {
            roadId = curNaviInfo.kwt_roadId;
            // Direction is carried in the sign: with link_dir 0 or below, road 1234 becomes -1234,
            // which the %X formats print as FFFFFB2E.
            if (curNaviInfo.link_dir <= 0) {
                roadId = -roadId;
            }
        }
        return roadId;
    }

    public static String getTmcInfoString(MAP_MATCH_RESULT_INFO curNaviInfo, Location gpsData, int roadId) {
        // A matched position uses the snapped map point and the engine's speed; otherwise the raw
        // GPS point and the fix's own speed are used instead.
        final boolean hasGpsLockOnRoad = curNaviInfo.is_match == 1;
        int lat;
        int lon;
        int speed;

        if (hasGpsLockOnRoad) {
            KwPosition wgs84latLon = CitusApi.PROJ_MaptoWGS84((int) curNaviInfo.x, (int) curNaviInfo.y);
            TmcLatLon tmcNaviLatLon = new TmcLatLon(wgs84latLon.getLat(), wgs84latLon.getLon());
            lat = tmcNaviLatLon.getLat();
            lon = tmcNaviLatLon.getLon();
            speed = curNaviInfo.speed;//km/hr
        } else {
            KwPosition gpsLatLon = CitusApi.PROJ_MaptoWGS84((int) curNaviInfo.gps_x, (int) curNaviInfo.gps_y);
            TmcLatLon tmcGpsLatLon = new TmcLatLon(gpsLatLon.getLat(), gpsLatLon.getLon());
            lat = tmcGpsLatLon.getLat();
            lon = tmcGpsLatLon.getLon();
            speed = (int) (gpsData.getSpeed() * UploadTMCThread.CONVERT_METER_PER_SEC_TO_KM_PER_HOUR);//m/s 1 m/s = 3.6 km/h
        }
        // Gives "lat,lon,roadId,speed" in uppercase hex, with negative values shown in two's
        // complement.
        return String.format("%X,%X,%X,%X", lat, lon, roadId, speed);
    }

    public static String getTmcInfoStringOld(MAP_MATCH_RESULT_INFO curNaviInfo, Location gpsData, int roadId) {
        // Unlike getTmcInfoString, the snapped map point is used for the position even when the
        // match fails; only the speed source changes.
        KwPosition wgs84latLon = CitusApi.PROJ_MaptoWGS84((int) curNaviInfo.x, (int) curNaviInfo.y);
        String tmcInfo;

        final boolean hasGpsLockOnRoad = curNaviInfo.is_match == 1;
        int lat = (int) (wgs84latLon.getLat() * 1E6);
        int lon = (int) (wgs84latLon.getLon() * 1E6);

        if (hasGpsLockOnRoad) {
            tmcInfo = String.format("%X,%X,%X,%X", lat, lon, roadId, curNaviInfo.speed);
        } else {
            tmcInfo = String.format("%X,%X,%X,%X", lat, lon, roadId, (int) (gpsData.getSpeed() * UploadTMCThread.CONVERT_METER_PER_SEC_TO_KM_PER_HOUR));//m/s 1 m/s = 3.6 km/h
        }
        return tmcInfo;
    }

    public static String getDrawInfo(int nRouteMethod) {
        return String.format("%X", nRouteMethod);
    }

    public static String getDotAppendData(TMCInfo tmcInfo) {
        String timeString = "";
        // The time source is chosen in order: offline GPS time, then InfoTime, then the clock,
        // each used only if above the threshold constant; every value is divided by 1000 before
        // output, so values are expected in milliseconds.
        if (tmcInfo.curGpsTimeForOffline > EPOCH_TIME_FROM_20150101_000000) {
            timeString += getEpochTimeFormatByGpsTime(tmcInfo.curGpsTimeForOffline);
        } else if (tmcInfo.InfoTime > EPOCH_TIME_FROM_20150101_000000) {
            timeString += getEpochTimeFormatByGpsTime(tmcInfo.InfoTime);
        } else {
            timeString += getEpochTimeFormatByGpsTime(System.currentTimeMillis());
        }
        return getDotAppendData(tmcInfo, timeString);
    }

    public static String getDotAppendData(TMCInfo tmcInfo, String timeString) {
        // Reuses the parameter to build the record: TMC info, epoch seconds, route method, then
        // the current GPS "lat,lon,angle" text.
        timeString = tmcInfo.strTMCInfo
                + "," + timeString
                + "," + tmcInfo.strDrawInfo
                + "," + tmcInfo.strCurGpsXY;
        return timeString;
    }

    public static String appendLineSpeedData(TMCSpeedInfo info, int carIcon) {
        // The trailing comma joins the time; the result reads
        // "road,speed,elapse,seconds,carIcon,nextRoad,webSpeed", where carIcon is decimal and the
        // rest are hex.
        String lineSpeedData = String.format("%X,%X,%X,", info.RoadID, info.Speed, info.ElapseTime);
        lineSpeedData += getEpochTimeFormatByGpsTime(info.GPSTime);
        lineSpeedData += "," + carIcon;
        lineSpeedData += "," + String.format("%X", info.NextRoadID);
        lineSpeedData += "," + String.format("%X", info.webTmcSpeed);
        return lineSpeedData;
    }

    public static String getTimeFormatByGpsTime(long gpsTime) {
        String result = "";
        try {
            Time tm = new Time();
            tm.set(gpsTime);

            // Android Time months are zero-based, hence +1; fields are not zero-padded, so
            // single-digit values print as one digit.
            result = String.format("%d-%d-%d %d:%d:%d", tm.year, tm.month + 1, tm.monthDay, tm.hour, tm.minute, tm.second);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getEpochTimeFormatByGpsTime(long gpsTime) {
        String result = "";
        try {
            // Integer division drops the milliseconds: 1500000000123 gives "1500000000".
            result = String.valueOf(gpsTime / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getUploadTMCRouteMethod(Context context) {
        int routeOptionIndex = AvoidanceManager.getRpIdx();
        int vehicleType = SettingEngine.RouteOption.getVehicleIndex(context, routeOptionIndex);
        return getUploadTMCRouteMethod(routeOptionIndex, vehicleType);
    }

    public static int getUploadTMCRouteMethod(int routeOptionIndex, int vehicleType) {
        // Maps vehicle types 1, 2, 3 and 4 to codes 5, 6, 8 and 9; any other type gives 0;
        // routeOptionIndex does not affect the result.
        switch (vehicleType) {
            case 1:
                return 5;
            case 2:
                return 6;
            case 3:
                return 8;
            case 4:
                return 9;
            default:
                return 0;
        }
    }

    public static boolean isMockSettingsON(Context context) {
        String isMockLocations = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
        // Any stored value other than "0" counts as mock locations allowed.
        return !isMockLocations.equals("0");
    }

    public static String getTmcInfoCurrentGpsXy(MAP_MATCH_RESULT_INFO mapMatchResult) {
        String tmcInfo = null;
        try {
            KwPosition gpslatLon = CitusApi.PROJ_MaptoWGS84((int) mapMatchResult.gps_x, (int) mapMatchResult.gps_y);
            TmcLatLon tmcNaviLatLon = new TmcLatLon(gpslatLon.getLat(), gpslatLon.getLon());
            int lat = tmcNaviLatLon.getLat();
            int lon = tmcNaviLatLon.getLon();
            int angle = mapMatchResult.angle;

            Log.i(TAG, "getTmcInfoCurrentGpsXy:" + angle);

            tmcInfo = String.format("%X,%X,%X", lat, lon, angle);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return tmcInfo;
    }

    public static TMCInfo getDataToDotTmcInfo(Context mContext, MAP_MATCH_RESULT_INFO mNaviInfo, Location gpsData, int nRouteMethod, long curGpsTimeInfimetes) {
        int roadID = getRoadId(mNaviInfo);

        TMCInfo tmcInfo = new TMCInfo();
        tmcInfo.InfoTime = curGpsTimeInfimetes;
        tmcInfo.strTMCInfo = getTmcInfoString(mNaviInfo, gpsData, roadID);
        tmcInfo.strDrawInfo = getDrawInfo(nRouteMethod);
        tmcInfo.curGpsTimeForOffline = gpsData.getTime();
        tmcInfo.strCurGpsXY = getTmcInfoCurrentGpsXy(mNaviInfo);

        return tmcInfo;
    }

    public static TMCSpeedInfo getTmcLineInfo(EX_RG_GUIDE_INFO currRawRoadInfo, UploadTMCThread.NowRoadInfo nowRoadInfo, int nextRoadID, int tmcRoadSpeed) {
        TMCSpeedInfo info = new TMCSpeedInfo();
        info.RoadID = currRawRoadInfo.kwt_RoadId;
        info.NextRoadID = nextRoadID;
        info.GPSTime = nowRoadInfo.EnterGPSTime;
        info.ElapseTime = (int) (nowRoadInfo.LeaveTick - nowRoadInfo.EnterTick);
        // A zero elapse time is raised to 1 so the speed division below stays finite.
        if (info.ElapseTime == 0) {
            info.ElapseTime = 1;
        }
        // Example: 500 m over 60000 ms gives 500 * 3600 / 60000 = 30 km/h, truncated to an int.
        info.Speed = (int) (currRawRoadInfo.targDist * 3600.0 / info.ElapseTime);//m*60*60 / ms => m*60*60*1000 / s => km/hr
        info.webTmcSpeed = tmcRoadSpeed;

        return info;
    }
}
