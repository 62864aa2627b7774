/*
 * A single step of a navigation route, built on the engine's ROUTE_ITEM fields, with traffic (TMC)
 * speed data and attached traffic events added. setTmcSpeedAndRoadLength collects road length and
 * travel time segment by segment. getTmcAvgSpeedIfAvailable and getTime turn those totals into a
 * speed and a time, but only when enough of the length has speed data. resetDataWhileMergeTmc puts
 * the totals back to "no data" before they are collected again. setRoadNameByGuideInfo fills the
 * shown road name from the current navigation or simulation targets.
 */
package com.tortafen.model;

import android.content.Context;

import com.tortafen.R;
import com.tortafen.model.tmc.DT_AccidentProne;
import com.tortafen.model.tmc.DT_CityCMS;
import com.tortafen.model.tmc.DT_CityEvent;
import com.tortafen.model.tmc.GetCCTVByRoadID;

import java.util.ArrayList;

import kr.co.citus.engine.struct.RG_GUIDE_INFO;
import kr.co.citus.engine.struct.ROUTE_ITEM;

import com.tortafen.navi.NaviEngine;

public class RouteItem extends ROUTE_ITEM implements Cloneable{
	
	/**
	 * At least 70% of the step's length must have TMC speed, or the speed is not reported.
	 */
	public final static float ROAD_LENGTH_AVAILABLE_RATIO = 0.7f;
	public final static int NO_SPEED = -1;
	
	private DT_CityCMS mCityCms;
	private DT_CityEvent mCityEvent;
	private DT_AccidentProne mAccidentProne;
	/**
	 * The item carries only the city event, so isEvent is true for it.
	 */
	public static RouteItem createByCityEvent(DT_CityEvent cityEvent) {
		RouteItem item = new RouteItem();
		item.setCityEvent(cityEvent);
		return item;
	}
	
	private ArrayList<GetCCTVByRoadID> mCCTVLists;
		
	private String mCameraUrl="";
	
	private int mKwtRoadKind = -1;	

	/**
	 * Here -1 means no data yet. setTmcSpeedAndRoadLength replaces it with 0 on its first call,
	 * and resetDataWhileMergeTmc sets it back.
	 */
	private double mTotalTmcRoadLength = -1;
	private double mTotalRoadLength = -1;
	private int mTmcNextRoadKindId = -1;
	private double mTmcNextAvgSpeed = -1;
	private double mTmcAverageTimeInMs = 0;
	
	private int mTargetIdx;
	
	private int mRawListIdxOfStart = 0;
	private int mRawListIdxOfEnd = 0;
	
	public DT_AccidentProne getAccidentProne() {
		return mAccidentProne;
	}
	
	public ArrayList<GetCCTVByRoadID> getCCTVLists() {
		return mCCTVLists;
	}
	
	public DT_CityCMS getCityCms() {
		return mCityCms;
	}
	
	public DT_CityEvent getCityEvent() {
		return mCityEvent;
	}

	public int getDistance() {
		return dist_from_start;
	}

	public int getKwtRoadKind() {
		return mKwtRoadKind;
	}

	public double getNextAvgSpeed() {
		return mTmcNextAvgSpeed;
	}
	
	public int getPartIdx() {
		return part_idx;
	}
	
	public int getRawIdxOfEnd() {
		return mRawListIdxOfEnd;
	}
	
	public int getRawIdxOfStart() {
		return mRawListIdxOfStart;
	}
	
	public int getRoadId() {
		return road_id;
	}

	public CharSequence getRoadName() {
		return next_road_name;
	}
	
	public int getTargetIdx() {
		return mTargetIdx;
	}
	
	/**
	 * Total length divided by the TMC speed. With the numbers in setTmcSpeedAndRoadLength's
	 * example, 1000 / 40 gives 25. The result is -1 when the TMC data covers too little of the
	 * road.
	 */
	public float getTime() {
		
		if (!isTmcSpeedLengthAvailable()) {
			return -1.0f;
		}
		
		return (float)mTotalRoadLength / (float)getTmcAvgSpeedIfAvailable();
	}
	
