/*
 * Static native bindings to a point-of-interest engine in the GeoBotNtvEngine library.
 * NewSPOIEngine turns a path into an int handle, and the calls with a D parameter take that
 * handle, ending with DestroySPOIEngine. LYSGetDataBaseVer works from a path, and
 * GetCoverPhotoInfo, GetSPOIInfoByCurrentPosition and GetCoverInfo take no handle at all.
 */
package com.tortafen.jni;

import android.util.Log;

/*
 * SPOINtvEngine 這裡是處理生活資訊的JNI
 */
public class SPOINtvEngine 
{
	public native static int NewSPOIEngine(String path);
	
	public native static int DestroySPOIEngine(int D);
	
	public native static byte[] LYSGetDataBaseVer(String path);
	
	public native static SPOIList[] ReadSPOIData(int D, int index);
	
	public native static byte[] ReadPhotoData(int D, int index);
	
	public native static int GetSPOIPhotoInfoById(int D, int poi_no, int index);
	
	public native static int GetCoverPhotoInfo(int index);
	
	public native static int GetCover2IconInfoByIdx(int D, int index);
	
	/**
	 * The count returned here is presumably the range of type values for GetCoverInfo, which is
	 * not enforced on this side.
	 */
	public native static int GetSPOIInfoByCurrentPosition(int lat, int lon, int type);					//使用目前的定位點，回傳POI動態表示段數量
	
	public native static CoverInfo GetCoverInfo(int type);												//取得POI動態表示段資訊
	
	public native static SPOIData GetSPOIInfoById(int D, int id);										//傳入POI ID
	
	static 
	{
		  // If the load fails the error is only logged, and the first native call then throws
		  // UnsatisfiedLinkError.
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
