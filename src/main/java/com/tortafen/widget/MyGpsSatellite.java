package com.tortafen.widget;

import android.location.GpsSatellite;

/**
 * Value copy of a satellite's readings. The fields are set only in the constructors and have no
 * setters.
 */
public class MyGpsSatellite {
	private int mPrn;
	private float mSnr;
	private float mElevation;
	private float mAzimuth;
	private boolean mUsedInFix;
	
	public MyGpsSatellite(int _Prn, float _Snr, float _Elevation, float _Azimuth, boolean _UsedInFix) {
	     mPrn = _Prn;
	     mSnr = _Snr;
	     mElevation = _Elevation;
	     mAzimuth = _Azimuth;
	     mUsedInFix = _UsedInFix;
	}
	
	/**
	 * Reads each value once. Later changes to the source object are not reflected, and satellite
	 * must not be null.
	 */
	public MyGpsSatellite(android.location.GpsSatellite satellite) {
		mPrn = satellite.getPrn();
	     mSnr = satellite.getSnr();
	     mElevation = satellite.getElevation();
	     mAzimuth = satellite.getAzimuth();
	     mUsedInFix = satellite.usedInFix();
	}
	
	public int getPrn() {
	     return mPrn;
	}
	 
 	public float getSnr() {
 		return mSnr;
 	}
 	 
 	/**
 	 * Returns the elevation of the satellite.
 	 *
 	 * @return the elevation
 	 */
 	public float getElevation() {
 	     return mElevation;
 	}
 	 
 	/**
 	 * Returns the azimuth of the satellite.
 	 *
 	 * @return the azimuth
 	 */
 	public float getAzimuth() {
 	     return mAzimuth;
 	}
 	 
 	/**
 	 * Returns true if the satellite was used in the fix.
 	 *
 	 * @return true if the satellite was used in the fix.
 	 */
	public boolean usedInFix() {
	     return mUsedInFix;
	}
	
	/**
	 * For example "mPrn:5,mSnr:32.0,mElevation:45.0,mAzimuth:120.0,mUsedInFix:true".
	 */
	public String toString() {
		return "mPrn:" + mPrn + ",mSnr:" + mSnr + ",mElevation:" + mElevation + ",mAzimuth:" + mAzimuth + ",mUsedInFix:" + mUsedInFix;
	}
}