	public double getTmcAverageTimeInMs() {
		return mTmcAverageTimeInMs;
	}
	
	public int getTmcAvgSpeedIfAvailable() {
		if (!isTmcSpeedLengthAvailable()) {
			return NO_SPEED;
		}
		// Length with speed data divided by the summed time; the value is cut down to an int.
		// Example: 800 / 1000 / 0.02 gives 40.
		return (int)(float)(mTotalTmcRoadLength / 1000.0 / mTmcAverageTimeInMs);
	}
	
	public int getTmcNextRoadKindId() {
		return mTmcNextRoadKindId;
	}
	
	public double getTotalRoadLength() {
		return mTotalRoadLength;
	}
	
	public double getTotalTmcRoadLength() {
		return mTotalTmcRoadLength;
	}
	
	public int getTurnResId() {
		return image_id;
	}

	public int getX() {
		return xpos;
	}

	public int getY() {
		return ypos;
	}
	
	/**
	 * True when any of the four event sources is attached: accident-prone spot, city CMS, city
	 * event or CCTV list.
	 */
	public boolean isEvent() {
		boolean result = false;
		if (mAccidentProne != null || mCityCms != null || mCityEvent != null || mCCTVLists != null) {
			result = true;
		}
		return result;
	}

	/**
	 * Determine if the routeItem is target or not.<br>
	 * 
	 * @return true:target<br>
	 * 		   false:not target
	 */
	public boolean isTarget() {
		boolean result = false;
		// Compares the stored target index with the part index inherited from ROUTE_ITEM.
		if (mTargetIdx == part_idx) {
			result = true;
		}
		return result;
	}
	
	public boolean isTmcSpeedLengthAvailable() {
		// Either total still at -1 means no segment was added since the last reset.
		if (mTotalRoadLength == -1 || mTotalTmcRoadLength == -1) {
			return false;
		}
		// Example: 600 of 1000 length with speed data gives 0.6, below 0.7, so the data is not
		// available.
		float result = (float) (mTotalTmcRoadLength / mTotalRoadLength);
		if (result >= ROAD_LENGTH_AVAILABLE_RATIO) {
			return true;
		} else {
			return false;
		}
		
	}
	
	/**
	 * Must be called before the segments are added again, or the new lengths would add onto the
	 * old totals.
	 */
	public void resetDataWhileMergeTmc() {
		mTotalRoadLength = -1;
		mTotalTmcRoadLength = -1;
		mTmcAverageTimeInMs = 0;
	}

	public void setCCTVLists(ArrayList<GetCCTVByRoadID> mCCTVLists) {
		this.mCCTVLists = mCCTVLists;
	}

	public void setCCTVUrl(String url) {
		mCameraUrl = url;
	}

	public void setCityEvent(DT_CityEvent cityEvent) {
		mCityEvent = cityEvent;
	}
	
	
	public void setDistance(int dist) {
		dist_from_start = dist;
	}

	public void setKwtRoadKind(int kwtRoadKind) {
		mKwtRoadKind = kwtRoadKind;
	}

	public void setNextTmcAvgSpeed(double avgSpeed, int kwtRoadKind) {
		mTmcNextAvgSpeed = avgSpeed;
		mTmcNextRoadKindId = kwtRoadKind;
	}

	public void setPartIdx(int index) {
		part_idx = index;
	}
	
	public void setRawRange(int startIdx, int endIdx) {
		mRawListIdxOfStart = startIdx;
		mRawListIdxOfEnd = endIdx;
	}

	public void setRoadId(int id) {
		road_id = id;
	}

	public void setRoadName(String name) {
		next_road_name = name;
	}

