package com.tortafen.navi;

import android.content.Context;
import android.util.Log;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.model.RouteItem;
import com.tortafen.model.navi.EX_RG_GUIDE_INFO;
import com.tortafen.model.tmc.DT_AccidentProne;
import com.tortafen.model.tmc.DT_CityCMS;
import com.tortafen.model.tmc.DT_CityEvent;
import com.tortafen.model.tmc.GetCCTVByRoadID;
import com.tortafen.model.tmc.ViewRoadSpeed;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.navi.jni.KWRoutingListNode;
import com.tortafen.navi.jni.KWShowListNode;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.ui.navi.GetTotalTMCInfoThread;
import com.tortafen.utility.SettingsManager;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.citus.engine.struct.RG_GUIDE_INFO;

/**
 * Keeps the points and names that targets refer to (Position.pointID / nameID index the two
 * tables, 0 stays unused so 0 means "not set"), hands the targets to the engine, and holds the
 * planned route as a list of Path, one per road of the engine's route list.
 */
public class PathManager
{
	public static boolean g_bRefreashRoutingPath = false;
	private static boolean g_bPassRoutingSetting = false;

	public ArrayList<MyLocation> g_LocationTable = new ArrayList<MyLocation>();
	public ArrayList<String> g_NameTable = new ArrayList<String>();
	public ArrayList<Path> g_RoutingPath = new ArrayList<Path>();
	public ArrayList<DetourPoint> g_DetourPointList = new ArrayList<DetourPoint>();

	private Context context;
	private GetTotalTMCInfoThread mCameraInfoThread;
	private boolean mAppendCMSInfo = false;

	public PathManager(Context _context)
	{
		context = _context;
		g_LocationTable.add(new MyLocation());
		g_NameTable.add("");
	}

	/**
	 * The same point keeps its id, so the targets' duplicate checks can compare ids.
	 */
	public int GetNewUserPOIID2(double lat, double lon)
	{
		for (int i = 1; i < g_LocationTable.size(); i++)
			if (g_LocationTable.get(i).lon == lon && g_LocationTable.get(i).lat == lat)
				return i;
		g_LocationTable.add(new MyLocation(lon, lat));
		return g_LocationTable.size() - 1;
	}

	public int GetNewUserPOINameID(String name)
	{
		g_NameTable.add(name == null ? "" : name);
		return g_NameTable.size() - 1;
	}

	/**
	 * nType is not used: a point has one location.
	 */
	public MyLocation GetPointLocation(int pointID, int nType)
	{
		if (pointID <= 0 || pointID >= g_LocationTable.size())
			return null;
		return g_LocationTable.get(pointID);
	}

	public String GetPointName(int nameID)
	{
		if (nameID <= 0 || nameID >= g_NameTable.size())
			return "";
		return g_NameTable.get(nameID);
	}

	public String GetRegionName(MyLocation location)
	{
		return KwnEngine.GetCityTownNameFromPosition((int) (location.lon * KwnEngine.KW_CONV),
				(int) (location.lat * KwnEngine.KW_CONV));
	}

	public ArrayList<Path> getRoutingPath() { return g_RoutingPath; }

	public int getRoutingPathSize() { return g_RoutingPath.size(); }

	public String GetRoutingPathName(int index)
	{
		if (index < 0 || index >= g_RoutingPath.size())
			return "";
		return GetPointName(g_RoutingPath.get(index).nameID);
	}

	/**
	 * The routing method set by the caller just before stays for the next routing only.
	 */
	public static void SetPassRoutingSettingOnce()
	{
		g_bPassRoutingSetting = true;
	}

