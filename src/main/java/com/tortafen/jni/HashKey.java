/*
 * Declares native licensing calls and the build-type constants that IsSoftPlaza's result is
 * compared against. The native calls return the build type, activation and auth keys and hash
 * digests, and check VR codes. The static block loads one of two native libraries and records the
 * outcome in bLoadSuccess, which IsLoadLibsSuccess reports. A false result means the native
 * methods here throw UnsatisfiedLinkError when called.
 */
package com.tortafen.jni;

import android.util.Log;

import com.tortafen.utility.DeviceHelper;

public class HashKey {

	public final static int  NORMAL_VERSION = 0;
	public final static int  CHT_HAMIAPPS_PRO = 1;
	public final static int  CHT_HAMIAPPS_STD = 2;
	public final static int  MIO_PAD = 6;
	public final static int	 TWN_STD = 7;
	public final static int	 TWN_PRO = 8;
	public final static int  GOOGLE_MARKET_STD = 10;
	public final static int  GOOGLE_MARKET_PRO = 11;
	public final static int  SAMSUNG_PRO = 12;
	public final static int  XIAO_MI_PRO = 13;
	
	
	public static native int IsSoftPlaza ();
	public static native boolean AuthenticationVR(String vrAccount, String VRCode);
	public static native boolean CheckVRActiveCode(String strVRAuthCode);
	public static native String 
	GenerateHashDigest(String MessageDigest);
	public static native String GetActiveCode();
	public static native String GetAuthKey(String HWID, String SerialNum);
	public static native String GetDelSafeNetPWDCmdKey(String inNewPWD, String inOldPWD);
	static boolean bLoadSuccess = false;
	static public boolean IsLoadLibsSuccess () {
		return bLoadSuccess;
	}
	
	static {
		 try {
			 Log.i("JNI", "loading libhashkey.so");
			 
			 // The field initializer above runs before this block, so the flag is false here.
			 if (!bLoadSuccess) {
				 try {
					 // The check is called with a null context. An Exception thrown by it or by
					 // the load is caught, and the plain hashkey library is still tried. An
					 // UnsatisfiedLinkError is not an Exception, so it goes straight to the outer
					 // catch instead.
					 if (DeviceHelper.IsScratchCard10_VersionSet(null)) {
						 System.loadLibrary("hashkey_google_pro");
						 bLoadSuccess = true;
						 Log.d("JNI", "loaded hashkey_google_pro");
					 }
				 } catch (Exception e){
					 e.printStackTrace();
				 }
			 }
			 if (!bLoadSuccess) {
				 System.loadLibrary("hashkey");
				 bLoadSuccess = true;
				 Log.d("JNI", "loaded hashkey");
			 }
		 }
		 catch (UnsatisfiedLinkError ule) {
			 Log.e("JNI", "Error: can't load libhashkey.so");
			 // The flag is reset so that IsLoadLibsSuccess reports false after an
			 // UnsatisfiedLinkError.
			 bLoadSuccess = false;
		 }
	}
}
