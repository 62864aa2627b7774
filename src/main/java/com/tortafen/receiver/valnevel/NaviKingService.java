/*
 * Keeps a navigation app's location engine running and lets other processes drive the app through
 * a remote stub. All of onCreate's setup runs only on the raw-GPS device variant: it sets the
 * static context, starts a 10-second timer, binds the external home service and registers a
 * receiver for a USB restart broadcast. The timer creates and starts the LocationEngine whenever
 * no location manager exists. Stub calls switch the map style, save or restore the alarm volume,
 * import or navigate to POIs read from an XML file, bring the activity forward on a chosen screen,
 * report the current fix, and exit. The static helpers beepValneVelHome and setValneVelHomeSpeaker
 * call the home service through the static proxy that mConnection sets.
 */
package com.tortafen.receiver.valnevel;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.location.Location;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.util.Xml;

import com.valnevel.aidlservice.GPSData;
import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.jni.RouteNtvEngine;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.MyGpsSatellite;
import com.tortafen.navi.MyLocationManager;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.info.UIFavList;
import com.tortafen.ui.info.UIInfoMain;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.db.FavoriteDBAdapter;
import com.tortafen.utility.SettingsManager;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import tw.com.valnevel.el817tmc1.ewhere.POIData;
import tw.com.valnevel.el817tmc1.ewhere.POIDataHandler;
import tw.com.valnevel.el817tmc1.home.IHomeNaviService;

public class NaviKingService extends Service {

	private static final String TAG = "NaviKingService";
	
	/**
	 * Assigned only in onCreate behind the device check, and setEWherePOI and showNavi read it, so
	 * on other devices it keeps its null default.
	 */
	public static Context m_thisContext = null;
    /**
     * Written by the stub's setSpeaker, so it holds the last mode a client asked for.
     */
    public static boolean m_isSpeakerOn = true;
    
    public static final String ACTION_TTYUSB_RESTART = "android.intent.action.ttyUSBx_restart";
    
    /**
     * Set by showNavi and read only later by its delayed runnable, so a second call made before
     * the delay ends changes which screen the first runnable opens.
     */
    private int m_jShowNaviMode;
    /**
     * Set to true by ShortMessageReceiver; nothing in this class sets it back to false.
     */
    public static boolean m_isNeedReopenGPSDevice = false;
    
    /**
     * Created in onCreate and used by showNavi to post the screen switch after the activity
     * starts.
     */
    private Handler m_handlerDelay;
    	
	@Override
	public void onCreate() {
		super.onCreate();
		
// On other device variants none of the blocks below run, so the timer, both handlers, the home
// binding and the receiver are never set up.
if (DeviceHelper.IsValneVelRawGPSVersion(NaviKingService.this))
{
		Log.v(TAG, "valnevel: NaviKingService onCreate()");
		
		m_thisContext = this;
		
		SettingsManager.init(NaviKingService.this);
		
		m_handlerTimer = new Handler();
		// The first tick comes after 10 s, and each tick reposts itself.
		m_handlerTimer.postDelayed(m_timerRun, TIMER_INTERVAL_MILLIS); 
		
		m_handlerDelay = new Handler();
		
		doBindHomeService();
		
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_TTYUSB_RESTART);
        // The filter holds only the restart action, so onReceive's else branch is reached only for
        // some other action delivered straight to this receiver.
        registerReceiver(new ShortMessageReceiver(), filter);
}
	}	

	@Override
	public IBinder onBind(Intent intent) {
		Log.v(TAG, "onBind() ...... return stub");
		// Every client gets this same stub instance, so all clients share its state, such as the
		// saved volume.
		return stub;
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "onDestroy()");
		super.onDestroy();
		// The check is needed because onCreate skips creating the timer handler on other device
		// variants.
		if (m_handlerTimer != null)
			m_handlerTimer.removeCallbacks(m_timerRun);
		doUnbindHomeService();
	}
	
	
	
    public class ShortMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The literal equals ACTION_TTYUSB_RESTART.
            if (intent.getAction().equals("android.intent.action.ttyUSBx_restart")) {
            	m_isNeedReopenGPSDevice = true;
            }else{
            	Log.d("ShortMessageReceiver", "USB port normal!");
            }          
        }
    }
	