	/**
	 * Hands start, detour points and destinations to the engine and starts routing; the engine
	 * answers through NaviHandler (AM_ROUTE) and NaviManager.getRoutingResultCallBack.
	 */
	public void StartRouting()
	{
		TargetManager targetMgr = NaviKing.targetManager;

		if (!g_bPassRoutingSetting)
			NaviEngine.setroutemode(SettingsManager.getRouteMethod());
		g_bPassRoutingSetting = false;

		NaviEngine.ClearAllMarkPt();

		// a point without a location is left out, so the engine reports the routing as failed
		Position start = targetMgr.StartData();
		MyLocation startLocation = GetPointLocation(start.pointID, 0);
		if (startLocation != null)
			NaviEngine.SetMarkPt(startLocation, 0, true, start.roadID);

		for (DetourPoint point : g_DetourPointList)
			NaviEngine.PassPosition(point.Lon, point.Lat);

		for (int i = 0; i < targetMgr.GetDestCount(); i++)
		{
			Position dest = targetMgr.DestData(i);
			MyLocation destLocation = GetPointLocation(dest.pointID, 0);
			if (destLocation != null)
				NaviEngine.SetMarkPt(destLocation, i + 1, dest.roadID);
		}

		NaviEngine.StartRouting();
	}

	/**
	 * Reads the route list of the engine into g_RoutingPath. Returns false when the engine has no
	 * route.
	 */
	public boolean GetRoutingResult(boolean bReroute)
	{
		int count = NaviEngine.GetKWRoutingListSize();
		if (count <= 0)
			return false;

		KWShowListNode[] showList = NaviEngine.GetKWShowListNodes(0, count);
		KWRoutingListNode[] roadList = NaviEngine.GetKWRoutingList(0, NaviEngine.GetRoutingListSize());

		ArrayList<Path> routingPath = new ArrayList<Path>();
		for (int i = 0; i < showList.length; i++)
		{
			KWShowListNode node = showList[i];
			Path path = new Path();
			double lon = node.nPoint_x / 100000.0;
			double lat = node.nPoint_y / 100000.0;
			path.pointID = GetNewUserPOIID2(lat, lon);
			path.nameID = GetNewUserPOINameID(node.wsRoadName);
			path.wayIndex = GetWayType(node.nIconType);
			path.distance = node.nDistance;

			path.roadsInfo = new RawRoadInfo();
			path.roadsInfo.Updatetime = System.currentTimeMillis();
			path.roadsInfo.RawRoadIdx = i;
			path.roadsInfo.aryID_SpeedLimit = new ArrayList<PathID_Speed>();
			if (i < roadList.length)
			{
				KWRoutingListNode road = roadList[i];
				path.roadsInfo.aryID_SpeedLimit.add(new RawPath((int) road.nKWRoadID, 0, (int) road.nOneWay,
						road.nPoint_x / 100000.0, road.nPoint_y / 100000.0, 0,
						(short) Math.min(road.nRoadLength, Short.MAX_VALUE)));
			}
			routingPath.add(path);
		}

		g_RoutingPath = routingPath;
		mAppendCMSInfo = false;
		return true;
	}

	/**
	 * bTargetClear also drops the targets and the detour points.
	 */
	public void ClearRoutingData(boolean bTargetClear)
	{
		g_RoutingPath = new ArrayList<Path>();
		mAppendCMSInfo = false;
		if (bTargetClear)
		{
			NaviKing.targetManager.Clear();
			g_DetourPointList.clear();
		}
	}

	/**
	 * Returns the number of detour points added.
	 */
	public int AddDetourPoint(DetourPoint[] points)
	{
		int added = 0;
		for (DetourPoint point : points)
		{
			if (point == null)
				continue;
			DetourPoint p = new DetourPoint(point);
			p.SerialNo = g_DetourPointList.size();
			g_DetourPointList.add(p);
			added++;
		}
		return added;
	}

	/**
	 * Returns the number of detour points left.
	 */
	public int RemoveLastDetourPoint()
	{
		if (g_DetourPointList.size() > 0)
			g_DetourPointList.remove(g_DetourPointList.size() - 1);
		return g_DetourPointList.size();
	}

	public void appendCMSInfo(boolean bAppend) { mAppendCMSInfo = bAppend; }

