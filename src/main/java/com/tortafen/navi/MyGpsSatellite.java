/*
 * Holds a fixed snapshot of one satellite's PRN, signal-to-noise ratio, elevation, azimuth and
 * used-in-fix flag. The values are given directly or copied from an Android GpsSatellite, with
 * getters and a label:value toString.
 */
package com.tortafen.navi;

import android.location.GpsSatellite;

public class MyGpsSatellite {
	
	private int mPrn;
	private float mSnr;
	private float mElevation;
	private float mAzimuth;
	private boolean mUsedInFix;
	
	public MyGpsSatellite(int _Prn, float _Snr, float _Elevation, float _Azimuth, boolean _UsedInFix){
		this.mPrn = _Prn;
		this.mSnr = _Snr;
		this.mElevation = _Elevation;
		this.mAzimuth = _Azimuth;
		this.mUsedInFix = _UsedInFix;
	}
	
	/**
	 * Reads every value once here; later changes to Sat do not reach this object.
	 */
	public MyGpsSatellite(GpsSatellite Sat){
		this.mPrn = Sat.getPrn();
		this.mSnr = Sat.getSnr();
		this.mElevation = Sat.getElevation();
		this.mAzimuth = Sat.getAzimuth();
		this.mUsedInFix = Sat.usedInFix();
	}
	
	public int getPrn(){
		return this.mPrn;
	}
	
	public float getSnr(){
		return this.mSnr;
	}
	
	public float getElevation(){
		return this.mElevation;
	}
	
	public float getAzimuth(){
		return this.mAzimuth;
	}
	
	public boolean usedInFix(){
		return this.mUsedInFix;
	}
	
	
	public String toString(){
		String vaule = "mPrn:"+mPrn;
		vaule += ",mSnr:"+mSnr;
		vaule += ",mElevation:"+mElevation;
		vaule += ",mAzimuth:"+mAzimuth;
		vaule += ",mUsedInFix:"+mUsedInFix;
		return vaule;
	}

}
