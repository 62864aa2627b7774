/*
 * Runs a looper thread that owns the device GPS and an internet location fallback, and keeps one
 * shared position and one GPSDATA record for the native navigation engine. Requests arrive as
 * Messages posted through the static postMessage overloads and are handled in run(); those
 * requests set or clear bits in a GPS user mask, and the GPS hardware opens or closes only as that
 * mask moves away from or back to zero. While GPS is open, location callbacks fill mGpsData
 * through updateGPSInfo. A 1 s timer pushes mGpsData to NaviEngine, and the smpdr_activate
 * semaphore serializes access to it between those threads. Separate paths fetch and parse weather
 * data on a worker thread and run accelerometer/orientation dead-reckoning helpers.
 */
package com.tortafen.navi;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.Log;

import com.prilaren.debug.LogDebugFile;
import com.tortafen.NaviKing;
import com.tortafen.model.Position;
import com.tortafen.navi.jni.GPSDATA;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

/**
 * A Thread whose run() becomes a message loop, so start() must be called before any posted message
 * is handled; most state is static and shared by every instance.
 */
public class LocationEngine extends Thread {
	public static final boolean USE_INS = false;
	static final boolean DEBUG = DebugHelper.checkOpen();
	public static final int WEATHER_CHECK_PERIOD = 60 * 1000; // 60 sec
	public static final int COUPON_CHECK_PERIOD = 10 * 60 * 1000; // 10 min

	static final String TAG = "LocationEngine";

	/**
	 * Timing constants in milliseconds: the watchdog timer ticks every GPS_TIMER_IN_MS, and a fix
	 * older than GPS_LOST_SIGNAL_TIMEOUT_VALUE counts as lost.
	 */
	public static final int CLOSING_GPS_WAIT_TIME = 30 * 1000;
	public static final int GPS_TIMER_IN_MS = 1000;
	public static final int GPS_LOST_SIGNAL_TIMEOUT_VALUE = 5 * 1000;
	public static final int GPS_STATUS_POLLING_PERIOD = 1 * 1000;
	public static final int GPS_DATA_CHECK_PERIOD = 1 * 1000;
	public static final int GET_INTERENT_LOCATION_PERIOD = 30 * 1000;
	public static final int GET_INTERENT_LOCATION_HIGH_PERIOD = 10 * 1000;
	public static final int REQUEST_LOCATION_UPDATE_TIME = 1000;
	public static final int POSITION_VALID_PERIOD = 60 * 1000;
	/**
	 * Bits of the GPS user mask kept in mGpsPort, together with FRIEND_GPS (0x1); GPS_CLOSE (0)
	 * means no user holds the GPS.
	 */
	public static final int SETTING_GPS = 0x2; 
	public static final int NAVI_GPS = 0x4;
	

	/**
	 * Message codes for the handler in run(); each posted code is handled by its own case there.
	 */
	public static final int MSG_START_GET_INTERENT_POSITION = 100;
	public static final int MSG_STOP_GET_INTERENT_POSITION = 101;
	public static final int MSG_GET_INTERENT_POSITION_NOW = 102;
	public static final int MSG_NAVI_GET_GPS_POSITION = 103;

	public static final int MSG_OPEN_GPS = 104;
	public static final int MSG_CLOSE_GPS = 105;
	public static final int MSG_CLOSE_GPS_ON_PAUSE = 106;
	public static final int MSG_OPEN_GPS_ON_RESUME = 107;
	public static final int MSG_CLOSE_GPS_ON_STOP = 108;
	public static final int MSG_CLOSE_GPS_ON_SCREEN_OFF = 109;
	public static final int MSG_OPEN_GPS_ON_SCREEN_ON = 110;	
	
	public static final int MSG_GPS_STATUS_CHANGED = 120;
	public static final int MSG_START_WEATHER_UPDATE = 121;
	public static final int MSG_STOP_WEATHER_UPDATE = 122;
	public static final int MSG_START_DR_CALIBRATION = 123;
	public static final int LOCATION_CACHE_COUNT = 10;
	
	
	private static final String PREF_CURR_POS = "CURR_POS";


	/**
	 * Copy of the most recent GPS callback location, read by updateGPSInfo; it stays null until
	 * the first callback arrives.
	 */
	private static Location mLastLoc = null;
	/**
	 * Starts at the 10 s period for the first internet poll and is switched to 30 s after that
	 * poll runs.
	 */
	private int internetGetPositionPeriod = GET_INTERENT_LOCATION_HIGH_PERIOD;
	
	private static Context context;
	/**
	 * Shared current position, written by GPS updates (PosType 1) and internet updates (PosType
	 * 14); getCurrentLocation replaces the object, so holders of an old reference stop seeing
	 * updates.
	 */
	public static Position currPos = null;
	

	/**
	 * Created inside run(); until then every postMessage overload drops its message silently.
	 */
	private static Handler mHandler;

	/**
	 * Single GPS record shared by the location callback, the timer thread and the DR code; it is
	 * created once and never replaced.
	 */
	private static GPSDATA mGpsData = null;
	
	private static MyLocationManager mLocationManager = null;

	/**
	 * Saved user mask from a pause, stop or screen-off close, so that resume can reopen the GPS;
	 * -1 means nothing is saved.
	 */
	public static int mBackupGpsPort = -1;
	/**
	 * Bitmask of current GPS users built from FRIEND_GPS, SETTING_GPS and NAVI_GPS.
	 */
	private int mGpsPort;

	/**
	 * Watchdog count: the timer task resets it to 3 and each updateGPSInfo call decrements it, so
	 * location updates arriving with no timer tick in between trigger a GPS restart.
	 */
	private static int mSetGPSTimerChecker = 3;
	/**
	 * SystemClock.elapsedRealtime of the last GPS callback; 0 means none since the GPS was opened
	 * or lost.
	 */
	private long mlastLocTick = 0;

	private Timer mTimerSetGPSValue;
	private TimerTask mSetGPSValueTask;

	public static boolean bGPSConnected;
	public static boolean bWebServiceConnnected;
	public static boolean bWebServiceOn;
	/**
	 * When set, updateGPSInfo forces a zero speed to 3 for the next 8 updates, counted down in
	 * iPosFix.
	 */
	public static boolean bPosFix = false;
	public static final int INVALID = 0;
	public static final int VALID = 0x1;

	private static int iPosFix = 8;

	public static boolean g_InTunnelMode;
	private static SensorManager mySensorManager = null;
	private double current_angle;
	private double current_heading;
	private static int m_maxSatellite = 0;
	public static boolean bGPSOpen;

	/**
	 * GPS_CLOSE and FAILED share 0, and OKAY and CONNECTING share 1; these values are used as
	 * arg1/arg2 of outgoing message 32.
	 */
	public final static int GPS_CLOSE = 0;
	public final static int FAILED = 0;

	public static final int OKAY = 1;
	public static final int CONNECTING = 1;
	public static final int CONNECTED = 2;
	public static final int CONN_OFF = 0;
	private byte mWsResult;

	/**
	 * Set when a navigation request found no fresh fix, so the next accepted location posts
	 * message 31.
	 */
	private boolean bRequiredGPSFixedMsg;

	private static boolean INS_ready;
	private int desc_cnt;
	private int rising_cnt;
	private int flat_cnt;
	private static long calibration_start_time;
	private int time_count;
	private double min_gz_static;
	private double max_gz_static;
	private double base_speed;
	private double base_heading;
	private long t_diff;
	private long tick_time;
	private double sum_pitching;
	private double sum_heading;

