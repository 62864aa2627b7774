// Stand-in for the Citus navigation engine SDK (kr.co.citus.engine), which can't be had here.
package kr.co.citus.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kr.co.citus.engine.struct.*;
import kr.co.citus.engine.wrap.WrapDouble;
import kr.co.citus.engine.wrap.WrapInt;
import kr.co.citus.engine.wrap.WrapString;

import standin.StandInPlaces;
import standin.StandInRoute;

/**
 * The engine's static API. Route planning, guidance, projection, distance and name search work on
 * the stand-in's route and place data (package standin); the map drawing and the other settings
 * keep no state and answer as an engine with nothing to show.
 */
public class citus_api {
	// ---- engine state of the stand-in ----
	/** Map coordinates are whole 1/100000 degree (x longitude, y latitude). */
	private static final double MAP = 100000.0;
	private static final double SPEED_KMH = 40;
	private static int carX, carY, searchX, searchY;
	private static String searchName;
	private static int[] startPos, endPos;
	private static final ArrayList<int[]> midPos = new ArrayList<int[]>();
	private static StandInRoute route;
	private static int initOK;
	private static String searchPattern = "";
	private static final ArrayList<StandInPlaces.Place> results = new ArrayList<StandInPlaces.Place>();
	private static int resultCenterX, resultCenterY, searchRadius;
	private static final ArrayList<Integer> searchKinds = new ArrayList<Integer>();

	public static int UI_InitializeAll(Context context, citus_listener listener, int bar_h, int capt_h) {
		initOK = 1;
		// 0 is success to its caller (EngineHelper.ENGINE_INIT_SUCCESS)
		return 0;
	}

	public static int UI_IsInitOK() {
		return initOK;
	}

	public static void PROJ_WGS84toMAP(double lon, double lat, WrapInt x, WrapInt y) {
		x.value = (int) Math.round(lon * MAP);
		y.value = (int) Math.round(lat * MAP);
	}

	public static void PROJ_MAPtoWGS84(int x, int y, WrapDouble lon, WrapDouble lat) {
		lon.value = x / MAP;
		lat.value = y / MAP;
	}

	public static int SYS_CalcDistance(int x1, int y1, int x2, int y2) {
		return (int) Math.round(StandInRoute.distance(x1 / MAP, y1 / MAP, x2 / MAP, y2 / MAP));
	}

	public static int SYS_CalcDistanceWithWGS84(double lon1, double lat1, double lon2, double lat2) {
		return (int) Math.round(StandInRoute.distance(lon1, lat1, lon2, lat2));
	}

	public static void SYS_SetCarPos(int x, int y) {
		carX = x;
		carY = y;
	}

	public static void SYS_SetCarPos(double lon, double lat) {
		SYS_SetCarPos((int) Math.round(lon * MAP), (int) Math.round(lat * MAP));
	}

	public static IPOINT SYS_GetCarPos() {
		IPOINT p = new IPOINT();
		p.x = carX;
		p.y = carY;
		return p;
	}

	public static void SYS_SetCarPos_ForSearch(int x, int y) {
		SYS_SetCarPos(x, y);
	}

	public static void SYS_SetCarPos_ForSearch(double lon, double lat) {
		SYS_SetCarPos(lon, lat);
	}

	public static IPOINT SYS_GetCarPos_ForSearch() {
		return SYS_GetCarPos();
	}

	/** The fix moves the car; guidance follows from it. */
	public static void GPS_Android_SetInfo(int active, int status, double speed, double bearing, double lon, double lat,
			double accuracy, double altitude) {
		SYS_SetCarPos(lon, lat);
	}

	public static void SYS_SetSearchPos(int x, int y, int kind, String name, String tel) {
		searchX = x;
		searchY = y;
		searchName = name;
	}

	public static boolean SYS_GetSearchPos(POI_INFO info) {
		return searchName != null;
	}

	public static void UI_SetStartPos(boolean bVTS, boolean bCTR) {
		startPos = new int[] { searchX, searchY };
	}

	public static void UI_SetEndPos(boolean bVTS, boolean bCTR) {
		endPos = new int[] { searchX, searchY };
	}

