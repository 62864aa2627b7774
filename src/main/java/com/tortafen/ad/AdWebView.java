package com.tortafen.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.android.vending.licensing.util.Base64;
import com.android.vending.licensing.util.Base64DecoderException;
import com.tortafen.ad.exception.AdKeyIsNullExeception;
import com.tortafen.ad.util.LocationService;

import java.util.HashMap;

/**
 * <b>Adview Web View</b><br>
 * <p>
 * You have to use INTERNET permission in your application.
 * </p>
 * 
 * 
 */
public class AdWebView extends WebView implements IAd {
	/* App id name */
	private String mAppID = "";
	private static int mPlatformType = TYPE_PLATFORM_ANDROID; // Android
	private int mAppSourceType = TYPE_APP_SOURCE_APPLE_APP_STORE;
	private int mQueryCatogory = TYPE_CATOGORY_DEFAULT;
	private static int mADType = TYPE_CATOGORY_DEFAULT;
	private static int mLocationType = TYPE_LOCATION_SRC_UKNOW;
	private static int mScreenOrientation = 0;
	private static int mDeviceType = 1;

	private static String mDeviceID, mScreenSize, mDeviceName,
			mMobileOperatorsName, mLocation, mLat, mLon, mOsVersion,
			mAPIVersion;
	private boolean bReload = false;
	private static boolean mDebugMode = false;
	private static int mAD_Height = 0;

	private static final int MAX_SIZE_NUMBER = 768; // Default max size number:
													// 768
	private static HashMap<Integer, Integer> mSizeMap = new HashMap<Integer, Integer>();

	/**
	 * Set initial hash map size-height
	 */
	static {
		mSizeMap.put(240, 36);
		mSizeMap.put(320, 48);
		mSizeMap.put(480, 72);
		mSizeMap.put(600, 90);
		mSizeMap.put(540, 81);
		mSizeMap.put(768, 115);

	}

	/**
	 * Reload callback
	 */
	private Runnable rReload = new Runnable() {
		public void run() {
			refresh();
			bReload = false;
		}
	};