private static final String ACTION_EL847TMC1_HOME = "tw.com.valnevel.el817tmc1.home.IHomeNaviService";
public static IHomeNaviService mValneVelHomeService = null;

/**
 * The callbacks set and clear the static proxy that the static helpers check before each call into
 * the home service.
 */
private ServiceConnection mConnection = new ServiceConnection() {
     // Called when the connection with the service is established
     public void onServiceConnected(ComponentName className, IBinder service) {
    	 Log.d(TAG, "valnevel debug -- calling IHomeNaviService.Stub.asInterface(service);");
    	 mValneVelHomeService = IHomeNaviService.Stub.asInterface(service);
    	 if (mValneVelHomeService == null)
    	 	Log.w(TAG, "valnevel debug -- IHomeNaviService.Stub.asInterface(service) returned null!!");
    	 else
    	 	Log.d(TAG, "valnevel debug -- get mValneVelHomeService = IHomeNaviService.Stub.asInterface(service)");
     }

     // Called when the connection with the service disconnects unexpectedly
     public void onServiceDisconnected(ComponentName className) {
         Log.d(TAG, "valnevel debug -- onServiceDisconnected");
         mValneVelHomeService = null;
     }
};

void doBindHomeService() {
    Log.d(TAG, "valnevel debug -- doBindHomeService");
    // a service is bound by an explicit intent: the home service that answers the action
    Intent home = new Intent(ACTION_EL847TMC1_HOME);
    // If no installed service answers the action, the method returns without binding, the proxy
    // stays null, and beep and speaker requests are skipped.
    android.content.pm.ResolveInfo info = getPackageManager().resolveService(home, 0);
    if (info == null) return;
    // Setting the resolved package and class makes the intent explicit before it is bound.
    home.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
    bindService( home, mConnection, Context.BIND_AUTO_CREATE);
}

void doUnbindHomeService() {
    Log.d(TAG, "valnevel debug -- doUnbindHomeService");
    // Unbinds only when a proxy was delivered; after onServiceDisconnected the proxy is null and
    // no unbind is made.
    if (mValneVelHomeService != null) {
        // Detach our existing connection.
        unbindService(mConnection);
    }
}

/**
 * Build stamp for the debug trace, computed once per process.
 */
private static String szBuildTime = null;
/**
 * Count of open speaker-on requests shared by every caller of setValneVelHomeSpeaker.
 */
private static int iSpeaking = 0;
/**
 * Time of the last speaker-off call, used to space a following speaker-on call.
 */
private static long msLastOffTime = 0;

