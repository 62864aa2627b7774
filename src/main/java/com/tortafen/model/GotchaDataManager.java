/*
 * Keeps the app's shared Gotcha state in static fields: the user's own FriendInfo, online and
 * offline friend lists, invites, credentials and the subscriber ID. It also provides read and
 * write helpers over several SharedPreferences files. init must run first, because every helper
 * opens its file through mCtx and most file names end with mIMSI, which gives each SIM its own
 * settings. initGotchaFromPreference then loads the stored credentials and rebuilds the friend
 * lists from the ';'-separated text that setGotchaListHistory saved. syncMyCurrPosToGotcha sends
 * the location engine's position to the web service.
 */
package com.tortafen.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tortafen.R;
import com.tortafen.jni.HashKey;
import com.tortafen.navi.LocationEngine;
import com.tortafen.utility.AuthManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

public class GotchaDataManager {

	/**
	 * Integer codes kept in preferences: ONLINE and OFFLINE for the login online status, TRUE and
	 * FALSE for the list-exists flag. ONLINE and TRUE share the value 1.
	 */
	public static final int OFFLINE = 2; //2;OFF
	public static final int ONLINE = 1; //1: ON
	public static final int FALSE = 0; //false
	public static final int TRUE = 1; //true
	public static final int NOT_INIT = -1; //not initialized...
	public static final int SAFECODE_MAX_LENGTH = 6;
	public static final int SAFECODE_MIN_LENGTH = 4;
	/**
	 * Sentinel default for several string reads, so callers compare against it instead of null;
	 * getStoredUsername uses "" instead.
	 */
	public static final String NULL_STRING = "***null***";
	
	/**
	 * Set by init, or by initGotchaFromPreference if still null; every preference helper
	 * dereferences it, so calling one before either throws NullPointerException.
	 */
	private static Context mCtx;
	/**
	 * Subscriber ID from the telephony service, or a fixed fallback when none is available;
	 * appended to file names and keys so data is kept per SIM.
	 */
	private static String mIMSI;
	/**
	 * Lookups search the offline list first, then the online list; the getters hand out these same
	 * list objects, so callers change shared state.
	 */
	private static ArrayList<FriendInfo> mOnlineFriendInfoArrary = new ArrayList<FriendInfo>();
	private static ArrayList<FriendInfo> mOfflineFriendInfoArrary = new ArrayList<FriendInfo>();
	private static ArrayList<Invite> mInviteArray = new ArrayList<Invite>();
	private static String mUsername = null;
	private static String mPassword = "";
	private static String mPhoneId = "";
	private static String mIMEI = "";
	/**
	 * Placeholder self entry until setMyInfo replaces it, for example with the entry restored from
	 * the saved list.
	 */
	private static FriendInfo mMyInfo = new FriendInfo("", (float) 2.50268000E7, (float) 1.21522300E8, (byte)0, 0, "foxconn");
	private static boolean mbFriendInfoInitialized = false;
	private static boolean mbFriendInfoUpdated = false;
	/**
	 * Friend entries as text; setGotchaListHistory writes them after the self entry.
	 */
	private static String[] mFriendInfoRawData;
	
	
	private static final String FIELD_LOGIN_RESULT = "loginresult";
	private static final String FIELD_LOGIN_KEEP_PASSWORD = "loginkeep_password";
	private static final String FIELD_LOGIN_OPEN_GPS = "loginopengps";
	private static final String FIELD_ONLINE_STATUS = "onlinestatus";
	private static final String FIELD_REGISTRATION_STAGE = "registrationstage";
	private static final String FIELD_GOTCHA_PRIVACY = "privacy";
	private static final String FIELD_STORED_PASSWORD = "storedpassword";
	private static final String FIELD_STORED_USERNAME = "storedusername";
	/**
	 * trimNum and checkUserId drop the first character of a 10-character ID, e.g. "0912345678"
	 * becomes "912345678".
	 */
	private static final int FIELD_PHONE_WITHOUT_ZERO= 9;
	private static final int FIELD_PHONE_WITH_ZERO = 10;
	/**
	 * Key parts for the file named by R.string.PREFS_NAME: safe codes use friendID + "-safecode",
	 * allow flags use friendID + "-isallow-" + subscriber ID, and the owner's own code is stored
	 * as a friend whose ID is "owner_" + subscriber ID.
	 */
	private static final String FIELD_OWNER = "owner_";
	private static final String FIELD_OWNER_SAFENET_STATE = "owner_safenet_state_";
	private static final String FIELD_ISALLOW = "-isallow-";
	private static final String FIELD_SAFECODE = "-safecode";
	