	public boolean hasAppendCMSInfo() { return mAppendCMSInfo; }

	/**
	 * Starts fetching the traffic data of the route (speeds, events, road signs, cameras).
	 */
	public void GetCameraInfo(int startIdx)
	{
		StopGetCameraInfo();
		final GetTotalTMCInfoThread[] self = new GetTotalTMCInfoThread[1];
		mCameraInfoThread = new GetTotalTMCInfoThread(new GetTotalTMCInfoThread.CameraInfoCallback() {
			public void OnUpdate(int RoadIdx) { }

			public void OnUpdate() { }

			public void OnThreadEnd() { if (mCameraInfoThread == self[0]) mCameraInfoThread = null; }

			public boolean IsAbort() { return g_RoutingPath.size() == 0; }
		});
		self[0] = mCameraInfoThread;
		mCameraInfoThread.start();
	}

	public void StopGetCameraInfo()
	{
		if (mCameraInfoThread != null)
		{
			mCameraInfoThread.Quit();
			mCameraInfoThread = null;
		}
	}

	public boolean HasGetCameraInfoThread() { return mCameraInfoThread != null; }

	/**
	 * Bus routing keeps no engine open between searches, so there is nothing to release.
	 */
	public void DestroyBusEngines() { }

	/**
	 * The engine's icon codes 0–8 are turns (panel_guide_turn_00..08), 29 a junction, 30 a pass
	 * point, 31 the goal, 32 a toll station, 33 a rest area; any other code counts as straight on.
	 */
	public static int GetWayType(int nIconType)
	{
		if ((nIconType >= 0 && nIconType <= 8) || (nIconType >= 29 && nIconType <= 33))
			return nIconType;
		return 0;
	}

	public static int GetPanelTurnIconID(int nWayType)
	{
		switch (nWayType)
		{
		case 1: return R.drawable.panel_guide_turn_01;
		case 2: return R.drawable.panel_guide_turn_02;
		case 3: return R.drawable.panel_guide_turn_03;
		case 4: return R.drawable.panel_guide_turn_04;
		case 5: return R.drawable.panel_guide_turn_05;
		case 6: return R.drawable.panel_guide_turn_06;
		case 7: return R.drawable.panel_guide_turn_07;
		case 8: return R.drawable.panel_guide_turn_08;
		case 29: return R.drawable.panel_guide_junction;
		case 30: return R.drawable.panel_guide_waypoint;
		case 31: return R.drawable.panel_guide_goal;
		case 32: return R.drawable.panel_guide_toll;
		case 33: return R.drawable.panel_guide_rest;
		default: return R.drawable.panel_guide_turn_00;
		}
	}

	public static int GetNaviTurnIconID(int nWayType)
	{
		return GetPanelTurnIconID(nWayType);
	}

	// ---- the map engine's route: its guide parts, as the route list shows them ----
	private static final ArrayList<EX_RG_GUIDE_INFO> mRawRouteList = new ArrayList<EX_RG_GUIDE_INFO>();
	private static final ArrayList<RouteItem> mStorageRouteList = new ArrayList<RouteItem>();

	public static ArrayList<EX_RG_GUIDE_INFO> getRawRouteList() { return mRawRouteList; }

	public static ArrayList<RouteItem> getStorageRouteList() { return mStorageRouteList; }

	public static void clearPath()
	{
		synchronized (mRawRouteList) { mRawRouteList.clear(); }
		synchronized (mStorageRouteList) { mStorageRouteList.clear(); }
	}

