/*
 * Exposes the navigation engine to other processes through one lazily built AIDL stub. Most stub
 * methods forward to static helpers of this class, to the citus_api native calls, to
 * SettingsManager, or to AutoKingHelper page launchers. Guidance state lives in static fields:
 * isRouteGuideGroupRunning sets the routing flag that the remaining-time and remaining-distance
 * getters read, and getRouteGuideFirstItem caches the last guide item it built. Locations pushed
 * through GPS_Android_SetInfo are kept so MM_GetResult can report zero speed when the car stands
 * still. Route planning runs on a background thread and reports back through the caller's
 * RoutePlanCallBack, while the nested Search class drives the engine search database in a fixed
 * open, reset, filter, start, read sequence.
 */
package com.tortafen.service;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.os.RemoteException;

import com.tortafen.R;
import com.tortafen.model.RouteItem;
import com.tortafen.model.TargetPoint;
import com.tortafen.model.navi.EX_RG_GUIDE_INFO;
import com.tortafen.model.navi.RemainInfo;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.NaviRouteResultCallback;
import com.tortafen.navi.RoutingPathHelper;
import com.tortafen.navi.RoutingPlanCode;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.settings.HomeOrOffice;
import com.tortafen.utility.AutoKingHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.navi.CalculateDriveDistanceManager;
import com.velvalia.asr.AsrResult;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.citus.engine.ApiProxy;
import kr.co.citus.engine.citus_api;
import kr.co.citus.engine.struct.IPOINT;
import kr.co.citus.engine.struct.MAP_MATCH_RESULT_INFO;
import kr.co.citus.engine.struct.NDB_KIND_INFO;
import kr.co.citus.engine.struct.NDB_RESULT;
import kr.co.citus.engine.struct.NDB_RESULT_LIST;
import kr.co.citus.engine.struct.RG_GUIDE_INFO;
import kr.co.citus.engine.struct.RG_REMAIN_INFO;
import kr.co.citus.engine.struct.ROUTE_ITEM;
import kr.co.citus.engine.wrap.WrapDouble;
import kr.co.citus.engine.wrap.WrapInt;
import kr.co.citus.engine.wrap.WrapString;

public class NavikingA5i3DPlusEngineBinder {

	/**
	 * Built on the first getInstance call and returned by every later call; hasInstance reports
	 * whether it exists yet.
	 */
	private static NaviKingA5i3DPlusEngineAidl.Stub mBinderSingleton;
	/**
	 * Assigned only when the stub is first built, so a service passed to a later getInstance call
	 * is ignored; the stub's methods use the service captured at that first call.
	 */
	public static EngineService mEngineService;
	
	/**
	 * Last item built by getRouteGuideFirstItem, reused while the current guide still targets the
	 * same part index; cleared when the guide query in isRouteGuideGroupRunning returns 0.
	 */
	static RouteItem mRouteGuideFirstItem = null;
	/**
	 * True only when the most recent RG_GetCurrentGuide call in isRouteGuideGroupRunning returned
	 * -1; isRouting and the remaining-info getters read it.
	 */
	static boolean mIsRouting = false;
	/**
	 * Route list the stub hands to getRouteGuideFirstItem.
	 */
	static List<RouteItem> mStorageRouteList;
	/**
	 * Latest non-null location received through GPS_Android_SetInfo, read by isCarSpeedZero.
	 */
	static Location mLastLocation;
	
