/*
 * Drives a native navigation engine through static helpers: it turns the targets held in a
 * TargetManager into engine start, via and end positions, runs route planning and reports the
 * outcome through NaviRouteResultCallback. Each start or via target is first stored as the engine
 * search position and then promoted. Only setting the end triggers planning, with vehicle, method
 * and toll settings read for the chosen route option. Two static TargetManagers are shared state,
 * and every call also changes state held inside the engine. The nested Map class moves the map
 * without routing. RemoteCaller repeats the planning path through citus_api with settings supplied
 * by the caller.
 */
package com.tortafen.navi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.tortafen.model.KwPosition;
import com.tortafen.model.NDB_RESULT_MIX;
import com.tortafen.model.TargetPoint;
import com.tortafen.model.navi.EX_RG_GUIDE_INFO;
import com.tortafen.model.navi.RemainInfo;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.navi.model.Vehicle;
import com.tortafen.navi.model.VehicleHelper;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.SettingsManager;

import kr.co.citus.engine.citus_api;
import kr.co.citus.engine.struct.NDB_KIND_INFO;
import kr.co.citus.engine.struct.NDB_POI_BODY_INFO;
import kr.co.citus.engine.struct.NDB_RESULT;
import kr.co.citus.engine.struct.POI_INFO;
import kr.co.citus.engine.struct.RG_GUIDE_INFO;
import kr.co.citus.engine.struct.RG_REMAIN_INFO;
import kr.co.citus.engine.wrap.WrapInt;

public class NaviEngine {

	static final String TAG = NaviEngine.class.getSimpleName();
	private static final boolean DEBUG = DebugHelper.checkOpen();
	
	/**
	 * Target lists shared by the whole app; isAutoReRoute reads the destination of both, so
	 * changing either one changes the auto-reroute flag of later route plans.
	 */
	static TargetManager mNaviTargetMgr = new TargetManager();
	static TargetManager mSimulatetargetMgr = new TargetManager();
	
	/**
	 * Passed as the ferry flag to both the route option call and the route plan call;
	 * CHECK_DISTANCE copies it, so the two are always true together.
	 */
	private static final boolean USE_FERRY = true;
	private static final boolean CHECK_DISTANCE = USE_FERRY;
	/**
	 * Route option slot used when a caller names none; it indexes the per-option vehicle, method
	 * and toll settings read through SettingEngine.RouteOption.
	 */
	private static final int DEFAULT_ROUTE_OPTION_INDEX = 0; 
	private final static boolean USING_SAVE_TEMP = true;
	
	/**
	 * Plans with route option 0; see the four-argument overload for the steps and the return
	 * value.
	 */
	public static boolean naviTo(Context context, TargetManager targetManager, NaviRouteResultCallback naviRouteResultCallback)
	{
		return naviTo(context, targetManager, DEFAULT_ROUTE_OPTION_INDEX, naviRouteResultCallback);
	}
	
	/**
	 * When usingLastUserSelectedRouteOption is true, the option last chosen in RouteManager is
	 * reused; otherwise option 0 is used.
	 */
	public static boolean naviToByGuideMode(Context context, TargetManager targetManager, boolean usingLastUserSelectedRouteOption, NaviRouteResultCallback naviRouteResultCallback) {

		if (usingLastUserSelectedRouteOption) {
			return naviTo(context, targetManager, RouteManager.getCurrentRouteIndex(), naviRouteResultCallback);
		} else {
			return naviTo(context, targetManager, DEFAULT_ROUTE_OPTION_INDEX, naviRouteResultCallback);
		}
	}
	
