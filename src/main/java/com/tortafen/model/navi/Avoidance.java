/*
 * Holds one avoidance entry, either a road ID or an x/y point with a gap. The constructor used
 * fixes mAvoidanceType, and no setter changes it.
 */
package com.tortafen.model.navi;

public class Avoidance {
	public static final int AVOID_BY_ROAD_ID = 0;
	public static final int AVOID_BY_POSITION = 1;
	public static final int AVOID_BY_AREA = 2;
	
	public int mAvoidanceType;
	public int mRoadID;
	public int mX;
	public int mY;
	public int mGap;
	
	/**
	 * Gap given by the two-argument constructor; the road-ID constructor leaves mGap at 0.
	 */
	public static final int AVOIDANCE_GAP_DEFAULT_BY_M = 5;
	
	public Avoidance(int x, int y) {
		mX = x;
		mY = y;
		mGap = AVOIDANCE_GAP_DEFAULT_BY_M;
		mAvoidanceType = AVOID_BY_AREA;
	}
	
	public Avoidance(int x, int y, int gap) {
		mX = x;
		mY = y;
		mGap = gap;		
		mAvoidanceType = AVOID_BY_AREA;
	}
	
	public Avoidance(int roadID) {
		mRoadID = roadID;
		mAvoidanceType = AVOID_BY_ROAD_ID;
	}
	
	public int GetAvoidanceType() {
		return mAvoidanceType;
	}
	
	public int GetGap() {
		return mGap;
	}
	
	public int GetRoadID() {
		return mRoadID;
	}
	
	public int GetX() {
		return mX;
	}
	
	public int GetY() {
		return mY;
	}
	
	public void SetGap(int gap) {
		mGap = gap;
	}
	
	public void SetRoadID(int roadID) {
		mRoadID = roadID;
	}
	
	public void SetX(int x) {
		mX = x;
	}
	
	public void SetY(int y) {
		mY = y;
	}
}
