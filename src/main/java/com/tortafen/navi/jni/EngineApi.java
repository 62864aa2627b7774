/*
 * Static facade over the citus_api and ApiProxy engine bindings: most methods pass their arguments
 * through unchanged and return the engine's answer, often by filling caller-supplied Wrap holders
 * or struct objects. A few calls first check hasInit, which reads EngineService's engine-created
 * flag. While that flag is false they return 0 or false, or do nothing. checkEngineReady polls the
 * same flag off the main thread and reports the outcome through EngineReadyCallback. The bitmap
 * helpers allocate an Android Bitmap, let the engine draw into it, then turn its pixels into a
 * byte array with getByteArrayFromBitmap, which recycles the bitmap. Location, timer, handler and
 * route calls go to EngineService and ServiceState instead of the engine.
 */
package com.tortafen.navi.jni;

import android.app.Activity;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.Surface;

import com.tortafen.service.EngineService;
import com.tortafen.service.RoadNameProvider;
import com.tortafen.service.ServiceState;

import java.nio.ByteBuffer;

import kr.co.citus.engine.ApiProxy;
import kr.co.citus.engine.citus_api;
import kr.co.citus.engine.struct.ICON_INFO;
import kr.co.citus.engine.struct.IPOINT;
import kr.co.citus.engine.struct.MAP_MATCH_RESULT_INFO;
import kr.co.citus.engine.struct.MAP_PICK_INFO;
import kr.co.citus.engine.struct.MM_IPC_CAND_INFO;
import kr.co.citus.engine.struct.NDB_ADMIN_INFO;
import kr.co.citus.engine.struct.NDB_KIND_INFO;
import kr.co.citus.engine.struct.NDB_POI_BODY_INFO;
import kr.co.citus.engine.struct.NDB_RESULT;
import kr.co.citus.engine.struct.POI_INFO;
import kr.co.citus.engine.struct.RG_GUIDE_INFO;
import kr.co.citus.engine.struct.RG_HIWAY_INFO;
import kr.co.citus.engine.struct.RG_REMAIN_INFO;
import kr.co.citus.engine.struct.RG_TRAFFIC_INFO;
import kr.co.citus.engine.struct.ROUTE_ITEM;
import kr.co.citus.engine.struct.SIGNPOST_GUIDEINFO;
import kr.co.citus.engine.struct.TMC_ROUTE_INFO;
import kr.co.citus.engine.wrap.WrapDouble;
import kr.co.citus.engine.wrap.WrapInt;
import kr.co.citus.engine.wrap.WrapString;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.tortafen.navi.model.VehicleMarkInfo;

import engine.EngineMessageListener;
import engine.EngineUpdatePreSecond;

/**
 * Has only static members; the only fields its own methods write are mExtBitmapWidth and
 * mExtBitmapHeight, which getJunctionViewBitmap updates and rereads across calls.
 */
public class EngineApi {
	/**
	 * Last nonzero junction-view width and height reported by the engine, used as the starting
	 * bitmap size on the next getJunctionViewBitmap call; the initial 1 keeps the first
	 * Bitmap.createBitmap call legal, since Android rejects a zero width or height.
	 */
	static int mExtBitmapWidth = 1;
	static int mExtBitmapHeight = 1;

	/**
	 * Used only by MV_GetRotateAngleFor360 to turn the engine's radians into degrees.
	 */
	public static final double PI = 3.14159;
	static public int GPS_NOT_ACTIVE = 0;
	
	/**
	 * The engine writes the area name into wsName's value; getCityName calls this with the car
	 * position.
	 */
	public static void ADMIN_GetName(int x, int y, WrapString wsName) {
		citus_api.ADMIN_GetName(x, y, wsName);
	}

	public static void ApiProxy_execute(int param) {
		ApiProxy.execute(param);
	}

	public static float ApiProxy_getFloat(int param, float fDefValue) {
		return ApiProxy.getFloat(param, fDefValue);
	}

	/**
	 * While the engine is not created this returns 0, not nDefValue, so a caller passing a nonzero
	 * default gets 0 back in that state.
	 */
	public static int ApiProxy_getInteger(int param, int nDefValue) {
		if (!hasInit()) {
			return 0;
		}
		return ApiProxy.getInteger(param, nDefValue);
	}

	public static String ApiProxy_getString(int param, String szDefault) {
		return ApiProxy.getString(param, szDefault);
	}

	/**
	 * The write is dropped while the engine is not created; nothing here keeps it for a later
	 * retry.
	 */
	public static void ApiProxy_setFloat(int param, float value) {
		if (!hasInit()) {
			return;
		}
		ApiProxy.setFloat(param, value);
	}

	public static int CAMERA_IsSound(int kind) {
		return citus_api.CAMERA_IsSound(kind);
	}

	/**
	 * Same guard as ApiProxy_setFloat: the sound setting is discarded before the engine exists.
	 */
	public static void CAMERA_SetSound(int kind, int sound) {
		if (!hasInit()) {
			return;
		}
		citus_api.CAMERA_SetSound(kind, sound);
	}

