/*
 * Sends numbered SOAP operations to a handful of web-service endpoints and stores each parsed
 * reply on the current WebServiceCommand. A caller passes a command to setCommand, which loads
 * credentials and, once per process, sends a phone-info update and a header check under a shared
 * semaphore. It then either makes the command current or, while a call is in flight, queues it and
 * blocks the calling thread. syncStart gates on connectivity and the stored header-check result,
 * runs mStartRunnable on the calling thread and then hands the next queued command to its waiting
 * thread. mStartRunnable calls HandleWebService, which picks the URL, namespace and auth header,
 * adds properties through addOperationProperties and performs the call. Endpoint URLs, the
 * header-check result and the one-time flags are static, so every instance shares them.
 */
package com.tortafen.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.tortafen.NaviKing;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.jni.HashKey;
import com.tortafen.jni.RouteNtvEngine;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.navi.LocationEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GeoBotWSClient
{
	private static final String TAG = "GeoBotWSClient";
	/**
	 * Read once when the class loads; the places that call DebugHelper.checkOpen() directly
	 * evaluate it again on each call instead.
	 */
	private static final boolean DEBUG = DebugHelper.checkOpen();
	
	/**
	 * Each namespace is used three ways: as the request element namespace, as the xmlns of the
	 * AuthHeader, and as the prefix of the SOAPAction.
	 */
	private static String NAMESPACE_FRIENDS = "not supported";
	private static String NAMESPACE_GEOBOT = "http://www.soapns.example/WS_Info";
	private static String NAMESPACE_UBCODE = "not supported";
	private static String NAMESPACE_IPHONE_SMS = "http://www.soapns.example/WS_iPhone_SMS";
	private static String NAMESPACE_TMC = "http://tmc.mapservice.example/WS_TMC";
	
	/**
	 * Not final because changeService rewrites all nine URL fields; an URL2_ value replaces its
	 * URL_ counterpart only when the operation name is in SERVER2_LIST.
	 */
	private static String URL_FRIENDS = "not supported";
	private static String URL_GEOBOT = "https://api.mapservice.example/WS_CHT/WS_Info.asmx";
	private static String URL_UBCODE = "not supported";
	private static String URL_IPHONE_SMS = "https://api.mapservice.example/WS_CHT/WS_iphone_sms.asmx";
	private static String URL2_FRIENDS = "not supported";
	private static String URL2_GEOBOT = "https://api.mapservice.example/WS_CHT/WS_Info.asmx";
	private static String URL2_UBCODE = "not supported";
	private static String URL2_IPHONE_SMS = "https://api.mapservice.example/WS_CHT/WS_iphone_sms.asmx";
	private static String URL_TMC = "https://tmc.mapservice.example/WS_TMC/WS_TMC.asmx";
	
	/**
	 * -1 means no header check has succeeded yet; otherwise it holds the integer reply of
	 * operation 50. syncStart compares it with the literal 1 (the same value as WSHD_OK) to decide
	 * whether info-service commands may run.
	 */
	private static int mCheckHeaderResult = -1;
	/**
	 * Set only after operation 50 returns WS_OKAY, so until then every setCommand for an operation
	 * in 21–200 (other than 45) with a network available tries the check again.
	 */
	private static boolean hasCheckedHeader = false;
	/**
	 * Becomes true only when operation 202 returns WS_OKAY with the text "true"; any other outcome
	 * leaves it false, so the update is attempted again on the next setCommand.
	 */
	private static boolean hasSentPhoneInfo = false;
	public static long mLastCheckNaviTime = 0;
	public static boolean bLastCheckNaviResult = false;
	/**
	 * Toggled by changeService; besides picking the URL set, it also sends GET_ROAD_CMS_INFO to
	 * URL_TMC in HandleWebService.
	 */
	public static boolean bChangeService = false;
	
	/**
	 * One fair permit shared by all instances and threads, so the one-time phone-info and
	 * header-check requests are sent by one thread at a time. Each is guarded by a flag checked
	 * before and again after acquiring, so a thread that waited here skips work another thread has
	 * just done.
	 */
	private static Semaphore smp_singleconnect = new Semaphore(1, true);

	/**
	 * Values stored in mNetworkStatus: HandleWebService sets RUNNING for the call, then READY on
	 * success or DOWN on any failure.
	 */
	public static final byte NS_READY = 0;
    public static final byte NS_RUNNING = 1;
    public static final byte NS_DOWN = 2;
    
    /**
     * Values of mbWsResult. EMPTY marks a reply that carried an empty element rather than a
     * transport failure.
     */
    public static final byte WS_FAILED = 0;
    public static final byte WS_OKAY = 1;
    public static final byte WS_EMPTY = 2;

    /**
     * Codes for the header-check reply kept in mCheckHeaderResult; only 1 lets info-service
     * commands through syncStart.
     */
    public static final byte WSHD_NON_HEADER = 0;
    public static final byte WSHD_OK = 1;
    public static final byte WSHD_HW_KEY_ERROR = 2;
    public static final byte WSHD_REGISTER_ERROR = 3;
    public static final byte WSHD_VERSION_ERROR = 4;
    public static final byte WSHD_DEMO_ERROR = 5;
    public static final byte WSHD_UNKNOWN_ERROR = 6;
	
    /**
     * Filled by HandleWebService for every call from the operation's route; a branch that matches
     * nothing leaves the previous value in place.
     */
    private String mUrl;
    /**
     * mUsername, mPassword and mHashkey are loaded by setCommand per operation range and written
     * into the SOAP AuthHeader.
     */
    private String mUsername;
    private String mPassword;
    private String mHashkey;
    /**
     * The command being sent. The one-time checks in setCommand replace it with commands 202 and
     * 50 before the caller's command is set, and fetchQueuedCommand replaces it with the next
     * queued command.
     */
    private WebServiceCommand mCurrCmd;
    /**
     * Also serves as the monitor that queued threads wait on; at CMD_COUNT_LIMIT entries
     * setCommand clears it instead of adding.
     */
    private ArrayList<WebServiceCommand> mCmdQueue; // commands waiting while the network is busy
    /**
     * Boxed and reassigned through autoboxing, so each assignment creates a new object;
     * mNetworkLock is the stable monitor used for locking.
     */
    private Integer mNetworkStatus;
    /**
     * Held for the whole transport call, so one instance never has two SOAP calls in flight at
     * once.
     */
    private final Object mNetworkLock = new Object();
    /**
     * init sets a no-op and setCallback replaces it.
     */
    private Runnable mCallbackRunnable;
    /**
     * When 10 commands are already queued, the next setCommand clears the queue and makes its own
     * command current.
     */
    public static final byte CMD_COUNT_LIMIT = 10;
    
    /**
     * Written by syncStart on the gating failures and by mStartRunnable after each call; read back
     * by syncStart, getWsResult and setCommand.
     */
    private byte mbWsResult;
    /**
     * Maps an operation number to its SOAP method name. That name becomes the request element, the
     * SOAPAction suffix and the key for the SERVER2 and TMC lists; a number with no entry yields
     * null.
     */
    private static final HashMap<Integer, String> mOperations;

    static {
    	// Double-brace initialisation builds an anonymous HashMap subclass. Keys written as
    	// literals (1, 18, 21–24, 30, 50, 51, 75, 76, 82, 83, 196–198) are matched by the same
    	// literals elsewhere in this class, and a repeated key would silently replace the earlier
    	// name.
    	mOperations = new HashMap<Integer, String>(){{
    		put( 	1, "AcceptInvite");
    		put( 	WebServiceCommand.DEL_FRIEND, "DelFriend");
    		put( 	WebServiceCommand.DENY_INVITE, "DenyInvite");
    		put( 	WebServiceCommand.GET_ALL_FRIENDS_ARRAY, "GetAllFriendsArray");
    		put( 	WebServiceCommand.GET_FRIEND_ARRAY, "GetFriendArray");
    		put( 	WebServiceCommand.GET_HEADSHOT, "GetHeadShot");
    		put( 	WebServiceCommand.GET_HEADSHOT_UPDATETIME, "GetHeadShotUpdateTime");
    		put( 	WebServiceCommand.GET_INVITES_ARRAY, "GetInvitesArray");
    		put( 	WebServiceCommand.GET_LOCATION_ARRAY, "GetLocationArray");
    		put( 	WebServiceCommand.GET_ONLINE_FRIENDS_ARRAY, "GetOnlineFriendsArray");
    		put( 	WebServiceCommand.POLIING_ARRAY, "PoliingArray");	
    		put( 	WebServiceCommand.SEND_INVITE, "SendInvite");
    		put( 	WebServiceCommand.SERACH_FRIEND, "SerachFriend");	
    		put( 	WebServiceCommand.SET_HEADSHOT, "SetHeadShot");	
    		put( 	WebServiceCommand.SET_LAST_TIME, "SetLastTime");
    		put( 	WebServiceCommand.SET_LOCATION, "SetLocation");	
    		put( 	WebServiceCommand.SET_USER_STATUS, "SetUserStatus");	
    		put( 	18, "SetdNickName");	
    		put( 	21, "GenPhoneCode_Mobile");	
    		put( 	22, "PhoneNumRegister");	
    		put( 	23, "PhoneUserRegister");	
    		put( 	24, "UserValidate");
    		put( 	WebServiceCommand.FORGET_PASSWORD, "ForgetPassword");	
    		put( 	WebServiceCommand.GET_LOC_BY_IP, "GetLocationByIP");	
    		put( 	WebServiceCommand.GET_LOC_BY_PHONE_NUM, "GetLocationByPhoneNum");	
    		put( 	WebServiceCommand.GET_LOC_BY_WIFI, "GetLocationByWIFI");
    		put( 	30, "GetCameraImage");
    		put( 	WebServiceCommand.GET_PARK_AVAILABLE_CAR, "GetParkAVAILABLECAR");
    		put( 	WebServiceCommand.GET_PARK_INFO, "GetParkInfo");
    		put( 	WebServiceCommand.GET_TMC, "GetTMC");
    		put( 	WebServiceCommand.GET_LOC2PHONE, "GetLoc2Phone");
    		put( 	WebServiceCommand.GET_LOC2ADDR, "GetLoc2Addr");
    		put( 	WebServiceCommand.GET_MOVIE_NAME, "GetMovieName");
    		put( 	WebServiceCommand.GET_POIID_BY_MOVIEID, "GetPOIIDByMovieID");
    		put( 	WebServiceCommand.GET_MOVIE_TIME_BY_POIMOVIE, "GetMovieTimeByPOIMovie");
    		put( 	WebServiceCommand.GET_MOVIE_INFO, "GetMovieInfo");
    		put( 	WebServiceCommand.GET_MOVIE_IMAGE, "GetMovieImage");
    		put( 	WebServiceCommand.GET_WEATHER, "GetWeather");
    		put( 	WebServiceCommand.GET_AIR_ARRIVAL_DEPARTURE, "GetAirArrivalDeparture");
    		put( 	WebServiceCommand.GET_STATION_PIC_STR, "GetStationPICStr");
    		put( 	WebServiceCommand.GET_BUS_PIC_STR, "GetBUSPICStr");
    		put( 	WebServiceCommand.SYNC_SERVICE, "Sync_Service");
    		put( 	WebServiceCommand.GET_BUS_PIC, "GetBUSPIC");
    		put( 	WebServiceCommand.GET_BUS_PIC_COUNT, "GetBUSPICCount");
    		put( 	WebServiceCommand.GET_STATION_PIC, "GetStationPIC");
    		put( 	WebServiceCommand.GET_STATION_PIC_COUNT, "GetStationPICCount");
    		put( 	WebServiceCommand.GEOBOT_UPDATE_NEW, "NaviKingUpdateNew");
    		// Operation 50 is the header check that setCommand sends once; its reply is parsed as
    		// an integer.
    		put( 	50, "CheckHeader");
    		put( 	51, "CheckNavi");
    		put( 	WebServiceCommand.GET_UBCODE, "GetUBCode");
    		put( 	WebServiceCommand.UPDATE_PHONE_OS2, "Update_PhoneOS2");
    		put( 	WebServiceCommand.GET_CAMERA_BY_ROADID, "GetCameraByRoadID");
    		put( 	WebServiceCommand.GET_CITY_CAMERA, "GetCityCamera");
    		put( 	WebServiceCommand.GET_KMPT_CAMERA, "GetKMPTCamera");
    		put( 	WebServiceCommand.UPDATE_TMC, "UpdateTMC");
    		put( 	WebServiceCommand.UPDATE_TMC_ARRAY, "UpdateTMCArray");
    		put( 	WebServiceCommand.UPDATE_TMC_ROAD_SPEED, "UpdateTMCRoadArray");
    		put( 	WebServiceCommand.GET_KMPT_ROAD, "GetKMPTRoad");
    		put( 	WebServiceCommand.GET_KMPT_ROUTE, "GetKMPTRoute");
    		put( 	WebServiceCommand.GET_KMPT_NODE, "GetKMPTNode");
    		put( 	WebServiceCommand.GET_KMPT_CCTV_BY_NODE, "GetKMPTCCTVByNode");
    		put( 	WebServiceCommand.GET_CITY_LIST, "GetCityList");
    		put( 	WebServiceCommand.GET_CITY_CAMERA_LIST, "GetCityCameraList");
    		put( 	WebServiceCommand.GET_NEAR_CAMERA_LIST, "GetNearCameraList");
    		put( 	WebServiceCommand.GET_CAMERA_PLUS, "GetCameraPlus");
    		put( 	WebServiceCommand.GET_CAMERA_PLUS_JSON, "GetCameraPlusJSON");
    		put( WebServiceCommand.GET_ROAD_CMS_INFO, "GetRoadInfo");
    		put( 	WebServiceCommand.SPOI_CHECK, "SPOI_Check");
    		put( 	WebServiceCommand.SPOI_NEW, "SPOI_New");
    		put( 	WebServiceCommand.SPOI_BY_ID, "SPOIByID");
    		put( 	WebServiceCommand.GET_INTRO, "GetIntro");
    		put( 	WebServiceCommand.GET_PLAN_LIST, "GetPlanList");
    		put( 	WebServiceCommand.GET_PLAN_DETAIL, "GetPlanDetail");
    		put( 	WebServiceCommand.GET_PLAN_DETAIL_PLURAL, "GetPlanDetail_Plural");
    		put( 	WebServiceCommand.VR_UPDATE, "VRUpdate");
    		put( 	75, "CheckDeviceActiveState");
    		put( 	76, "CheckPurchaseVoiceAI");
    		put( 	WebServiceCommand.UPLOAD_FAV_LIST, "UploadFavorites");
    		put( 	WebServiceCommand.RECOVERY_FAV, "DownloadFavorites");
    		put( 	82, "Check_Service_Android");
    		put( 	83, "Check_Service_Android_MI");
    		put( 	WebServiceCommand.GET_ETAG_SEARCH, "GetETagSearch");
    		put( 	WebServiceCommand.GET_KMPT_ROAD_HW, "GetKMPTRoad_HW");
    		put( 	WebServiceCommand.GET_KMPT_NODE_HW, "GetKMPTNode_HW");
    		// 196–198 fall inside the 21–200 range, so they first get info-service properties and
    		// routing, which later operation-specific branches then override.
    		put( 	198, "Register_Service_Android_TrywinCar");
    		put( 	197, "Get_CarNavi_ActiveCode");
    		put( 	196, "Change_CarNavi_LimitDate");
    	}};
    }
    
    /**
     * Operation names routed to the URL2_ endpoints, matched by exact string equality against the
     * mOperations value.
     */
    private static final String[] SERVER2_LIST = { 
    	"GetKMPTRoad", "GetKMPTNode", "GetKMPTCCTVByNode", "GetCityList", "GetCityCameraList", "GetCameraPlus", "GetCameraPlusJSON", 
    	"GetNearCameraList", "GetCameraByRoadID", "GetRoadInfo", "GetKMPTNode_HW", "GetKMPTRoad_HW", "GetETagSearch" 
    };
    
    /**
     * Checked before SERVER2_LIST, so a name in both lists would use URL_TMC and NAMESPACE_TMC.
     */
    private static final String[] SERVER_TMC_URL_LIST = { "UpdateTMC", "UpdateTMCArray", "UpdateTMCRoadArray" };
    
    /**
     * Toggles the service flag on every call, but rewrites URLs only while the debug switch is
     * open; with it closed the flag still flips and the URLs stay as they are.
     */
    public static void changeService()
    {
    	// Assigns the negation, so two calls return the flag to its starting value.
    	bChangeService =! bChangeService;
    	if(DebugHelper.checkOpen()) {
    		if(bChangeService) {
            	// Each line of this file, in order, replaces one of nine URL fields; reading stops
            	// at the first empty line or at end of file, and lines after the ninth are read
            	// but ignored. For example, a three-line file sets only URL_FRIENDS, URL_GEOBOT
            	// and URL_UBCODE and leaves the other six at their current values.
            	File f = new File(DataDirectoryHelper.GetNaviKingUserDataPath() +  "myService");
             	if (f.exists()) {
             		Toast.makeText(SceneManager.getActivity(), "切換內網 Service中..(ReadFile)", Toast.LENGTH_SHORT).show();
             	//取得檔案
    	        	try {
						BufferedReader buf = new BufferedReader(new FileReader(f));
						String result = buf.readLine();
						int i = 1;
						while(result != null && result.length() != 0) {
							switch(i) {
								case 1:
									URL_FRIENDS = result;
									break;
									
								case 2:
									URL_GEOBOT = result;
									break;
									
								case 3:
									URL_UBCODE = result;
									break;
									
								case 4:
									URL_IPHONE_SMS = result;
									break;
									
								case 5:
									URL2_FRIENDS = result;
									break;
									
								case 6:
									URL2_GEOBOT = result;
									break;
									
								case 7:
									URL2_UBCODE = result;
									break;
									
								case 8:
									URL2_IPHONE_SMS = result;
									break;
									
								case 9:
									URL_TMC = result;
									break;
							}
							result = buf.readLine();
							i++;
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
             	
             	} else {
	        		// With no override file, every URL is pointed at one fixed internal host.
	        		if(DEBUG)
	        			Log.v(TAG, "切換內網 Service");
	        		
	        		Toast.makeText(SceneManager.getActivity(), "切換內網 Service中..(Default)", Toast.LENGTH_SHORT).show();
	        		URL_FRIENDS = "http://203.0.113.6/WebService_Friends/WS_Gotcha.asmx";
	        		URL_GEOBOT = "http://203.0.113.6/WS_CHT/WS_Info.asmx";
	        		URL_UBCODE = "http://203.0.113.6/WS_UBCode/WS_UBCode.asmx";
	        		URL_IPHONE_SMS = "http://203.0.113.6/WS_CHT/WS_iphone_sms.asmx";
	        		URL2_FRIENDS = "http://203.0.113.6/WebService_Friends/WS_Gotcha.asmx";
	        		URL2_GEOBOT = "http://203.0.113.6/WS_CHT/WS_Info.asmx";
	        		URL2_UBCODE = "http://203.0.113.6/WS_UBCode/WS_UBCode.asmx";
	        		URL2_IPHONE_SMS = "http://203.0.113.6/WS_CHT/WS_iphone_sms.asmx";
	        		URL_TMC = "http://203.0.113.6/WS_CHT_TMC/WS_Info.asmx";
             	}
            } else {
            	// Switching back restores the same values the static fields start with.
            	Toast.makeText(SceneManager.getActivity(), "切換至正常Service中..", Toast.LENGTH_SHORT).show();
            	URL_FRIENDS = "not supported";
        		URL_GEOBOT = "https://api.mapservice.example/WS_CHT/WS_Info.asmx";
        		URL_UBCODE = "not supported";
        		URL_IPHONE_SMS = "https://api.mapservice.example/WS_CHT/WS_iphone_sms.asmx";
        		URL2_FRIENDS = "not supported";
        		URL2_GEOBOT = "https://api.mapservice.example/WS_CHT/WS_Info.asmx";
        		URL2_UBCODE = "not supported";
        		URL2_IPHONE_SMS = "https://api.mapservice.example/WS_CHT/WS_iphone_sms.asmx";
        		URL_TMC = "https://tmc.mapservice.example/WS_TMC/WS_TMC.asmx";
            }
    	}
    }
    
    /**
     * All setup happens in init, so a new instance starts with an empty queue, a READY status and
     * a no-op callback.
     */
    public GeoBotWSClient() {
    	super();
    	init();
    }
    
    /**
     * The null checks keep an existing queue and status if init runs again, but the callback is
     * always reset to the no-op.
     */
    void init() {
		mCallbackRunnable = new Runnable() {
			public void run() {
			}
		};
		
		if (mCmdQueue == null) {
			mCmdQueue = new ArrayList<WebServiceCommand>();
		}
		
		if (mNetworkStatus == null) {
			mNetworkStatus = new Integer(NS_READY);
		}
	}
    
    /**
     * Replaces & first so the ampersands introduced by the later entities are not escaped twice,
     * e.g. "a<b&c" becomes "a&lt;b&amp;c". Null stays null, and StringBuilder.append then writes
     * the text "null".
     */
    private static String escapeXml(String s) {
    	if (s == null) return null;
    	return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
    
    /**
     * Adds to request only the mCurrCmd fields that differ from their unset sentinels (-1 for
     * numbers, null for objects), in the order written here. Some operation numbers get fixed
     * extra properties as well. mCurrCmd must be set before this runs.
     */
    private void addOperationProperties(SoapObject request) {
    	
		// Phone info update
		if (mCurrCmd.mOperation == 202) {
			String strEmomeIP = "";
			String strAppVersion = "";
			String strMapVersion = "";
			String strBusVersion = "";
			String strMCC = "";
			String strIMEI = "";
			
			try {
				Context ctx = NaviKing.getInstance();
				
				strEmomeIP = LocationEngine.getMobileIPAddres();
				strAppVersion = NaviKing.getAppVersionName(ctx);
				
				TelephonyManager telMgr = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
				String strIMSI = telMgr.getSubscriberId();
				
				// The first five characters of the subscriber ID are sent as str_Other; for
				// example, a 15-character ID keeps characters 0–4, a shorter ID is sent whole and
				// a null one as "".
				if (strIMSI != null) {
					if (strIMSI.length() >= 5)
						strMCC = strIMSI.substring(0,5);
					else
						strMCC = strIMSI;
				}
				
				strIMEI = AuthManager.GetHardwareId(ctx);
				
				String strDataPath = DataDirectoryHelper.GetNaviKingDataPath();
				
				strMapVersion = RouteNtvEngine.GetMapVersion(strDataPath);
				
				byte[] ver = BusNtvEngine.GetDataBaseVersion(strDataPath + "BUS.BIN");
				if (ver != null)
					strBusVersion = ver[0]+"."+ver[1]+"."+ver[2]+"."+ver[3];
				else
					strBusVersion = "0.0.0.0";
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// A null address is sent as an empty string rather than as a null property.
			if(strEmomeIP == null) strEmomeIP = "";
			
			request.addProperty("str_emomeIP", strEmomeIP);
			request.addProperty("OS", "Android");
			request.addProperty("str_Mobile", Build.MODEL);
			request.addProperty("str_SW_Ver", strAppVersion);
			request.addProperty("str_Map_Ver", strMapVersion);
			request.addProperty("str_Bus_Ver", strBusVersion);
				
			request.addProperty("str_Other", strMCC);
			request.addProperty("str_IMEI", strIMEI);
		}
		
		// Friends
		if (mCurrCmd.mOperation >= 1 && mCurrCmd.mOperation <= 18) {
        	if (mCurrCmd.mUserStatus != -1) 
            	request.addProperty("UserStatus", String.valueOf(mCurrCmd.mUserStatus));
            
            if (mCurrCmd.mHeadshot != null) 
            	request.addProperty("HeadShot", String.valueOf(mCurrCmd.mHeadshot));
            
            if (mCurrCmd.mLatitude != -1) 
            	request.addProperty("Lat", String.valueOf(mCurrCmd.mLatitude));
            
            if (mCurrCmd.mLongitude != -1) 
            	request.addProperty("Lon", String.valueOf(mCurrCmd.mLongitude));

            if (mCurrCmd.mNickname != null) 
            	request.addProperty("strNickNmae", mCurrCmd.mNickname);
            
            if (mCurrCmd.mPhoneId != null) 
            	request.addProperty("PhoneID", mCurrCmd.mPhoneId);
			 
            if (mCurrCmd.mFriendId != null) 
            	request.addProperty("FriendID", mCurrCmd.mFriendId);
        }
		
		// NaviKing or TMC Service
		if (mCurrCmd.mOperation >= 21 && mCurrCmd.mOperation <= 200) {
			if (mCurrCmd.mCameraRoadIDs != null)
				request.addProperty("str_RoadID", mCurrCmd.getCameraRoadIDs());
			
			if (mCurrCmd.mRegNumber != null)
				request.addProperty("PhoneNum", mCurrCmd.mRegNumber);
			
			if (mCurrCmd.mValidateCode != null)
				request.addProperty("Code", mCurrCmd.mValidateCode);
			
			if (mCurrCmd.mRegPassword != null)
				request.addProperty("psw", mCurrCmd.mRegPassword);
			
			// 不同Operation，後端的Property不一樣 ...
			if (mCurrCmd.mID4digits != null) {
				if ( mCurrCmd.mOperation == 23) {
					request.addProperty("IDNum", mCurrCmd.mID4digits);
				}
				else{
					request.addProperty("ID", mCurrCmd.mID4digits);
				}
			}
			
			if (mCurrCmd.mMCC != -1)
				request.addProperty("MCC", String.valueOf(mCurrCmd.mMCC));
			
			if (mCurrCmd.mMNC != -1)
				request.addProperty("MNC", String.valueOf(mCurrCmd.mMNC));
			
			if (mCurrCmd.mLAC != -1)
				request.addProperty("LAC", String.valueOf(mCurrCmd.mLAC));
			
			if (mCurrCmd.mCellID != -1)
				request.addProperty("CellID", String.valueOf(mCurrCmd.mCellID));
			
			if (mCurrCmd.mEmomeIp != null)
				request.addProperty("emomeIP", mCurrCmd.mEmomeIp);
			
			if (mCurrCmd.mWifiAddr != null)
				request.addProperty("InputString", mCurrCmd.mWifiAddr);
			
			if (mCurrCmd.mLatitude != -1)
				request.addProperty("int_Lat", String.valueOf(mCurrCmd.mLatitude));
			
			if (mCurrCmd.mLongitude != -1)
				request.addProperty("int_Lon", String.valueOf(mCurrCmd.mLongitude));
			
			if (mCurrCmd.mRoadID != -1)
				request.addProperty("int_RoadID", String.valueOf(mCurrCmd.mRoadID));
			
			if (mCurrCmd.mSpeed != -1)
				request.addProperty("int_Speed", String.valueOf(mCurrCmd.mSpeed));
			
			if (mCurrCmd.mStrArray != null)
				request.addProperty("str_Array", mCurrCmd.mStrArray);
			
			if (mCurrCmd.mGetRoadInfo != null) {
				try {
					request.addProperty("str_Json", mCurrCmd.mGetRoadInfo.getJSONObject().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if (mCurrCmd.mCameraID != -1)
				request.addProperty("Camera_ID", String.valueOf(mCurrCmd.mCameraID));
			
			if (mCurrCmd.mMovieID != -1)
				request.addProperty("MovieID", String.valueOf(mCurrCmd.mMovieID));
			
			if (mCurrCmd.mIntType != -1)
				request.addProperty("int_Type", String.valueOf(mCurrCmd.mIntType));
			
			if (mCurrCmd.mPOIID != -1)
				request.addProperty("POIID", String.valueOf(mCurrCmd.mPOIID));
			
			if (mCurrCmd.mRouteID != -1)
				request.addProperty("RouteID", String.valueOf(mCurrCmd.mRouteID));
			
			if (mCurrCmd.mNO != -1)
				request.addProperty("NO", String.valueOf(mCurrCmd.mNO));
			
			// Sent as a boolean string: 1 becomes "true", and any other set value becomes "false".
			if (mCurrCmd.mFlagSize != -1)
				request.addProperty("Flag_Size", String.valueOf(mCurrCmd.mFlagSize == 1));
			
			// 1, 2 and 3 map to the three type names; any other set value leaves strType null for
			// the Type property.
			if (mCurrCmd.mSyncType != -1) {
				String strType = null;
				if (mCurrCmd.mSyncType == 1)
					strType = "Movie";
				if (mCurrCmd.mSyncType == 2)
					strType = "Park";
				if (mCurrCmd.mSyncType == 3)
					strType = "AirPort";
				
				request.addProperty("Type", strType);
			}
			
			if (mCurrCmd.mDate != null)
				request.addProperty("str_date", mCurrCmd.mDate);
			
			if (mCurrCmd.mUKCode != null)
				request.addProperty("UKCODE", mCurrCmd.mUKCode);
			
			if (mCurrCmd.mProgramVersion != null)
				request.addProperty("ProgramVersion", mCurrCmd.mProgramVersion);
			
			// A data version always brings a fixed Type and DType pair along with it.
			if (mCurrCmd.mDataVersion != null){
				request.addProperty("DataVersion", mCurrCmd.mDataVersion);
				request.addProperty("Type", "Android");
				request.addProperty("DType", "0");
			}
			
			// One field feeds a different property name per KMPT operation; for any other
			// operation a set mKmptID is not sent.
			if (mCurrCmd.mKmptID != -1){
				if (mCurrCmd.mOperation == WebServiceCommand.GET_KMPT_ROUTE)
					request.addProperty("int_KMPTRoadID", String.valueOf(mCurrCmd.mKmptID));
				else if (mCurrCmd.mOperation == WebServiceCommand.GET_KMPT_NODE)
					request.addProperty("int_KMPTRouteID", String.valueOf(mCurrCmd.mKmptID));
				else if (mCurrCmd.mOperation == WebServiceCommand.GET_KMPT_CCTV_BY_NODE)
					request.addProperty("int_KMPTNodeID", String.valueOf(mCurrCmd.mKmptID));
				else if (mCurrCmd.mOperation == WebServiceCommand.GET_KMPT_NODE_HW)
					request.addProperty("int_KMPTRouteID", String.valueOf(mCurrCmd.mKmptID));
			}
			
			if (mCurrCmd.mCityID != -1 && mCurrCmd.mOperation == WebServiceCommand.GET_CITY_CAMERA_LIST)
				request.addProperty("int_CityID", String.valueOf(mCurrCmd.mCityID));
				
			// Unlike the guarded properties above, these three go out even when the field still
			// holds -1, and mIntType is reused here as the distance.
			if (mCurrCmd.mOperation == WebServiceCommand.GET_NEAR_CAMERA_LIST){
				request.addProperty("int_Lat", String.valueOf(mCurrCmd.mLatitude));
				request.addProperty("int_Lon", String.valueOf(mCurrCmd.mLongitude));
				request.addProperty("int_Dis", String.valueOf(mCurrCmd.mIntType)); //距離
			}
			
			if (mCurrCmd.mOperation == WebServiceCommand.SPOI_CHECK) {
				request.addProperty("SPOIVersion", String.valueOf(mCurrCmd.mGuideBookVersion));
			}
			
			if (mCurrCmd.mOperation == WebServiceCommand.SPOI_NEW) {
				request.addProperty("int_Days", String.valueOf(mCurrCmd.mGuideBookDays));
			}
			
			if (mCurrCmd.mOperation == WebServiceCommand.SPOI_BY_ID) {
				request.addProperty("int_ID", String.valueOf(mCurrCmd.mGuideBookID));
			}
			
			if (mCurrCmd.mOperation == WebServiceCommand.GET_INTRO) {
				request.addProperty("Type", "Android");
				request.addProperty("int_Ver", String.valueOf(mCurrCmd.mAppVer));
			}
			
			if (mCurrCmd.mOperation == WebServiceCommand.VR_UPDATE) {
				request.addProperty("str_VR_Ver", mCurrCmd.mVRDBVersion);
			}
			
			if ( mCurrCmd.mOperation == 75 ) {
				request.addProperty("str_SN", mCurrCmd.mSerialNum );
				request.addProperty("str_HWKey", mCurrCmd.mHardwareKey );
			}
			
			if (mCurrCmd.mOperation == WebServiceCommand.GET_PLAN_LIST) {
				request.addProperty("FBID", mCurrCmd.mPlanFbid );
			}
			
			if (mCurrCmd.mOperation == WebServiceCommand.GET_PLAN_DETAIL) {
				request.addProperty("planid", mCurrCmd.mPlanid );
			}
			
			if (mCurrCmd.mOperation == WebServiceCommand.GET_PLAN_DETAIL_PLURAL) {
				request.addProperty("planids", mCurrCmd.mPlanIdPlural );
			}
			
			// Sends mHashkey, loaded from preferences by setCommand, as the main serial, and reads
			// the hardware ID through the current activity's application context.
			if ( mCurrCmd.mOperation == 76 ) {
				request.addProperty("str_SN", mHashkey );
				request.addProperty("str_SN_VoiceAI", mCurrCmd.mVoiceAISerialNum );
				request.addProperty("str_HWKey", AuthManager.GetHardwareId(SceneManager.getActivity().getApplicationContext()) );
			}
			
			if (mCurrCmd.mOperation == WebServiceCommand.RECOVERY_FAV) {
				request.addProperty("FBID", mCurrCmd.mFBID );
			}
			
			if (mCurrCmd.mOperation == WebServiceCommand.UPLOAD_FAV_LIST) {
				request.addProperty("FBID", mCurrCmd.mFBID );
				request.addProperty("Fav_Json", mCurrCmd.mUploadFavString );
			}
			
			if ( mCurrCmd.mOperation == 82 ||
				 mCurrCmd.mOperation == 83 )
			{
				request.addProperty("str_DeviceID", mCurrCmd.mDeviceID );
			}
			
			if ( mCurrCmd.mOperation == WebServiceCommand.GET_ETAG_SEARCH )
			{
				request.addProperty("From_SectionID", mCurrCmd.mStartSelectedID );
				request.addProperty("To_SectionID", mCurrCmd.mEndSelectedID );
				request.addProperty("Traffic_type", mCurrCmd.car_type );
				request.addProperty("bool_eTag", mCurrCmd.bInstallETag );
			}
			
			//Trywin 3DX 註冊需求
			if ( mCurrCmd.mOperation == 198 )
			{
				request.addProperty("str_HWKey", mCurrCmd.mTrywin3DX_HWKey );	
				if (DeviceHelper.IsTrywin3DXMirror_Device(NaviKing.getInstance())) 
					request.addProperty("short_SoftVer", 10);
				else if (DeviceHelper.IsTrywin3DXPro_Device(NaviKing.getInstance()))
					request.addProperty("short_SoftVer", 11);
			}
			
			// Builds {"input_datas":[{"HardwareID":…,"SN":…,"SoftVer":"2"}]} as one string; if
			// building it throws, an empty string is sent.
			if ( mCurrCmd.mOperation == 197
					|| mCurrCmd.mOperation == 196)
			{				
				String szJSON_InputData = "";
				JSONObject json = new JSONObject();
				JSONArray jsonInput = new JSONArray();
				JSONObject jsonData = new JSONObject();
				try{
					jsonData.put("HardwareID", mCurrCmd.mHardwareKey);
					jsonData.put("SN", mCurrCmd.mSerialNum);
					jsonData.put("SoftVer", "2");
					jsonInput.put(jsonData);
					json.put("input_datas", jsonInput);
					szJSON_InputData = json.toString();
				} catch (JSONException e) { e.printStackTrace(); }
				
				request.addProperty("JSON_Data", szJSON_InputData);
			}
		}
		
		//UBCODE
		if (mCurrCmd.mOperation == WebServiceCommand.GET_UBCODE && mCurrCmd.mUMCode != null) {
			request.addProperty("UMCode", mCurrCmd.mUMCode);
		}
    }
    
    /**
     * Returns the raw response object, or null when the call fails. The branches below run in
     * order and a later match overwrites mUrl, nameSpace and strHeader, so operations 82, 83 and
     * 196–198 end with the SMS endpoint even though the 21–200 branch matched first. Sets
     * mNetworkStatus around the call.
     */
    private Object HandleWebService() {
    	Object response = null;
    	
    	boolean bUseServer2DNS = false;
    	boolean bIsTMCService = false;
    	String strHeader = null;
    	
    	// TMC membership is decided first and SERVER2 is checked only for non-TMC names, so the
    	// two flags are never both true.
    	String strOpera = mOperations.get(mCurrCmd.mOperation);
    	for(String tmcService: SERVER_TMC_URL_LIST){
    		if( tmcService.equals(strOpera) ){
    			bIsTMCService = true;
    			break;
    		}
    	}
    	if( !bIsTMCService ){
	    	for(String server2: SERVER2_LIST){
	    		if( server2.equals(strOpera) ){
	    			bUseServer2DNS = true;
	    			break;
	    		}
	    	}
    	}
    	
    	String nameSpace = null;
    	
    	// iPhone SMS
    	if (mCurrCmd.mOperation == WebServiceCommand.UPDATE_PHONE_OS2) {
    		mUrl = bUseServer2DNS ? URL2_IPHONE_SMS : URL_IPHONE_SMS;
    		nameSpace = NAMESPACE_IPHONE_SMS;
    		
            strHeader = new StringBuilder()
        	.append("<AuthHeader xmlns=\"")
        	.append(NAMESPACE_IPHONE_SMS)
        	.append("\">")
        	.append("<Username>")
        	.append(escapeXml(mUsername))
        	.append("</Username><Password>")
        	.append(escapeXml(mPassword))
        	.append("</Password><HashKey>")
        	.append(mHashkey)
        	.append("</HashKey></AuthHeader>")
        	.toString();
    	}
		
        // Friend
    	if (mCurrCmd.mOperation >= 1 && mCurrCmd.mOperation <= 18) {
    		mUrl = bUseServer2DNS ? URL2_FRIENDS : URL_FRIENDS;
    		nameSpace = NAMESPACE_FRIENDS;
    		
            strHeader = new StringBuilder()
        	.append("<AuthHeader xmlns=\"")
        	.append(NAMESPACE_FRIENDS)
        	.append("\">")
        	.append("<Username>")
        	.append(mUsername)
        	.append("</Username><Password>")
        	.append(mPassword)
        	.append("</Password><HashKey>")
        	.append(mHashkey)
        	.append("</HashKey></AuthHeader>")
        	.toString();
    	}

        // NaviKing or TMC Service
    	if (mCurrCmd.mOperation >= 21 && mCurrCmd.mOperation <= 200) {
    		
    		// bIsTMCService is only acted on inside this range, so a TMC name reached through
    		// another range would not use URL_TMC.
    		if(DEBUG) Log.d(TAG, "WS_GEOBOT_START~WS_GEOBOT_END");
    		
    		if ( bIsTMCService ){
    			if(DEBUG) Log.d(TAG, "使用TMC_Service");
    			mUrl = URL_TMC;
    			nameSpace = NAMESPACE_TMC;
    		}else{
    			if(DEBUG) Log.d(TAG, "不使用TMC_Service");
    			mUrl = bUseServer2DNS ? URL2_GEOBOT : URL_GEOBOT;
    			nameSpace = NAMESPACE_GEOBOT;
    		}
            
    		if(DEBUG) Log.d(TAG, "mUrl:" + mUrl);
    		if(DEBUG) Log.d(TAG, "nameSpace:" + nameSpace);
    		
    		// With the switched service, road info goes to URL_TMC but keeps the info namespace,
    		// so the header and SOAPAction still use NAMESPACE_GEOBOT.
    		if ( bChangeService && mCurrCmd.mOperation == WebServiceCommand.GET_ROAD_CMS_INFO ){
    			mUrl = URL_TMC;
    			nameSpace = NAMESPACE_GEOBOT;
    		}
            
            // The header xmlns follows whichever namespace was just chosen, so TMC calls carry the
            // TMC namespace.
            strHeader = new StringBuilder()
            	.append("<AuthHeader xmlns=\"")
            	.append(nameSpace)
            	.append("\">")
            	.append("<Username>")
            	.append(escapeXml(mUsername))
            	.append("</Username>")
            	.append("<Password>")
            	.append(escapeXml(mPassword))
            	.append("</Password>")
            	.append("<HashKey>")
            	.append(escapeXml(mHashkey))
            	.append("</HashKey>")
            	.append("</AuthHeader>")
        	.toString();
    	}
    	
        // UBCODE
    	if (mCurrCmd.mOperation == WebServiceCommand.GET_UBCODE) {
    		mUrl = bUseServer2DNS ? URL2_UBCODE : URL_UBCODE;
    		
    		nameSpace = NAMESPACE_UBCODE;
    		
            // This header carries fixed service and source key fields instead of the user
            // credentials loaded by setCommand.
            strHeader = new StringBuilder()
        	.append("<AuthHeader xmlns=\"")
        	.append(NAMESPACE_UBCODE)
        	.append("\">")
        	.append("<ServiceKey>SERVICE_KEY</ServiceKey>")
        	.append("<ServicePass>SERVICE_PASS</ServicePass>")
        	.append("<SourceKey>SOURCE_KEY</SourceKey>")
        	.append("<SourcePass>SOURCE_PASS</SourcePass>")
        	.append("</AuthHeader>")
        	.toString();
    	}
    	
    	 // Trywin 3DX 連網註冊
    	if ( mCurrCmd.mOperation == 198 ) {
    		// In debug builds operation 198 goes to a fixed local host instead of the SMS URLs.
    		if ( DebugHelper.DEBUG ) {
    			mUrl = "http://192.168.26.92/WS_CHT/WS_iPhone_SMS.asmx";
    		} else {
    			mUrl = bUseServer2DNS ? URL2_IPHONE_SMS : URL_IPHONE_SMS;
    		}
			 nameSpace = NAMESPACE_IPHONE_SMS;
			 strHeader = new StringBuilder()
		    	.append("<AuthHeader xmlns=\"")
		    	.append(NAMESPACE_IPHONE_SMS)
		    	.append("\">")
		    	.append("<Username>")
		    	.append(mUsername)
		    	.append("</Username><Password>")
		    	.append(mPassword)
		    	.append("</Password><HashKey>")
		    	.append(mHashkey)
		    	.append("</HashKey></AuthHeader>")
		    	.toString();
    	}
    	
    	 // 車機啟用碼相關，不帶授權Header
    	if ( mCurrCmd.mOperation == 197 || mCurrCmd.mOperation == 196 ) {
    		// strHeader keeps the value built by the 21–200 branch, but it is never parsed because
    		// header building below is skipped for these two.
    		mUrl = bUseServer2DNS ? URL2_IPHONE_SMS : URL_IPHONE_SMS;
			 nameSpace = NAMESPACE_IPHONE_SMS;
    	}

    	 // 車機版檢查Service
    	if ( mCurrCmd.mOperation == 82
    		|| mCurrCmd.mOperation == 83 ) {
    		// Overrides the info-service route and header chosen above for 82 and 83.
    		mUrl = bUseServer2DNS ? URL2_IPHONE_SMS : URL_IPHONE_SMS;
			 nameSpace = NAMESPACE_IPHONE_SMS;
			 strHeader = new StringBuilder()
		    	.append("<AuthHeader xmlns=\"")
		    	.append(NAMESPACE_IPHONE_SMS)
		    	.append("\">")
		    	.append("<Username>")
		    	.append(mUsername)
		    	.append("</Username><Password>")
		    	.append(mPassword)
		    	.append("</Password><HashKey>")
		    	.append(mHashkey)
		    	.append("</HashKey></AuthHeader>")
		    	.toString();
    	}
        
        //-- 開始封裝Header，Step. 0
        Element[] headSoap = new Element[1];
        if( mCurrCmd.mOperation == 197
        	|| mCurrCmd.mOperation == 196 ) 
        {
        	// 無須加上授權碼
        } else {
        	// The header string is parsed into a kdom Document whose root element becomes the SOAP
        	// header; parse failures are only logged.
        	XmlPullParser parser = new KXmlParser();
			Document doc = new Document();
			try {
				parser.setInput(new StringReader(strHeader));
			
				try { doc.parse(parser);
				} catch (IOException e1) { Log.e("WS", "Error:" + e1.getMessage()); }
			} catch (XmlPullParserException e2) { Log.e("WS", "Error:" + e2.getMessage()); }
			headSoap[0] = doc.getRootElement();
        }
        //-- 封裝Body Step1. 依據命名空間、CMD辨別碼設定Property Name ( CMD byte )
        SoapObject request = new SoapObject(nameSpace, mOperations.get(mCurrCmd.mOperation));
        // step 3：using addProperty method to pass parameters for the webservice
        addOperationProperties(request); //封裝Request header，帶入實體參數內容
        
        //-- 封裝Body Proterty對接XML中，需告知呼叫哪一個SOAP API，所以包裝SoapSerializationEnvelope...
     	// step 4：set the version of webservice to VER11
     	// step 5：to envelope set parameters method
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // The dotNet flag makes ksoap2 write the body in the form .NET .asmx services expect.
        envelope.dotNet = true;
        if( mCurrCmd.mOperation == 197
        		|| mCurrCmd.mOperation == 196 ) {
        } else {
        	// 196 and 197 are sent with no SOAP header at all.
        	envelope.headerOut = headSoap;
        }
        envelope.setOutputSoapObject(request);
        
        //-- 設定URL，並自訂Namespace / Operations Name，Step2. 新的HttpTransport，並帶入呼叫對象URL
        AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(mUrl);
        
        //-- 開始發出Request，Step3. using HttpTransport to call SoapObject
        if (mCurrCmd.mOperation == WebServiceCommand.GET_CAMERA_PLUS) {
        	Log.v("WS", "CAERMA_PLUS");
        }
        
        if (DebugHelper.checkOpen())
        	Log.i("WS", "HandleWebService::use url is:" + mUrl);
        
        Log.d(TAG, "synchronized(mNetworkStatus) begin");
        synchronized(mNetworkLock) {
	        try {
	        	// While this is RUNNING, setCommand on another thread queues its command instead
	        	// of replacing mCurrCmd.
	        	mNetworkStatus = (int) NS_RUNNING;
	        	
	        	// For example, GetWeather on the info service gives NAMESPACE_GEOBOT +
	        	// "/GetWeather".
	        	String strSoapAction = new StringBuilder().append(nameSpace).append("/").append(mOperations.get(mCurrCmd.mOperation)).toString();
	        	Log.i("WS", Thread.currentThread().getName() + "| start web service: " + mOperations.get(mCurrCmd.mOperation));
				androidHttpTransport.call(strSoapAction, envelope);
				
				// 封裝Body，Step4. Parser SOAPEnvelope
				if (mCurrCmd.mOperation == 198){
					// The 198 reply carries four named properties, flattened here into a JSON
					// string keyed by those names; a missing property throws and the catch below
					// leaves response null.
					SoapObject soapResponse = (SoapObject) envelope.bodyIn;
					Log.d("Trywin", "SoapObject response=" + soapResponse.toString());
					JSONObject json = new JSONObject();
					json.put("Register_Service_Android_TrywinCarResult", soapResponse.getProperty("Register_Service_Android_TrywinCarResult").toString());
					json.put("Flag_Sucess", soapResponse.getProperty("Flag_Sucess").toString());
					json.put("str_SN_CarNavi", soapResponse.getProperty("str_SN_CarNavi").toString());
					json.put("str_Active", soapResponse.getProperty("str_Active").toString());
					response = json.toString();
				}
				else
					response = envelope.getResponse();
				
				Log.i("WS", Thread.currentThread().getName() + "| web service done!");
				
				// Only a completed call returns the status to READY; both catch blocks set DOWN,
				// which setCommand also treats as not busy.
				mNetworkStatus = (int) NS_READY;
				if( DebugHelper.checkOpen() && response != null ) {
					Log.i("WS", "HandleWebService::response(" + mOperations.get(mCurrCmd.mOperation) +"):" + response);
				}
	        }
	        catch(OutOfMemoryError E){
	        	// An OutOfMemoryError during the call is caught here too, leaving response null
	        	// and the status DOWN.
	        	mNetworkStatus = (int) NS_DOWN;
	        	Log.e("WS","Error[E.getMessage()]:"+E.getMessage());
	        }
	        catch (Exception E) {
	        	mNetworkStatus = (int) NS_DOWN;
	        	Log.e("WS","Error[envelope.bodyIn]:"+envelope.bodyIn);
	        	Log.e("WS","Error[E.getMessage()]:"+E.getMessage());
	        	
	        	// The dump is checked for the server's application-error message only to log it;
	        	// the result is the same failure either way.
	        	if( androidHttpTransport.responseDump != null && androidHttpTransport.responseDump.contains("伺服器上發生應用程式錯誤。") ) {
	 				Log.e("WS", "伺服器上發生應用程式錯誤。");
	 			}
	
		        E.printStackTrace();
	        }
        }
        Log.d(TAG, "synchronized(mNetworkStatus) end");
        
        if(DEBUG){
        	// the header carries the credentials, so only its length is logged
        	Log.d("WS", "strHeader length:" + (strHeader == null ? 0 : strHeader.length()));
        }
        
        // Null here means the call failed or a 198 property was missing; mStartRunnable turns that
        // into WS_FAILED unless an operation-specific case applies.
        return response;
    }
    
    /**
     * Runs the command made current by setCommand on the calling thread and returns its result.
     * Both gating failures return WS_FAILED without calling fetchQueuedCommand, so queued threads
     * keep waiting until a later call gets through.
     */
    public byte syncStart() {
    	Log.i("DEBUG", "syncStart()");
    	
    	NaviKing context = (NaviKing) NaviKing.getInstance();
    	
    	ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	
    	// Any active network counts as internet here; whether the server is reachable is only
    	// learned from the call.
    	boolean bHasInternet = connMgr.getActiveNetworkInfo() != null ? true : false;
    	
		if( !bHasInternet ) {
    		Log.i("WS", Thread.currentThread().getName() + "| return WS_FAILED due to No internet connection");
    		mbWsResult = WS_FAILED;
    	} else if( mCheckHeaderResult != -1 && mCheckHeaderResult != 1 &&
    			mCurrCmd.mOperation >= 21 && mCurrCmd.mOperation <= 200 && 
    			mCurrCmd.mOperation != 50 &&
    			mCurrCmd.mOperation != 45 ) {
			    		
    		// Blocks only info-service commands once a header check has returned something other
    		// than 1, e.g. result 3 with operation 21 fails here, while operations 50, 45 and the
    		// friends range 1–18 still run. While the result is -1 nothing is blocked.
    		Log.i("WS", Thread.currentThread().getName() + "| return WS_FAILED due to check header is failed mCheckHeaderResult=" + mCheckHeaderResult);
    		mbWsResult = WS_FAILED;
		} else
        {
    	   // Called directly, not started on a thread, so the request runs synchronously before
    	   // the queue is serviced.
    	   mStartRunnable.run();
    	   fetchQueuedCommand();
        }
        return mbWsResult;
    }
    
    /**
     * Turns the response into command fields and sets mbWsResult. A null response makes toString
     * throw, so every null reply ends in the catch block.
     */
    private Runnable mStartRunnable = new Runnable() {
		public void run() {
			Object response = HandleWebService();
			
			String strResp = null;
			try {
				strResp = response.toString();
				
				// PostProcessing response
				if (strResp.contains("anyType{}")) { //anyType{}; 
					mbWsResult = WS_EMPTY;
					Log.i("WS", Thread.currentThread().getName() + "| response data is empty.");
				} else if (strResp.equals("null")) {
					mbWsResult = WS_FAILED;
					Log.i("WS", Thread.currentThread().getName() + "| response object is null.");
				} else {
					switch (mCurrCmd.mOperation) {
					case 1:
					case WebServiceCommand.DEL_FRIEND:
					case WebServiceCommand.DENY_INVITE:
					case WebServiceCommand.SEND_INVITE:
					case WebServiceCommand.SERACH_FRIEND:
					case WebServiceCommand.SET_HEADSHOT:
					case WebServiceCommand.SET_LAST_TIME:
					case WebServiceCommand.SET_LOCATION:
					case WebServiceCommand.SET_USER_STATUS:
					case 18:
						// With no regex metacharacters, matches acts as whole-string equality; any
						// other text leaves mSetResult unchanged.
						if (strResp.matches("true")) {
							mCurrCmd.mSetResult = 1;
						} else if (strResp.matches("false")) {
							mCurrCmd.mSetResult = 0;
						}
						break;
					case WebServiceCommand.GET_ALL_FRIENDS_ARRAY:
					case WebServiceCommand.GET_ONLINE_FRIENDS_ARRAY:
					case WebServiceCommand.POLIING_ARRAY:
						// For a printed array like "anyType{string=a; string=b; }", the substring
						// runs from the first "string=" to the last ";", giving "string=a;
						// string=b". Removing the prefixes leaves "a; b", which splits into
						// ["a","b"]. With no "string=" the index is -1 and substring throws, so
						// the result becomes WS_FAILED.
						int cntStart = strResp.indexOf("string=");
						int cntEnd = strResp.lastIndexOf(";");
						String realCnt = strResp.substring(cntStart, cntEnd);
						realCnt = realCnt.replaceAll("string=", "");
						mCurrCmd.mFriendInfoArr = realCnt.split("; ");
						break;
					case WebServiceCommand.GET_FRIEND_ARRAY:
					case WebServiceCommand.GET_LOCATION_ARRAY:
						mCurrCmd.mFriendInfo = strResp;
						break;
					case WebServiceCommand.GET_HEADSHOT:
						// Stores the bytes of the reply text, using the platform default charset.
						mCurrCmd.mHeadshot = strResp.getBytes();
						break;
					case WebServiceCommand.GET_HEADSHOT_UPDATETIME:
						// Text that is not a number throws and ends as WS_FAILED, unlike a null
						// reply for this operation.
						mCurrCmd.mLastUpdateTime = Long.parseLong(strResp);
						break;
					case WebServiceCommand.GET_INVITES_ARRAY:
						cntStart = strResp.indexOf("string=");
						cntEnd = strResp.lastIndexOf(";");
						realCnt = strResp.substring(cntStart, cntEnd);
						realCnt = realCnt.replaceAll("string=", "");
						mCurrCmd.mInviteArr = realCnt.split("; ");
						break;
					/*----------以上是 Friends Service。以下是 NaviKing or TMC Service Response----------*/
					
					case 21:
					case 22:
					case 23:
					case 24:
						// The cast keeps the low byte, e.g. a reply of "300" becomes 44.
						mCurrCmd.mRegResult = (byte)Integer.parseInt(strResp);
						break;
						
					case WebServiceCommand.FORGET_PASSWORD:
					case WebServiceCommand.GET_LOC_BY_IP:
					case WebServiceCommand.GET_LOC_BY_PHONE_NUM:
					case WebServiceCommand.GET_LOC_BY_WIFI:
					case WebServiceCommand.GET_WEATHER:
					case WebServiceCommand.GET_PARK_AVAILABLE_CAR:
					case WebServiceCommand.GET_PARK_INFO:
					case WebServiceCommand.GET_TMC:
					case WebServiceCommand.GET_LOC2PHONE:
					case WebServiceCommand.GET_LOC2ADDR:
					case WebServiceCommand.GET_MOVIE_NAME:
					case WebServiceCommand.GET_POIID_BY_MOVIEID:
					case WebServiceCommand.GET_MOVIE_TIME_BY_POIMOVIE:
					case WebServiceCommand.GET_MOVIE_INFO:
					case WebServiceCommand.GET_AIR_ARRIVAL_DEPARTURE:
					case WebServiceCommand.GET_STATION_PIC_STR:
					case WebServiceCommand.GET_BUS_PIC_STR:
					case WebServiceCommand.SYNC_SERVICE:
					case 51:
					case WebServiceCommand.GET_CAMERA_BY_ROADID:
					case WebServiceCommand.GET_KMPT_CAMERA:
					case WebServiceCommand.UPDATE_TMC:
					case WebServiceCommand.UPDATE_TMC_ARRAY:
					case WebServiceCommand.UPDATE_TMC_ROAD_SPEED:
					case WebServiceCommand.GET_CAMERA_PLUS:
					case WebServiceCommand.GET_CAMERA_PLUS_JSON:
					case WebServiceCommand.GET_INTRO:
					case 75:
					case 76:
					case WebServiceCommand.GET_PLAN_LIST:
					case WebServiceCommand.GET_PLAN_DETAIL:
					case WebServiceCommand.GET_PLAN_DETAIL_PLURAL:
					case WebServiceCommand.UPLOAD_FAV_LIST:
					case 82:
					case 83:
					case WebServiceCommand.GET_ETAG_SEARCH:
					case 196:
					case 197:
					case 198:
					case WebServiceCommand.GET_UBCODE:
					case WebServiceCommand.UPDATE_PHONE_OS2:
						// Stored unparsed; callers read it through getRespString.
						mCurrCmd.mRespString = strResp;
						break;
						
					case 30:
					case WebServiceCommand.GET_MOVIE_IMAGE:
					case WebServiceCommand.GET_BUS_PIC:
					case WebServiceCommand.GET_STATION_PIC:
					case WebServiceCommand.GET_CITY_CAMERA:
						mCurrCmd.mRespImage = strResp.getBytes();
						break;
							
					case WebServiceCommand.GEOBOT_UPDATE_NEW:
					case WebServiceCommand.GET_KMPT_ROAD:
					case WebServiceCommand.GET_KMPT_ROUTE:
					case WebServiceCommand.GET_KMPT_NODE:
					case WebServiceCommand.GET_KMPT_CCTV_BY_NODE:
					case WebServiceCommand.GET_CITY_LIST:
					case WebServiceCommand.GET_CITY_CAMERA_LIST:
					case WebServiceCommand.GET_NEAR_CAMERA_LIST:
					case WebServiceCommand.SPOI_CHECK:
					case WebServiceCommand.SPOI_NEW:
					case WebServiceCommand.SPOI_BY_ID:
					case WebServiceCommand.VR_UPDATE:
					case WebServiceCommand.GET_ROAD_CMS_INFO:
					case WebServiceCommand.RECOVERY_FAV:
					case WebServiceCommand.GET_KMPT_ROAD_HW:
					case WebServiceCommand.GET_KMPT_NODE_HW:
							try {
								// Text that is not a JSON array is wrapped as a one-element array,
								// e.g. "OK" becomes ["OK"], so callers always get an array.
								mCurrCmd.mRespJsonArray = new JSONArray(strResp);
							} catch (JSONException e) {
								mCurrCmd.mRespJsonArray = new JSONArray().put(strResp);
							}
						break;
					
					case WebServiceCommand.GET_BUS_PIC_COUNT:
					case WebServiceCommand.GET_STATION_PIC_COUNT:
					case 50:
							// For operation 50 this integer is what setCommand stores as the
							// header-check result.
							mCurrCmd.mRespInt = Integer.parseInt(strResp);
						break;
					
					// Operations with no case still end as WS_OKAY but leave every response field
					// untouched.
					default:
						break;
					}
					mbWsResult = WS_OKAY;
					Log.i("WS", Thread.currentThread().getName() + "| mbWsResult = WS_OKAY");
				}
			} catch (Exception E) {
				mbWsResult = WS_FAILED;
				Log.e("WS", "Parsing Error, E.getMessage() = " + E.getMessage() + " for " + mOperations.get(mCurrCmd.mOperation));
				
				// A null response is not always a failure: a missing headshot update time counts
				// as okay, and missing invite or friend arrays count as empty.
				if (response == null) {
					if (mCurrCmd.mOperation == WebServiceCommand.GET_HEADSHOT_UPDATETIME)
						mbWsResult = WS_OKAY;
					else if (mCurrCmd.mOperation == WebServiceCommand.GET_INVITES_ARRAY || mCurrCmd.mOperation == WebServiceCommand.GET_ALL_FRIENDS_ARRAY)
						mbWsResult = WS_EMPTY;
					
					Log.i("WS", Thread.currentThread().getName() + "| response object is null");
				} else {
					Log.i("WS", Thread.currentThread().getName() + "| strResp = " + strResp);
				}
				
				Log.i("WS", Thread.currentThread().getName() + "| mbWsResult = " + mbWsResult);
			}
		}
	};
	
	public byte getWsResult()
	{
		return mbWsResult;
	}
	
	/**
	 * -1 until a header check has returned WS_OKAY.
	 */
	public static int getHeaderCheckResult()
	{
		return mCheckHeaderResult;
	}
    
    public int getNetworkStatus()
    {
    	return mNetworkStatus.intValue();
    }
    
    /**
     * Synchronized on the instance, so callers run it one at a time. It may first send the
     * one-time phone-info update and header check, both of which overwrite mCurrCmd, then loads
     * credentials for the range and finally makes cmd current or queues it. Queuing blocks the
     * caller until fetchQueuedCommand interrupts it.
     */
    public synchronized void setCommand(WebServiceCommand cmd)
    {
    	Log.d(TAG, "synchronized setCommand(cmd.mOperation=" + cmd.mOperation  + ") begin");
    	NaviKing context = (NaviKing) NaviKing.getInstance();
    	
		ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		boolean bHasInternet = connMgr.getActiveNetworkInfo() != null ? true : false;
		    	
    	if( !hasSentPhoneInfo && bHasInternet ) {
    		Log.i("WS", Thread.currentThread().getName() + "| update phone info");
    		// Checked once before the semaphore and again after, so threads that waited here do
    		// not send the update a second time.
    		smp_singleconnect.acquireUninterruptibly();

	    	if( !hasSentPhoneInfo && bHasInternet ) {
    	    	try {
					// Mode 0 is private mode; any missing key gives an empty credential.
					SharedPreferences preference = NaviKing.getInstance().getSharedPreferences("RegistrationData", 0);
		
					mUsername = preference.getString("wsUserName", "");
					mPassword = preference.getString("wsPassword", "");
					mHashkey = preference.getString("wsAuthKey", "");
			
		    		mCurrCmd = new WebServiceCommand(202);
		    		
		    		// Runs the update directly, bypassing syncStart, so header-check gating does
		    		// not apply to it.
		    		mStartRunnable.run();
		    		
		    		if (mCurrCmd.mOperation == 67) {
		            	Log.v("WS", "CAERMA_PLUS");
		            }
		    		
		    		String resp = mCurrCmd.getRespString();
		    		
		    		Log.i("WS", Thread.currentThread().getName() + "| update phone info resp = " + resp);
		    		
		    		// A null reply string throws here and is caught, which leaves the flag false
		    		// and retries the update on the next call.
		    		if( mbWsResult == WS_OKAY && resp.equals("true") )
		    			hasSentPhoneInfo = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	}

    		// Exceptions inside are caught, so the permit is returned on those paths.
    		smp_singleconnect.release();
    	}
		
    	// 依據服務編號設定mUserName、mPassword、mHashKey
		if (cmd.mOperation >= 21 && cmd.mOperation <= 200) {
							
			SharedPreferences preference = NaviKing.getInstance().getSharedPreferences("RegistrationData", 0);
			
			mUsername = preference.getString("wsUserName", "");
			mPassword = preference.getString("wsPassword", "");
			mHashkey = preference.getString("wsAuthKey", "");
			
			// Header Check
			if( !hasCheckedHeader && bHasInternet && 
					cmd.mOperation != 45 ) {
	    		smp_singleconnect.acquireUninterruptibly();
	    		
	    		if( !hasCheckedHeader && bHasInternet ) {
		    	    try {
				    	
		    	    	mCurrCmd = new WebServiceCommand(50);
		    	    	
		    			mStartRunnable.run();
		    			
		    			// Only a WS_OKAY reply records the result; a failure leaves the result at
		    			// its old value and the flag false, so the check is retried and commands
		    			// keep passing syncStart while the result is -1.
		    			if( mbWsResult == WS_OKAY ) {
		    				mCheckHeaderResult = mCurrCmd.getRespInt();
		    				Log.i("WS", Thread.currentThread().getName() + "| mCheckHeaderResult = " + mCheckHeaderResult);
		    				hasCheckedHeader = true;
		    			}
		    			
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
	    		}
	    		
	    		smp_singleconnect.release();
			}
		} else if (cmd.mOperation >= 1 && cmd.mOperation <= 18) {
        	// Friends credentials come from GotchaDataManager, and the hash key is derived from
        	// the user name by HashKey.
        	mUsername = GotchaDataManager.getUsername();
    		mPassword = GotchaDataManager.getPassword();
    		mHashkey = HashKey.GenerateHashDigest(mUsername);
        }
    	
		// Recorded so fetchQueuedCommand knows which thread to interrupt once this command becomes
		// current.
		cmd.mOwnerThread = Thread.currentThread();
		
		Log.i("WS", Thread.currentThread().getName() + "| setCommand: " + mOperations.get(cmd.mOperation));
		// Queues only while a call is in flight and fewer than CMD_COUNT_LIMIT commands are
		// waiting. In this branch cmd is not made current here; the waiting thread relies on
		// fetchQueuedCommand having set mCurrCmd before it interrupts the thread.
		if (mNetworkStatus.intValue() == NS_RUNNING && mCmdQueue.size() < CMD_COUNT_LIMIT) {
			mCmdQueue.add(cmd);
			Log.i(Thread.currentThread().getName() + "| WS", "Network status is running, add " + mOperations.get(cmd.mOperation) + "to mCmdQueue, size = " + mCmdQueue.size());
			Log.d(TAG, "synchronized(mCmdQueue) begin");
			try {
				synchronized (mCmdQueue) {
					// Waits on the queue's monitor while still holding this instance's lock, so
					// other setCommand calls stay blocked for the whole wait.
					mCmdQueue.wait();
				}
			} catch (InterruptedException e) {
				Log.i("WS", Thread.currentThread().getName() + "| Resume from waiting: " + mOperations.get(cmd.mOperation));
				// The woken thread now owns mCurrCmd, so the status goes back to RUNNING to make
				// later setCommand calls queue behind it.
				mNetworkStatus = (int) NS_RUNNING;
				e.printStackTrace();
			}
			Log.d(TAG, "synchronized(mCmdQueue) end");
		} else {
			// A full queue is dropped and this command is run directly instead.
			if (mCmdQueue.size() >= CMD_COUNT_LIMIT)
				mCmdQueue.clear();
			
			mCurrCmd = cmd;
		}
		
		Log.d(TAG, "synchronized setCommand(cmd.mOperation=" + cmd.mOperation  + ") end");
	}
	
	/**
	 * Replaces the runnable set by init.
	 */
	public void setCallback(Runnable callback)
	{
		mCallbackRunnable = callback;
	}
	
	/**
	 * Takes the oldest queued command (first in, first out), makes it current and only then
	 * interrupts its owner thread, so that thread wakes in setCommand with mCurrCmd already
	 * pointing at its command. Does nothing but log when the queue is empty.
	 */
	public void fetchQueuedCommand()
	{
		if (!mCmdQueue.isEmpty()) {
			WebServiceCommand queuedCmd = mCmdQueue.get(0);

			Log.i("WS", Thread.currentThread().getName() + "| mCmdQueue is not empty, first is " + mOperations.get(queuedCmd.mOperation));
			mCurrCmd = queuedCmd;
			mCmdQueue.remove(0);
			
			Log.i("WS", Thread.currentThread().getName() + "| QueuedThead.interrupt(), return queued thread...");
			mCurrCmd.mOwnerThread.interrupt();
		}

		Log.i("WS", Thread.currentThread().getName() + "| mCmdQueue size = " + mCmdQueue.size());
	}
}
