/*
 * A static facade over the native EngineApi, grouped into nested classes for zoom factors, map
 * marks, speed-camera sound, GPS logging, vehicle marks and sound data. Top-level helpers cover
 * distance, WGS84/map projection, map picking and zoom info. Most methods forward their arguments
 * unchanged. The rest add guards or unpack the engine's WrapInt, WrapDouble and WrapString
 * out-parameters into plain Java values. Every call reaches the native engine, so it must already
 * be usable when these are invoked, including when ZoomFactor is first loaded.
 */
package com.tortafen.navi.jni;

import android.content.Context;
import android.graphics.Point;

import com.tortafen.model.KwPosition;

import com.tortafen.navi.SearchEngine;
import com.tortafen.navi.SettingEngine;
import com.tortafen.navi.model.Vehicle;
import com.tortafen.navi.model.VehicleHelper;
import com.tortafen.utility.SettingsManager;

import kr.co.citus.engine.struct.MAP_PICK_INFO;
import kr.co.citus.engine.struct.RG_TRAFFIC_INFO;
import kr.co.citus.engine.wrap.WrapDouble;
import kr.co.citus.engine.wrap.WrapInt;
import kr.co.citus.engine.wrap.WrapString;

import com.tortafen.navi.model.VehicleMarkInfo;

public class CitusApi {

    public static final String TAG = "CitusApi";

    public static class ZoomFactor {
        /**
         * These values are fetched from the engine once, in ZoomFactor's static initializer, the
         * first time the class is loaded. Nothing in this class refreshes them afterwards.
         */
        public static int DRIVING_CHANGE_TO_BRID_ZOOM_FACTOR = EngineApi.MV3D_GetZFValue3D();
        public static int BRID_CHANGE_TO_DRIVING_ZOOM_FACTOR = EngineApi.MV3D_GetZFValueDrive();
        public static int FINGER_SCALE_DRIVING_CHANGE_TO_BRID_ZOOM_FACTOR = EngineApi.MV3D_GetZFValue3DPinch();
        public static int FINGER_SCALE_BRID_CHANGE_TO_DRIVING_ZOOM_FACTOR = EngineApi.MV3D_GetZFValueDrivePinch();
        public static int DRIVING_MODE_ZOOM_COUNT = EngineApi.MV3D_GetDriveZoomCount();
        public static int BRID_MODE_ZOOM_COUNT = EngineApi.MV3D_Get3DZoomCount();

        public static void SetCameraAngle(int cameraAngle) {
            EngineApi.MV3D_SetCameraAngle(cameraAngle);
        }
    }

    public static class Map {
        public static int getZf() {
            return EngineApi.MV3D_GetZf();
        }

        public static void setZf(int zf) {
            EngineApi.MV3D_SetZf(zf);
        }

        public static void pauseMoveCenter(){
            EngineApi.SYS_PauseMoveCenter();
        }

        public static int getSearchResultOnPick(int x, int y) {
            return EngineApi.MV3D_GetSearchResultOnPick(x, y);
        }

        public static void addSearchMark(int index, int flag, int resultIndex, boolean markZoom) {
            EngineApi.MV3D_AddSearchMark(index, flag, resultIndex, markZoom);
        }

        public static void clearSearchMark() {
            EngineApi.MV3D_ClearSearchMark();
        }

        public static void clearFlag(){
            EngineApi.MV3D_ClearFlag();
        }

        public static void zoomAllSearchMark() {
            EngineApi.MV3D_ZoomAllSearchMark();
        }

        public static int getGasStationResultOnPick(int x, int y) {
            return EngineApi.MV3D_GetGasStationResultOnPick(x, y);
        }

        public static void addGasStationMark(int index, int flag, int priceTypeNo, int priceValue, boolean markZoom) {
            EngineApi.MV3D_AddGasStationMark(index, flag, priceTypeNo, priceValue, markZoom);
        }

        public static void clearGasStationMark() {
            EngineApi.MV3D_ClearGasStationMark();
        }

        public static void zoomAllGasStationMark() {
            EngineApi.MV3D_ZoomAllGasStationMark();
        }

        public static int getParkingLotResultOnPick(int x, int y) {
            return EngineApi.MV3D_GetParkingLotResultOnPick(x, y);
        }