	/**
	 * The check runs after each sleep, so a ready engine is reported no sooner than about 100 ms
	 * and a timeout after about 1.5 s. Exactly one of onEngineReady or onCheckTimeOut runs, on the
	 * Android main thread.
	 */
	public static void checkEngineReady(final Activity activity, final EngineReadyCallback engineReadyCallback) {
		// Polls up to 15 times, 100 ms apart, on a background thread and reports on the main thread
		Observable.create((ObservableEmitter<Boolean> emitter) -> {
			boolean isReady = false;

			for (int i = 0; i < 15; i++) {
				SystemClock.sleep(100);

				if (hasInit()) {
					isReady = true;
					break;
				}
			}

			// A single value is emitted and onComplete is never signalled; the observer below only
			// acts in onNext.
			emitter.onNext(isReady);
		})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Boolean>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(Boolean aBoolean) {
						// A null callback is allowed; the poll still runs but its result is
						// dropped.
						if (engineReadyCallback != null) {
							if (aBoolean) {
								engineReadyCallback.onEngineReady();
							} else {
								engineReadyCallback.onCheckTimeOut();
							}
						}
					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onComplete() {

					}
				});
	}

	public static void CPF_Reset() {
		citus_api.CPF_Reset();
	}

    /**
     * 更新地址
     * @param location  座標
     */
	public static void GPS_Android_SetInfo(final Location location) {
		// Locations are handed to EngineService.updateLocation rather than to citus_api directly.
		EngineService.updateLocation(location);
	}

	public static void GPS_Android_setSatellite(int count, int usedIds, int badIds, int temp1, int temp2, int temp3) {
		citus_api.GPS_Android_setSatellite(count, usedIds, badIds, temp1, temp2, temp3);
	}

	public static void GPS_LogEnd() {
		citus_api.GPS_LogEnd();
	}

	public static void GPS_LogStart(String fileName) {
		citus_api.GPS_LogStart(fileName);
	}

	public static void GUIDE_GetCurrSignpostInfoAt(int index, SIGNPOST_GUIDEINFO signpostGuideInfo) {
		citus_api.GUIDE_GetCurrSignpostInfoAt(index, signpostGuideInfo);
	}

	public static int GUIDE_GetCurrSignpostInfoCount(int signType) {
		return citus_api.GUIDE_GetCurrSignpostInfoCount(signType);
	}

	public static int[] GUIDE_GetCurrentLaneInfo() {
		return citus_api.GUIDE_GetCurrentLaneInfo();
	}

	public static int GUIDE_GetEntryRemainDist() {
		return citus_api.GUIDE_GetEntryRemainDist();
	}

	/**
	 * Returns the next underpass image as RGB_565 pixel bytes, 2 per pixel, or null. retVal
	 * receives the engine's last return code and width and height the final bitmap size. Code 0
	 * triggers one retry with a resized bitmap, code 1 means success, and any other code yields
	 * null.
	 */
	public static byte[] GUIDE_Underpass_GetNextImage(int index, WrapInt retVal, WrapInt width, WrapInt height) {
		byte[] bytes = null;
		Bitmap buffer = null;
		int result[] = new int[1];
		try {
			// First attempt uses a fixed 800 x 480 buffer; a success at that size gives 800 * 480
			// * 2 = 768000 bytes.
			buffer = Bitmap.createBitmap(800, 480, Bitmap.Config.RGB_565);
			result[0] = citus_api.GUIDE_Underpass_GetNextImage(index, buffer, width, height);

			// 判斷Bitmap大小是否與返回的一致,若否則重新產生
			if (result[0] == 0) {
				int w = width.value;
				int h = height.value;

				// If the engine reported a zero width or height, the retry reuses the 800 x 480
				// buffer unchanged.
				if (w != 0 && h != 0) {
					buffer = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
				}
				result[0] = citus_api.GUIDE_Underpass_GetNextImage(index, buffer, width, height);
			}

			if (result[0] == 1) {
				if (buffer != null) {
					int w = buffer.getWidth();
					int h = buffer.getHeight();
					// width and height are overwritten with the real bitmap size, so callers can
					// read the returned bytes even if the engine's reported size differed.
					width.value = w;
					height.value = h;

					bytes = getByteArrayFromBitmap(buffer, w, h, 2);
				}
			}
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError or any other exception bytes stays null; retVal still gets set,
			// and it is 0 if the failure came before the first engine call returned.
			e.printStackTrace();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		retVal.value = result[0];

		return bytes;
	}

	public static void IPC_ChangeRoad(int index) {
		citus_api.IPC_ChangeRoad(index);
	}

	public static void IPC_Clear() {
		citus_api.IPC_Clear();
	}

	public static int IPC_FindNearRoad() {
		return citus_api.IPC_FindNearRoad();
	}

	public static int IPC_GetCandidates(MM_IPC_CAND_INFO[] info, int index) {
		return citus_api.IPC_GetCandidates(info, index);
	}

	public static boolean IPC_HasNearRoad() {
		return citus_api.IPC_HasNearRoad();
	}

	public static void LANE_Reset() {
		citus_api.LANE_Reset();
	}

	public static int MM_GetCurrentRoadSpeed() {
		return citus_api.MM_GetCurrentRoadSpeed();
	}

	/**
	 * Allocates a new result object per call; the overload below fills a caller-owned object
	 * instead.
	 */
	public static MAP_MATCH_RESULT_INFO MM_GetResult() {
		MAP_MATCH_RESULT_INFO mapMatchResultInfo = new MAP_MATCH_RESULT_INFO();
		citus_api.MM_GetResult(mapMatchResultInfo);
		return mapMatchResultInfo;
	}

	public static void MM_GetResult(MAP_MATCH_RESULT_INFO mapMatchResultInfo) {
		citus_api.MM_GetResult(mapMatchResultInfo);
	}

	public static void MV3D_AddGasStationMark(int x, int y, int code, int price, boolean selected) {
		citus_api.MV3D_AddGasStationMark(x, y, code, price, selected);
	}

	public static void MV3D_AddParkingLotMark(int x, int y, int freespace, int sumspace, boolean selected, int mark) {
		citus_api.MV3D_AddParkingLotMark(x, y, freespace, sumspace, selected, mark);
	}

	public static void MV3D_AddSearchMark(int x, int y, int index, boolean displayName) {
		citus_api.MV3D_AddSearchMark(x, y, index, displayName);
	}

	public static void MV3D_BeginRotate(int x, int y) {
		citus_api.MV3D_BeginRotate(x, y);
	}

	public static void MV3D_ClearFlag() {
		citus_api.MV3D_ClearFlag();
	}

	public static void MV3D_ClearGasStationMark() {
		citus_api.MV3D_ClearGasStationMark();
	}

	public static void MV3D_ClearParkingLotMark() {
		citus_api.MV3D_ClearParkingLotMark();
	}

	public static void MV3D_ClearSearchMark() {
		citus_api.MV3D_ClearSearchMark();
	}

	public static void MV3D_DrawRouteAll() {
		citus_api.MV3D_DrawRouteAll();
	}

	public static void MV3D_DrawRouteSelected() {
		citus_api.MV3D_DrawRouteSelected();
	}

	public static void MV3D_EndRotate() {
		citus_api.MV3D_EndRotate();
	}

	public static int MV3D_Get3DZoomCount() {
		return citus_api.MV3D_Get3DZoomCount();
	}

	public static int MV3D_GetDriveZoomCount() {
		return citus_api.MV3D_GetDriveZoomCount();
	}

	public static int MV3D_GetGasStationResultOnPick(int x, int y) {
		return citus_api.MV3D_GetGasStationResultOnPick(x, y);
	}

	public static int MV3D_GetParkingLotResultOnPick(int x, int y) {
		return citus_api.MV3D_GetParkingLotResultOnPick(x, y);
	}

	public static int MV3D_GetSearchResultOnPick(int x, int y) {
		return citus_api.MV3D_GetSearchResultOnPick(x, y);
	}

	public static int MV3D_GetVehicleMark(int type) {
		return citus_api.MV3D_GetVehicleMark(type);
	}

	public static int MV3D_GetZFValue3D() {
		return citus_api.MV3D_GetZFValue3D();
	}

	public static int MV3D_GetZFValue3DPinch() {
		return citus_api.MV3D_GetZFValue3DPinch();
	}

	public static int MV3D_GetZFValueDrive() {
		return citus_api.MV3D_GetZFValueDrive();
	}

	public static int MV3D_GetZFValueDrivePinch() {
		return citus_api.MV3D_GetZFValueDrivePinch();
	}

	public static int MV3D_GetZf() {
		return citus_api.MV3D_GetZf();
	}

	public static boolean MV3D_IsCanZoomIn() {
		return citus_api.MV3D_IsCanZoomIn();
	}

	public static boolean MV3D_IsCanZoomOut() {
		return citus_api.MV3D_IsCanZoomOut();
	}

	public static boolean MV3D_IsNight() {
		return citus_api.MV3D_IsNight();
	}

	public static void MV3D_OnMouseDown(int x, int y) {
		citus_api.MV3D_OnMouseDown(x, y);
	}

	public static void MV3D_OnMouseMove(int x, int y) {
		citus_api.MV3D_OnMouseMove(x, y);
	}

	public static void MV3D_OnSurfaceChanged(Surface surface, int width, int height) {
		citus_api.MV3D_OnSurfaceChanged(surface, width, height);
	}

	public static void MV3D_OnSurfaceCreated(Surface surface) {
		citus_api.MV3D_OnSurfaceCreated(surface);
	}

	public static void MV3D_OnSurfaceDestroyed(Surface surface) {
		citus_api.MV3D_OnSurfaceDestroyed(surface);
	}

	public static void MV3D_SetCameraAngle(int angle) {
		citus_api.MV3D_SetCameraAngle(angle);
	}

	public static void MV3D_SetDisplayCarMode(boolean bSummary) {
		citus_api.MV3D_SetDisplayCarMode(bSummary);
	}

	public static void MV3D_SetDriveView() {
		citus_api.MV3D_SetDriveView();
	}

	public static void MV3D_SetDriveViewForZoom() {
		citus_api.MV3D_SetDriveViewForZoom();
	}

	public static void MV3D_SetHeadingup() {
		citus_api.MV3D_SetHeadingup();
	}

	public static void MV3D_SetMixView() {
		citus_api.MV3D_SetMixView();
	}

	public static void MV3D_SetMixViewForZoom() {
		citus_api.MV3D_SetMixViewForZoom();
	}

	public static void MV3D_SetNorthup() {
		citus_api.MV3D_SetNorthup();
	}

	public static void MV3D_SetPanning(boolean bPanning) {
		citus_api.MV3D_SetPanning(bPanning);
	}

	public static void MV3D_SetRouteWidthScale(float scale) {
		citus_api.MV3D_SetRouteWidthScale(scale);
	}

	public static void MV3D_SetScreenCenter(float x, float y) {
		citus_api.MV3D_SetScreenCenter(x, y);
	}

	public static void MV3D_SetStandardView() {
		citus_api.MV3D_SetStandardView();
	}

	public static void MV3D_SetStandardViewForZoom() {
		citus_api.MV3D_SetStandardViewForZoom();
	}

	public static void MV3D_SetTMCEnable(boolean bTMCEnable) {
		citus_api.MV3D_SetTMCEnable(bTMCEnable);
	}

	public static void MV3D_SetTrafficCondition(int trafficStatus, int reserve) {
		citus_api.MV3D_SetTrafficCondition(trafficStatus, reserve);
	}

	public static void MV3D_SetVehicleMark(int index, VehicleMarkInfo vehicleMarkInfo) {
		// A null mark is ignored rather than passed on, since getMarkData would be called on it.
		if (vehicleMarkInfo == null) {
			return;
		}

		citus_api.MV3D_SetVehicleMark(index, vehicleMarkInfo.getMarkData());
	}

	public static void MV3D_SetZf(int zf) {
		citus_api.MV3D_SetZf(zf);
	}

	public static void MV3D_WaitRendering(boolean bWait) {
		// A StackOverflowError thrown by the engine call is caught and printed, so the caller
		// continues as if the wait returned.
		try {
			citus_api.MV3D_WaitRendering(bWait);
		} catch (StackOverflowError e) {
			e.printStackTrace();
		}
	}

	public static void MV3D_ZoomAllGasStationMark() {
		citus_api.MV3D_ZoomAllGasStationMark();
	}

	public static void MV3D_ZoomAllParkingLotMark() {
		citus_api.MV3D_ZoomAllParkingLotMark();
	}

	public static void MV3D_ZoomAllSearchMark() {
		citus_api.MV3D_ZoomAllSearchMark();
	}

	public static void MVR_SetScreenSize(int width, int height) {
		citus_api.MVR_SetScreenSize(width, height);
	}

	public static void MVR_SetZoom(int zoom, int index) {
		citus_api.MVR_SetZoom(zoom, index);
	}

	public static void MVR_SetZoomRouteAll() {
		citus_api.MVR_SetZoomRouteAll();
	}

	public static void MVS_SetZoom(int zoom, int index) {
		citus_api.MVS_SetZoom(zoom, index);
	}

	public static void MV_GetExtViewSize(WrapInt width, WrapInt height) {
		citus_api.MV_GetExtViewSize(width, height);
	}

	public static boolean MV_GetPickOnMap(int screenX, int screenY, int tolerance, MAP_PICK_INFO info) {
		return citus_api.MV_GetPickOnMap(screenX, screenY, tolerance, info);
	}

	public static double MV_GetRotateAngle() {
		return citus_api.MV_GetRotateAngle();
	}

	/**
	 * Rotation angle converted from radians to degrees, negated and reduced modulo 360.
	 */
	public static int MV_GetRotateAngleFor360() {
		// The radians are scaled to degrees, truncated to int, reduced with Java's sign-keeping %,
		// then negated, so the result lies in -359..359. For example, 7.0 rad gives 401.07, then
		// 401, then 41, so the result is -41; -1.0 rad gives -57.29, then -57, so the result is
		// 57.
		double dAngle = -((int) (EngineApi.MV_GetRotateAngle() * 180.0 / PI) % 360);
		return (int) dAngle;
	}

	public static void MV_GetZoomInfo(WrapInt zoom, WrapInt index, WrapInt count) {
		citus_api.MV_GetZoomInfo(zoom, index, count);
	}

	public static void MV_OnScale(float scale, float warningScale) {
		citus_api.MV_OnScale(scale, warningScale);
	}

	public static double MV_Scr2MapWidth(int iWidth) {
		return citus_api.MV_Scr2MapWidth(iWidth);
	}

	public static void MV_SetCameraNormal() {
		citus_api.MV_SetCameraNormal();
	}

	public static IPOINT NET_FindLinkPosWithRoadId(int roadId, int latitude, int longitude) {
		return citus_api.NET_FindLinkPosWithRoadId(roadId, latitude, longitude);
	}

	/**
	 * Converts engine integer map coordinates to WGS84 doubles written into x and y;
	 * PROJ_WGS84toMAP below goes the other way into WrapInts.
	 */
	public static void PROJ_MAPtoWGS84(int lon, int lat, WrapDouble x, WrapDouble y) {
		citus_api.PROJ_MAPtoWGS84(lon, lat, x, y);
	}

	public static void PROJ_WGS84toMAP(double x, double y, WrapInt lon, WrapInt lat) {
		citus_api.PROJ_WGS84toMAP(x, y, lon, lat);
	}

	public static void RG_DemoScroll(int speed, int segment) {
		citus_api.RG_DemoScroll(speed, segment);
	}

	public static int RG_GetCurrentPart() {
		// Returns part 0 while the engine is not created, which matches the part asked for by
		// RG_GetTotalTime.
		if (!hasInit()) {
			return 0;
		}
		return citus_api.RG_GetCurrentPart();
	}

	public static boolean RG_GetGuideInfo(int index, RG_GUIDE_INFO RG_GUIDE_INFO, boolean bLATIMG, boolean bLODSPD) {
		return citus_api.RG_GetGuideInfo(index, RG_GUIDE_INFO, bLATIMG, bLODSPD);
	}

	public static int RG_GetIndex() {
		return citus_api.RG_GetIndex();
	}

	public static double RG_GetPartLength(int part) {
		return citus_api.RG_GetPartLength(part);
	}

	public static int RG_GetPartNum(int part) {
		return citus_api.RG_GetPartNum(part);
	}

	public static int RG_GetPastDist() {
		return citus_api.RG_GetPastDist();
	}

	public static boolean RG_GetRemainInfo(RG_REMAIN_INFO RG_REMAIN_INFO) {
		return citus_api.RG_GetRemainInfo(RG_REMAIN_INFO);
	}

	public static int RG_GetSequenceNo() {
		return citus_api.RG_GetSequenceNo();
	}

	public static int RG_GetTotalDist(int part) {
		return citus_api.RG_GetTotalDist(part);
	}

	public static int RG_GetTotalTime() {
		// The part argument is fixed at 0 here; use RG_GetTotalDist-style calls with an explicit
		// part for other parts.
		return citus_api.RG_GetTotalTime(0);
	}

	public static void RG_GuideRemove(int part) {
		citus_api.RG_GuideRemove(part);
	}

	public static void RG_GuideRemoveAll() {
		citus_api.RG_GuideRemoveAll();
	}

	public static boolean RG_IsAble() {
		return citus_api.RG_IsAble();
	}

	public static boolean RG_IsEndTouchDown() {
		return citus_api.RG_IsEndTouchDown();
	}

	public static boolean RG_IsHiwayOrExpresswayOrJC() {
		return citus_api.RG_IsHiwayOrExpresswayOrJC();
	}

	public static boolean RG_IsHiwayOrJC() {
		return citus_api.RG_IsHiwayOrJC();
	}
	
	public static boolean RG_SetGuideTrafficInfo(int Index, RG_TRAFFIC_INFO[] RG_TRAFFIC_INFO){
		// The engine call's third argument is fixed at 0.
		return citus_api.RG_SetGuideTrafficInfo(Index,RG_TRAFFIC_INFO,0);
	}
	
	public static void RG_SetIndex(int index){
		citus_api.RG_SetIndex(index);
	}
	
	public static short[] SND_GetTTSBuffer(String str_Text){
		return citus_api.SND_GetTTSBuffer(str_Text);
	}

    public static int getTtsError(int nError) {
        return citus_api.SND_TTS_IsError(nError);
    }
	
	public static void SND_SetResPrefix(String str){
		citus_api.SND_SetResPrefix(str);
	}

	public static void SND_SetCapkey(String capKey){
		citus_api.SND_SetCapkey(capKey);
	}

	public static boolean SYS_IsUseVoiceGuide(){
		return citus_api.SYS_IsUseVoiceGuide();
	}

	public static void SYS_SetUseVoiceGuide(boolean bEnable){
		citus_api.SYS_SetUseVoiceGuide(bEnable);
	}

	public static void MV3D_SetTheme(int theme){
		citus_api.MV3D_SetTheme(theme);
	}
	
	/**
	 * Distance between two points in engine map coordinates; the WGS84 variant below takes
	 * longitude and latitude as doubles.
	 */
	public static int SYS_CalcDistance(int x1, int y1, int x2, int y2){
		return citus_api.SYS_CalcDistance(x1, y1, x2, y2);
	}
	
	public static int SYS_CalcDistanceWithWGS84(double LngX1, double LatY1, double LngX2, double LatY2){
		return citus_api.SYS_CalcDistanceWithWGS84(LngX1, LatY1, LngX2, LatY2);
	}
	
	public static IPOINT SYS_GetCarPos(){
		return citus_api.SYS_GetCarPos();
	}

    /**
     * Returns the admin name at the current car position, or an empty string when the engine
     * reports no car position.
     */
    public static String getCityName() {
        IPOINT point = EngineApi.SYS_GetCarPos();
        WrapString cityName;

        // The null check keeps ADMIN_GetName from being called with coordinates read from a null
        // point.
        if (point != null) {
            cityName = new WrapString();
            EngineApi.ADMIN_GetName(point.x, point.y, cityName);
        } else {
            cityName = new WrapString("");
        }

        return cityName.value;
    }
	
	public static String SYS_GetEngineDate(){
		return citus_api.SYS_GetEngineDate();
	}
	
	public static String SYS_GetEngineVersion(){
		return citus_api.SYS_GetEngineVersion();
	}
	
	public static int SYS_GetRoadId(int x, int y, int hwid){
		return citus_api.SYS_GetRoadId(x, y, hwid);
	}
	
	public static String SYS_GetRoadName(int x, int y, int hwid) {
		return citus_api.SYS_GetRoadName(x, y, hwid);
	}

    /**
     * This name comes from RoadNameProvider, not from SYS_GetRoadName, so it needs no coordinates
     * or hwid.
     */
    public static String getCurrentRoadName() {
        return RoadNameProvider.getCurrentRoadName();
    }
	
	public static boolean SYS_GetSearchPos(POI_INFO poiInfo){
		return citus_api.SYS_GetSearchPos(poiInfo);
	}
	
	public static boolean SYS_GetUsingRoadSign(){
		return citus_api.SYS_GetUsingRoadSign();
	}
	
	public static boolean SYS_IsCarToCenter(){
		return citus_api.SYS_IsCarToCenter();
	}
	
	public static boolean SYS_IsStartPos(){
		return citus_api.SYS_IsStartPos();
	}
	
	public static void SYS_PauseAutoLevel(int timeOut){
		citus_api.SYS_PauseAutoLevel(timeOut);
	}
	
	public static void SYS_PauseMoveCenter(){
		citus_api.SYS_PauseMoveCenter();
	}
	
	public static void SYS_ReloadSNDData(String str_Path){
		citus_api.SYS_ReloadSNDData(str_Path);
	}
	
	public static boolean SYS_ResetRPPos(int Rp, boolean bCurrent){
		// Returns false while the engine is not created, the same value a failed reset returns.
		if (!hasInit()) {
			return false;
		}
		return citus_api.SYS_ResetRPPos(Rp, bCurrent);
	}
	
	public static float SYS_SearchRoadMileageNumber_CurrentPos(){
		return citus_api.SYS_SearchRoadMileageNumber_CurrentPos();
	}
	
	public static void SYS_SetCarPos(int x, int y){
		citus_api.SYS_SetCarPos(x, y);
	}
	
	public static void SYS_SetCarPos_ForSearch(int x, int y){
		citus_api.SYS_SetCarPos_ForSearch(x, y);
	}

    public static int SYS_SetExtMode(int value) {
        return citus_api.SYS_SetExtMode(value);
    }
	
	public static void SYS_SetLowMemoryMode(boolean bLowMem){
		citus_api.SYS_SetLowMemoryMode(bLowMem);
	}
	
	public static boolean SYS_GetMidPos(int idx, WrapInt x, WrapInt y, WrapString name){
		return citus_api.SYS_GetMidPos(idx, x, y, name);
	}

	public static void SYS_SetSearchPos(int x, int y, int kind, String name, String tel){
		citus_api.SYS_SetSearchPos(x, y, kind, name, tel);
	}
	
	public static boolean TMC_FindInRouteByRoadId(int roadId, double longitude, double latitude, TMC_ROUTE_INFO info){
		return citus_api.TMC_FindInRouteByRoadId(roadId, longitude, latitude,  info);
	}
	
	public static int UI_CheckEndPos(){
		return citus_api.UI_CheckEndPos();
	}
	
	public static int UI_GetDisplayCPF_Dist(){
		return citus_api.UI_GetDisplayCPF_Dist();
	}
	
	public static int UI_GetDisplayCPF_Limit(){
		return citus_api.UI_GetDisplayCPF_Limit();
	}
	
	public static int UI_GetDisplayCPF_Type(){
		return citus_api.UI_GetDisplayCPF_Type();
	}
	
	public static boolean UI_GoCurrent(){
		return citus_api.UI_GoCurrent();
	}
	
	public static boolean UI_GuideDemo(){
		return citus_api.UI_GuideDemo();
	}
	
	public static int UI_IsInitOK(){
		// Returns 0 while the engine is not created, so callers see a not-yet-created engine the
		// same way as a 0 from the engine.
		if (!hasInit()) {
			return 0;
		}
		return citus_api.UI_IsInitOK();
	}

	public static void UI_OnRotate(int x, int y) {
		citus_api.UI_OnRotate(x, y);
	}

	/**
	 * Same engine call as the int overload but with a fractional y.
	 */
	public static void UI_OnRotate(int x, double y) {
		citus_api.UI_OnRotate(x, y);
	}
	
	public static void UI_OnTouch(int x, int y, int modifier, int sensitivity){
		citus_api.UI_OnTouch(x, y, modifier, sensitivity);
	}
	
	public static boolean UI_RouteCancel(boolean bEnd){
		return citus_api.UI_RouteCancel(bEnd);
	}
	
	public static boolean UI_RoutePlan(boolean bFirst, boolean bInterCection, boolean bFocus, int routeLimitCount, WrapInt dataCount, boolean bMapPower){
		return citus_api.UI_RoutePlan(bFirst, bInterCection, bFocus, routeLimitCount, dataCount, bMapPower);
	}
	
	public static void UI_SetEndPos(boolean bVTS, boolean bCTR){
		citus_api.UI_SetEndPos(bVTS, bCTR);
	}
	
	public static void UI_SetMapMoveMode(byte mode, boolean bActivated, boolean bCTR){
		citus_api.UI_SetMapMoveMode(mode, bActivated, bCTR);
	}
	
	public static void UI_SetMidPos(boolean bAdd, boolean bVTS, boolean bCTR){
		citus_api.UI_SetMidPos(bAdd, bVTS, bCTR);
	}
	
	public static void UI_SetRoutePlanOption(int option, int avoideSwitch, int kind, boolean bFinal, boolean bTMC){
		citus_api.UI_SetRoutePlanOption(option, avoideSwitch, kind, bFinal, bTMC);
	}
	
	public static void UI_SetRpIdx(int nIndex){
		citus_api.UI_SetRpIdx(nIndex);
	}
	
	public static void UI_SetStartPos(boolean bVTS, boolean bCTR){
		citus_api.UI_SetStartPos(bVTS, bCTR);
	}
	
	public static void UI_ZoomIn(){
		citus_api.UI_ZoomIn();
	}
	
	public static void UI_ZoomOut(){
		citus_api.UI_ZoomOut();
	}
	
	public static void avoid_add_area(int minLongitude, int minLatitude, int maxLongitude, int maxLatitude){
		citus_api.avoid_add_area(minLongitude, minLatitude, maxLongitude, maxLatitude);
	}
	
	public static void avoid_add_position(int longitude, int latitude){
		citus_api.avoid_add_position(longitude, latitude);
	}
	
	public static void avoid_add_road_id(int id){
		citus_api.avoid_add_road_id(id);
	}
	
	public static void avoid_reset(){
		citus_api.avoid_reset();
	}
	
	public static void setToForeground() {
		// Do nothing
	}

	public static void setTimerLock(boolean bTimerLock) {
		// The lock and count belong to the timer shared through ServiceState, not to the engine.
		ServiceState.timer.setLock(bTimerLock);
	}

	public static int getTimerCount() {
		return ServiceState.timer.getCount();
	}
    
    public static void clearHandler() {
		// Clears handlers registered with EngineService, such as the one set by setTimerHandler.
		EngineService.Companion.clearHandler();
    }
	
	public static int getPid() {
		return android.os.Process.myPid();
	}
	
	public static void setIsNowTimeProc(boolean bIsNowTimeProc) {}
	
	public static void setTimerHandler(EngineUpdatePreSecond timerHandler) {
		// Registers the handler with EngineService under the fixed id 21.
		EngineService.Companion.setHandler(21, timerHandler);
	}
	
	public static int getIsActive() {
		// Reports ServiceState's isActive value as it stands; no engine call is made.
		return ServiceState.isActive;
	}
	
	public static void setMapViewInForeground(boolean bForeground){
		// Map matching in EngineService is turned on or off with the map view's foreground state.
		EngineService.enableMapMatching(bForeground);
	}
	
	public static void mapViewInitComplete(boolean bFlag) {
		// Despite the name, this forwards bFlag to EngineService.requestReroute.
		EngineService.requestReroute(bFlag);
	}
	
	public static void setGpsNotActive() {
		// Marks GPS inactive by passing 0 to the engine.
		citus_api.GPS_Android_SetActive(0);
	}
	
	public static void setVoiceRecognizing(boolean mode) {}

	public static void stopEngineService() {}

	public static void setEngineHandlerCallback(EngineMessageListener handler){
		// The listener is registered with EngineService, which delivers the engine messages.
		EngineService.registerMessageListener(handler);
	}
	
	/**
	 * Returns the service's current route, or null when the service call throws RemoteException.
	 */
	public static ROUTE_ITEM getRouteGuideFirstItem() {
		ROUTE_ITEM item = null;

		try {
			item = EngineService.getCurrentRoute();
		} catch (RemoteException e) {
			// No route is available; null is returned
		}

		return item;
	}
	
	public static int getCurrentGuide() {
		// Reads ApiProxy integer key 10 with default 0; unlike ApiProxy_getInteger, this makes no
		// hasInit check.
		return ApiProxy.getInteger(10, 0);
	}
	
	/**
	 * Copies the engine's external view into an ARGB_8888 bitmap sized by MV_GetExtViewSize and
	 * returns its pixels, 4 bytes each. For example, 400 x 300 gives 480000 bytes.
	 */
	public static byte[] getEntryBitmap() {
		WrapInt nWidth = new WrapInt();
		WrapInt nHeight = new WrapInt();
		EngineApi.MV_GetExtViewSize(nWidth, nHeight);
		int width = nWidth.value;
		int height = nHeight.value;

		byte[] bytes = null;
		try {
			// A zero or negative size from the engine makes createBitmap throw
			// IllegalArgumentException, which is caught below, so null is returned.
			Bitmap buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			citus_api.BitmapCopy(buffer);

			bytes = getByteArrayFromBitmap(buffer, width, height, 4);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bytes;
	}
	
	/**
	 * Fetches the junction-view image into an ARGB_8888 bitmap. The engine reports its required
	 * size through width and height. If the first attempt fails, one retry is made with that size.
	 * Returns the pixel bytes, or null if both attempts fail or memory runs out.
	 */
	public static byte[] getJunctionViewBitmap(WrapInt width, WrapInt height, WrapString msg) {
		byte[] bytes = null;
		Bitmap buffer = null;
		boolean isSuccess = false;
		try {
			// Starts with the size cached from earlier calls, so once the size is known the first
			// attempt usually matches.
			buffer = Bitmap.createBitmap(mExtBitmapWidth, mExtBitmapHeight, Bitmap.Config.ARGB_8888);
			isSuccess = citus_api.getJunctionViewBitmap(buffer, width, height, msg);

			int w = width.value;
			int h = height.value;

			// A zero dimension from the engine leaves the cached value unchanged. For example, a
			// report of 480 x 0 updates only the width.
			if (w != 0) {
				mExtBitmapWidth = w;
			}
			if (h != 0) {
				mExtBitmapHeight = h;
			}

			// A single retry with a fresh bitmap at the updated size; if it also fails, bytes
			// stays null.
			if (!isSuccess) {
				buffer = Bitmap.createBitmap(mExtBitmapWidth, mExtBitmapHeight, Bitmap.Config.ARGB_8888);
				isSuccess = citus_api.getJunctionViewBitmap(buffer, width, height, msg);
			}

			if (isSuccess) {
				// Uses the size of the bitmap that was actually passed, so it matches the byte count
				// even when the engine reported a different size. For example, 480 x 320 at 4 bytes
				// per pixel gives 614400 bytes.
				bytes = getByteArrayFromBitmap(buffer, buffer.getWidth(), buffer.getHeight(), 4);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * Search-database pass-throughs named NDB plus icon and car-position lookups for search; the
	 * class holds no state and makes no hasInit checks.
	 */
	public static class Search {
		public static byte[] GetIconBits(String szName, ICON_INFO info) {
			return citus_api.GetIconBits(szName, info);
		}

		public static int NDB_Admin_GetChildInfo(int parentCode, int page, int index, NDB_ADMIN_INFO ndb_admin_info) {
			return citus_api.NDB_Admin_GetChildInfo(parentCode, page, index, ndb_admin_info);
		}

		public static int NDB_Admin_GetChildNum(int parentCode, int page) {
			return citus_api.NDB_Admin_GetChildNum(parentCode, page);
		}

		public static boolean NDB_Admin_GetInfo(int page, int code, NDB_ADMIN_INFO ndb_admin_info) {
				return citus_api.NDB_Admin_GetInfo(page, code, ndb_admin_info);
		}

		/**
		 * Returns the engine's character candidates for the given input string as a char array.
		 */
		public static char[] NDB_Bopomofo_GetChinese(String szBopomofo) {
			return citus_api.NDB_Bopomofo_GetChinese(szBopomofo);
		}

		public static void NDB_Clear() {
			citus_api.NDB_Clear();
		}

		public static int NDB_Kind_FindByCode(int code) {
			return citus_api.NDB_Kind_FindByCode(code);
		}

		public static void NDB_Kind_GetChildInfo(int kind, int index, NDB_KIND_INFO ndb_kind_info) {
			citus_api.NDB_Kind_GetChildInfo(kind, index, ndb_kind_info);
		}

		public static int NDB_Kind_GetChildNum(int kind) {
			return citus_api.NDB_Kind_GetChildNum(kind);
		}

		public static int NDB_Kind_GetCode(int kind) {
			return citus_api.NDB_Kind_GetCode(kind);
		}

		public static boolean NDB_Kind_GetInfo(int kind, NDB_KIND_INFO ndb_kind_info) {
			return citus_api.NDB_Kind_GetInfo(kind, ndb_kind_info);
		}

		public static boolean NDB_Kind_IsNotUsed(int kind) {
			return citus_api.NDB_Kind_IsNotUsed(kind);
		}

		public static int NDB_MakeDirectionAngle(int currentLongitude, int destinationLongitude) {
			return citus_api.NDB_MakeDirectionAngle(currentLongitude, destinationLongitude);
		}

		public static boolean NDB_Open(int flag) {
			return citus_api.NDB_Open(flag);
		}

		public static void NDB_Param_AddAdmin(int administrative) {
			citus_api.NDB_Param_AddAdmin(administrative);
		}

		public static void NDB_Param_AddKind(int kind) {
			citus_api.NDB_Param_AddKind(kind);
		}

		public static void NDB_Param_Reset() {
			citus_api.NDB_Param_Reset();
		}

		public static void NDB_Param_SetName(String pattern, String patternType) {
			citus_api.NDB_Param_SetName(pattern, patternType);
		}

		public static void NDB_Param_SetRadius(int centerLatitude, int centerLongitude, int radius) {
			citus_api.NDB_Param_SetRadius(centerLatitude, centerLongitude, radius);
		}

		public static boolean NDB_Poi_GetBody(int index, NDB_POI_BODY_INFO ndb_poi_body_info) {
			return citus_api.NDB_Poi_GetBody(index, ndb_poi_body_info);
		}

		public static int NDB_Result_GetCount() {
			return citus_api.NDB_Result_GetCount();
		}

		public static boolean NDB_Result_GetItem(int index, NDB_RESULT ndb_result) {
			return citus_api.NDB_Result_GetItem(index, ndb_result);
		}

		public static boolean NDB_Result_Group_GetItem(int type, int index, NDB_RESULT ndb_result) {
			return citus_api.NDB_Result_Group_GetItem(type, index, ndb_result);
		}

		public static int NDB_Result_SetType(int type) {
			return citus_api.NDB_Result_SetType(type);
		}

		/**
		 * nSize is passed unchanged to the engine alongside the address text.
		 */
		public static char[] NDB_SearchAddressCandidate(String address, int nSize) {
			return citus_api.NDB_SearchAddressCandidate(address, nSize);
		}

		public static char[] NDB_SearchPoiCandidate(String input, int kind) {
			return citus_api.NDB_SearchPoiCandidate(input, kind);
		}

		/**
		 * The Fuzzy variant below takes the same centre and radius arguments and returns the
		 * engine's int result the same way.
		 */
		public static int NDB_SearchStart(int centerLongitude, int centerLatitude, int radius) {
			return citus_api.NDB_SearchStart(centerLongitude, centerLatitude, radius);
		}

		public static int NDB_SearchStart_Fuzzy(int centerLongitude, int centerLatitude, int radius) {
			return citus_api.NDB_SearchStart_Fuzzy(centerLongitude, centerLatitude, radius);
		}
		
		/**
		 * The search car position is separate from SYS_GetCarPos; SYS_SetCarPos_ForSearch in the
		 * outer class sets it.
		 */
		public static IPOINT SYS_GetCarPos_ForSearch() {
			return citus_api.SYS_GetCarPos_ForSearch();
		}
	}

	/**
	 * Four highway-info pass-throughs; as with Search, the caller supplies indexes and result
	 * structs, and no hasInit check is made.
	 */
	public static class HighwayFacilities {
		/**
		 * 取得目前高速公路資訊Index
		 */
		public static int RG_GetCurrentHiwayInfoIdx() {
			return citus_api.RG_GetCurrentHiwayInfoIdx();
		}

		/**
		 * 取得高速公路資訊所有資料
		 */
		public static boolean RG_GetHiwayInfo(int index, RG_HIWAY_INFO RG_HIWAY_INFO) {
			return citus_api.RG_GetHiwayInfo(index, RG_HIWAY_INFO);
		}

		/**
		 * 取得目前高速公路資訊與車子位置距離
		 */
		public static int RG_GetHiwayInfoDistanceFromCar(int nIdx) {
			return citus_api.RG_GetHiwayInfoDistanceFromCar(nIdx);
		}
		
		/**
		 * 取得高速公路資訊所有資料的數量
		 */
		public static int RG_GetHiwayInfoNum() {
			return citus_api.RG_GetHiwayInfoNum();
		}
	}

	/**
	 * Copies a bitmap's pixels into a new byte array of width * height * pixelBySizeInBytes bytes,
	 * then recycles the bitmap, so callers must not touch the bitmap afterwards. Returns null on
	 * any exception or OutOfMemoryError.
	 */
	private static byte[] getByteArrayFromBitmap(Bitmap bitmap, int width, int height, int pixelBySizeInBytes) {
		byte[] bytes = null;
		try {
			// If this size is smaller than the bitmap's pixel data, copyPixelsToBuffer throws, and
			// the catch below returns null. For example, 800 x 480 at 2 bytes needs 768000.
			ByteBuffer byteBuffer = ByteBuffer.allocate(width * height * pixelBySizeInBytes);
			bitmap.copyPixelsToBuffer(byteBuffer);
			// A buffer from ByteBuffer.allocate is array-backed, so this passes, and the returned
			// array is the buffer's own storage.
			if (byteBuffer.hasArray()) {
				bytes = byteBuffer.array();
			}

			// Recycling frees the pixel memory right away; it is skipped if copying threw, since
			// control jumps to the catch.
			bitmap.recycle();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * Reads the same EngineService flag as hasInit.
	 */
	public static boolean hasEngineCreated() {
		return EngineService.Companion.isEngineCreated();
	}

	/**
	 * Used as the guard by ApiProxy_getInteger, ApiProxy_setFloat, CAMERA_SetSound,
	 * RG_GetCurrentPart, SYS_ResetRPPos, UI_IsInitOK and checkEngineReady.
	 */
	public static boolean hasInit() {
		return EngineService.Companion.isEngineCreated();
	}

	/**
	 * Getters and setters for engine display, voice and guidance options, each passed straight to
	 * citus_api with no hasInit guard.
	 */
	public static class Setting {
		
		
		public static void MM_SetPlayReRoutingVoice(boolean play) {
			citus_api.MM_SetPlayReRoutingVoice(play);
		}

		public static void MV3D_ShowBuilding(boolean show) {
			citus_api.MV3D_ShowBuilding(show);
		}

		public static boolean MV3D_IsShowPoiCategory(int type) {
			return citus_api.MV3D_IsShowPoiCategory(type);
		}

		public static void MV3D_ShowLandmark(boolean show) {
			citus_api.MV3D_ShowLandmark(show);
		}

		public static void MV3D_ShowPoiCategory(int type, boolean show) {
			citus_api.MV3D_ShowPoiCategory(type, show);
		}

		public static int SND_TTS_GetVolumn() {
			return citus_api.SND_TTS_GetVolumn();
		}

		public static void SND_TTS_SetVolumn(int level) {
			citus_api.SND_TTS_SetVolumn(level);
		}

		public static int SYS_GetArriveInfoType() {
			return citus_api.SYS_GetArriveInfoType();
		}

		/**
		 * Both k and value are passed to the engine, which returns the boolean answer.
		 */
		public static boolean SYS_GetExtInfo(int k, int value) {
			return citus_api.SYS_GetExtInfo(k, value);
		}

		public static int SYS_GetGuideLine() {
			return citus_api.SYS_GetGuideLine();
		}

		public static int SYS_GetMapColorMode() {
			return citus_api.SYS_GetMapColorMode();
		}

		public static boolean SYS_GetRemindWarningWithCamera() {
			return citus_api.SYS_GetRemindWarningWithCamera();
		}

		public static boolean SYS_GetShowMiddleStationFirst() {
			return citus_api.SYS_GetShowMiddleStationFirst();
		}

		public static int SYS_GetShowRoadLimitRuleRingType() {
			return citus_api.SYS_GetShowRoadLimitRuleRingType();
		}

		/**
		 * Same engine call as the outer class's SYS_GetUsingRoadSign.
		 */
		public static boolean SYS_GetUsingRoadSign() {
			return citus_api.SYS_GetUsingRoadSign();
		}

		public static int SYS_GetVoiceLanguageType() {
			return citus_api.SYS_GetVoiceLanguageType();
		}

		public static boolean SYS_IsHighwaySplit() {
			return citus_api.SYS_IsHighwaySplit();
		}

		public static boolean SYS_IsShowLaneInfo() {
			return citus_api.SYS_IsShowLaneInfo();
		}

		public static void SYS_SetArriveInfoTpe(int type) {
			citus_api.SYS_SetArriveInfoTpe(type);
		}

		public static void SYS_SetDrawGuideLine(int line) {
			citus_api.SYS_SetDrawGuideLine(line);
		}

		/**
		 * Integer overload; the one below passes a boolean in the same position.
		 */
		public static void SYS_SetExtInfo(int k, int type, int value) {
			citus_api.SYS_SetExtInfo(k, type, value);
		}

		public static void SYS_SetExtInfo(int k, int type, boolean check) {
			citus_api.SYS_SetExtInfo(k, type, check);
		}

		public static void SYS_SetHighwayMode(boolean mode) {
			citus_api.SYS_SetHighwayMode(mode);
		}

		public static void SYS_SetMapColorMode(int mode) {
			citus_api.SYS_SetMapColorMode(mode);
		}

		public static void SYS_SetRemindWarningWithCamera(boolean isWarning) {
			citus_api.SYS_SetRemindWarningWithCamera(isWarning);
		}

		public static void SYS_SetShowLaneInfo(boolean show) {
			citus_api.SYS_SetShowLaneInfo(show);
		}

		public static void SYS_SetShowMiddleStationFirst(boolean show) {
			citus_api.SYS_SetShowMiddleStationFirst(show);
		}

		public static void SYS_SetShowRoadLimitRuleRingType(int type) {
			citus_api.SYS_SetShowRoadLimitRuleRingType(type);
		}

		public static void SYS_SetUsingRoadSign(boolean bVTS) {
			citus_api.SYS_SetUsingRoadSign(bVTS);
		}

		public static void SYS_SetVoiceLanguageType(int model) {
			citus_api.SYS_SetVoiceLanguageType(model);
		}
	}

	/**
	 * Receives the single result of checkEngineReady on the main thread: onEngineReady if the flag
	 * turned true within the poll, otherwise onCheckTimeOut.
	 */
	public interface EngineReadyCallback {
		void onEngineReady();

		void onCheckTimeOut();
	}
}
