/*
 * Runs one navigation session: it picks a start point, adds a destination, requests a route, and
 * moves into guidance or back to the map when the route result arrives. GoNaviPrepareCheck runs
 * the licence checks and then the GPS or Bluetooth checks before calling GoNaviPrepare.
 * GoNaviPrepare checks the destination with TargetManager and hands off to GoNavi, which fixes a
 * start point and calls doRouting. The routing outcome returns through getRoutingResultCallBack,
 * which fetches the path and then calls GoRoutingGuide or StopRouting. Session state lives in
 * public mutable fields: navi type, status, guide mode, emulator mode and start type.
 */
package com.tortafen.navi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.navi.jni.INaviEngine;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.receiver.apkCaller;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.navi.CCTVTMCThread;
import com.tortafen.ui.navi.DestOptionDialog;
import com.tortafen.ui.navi.GPSSearchDialog;
import com.tortafen.ui.navi.MyMapView;
import com.tortafen.ui.navi.NaviPaint;
import com.tortafen.ui.navi.RoutingPathDialog;
import com.tortafen.ui.navi.UICarNavigation;
import com.tortafen.ui.navi.WalkGuidePaint;
import com.tortafen.ui.vr.UIVoiceHint;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.TargetBackupHelper;

public class NaviManager {
	/**
	 * Values for g_StartType, showing where the start point came from. SIMULATOR is a g_GuideMode
	 * value, used beside NO_GUIDE and TURN_BY_TURN.
	 */
	public static final int GPS_MEASURE = 1, CELL_ID_MEASURE = 2,
			WIFI_MEASURE = 3, LAST_POSITION = 4, USER_SELECTED = 5,
			SIMULATOR = 2;
	/**
	 * StopRouting resets this to 0.
	 */
	public int g_PassWayPoint = 0;
	public static final int NO_SETTING = 0, TURN_BY_TURN = 1;
	public static final int NAVI_GUIDE = 0, NAVI_MAP = 1;
	public static final int EMULATOR_RUNNING = 0, EMULATOR_STOP = 1,
			EMULATOR_PAUSE = 2;
	public static final int NO_GUIDE = 0;
	private static final String TAG = "NaviManager";

	/**
	 * Set from SettingsManager.getDefaultNavi() in the constructor. 0 takes the bus/walk branches
	 * (DestroyBusEngines, WalkGuidePaint) and 1 takes the car branches. Any other value falls into
	 * the switch defaults, which do nothing.
	 */
	public int g_NaviType;
	public boolean g_NaviGuide = false;
	public boolean g_bFreeNavi = false;
	/**
	 * When set, GoNavi restores NAVI_GUIDE before re-routing, and StartCCTVService counts it as
	 * being in guidance. StopRouting clears it.
	 */
	public boolean g_NaviStatusBack = false;
	public int g_NaviStatus = NAVI_MAP;
	// 1/NAVI_MAP : 地圖模式
	// 0/NAVI_GUIDE : 導航模式
	public int g_StartType = NO_SETTING;
	public boolean g_bMapReady = false;
	/**
	 * Created lazily by StartCCTVService and quit and nulled by StopCCTVService, so null means no
	 * thread is running.
	 */
	public CCTVTMCThread threadGetCCTV;
	public UploadTMCThread threadUploadTMC;
	public int g_GuideMode = NO_GUIDE;
	// 0/NO_GUIDE: 無導航
	// 1/TURN_BY_TURN: 導航模式
	// 2/SIMULATOR：模擬導航
	public int g_EmulatorMode = EMULATOR_STOP;
	public boolean g_isJustStopSimulat = false;
	// 0/EMULATOR_RUNNING : 模擬導航執行中
	// 1/EMULATOR_STOP : 模擬導航停止中
	// 2/EMULATOR_PAUSE : 模擬導航暫停中

	public NaviPaint g_pCarNaviPaint = null;
	public WalkGuidePaint g_WalkGuidePaint = null;

	private Context context;
	private PathManager pathMgr;
	private TargetManager targetMgr;
	private static boolean m_isFirstGoNavi = true;

	/**
	 * Reads the shared PathManager and TargetManager from NaviKing's static fields, so those must
	 * be assigned before this constructor runs or later calls will hit null.
	 */
	public NaviManager(Context _context) {
		context = _context;
		setNaviType(SettingsManager.getDefaultNavi());
		pathMgr = NaviKing.pathManager;
		targetMgr = NaviKing.targetManager;
	}

