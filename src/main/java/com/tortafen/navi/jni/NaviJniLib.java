/*
 * Binds Java to the native navigation library. A static block loads the library, and static native
 * methods carry commands, queries and input into it. Static callback methods let the native side
 * report map data, POI details, route state, route indices, city IDs and sound events. Each
 * callback forwards its arguments unchanged to a matching NaviEngine method and returns 1. Integer
 * constants name the command codes passed to SetCallMsg and SetCallMsg2.
 */
package com.tortafen.navi.jni;

import android.util.Log;

import java.nio.ShortBuffer;


public class NaviJniLib {

	static final String TAG = "NaviJniLib";

	/**
	 * Passed to System.loadLibrary, which on Android resolves it to libnuro.so.
	 */
	static final String ENGINE_LIB = "nuro";
	
    /**
     * The CM2_ codes run 1 to 11 and overlap the CM_ codes below (7 is both CM2_SET_MAP_MAPMODE_3D
     * and CM_SET_SIM_START), so a value alone does not tell which group it belongs to.
     */
    public static final int CM2_SET_VOICECONTROL = 9;

    public static final int CM2_SET_CCDVOICE = 10;

    public static final int CM2_SET_SPEEDWARNING = 8;

    public static final int CM2_SET_MAP_MAPMODE_2D = 6;

    public static final int CM2_SET_MAP_MAPMODE_3D = 7;

    public static final int CM2_SET_SCALE = 5;

    public static final int CM2_SET_3DMODEANGLE = 4;

    public static final int CM2_SET_POIICON_SIZE = 3;

    public static final int CM2_SET_SIMSPEED = 2;

    public static final int CM2_SET_MAPCINFG = 1;

    public static final int CM2_SET_LANGUAGE=11;

	/**
	 * Day, night and automatic modes take 0, 1 and 2.
	 */
	public static final int CM_SET_NIGHTDAY_DAY=0;
    public static final int CM_SET_NIGHTDAY_NIGHT=1;
    public static final int CM_SET_AUTODAYNIGHT=2;

    /**
     * Simulation start, pause, continue and stop use 7 to 10 in order; route start and stop use 6
     * and 11.
     */
    public static final int CM_SET_SIM_START=7;
    public static final int CM_SET_SIM_PAUSE=8;
    public static final int CM_SET_SIM_CONTINUE=9;
    public static final int CM_SET_SIM_STOP=10;

    public static final int CM_SET_ROUTE_START=6;
    public static final int CM_SET_ROUTE_STOP=11;

    public static final int CM_SET_MAP_ZOOM_IN=12;
    public static final int CM_SET_MAP_ZOOM_OUT=13;
    public static final int CM_SET_MAP_BACKTOCAR=4;


    public static final int CM_SET_MAPCINFG=26;

    public static final int CM_SET_MAPMODE_MAPVIEW=19;

    public static final int CM_SET_MAPMODE_BACKGROUNDNAVI=20;

    public static final int CM_SET_MAPMODE_STOPALL=21;

    public static final int CM_SET_MAPMODE_NAVIMODE=22;

	/**
	 * Flags in the top byte: 0x1<<24 is 16777216 and 0x2<<24 is 33554432, so both have zero low 24
	 * bits.
	 */
	public static final int SND_STARTPLAY=0x1<<24;
    public static final int SND_ENDPLAY=0x2<<24;

	static {
		// A load failure is only logged, so class initialization still succeeds, and any later
		// native call then throws UnsatisfiedLinkError.
		try {
			System.loadLibrary(ENGINE_LIB);
			Log.i(TAG, "NaviJNI Load Success!");
		} catch (UnsatisfiedLinkError e) {
			Log.i(TAG, "NaviJNI Load Failed!");
		}
	}

	// Callbacks invoked from the native engine

	public static int UIGetMapDataInfo(StrDrawInfo DrawInfo) {
		NaviEngine.UIGetMapDataInfoCallBack(DrawInfo);
		return 1;
	}

	/**
	 * Private, so no Java code outside this class can call it; JNI can, because it ignores access
	 * modifiers.
	 */
	private static int UISaveMapBmp(int bmpWidth, int bmpHeight) {
		NaviEngine.proc(bmpWidth, bmpHeight);
		return 1;
	}

