package com.tortafen.utility.auther;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.Obfuscator;
import com.android.vending.licensing.PreferenceObfuscator;
import com.android.vending.licensing.ServerManagedPolicy;
import com.tortafen.n5.MarketLicenseCheck;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.FormalString;

public class BackgroudCheckMarketLicenseN5 {

	public static final String TAG = "BackgroudCheckMarketLicenseN5";

	private static Handler mHandler;
	private static LicenseChecker mLicenseChecker;
	private static LicenseCheckerCallback mLicenseCheckerCallback;
	private static PreferenceObfuscator mPreferences;

	/**
	 * This matches the preferences file that ServerManagedPolicy writes, so printVTLog reads the
	 * policy's own stored values.
	 */
	private static final String PREFS_FILE = "com.android.vending.licensing.ServerManagedPolicy";

	private static final String PREF_VALIDITY_TIMESTAMP = "validityTimestamp";
	
	private static final String DEFAULT_VALIDITY_TIMESTAMP = "0";

	public static void onRecheckLicens(Context context) {
		if(DebugHelper.checkOpen()){
			Toast.makeText(context,"BackgroudCheckMarketLicenseN5 onRecheckLicens()", Toast.LENGTH_SHORT).show();
		}
		
		mHandler = new Handler();

		mLicenseCheckerCallback = new MyLicenseCheckerCallback();

		mLicenseChecker = new LicenseChecker(
            context, new ServerManagedPolicy(context,
                    getObfuscator(context)),
                    "YOUR_BASE64_PUBLIC_KEY");

		mLicenseChecker.checkAccess(mLicenseCheckerCallback);

		printVTLog(context);
		mLicenseChecker.onDestroy();
	}

	private static Obfuscator obfuscator;
	
	/**
	 * Created lazily on first use and reused afterwards, so the package name and ANDROID_ID come
	 * from the first call's context.
	 */
	public static Obfuscator getObfuscator(Context context){
		if(obfuscator == null){
			String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			obfuscator = new AESObfuscator(MarketLicenseCheck.SALT, context.getPackageName(), deviceId);
		}
		
		return obfuscator;
	}
	
	
	public static void printVTLog(Context context) {

		SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		mPreferences = new PreferenceObfuscator(sp, getObfuscator(context));

		Long mValidityTimestamp = Long.parseLong(mPreferences.getString(PREF_VALIDITY_TIMESTAMP, DEFAULT_VALIDITY_TIMESTAMP));
		String time = FormalString.getTimeStringByUtcMircoSecond(mValidityTimestamp, false);
		Log.v(TAG, "mValidityTimestamp:"+time);

	}




	/**
	 * Logs the result of the background license recheck.
	 */
	public static class MyLicenseCheckerCallback implements LicenseCheckerCallback {

		@Override
		public void allow() {

			Log.v(TAG, "Recheck Market:allow()");

		}

		@Override
		public void dontAllow() {
			
			Log.v(TAG, "Recheck Market:dontAllow()");
		
		}

		@Override
		public void applicationError(ApplicationErrorCode errorCode) {
			Log.v(TAG, "Market:applicationError()");
		
		}
		
	}//class
}