	/**
	 * Feeds up to three targets to the engine in the fixed order start, via, destination, under
	 * action codes 1, 3 and 2. The start and via steps only register positions, and the
	 * destination step runs the route plan. Returns false at once when the start or via step
	 * fails. It also returns false when there is no destination; then no engine position is set,
	 * though a start may already have been added to targetManager.
	 */
	public static boolean naviTo(Context context, TargetManager targetManager, int routeOptionIndex, NaviRouteResultCallback naviRouteResultCallback) {

		// May fill in a start from the last saved location, so startPoint below can be non-null
		// even if the caller set none.
		addStartPosIfNeed(context, targetManager);
		
		TargetPoint startPoint = targetManager.getStartPosition();
		TargetPoint midPoint = targetManager.getMid1Position();
		TargetPoint destPoint = targetManager.getDestPosition();
		
		boolean bSuccess = false;
		boolean isUsingDemo = false;
		
		if (destPoint != null)
		{
			if (startPoint != null)
			{
				bSuccess = checkNaviResult(context, startPoint, 1, isUsingDemo, routeOptionIndex, naviRouteResultCallback);
				
				// The demo flag is decided only after the start was sent, so it affects only the
				// via and destination calls. Any start not named exactly current_start_loc counts
				// as demo; with no start at all the flag stays false.
				if (!startPoint.getTargetName().matches("current_start_loc")) {
					isUsingDemo = true;
				} else {
					isUsingDemo = false;
				}
				
				if (!bSuccess) {
					return false;
				}
			}
			
			if (midPoint != null)
			{
				bSuccess = checkNaviResult(context, midPoint, 3, isUsingDemo, routeOptionIndex, naviRouteResultCallback);
				if (!bSuccess)
					return false;
			}
			
			if (destPoint != null)
			{
				// Its result is the method's result, and success here means the route plan
				// succeeded.
				bSuccess = checkNaviResult(context, destPoint, 2, isUsingDemo, routeOptionIndex, naviRouteResultCallback);
				if (!bSuccess)
					bSuccess = false;
			}
		}
		
		return bSuccess;
	}



	/**
	 * Unpacks the target's engine coordinates, name and road id for naviToByCitusXY.
	 */
	static boolean checkNaviResult(Context context, TargetPoint targetPoint, int naviAction, boolean isUsingDemo, int routeOptionIndex, NaviRouteResultCallback naviRouteResultCallback)
	{
		int citusX = targetPoint.getCitusX();
		int citusY = targetPoint.getCitusY();
		String targetName = targetPoint.getTargetName();
		int road_id = targetPoint.getRoadId();

		return naviToByCitusXY(context, citusX, citusY, targetName, road_id, naviAction, isUsingDemo, routeOptionIndex, naviRouteResultCallback);
	}

	/**
	 * Every action first stores the coordinates as the engine search position and pauses map
	 * centring. Action 1 then promotes that position to start, action 3 to a via point, and any
	 * other value plans a route to it as the end. For 1 and 3, success only means the engine
	 * returned a search position, and existing guidance is cleared before the promotion.
	 */
	static boolean naviToByCitusXY(Context context, int citusX, int citusY,
			String targetName, int road_id, int naviAction, boolean isUsingDemo,
			int routeOptionIndex, NaviRouteResultCallback naviRouteResultCallback) {
		
		logNavInfo(targetName, naviAction, routeOptionIndex, citusX, citusY);

		// The address is always empty here, so the engine receives only coordinates, road id and
		// name.
		String address = "";
		setNaviToXY(citusX, citusY, targetName, address, road_id);
		
		boolean bSuccess = false;
		boolean bSetStartPoint = (naviAction == 1);
		boolean bSetMiddlePoint =  (naviAction == 3);
		
		// Filled by SYS_GetSearchPos only as a check that a search position exists; its fields are
		// not read afterwards.
		POI_INFO info = new POI_INFO();

		if (bSetStartPoint) {
			if (EngineApi.SYS_GetSearchPos(info)) {
				EngineApi.RG_GuideRemoveAll();
				EngineApi.UI_SetStartPos(true, true);
				bSuccess = true;
			}
		} else if (bSetMiddlePoint) {
			if (EngineApi.SYS_GetSearchPos(info)) {
				EngineApi.RG_GuideRemoveAll();
				EngineApi.UI_SetMidPos(true, false, true);
				bSuccess = true;
			}
		} else {
			// when end point is set, do routing.
			bSuccess = doPreRoutePlanBase(context, isUsingDemo,
					routeOptionIndex, naviRouteResultCallback, info);
		}
		
		DebugHelper.debugLog("NaviEngine", "-bSuccess:"+bSuccess);
		return bSuccess;
	}

