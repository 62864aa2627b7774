/*
 * Merges three source types, city CMS entries, city events and accident-prone entries, into one
 * shape with location, content, city, x/y position, road, type label and road name. The static
 * Parsing overloads copy a source object's fields into the constructor. Distance and the two
 * timestamps are left for callers to fill in through setters.
 */
package com.tortafen.model.navi;

public class CMSData {
	String mLocation = null; // this is null for DT_CityEvent, DT_AccidentProne 
	String mContent = "";
	int mCityID = 0;
	long mX = 0;
	long mY = 0;
	int  mRoadID = 0;
	String mRoadName ="";
	String mDist = "";
	String mStrType="";
	
	/**
	 * Neither timestamp is set by the constructor or by any Parsing overload, so both keep this
	 * default until setHappenTime or setUpdateTime is called.
	 */
	String mHappenTime = "1999-01-01 01:01:01";
	String mUpdateTime = "1999-01-01 01:01:01";
	
	
	public CMSData(String strLocation, String Content, int cityID, long x, long y, 
			int roadID, String strType, String roadName){
		this.mLocation = strLocation;
		this.mContent = Content;
		this.mCityID = cityID;
		this.mX = x;
		this.mY = y;
		this.mRoadID = roadID;
		this.mStrType = strType;
		this.mDist = ""; // empty for default
		this.mRoadName = roadName;
	}

	/**
	 * Copies a DT_CityCMS field by field and tags it with a fixed type string; its update time and
	 * CMS ID are not carried over.
	 */
	public static CMSData Parsing (DT_CityCMS data){
		CMSData cmdData = new CMSData(
				data.mLocation,
				data.mContent,
				data.m_CityID,
				data.mDC_px,
				data.mDC_py,
				data.mDC_RoadID,
				"公告資訊",
				""		// roadName is not available for DT_CityCMS.
				);
		
		return cmdData;
	}
	/**
	 * Event and accident-prone records take content, position and road from their shared DT_Class
	 * fields, and take type and road name from its accessors.
	 */
	public static CMSData Parsing (DT_CityEvent data){
		CMSData cmdData = new CMSData(
				null,
				data.mDC_Content,
				data.mDC_CityID,
				data.mDC_px,
				data.mDC_py,
				data.mDC_RoadID,
				data.getType(),
				data.getRoadName()
				);
		
		return cmdData;
	}
	public static CMSData Parsing (DT_AccidentProne data){
		CMSData cmdData = new CMSData(
				null,
				data.mDC_Content,
				data.mDC_CityID,
				data.mDC_px,
				data.mDC_py,
				data.mDC_RoadID,
				data.getType(),
				data.getRoadName()
				);
		
		return cmdData;
	}
	public String getRoadName(){
		return mRoadName;
	}

	public String getLocation() {
		return mLocation;
	}
	public void setLocation(String mLocation) {
		this.mLocation = mLocation;
	}
	public String getContent() {
		return mContent;
	}
	public void setContent(String mContent) {
		this.mContent = mContent;
	}

	public int getCityID() {
		return mCityID;
	}
	public void setCityID(int mCityID) {
		this.mCityID = mCityID;
	}

	public long getX() {
		return mX;
	}
	public void setX(long mX) {
		this.mX = mX;
	}

	public long getY() {
		return mY;
	}
	public void setY(long mY) {
		this.mY = mY;
	}
	public int getRoadID() {
		return mRoadID;
	}
	public void setRoadID(int mRoadID) {
		this.mRoadID = mRoadID;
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
	public void setHappenTime(String mHappenTime) {
		this.mHappenTime = mHappenTime;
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
