/*
 * Feeds device location fixes into the navigation engine and keeps the last GPS fix for other
 * code. The first constructor sets up one shared LocationManager and handler thread, and registers
 * for GPS fixes every second and for other providers every 30 seconds, with all callbacks on that
 * thread. Both listeners lead into onLocationChanged. It drops a gps or nmea fix that is not the
 * selected source, passes the rest to EngineApi, moves the car on the first accepted fix only,
 * stores GPS fixes and logs them. When NMEA is selected, raw sentences go through NmeaParser and
 * re-enter the same path under the provider name nmea. State is static, so every instance shares
 * the selected source, the stored fix and the first-fix flag.
 */
package com.tortafen.utility;

import android.content.Context;
import android.graphics.Point;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.util.Log;

import com.tortafen.model.KwPosition;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.utility.gps.SatelliteHelper;

import java.util.ArrayList;
import java.util.List;

public class MyLocationManager implements GpsStatus.NmeaListener
{
	public static final String TAG = "LocationService";
	
	/**
	 * Provider name used for locations parsed from NMEA data.
	 */
	public static final String NMEA_PROVIDER = "nmea";
	
	/**{@link GpsSource#SYSTEM}: use self-defined MyLocationManager gps listener<br>
	 *  {@link GpsSource#NMEA}:  use system gps listener when start gps reciever and wait for received gps nmea data.
	 */
	public enum GpsSource
	{
		/**
		 * setLocationManager and registerRequestLocationUpdateWhileOnresume pick a value by its
		 * ordinal from SettingsManager.Gps.getGpsSource, so reordering these constants changes
		 * which saved value maps to which source. Passing BLUETOOTH to the two-argument
		 * constructor leaves mGpsSource unchanged.
		 */
		SYSTEM, NMEA, BLUETOOTH
	}
	
	private final static boolean DEBUG = DebugLog.MY_LOCATION_MANAGER;
	/**
	 * Static and public. The first accepted fix in updateCarPositionByAnyLocationSource clears it,
	 * and setting it back to true makes the next accepted fix move the car again.
	 */
	public static boolean hasNotSetFirstGpsWhileCallback = true;
	/**
	 * Read on every fix, every NMEA sentence and every GPS status event. It starts as SYSTEM, so
	 * until setGpsSourceToNmea runs, only providers whose name begins with gps pass the source
	 * filter.
	 */
	private static GpsSource mGpsSource = GpsSource.SYSTEM;
	
	/**
	 * Holds only fixes whose provider is exactly gps or nmea and matches the selected source. It
	 * stays null until such a fix arrives.
	 */
	private static Location mLocation;
	/**
	 * The first constructor creates it and all instances share it; later constructors skip
	 * registration because it is already non-null.
	 */
	private static LocationManager mLocMgr;
	/**
	 * All location callbacks run on its looper, so onLocationChanged runs off the main thread.
	 */
	private static HandlerThread mHandlerThread;
	/**
	 * When false, updateCarPosition moves the car without recentering the view. Only
	 * ignoreGoCurrentIfFirstLocation changes it, and it sets it to false.
	 */
	public static boolean bNeedGoCurrentIfFistLocation = true;
	
	LocationListener mGpsLocationListener = new LocationListener()
	{
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}
		
		@Override
		public void onProviderEnabled(String provider)
		{
		}
		
		@Override
		public void onProviderDisabled(String provider)
		{
		}
		