	/**
	 * Base name of the per-subscriber file holding the saved list under "data" and its exists flag
	 * under "IsExisted".
	 */
	private static final String PREF_GOTCHA_LIST = "GotchaList";
	
	/**
	 * Base name of the per-subscriber settings file: privacy, login options, registration stage
	 * and stored credentials.
	 */
	public static final String PREFS_GOTCHA_SETTINGS = "Gotcha_";
	public static final int GOTCHA_PRIVACY_AUTO = 0;
	public static final int GOTCHA_PRIVACY_MANUAL = 1;	
	public static final int REG_STAGE_UNREGISTERED = 0;
	public static final int REG_STAGE_WAIT_FOR_VERYFY_SMS = 1;
	public static final int REG_STAGE_RECEIVED_VERYFY_SMS = 2;
	public static final int REG_STAGE_REGISTERED = 3;
	
	public static boolean mHasEditSafenet = false;
	
	/**
	 * Must run before any preference helper. A null subscriber ID is replaced with a fixed value,
	 * so file names stay stable.
	 */
	public static void init(Context ctx)
	{
		Log.i("NaviKing", "GotchaData init()");
		mCtx = ctx;
		TelephonyManager telMgr = (TelephonyManager)mCtx.getSystemService(Context.TELEPHONY_SERVICE);
		mIMSI = telMgr.getSubscriberId();
		if(mIMSI == null){
			mIMSI = "0000000000";
		}
	}
	
	/**
	 * Loads the hardware ID, stored credentials and the cached friend list; a context already set
	 * by init is kept. The list is restored only when the exists flag is TRUE and
	 * mbFriendInfoInitialized is still false, so a second call adds no duplicate offline entries.
	 */
	public static void initGotchaFromPreference(Context ctx)
	{
		Log.i("NaviKing", "GotchaData iniGotchaFromPreference()");

		if (mCtx == null)
		{
			mCtx = ctx;
		}
		
	    mIMEI = AuthManager.GetHardwareId(mCtx);
		if (mIMEI != null)
		{
			// An all-zero hardware ID is swapped for a fixed value, and any other ID gets a
			// trailing "0"; a null ID stays null.
			if (mIMEI.compareTo("000000000000000") == 0)
			{
				mIMEI = "0120270076243550"; 
			}
			else
			{
				mIMEI += "0"; 
			}
		}
		
		// A missing username key yields "", while a missing password yields NULL_STRING.
		mUsername = getStoredUsername();
		mPassword = getStoredPassword();

		// The username becomes the phone ID only when it is non-empty and not the sentinel;
		// otherwise mPhoneId keeps its earlier value.
		if (mUsername.compareTo(NULL_STRING)!=0 && mUsername.length()>0)
		{
			mPhoneId	= mUsername;
		}	

		// Restore the cached friend list: first entry is the user, the rest are friends
		if (mbFriendInfoInitialized == false && getExistGotchaList() == TRUE)
		{
			// The trailing ';' written by setGotchaListHistory adds no empty last element, because
			// String.split drops trailing empty strings.
			String[] FriendInfoStringArray = getGotchaListHistory().split(";");
			
			FriendInfo myInfo = new FriendInfo(FriendInfoStringArray[0]);
			// Status 0 makes GetFriendNameByPhone use the offline list and makes
			// syncMyCurrPosToGotcha skip its upload, so every restored friend is kept offline.
			myInfo.setStatus((byte) 0);
			myInfo.setGroup(FriendInfo.Group.SELF);
			setMyInfo(myInfo);
				
			for (int i=1; i<FriendInfoStringArray.length; i++)
			{
				FriendInfo tmpInfo = new FriendInfo(FriendInfoStringArray[i]);
				tmpInfo.setStatus((byte) 0);
				mOfflineFriendInfoArrary.add(tmpInfo);
			}

			// Setting both flags blocks a second load and lets isFriendsInfoUpdated report the
			// restored list.
			mbFriendInfoInitialized = true;
			mbFriendInfoUpdated = true;			
		}
	}
	