	public static void UI_SetMidPos(boolean bAdd, boolean bVTS, boolean bCTR) {
		if (bAdd)
			midPos.add(new int[] { searchX, searchY });
		else
			midPos.clear();
	}

	public static int UI_CheckStartPos() {
		return startPos != null ? 1 : 0;
	}

	public static int UI_CheckEndPos() {
		return endPos != null ? 1 : 0;
	}

	public static int UI_CheckMidPos() {
		return midPos.size();
	}

	public static boolean SYS_IsStartPos() {
		return startPos != null;
	}

	/** Plans from the start (or the car when bAutoStart) through the mid points to the end. */
	public static boolean UI_RoutePlan(boolean bAutoStart, boolean bAutoReroute, boolean bFerry, int routeCount,
			WrapInt errCode, boolean bCheckDistance) {
		int[] from = startPos != null && !bAutoStart ? startPos : new int[] { carX, carY };
		if (endPos == null || (from[0] == 0 && from[1] == 0)) {
			route = null;
			if (errCode != null)
				errCode.value = 1;
			return false;
		}
		ArrayList<double[]> stops = new ArrayList<double[]>();
		stops.add(new double[] { from[0] / MAP, from[1] / MAP });
		for (int[] m : midPos)
			stops.add(new double[] { m[0] / MAP, m[1] / MAP });
		stops.add(new double[] { endPos[0] / MAP, endPos[1] / MAP });
		route = StandInRoute.plan(stops);
		if (errCode != null)
			errCode.value = 0;
		return true;
	}

	public static boolean UI_RouteCancel(boolean bClear) {
		route = null;
		if (bClear) {
			startPos = null;
			endPos = null;
			midPos.clear();
		}
		return true;
	}

	public static boolean RG_IsAble() {
		return route != null;
	}

	private static double passed() {
		return route.progress(carX / MAP, carY / MAP);
	}

	public static int RG_GetTotalDist(int routeIdx) {
		return route == null ? 0 : (int) Math.round(route.length());
	}

	public static int RG_GetTotalTime() {
		return route == null ? 0 : (int) Math.round(route.length() / (SPEED_KMH / 3.6));
	}

	public static int RG_GetTotalTime(int routeIdx) {
		return RG_GetTotalTime();
	}

	public static int RG_GetPastDist() {
		return route == null ? 0 : (int) Math.round(passed());
	}

	/** dist in metres, time in seconds at the stand-in's speed, etaTime as hhmm. */
	public static boolean RG_GetRemainInfo(RG_REMAIN_INFO info) {
		if (route == null)
			return false;
		double remain = Math.max(0, route.length() - passed());
		info.dist = (int) Math.round(remain);
		info.time = (int) Math.round(remain / (SPEED_KMH / 3.6));
		Calendar eta = Calendar.getInstance();
		eta.add(Calendar.SECOND, info.time);
		info.etaTime = eta.get(Calendar.HOUR_OF_DAY) * 100 + eta.get(Calendar.MINUTE);
		return true;
	}

	public static int RG_GetPartNum(int routeIdx) {
		return route == null ? 0 : route.roads.size();
	}

	public static int RG_GetCurrentPart() {
		return route == null ? 0 : route.nextVertex(passed()) - 1;
	}

	public static int RG_GetIndex() {
		return RG_GetCurrentPart();
	}

	public static double RG_GetPartLength(int part) {
		return route == null || part >= route.roads.size() ? 0 : route.distanceTo(part + 1);
	}

	/** Guide item idx: the turn at the end of road idx. */
	public static boolean RG_GetGuideInfo(int idx, RG_GUIDE_INFO info, boolean b1, boolean b2) {
		if (route == null || idx < 0 || idx >= route.roads.size())
			return false;
		double[] node = route.vertices.get(idx + 1);
		info.targIdx = idx + 1;
		info.rname = idx + 1 < route.roads.size() ? route.roads.get(idx + 1) : route.roads.get(idx);
		info.kwt_RoadId = idx + 1;
		info.targX = info.nodeX = (int) Math.round(node[0] * MAP);
		info.targY = info.nodeY = (int) Math.round(node[1] * MAP);
		info.targDist = (int) Math.round(route.distanceTo(idx + 1) - passed());
		int action = route.actions.get(idx + 1);
		info.snd_dir_code = action == StandInRoute.LEFT ? 7 : action == StandInRoute.RIGHT ? 3 : 0;
		info.snd_info_code = action == StandInRoute.GOAL ? 1 : 0;
		return true;
	}