	/**
	 * Same steps as setNaviToXY, followed by MVR_SetZoom on the point.
	 */
	private static void citus_api_setNaviToXY(int citusX, int citusY, String targetName, String address, int road_id) {
		EngineApi.SYS_SetSearchPos(citusX, citusY, road_id, targetName, address);
		EngineApi.UI_SetMapMoveMode((byte)2, true, true);
		EngineApi.SYS_PauseMoveCenter();
		EngineApi.MVR_SetZoom(citusX, citusY);
	}
	
	/**
	 * Stores the point as the engine search position that later SYS_GetSearchPos calls read back,
	 * sets map move mode and pauses centring; it does not zoom.
	 */
	private static void setNaviToXY(int citusX, int citusY, String targetName, String address, int road_id) {
		EngineApi.SYS_SetSearchPos(citusX, citusY, road_id, targetName, address);
		EngineApi.UI_SetMapMoveMode((byte)2, true, true);
		EngineApi.SYS_PauseMoveCenter();
	}

	/**
	 * Reads the vehicle index, route method and toll-avoid flag stored for routeOptionIndex,
	 * promotes the current search position to end, applies the 3D vehicle model for that option
	 * and then plans. bEndResult from UI_CheckEndPos is only logged. isAutoStartPos is true when
	 * the engine holds no start, for example when naviTo received no start point.
	 */
	private static boolean doPreRoutePlanBase(Context context, boolean isUsingDemo, int routeOptionIndex, NaviRouteResultCallback naviRouteResultCallback, POI_INFO info) {
		boolean isAutoStartPos = isAutoStartPos();
		boolean isAutoReroute = isAutoReRoute();
		boolean bSearchPositionOk = EngineApi.SYS_GetSearchPos(info);
		int bEndResult = EngineApi.UI_CheckEndPos();
		
		int vehicleIndexOfRouteOption = SettingEngine.RouteOption.getVehicleIndex(context, routeOptionIndex);
		int routeMethodOfRouteOption = SettingEngine.RouteOption.getRouteMethod(context, routeOptionIndex);
		boolean avoidCostRoadOfRouteOption = SettingEngine.RouteOption.getAvoidCostRoadValue(context, routeOptionIndex);
		
		logNaviInfo2(bEndResult, bSearchPositionOk, isUsingDemo);

		// The end is set only when the search position was found; otherwise planning proceeds
		// without a new end being registered.
		resetEndPositionIfOk(bSearchPositionOk);
		CitusApi.VehicleApi.setVehicle3dModelByIndex(context, routeOptionIndex);
		
		
		return doRoutePlanBase(routeOptionIndex, new Vehicle(vehicleIndexOfRouteOption), routeMethodOfRouteOption, avoidCostRoadOfRouteOption, isAutoStartPos, isAutoReroute, naviRouteResultCallback);
	}

	/**
	 * Clears guidance, then registers the current search position as end; does nothing when the
	 * flag is false.
	 */
	static void resetEndPositionIfOk(boolean bSearchPositionOk) {
		if (bSearchPositionOk) {
			EngineApi.RG_GuideRemoveAll();
			EngineApi.UI_SetMapMoveMode((byte)2, true, true);
			EngineApi.SYS_PauseMoveCenter();
			EngineApi.UI_SetEndPos(false, false);
		}
	}

	static void logNavInfo(String targetName, int naviAction, int routeOptionIndex, int citusX, int citusY) {
		DebugHelper.debugLog(TAG, "NaviToByCitusXY:-name:"+targetName+"\n-naviAction:"+naviAction+"\n-routeOption:"+routeOptionIndex+"\n-x:"+citusX+"\n-y:"+citusY+"\n");
	}

	static void logNaviInfo2(int bEndResult, boolean bSearchPositionOk, boolean isUsingDemo) {
		DebugHelper.debugLog(TAG, "" +
				"-bEndResult:"+bEndResult+"\n" +
				"-bSearchPositionOk:"+bSearchPositionOk+"\n" +
				"-isDemoMode:"+isUsingDemo);
	}


	/**
	 * Plans with an explicit vehicle, method and toll setting instead of a stored route option,
	 * computing the auto start and auto reroute flags as naviTo does. The boolean result is
	 * dropped, so the outcome reaches the caller only through the callback.
	 */
	public static void doRoutePlanByAddRouting(int routeIdx, Vehicle vehicle, int routeMethod, boolean bAvoidCost, NaviRouteResultCallback naviRouteResultCallback) {
		boolean isAutoStart = isAutoStartPos();
		boolean isAutoReroute = isAutoReRoute();
		doRoutePlanBase(routeIdx, vehicle, routeMethod, bAvoidCost,
				isAutoStart, isAutoReroute, naviRouteResultCallback);
	}

