/*
 * Keeps the device's latest location in a private preferences file so static getters can read it
 * with only a Context. The constructor seeds the file from a last-known fix, then registers this
 * listener with every provider, and each later fix overwrites latitude, longitude and time. The
 * manager, criteria and preferences are static, so a newer instance replaces them for all.
 * removeUpdate unregisters this listener and clears the manager, so repeat calls do nothing.
 */
package com.tortafen.coupon.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

public class LocationService implements LocationListener {

	private static final String TAG = "LocationService";

	// use location manager to get location information
	  private static LocationManager mLocMgr = null;

	  // use criteria to get location provider
	  private static Criteria mCriteria = null;

	  // to store your latest current location
	  private static final String PREF_CURRENT_LOC = "pref_current_loc";
	  private static final String PREF_CURRENT_LOC_LATITUDE = "dLatitude";
	  private static final String PREF_CURRENT_LOC_LONGITUDE = "dLongitude";
	  private static final String PREF_CURRENT_LOC_UPDATE_TIME = "lUpdateTime";

	  private static SharedPreferences mPref;

	  // default value for location
	  private static final double COOR_DEFAULT_LATITUDE = 25.027285;
	  private static final double COOR_DEFAULT_LONGITUDE = 121.52226;

	  /**
	   * Passed as the minimum time between updates, which requestLocationUpdates takes in
	   * milliseconds: 300000, or five minutes.
	   */
	  private static final long MIN_UPDATE_SECONDS = 5 * 60 * 1000; // 5 min
	  private static final int MIN_UPDATE_DISTANCE = 300; // 300 m

	public LocationService(Context context) {
		// set up SharedPreference first, so that whenever app stops, we still have
	    // the correct preference value.
		mPref = context.getSharedPreferences(PREF_CURRENT_LOC, Context.MODE_PRIVATE);
		
		mLocMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

	    // set the criteria
	    mCriteria = new Criteria();
	    mCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
	    mCriteria.setPowerRequirement(Criteria.POWER_LOW);
	    mCriteria.setCostAllowed(true);
	    mCriteria.setAltitudeRequired(false);
	    mCriteria.setBearingRequired(false);
	    mCriteria.setSpeedRequired(false);
	    
	    try {
	    	// check for best provider and set up
		      String provider = mLocMgr.getBestProvider(mCriteria, true);
		      // With enabledOnly true, getBestProvider returns null when no enabled provider fits;
		      // the fallback then saves the first matching provider's non-null fix.
		      if (provider != null) {
		          Location last = mLocMgr.getLastKnownLocation(provider);
		          if (last != null) {
		              saveMyLocation(last);
		          }
		      }
		      else {
		          List<String> plist = mLocMgr.getProviders(mCriteria, true);
		          if (plist != null) {
		            for (String p : plist) {
		              Location loc = mLocMgr.getLastKnownLocation(p);
		              if (loc != null) {
		                  saveMyLocation(loc);
		                  break;
		              }
		            }
		          }
		      }
		      
		      // also set up all possible providers to listen your location
		      List<String> plist = mLocMgr.getAllProviders();
		      // Registers on all providers, enabled or not; any exception, such as a
		      // SecurityException without location permission, stops the loop and is only logged.
		      for (String p : plist) {
		        mLocMgr.requestLocationUpdates(p, MIN_UPDATE_SECONDS,
		                MIN_UPDATE_DISTANCE, this);
		      }
		      
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }	     
	}
	
	public void removeUpdate() {
		if (mLocMgr != null) {
			mLocMgr.removeUpdates(this);
			mLocMgr = null;
		}
	}
	
	/**
	 * Stores coordinates as floats, so readers get about seven significant digits; commit writes
	 * synchronously, and synchronized serializes saves made through this instance.
	 */
	synchronized void saveMyLocation(Location loc) {
	    mPref.edit()
	            .putFloat(PREF_CURRENT_LOC_LATITUDE, (float) loc.getLatitude())
	            .putFloat(PREF_CURRENT_LOC_LONGITUDE, (float) loc.getLongitude())
	            .putLong(PREF_CURRENT_LOC_UPDATE_TIME, loc.getTime()).commit();
	}
	
	/**
	 * Falls back to the fixed default coordinates when no fix has ever been saved.
	 */
	public static double getLatitude(Context ctx) {
	    return ctx.getSharedPreferences(PREF_CURRENT_LOC, Context.MODE_PRIVATE)
	            .getFloat(PREF_CURRENT_LOC_LATITUDE,
	                    (float) COOR_DEFAULT_LATITUDE);
	}

	public static double getLongitude(Context ctx) {
	    return ctx.getSharedPreferences(PREF_CURRENT_LOC, Context.MODE_PRIVATE)
	            .getFloat(PREF_CURRENT_LOC_LONGITUDE,
	                    (float) COOR_DEFAULT_LONGITUDE);
	}
	
	/**
	 * Saves every delivered fix without comparing it to the stored one.
	 */
	@Override
	public void onLocationChanged(Location location) {
		location.getTime();
		mPref.getLong(PREF_CURRENT_LOC_UPDATE_TIME, 0);
		
		Log.d(TAG, "synchronized saveMyLocation() begin");
		saveMyLocation(location);
		Log.d(TAG, "synchronized saveMyLocation() end");
	}

	/**
	 * Provider state changes are ignored; only fixes are stored.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
}