	public static int RG_GetCurrentGuide(RG_GUIDE_INFO info) {
		int part = RG_GetCurrentPart();
		return RG_GetGuideInfo(part, info, true, true) ? part : -1;
	}

	public static void MM_GetResult(MAP_MATCH_RESULT_INFO info) {
		info.x = info.gps_x = carX;
		info.y = info.gps_y = carY;
		info.is_match = route != null ? 1 : 0;
		if (route != null) {
			int part = RG_GetCurrentPart();
			info.kwt_roadId = part + 1;
			info.roadName = route.roads.get(part);
		}
	}

	public static String SYS_GetRoadName(int x, int y, int dir) {
		StandInPlaces.Place p = StandInPlaces.nearest(x / MAP, y / MAP, 500);
		return p == null ? "" : p.address;
	}

	public static void NDB_Param_Reset() {
		searchPattern = "";
		searchKinds.clear();
		resultCenterX = resultCenterY = searchRadius = 0;
	}

	public static void NDB_Param_SetName(String pattern, String patternType) {
		searchPattern = pattern == null ? "" : pattern;
	}

	/** Centre (map coordinates) and radius in metres of the search; radius 0 means any distance. */
	public static void NDB_Param_SetRadius(int x, int y, int radius) {
		resultCenterX = x;
		resultCenterY = y;
		searchRadius = radius;
	}

	/** Kinds are the place categories as six-digit codes; a kind index is its place in kinds(). */
	private static ArrayList<Integer> kinds() {
		ArrayList<Integer> kinds = new ArrayList<Integer>();
		for (StandInPlaces.Place p : StandInPlaces.all())
			if (!kinds.contains(p.category))
				kinds.add(p.category);
		java.util.Collections.sort(kinds);
		return kinds;
	}

	public static int NDB_Kind_FindByCode(int code) {
		return kinds().indexOf(code);
	}

	public static int NDB_Kind_GetCode(int kindIdx) {
		ArrayList<Integer> kinds = kinds();
		return kindIdx >= 0 && kindIdx < kinds.size() ? kinds.get(kindIdx) : -1;
	}

	public static void NDB_Param_AddKind(int kindIdx) {
		int code = NDB_Kind_GetCode(kindIdx);
		if (code != -1)
			searchKinds.add(code);
	}

	public static void NDB_Clear() {
		results.clear();
	}

	/**
	 * Searches the stand-in's places with the parameters set: name, kinds, centre and radius.
	 * Nearest first when a centre is set; at most maxCount results. Returns the count.
	 */
	public static int NDB_SearchStart(int openType, int maxCount, int option) {
		results.clear();
		for (StandInPlaces.Place p : searchPattern.length() > 0 ? StandInPlaces.find(searchPattern) : StandInPlaces.all()) {
			if (!searchKinds.isEmpty() && !searchKinds.contains(p.category))
				continue;
			if (searchRadius > 0 && SYS_CalcDistance(resultCenterX, resultCenterY, (int) Math.round(p.lon * MAP),
					(int) Math.round(p.lat * MAP)) > searchRadius)
				continue;
			if (searchPattern.length() > 0 || !searchKinds.isEmpty())
				results.add(p);
		}
		if (resultCenterX != 0 || resultCenterY != 0) {
			java.util.Collections.sort(results, new java.util.Comparator<StandInPlaces.Place>() {
				public int compare(StandInPlaces.Place a, StandInPlaces.Place b) {
					return Double.compare(StandInRoute.distance(resultCenterX / MAP, resultCenterY / MAP, a.lon, a.lat),
							StandInRoute.distance(resultCenterX / MAP, resultCenterY / MAP, b.lon, b.lat));
				}
			});
		}
		if (maxCount > 0 && results.size() > maxCount)
			results.subList(maxCount, results.size()).clear();
		return results.size();
	}

	public static int NDB_SearchStart_Fuzzy(int openType, int maxCount, int option) {
		return NDB_SearchStart(openType, maxCount, option);
	}