	/**
	 * The order is fixed: the route index is selected, options are set for that index, then the
	 * plan runs. The engine takes the inverse of bAvoidCost, so avoid=true is passed as false.
	 * gRouteSum goes in by value as 0, and the engine error code comes back in errCodeRef, which
	 * doRoutePlanCallback turns into the result.
	 */
	static boolean doRoutePlanBase(int routeIdx, Vehicle vehicle,
			int routeMethod, boolean bAvoidCost, boolean isAutoStartPos,
			boolean isAutoReroute, NaviRouteResultCallback naviRouteResultCallback) {
		// The engine receives this converted value, while logRoutePlan also logs the vehicle's own
		// type for comparison.
		int vehicleValue = VehicleHelper.getVehicleRoutingValue(vehicle);
		logRoutePlan(routeIdx, vehicle, routeMethod, bAvoidCost,
				isAutoStartPos, isAutoReroute, vehicleValue);

		int gRouteSum = 0;
		boolean notAvoidCost = !bAvoidCost;
		WrapInt errCodeRef = new WrapInt();
		
		EngineApi.UI_SetRpIdx(routeIdx);
		EngineApi.UI_SetRoutePlanOption(routeIdx, vehicleValue, routeMethod, notAvoidCost, USE_FERRY);
		EngineApi.UI_RoutePlan(isAutoStartPos, isAutoReroute, USE_FERRY, gRouteSum, errCodeRef, CHECK_DISTANCE);
		
		return doRoutePlanCallback(errCodeRef, naviRouteResultCallback);
	}

	/**
	 * Logs only when DebugHelper.checkOpen() is true at the time of the call.
	 */
	private static void logRoutePlan(int routeIdx, Vehicle vehicle,
			int routeMethod, boolean bAvoidCost, boolean isAutoStartPos,
			boolean isAutoReroute, int vehicleValue) {
		if (DebugHelper.checkOpen()) {
			Log.i(TAG, "doRoutePlan-"
					+ "\n-routeIdx:" + routeIdx
					+ "\n-vehicleIndex:" + vehicle.getType()
					+ "\n-vehicleValue:" + vehicleValue
					+ "\n-routeMethod:" + routeMethod
					+ "\n-bAvoidCost:" + bAvoidCost 
					+ "\n-isAutoStartPos:" + isAutoStartPos 
					+ "\n-isAutoReroute:" + isAutoReroute);
		}
	}

	/**
	 * RoutingPlanCode decides success from the engine error code. On success the callback gets
	 * onRoutePlanResultSuccess. On failure it gets the code, and the map returns to the current
	 * position through UI_GoCurrent, which happens even with a null callback.
	 */
	static boolean doRoutePlanCallback(WrapInt errCode, NaviRouteResultCallback naviRouteResultCallback) {
		boolean bSuccess = false;
		RoutingPlanCode routePlanCode = new RoutingPlanCode(errCode);

		DebugHelper.debugLog(TAG, "doRoutePlanCallback,errorCode="+errCode.value);

		if (routePlanCode.isRouteSuccess())
		{
			if (naviRouteResultCallback != null) {
				naviRouteResultCallback.onRoutePlanResultSuccess();
			}
			
			bSuccess = true;
		}
		else
		{
			if (naviRouteResultCallback != null) {
				naviRouteResultCallback.onRoutePlanResultFail(routePlanCode);
			}
			
			EngineApi.UI_GoCurrent();
		}
		
		return bSuccess;
	}

	/**
	 * Re-plans after selecting only the route index, with no new plan options. The raw error code
	 * is returned for the caller to interpret, for example by wrapping it in RoutingPlanCode.
	 */
	public static WrapInt doReRoutePlan(int routeIdx, boolean autoReRoute, NaviRouteResultCallback naviRouteResultCallback)
	{
		EngineApi.UI_SetRpIdx(routeIdx);

		WrapInt errCode = new WrapInt();
		int gRouteSum = 0;
		
		EngineApi.UI_RoutePlan(isAutoStartPos(), autoReRoute, USE_FERRY, gRouteSum, errCode, CHECK_DISTANCE);
		
		return errCode;
	}