        public static void addParkingLotMark(int index, int flag, int totalParkingLot, int textColorType, boolean markZoom, int resultIndex) {
            EngineApi.MV3D_AddParkingLotMark(index, flag, totalParkingLot, textColorType, markZoom, resultIndex);
        }

        public static void clearParkingLotMark() {
            EngineApi.MV3D_ClearParkingLotMark();
        }

        public static void zoomAllParkingLotMark() {
            EngineApi.MV3D_ZoomAllParkingLotMark();
        }
    }

    public static class SpeedCam {

        public static final int KWT_NET_CAMERA_TYPE_FIXED = 0;
        public static final int KWT_NET_CAMERA_TYPE_MOBILE = 1;
        public static final int KWT_NET_CAMERA_TYPE_DISTANCE = 2;
        public static final int KWT_NET_CAMERA_TYPE_RED_LIGHT = 3;
        public static final int KWT_NET_CAMERA_TYPE_SECTION = 4;

        public static final int SET_SOUND_OFF = 0;
        public static final int SET_SOUND_ON = 1;

        /**
         * Passes p_type straight through to the engine and returns its int result as is. The
         * SET_SOUND_OFF and SET_SOUND_ON constants above are the Option values that
         * CAMERA_SetSound takes.
         */
        public static int CAMERA_IsSound(int p_type) {
            return EngineApi.CAMERA_IsSound(p_type);
        }

        public static void CAMERA_SetSound(final int p_type, final int Option) {
            EngineApi.CAMERA_SetSound(p_type, Option);
        }
    }

    public static class RecoredGpsLog {
        /**
         * Each start call forwards the file name to the engine's GPS log, and end stops it. These
         * two methods only forward and do not check the order of calls.
         */
        public static void start(final String iniFileName) {
            EngineApi.GPS_LogStart(iniFileName);
        }

        public static void end() {
            EngineApi.GPS_LogEnd();
        }
    }

    public static class VehicleApi {

        public static int getVehicleMark(int arufontIndex) {
            return EngineApi.MV3D_GetVehicleMark(arufontIndex);
        }

        public static void setVehicleMark(int index, int productId) {
            // A negative index or productId is ignored without any engine call.
            if (index < 0 || productId < 0) {
                return;
            }

            // The stored vehicle data is looked up through a probe Vehicle built from the index.
            // Nothing happens if the lookup returns null or if its mark index is negative.
            Vehicle vehicleEntry = VehicleHelper.getVehicleData(new Vehicle(index));
            if (vehicleEntry != null) {
                int arufont = vehicleEntry.getMarkIndex();
                if (arufont >= 0) {
                    VehicleMarkInfo vehicleMarkInfo = new VehicleMarkInfo(arufont, productId);
                    // The engine is addressed by the vehicle's mark index, not by the index that
                    // was passed in.
                    EngineApi.MV3D_SetVehicleMark(arufont, vehicleMarkInfo);
                }
            }
        }

        public static void setVehicleMarkIndex(Context context, int productType) {
            // Unlike setVehicleMark, this uses the default vehicle index directly as the engine
            // mark index, with no lookup and no range check.
            int deviceIndex = SettingEngine.RouteOption.getDefaultVehicleIndex(context);
            VehicleMarkInfo vehicleMarkInfo = new VehicleMarkInfo(deviceIndex, productType);
            EngineApi.MV3D_SetVehicleMark(deviceIndex, vehicleMarkInfo);
        }

        public static void setVehicle3dModelByIndex(Context context, int index) {
            int deviceIndex = SettingEngine.RouteOption.getVehicleIndex(context, index);
            // The display-style index read here is passed as setVehicleMark's productId, so that
            // method's lookup and negative checks apply.
            int markType = SettingsManager.VehicleSetting.getCarMarkDisplayStyleIndex(context, new Vehicle(deviceIndex));
            setVehicleMark(deviceIndex, markType);
        }
    }

    public static class NaviSound {

        public static void resetToDefault() {
            EngineApi.SYS_ReloadSNDData("");
        }

        public static void reloadSoundDataPath(final String p_sndPath) {
            // A null path makes no engine call.
            if(p_sndPath == null) {
                return;
            }
            EngineApi.SYS_ReloadSNDData(p_sndPath);
        }
    }