	public static int NDB_Result_GetCount() {
		return results.size();
	}

	public static boolean NDB_Result_IsSearchDone() {
		return true;
	}

	public static boolean NDB_Result_GetItem(int index, NDB_RESULT result) {
		if (index < 0 || index >= results.size())
			return false;
		StandInPlaces.Place p = results.get(index);
		result.x = (int) Math.round(p.lon * MAP);
		result.y = (int) Math.round(p.lat * MAP);
		result.name1 = p.name;
		result.name2 = p.branch;
		result.body_idx = StandInPlaces.all().indexOf(p);
		result.distance = resultCenterX == 0 && resultCenterY == 0 ? 0
				: SYS_CalcDistance(resultCenterX, resultCenterY, result.x, result.y);
		return true;
	}

	public static boolean NDB_Poi_GetBody(int index, NDB_POI_BODY_INFO body) {
		List<StandInPlaces.Place> all = StandInPlaces.all();
		if (index < 0 || index >= all.size())
			return false;
		StandInPlaces.Place p = all.get(index);
		body.name1 = p.name;
		body.name2 = p.branch;
		body.address = p.address;
		body.tel = p.phone;
		return true;
	}

	public static ArrayList<BOUND_BOX> mAvoid_Area = new ArrayList<BOUND_BOX>();
	public static ArrayList<IPOINT> mAvoid_Position = new ArrayList<IPOINT>();
	public static ArrayList<Integer> mAvoid_Road_Id = new ArrayList<Integer>();

	public static void avoid_add_area(int xmin, int ymin, int xmax, int ymax) {
		BOUND_BOX box = new BOUND_BOX();
		box.xmin = xmin;
		box.ymin = ymin;
		box.xmax = xmax;
		box.ymax = ymax;
		mAvoid_Area.add(box);
	}

	public static void avoid_add_position(int x, int y) {
		IPOINT p = new IPOINT();
		p.x = x;
		p.y = y;
		mAvoid_Position.add(p);
	}

	public static void avoid_add_road_id(int roadId) {
		mAvoid_Road_Id.add(roadId);
	}

	public static void avoid_reset() {
		mAvoid_Area.clear();
		mAvoid_Position.clear();
		mAvoid_Road_Id.clear();
	}

	public static boolean SYS_GetMidPos(int idx, WrapInt x, WrapInt y, WrapString name) {
		if (idx < 0 || idx >= midPos.size())
			return false;
		x.value = midPos.get(idx)[0];
		y.value = midPos.get(idx)[1];
		return true;
	}

	// ---- calls with nothing to do in the stand-in ----
	public static int ADMIN_GetName(int a0, int a1, WrapString a2) {
		return 0;
	}

	public static void BitmapCopy(Bitmap a0) {
	}

	public static int CAMERA_IsSound(int a0) {
		return 0;
	}

	public static void CAMERA_SetSound(int a0, int a1) {
	}

	public static void CPF_Reset() {
	}

	public static byte[] GetIconBits(String a0, ICON_INFO a1) {
		return new byte[0];
	}

	public static boolean getJunctionViewBitmap(Bitmap a0, WrapInt a1, WrapInt a2, WrapString a3) {
		return false;
	}

	public static void GPS_Android_SetActive(int a0) {
	}

	public static void GPS_Android_setSatellite(int a0, int a1, int a2, int a3, int a4, int a5) {
	}

	public static boolean GPS_IsLogging() {
		return false;
	}

	public static void GPS_LogEnd() {
	}

	public static void GPS_LogStart(String a0) {
	}

	public static int[] GUIDE_GetCurrentLaneInfo() {
		return new int[0];
	}

	public static void GUIDE_GetCurrSignpostInfoAt(int a0, SIGNPOST_GUIDEINFO a1) {
	}

	public static int GUIDE_GetCurrSignpostInfoCount(int a0) {
		return 0;
	}

	public static int GUIDE_GetEntryRemainDist() {
		return 0;
	}

	public static int GUIDE_Underpass_GetNextImage(int a0, Bitmap a1, WrapInt a2, WrapInt a3) {
		return 0;
	}

	public static int GUIDE_Underpass_IsOkay() {
		return 0;
	}