	/**
	 * Returns the negation of SYS_IsStartPos: automatic start is requested when the engine has no
	 * start position.
	 */
	public static boolean isAutoStartPos() {
		return !EngineApi.SYS_IsStartPos();
	}

	/**
	 * Adds a start only when targetManager has none and EngineApi.getIsActive() is zero or below.
	 * It uses the last saved location and rejects it if either coordinate is exactly 0, so a fix
	 * at latitude 0, longitude 127 is skipped too. naviTo checks for the name current_start_loc to
	 * treat this start as non-demo.
	 */
	public static void addStartPosIfNeed(Context context, TargetManager targetManager) {
		if (targetManager.getStartPosition() == null &&
			EngineApi.getIsActive() <= 0) {
			//add current position before routing 
			double lastLocationLat = SettingsManager.getLastLocationLat(context);
			double lastLocationLon = SettingsManager.getLastLocationLon(context);
			KwPosition curLatLon = KwPosition.createByLastCarPosition(lastLocationLat, lastLocationLon);
			if (curLatLon != null && curLatLon.getLat() != 0 && curLatLon.getLon() != 0) {
				TargetPoint startPoint = new TargetPoint(
						curLatLon, "current_start_loc");
				targetManager.setStartPosition(startPoint);
			}
		}
	}

	/**
	 * False only when the navigation manager has no destination while the simulation manager has
	 * one; every other combination gives true.
	 */
	private static boolean isAutoReRoute() {
		boolean isAutoReroute = (mNaviTargetMgr.getDestPosition() != null 
				|| mSimulatetargetMgr.getDestPosition() == null);
		return isAutoReroute;
	}

	/**
	 * Starts engine demo guidance, then resets the map screen's demo pause state.
	 */
	public static void guideDemo() {
		EngineApi.UI_GuideDemo();

		MapViewActivity.resetDemoPause();
	}

	/**
	 * Two lookups: the result's body index yields a POI body, and that body's kind index yields
	 * the kind info that is returned.
	 */
	public static NDB_KIND_INFO getKindInfoByNDBresult(NDB_RESULT ndbResult) {
		
		NDB_POI_BODY_INFO pinfo = new NDB_POI_BODY_INFO();
		NDB_KIND_INFO kinfo = new NDB_KIND_INFO();
		
		EngineApi.Search.NDB_Poi_GetBody(ndbResult.body_idx, pinfo);
		EngineApi.Search.NDB_Kind_GetInfo(pinfo.kind_idx, kinfo);
		
		return kinfo;
	}

	/**
	 * Removes guidance before cancelling the route, then resets all three stored route positions.
	 */
	public static void stopRouting() {
		EngineApi.RG_GuideRemoveAll();
		EngineApi.UI_RouteCancel(true);
		
		clearAllPos();
	}

	/**
	 * Resets positions 2, 1 and 0 in that order, always with the flag set to true.
	 */
	public static void clearAllPos() {
		boolean isDamoMode = true;
		EngineApi.SYS_ResetRPPos(2, isDamoMode);
		EngineApi.SYS_ResetRPPos(1, isDamoMode);
		EngineApi.SYS_ResetRPPos(0, isDamoMode);
	}

	public static void setRouteGuide_CurrentDisplayIndex(int currentIdx) {
		EngineApi.RG_SetIndex(currentIdx);
	}

	public static boolean isRouteGuideEnable() {
		return EngineApi.RG_IsAble();
	}

	public static TargetManager getSimulatetargetManager() {
		return mSimulatetargetMgr;
	}

	public static TargetManager getNaviTargetManger() {
		return mNaviTargetMgr;
	}
	
	/**
	 * isDemoMode treats a value of 1 as demo and isFreeMode treats 0 as free; any other value
	 * matches neither.
	 */
	public static int getGuideMode() {
		return EngineApi.ApiProxy_getInteger(10, 0);
	}
	
	public static boolean isDemoMode() {
		return getGuideMode() == 1;
	}
	
	public static boolean isFreeMode() {
		return getGuideMode() == 0;
	}
	
