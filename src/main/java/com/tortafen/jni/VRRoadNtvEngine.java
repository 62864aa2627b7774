/*
 * Static native bindings to a fuzzy road lookup engine. NewVRRoadEngine turns a path into an int
 * handle E, which GetVRRoadResult and DestroyVRRoadEngine take, while the version call works from
 * a path.
 */
package com.tortafen.jni;

import android.util.Log;

/*
 * VRRoadNtvEngine 這裡是處理道路模糊查詢的JNI
 */
public class VRRoadNtvEngine 
{
	//開啟或關閉VR語音引擎
	public native static int NewVRRoadEngine(String path);
	
	public native static int DestroyVRRoadEngine(int E);
	
	//取得道路辨識結果
	public native static VRRoadInfo GetVRRoadResult(int E, char[] inText1);
	
	//取得VR語音引擎道路辨識版本
	public native static byte[] GetVRRoadDataBaseVer(String path);		
	
	static 
	{
		  // A failed load is only logged, so any of these native methods will then throw
		  // UnsatisfiedLinkError when called.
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