	public static ArrayList<FriendInfo> getOnlineFriendInfoArray()
	{
		return mOnlineFriendInfoArrary;
	}
	
	public static ArrayList<FriendInfo> getOfflineFriendInfoArray()
	{
		return mOfflineFriendInfoArrary;
	}
	
	/**
	 * Exact ID match, offline list first; returns null on no match. The ID is not trimmed here,
	 * unlike in findFriendInfoByID.
	 */
	public static String getFriendNameByPhoneID(String phoneID)
	{
		for(FriendInfo fi : mOfflineFriendInfoArrary)
		{
			if(fi.getFriendID().equals(phoneID))
			{
				return fi.getNickName();
			}
		}
		
		for(FriendInfo fi : mOnlineFriendInfoArrary)
		{
			if(fi.getFriendID().equals(phoneID))				
			{
				return fi.getNickName();
			}
		}
		
		return null;
	}
	/* 依據電話號碼取出朋友暱稱 */
	public static String GetFriendNameByPhone(String Phone) {
		ArrayList<FriendInfo> FriendInfoArray;
		// Only one list is searched, chosen by the user's own status: 0 selects the offline list,
		// any other value the online list.
		if(GotchaDataManager.getMyInfo().getStatus() == 0)
		{
			FriendInfoArray = GotchaDataManager.getOfflineFriendInfoArray();
		} 
		else
		{
			FriendInfoArray = GotchaDataManager.getOnlineFriendInfoArray();
		}
			
			
		// IDs are compared as ints, so leading zeros don't matter: "0912345678" and "912345678"
		// both parse to 912345678 and give "nick(0912345678)". Both IDs must parse as an int or
		// NumberFormatException is thrown; returns "" when nothing matches.
		for (int i=0; i<FriendInfoArray.size(); i++) {		
			int Phone1 = Integer.parseInt(FriendInfoArray.get(i).getFriendID());
			int Phone2 = Integer.parseInt(Phone);
			if (Phone1 ==  Phone2) {
				return FriendInfoArray.get(i).getNickName() + "(" +  Phone + ")";
			}
		}
		return "";
	}
	
	public static boolean isGotchaFriendsExisted()
	{
		return (mOnlineFriendInfoArrary.size() + mOfflineFriendInfoArrary.size()) != 0;
	}
	
	public static boolean isFriendsInfoUpdated()
	{
		return mbFriendInfoUpdated;
	}
	
	public static void setFriendsInfoUpdated(boolean isUpdated)
	{
		mbFriendInfoUpdated = isUpdated;
	}
	
	public static boolean isFriendsInfoInitialized()
	{
		return mbFriendInfoInitialized;
	}
	
	public static void setFriendsInfoInitialized(boolean isInitialized)
	{
		mbFriendInfoInitialized = isInitialized;
	}
	
	/**
	 * The lists are emptied but mbFriendInfoInitialized stays set, so initGotchaFromPreference
	 * won't reload the cache unless setFriendsInfoInitialized(false) is called.
	 */
	public static void clearGotchaFriends()
	{
		mOnlineFriendInfoArrary.clear();
		mOfflineFriendInfoArrary.clear();
	}
	
	public static ArrayList<Invite> getInviteArray()
	{
		return mInviteArray;
	}
	
	public static String getIMEI()
	{
		return mIMEI;
	}
	
	public static String getPhoneID()
	{
		
		return mPhoneId;
	}
	
	public static void setPhoneId(String phoneId)
	{
		mPhoneId = phoneId;
	}
	
	public static FriendInfo getMyInfo()
	{
		return mMyInfo;
	}
	
	public static void setMyInfo(FriendInfo myInfo)
	{
		mMyInfo = myInfo;
		mMyInfo.setGroup(FriendInfo.Group.SELF);
	}
	