	/**
	 * Reuses outBitmap when given, otherwise creates an ARGB_8888 bitmap of width by height. The
	 * stride equals width, so pixels must be packed row after row, and the array must hold at
	 * least width*height values, for example 4800 for 80 by 60. A reused bitmap must be at least
	 * that large. With null data the bitmap is returned unchanged.
	 */
	public static Bitmap createEntryBitmap(Bitmap outBitmap, int[] intArrayData, int width, int height) {
		boolean createNewBitmap = (outBitmap == null) ? true : false;
		if (createNewBitmap)
			outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if (intArrayData != null) {
			int stride = width;
			outBitmap.setPixels(intArrayData, 0, stride, 0, 0, width, height);
		}
		
		return outBitmap;
	}
	
	public static int getExternalViewModeInNavi() {
		return EngineApi.ApiProxy_getInteger(18, 0);
	}
	
	public static int RG_GetCurrentIndex() {
		return EngineApi.RG_GetCurrentPart();
	}

	public static int getTotalDistance() {
		return EngineApi.ApiProxy_getInteger(17, 0);
	}
	
	public static int getPassDistance() {
		return EngineApi.RG_GetPastDist();
	}

	/**
	 * Length of the guide part numbered info.mPartNum.
	 */
	public static double getPartLength(EX_RG_GUIDE_INFO info) {
		return EngineApi.RG_GetPartLength(info.mPartNum);
		}

	public static int getRouteListCount() {
		return EngineApi.RG_GetPartNum(-1);
	}

	/**
	 * Fetches guide info for the current part and compares its road id with detourRoadId.
	 */
	public static boolean isDetourRoadIdSameWithCurrentPartRoadId(
			int detourRoadId) {

		int ipart = RG_GetCurrentIndex();
		RG_GUIDE_INFO info = new RG_GUIDE_INFO();
		EngineApi.RG_GetGuideInfo(ipart, info , false, true);
		
		return info.kwt_RoadId == detourRoadId;
	}

	/**
	 * Clears every position in the shared navigation target manager; the simulation manager is
	 * left untouched.
	 */
	public static void clearWhileTouchDown() {
		getNaviTargetManger().clearAllPosition();
	}
	
	/**
	 * Scales the screen density dpi by 0.39, so 480 dpi gives about 187.2.
	 */
	public static float getMetricsDpi(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		return (metrics.densityDpi * 0.39f);
	}
	
	public static String getEngineCallbackClassName()
	{
		// JNI class names use slashes, for example com/tortafen/ui/navi/MapViewActivity. This
		// works only while the class is top-level, because a nested class would need '$'.
		return MapViewActivity.class.getCanonicalName().replace(".", "/");
	}
	
	/**
	 * Hands the map activity class to the native engine in slash form, as built by
	 * getEngineCallbackClassName.
	 */
	public static void SetCallbackClass() {
		String naviActivityClassName = getEngineCallbackClassName();
		citus_api.SetCallbackClass(naviActivityClassName);
	}
	