	/**
	 * Builds the stub on the first call and returns that same instance afterwards, whatever
	 * service is passed.
	 */
	protected static NaviKingA5i3DPlusEngineAidl.Stub getInstance(
			final EngineService engineService) {
		if (mBinderSingleton == null) {
			NavikingA5i3DPlusEngineBinder.mEngineService = engineService;
			NavikingA5i3DPlusEngineBinder.mBinderSingleton = new NaviKingA5i3DPlusEngineAidl.Stub() {

				// Kills the app process recorded by the engine service and then clears the record;
				// a recorded id of -1 means there is nothing to kill.
				@Override
				public void stopApp() {
					int pid = engineService.getAppProcessId();
					if (engineService.getAppProcessId() != -1) {
						// force kill the app process only
						android.os.Process.killProcess(pid);
						engineService.clearAppProcessId();
					}
				}

				@Override
				public void clearHandler() throws RemoteException {
					EngineTimer.clearHandlerTimer();
				}

				// The engine is initialised with the screen metrics first; then the handler is
				// installed, and the timer task and timer are created in that order.
				@Override
				public void initSetTimerHandler(final int _ScreenWidth,
						final int _ScreenHeight, final int _ScreenResolution,
						final float _MetricDensity, final EngineUpdateTimerCallback handler)
						throws RemoteException {
					engineService.init(_ScreenWidth, _ScreenHeight,
							_ScreenResolution, _MetricDensity);
					EngineTimer.setTimerHandler(handler);
					EngineTimer.createTimerTask();
					EngineTimer.createTimer();

				}

				@Override
				public boolean isTimerHandlerNotNull() {
					return EngineTimer.isTimerHandlerNotNull();
				}

				// Throws RemoteException when the engine is not initialised, so no caller gets an
				// unfilled struct. After the native call fills the struct, its speed is
				// overwritten with 0 when isCarSpeedZero holds: a last GPS speed of 0 with an
				// active GPS engine yields speed 0 whatever the matcher reported.
				@Override
				public void MM_GetResult(
						MAP_MATCH_RESULT_INFO pMapMatchResultInfo)
						throws RemoteException {

					if (!engineService.isInit())
						throw new RemoteException();

					citus_api.MM_GetResult(pMapMatchResultInfo);

					if (isCarSpeedZero())
						pMapMatchResultInfo.speed = 0;
				}

				// Null locations are dropped. Each non-null location is remembered for
				// isCarSpeedZero, but it reaches the engine service only while the navigation UI
				// task is not running.
				@Override
				public void GPS_Android_SetInfo(Location location)
						throws RemoteException {
					if (null != location) {
						setLastLocation(location);
						// Not updated here while the navi UI task is running
						if (!AutoKingHelper.isNaviUiTaskRunning(engineService
								.getApplicationContext()))
							engineService.setGpsAndroidInfo(location);
					}
				}

				// Returns true as soon as the planning thread starts; the planning outcome arrives
				// later through routePlanCallBack.
				@Override
				public boolean naviToByCar(String goalName, float lat,
						float lon, int routeMethodOption,
						boolean bAvoidCost,
						WrapString errorReasonOut,
						RoutePlanCallBack routePlanCallBack)
						throws RemoteException {
					return NavikingA5i3DPlusEngineBinder.naviToByCar(engineService
							.getApplicationContext(), goalName, lat, lon,
							routeMethodOption, bAvoidCost,
							errorReasonOut, routePlanCallBack);
				}

				@Override
				public String getRemainingTime() throws RemoteException {
					return NavikingA5i3DPlusEngineBinder
							.getRemainingTime(engineService
									.getApplicationContext());
				}

				@Override
				public String getRemainingDistance() throws RemoteException {
					return NavikingA5i3DPlusEngineBinder
							.getRemainingDistance(engineService
									.getApplicationContext());
				}

				@Override
				public String getArrivalTime() throws RemoteException {
					return NavikingA5i3DPlusEngineBinder
							.getArrivalTime(engineService
									.getApplicationContext());
				}

				// Fixed option codes are returned here: 0 for best path, 1 for shorter path, and 4
				// and 5 for the NH1First and NH2First options. naviToByVehicleIndex replaces any
				// of them with 0 when cost avoidance is requested.
				@Override
				public int getRouteMethodOptionBestPath()
						throws RemoteException {
					return 0;
				}

				@Override
				public int getRouteMethodOptionShorterPath()
						throws RemoteException {
					return 1;
				}

				@Override
				public int getRouteMethodOptionNH1First()
						throws RemoteException {
					return 4;
				}

				@Override
				public int getRouteMethodOptionNH2First()
						throws RemoteException {
					return 5;
				}

				@Override
				public int getCameraSpeedLimit() throws RemoteException {
					return NavikingA5i3DPlusEngineBinder.getCameraSpeedLimit();
				}

				@Override
				public int getCameraType() throws RemoteException {
					return NavikingA5i3DPlusEngineBinder.getCameraType();
				}

				@Override
				public double getCameraDist(WrapString _RightNow)
						throws RemoteException {
					return NavikingA5i3DPlusEngineBinder.getCameraDist();
				}

				@Override
				public byte[] getCameraWav(boolean bMonopolyTrack)
						throws RemoteException {
					return null;
				}

				@Override
				public boolean getPlayEndSound() throws RemoteException {
					return false;
				}

				@Override
				public int getRoadID() throws RemoteException {
					return 0;
				}

				@Override
				public int getRoadSpeedLimit() throws RemoteException {
					return NavikingA5i3DPlusEngineBinder.getRoadSpeedLimit();
				}

				@Override
				public String getRoadName() throws RemoteException {
					return NavikingA5i3DPlusEngineBinder.getRoadName();
				}

				@Override
				public int getCityTownNameCode(WrapString oName)
						throws RemoteException {
					return NavikingA5i3DPlusEngineBinder
							.getCityTownNameCode(oName);
				}

				@Override
				public byte[] getSound(int index, boolean bMonopolyTrack)
						throws RemoteException {
					return null;
				}

				@Override
				public int getCurrentCarSpeed() throws RemoteException {
					return NavikingA5i3DPlusEngineBinder.getCurrentCarSpeed();
				}

				@Override
				public boolean hasGpsSignal() throws RemoteException {
					return NavikingA5i3DPlusEngineBinder.hasGpsSignal();
				}

				@Override
				public boolean hasSpeedCamera() throws RemoteException {
					return NavikingA5i3DPlusEngineBinder.hasSpeedCamera();
				}

				@Override
				public int getGpsAzimuth() {
					return NavikingA5i3DPlusEngineBinder.getGpsAzimuth();
				}

				// Converts engine map coordinates to WGS84, writing the results into the lat and
				// lon wrappers.
				@Override
				public void PROJ_MAPtoWGS84(int citusX, int citusY,
						WrapDouble lat, WrapDouble lon) throws RemoteException {
					citus_api.PROJ_MAPtoWGS84(citusX, citusY, lat, lon);
				}

				@Override
				public boolean navi(float lat, float lon)
						throws RemoteException {
					return false;
				}

				@Override
				public void sendNavikingA5iCallback() throws RemoteException {
					engineService.callCommandCallback();
				}

				@Override
				public boolean hasInit() throws RemoteException {
					return engineService.isInit();
				}

				@Override
				public void setNowTimeProcDown() throws RemoteException {
					EngineTimer.setIsNowTimeProc(false);
				}

				@Override
				public void openTransitPage(String backPackageName,
						String backActivityName) throws RemoteException {
					AutoKingHelper.openNaviKingUIPage(engineService
							.getApplicationContext(), "AroundTransit",
							backPackageName,
							backActivityName);
				}

				@Override
				public int getWgs84LonLatToMapX(double wgs84Lon,
						double wgs84Lat) {
					return Search.convertWgs84LonLatToMapX(wgs84Lon, wgs84Lat);
				}

				@Override
				public int getWgs84LonLatToMapY(double wgs84Lon,
						double wgs84Lat) {
					return Search.convertWgs84LonLatToMapY(wgs84Lon, wgs84Lat);
				}

				@Override
				public void openFavPage(String backPackageName, String backActivityName)
						throws RemoteException {
					AutoKingHelper.openNaviKingUIPage(engineService
							.getApplicationContext(), "Favorite",
							backPackageName, backActivityName);
				}

				@Override
				public void openFuelStationPage(String backPackageName, String backActivityName)
						throws RemoteException {
					AutoKingHelper.openNaviKingUIPage(engineService
							.getApplicationContext(), "AroundFuel",
							backPackageName, backActivityName);
				}

				// Parses the speech recognition XML, lets a new VR helper act on it by list type,
				// and copies the helper's results into a parcelable list. A fresh helper is
				// created per call, so results never carry over between calls.
				@Override
				public NDB_RESULT_LIST getNdbResultList(String speechAsrXml)
						throws RemoteException {
					NDB_RESULT_LIST ndbResultList = new NDB_RESULT_LIST();
					NaviKingA5i3DPlusEngineVRHelper helper = new NaviKingA5i3DPlusEngineVRHelper(); 
					

					AsrResult asrResult = new AsrResult(speechAsrXml);
					helper.executeActionByListType(asrResult);
					ndbResultList.setArrayList(helper.getResults());

					return ndbResultList;
				}

				// Only the first recognised result string is returned.
				@Override
				public String getAsrParseResult(String speechAsrXml)
						throws RemoteException {
					AsrResult asrResult = new AsrResult(speechAsrXml);
					return asrResult.getResult()[0];
				}

				@Override
				public void openFoodPage(String backPackageName,
						String backActivityName) throws RemoteException {
					AutoKingHelper.openNaviKingUIPage(engineService
							.getApplicationContext(), "AroundFood",
							backPackageName, backActivityName);
				}

				@Override
				public void openAroundPage(String backPackageName,
						String backActivityName) throws RemoteException {
					AutoKingHelper.openNaviKingUIPage(engineService
							.getApplicationContext(), "AroundQuick",
							backPackageName, backActivityName); 
				}

				@Override
				public void openParkPage(String backPackageName,
						String backActivityName) throws RemoteException {
					AutoKingHelper.openNaviKingUIPage(engineService
							.getApplicationContext(), "AroundPark",
							backPackageName, backActivityName);
				}

				@Override
				public void openToiletPage(String backPackageName,
						String backActivityName) throws RemoteException {
					AutoKingHelper.openNaviKingUIPage(engineService
							.getApplicationContext(), "Toilet",
							backPackageName, backActivityName);
				}

				@Override
				public void openHistoryPage(String backPackageName,
						String backActivityName) throws RemoteException {
					AutoKingHelper.openNaviKingUIPage(engineService
							.getApplicationContext(), "History",
							backPackageName, backActivityName);
				}

				@Override
				public void openCarWashPage(String backPackageName,
						String backActivityName) throws RemoteException {
					AutoKingHelper.openNaviKingUIPage(engineService
							.getApplicationContext(), "CarWash",
							backPackageName, backActivityName);
				}

				@Override
				public boolean isRouteGuideGroupRunning()
						throws RemoteException {
					return NavikingA5i3DPlusEngineBinder
							.isRouteGuideGroupRunning();
				}

				@Override
				public boolean isRouting() throws RemoteException {
					return NavikingA5i3DPlusEngineBinder.isRouting();
				}

				@Override
				public ROUTE_ITEM getRouteGuideFirstItem()
						throws RemoteException {
					return NavikingA5i3DPlusEngineBinder.getRouteGuideFirstItem(mStorageRouteList);
				}

				// Returns false when the recognition result has no action; otherwise it checks the
				// first result string with isMatchNaviKeyword.
				@Override
				public boolean isNaviCmd(String speechAsrXml)
						throws RemoteException {
					AsrResult asrResult = new AsrResult(speechAsrXml);
					
					if (asrResult.getAction() == null)
						return false;
					
					return Search.isMatchNaviKeyword(asrResult.getResult()[0]);
				}

				@Override
				public int RG_GetPastDist() throws RemoteException {
					return citus_api.RG_GetPastDist();
				}

				// Falls back to the stored address when the home entry's name is empty;
				// getSettingsCompany does the same with the office entry.
				@Override
				public String getSettingsHome() throws RemoteException {
					HomeOrOffice hooItem = SettingsManager.getHomeInfo(engineService
							.getApplicationContext());
					if (hooItem.name.length() == 0)
						return hooItem.addr;
					else
						return hooItem.name;
				}
				
				@Override
				public String getSettingsCompany(){
					HomeOrOffice hooItem = SettingsManager.getOfficeInfo(engineService
							.getApplicationContext());
					if (hooItem.name.length() == 0)
						return hooItem.addr;
					else
						return hooItem.name;
				}

				// Delegates to the map's setResolution and returns whatever value it yields.
				@Override
				public int getResolution(int _resolution)
						throws RemoteException {
					return NaviEngine.Map.setResolution(engineService.getApplicationContext(), _resolution);
				}

				// A value of 0 opens the home settings page and 1 opens the company page; any
				// other value opens nothing.
				@Override
				public void openSettingsHomeOrCompanyPage(int whichPage) {
					if(whichPage == 0)
						AutoKingHelper.openNaviKingUIPage(engineService.getApplicationContext(), "NaviSettingHome");
					else if(whichPage == 1)
						AutoKingHelper.openNaviKingUIPage(engineService.getApplicationContext(), "NaviSettingCompany");
				}

				// Each call projects the map point again; getTargetLon repeats the same projection
				// to read the other component.
				@Override
				public double getTargetLat(int citusX, int citusY) throws RemoteException {
					return CitusApi.PROJ_MaptoWGS84(citusX, citusY).getLat();
				}

				@Override
				public double getTargetLon(int citusX, int citusY) throws RemoteException {
					return CitusApi.PROJ_MaptoWGS84(citusX, citusY).getLon();
				}

				@Override
				public void stopEngineService() throws RemoteException {
				}

				@Override
				public boolean setCalculatorDriveDistance(
						boolean isCalculateDriveDistance) throws RemoteException {
					return NavikingA5i3DPlusEngineBinder.setCalculatorDriveDistance(engineService
							.getApplicationContext(), isCalculateDriveDistance);
				}

				@Override
				public String getAccumulatedMeter() throws RemoteException {
					return NavikingA5i3DPlusEngineBinder.getAccumulatedMeter(engineService
							.getApplicationContext());
				}

				@Override
				public boolean cleanAccumulatedMeter() throws RemoteException {
					return NavikingA5i3DPlusEngineBinder.cleanAccumulatedMeter(engineService
							.getApplicationContext());
				}

				@Override
				public void openTowingFieldPage(String backPackageName, String backActivityName) throws RemoteException {
					AutoKingHelper.openNaviKingUIPage(engineService
							.getApplicationContext(), "TowingField",
							backPackageName, backActivityName);
				}

				// Counts the backed-up route targets: 0 with no destination, 1 with only a
				// destination, and 2 with both destination and midpoint. A midpoint stored without
				// a destination still gives 0, because the midpoint is only counted inside the
				// destination check.
				@Override
				public int getTargetStatus() {
					int targetCount = 0;
					TargetPoint targetPointDest, targetPointMid;
					targetPointMid = SettingsManager
							.getTargetBackupMid(engineService.getApplicationContext());
					targetPointDest = SettingsManager
							.getTargetBackupDest(engineService.getApplicationContext());
					if (null != targetPointDest){
						targetCount ++;
						if (null != targetPointMid)
							targetCount ++;
					}
					return targetCount;
				}

				// True only when the coordinates exactly equal those of the backed-up midpoint or
				// destination; either of these may be absent.
				@Override
				public boolean isGoalAlreadyExist(int citusX, int citusY) {
					TargetPoint targetPointDest, targetPointMid;
					targetPointMid = SettingsManager
							.getTargetBackupMid(engineService.getApplicationContext());
					targetPointDest = SettingsManager
							.getTargetBackupDest(engineService.getApplicationContext());
					if ((null != targetPointMid && targetPointMid.getCitusX() == citusX && targetPointMid.getCitusY() == citusY) 
							|| (null != targetPointDest && targetPointDest.getCitusX() == citusX && targetPointDest.getCitusY() == citusY))
						return true;
					else
						return false;
				}

				// Reads the stored home entry on every call and projects its map coordinates to
				// WGS84; the company getters below follow the same pattern with the office entry.
				@Override
				public double getSettingsHomeLat() {
					HomeOrOffice hooItem = SettingsManager.getHomeInfo(engineService
							.getApplicationContext());
					return CitusApi.PROJ_MaptoWGS84(hooItem.citusX, hooItem.citusY).getLat();
				}

				@Override
				public double getSettingsHomeLon() {
					HomeOrOffice hooItem = SettingsManager.getHomeInfo(engineService
							.getApplicationContext());
					return CitusApi.PROJ_MaptoWGS84(hooItem.citusX, hooItem.citusY).getLon();
				}

				@Override
				public int getSettingsHomeRoadId() {
					HomeOrOffice hooItem = SettingsManager.getHomeInfo(engineService
							.getApplicationContext());
					return hooItem.roadId;
				}

				@Override
				public double getSettingsCompanyLat() {
					HomeOrOffice hooItem = SettingsManager.getOfficeInfo(engineService
							.getApplicationContext());
					return CitusApi.PROJ_MaptoWGS84(hooItem.citusX, hooItem.citusY).getLat();
				}

				@Override
				public double getSettingsCompanyLon() {
					HomeOrOffice hooItem = SettingsManager.getOfficeInfo(engineService
							.getApplicationContext());
					return CitusApi.PROJ_MaptoWGS84(hooItem.citusX, hooItem.citusY).getLon();
				}

				@Override
				public int getSettingsCompanyRoadId() {
					HomeOrOffice hooItem = SettingsManager.getOfficeInfo(engineService
							.getApplicationContext());
					return hooItem.roadId;
				}

				@Override
				public String getRegionName(int citusX, int citusY) {
					return Search.RegionFilter.getRegionNameByMapXY(citusX, citusY);
				}

				@Override
				public int getCalDistance(double wgs84SourceLon,
						double wgs84SourceLat, double wgs84TargetLon,
						double wgs84TargetLat) {
					return Search.calcDistanceByCitusXY(wgs84SourceLon, wgs84SourceLat, wgs84TargetLon, wgs84TargetLat);
				}

				// Hands the target and its status value to the map view page; no route is planned
				// here.
				@Override
				public void naviToTarget(double lat, double lon, int roadId,
						String name, int status) {
					AutoKingHelper.openMapViewUIPage(engineService.getApplicationContext(), lat, lon, roadId, name, status);
				}

				@Override
				public void openCarDealersPage(String backPackageName,
						String backActivityName) throws RemoteException {
					AutoKingHelper.openNaviKingUIPage(engineService
							.getApplicationContext(), "CarDealers",
							backPackageName,
							backActivityName);
					
				}

				@Override
				public boolean isMapDirExist() throws RemoteException {
					return AutoKingHelper.isMapDirExist(engineService.getApplicationContext());
				}

				@Override
				public void setTempMute(boolean bTempMute)
						throws RemoteException {
					EngineSoundHelper.SoundApi.setTempMute(bTempMute);
				}

				@Override
				public void openMaintancePage(String backPackageName,
						String backActivityName, String brandName) throws RemoteException {
					AutoKingHelper.openNaviKingUIPage(engineService
							.getApplicationContext(), "Maintance",
							brandName, backPackageName,
						    backActivityName);
				}
				
				@Override
				public boolean isMapViewInForeground() {
					return engineService.isMapViewInForeground();
				}
			};
		}
		return NavikingA5i3DPlusEngineBinder.mBinderSingleton;
	}
	