	private double g_th;
	private double g_bias;
	private boolean start_dr;
	private double gxo, gyo, gzo;

	private double fix_lat;
	private double fix_lon;
	private boolean lock_pos;
	private double base_lat;
	private double base_lon;

	public static double g_multiplier_instance = 1.0;
	/**
	 * Fair single-permit semaphore that guards mGpsData between the location callback and the
	 * timer task.
	 */
	public static Semaphore smpdr_activate = new Semaphore(1, true);
	


	private double SpeedBuffer;
	private double DegBuffer;
	private int rdstate;
	public int who_write_location;
	private int torrance_value;

	private int g_total_cnt;

	private int g_total_break_cnt;
	private static int DR_TIME_ALLOWANCE = 30 * 1000;
	private static double PI_DR = 3.1415926535;
	private static int Initial_Count = 30;
	private int DR_working_value;
	public static final int FRIEND_GPS = 0x1;

	private long p_t;
	private double torrance_meters;
	private double accmulate_distance;
	private double pre_lat;
	private double pre_lon;
	private boolean sersorrunning;
	private double base_angle;
	private double dr_lat;
	private double dr_lon;

	private double dr_spd;
	private double alt;
	private double dr_heading;
	private long get_path_time;
		
	/**
	 * CSV log opened by handleGpsLogToFile while bLogEnable is true; it is closed by closeGPS or
	 * when logging turns off.
	 */
	private FileWriter mLogStream = null;

	private float mAccuracy;
	
	MyAGPSAgent mAGPSListener = null;
	LocationManager mAGPSLocrManger = null;
	/**
	 * The debug build polls network providers every 5 s with no distance filter; the normal build
	 * uses 30 s and 100 m.
	 */
	final int AGPS_MIN_UPDATE_SECONDS = DEBUG ? 5 : 30;
	final int AGPS_MIN_UPDATE_DISTANCE = DEBUG ? 0 : 100;

	private String mWeatherStr = "";	
	private boolean mbWeatherCheck = false;

	// updates the weather at 04:50, 10:50 and 16:50 while weather checking is on
	private TimerTask weatherTask = new TimerTask() {
		@Override
		public void run() {
			if (mbWeatherCheck) {
				Date date = new Date();
				int hours = date.getHours();
				int mins = date.getMinutes();
				if ((hours == 4 && mins == 50) || (hours == 10 && mins == 50)
						|| (hours == 16 && mins == 50)) {
					updateWeather();
				}
			}
		}
	};
	public static boolean bLogEnable = false;
	public static HashMap<Integer, WeatherMap> g_WeatherMap;

	/**
	 * Stores the context statically, rebuilds currPos from saved data and resets the DR state;
	 * mGpsData is created only by the first instance.
	 */
	public LocationEngine(android.content.Context _context, String threadName) {
		super(threadName);
		LocationEngine.context = _context;
		currPos = new Position(0.0f, 0.0f);
		loadLocation();

		if (mGpsData == null)
			mGpsData = new GPSDATA();

		initDR();
	}
	

	public static MyLocationManager getLocationManager() {
		return mLocationManager;
	}

	public static GPSDATA getGPSDATA() {
		return mGpsData;
	}

	public static Location getLastLoc() {
		return mLastLoc;
	}