	/**
	 * Web Chrome client callback
	 */
	private WebChromeClient myWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int progress) {

		}
	};

	/**
	 * Web client callback
	 */
	private WebViewClient myWebViewClient = new WebViewClient() {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (context != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(intent);
			}
			return true;
		}

		public void onPageFinished(WebView view, String url) {
			if (runHideView != null) {
				runHideView.run();
			}
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			stopLoading();
			if (!bReload) {
				bReload = true;
				view.postDelayed(rReload, AD_RELOAD_TIME);
			}
		}
	};

	private Runnable runHideView = null;
	private Context context = null;

	public AdWebView(Context context, String appID) {
		super(context);

		Intent intent = new Intent(context, LocationService.class);
		context.startService(intent);

		this.context = context;
		mAppID = appID;
		mPlatformType = Util.getPlatformType();
		mQueryCatogory = Util.getCatogoryType();
		mDeviceID = Util.getDeviceID(context);
		mScreenSize = Util.getScreenSize((Activity) context);
		mDeviceName = Util.getDeviceName();
		mLocation = Util.getLocation(context);
		mLat = Util.getLat(context);
		mLon = Util.getLon(context);
		mAppSourceType = TYPE_APP_SOURCE_ANDROID_MARKET;
		mMobileOperatorsName = Util.getMobileOperatorName(context);
		mOsVersion = Util.getDeviceVersion();
		mAPIVersion = "1.0.0.0";
		mAD_Height = getHeightForScreenSize(mScreenSize);
		settingInit();
		refresh();
	}

	public void setAppID(String appID) {
		this.mAppID = appID;
	}
	
	/**
	 * Set the catogory type for what kind of AD to show. Default value is
	 * TYPE_CATOGORY_DEFAULT.
	 * 
	 * @param type
	 */
	public void setQueryCatogory(int type) {
		this.mQueryCatogory = type;
	}
	
	/**
	 * Set application from which app store. Two choice for 
	 * TYPE_APP_SOURCE_APPLE_APP_STORE and TYPE_APP_SOURCE_ANDROID_MARKET.
	 * <br>
	 * @param type
	 */
	public void setAppSourceType(int type) {
		this.mAppSourceType = type;
	}
	
	public void setDebugMode(boolean bDebug){
		mDebugMode = bDebug;
	}

	/**
	 * Reload AD.
	 */
	public void refresh() {
		setBackgroundColor(AD_LOADING_BG_COLOR);
		this.setBackgroundResource(0);
		loadUrl(getLink());
	}

	/**
	 * Stop loading ad.
	 * 
	 * @see android.webkit.WebView#stopLoading()
	 */
	public void stopLoading() {
		setBackgroundColor(AD_LOADING_BG_COLOR);
		loadUrl(URL_LOCAL_ADDRESS);
	}

	private void settingInit() {
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, mAD_Height));
		this.getSettings().setJavaScriptEnabled(true);
		this.getSettings().setBuiltInZoomControls(false);
		this.getSettings().setPluginsEnabled(false);
		this.setWebChromeClient(myWebChromeClient);
		this.setWebViewClient(myWebViewClient);
		this.setScrollContainer(false);
		this.setVerticalScrollBarEnabled(false);
	}

	private String getLink() throws AdKeyIsNullExeception {
		StringBuilder strBuilder = new StringBuilder();

		strBuilder.append("DI=" + mDeviceID);
		strBuilder.append(",PT=" + mPlatformType);
		strBuilder.append(",VR=" + mOsVersion);
		strBuilder.append(",SS=" + mScreenSize);
		strBuilder.append(",LAT=" + mLat);
		strBuilder.append(",LON=" + mLon);
		strBuilder.append(",LT=" + mLocationType);
		strBuilder.append(",MNO=" + mMobileOperatorsName);
		strBuilder.append(",AI=" + this.mAppID);
		strBuilder.append(",QC=" + this.mQueryCatogory);
		strBuilder.append(",AS=" + this.mAppSourceType);
		strBuilder.append(",DN=" + mDeviceName);
		strBuilder.append(",DT=" + mDeviceType);
		strBuilder.append(",APV=" + this.mAPIVersion);
		String strParms = strBuilder.toString();
		strParms = URL_REX + encodeString(strParms);

		return strParms;
	}

	/**
	 * Conversion placeholder; always returns an empty string.
	 * 
	 * @param str
	 *            string that should transform
	 * @return empty string
	 */
	private String converString(String str) {
		return "";
	}

	/**
	 * Encode the string: XOR its bytes with the Base64-decoded HASH_KEY and
	 * Base64-encode the result.
	 * 
	 * @param str
	 * @return string who was encoded
	 */
	private String encodeString(String str) {
		if (null != str) {
			byte[] btSrc = str.getBytes();
			byte[] btKey = null;
			try {
				btKey = Base64.decode(HASH_KEY);
			} catch (Base64DecoderException e) {
				e.printStackTrace();
			}
			byte[] btResult = btSrc.clone();
			int keyIndex;
			int len_src = btSrc.length;
			int len_key = btKey.length;
			for (int i = 0; i < len_src; ++i) {
				keyIndex = i % len_key;
				btResult[i] = (byte) (btSrc[i] ^ btKey[keyIndex]);
			}
			return Base64.encode(btResult);
		}
		return null;
	}

	/**
	 * Decode a Base64 string and XOR it with the raw bytes of HASH_KEY.
	 * 
	 * @param str
	 *            , string for decode
	 * @return string String who had been decoded.
	 */
	private String decodeString(String str) {
		StringBuilder sb = new StringBuilder();
		try {
			byte[] btSrc = Base64.decode(str);
			byte[] btKey = HASH_KEY.getBytes();
			byte[] btResult = btSrc.clone();
			int keyIndex;
			int len_src = btSrc.length;
			int len_key = btKey.length;
			for (int i = 0; i < len_src; ++i) {
				keyIndex = i % len_key;
				btResult[i] = (byte) (btSrc[i] ^ btKey[keyIndex]);
				sb.append((char) (btResult[i]));
			}
		} catch (Base64DecoderException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Caculate the ad height for the web view
	 * 
	 * @param mSize
	 *            , ex. 320x480
	 * @return ad height
	 */
	private int getHeightForScreenSize(String mSize) {
		int temp = 0, ad_height = 0;
		String[] strValues = mSize.split("x");
		if (Integer.parseInt(strValues[0]) < Integer.parseInt(strValues[1]))
			temp = Integer.parseInt(strValues[0]);
		else
			temp = Integer.parseInt(strValues[1]);
		// Unknown sizes fall back to the height for MAX_SIZE_NUMBER
		try {
			ad_height = (int) (mSizeMap.get(temp));
		} catch (NullPointerException npe) {
			ad_height = mSizeMap.get(MAX_SIZE_NUMBER);
			npe.printStackTrace();
		}

		return ad_height;
	}

	public void setOnPageFinishEvent(Runnable rHideView) {
		this.runHideView = rHideView;
	}

}
