// Stand-in for libGeoBotNtvEngine.so's timetable, camera and junction-photo databases behind com.tortafen.jni.BusNtvEngine: their versions, no entries here.
package com.tortafen.shadows;

import com.tortafen.jni.Coordinate;
import com.tortafen.jni.RouteInfo;
import com.tortafen.jni.StationArray;
import com.tortafen.jni.TimeTable;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;

/**
 * An engine opens only on an existing database file; the stand-in's databases hold no entries, so
 * every search finds nothing and every read gives an empty list. A database file's version is its
 * first four bytes (major, minor, build, revision).
 */
@Implements(className = "com.tortafen.jni.BusNtvEngine")
public class ShadowBusNtvEngine {
	/**
	 * Any existing regular file opens, whatever its content: the handle is 1, or 0 when the file
	 * is missing, and every later call ignores the handle it is given.
	 */
	private static int open(String path) {
		return new File(path).isFile() ? 1 : 0;
	}

	/**
	 * Builds a zero-length array of a class named only at run time; a class that can't be found
	 * throws IllegalStateException.
	 */
	private static Object none(String className) {
		try {
			return Array.newInstance(Class.forName(className), 0);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation protected static int NewBusEngine(String path) { return open(path); }
	@Implementation protected static int DestroyBusEngine(int D) { return 0; }
	/**
	 * A file shorter than four bytes, or one that can't be read, gives null instead of a version.
	 */
	@Implementation protected static byte[] GetDataBaseVersion(String path) {
		try (InputStream in = new FileInputStream(path)) {
			byte[] version = in.readNBytes(4);
			return version.length == 4 ? version : null;
		} catch (IOException e) {
			return null;
		}
	}
	@Implementation protected static int GetTypeBusinessCount(int D, short type) { return 0; }
	@Implementation protected static int[] ReadBusinessData(int D, int count) { return new int[0]; }
	@Implementation protected static String GetBusinessName(int D, int businessID) { return ""; }
	@Implementation protected static int GetBusinessIDCount(int D, int routeID) { return 0; }
	@Implementation protected static int[] ReadBusinessIDData(int D, int count) { return new int[0]; }
	@Implementation protected static int GetRouteCount(int D, char[] keyword, short type, int businessID) { return 0; }
	@Implementation protected static int GetRouteCountByArea(int D, char[] keyword, short type, int area) { return 0; }
	@Implementation protected static RouteInfo[] ReadRouteData(int D, int count) { return new RouteInfo[0]; }
	@Implementation protected static String GetRouteNameByRouteID(int D, int routeID) { return ""; }
	@Implementation protected static String GetRouteNameByRouteNameID(int D, int routeNameID) { return ""; }
	@Implementation protected static String GetTrainRouteNameByRouteID(int D, int routeID) { return ""; }
	@Implementation protected static String GetTrainTypeName(int D, int type) { return ""; }
	@Implementation protected static String GetDateTypeName(int D, byte dateType) { return ""; }
	@Implementation protected static int GetPOIbyID(int D, int POIID) { return 0; }
	@Implementation protected static int GetPOIbyCategory(int D, int category) { return 0; }
	@Implementation protected static int GetPOIbyCategoryLocationBound(int D, int category, int lat, int lon, int range) { return 0; }
	@Implementation protected static @ClassName("com.tortafen.jni.POIInfoEx[]") Object ReadPOIData(int D, int count) { return none("com.tortafen.jni.POIInfoEx"); }
	@Implementation protected static int GetServerPOIID(int D, int POIID) { return 0; }
	/**
	 * There is no location to give, so this returns null rather than a coordinate.
	 */
	@Implementation protected static Coordinate GetPOILocation(int D, int POIID, int category) { return null; }
	@Implementation protected static int GetFStationCount(int D, int routeID, int categoryID, int direction) { return 0; }
	@Implementation protected static int GetRStationCount(int D, int routeID, int categoryID) { return 0; }
	@Implementation protected static StationArray[] ReadStationData(int D, int count) { return new StationArray[0]; }
	@Implementation protected static int GetTimeScheduleCount(int D, int routeID, byte day, int categoryID) { return 0; }
	@Implementation protected static TimeTable[] ReadTimeScheduleData(int D, int count) { return new TimeTable[0]; }
	@Implementation protected static int GetExpressPathCount(int D, short category, int departPOIID, int arrivePOIID, int time, int date) { return 0; }
	@Implementation protected static @ClassName("com.tortafen.jni.OnlyExpressPathInfo[]") Object ReadExpressPathData(int D, int count) { return none("com.tortafen.jni.OnlyExpressPathInfo"); }
	@Implementation protected static int GetCameraByHWID(int D, int hwID, int lat, int lon) { return 0; }
	@Implementation protected static @ClassName("com.tortafen.jni.CameraInfoEx[]") Object ReadCameraData(int D, int count) { return none("com.tortafen.jni.CameraInfoEx"); }
	@Implementation protected static int NewCCTVEngine(String path) { return open(path); }
	@Implementation protected static int DestroyCCTVEngine(int D) { return 0; }
	@Implementation protected static int CCTVGetCameraByHWID(int D, int hwID, int lat, int lon) { return 0; }
	@Implementation protected static @ClassName("com.tortafen.jni.CameraInfoEx_CCTV[]") Object CCTVReadCameraData(int D, int count) { return none("com.tortafen.jni.CameraInfoEx_CCTV"); }
	@Implementation protected static int NewJVPEngine(String path) { return open(path); }
	@Implementation protected static int DestroyJVPEngine(int D) { return 0; }
	@Implementation protected static int GetJVPPhotoInfoById(int D, int photoID) { return 0; }
	/**
	 * Photo data is always null, not an empty array.
	 */
	@Implementation protected static byte[] ReadJVPPhotoData(int D, int size) { return null; }
}
