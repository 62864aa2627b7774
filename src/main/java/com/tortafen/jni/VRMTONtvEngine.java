/*
 * Static native bindings to a text conversion engine. NewVRMTOEngine turns a path into an int
 * handle E, which GetVRMTOResult and DestroyVRMTOEngine take, while the version call works from a
 * path.
 */
package com.tortafen.jni;

import android.util.Log;

/*
 * VRMTONtvEngine 這裡是處理語音文字轉換的JNI
 */
public class VRMTONtvEngine 
{
	//開啟或關閉VRMTO語音文字轉換引擎
	public native static int NewVRMTOEngine(String path);
	
	public native static int DestroyVRMTOEngine(int E);
	
	//取得文字轉換結果
	public native static VRMTOInfo GetVRMTOResult(int E, char[] inText);
	
	//取得VRMTO資料庫版本
	public native static byte[] GetVRMTODataBaseVer(String path);	
	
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
