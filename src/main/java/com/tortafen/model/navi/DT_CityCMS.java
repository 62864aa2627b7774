/*
 * Holds one city CMS entry: its ID, location text, content, update time, city, x/y position and
 * road ID. It is filled either from explicit values or from a JSON object with DC_-prefixed keys.
 * CMSData.Parsing reads its fields directly through package access.
 */
package com.tortafen.model.navi;

import org.json.JSONException;
import org.json.JSONObject;

public class DT_CityCMS {
	String mDC_CMSID="";
	String mLocation="";
	String mContent="";
	String mDC_UpdateTime="1999-01-01 01:01:01";
	
	int m_CityID = 0;
	long mDC_px = 0;
	long mDC_py = 0;
	int mDC_RoadID = 0;
	
	public DT_CityCMS(String DC_CMSID, String Location, String Content, String DC_UpdateTime, 
			int CityID, long px, long py, int RoadID){
		
		this.mDC_CMSID = DC_CMSID;
		this.mLocation = Location;
		this.mContent = Content;
		this.mDC_UpdateTime= DC_UpdateTime;
		this.m_CityID = CityID;
		this.mDC_px = px;
		this.mDC_py = py;
		this.mDC_RoadID = RoadID;
	}
	
	
	/**
	 * All eight keys are required; a missing key, or a city, position or road value that cannot be
	 * read as a number, throws JSONException.
	 */
	public DT_CityCMS(JSONObject jsObject) throws JSONException {
		mDC_CMSID = jsObject.getString("DC_CMSID");
		mLocation = jsObject.getString("DC_Location");
		mContent = jsObject.getString("DC_Content");
		mDC_UpdateTime = jsObject.getString("DC_UpdateTime");
		m_CityID = jsObject.getInt("DC_CityID");
		mDC_px = jsObject.getLong("DC_px");
		mDC_py = jsObject.getLong("DC_py");
		mDC_RoadID = jsObject.getInt("DC_RoadID");
	}
	
	public int getRoadId(){
		return mDC_RoadID;
	}
	
	public String getLocation(){
		return mLocation;
	}
	
	public String getContent(){
		return mContent;
	}
	
	public long getX(){
		return mDC_px;
	}
	
	public long getY(){
		return mDC_py;
	}
	
	public int getCityId(){
		return m_CityID;
	}

}
