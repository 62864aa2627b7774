/*
 * A latitude/longitude pair that can be passed through a Parcel, written as lat then lon. Static
 * factories build it from scaled integers divided by 10^5 or 10^6, or from engine map coordinates
 * through the CitusApi projection. Another factory uses the engine's last car position and falls
 * back to given or fixed coordinates.
 */
package com.tortafen.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.jni.Coordinate;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;

import com.tortafen.utility.DebugHelper;

import java.text.DecimalFormat;

import kr.co.citus.engine.struct.IPOINT;
import kr.co.citus.engine.struct.NDB_RESULT;

public class KwPosition implements Parcelable {

	double mLat;
	double mLon;
	
	public KwPosition(double lat, double lon){
		
		DebugHelper.checkOpen();
		
		mLat = lat;
		mLon = lon;
	}
	
	/**
	 * Must read in the same order that writeToParcel writes, latitude then longitude. Changing one
	 * order without the other swaps the values.
	 */
	public KwPosition(Parcel in) {
		this.mLat = in.readDouble();
		this.mLon = in.readDouble();
	}
	
	public double getLat() {
		return mLat;
	}
	
	public double getLon() {
		return mLon;
	}
	
	/**
	 * Narrowing to float keeps only about seven significant digits, so 121.5217781 is not kept
	 * exactly.
	 */
	public float[] toFloatArrayLatLon() {
		return new float[] {(float)getLat(), (float)getLon()};
	}
	
	public void setLat(double lat) {
		mLat = lat;
	}
	
	public void setLon(double lon) {
		mLon = lon;
	}
	
	/**
	 * Divides in float, then goes through the float's decimal string so the double gets that short
	 * decimal form rather than the float's binary expansion. For example, 2502638 / 100000f gives
	 * "25.02638", which becomes 25.02638. If parsing fails, the coordinate stays 0.0.
	 */
	static KwPosition divByX(long lat, long lon, float x) {
		
		double latF =0.0f;
		double lonF =0.0f;
		try {
			latF =  Double.valueOf(String.valueOf(Float.valueOf((float)lat / x)));
			lonF =  Double.valueOf(String.valueOf(Float.valueOf((float)lon / x)));

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return new KwPosition(latF, lonF);
	}
	
	/**
	 * Takes coordinates in units of 10^-5.
	 */
	public static KwPosition createBy10_5(long lat, long lon) {
		return divByX(lat, lon, 100000f);
	}
	
	public static KwPosition createBy10_6(long lat, long lon) {
		return divByX(lat, lon, 1000000f);
	}
	
	/**
	 * create by jni.Coordinate
	 * @param coordinate
	 * @return
	 */
	public static KwPosition create(Coordinate coordinate){
		// Treats Coordinate.Lat/Lon as units of 10^-6.
		return createBy10_6(coordinate.Lat, coordinate.Lon);
	}
	
	/**
	 * create by NDB_RESULT
	 * @param result
	 * @return
	 */
	public static KwPosition createByNDBResult(NDB_RESULT result){
		// map coordinate system
		return CitusApi.PROJ_MaptoWGS84(result.x, result.y);
	}
	
	/**
	 * Unwraps the inner dbResult so the same projection is applied.
	 */
	public static KwPosition createByNDBResultMix(NDB_RESULT_MIX result){
		// map coordinate system
		return createByNDBResult(result.dbResult); 
	}
		
	/**
	 * create by last car position from the engine,
	 * or the given position if last car position is invalid,
	 * or the default position if either given value is 0
	 */
	public static KwPosition createByLastCarPosition(double defaultLat, double defaultLon){
		IPOINT carPos = EngineApi.Search.SYS_GetCarPos_ForSearch();
		
		// A null car position, or one with a non-positive x or y, counts as invalid.
		if(carPos!=null && carPos.x > 0 && carPos.y > 0){
			return CitusApi.PROJ_MaptoWGS84(carPos.x, carPos.y);
		}else{
			// A zero in either given value means it is unusable, so the fixed position is used
			// instead.
			if (defaultLat == 0 || defaultLon == 0) { 
				return KwPosition.createByDefaultPosition();
			}
			
			return new KwPosition(defaultLat, defaultLon);
		}
	}
	
	public String toLatELonFormat(){
		// Keeps six decimals and puts longitude first. For example, lat 25.026383 and lon
		// 121.5217781 give "E 121.521778 ,N 25.026383".
		DecimalFormat df = new DecimalFormat("###.000000");
		return "E "+df.format(getLon()) +" ,N "+ df.format(getLat());
	}
	
	/********************
	 * First start without valid position, use this latlon as default position
	 * 25.026383,121.5217781
	 *******************/
	public static KwPosition createByDefaultPosition(){
		return new KwPosition(25.026383, 121.5217781);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeDouble(mLat);
		dest.writeDouble(mLon);
	}
	
	/**
	 * Required by Parcelable and rebuilds each instance through the Parcel constructor.
	 */
	public static final Parcelable.Creator<KwPosition> CREATOR = new Parcelable.Creator<KwPosition>() {
		
		public KwPosition createFromParcel(Parcel in) {
			
			return new KwPosition(in);
		}

	
		public KwPosition[] newArray(int size) {
			
			return new KwPosition[size];
		}

	};
}