	/**
	 * Restores currPos from preferences; if either saved coordinate is 0, it falls back to the
	 * "nowloc" file, and if it still has no coordinate, to a fixed default point.
	 */
	void loadLocation() {
		SharedPreferences prefs = LocationEngine.context.getSharedPreferences(
				PREF_CURR_POS, Context.MODE_PRIVATE);
		long time = prefs.getLong("updateTime", 0);
		float lat = prefs.getFloat("lat", 0);
		float lon = prefs.getFloat("lon", 0);

		// A stored 0 for either coordinate counts as "no saved position", so the file is read
		// instead.
		if (lat == 0 || lon == 0) {
			try {
				String filepath = DataDirectoryHelper.GetNaviKingDataPath() + "nowloc";
				File csvFile = new File(filepath);
				if (csvFile.exists()) {
					FileInputStream inputStream = new FileInputStream(csvFile);
					// The file is decoded as BIG5; each line is expected as "time,lon,lat", and
					// the last line with three fields wins.
					InputStreamReader fr = new InputStreamReader(inputStream, "BIG5");
					BufferedReader br = new BufferedReader(fr);
					try {
					String line = "";
					while ((line = br.readLine()) != null) {
						String[] loc = line.split(",");
						// Longitude comes before latitude in this file, e.g. "1000,121.5,25.0"
						// gives Lon 121.5 and Lat 25.0; a parse error is caught below and can
						// leave only Updatetime set.
						if (loc.length == 3) {
							if (loc[1] != null && loc[2] != null) {
								currPos.Updatetime = Long.parseLong(loc[0]);
								currPos.Lon = Double.parseDouble(loc[1]);
								currPos.Lat = Double.parseDouble(loc[2]);
							}
						}
					}
					} finally {
						br.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			currPos.Updatetime = time;
			currPos.Lon = lon;
			currPos.Lat = lat;
			NaviKing.syncCurrPosToNowLoc();
		}

		// Either coordinate still being 0 means no usable position was restored, so the hard-coded
		// default coordinate is used.
		if (currPos.Lon == 0 || currPos.Lat == 0) {
			currPos.Lon = 121.522361;
			currPos.Lat = 25.026833;
		}

		if (DEBUG)
			Log.i(TAG, "Initial current position - Lon = " + currPos.Lon
					+ ",Lat = " + currPos.Lat);
	}

	/**
	 * Resets dead-reckoning flags and tuning values; the sensor manager is dropped without
	 * unregistering its listeners.
	 */
	void initDR() {
		start_dr = false;
		INS_ready = false;

		base_lat = 0.0;
		base_lon = 0.0;
		torrance_value = 40;

		g_InTunnelMode = false;

		sersorrunning = false;
		g_bias = 0.0;
		DR_working_value = 5;
		mySensorManager = null;
		lock_pos = false;
	}

	@Override
	public void run() {

		// Prepares a looper for this thread so the Handler below is bound to it; Looper.loop()
		// then blocks for the life of the thread.
		Looper.prepare();

		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_START_GET_INTERENT_POSITION: 
				{
					Log.i(TAG,"MsgHandler: MSG_START_GET_INTERENT_POSITION");
					// Schedules the first poll only if one is not already queued, so repeated
					// start requests do not stack polling chains.
					if (!mHandler.hasMessages(MSG_GET_INTERENT_POSITION_NOW)) {
						Message pmsg = Message.obtain(mHandler,
								MSG_GET_INTERENT_POSITION_NOW);
						postMessage(pmsg, internetGetPositionPeriod);
					}
					bWebServiceOn = true;
				}
					break;
				case MSG_STOP_GET_INTERENT_POSITION: {
					Log.i(TAG,"MsgHandler: MSG_STOP_GET_INTERENT_POSITION");
					// StopGetLocation unregisters the network listener, and removing the queued
					// poll ends the self-rescheduling chain.
					StopGetLocation();
					mHandler.removeMessages(MSG_GET_INTERENT_POSITION_NOW);
					bWebServiceOn = false;
					bWebServiceConnnected = false;
					NaviKing.postMessage(32, 0, 0);
				}
					break;
				case MSG_GET_INTERENT_POSITION_NOW: {
					Log.i(TAG,"MsgHandler: MSG_GET_INTERENT_POSITION_NOW");
					// 0xFFFF includes FRIEND_GPS, so a fresh GPS fix (PosType 1, at most 30 s old)
					// makes StartGetLocation skip the network lookup.
					StartGetLocation(0xFFFF);
					// After the first poll at 10 s, later polls run every 30 s; the case re-posts
					// itself unless a poll is already queued.
					if (internetGetPositionPeriod == GET_INTERENT_LOCATION_HIGH_PERIOD)
						internetGetPositionPeriod = GET_INTERENT_LOCATION_PERIOD;
					if (!mHandler.hasMessages(MSG_GET_INTERENT_POSITION_NOW)) {
						Message rpmsg = Message.obtain(mHandler,
								MSG_GET_INTERENT_POSITION_NOW);
						LocationEngine.postMessage(rpmsg,
								internetGetPositionPeriod);
					}
					Log.i(TAG,"MsgHandler: MSG_GET_INTERENT_POSITION_NOW, done");
				}
					break;
				case MSG_NAVI_GET_GPS_POSITION: {
					Log.i(TAG,"MsgHandler: MSG_NAVI_GET_GPS_POSITION");
					// The hardware opens only when no user holds it; later requests just add their
					// bit to the mask.
					if (mGpsPort == GPS_CLOSE) {
						bGPSOpen = DoOpenGPS();
					}
					mGpsPort |= NAVI_GPS;

					// A fix counts as fresh only if it is nonzero and less than 5 s old; then
					// messages 31, 30 and 32 are posted at once, otherwise updateGPSInfo posts 31
					// on the next accepted location.
					if (bGPSOpen && bGPSConnected && (currPos.Lon != 0)
							&& (currPos.Lat != 0) && (currPos.Updatetime != 0)
							&& (System.currentTimeMillis() - currPos.Updatetime < GPS_LOST_SIGNAL_TIMEOUT_VALUE)) {

						NaviKing.postMessage(31);
						NaviKing.postMessage(30);
						
						NaviKing.postMessage(32, OKAY, CONNECTED);
						bRequiredGPSFixedMsg = false;
					} else
						bRequiredGPSFixedMsg = true;
				}
					break;
				case MSG_OPEN_GPS: {
					Log.i(TAG,"MsgHandler: MSG_OPEN_GPS");
					// arg1 is the caller's user bit; it is added only if the GPS reports open.
					if (mGpsPort == GPS_CLOSE) {
						bGPSOpen = DoOpenGPS();
					}

					if (bGPSOpen) {
						mGpsPort |= msg.arg1;
						if (msg.arg1 == NAVI_GPS) {
						}
						
					}
				}
					break;
				case MSG_CLOSE_GPS: {
					Log.i(TAG,"MsgHandler: MSG_CLOSE_GPS");
					// Clears only the caller's bits, e.g. mask 0x6 closed with NAVI_GPS leaves
					// 0x2, so DR sensors stop but the GPS stays open for SETTING_GPS.
					if (mGpsPort != GPS_CLOSE) {
						mGpsPort = mGpsPort & (~msg.arg1);
						if ((msg.arg1 & NAVI_GPS) != GPS_CLOSE) {
							closeDRsensor();
						}

						if (mGpsPort == GPS_CLOSE) {
							closeGPS();
							bGPSOpen = false;
							bGPSConnected = false;
							
						}
					}
				}
					break;
				case MSG_CLOSE_GPS_ON_PAUSE: {
					// Skipped on the device variants matched by these two DeviceHelper checks.
					if (!DeviceHelper.IsFreewayVersion(context)&&!DeviceHelper.IsNECVOXVersion(context)) {
						Log.i(TAG,"MsgHandler: MSG_CLOSE_GPS_ON_PAUSE");
						// While FRIEND_GPS or NAVI_GPS is held, the GPS keeps running through the
						// pause and nothing is saved for resume.
						if ((mGpsPort & (FRIEND_GPS | NAVI_GPS)) != GPS_CLOSE)
							mBackupGpsPort = -1;
						else {
							mBackupGpsPort = mGpsPort;
							mGpsPort = GPS_CLOSE;
							bGPSOpen = false;
							bGPSConnected = false;
							closeGPS();
						}
					}
				}
					break;
				case MSG_OPEN_GPS_ON_RESUME: {
					Log.i(TAG,"MsgHandler: MSG_OPEN_GPS_ON_RESUME");
					// Restores the saved mask and reopens the GPS if any bit is set; with
					// navigation guidance active (g_GuideMode 1), the map is also returned to the
					// car position.
					if (mBackupGpsPort != -1) {
						Log.i(TAG,"mBackup != -1");
						mGpsPort = mBackupGpsPort;
						if (mGpsPort != GPS_CLOSE) {
							bGPSOpen = DoOpenGPS();
						}
						if ((mGpsPort & NAVI_GPS) != GPS_CLOSE
								&& NaviKing.naviManager.g_GuideMode == 1) {
							NaviEngine.BackToCarPosition();
						}
						mBackupGpsPort = -1;
					}else{
						// With no saved mask, an external Bluetooth GPS that has disconnected is
						// restarted by a close and reopen.
						if((mLocationManager!=null)&&NaviKing.CheckBluetoothSDKVersion()&&SettingsManager.getIsExternalGPS()&& BluetoothManager.CheckBTOn()){
							if(mLocationManager.isBTDisconnected()){
								closeGPS();
								openGPS();
							}
						}
					}
				}
					break;
				case MSG_CLOSE_GPS_ON_STOP: {
					Log.i(TAG,"MsgHandler: MSG_CLOSE_GPS_ON_STOP");
					// Unlike pause, stop always saves the mask and closes the GPS, whatever users
					// hold it.
					mBackupGpsPort = mGpsPort;
					mGpsPort = GPS_CLOSE;
					bGPSOpen = false;
					closeGPS();
				}
					break;
				case MSG_CLOSE_GPS_ON_SCREEN_OFF: {
					if(!DeviceHelper.IsTrywin3DXMirror_Device(context)){
						Log.i(TAG,"MsgHandler: MSG_CLOSE_GPS_ON_SCREEN_OFF");
						
						// Saves and closes only if some user holds the GPS, so a second screen-off
						// cannot overwrite the saved mask with 0.
						if (mGpsPort != GPS_CLOSE) {
							mBackupGpsPort = mGpsPort;
							mGpsPort = GPS_CLOSE;
							bGPSOpen = false;
							bGPSConnected = false;
							closeGPS();
						}
					}
				}
					break;
				case MSG_START_WEATHER_UPDATE: {
					Log.i(TAG,"MsgHandler: MSG_START_WEATHER_UPDATE");
					mbWeatherCheck = true;
					updateWeather();
					// Fetches weather now, then re-posts this same message for the next slot at
					// 04:50, 10:50 or 16:50 local time.
					if (!mHandler.hasMessages(MSG_START_WEATHER_UPDATE)) {
						// next update at 04:50, 10:50 or 16:50
						long tmDiff = 0;
						Time tmNow = new Time();
						Time tmNew = new Time();
						tmNow.setToNow();
						// For example, at 11:20 the first two branches fail and the 16:50 branch
						// sets a delay of 5 h 30 min (19,800,000 ms).
						if (tmNow.hour < 4 || (tmNow.hour == 4 && tmNow.minute < 50)){
							tmNew.set(0,50,4,tmNow.monthDay,tmNow.month,tmNow.year);
							tmDiff = tmNew.toMillis(false) - tmNow.toMillis(false);
						}else if (tmNow.hour < 10 || (tmNow.hour == 10 && tmNow.minute < 50)){
							tmNew.set(0,50,10,tmNow.monthDay,tmNow.month,tmNow.year);
							tmDiff = tmNew.toMillis(false) - tmNow.toMillis(false);
						}else if (tmNow.hour < 16 || (tmNow.hour == 16 && tmNow.minute < 50)){
							tmNew.set(0,50,16,tmNow.monthDay,tmNow.month,tmNow.year);
							tmDiff = tmNew.toMillis(false) - tmNow.toMillis(false);
						}else{
							// After 16:50, the target is 04:50 on the next day, reached by
							// incrementing monthDay before conversion to millis.
							tmNew.set(0,50,4,tmNow.monthDay,tmNow.month,tmNow.year);
							tmNew.monthDay++;//next day here
							tmDiff = tmNew.toMillis(false) - tmNow.toMillis(false);
						}						
						mHandler.sendEmptyMessageDelayed(MSG_START_WEATHER_UPDATE, tmDiff);
					}
				}
					break;
				case MSG_STOP_WEATHER_UPDATE: {
					Log.i(TAG,"MsgHandler: MSG_STOP_WEATHER_UPDATE");
					mbWeatherCheck = false;
					// Removing the queued message ends the chain; mbWeatherCheck false also stops
					// updateWeather from starting a fetch.
					if (mHandler.hasMessages(MSG_START_WEATHER_UPDATE)) {
						mHandler.removeMessages(MSG_START_WEATHER_UPDATE);
					}
				}
					break;
				case MSG_START_DR_CALIBRATION:{
					Log.i(TAG,"MsgHandler: MSG_START_DR_CALIBRATION");
					// Resets calibration state before opening the sensors so that
					// calibration_start_time set by openDRsensor is not cleared afterwards.
					init_ins_parameters();
					openDRsensor();										
				}				
				
				}
			}
		};

		Looper.loop();
	}