	/**
	 * Reads a float from the engine proxy by numeric key and truncates it toward zero, so 87.9
	 * becomes 87.
	 */
	protected static int getGpsAzimuth(){
		return (int) ApiProxy.getFloat(3, 0.0F);
	}

	/**
	 * True only for a positive displayed camera distance; a distance of 0 or below counts as no
	 * camera.
	 */
	protected static boolean hasSpeedCamera() throws RemoteException {
		if (NavikingA5i3DPlusEngineBinder.getCameraDist() > 0)
			return true;
		else {
			return false;
		}
	}

	/**
	 * Any positive activity value from EngineTimer counts as a GPS signal; 0 or below counts as
	 * none.
	 */
	protected static boolean hasGpsSignal(){
		int gpsEngineStatus = EngineTimer.getIsActive();
		if (gpsEngineStatus > 0)
			return true;
		else
			return false;
	}

	protected static int getCurrentCarSpeed()  {
		return ApiProxy.getInteger(4, 0);
	}

	/**
	 * Looks up the administrative name at the current car position, filling oName and returning
	 * the engine's result code.
	 */
	protected static int getCityTownNameCode(WrapString oName)  {
		IPOINT carPos = citus_api.SYS_GetCarPos();
		return citus_api.ADMIN_GetName(
				carPos.x,
				carPos.y, oName);
	}