	public static void IPC_ChangeRoad(int a0) {
	}

	public static void IPC_Clear() {
	}

	public static int IPC_FindNearRoad() {
		return 0;
	}

	public static int IPC_GetCandidates(MM_IPC_CAND_INFO[] a0, int a1) {
		return 0;
	}

	public static boolean IPC_HasNearRoad() {
		return false;
	}

	public static void LANE_Reset() {
	}

	public static int MM_GetCurrentRoadSpeed() {
		return 0;
	}

	public static boolean MM_IsPlayReRoutingVoice() {
		return false;
	}

	public static void MM_SetPlayReRoutingVoice(boolean a0) {
	}

	public static void MV3D_AddGasStationMark(int a0, int a1, int a2, int a3, boolean a4) {
	}

	public static void MV3D_AddParkingLotMark(int a0, int a1, int a2, int a3, boolean a4, boolean a5) {
	}

	public static void MV3D_AddParkingLotMark(int a0, int a1, int a2, int a3, boolean a4, int a5) {
	}

	public static void MV3D_AddSearchMark(int a0, int a1, int a2, boolean a3) {
	}

	public static void MV3D_BeginRotate(int a0, int a1) {
	}

	public static void MV3D_ClearFlag() {
	}

	public static void MV3D_ClearGasStationMark() {
	}

	public static void MV3D_ClearParkingLotMark() {
	}

	public static void MV3D_ClearSearchMark() {
	}

	public static void MV3D_DrawRouteAll() {
	}

	public static void MV3D_DrawRouteSelected() {
	}

	public static void MV3D_EndRotate() {
	}

	public static int MV3D_Get3DZoomCount() {
		return 0;
	}

	public static int MV3D_GetDriveZoomCount() {
		return 0;
	}

	public static int MV3D_GetGasStationResultOnPick(int a0, int a1) {
		return 0;
	}

	public static int MV3D_GetParkingLotResultOnPick(int a0, int a1) {
		return 0;
	}

	public static int MV3D_GetSearchResultOnPick(int a0, int a1) {
		return 0;
	}

	public static int MV3D_GetTheme() {
		return 0;
	}

	public static int MV3D_GetVehicleMark(int a0) {
		return 0;
	}

	public static int MV3D_GetZf() {
		return 0;
	}

	public static int MV3D_GetZFValue3D() {
		return 0;
	}

	public static int MV3D_GetZFValue3DPinch() {
		return 0;
	}

	public static int MV3D_GetZFValueDrive() {
		return 0;
	}

	public static int MV3D_GetZFValueDrivePinch() {
		return 0;
	}

	public static void MV3D_InitRendering(int a0, int a1) {
	}

	public static boolean MV3D_IsCanZoomIn() {
		return false;
	}

	public static boolean MV3D_IsCanZoomOut() {
		return false;
	}

	public static boolean MV3D_IsNight() {
		return false;
	}

	public static boolean MV3D_IsShowBuilding() {
		return false;
	}

	public static boolean MV3D_IsShowLandmark() {
		return false;
	}

	public static boolean MV3D_IsShowPoiCategory(int a0) {
		return false;
	}

	public static void MV3D_OnMouseDown(int a0, int a1) {
	}

	public static void MV3D_OnMouseMove(int a0, int a1) {
	}

	public static void MV3D_OnMouseUp(int a0, int a1) {
	}

	public static void MV3D_OnSurfaceChanged(Surface a0, int a1, int a2) {
	}

	public static void MV3D_OnSurfaceCreated(Surface a0) {
	}

	public static void MV3D_OnSurfaceDestroyed(Surface a0) {
	}

	public static void MV3D_SetCameraAngle(int a0) {
	}

	public static void MV3D_SetDisplayCarMode(boolean a0) {
	}

	public static void MV3D_SetDriveView() {
	}

	public static void MV3D_SetDriveViewForZoom() {
	}

	public static void MV3D_SetHeadingup() {
	}

	public static void MV3D_SetMixView() {
	}

	public static void MV3D_SetMixViewForZoom() {
	}

	public static void MV3D_SetNorthup() {
	}

	public static void MV3D_SetPanning(boolean a0) {
	}

	public static void MV3D_SetPixelPerCentimeter(float a0) {
	}

