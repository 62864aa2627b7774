/*
 * Holds one traffic notice for display: a location, text content, city and road IDs, x/y
 * coordinates, a type label, a road name, and distance and time strings. The three Parsing
 * overloads build an instance from a source record by passing its fields to the one constructor.
 * Getters and setters then let callers fill in the distance and the times later.
 */
package com.tortafen.model.tmc;

public class CMSData {

	String mLocation = null;
	String mContent = "";
	int mCityID = 0;
	long mX = 0;
	long mY = 0;
	int mRoadID = 0;
	String mRoadName = "";
	
	String mDist = "";
	String mStrType = "";
	/**
	 * The placeholder uses the "yyyy-MM-dd HH:mm:ss" layout, so code that parses these times, such
	 * as GetTimeInMillisFromString, gets a valid date even when no setter has been called.
	 */
	String mHappenTime = "1999-01-01 01:01:01";
	String mUpdateTime = "1999-01-01 01:01:01";
	
	public CMSData(String location, String content, int cityID, long x, long y,
			int roadID, String type, String roadName) {		
		mLocation = location;
		mContent = content;
		mCityID = cityID;
		mX = x;
		mY = y;
		mRoadID = roadID;
		mStrType = type;
		// Distance always starts empty, whatever the input, and callers supply it through setDist.
		mDist = "";		
		mRoadName = roadName;
	}

	public static CMSData Parsing(DT_CityCMS data) {
		// A city notice keeps its own location and gets a fixed type label and an empty road name.
		// The event and accident-prone overloads instead take the type and road name from the
		// source record.
		return new CMSData(data.mLocation, data.mContent, data.m_CityID, data.mDC_px, data.mDC_py, data.mDC_RoadID, "公告資訊", "");
	}

	public static CMSData Parsing(DT_CityEvent data) {
		// Event and accident-prone records carry no location, so mLocation is null for them, and
		// callers of getLocation must handle null.
		return new CMSData(null, data.mDC_Content, data.mDC_CityID, data.mDC_px, data.mDC_py, data.mDC_RoadID, data.getType(), data.getRoadName());
	}

	public static CMSData Parsing(DT_AccidentProne data) {
		return new CMSData(null, data.mDC_Content, data.mDC_CityID, data.mDC_px, data.mDC_py, data.mDC_RoadID, data.getType(), data.getRoadName());
	}

	public String getRoadName()
	{
		return mRoadName;
	}
	
	public String getLocation() {
		return mLocation;
	}

	public void setLocation(String location) {
		this.mLocation = location;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		this.mContent = content;
	}

	public int getCityID() {
		return mCityID;
	}

	public void setCityID(int cityID) {
		this.mCityID = cityID;
	}

	public long getX() {
		return mX;
	}

	public void setX(long x) {
		this.mX = x;
	}

	public long getY() {
		return mY;
	}

	public void setY(long y) {
		this.mY = y;
	}

	public int getRoadID() {
		return mRoadID;
	}

	public void setRoadID(int roadID) {
		this.mRoadID = roadID;
	}

	public String getType() {
		return mStrType;
	}

	public void setType(String meType) {
		this.mStrType = meType;
	}

	public String getHappenTime() {
		return mHappenTime;
	}

	public void setHappenTime(String happenTime) {
		this.mHappenTime = happenTime;
	}	

	public String getUpdateTime() {
		return mUpdateTime;
	}

	public void setUpdateTime(String mUpdateTime) {
		this.mUpdateTime = mUpdateTime;
	}

	public String getDist() {
		return mDist;
	}

	public void setDist(String mDistant) {
		this.mDist = mDistant;
	}
}
