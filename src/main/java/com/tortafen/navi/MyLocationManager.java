/*
 * Turns GPS input into Android Location updates and GpsStatus events. Positions come either
 * straight from the platform provider or from NMEA sentences parsed here, which arrive from a
 * Bluetooth input stream polled each second, a UART or replay file polled through a Handler, or
 * any other caller of the public static ParsingNMEAData. The constructor chooses the route from
 * settings, and requestLocationUpdates starts it. ParsingNMEAData fills the shared static
 * mLastLoc, the satellite list and synthetic status events, then hands fixes to the single stored
 * listener. A delayed check falls back to the platform provider when no recognised sentence was
 * parsed, and removeUpdates tears down and resets the parse state. On gyro-equipped devices
 * calibrateGyrobyMap compares gyro output with map-matched data and writes a correction sentence
 * back over the UART.
 */
package com.tortafen.navi;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.prilaren.debug.LogDebugFile;
import com.tortafen.NaviKing;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.navi.GPSDebugMode;
import com.tortafen.ui.navi.NaviPaint;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.SettingsManager;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

import tw.com.valnevel.el817tmc1.Uart2C;

public class MyLocationManager 
{
	private static String TAG = "MyLocationManager";
	/**
	 * Static and assigned by the constructor, so the getter returns null until an instance has
	 * been built.
	 */
	private static LocationManager mLocationManager = null;
	public static LocationManager getLocationManager(){ return mLocationManager; }
	/**
	 * Created lazily on the first external-GPS request and kept afterwards; isBTDisconnected reads
	 * it together with the timer.
	 */
	private BluetoothManager mBTManager;
	/**
	 * Last constructed instance; the static fallback re-requests updates through it, and
	 * ParsingNMEAData borrows its carry-over buffer.
	 */
	private static MyLocationManager myLocationManger = null;
	/**
	 * Registered once on the NMEA route; removed and nulled on teardown or fallback so a later
	 * request registers a fresh one.
	 */
	private static WrapClass mNmeaListener;
	/**
	 * The external-GPS timer starts at once and fires every PERIOD_TIME ms.
	 */
	private static final int DELAY_TIME = 0; // 0 second
	private static final int PERIOD_TIME = 1000; // per second
	public static final int INTERNAL_GPS = 0;
	public static final int EXTERNAL_GPS = 1;
	
	/**
	 * One Location object is mutated in place and passed to the listener on every fix, so a
	 * receiver that keeps the reference sees later changes.
	 */
	private static Location mLastLoc;
	/**
	 * Snapshot of the first gyro reading seen in dead-reckoning mode; reports are held back while
	 * gyro output still equals it.
	 */
	private static Location mFirstGyroLoc=null;
	private static Location mLastGyroLoc;
	/**
	 * Set false once a dead-reckoning reading differs from the snapshot; this class never sets it
	 * back to true.
	 */
	private static boolean mIsStayFirstGyro=true;
	public static final char GY_GPS_FINE='G';
	public static final char GY_LOW_SPEED='L';	
	public static final char GY_DEAD_RECK='D';
	/**
	 * Reset to GY_GPS_FINE at the start of every parsed batch and set from field 3 of a $GYRO
	 * sentence.
	 */
	public static char m_GyroMode=GY_GPS_FINE;	
	/**
	 * The gyro serial comes from field 2 of $GYRO; m_MMCSerial holds the serial consumed by the
	 * last calibration pass, and the two start different.
	 */
	private static String m_GyroSerial="000";
	private static String m_MMCSerial="1000";	
	
	private static LocationListener mLocationListener;
	private static GpsStatus.Listener mGPSStatusListener;
	private static int gpsSourceType;
	private static boolean mIsGPSEnabled = false;
	/**
	 * Cleared by resetNMEASetting so GPS_EVENT_FIRST_FIX is sent again after each restart;
	 * mEverFixed is not cleared anywhere in this class.
	 */
	private static boolean mFirstFixed = false;
	public static boolean mEverFixed = false;
	private TimerTask mExternalGPSTask;
	private Timer mTimerExternalGPS;
	private static List<MyGpsSatellite> cSatellites;
	/**
	 * Bit set of sentences seen: GGA 0x01, RMC 0x02, GSA 0x04, VTG 0x08, GSV parts 1 to 4 use 0x10
	 * to 0x80. The Ref value is the mask expected for the announced GSV count, e.g. three messages
	 * give 0x7F.
	 */
	private static byte mNMEAFlag;
	private static byte mNMEAFlagRef;
	private static boolean mUsingNMEAReceived;
	public static boolean bSetNMEAAlwaysOpen = true;
	
	// For check support NMEA parsing
	private static final int NMEA_TEST_DELAY_TIME = 5000; // 5 second to check NMEA
	/**
	 * Set true by the first recognised sentence; the delayed check task reads it to decide whether
	 * to fall back.
	 */
	private static boolean mCheckNMEAWork = false;
	/**
	 * Satellite IDs from fields 3 to 14 of the last $GPGSA; the empty strings set in the
	 * constructor never match in isMatch.
	 */
	private static String[] mUseInFixed = new String[12];
	/**
	 * Built as a TimerTask but only ever posted to mHandler as a Runnable, once for each post.
	 */
	private static Runnable mCheckNMEATask;	//For Check NMEA data work or not   
	/**
	 * Created on the thread that first calls requestLocationUpdates, so that thread needs a
	 * Looper; both delayed tasks run on it.
	 */
	private static Handler mHandler;
	
    /**
     * Open only while LocationEngine.bLogEnable is true; ParsingNMEAData opens and closes it
     * lazily and removeUpdates closes it.
     */
    private static FileWriter LogStream = null;
    
    /**
     * NMEA fix mode from GSA field 2, which is 1 for no fix, 2 for 2D and 3 for 3D.
     */
    public static int m_gpgsaMode = 1;  // for quality & signal by GPGSA