	/**
	 * Truncates toward zero to 6 decimal places through an int, e.g. 25.0268339 becomes 25.026833
	 * and -1.2345678 becomes -1.234567.
	 */
	public float fixedValue(float fVal) {
		float fixVal = 0;
		int intVal = (int) (fVal * 1000000);
		fixVal = (intVal / 1000000f);
		return fixVal;
	}

	/**
	 * Same truncation as the float overload; a magnitude above about 2147.48 makes the int cast
	 * clamp at Integer.MAX_VALUE or MIN_VALUE.
	 */
	public static double fixedValue(double dVal) {
		double fixVal = 0;
		int intVal = (int) (dVal * 1000000);
		fixVal = (intVal / 1000000d);
		return fixVal;
	}

	/**
	 * Calls updateGPSInfo on the calling thread.
	 */
	private void updateGPSInfoInOtherThread(String info) {
		updateGPSInfo();
	}

	/**
	 * True when currPos was updated within the last 60 s, whatever its source.
	 */
	public static boolean updateTimeLocated() {
		return (System.currentTimeMillis() - currPos.Updatetime) <= POSITION_VALID_PERIOD ? true
				: false;
	}

	public static void postMessage(Message msg) {
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	public static void postMessage(Message msg, int millis) {
		if (mHandler != null) {
			mHandler.sendMessageDelayed(msg, millis);
		}
	}

	/**
	 * Packs up to three ints as what, arg1 and arg2, with missing ones defaulting to 0, e.g.
	 * postMessage(104, 4) asks to open the GPS for NAVI_GPS; a null array posts nothing.
	 */
	public static void postMessage(int... arg) {
		if (mHandler != null) {
			int arg1 = 0;
			int arg2 = 0;
			int what = 0;
			if (arg != null) {
				if (arg.length > 0)
					what = arg[0];
				if (arg.length > 1)
					arg1 = arg[1];
				if (arg.length > 2)
					arg2 = arg[2];
				mHandler.sendMessage(Message.obtain(mHandler, what, arg1, arg2));
			}
		}
	}

	/**
	 * Reports CONNECTING outward before opening and always returns true, so bGPSOpen is set even
	 * before any fix.
	 */
	private boolean DoOpenGPS() {
		Log.i(TAG,"DoOpenGPS");
		NaviKing.postMessage(32, OKAY, CONNECTING);
		openGPS();
		return true;
	}

	private void openGPS() {	
		Log.i(TAG,"openGPS()");
		// A new location manager is made only when none exists; it uses the Bluetooth mode (1)
		// when an external GPS is selected and the SDK check passes, otherwise mode 0.
		if (mLocationManager == null) {
			Log.i(TAG,"reqeust mLocationListener");
			boolean isExternalGPS = SettingsManager.getIsExternalGPS();
			boolean isSdkSupport = NaviKing.CheckBluetoothSDKVersion();
			// Updates are requested at a 1 s interval with no distance filter.
			if(isExternalGPS&&isSdkSupport){
				mLocationManager = new MyLocationManager(context, 1);
			}else{
				mLocationManager = new MyLocationManager(context, 0);
			}
			mLocationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, REQUEST_LOCATION_UPDATE_TIME,
					0, mLocationListener);			
		}

		// The watchdog timer is created once per open; closeGPS cancels it and clears the field so
		// the next open makes a new one.
		if (mTimerSetGPSValue == null) {
			mSetGPSValueTask = new TimerTask() {

				@Override
				public void run() {
					
					if (mGpsData != null && bGPSOpen) {
						
						LogDebugFile.outputNmeaTimeTaskLogToFile(String.valueOf(SystemClock.elapsedRealtime()), 
								String.valueOf(mlastLocTick), 
								(SystemClock.elapsedRealtime() - mlastLocTick) > GPS_LOST_SIGNAL_TIMEOUT_VALUE);

						// Holds the semaphore while mGpsData is checked, stamped and handed to
						// NaviEngine, so a location update cannot change it halfway.
						smpdr_activate.acquireUninterruptibly();

						// No callback yet, or none for over 5 s, marks the fix as lost so that
						// NaviEngine receives xyok1 0.
						if (mlastLocTick == 0
								|| (SystemClock.elapsedRealtime()
										- mlastLocTick > GPS_LOST_SIGNAL_TIMEOUT_VALUE)) {
							who_write_location = -1;
							bGPSConnected = false;
							mGpsData.xyok1 = 0;
						}

						// Without a fix, the system clock fills in the date and time; Time.month
						// is 0-based, hence +1.
						if (mGpsData.xyok1 <= 0) {
							Time tm = new Time();
							tm.setToNow();
							mGpsData.year = tm.year;
							mGpsData.month = tm.month + 1;
							mGpsData.day = tm.monthDay;
							mGpsData.hour = tm.hour;
							mGpsData.min = tm.minute;
							mGpsData.sec = tm.second;
						}
						// Logs and pushes the record every second, whether or not a fresh fix
						// arrived.
						handleGpsLogToFile();
						NaviEngine.SetGpsData(mGpsData);
						smpdr_activate.release();
					}

					// Each tick re-arms the watchdog that updateGPSInfo counts down.
					mSetGPSTimerChecker = 3;
				}
			};
			mTimerSetGPSValue = new Timer("SetGPSValue");
			mTimerSetGPSValue.schedule(mSetGPSValueTask, 0, GPS_TIMER_IN_MS);
		}

	}