	/**
	 * Reads from preferences only while the field is null; after initGotchaFromPreference it holds
	 * the stored value, which may be "".
	 */
	public static String getUsername()
	{
		if(mUsername == null){
			mUsername = getStoredUsername();
		}
		return mUsername;
	}
	
	public static void setUsername(String username)
	{
		mUsername = username;
	}
	
	public static String getPassword()
	{
		return mPassword;
	}
	
	public static void setPassword(String password)
	{
		mPassword = password;
	}
	
	public static String[] getFriendInfoRawData()
	{
		return mFriendInfoRawData;
	}
	
	public static void setFriendInfoRawData(String[] friendInfoRawData)
	{
		mFriendInfoRawData = friendInfoRawData;
	}
	
	/**
	 * Returns NULL_STRING when no list has been saved.
	 */
	public static String getGotchaListHistory()
	{
		SharedPreferences sp = mCtx.getSharedPreferences(PREF_GOTCHA_LIST+mIMSI, Context.MODE_PRIVATE);
		return sp.getString("data", NULL_STRING);
	}

	/**
	 * Writes the self entry, then each raw friend string, each followed by ';'. For example, self
	 * "A" with raw {"B","C"} gives "A;B;C;". With no raw data only the self entry is saved.
	 */
	public static void setGotchaListHistory()
	{
		StringBuilder strBuilder = new StringBuilder();
		
		strBuilder.append(getMyInfo().getAttrsString()).append(";");
		
		if (mFriendInfoRawData != null)
		{
			for (int i=0; i<mFriendInfoRawData.length; i++)
			{
				strBuilder.append(mFriendInfoRawData[i]).append(";");
			}
		}
		
		String listAttrs = strBuilder.toString();
		
		SharedPreferences.Editor editor = mCtx.getSharedPreferences(PREF_GOTCHA_LIST+mIMSI, Context.MODE_PRIVATE).edit();
		editor.putString("data", listAttrs);
		editor.commit();
		
		// The data commit comes first, so a TRUE flag means the text has already been written for
		// initGotchaFromPreference to parse.
		setExistGotchaList(TRUE);
	}
	
	public static void setExistGotchaList(int existGotchaList)
	{
		SharedPreferences.Editor editor = mCtx.getSharedPreferences(PREF_GOTCHA_LIST+mIMSI, Context.MODE_PRIVATE).edit();
		editor.putInt("IsExisted", existGotchaList);
		editor.commit();
	}
	
	public static int getExistGotchaList()
	{
		SharedPreferences sp = mCtx.getSharedPreferences(PREF_GOTCHA_LIST+mIMSI, Context.MODE_PRIVATE);
		return sp.getInt("IsExisted", FALSE);
	}
	
	/**
	 * Deletes the preference XML file by path instead of clearing it through an editor; returns
	 * false if the file can't be deleted.
	 */
	public static boolean removeLocalHeadshot(String phoneID)
	{
		File pref = new File("data/data/com.tortafen/shared_prefs/headshot_"+phoneID+".xml");
		boolean bRes = false;
		if(pref != null) {
			bRes = pref.delete();
		}
		return bRes;
	}
	
	public static byte[] getLocalHeadshot(String phoneID)
	{
		SharedPreferences sp = mCtx.getSharedPreferences("headshot_"+phoneID, Context.MODE_PRIVATE);
		
		// No stored image yields null.
		if (sp == null || sp.getString("data", NULL_STRING).compareTo(NULL_STRING)==0)
			return null;
		
		// The image is stored as text with one ISO-8859-1 char per byte, so every byte comes back
		// unchanged.
		return sp.getString("data", NULL_STRING).getBytes(StandardCharsets.ISO_8859_1);
	}
	
	public static void setLocalHeadshot(String phoneID, byte[] data)
	{
		SharedPreferences.Editor editor = mCtx.getSharedPreferences("headshot_"+phoneID, Context.MODE_PRIVATE).edit();
		// Pairs with getLocalHeadshot: byte 0xFF is stored as char U+00FF and read back as 0xFF.
		editor.putString("data", new String(data, StandardCharsets.ISO_8859_1));
		editor.commit();
	}
	