	public static void MV3D_SetRouteWidthScale(float a0) {
	}

	public static void MV3D_SetScreenCenter(float a0, float a1) {
	}

	public static void MV3D_SetStandardView() {
	}

	public static void MV3D_SetStandardViewForZoom() {
	}

	public static void MV3D_SetTheme(int a0) {
	}

	public static void MV3D_SetTMCEnable(boolean a0) {
	}

	public static void MV3D_SetTrafficCondition(int a0, int a1) {
	}

	public static void MV3D_SetTrans(double a0) {
	}

	public static void MV3D_SetVehicleMark(int a0, int a1) {
	}

	public static void MV3D_SetZf(int a0) {
	}

	public static void MV3D_ShowBuilding(boolean a0) {
	}

	public static void MV3D_ShowLandmark(boolean a0) {
	}

	public static void MV3D_ShowPoiCategory(int a0, boolean a1) {
	}

	public static void MV3D_WaitRendering(boolean a0) {
	}

	public static void MV3D_ZoomAllGasStationMark() {
	}

	public static void MV3D_ZoomAllParkingLotMark() {
	}

	public static void MV3D_ZoomAllSearchMark() {
	}

	public static void MV_GetExtViewSize(WrapInt a0, WrapInt a1) {
	}

	public static boolean MV_GetPickOnMap(int a0, int a1, int a2, MAP_PICK_INFO a3) {
		return false;
	}

	public static double MV_GetRotateAngle() {
		return 0;
	}

	public static void MV_GetZoomInfo(WrapInt a0, WrapInt a1, WrapInt a2) {
	}

	public static void MV_OnScale(float a0, float a1) {
	}

	public static double MV_Scr2MapWidth(int a0) {
		return 0;
	}

	public static void MV_SetCameraNormal() {
	}

	public static void MVR_SetScreenSize(int a0, int a1) {
	}

	public static void MVR_SetZoom(int a0, int a1) {
	}

	public static void MVR_SetZoomRouteAll() {
	}

	public static void MVS_SetScreenSize(int a0, int a1) {
	}

	public static void MVS_SetZoom(int a0, int a1) {
	}

	public static int NDB_Admin_FindByCode(int a0, String a1) {
		return 0;
	}

	public static int NDB_Admin_GetChildInfo(int a0, int a1, int a2, NDB_ADMIN_INFO a3) {
		return 0;
	}

	public static int NDB_Admin_GetChildNum(int a0, int a1) {
		return 0;
	}

	public static boolean NDB_Admin_GetInfo(int a0, int a1, NDB_ADMIN_INFO a2) {
		return false;
	}

	public static int NDB_Admin_GetName(int a0, int a1, WrapString a2, int a3) {
		return 0;
	}

	public static boolean NDB_Admin_IsInputed(int a0, int a1, int a2) {
		return false;
	}

	public static char[] NDB_Bopomofo_GetChinese(String a0) {
		return new char[0];
	}

	public static void NDB_Close() {
	}

	public static int NDB_GetMethod() {
		return 0;
	}

	public static int NDB_Kind_GetChildInfo(int a0, int a1, NDB_KIND_INFO a2) {
		return 0;
	}

	public static int NDB_Kind_GetChildNum(int a0) {
		return 0;
	}

	public static boolean NDB_Kind_GetInfo(int a0, NDB_KIND_INFO a1) {
		return false;
	}

	public static int NDB_Kind_GetName(int a0, WrapString a1, WrapString a2, WrapString a3, int a4) {
		return 0;
	}

	public static boolean NDB_Kind_IsNotUsed(int a0) {
		return false;
	}

	public static int NDB_MakeDirectionAngle(int a0, int a1) {
		return 0;
	}

	public static int NDB_MakeDistance(int a0, int a1) {
		return 0;
	}

	public static int NDB_MakeTelSearchString(String a0) {
		return 0;
	}

	public static boolean NDB_Open(int a0) {
		return false;
	}

	public static void NDB_Param_AddAdmin(int a0) {
	}

	public static void NDB_Param_SetExactMatch(boolean a0) {
	}

	public static int NDB_Poi_GetMultiKind(int a0, int a1) {
		return 0;
	}

