/*
 * Java bindings to the native GeoBotNtvEngine library for bus, CCTV camera and junction photo
 * data. The bus, CCTV and JVP parts each have a New...Engine and Destroy...Engine call taking or
 * returning an int. Queries come in pairs: a call returning an int, then a Read... call taking an
 * int count and returning an array.
 */
package com.tortafen.jni;

import android.util.Log;

/*
 * BusNtvEngine: bus, rail, ferry and airport timetables, highway cameras and junction photos.
 */
public class BusNtvEngine
{
	public native static int NewBusEngine(String path);
	public native static int DestroyBusEngine(int D);
	/**
	 * Takes a path rather than an engine value, so it can be called before any engine is created.
	 */
	public native static byte[] GetDataBaseVersion(String path);

	public native static int GetTypeBusinessCount(int D, short type);
	public native static int[] ReadBusinessData(int D, int count);
	public native static String GetBusinessName(int D, int businessID);
	public native static int GetBusinessIDCount(int D, int routeID);
	public native static int[] ReadBusinessIDData(int D, int count);

	public native static int GetRouteCount(int D, char[] keyword, short type, int businessID);
	public native static int GetRouteCountByArea(int D, char[] keyword, short type, int area);
	public native static RouteInfo[] ReadRouteData(int D, int count);
	public native static String GetRouteNameByRouteID(int D, int routeID);
	public native static String GetRouteNameByRouteNameID(int D, int routeNameID);
	public native static String GetTrainRouteNameByRouteID(int D, int routeID);
	public native static String GetTrainTypeName(int D, int type);
	public native static String GetDateTypeName(int D, byte dateType);

	public native static int GetPOIbyID(int D, int POIID);
	public native static int GetPOIbyCategory(int D, int category);
	public native static int GetPOIbyCategoryLocationBound(int D, int category, int lat, int lon, int range);
	public native static POIInfoEx[] ReadPOIData(int D, int count);
	public native static int GetServerPOIID(int D, int POIID);
	public native static Coordinate GetPOILocation(int D, int POIID, int category);

	public native static int GetFStationCount(int D, int routeID, int categoryID, int direction);
	public native static int GetRStationCount(int D, int routeID, int categoryID);
	public native static StationArray[] ReadStationData(int D, int count);
	public native static int GetTimeScheduleCount(int D, int routeID, byte day, int categoryID);
	public native static TimeTable[] ReadTimeScheduleData(int D, int count);
	public native static int GetExpressPathCount(int D, short category, int departPOIID, int arrivePOIID, int time, int date);
	public native static OnlyExpressPathInfo[] ReadExpressPathData(int D, int count);

	public native static int GetCameraByHWID(int D, int hwID, int lat, int lon);
	public native static CameraInfoEx[] ReadCameraData(int D, int count);
	/**
	 * The CCTV camera calls have their own New/Destroy pair, apart from the bus engine.
	 */
	public native static int NewCCTVEngine(String path);
	public native static int DestroyCCTVEngine(int D);
	public native static int CCTVGetCameraByHWID(int D, int hwID, int lat, int lon);
	public native static CameraInfoEx_CCTV[] CCTVReadCameraData(int D, int count);

	public native static int NewJVPEngine(String path);
	public native static int DestroyJVPEngine(int D);
	public native static int GetJVPPhotoInfoById(int D, int photoID);
	/**
	 * Returns the photo bytes; size is the length to read.
	 */
	public native static byte[] ReadJVPPhotoData(int D, int size);

	static
	{
		try
		{
			Log.i("JNI", "loading GeoBotNtvEngine");
			// Android maps the name to libGeoBotNtvEngine.so.
			System.loadLibrary("GeoBotNtvEngine");
		}
		catch (UnsatisfiedLinkError e)
		{
			// The failure is only logged, so the class still loads and each native call later
			// throws UnsatisfiedLinkError.
			Log.e("JNI", "Error: can't load libGeoBotNtvEngine.so");
		}
	}
}