	/**
	 * Returns 0 when no time has been saved; -1 comes back only if getSharedPreferences returns
	 * null.
	 */
	public static long getLocalHeadshotUpdateTime(String phoneID)
	{
		SharedPreferences sp = mCtx.getSharedPreferences("headshot_"+phoneID, Context.MODE_PRIVATE);
		
		if (sp != null)
			return sp.getLong("time", 0);
		else
			return -1;
	}
	
	public static void setLocalHeadshotUpdateTime(String phoneID, long time)
	{
		SharedPreferences.Editor editor = mCtx.getSharedPreferences("headshot_"+phoneID, Context.MODE_PRIVATE).edit();
		editor.putLong("time", time);
		editor.commit();
	}
	
	/**
	 * With no saved value the result is GOTCHA_PRIVACY_AUTO, which lets syncMyCurrPosToGotcha
	 * upload the position.
	 */
	public static int getGotchaPrivacy()
	{
		SharedPreferences sp = mCtx.getSharedPreferences(PREFS_GOTCHA_SETTINGS+mIMSI, Context.MODE_PRIVATE);
		
		if (sp != null)
			return sp.getInt(FIELD_GOTCHA_PRIVACY, GOTCHA_PRIVACY_AUTO);
		else
			return -1;
	}
	
	public static void setGotchaPrivacy(int privacy)
	{
		SharedPreferences.Editor editor = mCtx.getSharedPreferences(PREFS_GOTCHA_SETTINGS+mIMSI, Context.MODE_PRIVATE).edit();
		editor.putInt(FIELD_GOTCHA_PRIVACY, privacy);
		editor.commit();
	}
	
	public static int getLastLoginResult()
	{
		SharedPreferences sp = mCtx.getSharedPreferences(PREFS_GOTCHA_SETTINGS+mIMSI, Context.MODE_PRIVATE);
		
		if (sp != null)
			return sp.getInt(FIELD_LOGIN_RESULT, 0);
		else
			return -1;
	}

	public static void setLoginResult(int result)
	{
		SharedPreferences.Editor editor = mCtx.getSharedPreferences(PREFS_GOTCHA_SETTINGS+mIMSI, Context.MODE_PRIVATE).edit();
		editor.putInt(FIELD_LOGIN_RESULT, result);
		editor.commit();
	}
	
	public static void setLoginKeepPassword(int keepPassword)
	{
		SharedPreferences.Editor editor = mCtx.getSharedPreferences(PREFS_GOTCHA_SETTINGS+mIMSI, Context.MODE_PRIVATE).edit();
		editor.putInt(FIELD_LOGIN_KEEP_PASSWORD, keepPassword);
		editor.commit();
	}
	
	public static int getLoginKeepPassword()
	{
		SharedPreferences sp = mCtx.getSharedPreferences(PREFS_GOTCHA_SETTINGS+mIMSI, Context.MODE_PRIVATE);
		return sp.getInt(FIELD_LOGIN_KEEP_PASSWORD, 0);
	}
	
	public static void setLoginOpenGPS(int openGps)
	{
		SharedPreferences.Editor editor = mCtx.getSharedPreferences(PREFS_GOTCHA_SETTINGS+mIMSI, Context.MODE_PRIVATE).edit();
		editor.putInt(FIELD_LOGIN_OPEN_GPS, openGps);
		editor.commit();
	}
	
	public static int getLoginOpenGPS()
	{
		SharedPreferences sp = mCtx.getSharedPreferences(PREFS_GOTCHA_SETTINGS+mIMSI, Context.MODE_PRIVATE);
		return sp.getInt(FIELD_LOGIN_OPEN_GPS, 0);
	}
	
	public static void setLoginOnlineStatus(int onlineStatus)
	{
		SharedPreferences.Editor editor = mCtx.getSharedPreferences(PREFS_GOTCHA_SETTINGS+mIMSI, Context.MODE_PRIVATE).edit();
		editor.putInt(FIELD_ONLINE_STATUS, onlineStatus);
		editor.commit();
	}
	