	public static int NDB_Poi_GetMultiKindCount(int a0) {
		return 0;
	}

	public static int NDB_Poi_GetSlave(int a0, int a1, WrapInt a2) {
		return 0;
	}

	public static int NDB_Poi_GetSlave_count(int a0) {
		return 0;
	}

	public static int NDB_Result_GetMaxCount() {
		return 0;
	}

	public static int NDB_Result_GetType() {
		return 0;
	}

	public static boolean NDB_Result_Group_GetItem(int a0, int a1, NDB_RESULT a2) {
		return false;
	}

	public static int NDB_Result_SetType(int a0) {
		return 0;
	}

	public static void NDB_Reult_StringMark(String a0, int a1, int a2, WrapInt a3, WrapInt a4) {
	}

	public static char[] NDB_SearchAddressCandidate(String a0, int a1) {
		return new char[0];
	}

	public static int NDB_SearchAlongRoute(int a0, int a1, int a2, int a3, int a4) {
		return 0;
	}

	public static int NDB_SearchNear(int a0, int a1, int a2, int a3, int a4) {
		return 0;
	}

	public static int NDB_SearchNext(int a0, int a1) {
		return 0;
	}

	public static char[] NDB_SearchPoiCandidate(String a0, int a1) {
		return new char[0];
	}

	public static void NET_CloseExtendCamera() {
	}

	public static IPOINT NET_FindLinkPosWithRoadId(int a0, int a1, int a2) {
		return new IPOINT();
	}

	public static boolean NET_LoadExtendCamera(String a0) {
		return false;
	}

	public static void RG_DemoScroll(int a0, int a1) {
	}

	public static int RG_GetCurrentHiwayInfoIdx() {
		return 0;
	}

	public static boolean RG_GetHiwayInfo(int a0, RG_HIWAY_INFO a1) {
		return false;
	}

	public static int RG_GetHiwayInfoDistanceFromCar(int a0) {
		return 0;
	}

	public static int RG_GetHiwayInfoNum() {
		return 0;
	}

	public static int RG_GetSequenceNo() {
		return 0;
	}

	public static int RG_GetTotalFare() {
		return 0;
	}

	public static void RG_GuideRemove(int a0) {
	}

	public static void RG_GuideRemoveAll() {
	}

	public static boolean RG_IsEndTouchDown() {
		return false;
	}

	public static boolean RG_IsHiwayOrExpresswayOrJC() {
		return false;
	}

	public static boolean RG_IsHiwayOrJC() {
		return false;
	}

	public static boolean RG_SetGuideTrafficInfo(int a0, RG_TRAFFIC_INFO[] a1, int a2) {
		return false;
	}

	public static void RG_SetIndex(int a0) {
	}

	public static int RP_AddAvoidanceWithArea(int a0, int a1, int a2, int a3) {
		return 0;
	}

	public static int RP_AddAvoidanceWithNodePosition(int a0, int a1) {
		return 0;
	}

	public static int RP_AddAvoidanceWithRoadId(int a0) {
		return 0;
	}

	public static void SetCallbackClass(String a0) {
	}

	public static void setEnginePath(String a0, String a1) {
	}

	public static short[] SND_GetTTSBuffer(String a0) {
		return new short[0];
	}

	public static void SND_SetCapkey(String a0) {
	}

	public static void SND_SetResPrefix(String a0) {
	}

	public static int SND_TTS_GetVolumn() {
		return 0;
	}

	public static int SND_TTS_IsError(int a0) {
		return 0;
	}

	public static int SND_TTS_SetVolumn(int a0) {
		return 0;
	}

	public static int SYS_GetArriveInfoType() {
		return 0;
	}

	public static String SYS_GetEngineDate() {
		return "";
	}

	public static String SYS_GetEngineVersion() {
		return "";
	}

	public static boolean SYS_GetExtInfo(int a0, int a1) {
		return false;
	}

	public static int SYS_GetExtInfo2(int a0, int a1) {
		return 0;
	}

	public static int SYS_GetGuideLine() {
		return 0;
	}

	public static int SYS_GetHouseNumber_CurrMMPos(WrapString a0, WrapString a1) {
		return 0;
	}

	public static int SYS_GetMainTimerInterval() {
		return 0;
	}