	public boolean IsInNaviMode() {
		// True in guide status, or when the guide flag is set even if the status is still
		// NAVI_MAP.
		return g_NaviStatus != NAVI_MAP || g_NaviGuide == true;
	}

	public class Region {
		public String strRegion; // "台北市" "新北市" "桃園縣"

		public Region() {
			clear();
		}

		public void clear() {
			strRegion = "";
		}
	}

	/**
	 * Does nothing unless CCTV is supported and guidance is active. Every step checks first (is a
	 * camera thread running, are the fields null), so repeated calls start no duplicate threads.
	 */
	public void StartCCTVService() {
		if (RoutingPathDialog.SupportCCTV()) {
			if ((g_NaviStatus == NAVI_GUIDE) || g_NaviGuide
					|| (g_NaviStatusBack))
			{
				if (!pathMgr.HasGetCameraInfoThread()) {
					pathMgr.GetCameraInfo(0);
				}

				if (threadUploadTMC == null) {
					threadUploadTMC = new UploadTMCThread();
					threadUploadTMC.start();
				}
				if (threadGetCCTV == null) {
					if (RoutingPathDialog.SupportCCTVTMC()) {
						threadGetCCTV = new CCTVTMCThread();
						// Runs at minimum thread priority.
						threadGetCCTV.setPriority(Thread.MIN_PRIORITY);
						threadGetCCTV.start();
					}
				}
			}
		}
	}

	/**
	 * Nulling each field after Quit lets a later StartCCTVService create fresh threads.
	 */
	public void StopCCTVService() {
		pathMgr.StopGetCameraInfo();
		if (threadUploadTMC != null) {
			threadUploadTMC.Quit();
			threadUploadTMC = null;
		}
		if (threadGetCCTV != null) {
			threadGetCCTV.Quit();
			threadGetCCTV = null;
		}
	}

	/**
	 * Tears down the route for the current navi type, zeroes the start, end and both pass markers,
	 * drops the paint objects and clears routing data. Targets are cleared only when bTargetClear
	 * is true: the routing-failure path passes true, while GoNavi, the GPS dialog and the
	 * simulator dialog pass false so their destinations survive the re-route.
	 */
	public void StopRouting(boolean bTargetClear) {
		Log.i(TAG, "StopRouting...");

		// stop routing and clear guide resources.
		g_PassWayPoint = 0;
		NaviPaint.ClearApkCallerData();
		apkCaller.SendStatusMessage(10);

		switch (g_NaviType) {
		case 0:
			pathMgr.DestroyBusEngines();
			MyMapView.setStartPoint(0.0, 0.0); // 設定起點
			MyMapView.setEndPoint(0.0, 0.0); // 設定迄點
			MyMapView.setPassPoint(1, 0.0, 0.0);
			MyMapView.setPassPoint(2, 0.0, 0.0);
			break;

		case 1: {
			// Marks the emulator stopped before the check below, so in simulator mode that check's
			// emulator condition always holds.
			if (g_GuideMode == NaviManager.SIMULATOR) {
				g_EmulatorMode = EMULATOR_STOP;
			}
			StopCCTVService();

			if (g_GuideMode != NO_GUIDE) {
				MyMapView.setmapmode(1);
			}

			// Stops the engine simulation only in simulator mode, when the start was not picked by
			// the user and routing has not been flagged as failed.
			if ((g_GuideMode == NaviManager.SIMULATOR)
					&& (g_EmulatorMode == EMULATOR_STOP)
					&& (g_StartType != NaviManager.USER_SELECTED)
					&& NaviHandler.bRoutingFailed == false) {
				NaviEngine.stopSimulat();
				NaviHandler.bRoutingFailed = false;
			}

			NaviEngine.ShilftNaviThread((byte) 0);
			NaviEngine.StopRouting();
			NaviEngine.ClearAllMarkPt();
			MyMapView.setStartPoint(0.0, 0.0); // 設定起點
			MyMapView.setEndPoint(0.0, 0.0); // 設定迄點
			MyMapView.setPassPoint(1, 0.0, 0.0);
			MyMapView.setPassPoint(2, 0.0, 0.0);
		}
			break;
		default:
			break;
		}

		LocationEngine.postMessage(new int[] { 105, 4 });

		if (g_pCarNaviPaint != null)
			g_pCarNaviPaint = null;
		if (g_WalkGuidePaint != null)
			g_WalkGuidePaint = null;

		// Runs after the paint objects are dropped, so no guide drawing refers to the cleared
		// data.
		pathMgr.ClearRoutingData(bTargetClear);

		g_NaviStatusBack = false;
		setFreeNavi(false);
	}