	/**
	 * Defaults to ONLINE when nothing has been saved.
	 */
	public static int getLoginOnlineStatus()
	{
		SharedPreferences sp = mCtx.getSharedPreferences(PREFS_GOTCHA_SETTINGS+mIMSI, Context.MODE_PRIVATE);
		return sp.getInt(FIELD_ONLINE_STATUS, ONLINE);
	}	
	
	public static void setRegistrationStage(int stage)
	{
		SharedPreferences.Editor editor = mCtx.getSharedPreferences(PREFS_GOTCHA_SETTINGS+mIMSI, Context.MODE_PRIVATE).edit();
		editor.putInt(FIELD_REGISTRATION_STAGE, stage);
		editor.commit();
	}
	
	/**
	 * Writes through an editor supplied by the caller and commits it, so the editor decides which
	 * file is written and any other edits pending in it are committed too.
	 */
	public static void setRegistrationStage(SharedPreferences.Editor editor, int stage)
	{
		editor.putInt(FIELD_REGISTRATION_STAGE, stage);
		editor.commit();
	}
	
	public static int getRegistrationStage()
	{
		SharedPreferences sp = mCtx.getSharedPreferences(PREFS_GOTCHA_SETTINGS+mIMSI, Context.MODE_PRIVATE);
		return sp.getInt(FIELD_REGISTRATION_STAGE, REG_STAGE_UNREGISTERED);
	}
	
	/**
	 * Reads through the given context instead of mCtx, but the file name still ends with mIMSI, so
	 * it matches the other settings only after init has run.
	 */
	public static int getRegistrationStage(Context _context)
	{
		SharedPreferences sp = _context.getSharedPreferences(PREFS_GOTCHA_SETTINGS+mIMSI, Context.MODE_PRIVATE);
		return sp.getInt(FIELD_REGISTRATION_STAGE, REG_STAGE_UNREGISTERED);
	}
	
	public static void setStoredPassword(String password)
	{
		SharedPreferences.Editor editor = mCtx.getSharedPreferences(PREFS_GOTCHA_SETTINGS+mIMSI, Context.MODE_PRIVATE).edit();
		editor.putString(FIELD_STORED_PASSWORD, password);
		editor.commit();
	}

	/**
	 * Defaults to NULL_STRING, unlike the "" returned by getStoredUsername.
	 */
	public static String getStoredPassword()
	{
		SharedPreferences sp = mCtx.getSharedPreferences(PREFS_GOTCHA_SETTINGS+mIMSI, Context.MODE_PRIVATE);
		return sp.getString(FIELD_STORED_PASSWORD, NULL_STRING);
	}
	
	public static void setStoredUsername(String username)
	{
		SharedPreferences.Editor editor = mCtx.getSharedPreferences(PREFS_GOTCHA_SETTINGS+mIMSI, Context.MODE_PRIVATE).edit();
		editor.putString(FIELD_STORED_USERNAME, username);
		editor.commit();
	}
	
	public static void setStoredUsername(SharedPreferences.Editor editor, String username)
	{
		editor.putString(FIELD_STORED_USERNAME, username);
		editor.commit();
	}

	public static String getStoredUsername()
	{
		SharedPreferences sp = mCtx.getSharedPreferences(PREFS_GOTCHA_SETTINGS+mIMSI, Context.MODE_PRIVATE);
		return sp.getString(FIELD_STORED_USERNAME, "");
	}
	
	/**
	 * Safe-code keys hold only the friend ID and no subscriber ID, unlike allow-flag keys.
	 */
	public static void setFriendSafeCode(String friendID, String friendSafeCode)
	{
		String PREFS_NAME = mCtx.getString(R.string.PREFS_NAME);
		SharedPreferences settings = mCtx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().putString(friendID + FIELD_SAFECODE, friendSafeCode).commit();
		
	}
	/**
	 * Returns null when no code is stored; checkFriendSafeCode and isSecurityPWDCorrect depend on
	 * that.
	 */
	public static String getFriendSafeCode(String friendID)
	{
		String PREFS_NAME = mCtx.getString(R.string.PREFS_NAME);
		SharedPreferences settings = mCtx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString(friendID + FIELD_SAFECODE, null);
		
	}
	