		@Override
		public void onLocationChanged(Location location)
		{
			MyLocationManager.this.onLocationChanged(location);
		}
	};
	
	LocationListener mNetworkLocationListener = new LocationListener()
	{
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}
		
		@Override
		public void onProviderEnabled(String provider)
		{
		}
		
		@Override
		public void onProviderDisabled(String provider)
		{
		}
		
		@Override
		public void onLocationChanged(Location location)
		{
			// Forwards only fixes whose provider is not gps. A null fix is forwarded too and is
			// dropped at the start of onLocationChanged.
			if (location == null || !location.getProvider().equals(LocationManager.GPS_PROVIDER))
			{
				MyLocationManager.this.onLocationChanged(location);
			}
		}
	};
	
	/**
	 * The singleton created by setLocationManager. While it is null,
	 * registerRequestLocationUpdateWhileOnresume does nothing.
	 */
	private static MyLocationManager mMyLocationMgr;
	
	public MyLocationManager(Context ctx)
	{
		Log.i(TAG, "MyLocationManager()");
		
		// Only the first instance registers, so the provider listeners held by the system are that
		// instance's listener objects.
		if (mLocMgr == null)
		{
			// The thread is started before requestLocationUpdate because that call passes its
			// looper to every registration.
			mHandlerThread = new HandlerThread("LocationThread");
			mHandlerThread.start();
		    mLocMgr = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		    requestLocationUpdate(mLocMgr);
		    
		    mLocMgr.addGpsStatusListener(getGpsStatusListener(ctx));
		}
		
		// Update last know location for Search Module while MyLocationManager Do be Created.
		setLastKnowLocationForSearch(ctx);
	}
	
	/**
	 * Moves the car and recenters the view on the last known fix. CitusApi converts the WGS84
	 * coordinates to map units. A null point, or a zero x or y, skips the engine calls, and any
	 * exception is printed and swallowed. Unlike updateCarPosition, this always calls
	 * UI_GoCurrent.
	 */
	public void setLastKnowLocationForSearch(Context ctx)
	{
		
		Location loc = getLastKnowLocation(ctx);
		if (loc != null)
		{
			try
			{
				double lat = loc.getLatitude();
				double lon = loc.getLongitude();
				Point citusPt = CitusApi.convertWgs84LonLatToMap(lon, lat);
				if (citusPt != null && citusPt.x != 0 && citusPt.y != 0)
				{
					EngineApi.SYS_SetCarPos(citusPt.x, citusPt.y);
					EngineApi.SYS_SetCarPos_ForSearch(citusPt.x, citusPt.y);
					EngineApi.UI_GoCurrent();
				}
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public MyLocationManager(Context context, GpsSource gpsSource)
	{
		// Runs first so the shared LocationManager exists before setGpsSourceToNmea adds the NMEA
		// listener to it.
		this(context);
		
		// Set GPS Source to Nmea, if GpsSource is Nmea
		if (gpsSource == GpsSource.NMEA)
		{
			setGpsSourceToNmea(context);
		}
	}
	
	public void setGpsSourceToSystem(Context context)
	{
		Log.i(TAG, "setGpsSourceToSystem");

		// The NMEA listener is removed only when NMEA was active. After that the filter accepts
		// gps-prefixed providers and the parser's satellite list is emptied.
		if (mGpsSource == GpsSource.NMEA)
			removeNmeaListener(context);

		mGpsSource = GpsSource.SYSTEM;
		
		// Clear SatelliteList 
		if (NmeaParser.cSatellites != null) 
			NmeaParser.cSatellites.clear();
	}
	
	public void setGpsSourceToNmea(Context context)
	{
		Log.i(TAG, "setGpsSourceToNmea");
		
		mGpsSource = GpsSource.NMEA;
		// Needs mLocMgr, so a constructor must have run. Each call, including the one from
		// registerRequestLocationUpdateWhileOnresume, replaces NmeaParser's satellite list with a
		// new empty one.
		mLocMgr.addNmeaListener(this);
		
		// Initialize SatelliteList 
		NmeaParser.cSatellites = new ArrayList<>();
	}
	
	/**
	 * Gets its own LocationManager from the context instead of the shared one, so it works before
	 * any instance exists. A NullPointerException inside is printed, and whatever loc holds at
	 * that point is returned.
	 */
	public static Location getLastKnowLocation(Context ctx)
	{
		DebugLog.logD(DEBUG, TAG, "getLastKnowLocation()");
		// When getBestProvider returns null or its provider has no last fix, the provider loop
		// below is tried. Null is returned when no provider yields a last fix.
		Location loc = null;
		
		try
		{
			Criteria mCriteria = getCriteria();
			
			LocationManager mLocMgr = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
			// The true flag limits this lookup and the fallback list to enabled providers.
			String bestProvier = mLocMgr.getBestProvider(mCriteria, true);
			if (bestProvier != null)
			{
				loc = mLocMgr.getLastKnownLocation(bestProvier);
				if (loc != null)
				{
					DebugLog.logD(DEBUG, TAG, "requestLocationUpdate,found bestProvier:" + loc.getProvider() + ",lat:" + loc.getLatitude() + ",lon:" + loc.getLongitude());
				}
			}
			
			if (loc == null)
			{
				List<String> aProviders = mLocMgr.getProviders(mCriteria, true);
				if (aProviders != null)
				{
					for (String str : aProviders)
					{
						loc = mLocMgr.getLastKnownLocation(str);
						if (loc != null)
						{
							DebugLog.logD(DEBUG, TAG, "requestLocationUpdate,found the first Provier:" + loc.getProvider() + ",lat:" + loc.getLatitude() + ",lon:" + loc.getLongitude());
							// The first provider in list order that has a cached fix wins.
							break;
						}
					}
				}
			}
			
		}
		catch (NullPointerException npe)
		{
			npe.printStackTrace();
		}
		
		return loc;
	}
	
	public static long getGpsLocationTime(Context ctx)
	{
		Location loc = getLastKnowLocation(ctx);
		// Location time in milliseconds, or 0 when no provider has a last fix.
		long time = (loc != null) ? loc.getTime() : 0;
		return time;
	}

	public static KwPosition getLastKnowKwPositionLocation(Context ctx)
	{
		KwPosition pos = new KwPosition(0, 0);
		
		try
		{
			Location loc = getLastKnowLocation(ctx);
			
			// With no provider fix, falls back to the latitude and longitude saved in
			// SettingsManager. If a NullPointerException occurs before pos is replaced, the
			// initial (0, 0) position is returned.
			if (loc == null)
			{
				double lat = SettingsManager.getLastLocationLat(ctx);
				double lon = SettingsManager.getLastLocationLon(ctx);
				pos = KwPosition.createByLastCarPosition(lat, lon);
			}
			else
			{
				pos = new KwPosition(loc.getLatitude(), loc.getLongitude());
			}
		}
		catch (NullPointerException npe)
		{
			npe.printStackTrace();
		}
		
		return pos;
	}
	
	/**
	 * getLastKnowLocation passes these settings to both getBestProvider and getProviders.
	 */
	static Criteria getCriteria()
	{
		Criteria mCriteria = new Criteria();
		mCriteria.setAccuracy(Criteria.ACCURACY_FINE);
		mCriteria.setPowerRequirement(Criteria.POWER_LOW);
		mCriteria.setCostAllowed(false);
		mCriteria.setAltitudeRequired(false);
		mCriteria.setBearingRequired(true);
		mCriteria.setSpeedRequired(false);
		
		return mCriteria;
	}
	
	/**
	 * Registers every provider the system lists, enabled or not. gps uses a 1000 ms, 0 m interval
	 * on the GPS listener, and every other provider uses 30000 ms and 100 m on the network
	 * listener. Callbacks arrive on mHandlerThread's looper, which must already be started.
	 */
	void requestLocationUpdate(LocationManager locMgr) 
	{
		DebugLog.logD(DEBUG, TAG, "requestLocationUpdate");

		List<String> pros = locMgr.getAllProviders();
		for (String s : pros)
		{
			if (s != null)
			{
				if (s.equals(LocationManager.GPS_PROVIDER))
				{
					locMgr.requestLocationUpdates(s, 1000, 0, mGpsLocationListener, mHandlerThread.getLooper());
				}
				else
				{
					locMgr.requestLocationUpdates(s, 30000, 100, mNetworkLocationListener, mHandlerThread.getLooper());
				}
			}
		}
	}
	
	/**
	 * Every fix from both listeners and from the NMEA parser comes through here. Example: a
	 * network fix passes the source check, reaches EngineApi and can become the first car
	 * position, but saveLastLocation does not store it and logGpsData does not log it.
	 */
	void onLocationChanged(Location loc)
	{
		if (loc == null)
		{
			return;
		}
		
		DebugLog.logD(DEBUG, TAG, "onLocationChanged,provider:" + loc.getProvider() + ",time:" + loc.getTime() + ",tid:" + Thread.currentThread().getId());
		
		// Runs before any engine call, so a gps fix while NMEA is selected, or an nmea fix while
		// SYSTEM is selected, never reaches EngineApi.
		if (!checkIsCurrentLocationSourceOrWifi3gSource(loc))
		{
			return;
		}
		
		EngineApi.GPS_Android_SetInfo(loc);
		
		updateCarPositionByAnyLocationSource(loc);
		saveLastLocation(loc);
		logGpsData(loc);
	}
	
	/**
	 * Unregisters this instance's two provider listeners. An IllegalArgumentException is printed
	 * and ignored. The GPS status listener and the NMEA listener stay registered.
	 */
	public void removeUpdate(Context ctx)
	{
		DebugLog.logD(DEBUG, TAG, "removeUpdate()");
		if (mLocMgr != null)
		{
			try
			{
				mLocMgr.removeUpdates(mGpsLocationListener);
				mLocMgr.removeUpdates(mNetworkLocationListener);
			}
			catch (IllegalArgumentException iae)
			{
				iae.printStackTrace();
			}
		}
	}
	
	public void removeNmeaListener(Context ctx)
	{
		mLocMgr.removeNmeaListener(this);
	}
	
	public static GpsStatus.Listener getGpsStatusListener(final Context ctx)
	{
	    return new GpsStatus.Listener() 
	    {
			@Override
			public void onGpsStatusChanged(int event) 
			{
				// mGpsSource is read when each event arrives, so a later source switch takes
				// effect without registering again.
				boolean isSystem = (mGpsSource == GpsSource.SYSTEM) ? true : false;
				boolean isNmea = (mGpsSource == GpsSource.NMEA) ? true : false;
				
				SatelliteHelper.processGpsStatusChanged(mLocMgr, isSystem, isNmea, event);
			}
	    };
	}
	
	/**
	 * 
	 * @param loc location
	 * @return true for: is a location from gps source or is a location from cid/wifi source<br>
	 * 		false for: not a usable location source or not current location source
	 */
	boolean checkIsCurrentLocationSourceOrWifi3gSource(Location loc)
	{
		String providerName = loc.getProvider();
		boolean isGpsDeviceOrWifi3gSource = isAvailableProvider(providerName);
		
		// Only gps and nmea providers are checked against the selected source, and any other
		// provider name passes. Example: with NMEA selected, gps is rejected while nmea and
		// network are accepted.
		return (isGpsDeviceOrWifi3gSource)?checkGpsSourceAvaliable(providerName):true;
	}
	
	/**
	 * 
	 * @param providerName provider name
	 * @return true for: current selected GPS source match the input provider name<br>
	 *            false for: no GPS source match.
	 */
	boolean checkGpsSourceAvaliable(String providerName)
	{
		// A prefix test, so any provider name beginning with nmea or gps matches. Every source
		// other than NMEA falls to the gps branch.
		if (mGpsSource == GpsSource.NMEA)
		{
			return providerName.startsWith(NMEA_PROVIDER);
		}
		else
			// System GPS Source
		{
			return providerName.startsWith(LocationManager.GPS_PROVIDER);
		}
	}
	
	void saveLastLocation(Location loc)
	{
		// Keeps the fix only when checkIsFromGps holds, so fixes from non-GPS providers or from
		// the unselected GPS source are not stored.
		if (checkIsFromGps(loc.getProvider()))
		{
			mLocation = loc;
		}
	}
	
	synchronized void updateCarPositionByAnyLocationSource(Location loc)
	{
		// Only the first accepted fix after the flag is set moves the car. The method is
		// synchronized on this instance, so two callbacks on the same instance cannot both see the
		// flag as true.
		if (hasNotSetFirstGpsWhileCallback)
		{
			DebugLog.logD(DEBUG, TAG, "checkFirstSetFirstGps," + loc.getProvider() + ",lat:" + loc.getLatitude());
			hasNotSetFirstGpsWhileCallback = false;
			
			double lat = loc.getLatitude();
			double lon = loc.getLongitude();
			updateCarPosition(lat, lon);
		}
	}

	/**
	 * Converts WGS84 to map units and sets the car position for both the engine and search. It
	 * recenters the view only while bNeedGoCurrentIfFistLocation is true.
	 */
	void updateCarPosition(double lat, double lon)
	{
		Point citusPt = CitusApi.convertWgs84LonLatToMap(lon, lat);
		EngineApi.SYS_SetCarPos(citusPt.x, citusPt.y);
		EngineApi.SYS_SetCarPos_ForSearch(citusPt.x, citusPt.y);

		if (bNeedGoCurrentIfFistLocation)
		{
			EngineApi.UI_GoCurrent();
		}
        
		
	}
	
	/**
	 * Moves the car whatever the first-fix flag says, using the last known fix or the saved
	 * position.
	 */
	public void updateCurrentPositionImmediately(Context ctx)
	{
		KwPosition pos = getLastKnowKwPositionLocation(ctx);
		updateCarPosition(pos.getLat(), pos.getLon());
	}
	
	boolean checkIsFromGps(String providerName)
	{
		// True only for a provider named exactly gps or nmea that also matches the selected
		// source. Example: nmea with SYSTEM selected gives false.
		boolean isGpsDeviceOrWifi3gSource = isAvailableProvider(providerName);
		boolean isCurrentGpsSource = checkGpsSourceAvaliable(providerName);
		return isGpsDeviceOrWifi3gSource && isCurrentGpsSource;
	}
	
	public static boolean isAvailableProvider(String providerName)
	{
		// Exact name match here, unlike the prefix match in checkGpsSourceAvaliable.
		return (providerName != null) ? (providerName.equals(LocationManager.GPS_PROVIDER) || providerName.equals(NMEA_PROVIDER)) : false;
	}

	public static Location getLastLocation()
	{
		return mLocation;
	}
	
	public static boolean hasGpsSignal()
	{
		// Reflects the engine's own state, independent of any Location object.
		return (EngineApi.getIsActive() > 0);
	}

	@Override
	public void onNmeaReceived(long timestamp, String nmea) 
	{
		// Ignored unless NMEA is selected. Each sentence is parsed on its own, and the parsed
		// location is tagged nmea.
		if (mGpsSource == GpsSource.NMEA)
		{
			// Parse NMEA data, if user select NMEA gps source
			String [] strings = {nmea} ;
			
			// Parsing data
			Location mLastLoc = NmeaParser.parsingNMEAData(timestamp, strings, NMEA_PROVIDER);
			// Forwards the parsed location only once NmeaParser reports a fix. It then takes the
			// same path as a system fix.
			if (NmeaParser.hasFixed())
			{
				DebugLog.logD(DEBUG, "NmeaParser", "Nmea:"+ mLastLoc.toString());
				onLocationChanged(mLastLoc);
			}
		}
	}
	
	public static void setLocationManager(Context ctx)
	{
		// Creates the singleton once, and later calls do nothing even if the saved source has
		// changed. The saved value is an ordinal, so 1 selects NMEA and adds the NMEA listener.
		if(mMyLocationMgr == null)
		{
			int preferGpsSource = SettingsManager.Gps.getGpsSource(ctx);
			GpsSource gpsSource = GpsSource.values()[preferGpsSource];
			mMyLocationMgr = new MyLocationManager(ctx, gpsSource);
		}
	}
	
	public static MyLocationManager getLocationManager()
	{
		return mMyLocationMgr;
	}

	public static boolean hasGpsSignal(Location loc)
	{
		// An exact zero latitude or longitude counts as no signal. Example: lat 25.0 with lon 0.0
		// gives false.
		return loc != null && loc.getLongitude() != 0 && loc.getLatitude() != 0;
	}
	
	public void ignoreGoCurrentIfFirstLocation()
	{
		bNeedGoCurrentIfFistLocation = false;
	}

	/**
	 * To debug GPS data from different devices with UI
	 */
	public static String currentDebugGPSData;
	void logGpsData(Location loc)
	{
		String providerName = loc.getProvider();
		// The string is built only for fixes from the selected GPS source. It holds the time,
		// provider, longitude, latitude, accuracy and speed, where speed is getSpeed multiplied by
		// 1.852.
		if (checkGpsSourceAvaliable(providerName))
		{			
			double acc = loc.getAccuracy();
			double speed = loc.getSpeed() * 1.852;
			double bear = loc.getBearing();
			double lon = loc.getLongitude();
			double lat = loc.getLatitude();
			double alt = loc.getAltitude();
			
			currentDebugGPSData = System.currentTimeMillis() + "," + providerName + ":" + lon + "," +
					 lat + ",Accuracy:" + acc + ",Speed:" + speed;

			DebugLog.logD(DebugLog.MY_LOCATION_MANAGER, TAG, "onLocationChange:" + currentDebugGPSData);
		}
	}

	/*
	 * This will be called while onResume for all Activity has Callback of LocationChanged event. 
	 * Make sure Thread for LocationManager is live.
	 * */
	public static void registerRequestLocationUpdateWhileOnresume(Context ctx)
	{
    	// Does nothing before setLocationManager. Otherwise it requests updates again on the
    	// existing listeners. If the saved source is NMEA, it adds the NMEA listener and resets
    	// the satellite list; it never switches back to SYSTEM.
    	if (mMyLocationMgr != null && mLocMgr != null)
    	{
    		mMyLocationMgr.requestLocationUpdate(mLocMgr);
    		
    		int preferGpsSource = SettingsManager.Gps.getGpsSource(ctx);
			GpsSource gpsSource = GpsSource.values()[preferGpsSource];
    		
    		if (gpsSource == GpsSource.NMEA)
    		{
    			mMyLocationMgr.setGpsSourceToNmea(ctx);
    		}
    	}
	}
}
