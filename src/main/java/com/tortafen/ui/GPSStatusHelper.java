/*
 * Holds the latest GPS speed, bearing, accuracy and coordinates in static fields, which updateInfo
 * fills and the getters format as text.
 */
package com.tortafen.ui;

import android.content.res.Resources;
import android.location.Location;

import com.tortafen.R;

public class GPSStatusHelper {
	public static int nDegree = -1;	//0~360
	public static int nSpeed = 0;
	public static int nAccuracy = 0;
	public static double nLon = 0;
	public static double nLat = 0;
	
	public static void updateInfo(int conputedSpeed,
			Location currentLoc, Location lastLocation,
			boolean isGPSActive) {
		GPSStatusHelper.nSpeed = conputedSpeed;
		if(currentLoc != null){
			// Bearing is updated only while speed is non-zero, so a stopped device keeps its last
			// heading, and nDegree stays -1 until the first update while moving.
			if(GPSStatusHelper.nSpeed != 0)
				GPSStatusHelper.nDegree = (int) currentLoc.getBearing();
			GPSStatusHelper.nLon = currentLoc.getLongitude();
			GPSStatusHelper.nLat = currentLoc.getLatitude();
		}
		if (lastLocation != null)
			GPSStatusHelper.nAccuracy = (int) lastLocation.getAccuracy();

		// An inactive GPS forces accuracy to 0, even when lastLocation supplied a value.
		if(!isGPSActive)
			GPSStatusHelper.nAccuracy = 0;
		
	}
	
	public static String getSpeedStr() {
		return GPSStatusHelper.nSpeed + "";
	}

	public static String getAccuracyStr() {
		return GPSStatusHelper.nAccuracy + "";
	}

	public static String getCoordinatesText() {
		String nsLetter = String.format("%c%.4f",
				GPSStatusHelper.nLat >= 0 ? 'N' : 'S', Math.abs(GPSStatusHelper.nLat));
		// Longitude comes first in the result, for example lat 25.03 and lon -121.5 give
		// "W121.5000, N25.0300".
		String ewLetter = String.format("%c%.4f",
				GPSStatusHelper.nLon >= 0 ? 'E' : 'W', Math.abs(GPSStatusHelper.nLon));
		return ewLetter + ", " + nsLetter;
	}

	
	/**
	 * @param res 引入要使用的resources
	 * @return 取得文字指標狀態的文字
	 */
	public static String getDegreeText(Resources res) {
		String mStr = "- -";
		
		if( GPSStatusHelper.nDegree != -1 ) {
			//0~360, mapped to one of 16 consecutive direction strings, starting at north
			int nStrId = (int)(((GPSStatusHelper.nDegree + 11) % 360) / 22.5f) + R.string.navi_direction_001;
			mStr = res.getString(nStrId);
		} else {
			mStr = "- -";
		}
		
		return mStr;
	}

}