	/**
	 * The flag is saved first, then copied to the in-memory FriendInfo found by
	 * findFriendInfoByID, which trims 10-character IDs. If no friend matches, only the stored flag
	 * changes and an error is logged.
	 */
	public static void setAllowFriend(String friendID, boolean isAllow){
		String PREFS_NAME = mCtx.getString(R.string.PREFS_NAME);
		SharedPreferences settings = mCtx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().putBoolean(friendID+FIELD_ISALLOW+mIMSI, isAllow).commit();
		FriendInfo mFI = findFriendInfoByID(friendID);
		Log.e("FriendInfo",friendID+"is setting to allow:"+isAllow);
		
		if(mFI==null)
		{
			Log.e("FriendInfo",friendID+":ERROR");
		}
		else
			mFI.setIsAllow(isAllow);
	}
	
	public static Boolean getAllowFriend(String friendID){
		String PREFS_NAME = mCtx.getString(R.string.PREFS_NAME);
		SharedPreferences settings = mCtx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Defaults to false; the subscriber ID in the key keeps the flags per SIM.
		return settings.getBoolean(friendID+FIELD_ISALLOW+mIMSI, false);
	}
	
	/**
	 * Uploads only when both coordinates are nonzero, privacy is auto and the user's status isn't
	 * 0. Degrees are stored as floats times 1e6, so 24.5 becomes 24500000.
	 */
	public static void syncMyCurrPosToGotcha(boolean bRunOnAnotherThread)
	{
		if (LocationEngine.currPos.Lat != 0.0 && LocationEngine.currPos.Lon != 0.0 && 
			getGotchaPrivacy() == GOTCHA_PRIVACY_AUTO && getMyInfo().getStatus() != 0)
		{
			GotchaDataManager.getMyInfo().setLat((float) LocationEngine.currPos.Lat*1e6f);
			GotchaDataManager.getMyInfo().setLon((float) LocationEngine.currPos.Lon*1e6f);

			Thread thread = new Thread(new Runnable(){

				public void run() {

					GeoBotWSClient client = new GeoBotWSClient();
					// The float microdegree values are truncated to int for the request; a result
					// other than 1 is logged and not retried.
					WebServiceCommand cmd3 = new WebServiceCommand(16, 
																   (int)GotchaDataManager.getMyInfo().getLat(),
																   (int)GotchaDataManager.getMyInfo().getLon());
					client.setCommand(cmd3);
					
					if (client.syncStart() != 1)
					{
						Log.i("WsTimer", "SET_LOCATION: failed");
					}
				}
			}, "syncMyCurrPosToGotcha");
			
			// With false, run() executes the request on the caller's thread and blocks until the
			// web call returns.
			if (bRunOnAnotherThread)
				thread.start();
			else
				thread.run();
		}
	}
	
	/**
	 * A non-null ID is required; a 10-character ID is cut to its last 9 characters before the
	 * offline and then online lists are searched. Returns null when no friend matches.
	 */
	public static FriendInfo findFriendInfoByID(String friendID)
	{
		String s = GotchaDataManager.trimNum(friendID);
		for (FriendInfo fi : mOfflineFriendInfoArrary)
		{
			if (fi.getFriendID().equals(s))
			{
				return fi;
			}
		}
		
		for (FriendInfo fi : mOnlineFriendInfoArrary)
		{
			if (fi.getFriendID().equals(s))
			{
				return fi;
			}
		}
		return null;
	}
	
