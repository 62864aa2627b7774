/*
 * Static native bindings to a speech recognition engine. NewWAVEngine turns a path into an int
 * handle E, which the two result calls, GetVALResult and DestroyWAVEngine take. The two result
 * calls take the same text input, with the first returning a short array and the second a WAVInfo
 * object.
 */
package com.tortafen.jni;

import android.util.Log;

/*
 * WavNtvEngine 這裡是處理語音辨識的JNI
 */
public class WavNtvEngine 
{
	//開啟或關閉WAV語音引擎
	public native static int NewWAVEngine(String path);
	
	public native static int DestroyWAVEngine(int E);
	
	//返回MFCC，做語音辨識，不包含模糊查詢
	public native static short[] GetWAVResult1(int E, char[] inText);
	
	//回傳辯識文字、含色彩屬性之string
	public native static WAVInfo GetWAVResult2(int E, char[] inText);
	
	//回傳VAL info
	public native static VALInfo GetVALResult(int E);
	
	//回傳語音辨識資料庫版本
	public native static byte[] GetWAVDataBaseVer(String path);
	
	static 
	{
		  // A failed load is only logged, so the class still loads and any native method here
		  // throws UnsatisfiedLinkError on its first call.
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
