/*
 * Gives the coupon feature static entry points for reaching its web service.
 * GetNearPOIUBCodeByCouponID, GetCouponAroundMe and GetServiceVerifyCode each build a one-row JSON
 * body with GetJSONStringer and post it from a new background thread through getRemoteString. Each
 * then hands its result to a callback on that same thread. Coupons fetched around the device are
 * stored through CouponDBAdapter, and each coupon's HTML page is downloaded once into a private
 * CouponData directory that GetWebViewCouponCachePath points a web view at. Static fields hold the
 * slide animations, the device details sent for a verify code, and the display rule and flag that
 * CouponService reads before showing a coupon.
 */
package com.tortafen.coupon;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.tortafen.coupon.Utils.LocationService;
import com.tortafen.coupon.Utils.Utils;
import com.tortafen.coupon.model.CouponData;
import com.tortafen.coupon.model.POCData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 於所有需要發送優惠券消息的地方以CouponManager對外操作，以內部方法進行對應的數據處理
 */

public class CouponManager {

	public static final String TAG = "CouponManager";
	public static final String THREAD_NAME = "CouponThread";
	
	public static LocationService mLocation = null;
	/**
	 * Run by CouponService on its fetch thread before each display decision, so a rule can call
	 * SetIsDisplay(false) to suppress the banner.
	 */
	static Runnable mCheckDisplayRule = null;
	/**
	 * When false, fetched coupons are still stored and cached but none is shown.
	 */
	static boolean bDisplay = true;

