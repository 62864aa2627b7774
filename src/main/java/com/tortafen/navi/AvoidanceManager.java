/*
 * Keeps a static, lazily created list of avoidances and mirrors each one into the native engine's
 * avoid set. Entries are sent to the engine as they are added. To drop one, callers reset the
 * engine set, remove the last list entry and replay the whole list, because the engine set is
 * rebuilt rather than edited. The route index is stored in RouteManager, not here.
 */
package com.tortafen.navi;

import android.app.Activity;

import com.tortafen.model.navi.Avoidance;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.utility.DebugHelper;

import java.util.ArrayList;

public class AvoidanceManager 
{
	public static String TAG = "AvoidanceManager";
	public static ArrayList<Avoidance> mAvoidanceList = null;
	private static int mRpIdx;
	
	static ArrayList<Avoidance> getList()
	{
		if(mAvoidanceList == null)
		{
			mAvoidanceList = new ArrayList<Avoidance>();
		}
		return mAvoidanceList;
	}
	
	public static void addAvoidance(Activity activity, Avoidance avoid)
	{
		AvoidanceManager.getList().add(avoid);
		
		appendAvoid(avoid);
	}

	/**
	 * Type 2 adds a square of side twice the gap centred on the point: x=100, y=50, gap=10 gives
	 * corners (90,40) and (110,60). Unknown types add nothing to the engine, though they stay in
	 * the list.
	 */
	static void appendAvoid(Avoidance avoid) {
		
		switch(avoid.GetAvoidanceType())
		{
			// road
			case 0:
				DebugHelper.debugLog(TAG,"AvoidId:" + avoid.GetRoadID());
				EngineApi.avoid_add_road_id(avoid.GetRoadID());
				break;
				
			// position
			case 1:
				EngineApi.avoid_add_position(avoid.GetX(),avoid.GetY());
				break;
				
			// area around the position
			case 2:
				EngineApi.avoid_add_area(avoid.GetX()-avoid.GetGap(),avoid.GetY()-avoid.GetGap(),avoid.GetX()+avoid.GetGap(),avoid.GetY()+avoid.GetGap());
				break;
				
			default:
				break;
		}
	}
	
	static void removeLastPoint()
	{
		ArrayList<Avoidance> avoidances = AvoidanceManager.getList();
		// An empty list is left as is.
		if(avoidances.size() > 0)
		{
			int lastIdx = avoidances.size()-1;
			avoidances.remove(lastIdx);
		}
	}

	static void appendAllOfCurrentAvoidPoint() {
		ArrayList<Avoidance> avoidances = AvoidanceManager.getList();
		
		for(Avoidance avoidance : avoidances)
		{
			appendAvoid(avoidance);
		}
	}
	
	/**
	 * Clears both the Java list and the engine avoid set, so the two stay in step.
	 */
	public static void clearAvoidance()
	{
		DebugHelper.debugLog(TAG ,"ClearAvoidance");
		AvoidanceManager.getList().clear();
		
		EngineApi.avoid_reset();
	}

	public static void setRpIdx(int RpIdx) {
		RouteManager.setCurrentRouteIndex(RpIdx);
	}
	
	public static int getRpIdx()
	{
		return RouteManager.getCurrentRouteIndex();
	}
}