	public static int SYS_GetMapColorMode() {
		return 0;
	}

	public static boolean SYS_GetRemindWarningWithCamera() {
		return false;
	}

	public static int SYS_GetRoadId(int a0, int a1, int a2) {
		return 0;
	}

	public static boolean SYS_GetShowMiddleStationFirst() {
		return false;
	}

	public static int SYS_GetShowRoadLimitRuleRingType() {
		return 0;
	}

	public static boolean SYS_GetUsingRoadSign() {
		return false;
	}

	public static int SYS_GetVoiceLanguageType() {
		return 0;
	}

	public static boolean SYS_IsCarToCenter() {
		return false;
	}

	public static boolean SYS_IsHighwaySplit() {
		return false;
	}

	public static boolean SYS_IsShowLaneInfo() {
		return false;
	}

	public static boolean SYS_IsUseVoiceGuide() {
		return false;
	}

	public static void SYS_PauseAutoLevel(int a0) {
	}

	public static void SYS_PauseMoveCenter() {
	}

	public static void SYS_ReloadSNDData(String a0) {
	}

	public static boolean SYS_ResetRPPos(int a0, boolean a1) {
		return false;
	}

	public static float SYS_SearchRoadMileageNumber_CurrentPos() {
		return 0;
	}

	public static void SYS_SetArriveInfoTpe(int a0) {
	}

	public static void SYS_SetAutoZoom(int a0) {
	}

	public static void SYS_SetDrawGuideLine(int a0) {
	}

	public static void SYS_SetExtInfo(int a0, int a1, boolean a2) {
	}

	public static void SYS_SetExtInfo(int a0, int a1, int a2) {
	}

	public static int SYS_SetExtMode(int a0) {
		return 0;
	}

	public static void SYS_SetHighwayMode(boolean a0) {
	}

	public static void SYS_SetLowMemoryMode(boolean a0) {
	}

	public static void SYS_SetMapColorMode(int a0) {
	}

	public static void SYS_SetRemindWarningWithCamera(boolean a0) {
	}

	public static void SYS_SetResolution(int a0) {
	}

	public static boolean SYS_SetRPPos(int a0, int a1, int a2, int a3, String a4, boolean a5) {
		return false;
	}

	public static void SYS_SetShowLaneInfo(boolean a0) {
	}

	public static void SYS_SetShowMiddleStationFirst(boolean a0) {
	}

	public static void SYS_SetShowRoadLimitRuleRingType(int a0) {
	}

	public static void SYS_SetUseVoiceGuide(boolean a0) {
	}

	public static void SYS_SetUsingRoadSign(boolean a0) {
	}

	public static void SYS_SetVoiceLanguageType(int a0) {
	}

	public static boolean TMC_FindInRouteByRoadId(int a0, double a1, double a2, TMC_ROUTE_INFO a3) {
		return false;
	}

	public static int UI_GetDisplayCPF_Dist() {
		return 0;
	}

	public static int UI_GetDisplayCPF_Limit() {
		return 0;
	}

	public static int UI_GetDisplayCPF_Type() {
		return 0;
	}

	public static int UI_GetJunctionDrawDistance() {
		return 0;
	}

	public static int UI_GetJunctionViewDistance() {
		return 0;
	}

	public static boolean UI_GoCurrent() {
		return false;
	}

	public static boolean UI_GuideDemo() {
		return false;
	}

	public static void UI_Invalidate(int a0) {
	}

	public static void UI_MapBackup() {
	}

	public static void UI_OnRotate(int a0, double a1) {
	}

	public static void UI_OnRotate(int a0, int a1) {
	}

	public static void UI_OnTimer() {
	}

	public static void UI_OnTouch(int a0, int a1, int a2, int a3) {
	}

	public static void UI_SetMapMoveMode(byte a0, boolean a1, boolean a2) {
	}

	public static void UI_SetRoutePlanOption(int a0, int a1, int a2, boolean a3, boolean a4) {
	}

	public static void UI_SetRpIdx(int a0) {
	}

	public static boolean UI_showRouteInfo(int a0) {
		return false;
	}

	public static void UI_ZoomIn() {
	}

	public static void UI_ZoomOut() {
	}
}