static public void beepValneVelHome() {
	Context context = NaviKing.getInstance();
	if (null != context) {
		// The field is set to an empty string first, so if reading the APK fails the stamp stays
		// empty and the read is not tried again.
		if (szBuildTime == null) {
			szBuildTime = "";
			try
			{
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo( context.getPackageName(), 0);
				ZipFile zf = new ZipFile(ai.sourceDir);
				// The stamp is the modification time of the classes.dex entry in the installed
				// APK, formatted as yyyyMMdd.HH.
				ZipEntry ze = zf.getEntry("classes.dex");
				long time = ze.getTime();
				SimpleDateFormat sfTime = new SimpleDateFormat("yyyyMMdd.HH", Locale.US);
				szBuildTime = sfTime.format(new java.util.Date( time ));
				zf.close();
				} catch(Exception ex) { }
		}
		
		// Takes the caller's stack from a new exception, swaps the class name for a marker with
		// the build stamp, and cuts the text at the first framework frame so only app frames get
		// logged.
		String szStack = Log.getStackTraceString(new Exception());
		szStack = szStack.replace( "java.lang.Exception", "==== DEBUG ==== trace " + szBuildTime );
		int iEnd = szStack.indexOf( "at android." );
		if (iEnd > 0) {
			 szStack = szStack.substring( 0, iEnd );
		}
		Log.v(TAG, "calling mValneVelHomeService.beep() from: " + szStack);		
		// only when use ValneVel hardware GPS
		if ( (null != NaviKingService.mValneVelHomeService) && (DeviceHelper.IsValneVelRawGPSVersion(context)) ) {
			// new Handler() binds to the looper of the thread that makes the first call, and every
			// later beep is posted to that thread.
			if (null == handler) {
				handler = new Handler();
			}
			handler.post(new Runnable()
	        {
	            public void run()
	            {
	            	try {
	            		NaviKingService.mValneVelHomeService.beep();	
	            		Log.i(TAG, "well done mValneVelHomeService.beep()");
	            	}
	        		catch(Exception ex) { 
	        			ex.printStackTrace();
	        		}
	            }
	        });
		}
	}	
}

private static android.os.Handler handler = null;

/**
 * The speaker is reference counted: only the step from 0 to 1 switches it on, and only reaching 0
 * after the delayed decrement switches it off. For example, on, off, then on again within a
 * second: the count goes 1, then 2, then back to 1 when the off thread wakes, so the speaker stays
 * on.
 */