	/**
	 * The text starts with a string read from the engine proxy. The house number is appended only
	 * when the house-number query returns a positive value; otherwise the proxy string is returned
	 * alone.
	 */
	protected static String getRoadName()  {
		StringBuilder builder = new StringBuilder("");
		WrapString _hn = new WrapString();
		WrapString _RoadName = new WrapString();
		int _Ret = citus_api.SYS_GetHouseNumber_CurrMMPos(_RoadName, _hn);
		builder = builder.append(ApiProxy.getString(2, ""));
		if (_Ret > 0) {
			builder = builder.append(_hn.value);
		}
		return builder.toString();
	}

	protected static boolean hasInstance() {
		return (null != mBinderSingleton);
	}
	
	/**
	 * Wraps the target and runs the engine's naviTo on a new thread, so this method returns before
	 * planning finishes. Success and failure are forwarded to routePlanCallBack when it is not
	 * null, a failure carrying the engine's error code. A RemoteException raised while calling
	 * back is only printed.
	 */
	protected static void naviToByVehicleIndex(final Context context,
			final String goalName, final float lat,
			final float lon, final int vehicleIndexOfRouteOption,
			final int routeMethodOption,
			final boolean bAvoidCost,
			final RoutePlanCallBack routePlanCallBack) {

		final TargetPoint targetPoint = new TargetPoint(lat, lon, goalName);
		
		// When bAvoidCost is set, the chosen option becomes 0, the same value
		// getRouteMethodOptionBestPath reports.
		int routeMethodOptionInner = routeMethodOption;
		
		if (bAvoidCost) {
			// force the best path when avoiding cost
			routeMethodOptionInner = 0;
		}
		
		// Copied into a final local so the anonymous Runnable can capture it.
		final int routeMethodOptionInner2 = routeMethodOptionInner;
		Thread externelNavToThread = new Thread(new Runnable() {
			@Override
			public void run() {
				NaviEngine.RemoteCaller.naviTo(context, targetPoint, goalName,
						vehicleIndexOfRouteOption, 
						routeMethodOptionInner2, bAvoidCost,
						new NaviRouteResultCallback() {

					@Override
					public void onRoutePlanResultSuccess() {
						try {
							if (routePlanCallBack != null) {
								routePlanCallBack
										.onRoutePlanResultSuccess();
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRoutePlanResultFail(
							RoutingPlanCode routingPlanCode) {
							try {
								if (routePlanCallBack != null) {
									routePlanCallBack.onRoutePlanResultFail(routingPlanCode.getErrorCode());
								}
							} catch (RemoteException e) {
								e.printStackTrace();
							}
					}
					
				});
			}
		});
		externelNavToThread.start();

	}

	/**
	 * Uses vehicle index 0 for car routing. It returns true once the planning thread has started,
	 * not once a route exists.
	 */
	protected static boolean naviToByCar(Context context, String goalName,
			float lat, float lon, int routeMethodOption,
			boolean bAvoidCost, WrapString errorReasonOut,
			RoutePlanCallBack routePlanCallBack) throws RemoteException {
		naviToByVehicleIndex(context, goalName, lat, lon,
				0, routeMethodOption,
				bAvoidCost, routePlanCallBack);
		return true;
	}

	/**
	 * Follows the same flow as naviToByCar, but with vehicle index 2 and cost avoidance always
	 * off.
	 */
	protected static boolean naviToByMoto(Context context, String goalName,
			float lat, float lon, int routeMethodOption,
			WrapString errorReasonOut, RoutePlanCallBack routePlanCallBack) throws RemoteException {
		naviToByVehicleIndex(context, goalName, lat, lon,
				2, routeMethodOption,
				false, routePlanCallBack);
		return true;
	}
	
	/**
	 * Returns an empty string while the routing flag is on, so it is only as fresh as the last
	 * isRouteGuideGroupRunning call. A NullPointerException while reading the remaining info
	 * yields "Error".
	 */
	protected static String getRemainingTime(Context context)
			throws RemoteException {
		String result = "";
		try {
			if (mIsRouting) {
				result = "";
				return result;
			}
			RG_REMAIN_INFO remain_info = new RG_REMAIN_INFO();
			citus_api.RG_GetRemainInfo(remain_info);
			result = RemainInfo.getRemainTime(remain_info);
		} catch (NullPointerException e) {
			e.printStackTrace();
			result = "Error";
		}
		return result;
	}

	/**
	 * Same as getRemainingTime, except that while routing it returns a fixed in-progress text
	 * instead of an empty string.
	 */
	protected static String getRemainingDistance(Context context)
			throws RemoteException {
		String result = "";
		try {
			if (mIsRouting) {
				result = "路徑規劃中...";
				return result;
			}
			RG_REMAIN_INFO remain_info = new RG_REMAIN_INFO();
			citus_api.RG_GetRemainInfo(remain_info);
			result = RemainInfo.getRemainDistance(remain_info) ;
		} catch (NullPointerException e) {
			e.printStackTrace();
			result = "Error";
		}
		return result;

	}

	/**
	 * Unlike the two getters above, it ignores the routing flag and always queries the engine.
	 */
	protected static String getArrivalTime(Context context)
			throws RemoteException {
		String result = "";
		try {
			RG_REMAIN_INFO remain_info = new RG_REMAIN_INFO();
			citus_api.RG_GetRemainInfo(remain_info);
			result = RemainInfo.getArrivelTime(remain_info);
		} catch (NullPointerException e) {
			e.printStackTrace();
			result = "Error";
		}
		return result;
		
	}
	
	protected static String getAccumulatedMeter(Context context)
			throws RemoteException {
		return CalculateDriveDistanceManager.getAccumulatedMeterString();
	}
	
	/**
	 * Starts or stops distance accumulation and always reports true.
	 */
	protected static boolean setCalculatorDriveDistance(Context context,
			boolean isCalculateDriveDistance) throws RemoteException {
		
		if(isCalculateDriveDistance)
			CalculateDriveDistanceManager.startCalculateAccumulatedMeter();
		else 
			CalculateDriveDistanceManager.stopCalculateAccumulatedMeter();
		
		return true;
	}
	
	/**
	 * Resets the accumulated distance and always reports true.
	 */
	protected static boolean cleanAccumulatedMeter(Context context)
			throws RemoteException {
		
		CalculateDriveDistanceManager.cleanAccumulatedMeter();
		return true;
		
	}
	
	protected static int getRoadSpeedLimit() {
		return citus_api.MM_GetCurrentRoadSpeed();
	}

	protected static int getCameraSpeedLimit() throws RemoteException {
		return citus_api.UI_GetDisplayCPF_Limit();
	}

	protected static int getCameraType() throws RemoteException {
		return citus_api.UI_GetDisplayCPF_Type();
	}

	protected static int getCameraDist() throws RemoteException {
		return citus_api.UI_GetDisplayCPF_Dist();
	}
	
	/**
	 * Any nonzero guide result counts as running. A result of 0 also drops the cached first guide
	 * item, and -1 marks the engine as still routing. So -1 returns true with mIsRouting true,
	 * while 1 returns true with mIsRouting false.
	 */
	protected static boolean isRouteGuideGroupRunning() throws RemoteException {
		boolean result = false;
		RG_GUIDE_INFO guideInfo = new RG_GUIDE_INFO();
		int errorCode = citus_api.RG_GetCurrentGuide(guideInfo);

		if (errorCode == 0) {
			mRouteGuideFirstItem = null;
			result = false;
		} else {
			result = true;
		}
		
		if(errorCode == -1)
			mIsRouting = true;
		else
			mIsRouting = false;

		return result;
	}

	protected static boolean isRouting() throws RemoteException {
		return mIsRouting;
	}

	/**
	 * Builds the next guide item only when RG_GetCurrentGuide returns 1; any other result returns
	 * null and clears the cache.
	 */
	protected static RouteItem getRouteGuideFirstItem(List<RouteItem> storageRouteList) throws RemoteException {
		
		RouteItem targetItem = null;
		
		try {
			RG_GUIDE_INFO currentGuide = new RG_GUIDE_INFO();
			RG_GUIDE_INFO nextMmGuide = new RG_GUIDE_INFO();
			
			int guideResult = citus_api.RG_GetCurrentGuide(currentGuide);
			// While the target part stays the same, the cached item is returned unchanged,
			// including the distance stored when it was built.
			if(guideResult == 1){
				// same part index as the cached item, reuse it
				if (null != mRouteGuideFirstItem
						&& mRouteGuideFirstItem.getPartIdx() == currentGuide.targIdx) {
					targetItem = mRouteGuideFirstItem;
					return targetItem;
				}
				
				targetItem = new RouteItem();
				String imageName = RoutingPathHelper.getTurnResNameInNaviMapCode(
						currentGuide.snd_info_code, currentGuide.snd_dir_code);
				targetItem.setTurnResName(imageName);
				targetItem.setPartIdx(currentGuide.targIdx);
				
				// Distance to the target part, clamped at 0 by getDistanceOfCurrentToRoadIndex.
				int distOfCurrentToRoadIndex = getDistanceOfCurrentToRoadIndex(currentGuide.targIdx);
				// The name is preset to empty before the guide of the part before the target is
				// fetched; a target index of 3 reads part 2.
				nextMmGuide.rname = "";
				targetItem.setRoadId(currentGuide.kwt_RoadId);
				
				if (currentGuide.targIdx >= 0)
					citus_api.RG_GetGuideInfo(currentGuide.targIdx - 1,
							nextMmGuide, false, true);
				
				targetItem.setRoadNameByGuideInfo(currentGuide.snd_info_code, nextMmGuide);

				targetItem.setX(currentGuide.targX);
				targetItem.setY(currentGuide.targY);

				targetItem.setDistance(distOfCurrentToRoadIndex);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		
		// Reached for a newly built item or for null, so the cache follows the latest build; the
		// early reuse return above leaves the cache as it was.
		mRouteGuideFirstItem = targetItem;
		return targetItem;
	}

	/**
	 * Walks the guide parts from the last index down to 0 and returns route items in that
	 * descending order. Each fetched part is also wrapped as an EX_RG_GUIDE_INFO in snap. Each
	 * item records, through setRawRange, the span of snap indices from just after the previous
	 * item up to its own raw entry.
	 */
	protected static ArrayList<RouteItem> getStorageRouteList() {
		
		int routeIndex = citus_api.RG_GetPartNum(-1);

		ArrayList<RouteItem> tempSnap = new ArrayList<RouteItem>();
		ArrayList<EX_RG_GUIDE_INFO> snap = new ArrayList<EX_RG_GUIDE_INFO>();
		
		synchronized (tempSnap) {
			synchronized (snap) {
				RG_GUIDE_INFO guideInfo = new RG_GUIDE_INFO();
				RG_GUIDE_INFO nextMmGuide = new RG_GUIDE_INFO();
				int startRaw = 0;
				for (int i = routeIndex - 1; i >= 0; i--) {
					boolean isContainInfo = citus_api.RG_GetGuideInfo(i, guideInfo,
							true, true);
					// Parts without guide info are skipped entirely and take no slot in snap.
					if (isContainInfo == false)
						continue;
					
					EX_RG_GUIDE_INFO fetchRawGuideInfo = EX_RG_GUIDE_INFO
							.createBy(guideInfo);
					RouteItem loadRouteItem = new RouteItem();
					
					// Keeps the engine part index on the raw entry, since snap positions drift
					// from part indices once parts are skipped.
					fetchRawGuideInfo.mPartNum = i;
				
					// A part whose target index is the part itself becomes a turn item; the
					// negative-distance skip below also keeps that part out of snap.
					if (guideInfo.targIdx == i) {
						// skip parts with a negative target distance
						if(guideInfo.targDist < 0)
							continue;
						
						String imageName = RoutingPathHelper.getTurnResNameInNaviMapCode(
								guideInfo.snd_info_code, guideInfo.snd_dir_code);
						
						loadRouteItem.setTurnResName(imageName);
						loadRouteItem.setPartIdx(guideInfo.targIdx);
						int distOfCurrentToRoadIndex = getDistanceOfCurrentToRoadIndex(i);
						// nextMmGuide is reused across iterations, so the name is reset here; a
						// name from an earlier part cannot carry over if the fetch leaves it
						// unset.
						nextMmGuide.rname = "";

						loadRouteItem.setRoadId(guideInfo.kwt_RoadId);
						
						if (guideInfo.targIdx >= 0)
							citus_api.RG_GetGuideInfo(guideInfo.targIdx - 1, nextMmGuide, false, true);
						
						DebugHelper.debugLog("routewidget", "fetchRawGuideInfo_i:" + i + ",Name:"
								+ nextMmGuide.rname + ",sndCode:" + guideInfo.snd_info_code
								+ ",sndDir:" + guideInfo.snd_dir_code + ",imgResId:" + imageName);
						
						loadRouteItem.setRoadNameByGuideInfo(guideInfo.snd_info_code, nextMmGuide);
						
						loadRouteItem.setX(guideInfo.targX);
						loadRouteItem.setY(guideInfo.targY);

						loadRouteItem.setDistance(distOfCurrentToRoadIndex);

						// The range ends at the index this part's raw entry will take. For
						// example, raws at 0, 1 and 2 are not items and the fourth part becomes
						// one: range (0, 3). The next item at snap index 5 then gets range (4, 5).
						int toLength = snap.size();
						loadRouteItem.setRawRange(startRaw, toLength);
						
						tempSnap.add(loadRouteItem);
						
						fetchRawGuideInfo.mInRouteList = true;
						// The next range starts just after this item's raw entry.
						startRaw = toLength + 1;
					} else if (guideInfo.cpDirName != null && guideInfo.kwt_kind <= 1
							&& guideInfo.cpDirName.length() > 0) {
						// direction name item with a turn arrow
						loadRouteItem.setTurnResId(R.drawable.arrow01_00);

						// Parts with a non-empty direction name and kwt_kind at most 1 become
						// items with a fixed arrow. They use the node position instead of the
						// target position and set part_idx to the loop index directly.
						int distOfCurrentToRoadIndex = getDistanceOfCurrentToRoadIndex(i);
						loadRouteItem.setRoadName(guideInfo.cpDirName);
						loadRouteItem.setX(guideInfo.nodeX);
						loadRouteItem.setY(guideInfo.nodeY);
						
						loadRouteItem.setDistance(distOfCurrentToRoadIndex);
						loadRouteItem.setRoadId(guideInfo.kwt_RoadId);

						int toLength = snap.size();
						loadRouteItem.part_idx = i;
						loadRouteItem.setRawRange(startRaw, toLength);

						tempSnap.add(loadRouteItem);

						fetchRawGuideInfo.mInRouteList = true;
						startRaw = toLength + 1;
					}
					// Every fetched part reaches snap here, whether or not it became an item,
					// except the turn parts skipped for a negative distance.
					snap.add(fetchRawGuideInfo);
				}
			}
			return tempSnap;
		}
	}
	/**
	 * Subtracts the part length at index from an engine proxy integer and clamps the result at 0.
	 * For example, 5000 - 3200 gives 1800, while 1000 - 1500 gives 0.
	 */
	public static int getDistanceOfCurrentToRoadIndex(final int index) {
		int result = ApiProxy.getInteger(17, 0)
				- (int) citus_api.RG_GetPartLength(index);
		if (result < 0)
			result = 0;
		return result;
	}
	
	public static void setLastLocation(Location location){
		mLastLocation =  location;
	}
	
	/**
	 * True only when a location is known, its reported speed is exactly 0 and hasGpsSignal holds;
	 * with no location yet it is false.
	 */
	public static boolean isCarSpeedZero(){
		return ( (null != mLastLocation) && (mLastLocation.getSpeed() == 0 ) && hasGpsSignal() );
	}
	
	/**
	 * Wraps the engine search database. Each search opens a database by number, resets parameters,
	 * sets filters and starts; results read afterwards belong to the most recently started search,
	 * in the engine's shared state.
	 */
	public static class Search {
		public static final int TOTAL_KEYWORD_DOOR_PLAT_SUB_LIMIT_COUNT = 200;
		/**
		 * Radius passed by dbOpenNSearchByKindCode around its pivot point.
		 */
		public static final int KIND_SEARCH_LIMIT_DISTANCE_BY_MILE = 20000;
		public static final int MAX_KIND_COUNT = 200;
		/**
		 * Last argument of NDB_SearchStart in kind searches.
		 */
		public static final int MAX_KIND_SUB_LIMIT_COUNT = 1;
		public static final int TELPHONE_SEARCH_COUNT_LIMIT = 200;
		public static final int GROUP_BY_SEARCH_COUNT = 100;
		public static final int MAX_PARKING_KIND_COUNT = 30;
		/**
		 * Caps the count passed to NDB_SearchStart in dbOpenNSearchTotal and the number of results
		 * read by getDbResults and getTotalGroupItemByGroupID.
		 */
		public static final int TOTAL_SEARCH_COUNT_LIMIT = 200;
		public static final int DONT_REFER_POISITION = -1;

		/**
		 * Each keyword is compiled as a regular expression and searched for anywhere in the
		 * command; the first hit returns true, and an empty command returns false.
		 */
		static boolean isMatchNaviKeyword(String command) {
			boolean result = false;
			String [] strList = { "去", "找", "導航","附近", "周邊" };
			for(int i = 0; i < strList.length; i ++){
				Pattern p = Pattern.compile(strList[i]);
				Matcher m = p.matcher(command);
				if(m.find()){
					result = true;
					break;
				}
			}

			return result;
		}
		
		/**
		 * Runs a keyword search, then reads results of type 7 and tags each with db type 7; both
		 * locals hold that same value.
		 */
		protected static ArrayList<NDB_RESULT> getTotalPOIItem(String m_searchText, int queryCount,
				int cityFilterIndex, int[] kind_idx_array) {
			int m_dbType = 7;
			int m_SearchType = 7;
			dbOpenNSearchTotal(true, m_searchText, queryCount, cityFilterIndex, kind_idx_array);
			return getTotalItem(m_SearchType, m_dbType);
		}

		/**
		 * A dbKeywordSearch of true selects search type 0 and false selects 7. Database 0 is
		 * always opened, the radius is centred on the car's search position with radius 0, and
		 * kinds from refer_p are added when present.
		 */
		protected static void dbOpenNSearchTotal(boolean dbKeywordSearch,
				String m_searchText, int queryCount, int cityFilterIndex, int[] refer_p) {
			int searchType = 7;
			if (dbKeywordSearch)
				searchType = 0;
			citus_api.NDB_Open(0);
			citus_api.NDB_Param_Reset();
			citus_api.NDB_Param_AddAdmin(cityFilterIndex);
			// The name is uppercased before it is handed to the engine.
			citus_api.NDB_Param_SetName(m_searchText.toUpperCase(), "");
			if (refer_p != null) {
				for (int kind : refer_p)
					citus_api.NDB_Param_AddKind(kind);
			}
			IPOINT currPos = citus_api.SYS_GetCarPos_ForSearch();
			citus_api.NDB_Param_SetRadius(currPos.x, currPos.y, 0);
			citus_api.NDB_SearchStart(searchType, queryCount,
					TOTAL_SEARCH_COUNT_LIMIT);
		}

		// need keep sync
		static synchronized ArrayList<NDB_RESULT> getTotalItem(int m_SearchType,
				int m_dbType) {
			// Reads results of the given type. For type 2 it also reads type 3 results into the
			// same list, tagged db type 3. The list is capped at 200 in total, so 150 type 2 hits
			// leave room for only 50 of 120 type 3 hits.
			ArrayList<NDB_RESULT> m_dbResults = new ArrayList<NDB_RESULT>();

			getDbResults(m_dbResults, m_SearchType, m_dbType);
			if (m_SearchType == 2) {
				m_SearchType = 3;
				m_dbType = 3;
				getDbResults(m_dbResults, m_SearchType, m_dbType);
			}
			return m_dbResults;
		}

		/**
		 * Starts no new search and reads groups from the last one. It sets the radius to the car
		 * position when one is available and reads min(m_group_cnt, 200) items, each tagged 7.
		 */
		public static ArrayList<NDB_RESULT> getTotalGroupItemByGroupID(
				int m_group_idx, int m_group_cnt) {
			IPOINT wgsXY = EngineApi.Search.SYS_GetCarPos_ForSearch();
			if (wgsXY != null)
				citus_api.NDB_Param_SetRadius(wgsXY.x, wgsXY.y, 0);
			ArrayList<NDB_RESULT> m_results = new ArrayList<NDB_RESULT>();
			for (int i = 0; i < m_group_cnt && i < TOTAL_SEARCH_COUNT_LIMIT; i++) {
				NDB_RESULT citusResult = new NDB_RESULT();
				citus_api.NDB_Result_Group_GetItem(m_group_idx, i,
						citusResult);
				citusResult.db_type = 7;
				m_results.add(citusResult);
			}
			return m_results;
		}

		/**
		 * Switches the engine's result view to SEARCH_TYPE and appends items tagged NDB_RES_TYPE.
		 * It stops after 200 items of this type or once the list holds 200 items in total.
		 */
		static void getDbResults(ArrayList<NDB_RESULT> m_dbResults,
				int SEARCH_TYPE, int NDB_RES_TYPE) {
			NDB_RESULT citusResult;
			citus_api.NDB_Result_SetType(SEARCH_TYPE);
			int ndb_count = citus_api.NDB_Result_GetCount();
			for (int i = 0; i < ndb_count && i < TOTAL_SEARCH_COUNT_LIMIT
					&& m_dbResults.size() < TOTAL_SEARCH_COUNT_LIMIT; i++) {
				citusResult = new NDB_RESULT();
				citus_api.NDB_Result_GetItem(i, citusResult);
				citusResult.db_type = NDB_RES_TYPE;
				m_dbResults.add(citusResult);
			}
		}

		/**
		 * Runs a keyword search and merges type 2 and type 3 results; it takes the same class lock
		 * as getTotalItem.
		 */
		public synchronized static ArrayList<NDB_RESULT> getTotalAddressItem(
				String m_searchText, int queryCount, int cityFilterIndex,
				int[] m_kindcodes) {
			dbOpenNSearchTotal(true, m_searchText, queryCount, cityFilterIndex,
					m_kindcodes);
			return getTotalItem(2, 2);
		}
		
		/**
		 * A null or empty address returns null rather than an empty list; otherwise it searches
		 * with admin filter -1 and query count 1.
		 */
		public static ArrayList<NDB_RESULT> getNdbArrayListResultByAddress(final String address) {
			ArrayList<NDB_RESULT> plist = null;
			if (null != address && address.length() != 0) {
				int admin_index = -1;
				int queryCount = 1;
				plist = getTotalAddressItem(address, queryCount, admin_index, null);
			}
			return plist;
		}

		/**
		 * Returns the first hit, or null when the address is null or empty or nothing is found.
		 */
		public static NDB_RESULT getNdbListResultByAddress(
				final String address) {
			NDB_RESULT result = null;
			if (null != address && address.length() != 0) {
				int admin_index = -1;
				int queryCount = 1;
				ArrayList<NDB_RESULT> plist = getTotalAddressItem(address,
						queryCount, admin_index, null);
				boolean containResult = ((null != plist && plist.size() > 0) ? true
						: false);

				if (containResult) {
					result = plist.get(0);
				} else
					result = null;
			}
			return result;
		}
		
		/**
		 * Searches database 6 without a keyword, for the kind found by brand code within admin
		 * area adm around the car. It reads type 0 results tagged 7, then appends name2 to name1
		 * and clears name2: "A" and "B" become "AB" and "".
		 */
		public static ArrayList<NDB_RESULT> getNdbListResultByBrandId(
				final int brd, final int adm) {
			final int NO_KEYWORD_COUNT = 6;
			citus_api.NDB_Open(NO_KEYWORD_COUNT);
			citus_api.NDB_Param_Reset();
			int idx = citus_api.NDB_Kind_FindByCode(brd);
			citus_api.NDB_Param_AddKind(idx);
			citus_api.NDB_Param_AddAdmin(adm);
			IPOINT wgsXY = citus_api.SYS_GetCarPos_ForSearch();
			if (wgsXY != null)
				citus_api.NDB_Param_SetRadius(wgsXY.x, wgsXY.y, 0);
			citus_api.NDB_SearchStart(NO_KEYWORD_COUNT, 200, 0);

			ArrayList<NDB_RESULT> ndbList = new ArrayList<NDB_RESULT>();
			getDbResults(ndbList, 0, 7);

			for (NDB_RESULT ndbResult : ndbList) {

				// merge the second name into the first one
				if(ndbResult != null){
					ndbResult.name1 = ndbResult.name1 + ndbResult.name2;
					ndbResult.name2 = "";
				}
			}
			return ndbList;
		}
		
		/**
		 * A null or empty code returns null. After reading, name1 is overwritten with name2 and
		 * name2 is emptied, so the original name1 is dropped.
		 */
		public static ArrayList<NDB_RESULT> getNdbListResultByUbcode(
				final String ubcode) {
			ArrayList<NDB_RESULT> plist = null;
			if (null != ubcode && ubcode.length() != 0) {

				final int NDB_TYPE_FREEWAY = 3;
				citus_api.NDB_Open(NDB_TYPE_FREEWAY);
				citus_api.NDB_Param_Reset();
				citus_api.NDB_Param_SetName(ubcode.toUpperCase(), "");// UI必須先大寫
				IPOINT wgsXY = citus_api.SYS_GetCarPos_ForSearch();
				if (wgsXY != null)
					citus_api.NDB_Param_SetRadius(wgsXY.x, wgsXY.y, 0);
				citus_api.NDB_SearchStart(
						NDB_TYPE_FREEWAY, 200, 0);
				plist = new ArrayList<NDB_RESULT>();
				getDbResults(plist, 0, 7);
				for (NDB_RESULT ndbResult : plist) {

					// ubcode and display name need to swap
					if(ndbResult != null){
						ndbResult.name1 = ndbResult.name2;
						ndbResult.name2 = "";
					}

				}
			}
			return plist;
			
		}
		
		/**
		 * Clears earlier results before searching database 4 with the uppercased name pair around
		 * SYS_GetCarPos (not the search variant). It reads type 4 results tagged 4.
		 */
		public static ArrayList<NDB_RESULT> getIntersectionResult(final String abbrAddress, final String address) {
			int m_dbType = 4;
			citus_api.NDB_Open(m_dbType);
			citus_api.NDB_Clear();
			citus_api.NDB_Param_Reset();
			citus_api.NDB_Param_SetName(abbrAddress.toUpperCase(),
					address.toUpperCase());
			IPOINT currPos = citus_api.SYS_GetCarPos();
			citus_api.NDB_Param_SetRadius(currPos.x, currPos.y, 0);
			citus_api.NDB_SearchStart(m_dbType,
					200, 2);

			ArrayList<NDB_RESULT> plist = new ArrayList<NDB_RESULT>();
			getDbResults(plist, m_dbType, m_dbType);

			return plist;
		}
		
		public static ArrayList<NDB_RESULT> getKindListByKindCode(int[] kinds, int pivotX, int pivotY) {
			return getKindListByKindCode(kinds,
					pivotX, pivotY,
					200);
		}

		/**
		 * Reads up to searchCount results of the type set by dbOpenNSearchByKindCode, tagging each
		 * 7; here searchCount governs instead of the 200 cap in getDbResults.
		 */
		public static ArrayList<NDB_RESULT> getKindListByKindCode(int[] kinds, int pivotX, int pivotY, int searchCount) {
			dbOpenNSearchByKindCode(kinds, pivotX, pivotY);

			ArrayList<NDB_RESULT> plist = new ArrayList<NDB_RESULT>();
			int ndb_count = citus_api.NDB_Result_GetCount();
			
			for (int i = 0; i < ndb_count && i < searchCount; i++) {
				NDB_RESULT citusResult = new NDB_RESULT();
				citus_api.NDB_Result_GetItem(i, citusResult);
				citusResult.db_type = 7;
				plist.add(citusResult);
			}

			return plist;
		}

		/**
		 * A pivotX of -1 selects the car position and pivotY is then ignored, so (-1, 500)
		 * searches around the car. The car position is read in either case.
		 */
		static void dbOpenNSearchByKindCode(int[] selected_kind_code, int pivotX, int pivotY) {
			boolean isSearchByNearCar = true;

			if (pivotX != -1)
				isSearchByNearCar = false;

			IPOINT carPos = citus_api.SYS_GetCarPos_ForSearch();
			int xLatPivot = pivotX;
			int yLonPivot = pivotY;
			if (isSearchByNearCar) {
				xLatPivot = carPos.x;
				yLonPivot = carPos.y;
			}

			citus_api.NDB_Open(8);
			citus_api.NDB_Param_Reset();
			citus_api.NDB_Param_SetRadius(xLatPivot,
					yLonPivot, KIND_SEARCH_LIMIT_DISTANCE_BY_MILE);

			// set kind to search
			for (int i = 0; i < selected_kind_code.length
					&& i < 200; i++) {
				// Only the first 200 entries are considered; -1 entries and codes the engine
				// cannot find are skipped.
				if (selected_kind_code[i] == -1)
					continue;
				int idx = citus_api
						.NDB_Kind_FindByCode(selected_kind_code[i]);
				if (idx != -1)
					citus_api.NDB_Param_AddKind(idx);
			}

			citus_api.NDB_SearchStart(8,
					200, MAX_KIND_SUB_LIMIT_COUNT);

			// Selects result type 0 so the count read by the caller refers to these kind results.
			citus_api.NDB_Result_SetType(0);
		}
		
		/**
		 * used to search level 2 kinds
		 * 
		 * @param kind1_code
		 *            level 1 kind code
		 * @return ArrayList<NDB_KIND_INFO>
		 */
		public static ArrayList<NDB_KIND_INFO> getKind2List(int kind1_code) {

			// Looks up the children of the level 1 kind in database 6. The 1-based counter maps to
			// 0-based child indices, and kinds marked unused are left out.
			citus_api.NDB_Open(6);
			int kind2Idx1 = citus_api.NDB_Kind_FindByCode(kind1_code);
			int kind2Num = citus_api.NDB_Kind_GetChildNum(kind2Idx1);
			ArrayList<NDB_KIND_INFO> ndb_kind_info_list = new ArrayList<NDB_KIND_INFO>();
			for (int kind2_idx = 1; kind2_idx <= kind2Num; kind2_idx++) {

				NDB_KIND_INFO kind_info_ref = new NDB_KIND_INFO();

				citus_api.NDB_Kind_GetChildInfo(kind2Idx1, kind2_idx - 1,
						kind_info_ref);

				if (!citus_api.NDB_Kind_IsNotUsed(kind_info_ref.kind_code))
					ndb_kind_info_list.add(kind_info_ref);
			}
			return ndb_kind_info_list;
		}

		/**
		 * The engine projection takes latitude first, so the arguments are reordered for it. Only
		 * X is returned, so obtaining both X and Y costs two projections.
		 */
		public static int convertWgs84LonLatToMapX(double _lon, double _lat) {

			Point _result = new Point();

			WrapInt mx = new WrapInt();
			WrapInt my = new WrapInt();

			citus_api.PROJ_WGS84toMAP(_lat, _lon, mx, my);

			_result.x = mx.value;

			return _result.x;

		}

		public static int convertWgs84LonLatToMapY(double _lon, double _lat) {

			Point _result = new Point();

			WrapInt mx = new WrapInt();
			WrapInt my = new WrapInt();

			citus_api.PROJ_WGS84toMAP(_lat, _lon, mx, my);

			_result.y = my.value;

			return _result.y;

		}
		
		
		/**
		 * Passes the coordinates to the engine unchanged, in lon, lat order.
		 */
		public static int calcDistanceByCitusXY(double wgs84SourceLon, double wgs84SourceLat, double wgs84TargetLon, double wgs84TargetLat) {
			return citus_api.SYS_CalcDistanceWithWGS84(wgs84SourceLon, wgs84SourceLat, wgs84TargetLon, wgs84TargetLat);
		}
		
		public static class RegionFilter {
			
			public static final String DEMO_CITY_REGION_NAME = "台北市中正區";
			
			/**
			 * Looks up the admin name at the map point, then applies
			 * insertCommaSignIfOnlyContainCityTown to it.
			 */
			public static String getRegionNameByMapXY(int citusX, int citusY) {
				WrapString outRegionName = new WrapString("");
				citus_api.ADMIN_GetName(citusX,
						citusY, outRegionName);
				String adminName = outRegionName.value;
				adminName = insertCommaSignIfOnlyContainCityTown(adminName);
				return adminName;
			}
			
			/**
			 * Removes spaces and, for 5 to 8 characters with no comma, inserts a comma after the
			 * first three, so "AB CDE" becomes "ABCDE" and then "ABC,DE". Nine characters are left
			 * unchanged. Every occurrence of the three-character prefix gets a comma, so "ABCABC"
			 * becomes "ABC,ABC,". A null input returns null.
			 */
			public static String insertCommaSignIfOnlyContainCityTown(String sourceString) {
				if (sourceString != null) {
					sourceString = sourceString.replace(" ", "");
					int len = sourceString.length();
					boolean isStringLengthFit = (len >= 5 && len <= 8);
					String addComma;
					if (isStringLengthFit ) {
						boolean isContainComma = sourceString.contains(",");
						if (!isContainComma) {
							try{
							addComma = (String) sourceString.subSequence(0, 3);
							sourceString = sourceString.replace(addComma, addComma + ",");
							}catch(StringIndexOutOfBoundsException e){
								e.printStackTrace();
							}
						}
					}
				}
				return sourceString;
			}
		}
		
	}
}