	/**
	 * Reads the guide parts of the engine's route: each part's road, the turn at its end and its
	 * distance from the start.
	 */
	public static void fetchRawGuideInfo(Context context)
	{
		int partNum = EngineApi.RG_GetPartNum(0);
		for (int i = 0; i < partNum; i++)
		{
			RG_GUIDE_INFO guideInfo = new RG_GUIDE_INFO();
			if (!EngineApi.RG_GetGuideInfo(i, guideInfo, false, true))
				continue;
			EX_RG_GUIDE_INFO raw = EX_RG_GUIDE_INFO.createBy(guideInfo);
			raw.mPartNum = i;
			raw.mInRouteList = true;

			RouteItem item = new RouteItem();
			item.setPartIdx(i);
			item.setTargetIdx(guideInfo.targIdx);
			item.setRoadId(guideInfo.kwt_RoadId);
			item.setRoadName(guideInfo.rname);
			item.setKwtRoadKind(guideInfo.kwt_kind);
			item.setDistance((int) EngineApi.RG_GetPartLength(i));
			item.setTurnResId(RoutingPathHelper.getRoutePathResId(guideInfo.snd_info_code, guideInfo.snd_dir_code));
			item.setX(guideInfo.targX);
			item.setY(guideInfo.targY);
			synchronized (mRawRouteList)
			{
				item.setRawRange(mRawRouteList.size(), mRawRouteList.size());
				mRawRouteList.add(raw);
			}
			synchronized (mStorageRouteList) { mStorageRouteList.add(item); }
		}
	}

	public static int[] getRawPathRoadIdArray()
	{
		synchronized (mRawRouteList)
		{
			int[] roadIds = new int[mRawRouteList.size()];
			for (int i = 0; i < roadIds.length; i++)
				roadIds[i] = mRawRouteList.get(i).kwt_RoadId;
			return roadIds;
		}
	}

	/**
	 * Distance from the car to the start of the route part on the road; 0 when the road is not
	 * ahead on the route.
	 */
	public static int getCurrentToRoadIdDistance(int roadId)
	{
		synchronized (mRawRouteList)
		{
			for (EX_RG_GUIDE_INFO raw : mRawRouteList)
			{
				if (Math.abs(raw.kwt_RoadId) == Math.abs(roadId))
				{
					int start = raw.mPartNum > 0 ? (int) EngineApi.RG_GetPartLength(raw.mPartNum - 1) : 0;
					return Math.max(0, start - EngineApi.RG_GetPastDist());
				}
			}
		}
		return 0;
	}

	/**
	 * Puts the road speeds and city events on the route list entries of their roads.
	 */
	public static void mergeTmc(HashMap<Integer, ViewRoadSpeed> roadSpeeds, ArrayList<GetCCTVByRoadID> cctvs,
			HashMap<Integer, DT_AccidentProne> accidentProne, HashMap<Integer, DT_CityCMS> cityCMSs,
			HashMap<Integer, DT_CityEvent> cityEvents)
	{
		synchronized (mStorageRouteList)
		{
			for (int i = 0; i < mStorageRouteList.size(); i++)
			{
				RouteItem item = mStorageRouteList.get(i);
				int roadId = Math.abs(item.getRoadId());
				double length = item.getDistance() - (i > 0 ? mStorageRouteList.get(i - 1).getDistance() : 0);
				item.resetDataWhileMergeTmc();
				ViewRoadSpeed speed = roadSpeeds == null ? null : roadSpeeds.get(roadId);
				item.setTmcSpeedAndRoadLength(speed == null ? RouteItem.NO_SPEED : speed.getSpeed(), length);
				if (cityEvents != null && cityEvents.get(roadId) != null)
					item.setCityEvent(cityEvents.get(roadId));
			}
		}
	}

	public static class Printer
	{
		public static void printRawRouteListForDebug()
		{
			synchronized (mRawRouteList)
			{
				for (EX_RG_GUIDE_INFO raw : mRawRouteList)
					Log.d("PathManager", "raw part " + raw.mPartNum + " road " + raw.kwt_RoadId + " dist " + raw.targDist);
			}
		}

		public static void printStorageRouteListForDebug()
		{
			synchronized (mStorageRouteList)
			{
				for (RouteItem item : mStorageRouteList)
					Log.d("PathManager", item.toString());
			}
		}
	}
}
