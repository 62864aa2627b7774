/*
 * Exposes one native call that maps an FBID string to a token string. The static block loads
 * libGeoBotNtvEngine.so and only logs when loading fails, so the call then throws
 * UnsatisfiedLinkError.
 */
package com.tortafen.jni;

import android.util.Log;

public class FBToken {
	
	static {

		 try {
			 Log.i("JNI", "loading GeoBotNtvEngine");
			 System.loadLibrary("GeoBotNtvEngine");
		 }
		 catch (UnsatisfiedLinkError ule) {
			 Log.e("JNI", "Error: can't load libGeoBotNtvEngine.so");
		 }
		 
	}
	
	public FBToken() {
	}
	
	public static native String stringTokenWithFBID(String FBID);
}
