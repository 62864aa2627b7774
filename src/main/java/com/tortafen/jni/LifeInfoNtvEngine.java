/*
 * Declares three static native calls that each return a Coordinate, built from a pole ID, from
 * integer x/y values or from latitude/longitude.
 */
package com.tortafen.jni;

import android.util.Log;

/*
 * LifeInfoNtvEngine 這裡是處理生活資訊的JNI
 */
public class LifeInfoNtvEngine 
{
	public native static Coordinate GetLocationByPolesID(String PolesID);
	
	public native static Coordinate TWD67to97(int x, int y);
	
	public native static Coordinate LatLon2TM67(double dLatitude, double dLongitude);
	
	static 
	{
		  // A failed load is only logged, so the class still initializes and a native call will
		  // then throw UnsatisfiedLinkError; loading the same library again from another class is
		  // harmless.
		  try
		  {
			  Log.i("JNI", "loading GeoBotNtvEngine");
		      System.loadLibrary("GeoBotNtvEngine");
		  } 
		  catch (UnsatisfiedLinkError e)
		  {
			  Log.e("JNI", "Error: can't load libGeoBotNtvEngine.so");
		  }
	}
}