	/**
	 * Swaps in the paint object for the navi type and starts guidance. Type 0 starts the walk
	 * guide step by step. Type 1 builds the car paint once, sized to the current orientation, then
	 * either re-centres on the car (turn-by-turn) or marks the emulator running (simulator).
	 */
	public void GoRoutingGuide() {
		Log.i(TAG, "GoRoutingGuide()");

		switch (g_NaviType) {
		case 0:
			if (g_pCarNaviPaint != null)
				g_pCarNaviPaint = null;
			if (g_WalkGuidePaint == null)
				g_WalkGuidePaint = new WalkGuidePaint(context);
			if (g_WalkGuidePaint != null)
				g_WalkGuidePaint.StartGuide(1); // 一步一步開始
			setNaviStatus(NAVI_GUIDE);
			break;

		case 1:
			NaviEngine.SetMapDisplayMode(SettingsManager.getDisplayMode());
			if (g_WalkGuidePaint != null)
				g_WalkGuidePaint = null;
			if (g_pCarNaviPaint == null) {
				g_pCarNaviPaint = new NaviPaint(context);
				g_pCarNaviPaint.UpdateScreenMode(context.getResources()
						.getConfiguration().orientation);
			}

			if (g_GuideMode == NaviManager.TURN_BY_TURN) {
				NaviEngine.BackToCarPosition();

				if (targetMgr.DestAvailable() && g_bFreeNavi == false)
					;
			} else if (g_GuideMode == NaviManager.SIMULATOR) {
				g_EmulatorMode = EMULATOR_RUNNING;
				NaviEngine.SetCallMsg(7);
			}

			// Must come before StartCCTVService, which checks g_NaviStatus == NAVI_GUIDE. Unless
			// the guide or back flag is already set, reversing the order would skip CCTV.
			setNaviStatus(NAVI_GUIDE);

			StartCCTVService();
			
			NaviKing.startAlwaysOn();
			break;

		default:
			break;
		}
	}

