/*
 * Works out which licensed edition of the app is running, whether navigation, ads and voice
 * navigation are allowed, what hardware ID identifies the device, and whether its registration
 * codes verify, and runs the online entitlement checks shown before navigation starts.
 * checkVersion maps a code from the native HashKey library onto the VER_* constants and onto
 * static flags that most public checkers refresh and then read. doAuthentication later sets or
 * clears bRegister and bNaviPass, and checkVersion keeps bRegister for the normal edition.
 * Registration codes and the cached WiFi MAC live in the private RegistrationData preferences. The
 * navigation checks run a web-service call in the background through UIInternetConnecting and hand
 * its status to a UI runnable through static fields. That runnable then sets up a UIMessage dialog
 * whose buttons navigate, retry, quit or open a purchase page.
 */
package com.tortafen.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.HashKey;
import com.tortafen.model.PurchaseData;
import com.tortafen.n5.utility.CarHashCode;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.register.UIRegisterRemind;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AuthManager
{
	/**
	 * Log tag used by the Log calls in this class.
	 */
	public static final String TAG = "SettingHeader";
	
	/**
	 * VER_* values are what checkVersion stores in current_version and what CheckVersion compares
	 * against.
	 */
	public static final int VER_NORMAL  = 0;
	public static final int VER_HAMIAPPS_STD = 2; // 中華 STD
	public static final int VER_HAMIAPPS_PRO = 3; // 中華 PRO
	
	public static final int VER_MARKET_STD = 5;
	public static final int VER_MARKET_PRO = 6;
	
	public static final int VER_MIO_PAD = 8;
	public static final int VER_TWN_STD = 9;
	public static final int VER_TWN_PRO = 10;
	public static final int VER_SAMSUNG_PRO = 11;
	public static final int VER_XIAO_MI = 13;
	
	/**
	 * Modes for SettingHeader, each selecting which credentials it writes to the preferences.
	 */
	public static final int HEADER_DEMO    = 0;
	public static final int HEADER_NORMAL  = 1;
	public static final int HEADER_NORMAL2 = 2;
	
	/**
	 * Each is a multiple of ten, the shape of base value CheckTargetVersion expects; it matches a
	 * version field from the base up to the base plus nine.
	 */
	public static final int MIO_PAD_VERION        = 100;
	public static final int TRYWIN_PAD_VERION     = 110;
	public static final int SAMSUNG_PRO_VERION    = 120;
	public static final int XIAO_MI_VERSION       = 130;
	public static final int SAMSUNG_VR_VERION     = 90;
	public static final int ASUS_EVP_VERION       = 210;
	public static final int ASUS_F1_VERION        = 220;
	public static final int CHT_ITS_VERION        = 200;
	public static final int PND_NO_VR_VERSION     = 300; // PND version no Voice Recognition
	public static final int DCBP_ADENOVO_VERION   = 330;
	public static final int BOLYMIN_VERION        = 340;
	public static final int PIG_BEAR_VERION       = 320;
	public static final int STB_VERION            = 350;
	public static final int TEAM_POWER_VERION     = 360;
	public static final int OBU_STD_VERION        = 370;
	public static final int JOIN_LINK_VERION      = 380;
	public static final int E_LEAD_VERION         = 390; // e Lead Version
	public static final int NECVOX_VERION         = 400;
	public static final int HYUNDAI_VERION        = 410;
	public static final int ZENDA_VERION          = 440;
	public static final int AUTONET_STD_VERION    = 420;
	public static final int FREEWAY_VERION        = 430;
	public static final int SOAENIM_VERION        = 450;
	public static final int PEUGEOT_VERSION       = 460;
	public static final int JHYTS_VERSION         = 550;
	public static final int JP_VERSION            = 560;
	public static final int JHY_VERSION           = 580;

	
	/**
	 * Edition flags shared by all callers; checkVersion sets them per edition, and
	 * doAuthentication overwrites bRegister and bNaviPass with the result of the last registration
	 * check.
	 */
	private static boolean bRegister = false;
	private static boolean bNaviPass = false;
	private static boolean bShowAd   = false;
	private static boolean bPNDVersion = false;
	
	/**
	 * Written by the background runnables with the web-service status and response, then read by
	 * the matching post-execution runnable; a status of 1 is the only one whose response is used.
	 */
	private static byte bWsResult;
	private static String strWsStringResult;
	
	/**
	 * Exact version-name length that isNormalVersion treats as the normal edition.
	 */
	static int LENGTH_STRANDARD = 9;
	static int LENGTH_HAMI_STD  = 10; 
	public static final int NECVOX_SUBVERION_CARSERVICE = 1;
	
	/**
	 * Sentinels that stand in for a day count: -9999, -9998 and -10000, far below any real number
	 * of remaining days.
	 */
	public static final int HAMI_NULL_DATA = -9999;
	public static final int HAMI_NEED_UPDADE = -9999 + 1;
	public static final int HAMI_FORMAT_ERROR = -9999 - 1;
	
	/**
	 * current_version stays -1 and current_name null until checkVersion first sees a recognised
	 * code; currentVer caches the version name for CheckTargetVersion.
	 */
	private static int current_version  = -1;
	private static String current_name  = null;
	private static String currentVer  = null;
	
	/**
	 * Reads the edition code from the native library, maps it to a VER_* constant and resets that
	 * edition's flags on every call. When the native library cannot be linked the code stays 0, so
	 * the normal-edition path runs. An unrecognised code changes nothing, so the result is
	 * whatever the previous call stored, or -1 if none did.
	 */
	private static int checkVersion()
	{
		int HashKeyValue = 0;
		try
		{
			HashKeyValue = HashKey.IsSoftPlaza();
		}
		catch (UnsatisfiedLinkError _error)
		{
			_error.printStackTrace();
		}

		switch (HashKeyValue)
		{
			// Normal edition: ads on and navigation locked unless a debug switch, the time-limited
			// demo build or an earlier successful doAuthentication left bRegister true; bRegister
			// is never reset here, so registration survives repeated calls.
			case 0:
				current_version = VER_NORMAL;
				current_name    = "";
				
				bNaviPass       = false;
				bShowAd         = true;
				
				if(DebugHelper.checkRegisterOpen())
					bRegister = true;
				
				if(DeviceHelper.IsTimeLimitedDemo_Release())
				{// Demo 要能Navi
					bRegister = true;
				}

				// 若有Register, 一定不會有広告
				if (bRegister == true)
				{
					bNaviPass = true;
					bShowAd   = false;
				}
				
			break;
			case 1:
				//HamiApps PRO
				current_version = VER_HAMIAPPS_PRO;
				current_name    = "CHT HamiApps PRO";
				bNaviPass       = true;
				bShowAd         = false;
				break;

			case 2:
				// HamiApps STD
				current_version = VER_HAMIAPPS_STD;
				current_name    = "CHT HamiApps STD";
				bNaviPass       = true;
				bShowAd         = false;
			break;
				
			case 6:
				//MioPad
				current_version = VER_MIO_PAD;
				current_name    = "MIO PAD";
				bNaviPass       = true;
				bShowAd         = false;
				bPNDVersion		= true;
				break;
				
			case 7:
				//TWNSTD
				current_version = VER_TWN_STD;
				current_name    = "TWN STD";
				bNaviPass       = false;
				bShowAd         = true;
				break;
				
			case 8:
				//TWNPRO
				current_version = VER_TWN_PRO;
				current_name    = "TWN PRO";
				bNaviPass       = true;
				bShowAd         = false;
				break;
				
			case 10:
				//MARKET STD
				current_name    = "MARKET STD";
				current_version = VER_MARKET_STD;
				bNaviPass       = false;
				bShowAd         = true;
			break;
			
			case 11:
				//MARKET PRO
				current_version = VER_MARKET_PRO;
				current_name    = "MARKET PRO";
				bNaviPass       = true;
				bShowAd         = false;
			break;
			
			// This edition is marked registered outright, while the other paid editions only
			// unlock navigation and turn ads off.
			case 12:
				//SAMSUNG PRO
				current_version = VER_SAMSUNG_PRO;
				current_name    = "SAMSUNG PRO";
				bNaviPass       = true;
				bShowAd         = false;
				bRegister       = true;
			break;
			
			case 13:
				current_version = VER_XIAO_MI;
				current_name    = "XiaoMi";
				bNaviPass       = true;
				bShowAd         = false;
			break;
			
			default:
				break;
		}

		return current_version;
	}

	public static int GetVersion()	{
		return checkVersion();
	}
	/**
	 * Returns the name stored by the last checkVersion run without re-evaluating, so it is null
	 * before GetVersion or another checker has been called.
	 */
	public static String GetVersionName() {
		return current_name;
	}
	
	public static boolean CheckVersion(int check_version) {
		int version = checkVersion();
		return (version == check_version);
	}

	/**
	 * Normal edition means an app version name exactly LENGTH_STRANDARD (9) characters long, or a
	 * match on either DeviceHelper edition check.
	 */
	public static boolean isNormalVersion(Context context)
	{
		return (NaviKing.getAppVersionName(context).length() == LENGTH_STRANDARD || DeviceHelper.IsChtITSVersion(context) || DeviceHelper.IsWifi_OBU_PND_VersionSet(context)) ? true:false;
	}
	
	/**
	 * Premium here means the VER_HAMIAPPS_STD edition; the context is not used.
	 */
	public static boolean isHamiPremiumVersion(Context context) {
		return CheckVersion(VER_HAMIAPPS_STD);	
	}

	/**
	 * Refreshes the flags first, so the answer reflects both the edition and the outcome of the
	 * last doAuthentication.
	 */
	public static boolean CheckNavigation()	{
		checkVersion();
		return bNaviPass;
	}

	public static boolean CheckShowAdOn() {
		checkVersion();
		return bShowAd;
	}
	
	/**
	 * Voice navigation is granted outright on the listed device editions; VER_HAMIAPPS_STD and the
	 * XiaoMi edition get false; every other edition depends on the first stored purchase record
	 * passing PurchaseManager.checkPurchaseItem.
	 */
	public static boolean CheckVoiceNavi(Activity activity) {
		
		boolean result = false;
		
		if( ( DeviceHelper.IsTrywinVersion(activity) && DeviceHelper.IsTryWinA777_Device(activity) )
		
			||
			
			DeviceHelper.IsSamsungVersion(activity)
			
		)
			result = true;
		else if(!isHamiPremiumVersion(activity) && !DeviceHelper.IsXiaoMiVersion(activity))
		{
			PurchaseData _purchaseDatas = null;
			
			try 
			{
				// A null purchase list surfaces as a NullPointerException here and is reported as
				// no voice navigation.
				_purchaseDatas = PurchaseManager.getPurchaseDatas(activity).get(0);
			} 
			catch (NullPointerException npe)
			{
				npe.toString();
				return result;
			}
			
			result = _purchaseDatas == null ? false : PurchaseManager.checkPurchaseItem(activity, _purchaseDatas);
		}
		
		return result;
	}

	public static boolean CheckNormalVersionRegister(Context context) {
		checkVersion();
		return bRegister;
	}

	/**
	 * Returns true for any context; the real registration state comes from
	 * CheckNormalVersionRegister.
	 */
	public static boolean CheckRegister(Context context) {
		return true;
	}
	
	/**
	 * Writes the web-service credentials (wsUserName, wsPassword, wsAuthKey) and the registered
	 * flag into RegistrationData for the chosen header mode.
	 */
	public static void SettingHeader(Context context,String strIMEI,int MODE_HEADER)
	{
		SharedPreferences regPref = context.getSharedPreferences("RegistrationData", Context.MODE_PRIVATE);
		
		switch(MODE_HEADER)
		{
			// Demo header: marked unregistered, the app version name serves as password and a
			// native digest of the ID as the key.
			case AuthManager.HEADER_DEMO:
				regPref.edit()
					.putBoolean("NaviKingIsRegistered", false)
					.putString("wsUserName", strIMEI)
					.putString("wsPassword", NaviKing.getAppVersionName(context))
					.putString("wsAuthKey", HashKey.GenerateHashDigest(strIMEI))
					.commit();
			break;
				
			case AuthManager.HEADER_NORMAL:
				// Both codes come fresh from the native library; the verify number is derived from
				// the ID and the active code.
				String strAuthNumber  = HashKey.GetActiveCode();
				String strVerifyNumber= HashKey.GetAuthKey(strIMEI, strAuthNumber);
				
				regPref.edit()
					.putBoolean("NaviKingIsRegistered", true)
					.putString("wsUserName", strIMEI)
					.putString("wsPassword", strVerifyNumber)
					.putString("wsAuthKey", strAuthNumber)
					.commit();
			break;
				
			case AuthManager.HEADER_NORMAL2:
				
				// Reuses the codes doAuthentication(Context) saved after a verified register.txt,
				// so this mode needs that to have happened; missing keys yield empty strings.
				strAuthNumber  = regPref.getString("strAuthNumber", "");
				strVerifyNumber= regPref.getString("strVerifyNumber", "");
				
				regPref.edit()
				.putBoolean("NaviKingIsRegistered", true)
				.putString("wsUserName", strIMEI)
				.putString("wsPassword", strVerifyNumber)
				.putString("wsAuthKey", strAuthNumber)
				.commit();
			break;
		}
	}

	/**
	 * Checks registration with the codes saved in RegistrationData, falling back to register.txt
	 * in the user data folder when any saved value is empty, and saves the file's codes only once
	 * they verify.
	 */
	public static boolean doAuthentication(Context context)
	{
		boolean bAuth = false;
		boolean bIsCheckFromFile = false;
		
		if (DeviceHelper.IsTimeLimitedDemo_Release()) {
			bAuth = true;
		} else {
			SharedPreferences regPref = context.getSharedPreferences("RegistrationData", Context.MODE_PRIVATE);
			
			// The strIMEI key holds an ID saved by an earlier file registration; without it the
			// current hardware ID is computed, which may also read and cache the WiFi MAC.
			String strIMEI = regPref.getString("strIMEI", AuthManager.GetHardwareId(context));
			String strAuthSerial = "";
			String strAuthNumber = regPref.getString("strAuthNumber", "");
			String strVerifyNumber = regPref.getString("strVerifyNumber", "");
			// Records whether an auth number was ever saved; the four-argument overload will not
			// verify without it unless the file check below succeeds.
			boolean bPrefValue = regPref.contains("strAuthNumber");
			
			if (strIMEI.equals("") || strAuthNumber.equals("") || strVerifyNumber.equals(""))
			{
				// register.txt holds the serial on its first line and the auth number on its
				// second; both lines must be present before the active code is checked.
				String fileName = DataDirectoryHelper.GetNaviKingUserDataPath()+"register.txt";
				File file = new File (fileName);
				if (file.exists())
				{
					try {
						BufferedReader br = new BufferedReader(new FileReader(file));
				        String line = br.readLine();
				        if(line != null)
				        {
				        	strAuthSerial = line;
				        	line = br.readLine();
				        	if(line != null)
				        	{
				        		strAuthNumber = line;
				        		// The check receives the ID without its last four characters and
				        		// the first four characters of the auth number, so both strings
				        		// must be at least four characters long here.
				        		if ( CarHashCode.checkCarNaviActiveCode(strAuthSerial /*code*/, strIMEI.substring(0, strIMEI.length()-4) /*hwid*/, strAuthNumber.substring(0, 4), "2" /*creater*/, strAuthNumber /*activeCode*/) )
				        		{
				        			// Only a file code that passes the active-code check gets a
				        			// derived verify number and counts as a saved value.
				        			strVerifyNumber = HashKey.GetAuthKey(strIMEI, strAuthNumber);
				        			bPrefValue = true;
				        			bIsCheckFromFile = true;
				        		}
				        	}
				        }
				        br.close();
					} catch (IOException e) {
					}
				}
			}
			
			// Verification runs before anything from the file is saved, so an unverified file
			// never overwrites the stored codes.
			bAuth = doAuthentication(strIMEI, strAuthNumber, strVerifyNumber, bPrefValue);
			
			if (bIsCheckFromFile == true)
			{
				//Register值寫入, 此步驟必須在doAuthentication之後
				if (bAuth == true)
				{
					// Saving the file values lets later calls, and SettingHeader's HEADER_NORMAL2
					// mode, use them without reading the file.
					regPref.edit()
						.putString("strIMEI", strIMEI)
						.putString("strAuthSerial", strAuthSerial)
						.putString("strAuthNumber", strAuthNumber)
						.putString("strVerifyNumber", strVerifyNumber)
						.commit();
				}
			}
		}		
		return bAuth;
	}

	/**
	 * Runs the remote check in UIRegisterRemind only when not yet registered, an auth number was
	 * saved or read from file, and none of the three strings is empty; the outcome then sets both
	 * bRegister and bNaviPass, so any skipped or failed check clears them.
	 */
	public static boolean doAuthentication(String strIMEI, String strAuthNumber, String strVerifyNumber, boolean bPrefValue)	{

		boolean isSuccess = false;
		boolean bEmpty = false;

		if (strIMEI.equals("") || strAuthNumber.equals("") || strVerifyNumber.equals("")) {
			bEmpty = true;
		}
		
		if (!bRegister && bPrefValue && !bEmpty) {
			isSuccess = UIRegisterRemind.doAuthentication(strIMEI, strAuthNumber, strVerifyNumber);
		}
		
		if (isSuccess) {
			bRegister = true;
			bNaviPass = true;
		} else	{
			bRegister = false;
			bNaviPass = false;
		}
		
		return isSuccess;
	}
	
	/**
	 * Offline check: the verify number must be exactly six characters and equal the native auth
	 * key computed from the ID and auth number.
	 */
	public static boolean doAuthentication(String strIMEI, String strAuthNumber, String strVerifyNumber)
	{	
		boolean isSuccess = false;
		String result = HashKey.GetAuthKey(strIMEI, strAuthNumber);

		if (strVerifyNumber.length() == 6 && result.equals(strVerifyNumber))
		{
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * 此法得到的機碼不能有中文!!
	 */
	public static String GetHardwareId(Context context)
	{
		//取得電話IMEI
		String HardwareId = null;
		
		// Without a context no source can be queried, so the 14-zero placeholder is returned.
		if ( context == null )
		{
			HardwareId = "00000000000000";
			return HardwareId;
		}
		
		if (DeviceHelper.isNowadaDevice()) {
			// Devices matching isNowadaDevice use the eMMC serial followed by its four-character
			// getMD5Str check value.
			HardwareId = getNowadaEMMCCid();
			HardwareId += getMD5Str(HardwareId);
		} 
		else if (DeviceHelper.IsOBU_STDVersion(context) || DeviceHelper.IsAutonetSTDVersion(context)
				|| DeviceHelper.IsFreewayVersion(context) || DeviceHelper.IsZendaVolkswagenVersion(context) || DeviceHelper.IsSoaenimVersion(context)) {
			/* inner SD hashcode */
			HardwareId = getInternalSD_HardwareId();
			// getInternalSD_HardwareId reports a missing CID as this same 14-zero placeholder,
			// which is how the fallback is detected.
			if (HardwareId.equals("00000000000000"))
			{
				// SD Card的資訊為空時, 用 WiFi Mac Address Hashcode 來處理
				HardwareId = getHashedWiFi_HardwareId(context);
			}
		}
		else if( DeviceHelper.IsValneVelRawGPSVersion(context) )
		{
			HardwareId = getValneVel_HardwareId(context);
		}
		// ISD乾淨卡 Hashcode
		else if( DeviceHelper.IsScratchCard10_VersionSet(context) )
		{
			HardwareId = getHashedWiFi_HardwareId(context);
		}
		else if (DeviceHelper.IsSTBVersion(context) && Build.MODEL.equals("KF7707_EG_A5"))
		{
			// Only this model uses the SD CID; other STB devices go on to the MAC path below and
			// get the 02 suffix.
			HardwareId = getInternalSD_HardwareId();
		}
		else
		{
			// Trywin3D X 不用讀取device ID, 直接用mac
			if ( ( DeviceHelper.IsTrywinVersion(context) && DeviceHelper.IsTrywin3DX_Device(context) ) || DeviceHelper.IsWifi_OBU_PND_VersionSet(context) )
			{
				// 這兩種狀況直接用Mac
			} 
			else
			{
				try {
					TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
					// A device ID obtained here is returned as is, with no colon removal, suffix
					// or padding; any exception leaves it null so the MAC path runs.
					HardwareId = telMgr.getDeviceId();
				} catch (Exception e) {}
			}
			
			if (HardwareId == null)	{
				// 沒有device ID時改用 WiFi Mac Address
				try {
					WifiManager wifiMgr = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
					HardwareId = wifiInfo.getMacAddress();
				} catch (Exception e) {}
				
				// For JoinLink 衛星導航
				if( DeviceHelper.IsJoinLinkVersion( context ) )
				{
					// For the JoinLink edition this replaces the MAC with the build serial,
					// already cut or padded to 14 characters, so the 04 suffix below is not added;
					// a null serial falls back to the cached value.
					HardwareId = getJoinLink_HardwareId();
				}
				
				SharedPreferences regPref = context.getSharedPreferences("RegistrationData", Context.MODE_PRIVATE);

				// 取不到時使用先前儲存的值, 取得時則儲存起來
				if (HardwareId == null) {
					HardwareId = regPref.getString(
							"strWifiMac", null);
				} else {
					// Caching the last good value lets later calls return the same ID when no MAC
					// can be read.
					regPref.edit().putString("strWifiMac", HardwareId).commit();
				}

				if ( HardwareId == null)
				{
					// With no current or cached value the ID is an empty string, not the zero
					// placeholder.
					HardwareId = "";
				}
				else if(HardwareId != null)
				{
					// Example: MAC 00:11:22:33:44:55 becomes 001122334455 (12 characters); on STB
					// it ends up as 00112233445502, on an edition without a suffix the padding
					// gives 00112233445500.
					HardwareId = HardwareId.replaceAll(":", "");
					// STB版機碼最後面加上"02"
					if (DeviceHelper.IsSTBVersion(context))					{
						HardwareId += "02";
					} 
					else if (DeviceHelper.IsTeamPowerVersion(context)) {
						HardwareId += "03";
					} 
					else if( DeviceHelper.IsJoinLinkVersion( context ) )
					{
						if( HardwareId.length() <= 12 )
							HardwareId += "04";
					}
					// 不足14碼補0
					while (HardwareId.length() < 14)
						HardwareId += "0";
				}
			}
		}
		
		return HardwareId;
	}

	//For JoinLink 衛星導航 SerialNumber
	@SuppressLint("NewApi")
	private static String getJoinLink_HardwareId() 
	{
		String HardwareId = null;
		// Build.SERIAL exists only from API 9, so older devices get null here.
		if( Build.VERSION.SDK_INT >= 9 )
		{
			HardwareId = Build.SERIAL;
		}
		
		if( HardwareId != null )
		{
			// Normalises to exactly 14 characters: longer serials are cut, shorter ones padded
			// with zeros.
			if( HardwareId.length() > 14 ) 
			{
				HardwareId = HardwareId.substring(0, 14);
		    }
			else if( HardwareId.length() < 14 ) 
			{
		    	while( HardwareId.length() < 14 ) 
				{
		    		HardwareId += "0";
		    	}
		    }
		}
		
	    return HardwareId;
	}

	/**
	 * Derives a ten-character ID from the sys.device.id system property, read by reflection
	 * because android.os.SystemProperties is hidden from the SDK, then appends a CarHashCode
	 * checksum.
	 */
	private static String getValneVel_HardwareId(Context context) {
		
		String uuid = "";
		
		// 透過 android.os.SystemProperties 取得 sys.device.id
		try
		{
			Class<?> systemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
			Method getMethod = systemProperties.getMethod("get", String.class);
			// String concatenation turns a null property into the text null, which is why the
			// check below tests for it as well as for empty.
			uuid = "" + getMethod.invoke(systemProperties, "sys.device.id");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		String HardwareId;
		
		if( uuid.length() == 0 || uuid.equals("null") )
			HardwareId =  "00000000000000";
		else
		{
			uuid = "ValneVel" + uuid + "KingWay";
			// E-Lead 更改為MD5
			HardwareId = NaviKingUtils.GenderMD5(null,uuid);
			
			// 10碼
			if( HardwareId.length() > 10 )
			{
				// Takes characters 1 to 10, skipping the first; a 32-character hash keeps its
				// second through eleventh characters.
				HardwareId = HardwareId.substring(1, 11);	
			}
			
			// 不足10碼補0
			while( HardwareId.length() < 10 )
				HardwareId += "0";
			
			// 小寫轉大寫
			HardwareId = HardwareId.toUpperCase(Locale.US);
			// The checksum is computed over the upper-cased ten characters, so the case conversion
			// must come first.
			HardwareId += CarHashCode.addCheckSum(HardwareId, false);
		}
		
		return HardwareId;
	}
	
	public static boolean checkStringNotEmpty(String str)
	{
		// Also rejects the literal text null, which concatenation produces from null values.
		return str!=null && str.length() > 0 && !str.equals("null");
	}
	
	// ISD乾淨卡 Hashcode
	private static String getHashedWiFi_HardwareId(Context context)
	{
		String uuid;
		// Android M 以上改用 NetworkInterface 取得 WiFi Mac Address
		if( Build.VERSION.SDK_INT>=23 )
			uuid = getMacAddr();
		else
		{
    		WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
    		uuid = wifiInfo.getMacAddress();
		}
		
		SharedPreferences regPref = context.getSharedPreferences("RegistrationData", Context.MODE_PRIVATE);
		
		// An empty or missing MAC falls back to the strWifiMac value that GetHardwareId also reads
		// and writes.
		if( !checkStringNotEmpty( uuid ) )
		{
			uuid = regPref.getString("strWifiMac", null);
		} else {
			regPref.edit().putString("strWifiMac", uuid).commit();
		}
		
		String HardwareId;
		
		if (uuid == null)
			HardwareId = "00000000000000";
		else if (uuid.length() == 0 || uuid.equals("null"))
			HardwareId = "00000000000000";
		else {
			uuid = uuid.replace(":", "");
			
			if (DeviceHelper.IsJHYTSVersion(context) || DeviceHelper.IsJPVersion(context)) {
				// 機碼, 須先取得授權書字串
				String license = getJHYLicense(context);
				// Without a license string these editions get the placeholder ID with no checksum.
				if(license.length() == 0) return "00000000000000";
				
				uuid = license + uuid;
			}
			else if ( DeviceHelper.IsJHYVersion(context) ) {
				// Keeps the last eight MAC digits plus 00: 001122334455 gives 2233445500.
				int len=uuid.length();
				// 取後8碼
				uuid = uuid.substring(len - 8, len);
				uuid = uuid + "00";
			}
			else {
				// Pads to nine characters or keeps the last nine, then prefixes W: 001122334455
				// keeps 122334455 and becomes W122334455.
				while (uuid.length() < 9)
					uuid += "0";

				
				if( uuid.length() > 9 )
				{
					uuid = uuid.substring( uuid.length()-9);
				}
				
				// 前置W註明使用的是WiFi的MacAddress
				uuid = "W" + uuid;
			}
			
			uuid = uuid.toUpperCase(Locale.US);
			// Every branch upper-cases before the checksum is appended, so the result does not
			// depend on the MAC's letter case.
			HardwareId = uuid + CarHashCode.addCheckSum(uuid, false);
		}
		
		return HardwareId;
	}
	
	private static String getJHYLicense(Context context)
	{
		// Cuts the app-specific files path off the default data path to reach the storage root,
		// then reads EasyConnected/License.ini there; returns null if the default path is unknown.
		String rootpath=DataDirectoryHelper.GetDefaultDataPath();
		int appendIndex;
		String result=null;
		
		if(rootpath==null)
			return result;
		
		appendIndex=rootpath.indexOf("/Android/data/com.tortafen/files");
		
		if(appendIndex!=-1)
			rootpath=rootpath.substring(0,appendIndex);

		// 機碼, 須先取得授權書字串
		result=getLicenseID(rootpath+"/EasyConnected/License.ini");
		
		return result;
	}
	
	private static String getNowadaEMMCCid()
	{
		// Read through getLicenseID, so a missing or unreadable file gives an empty string.
		return getLicenseID("/sys/class/mmc_host/mmc0/mmc0:0001/serial");
	}
	
	// 讀取檔案第一行, 轉為大寫
	public static String getLicenseID(String FilePath)
	{
		// Any read failure and an empty file both give an empty string, so callers test the length
		// rather than null.
		String SN = "";
		
		try
		{
			FileReader fr = new FileReader( FilePath );
            BufferedReader br = new BufferedReader( fr );
            SN = br.readLine();
            br.close();
            fr.close();
		}
		catch (Exception e)
		{
            e.printStackTrace();
        }
        
        if (SN == null)
            SN = "";
        
        return SN.toUpperCase(Locale.US);
	}

	// 取得 wlan0 的 Mac Address
	public static String getMacAddr() {
		// Result is the wlan0 MAC as colon-separated upper-case hex, or empty if there is no such
		// interface, no address or any exception.
		String s = "";
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			Iterator<NetworkInterface> iterator = all.iterator();
			NetworkInterface nif;
			// Walks the interfaces until one is named wlan0, ignoring case; running out returns
			// empty.
			do {
				if (!iterator.hasNext()) return "";
				nif = iterator.next();
			} while (!nif.getName().equalsIgnoreCase("wlan0"));
			
			byte[] macBytes = nif.getHardwareAddress();
			if (macBytes == null) {
				return "";
			}

			StringBuilder res1 = new StringBuilder();
			for (byte b : macBytes) {
				// Each byte becomes two hex digits and a colon, so bytes 0x0A and 0xFF give 0A:FF:
				// before the trailing colon is removed.
				res1.append(String.format("%02X:",b));
			}
			if (res1.length() > 0) {
				res1.deleteCharAt(res1.length() - 1);
			}
			s = res1.toString();
		} catch (Exception e) {

		}
		return s;
	}

	public static String getInternalSD_HardwareId() {

		// Builds a 14-character ID from the internal SD card CID: I, the CID character at index 1
		// and characters 18 to 25, then the four-character getMD5Str of those ten; the CID line
		// must be at least 26 characters long.
		String sTemp = getSdcardId(0);
		String HardwareId;
		
		if( sTemp == null )
		{
			HardwareId = "00000000000000";
		}
		else
		{
			sTemp = "I" + sTemp.substring(1,2) + sTemp.substring(18,26);
			HardwareId = sTemp + getMD5Str(sTemp);
		}
		
		return HardwareId;
	}
	
	private static String getSdcardId(int index){
        // Reads the first line of the block device's CID file in sysfs and upper-cases it; a
        // missing or unreadable file gives null.
        String path = "/sys/block/mmcblk" + index + "/device/cid";
        File file = new File(path);
        if(file.exists()){
        	BufferedReader CID;
			try {
				CID = new BufferedReader (new FileReader(path));
				String sd_cid = CID.readLine();
				CID.close();
				return sd_cid.toUpperCase(Locale.US);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        return null;
	}
	
	@SuppressLint("NewApi")
	private static String getMD5Str(String str) {
		MessageDigest messageDigest = null;
		// Copies the input bytes into a 32-character buffer that is zero-filled past the input's
		// end.
		char[] pTemp = new char[32];
		byte[] pS = str.getBytes();
		
		for (int i = 0; i < 32; i++) {
			pTemp[i] = 0;
			if (i < pS.length)
				pTemp[i] = (char) pS[i];
		}
		
		for (int i = 0; i < 10; i++)	{ // 前10碼倒置後放在第10~19碼
			pTemp[i + 10] = pTemp[9 - i];
		}
		// These writes overwrite positions 10 to 26, so only input characters 0 to 9 and 27 to 31
		// reach the hash.
		pTemp[20] = 'C';
		pTemp[21] = 'a';
		pTemp[22] = 'r';
		pTemp[23] = 'N';
		pTemp[24] = 'a';
		pTemp[25] = 'v';
		pTemp[26] = 'i';
		

		String newString = new String(pTemp);
		// trim strips the zero padding, since NUL is below the space character that String.trim
		// removes up to.
		String s = newString.trim();

		try	{
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(s.getBytes());

		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			// Every Java platform must provide MD5, so this exit is not reached in practice.
			System.exit(-1);
		}

		byte[] byteArray = messageDigest.digest();
		// Base64.DEFAULT output is ASCII letters, digits, plus, slash, equals and a trailing
		// newline, so every byte is non-negative and the modulo below stays inside the 30-entry
		// table.
		byteArray = Base64.encode(byteArray, Base64.DEFAULT );

		
		char[] KeyChar_Table =
		{
				'1', '2', '3', '4', '5', '6', '7', '8', '9',
				'b', 'c', 'd', 'f', 'g', 'h', 'j', 'k', 'l',
				'm', 'n', 'p', 'q', 'r', 's', 't', 'v', 'w',
				'x', 'y', 'z'
		};

		// Only the first four encoded bytes are mapped through the table; the rest become NUL and
		// are trimmed away, so the result is always four upper-cased characters.
		for ( int i = 0; i < byteArray.length; i++ ) {
			if ( i < 4 )
				byteArray[i] = (byte) KeyChar_Table[byteArray[i] % 30];
			else
				byteArray[i] = 0;
				
		}
		
		newString = new String(byteArray);

		return (newString.trim()).toUpperCase(Locale.US);
	}

	public static boolean checkParityCorrect( String parityCode ) {
		// Validates two halves of three characters each followed by a parity letter, which must be
		// a plus the sum of the three character codes mod 26; for abc, 97+98+99=294 and 294 mod 26
		// = 8 gives i.
		if ( parityCode.length() == 8 ) {
			boolean result = true;
			char[] chars = parityCode.toCharArray();
			int preHalf = ( (int)chars[0] + (int)chars[1] + (int)chars[2] ) % 26 + (int)'a';
			int postHalf = ( (int)chars[4] + (int)chars[5] + (int)chars[6] ) % 26 + (int)'a';
			
			if ( preHalf != (int)chars[3] || postHalf != (int)chars[7]) {
				result = false;
			}
			
			return result;
		}
		
		return false;
	}
	
	public static String getAuthCode( String parityCode ) {
		String auth = "";
		
		// Drops the parity letters at positions 3 and 7, so abcXdefY gives abcdef; at least seven
		// characters are needed, and null or empty give an empty string.
		if ( parityCode == null || parityCode.equals("") ) {
			return auth;
		}
		
		auth = parityCode.substring(0, 3) + parityCode.substring(4, 7);
		return auth;

	}
	
	/**
	 *  86400 * 1000　86400　一天的秒數*1000　Ticks
	 *  1970年到現在的ticks除以1天的ticks，才是天數
	 */
    public static int getHamiRemainDate() {
		
		// The initial value equals HAMI_FORMAT_ERROR (-10000), so a date that fails to parse is
		// reported as a format error.
		int result = -10000;
		boolean bDecodeFinish = false;
		
		String expireDate = SettingsManager.GetHamiPremExpire();
		
		if (expireDate == null) 
		{
			Log.e(TAG,"Expire Date Is Null! ");
			return HAMI_NULL_DATA;
		}
		
		String ori = expireDate;
		
		String decode = "";

		// The stored value carries the five-character suffix appended by enforceHamiPremiumCheck,
		// removed before decoding; values of five characters or fewer leave an empty string to
		// decode.
		if ( ori.length() > 5 )
			decode = ori.substring(0, ori.length()-5 );

		byte[] mData = new byte[0];

		try 
		{
			mData = com.android.vending.licensing.util.Base64.decode(decode);
			
			bDecodeFinish = true;
		} 
		catch ( Exception e ) 
		{
			Log.e(TAG,"Expire Date Is Wrong!");
		}

		if ( bDecodeFinish == false ) {
			
			// An undecodable value is removed from settings and reported as a format error.
			SettingsManager.removeHamiPremExpire();
			result = HAMI_FORMAT_ERROR;
			return result;
		}
		
		String res = new String(mData);

		// The decoded text must be exactly two comma-separated yyyy/MM/dd dates, the start and the
		// expiry; any other count is a format error.
		String[] resultSplit = res.split(",");
		
		if (resultSplit.length == 2) 
		{
			DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
			Date today;
			Date expire;
			
			try 
			{
				today = df.parse(resultSplit[0]);
				expire = df.parse(resultSplit[1]);
				Date now = new Date();
				
				// 誤差判斷, 當現在的日期 > 一開始的日期
				int i1 = (int) ((now.getTime() - today.getTime())/(86400*1000));
				
				// Days until expiry, truncated toward zero and then incremented: 10.5 days left
				// gives 11, 2.5 days past gives -1, and less than a day past still gives 1.
				int in = (int) ((expire.getTime() - now.getTime())/(86400*1000));
				in++;
				
				int inn = (int) ((expire.getTime() - today.getTime())/(86400*1000));
				
				// Caps the count at the full period, so a clock set before the start date cannot
				// report more days than were granted: a 30-day span with 35 computed days yields
				// 30.
				if (in > inn)
					in = inn;
				
				return in;
			}
			catch (ParseException e) 
			{
				e.printStackTrace();
			}
		}
		else
		{
			result = HAMI_FORMAT_ERROR;
			return result;
		}
		
		return result;
	}
	
    /**
     * Queries the server for the premium expiry in the background through the connecting screen,
     * stores the response, then shows a dialog with the remaining days, the expired notice or the
     * invalid-data notice.
     */
    private static void enforceHamiPremiumCheck(final Activity activity, final Runnable rNavi) {
    	
    	final UIInternetConnecting webConn = (UIInternetConnecting)SceneManager
    			.getController(R.layout.weblocation_internet_connecting);
    	
    	Runnable rExec = new Runnable() {

			@Override
			public void run() {
				
				// The command type depends on the edition; every edition but VER_XIAO_MI uses 82.
				int commandType = 82;
				
				switch ( AuthManager.GetVersion() )
				{
					case AuthManager.VER_HAMIAPPS_STD:
						commandType = 82;
						break;
					case AuthManager.VER_XIAO_MI:
						commandType = 83;
					break;
				}
				
				GeoBotWSClient client = new GeoBotWSClient();
				WebServiceCommand cmd = new WebServiceCommand(commandType);
				
				SharedPreferences regPref = activity
	     				.getSharedPreferences("RegistrationData",
	     						Context.MODE_PRIVATE);
				
	     		String strIMEI = regPref
	     				.getString(
	     						"strIMEI",
	     						AuthManager.GetHardwareId(activity));
				
				cmd.setCehckServiceAnroidID(strIMEI);
				
				client.setCommand(cmd);
				// syncStart blocks this background runnable; its status is kept in the static
				// bWsResult for rPostExec.
				bWsResult = client.syncStart();
				
				if ( bWsResult == 1 )
				{
					// The response is stored Base64-encoded with the five-character suffix, the
					// form that getHamiRemainDate strips and decodes.
					String mData = com.android.vending.licensing.util.Base64.encode(cmd.getRespString().getBytes());
					String data = new String(mData) + "ivanK";
					
					SettingsManager.SetHamiPremExpire(data);
				}
			}
    	};
    	
		final Runnable rPostExec = new Runnable() {

			@Override
			public void run() {
				
				int recheckTime = AuthManager.HAMI_NULL_DATA;
				
				Resources res = activity.getResources();
				
				final UIMessage msg = new UIMessage(activity, 1);
				msg.setMessageTitle(res.getString(R.string.app_name));
				msg.getHomeBtn().setVisibility(View.INVISIBLE);
				msg.disableKeyEvent();

				if (AuthManager.bWsResult == 1) {
					
					// Reads back the value rExec just stored.
					recheckTime = AuthManager.getHamiRemainDate();
				
				} else {
					// 網路異常
					AuthManager.SetConnectFailedMsg(activity, msg, webConn, rNavi);
				}

				// After a failed request recheckTime is still HAMI_NULL_DATA, so this branch also
				// runs on the same dialog after the connect-failed setup, applying the
				// invalid-data text, hiding the positive button and showing it.
				if (recheckTime == AuthManager.HAMI_NULL_DATA
						|| recheckTime == AuthManager.HAMI_FORMAT_ERROR) {
					// 沒有資料或資料格式錯誤
					AuthManager.SetInvailedMsg(activity, msg, webConn);
					msg.getPositiveBtn().setVisibility(View.INVISIBLE);
					msg.show();
					
				}
				else{
					// A non-negative count offers a trial button that starts navigation and a
					// purchase button; a negative count shows the expired notice.
					if (recheckTime >= 0) {
						// 時效剩餘 n 天
						String dayHit = res.getString(
								R.string.lite_navi_check_expire_hami_premium_remain_day,
								recheckTime);
						final UIMessage msgDialog = new UIMessage(activity, 1);
						msgDialog.setMessageTitle(res.getString(R.string.app_name));
						msgDialog.disableKeyEvent();
						msgDialog.getMessageBody().setVisibility(View.GONE);
						msgDialog.setMessageBodyText(dayHit);
						msgDialog.getNegativeBtn().setLabelString(
								activity.getString(R.string.trial));
						msgDialog.getNegativeBtn().setIconNormal(
								R.drawable.button_ok_off);
						msgDialog.getNegativeBtn().setIconHighlite(
								R.drawable.button_ok_on);
						msgDialog
								.setNegativeButtonListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										NaviKingService.beepValneVelHome();

										activity.runOnUiThread(rNavi);
										msgDialog.dismiss();
									}

								});
						msgDialog.getPositiveBtn().setLabelString(
								activity.getString(R.string.purchase));
						msgDialog.getPositiveBtn().setIconNormal(
								R.drawable.button_next_off);
						msgDialog.getPositiveBtn().setIconHighlite(
								R.drawable.button_next_on);
						msgDialog
								.setPositiveButtonListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										NaviKingService.beepValneVelHome();
										AuthManager.doLiteVersionPurchase(activity);
									}
								});
						msgDialog.show();
						SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
						
					} else {
						// 時效已用盡
						AuthManager.SetLastTimeVailMsg(activity, msg);
						SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
						msg.show();
					}
				}
			}
    	};
    	
    	Runnable cancel = new Runnable() {

			@Override
			public void run() {
				// Cancelling the connection returns to the main navigation dialog.
				SceneManager.setUIView(R.layout.navi_main_dialog);
			}
    	};
    	
    	webConn.setRunnables(rExec, rPostExec, cancel);
    	webConn.start();
	}
    
	/**
	 * Decides from the locally stored expiry whether to navigate at once, show the expired notice
	 * or check online.
	 */
	public static void doPremiumVersionNaviCheck(final Activity activity, final Runnable rNavi) {
		
		int remindTime = AuthManager.getHamiRemainDate();
		
		if ( DebugHelper.DEBUG )
			Log.d(TAG,"remindTime: " + remindTime);
		
		boolean hasShowTipAtLast30Day = SettingsManager.GetHasShowLast30DayTip(activity);
		
		if ( remindTime != AuthManager.HAMI_NULL_DATA && 
				remindTime != AuthManager.HAMI_FORMAT_ERROR &&
				remindTime != AuthManager.HAMI_NEED_UPDADE) {
			
			// Within the last 30 days the online check runs once, because the tip flag is set
			// first: with 12 days left the first call goes online and later calls navigate
			// directly.
			if ( remindTime <= 30 && remindTime >= 0 && !hasShowTipAtLast30Day){
				
				SettingsManager.SetHasShowLAst30DayTip(activity);
				
				enforceHamiPremiumCheck(activity, rNavi);
			}
			else {
				
				// Reached for counts above 30 and for counts within 30 days once the tip has been
				// shown.
				if ( remindTime >= 0 )
					activity.runOnUiThread(rNavi);
				else {
					
					UIMessage msg = new UIMessage(activity, 1);
					AuthManager.SetLastTimeVailMsg(activity, msg);
					SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
					msg.show();
				}
			}
			
		} else {
			
			// Missing, undecodable and update-needed data always go online.
			enforceHamiPremiumCheck(activity, rNavi);
		}
	}

	public static void doLiteVersionNaviCheck(final Activity activity, final Runnable rNavi)
	{
		doLiteVersionNaviCheck(activity, rNavi, false);
	}
	/**
	 * 進入導航前之檢查
	 */
	public static void doLiteVersionNaviCheck(final Activity activity, final Runnable rNavi, final boolean bForceClose)
	{
		boolean needCheck = false;
		 
	
		// The result of an online check is cached in GeoBotWSClient's static fields and reused for
		// the rest of the calendar day, so a successful check runs at most once a day.
		needCheck = !DateUtils.isToday(GeoBotWSClient.mLastCheckNaviTime);

		if( !needCheck )
		{
			if( GeoBotWSClient.bLastCheckNaviResult )
			{
				activity.runOnUiThread(rNavi);
			}
			else
			{
				final UIMessage msg = new UIMessage(activity, 1);
				AuthManager.SetLastTimeVailMsg(activity, msg);
				msg.show();
			}
		}
		else
		{
			final UIInternetConnecting webConn = (UIInternetConnecting)SceneManager.getController(R.layout.weblocation_internet_connecting);
			Runnable rExec = new Runnable()
			{
				@Override
				public void run()
				{
					GeoBotWSClient client = new GeoBotWSClient();
					// The response to this command is parsed below as a boolean and a day count
					// separated by a comma.
					WebServiceCommand cmd = new WebServiceCommand(51);
					client.setCommand(cmd);
			        bWsResult = client.syncStart();
			        if ( bWsResult == 1)
			        {
				        strWsStringResult = cmd.getRespString();
			        }
				}
			};
	
			Runnable rPostExec = new Runnable()
			{
	
				@Override
				public void run()
				{
					Resources res = activity.getResources();
					boolean isValid = false;
					int nRemainingDays = 0;
	
					final UIMessage msg = new UIMessage(activity, 1);
					msg.setMessageTitle(res.getString(R.string.app_name));
	
					msg.getHomeBtn().setVisibility(View.INVISIBLE);
					msg.disableKeyEvent();
	
					// 進入導航前之檢查
					if (bWsResult == 1)
					{
						try {
							// A missing token or unparsable value, such as a response without a
							// comma, is treated as not valid with zero days.
							String[] tokens = strWsStringResult.split(",");
							isValid = Boolean.parseBoolean(tokens[0]);
							nRemainingDays = Integer.parseInt(tokens[1]);
						} catch (Exception e) {
							isValid = false;
							nRemainingDays = 0;
							e.printStackTrace();
						}
						
						Log.v("homeKing",":"+nRemainingDays);
						
						// 記錄本次檢查時間與結果
						Calendar c = Calendar.getInstance(TimeZone
								.getTimeZone("Asia/Taipei"));
						// getTimeInMillis is epoch-based whatever the time zone, and
						// DateUtils.isToday compares it with the device's current day.
						GeoBotWSClient.mLastCheckNaviTime  = c.getTimeInMillis();
						// A debug switch can force the result to invalid, and the forced value is
						// what gets cached.
						if( DebugHelper.Set30DaysTrailFail() )
							isValid = false;
						GeoBotWSClient.bLastCheckNaviResult     = isValid;
						
						if (isValid)
						{
							AuthManager.SetVailedMsg(activity, msg, nRemainingDays, rNavi);
						}
						else
						{
							SetInvailedMsg(activity, msg, webConn);
						}
	
					}
					else
					{ // 網路異常
						// A failed request records no check time, so the next call checks online
						// again.
						SetConnectFailedMsg(activity, msg, webConn, rNavi);
					}
	
					msg.show();
	
				}
	
			};
	
			webConn.setForceClose(bForceClose);
			webConn.setRunnables(rExec, rPostExec);
			
			if ( DeviceHelper.IsWifi_OBU_PND_VersionSet(activity) )
				webConn.start(false);
			else
				webConn.start();
		}
	}

	/**
	 * Sets up the expired or not-valid notice, picking the text by edition; the positive button
	 * opens the purchase page and the negative button only dismisses, relabelled close on
	 * VER_HAMIAPPS_STD.
	 */
	static void SetLastTimeVailMsg(final Activity activity, final UIMessage msg)
	{
		msg.setMessageTitle(activity.getString(R.string.app_name));

		msg.getHomeBtn().setVisibility(View.INVISIBLE);
		msg.disableKeyEvent();
		msg.getMessageBody().setVisibility(View.GONE);

		String strBodyMsg = "";

		// Each message embeds the store label from GetPlatformVersionName.
		String strVersion = GetPlatformVersionName(activity);
		
		if( CheckVersion(VER_TWN_STD) )
			strBodyMsg = activity.getString(R.string.lite_navi_check_not_valid_hint_twn,strVersion);
		else if( CheckVersion(VER_HAMIAPPS_STD) || CheckVersion(VER_XIAO_MI) )
			strBodyMsg = activity.getString(R.string.lite_navi_check_expire_hami_premium_over_time,strVersion);
		else if(DeviceHelper.IsWifi_OBU_PND_VersionSet(activity))
			strBodyMsg = activity.getString(R.string.lite_navi_check_not_valid_hint_a3i,strVersion);
		else
			strBodyMsg = activity.getString(R.string.lite_navi_check_not_valid_hint,strVersion);

		msg.setMessageBodyText(strBodyMsg);

		CompositeButton btn = msg.getPositiveBtn();

		// Hami premium 版本時, 負向按鈕改為關閉
		if( AuthManager.isHamiPremiumVersion( activity ))
		{
			CompositeButton btnNegative = msg.getNegativeBtn();
			btnNegative.setLabelString(activity.getString(R.string.close));
			btnNegative.setIconNormal(R.drawable.button_cancel_off);
			btnNegative.setIconHighlite(R.drawable.button_cancel_on);
		}
		btn.setLabelString(activity.getString(R.string.purchase));
		btn.setIconNormal(R.drawable.button_next_off);
		btn.setIconHighlite(R.drawable.button_next_on);
		msg.setPositiveButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				doLiteVersionPurchase(activity);
			}
		});
		msg.setNegativeButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				msg.dismiss();
			}
		});
	}

	/**
	 * Sets up the invalid or missing entitlement notice; editions that are neither normal nor
	 * VER_TWN_STD get the no-date text without the store label.
	 */
	static void SetInvailedMsg(final Activity activity, final UIMessage msg, final UIInternetConnecting webConn){
		msg.getMessageBody().setVisibility(View.GONE);
		String strBodyMsg = "";
		String strVersion = GetPlatformVersionName(activity);

		if( CheckVersion(VER_TWN_STD) )
			strBodyMsg = activity.getString(R.string.lite_navi_check_not_valid_hint_twn,strVersion);
		else if (!AuthManager.isNormalVersion(activity))
			strBodyMsg = activity.getString(R.string.lite_navi_check_expire_hami_premium_no_date_hint);
		else
			strBodyMsg = activity.getString(R.string.lite_navi_check_not_valid_hint,strVersion);
		
		msg.setMessageBodyText(strBodyMsg);
		CompositeButton btn = msg.getPositiveBtn();
		// WiFi OBU PND devices get a quit button that shuts GPS and the process instead of a
		// purchase link, here and in the listener below.
		if(  DeviceHelper.IsWifi_OBU_PND_VersionSet(activity) )
		{
			btn.setLabelString(activity.getString(R.string.home_quit));
			btn.setIconNormal(R.drawable.button_leave_off);
			btn.setIconHighlite(R.drawable.button_leave_on);
		}
		else
		{
			btn.setLabelString(activity.getString(R.string.purchase));
			btn.setIconNormal(R.drawable.button_next_off);
			btn.setIconHighlite(R.drawable.button_next_on);
		}
		msg.setPositiveButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				
				if( DeviceHelper.IsWifi_OBU_PND_VersionSet(activity) )
				{
					((NaviKing)activity).closeSystemGPSAndProcess(true);
				}
				else
				{
					doLiteVersionPurchase(activity);
				}
			}
		});
		msg.setNegativeButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				NaviKingService.beepValneVelHome();
				// -1 means the connecting screen has no page to return to, so cancelling closes
				// GPS and the process instead.
				final int packageID = webConn.getCancelBackPageID();
				if( packageID != -1 )
				{
					SceneManager.showUIView(packageID);
					msg.dismiss();
				}
				else
				{
					msg.dismiss();
					((NaviKing)activity).closeSystemGPSAndProcess();
				}
			}
		});
	}
	
	static void SetVailedMsg(final Activity activity, final UIMessage msg, int nRemainingDays, final Runnable rNavi)
	{
		// Sets up the valid-entitlement notice: the text shows the remaining days, and the
		// negative button, labelled navi, dismisses and starts navigation.
		msg.getMessageBody().setVisibility(View.GONE);
		String strVersion = GetPlatformVersionName(activity);
		
		if(DeviceHelper.IsWifi_OBU_PND_VersionSet(activity))
		{
			msg.setMessageBodyText(activity.getString(R.string.lite_navi_check_valid_hint_a3i,nRemainingDays));
		}
		else
		{
			msg.setMessageBodyText(activity.getString(R.string.lite_navi_check_valid_hint,strVersion,nRemainingDays));
		}
		
		CompositeButton btn = msg.getPositiveBtn();
		
		if(DeviceHelper.IsWifi_OBU_PND_VersionSet(activity))
		{
			btn.setLabelString(activity.getString(R.string.quit));
			btn.setIconNormal(R.drawable.button_leave_off);
			btn.setIconHighlite(R.drawable.button_leave_on);
			msg.setPositiveButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					NaviKingService.beepValneVelHome();
					((NaviKing)activity).closeSystemGPSAndProcess(true);
				}
			});
		}
		else
		{
			btn.setLabelString(activity.getString(R.string.purchase));
			btn.setIconNormal(R.drawable.button_next_off);
			btn.setIconHighlite(R.drawable.button_next_on);
			msg.setPositiveButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NaviKingService.beepValneVelHome();
					AuthManager.doLiteVersionPurchase(activity);
				}
			});
		}

		btn = msg.getNegativeBtn();
		btn.setLabelString(activity.getString(R.string.navi));
		btn.setIconNormal(R.drawable.button_navi_off);
		btn.setIconHighlite(R.drawable.button_navi_on);
		msg.setNegativeButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				msg.dismiss();
				activity.runOnUiThread(rNavi);
			}
		});
	}
	
	static void SetConnectFailedMsg(final Activity activity, final UIMessage msg, final UIInternetConnecting webConn, final Runnable rNavi)
	{
		// Sets up the failed-request notice; retry dismisses it and re-enters
		// doLiteVersionNaviCheck with the same navigation runnable.
		Resources res = activity.getResources();
		msg.setMessageBody(res.getString(R.string.lite_navi_check_error_title));
		if(DeviceHelper.IsWifi_OBU_PND_VersionSet( activity ))
			msg.setMessageBodyText(res.getString(R.string.lite_navi_check_error_hint_a3i));
		else
			msg.setMessageBodyText(res.getString(R.string.lite_navi_check_error_hint));
		CompositeButton btn = msg.getPositiveBtn();
		btn.setLabelString(res.getString(R.string.retry));
		btn.setIconNormal(R.drawable.button_update_off);
		btn.setIconHighlite(R.drawable.button_update_on);
		msg.setPositiveButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				msg.dismiss();
				AuthManager.doLiteVersionNaviCheck(activity,rNavi);
			}
		});
		msg.setNegativeButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.showUIView(webConn.getCancelBackPageID());
				msg.dismiss();
			}
		});
	}

	/**
	 * Opens the purchase destination on a worker thread: the market package name for normal and
	 * VER_MARKET_STD editions, a link from NaviKingUtils for VER_TWN_STD, and otherwise the intent
	 * string from resources.
	 */
	private static void doLiteVersionPurchase(final Context context) {
		(new Thread(new Runnable() {


			@Override
			public void run() {
				final String strPurchase = context.getString(R.string.lite_navi_goto_purchase);
				final String strHamiAppsIntro = context.getString(R.string.lite_navi_goto_hami_apps_page);
				final String SHOW_ERROR = context
						.getString(R.string.failed_web_service_retry);
				String strPay = "";
				if(AuthManager.isNormalVersion(context))
				{
					strPay = NaviKing.GetMarketAPPPackageName(SceneManager.getActivity());
				}
				else if( AuthManager.CheckVersion(AuthManager.VER_MARKET_STD) )
				{
					strPay = NaviKing.GetMarketAPPPackageName(SceneManager.getActivity());
				}
				else if( AuthManager.CheckVersion(AuthManager.VER_TWN_STD ) )
				{
					strPay = NaviKingUtils.GetTWNLink( SceneManager.getActivity() );
				}
				else
				{
					strPay = context.getString(R.string.softplaza_naviking_intent);
				}

				Intent intent;

				// Every branch opens an ACTION_VIEW URI; all but the store-missing case use
				// strPay.
				try {
					if( AuthManager.CheckVersion( AuthManager.VER_TWN_STD ) )
					{
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strPay));
					}
					else if( AuthManager.CheckVersion(AuthManager.VER_MARKET_STD ) )
					{
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strPay));
					}
					else if( AuthManager.isNormalVersion( context ) )
					{
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strPay));
					}
					else
					{
						// Hami Apps 存在時開啟購買頁, 否則開啟介紹頁
						if(NaviKingUtils.CheckHamiAppsExist(context))
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strPay));
						else
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strHamiAppsIntro));
					}

					context.startActivity(intent);


				} catch(ActivityNotFoundException anfe) {
					anfe.printStackTrace();

				} catch(NullPointerException npe) {
					npe.printStackTrace();
					SceneManager.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, SHOW_ERROR, Toast.LENGTH_SHORT).show();
						}
					});

				}
			}
		})).start();
	}


	/**
	 * Reads the first line of the NAVIKING_REG_FILENAME debug file; only an eight-character line
	 * is returned, anything else gives null.
	 */
	public static String GetNaviKingRegisterNumberFromFile()	{
		
		String filePath = DataDirectoryHelper.GetNaviKingUserDataPath() + 
						  DataDirectoryHelper.DebugFile.NAVIKING_REG_FILENAME;
		
		String result = FileUtility.ReadOneLineTxtFileData(filePath);
		
		if ( (result != null) && result.length()!=8){
			result = null;
		}

		return result;
	}

	/**
	 * Same as the method above for the NAVIKING_VR_REG_FILENAME file, which must hold exactly ten
	 * characters.
	 */
	public static String GetNaviKingVRRegisterNumberFromFile()	{
		
		String filePath = DataDirectoryHelper.GetNaviKingUserDataPath() + 
						  DataDirectoryHelper.DebugFile.NAVIKING_VR_REG_FILENAME;
		
		String result = FileUtility.ReadOneLineTxtFileData(filePath);

		if ( (result != null) && result.length()!=10){
			result = null;
		}

		return result;
	}

	// 檢查是否為目標版本
	/*
	0~9,
	10~19,
	20~29,
	...
	*/
	public static boolean CheckTargetVersion(Context context, int VER)
	{
		// Tests whether the second dot-separated field of the app version name lies from VER up to
		// VER+9; a field of 125 matches SAMSUNG_PRO_VERION (120) but not XIAO_MI_VERSION (130).
		// The name is cached by the first call that has a context, and a missing or non-numeric
		// field returns false.
		try	{

			if ( currentVer == null ) {
				if ( context == null ) {
					return false;
				}
				currentVer = NaviKing.getAppVersionName(context);
			}

			int ver = Integer.parseInt( currentVer.split("\\.")[1]);

			if( ver >= VER && ver < VER+10 )
			{
				return true;
			}
			else
				return false;

		} catch( Exception e ) {
			e.printStackTrace();
		} 

		return false;
	}

	/**
	 * Store label embedded in the dialog texts: VER_TWN_STD has its own label, VER_MARKET_STD and
	 * normal editions share the market label, and every other edition gets the third label.
	 */
	public static String GetPlatformVersionName( Activity activity )
	{
		String strVersion = "";
		boolean bNormalVersion = isNormalVersion( activity );
		
		if( CheckVersion( AuthManager.VER_TWN_STD) )
			strVersion = "Match Market";
		else if( CheckVersion( AuthManager.VER_MARKET_STD) )
			strVersion = "GooglePlay";
		else
		{
			if( bNormalVersion )
				strVersion = "GooglePlay";
			else
				strVersion = "Hami Apps";
		}
			
		return strVersion;
	}
}