	private void closeGPS() {
		Log.i(TAG,"closeGPS()");

		// Cancelling the Timer stops its thread; the log is closed here because the timer task is
		// its only writer.
		if (mTimerSetGPSValue != null) {
			mTimerSetGPSValue.cancel();
            mTimerSetGPSValue = null;
			mSetGPSValueTask.cancel();
			mSetGPSValueTask = null;
			
			if (mLogStream != null) {
				try {
					mLogStream.write("\r\n");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					mLogStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mLogStream=null;		
			}
		}

		// Dropping the manager makes the next openGPS build a new one and request updates again.
		if (mLocationManager != null) {
			Log.i(TAG,"remove updates mLocationListener");
			mLocationManager.removeUpdates(mLocationListener);
			mLocationManager = null;
		}
		
		closeDRsensor();
		bGPSConnected = false;
		// Clearing the tick and xyok1 means a reopened GPS starts in the lost state until a
		// callback arrives.
		mlastLocTick = 0;
		mGpsData.xyok1 = 0;
		NaviKing.postMessage(32, OKAY, CONN_OFF);
	}

	private void updateGPSInfo() {

		// Runs for each accepted GPS callback, and only while a location manager exists and
		// bGPSOpen is true.
		if (mLocationManager != null && bGPSOpen) {

			// The clock is stamped into mGpsData on every update, replacing any time the timer
			// task wrote.
			smpdr_activate.acquireUninterruptibly();

			Time tm = new Time();
			tm.setToNow();
			mGpsData.year = tm.year;
			mGpsData.month = tm.month + 1;
			mGpsData.day = tm.monthDay;
			mGpsData.hour = tm.hour;
			mGpsData.min = tm.minute;
			mGpsData.sec = tm.second;

			// Copies the fix into both currPos and mGpsData; speed from m/s to km/h, e.g. 10 m/s
			// gives 36.0, and fields the fix lacks keep their previous values.
			if (mLastLoc != null) {
				currPos.Lon = mGpsData.x = mLastLoc.getLongitude();
				currPos.Lat = mGpsData.y = mLastLoc.getLatitude();
				currPos.Updatetime = System.currentTimeMillis();
				currPos.PosType = 1;

				bGPSConnected = true;
				if (mLastLoc.hasSpeed())
					mGpsData.speed = mLastLoc.getSpeed() * 3.6;

				if (mLastLoc.hasAltitude())
					mGpsData.high = mLastLoc.getAltitude();

				if (mLastLoc.hasBearing())
					mGpsData.deg = (int) mLastLoc.getBearing();

				// xyok1 3 marks a fix; in gyro mode 'D', it is set only before MyLocationManager
				// reports its first fix, leaving xyok1 to other code after that.
				if (MyLocationManager.m_GyroMode != 'D') {
					mGpsData.xyok1 = 3;
				}else{
					if(!MyLocationManager.mEverFixed)
						mGpsData.xyok1 = 3;
				}
				mAccuracy = mLastLoc.getAccuracy();
			} else {
				mGpsData.xyok1 = 0;
				bGPSConnected = false;
			}

			// Counts down 8 updates, forcing speed 3 when it reads 0, then clears bPosFix and
			// re-arms the count.
			if (bPosFix) {
				if (mGpsData.speed == 0)
					mGpsData.speed = 3;

				if (--iPosFix == 0) {
					bPosFix = false;
					iPosFix = 8;
				}

			}

			smpdr_activate.release();

			// Posted after the semaphore is released, and only once per navigation request without
			// a fresh fix.
			if (bRequiredGPSFixedMsg) {
				NaviKing.postMessage(31);
				bRequiredGPSFixedMsg = false;
			}

			// The checker starts at 3, so a fourth update with no timer tick in between finds it
			// at 0 and restarts the GPS.
			if (mTimerSetGPSValue != null) {
				if (mSetGPSTimerChecker <= 0) {
					closeGPS();
					openGPS();
				}
				mSetGPSTimerChecker--;
			}
		}
	}

	/**
	 * Returns OKAY or FAILED; it also lowers the calling thread's priority, and that change
	 * persists for the handler thread.
	 */
	int StartGetLocation(int posType) {
		Log.i(TAG,"StartGetLocation()");
		// A GPS fix at most 30 s old satisfies a FRIEND_GPS request without using the network.
		if (((posType & FRIEND_GPS) > 0) && bGPSOpen && currPos.PosType == 1
				&& currPos.Updatetime != 0
				&& System.currentTimeMillis() - currPos.Updatetime <= GET_INTERENT_LOCATION_PERIOD) {
			// Retrun OKAY when current GPS point is valid. 
			Log.i(TAG,"StartGetLocation() return OKAY");
			return OKAY;
		}

		Log.i(TAG,"StartGetLocation() NetworkInfo");
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND
				+ android.os.Process.THREAD_PRIORITY_LESS_FAVORABLE);
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nwInfo = connMgr.getActiveNetworkInfo();
		// No active network means no internet lookup; FAILED is returned and no listener is
		// created.
		if (nwInfo == null) {
			Log.i(TAG,"StartGetLocation() there is no any data network, including 3G or wifi.");
			return FAILED;
		}

		// The first call only creates the agent, which registers for updates; later calls apply
		// the last known network location right away.
		if (mAGPSListener == null) {
			mAGPSListener = new MyAGPSAgent(NaviKing.getInstance());
		} else {
			Location mLocation = 
			mAGPSListener.getLastKnownLocation();
			updateCurrentLocationFromInternet(mLocation);
			if(DEBUG&&mLocation!=null){
				Log.i(TAG,"GET_INTERENT_POSITION_NOW:" + mLocation.toString());
			}
		}

		Log.i(TAG,"StartGetLocation() NetworkInfo done.");
		return OKAY;
	}

	int StopGetLocation() {
		if (mAGPSListener != null) {
			Log.i("sonav/locationListener", "StopGetLocation");
			mAGPSListener.unregisterAll();
			mAGPSListener = null;
		}
		return OKAY;
	}
	
	/**
	 * Reads saved preferences only, without the file fallback, and replaces the shared currPos
	 * object; coordinates are truncated to 6 decimals.
	 */
	public static Position getCurrentLocation(Context mCtx) {
		currPos = new Position(0.0f, 0.0f);
		SharedPreferences prefs = mCtx.getSharedPreferences(PREF_CURR_POS, Context.MODE_PRIVATE);
		long time = prefs.getLong("updateTime", 0);
		float lat = prefs.getFloat("lat", 0);
		float lon = prefs.getFloat("lon", 0);

		// A stored 0 in either coordinate leaves currPos at 0, which the next check turns into the
		// default point.
		if (lat == 0 || lon == 0) {
			// invalid
		} else {
			currPos.Updatetime = time;
			currPos.Lon = fixedValue((double) lon);
			currPos.Lat = fixedValue((double) lat);
		}

		if (currPos.Lon == 0 || currPos.Lat == 0) {
			currPos.Lon = 121.522361;
			currPos.Lat = 25.026833;
		}

		return currPos;
	}