	public static boolean checkFriendSafeCode(String mFriendID){
		if(GotchaDataManager.getFriendSafeCode(mFriendID)==null){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Reloads each friend's in-memory allow flag from preferences, with one read per friend.
	 */
	public static void updateSafecodeList(){
		for(FriendInfo mFriendInfo:mOfflineFriendInfoArrary){
			String mFriendID = mFriendInfo.getFriendID();
			mFriendInfo.setIsAllow(getAllowFriend(mFriendID));
		}
		for(FriendInfo mFriendInfo:mOnlineFriendInfoArrary){
			mFriendInfo.setIsAllow(getAllowFriend(mFriendInfo.getFriendID()));
		}
	}
	
	public static void clearOwnerSafeCode(){
		// A null value removes the key, so getOwnerSafeCode then returns null; the safenet state
		// is turned off with it.
		setFriendSafeCode(FIELD_OWNER+ mIMSI,null);
		setOwnerSafeNetStatus(false);
	}
	
	public static String getOwnerSafeCode(){
		return getFriendSafeCode(FIELD_OWNER+ mIMSI);
	}
	
	public static void setOwnerSafeCode(String safe_code){
		setFriendSafeCode(FIELD_OWNER+ mIMSI, safe_code);
	}
	
	public static void setOwnerSafeNetStatus(boolean SAFENET_STATUS){
		String PREFS_NAME = mCtx.getString(R.string.PREFS_NAME);
		SharedPreferences settings = mCtx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().putBoolean(FIELD_OWNER_SAFENET_STATE+ mIMSI, SAFENET_STATUS).commit();
	}
	
	public static boolean getOwnerSafeNetStatus(){
		String PREFS_NAME = mCtx.getString(R.string.PREFS_NAME);
		SharedPreferences settings = mCtx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(FIELD_OWNER_SAFENET_STATE+ mIMSI, false);
	}
	
	/**
	 * Each loop stops at its first allowed friend, so allowNumber ends at 0, 1 or 2; only zero
	 * versus nonzero matters.
	 */
	public static boolean hasAnyAllowlist(){
		int allowNumber=0;
		for(FriendInfo mFriendInfo:mOfflineFriendInfoArrary){
			if(getAllowFriend(mFriendInfo.getFriendID())==true){
				allowNumber++;
				break;
			}
		}
		for(FriendInfo mFriendInfo:mOnlineFriendInfoArrary){
			if(getAllowFriend(mFriendInfo.getFriendID())==true){
				allowNumber++;
				break;
			}
		}
		if(allowNumber==0){
			return false;
		}
		return true;
	}
	
	public static boolean hasAnyGotchaFriend(){
		int memberNumber=0;
		memberNumber+=mOfflineFriendInfoArrary.size();
		memberNumber+=mOnlineFriendInfoArrary.size();
		if(memberNumber==0){
			return false;
		}
		return true;
	}
	
	/**
	 * A non-null argument is required; only exactly 10 characters are trimmed, so a 9-character or
	 * 11-character ID comes back unchanged.
	 */
	public static String trimNum(String strPhone) {
		if (strPhone.length() == FIELD_PHONE_WITH_ZERO) 
		{
			return strPhone.substring(1, FIELD_PHONE_WITH_ZERO);
		} else {
			return strPhone;
		}
	}
	
	/**
	 * Same rule as trimNum.
	 */
	public static String checkUserId(String phoneId) {
		if (phoneId.length() == FIELD_PHONE_WITH_ZERO) 
		{
			return phoneId.substring(1, FIELD_PHONE_WITH_ZERO);
		} else {
			return phoneId;
		}
	}
	
	public static String getIMSI(){
		return mIMSI;
	}
	
	public static boolean hasEnterEditSafeNet(){
		return mHasEditSafenet;
	}
	
	public static void setHasEditSafenet(){
		mHasEditSafenet = true;
	}
	
	public static void setInitEditeSafenet(){
		mHasEditSafenet = false;
	}
	
	/**
	 * Compares the received value with the digest that HashKey.GenerateHashDigest returns for the
	 * stored owner code, so callers must pass that digest, not the plain code. The result is false
	 * when either value is null, and the match is exact and case-sensitive.
	 */
	public static boolean isSecurityPWDCorrect(String smsPWD){
		boolean result = false;
		String ownerSPWD;
		if(smsPWD != null){
			String _ownerSPWD = getOwnerSafeCode();
			if(_ownerSPWD != null){
				ownerSPWD = HashKey.GenerateHashDigest(_ownerSPWD);
				if(ownerSPWD.equals(smsPWD)){
					result = true;
				}
			}
		}
		return result;
	}
}
