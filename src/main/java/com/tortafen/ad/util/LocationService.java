/*
 * Runs as a started service that keeps the device's latest position in a private preference file,
 * and the static getters read that file even when the service is not running. On start it seeds
 * the file from the best enabled provider's last known fix, or from the first non-null fix among
 * the matching providers. It then registers itself for updates from every provider. saveMyLocation
 * is synchronized and never replaces a stored fix with an older one, and onDestroy removes the
 * updates.
 */
package com.tortafen.ad.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

public class LocationService extends Service implements LocationListener
{
private static final String TAG = "LocationService";

/**
 * The service instance and the static getters both use this preference file name, so the keys
 * below must match in the code that writes and the code that reads.
 */
private static final String PREF_CURRENT_LOC		= "pref_current_loc";
private static final String PREF_CURRENT_LOC_LATITUDE	= "dLatitude";
private static final String PREF_CURRENT_LOC_LONGITUDE	= "dLongitude";
private static final String PREF_CURRENT_LOC_UPDATE_TIME = "lUpdateTime";
private static final String PREF_NEAREST_CITY_ID 	= "nNearestCityID";

/* 定位的params */
private static final int MIN_UPDATE_SECONDS = 15;
/**
 * This is passed as the minimum distance in metres to requestLocationUpdates. The seconds constant
 * is multiplied by 1000 because that call takes milliseconds.
 */
private static final int MIN_UPDATE_DISTANCE = 10;

/* 定義他的Provider */
private LocationManager mLocMgr;
private Criteria mCriteria;

private SharedPreferences mPref;

@Override
public void onCreate()
{
	super.onCreate();

	mPref = getSharedPreferences(PREF_CURRENT_LOC, MODE_PRIVATE);

	mLocMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

	mCriteria = new Criteria();
	mCriteria.setAccuracy(Criteria.ACCURACY_FINE);
	mCriteria.setPowerRequirement(Criteria.POWER_LOW);
	mCriteria.setCostAllowed(true);
	mCriteria.setAltitudeRequired(false);
	mCriteria.setBearingRequired(false);
	mCriteria.setSpeedRequired(false);
}

@Override
public void onStart(Intent intent, int startId)
{
	super.onStart(intent, startId);

	Location mLoc = null;
	try
	{
		String target = mLocMgr.getBestProvider(mCriteria, true);
		if (target != null)
		{
			mLoc = mLocMgr.getLastKnownLocation(target);
		}
		else
		{
			// As a fallback, the providers matching the criteria are tried in order, and the first
			// non-null last known fix is taken.
			List<String> providers = mLocMgr.getProviders(mCriteria, true);
			if (providers != null)
			{
				for (String provider : providers)
				{
					mLoc = mLocMgr.getLastKnownLocation(provider);
					if (mLoc != null)
						break;
				}
			}
		}

		/* 註冊所有provider到定位MGR */
		final List<String> providers = mLocMgr.getAllProviders();
		for (final String provider : providers)
		{
			mLocMgr.requestLocationUpdates(provider, 
						       MIN_UPDATE_SECONDS*1000, 
						       MIN_UPDATE_DISTANCE, 
						       this);
		}

		// Returning here still runs the finally block, which then skips saving because mLoc is
		// null.
		if (mLoc == null)
			return;
	}
	catch (Exception e)
	{
		Log.v("LocationService", "", e);
	}
	finally
	{
		if (mLoc != null)
		{
			final Location location = mLoc;
			Log.d(TAG, "synchronized saveMyLocation() begin");
			saveMyLocation(location, mPref.getInt(PREF_NEAREST_CITY_ID, 1));
			Log.d(TAG, "synchronized saveMyLocation() end");
		}
	}
}

@Override
public void onDestroy()
{
	super.onDestroy();
	if (mLocMgr != null)
		mLocMgr.removeUpdates(this);
}

@Override
public IBinder onBind(Intent intent)
{
	return null;
}

synchronized void saveMyLocation(final Location location, final int nNearestCityID)
{
	final long updateTime = location.getTime();
	// Using updateTime itself as the default lets the first save always pass. After that, a fix
	// older than the stored one is ignored: with 5000 stored, a fix timed 4000 skips the write.
	if (updateTime >= mPref.getLong(PREF_CURRENT_LOC_UPDATE_TIME, updateTime))
	{
		Log.v(TAG, "Location provider: "  + location.getProvider());
		Log.v(TAG, "Location accuracy: "  + location.getAccuracy());
		Log.v(TAG, "Location fix time: "  + updateTime);
		// Coordinates are stored as floats, so getLatitude and getLongitude return float precision
		// widened to double.
		mPref.edit().putFloat(PREF_CURRENT_LOC_LATITUDE, 
					  (float) location.getLatitude())
			    .putFloat(PREF_CURRENT_LOC_LONGITUDE, 
					  (float) location.getLongitude())
			    .putLong(PREF_CURRENT_LOC_UPDATE_TIME, 
					  location.getTime())
			    .putInt(PREF_NEAREST_CITY_ID, 
					  nNearestCityID)
			    .commit();
	}
}

public static double getLatitude(Context ctx)
{
	return ctx.getSharedPreferences(PREF_CURRENT_LOC, MODE_PRIVATE)
			.getFloat(PREF_CURRENT_LOC_LATITUDE, (float) 25.027285);
}

public static double getLongitude(Context ctx)
{
	return ctx.getSharedPreferences(PREF_CURRENT_LOC, MODE_PRIVATE)
			.getFloat(PREF_CURRENT_LOC_LONGITUDE, (float) 121.522260);
}

public static int getNearestCityID(Context ctx)
{
	return ctx.getSharedPreferences(PREF_CURRENT_LOC, MODE_PRIVATE)
			.getInt(PREF_NEAREST_CITY_ID, 1);
}

@Override
public void onLocationChanged(final Location location)
{
	// The fix is saved once synchronously with the stored city id, then again on a new thread with
	// city id 1. The time check lets the second write through because its time equals the stored
	// one.
	saveMyLocation(location, mPref.getInt(PREF_NEAREST_CITY_ID, 1));
	new Thread(new Runnable(){

		public void run()
		{
			Log.d(TAG, "synchronized saveMyLocation() begin");
			saveMyLocation(location, 1);
			Log.d(TAG, "synchronized saveMyLocation() end");
			
		}
	}).start();
	
}

@Override
public void onProviderDisabled(String provider)
{
}

@Override
public void onProviderEnabled(String provider)
{
}

@Override
public void onStatusChanged(String provider, int status, Bundle extras)
{
}
}
