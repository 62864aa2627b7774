/*
 * Receives command bundles as a started service and turns each into an action in the running
 * navigation app: routing to coordinates or a geocoded address, listing or showing POIs near a
 * point by category, showing a map dialog, running a voice command, or closing the app. onStart
 * reads the extras, replaces several missing strings with empty ones, then dispatches on CMD_Type
 * to private helpers that drive the managers and SceneManager screens held by NaviKing. Routing
 * requests pass through Point2Navi, which filters repeats using static last-destination fields,
 * may ask before stopping current guidance, and ends in Set_StartEnd. Nearby-category requests
 * either fill the around-list screen or broadcast an encoded POI array back under the "NAVIKING"
 * action.
 */
package com.tortafen.receiver;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.jni.KwnPosition;
import com.tortafen.model.POIData;
import com.tortafen.model.POIInfo;
import com.tortafen.navi.BluetoothManager;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.Position;
import com.tortafen.navi.TargetManager;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.info.UIAroundList;
import com.tortafen.ui.info.UIInfoMain;
import com.tortafen.ui.info.UIPOIInfo;
import com.tortafen.ui.navi.MapDialog;
import com.tortafen.ui.navi.MyMapView;
import com.tortafen.ui.navi.NaviPaint;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.db.FavoriteDBAdapter;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.SettingsManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class apkCaller extends Service {

	private static boolean bSendForCallerStatus = false;
	/**
	 * These manager and activity references are read from NaviKing statics when the service object
	 * is constructed, so later reassignments of those statics are not seen by this instance.
	 */
	private NaviManager naviMgr = NaviKing.naviManager;
	private PathManager pathMgr = NaviKing.pathManager;
	private TargetManager targetMgr = NaviKing.targetManager;
	private Activity instance = NaviKing.getInstance();

	/**
	 * Set to true by several dispatch branches; nothing in this class reads or clears it.
	 */
	public static boolean bPassNaviInsertDialog = false; // 是否要彈出「是否要導航」視窗

	private static int mCurrentNaviStatus = 1; // 目前是否有在進行導航

	public static String BACK_TARGET_PACKANME = "com.tortafen.cht.its";
	public static String VERIFY_STRING = "非中華ITS支援認證狀態或登入成功狀態";

	/**
	 * Set by each dispatch branch that acts and reported by CheckBeenCalled; nothing in this class
	 * resets it.
	 */
	private static boolean bHasBeenCalled = false;
	public static String TAG = "ApkCaller";
	private String CMD_Type;

	private String strVoiceCommand;
	private String strStartPoint; // 因為要判斷是否輸入空字串 (widget 觸發)，這邊要做記錄。
	private String strPoint = null;// 單點
	private String strMidPoint1 = null;// 單多點
	private String strMidPoint2 = null;// 單多點
	private String strCate = null;// 點位置找分類清單
	private String strAddr;
	private String strPOIName;
	private String strEmptyPoint = ""; // 空字串
	/**
	 * Filled by GetPOIArray with one semicolon-joined record per nearby POI and sent by mTasks; it
	 * is only reassigned for a non-empty result, so an empty search sends whatever it held before,
	 * or null.
	 */
	private String[] StrinArray; // Output POI List
	private String strDetial = null;// 選取按鈕，範圍與點數
	private String strKeyword = null;
	private String strUUID;

	/* Bundle 傳值 ，字串連接以逗號分隔 */
	private String strParam1; // StartPoint
	private String strParam2; // EndPoint
	/**
	 * Bundle.getInt returns 0 for a missing key, so onStart replaces -1 with 0 when the extra is
	 * absent, and Point2Navi then skips SetRoutingMethod.
	 */
	private int mRoutingMethod = -1; // Routing Method, 0 不執行動作
	private int mRoutingAvoidMethod = 0; // Routing Avoid Method
	private int mPOIID = -1;

	private boolean bDebugWaitting = false;

	private Bitmap bmp;

	private ArrayList<KwnBranch> ppDataArray;

	/**
	 * Static so that repeat filtering in Point2Navi spans separate service starts; the -999 start
	 * values make the first request count as new.
	 */
	private static double m_LastPointLatitude = -999;
	private static double m_LastPointLongitude = -999;
	private static int m_LastPointRoutingMode = -999;
	private static int m_LastPointRoutingAvoidMode = -999;
	private Handler objHandler = new Handler();

	private Position mStartPos;

	@Override
	public void onStart(Intent intent, int startId) {
		try {
			// A missing bundle returns from inside the try, so the stopSelf after the catch is
			// skipped and the service stays started.
			Bundle bunde = intent.getExtras();

			if (bunde == null)
				return;

			// In the ITS build the caller package must be running; otherwise a toast is shown and,
			// as with a null bundle, the method returns before stopSelf.
			if (DeviceHelper.IsChtITSVersion(this)) {
				// 是否正在執行
				if (!NaviKingUtils
						.checkProcessAvaliable(this, BACK_TARGET_PACKANME)) {
					Toast.makeText(this, VERIFY_STRING, Toast.LENGTH_LONG)
							.show();
					return;
				}
			}

			/* Get CMD Type */
			CMD_Type = bunde.getString("CMD_Type");
			// A missing or empty command falls back to the start/end routing command, which reads
			// STR_PARAM1 and STR_PARAM2.
			if (CMD_Type == null || CMD_Type.equals("")) {
				CMD_Type = "S.H.E";
			}

			/* Debug mode flag */
			bDebugWaitting = false;
			bDebugWaitting = bunde.getBoolean("BL_Debug");

			/* Receive all parameters from intent */
			strParam1 = bunde.getString("STR_PARAM1");
			strParam2 = bunde.getString("STR_PARAM2");
			strPoint = bunde.getString("STR_Point");// 單點
			strMidPoint1 = bunde.getString("STR_MidPoint1");// 中間點1
			strMidPoint2 = bunde.getString("STR_MidPoint2");// 中間點2
			strCate = bunde.getString("STR_Cate");// 點位置找分類清單
			strAddr = bunde.getString("STR_Addr");
			strPOIName = bunde.getString("STR_POIName");
			strDetial = bunde.getString("STR_PointByRang");
			strKeyword = bunde.getString("STR_Keyword");
			strVoiceCommand = bunde.getString("STR_Voice_Command");
			strUUID = bunde.getString("UUID_Widget");
			mRoutingMethod = bunde.getInt("INT_RoutingMode");
			mRoutingAvoidMethod = bunde.getInt("INT_RoutingAvoidMode");
			mPOIID = bunde.getInt("int_POIID");

			/* Prevent null pointer exception */
			strParam1 = (strParam1 == null) ? "" : strParam1;
			// Only these fields are normalized; strMidPoint1, strMidPoint2, strKeyword and
			// strVoiceCommand may stay null, which LitePOI and the keyword and voice branches
			// check for themselves.
			strParam2 = (strParam2 == null) ? "" : strParam2;
			strPoint = (strPoint == null) ? "" : strPoint;
			strCate = (strCate == null) ? "" : strCate;
			strAddr = (strAddr == null) ? "" : strAddr;
			strPOIName = (strPOIName == null) ? "" : strPOIName;
			strDetial = (strDetial == null) ? "" : strDetial;
			strUUID = (strUUID == null) ? "" : strUUID;
			// The start is kept apart so branches that route from the current location can blank
			// it; an empty start parses to zero coordinates and Set_StartEnd then sets no explicit
			// start.
			strStartPoint = strParam1;

			if (bDebugWaitting)
				;

			if (DebugHelper.checkOpen()) {
				printLog("PARAM1", strParam1);
				printLog("PARAM2", strParam2);
				printLog("Point", strPoint);
				printLog("Addr", strAddr);
				printLog("POIName", strPOIName);
				printLog("mRoutingMethod", mRoutingMethod + "");
				printLog("mRoutingAvoidMethod", mRoutingAvoidMethod + "");
				printLog("Cate", strCate);
			}

			// Values matching no branch only reach stopSelf. Parse failures such as a missing
			// comma field or a non-numeric value throw into the catch below, after which the
			// service still stops.
			if (CMD_Type.equals("S.H.E")) // Start Here End
			{
				bHasBeenCalled = true;

				// Example: STR_PARAM2 "25.03,121.56,Station" with an empty STR_PARAM1 routes to
				// that point with no midpoints and no explicit start.
				Point2Navi(strStartPoint, strParam2, strEmptyPoint,
						strEmptyPoint, mRoutingMethod, mRoutingAvoidMethod);

			} else if (CMD_Type.equals("Point2Navi")) // 點位置找導航
			{
				bHasBeenCalled = true;
				// Single-point routing always starts from the current location, so the start
				// string is cleared before Point2Navi parses it.
				strParam1 = "";
				strStartPoint = strParam1;
				bPassNaviInsertDialog = true;
				Point2Navi(strStartPoint, strPoint, strMidPoint1, strMidPoint2,
						mRoutingMethod, mRoutingAvoidMethod);

			} else if (CMD_Type.equals("Navi2Addr")) // 地址找導航
			{
				bHasBeenCalled = true;
				strStartPoint = "";
				bPassNaviInsertDialog = true;

				Navi2Addr(strStartPoint, strAddr, strPOIName, mRoutingMethod,
						mRoutingAvoidMethod);

			} else if (CMD_Type.equals("Navi2Keyword")) {
				if (strKeyword != null && strKeyword.length() > 0) {
					bHasBeenCalled = true;
					bPassNaviInsertDialog = true;

					UIInfoMain.SetKeywordInputDone(strKeyword);
				}

			} else if (CMD_Type.equals("ExecuteVoiceCommand")) // 執行語音指令
			{
				if (strVoiceCommand != null && strVoiceCommand.length() > 0) {
					bHasBeenCalled = true;
					bPassNaviInsertDialog = true;

					ExecuteVoiceCommand(strVoiceCommand);
				}
			} else if (CMD_Type.equals("Point2GetNearByCate")) // 點位置找分類清單_直接跳取
			{
				bHasBeenCalled = true;
				// STR_Point is read as "lat,lon"; a value without a comma throws
				// ArrayIndexOutOfBoundsException, which the catch below absorbs.
				float mPOILat = Float.parseFloat(strPoint.split(",")[0]);
				float mPOILon = Float.parseFloat(strPoint.split(",")[1]);
				// Settings are initialised on this path before PointCate2ShowMore reads
				// getAroundDst.
				SettingsManager.init(this); // IT Spec.
				// 這邊使用者設定會 Save 住，才不會跑掉
				PointCate2ShowMore(strCate, mPOILat, mPOILon, true);
			} else if (CMD_Type.equals("PointCate2ShowMore")) // 點位置找分類清單
			{
				bHasBeenCalled = true;
				float mPOILat = Float.parseFloat(strPoint.split(",")[0]);
				float mPOILon = Float.parseFloat(strPoint.split(",")[1]);
				PointCate2ShowMore(strCate, mPOILat, mPOILon, false);
			} else if (CMD_Type.equals("ClassPOI2ShowDetail")) // 點位置找分類POI
			{
				bHasBeenCalled = true;
				ClassPOI2ShowDetail(strCate, mPOIID);
			} else if (CMD_Type.equals("ShowMapByAddress")) // ShowMapByAddress
			{
				bHasBeenCalled = true;
				// STR_PointByRang must hold "title,name,distance"; for example "Cafe,Main Rd
				// 1,500" passes 500 to ShowMap, and a non-integer third field throws
				// NumberFormatException into the catch.
				String[] strArray = strDetial.split(",");
				String poiTitle = strArray[0];
				String poiName = strArray[1];
				int dist = Integer.parseInt(strArray[2]);

				ShowMap(strAddr, poiTitle, poiName, dist);
			} else if (CMD_Type.equals("ShowMapByLocation")) // ShowMapByLocation
			{
				bHasBeenCalled = true;
				String[] strArray = strDetial.split(",");
				String poiTitle = strArray[0];
				String poiName = strArray[1];
				int dist = Integer.parseInt(strArray[2]);

				String[] point = strPoint.split(","); // 經度,緯度
				float lon = Float.parseFloat(point[0]);
				float lat = Float.parseFloat(point[1]);

				ShowMap(lat, lon, poiTitle, poiName, dist);
			} else if (CMD_Type.equals("ForceCloseNaviKing")) // 強制結束
			{
				bHasBeenCalled = true;
				((NaviKing) NaviKing.getInstance()).closeSystemGPSAndProcess(true);
			} else if (CMD_Type.equals("SetRoutingMode")) // 設定RoutingMode
			{
				bHasBeenCalled = true;
			} else if (CMD_Type.equals("SetDetour")) // 模擬繞路
			{
				bHasBeenCalled = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "Exception ,Can't Execute APKCaller.");
		}

		// 結束此 Service
		stopSelf();
	}

	/**
	 * Broadcasts the current speed, region, road name and road class under the "NAVIKING" action
	 * with ReturnCMDType 7, taking each value from NaviPaint at call time.
	 */
	public static void SendMessageRoadInfo(Context context) {

		Intent i = new Intent("NAVIKING");
		i.putExtra("ReturnCMDType", 7);

		i.putExtra("INT_SPEED", NaviPaint.GetCurrentSpeed());
		i.putExtra("STR_REGION", NaviPaint.GetCurrentRoadRegion());
		i.putExtra("STR_ROAD_NAME", NaviPaint.GetCurrentRoadName());
		i.putExtra("INT_ROAD_CLASS", NaviPaint.GetCurrentRoadClass());

		context.sendBroadcast(i);
	}

	/**
	 * Null values are skipped, so fields not normalized by onStart can be passed safely to
	 * logging.
	 */
	private void printLog(String note, String s) {
		if (s != null)
			Log.v(TAG, note + " : " + s);
	}

	/**
	 * Applies the route mode to the native engine and then calls
	 * PathManager.SetPassRoutingSettingOnce.
	 */
	public static void SetRoutingMethod(int routingMode, int routingAvoidMode) {
		NaviEngine.setroutemode(routingMode);
		PathManager.SetPassRoutingSettingOnce();
	}

	/**
	 * Overload function for ShowMap
	 * 
	 * @param poiLon
	 *            經度
	 * @param poiLat
	 *            緯度
	 * @param poiTitle
	 *            收到的名字 from "SDK"...etc.
	 * @param poiName
	 *            收到的地址
	 * @param dist
	 *            距離
	 */
	private void ShowMap(float poiLon, float poiLat, String poiTitle,
			String poiName, int dist) {
		// Forwards with a null address; the coordinates are used directly when the latitude
		// argument is nonzero.
		ShowMap(poiLon, poiLat, null, poiTitle, poiName, dist);
	}

	/**
	 * Overload function for ShowMap
	 * 
	 * @param poiAddress
	 *            收到的位置
	 * @param poiTitle
	 *            收到的名字 from "SDK"...etc.
	 * @param poiName
	 *            收到的地址
	 * @param dist
	 *            距離
	 */
	private void ShowMap(String poiAddress, String poiTitle, String poiName,
			int dist) {
		// Zero coordinates make the six-argument overload geocode poiAddress instead.
		ShowMap(0, 0, poiAddress, poiTitle, poiName, dist);
	}

	/**
	 * Show map dialog in NaviKing application
	 * 
	 * @param poiLon
	 *            經度
	 * @param poiLat
	 *            緯度
	 * @param poiAddress
	 *            收到的位置
	 * @param poiTitle
	 *            收到的名字 from "SDK"...etc.
	 * @param poiName
	 *            收到的地址
	 * @param dist
	 *            距離
	 */
	private void ShowMap(double poiLon, double poiLat, String poiAddress,
			String poiTitle, String poiName, int dist) {
		Log.v(TAG, " ShowMap");
		// The half-scale modifier narrows the box: with dist 1000, scope is 1000 × 8.999e-06 × 0.5
		// ≈ 0.0045 degrees on each side of the point.
		final double fakeZoomModifier = 0.5;

		// 公尺換算為經緯度的比例
		double scope = dist * 8.999280057595392e-06 * fakeZoomModifier;

		// Geocoding path: the address is normalized by the engine, the engine is initialised and
		// roadClearPosition is called before roadFindPositionV3, and the integer result is divided
		// by 1,000,000, so 121565000 becomes 121.565.
		if (poiLat == 0 && poiLat == 0) {
			String s = KwnEngine.ProcessAddressString(poiAddress, true, true);
			KwnEngine.engineInit();
			KwnEngine.roadClearPosition();

			KwnPosition p = KwnEngine.roadFindPositionV3(s);
			poiLon = p.longitude / 1000000f;
			poiLat = p.latitude / 1000000f;
			Log.v(TAG, " poiLon = " + poiLon + "poiLat" + poiLat);
		}

		// The rectangle is centred on the point with x as longitude and y as latitude; the first
		// corner takes the larger latitude.
		double x1 = poiLon - scope;
		double y1 = poiLat + scope;
		double x2 = poiLon + scope;
		double y2 = poiLat - scope;

		// With no current activity nothing is shown and the request is dropped silently.
		final Activity activity = SceneManager.getActivity();
		if (activity != null) {
			MapDialog mapDlg = (MapDialog) SceneManager
					.getController(R.layout.navi_map_dialog);
			mapDlg.setZoomRect(x1, y1, x2, y2, poiLon, poiLat);
			mapDlg.setTitle(poiTitle);
			mapDlg.setPositionText(poiName);

			// 隱藏確認鍵，右鍵改為關閉
			mapDlg.mBtnLSK.setVisibility(View.INVISIBLE);
			// The dialog is view-only here: the left key is hidden and the right key beeps and
			// returns to the previous screen.
			mapDlg.mBtnRSK.setLabelString(activity.getString(R.string.close));
			mapDlg.mBtnRSK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NaviKingService.beepValneVelHome();
					SceneManager.getController(R.layout.navi_map_dialog)
							.returnToPrevious();
				}
			});

			SceneManager.showUIView(R.layout.navi_map_dialog);
		}
	}

	/**
	 * Commands are matched exactly against fixed Chinese words for menu, settings, search, go
	 * home, zoom in and zoom out; any other string is ignored.
	 */
	private void ExecuteVoiceCommand(String command) {
		if (command.equals("選單")) {
			SceneManager.showUIView(R.layout.navi_menu);
		} else if (command.equals("設定")) {
			SceneManager.showUIView(R.layout.setting_main);
		} else if (command.equals("查詢")) {
			SceneManager.showUIView(R.layout.info_main);
		} else if (command.equals("回家")) {
			// Go home reads the stored home favourite; when present, navigation is prepared to it
			// with its own road id, otherwise the not-set dialog is shown. The adapter and cursor
			// are closed in both cases.
			final Activity activity = NaviKing.getInstance();
			FavoriteDBAdapter mAdapter = new FavoriteDBAdapter(activity);
			Cursor cursor = mAdapter.open().getHome();
			activity.startManagingCursor(cursor);
			if (cursor.moveToFirst()) {
				POIData poiData = mAdapter.getPOIData(cursor);
				if (poiData != null) {
					NaviKing.naviManager.GoNaviPrepare(poiData.lat,
							poiData.lon, poiData.poiName, poiData.road_id);
				}
			} else {
				// 尚未設定回家位置
				SceneManager.setUIView(R.layout.navi_home_not_set_dialog);
			}
			mAdapter.close();
			activity.stopManagingCursor(cursor);
			cursor.close();
		} else if (command.equals("拉近")) {
			// Zoom In
			if (naviMgr.g_NaviStatus == 0) {
				// Zoom is done by synthesizing a touch-down and touch-up on the map view at the
				// zoom button anchor, and only when g_NaviStatus is 0.
				Point pt = naviMgr.g_pCarNaviPaint.GetZoomButtonAnchorPoint();
				MyMapView mapView = NaviKing.getNaviView();
				if (pt != null) {
					// Zoom in taps one pixel up and left of the anchor, shifted up by the height
					// of m_btnZoomOutOff; zoom out below taps the same offset without that shift.
					MotionEvent event = MotionEvent.obtain(1, 1,
							MotionEvent.ACTION_DOWN, pt.x - 1, pt.y
									- mapView.m_btnZoomOutOff.getHeight() - 1,
							0);
					mapView.onTouchEvent(event);
					event = MotionEvent.obtain(1, 1, MotionEvent.ACTION_UP,
							pt.x - 1, pt.y - mapView.m_btnZoomOutOff.getHeight()
									- 1, 0);
					mapView.onTouchEvent(event);
				}
			}

		} else if (command.equals("拉遠")) {
			// Zoom Out
			if (naviMgr.g_NaviStatus == 0) {
				Point pt = naviMgr.g_pCarNaviPaint.GetZoomButtonAnchorPoint();
				MyMapView mapView = NaviKing.getNaviView();
				if (pt != null) {
					MotionEvent event = MotionEvent.obtain(1, 1,
							MotionEvent.ACTION_DOWN, pt.x - 1, pt.y - 1, 0);
					mapView.onTouchEvent(event);
					event = MotionEvent.obtain(1, 1, MotionEvent.ACTION_UP,
							pt.x - 1, pt.y - 1, 0);
					mapView.onTouchEvent(event);
				}
			}
		}
	}

	/**
	 * Geocodes the address, rebuilds it as the "lat,lon,name" string LitePOI parses and routes
	 * with no midpoints; an empty address does nothing.
	 */
	private void Navi2Addr(String _startPoint, String address, String poiName,
			int routingMode, int routingAvoidMode) {
		Log.v(TAG, "Navi2Addr");

		if (address == null || address.length() <= 0) {
			return;
		}

		String address2 = KwnEngine.ProcessAddressString(address, true, true);
		KwnEngine.engineInit();
		KwnEngine.roadClearPosition();
		KwnPosition point = KwnEngine.roadFindPositionV3(address2);
		// Engine coordinates are integers in millionths of a degree, e.g. latitude 25033000
		// becomes "25.033". A poiName containing a comma is split, and LitePOI keeps only the part
		// before it.
		String lat = String.valueOf(point.latitude / 1000000f);
		String lon = String.valueOf(point.longitude / 1000000f);
		String _endPoint = lat + "," + lon + "," + poiName;

		Point2Navi(_startPoint, _endPoint, strEmptyPoint, strEmptyPoint,
				routingMode, routingAvoidMode);
	}

	/**
	 * Parses the four point strings, then filters repeats: the request proceeds if navigation runs
	 * without guidance, a guide mode is set with no start available, or the destination or either
	 * routing mode differs from the last accepted request; otherwise it is dropped as a duplicate.
	 */
	private void Point2Navi(String _startPoint, String _endPont,
			String _midPoint1, String _midPoint2, int routingMode,
			int routingAvoidMode) {

		final LitePOI startPOI = new LitePOI(_startPoint);
		final LitePOI endPOI = new LitePOI(_endPont);
		final LitePOI midPOI1 = new LitePOI(_midPoint1);
		final LitePOI midPOI2 = new LitePOI(_midPoint2);

		// 同一終點、同一路徑設定時忽略
		if ((naviMgr.g_NaviStatus != 0 && !naviMgr.g_NaviGuide)
				|| (naviMgr.g_GuideMode != 0 && !targetMgr.StartAvailable())
				|| m_LastPointLatitude != endPOI.LAT
				|| m_LastPointLongitude != endPOI.LON
				|| m_LastPointRoutingMode != routingMode
				|| m_LastPointRoutingAvoidMode != routingAvoidMode) {

			// Save last point to prevent same point again
			m_LastPointLatitude = endPOI.LAT;
			m_LastPointLongitude = endPOI.LON;
			m_LastPointRoutingMode = routingMode;
			m_LastPointRoutingAvoidMode = routingAvoidMode;

			// A routing mode of 0, which is what a missing extra yields, keeps the engine's
			// current route mode.
			if (routingMode != 0) {
				SetRoutingMethod(routingMode, routingAvoidMode);
			}

			Point2Navi(startPOI, endPOI, midPOI1, midPOI2);
		}
	}

	/**
	 * Dialog logic for single point to navigation
	 */
	private void Point2Navi(final LitePOI startPOI, final LitePOI endPOI,
			final LitePOI midPOI1, final LitePOI midPOI2) {
		Log.v(TAG, "Poin2Navi,Lat:" + endPOI.LAT + ",Lon:" + endPOI.LON
				+ ",POIName:" + endPOI.POINAME);

		// When the map is idle or guidance is active, and there is no guide mode or a start is
		// available, the user is asked first; only the positive button stops routing, resets the
		// guide mode and applies the new points.
		if (naviMgr.g_NaviStatus == 0 || naviMgr.g_NaviGuide) {
			if (naviMgr.g_GuideMode == 0 || targetMgr.StartAvailable()) {
				// 先詢問是否停止目前導航，再設定起終點
				UIMessage msgDialog = new UIMessage(instance, 0);

				msgDialog.setMessageTitle(instance
						.getString(R.string.share_set_start));
				msgDialog.setMessageBody(instance
						.getString(R.string.navi_stop_navi_guide));

				final UIMessage _msgDialog = msgDialog;
				msgDialog
						.setPositiveButtonListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								NaviKingService.beepValneVelHome();
								naviMgr.setNaviStatus(1);
								naviMgr.StopRouting(true);
								naviMgr.setGuideMode(0); // 還原模式

								Set_StartEnd(startPOI, endPOI, midPOI1, midPOI2);
								_msgDialog.dismiss();
							}
						});

				msgDialog.show();
				// Returning leaves Set_StartEnd to the dialog callback, which runs after onStart
				// has called stopSelf and relies on the activity and managers captured in fields.
				return;
			}
			// Start type 5 is set only on the idle-or-guiding path that needs no confirmation.
			naviMgr.setStartType(5);
		}

		Set_StartEnd(startPOI, endPOI, midPOI1, midPOI2);
	}

	/**
	 * STR_Cate must be "Main Sub"; a value without a space throws ArrayIndexOutOfBoundsException
	 * up to onStart.
	 */
	private void ClassPOI2ShowDetail(String STR_Cate, int int_POIID) {
		/* 開始點位置找明顯標題分類 */

		// 這邊切出主分類及類別，以空白隔開
		String STR_MainCate = STR_Cate.split(" ")[0];
		String STR_SubCate = STR_Cate.split(" ")[1];
		// 這邊要讀取需要的 BMPIDArr String
		String strBmpNameArr = ReadNearCate(STR_MainCate, STR_SubCate).split(
				" ")[0];
		// The anonymous POIInfo sets its fields in an instance initializer; the branch path
		// replaces spaces with ">", so "Food Cafe" becomes "Food>Cafe". When ReadNearCate finds
		// nothing, the icon name is an empty string.
		final String str_Cate_tmp = STR_Cate.replace(" ", ">");
		POIInfo mPOIInfo = new POIInfo() {
			{
				poiType = 4;
				poiTitle = getResources().getString(R.string.info_poi_info);
				subBranch = str_Cate_tmp;
				poiDetailInfoType = 5;
				poiIcon = KwnEngine.getEngineBmp(strBmpNameArr);
			}
		};

		KwnBranch kwnData = KwnEngine.GetPOIBranchByUbcode(String
				.valueOf(int_POIID));
		// The detail screen is shown only when the engine resolves the ubcode; otherwise nothing
		// is displayed.
		if (kwnData != null) {
			UIPOIInfo mPOIInfoControl = (UIPOIInfo) SceneManager
					.getController(R.layout.info_poi_info);
			mPOIInfoControl.setPOIInfo(mPOIInfo);
			mPOIInfoControl.setKwnBranchData(kwnData, mPOIInfo);
			SceneManager.setUIView(R.layout.info_poi_info);
		}
	}

	/**
	 * Looks up a category in the Near_Category file under the data path, read as BIG5 text with
	 * space-separated fields. A line matches when field 1 equals the main category and field 3 the
	 * subcategory; fields 2 and 4 are returned joined by a space, so "7 Food foodicon Cafe 5001"
	 * gives "foodicon 5001". A missing file, no match or any exception returns "".
	 */
	@SuppressWarnings("resource")
	private String ReadNearCate(String STR_MainCate, String STR_SubCate) {
		// 讀取數位資源近中 mapping file
		try {
			String fileName = DataDirectoryHelper.GetNaviKingDataPath()
					+ "Near_Category";
			File f = new File(fileName);
			if (f.exists()) {

				InputStreamReader read = new InputStreamReader(
						new FileInputStream(f), "BIG5");
				BufferedReader reader = new BufferedReader(read);
				try {
					String line;
					while ((line = reader.readLine()) != null) // 每次一行
					{
						String[] category = line.split(" "); // 用空白隔開
						// A line with fewer than five fields throws ArrayIndexOutOfBoundsException
						// here or below, which the outer catch turns into an empty result.
						if (STR_MainCate.equals(category[1])
								&& STR_SubCate.equals(category[3])) {
							String strBmpNameArr = category[2];
							String strPOIClassArr = category[4];

							return strBmpNameArr + " " + strPOIClassArr;
						}

					}
				} finally {
					reader.close();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Searches POIs of the category's classes around the point within the user's around distance.
	 * With Flag_Jump the results are broadcast back to the caller; otherwise they fill the
	 * around-list screen, or open the detail screen directly when exactly one POI is found. An
	 * unknown category logs and returns.
	 */
	private void PointCate2ShowMore(String STR_Cate, float mPOILat,
			float mPOILon, Boolean Flag_Jump) {
		/* 開始點位置找明顯標題分類 */

		// 這邊切出主分類及類別，以空白隔開
		String STR_MainCate = STR_Cate.split(" ")[0];
		String STR_SubCate = STR_Cate.split(" ")[1];
		// 這邊要讀取需要的 BMPIDArr String
		String Str_Return = ReadNearCate(STR_MainCate, STR_SubCate);
		if (Str_Return.length() == 0) {
			Log.v(TAG, "Near category not found.");
			return;
		}
		String strBmpNameArr = Str_Return.split(" ")[0];
		String strPOIClassArr = Str_Return.split(" ")[1];

		int aroundDst = SettingsManager.getAroundDst(); // 使用者設定

		if (Flag_Jump) // 直接將 POI 清單回傳給 Widget
		{
			// Coordinates are passed as integers in millionths of a degree, e.g. 121.5f becomes
			// 121500000; this search differs from the list path only in passing 15 instead of 70.
			KwnEngine.engineInit();
			KwnEngine.poiClearBranches();
			int PoiReternCount = KwnEngine.poiFindBranches("", true, 0,
					strPOIClassArr, (int) (mPOILon * 1000000),
					(int) (mPOILat * 1000000), aroundDst, 15, 0);
			Log.v(TAG, " PoiReternCount=" + PoiReternCount);
			KwnBranch[] nearKwnBranchPOIArray = new KwnBranch[PoiReternCount];
			if (PoiReternCount > 0) {
				for (int i = 0; i < PoiReternCount; i++) {
					nearKwnBranchPOIArray[i] = KwnEngine.poiGetNthBranch(i);
				}
			}
			// Kept in a field because mTasks reads it when the broadcast runs.
			bmp = KwnEngine.getEngineBmp(strBmpNameArr);
			GetPOIArray(nearKwnBranchPOIArray);
		} else { // 用正常的 List 顯示
			KwnEngine.engineInit();
			KwnEngine.poiClearBranches();
			int PoiReternCount = KwnEngine.poiFindBranches("", true, 0,
					strPOIClassArr, (int) (mPOILon * 1000000),
					(int) (mPOILat * 1000000), aroundDst, 70, 0);
			Log.v(TAG, " PoiReternCount=" + PoiReternCount);
			KwnBranch[] nearPOIArray = new KwnBranch[PoiReternCount];
			if (PoiReternCount > 0) {
				for (int i = 0; i < PoiReternCount; i++) {
					nearPOIArray[i] = KwnEngine.poiGetNthBranch(i);
				}
			}

			UIAroundList aroundListControl = (UIAroundList) SceneManager
					.getController(R.layout.info_around_list);
			aroundListControl.setSubTitle(STR_SubCate);
			aroundListControl.setSubBranch(STR_MainCate + ">" + STR_SubCate);
			aroundListControl.setKwnNEARPOIArray(nearPOIArray);
			aroundListControl.setIcon(KwnEngine.getEngineBmp(strBmpNameArr));
			
			// A single result skips the list and reuses ClassPOI2ShowDetail with that POI's
			// ubcode, which must parse as an integer.
			if (nearPOIArray.length == 1) {
				ClassPOI2ShowDetail(STR_MainCate + " " + STR_SubCate,
						Integer.parseInt(nearPOIArray[0].ubcode));
			} else {
				aroundListControl.needRefresh();
				SceneManager.setUIView(R.layout.info_around_list);
			}
		}
	}

	/**
	 * Sorts the branches with KwnBranch.comperator and encodes each as
	 * "name;ubcode;address;phone;lon;lat;distance", turning null or "null" address and phone into
	 * empty fields and dividing coordinates by 1,000,000, so longitude 121565000 is written as
	 * 121.565. The broadcast is posted even when no POI was found.
	 */
	private void GetPOIArray(KwnBranch[] mKwnBranchPOIArray) {

		// Show normal list
		ppDataArray = new ArrayList<KwnBranch>();
		NumberFormat nf = NumberFormat.getInstance();

		String separate = ";"; // 這邊要使用分號隔開才方便切割字串
		if (mKwnBranchPOIArray.length > 0) {
			Arrays.sort(mKwnBranchPOIArray, KwnBranch.comperator);
			// 以下是要產生給Widget用的POI物件
			StrinArray = new String[mKwnBranchPOIArray.length]; // 產生要輸出的
																// StringArray

			// 以下是要給NaviKing點開用的POI物件
			for (int i = 0; i < mKwnBranchPOIArray.length; i++) {
				if (mKwnBranchPOIArray[i].distance >= 100000) {
					nf.setMaximumFractionDigits(1);
					nf.setMinimumFractionDigits(1);
				} else {
					nf.setMaximumFractionDigits(2);
					nf.setMinimumFractionDigits(2);
				}
				KwnEngine.GetCityTownNameFromPosition(
						mKwnBranchPOIArray[i].longitude,
						mKwnBranchPOIArray[i].latitude);

				ppDataArray.add(mKwnBranchPOIArray[i]);

				StrinArray[i] = mKwnBranchPOIArray[i].name
						+ separate
						+ mKwnBranchPOIArray[i].ubcode
						+ separate
						+ ((mKwnBranchPOIArray[i].address == null || mKwnBranchPOIArray[i].address
								.equals("null")) ? "" : mKwnBranchPOIArray[i].address)
						+ separate
						+ ((mKwnBranchPOIArray[i].phone == null || mKwnBranchPOIArray[i].phone
								.equals("null")) ? "" : mKwnBranchPOIArray[i].phone)
						+ separate
						+ mKwnBranchPOIArray[i].longitude / 1000000f
						+ separate
						+ mKwnBranchPOIArray[i].latitude / 1000000f
						+ separate + mKwnBranchPOIArray[i].distance;
			}
		}
		// Posting defers the broadcast and its stopSelf to the handler; onStart still calls
		// stopSelf itself after this returns.
		objHandler.post(mTasks);
	}

	/**
	 * Sends the encoded POI list, icon and widget UUID back under the "NAVIKING" action with
	 * CMD_Type Return_NearCatePOI, then stops the service.
	 */
	private Runnable mTasks = new Runnable() {
		public void run() {
			Intent i = new Intent("NAVIKING");
			i.putExtra("CMD_Type", "Return_NearCatePOI");
			i.putExtra("POI_ICON", bmp); // Point2POI有自己的圖示，這邊要傳遞圖示
			i.putExtra("UUID_Widget", strUUID);
			i.putExtra("Class_POI_Array", StrinArray); // 傳給輸出方POI物件
			sendBroadcast(i);
			stopSelf();
		}
	};

	public static void SetStatus(int status) {
		mCurrentNaviStatus = status;
	}

	public static int getStatus() {
		NaviManager naviMgr = NaviKing.naviManager;
		int g_GuideMode = naviMgr.g_GuideMode;
		return 0;
	}

	/**
	 * Applies the parsed points to TargetManager and starts navigation preparation toward the end
	 * point. An explicit start is set, after clearing all targets, only when the start has nonzero
	 * coordinates and a name and the end has nonzero coordinates; each midpoint with nonzero
	 * coordinates is added as a destination in order.
	 */
	private void Set_StartEnd(final LitePOI startPOI, final LitePOI endPOI,
			final LitePOI midPOI1, final LitePOI midPOI2) {

		try {

			mStartPos = new Position();


			// Set start position
			if (startPOI.LAT != 0 && startPOI.LON != 0
					&& !startPOI.POINAME.equals("")
					&& endPOI.LON != 0 && endPOI.LAT != 0) {
				targetMgr.Clear();

				mStartPos.pointID = pathMgr.GetNewUserPOIID2(startPOI.LAT, startPOI.LON);
				mStartPos.nameID = pathMgr.GetNewUserPOINameID(startPOI.POINAME);
				targetMgr.SetStart(mStartPos, true);
			}

			if (midPOI1.LON != 0 && midPOI1.LAT != 0) {
				Position pMidPoint1 = new Position();
				pMidPoint1.pointID = pathMgr.GetNewUserPOIID2(midPOI1.LAT, midPOI1.LON);
				pMidPoint1.nameID = pathMgr.GetNewUserPOINameID(midPOI1.POINAME);
				targetMgr.AddDest(pMidPoint1, false);
			}

			if (midPOI2.LON != 0 && midPOI2.LAT != 0) {
				Position pMidPoint2 = new Position();
				pMidPoint2.pointID = pathMgr.GetNewUserPOIID2(midPOI2.LAT, midPOI2.LON);
				pMidPoint2.nameID = pathMgr.GetNewUserPOINameID(midPOI2.POINAME);
				targetMgr.AddDest(pMidPoint2, false);
			}

			Runnable rNavi ;

			// With an external GPS on a supported Bluetooth SDK and Bluetooth off, the start point
			// and its name are saved to the GpsPrompt preferences and the Bluetooth settings
			// prompt is shown instead of navigating; in every other case GoNaviPrepare is called
			// with road id -1.
			Runnable rUseBlueTooth = new Runnable() {
				@Override
				public void run() {
					if (SettingsManager.getIsExternalGPS() && NaviKing.CheckBluetoothSDKVersion()) {
						if (!BluetoothManager.CheckBTOn()) // 沒開藍牙不給導航
						{
							SharedPreferences pref = instance
									.getSharedPreferences("GpsPrompt", Context.MODE_PRIVATE);
							pref.edit().putFloat("poiLat", (float) startPOI.LAT)
									.commit();
							pref.edit().putFloat("poiLon", (float) startPOI.LON)
									.commit();
							pref.edit()
									.putString("mPOIName",
											pathMgr.GetPointName(mStartPos.nameID))
									.commit();
							((NaviKing) instance)
									.showBluetoothSettingsPrompt(
											instance,
											R.layout.info_poi_info); // 背景先用 info_POI_info
						} else { // Naving Case.
							NaviKing.naviManager.GoNaviPrepare(endPOI.LAT,
									endPOI.LON, endPOI.POINAME, -1);
						}
					} else { // Naving Case.
						NaviKing.naviManager.GoNaviPrepare(endPOI.LAT,
								endPOI.LON, endPOI.POINAME, -1);
					}
				}
			};

			rNavi = rUseBlueTooth;

			// Without navigation rights the runnable is handed to AuthManager's lite-version
			// check; otherwise it is run on the activity's UI thread.
			if (!AuthManager.CheckNavigation()) {
				AuthManager.doLiteVersionNaviCheck(instance, rNavi, true);
			} else {
				// Navigation to spot
				instance.runOnUiThread(rNavi);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached on every path, including after an exception, even though onStart also calls
		// stopSelf.
		stopSelf(); // Finish receiving
	}

	/**
	 * Holds one parsed point; Set_StartEnd treats zero coordinates as a point that was not given.
	 */
	class LitePOI {

		public double LAT = 0;
		public double LON = 0;
		public String POINAME = "";

		public LitePOI() {
		}

		public LitePOI(Double lat, Double lon, String poiName) {
			LAT = lat;
			LON = lon;
			POINAME = poiName;
		}

		/**
		 * Parses "lat,lon,name"; null or empty input keeps zeros and an empty name. For
		 * "25.03,121.56" the coordinates are set and the missing name raises
		 * ArrayIndexOutOfBoundsException, caught here so POINAME stays "". A non-numeric field
		 * throws NumberFormatException to the caller.
		 */
		public LitePOI(String latLonPOIName) {
			try {
				if (latLonPOIName == null || latLonPOIName.length() == 0) {
					LAT = 0;
					LON = 0;
					POINAME = "";
					return;
				}
				String[] sp = latLonPOIName.split(",");
				LAT = Double.parseDouble(sp[0]);
				LON = Double.parseDouble(sp[1]);
				POINAME = sp[2];
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Only started commands are handled; binding returns null.
		return null;
	}

	/**
	 * Launch CHT Caller Activity
	 */
	public static void BackToCallerActivity(Activity activity) {
		Log.i(TAG, "BackToCallerActivity()");
		try {
			// getLaunchIntentForPackage returns null when the package has no launch entry, and the
			// resulting exception is caught and only printed.
			PackageManager pm = activity.getPackageManager();
			Intent intent = pm.getLaunchIntentForPackage(BACK_TARGET_PACKANME);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports whether the package manager knows BACK_TARGET_PACKANME; NameNotFoundException means
	 * it is not installed.
	 */
	public static boolean HasInstallCHTCaller(Activity activity) {
		boolean bInstalled;
		try {
			activity.getPackageManager().getPackageInfo(BACK_TARGET_PACKANME,
					0);
			bInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			bInstalled = false;
		}
		return bInstalled;
	}

	/**
	 * Broadcasts the given status under "NAVIKING" with ReturnCMDType 8 through the NaviKing
	 * activity's context.
	 */
	public static void SendStatusMessage(int status) {
		Log.v(TAG, "SendStatusMessage...");

		Intent i = new Intent("NAVIKING");
		i.putExtra("ReturnCMDType", 8);
		i.putExtra("INT_NAVI_STATUS", status);

		NaviKing.getInstance().sendBroadcast(i);
	}

	/**
	 * True once any dispatch branch has acted in this process.
	 */
	public static boolean CheckBeenCalled() {
		return bHasBeenCalled;
	}

}