	/**
	 * Coordinates arrive as long and are passed on as long; no scaling happens here.
	 */
	private static int UIGetPoiInformation(String poiName, String phoneNum, String roadName, long x, long y) {
		NaviEngine.UIGetPoiInformationCallBack(poiName, phoneNum, roadName, x, y);
		return 1;
	}

	private static int UIGetRouteState(int RouteState) {
		NaviEngine.RoutingResultCallBack(RouteState);
		return 1;
	}

	private static int PlayWaveNotify(int notifycode) {
		NaviEngine.audioPlayNotify(notifycode);
		return 1;
	}

	private static int UIPlayWave(String filePath) {
		NaviEngine.audioPlayer(filePath);
		return 1;
	}

	public static int UIGetRouteListIndex(int nRoadListIdx, int nKWRoadIdx) {
		NaviEngine.UIGetRouteListIndexCallBack(nRoadListIdx, nKWRoadIdx);
		return 1;
	}

	public static int UIGetDragMovingCityID(String cityId) {
		NaviEngine.UIGetDragMovingCityIDCallBack(cityId);
		return 1;
	}

	public static native int NaviInit(String AppDir, int maxWidth, int maxHeight);
	public static native int NaviInit2();
	public static native void OpenLog(boolean open);

	public static native int SetKernalConst(long kforce, long isHD);

	public static native int DragHandle(boolean isDragging);

	public static native int SetShowIconConst(
			int iType
			, boolean showIcon
			, long ix
			, long iy
	);

	public static native int SetToTargetLine(
			int iType
			, int x
			, int y
			, byte direction
			, boolean IsAlead
	);

	public static native void SetGpsData(GPSDATA mGpsData);
	public static native void SetGpsDataByGyro(GPSDATA mGpsDataSpeed);

	public static native long[] ConvertCoor(long nX, long nY);

	public static native int GetSelectPoiInfo(long nX, long nY);

	public static native int SetPoiDisplay(String SvgIconFullName);


	public static native double[] GetMinAndMaxCoor();
	
	/**
	 * Natives without public are package-private, so only classes in com.tortafen.navi.jni, such
	 * as NaviEngine, can call them.
	 */
	static native short[] GetPoiIcon(String SvgIconFullName);
	
	static native KWRoutingListNode[] GetRoutingList(int StartIdx, int Count);
	
	static native int GetRoutingListSize();
	
	static native KWShowListNode[] GetKWRoutingList(int StartIdx, int Count);
	
	static native int GetKWRoutingListSize();

	static native RoutingPoiListNode[] GetRoutingPOIList(int StartIdx, int Count);
	
	static native int GetRoutingPOIListIndex();
	
	static native int GetRoutingPOIListSize();	

	static native int[] GetMapRect();

	public static native int GetSuitLevel(int p0, int p1, int p2, int p3);

	static native int ReSize(int sizeX, int sizeY);

	static native int setMouseDown(int x, int y);
	static native int setMouseMove(int x, int y);
	static native int setMouseUp(int x, int y);
	
	static native String KwRoadIDToRoadInfo(int nClass, long KWRoadID);
	static native long GetDistanceFromCurrent(long pointX, long pointY, long iScaler);	
	static native void SetRouteMethod(int iMethod);
	
	public static native int 	SetShow3DModel(boolean show);

	static native int SetCallMsg(int CallBackCode);
	
    /**
     * Three-int command call; NaviJniAgentTest passes CM2_SET_SIMSPEED (2) with a speed value and
     * notify code 0.
     */
    public static native int SetCallMsg2(
    		int CallBackCode,
    		int value,
    		int notifycode);

	public static native boolean ShilftNaviThread(byte ShilftNum);
	
	static native boolean DeleteRoutePoint();


	public static native int PassPosition(long x, long y);

	public static native boolean TMCRoute(long p0);
	
	public static native int GetScale();

	public static native int Test();
	public static native int Test3D();
    public static native int getCBmp(int width, int heigh, ShortBuffer data);

	static native int GoTo(int vX, int vY, int IsBackground);
	static native boolean SetRoutePoint(long doubleCoorX, long doubleCoorY, int RoadID, boolean IsBackground, long Point_Type);

    public static native short[] GetTTSBuffer( char[] tmpWideString );
	
	public static native void SetShiftCenter(int x, int y);
	
	public static native boolean IsNavigation();
	
}