    public static int calcDistanceByWGS84(KwPosition source, KwPosition target) {
        // The engine takes longitude before latitude for both points.
        return EngineApi.SYS_CalcDistanceWithWGS84(source.getLon(), source.getLat(), target.getLon(), target.getLat());
    }

    public static int calcDistanceByCitusXY(int xStart, int yStart, int xEnd, int yEnd){
        return EngineApi.SYS_CalcDistance(xStart, yStart, xEnd, yEnd);
    }

    public static boolean setGuideTrafficInfo(int validCount, RG_TRAFFIC_INFO[] data) {
        return EngineApi.RG_SetGuideTrafficInfo(validCount, data);
    }

    public static void setTmcEnable(boolean enable) {
        EngineApi.MV3D_SetTMCEnable(enable);
    }

    public static String ADMIN_GetName(int admin_code, int level) {
        WrapString wrapString = new WrapString();
        EngineApi.ADMIN_GetName(admin_code, level, wrapString);
        // The raw engine name is formatted as the region filter does before it is returned.
        return SearchEngine.RegionFilter.insertCommaSignIfOnlyContainCityTown(wrapString.value);
    }

    public static Point convertWgs84LonLatToMap(KwPosition position){
        double lon = position.getLon();
        double lat = position.getLat();
        return convertWgs84LonLatToMap(lon, lat);
    }

    public static Point convertWgs84LonLatToMap(long xLongitude, long yLatitude){
        // Integer inputs are treated as millionths of a degree. For example, 121500000 becomes
        // 121.5 before projection.
        return convertWgs84LonLatToMap((double)xLongitude/1000000d, (double)yLatitude/1000000d);
    }

    public static Point convertWgs84LonLatToMap(double xLongitude, double yLatitude){
        Point point = new Point();
        WrapInt wipt_x = new WrapInt();
        WrapInt wipt_y = new WrapInt();
        // The engine takes latitude first, the reverse of this method's parameter order. It writes
        // the map coordinates into the two WrapInt holders.
        EngineApi.PROJ_WGS84toMAP(yLatitude, xLongitude, wipt_x, wipt_y);
        point.x = wipt_x.value;
        point.y = wipt_y.value;
        return point;
    }

    public static KwPosition PROJ_MaptoWGS84(int mapx, int mapy){

        // The map point (0, 0) returns a (0.0, 0.0) position without calling the engine.
        if( mapx == 0 && mapy == 0){
            return new KwPosition(0.0, 0.0);
        }

        WrapDouble wrapLon = new WrapDouble();
        WrapDouble wrapLat = new WrapDouble();
        EngineApi.PROJ_MAPtoWGS84(mapx, mapy, wrapLon, wrapLat);
        double lon = wrapLon.value;
        double lat = wrapLat.value;

        return new KwPosition(lon, lat);
    }

    public static MAP_PICK_INFO getPickOnMap(int x, int y) {
        MAP_PICK_INFO mapPickInfo = new MAP_PICK_INFO();

        // Only when the engine reports a hit does the picked map point become the search position.
        // The map move mode is then switched and center movement paused. Without a hit, the info
        // object is returned untouched by these calls.
        boolean hasResult = EngineApi.MV_GetPickOnMap(x, y, 5, mapPickInfo);

        if (hasResult) {
            EngineApi.SYS_SetSearchPos(mapPickInfo.map_x, mapPickInfo.map_y, 0, "", "");
            EngineApi.UI_SetMapMoveMode((byte) 2, true, true);
            EngineApi.SYS_PauseMoveCenter();
        }

        return mapPickInfo;
    }

    public static long MV_GetZoomInfo(){
        // Zoom level and horizontal meters-per-pixel are requested but thrown away. Only the
        // vertical value is returned, widened to long.
        WrapInt zoom_level = new WrapInt();
        WrapInt meter_per_pixel_x = new WrapInt();
        WrapInt meter_per_pixel_y = new WrapInt();
        EngineApi.MV_GetZoomInfo(zoom_level, meter_per_pixel_x, meter_per_pixel_y);
        return meter_per_pixel_y.value;
    }

    public static void shiftScreenCenterByPrecentWidthAndHeight(float percentWidth, float percentHeight){
        // The two percentages are passed to the engine unchanged.
        EngineApi.MV3D_SetScreenCenter(percentWidth, percentHeight);
    }
}
