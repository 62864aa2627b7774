/*
 * Holds the place data of one tracked target: city, town, lon/lat, name, category and code, set
 * once in the constructor.
 */
package com.tortafen.model;

public class TargetTrackingInfo {
	public String mCity;
	public String mTown;
	public double mLon;
	public double mLat;
	public String mName;
	public String mCatg;
	public String mUkCode;
	
	public TargetTrackingInfo(String city, String town, double lon, double lat, String name, String catg, String ukcode) {
		mCity = city;
		mTown = town;
		mLon = lon;
		mLat = lat;
		mName = name;
		mCatg = catg;
		mUkCode = ukcode;
	}
	
	
}
