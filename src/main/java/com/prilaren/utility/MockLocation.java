/*
 * Replays a fixed loop of "longitude,latitude,speed" entries once per second, either as a parsed
 * string array that getMockdata returns or as GPS test-provider fixes pushed by setMockLocation.
 * Both timers read and advance the same index through the synchronized helpers, so running both
 * makes each one skip entries.
 */
package com.prilaren.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.tortafen.navi.MyLocationManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class MockLocation
{
	static Timer mMockTimer;
	static String[] mMockData;
	
	// "longitude,latitude,speed" entries replayed in a loop
	static ArrayList<String> mRoutePath = new ArrayList<String>();
	
	static
	{
		mRoutePath.add("121.5242,25.02826,50");
		mRoutePath.add("121.28394,24.99857,20");
		mRoutePath.add("121.31192,24.97244,50");
		mRoutePath.add("121.28460000000001,24.98061,30");
		mRoutePath.add("121.28471000000002,24.99961,50");
		mRoutePath.add("121.29972,24.99941,50");
		mRoutePath.add("121.5242,25.02826,50");
		mRoutePath.add("121.28394,24.99857,20");
		mRoutePath.add("121.31192,24.97244,50");
		mRoutePath.add("121.28460000000001,24.98061,30");
		mRoutePath.add("121.28471000000002,24.99961,50");
		mRoutePath.add("121.29972,24.99941,50");
	}

	private static int mCount=0;

	private static synchronized int currentIndex()
	{
		return mCount;
	}

	/**
	 * Wraps to the first entry after the last: with 12 entries, index 11 becomes 12 and is reset
	 * to 0.
	 */
	private static synchronized void advance()
	{
		if((++mCount)==mRoutePath.size()) mCount= 0;
	}
	
	/**
	 * Starts the timer lazily on the first call. The first tick runs on the timer thread, so
	 * callers can get null until it has run.
	 */
	public static String[] getMockdata()
	{
		if(null==mMockTimer)
		{
			initMockTimer();	
		}
		return mMockData;
	}
	private static void initMockTimer()
	{
		mMockTimer = new Timer();
		mMockTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Field order is data[0] longitude, data[1] latitude, data[2] speed.
				mMockData = mRoutePath.get(currentIndex()).split(",");
                advance();
			}
		},0,1000);
	}
	
	@SuppressLint("NewApi")
	public static void setMockLocation(Context context)
	{
	    // Registers the GPS name as a test provider that reports altitude, speed and bearing. This
	    // needs the app to be allowed to mock locations.
	    MyLocationManager.getLocationManager().addTestProvider(LocationManager.GPS_PROVIDER, false, false, false, false, true, true, true, 0, 5);
	    MyLocationManager.getLocationManager().setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);

	    Timer timer = new Timer();
	    timer.schedule(new TimerTask()
	    {
	        @Override
	        public void run ()
	        {
	            Location mockLocation = new Location(LocationManager.GPS_PROVIDER);
	            String [] data = mRoutePath.get(currentIndex()).split(",");
	            mockLocation.setLatitude(Double.valueOf(data[1]));
	            mockLocation.setLongitude(Double.valueOf(data[0]));
	            mockLocation.setSpeed(Float.valueOf(data[2]));
	            mockLocation.setTime(System.currentTimeMillis());
	            mockLocation.setAccuracy(10.0f);
	            // Time, elapsed realtime and accuracy are all set because setTestProviderLocation
	            // rejects a Location that lacks any of them.
	            mockLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
	            
	            MyLocationManager.getLocationManager().setTestProviderLocation(LocationManager.GPS_PROVIDER, mockLocation);
	            advance();
	        }
	    }, 0, 1000);
	}
}