	/**
	 * Shows a dialog and returns true whatever the user picks, since the choice arrives later
	 * through the listeners. Confirming re-routes from the current start and keeps the targets.
	 * Declining clears the start and resets the start type, so the next route starts from the
	 * current position.
	 */
	public boolean CallSimulator() {
		final UIMessage msgDlg = new UIMessage(context);

		msgDlg.setMessageTitle(context
				.getString(R.string.navi_set_start));
		msgDlg.setMessageBody(context
				.getString(R.string.navi_start_simulator));
		msgDlg.setMessageBodyText(context
				.getString(R.string.navi_clear_start_note));
		msgDlg.setPositiveButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				// 模擬定位
				StopRouting(false);
				doRouting();

				msgDlg.dismiss();
			}
		});
		msgDlg.setNegativeButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				// 從當前GPS位置開始
				targetMgr.ClearStart();
				setStartType(NO_SETTING);

				msgDlg.dismiss();
			}
		});
		msgDlg.show();

		return true;
	}

	
	/**
	 * Builds the destination Position from pathMgr IDs for the coordinates and name, then branches
	 * on TargetManager.CheckDest. A result of 1 (start equals destination) asks to move the start
	 * into the destination, 0 (duplicate) only shows a hint, and any other result adds or inserts
	 * the destination and routes. Only that last branch reaches GoNavi.
	 */
	public void GoNaviPrepare(double lat, double lon, String POIName,
			int ROAD_ID, boolean bVoice) {
		Log.d(TAG, "GoNaviPrepare(lat=" + lat + ", lon=" + lon + ", POIName=" + POIName + ", ROAD_ID=" + ROAD_ID + ", bVoice=" + bVoice + ")");
		
		boolean bShowDestOptoin = false;
		boolean bAddDest = true;

		// 起點終點已經存在同一點就要顯示警告
		Position dest = new Position();
		dest.roadID = ROAD_ID;
		dest.pointID = pathMgr.GetNewUserPOIID2(lat, lon);
		dest.nameID = pathMgr.GetNewUserPOINameID(POIName);
		
		int result = targetMgr.CheckDest( dest );
		if ( result == 1 ) {
			final UIMessage msgDlg = new UIMessage(context);
			msgDlg.setMessageTitle(context.getString( R.string.app_name));
			msgDlg.setMessageBody(context.getString( R.string.navi_qs_start_to_dest));

			msgDlg.setPositiveButtonListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NaviKingService.beepValneVelHome();
					
					// Turns the start into a destination. If destinations exist, the last one is
					// overwritten: with two destinations, GetDestCount() - 1 = 1 replaces the
					// second. Otherwise the start is appended. Routing is not started here.
					Position pos = targetMgr.StartData();
					if(pos!=null)
					{
						if (targetMgr.DestAvailable())
						{
							// set start as new dest location
							targetMgr.SetDest( targetMgr.GetDestCount() - 1, pos );							
						}
						else
							targetMgr.AddDest( pos, false );
					}

					targetMgr.ClearStart();

					msgDlg.dismiss();
				}
			});
			msgDlg.show();
		}else if ( result == 0 )
		{
			if (bVoice)
				UIVoiceHint.showTargetExistHint(null);
			else {
				UIMessage msgDlg = new UIMessage(context, 4);

				msgDlg.setMessageTitle(context.getString( R.string.app_name));
				msgDlg.setMessageBody(context.getString( R.string.navi_duplicate_dest));
				msgDlg.show();
			}
		}
		else {
			if (bAddDest) {
				// A destination already exists and no external caller asked to skip the dialog, so
				// the user picks where to insert. The method returns, leaving GoNavi to whatever
				// follows that dialog.
				bShowDestOptoin = targetMgr.DestAvailable()
						&& !apkCaller.bPassNaviInsertDialog;
				if (bShowDestOptoin == true) {
					apkCaller.bPassNaviInsertDialog = false;

					// 顯示一個 Dialog 要求指定插入哪一個途經點之前
					DestOptionDialog destOptDlg = (DestOptionDialog)SceneManager.getController( R.layout.navi_dest_option_dialog);
					destOptDlg.setPosition( dest );
					destOptDlg.setVoiceUI( bVoice );
					SceneManager.setUIView( R.layout.navi_dest_option_dialog );
					return;
				}
				else
					targetMgr.AddDest(dest, false);
			}
			
			GoNavi( bVoice );
		}
	}
	
	public void GoNaviPrepare(double lat, double lon, String POIName,
			int ROAD_ID){
		GoNaviPrepare(lat, lon, POIName, ROAD_ID, false);
	}
	
	/**
	 * Makes sure a start exists, then re-routes. With no start, or in turn-by-turn mode, a fix
	 * younger than LOCATION_REFRESH_TIME becomes the start, unless a user-selected start exists.
	 * Example: a fix updated 45,000 ms ago gives 45000 < 60000 and is used; one 90,000 ms old is
	 * not. Failing that, with no start a GPS search dialog is shown and the method returns.
	 */
	public void GoNavi(boolean bVoice) {
		if (!targetMgr.StartAvailable() || g_GuideMode == NaviManager.TURN_BY_TURN) {

			long tmNow = System.currentTimeMillis();
			// Updatetime must be in the same millisecond epoch as currentTimeMillis for this
			// difference to mean anything. A value of 0 counts as never fixed.
			long tmDiff = tmNow - LocationEngine.currPos.Updatetime;
			String str = context.getString(R.string.navi_use_last_location);

			if (LocationEngine.currPos.Updatetime != 0
					&& tmDiff < LOCATION_REFRESH_TIME
					&& (!targetMgr.StartAvailable() || g_StartType != NaviManager.USER_SELECTED)) {
				// 定位時間為一分鐘以內，直接使用上次定位位置作為起點
				switch (LocationEngine.currPos.PosType) {
				case 1:
					setStartType(GPS_MEASURE);
					str = context.getString(R.string.navi_gps_start);
					break;
				case 2:
					setStartType(CELL_ID_MEASURE);
					str = context.getString(R.string.navi_cell_id_start);
					break;
				case 4:
					setStartType(WIFI_MEASURE);
					str = context.getString(R.string.navi_wifi_mac_start);
					break;
				default:
					break;
				}

				double lat = LocationEngine.currPos.Lat;
				double lon = LocationEngine.currPos.Lon;

				Position pStart = new Position();
				pStart.pointID = pathMgr.GetNewUserPOIID2(lat, lon);
				pStart.nameID = pathMgr.GetNewUserPOINameID(str);
				targetMgr.SetStart(pStart, false);
			} else if (!targetMgr.StartAvailable()) {
				final boolean isVoice = bVoice;
				// The dialog is kept in NaviKing and reused, so its constructor voice flag comes
				// from the first call. The button listener is replaced on each call with the
				// current isVoice.
				if (NaviKing.gpsSearchDialog == null) {
					NaviKing.gpsSearchDialog = new GPSSearchDialog(context, isVoice);
				}

				// A position of exactly 0,0 is treated as having no fix, so the recent-fix option
				// is hidden.
				if (LocationEngine.currPos.Lat == 0
						&& LocationEngine.currPos.Lon == 0)
					NaviKing.gpsSearchDialog.hideRecentlyFixing(true);
				else
					NaviKing.gpsSearchDialog.hideRecentlyFixing(false);

				// Mirrors the main path below: sets the last position as start, stops the old
				// route keeping targets, then routes.
				NaviKing.gpsSearchDialog.setUseLastLocButtonListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NaviKingService.beepValneVelHome();
						double Lat, Lon;
						Lat = LocationEngine.currPos.Lat;
						Lon = LocationEngine.currPos.Lon;

						String str = context
								.getString(R.string.navi_use_last_location);

						Position posStart = new Position();
						posStart.pointID = pathMgr
								.GetNewUserPOIID2(Lat, Lon);
						posStart.nameID = pathMgr
								.GetNewUserPOINameID(str);

						setStartType(NaviManager.LAST_POSITION);
						targetMgr.SetStart(
								posStart, false);

						NaviKing.gpsSearchDialog.dismiss();

						if (targetMgr.StartAvailable()) {
							if (g_bFreeNavi)
								setFreeNavi(false);
							else {
								if (g_NaviStatusBack) {
									g_NaviStatusBack = false;
									setNaviStatus(NAVI_GUIDE);
								}

								StopRouting(false);
							}

							doRouting(isVoice);
						}
					}
				});

				NaviKing.gpsSearchDialog.show();

				return;
			}
		}

		NaviEngine.ShilftNaviThread((byte) 0);

		// In free navigation the flag is only cleared, with no StopRouting. Otherwise guide status
		// is restored if needed, and the old route is stopped with its targets kept.
		if (targetMgr.StartAvailable()) {
			if (g_bFreeNavi) {
				setFreeNavi(false);
			} else {
				if (g_NaviStatusBack) {
					g_NaviStatusBack = false;
					setNaviStatus(NAVI_GUIDE);
				}

				StopRouting(false);
			}

			// A user-selected start is not the car's position, so re-routing while in navigation
			// runs as a simulation.
			if ((g_StartType == USER_SELECTED) && IsInNaviMode())
				setGuideMode(NaviManager.SIMULATOR);

			doRouting(bVoice);
		}
	}
	
	public void GoNavi(){
		GoNavi(false);
	}
	
	/**
	 * Stores the voice flag for postExec to read later, and assigns carNavi before requesting the
	 * route. getRoutingResultCallBack runs its work only through carNavi, so without this the
	 * result is dropped.
	 */
	public void doRouting(boolean bVoice) {
		bRoutingSuccess = false;
		mDoRoutingIsVoice = bVoice;
		
		carNavi = (UICarNavigation)SceneManager.getController(R.layout.navi_car_navigation);
		carNavi.show();
		
		NaviKing.pathManager.StartRouting();
	}

	private void showRoutingFailHint(boolean bVoice) {
		if (bVoice)
			UIVoiceHint.showRoutingFailedHint(null);
		else {
			final UIMessage msgDlg = new UIMessage(context, 4);

			msgDlg.setMessageTitle(context.getString( R.string.app_name));
			msgDlg.setMessageBody(context.getString( R.string.navi_routing_fail));
			msgDlg.setNegativeButtonListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NaviKingService.beepValneVelHome();
					SceneManager
							.setUIView(R.layout.navi_main_dialog);

					msgDlg.dismiss();
				}
			});
			msgDlg.show();
		}
	}
	/**
	 * Posts message 103 to LocationEngine and records GPS as the start type.
	 */
	private void openGPS()
	{
		Message msg = new Message();
		msg.what = 103;
		msg.arg2 = 0;
		msg.arg1 = 0;
		LocationEngine.postMessage(msg);
		setStartType( GPS_MEASURE );
	}

	public void doRouting()
	{
		doRouting(false);

	}

	public static void GoNaviPrepareCheck(final Activity activity,
			final int resLayout, final String poiName, final double lat,
			final double lon, final int ROAD_ID) {
		// Delegates with bVoice false.
		GoNaviPrepareCheck(activity, resLayout, poiName, lat, lon, false, ROAD_ID);
	}

	/**
	 * @param bVoice
	 *            true: 語音操作, false: 觸碰操作
	 */
	public static void GoNaviPrepareCheck(final Activity activity,
			final int resLayout, final String poiName, final double lat,
			final double lon, final boolean bVoice, final int ROAD_ID) {

		// Narrowed only for SharedPreferences.putFloat, which keeps about seven significant
		// digits. The direct GoNaviPrepare calls still pass the original doubles.
		final float latF = (float) lat;
		final float lonF = (float) lon;

		Runnable mRunnable = new Runnable() {
			@Override
			public void run() {
				Runnable rNavi = new Runnable() {
					public void run() {

						boolean bBluetoothOn = SettingsManager
								.getIsExternalGPS()
								&& NaviKing.CheckBluetoothSDKVersion();
						if (bBluetoothOn) {
							if (!BluetoothManager.CheckBTOn()) { // 如果藍牙功能開啟 && 但是沒有打開藍牙
								SharedPreferences pref = activity
										.getSharedPreferences("GpsPrompt",
												Context.MODE_PRIVATE);
								pref.edit().putFloat("poiLat", latF).commit();
								pref.edit().putFloat("poiLon", lonF).commit();
								pref.edit()
										.putString("mPOIName", poiName)
										.commit();

								((NaviKing) activity)
										.showBluetoothSettingsPrompt(activity,
												resLayout);
							} else
								NaviKing.naviManager.GoNaviPrepare(lat,
										lon, poiName, ROAD_ID, bVoice);
						} else {
							boolean bGPSOn = NaviKingUtils
									.CheckGPSOpen(activity );
							// The GPS prompt appears only when there is no start and GPS is off.
							// With a start already set, the GPS state is not checked.
							if (!NaviKing.targetManager.StartAvailable()
									&& !bGPSOn) {
								SharedPreferences pref = activity
										.getSharedPreferences("GpsPrompt",
												Context.MODE_PRIVATE);
								pref.edit().putFloat("poiLat", latF).commit();
								pref.edit().putFloat("poiLon", lonF).commit();
								pref.edit().putString("mPOIName", poiName).commit();
								pref.edit().putInt("roadId", ROAD_ID).commit();

								((NaviKing) activity).showGPSSettingsPrompt(
										activity, resLayout, bVoice);
							} else
								NaviKing.naviManager.GoNaviPrepare(lat,
										lon, poiName, ROAD_ID, bVoice);
						}
					}
				};

				rNavi.run();
			}
		};

		// 免費版check
		if (!AuthManager.CheckNavigation()) {
			AuthManager.doLiteVersionNaviCheck( activity, mRunnable );
		}
		// 付費版check
		else {
			if (AuthManager.CheckVersion(2)
					|| AuthManager.CheckVersion(13)) {
				AuthManager.doPremiumVersionNaviCheck( activity, mRunnable );
			} else {
				activity.runOnUiThread(mRunnable);
			}
		}
	}

	/**
	 * Set by getRoutingResultCallBack and may be overwritten by exec with the path fetch result.
	 * postExec reads the final value.
	 */
	boolean bRoutingSuccess = false;
	boolean mDoRoutingIsVoice = false;
	
	// UI for parsing routing result.
	UICarNavigation carNavi = null;

	public void getRoutingResultCallBack(int result)
	{
		getRoutingResultCallBack(result, false);
	}
	
	/**
	 * Takes the success flag from the engine result code. exec renames the thread that runs it
	 * and, for non-bus types, fetches the path, which can turn success into failure. postExec then
	 * enters guidance or tears down. Both runnables go to carNavi.start; if carNavi is null,
	 * nothing further happens.
	 */
	public void getRoutingResultCallBack(int result, final boolean bReroute) {
		bRoutingSuccess = result == INaviEngine.ROUTING_CALLBACKK_STATE_OK;
		// as now only support car navi get routing path.
		// by pass the bus part
		Runnable exec = new Runnable() {
			public void run() {
				Thread.currentThread().setName("Routing_Thread");
				if (g_NaviType != 0) {
					Log.i(TAG, "exec:GetRoutingResultPath not bus");
					if (bRoutingSuccess == true) {
						PathManager.g_bRefreashRoutingPath = true;
						bRoutingSuccess = NaviKing.pathManager
								.GetRoutingResult(bReroute);
					}
				}
			}
		};

		// ensure earliest set after routing success
		Runnable postExec = new Runnable() {
			public void run() {
				boolean isVoice = mDoRoutingIsVoice;
				
				if (g_NaviType != 0) {
					// In guide status the guide flag is set, and GPS is reopened only for car
					// turn-by-turn. From map status a user-selected start just re-shows the route
					// path. Any other start switches to turn-by-turn guidance.
					if (bRoutingSuccess) {
						if (g_NaviStatus == NAVI_GUIDE) {
							// 進入導航模式的 Dialog
							setNaviGuide(true);

							if (g_GuideMode == TURN_BY_TURN
									&& g_NaviType == 1) {
								openGPS();
							}

							goToNaviMainDialog();
						} else {
							// 模擬狀態下,如果已經在導航狀態,只要重新秀出路徑View
							if (g_StartType == NaviManager.USER_SELECTED)
								SceneManager.setUIView( R.layout.navi_routing_path_dialog );
							else {
								if (g_NaviType == 1) {
									openGPS();
								}
								setGuideMode(TURN_BY_TURN);
								setNaviGuide(true);
								goToNaviMainDialog();
							}
						}
						// Saves targets only after a successful route.
						TargetBackupHelper.UpdateTargetToFile();
					}
				}
				
				Log.i(TAG, "bReroute: " + bReroute);

				// Only a failure on a first routing (not a reroute) resets state. It moves to map
				// status, stops routing with targets cleared, sets NO_GUIDE and shows the failure
				// hint in voice or dialog form.
				if ((!bRoutingSuccess) && (!bReroute)) {
					apkCaller
							.SendStatusMessage(9);
					setNaviStatus(NAVI_MAP);
					StopRouting(true);
					setGuideMode(NO_GUIDE); // 目前路線規畫失敗
					showRoutingFailHint(isVoice);
				}
			}
		};

		Log.i(TAG, "start CarNavi Background UI...");
		if (carNavi != null)
			carNavi.start(exec, postExec);
	}

	/**
	 * GoRoutingGuide runs first so status and paint are ready before the main dialog appears. It
	 * then requests camera info when CCTV and TMC are both supported.
	 */
	private void goToNaviMainDialog() {
		GoRoutingGuide();
		SceneManager
		.setUIView(R.layout.navi_main_dialog);

		if (RoutingPathDialog.SupportCCTV()) {
			if (RoutingPathDialog.SupportCCTVTMC()) {
				NaviKing.pathManager.GetCameraInfo(0);
			}
		}
	}

	// --- SET Functions -----------------------------------
	public void setGuideMode(int mode) {
		g_GuideMode = mode;
	}

	public void setNaviStatus(int mode) {
		g_NaviStatus = mode;
	}

	public void setStartType(int type) {
		g_StartType = type;
	}

	public void setNaviGuide(boolean bGuide) {
		g_NaviGuide = bGuide;
	}

	public void setNaviType(int type) {
		g_NaviType = type;
	}

	public void setFreeNavi(boolean bFree) {
		g_bFreeNavi = bFree;
	}

	/**
	 * One minute in milliseconds: 1 * 60 * 1000 = 60000, the maximum age for GoNavi to reuse the
	 * last fix as the start.
	 */
	private static final int LOCATION_REFRESH_TIME = 1 * 60 * 1000;

}