	/**
	 * Returns true only when UI_IsInitOK gives a nonzero value; each caught error or exception
	 * leaves the result false.
	 */
	public static boolean isCitusUIInitOK() {
	
		boolean isInitOK = false;
		try {
			isInitOK = (EngineApi.UI_IsInitOK() != 0);
		} catch (ExceptionInInitializerError e ) {
			// engine library not available; treated as not initialized
		} catch (NoClassDefFoundError e) {
			// engine library not available; treated as not initialized
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isInitOK;
	}
	
	/**
	 * Helpers that move or zoom the engine map to a point without planning a route.
	 */
	public static class Map {
		
		/**
		 * Picks a resolution code from screen area. Up to 409,920 pixels (854 by 480) gives 1, up
		 * to 614,400 gives 4, up to 1,024,000 gives 2, and anything above gives 3. For example,
		 * 1080 by 1920 is 2,073,600 pixels, so the code is 3. From API 13 the size comes from
		 * getSize, and before that from getWidth and getHeight.
		 */
		public static int setResolution(Context context, Display display) {
			
			int resolution = -1;
			
			Point size = new Point();
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
				display.getSize(size);
			else {
				size.y = display.getHeight();
				size.x = display.getWidth();
			}
			
			int sizeXMultiplaySizeY = size.x * size.y;
			
			 
			if (sizeXMultiplaySizeY <= 854 * 480) 
				resolution = 1;
			else if (sizeXMultiplaySizeY <= 640 * 960) 
				resolution = 4;
			else if ( sizeXMultiplaySizeY <= 800 * 1280) 
				resolution = 2;
			else 
				resolution = 3;
			
			return resolution;
			
		}
		/**
		 * Uses the same thresholds as the Display overload on a precomputed area; 720 by 1280 is
		 * 921,600, so the code is 2.
		 */
		public static int setResolution(Context context, int sizeXMultiplaySizeY) {
			
			int resolution = -1;
			
			if (sizeXMultiplaySizeY <= 854 * 480) 
				resolution = 1;
			else if (sizeXMultiplaySizeY <= 640 * 960) 
				resolution = 4;
			else if ( sizeXMultiplaySizeY <= 800 * 1280) 
				resolution = 2;
			else 
				resolution = 3;
			
			return resolution;
			
		}
		
		/**
		 * Does nothing when the mix or its dbResult is null; name1 and name2 are joined without a
		 * separator.
		 */
		public static void moveToMapCenter(NDB_RESULT_MIX ndbResultMix) {
			
			if (ndbResultMix != null && ndbResultMix.dbResult != null) {
				
				NDB_RESULT ndbResult = ndbResultMix.dbResult;
				String targetName = ndbResult.name1 + ndbResult.name2;
				moveToMapCenter(ndbResult.x, ndbResult.y, targetName, ndbResult.roadid_and_se);
			}
		}
		 
		/**
		 * Converts the WGS84 position to engine map coordinates before centring.
		 */
		public static void moveToMapCenterByWGS84(KwPosition wgs84LatLon, String targetName, int road_id) {
			
			Point pointResult = CitusApi.convertWgs84LonLatToMap(wgs84LatLon);
			
			int projectX = pointResult.x;
			int projectY = pointResult.y; 
			
			moveToMapCenter(projectX, projectY, targetName, road_id);
		}

		public static void moveToMapCenter(int projectX, int projectY, String targetName, int road_id) {
			String address = "";
			MV_moveToMapCenter(projectX, projectY, targetName, address, road_id);
		}


		/**
		 * Same steps as setNaviToXY, then zooms the view to the point with MVR_SetZoom.
		 */
		private static void MV_moveToMapCenter(int citusX, int citusY, String targetName, String address, int road_id) {
			EngineApi.SYS_SetSearchPos(citusX, citusY, road_id, targetName, address);
			EngineApi.UI_SetMapMoveMode((byte)2, true, true);
			EngineApi.SYS_PauseMoveCenter();
			EngineApi.MVR_SetZoom(citusX, citusY);
		}

		public static void moveToSearchMapCenter(int citusX, int citusY) {
			MV_moveToSearchMap(citusX, citusY);
		}
		
		/**
		 * Sets no search position; it only changes move mode, pauses centring and zooms with
		 * MVS_SetZoom instead of MVR_SetZoom.
		 */
		private static void MV_moveToSearchMap(int citusX, int citusY) {
			EngineApi.UI_SetMapMoveMode((byte)2, true, true);
			EngineApi.SYS_PauseMoveCenter();
			EngineApi.MVS_SetZoom(citusX, citusY);
		}
	}

	
	/**
	 * Planning path that calls citus_api directly and takes vehicle, method and toll settings from
	 * the caller instead of from stored route options.
	 */
	public static class RemoteCaller {

		/**
		 * Always uses route index 0 and road id 0, sets the vehicle mark with style 0, and passes
		 * the same isAutoReroute value, true here, as both the auto start and the auto reroute
		 * argument. The targetName parameter is sent in place of the target point's own name.
		 */
		public static boolean naviTo(Context context, TargetPoint targetPoint, String targetName,
				int vehicleValueOfRouteOption, int routeMethodOfRouteOption,
				boolean bAvoidCost,  NaviRouteResultCallback naviRouteResultCallback) {

			String address = "";
			
			int citusX = targetPoint.getCitusX();
			int citusY = targetPoint.getCitusY();
			int road_id = 0;
			citus_api_setNaviToXY(citusX, citusY, targetName, address, road_id);

			POI_INFO info = new POI_INFO();
			boolean isUsingDemo = false;
			boolean isAutoReroute = false;

			isAutoReroute = !isUsingDemo;
			
			boolean bSearchPositionOk = citus_api.SYS_GetSearchPos(info);
			int bEndResult = citus_api.UI_CheckEndPos();

			int routeOptionIndex = 0;
			logNaviInfo2(bEndResult, bSearchPositionOk, isUsingDemo);

			citus_api_resetEndPositionIfOk(bSearchPositionOk);
			citus_api_setVehicleMark(vehicleValueOfRouteOption, 0);
			
			boolean bSuccess = citus_api_doRoutePlanBase(routeOptionIndex, new Vehicle(vehicleValueOfRouteOption), routeMethodOfRouteOption, bAvoidCost, isAutoReroute, isAutoReroute, naviRouteResultCallback);
			DebugHelper.debugLog(TAG, "-bSuccess:"+bSuccess);
			return bSuccess;
		}
		
		/**
		 * Sets the mark only when both arguments are non-negative and the vehicle data yields a
		 * mark index of 0 or more; otherwise nothing changes.
		 */
		public static void citus_api_setVehicleMark(int carType, int carStyleIdx) {
			if (carType >= 0 && carStyleIdx >= 0) {
				int vehicleMarkIndex = VehicleHelper.getVehicleData(new Vehicle(carType)).getMarkIndex();
				if (vehicleMarkIndex >= 0)
					citus_api.MV3D_SetVehicleMark(vehicleMarkIndex, carStyleIdx);
			}
		}

		private static void citus_api_setNaviToXY(int citusX, int citusY, String targetName, String address, int road_id) {
			citus_api.SYS_SetSearchPos(citusX, citusY, road_id, targetName, address);
			citus_api.UI_SetMapMoveMode((byte)2, true, true);
			citus_api.SYS_PauseMoveCenter();
			citus_api.MVR_SetZoom(citusX, citusY);
		}


		static void citus_api_resetEndPositionIfOk(boolean bSearchPositionOk) {
			if (bSearchPositionOk) {
				citus_api.RG_GuideRemoveAll();
				citus_api.UI_SetMapMoveMode((byte)2, true, true);
				citus_api.SYS_PauseMoveCenter();
				citus_api.UI_SetEndPos(false, false);
			}
		}

		/**
		 * Same steps and order as doRoutePlanBase but through citus_api; the outcome goes through
		 * the shared doRoutePlanCallback.
		 */
		static boolean citus_api_doRoutePlanBase(int routeIdx, Vehicle vehicle,
				int routeMethod, boolean bAvoidCost, boolean isAutoStartPos,
				boolean isAutoReroute, NaviRouteResultCallback naviRouteResultCallback) {
			int vehicleValue = VehicleHelper.getVehicleRoutingValue(vehicle);
			NaviEngine.logRoutePlan(routeIdx, vehicle, routeMethod, bAvoidCost,
					isAutoStartPos, isAutoReroute, vehicleValue);

			int gRouteSum = 0;
			boolean notAvoidCost = !bAvoidCost;
			WrapInt errCodeRef = new WrapInt();
			
			citus_api.UI_SetRpIdx(routeIdx);
			citus_api.UI_SetRoutePlanOption(routeIdx, vehicleValue, routeMethod, notAvoidCost, USE_FERRY);
			citus_api.UI_RoutePlan(isAutoStartPos, isAutoReroute, USE_FERRY, gRouteSum, errCodeRef, CHECK_DISTANCE);
			
			return NaviEngine.doRoutePlanCallback(errCodeRef, naviRouteResultCallback);
		}
	}
	
	/**
	 * Fills remain info from the engine and joins remaining time, remaining distance and arrival
	 * time with commas, in that order. Unlike the rest of the class, it is an instance method.
	 */
	public String getRemindTime() {
		RG_REMAIN_INFO remain_info = new RG_REMAIN_INFO();
		EngineApi.RG_GetRemainInfo(remain_info);
		String remaindTime = 	RemainInfo.getRemainTime(remain_info) + "," +
				RemainInfo.getRemainDistance(remain_info) + "," +
				RemainInfo.getArrivelTime(remain_info);
		
		return remaindTime;
		
	}
}