    // For GYRO
	private static boolean m_IsValneVelVersion = false;	
	/**
	 * 1024-byte carry-over buffer; the external-GPS task reads new bytes after the first
	 * m_nBufStart bytes, which hold an incomplete sentence.
	 */
	byte[] buffer;

	
	/**
	 * Compares satellite IDs as integers, so "07" matches "7"; null, empty or non-numeric input
	 * yields false.
	 */
	private static boolean isMatch(String sz_base, String sz_pick)
	{
		boolean isMatch = false;
		
		try {

			if( sz_base  == null) return isMatch;
			if( sz_base.length()  <= 0) return isMatch;
			if( sz_pick == null ) return isMatch;
			if( sz_pick.length() <= 0 ) return isMatch;
			
			try {
				int i_base = Integer.parseInt(sz_base) ;
				int i_pick = Integer.parseInt(sz_pick);
				if ( i_base ==  i_pick )
					isMatch = true;
			}
			catch ( Exception e ) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isMatch;
	}

	/**
	 * mContext must be assigned before IsSupportNMEA runs, because that check reads it.
	 */
	public MyLocationManager(Context _context, int _gpsSourceType)
	{
		Log.v( TAG,"MyLocationManager" );
		
		mContext = _context;
        mLocationManager = (LocationManager) mContext
        	.getSystemService(Context.LOCATION_SERVICE);
        
        cSatellites = new ArrayList<MyGpsSatellite>();
        
        myLocationManger = this;
        
        // Setting value 0 selects NMEA parsing, but only where IsSupportNMEA allows it.
        if(IsSupportNMEA()) mUsingNMEAReceived = (SettingsManager.GetGPSProviderState( mContext )==0);	// 0 - NMEA
        else mUsingNMEAReceived = false;
        // External sources deliver NMEA, so an external request is honoured only in NMEA mode;
        // otherwise the source is forced to internal.
        gpsSourceType = mUsingNMEAReceived ? _gpsSourceType : INTERNAL_GPS;
        
        for(int i=0; i<mUseInFixed.length; i++)
        	mUseInFixed[i] = "";
        
        // For GYRO
       	m_IsValneVelVersion = DeviceHelper.IsValneVelRawGPSVersion(mContext); 
	}
	
	public static int GetGpsSourceType(){return gpsSourceType;}
	
	public static final int MAX_GPS_INDEX = 1;
		
	/**
	 * True when a Bluetooth manager exists but no polling timer does. The timer is created only
	 * after a successful connect and is nulled by removeUpdates; for internal sources the manager
	 * is null, so this is false.
	 */
	public boolean isBTDisconnected(){
		return mBTManager != null  &&  mTimerExternalGPS == null; 
	}
	
	/**
	 * Routes by source. Internal NMEA mode registers platform updates only to keep the provider
	 * active and then parses sentences. Gyro devices outside NMEA mode poll the UART, plain
	 * internal mode hands the caller's listener to the platform, and external mode connects over
	 * Bluetooth and polls the stream. The caller's listener is stored so that parsed fixes reach
	 * it.
	 */
	void requestLocationUpdates(String provider, long minTime, float minDistance,
				LocationListener listener)
	{
		Log.i(TAG, "requestLocationUpdates(), provider=" + provider);

		// 1. Initial Check Task
		if( mCheckNMEATask == null){
			// When run, it falls back to the platform provider if no recognised sentence arrived,
			// and removes onGpsStatusChange in both outcomes.
			mCheckNMEATask = new TimerTask() {
				public void run() {
					
					if(mCheckNMEAWork == false){
						if(DebugHelper.DEBUG)Log.i(TAG, "Test Fail : Device does not support NMEA Parsing!");
						SwitchToInternalGPS();
					}
					else{
						if(DebugHelper.DEBUG)Log.i(TAG, "Test OK : Device support NMEA Parsing!");
					}
					mLocationManager.removeGpsStatusListener(onGpsStatusChange);
				}
			};
		}
			
		//for e-lead---
		if(mReadNMEATask == null && m_IsValneVelVersion){
			// Runs on mHandler's thread and re-posts itself every NMEA_RECV_DELAY_TIME ms. It
			// replays the log file while m_isNMEA_DebugFileOn is set and reads the UART otherwise.
			mReadNMEATask = new TimerTask() {
				public void run() {
					if(m_isNMEA_DebugFileOn){
						readNMEA_FromLogFile();
					}else{
						readNMEA_FromDevice();
					}
					mHandler.postDelayed(mReadNMEATask, NMEA_RECV_DELAY_TIME);
				}
			};
		}
		
		// The posts below need the Handler, so it is created before them.
		if(mHandler == null)
			mHandler = new Handler();

		if(gpsSourceType == INTERNAL_GPS){
        	mLocationListener = listener;

        	if(mUsingNMEAReceived){
				Log.i(TAG, "requestLocationUpdates() - INTERNAL_GPS (Using NMEA)");
				if(!m_IsValneVelVersion){
					try{
						// Platform positions go to the logging-only listener; the caller's
						// listener is fed from ParsingNMEAData instead.
						mLocationManager.requestLocationUpdates(provider, minTime , minDistance, mEmptyLocationListener );
					}catch( Exception e ){
						e.printStackTrace();
					}
				}
				// With the provider off, the check waits for GPS_EVENT_STARTED from
				// onGpsStatusChange; otherwise it is posted now with a 5-second delay.
				if(!mLocationManager.isProviderEnabled(provider) && !m_IsValneVelVersion){
					Log.i(TAG, "Provider Disable");
					mLocationManager.addGpsStatusListener(onGpsStatusChange);
				}else{
					Log.i(TAG, "Provider Enable");
					mHandler.postDelayed(mCheckNMEATask, NMEA_TEST_DELAY_TIME);
				}
				
				// Guard keeps a single NMEA registration across repeated requests.
				if(mNmeaListener == null){
					mNmeaListener = new WrapClass(provider);
					mNmeaListener.addNMEAListener(mLocationManager);
				}
				// mLastLoc is created once per session; resetNMEASetting nulls it so the next
				// request builds a new one.
				if(mLastLoc == null){
					mLastLoc = new Location(provider);
					mNMEAFlag = 0;
				}

				// For GYRO
				if(m_IsValneVelVersion && mLastGyroLoc == null){
					mLastGyroLoc = new Location(provider);
				}
				if(buffer == null)
				 buffer = new byte[1024];	
				
		        //  for e-lead
			}else if(m_IsValneVelVersion){
				// Reached only when NMEA parsing is off on a gyro device: starts the UART polling
				// loop.
				mHandler.postDelayed(mReadNMEATask, NMEA_RECV_DELAY_TIME);
			}else{
				Log.i(TAG, "requestLocationUpdates() - INTERNAL_GPS");
				mLocationManager.requestLocationUpdates(provider, minTime , minDistance, listener );
			}
        }else if(gpsSourceType == EXTERNAL_GPS){
        	Log.i(TAG, "requestLocationUpdates() - EXTERNAL_GPS");
        	mLocationListener = listener;
        	if(mBTManager == null){
        		mBTManager = new BluetoothManager();
        	}
        	try {
	        	// On success, a timer polls the Bluetooth stream once a second. On failure only a
	        	// log line is written, leaving isBTDisconnected true.
	        	String preferDeviceAddr = SettingsManager.getExternalGPSAddr();
	        	if(!mBTManager.connectDevice(preferDeviceAddr)){
	        		Log.i("GPS", "Connect Fail!");
	        	}
	        	else{
	        		if(mLastLoc == null){
	        			mLastLoc = new Location("externalGPS");
	        			mNMEAFlag = 0;
	        		}
					// For GYRO
					if(m_IsValneVelVersion && mLastGyroLoc == null){
						mLastGyroLoc = new Location("externalGPS");
					}
					
        			// Only one timer at a time; removeUpdates cancels and nulls it so a later
        			// request can start another.
        			if(mTimerExternalGPS == null){
        				mExternalGPSTask = new TimerTask() {
							@Override
							public void run() {
			        			if(buffer == null)
			        				 buffer = new byte[1024];				
								
							    try 
							    {
									InputStream is = mBTManager.getInputStream();
									// Appends after the carried-over partial sentence, then
									// decodes from offset 0, so leftover and new bytes join. For
									// example, 20 leftover bytes plus a 100-byte read decode as
									// 120 characters.
									int count = is.read(buffer, m_nBufStart, 1024-m_nBufStart );
									if(count>0){
										String NmeaData = new String(buffer, 0, m_nBufStart+count);
										// A trailing fragment without '*' is copied back to the
										// buffer start by ParsingNMEAData, which sets m_nBufStart
										// to its length.
										String[] NmeaDataStr = NmeaData.split("\r\n");
										ParsingNMEAData(0,NmeaDataStr,"externalGPS");
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}        					
        				};
        				mTimerExternalGPS = new Timer("externalGPSTimer");
        				mTimerExternalGPS.scheduleAtFixedRate(mExternalGPSTask, DELAY_TIME, PERIOD_TIME);
        			}
	        	}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	}
	
	/**
	 * In NMEA or external mode the listener is only stored and later receives synthetic events
	 * from ParsingNMEAData; otherwise it goes to the platform.
	 */
	public void addGpsStatusListener(GpsStatus.Listener listener)
	{
		Log.i(TAG, "addGpsStatusListener() ");
		if(gpsSourceType == INTERNAL_GPS){
			if(mUsingNMEAReceived){
				mGPSStatusListener = listener;
			}
			else{
				mLocationManager.addGpsStatusListener(listener);
			}
		}else{
			mGPSStatusListener = listener;
		}
	}
	
	/**
	 * In stored mode the argument is ignored and the stored listener is cleared.
	 */
	public void removeGpsStatusListener(GpsStatus.Listener listener)
	{
		Log.i(TAG, "removeGpsStatusListener() ");
    	if(gpsSourceType == INTERNAL_GPS){
    		if(mUsingNMEAReceived){
    			mGPSStatusListener = null;
    		}
    		else{
    			mLocationManager.removeGpsStatusListener(listener);
    		}
    	}else{
    		mGPSStatusListener = null;
    	}
	}
		
	public void removeUpdates(LocationListener listener)
	{
		Log.i(TAG, "removeUpdates() ");
		// Stops both Handler tasks first so that no poll or check runs during teardown.
		if(mHandler != null){
			mHandler.removeCallbacks(mCheckNMEATask);
			mHandler.removeCallbacks(mReadNMEATask);
		}
		if(m_IsValneVelVersion && valnevelUartPortID >= 0 && Uart2C.m_isLibAvaible){
			Uart2C.closeUart(valnevelUartPortID);
			valnevelUartPortID = -1;
			// A count above the 1500 threshold makes the next readNMEA_FromDevice reopen the port.
			iUartEmptyCount = 5000;
		}
    	if(gpsSourceType == INTERNAL_GPS){
    		if(mUsingNMEAReceived){
    			mLocationManager.removeUpdates(mEmptyLocationListener);
    			mLocationManager.removeGpsStatusListener(onGpsStatusChange);
    			if(mNmeaListener != null){
    				mNmeaListener.removeNMEAListener(mLocationManager);
    				mNmeaListener = null;
    			}
    			// resetNMEASetting sends GPS_EVENT_STOPPED to the stored listener, so the event is
    			// only seen if removeGpsStatusListener was not called first.
    			resetNMEASetting();
    		}
    		else{
    			mLocationManager.removeUpdates(listener);
    		}
    
    	} else {
    		if(mTimerExternalGPS != null){
				mTimerExternalGPS.cancel();
				mTimerExternalGPS = null;
    		}
			resetNMEASetting();

			try {
				// mBTManager is null when no external request was ever made; the
				// NullPointerException is caught here.
				mBTManager.close();
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			}
    	}
		if(LogStream != null){
			try {
				LogStream.write("\r\n");
				LogStream.close();
			} catch (IOException e) {
				Log.e(TAG, "LogStream do 'write' or 'close' got Exception!");
				e.printStackTrace();
			}
			LogStream = null;
		}
	}
	
	public static boolean IsUsingNMEAParsing()
	{
		return mUsingNMEAReceived;
	}
	
    /**
     * Clears the buffer, position and carry-over length so the next session starts with no stale
     * partial sentence or fix.
     */
    private void resetNMEASetting(){
    	Log.i(TAG, "resetNMEASetting() ");
		mIsGPSEnabled = false;
		mFirstFixed = false;
		
		buffer = null;
		mLastLoc = null;

		// For GYRO
		if(m_IsValneVelVersion)
			mLastGyroLoc = null;
		m_nBufStart = 0;
		
		if(mGPSStatusListener != null){
			mGPSStatusListener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
		}
    }
	
	/**
	 * Context of the last constructed instance; read by IsSupportNMEA and by the UART preference
	 * lookup.
	 */
	private static Context mContext;
	
	public static boolean IsSupportNMEA(){
		// Needs API level 5 or higher and below 30, where the GpsStatus NMEA and status listeners end, and is
		// disabled on the device variants listed here.
		boolean isSupport = Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR && Build.VERSION.SDK_INT < Build.VERSION_CODES.R;
		if((DeviceHelper.IsTrywinVersion(mContext) && DeviceHelper.IsTrywin3DX_Device(mContext)) || DeviceHelper.IsPigBearVersion(mContext))
			isSupport = false;
		Log.i(TAG, "IsSupportNMEAReceived() ,Supported : " + isSupport);
		return isSupport;
	}
	
	/**
	 * Internal: platform state, or always true on gyro devices. External: true once a $GPGGA was
	 * parsed since the last reset.
	 */
	public boolean isProviderEnabled(String provider)
	{
    	if(gpsSourceType == INTERNAL_GPS)
    		return mLocationManager.isProviderEnabled(provider) || m_IsValneVelVersion;
    	else
    		return mIsGPSEnabled;
	}
	
	/**
	 * Reads platform GpsStatus only in plain internal mode on non-gyro devices; otherwise it
	 * copies cSatellites built from GSV sentences. The list is new each call, but its
	 * MyGpsSatellite objects are shared.
	 */
	public List<MyGpsSatellite> getSatellites()
	{
		List<MyGpsSatellite> satellites = new ArrayList<MyGpsSatellite>();
		if( gpsSourceType== INTERNAL_GPS &&  (mUsingNMEAReceived == false) && m_IsValneVelVersion == false) 
		{
			GpsStatus status = mLocationManager.getGpsStatus(null);
			
			if ( status != null )
			{
				Iterable<GpsSatellite> iSatellites = status.getSatellites();
				for ( Iterator<GpsSatellite> it = iSatellites.iterator();it.hasNext(); )
				{
					GpsSatellite oSat = it.next();
					MyGpsSatellite mgs = new MyGpsSatellite(oSat);
					satellites.add(mgs);
				}
			}			
		}
		else
		{
			for ( int i = 0 ; i < cSatellites.size(); i++ ) 
			{
				satellites.add( cSatellites.get(i) );
			}
		}		
		return satellites;
	}
	
	/**
	 * Converts NMEA ddmm.mmmm to signed decimal degrees. For "2503.1234","N": Degree 25, Min 3,
	 * Sec 0.1234, giving 25 + 3/60 + 0.1234/60 ≈ 25.052057. A W or S reference negates it, and an
	 * empty number string throws NumberFormatException.
	 */
	public static double DMSStr2Coordinates(String DMSString, String Ref){
		double Dummy = Double.parseDouble(DMSString);
		int Degree = (int) (Dummy / 100);
		int Min;
		double Sec;
		Min = (int) (Dummy - (Degree * 100)); // Take Minutes
		Sec = (Dummy - (Degree * 100)) - Min; // Take Seconds
		
		double ret = ((double)Degree) +
						((double)Min/60) +
							(Sec/60) ;
		
		if (Ref.indexOf("W")>-1 || Ref.indexOf("S")>-1)
		{
		  ret = (double)0 - ret;
		}
		return ret ;
	}

	/**
	 * Inverse of the above: 25.052057 gives 25*100 + 0.052057*60 ≈ 2503.1234. Negative input keeps
	 * its sign in both parts, e.g. -25.5 gives -2530.
	 */
	public static double Coordinates2DMSValue(double dfCoordinate)
	{
		
		int Degree = (int) dfCoordinate;
		double Min = (dfCoordinate - (double)Degree) * 60;
		
		return (double) Degree * 100 + Min;

	}
	
	/**
	 * mUsingNMEAReceived must be false before re-requesting, so requestLocationUpdates and
	 * addGpsStatusListener take the platform branches instead of the NMEA ones. gpsSourceType is
	 * left unchanged.
	 */
	private static void SwitchToInternalGPS(){
		Log.i(TAG, "Switch NMEA to InternalGPS()");
		if( DebugHelper.checkOpen() )
			Toast.makeText(NaviKing.getInstance(), "Switch to INTERNAL GPS...", Toast.LENGTH_LONG).show();
		mUsingNMEAReceived = false;
		if(mNmeaListener != null){
			mNmeaListener.removeNMEAListener(mLocationManager);
			mNmeaListener = null;
		}

		if( myLocationManger != null ){
			mLocationManager.removeUpdates(mEmptyLocationListener);
			mLocationManager.removeGpsStatusListener(onGpsStatusChange);
			myLocationManger.requestLocationUpdates( 
													LocationManager.GPS_PROVIDER, 
													1000L,
												   0, mLocationListener );
			if( mGPSStatusListener != null ) myLocationManger.addGpsStatusListener( mGPSStatusListener );			
		}
	}
	
	/**
	 * Parses one batch of sentences and updates shared state, then reports a fix at most once per
	 * batch, after the loop. It is called from the Bluetooth timer thread, from the Handler task
	 * and from any other caller of this public method.
	 */
	public static void ParsingNMEAData(long timestamp, String[]NmeaDataStr, String providerName){

		// Dead-reckoning applies only when this batch itself carries a $GYRO sentence with mode
		// 'D'.
		m_GyroMode='G'; // reset for delay
		
		if(LocationEngine.bLogEnable && LogStream == null){
			// A new log file is named to the minute and opened in append mode on the first batch
			// after logging is enabled.
			SimpleDateFormat sfTime = new SimpleDateFormat("yyyyMMdd_HHmm",Locale.US);
			String currentTime = sfTime.format(System.currentTimeMillis());
			String fileName = DataDirectoryHelper.GetNaviKingDataPath()+ "nmeaLogger_"+currentTime+".log";
			try {
				LogStream = new FileWriter(fileName,true);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}else if(LocationEngine.bLogEnable == false && LogStream != null){
			try {
				LogStream.write("\r\n");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				LogStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			LogStream = null;
		}
		
		
		if(LogStream != null){
			for(int i=0; i<NmeaDataStr.length; i++){
				try {
					LogStream.write(NmeaDataStr[i]+"\r\n");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Debug capture: each add takes the single semaphore permit; an interruption clears the
		// captured list.
		if(DebugHelper.checkOpen()){
			if(GPSDebugMode.bStartLogging){
				if(mSp == null)
					mSp = new Semaphore(1);
				if(resolve_nmea_data == null)
					resolve_nmea_data = new ArrayList<String>();
				
				for(int i=0; i<NmeaDataStr.length; i++){
					try {
						mSp.acquire();	
						resolve_nmea_data.add(NmeaDataStr[i]);
					} catch (InterruptedException e) {
						if(resolve_nmea_data != null)
							resolve_nmea_data.clear();
						e.printStackTrace();
					}finally{
						mSp.release();
					}
				}					
					
			}
		}
		
		try
		{
			mNMEAFlag = 0;
			boolean bFixed = false;
			
			// Uses the instance buffer read by the Bluetooth task, so a partial sentence copied at
			// the end of the loop prefixes that task's next read.
			byte[] buffer = (myLocationManger != null && myLocationManger.buffer != null) ? myLocationManger.buffer : new byte[1024];
			
			
			if(mLastLoc == null)
				mLastLoc = new Location(providerName);
			// For GYRO
			if(m_IsValneVelVersion && mLastGyroLoc == null)
				mLastGyroLoc = new Location(providerName);
			
		//Parsing NMEA Data
			for(int i=0; i<NmeaDataStr.length; i++)
			{
				String nmea = NmeaDataStr[i]; 
				LogDebugFile.outputNmeaLogToFileBefore(nmea);
				
				// Sentences with unknown prefixes are skipped; the first accepted one sets
				// mCheckNMEAWork, which passes the fallback check.
				if( IsNmeaString( nmea ) == false ) continue;
				LogDebugFile.outputNmeaLogToFileAfter(nmea);
				mCheckNMEAWork = true;
				
				try
				{	
					//Parsing NMEA Data, and report to OS
					int idx = NmeaDataStr[i].indexOf('*');
					// A '*' marks a complete sentence; the checksum after it is cut off before
					// splitting on commas.
					if(idx >= 0)
					{

				//===== Do NMEA Parsing ================================================================
						m_nBufStart = 0;
						
						NmeaDataStr[i] = NmeaDataStr[i].substring(0, idx);

						// Every GGA reports GPS_EVENT_STARTED and marks the provider enabled;
						// field 9 is the altitude.
						if(NmeaDataStr[i].startsWith("$GPGGA")){
							mNMEAFlag |= 0x01;
							mIsGPSEnabled = true;
							
							if (mGPSStatusListener != null) {
								mGPSStatusListener.onGpsStatusChanged(
										GpsStatus.GPS_EVENT_STARTED);
							}
							
							String[] GPGGA = NmeaDataStr[i].split(",");
							if( GPGGA.length > 9 ){
								if( GPGGA[9].length() >0){

									// guard against a malformed altitude field
									try{
										mLastLoc.setAltitude( Double.parseDouble( GPGGA[9] ) );
									}catch (Exception e){
										Log.w(TAG,  "Invalid GPGGA[9] = " + GPGGA[9] + ", NmeaDataStr[i] = "+NmeaDataStr[i]);
										Log.w(TAG, "Exception: "+e.getMessage());
										mLastLoc.setAltitude( 0d );
										// continue only skips the rest of this sentence; the
										// altitude falls back to 0.
										continue;
									}
								}
							}
						} //end $GPGGA
						else if(NmeaDataStr[i].startsWith("$GPGSA")){
							mNMEAFlag |= 0x04;
							String[] GPGSA = NmeaDataStr[i].split(",");

							// for quality & signal by GPGSA
							if (GPGSA.length > 2){
								// Field 2 of GSA is the fix mode. With the checksum removed, PDOP
								// is the third field from the end, followed by HDOP and VDOP.
								if (Character.isDigit(GPGSA[2].charAt(0))){
									m_gpgsaMode=Integer.parseInt(GPGSA[2]);
								}
							}

							// PDOP is only validated, not stored
							try{
								if( GPGSA.length > 6 )
									Double.parseDouble(GPGSA[GPGSA.length-3]);
							}catch (Exception e){
								Log.w(TAG, "Invalid GPGSA[PDOP]");
								Log.w(TAG, "Exception: "+e.getMessage());
							}
							
							if( GPGSA.length > 14 )
							{
								for(int k=0; k<12; k++)
									mUseInFixed[k] = GPGSA[k+3];
							}
						} //end $GPGSA
						else if(NmeaDataStr[i].startsWith("$GPRMC")){
							mNMEAFlag |= 0x02;
							
							String[] GPRMC = NmeaDataStr[i].split(",");
							
							String timeFromWhere = "null";
							
							if(mLastLoc != null){
								timeFromWhere = "system";
								// System time is the default; a non-empty time field 1 and date
								// field 9 replace it with the caller's timestamp if non-zero, and
								// otherwise with UTC from the sentence.
								mLastLoc.setTime(System.currentTimeMillis());
							}
							
							if(GPRMC[1].length() > 0 && GPRMC[9].length() > 0){
								if(timestamp != 0){
									timeFromWhere = "timeStamp";
									mLastLoc.setTime(timestamp);
								}
								else{
									String UTCTime;
									// Fractional seconds are dropped and the string is
									// zero-padded, e.g. "93005.5" becomes "093005" for 09:30:05;
									// seconds above 59 are clamped to 59.
									if(GPRMC[1].indexOf(".")>0)
										UTCTime = GPRMC[1].substring(0, GPRMC[1].indexOf("."));
									else
										UTCTime = GPRMC[1];	
									
									while(UTCTime.length()<6) UTCTime = "0"+UTCTime;
									String Date;
									// With more than 12 fields the date is counted from the end,
									// which is still index 9 for a 13-field sentence.
									if(GPRMC.length > 12 )
										Date = GPRMC[GPRMC.length-4];
									else
										Date = GPRMC[9];
									
									Time time = new Time("UTC");
									try{
										time.set(
												(Integer.parseInt(UTCTime.substring(4, 6))>59)?59:Integer.parseInt(UTCTime.substring(4, 6)),
				    							Integer.parseInt(UTCTime.substring(2, 4)),
				    							Integer.parseInt(UTCTime.substring(0, 2)),
				    							Integer.parseInt(Date.substring(0, 2)),
				    							Integer.parseInt(Date.substring(2, 4))-1,
				    							Integer.parseInt(Date.substring(4, 6))+2000);
										timeFromWhere = "Nmea";
										mLastLoc.setTime(time.toMillis(true));
								 	} catch(Exception e){
										e.printStackTrace();
									}
								 	
								}
							}
							LogDebugFile.outputNmeaTimeLogToFile(timeFromWhere, String.valueOf(mLastLoc.getTime()));
							
							//GPRMC[2] - A or V
							if(GPRMC.length>=10 && GPRMC[2].contains("A")){
								bFixed = true;
								
								//onGpsStatusListener: SatusListener of external gps
				    			if(!mFirstFixed){
			    					mFirstFixed = true;
			    					if(mGPSStatusListener != null)
										mGPSStatusListener.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
							    }
			    				if(!mEverFixed){
			    					mEverFixed = true;
			    				}
			    				
					    		try{
									if(GPRMC[3].length()>0)
										mLastLoc.setLatitude( DMSStr2Coordinates(GPRMC[3], GPRMC[4]) );
									if(GPRMC[5].length()>0)
										mLastLoc.setLongitude( DMSStr2Coordinates(GPRMC[5], GPRMC[6]) );
									if(GPRMC[7].length() >0)
										mLastLoc.setSpeed( Float.parseFloat( GPRMC[7] ) * 0.5144f );
									if(GPRMC[8].length() >0)
										mLastLoc.setBearing( Float.parseFloat( GPRMC[8] ) );
					    		}
					    		catch (Exception e){
					    			Log.w(TAG, "Invalid NmeaDataStr[" + i +"]=" + NmeaDataStr[i]);
									Log.w(TAG, "Exception: "+e.getMessage());
									// bFixed is already true, so the batch still reports the
									// location with whatever fields were set before the failure.
									continue;
					    		}
							}
						}
						else if(NmeaDataStr[i].startsWith("$GPVTG")){
							mNMEAFlag |= 0x08;
						}
						else if(NmeaDataStr[i].startsWith("$GPGSV")){
							// Field 1 is the message count and field 2 this message's number; up
							// to four satellites follow in groups of prn, elevation, azimuth and
							// SNR at fields 4, 8, 12 and 16.
							String[] GPGSV = NmeaDataStr[i].split(",");
							switch(GPGSV[2].charAt(0)){
							case '1':
								// Message 1 starts a new cycle: flags are reset, the expected mask
								// is set from the count and the satellite list is rebuilt.
								mNMEAFlag = 0;
								//check support satellites
								switch(GPGSV[1].charAt(0)){
								case '1':
									mNMEAFlagRef = 0x1F;
									break;
								case '2':
									mNMEAFlagRef = 0x3F;
									break;
								case '3':
									mNMEAFlagRef = 0x7F;
									break;
								case '4':
									mNMEAFlagRef = (byte) 0xFF;
									break;
								}
								cSatellites.clear();
								mNMEAFlag |= 0x10;
								break;
							case '2':
								mNMEAFlag |= 0x20;
								break;
							case '3':
								mNMEAFlag |= 0x40;
								break;
							case '4':
								mNMEAFlag |= 0x80;
								break;
							}
			
							if( GPGSV.length > 4 )
							{
								//In USE ?
								boolean UsedInFix = false;
								for(int k=0; k<12; k++){
									if( mUseInFixed[k] != null ){
										if( isMatch(GPGSV[4],mUseInFixed[k]) ){
											UsedInFix = true;
											break;
										}
									}
								}
								
								if( GPGSV.length > 6 ){
									float snr = 0f;
									// An untracked satellite has an empty SNR field, which leaves
									// 0; larger values are capped at 99.
									if( GPGSV.length > 7 && GPGSV[7] != null) if(GPGSV[7].length() > 0) snr = Float.parseFloat(GPGSV[7]) ;
									if( snr > 99f) snr = 99f;
									float elv = 0f;
									if( GPGSV[5] != null) if(GPGSV[5].length() > 0) elv = Float.parseFloat(GPGSV[5]) ;
									float azi = 0f;
									if( GPGSV[6] != null) if(GPGSV[6].length() > 0) azi = Float.parseFloat(GPGSV[6]) ;
									
									MyGpsSatellite mgs = new MyGpsSatellite(
												Integer.parseInt(GPGSV[4]),
												snr,
												elv,
												azi,
												UsedInFix);
									// Keeps one entry per PRN by removing the previous one before
									// adding.
									for( int iS0 = 0; iS0 < cSatellites.size(); iS0++ )
									{
										if( cSatellites.get(iS0).getPrn() == mgs.getPrn() ){
											cSatellites.remove(iS0);
											break;
										}
									}
									cSatellites.add(mgs);
								}
							}
							if( GPGSV.length > 10)
							{
								//In USE ?
								boolean UsedInFix = false;
								for(int k=0; k<12; k++){
									if( mUseInFixed[k] != null ){
										if( isMatch(GPGSV[8],mUseInFixed[k]) ){
											UsedInFix = true;
											break;
										}
									}
								}
								float snr = 0f;
								if( GPGSV.length > 11 ){
									if( GPGSV[11] != null) if(GPGSV[11].length() > 0) snr = Float.parseFloat(GPGSV[11]) ;
									if( snr > 99f) snr = 99f;
								}
								float elv = 0f;
								if( GPGSV[9] != null) if(GPGSV[9].length() > 0) elv = Float.parseFloat(GPGSV[9]) ;
								float azi = 0f;
								if( GPGSV[10] != null) if(GPGSV[10].length() > 0) azi = Float.parseFloat(GPGSV[10]) ;
								int prn = 0;
								if( GPGSV[8] != null) if(GPGSV[8].length() > 0) prn =  Integer.parseInt(GPGSV[8]);
								MyGpsSatellite mgs = new MyGpsSatellite(
										prn,
										snr,
										elv,
										azi,
										UsedInFix);
								for( int iS0 = 0; iS0 < cSatellites.size(); iS0++ )
								{
									if( cSatellites.get(iS0).getPrn() == mgs.getPrn() ){
										cSatellites.remove(iS0);
										break;
									}
								}
								cSatellites.add(mgs);
							}
							if( GPGSV.length > 14)
							{
								//In USE ?
								boolean UsedInFix = false;
								for(int k=0; k<12; k++){
									if( mUseInFixed[k] != null ){
										if( isMatch(GPGSV[12],mUseInFixed[k]) ){
											UsedInFix = true;
											break;
										}
									}
								}
								float snr = 0f;
								if( GPGSV.length > 15 ){
									if( GPGSV[15] != null) if(GPGSV[15].length() > 0) snr = Float.parseFloat(GPGSV[15]) ;
									if( snr > 99f) snr = 99f;
								}
								float elv = 0f;
								if( GPGSV[13] != null) if(GPGSV[13].length() > 0) elv = Float.parseFloat(GPGSV[13]) ;
								float azi = 0f;
								if( GPGSV[14] != null) if(GPGSV[14].length() > 0) azi = Float.parseFloat(GPGSV[14]) ;
								int prn = 0;
								if( GPGSV[12] != null) if(GPGSV[12].length() > 0) prn =  Integer.parseInt(GPGSV[12]) ;
								MyGpsSatellite mgs = new MyGpsSatellite(
										prn,
										snr,
										elv,
										azi,
										UsedInFix);
								for( int iS0 = 0; iS0 < cSatellites.size(); iS0++ )
								{
									if( cSatellites.get(iS0).getPrn() == mgs.getPrn() ){
										cSatellites.remove(iS0);
										break;
									}
								}
								cSatellites.add(mgs);
							}
							if( GPGSV.length > 18)
							{
								//In USE ?
								boolean UsedInFix = false;
								for(int k=0; k<12; k++){
									if( mUseInFixed[k] != null ){
										if( isMatch(GPGSV[16],mUseInFixed[k]) ){
											UsedInFix = true;
											break;
										}
									}
								}
								float snr = 0f;
								if( GPGSV.length > 19 ){
									if( GPGSV[19] != null) if(GPGSV[19].length() > 0) snr = Float.parseFloat(GPGSV[19]) ;
									if( snr > 99f) snr = 99f;
								}
								float elv = 0f;
								if( GPGSV[17] != null) if(GPGSV[17].length() > 0) elv = Float.parseFloat(GPGSV[17]) ;
								float azi = 0f;
								if( GPGSV[18] != null) if(GPGSV[18].length() > 0) azi = Float.parseFloat(GPGSV[18]) ;
								int pnr = 0;
								if( GPGSV[16] != null) if(GPGSV[16].length() > 0) pnr =  Integer.parseInt(GPGSV[16]) ;
								MyGpsSatellite mgs = new MyGpsSatellite(
										pnr,
										snr,
										elv,
										azi,
										UsedInFix);
								for( int iS0 = 0; iS0 < cSatellites.size(); iS0++ )
								{
									if( cSatellites.get(iS0).getPrn() == mgs.getPrn() ){
										cSatellites.remove(iS0);
										break;
									}
								}
								cSatellites.add(mgs);
							}							
			
							// After the last message of a cycle, e.g. message 3 of 3, listeners
							// get GPS_EVENT_SATELLITE_STATUS.
							if(Integer.parseInt(GPGSV[2])==Integer.parseInt(GPGSV[1]) && mGPSStatusListener != null){
								mGPSStatusListener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
							}
						}
						else if(m_IsValneVelVersion && NmeaDataStr[i].startsWith("$GYRO")){
							// Field 2 is the serial and 3 the mode character; 4 is speed in km/h,
							// 5 the bearing, and 6 to 9 the position in NMEA form with
							// hemispheres.
							String[] GYRO = NmeaDataStr[i].split(",");
							
							if( GYRO.length > 3 ){
								m_GyroSerial = GYRO[2];					
								m_GyroMode=GYRO[3].charAt(0);
							}
							if( GYRO.length > 5){
								mLastGyroLoc.setTime(System.currentTimeMillis());
								// For example, 36 km/h times 0.2777778 gives 10 m/s.
								mLastGyroLoc.setSpeed(Float.parseFloat(GYRO[4])*0.2777778f);	// km/h to m/s
								mLastGyroLoc.setBearing(Float.parseFloat(GYRO[5]));
							}
							if( GYRO.length > 9)
							{
								mLastGyroLoc.setLatitude(DMSStr2Coordinates(GYRO[6], GYRO[7]));
								mLastGyroLoc.setLongitude(DMSStr2Coordinates(GYRO[8], GYRO[9]));
							}					
						}
					} // end check *
					else
					{
						// No '*' means an incomplete sentence: its low bytes are copied to the
						// buffer start and the length is kept for the Bluetooth task.
						m_nBufStart = NmeaDataStr[i].length();
						NmeaDataStr[i].getBytes(0, m_nBufStart, buffer,0);		        	
					}
				} //End try
				catch (ArrayIndexOutOfBoundsException e){
					Log.w(TAG, "Invalid NmeaDataStr[" + i +"]=" + NmeaDataStr[i]);
					e.printStackTrace();
				}
				catch (NumberFormatException e){
					Log.w(TAG, "Invalid NmeaDataStr[" + i +"]=" + NmeaDataStr[i]);
					Log.w(TAG, "NumberFormatException: "+e.getMessage());
					continue;
				}
				catch (Exception e){
					Log.w(TAG, "Invalid NmeaDataStr[" + i +"]=" + NmeaDataStr[i]);
					Log.w(TAG, "Exception: "+e.getMessage());
					continue;
				}
			}
	        

			// For Gyro location provider
	        	if(m_IsValneVelVersion){
				if(bFixed && mLocationListener != null && m_GyroMode!=GY_DEAD_RECK ){
					if(mLastGyroLoc != null&&m_GyroMode==GY_LOW_SPEED){
							mLastLoc.setBearing(mLastGyroLoc.getBearing());
			        		mLastLoc.setSpeed(mLastGyroLoc.getSpeed());
			        	}
					mLocationListener.onLocationChanged(mLastLoc);					
			        	m_iCalibrateCountDown = 0;
			        	m_isNewlyCalibrating = true;
					
			        	if (NaviEngine.m_needToSayGPS_on) {
						// The one-shot GPS-on announcement plays on its own thread, and its flag
						// is cleared first so it plays only once.
						new Thread(){
							public void run(){
								try{
									NaviEngine.m_needToSayGPS_on = false;
									NaviEngine.audioPlayer(NaviEngine.m_soundToSayGPS_on);
								} catch (Exception e){
									e.printStackTrace();
								}
							}
						}.start();
					}
			        	
				}
			      
				// The first dead-reckoning batch reports the gyro position and then records it as
				// the snapshot. Later batches stay silent while gyro readings equal the snapshot;
				// once any value differs, every dead-reckoning batch copies gyro position, speed
				// and bearing into mLastLoc and reports it.
				if(m_GyroMode == GY_DEAD_RECK && mLastGyroLoc != null ){
					
					if (mIsStayFirstGyro && mFirstGyroLoc!=null) {	//For first check
						if (mLastGyroLoc.getLatitude() != mFirstGyroLoc.getLatitude() 
							|| mLastGyroLoc.getLongitude() != mFirstGyroLoc.getLongitude() 
							|| mLastGyroLoc.getSpeed() != mFirstGyroLoc.getSpeed() 
							|| mLastGyroLoc.getBearing() != mFirstGyroLoc.getBearing()
							) {
							mIsStayFirstGyro= false;
						}						
					}
					
					if (!mIsStayFirstGyro || mFirstGyroLoc==null) {
			        		mLastLoc.setLatitude(mLastGyroLoc.getLatitude());
			        		mLastLoc.setLongitude(mLastGyroLoc.getLongitude());
			        		mLastLoc.setSpeed( mLastGyroLoc.getSpeed());
					mLastLoc.setBearing(mLastGyroLoc.getBearing());			        		
					mLocationListener.onLocationChanged(mLastLoc);
						
				}
			        	
					if (mFirstGyroLoc==null) {	//record first Gyro's data
						mFirstGyroLoc= new Location("dummy");
						mFirstGyroLoc.set(mLastGyroLoc);
					}
		        	}
			} else if(bFixed && mLocationListener != null){
				mLocationListener.onLocationChanged(mLastLoc);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts logged rejects; only the first 100 unknown sentences are logged, and this class never
	 * resets the count.
	 */
	private static int m_countUnknowNMEA=0;
	/**
	 * Accepts only the listed prefixes; null or empty input is rejected.
	 */
	public static boolean IsNmeaString(String nmea){
		boolean validNMEA = true;
		String[] validFormats = {"$GPGGA", "$GPGSA", "$GPRMC","$GPVTG","$GPGSV","$GYRO"};
		if (nmea != null && nmea.length() > 0) {
			for (String validFormat : validFormats) {
				if (nmea.startsWith(validFormat)) 
					return validNMEA;
			}
		}
		// log only the first unknown sentences
		if( m_countUnknowNMEA < 100 ){
			m_countUnknowNMEA++;
			Log.w(TAG, "Unknown NMEA:"+ nmea);
		}
		return false;
	}
	
	/**
	 * Registered in NMEA mode so the platform provider runs; it only logs positions.
	 */
	private final static LocationListener mEmptyLocationListener = new LocationListener(){
		@Override
		public void onLocationChanged(Location location) { // Dummy																
			Log.d( TAG, "onLocationChanged lon=" + location.getLongitude() + "lat=" + location.getLatitude() );
		}
		@Override
		public void onProviderDisabled(String provider)	{// Dummy 
		}
		@Override
		public void onProviderEnabled(String provider) {// Dummy 
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) { // Dummy 
		}
	};
	
	/**
	 * Registered only when the provider was off at request time. GPS_EVENT_STARTED posts the NMEA
	 * check with a 5-second delay, and the check then unregisters this listener.
	 */
	private final static GpsStatus.Listener onGpsStatusChange = new GpsStatus.Listener() {
		@Override
		public void onGpsStatusChanged(int event) {

			switch (event) {
			case GpsStatus.GPS_EVENT_STARTED:
			{
				Log.i("GpsStatus", "onGpsStatusChange-GPS started");	 
				mHandler.postDelayed(mCheckNMEATask, NMEA_TEST_DELAY_TIME); // 5 seconds
				break;
			}
			case GpsStatus.GPS_EVENT_STOPPED:
				Log.i("GpsStatus", "onGpsStatusChange-GPS stopped");
				break;
	
			case GpsStatus.GPS_EVENT_FIRST_FIX:
			{
				Log.i("GpsStatus", "onGpsStatusChange-GPS first fix");
				break;
			}
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			{
				Log.i("GpsStatus", "onGpsStatusChange-GPS_EVENT_SATELLITE_STATUS");
				break;
			}
			}
	}};

	// For e-lead GPS device---------------------
	private static final int NMEA_RECV_DELAY_TIME = 10; // 10 milliseconds
	private static Runnable mReadNMEATask;
	
	/**
	 * Incremented each poll with no data and reset when data arrives. Above 1500, i.e. at least 15
	 * s at the 10 ms period, the port is reopened; 5000 forces an open on the first poll.
	 */
	private static int iUartEmptyCount = 5000;
	
	/**
	 * Collects UART text across polls until a poll ends on a line feed with more than 64
	 * characters pending.
	 */
	private static StringBuffer NmeaBuffer = new StringBuffer(25600); 
	/**
	 * Length of the incomplete sentence kept at the start of the carry-over buffer; zeroed by any
	 * complete sentence.
	 */
	private static int m_nBufStart=0;
	
	/**
	 * Public switch for replaying the log file; it is cleared at end of file or on error, after
	 * which the read task polls the device.
	 */
	public static boolean m_isNMEA_DebugFileOn = false;
	public static FileReader m_fileReaderNDB = null;
	private final String m_szLogFileNameNDB = "nmeaLogger_debug.log";
	private char []m_readBufferNDB=new char[1000];
	/**
	 * Second of the last replay step, and text read but not yet split, plus the batch being
	 * assembled.
	 */
	private long m_lastTickNDB=0;
	private StringBuffer m_stringBufferNDB=new StringBuffer(2000);
	private StringBuffer m_sbBatchNDB=new StringBuffer(1000);
	
	/**
	 * -1 means no port is open; removeUpdates restores it after closing.
	 */
	private int valnevelUartPortID = -1;
	private int valnevelUartBaudRateID = 5;

	/**
	 * Reopens the port when polls have long been empty or the service asks for it, reading port
	 * and baud indexes from preferences with defaults 4 and 5. It then drains every waiting chunk,
	 * and parses only if the last chunk of this poll ended in a line feed; otherwise the text
	 * waits for a later poll.
	 */
	private void readNMEA_FromDevice(){
		boolean isEndChar = false;
		if(!m_IsValneVelVersion || !Uart2C.m_isLibAvaible) return;
		
		String NmeaData;
		
		iUartEmptyCount ++;
		if( iUartEmptyCount > 1500 ||
				NaviKingService.m_isNeedReopenGPSDevice ){
			if( valnevelUartPortID >= 0 )
				Uart2C.closeUart(valnevelUartPortID);
			
			SharedPreferences pref=mContext.getSharedPreferences("NaviKing", Context.MODE_PRIVATE);
			valnevelUartPortID = pref.getInt("valnevelUartPortID", 4);
			valnevelUartBaudRateID = pref.getInt("valnevelUartBaudRateID", 5);
			
			Uart2C.openUart(valnevelUartPortID);
			Uart2C.setUart(valnevelUartBaudRateID);
			NaviKingService.m_isNeedReopenGPSDevice = false;
			iUartEmptyCount=0;
			Log.d(TAG, "open UART, valnevelUartPortID="+valnevelUartPortID
					+", valnevelUartBaudRateID="+valnevelUartBaudRateID);
		}
		
		byte []bNMEA = Uart2C.receiveMsgUart();
		
		while(bNMEA != null && bNMEA.length > 0)			{
			isEndChar = false;
			
			NmeaBuffer.append(new String(bNMEA));
				
				if(bNMEA[(bNMEA.length-1)]==0x0a){
				isEndChar = true;
			}
			
			iUartEmptyCount=0;
			bNMEA = Uart2C.receiveMsgUart();
			}
		
		if(isEndChar && NmeaBuffer.length()>64){
			NmeaData = NmeaBuffer.toString();
			// Deletes exactly the converted length, which empties the buffer.
			NmeaBuffer.delete(0, NmeaData.length());
			String []NmeaDataStr = NmeaData.split("\r\n");

			ParsingNMEAData(0, NmeaDataStr, "GPS");
	    } 
	}


	/**
	 * Replays at most one batch per wall-clock second despite the 10 ms re-posting. A batch ends
	 * after a $GYRO statement or just before the next $GPGGA, so one pass yields one cycle of
	 * sentences as logged.
	 */
	private void readNMEA_FromLogFile(){
		boolean endOfBatch=false;
		long tick=System.currentTimeMillis()/1000;
		if(m_lastTickNDB == tick) { 
			return; 	// repeated request
		}
		m_lastTickNDB = tick;
		Log.d(TAG, "start readNMEA_FromLogFile()");
		try {
			if (m_fileReaderNDB==null){
				m_fileReaderNDB = new FileReader(DataDirectoryHelper.GetNaviKingDataPath()+m_szLogFileNameNDB);
				
			    m_stringBufferNDB.setLength(0);
			    m_sbBatchNDB.setLength(0);
			}

			while(!endOfBatch){
				while (m_stringBufferNDB.length()>0) {
					// Text before the first '$' is dropped; a statement runs up to the next '$'.
					int iSign = m_stringBufferNDB.indexOf("$");
					if (iSign>0) m_stringBufferNDB.delete(0, iSign);
					iSign = m_stringBufferNDB.indexOf("$",1);
					// With no further '$', the tail is complete only if '*' sits five characters
					// from the end, as in "*4F\r\n".
					if (iSign<0 && m_stringBufferNDB.length()>6){
						if (m_stringBufferNDB.indexOf("*")==m_stringBufferNDB.length()-5)
							iSign = m_stringBufferNDB.length();
					}
					if (iSign>0) {
						String szStatement= m_stringBufferNDB.substring(0,iSign);
						m_sbBatchNDB.append(szStatement);
						m_stringBufferNDB.delete(0, iSign);
						
						if ( szStatement.startsWith("$GYRO")
							|| m_stringBufferNDB.indexOf("$GPGGA")==0 ){
							endOfBatch=true;
							String NmeaData = m_sbBatchNDB.toString();
							m_sbBatchNDB.setLength(0);
							String []NmeaDataStr = NmeaData.split("\r\n");
							ParsingNMEAData(0, NmeaDataStr, "GPS");
							break;
						}
					} else
						break;
				}
				if (!endOfBatch){
					int iReadLen = m_fileReaderNDB.read(m_readBufferNDB,0,m_readBufferNDB.length);
					// End of file closes the reader and switches replay off.
					if(iReadLen<0) {
						m_isNMEA_DebugFileOn = false;
						m_fileReaderNDB.close();
						m_fileReaderNDB=null;
						Log.d(TAG, "end readNMEA_FromLogFile()");
						break;
					}else{
						m_stringBufferNDB.append(m_readBufferNDB,0,iReadLen);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any read or parse error also ends replay mode.
			m_isNMEA_DebugFileOn = false;
		}
	}
	
	// GPS debug info reference -----------------
	public static Semaphore mSp = null;
	public static ArrayList<String> resolve_nmea_data = null;
	//------------------------------------------------
	// For GYRO calibration
	private static boolean m_isNewlyCalibrating = true;
	/**
	 * The initial 999 differs from any road angle from 0 to 359 by more than 45 after wrapping, so
	 * the first call only records the angle.
	 */
	private static long m_prevRoadAngle = 999;
	private static String m_prevRoadName = "";
	/**
	 * Calls left to skip; set to 0 by each reported fix and to 5 after a road-angle jump or a
	 * road-name change.
	 */
	private static int m_iCalibrateCountDown = 10;
	/**
	 * Called repeatedly. Once per new gyro serial, and only when the road is steady, it checks
	 * whether the gyro position and bearing are close enough to the map-matched car position; if
	 * not, it sends an MMC sentence with the map position over the UART.
	 */
	public static void calibrateGyrobyMap(){
		if( !m_IsValneVelVersion ) return;
		if( mLastLoc == null ) return;
		if( mLastGyroLoc == null ) return;
		if( !Uart2C.m_isLibAvaible ) return;
		if( NaviPaint.strDrawInfo == null ) return;
		// Reference comparison: after the assignment below both fields hold the same String, so
		// passes are skipped until a newer $GYRO replaces the gyro serial.
		if( m_MMCSerial == m_GyroSerial ) return; 
		
		if( m_iCalibrateCountDown > 0){
			m_iCalibrateCountDown--;
			return;
		}
		m_MMCSerial = m_GyroSerial;	   
		
		// check road angle
		long diffRoadAngle = Math.abs(m_prevRoadAngle - NaviPaint.strDrawInfo.DrawMapInfo.nRoadAngle);
		// Wraps the difference, e.g. angles 350 and 10 give 340, then 20.
		if( diffRoadAngle >180) diffRoadAngle = Math.abs(360 - diffRoadAngle);
		if( diffRoadAngle > 45){
			m_prevRoadAngle = NaviPaint.strDrawInfo.DrawMapInfo.nRoadAngle;
			m_iCalibrateCountDown = 5;
			return;
		}
		
		// check road name
		String nowRoadName = NaviPaint.strDrawInfo.DrawMapInfo.wsFullName;
		if (!m_prevRoadName.equals(nowRoadName)){
			m_prevRoadName = nowRoadName;
			
			// A road name containing either listed substring does not defer calibration.
			if (nowRoadName.contains("隧道") || nowRoadName.contains("地下道")){
				// ignore this condition
			}else{
				m_iCalibrateCountDown = 5;
				return;
			}
		}

		// check map-matching location and accuracy for GPS.
		Location locMap = new Location("NaviEngine");
		// Mapped coordinates are stored times 100000, e.g. 2503412 becomes 25.03412.
		locMap.setLatitude(NaviPaint.strDrawInfo.DrawMapInfo.ptCarMappedY /100000.d);
		locMap.setLongitude(NaviPaint.strDrawInfo.DrawMapInfo.ptCarMappedX /100000.d);

		float flDistance = mLastGyroLoc.distanceTo(locMap);
		float flDiffDegree = Math.abs(mLastGyroLoc.getBearing() - NaviPaint.strDrawInfo.DrawMapInfo.nRoadAngle);
		if(flDiffDegree>180) flDiffDegree = 360 - flDiffDegree;
		// With bCCD set, a gyro position within 45 m of the map position is accepted without
		// checking bearing.
		if( NaviPaint.strDrawInfo.DrawMapInfo.bCCD && flDistance<45.d)	{
			return;
		}else{
			// Distance must be below max(10 m, 1.08 × speed in m/s). The allowed bearing
			// difference is 30000/kmh², e.g. 12 degrees at 50 km/h or 3 at 100 km/h; the small
			// addend avoids dividing by zero when stopped.
			float tshdMeter = mLastGyroLoc.getSpeed()*1.08f;
			if(tshdMeter < 10f)tshdMeter = 10f;
			
			if(m_isNewlyCalibrating) tshdMeter = 5f;

			float kmh = mLastGyroLoc.getSpeed()*3.6f + 0.00001f;			
			float tshdDegree = 30000f / (kmh * kmh);
			if(m_isNewlyCalibrating) tshdDegree = 1f;
			if( flDistance<tshdMeter && flDiffDegree<tshdDegree ){
				return;		// accept GPS fix 
			} 
		}
		m_isNewlyCalibrating = false;
		
		// reset gyro of device (send NMEA to device)
		
		double dmsLat = Coordinates2DMSValue(locMap.getLatitude());
		String szLat ;
		// Pads below 10000, e.g. 25.05 degrees becomes 2503.0 and then "02503.0000".
		if( dmsLat < 10000){
			szLat = String.format(Locale.US, "0%4.4f",dmsLat);
		}else{
			szLat = String.format(Locale.US, "%5.4f",dmsLat);
		}
		
		String angle;
		// With nFxiedToRoad at 0 the gyro bearing is written as tens then the rest, e.g. 123.4
		// becomes "12" and "3.400", i.e. "123.400". Otherwise the road angle is written, e.g. 45
		// as "045.000".
		if( NaviPaint.strDrawInfo.DrawMapInfo.nFxiedToRoad == 0 ){
			double bearing = mLastGyroLoc.getBearing();
			angle = String.format(Locale.US, "%02d%1.3f", (int)(bearing/10), (bearing-((int)(bearing/10))*10) );
		}else
			angle = String.format(Locale.US, "%03d.000",NaviPaint.strDrawInfo.DrawMapInfo.nRoadAngle);
		
		// Hemispheres are written as fixed N and E; longitude 121.5 becomes "12130.0000".
		String szMMC = String.format(Locale.US, "%s,%03d,%s,A,%s,N,%05.4f,E,A"
							,"MMC"
							,Integer.parseInt(m_MMCSerial)
							,angle
							,szLat
							,Coordinates2DMSValue(locMap.getLongitude()));
		// Wrapped as "$body*HH" plus CRLF, with HH the XOR checksum of the body.
		szMMC = String.format(Locale.US, "$%s*%02X\r\n",szMMC, getCheckSum(szMMC)&0xFF);

	    // for e-lead, also send the next serial
		String szMMCplus = String.format(Locale.US, "%s,%03d,%s,A,%s,N,%05.4f,E,A"
							,"MMC"
							,(Integer.parseInt(m_MMCSerial)+1)%1000
							,angle
							,szLat
							,Coordinates2DMSValue(locMap.getLongitude()));
		szMMCplus = String.format(Locale.US, "$%s*%02X\r\n",szMMCplus, getCheckSum(szMMCplus)&0xFF);
					
		try {
			Uart2C.sendMsgUart(szMMC.getBytes());
			Uart2C.sendMsgUart(szMMCplus.getBytes());
			if(LocationEngine.bLogEnable && LogStream != null)
				LogStream.write(szMMC);
		}catch ( Exception e){
			e.printStackTrace();
		}
	}
	
	// For check sum on sending MMC message
	private static char getCheckSum(String szData){
		char chSum=0;
		char chInput;
		for(int i=0,len=szData.length();i<len;i++){
			chInput=szData.charAt(i);
			chSum=(char) (chSum ^ chInput);
		}
		return chSum;
	}	
	
    /**
     * Flat offset approximation. The earth radius is interpolated linearly from equatorial at
     * latitude 0 to polar at 90, and the east–west radius is scaled by cos(latitude). For example,
     * 1 km due east from (0,0) adds 1/6378.137 rad ≈ 0.008983 degrees of longitude. A distance of
     * 0 returns the start point.
     */
    public static Location get_PositionAtDirectionFromGPS(double lat_from, double lon_from, double directionDegree, double distanceKm)
    {
    	Location ret_pos = new Location("dummy");
    	
        double Rc = 6378.137;  //equatorial radius
        double Rj = 6356.725;  //polar radius
    	if( distanceKm == 0){
	    	ret_pos.setLatitude(lat_from);
	    	ret_pos.setLongitude(lon_from);    		
    	}else {
	        // Ec is the interpolated radius and Ed the radius of the latitude circle; dx is the
	        // east offset and dy the north offset, both in km.
	        double Ec=Rj+(Rc-Rj)*(90.0-lat_from)/90.0;  
	        double Ed=Ec*Math.cos(Math.PI*lat_from/180.0);
	        
	        //方位角以北方為0度，正東方為90度，正南方為180度，正西方為270度
	        double dx=distanceKm *Math.sin(Math.PI*directionDegree/180.0);
	        double dy=distanceKm *Math.cos(Math.PI*directionDegree/180.0);
	        
	        ret_pos.setLongitude(  (dx/Ed+(Math.PI*lon_from/180.0))*180.0/Math.PI );
	        ret_pos.setLatitude(  (dy/Ec+(Math.PI*lat_from/180.0))*180.0/Math.PI );
	        
	        // Longitude wraps into -180 to 180; latitude past a pole is reflected back, e.g. 91
	        // becomes 89.
	        if( ret_pos.getLongitude() >180 ){
	        	ret_pos.setLongitude( ret_pos.getLongitude() - 360 );
	        }else if( ret_pos.getLongitude() < -180){
	        	ret_pos.setLongitude( ret_pos.getLongitude() + 360 );
	        }
	        if( ret_pos.getLatitude() >90 ){
	        	ret_pos.setLatitude( 180 - ret_pos.getLatitude()  );
	        }else if( ret_pos.getLatitude() < -90){
	        	ret_pos.setLatitude( -180 - ret_pos.getLatitude());
	        }
    	}
    	
    	return ret_pos;
    }
}