	// whether GPS is fixed, or not.
	public static int getgpsok() {
		return mGpsData.xyok1;
	}

	/**
	 * Returns the first non-loopback IPv4 address not starting with "192.168.", or null when none
	 * is found or the interface list throws.
	 */
	public static String getMobileIPAddres() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						String s = inetAddress.getHostAddress().toString();
						if (!s.startsWith("192.168."))
							return s;
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("getMobileIP", ex.toString());
		}
		return null;
	}

	/**
	 * The fetch runs on a new thread each call, so the handler thread never blocks on the web
	 * service; mWsResult and mWeatherStr are written from that thread.
	 */
	private void updateWeather() {
		if (mbWeatherCheck) {
			Thread mThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "Updating weather now!");		
					GeoBotWSClient client = new GeoBotWSClient();
					// Command 29 is sent with an empty code; only a result of 1 leads to parsing
					// the response.
					WebServiceCommand cmd = new WebServiceCommand(29);
					cmd.setUKCode("");
					client.setCommand(cmd);
					mWsResult = client.syncStart();
					if (mWsResult == 1) {
						mWeatherStr = cmd.getRespString();
						parseWeatherString(mWeatherStr);
						
					}
				}
			}, "updateWeather");
			mThread.start();
		}
	}

	/**
	 * Parses "id,icon,rain,max,min,date" records separated by ';' into g_WeatherMap keyed by city
	 * id, and a repeated id replaces the older entry.
	 */
	private void parseWeatherString(String weatherStr) {
		
		StringTokenizer st = new StringTokenizer(weatherStr, ";");
		try {
			while (st.hasMoreTokens()) {
				String cityStr = st.nextToken();
				StringTokenizer stCity = new StringTokenizer(cityStr, ",");
				WeatherMap wm = new WeatherMap();
				// A non-numeric field becomes 0; a record with fewer than six fields throws
				// NoSuchElementException, which ends parsing and keeps the cities already stored.
				String tmpStr = stCity.nextToken();
				if (tmpStr != null) {
					try {
						int tmpValue = Integer.parseInt(tmpStr);
						wm.cityId = tmpValue;
					} catch (NumberFormatException exp) {
						wm.cityId = 0;
					}
				} else
					wm.cityId = 0;
	
				tmpStr = stCity.nextToken();
				if (tmpStr != null) {
					try {
						int tmpValue = Integer.parseInt(tmpStr);
						wm.weatherIconId = tmpValue;
					} catch (NumberFormatException exp) {
						wm.weatherIconId = 0;
					}
				} else
					wm.weatherIconId = 0;
	
				tmpStr = stCity.nextToken();
				if (tmpStr != null) {
					try {
						int tmpValue = Integer.parseInt(tmpStr);
						wm.rainProbability = tmpValue;
					} catch (NumberFormatException exp) {
						wm.rainProbability = 0;
					}
				} else
					wm.rainProbability = 0;
	
				tmpStr = stCity.nextToken();
				if (tmpStr != null) {
					try {
						int tmpValue = Integer.parseInt(tmpStr);
						wm.maxTemp = tmpValue;
					} catch (NumberFormatException exp) {
						wm.maxTemp = 0;
					}
				} else
					wm.maxTemp = 0;
	
				tmpStr = stCity.nextToken();
				if (tmpStr != null) {
					try {
						int tmpValue = Integer.parseInt(tmpStr);
						wm.minTemp = tmpValue;
					} catch (NumberFormatException exp) {
						wm.minTemp = 0;
					}
				} else
					wm.minTemp = 0;
				wm.updateMonthDay = stCity.nextToken();
				if (g_WeatherMap==null)
					g_WeatherMap = new HashMap<Integer, WeatherMap>();
				// The map is created lazily on the first parsed city and is shared statically
				// across fetches.
				g_WeatherMap.put(new Integer(wm.cityId), wm);
			}
		}catch (Exception E){
			Log.i("parseWeatherString","error = " + E.getMessage());
			Log.i("parseWeatherString","weatherStr = " + weatherStr);
			E.printStackTrace();
		}
	}
	public static void init_INS_ready() {
		INS_ready = false;
	}

	/**
	 * While calibration has started but is not ready, and time_count is at most 8, each call made
	 * 4 s or more after calibration_start_time restarts the accelerometer listener at the fastest
	 * rate and clears the calibration values.
	 */
	public boolean get_INS_ready() {

		if (INS_ready == false && time_count <= 8 && calibration_start_time != 0) {
			if ((System.currentTimeMillis() - calibration_start_time) >= 4000) {
				// getSensorList and registerListener assume openDRsensor found an accelerometer
				// and kept the manager.
				List<Sensor> myGSensors = mySensorManager
						.getSensorList(Sensor.TYPE_ACCELEROMETER);
				mySensorManager.unregisterListener(myGSensorEventListener);

				calibration_start_time = System.currentTimeMillis();
				time_count = 0;
				g_bias = 0.0;
				g_th = 0.0;
				gxo = 0.0;
				gyo = 0.0;
				gzo = 0.0;
				mySensorManager.registerListener(myGSensorEventListener,
						myGSensors.get(0), SensorManager.SENSOR_DELAY_FASTEST);
			}
		}
		return INS_ready;
	}

	/**
	 * Returns a speed in m/s from the previous speed and one filtered acceleration sample; xyok1
	 * == -2 selects a separate set of gains and thresholds.
	 */
	private double speed_estimation(double init_spd, double g_sensor,
			double time_diff) {// unit: m/s^2

		// The raw sample is scaled by 0.7 before the calibrated bias is removed.
		double g_total = g_sensor * 0.7;
		g_total -= g_bias;

		double spd = 0.0;// unit: m/s
		double g_total_abs = 0.0;

		double cur_th;

		// Braking is amplified: x1.3 at low buffered speed normally, or with xyok1 -2, x1.2 and
		// x1.44 when pitching downhill.
		if (g_total < 0) {
			// braking!!
			if ((mGpsData.xyok1 != -2)) {
				if (SpeedBuffer <= DR_working_value) {
					g_total = g_total * 1.3;
				}

				g_total_abs = -g_total;
			} else {
				if (sum_pitching < 0) {
					g_total = g_total * 1.2;

				}
				g_total = g_total * 1.2;
				g_total_abs = -g_total;
			}
		} else if (g_total > 0) {
			// With xyok1 -2, acceleration is damped: x0.725, or x0.525625 when pitching uphill.
			if ((mGpsData.xyok1 == -2)) {
				if (sum_pitching > 0) {
					g_total = g_total * 0.725;
				}
				g_total = g_total * 0.725;
			}
			g_total_abs = g_total;
		}

		// For example, g_th 0.1 and multiplier 1.0 give a threshold of 0.1 normally, and 0.1 * 1.8
		// * 1.25 = 0.225 with xyok1 -2.
		if ((mGpsData.xyok1 == -2)) {
			 cur_th = g_th * (g_multiplier_instance+0.8);
			 cur_th = cur_th + cur_th * 0.25;
		} else {
			cur_th = g_th * g_multiplier_instance;
		}
		
		
		// Above threshold: forward samples at zero buffered speed count toward g_total_cnt, twice
		// below 5 km/h; braking samples while moving count toward g_total_break_cnt.
		if (g_total_abs - cur_th > 0) {
			if (g_total > 0) {
				g_total_break_cnt = 0;
				if (SpeedBuffer == 0.0) {
					g_total_cnt++;
					if (init_spd < 5.0 / 3.6)//kmh
						g_total_cnt++;
				}
			} else if (g_total < 0.0) {
				if (SpeedBuffer <= 0.0) {
				} else {
					g_total_cnt = 0;
					g_total_break_cnt++;
				}
			}
			// A spike (>= 0.5 above threshold or <= -2.0) or 50 counted samples stops DR and
			// returns the buffered speed converted from km/h to m/s without the clamp below.
			if ((g_total >= (0.5 + cur_th) || (g_total <= -2.0)
					|| g_total_cnt >= 50)
					&& mGpsData.xyok1 != -2) 
			{
				g_total_break_cnt = 0;
				g_total_cnt = 0;
				start_dr = false;
				spd = SpeedBuffer / 3.6;
				return spd;
			} else {
				start_dr = true;
				// Integrates the sample, e.g. 10 + 9.8 * 0.05 * 0.2 = 10.098.
				spd = init_spd + 9.8 * g_total * time_diff; // m/s
			}
				
		} else {
			// After 20 braking counts at low buffered speed, the buffer drops to 0 below 3, or
			// else to 80%, and becomes the new starting speed.
			if (g_total_break_cnt >= 20 && SpeedBuffer <= DR_working_value
					&& mGpsData.xyok1 != -2) {
				g_total_break_cnt = 0;
				g_total_cnt = 0;
				if (SpeedBuffer < 3.0)
					SpeedBuffer = 0.0;
				else
					SpeedBuffer = SpeedBuffer * 0.8;
				init_spd = SpeedBuffer / 3.6;
			}
			start_dr = true;
			spd = init_spd;
		}

		// Negative results clamp to 0, and in rdstate 7 the speed is capped at 27.78 m/s (100
		// km/h).
		if (spd > 0.0) {
			if (spd > 27.77777777777778 && rdstate == 7)
				spd = 27.77777777777778;

		} else
			spd = 0.0;

		return spd;
	}

	/**
	 * Classifies each bias-corrected vertical sample as rising, falling or flat against g_th ±
	 * 0.003; each class decays the other counters by 1, so a trend must dominate to switch state.
	 */
	private void elevation_estimation() {
		double g_total = gzo;
		double z_th_local = g_th;
		double th = 0.003;
		g_total -= g_bias;

		if (g_total > z_th_local + th) {
			rising_cnt++;
			if (flat_cnt > 0)
				flat_cnt--;
			if (desc_cnt > 0)
				desc_cnt--;

			// Over 5 rising samples outside rdstate 7 set pitching to +5 and torrance_meters to
			// 300.
			if (rising_cnt > 5 && rdstate != 7) {
				flat_cnt = 0;
				desc_cnt = 0;
				sum_pitching = 5.0;
				if (torrance_meters != 300)
					torrance_meters = 300;
			}
		} else if (g_total < -z_th_local - th) {
			desc_cnt++;
			if (flat_cnt > 0)
				flat_cnt--;
			if (rising_cnt > 0)
				rising_cnt--;

			// Over 5 falling samples set pitching to -5 and bring torrance_meters back from 300 to
			// 40.
			if (desc_cnt > 5 && rdstate != 7) {
				flat_cnt = 0;
				rising_cnt = 0;
				sum_pitching = -5.0;
				if (torrance_meters == 300)
					torrance_meters = 40;
			}
		} else {
			flat_cnt++;
			if (desc_cnt > 0)
				desc_cnt--;
			if (rising_cnt > 0)
				rising_cnt--;

			// Flat needs over 20 samples before pitching resets to 0.
			if (flat_cnt > 20 && rdstate != 7) {
				rising_cnt = 0;
				desc_cnt = 0;
				sum_pitching = 0.0;
				if (torrance_meters == 300)
					torrance_meters = 40;

			}
		}
	}

	/**
	 * Keeps values[0], the azimuth, of the orientation sensor.
	 */
	private SensorEventListener mySensorEventListener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		public void onSensorChanged(SensorEvent event) {
			current_angle = event.values[0];
		}
	};

	private SensorEventListener myGSensorEventListener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		public void onSensorChanged(SensorEvent event) {
		}
	};

	/**
	 * Resets the calibration and DR state; calibration_start_time 0 keeps get_INS_ready from
	 * restarting until openDRsensor sets it again.
	 */
	public void init_ins_parameters() {
		// init sensor
		start_dr = false;
		INS_ready = false;
		time_count = 0;

		calibration_start_time = 0;

		max_gz_static = 0.0;
		min_gz_static = 0.0;
		base_heading = -1.0;

		t_diff = 0;

		sum_pitching = 0.0;// pitching angle
		sum_heading = 0.0;

		g_bias = 0.0;
		p_t = 0;

		g_InTunnelMode = false;

		DR_working_value = 5;
	}

	private void ZeroParameter() {
		t_diff = 0;
		tick_time = 0;
	}

	/**
	 * Registers both sensors only if no manager exists yet; opening twice without closing does
	 * nothing.
	 */
	private void openDRsensor() {
		if (NaviKing.SDKVersion >= Build.VERSION_CODES.CUPCAKE) {
			if (mySensorManager == null) {
				mySensorManager = (SensorManager) context
						.getSystemService(android.content.Context.SENSOR_SERVICE);
				List<Sensor> mySensors = mySensorManager
						.getSensorList(Sensor.TYPE_ORIENTATION);
				List<Sensor> myGSensors = mySensorManager
						.getSensorList(Sensor.TYPE_ACCELEROMETER);

				// Both an orientation and an accelerometer sensor are required; if either is
				// missing, the manager is dropped and the sensors are marked as not running.
				if (mySensors != null && mySensors.size() > 0 && myGSensors != null && myGSensors.size() > 0) {
					mySensorManager
							.registerListener(mySensorEventListener, mySensors
									.get(0), SensorManager.SENSOR_DELAY_NORMAL);
					mySensorManager.registerListener(myGSensorEventListener,
							myGSensors.get(0), SensorManager.SENSOR_DELAY_NORMAL);

					calibration_start_time = System.currentTimeMillis();
					sersorrunning = true;
				} else {
					mySensorManager = null;
					sersorrunning = false;
				}
			}
		} else {
			sersorrunning = false;
		}
	}

	/**
	 * Nulling the manager after unregistering lets a later openDRsensor register the listeners
	 * again.
	 */
	private void closeDRsensor() {
		if (mySensorManager != null) {
			mySensorManager.unregisterListener(mySensorEventListener);
			mySensorManager.unregisterListener(myGSensorEventListener);
			mySensorManager = null;
		}
	}

	/**
	 * True while any user bit is set, even if the hardware failed to produce a fix.
	 */
	public boolean checkGPSOpen() {
		return (mGpsPort != GPS_CLOSE);
	}
	/**
	 * Receives the hardware GPS updates requested in openGPS and filters them before
	 * updateGPSInfo.
	 */
	final private LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {

			// The tick is taken before validation, so even rejected fixes keep the timer from
			// declaring the signal lost.
			mlastLocTick = SystemClock.elapsedRealtime();
			mLastLoc = new Location(location);

			boolean isValid = true;
			// Fixes outside latitude 3.7–26.4 and longitude 118–122.2 are rejected.
			if ((mLastLoc.getLatitude() < 3.7 || mLastLoc.getLatitude() > 26.4)
					|| (mLastLoc.getLongitude() < 118 || mLastLoc.getLongitude() > 122.2)) {
				isValid = false;
			}

			// A fix whose latitude plus longitude distance from (22.99, 119.35) is under 0.0001
			// degrees is rejected.
			if (((Math.abs(mLastLoc.getLatitude() - 22.99))
					+ Math.abs(mLastLoc.getLongitude() - 119.35)) < 0.0001) {
				isValid = false;
			}

			// On this device variant, a fix is accepted only once 3 or more satellites were seen;
			// the count is latched after it first reaches 3.
			if (DeviceHelper.IsBolyminVersion(context)) {
				if (m_maxSatellite < 3)
					m_maxSatellite = mLocationManager.getSatellites().size();

				if (m_maxSatellite < 3) {
					isValid = false;
				}
			}

			if (isValid) {
				updateGPSInfoInOtherThread("onLocationChanged");
				LogDebugFile.toastLog("updateGPSINfo: " + mLastLoc.getLatitude() + ", " + mLastLoc.getLongitude());
			}
		}

		// Clearing the tick makes the next timer tick treat the signal as lost at once.
		@Override
		public void onProviderDisabled(String provider) {
			bGPSConnected = false;
			mlastLocTick = 0;
			mGpsData.xyok1 = 0;
			Log.i(TAG, "GPS closed!!");
		}

		@Override
		public void onProviderEnabled(String provider) {
		
			Log.i(TAG, "GPS start!!");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {			
			
			
			Log.i(TAG, "onStatusChanged");
		}
	};
	
	
	/**
	 * Opens a new timestamped CSV in the data directory when logging turns on and closes it when
	 * logging turns off; called once per timer tick, it then appends one record with mGpsData, the
	 * DR values and accuracy.
	 */
	private void handleGpsLogToFile() {
		if (bLogEnable) {	
			if (mLogStream == null) {
				long currentTime = System.currentTimeMillis();
				// The name includes the current time in ms, so each start of logging makes a
				// separate file.
				String gpsLogfilePath = DataDirectoryHelper.GetNaviKingDataPath() + "gpsLog" + currentTime + ".log";
				try {
					mLogStream = new FileWriter(gpsLogfilePath, true);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if (mLogStream != null) {
					try {
						mLogStream.write("currentTime,gpsTime,latitude,longitude,speed,elevation,date,xyok,xyok1,deg,rdstate,who_write_location,dr_spd,base_speed,gzo,t_diff,accuracy\r\n");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// Logging switched off: the file ends with a blank line and is closed.
			if (mLogStream != null) {
				try {
					mLogStream.write("\r\n");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					mLogStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mLogStream = null;
			}
		}

		if (mLogStream != null) {

			String aRecord = String.format("%d,%f,%f,%f,%f,%d/%d/%d %02d:%02d:%02d %d,%d,%d,%d,%d,%f,%f,%f,%d,%f\r\n", 
					System.currentTimeMillis(), mGpsData.x, mGpsData.y, mGpsData.speed, mGpsData.high, 
					mGpsData.year, mGpsData.month, mGpsData.day, mGpsData.hour, mGpsData.min, mGpsData.sec, 
					mGpsData.xyok, mGpsData.xyok1, mGpsData.deg, rdstate, who_write_location, 
					dr_spd, base_speed, gzo, t_diff, mAccuracy);
			try {
				mLogStream.write(aRecord);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Listens to every provider except "gps" and feeds their fixes into currPos as internet
	 * positions.
	 */
	class MyAGPSAgent implements LocationListener {
		Context mCtx;
		Criteria mCriteria;
		List<String> providers;	
		/**
		 * Takes the LocationManager from the outer static context rather than the mCtx argument,
		 * and registers this agent with each non-"gps" provider.
		 */
		public MyAGPSAgent(Context mCtx) {
			Log.i(TAG, "start MyAGPSAgent");
			LocationEngine.this.mAGPSLocrManger = (LocationManager) LocationEngine.context
			.getSystemService(Context.LOCATION_SERVICE);
			mCriteria = new Criteria();
			mCriteria.setAccuracy(Criteria.ACCURACY_FINE);
			mCriteria.setPowerRequirement(Criteria.POWER_LOW);
			mCriteria.setCostAllowed(true);
			mCriteria.setAltitudeRequired(false);
			mCriteria.setBearingRequired(true);
			mCriteria.setSpeedRequired(false);
			getLastKnownLocation();	
			providers = LocationEngine.this.mAGPSLocrManger.getAllProviders();
			for (String provider : providers) {				
				if(!provider.equals("gps")){
					if(DEBUG)
						Log.i(TAG,"Provider:" + provider);
					LocationEngine.this.mAGPSLocrManger
							.requestLocationUpdates(provider,
									AGPS_MIN_UPDATE_SECONDS * 1000L,
									AGPS_MIN_UPDATE_DISTANCE, this);
				}
			}
			
					
		}
		
		/**
		 * Uses the best enabled provider matching the criteria, or else the first enabled matching
		 * provider that has a cached fix; returns null if none has one or a call throws.
		 */
		public Location getLastKnownLocation() {					
			Location mLoc = null;
			try {
				String bestProvider = mAGPSLocrManger.getBestProvider(mCriteria,
						true);
				if (bestProvider != null) {
					mLoc = mAGPSLocrManger
							.getLastKnownLocation(bestProvider);
				} else {
					// Overwrites the providers list built by the constructor.
					providers = mAGPSLocrManger.getProviders(
							mCriteria, true);
					if (providers != null) {					
						for (String provider : providers) {		
							if(DEBUG)		
								Log.i(TAG,"GetBestProvider:" + provider);
							mLoc = mAGPSLocrManger
									.getLastKnownLocation(provider);
							if (mLoc != null)
								break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}		
			
			return mLoc;
		}
		/**
		 * Each network fix replaces currPos straight away.
		 */
		@Override
		public void onLocationChanged(Location location) {
			if(DEBUG)
			Log.i(TAG,"onLocationChagned:" + location.toString() + 
					",PosType:" + location.getProvider());
			updateCurrentLocationFromInternet(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.i(TAG,"onProviderDisabled");

		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.i(TAG,"onProviderEnabled");

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.i(TAG,"onStatusChanged");

		}

		/**
		 * Must run while the outer mAGPSListener still refers to this agent, since that field is
		 * the listener passed to removeUpdates.
		 */
		public void unregisterAll() {
			Log.i(TAG,"unregisterAll");
			mAGPSLocrManger.removeUpdates(mAGPSListener);
			mAGPSListener = null;
			mCriteria = null;
			mCtx = null;
		}

	}
	/**
	 * A null location changes nothing; otherwise currPos becomes an internet position (PosType 14)
	 * time-stamped now.
	 */
	private void updateCurrentLocationFromInternet(Location location){
		if(location!=null){
			currPos.Lat = location.getLatitude();
			currPos.Lon = location.getLongitude();
			currPos.Updatetime = System.currentTimeMillis();
			// Messages 30 and 32 (CONNECTED, then CONNECTING) are posted outward after currPos is
			// updated.
			currPos.PosType = 14;
			NaviKing.postMessage(30);
			NaviKing.postMessage(32, 0, CONNECTED);
			bWebServiceConnnected = false;
			NaviKing.postMessage(32, 0, CONNECTING);
			
		}
	}
}