static public void setValneVelHomeSpeaker(boolean bOn) {
	if ( (null != NaviKingService.mValneVelHomeService) && (DeviceHelper.IsValneVelRawGPSVersion(NaviKing.getInstance())) ) {
		// only when use ValneVel hardware GPS
		if (bOn) {
			iSpeaking++;
			if (1 == iSpeaking) {
				try {
					// If the speaker went off less than 500 ms ago, the calling thread sleeps 500
					// ms before switching it back on.
					if (System.currentTimeMillis() - msLastOffTime < 500)
						Thread.sleep(500);
					
					Log.d(TAG, "mValneVelHomeService.setSpeaker(true)");
					NaviKingService.mValneVelHomeService.setSpeaker(true);
				}
				catch(RemoteException ex) {
					ex.printStackTrace();
				}
				catch(Exception ex) { 
					ex.printStackTrace();
				}
			}
		}
		else {
			// Off requests wait one second on their own thread, so an on request arriving in that
			// second keeps the count above zero.
			new Thread() {
			    @Override
			    public void run() {
			    	try {
			    		Thread.sleep(1000);
			    		iSpeaking--;
			    		// Clamps extra off calls so the count never goes below zero.
			    		if (iSpeaking < 0) iSpeaking = 0;
				    	if (iSpeaking == 0) {
				    		Log.d(TAG, "mValneVelHomeService.setSpeaker( false )");
					    	msLastOffTime = System.currentTimeMillis();
				    		NaviKingService.mValneVelHomeService.setSpeaker(false);
				    	}
			    	}
					catch(Exception ex) { 
						ex.printStackTrace();
					}
			    }
			}.start();
		}
	}
}

	private Handler m_handlerTimer;
	private int TIMER_INTERVAL_MILLIS = 10000;
	private final Runnable m_timerRun = new Runnable() {
		public void run() {
			// Each tick checks again, so the engine is created again whenever the location manager
			// is missing.
			if (LocationEngine.getLocationManager() == null) {
				Log.d(TAG, "Init location engine");
				if (NaviKing.locationEngine == null)
				{
					// An existing NaviKing.locationEngine is reused; only a missing one is created
					// and started.
					NaviKing.locationEngine = new LocationEngine( NaviKingService.this, "LocationEngine" );
					NaviKing.locationEngine.start();
					try {
						// Pauses 100 ms after starting the engine and before posting the message
						// to it.
						Thread.sleep( 100 );					
					} catch (InterruptedException e) { }
				}

				LocationEngine.postMessage( new int[] { 104, 2 } );
			}
        	
            // Re-run again in <delay> milliseconds
			m_handlerTimer.removeCallbacks(m_timerRun);
			m_handlerTimer.postDelayed(m_timerRun, TIMER_INTERVAL_MILLIS);
        }
    };
	
    private INaviKingService.Stub stub = new INaviKingService.Stub() {
		// Alarm volume saved when the speaker is turned off; it stays 0 until the first off call.
		private int m_Volume = 0;
		
    	public int setBrightMode(int iMode) throws RemoteException {
    		 Log.d(TAG, "called setBrightMode(" + iMode + ")"); 
    		 
			// Changes nothing unless the map view exists and the map style setting is 2; mode 0
			// picks style 0 and any other mode picks style 1. Always returns 0.
			if ( (null != NaviKing.getNaviView()) && (SettingsManager.getMapStyle() == 2) ) {
				if (iMode == 0) {
					NaviEngine.SetMapStyle( 0 );
				} else {
					NaviEngine.SetMapStyle( 1 );
				}
			}
 
			return 0;
		}
    	
    	// Turning off only saves the current STREAM_ALARM volume, and turning on restores it when
    	// the saved value is above 0. For example, volume 5 and then off saves 5, and on sets it
    	// back to 5.
    	public int setSpeaker(boolean bMode) throws RemoteException {
    		Log.d(TAG, "called setSpeaker(" + bMode + ")");
    		m_isSpeakerOn = bMode;
    		
    	    AudioManager audioMgr= (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    	
    		if (true == m_isSpeakerOn) {
    			if (m_Volume > 0)
    				audioMgr.setStreamVolume(AudioManager.STREAM_ALARM, m_Volume, 0);
    		}
    		else {
        		m_Volume = audioMgr.getStreamVolume(AudioManager.STREAM_ALARM);
    		}
    		
			return 0;
		}
    	
    	// Return codes: 101 when opening or parsing throws, 102 for a null list, 103 for an empty
    	// list, 0 otherwise, even when some single POIs fail.
    	public int setEWherePOI(String XMLFilePath) throws RemoteException {
    		Log.d(TAG, "called setEWherePOI(" + XMLFilePath + ")");
    		
    		try
    		{
	    		FileInputStream fiXML = new FileInputStream(XMLFilePath);
	    		
	    		POIDataHandler poiHandler = new POIDataHandler();
	    		Xml.parse(fiXML, Xml.Encoding.UTF_8, poiHandler);
	    		List<POIData> poiList = poiHandler.GetData();
	    		
	    		if (poiList == null)
	    			return 102;
	    		else if (poiList.size() == 0)
	    			return 103;
	    		else
	    		{
	    			FavoriteDBAdapter favAdapter = new FavoriteDBAdapter(m_thisContext);
			        favAdapter.open();
	    			
	    			for(int index = 0; index < poiList.size(); index++) 
	    			{
	    				try 
	    				{
	    					POIData poiValneVel = poiList.get(index);
	    					com.tortafen.model.POIData poiKing = new com.tortafen.model.POIData();
	    					
	    					poiKing.poiName = poiValneVel.GetName();
	    					poiKing.poiPhotoPath = "";
	    					poiKing.categoryName = "";
	    					poiKing.phoneNumber = poiValneVel.GetPhone();
	    					poiKing.location = poiValneVel.GetAddress();
	    					// A coordinate that is not a number throws here, and the inner catch
	    					// skips only that POI.
	    					poiKing.lat = Double.parseDouble(poiValneVel.GetLatitude());
	    					poiKing.lon = Double.parseDouble(poiValneVel.GetLongitude());
	    					poiKing.basicOption = 4;
	    					poiKing.extraOption = 5;
	    					poiKing.poiImageId = R.drawable.icon_small_allcat_off;
	    					poiKing.poiImageName = "";
	    					poiKing.bufferString = "";
	    					
	    					// Coordinates are passed in micro-degrees, truncated by the cast:
	    					// longitude 121.5 becomes 121500000.
	    					String citytownname = KwnEngine.GetCityTownNameFromPosition((int) (poiKing.lon * 1E6), (int) (poiKing.lat * 1E6));		            
				            if (citytownname != null)
				                poiKing.region = citytownname;
				            else
				                poiKing.region = getString(R.string.no_location_info);
	    					
			                // replace an existing favorite at the same position
			                Cursor c = favAdapter.getAllEntries();
			        		// Scans every favorite and removes the first one whose latitude and
			        		// longitude exactly equal the new POI's, so an import replaces a
			        		// favorite at the same point.
			        		if (c.moveToFirst()) 
			        		{
				        		do 
				        		{
				        			long rowIndex = c.getLong(c.getColumnIndex("_id"));
				        			com.tortafen.model.POIData poiFav = favAdapter.getPOIData(c);
				        			
				        			if (poiFav.lat == poiKing.lat && poiFav.lon == poiKing.lon)
				        			{
				        				favAdapter.removeEntry(rowIndex);
				        				break;
				        			}
				        		} 
				        		while (c.moveToNext());
			        		}
			        		// The cursor is queried again for each POI, so a later POI in the file
			        		// with the same coordinates replaces one inserted earlier in this
			        		// loop.
			        		c.close();
	    					
		                favAdapter.insertEntry(poiKing, true, true);
	    				} catch (Exception ex) { ex.printStackTrace(); }
	    			}
	    			
			        favAdapter.close();
	    			return 0;
	    		}
    		}
    		catch(Exception ex) {
    			ex.printStackTrace();
    			return 101;
    		}
    	}
    	
       	// Parses the file the same way and returns the same codes, but only the first POI is used.
       	public int gotoEWherePOI(String XMLFilePath) throws RemoteException {
    		Log.d(TAG, "called gotoEWherePOI(" + XMLFilePath + ")");
    		
    		try
    		{
	    		FileInputStream fiXML = new FileInputStream(XMLFilePath);
	    		
	    		POIDataHandler poiHandler = new POIDataHandler();
	    		Xml.parse(fiXML, Xml.Encoding.UTF_8, poiHandler);
	    		List<POIData> poiList = poiHandler.GetData();
	    		
	    		if (poiList == null)
	    			return 102;
	    		else if (poiList.size() == 0)
	    			return 103;
	    		else
	    		{
	    			POIData poiData = poiList.get(0);
	    			
	    			Intent intent = new Intent("NAVIKING_CALLER");
	    			
	    			intent.setClassName("com.tortafen", "com.tortafen.receiver.apkReceiver");
	    			intent.putExtra("CMD_Type", "Point2Navi");
	    			// The point is sent as "latitude,longitude,name", for example
	    			// "25.0,121.5,Home".
	    			intent.putExtra("STR_Point", 
	    					poiData.GetLatitude() + "," + 
	    					poiData.GetLongitude() + "," + 
	    					poiData.GetName());
	    			// The class name is set, so the request goes straight to apkReceiver in the
	    			// app's own package.
	    			startService(intent);
	    			
	    			return 0;
	    		}	    		
    		}
    		catch(Exception ex) {
    			ex.printStackTrace();
    			return 101;
    		}
    	}
       	
		public int closeNaviShow() throws RemoteException {
    		Log.d(TAG, "called closeNaviShow()");

	    	NaviKing naviking = (NaviKing)NaviKing.getInstance();
	    	if (null != naviking) {
	    		// Moves the activity's task to the background without finishing the activity.
	    		naviking.moveTaskToBack(true);
	    	}
			return 0;
		}

		/**
		 * @param iMode 0: main menu; 1: GPS status; 2: search; 3: favorites
		 */
		public int showNavi(int iMode) throws RemoteException {
			Log.d(TAG, "called showNavi(" + iMode + ")");
			m_jShowNaviMode = iMode;
    		
			SharedPreferences sharedPref = NaviKingService.m_thisContext.getSharedPreferences("NaviKing", Context.MODE_PRIVATE);
			boolean naviKingIsOn = sharedPref.getBoolean("NaviKingIsOn",false);
			// Waits 10 ms when the saved preference says the app is running and 5000 ms otherwise
			// before switching the screen.
			int iDelay = naviKingIsOn ? 10 : 5000;
    		
    		Intent NaviKingIntent = new Intent();
			NaviKingIntent.setClass( m_thisContext, NaviKing.class);
			NaviKingIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			m_thisContext.startActivity(NaviKingIntent);
			
			// must delay longer
	        Runnable action = new Runnable() {
	            @Override
	            public void run() {
	            	// The mode is read when the runnable runs, not when showNavi was called.
	            	switch( m_jShowNaviMode ) {
	            	case 0: // main menu
	            		SceneManager.setUIView( R.layout.navi_main_dialog );
	            		break;
	            	case 1: // GPS status
	            		SceneManager.setUIView( R.layout.navi_gpsstatus_dialog );
	            		break;
	            	case 2: // search
	        			try {
	        			// Only the search case catches its exceptions; the favorites case has no
	        			// catch.
	        			UIInfoMain controlMain =  (UIInfoMain)SceneManager.getController(R.layout.info_main);
	        			UIKeyboardInput control = controlMain.SetKeyboardKeywordInputMode();
	            		
	            		SceneManager.setUIView( R.layout.keyboard_input );
	            		control.setPrevious( R.layout.info_main );
	        			} catch (Exception e) {
	        		    	e.printStackTrace();
	        			}
	            		break;
	            	case 3: // Favorite
	            		UIFavList ctrl = (UIFavList) SceneManager.getController(R.layout.info_fav_list);
		        		ctrl.resetSelection();
		        		ctrl.refreshList();
		        		SceneManager.setUIView(R.layout.info_fav_list);
	            		break;
	            	default:
	            		break;
	            	}
	            } 
	        };      
	        m_handlerDelay.postDelayed( action, iDelay );
	        
        	return 0;
		}
		
		public GPSData getGPSData() throws RemoteException {
    		Log.d(TAG, "called getGPSData()");
    		
    		// Both arrays hold 12 slots that stay 0 beyond the number of satellites reported.
    		int[] SForceData = new int[12];
    		int[] SNumberData = new int[12];
    		
    		SimpleDateFormat sfDate = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    		sfDate.setTimeZone(TimeZone.getTimeZone("GMT"));
    		SimpleDateFormat sfTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
			sfTime.setTimeZone(TimeZone.getTimeZone("GMT"));
			
    		// Placeholder data with fixed values and the current GMT date and time, returned when
    		// no location manager or no last fix exists.
    		GPSData defaultData = new GPSData();
			defaultData.SetAlt("99 m");
	 		defaultData.SetDate(sfDate.format(new java.util.Date()));
			defaultData.SetLat("N 25.12345");
			defaultData.SetLon("E 121.67890");
			defaultData.SetMode("1");
			defaultData.SetSatelliteForce(SForceData);
			defaultData.SetSatelliteNumber(SNumberData);
			defaultData.SetSpeed("100 km/hr");
			defaultData.SetTime("(GMT) " + sfTime.format(new java.util.Date()));
			
			if (LocationEngine.getLocationManager() == null) {
	    		Log.w(TAG, "in getGPSData(), getLocationManager() == null");
	    		Log.d(TAG, "in getGPSData(), return  defaultData.GetDate()=" + defaultData.GetDate() + ", defaultData.GetTime()=" + defaultData.GetTime());
	    		return defaultData;
			}
	   	    	
			Location lastLoc = LocationEngine.getLastLoc();
			if ( lastLoc == null ) {
				Log.w(TAG, "in getGPSData(), getLastLoc() == null");
	    		Log.d(TAG, "in getGPSData(), return  defaultData.GetDate()=" + defaultData.GetDate() + ", defaultData.GetTime()=" + defaultData.GetTime());
	    		return defaultData;
			}
			
			// signal strength and number of the first 12 satellites
			List<MyGpsSatellite> iSatellites = LocationEngine.getLocationManager().getSatellites();
			// Copies at most the first 12 satellites; the SNR is truncated and clamped to 0..99,
			// so 105.7 becomes 99 and -3 becomes 0.
			for (int i=0;i<iSatellites.size() && i<12;i++)
			{
				MyGpsSatellite stllt = iSatellites.get(i);
				SForceData[i] = (int)stllt.getSnr();
				SForceData[i] = Math.min( SForceData[i], 99 );
				SForceData[i] = Math.max( SForceData[i], 0 );
				SNumberData[i] = stllt.getPrn();//Number = PRN, pseudo-random number
				
				Log.d(TAG, "SForceData[" + i + "]=" + SForceData[i] + ", SNumberData[" + i + "]=" + SNumberData[i]);
			}
			
			Double dfLat = lastLoc.getLatitude();
			String szLat;
			if ( dfLat >= 0 )
				szLat = String.format( Locale.US, "N %f", dfLat );//"N 22.098475"
			else
				szLat = String.format( Locale.US, "S %f", -dfLat );
			
			Double dfLon = lastLoc.getLongitude();			
			String szLon;
			if ( dfLon >= 0 )
				szLon = String.format( Locale.US, "E %f", dfLon );//"E 120.765023"
			else
				szLon = String.format( Locale.US, "W %f", -dfLon );
			
			GPSData retData = new GPSData();
			String szDate;
			String szTime;
			
			long timeNow = System.currentTimeMillis();
			// Uses the fix time unless the NMEA debug file is on, in which case the wall clock is
			// used.
			if (! MyLocationManager.m_isNMEA_DebugFileOn)
				timeNow = lastLoc.getTime();
			
			szDate = sfDate.format(timeNow);
			szTime = "(GMT) " + sfTime.format(timeNow);
			
			retData.SetAlt(lastLoc.getAltitude() + " m");
			retData.SetDate(szDate);
			retData.SetLat(szLat);
			retData.SetLon(szLon);
			retData.SetMode(MyLocationManager.m_gpgsaMode + "");
			retData.SetSatelliteForce(SForceData);
			retData.SetSatelliteNumber(SNumberData);
			// Converts m/s to km/h by multiplying by 3.6: 10 m/s gives "36.00 km/hr".
			String szSpeed = String.format( Locale.US, "%3.2f km/hr", lastLoc.getSpeed() * 3.6 );
			retData.SetSpeed(szSpeed);//"0.167 km/hr"
			retData.SetTime(szTime);
			
    		Log.d(TAG, "in getGPSData(), return retData.GetTime()=" + retData.GetTime());
			
			Log.d(TAG, "in getGPSData(), return  retData.GetDate()=" + retData.GetDate() + ", retData.GetTime()=" + retData.GetTime());
			return retData;
    	}
    	
		public boolean isSimulating() throws RemoteException {
	    	return false;
	    }
	    
		// Posts the close message to the activity, stops the timer and then stops this service.
		public int exitNavi() throws RemoteException {
    		Log.d(TAG, "called exitNavi()");
			
			NaviKing.postMessage( new int[] { NaviKing.MSG_CLOSE_NAVIKING } );			
			m_handlerTimer.removeCallbacks(m_timerRun);
			
			NaviKingService.this.stopSelf();
			return 0;
		}
		
		public String getMapVersion() throws RemoteException {
			Log.d(TAG, "called getMapVersion()");
			
			// The map version is read from the app's data directory.
			return RouteNtvEngine.GetMapVersion( DataDirectoryHelper.GetNaviKingDataPath() );
		}
    };

}