	/**
	 * Fills the road name of the guide info: destination or mid point name for
	 * those route indexes, otherwise a default name when empty.
	 */
	public void setRoadNameByGuideInfo(Context context, int rgRotIdx, RG_GUIDE_INFO guideInfo) {
		
		// destination
		if (rgRotIdx == 8) {
			// The navigation targets come first, then the simulation targets, then the fixed
			// string resource.
			if (NaviEngine.getNaviTargetManger().getDestPosition() != null) {
				guideInfo.rname = NaviEngine.getNaviTargetManger().getDestPosition().mTargetName;
			} else {
				if (NaviEngine.getSimulatetargetManager().getDestPosition() != null) {
					guideInfo.rname = NaviEngine.getSimulatetargetManager().getDestPosition().mTargetName;
				} else {
					guideInfo.rname = context.getString(R.string.route_item_destination);
				}
			}
		}

		// mid point
		if (rgRotIdx == 7) {
	    	if (NaviEngine.getNaviTargetManger().getMid1Position() != null) {
	    		guideInfo.rname = NaviEngine.getNaviTargetManger().getMid1Position().mTargetName;
	    	} else {
	    		if (NaviEngine.getSimulatetargetManager().getMid1Position() != null) {
		    		guideInfo.rname = NaviEngine.getSimulatetargetManager().getMid1Position().mTargetName;
		    	} else {		    		
		    		guideInfo.rname = context.getString(R.string.route_item_mid_point);
		    	}
	    	}
		}

		// Also covers a target whose name is null or empty, so the shown name is never empty.
		if (guideInfo.rname == null || guideInfo.rname.length() == 0) {
			guideInfo.rname = context.getString(R.string.route_item_normal_road);
		}

		next_road_name = guideInfo.rname;
	}
	
	public void setTargetIdx(int targetIdx) {
		this.mTargetIdx = targetIdx;
	}
	
	/**
	 * Example: a segment of 800 at speed 40 and one of 200 with NO_SPEED give a total of 1000, 800
	 * with speed data, and a time of 0.8 / 40 = 0.02. That is a ratio of 0.8, so the data is
	 * available. Segments with NO_SPEED or length -1 add only to the total length.
	 */
	public void setTmcSpeedAndRoadLength(int speed, double length) {
		if (mTotalRoadLength == -1) {
			mTotalRoadLength = 0;
		}
		if (mTotalTmcRoadLength == -1) {
			mTotalTmcRoadLength = 0;
		}
		mTotalRoadLength += length;
		if (speed != NO_SPEED && length != -1) {
			mTotalTmcRoadLength += length;
			mTmcAverageTimeInMs += (float)(length/1000.0 / (float)speed);
		}
	}

	public void setTurnResId(int resId) {
		image_id = resId;
	}

	/**
	 * Takes the turn image by its drawable name; an unknown name leaves no image (0).
	 */
	public void setTurnResName(String resName) {
		try {
			// Looks up the static int field with that name in R.drawable by reflection;
			// getInt(null) works because the field is static.
			image_id = R.drawable.class.getField(resName).getInt(null);
		} catch (Exception e) {
			image_id = 0;
		}
	}

	/** The speed the TMC bar shows for this road. */
	public double getTmcSpeedWeight() {
		return getTmcAvgSpeedIfAvailable();
	}

	/** The speed the TMC bar shows for the next road. */
	public double getNextTmcSpeedWeight() {
		return getNextAvgSpeed();
	}

	public void setX(int x) {
		xpos = x;

	}

	public void setY(int y) {
		ypos = y;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("RouteItem:").append(getRoadName());
		builder.append(",rawIdx:[").append(mRawListIdxOfStart).append("-").append(mRawListIdxOfEnd).append("]");
		builder.append(",id:").append(getRoadId());
		builder.append(",targetIdx:").append(getPartIdx());
		builder.append(",distance:").append(getDistance());
		builder.append(",speed:").append(getTmcAvgSpeedIfAvailable());
		return builder.toString();
	}
	
	@Override
	public RouteItem clone() throws CloneNotSupportedException {	
		return (RouteItem) super.clone();
	}
	
}