	// 由上方滑入 / 向上方滑出的動畫
	public static Animation sAniShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
	public static Animation sAniHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);

	static {
		// Both slides share one duration, set once when the class loads.
		sAniShow.setDuration(ICouponArgument.LAYOUT_DURATION_TIME);
		sAniHide.setDuration(ICouponArgument.LAYOUT_DURATION_TIME);
	}
		
    /**
     * Device and app details that GetServiceVerifyCode's worker thread fills in and posts; the
     * static block supplies defaults for the fields that method never reassigns.
     */
    public static class InitData{
        public static int mPlatformType;
        public static String mOsVersion;
        public static String mAPIVersion;
        public static int mAppSourceType;
        public static String mDeviceID;
        public static String mScreenSize;
        public static String mDeviceName;
        public static String mMobileOperatorsName;
        public static int mQueryCatogory;
        public static int mADType;
        public static int mLocationType;
        public static int mScreenOrientation;
        public static int mDeviceType;

        static{
        	mDeviceType = 1;
        	mPlatformType = ICouponArgument.TYPE_PLATFORM_ANDROID;
        	mAppSourceType = 0;
            mQueryCatogory = 0;
            mADType = 0;
            mLocationType = 0;
            mScreenOrientation = 0;
        }

    }
    
    /*
     * 設定目前程式使用的是浮動視窗
     */
	static private boolean mUsingFloating = true;
    public static void SetFloatingMode(boolean bUsingFloat){
    	mUsingFloating = bUsingFloat;
    }
    public static boolean GetFloatingMode(){
    	return mUsingFloating;
    }
    
    /*
     *  浮動視窗呼叫時可以設定點擊(按下廣告)事件
     */
    public static void SetAdvClick(View.OnClickListener _mAdvClickListener){
    	
    	// Stored in CouponService; when non-null it replaces the default listener the next time a
    	// coupon is shown.
    	CouponService.mAdvClickListener = _mAdvClickListener;
    }
    
    private static Handler mHandler = null;
    public static void SetDebugHandler(Handler handler)
    {
    }
    
    
    /*
     * 顯示條件的callback設定與程式內部觸發
     */
    public static void SetCheckDisplayRule(Runnable checkRunnable){
    	mCheckDisplayRule = checkRunnable;	
    }
    public static void SetIsDisplay(boolean _bDisplay){
    	bDisplay = _bDisplay;
    }
    
	public static void printSetting(){
	}
	
	/**
	 * Builds the CouponData path under the parent of the application's file stream directory,
	 * creating that one level with mkdir when it is absent, and returns the path without a
	 * trailing separator.
	 */
	public static String GetAvailableCacheDir(Activity activity)
	{
		String CouponDirName = "/CouponData";
		String DirPath = activity.getApplicationContext().getFileStreamPath("").getParentFile().getAbsolutePath();

		String Dirpath = DirPath + CouponDirName;
		
		File defDir = new File(Dirpath);
		if (!defDir.exists()) {
			defDir.mkdir();
		}

		return Dirpath;
	}
    
	public static void GetNearPOIInfoByCouponID(final String Lat, final String Lon, final String CouponID )
	{
		
	}

	/**
	 * Location is read on the calling thread, scaled by LOC_CONV and truncated toward zero by the
	 * int cast. The POCData array is delivered to getCouponPOCDone on the worker thread, and only
	 * when the reply parses.
	 */
	public static void GetNearPOIUBCodeByCouponID(final Activity activity, final String CouponID, final CouponCallback.POCDataCallback pocCallback ) throws Exception
	{
    	String Lat = String.valueOf( (int)(LocationService.getLatitude(activity) *ICouponArgument.LOC_CONV) );
    	String Lon = String.valueOf( (int)(LocationService.getLongitude(activity) *ICouponArgument.LOC_CONV) );
		if ( Utils.IsNetworkConnected(activity) ) {
			
			Thread getNearPocThread = new Thread(new Runnable(){
				public void run()
				{
					URL link = null;
					
					try {
						link = new URL(ICouponArgument.SM_NEAR_POC.URL_LINK);				
					} catch (MalformedURLException e) {
						e.printStackTrace();
						try {
							throw new Exception("URL Error!");				
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
			    	
					// JSONObject does not keep insertion order, so the order of these pairs does
					// not matter to the request.
					String postData = GetJSONStringer(ICouponArgument.SM_NEAR_POC.JSON_TABLE_NAME, 
														new String[]{"CouponID", CouponID}, 
														new String[]{"Lon", Lon}, 
														new String[]{"Lat", Lat}, 
														new String[]{"VerifyCode", CouponService.GetVerifyCode(activity)});
					
					String remoteData = null;					
					
					try {
						
						remoteData = getRemoteString(link, postData);
					// A non-200 status yields an empty string, which makes the JSONObject
					// constructor throw. The error is logged below and the callback is not called.
					if( remoteData != null )
					{
						JSONObject jobj = new JSONObject(remoteData);
						JSONArray jarray = jobj.getJSONArray(ICouponArgument.SM_NEAR_POC.RETURN_JSON_TABLE_NAME);
						int len = jarray.length();
						POCData[] pocDatas = new POCData[len];
						for(int i=0;i<len;i++)
				    	{
							pocDatas[i] = new POCData();
				    		pocDatas[i].parsingJSON( jarray.getJSONObject(i) );
				    	}
						pocCallback.getCouponPOCDone(pocDatas);
					}
							
					} catch (JSONException e) {
						Log.v(TAG,"GetNearPOIUBCodeByCouponID:Remote json data null or format error!");
						e.printStackTrace();
				    } catch (NullPointerException e) {
						e.printStackTrace();
					}
			    	
					
				}
			}, "THREAD");
			getNearPocThread.start();
	
		}
	}
	
	/**
	 * Unlike the POC lookup, this method reads the location inside the worker thread. The results
	 * are stored in the database, their pages are cached, and then the callback is called, all on
	 * that thread.
	 */
	public static void GetCouponAroundMe(final Activity activity, final String appID, final CouponCallback.CouponDataCallback couponDataCallBack) throws IOException, JSONException {

		if ( Utils.IsNetworkConnected(activity) ){
			
			Thread getCouponDataThread = new Thread(new Runnable(){
				public void run()
				{
					String Lat = String.valueOf( (int)(LocationService.getLatitude(activity) *ICouponArgument.LOC_CONV) );
					String Lon = String.valueOf( (int)(LocationService.getLongitude(activity) *ICouponArgument.LOC_CONV) );
					URL link = null;
					
					try {
						link = new URL(ICouponArgument.SM_COUPON_DATA.URL_LINK);						
					} catch (Exception e) {
						e.printStackTrace();
						return;
					} 
					
					String postData = GetJSONStringer(ICouponArgument.SM_COUPON_DATA.JSON_TABLE_NAME, 
														new String[]{"Lat", Lat}, 
														new String[]{"Lon", Lon}, 
														new String[]{"VerifyCode", CouponService.GetVerifyCode(activity)});
					String remoteData = null;					
					remoteData = getRemoteString(link, postData);
					
					// Null means an I/O failure; empty means the server answered with a status
					// other than 200.
					if ( remoteData == null || remoteData.length() == 0)
						return;
					CouponData[] couponDatas = null;
					try {
						JSONObject jobj = new JSONObject(remoteData);
						JSONArray jarray = jobj.getJSONArray("CouponData");
						int jsonLen = jarray.length();
						couponDatas = new CouponData[jsonLen];
						CouponDBAdapter dbAdapter = new CouponDBAdapter(activity);
						dbAdapter = dbAdapter.open();
						// The finally closes the database even when a parse or insert fails
						// partway through the array. The outer catch then logs the error, and the
						// callback never runs.
						try {
						for(int i=0; i < jsonLen;i++)
						{
							jobj = jarray.getJSONObject(i);
							couponDatas[i] = new CouponData();
							couponDatas[i].parsingJSONObject(jobj);
							dbAdapter.insert(couponDatas[i]);
						}
						} finally {
							dbAdapter.close();
						}
						// Downloads happen after the database is closed. A failed download only
						// returns false, so the loop and the callback still run.
						for(int i=0; i < jsonLen;i++){
							SaveContextCache(activity, couponDatas[i].fileName);
						}
						// This runs on the worker thread, so receivers must post any view work to
						// the UI thread, as CouponService does.
						couponDataCallBack.getCouponDataDone(couponDatas);
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					} catch ( NullPointerException e){
						e.printStackTrace();
					} catch ( Exception e ) {
						e.printStackTrace();
					}

					
				}
				
			}, THREAD_NAME);
			getCouponDataThread.start();
		}
	}

	/**
	 * Set after the try, so expiry cleanup is attempted at most once per process even if it threw.
	 */
	static boolean bCheckExpired = false;
	public static void AutoCheckExpireData(final Activity activity)
	{
		if(bCheckExpired)
			return;
		
		try {
			CouponDBAdapter dbAdapter = new CouponDBAdapter(activity);
			dbAdapter = dbAdapter.open();
			dbAdapter.deleteExpire();
			dbAdapter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		bCheckExpired = true;
	}
	
	/**
	 * Posts postData with the configured timeouts, using the platform default charset. On HTTP 200
	 * it returns the body, on any other status an empty string, and on an IOException null.
	 */
	public static String getRemoteString(URL link, String postData)
	{
		String remoteData = null;					
		HttpURLConnection ucon = null;
		BufferedWriter buffWriter = null;
		BufferedReader buffReader = null;
		
		try { 
			
			ucon = (HttpURLConnection)link.openConnection();
			
			ucon.setConnectTimeout(ICouponArgument.CONNECT_TIMEOUT);
			ucon.setReadTimeout(ICouponArgument.READ_TIMEOUT);
			ucon.setUseCaches(false);
			ucon.setRequestMethod("POST");
			ucon.setDoOutput(true);
			
			buffWriter = new BufferedWriter( new OutputStreamWriter(ucon.getOutputStream()) );
			buffWriter.write(postData);
			// Closing the writer finishes the request body before getResponseCode sends the
			// request and waits for the reply.
			buffWriter.close();
			
			String keyin = "";
			StringBuilder sb = new StringBuilder();
			
			int responseCode = ucon.getResponseCode();
			
		    if( HttpURLConnection.HTTP_OK == responseCode ){
		    	buffReader = new BufferedReader(new InputStreamReader(ucon.getInputStream()));
		    	while( (keyin=buffReader.readLine()) != null) sb.append(keyin);
		    	buffReader.close();
		    }
			
			remoteData = sb.toString();
			ucon.disconnect();
			
		} catch (IOException e) {
			// Whatever was opened before the failure is released, and errors from closing are
			// ignored.
			remoteData = null;
			if (buffWriter != null) try { buffWriter.close(); } catch (IOException ex) { }
			if (buffReader != null) try { buffReader.close(); } catch (IOException ex) { }
			if (ucon != null) ucon.disconnect();
			
			e.printStackTrace();
		}
		
		return remoteData;
	}
	
	/**
	 * 產生JSON文字
	 * @param tableName JSON表格名稱 使用用戶端自行定義好的字串
	 * @param jsonString 字串陣列,存放所有JSON鍵值對,範例:{"key1", "value1"},{"key2", "value2"}
	 * @return JSON格式字串,如:{"tableName":[{"key1":"value1","key2":"value2"}]}
	 */
	public static String GetJSONStringer(final String[]... jsonString ){		
		return GetJSONStringer("", jsonString);
	}
	/**
	 * Each pair's first element becomes a key and its second the value, and any further elements
	 * are ignored. A repeated key keeps the later value. With org.json, a null value removes the
	 * key. For example, ("T", {"a","1"}, {"b","2"}) gives {"T":[{"a":"1","b":"2"}]}. A
	 * JSONException is logged and leaves the result empty.
	 */
	public static String GetJSONStringer(final String tableName, final String[]... jsonString )
	{		
		String result = "";
		try {
			
			JSONObject jobj = new JSONObject();
			JSONObject jTableObj = new JSONObject();
			
			for(String[] ss : jsonString) 
				jTableObj.put(ss[0], ss[1]);

			JSONArray jArray = new JSONArray();
			jArray.put(jTableObj);
			jobj.put(tableName,jArray);
			result = jobj.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * The page is saved as <cache dir>/<FileName>.htm. A name that resolves outside the cache
	 * directory returns false. An existing file returns true with no network access, so each page
	 * is downloaded at most once while its file remains.
	 */
	static boolean SaveContextCache(Activity activity, String FileName)
	{
		boolean result=false;
		try {
			String cacheDir = GetAvailableCacheDir(activity);
			String Dirpath = cacheDir + "/" + FileName + ".htm";
			File defDir = new File(Dirpath);
			if (!isInsideDir(new File(cacheDir), defDir)) {
				return false;
			}
			if (!defDir.exists()) {
				byte[] buf = new byte[1024];
				URL link = new URL("http://coupon-site.example/ws_coupon/CouponSite/" + FileName + ".htm");
				HttpURLConnection ucon = (HttpURLConnection) link
						.openConnection();
				// If the .htm page is not served, the .html variant is requested once. It is still
				// saved under the local .htm name, which GetWebViewCouponCachePath expects.
				if( ucon.getResponseCode() != HttpURLConnection.HTTP_OK ){
					ucon.disconnect();
					link = new URL("http://coupon-site.example/ws_coupon/CouponSite/" + FileName + ".html");
					ucon = (HttpURLConnection) link.openConnection();
				}
				
				BufferedInputStream bis = null;
				BufferedOutputStream bos = null;
				try {
				// An error status on the fallback request makes getInputStream throw IOException,
				// so the method returns false.
				bis = new BufferedInputStream(
						ucon.getInputStream());
				bos = new BufferedOutputStream(
						new FileOutputStream(defDir));

				int size = 0;

				while ((size = bis.read(buf)) != -1) {
					bos.write(buf, 0, size);

				}
				bos.flush();
				} finally {
					if (bis != null) try { bis.close(); } catch (IOException e) { }
					ucon.disconnect();
					if (bos != null) bos.close();
				}

			}

			
			result = true;
			
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Canonical paths resolve "..", "." and symbolic links before comparing. Appending the
	 * separator stops sibling names from matching: base /d/CouponData does not contain
	 * /d/CouponDataX/a.htm, because "/d/CouponData/" is not its prefix.
	 */
	private static boolean isInsideDir(File baseDir, File file) throws IOException
	{
		String base = baseDir.getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
	
	public static String GetWebViewCouponCachePath(Activity activity,String FileName)
	{
		// Points at the same .htm name that SaveContextCache writes; nothing here checks that the
		// file exists.
		return "file://" + GetAvailableCacheDir(activity) + "/" + FileName + ".htm";
	}
	
	/**
	 * Fills InitData and posts it from a worker thread. The raw reply text goes to onSuccess
	 * without parsing, so the code may be empty or null; CouponService then simply requests it
	 * again on a later tick.
	 */
	public static void GetServiceVerifyCode(final Activity activity, final CouponCallback.VerifyCodeCallback verifyCodeCallBack )
	{
		if( Utils.IsNetworkConnected(activity) ){
			
			Thread getVerifyCodeThread = new Thread(new Runnable(){
				public void run(){
					
					InitData.mPlatformType = Utils.SystemInfoUtils.getPlatformType();
					InitData.mDeviceID = Utils.SystemInfoUtils.getDeviceID(activity);
					InitData.mScreenSize = Utils.SystemInfoUtils.getScreenSize(activity);
					InitData.mDeviceName = Utils.SystemInfoUtils.getDeviceName();
					InitData.mAppSourceType = ICouponArgument.TYPE_APP_SOURCE_ANDROID_MARKET;
					InitData.mMobileOperatorsName = Utils.SystemInfoUtils.getMobileOperatorName(activity);
					InitData.mOsVersion = Utils.SystemInfoUtils.getDeviceVersion();
					InitData.mAPIVersion = "1.0.0.0";
					
					URL link = null;
					try {
						link = new URL(ICouponArgument.SM_VERIFY_CODE.URL_LINK);
					} catch (Exception e) {
						e.printStackTrace();
					} 
					String appID = "<APP_ID>"; 
					String postData = GetJSONStringer(ICouponArgument.SM_VERIFY_CODE.JSON_TABLE_NAME, 
							new String[]{"AppID", appID}, 
							new String[]{"DeviceID", InitData.mDeviceID},
							new String[]{"PlatformType", String.valueOf(InitData.mPlatformType)},
							new String[]{"OSVersion", InitData.mOsVersion},
							new String[]{"APIVersion", InitData.mAPIVersion},
							new String[]{"ScreenSize", InitData.mScreenSize},
					        new String[]{"MobileOperators", InitData.mMobileOperatorsName},
							new String[]{"DeviceName", InitData.mDeviceName});
					
					String verifyCode = getRemoteString(link, postData);
					verifyCodeCallBack.onSuccess(verifyCode);
				}
			}, THREAD_NAME);
			getVerifyCodeThread.start();
		}
	}

}
