/*
 * Connects the app's stored settings to the native navigation engine. Each setting is a key in the
 * default SharedPreferences, and matching setters push it into EngineApi or CitusApi calls. The
 * nested classes share the lazily cached mPrefs, so a getter that reads mPrefs directly needs
 * initPrefDB, getEditor or another loading call to have run first. startSetUpCitusEngine loads
 * preferences and replays the display, warning, voice, keyboard and vehicle settings into the
 * engine in a fixed order. It defers the map view mode through a flag and runs the voice language
 * and TTS voice on a background task. Several nested classes also convert stored values to and
 * from the integer codes exchanged with a server.
 */
package com.tortafen.navi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tortafen.R;
import com.tortafen.n5.VrDataDirectory;
import com.tortafen.n5.vr.VRHelper;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.navi.model.Vehicle;
import com.tortafen.navi.model.VehicleHelper;
import com.tortafen.ui.settings.SettingDefaultValue;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.MapIconFileParser;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.navi.RecordGpsLogManager;

import java.util.concurrent.Executors;

/**
 * All members are static, so the preferences cached in mPrefs and the mReloadViewMode flag are
 * process-wide and shared by every nested class.
 */
public class SettingEngine {

	/**
	 * DEBUG is fixed once when the class loads, and SHOW_LOG copies it, so debugLog output cannot
	 * change for the rest of the process.
	 */
	public static final boolean DEBUG = DebugHelper.checkOpen();
	private static final boolean SHOW_LOG = DEBUG;
	public static final String TAG = "SettingEngine";

	/**
	 * Passed as secondType to setShowExtInfo, setShowExtInfo2 and isShowExtInfo, with a
	 * SETTING_EXT_ constant as mainType; DISPLAY and RING select the two sub-settings of one
	 * feature.
	 */
	public static final int SETTING_TYPE_DISPLAY = 0;
	public static final int SETTING_TYPE_RING = 1;

	/** 是否顯示路口放大圖 **/
	public static final int SETTING_EXT_JUNCTIONVIEW = 0;

	/** 是否顯示複雜路口路形 **/
	public static final int SETTING_EXT_JUNCTIONDRAW = 1;

	/** 是否顯示TMC **/
	public static final int SETTING_EXT_TMC = 2;

	/** 是否顯示電子眼 **/
	public static final int SETTING_EXT_CAMERA = 3;

	/** 是否顯示限速 **/
	public static final int SETTING_EXT_SPEED_LIMIT = 4;

	/** 是否顯示CCTV **/
	public static final int SETTING_EXT_CCTV = 5;

	/** TTS設定音量 > 0 ~ 9 **/
	public static final int TTS_DEFAULT_SET_VOLUME = 9;
	public static final String CONNECT_NORMAL = "正常播放";
	public static final String CONNECT_PAUSE = "暫停播報";

	// 顯示類型
	public static final int DISTANCE = 0;
	/**
	 * Codes passed to setArriveInfoType and returned by getArriveInfoType.
	 */
	public static final int ARRIVAL_TIME = 1;
	public static final int REMINING_TIME = 2;

	/**
	 * Map color codes. setMapColorMode forwards only 0 to 2 to the engine, so MAP_COLOR_MODE_USER
	 * (3) is rejected there with an error log.
	 */
	public static final int MAP_COLOR_MODE_DAY = 0;
	public static final int MAP_COLOR_NIGHT = 1;
	public static final int MAP_COLOR_MODE_AUTO = 2;
	public static final int MAP_COLOR_MODE_USER = 3;

	/**
	 * TTS voice codes stored under TtsTonicType.JSON_KEY. TTS_TYPE_WOMEN is the default on N5
	 * devices and TTS_TYPE_DEFAULT elsewhere.
	 */
	public static final int TTS_TYPE_DEFAULT = 0;
	public static final int TTS_TYPE_MAN = 1;
	public static final int TTS_TYPE_WOMEN = 2;

	/**
	 * Voice language codes stored under VoiceLanaguageType.JSON_KEY. HAKKA can be stored, but
	 * setVoiceLanguageToEngine sends MANDARIN for it.
	 */
	public static final int VOICE_LANG_MANDARIN = 0;
	public static final int VOICE_LANG_TAIYU = 1;
	public static final int VOICE_LANG_HAKKA = 2;
	public static final int VOICE_LANG_ENGLISH = 3;
	public static final int VOICE_LANG_VR = 4;

	/**
	 * Cached default preferences, null until getSharedPreferencesInstance first runs. After that
	 * it stays the same object for the process, even after clearPrefDB empties it. Getters that
	 * read it directly, such as CameraWarnning.getFixedCamera, throw NullPointerException if they
	 * run before any loading call.
	 */
	protected static SharedPreferences mPrefs;

    /**
     * Pending flag. reloadMapViewMode sets it and checkReloadMapViewMode consumes it, so the
     * stored view mode is applied on the next check that has a Context, not during startup itself.
     */
    public static boolean mReloadViewMode = false;

	/**
	 * Only the output is gated. Callers build their message strings either way, including any
	 * engine queries inside them.
	 */
	public static void debugLog(String msg) {
		if (SHOW_LOG) {
			DebugHelper.debugLog(TAG, msg);
		}
	}

	public static String getEngineVersion() {
		return EngineApi.SYS_GetEngineVersion();
	}

	public static String getEngineDate() {
		return EngineApi.SYS_GetEngineDate();
	}

	/**
	 * 設定到達資訊顯示型態
	 *
	 * @param infoType
	 *            0:dist, 1:arrival time , 2:remain time
	 */
	public static void setArriveInfoType(int infoType) {
		// Negative codes are ignored and the engine keeps its previous type. The log line below
		// still runs with the rejected value.
		if (infoType >= 0) {
			EngineApi.Setting.SYS_SetArriveInfoTpe(infoType);
		}
		debugLog("Set Arrive Info Tpe infoType: " + infoType
				+ "(0:dist, 1:arrival time , 2:remain time)");
	}

	public static int getArriveInfoType() {
		int infoType = 0;
		infoType = EngineApi.Setting.SYS_GetArriveInfoType();
		debugLog("Get Arrive Info Tpe infoType: " + infoType);
		return infoType;
	}

	/**
	 * 顯示經由地
	 *
	 * @param bShow
	 */

	public static void setShowMiddleStationFirst(boolean bShow) {
		EngineApi.Setting.SYS_SetShowMiddleStationFirst(bShow);
		debugLog("Set Show Middle Station First : " + bShow);
	}

	public static boolean getShowMiddleStationFirst() {
		// The engine is queried twice, once for the log and once for the returned value. The other
		// getters in this class follow the same pattern.
		debugLog("Get Show Middle Station First : "
				+ EngineApi.Setting.SYS_GetShowMiddleStationFirst());

		return EngineApi.Setting.SYS_GetShowMiddleStationFirst();
	}

	/**
	 * 設定照相機聲音、鈴聲開或關
	 *
	 * @param type
	 * @param onOrOff
	 */
	public static void setSoundOfCamera(int type, boolean onOrOff) {
		// Booleans become 1 or 0 for the native call. initCameraViewAndRing uses types 0 to 3 for
		// the fixed, mobile, distance and red-light camera sounds, in that order.
		CitusApi.SpeedCam.CAMERA_SetSound(type, onOrOff ? 1 : 0);
	}

	/**
	 * 設定 1. TMC/路口圖 2. CCTV/道路名稱開或關 3. 電眼/行車警報開或關 4. 限速/行車警報開或關
	 *
	 * @param mainType
	 * @param secondType
	 * @param _use
	 */
	public static void setShowExtInfo(int mainType, int secondType, boolean _use) {
        // This is the boolean overload. setShowExtInfo2 below passes an int level instead, which
        // RoadSpeedLimit uses for its 0, 1 or 2 reminder type.
        EngineApi.Setting.SYS_SetExtInfo(mainType, secondType, _use);
		debugLog("Set SYS SetExtInfo mainType : " + mainType
                        + ", secondType :" + secondType + ", status:" + _use);
	}

    public static void setShowExtInfo2(int mainType, int secondType, int type) {
        EngineApi.Setting.SYS_SetExtInfo(mainType, secondType, type);
        debugLog("Set SYS SetExtInfo mainType : " + mainType
                        + ", secondType :" + secondType + ", status:" + type);
    }

    /**
     * Reads the engine's current state, not the preference, so it reflects whatever setShowExtInfo
     * or setShowExtInfo2 last pushed.
     */
    public static boolean isShowExtInfo(int mainType, int secondType) {
		debugLog("Get ExtInfo mainType : " + mainType + ", secondType :"
				+ secondType + ", status:"
				+ EngineApi.Setting.SYS_GetExtInfo(mainType, secondType));

		return EngineApi.Setting.SYS_GetExtInfo(mainType, secondType);
	}

	/**
	 * Show Road Limit Rule Ring Type
	 *
	 * @return 0:default, 1: speed > 5, speed > 10
	 */
	public static int getShowRoadLimitRuleRingType() {

		// Returns the engine's raw value. setShowRoadLimitRuleRingType sends the engine 0, 5 or
		// 10, not the 0, 1 or 2 index kept in preferences.
		debugLog("Get Show Road Limit Rule : "
				+ EngineApi.Setting.SYS_GetShowRoadLimitRuleRingType()
				+ "(0:default, 1: speed > 5, speed > 10 )");

		return EngineApi.Setting.SYS_GetShowRoadLimitRuleRingType();
	}

	public static void setRemindWarningWithCamera(boolean bShow) {
		EngineApi.Setting.SYS_SetRemindWarningWithCamera(bShow);
		debugLog("Set Remind Warning With Camera :" + bShow);

	}

	public static boolean isRemindWarningWithCamera() {
		debugLog("Get Remind Warning With Camera :"
				+ EngineApi.Setting.SYS_GetRemindWarningWithCamera());
		return EngineApi.Setting.SYS_GetRemindWarningWithCamera();
	}

	/**
	 * Pushed at startup by initRoadDerectionView from the showRoadDirectionView key.
	 */
	public static void setUsingRoadSign(boolean bShow) {
		EngineApi.Setting.SYS_SetUsingRoadSign(bShow);
		debugLog("Set Using Road Sign :" + bShow);
	}

	public static boolean isUsingRoadSign() {
		debugLog("Get Using Road Sign  :"
				+ EngineApi.Setting.SYS_GetUsingRoadSign());
		return EngineApi.Setting.SYS_GetUsingRoadSign();
	}

	/**
	 * Pushed at startup by initMultiRoadDerectionView from the showMultiRoadDirectionView key.
	 */
	public static void setShowLaneInfo(boolean bShow) {
		EngineApi.Setting.SYS_SetShowLaneInfo(bShow);
		debugLog("Set Show Lane Info :" + bShow);
	}

	public static boolean isShowLaneInfo() {
		debugLog("Get Show Lane Info  :"
				+ EngineApi.Setting.SYS_IsShowLaneInfo());
		return EngineApi.Setting.SYS_IsShowLaneInfo();

	}

	/**
	 * Only fills the mPrefs cache. Call it, or getEditor, before any getter that reads mPrefs
	 * directly.
	 */
	public static void initPrefDB(Context ctx) {
        // 取出 prefs 設定值
		getSharedPreferencesInstance(ctx);
	}

	/**
	 * Each call returns a fresh Editor on the cached preferences; the callers in this class commit
	 * it synchronously.
	 */
	public static SharedPreferences.Editor getEditor(Context ctx) {
		getSharedPreferencesInstance(ctx);
		SharedPreferences.Editor edit;
		edit = mPrefs.edit();
		return edit;
	}

	// 清除整個資料庫，並印出清除後的內容
	public static void clearPrefDB(Context ctx) {
		// 資料庫存取實體
		getSharedPreferencesInstance(ctx);
		// commit writes synchronously, so the getAll dump just below already shows the cleared
		// state.
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.clear();
		editor.commit();

		// Logged through DebugHelper directly instead of debugLog, so SHOW_LOG does not gate this
		// dump.
		String currentPrefsValue = mPrefs.getAll().toString();
		DebugHelper.debugLog(TAG, currentPrefsValue);
	}

	// 第一次取得時印出整個資料庫的內容
	public static SharedPreferences getSharedPreferencesInstance(Context ctx) {
        // One-time lazy load. ctx is used only on the first call; later calls return the cached
        // instance and ignore ctx. The full contents are logged once, when they are first loaded.
        if (mPrefs == null) {
			mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			String currentPrefsValue = mPrefs.getAll().toString();
			DebugHelper.debugLog(TAG, currentPrefsValue);
		}

		return mPrefs;
	}

	/**
	 * For each display-group key from SettingDefaultValue, reads the group's on/off flag (default
	 * on). It then applies that flag to every POI category id that MapIconFileParser lists for the
	 * group.
	 */
	private static void initDisplayMapIcon(Context ctx) {
		for (int i = 0; i < SettingDefaultValue.ALL_DISPLAY_MAP_ICON.length; i++) {

			String key = SettingDefaultValue.ALL_DISPLAY_MAP_ICON[i];
			boolean bShow = mPrefs.getBoolean(key, true);

			// Drops the seven-character prefix "display" to form the parser's lookup key, so a key
			// such as displayFood is looked up as Food.
			String searchKey = key.substring("display".length(), key.length());
			int iconCatgoryId[] = MapIconFileParser.getSingleGatgoryIdListByKey(ctx, searchKey);
			// A group the parser cannot resolve is logged and skipped; the remaining groups are
			// still applied.
			if (iconCatgoryId == null) {
				Log.e(TAG, "Can not find " + searchKey + " catgory list");

				// 找不到icon的catogry id，略過此類別
				continue;
			}

			for (int iconIndex = 0; iconIndex < iconCatgoryId.length; iconIndex++) {
				MapIconDisplay.setShowPoiCategory(iconCatgoryId[iconIndex],
						bShow);
			}
		}
	}

	/**
	 * The TMC ring defaults to on when its key is absent.
	 */
	private static boolean getShowTmcRing() {
		return mPrefs.getBoolean("showTMCRing", true);
	}

	/**
	 * Writes only to the engine, not to preferences.
	 */
	private static void setIsShowTmcRing(boolean isShowRing) {
		setShowExtInfo(SettingEngine.SETTING_EXT_TMC, SETTING_TYPE_RING,
				isShowRing);
	}

	/**
	 * The camera display flag comes from showCameraView. Each of the four sound switches comes
	 * from its CameraWarnning key, and the mobile camera is the only one that defaults to off.
	 */
	private static void initCameraViewAndRing() {
		boolean bShow = mPrefs.getBoolean("showCameraView", true);

		// 開啟警示(的鈴聲、)
		setShowExtInfo(SettingEngine.SETTING_EXT_CAMERA, SETTING_TYPE_DISPLAY,
				bShow);

		boolean isSUoundOn;
		// 掃描點
		isSUoundOn = CameraWarnning.getFixedCamera();
		setSoundOfCamera(0, isSUoundOn);

		// 測速點
		isSUoundOn = CameraWarnning.getMobileCamera();
		setSoundOfCamera(1, isSUoundOn);

		// 區間點
		isSUoundOn = CameraWarnning.getDistanceCamera();
		setSoundOfCamera(2, isSUoundOn);

		// 紅燈點
		isSUoundOn = CameraWarnning.getRedLightCamera();
		setSoundOfCamera(3, isSUoundOn);

	}

	/**
	 * Applies three speed-limit settings in order: whether the limit is shown, the reminder level
	 * (none, ring or voice), and the overspeed rule.
	 */
	private static void initRoadLimitViewAndRingAndRule() {
		// 開啟警示(的鈴聲、)
		boolean bShow = mPrefs.getBoolean("showRoadLimitView", true);
		setShowExtInfo(SettingEngine.SETTING_EXT_SPEED_LIMIT,
				SETTING_TYPE_DISPLAY, bShow);

        int voiceType = RoadSpeedLimit.getVoiceTip();
		setShowExtInfo2(SettingEngine.SETTING_EXT_SPEED_LIMIT, SETTING_TYPE_RING, voiceType);

		// The rule key defaults to index 2, which setShowRoadLimitRuleRingType turns into a
		// threshold of 10 for the engine.
		int nRule = mPrefs.getInt("showRoadLimitRuleRingType", 2);
		RoadSpeedLimit.setShowRoadLimitRuleRingType(nRule);
	}

	private static void initRoadDerectionView() {
		boolean bShow = mPrefs.getBoolean("showRoadDirectionView", true);
		setUsingRoadSign(bShow);
	}

	private static void initMultiRoadDerectionView() {
		boolean bShow = mPrefs.getBoolean("showMultiRoadDirectionView", true);
		setShowLaneInfo(bShow);
	}

	/**
	 * National building display goes through HighWayMode.setHighwayMode, so the
	 * showNationalBuildingView key drives SYS_SetHighwayMode.
	 */
	private static void initNationalBuildingView() {
		boolean bShow = mPrefs.getBoolean("showNationalBuildingView", true);
		HighWayMode.setHighwayMode(bShow);
	}

	/**
	 * Returns 0 when ctx or the cached preferences are null. Otherwise returns the stored
	 * naviViewMode without touching the engine.
	 */
	public static int getMapViewMode(Context ctx) {
		getSharedPreferencesInstance(ctx);

		if (ctx == null || mPrefs == null) {
			return 0;
		} else {
			return mPrefs.getInt("naviViewMode", 0);
		}
	}

	/**
	 * Reapplies the stored mode with isFingerScale false, so the non-zoom camera variants are
	 * used; setMapViewMode then writes the same mode back.
	 */
	private static void initMapViewMode(Context ctx) {
		getSharedPreferencesInstance(ctx);
		int mode = mPrefs.getInt("naviViewMode", 0);
		setMapViewMode(ctx, mode, false);
	}

	public static void setMapViewMode(Context ctx, int mode,
			boolean isFingerScale) {

		// Modes 0, 1 and 4 pick the zoom variant when isFingerScale is true, and modes 2 and 3
		// ignore it. An unknown mode makes no engine call but is still saved: mode 7 is stored,
		// and the next initMapViewMode again does nothing.
		switch (mode) { // MapViewMode
		case 0:
			// 標准檢視(正北向攝影機)
			if (isFingerScale) {
				EngineApi.MV3D_SetStandardViewForZoom();
			} else {
				EngineApi.MV3D_SetStandardView();
			}
			break;
		case 1:
			// 行車檢視(追尾攝影機)
			if (isFingerScale) {
				EngineApi.MV3D_SetDriveViewForZoom();
			} else {
				EngineApi.MV3D_SetDriveView();
			}
			break;
		case 2:
			// 自轉
			EngineApi.ApiProxy_setFloat(8, 0.0f);
			EngineApi.MV3D_SetHeadingup();
			break;
		// Mode 3 makes the same proxy float reset as mode 2, then selects north-up instead of
		// heading-up.
		case 3:
			EngineApi.ApiProxy_setFloat(8, 0.0f);
			EngineApi.MV3D_SetNorthup();
			break;
		case 4:
			// 混合檢視模式
			if (isFingerScale) {
				EngineApi.MV3D_SetMixViewForZoom();
			} else {
				EngineApi.MV3D_SetMixView();
			}

			break;
		default:
			break;
		}

		// Saved after the engine call for every mode, including unknown ones, with a synchronous
		// commit.
		SharedPreferences.Editor editor = getEditor(ctx);
		editor.putInt("naviViewMode", mode);
		editor.commit();
	}

	public static void setNaviTheme(int theme) {
		EngineApi.MV3D_SetTheme(theme);
	}

	/**
	 * ctx is not used. The volume goes straight to the engine and is not saved, and each run of
	 * startSetUpCitusEngine sets it back to TTS_DEFAULT_SET_VOLUME.
	 */
	public static void setTTSVolume(Context ctx, int newVolume) {
		debugLog("set SND_TTS_SetVolumn(NOTIFICATION): " + newVolume
				+ "(0~9)");

		EngineApi.Setting.SND_TTS_SetVolumn(newVolume);

	}

	public static int getTTSVolume() {
		int currentVolume = EngineApi.Setting.SND_TTS_GetVolumn();
		debugLog("get SND_TTS_SetVolumn: " + currentVolume);

		return currentVolume;
	}

    /**
     * Applies the deferred map view mode once. When the flag is set it applies the stored mode and
     * clears the flag; repeated calls do nothing until reloadMapViewMode sets it again.
     */
    public static void checkReloadMapViewMode(Context ctx) {
        if (mReloadViewMode) {
            SettingEngine.initMapViewMode(ctx);
            mReloadViewMode = false;
        }
    }

    public static void reloadMapViewMode() {
        mReloadViewMode = true;
    }

	// 初始化清除設定的值
	public static void resetNaviSimulatorSpeed() {
		// Issues proxy command 13 ten times, then command 14 once. The repeat count and this order
		// make up the reset sequence.
		for (int i = 0; i < 10; i++) {
			EngineApi.ApiProxy_execute(13);
		}

		EngineApi.ApiProxy_execute(14);
	}

    /**
     * 如果之前有打開此紀錄功能，一開機便直接啟動紀錄
     *
     * @param ctx
     */
    private static void initRecordGpsLog(Context ctx) {
        // Restarts GPS logging at startup only when the stored record flag is true; otherwise
        // recording is left as it is.
        Boolean isRecored = RecordGpsLogManager.getRecoredGpsLogVaule(ctx);
        if (isRecored) {
            RecordGpsLogManager.startRecored(ctx);
        }
	}

	/**
	 * <p>
	 * 引擎初始設定都放在這裡
	 * </p>
	 *
	 * @param ctx
	 */
	public static void startSetUpCitusEngine(Context ctx, boolean bEngineInitSuccess) {
        
		// 取出 prefs 設定值
		initPrefDB(ctx);

		// Preferences must be loaded before this point, because the private init helpers below
		// read mPrefs directly; bEngineInitSuccess is not read in the body. Both TMC flags are
		// read before either one is pushed to the engine.
		boolean isShowTmcView = TmcView.isTMCOpen(ctx);
		boolean isShowTmcRing = getShowTmcRing();

		// 設定是否顯示 TMC
		TmcView.setIsShowTmcView(isShowTmcView);

		// 是否顯示 TMC 鈴聲
		setIsShowTmcRing(isShowTmcRing);

		// 顯示複雜路口桿影圖
		boolean isShowComplexSimView = ComplexSimView.getShowComlexSimView();
		ComplexSimView.setComplexSimView(isShowComplexSimView);

		// 顯示複雜路口路型圖
		boolean isShowComplexRoadView = ComplexRoadView.getShowComplexRoadView();
		ComplexRoadView.setComplexRoadView(isShowComplexRoadView);

		// 開啟警示(的鈴聲、)
		initCameraViewAndRing();

        // 顯示限速并設置播放語音
		initRoadLimitViewAndRingAndRule();

		// 路標、車道資訊、國道建物
		initRoadDerectionView();
		initMultiRoadDerectionView();
		initNationalBuildingView();

		// 顯示導引線
		GuideLine.initDrawGuideLine();

        // Rewrites the stored reroute-voice flag (default off) and pushes it to the engine.
        PlayReRoutingVoice.initPlayReRoutingVoice(ctx);

        // POI visibility is applied per engine category id; see initDisplayMapIcon.
        initDisplayMapIcon(ctx);

        // Map color defaults to auto; building and landmark display default to on.
        MapColor.initMapColorMode();
		ThreeDimensionalModel.initShowBuilding();
		ThreeDimensionalModel.initShowLandmark();

		// 語系跟發音人統一到這裡
        initVoiceLanageAndTtsTionc(ctx);

        // 初始設定 淡入淡出
        MediaFadeInFadeOut.initMediaPlayerFadeInFadeOut();

        // 初始化誘導地圖視角
        reloadMapViewMode();

        // The voice task above has only been queued at this point, so this volume can reach the
        // engine before the language and TTS voice do. It always sends 9, replacing any earlier
        // setTTSVolume value.
        initEngineTTSVolume();

        // Replays the stored keyboard choice into SettingsManager; an unknown stored value falls
        // back to quick pin.
        KeyboardImeTypeSetting.initKeyboardImeType(ctx);

        initCarMark(ctx);

        initRecordGpsLog(ctx);

	}

    private static void initVoiceLanageAndTtsTionc(final Context context) {

        // Runs the language setup and then the TTS voice setup off the caller's thread, so
        // startSetUpCitusEngine returns before either finishes. Both read preferences through
        // PreferenceManager instead of mPrefs.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... params) {

                VoiceLanaguageType.initVoiceLanguageType(context);

                // A 200 ms pause separates the language call from the TTS call. If the thread is
                // interrupted, the stack trace is printed and the TTS step still runs.
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                TtsTonicType.initTtsType(context);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

            }
        };

        // Each call creates a new cached thread pool for this single task.
        task.executeOnExecutor(Executors.newCachedThreadPool());
    }

    private static void initCarMark(Context context) {
        // Reads the car type for the current route index, then the style index for a Vehicle built
        // from that type, and sends both to the engine together.
        int carType = SettingsManager.VehicleSetting.getCarMarkDisplayType(context, RouteManager.getCurrentRouteIndex());
        int carStyleIdx = SettingsManager.VehicleSetting.getCarMarkDisplayStyleIndex(context, new Vehicle(carType));
        CitusApi.VehicleApi.setVehicleMark(carType, carStyleIdx);
    }

    private static void initEngineTTSVolume() {
        // Ignores any stored volume and always sends 9, the top of the 0 to 9 range that
        // setTTSVolume logs.
        EngineApi.Setting.SND_TTS_SetVolumn(TTS_DEFAULT_SET_VOLUME);
    }

    /**
     * <p>
     * 從 SharedPreference 清除所有與設定項目有關的設定值
     * </p>
     *
     * @param ctx
     */
    public static void resetSettingDefaultValue(Context ctx) {

        // 上傳空的設定到Server
        MemberHelper.uploadEmptySettings(ctx);

        // 1. 清除 profiles 設定項目
        SettingEngine.clearPrefDB(ctx);

        // 2. 清除 SettingsMaanager 設定值
        SettingsManager.clearAll(ctx);

        // 3. 重設模擬行駛的速度
        clearSimNaviSpeed();

        // 4. 恢復（重設）
        clearHamiOneYearRemind(ctx);

        // 5. 初始所有 setting
        SettingEngine.startSetUpCitusEngine(ctx, true);

    }

    /**
     * Step 3 of resetSettingDefaultValue. That method first uploads empty settings, then clears
     * the preferences and SettingsManager. After the Hami reminder step it reruns
     * startSetUpCitusEngine, so every init reads its default value.
     */
    private static void clearSimNaviSpeed() {
        resetNaviSimulatorSpeed();
    }

    /**
     * Sets all three reminder flags back to true. This runs after SettingsManager.clearAll, so the
     * flags end up true whatever clearAll removed.
     */
    private static void clearHamiOneYearRemind(Context ctx) {
        // 還原設定 Hami 年繳會員不再提醒
        SettingsManager.Register.HamiRemind.setRemainDayLessThan10Day(ctx, true);
        SettingsManager.Register.HamiRemind.setRemainDayLessThan20Day(ctx, true);
        SettingsManager.Register.HamiRemind.setRemainDayLessThan30Day(ctx, true);
    }


    /**
     * Keeps the reroute-voice flag in preferences and mirrors it to the engine; the flag defaults
     * to off.
     */
    public static class PlayReRoutingVoice {

        // 接到重新路徑好的時候 是否播語音
        public static final boolean PLAY_REROUTING_VOICE_IS_OPEN = false;
        public static String JSON_KEY = "playReroutingVoice";

        public static boolean getPlayReRoutingVoice() {
            return mPrefs.getBoolean(JSON_KEY, PLAY_REROUTING_VOICE_IS_OPEN);
        }

        /**
         * Saves the flag first, then pushes it to the engine.
         */
        public static void setPlayReRoutingVoice(Context ctx, boolean bPlay) {
            debugLog("set PlayReRoutingVoice: " + bPlay);

            SharedPreferences.Editor edit = getEditor(ctx);
            edit.putBoolean(JSON_KEY, bPlay);
            edit.commit();
            EngineApi.Setting.MM_SetPlayReRoutingVoice(bPlay);
        }


        /**
         * Startup path. Rewrites the stored value, or the default false, and pushes it, so the
         * engine matches preferences even when the key was absent.
         */
        private static void initPlayReRoutingVoice(Context ctx) {
            boolean bPlay;
            bPlay = getPlayReRoutingVoice();
            setPlayReRoutingVoice(ctx, bPlay);
        }

    }


    /**
     * Search keyboard codes. They are mutable statics, not constants, and are compared by value
     * below.
     */
    public static class KeyboardImeTypeSetting {
        public static String JSON_KEY = "keyboardType";

        public static int KEYBOARD_QUICK_PIN = 0;
        public static int KEYBOARD_ZHU_IN = 1;
        public static int KEYBOARD_SYSTEM = 2;
        public static int KEYBOARD_HANDWRITE = 3;
        public static int KEYBOARD_ENG = 4;

        public static int KEYBOARD_IME_DEFAULT_VALUE = KEYBOARD_QUICK_PIN;

        // IME KeyBoard
        public static int getKeyboardImeType() {
            int value = KEYBOARD_IME_DEFAULT_VALUE;
            value = mPrefs.getInt(JSON_KEY, KEYBOARD_IME_DEFAULT_VALUE);
            return value;
        }

        /**
         * SYSTEM only sets the system-IME flag and leaves the custom method as it was. The four
         * custom codes clear that flag and set the method. Any other value clears the flag, sets
         * no method and is still saved, so the next initKeyboardImeType maps it to quick pin.
         */
        public static void setKeyboardImeType(Context ctx, int value) {

            if (value == KEYBOARD_SYSTEM) {
                SettingsManager.SearchIMEInput.setIsSystemIME(ctx, true);
            } else {
                SettingsManager.SearchIMEInput.setIsSystemIME(ctx, false);
                if(value == KEYBOARD_QUICK_PIN){
                    SettingsManager.SearchIMEInput.setCustomKBInputMethod(ctx, KEYBOARD_QUICK_PIN);
                } else if(value == KEYBOARD_ZHU_IN){
                    SettingsManager.SearchIMEInput.setCustomKBInputMethod(ctx, KEYBOARD_ZHU_IN);
                } else if (value == KEYBOARD_HANDWRITE){
                    SettingsManager.SearchIMEInput.setCustomKBInputMethod(ctx, KEYBOARD_HANDWRITE);
                } else if(value == KEYBOARD_ENG){
                    SettingsManager.SearchIMEInput.setCustomKBInputMethod(ctx, KEYBOARD_ENG);
                }

            }

            // save in preference
            SharedPreferences.Editor edit = getEditor(ctx);
            edit.putInt(JSON_KEY, value);
            edit.commit();
        }

        private static void initKeyboardImeType(Context ctx) {
            int imeType = getKeyboardImeType();

            // Every branch except the system keyboard clears the system-IME flag. Any stored value
            // not listed falls back to quick pin.
            if (imeType == KEYBOARD_QUICK_PIN) {
                SettingsManager.SearchIMEInput.setIsSystemIME(ctx, false);
                SettingsManager.SearchIMEInput.setCustomKBInputMethod(ctx, KEYBOARD_QUICK_PIN);
            } else if (imeType == KEYBOARD_ZHU_IN) {
                SettingsManager.SearchIMEInput.setIsSystemIME(ctx, false);
                SettingsManager.SearchIMEInput.setCustomKBInputMethod(ctx, KEYBOARD_ZHU_IN);
            } else if (imeType == KEYBOARD_HANDWRITE) {
                SettingsManager.SearchIMEInput.setIsSystemIME(ctx, false);
                SettingsManager.SearchIMEInput.setCustomKBInputMethod(ctx, KEYBOARD_HANDWRITE);
            } else if (imeType == KEYBOARD_ENG) {
                SettingsManager.SearchIMEInput.setIsSystemIME(ctx, false);
                SettingsManager.SearchIMEInput.setCustomKBInputMethod(ctx, KEYBOARD_ENG);
            } else if (imeType == KEYBOARD_SYSTEM) {
                SettingsManager.SearchIMEInput.setIsSystemIME(ctx, true);
            } else {
                // 預設它
                SettingsManager.SearchIMEInput.setIsSystemIME(ctx, false);
                SettingsManager.SearchIMEInput.setCustomKBInputMethod(ctx, KEYBOARD_QUICK_PIN);
            }

        }

    }
    /**
     * Keeps a volume value (default 50) in preferences only; nothing in this class pushes it to
     * the engine, unlike the TTS volume.
     */
    public static class Volume {
        public static String JSON_KEY = "volume";

        public static int VOLUME_DEFAULT_VALUE = 50;


        public static int getVolumeValue() {
            int value = VOLUME_DEFAULT_VALUE;
            value = mPrefs.getInt(JSON_KEY, VOLUME_DEFAULT_VALUE);
            return value;
        }

        public static void setVolumeValue(Context ctx, int value) {
            SharedPreferences.Editor edit = getEditor(ctx);
            edit.putInt(JSON_KEY, value);
            edit.commit();
        }


    }

	/**
	 * The navigation tips shown on the map, as they are synced with the member's settings. The
	 * keys are the preference keys that startSetUpCitusEngine reads.
	 */
	public static class NaviTipInfo {
		/**
		 * These strings match the literals read by ComplexSimView, ComplexRoadView,
		 * initRoadDerectionView, initMultiRoadDerectionView, initNationalBuildingView and
		 * GuideLine. A key renamed here must be renamed there too.
		 */
		public static String JSON_KEY_COMPLEX_SIM_VIEW = "showComplexSimView";
		public static String JSON_KEY_COMPLEX_ROAD_VIEW = "showComplexRoadView";
		public static String JSON_KEY_ROAD_DIRECTION = "showRoadDirectionView";
		public static String JSON_KEY_MULTI_ROAD = "showMultiRoadDirectionView";
		public static String JSON_KEY_NATIONAL_BUILDING = "showNationalBuildingView";
		public static String JSON_KEY_DESTINATION_GUILDE_LINE = "destinationLineView";

		public static boolean getComplexSimViewValue() { return mPrefs.getBoolean(JSON_KEY_COMPLEX_SIM_VIEW, true); }
		public static boolean getComplexRoadViewValue() { return mPrefs.getBoolean(JSON_KEY_COMPLEX_ROAD_VIEW, true); }
		public static boolean getRoadDirection() { return mPrefs.getBoolean(JSON_KEY_ROAD_DIRECTION, true); }
		public static boolean getMultiRoadDirection() { return mPrefs.getBoolean(JSON_KEY_MULTI_ROAD, true); }
		public static boolean getNationalBuilding() { return mPrefs.getBoolean(JSON_KEY_NATIONAL_BUILDING, true); }
		public static boolean getDestinationGuildLine() { return mPrefs.getBoolean(JSON_KEY_DESTINATION_GUILDE_LINE, true); }

		/**
		 * These setters only write preferences; the engine sees the new values the next time
		 * startSetUpCitusEngine runs.
		 */
		public static void setComplexSimViewOpen(Context ctx, boolean isOpen) { getEditor(ctx).putBoolean(JSON_KEY_COMPLEX_SIM_VIEW, isOpen).commit(); }
		public static void setComplexRoadViewOpen(Context ctx, boolean isOpen) { getEditor(ctx).putBoolean(JSON_KEY_COMPLEX_ROAD_VIEW, isOpen).commit(); }
		public static void setRoadDirectionViewOpen(Context ctx, boolean isOpen) { getEditor(ctx).putBoolean(JSON_KEY_ROAD_DIRECTION, isOpen).commit(); }
		public static void setMultiRoadDirectionViewOpen(Context ctx, boolean isOpen) { getEditor(ctx).putBoolean(JSON_KEY_MULTI_ROAD, isOpen).commit(); }
		public static void setNationalBuildingViewOpen(Context ctx, boolean isOpen) { getEditor(ctx).putBoolean(JSON_KEY_NATIONAL_BUILDING, isOpen).commit(); }
		public static void setDestinationGuildLineViewOpen(Context ctx, boolean isOpen) { getEditor(ctx).putBoolean(JSON_KEY_DESTINATION_GUILDE_LINE, isOpen).commit(); }
	}

	/**
	 * Complex junction drawing, kept under showComplexRoadView and sent to the engine as the
	 * SETTING_EXT_JUNCTIONDRAW display flag.
	 */
	public static class ComplexRoadView {

		private static boolean getShowComplexRoadView() {
			return mPrefs.getBoolean("showComplexRoadView", true);
		}

		/**
		 *
		 * @param bShow
		 */
		private static void setComplexRoadView(boolean bShow) {
			setShowExtInfo(SettingEngine.SETTING_EXT_JUNCTIONDRAW,
					SETTING_TYPE_DISPLAY, bShow);
		}

    }

	/**
	 * Junction enlargement, kept under showComplexSimView and sent to the engine as the
	 * SETTING_EXT_JUNCTIONVIEW display flag.
	 */
	public static class ComplexSimView {

		public static boolean getShowComlexSimView() {
			return mPrefs.getBoolean("showComplexSimView", true);
		}

		/**
		 * 設定是否顯示路口放大圖
		 *
		 * @param bShow
		 */
		public static void setComplexSimView(boolean bShow) {
			setShowExtInfo(SettingEngine.SETTING_EXT_JUNCTIONVIEW,
					SETTING_TYPE_DISPLAY, bShow);
		}

	}

    /**
     * TMC and CCTV flags. setTMCOpen and setCCTVOpen only save, while setIsShowTmcView only pushes
     * the TMC display flag to the engine.
     */
    public static class TmcView {

        public static String JSON_KEY_TMC = "showTMCView";
        public static String JSON_KEY_CCTV = "showCCTVView";


		public static void setIsShowTmcView(boolean isShow) {
			setShowExtInfo(SettingEngine.SETTING_EXT_TMC, SETTING_TYPE_DISPLAY,isShow);
		}


		/**
		 * Loads the preference cache first, so it can be called before startup; the literal equals
		 * JSON_KEY_TMC.
		 */
		public static boolean isTMCOpen(Context ctx) {
			initPrefDB(ctx);
			return mPrefs.getBoolean("showTMCView", true);
		}

		public static void setTMCOpen(Context ctx, boolean isOn) {
			SharedPreferences.Editor edit = getEditor(ctx);
			edit.putBoolean(JSON_KEY_TMC, isOn);
			edit.commit();
		}


        /**
         * Same as isTMCOpen, but for the CCTV key; defaults to on.
         */
        public static boolean isCCTVOpen(Context ctx) {
            initPrefDB(ctx);
            return mPrefs.getBoolean("showCCTVView", true);
        }

        public static void setCCTVOpen(Context ctx, boolean isOn) {
            SharedPreferences.Editor edit = getEditor(ctx);
            edit.putBoolean(JSON_KEY_CCTV, isOn);
            edit.commit();
        }

	}

    // media fade in fade out
    public static class MediaFadeInFadeOut {
        /**
         * Stored as a boolean (default on) but exchanged with the server as an int code.
         */
        public static String JSON_KEY = "setOtherMediaVolumeLow";

        public static int MEDIA_MIX = 0;
        public static int FADE_IN_FADE_OUT = 1;


        /**
         * Only FADE_IN_FADE_OUT (1) stores true; 0 and any other code store false.
         */
        public static void recoveryValueFromServer(Context ctx, int type) {
            boolean isOn = (type == FADE_IN_FADE_OUT) ? true : false;

            SharedPreferences.Editor edit = getEditor(ctx);
            edit.putBoolean(JSON_KEY, isOn);
            edit.commit();
        }

        /**
         * Inverse of recoveryValueFromServer: true gives 1 and false gives 0. An absent key reads
         * as true, so it uploads 1.
         */
        public static int getUploadValueToServer(Context ctx) {
            boolean isOn = getCurrentStatus(ctx);
            return isOn ? FADE_IN_FADE_OUT : MEDIA_MIX;

        }

        public static boolean getCurrentStatus(Context ctx) {
            initPrefDB(ctx);
            return mPrefs.getBoolean(JSON_KEY, true);
        }


        public static void setRousenEngine() {
        }


        public static void initMediaPlayerFadeInFadeOut() {
            setRousenEngine();
        }

    }

    public static class GuideVoice {
        public static String JSON_KEY = "mute";
        public static boolean DEFAULT_VALUTE = true;

        /**
         * The server value is the mute flag itself, with no code mapping; it goes straight to
         * SettingsManager.
         */
        public static void recoveryValueFromServer(Context ctx, boolean mute) {
            setMute(ctx, mute);
        }

        public static boolean getUploadValueToServer(Context ctx) {
            return getCurrentStatus(ctx);
        }

        public static boolean getCurrentStatus(Context ctx) {
            return SettingsManager.isNaviSoundMute(ctx);
        }

        public static void setMute(Context ctx, boolean mute) {
            SettingsManager.setNaviSoundMute(ctx, mute);
        }

    }


    /**
     * Maps the server's player type to SettingsManager's voice-when-phone flag. Type 1 means on
     * and anything else means off. Upload sends 1 for on and 2 for off, so 2 comes back as off.
     */
    public static class MediaPlayerType {
        public static String JSON_KEY = "androidMediaPlayerType";
        public static String JSON_KEY_SWITCH = "androidMediaPlayerTypeSwitch";

        public static void recoveryMediaPlayerSwitchOnByType(Context ctx, int type) {
            boolean isOn = (type == 1) ? true : false;
            SettingsManager.setVoiceWhenPhoneInPref(ctx, isOn);
        }


        public static int getUploadMediaPlayerType(Context ctx) {
            boolean isOn = SettingsManager.getVoiceWhenPhoneInPref(ctx);
            return isOn ? 1 : 2;
        }

        /**
         * Uses the SettingsManager overload without a Context; type 1 sets true and any other type
         * sets false.
         */
        public static void setMediaPlayerStop(Context ctx, int type) {
            if (type == 1) {
                SettingsManager.setVoiceWhenPhoneInPref(true);
            } else {
                SettingsManager.setVoiceWhenPhoneInPref(false);
            }

        }


    }


    /**
     * Stores the TTS voice choice and applies it through one of two engine paths, chosen by device
     * type.
     */
    public static class TtsTonicType {
        public static String JSON_KEY = "ttsTonicType";

        /**
         * Reads preferences directly instead of through mPrefs, so it works before initPrefDB. An
         * absent key gives women on N5 devices and TTS_TYPE_DEFAULT elsewhere.
         */
        public static int getTtsTonicFromePref(Context ctx) {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(ctx);
            boolean isN5 = DeviceHelper.N5.isNaviKingN5(ctx);

            int defaultType = TTS_TYPE_DEFAULT;
            if (isN5) {
                defaultType = TTS_TYPE_WOMEN;
            }

            return prefs.getInt(JSON_KEY, defaultType);
        }

        public static void setToPref(Context ctx, int ttsType) {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(JSON_KEY, ttsType);
            editor.commit();
        }

        public static void recoveryFromServer(Context ctx, int ttsType) {
            // 不用上傳，從server下來更新即可
            setToPrefAndEngine(ctx, ttsType);
        }

        /**
         * Saves first, then applies; the N5 check chooses between the VR-data path and the 3D map
         * path.
         */
        public static void setToPrefAndEngine(Context ctx, int type) {
            setToPref(ctx, type);

            boolean isN5 = DeviceHelper.N5.isNaviKingN5(ctx);
            if (isN5) {
                setTtsTonicToEngineN5(ctx, type);
            } else {
                setTtsTonicToEngine3D(ctx, type);
            }

            debugLog("Set tts tonic: " + type + "(0:依語系, 1:男, 2:女, isN5: "
                    + isN5);

        }

        /**
         * The VR turn-sound file is loaded only for the women voice when VR data exists and VR is
         * purchased; every other combination resets to the default sounds. For example, women with
         * the data but no purchase resets.
         */
        public static void setTtsTonicToEngineN5(Context ctx, int ttsType) {
            boolean isVrDataExist = VRHelper.checkVREngineDataExist(ctx);
            boolean isPurchasedVR = VRHelper.checkVRPurchased(ctx);

            if ((ttsType == TTS_TYPE_WOMEN) && isVrDataExist && isPurchasedVR) {
                CitusApi.NaviSound.reloadSoundDataPath(VrDataDirectory.getTurnWavFile(ctx));
            } else {
                CitusApi.NaviSound.resetToDefault();
            }

        }

        /**
         * When the map version lacks the VR voice, default sounds and the women capability key are
         * set whatever ttsType is. Otherwise man and women each load the VR turn sounds with their
         * own key. Any other type resets the sounds and uses the women key.
         */
        public static void setTtsTonicToEngine3D(Context ctx, int ttsType) {
            boolean is3DVREnable = VRHelper.check3DVRMapVersion(ctx);
            if (!is3DVREnable) {
                //  非人聲語音版本
                CitusApi.NaviSound.resetToDefault();
                // 強制提供-女生聲音
                EngineApi.SND_SetCapkey("tts.local.xiaokun.navigation.v6");

            } else {
                if (ttsType == TTS_TYPE_MAN) {
                    CitusApi.NaviSound.reloadSoundDataPath(VrDataDirectory.getTurnWavFile(ctx));
                    EngineApi.SND_SetCapkey("tts.local.xixi_xixi.v6");
                } else if (ttsType == TTS_TYPE_WOMEN) {
                    CitusApi.NaviSound.reloadSoundDataPath(VrDataDirectory.getTurnWavFile(ctx));
                    EngineApi.SND_SetCapkey("tts.local.xiaokun.navigation.v6");
                } else {
                    CitusApi.NaviSound.resetToDefault();
                    EngineApi.SND_SetCapkey("tts.local.xiaokun.navigation.v6"); // 預設女生
                }
            }

        }

        /**
         * Called from the background task. It saves again the value it read, so an absent key ends
         * up stored.
         */
        private static void initTtsType(Context ctx) {
            int type = getTtsTonicFromePref(ctx);
            setToPrefAndEngine(ctx, type);
        }
    }

    /**
     * Stores the guidance language and sends it to the engine, replacing choices that the map
     * version cannot play.
     */
    public static class VoiceLanaguageType {
        public static String JSON_KEY = "voiceLangType";

        /**
         * The default is VOICE_LANG_VR only on N5 devices with VR purchased, and Mandarin
         * otherwise; a stored value always takes precedence over the default.
         */
        public static int getVoiceLanguageFromePref(Context ctx) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

            int defaultValue = VOICE_LANG_MANDARIN;
            boolean isN5 = DeviceHelper.N5.isNaviKingN5(ctx);
            boolean isPurchasedVR = VRHelper.checkVRPurchased(ctx);

            if (isN5 && isPurchasedVR) {
                defaultValue = VOICE_LANG_VR;
            }

            int langType = prefs.getInt(JSON_KEY, defaultValue);

            return langType;
        }

        public static void setVoiceLanguageToPref(Context ctx, int languageType) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(JSON_KEY, languageType);
            editor.commit();
        }

        public static void setVoiceLanguageToPrefAndEngine(Context ctx, int languageType) {

            // Only Taiyu (1) and English (3) are switched back when unsupported; Hakka and VR pass
            // this check unchanged.
            boolean isSupportEngineAndTai = VRHelper.isMapVersionSupportEnglishAndTaiVoice(ctx);
            // 地圖版本不支援英語及台語時改回國語
            if ((!isSupportEngineAndTai) && ((languageType == VOICE_LANG_TAIYU || languageType == VOICE_LANG_ENGLISH))) {
                debugLog("not support english and taiyu, reset to chinese, " +
                                "original languageType:" + languageType
                );
                languageType = VOICE_LANG_MANDARIN; // reset
            }

            // The corrected value is what gets saved: on an unsupported map, English becomes 0 in
            // both preferences and the engine.
            setVoiceLanguageToPref(ctx, languageType);
            setVoiceLanguageToEngine(ctx, languageType);

        }

        public static void recoveryLanguageFromServer(Context ctx, int languageType) {
                // 不用上傳，從server下來更新即可
            setVoiceLanguageToPrefAndEngine(ctx, languageType);
        }

        /**
         * Codes 4, 3 and 1 go through as they are. Everything else, including Hakka (2) and
         * out-of-range codes, is sent as Mandarin (0), while preferences keep the original. For
         * example, 2 stays 2 in preferences but the engine gets 0.
         */
        private static void setVoiceLanguageToEngine(Context ctx, int languageType) {
            if (languageType == VOICE_LANG_VR) {
                EngineApi.Setting.SYS_SetVoiceLanguageType(VOICE_LANG_VR);
            } else if (languageType == VOICE_LANG_ENGLISH) {
                EngineApi.Setting.SYS_SetVoiceLanguageType(VOICE_LANG_ENGLISH);
            } else if (languageType == VOICE_LANG_TAIYU) {
                EngineApi.Setting.SYS_SetVoiceLanguageType(VOICE_LANG_TAIYU);
            } else {
                EngineApi.Setting.SYS_SetVoiceLanguageType(VOICE_LANG_MANDARIN);
            }

            debugLog("Set VoiceLanguageType: " + languageType
                    + "(0:國, 1:台, 2:客, 3:英, 4:聲控)");

        }

        /**
         * Reads the engine's value, which differs from the stored preference for Hakka and other
         * codes sent as Mandarin.
         */
        public static int getCurrentEngineVoiceLanguageType() {
            debugLog("Get Voice Language Type: "
                    + EngineApi.Setting.SYS_GetVoiceLanguageType()
                    + "(0:國，1:台，2:客，3:英)");
            return EngineApi.Setting.SYS_GetVoiceLanguageType();
        }

        /**
         * Startup path, run on the background thread before the TTS init.
         */
        private static void initVoiceLanguageType(Context ctx) {
            int type = getVoiceLanguageFromePref(ctx);
            setVoiceLanguageToPrefAndEngine(ctx, type);
        }

    }

	public static class GuideLine {
		/**
		 * 目前走的路線是否顯示指至目的地地方的導引直線
		 *
		 * @param bShow
		 *            show line
		 */
		public static void setDrawGuideLine(boolean bShow) {
			// Engine codes: 0 draws no line and 2 draws the line to the destination point; the
			// boolean chooses between these two only.
			final int NOT_DRAW = 0;
			final int DRAW_DESTINATION_POINT = 2;

			if (bShow) {
				EngineApi.Setting
						.SYS_SetDrawGuideLine(DRAW_DESTINATION_POINT);
			} else {
				EngineApi.Setting.SYS_SetDrawGuideLine(NOT_DRAW);
			}

			debugLog("Set Show Draw Guide Line : " + bShow);

		}

		/**
		 * Reads destinationLineView (default on), the same key as
		 * NaviTipInfo.JSON_KEY_DESTINATION_GUILDE_LINE.
		 */
		private static void initDrawGuideLine() {
			boolean bShow = mPrefs.getBoolean("destinationLineView", true);
			debugLog("DESTINATION_LINE:" + bShow);

			setDrawGuideLine(bShow);
		}

		/**
		 * Returns the engine's integer code, not the boolean passed to setDrawGuideLine.
		 */
		public static int getGuideLine() {
			debugLog("Get  Draw Guide Line"
					+ EngineApi.Setting.SYS_GetGuideLine());
			return EngineApi.Setting.SYS_GetGuideLine();
		}
	}

	/**
	 * Per-route options for up to three routes. Plan one uses the base keys, and plans two and
	 * three append 1 and 2; getRouteModeString and getVehicleIconId rely on this suffix rule to
	 * build their keys.
	 */
	public static class RouteOption {

		// 用車狀態
		public static final String JSON_KEY_PLAN_ONE_VEHICLE = "vehicleType";

		public static final String JSON_KEY_PLAN_TWO_VEHICLE = "vehicleType1";
		public static final String JSON_KEY_PLAN_THREE_VEHICLE = "vehicleType2";

		// 導航方式：最快、最短
		public static final String JSON_KEY_PLAN_ONE_RULE = "routingMode";
		public static final String JSON_KEY_PLAN_TWO_RULE = "routingMode1";
		public static final String JSON_KEY_PLAN_THREE_RULE = "routingMode2";

		// 免費道路：排除收費道路
		public static final String JSON_KEY_PLAN_ONE_AVOID_COST = "avoidCostRoad";
		public static final String JSON_KEY_PLAN_TWO_AVOID_COST = "avoidCostRoad1";
		public static final String JSON_KEY_PLAN_THREE_AVOID_COST = "avoidCostRoad2";



		/**
		 * Vehicle index of the first route.
		 */
		public static int getDefaultVehicleIndex(Context context) {
			return getVehicleIndex(context, 0);
		}

		/**
		 *
		 * @param index 0, 1, 2, 3 時間順序排列, ex. index = 1, 代表是第二個時間的用車狀態
		 * @return
		 */
		public static int getVehicleIndex(Context ctx, int index) {
			// Only fills the cache; the lookup below reads mPrefs.
			SettingEngine.getSharedPreferencesInstance(ctx);

			int routeVehicleIndex = 0;

			try {

                String VEHICLE_INDEX;

                // Index 3 maps to a vehicleType3 key that has no constant. Any index other than 1,
                // 2 or 3 falls back to plan one.
                switch (index) {
                    case 1:
                        VEHICLE_INDEX = SettingEngine.RouteOption.JSON_KEY_PLAN_TWO_VEHICLE;
                        break;
                    case 2:
                        VEHICLE_INDEX = SettingEngine.RouteOption.JSON_KEY_PLAN_THREE_VEHICLE;
                        break;
                    case 3:
                        VEHICLE_INDEX = "vehicleType3";
                        break;
                    // case 0
                    default:
                        VEHICLE_INDEX = SettingEngine.RouteOption.JSON_KEY_PLAN_ONE_VEHICLE;
                        break;
                }

                // The stored value is a vehicle name, not an index; its default is the first name,
                // and the result is that name's position in the current list. An unknown name
                // gives 0 and duplicate names give the last match. An empty list throws inside the
                // try, which is caught, and also gives 0.
                String[] strVehicle = VehicleHelper.getVehicleNameList(ctx);
                String selectVehicle = mPrefs.getString(VEHICLE_INDEX, strVehicle[0]);

                for (int i = 0; i < strVehicle.length; i++) {
                    if (strVehicle[i].toString().equals(selectVehicle))
                        routeVehicleIndex = i;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

			return routeVehicleIndex;
		}

		public static void setVehicleIndex(Context ctx, int index, int carType) {

            // Same index-to-key mapping as getVehicleIndex, including the vehicleType3 key for
            // index 3.
            String VEHICLE_INDEX ;
            switch (index) {
                case 1:
                    VEHICLE_INDEX = SettingEngine.RouteOption.JSON_KEY_PLAN_TWO_VEHICLE;
                    break;
                case 2:
                    VEHICLE_INDEX = SettingEngine.RouteOption.JSON_KEY_PLAN_THREE_VEHICLE;
                    break;
                case 3:
                    VEHICLE_INDEX = "vehicleType3";
                    break;
                // case 0
                default:
                    VEHICLE_INDEX = SettingEngine.RouteOption.JSON_KEY_PLAN_ONE_VEHICLE;
                    break;
            }

			// carType must be a valid index into the vehicle name list. Nothing here catches an
			// out-of-range index, so it throws. The name, not the index, is what gets saved.
			String[] strVehicle = VehicleHelper.getVehicleNameList(ctx);

			SharedPreferences.Editor editor = getEditor(ctx);
			editor.putString(VEHICLE_INDEX, strVehicle[carType]).commit();

		}

		/***
		 * 取得第 index 條路線的導航方式
		 *
		 * @param ctx
		 * @param index
		 * @return
		 */
		public static int getRouteMethod(Context ctx, int index) {
			// Returns the stored routing mode for route index 1 or 2, and for plan one otherwise.
			// It returns 0 when the key is absent or a NullPointerException is caught.
			int i = 0;

			try {

                SharedPreferences pref = getSharedPreferencesInstance(ctx);
                String ROUTING_RULE;
                switch (index) {
                    case 1:
                        ROUTING_RULE = SettingEngine.RouteOption.JSON_KEY_PLAN_TWO_RULE;
                        break;
                    case 2:
                        ROUTING_RULE = SettingEngine.RouteOption.JSON_KEY_PLAN_THREE_RULE;
                        break;
                    // case 0
                    default:
                        ROUTING_RULE =  SettingEngine.RouteOption.JSON_KEY_PLAN_ONE_RULE;
                        break;
                }

                i = pref.getInt(ROUTING_RULE, 0);

            } catch (NullPointerException e) {
                e.printStackTrace();
            }

			return i;
		}


		public static boolean getAvoidCostRoadValue(Context ctx, int index) {
			// Returns the stored avoid-cost flag for route index 1 or 2, and for plan one
			// otherwise; false when the key is absent or a NullPointerException is caught.
			boolean b = false;

			try {

                SharedPreferences pref = getSharedPreferencesInstance(ctx);
                String AVOID_COST_ROAD;
                switch (index) {

                    case 1:
                        AVOID_COST_ROAD = SettingEngine.RouteOption.JSON_KEY_PLAN_TWO_AVOID_COST;
                        break;
                    case 2:
                        AVOID_COST_ROAD = SettingEngine.RouteOption.JSON_KEY_PLAN_THREE_AVOID_COST;
                        break;

                    // case 0:
                    default:
                        AVOID_COST_ROAD = SettingEngine.RouteOption.JSON_KEY_PLAN_ONE_AVOID_COST;
                        break;
                }

                b = pref.getBoolean(AVOID_COST_ROAD, false);


            } catch (NullPointerException e) {
                e.printStackTrace();
            }

			return b;
		}




		public static int getVehicleIconId(Activity activity, int routeIdx) {

			int i = 0;
			try {
				final SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(activity);

				// Builds the key by suffix, so route 0 gives vehicleType and route 2 gives
				// vehicleType2. The stored name is then resolved to its list position as in
				// getVehicleIndex. Only NullPointerException is caught here.
				String routeIdxStr = (routeIdx == 0) ? "" : String
						.valueOf(routeIdx);

				String PREF_VEHICLE_TYPE = RouteOption.JSON_KEY_PLAN_ONE_VEHICLE + routeIdxStr;

				String[] strVehicle = VehicleHelper.getVehicleNameList(activity);
				String selectVehicle = prefs.getString(PREF_VEHICLE_TYPE,
						strVehicle[0]);

				int vehicleIdx = 0;
				for (int i1 = 0; i1 < strVehicle.length; i1++) {
					if (strVehicle[i1].toString().equals(selectVehicle))
						vehicleIdx = i1;
				}

				// The position becomes a Vehicle, and that Vehicle's icon resource id is returned;
				// 0 when a NullPointerException was caught.
				i = VehicleHelper.getRouteActivityVehicleIconResIdByType(new Vehicle(vehicleIdx));
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			return i;
		}

        /**
         * Turns the stored routing mode and avoid-cost flag into a display name from
         * VehicleHelper's list; the list must have at least six entries.
         */
        public static String getRouteModeString(Context ctx, int routeIdx) {
            final SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(ctx);

            String routeIdxStr = (routeIdx == 0) ? "" : String
                    .valueOf(routeIdx);

            String routeModePref = RouteOption.JSON_KEY_PLAN_ONE_RULE + routeIdxStr;
            String avoidCostPref = RouteOption.JSON_KEY_PLAN_ONE_AVOID_COST + routeIdxStr;

            int routeMode = prefs.getInt(routeModePref, 0);
            boolean onlyFreeRoad = prefs.getBoolean(avoidCostPref, false);

            String routeModeStr;
            String[] routeModeList = VehicleHelper
                    .getRouteModeList(ctx);
            // Mode 0 picks entry 5 with only-free-roads and entry 0 without it. Modes 1, 2, 4 and
            // 5 pick entries 1, 4, 2 and 3, and mode 3 or anything else picks entry 0. Together
            // with setRouteType this round-trips: UI type t is stored so that this returns entry
            // t. For example, type 2 stores 4, which maps back to entry 2.
            switch (routeMode) {
                case 0: // default
                    if (onlyFreeRoad == true) {
                        // 盡量避開公路
                        routeModeStr = routeModeList[5];
                    } else {
                        // 快速道路優先
                        routeModeStr = routeModeList[0];
                    }
                    break;
                case 1:
                    // 公里數最低
                    routeModeStr = routeModeList[1];
                    break;
                case 2:
                    // 避免轉彎道
                    routeModeStr = routeModeList[4];
                    break;
                case 4:
                    // 避免國道
                    routeModeStr = routeModeList[2];
                    break;
                case 5:
                    // 不走高速路
                    routeModeStr = routeModeList[3];
                    break;
                default:
                    // 快速道路優先
                    routeModeStr = routeModeList[0];
                    break;
            }

            return routeModeStr;
        }

        /**
         * Finds the display name's position in R.array.route_mode. The last match wins and no
         * match gives 0, so both arrays must hold the same strings.
         */
        public static int getUploadRouteMoed(Context ctx, int routeIdx) {
            String name = getRouteModeString(ctx, routeIdx);
            int arrayIdx = 0;

            String[] strArrayRouteMode = ctx.getResources()
                    .getStringArray(R.array.route_mode);
            for (int i = 0; i < strArrayRouteMode.length; i++) {
                if (name.equals(strArrayRouteMode[i])) {
                    arrayIdx = i;
                }
            }

            return arrayIdx;
        }

        /**
         * Resolves the route's stored vehicle name to an index, then to VehicleHelper's routing
         * value for the server.
         */
        public static int getUploadVehicleValue(Context ctx, int routeIdx) {
            int vehicleIndexOfRouteOption = getVehicleIndex(ctx, routeIdx);
            int vehicleValueOfRouteOption = VehicleHelper
                    .getVehicleRoutingValue(new Vehicle(vehicleIndexOfRouteOption));
            return vehicleValueOfRouteOption;
        }

        // 需移除機車模式時，type <= 3 一律當作汽車
        public static void setServerVehicleType(Activity activity, int routeIdx, int type) {
            // Maps a server vehicle code to a position in the vehicle name list and saves that
            // name for route 1 or 2, or for plan one otherwise.
            int mappingValue = 0;

            // With bike mode removed, every code up to 3, including negatives, becomes 0; codes 4
            // and 5 still map normally.
            if (type <= 3 && DebugHelper.isNeedRemoveBikeMode(activity)) {
                mappingValue = 0;
            } else {
                // Codes 0, 2, 3, 4 and 5 map to list positions 0, 2, 1, 3 and 4; code 1 and
                // anything else keep 0. Case 5 continues into default, which only breaks, so its
                // value of 4 stands.
                switch (type) {
                    case 0:
                        // 汽車
                        mappingValue = 0;
                        break;
                    case 2:
                        // 摩托車
                        mappingValue = 2;
                        break;
                    case 3:
                        // 自行車
                        mappingValue = 1;
                        break;
                    case 4:
                        // 公車
                        mappingValue = 3;
                        break;
                    case 5:
                        // 計程車
                        mappingValue = 4;
                    default:
                        break;
                }
            }

            String[] strVehicle = VehicleHelper.getVehicleNameList(activity);
            String transTypeToString = strVehicle[0]; // default vaule
            // A position beyond the list length falls back to the first name. For example, code 5
            // maps to position 4 and needs at least five names.
            if (mappingValue < strVehicle.length) {
                transTypeToString = strVehicle[mappingValue];
            }
            String jsonKey;

            switch (routeIdx) {
                case 1:
                    jsonKey = SettingEngine.RouteOption.JSON_KEY_PLAN_TWO_VEHICLE;
                    break;
                case 2:
                    jsonKey = SettingEngine.RouteOption.JSON_KEY_PLAN_THREE_VEHICLE;
                    break;
                // case 0
                default:
                    jsonKey = SettingEngine.RouteOption.JSON_KEY_PLAN_ONE_VEHICLE;
                    break;
            }

            SharedPreferences.Editor edit = getEditor(activity);
            edit.putString(jsonKey, transTypeToString);
            edit.commit();

        }

        /**
         * Maps UI route type 0 to 5 to a stored routing mode and avoid-cost flag. Types 0, 1, 2, 3
         * and 4 give modes 0, 1, 4, 5 and 2, and type 5 gives mode 0 with avoid-cost true. Unknown
         * types store mode 0 and false.
         */
        public static void setRouteType(Activity activity, int routeIdx, int type) {
            int mappingValue = 0;
            boolean isAvoidCost = false;

            switch (type) {
                case 0: // 最快->預設
                    // 快速道路優先route
                    mappingValue = 0;
                    break;
                case 1: // 最短->公里數最低
                    mappingValue = 1;
                    break;
                case 2: // 避開国道->
                    mappingValue = 4;
                    break;
                case 3: // 无高架桥->
                    mappingValue = 5;
                    break;
                case 4: // 避免轉彎道
                    mappingValue = 2;
                    break;
                case 5: // 排除收費道路route
                    mappingValue = 0;
                    isAvoidCost = true;
                    break;
            }

            String jsonKey;
            String jsonKeyAvoidCost;

            switch (routeIdx) {
                case 1:
                    jsonKey = SettingEngine.RouteOption.JSON_KEY_PLAN_TWO_RULE;
                    jsonKeyAvoidCost = SettingEngine.RouteOption.JSON_KEY_PLAN_TWO_AVOID_COST;
                    break;
                case 2:
                    jsonKey = SettingEngine.RouteOption.JSON_KEY_PLAN_THREE_RULE;
                    jsonKeyAvoidCost = SettingEngine.RouteOption.JSON_KEY_PLAN_THREE_AVOID_COST;
                    break;
                // case 0
                default:
                    jsonKey = SettingEngine.RouteOption.JSON_KEY_PLAN_ONE_RULE;
                    jsonKeyAvoidCost = SettingEngine.RouteOption.JSON_KEY_PLAN_ONE_AVOID_COST;
                    break;
            }

            // Both keys are written in one commit, so choosing any type other than 5 also clears
            // avoid-cost for that route.
            SharedPreferences.Editor edit = getEditor(activity);
            edit.putInt(jsonKey, mappingValue);
            edit.putBoolean(jsonKeyAvoidCost, isAvoidCost);
            edit.commit();

        }
	}

	/**
	 * Per-camera-type sound switches read by initCameraViewAndRing. The setters only save; the
	 * engine sees a change at the next startup run.
	 */
	public static class CameraWarnning {

		public static String JSON_KEY_CAMERA_FIXED = "showCameraFixedView"; // 掃描點
		public static String JSON_KEY_CAMERA_MOBILE = "showCameraMobileView"; // 測速點
		public static String JSON_KEY_CAMERA_DISTANCE = "showCameraDistanceView"; // 區間測速點
		public static String JSON_KEY_CAMERA_RED_LIGHT = "showCameraRedLightfailingView"; // 闖紅燈


		 // 掃描點
		public static boolean getFixedCamera() {
			return mPrefs.getBoolean(JSON_KEY_CAMERA_FIXED, true);
		}

		public static void setFixedCameraViewOpen(Context ctx, boolean isOn) {
			SharedPreferences.Editor edit = getEditor(ctx);
			edit.putBoolean(JSON_KEY_CAMERA_FIXED, isOn);
			edit.commit();
		}

        // 測速點
		public static boolean getMobileCamera() {
			// The mobile camera is the only type that defaults to off.
			return mPrefs.getBoolean(JSON_KEY_CAMERA_MOBILE, false);
		}

		public static void setMobileCameraViewOpen(Context ctx, boolean isOn) {
			SharedPreferences.Editor edit = getEditor(ctx);
			edit.putBoolean(JSON_KEY_CAMERA_MOBILE, isOn);
			edit.commit();
		}

        // 區間測速點
        public static boolean getDistanceCamera() {
            return mPrefs.getBoolean(JSON_KEY_CAMERA_DISTANCE, true);
        }

        public static void setDistanceCameraViewOpen(Context ctx, boolean isOn) {
            SharedPreferences.Editor edit = getEditor(ctx);
            edit.putBoolean(JSON_KEY_CAMERA_DISTANCE, isOn);
            edit.commit();
        }

        // 紅燈點
        public static boolean getRedLightCamera() {
            return mPrefs.getBoolean(JSON_KEY_CAMERA_RED_LIGHT, true);
        }

        public static void setRedLightCameraViewOpen(Context ctx, boolean isOn) {
            SharedPreferences.Editor edit = getEditor(ctx);
            edit.putBoolean(JSON_KEY_CAMERA_RED_LIGHT, isOn);
            edit.commit();
        }

	}


	public static class VehicleMark {
		public static final String COMMON_MARK_DEFAULT_VALUE = "undefine";
		public static final String JSON_KEY_MARK_CAR = "markCar";
		public static final String JSON_KEY_MARK_SCOOTER = "markScooter";
		public static final String JSON_KEY_MARK_BIG_BIKE= "markBigBike";
		public static final String JSON_KEY_MARK_TRUCK = "markTruck";
		public static final String JSON_KEY_MARK_BIG_TRUCK = "markBigTruck";

	}

    // 摩天大燭
    public static class ThreeDimensionalModel {

        /**
         * These keys match the literals read by initShowBuilding and initShowLandmark. The
         * view-open setters only save, while setShowBuilding and setShowLandmark only push to the
         * engine.
         */
        public static String JSON_KEY_CITY_MODEL = "showCitymodel";
        public static String JSON_KEY_LAND_MARK = "showLandMark";

        // 摩天大燭
        public static boolean isShowCityModelBuilding() {
            return mPrefs.getBoolean(JSON_KEY_CITY_MODEL, true);
        }

        public static void setShowBuildingViewOpen(Context ctx, boolean isOn) {
            SharedPreferences.Editor edit = getEditor(ctx);
            edit.putBoolean(JSON_KEY_CITY_MODEL, isOn);
            edit.commit();
        }

		/**
		 * 顯示立體摩天建築物
		 *
		 * @param bShow
		 *            show buiding?
		 */
		public static void setShowBuilding(boolean bShow) {
			EngineApi.Setting.MV3D_ShowBuilding(bShow);
		}

		/**
		 * Startup path for the building flag; default on.
		 */
		private static void initShowBuilding() {
            boolean value = mPrefs.getBoolean("showCitymodel", true);
			setShowBuilding(value);
		}


        public static boolean isShowLandmark() {
            return mPrefs.getBoolean(JSON_KEY_LAND_MARK, true);
        }

        public static void setShowLandmarkViewOpen(Context ctx, boolean isOn) {
            SharedPreferences.Editor edit = getEditor(ctx);
            edit.putBoolean(JSON_KEY_LAND_MARK, isOn);
            edit.commit();
        }


        /**
		 * 顯示立體地標
		 *
		 * @param bShow
		 *            show landmark
		 */
		public static void setShowLandmark(boolean bShow) {
			EngineApi.Setting.MV3D_ShowLandmark(bShow);

			debugLog("Set Show Landmark : " + bShow);
		}


        /**
         * Startup path for the landmark flag; default on.
         */
        private static void initShowLandmark() {
            boolean value = mPrefs.getBoolean("showLandMark", true);
            setShowLandmark(value);
        }
	}

	public static class MapIconDisplay {

		/**
		 * Each key starts with display, the prefix that initDisplayMapIcon drops before looking up
		 * category ids.
		 */
		public static String JSON_KEY_GOVERNMENT = "displayGovernment";
		public static String JSON_KEY_FINANCE = "displayFinance";
		public static String JSON_KEY_EDUCATION = "displayEducation";
		public static String JSON_KEY_FOOD = "displayFood";
		public static String JSON_KEY_TRANSIT = "displayTransit";
		public static String JSON_KEY_GAS_STATION = "displayGasStation";
		public static String JSON_KEY_PARKING = "displayParking";
		public static String JSON_KEY_OTHER_CAR_SERVICE = "displayOtherCarService";
		public static String JSON_KEY_SHOOPING_ICON = "displayShopping";
		public static String JSON_KEY_MEDICAL_SERVICE =  "displayMedicalService";
		public static String JSON_KEY_TRAVEL = "displayTravel";
		public static String JSON_KEY_OTHER = "displayOthers";




		/**
		 * 設定要顯示的類型
		 *
		 * @param nCategroy
		 *            poi 類型
		 * @param bShow
		 *            show category
		 */

		public static void setShowPoiCategory(int nCategroy, boolean bShow) {
			// Acts on one engine category id; initDisplayMapIcon calls it once for each id in a
			// display group.
			EngineApi.Setting.MV3D_ShowPoiCategory(nCategroy, bShow);
		}

		/**
		 * 查看目前POI 類型是否被顯示
		 *
		 * @param nCategroy
		 * @return Show Categroy?
		 */
		public static boolean isShowPoiCategory(int nCategroy) {
			// Reads the engine state for one id, apart from the group flags kept in preferences.
			return EngineApi.Setting.MV3D_IsShowPoiCategory(nCategroy);
		}

		public static boolean isShowGovernmet() {
			return mPrefs.getBoolean(JSON_KEY_GOVERNMENT, true);
		}

		/**
		 * The icon setters only save the group flag. It reaches the engine through
		 * initDisplayMapIcon on the next startup run, when the key is listed in
		 * SettingDefaultValue.ALL_DISPLAY_MAP_ICON.
		 */
		public static void setShowGovernmetIcon(Context ctx, boolean isOn) {
			SharedPreferences.Editor edit = getEditor(ctx);
			edit.putBoolean(JSON_KEY_GOVERNMENT, isOn);
			edit.commit();
		}

		public static boolean isShowFinance() {
			return mPrefs.getBoolean(JSON_KEY_FINANCE, true);
		}

		public static void setShowFinanceIcon(Context ctx, boolean isOn) {
			SharedPreferences.Editor edit = getEditor(ctx);
			edit.putBoolean(JSON_KEY_FINANCE, isOn);
			edit.commit();
		}

		public static boolean isShowEducation() {
			return mPrefs.getBoolean(JSON_KEY_EDUCATION, true);
		}

		public static void setShowEducationIcon(Context ctx, boolean isOn) {
			SharedPreferences.Editor edit = getEditor(ctx);
			edit.putBoolean(JSON_KEY_EDUCATION, isOn);
			edit.commit();
		}

		public static boolean isShowFood() {
			return mPrefs.getBoolean(JSON_KEY_FOOD, true);
		}

		public static void setShowFoodIcon(Context ctx, boolean isOn) {
			SharedPreferences.Editor edit = getEditor(ctx);
			edit.putBoolean(JSON_KEY_FOOD, isOn);
			edit.commit();
		}

		public static boolean isShowTransit() {
			return mPrefs.getBoolean(JSON_KEY_TRANSIT, true);
		}

		public static void setShowTransitIcon(Context ctx, boolean isOn) {
			SharedPreferences.Editor edit = getEditor(ctx);
			edit.putBoolean(JSON_KEY_TRANSIT, isOn);
			edit.commit();
		}

		public static boolean isShowGasStation() {
			return mPrefs.getBoolean(JSON_KEY_GAS_STATION, true);
		}

		public static void setShowGasStationIcon(Context ctx, boolean isOn) {
			SharedPreferences.Editor edit = getEditor(ctx);
			edit.putBoolean(JSON_KEY_GAS_STATION, isOn);
			edit.commit();
		}

		public static boolean isShowParking() {
			return mPrefs.getBoolean(JSON_KEY_PARKING, true);
		}

		public static void setShowParkingIcon(Context ctx, boolean isOn) {
			SharedPreferences.Editor edit = getEditor(ctx);
			edit.putBoolean(JSON_KEY_PARKING, isOn);
			edit.commit();
		}

		public static boolean isShowOtherCarService() {
			return mPrefs.getBoolean(JSON_KEY_OTHER_CAR_SERVICE, true);
		}

		public static void setShowOtherCarServiceIcon(Context ctx, boolean isOn) {
			SharedPreferences.Editor edit = getEditor(ctx);
			edit.putBoolean(JSON_KEY_OTHER_CAR_SERVICE, isOn);
			edit.commit();
		}

		public static boolean isShowShooping() {
			return mPrefs.getBoolean(JSON_KEY_SHOOPING_ICON, true);
		}

		public static void setShowShoopingIcon(Context ctx, boolean isOn) {
			SharedPreferences.Editor edit = getEditor(ctx);
			edit.putBoolean(JSON_KEY_SHOOPING_ICON, isOn);
			edit.commit();
		}

		public static boolean isShowMedicalService() {
			return mPrefs.getBoolean(JSON_KEY_MEDICAL_SERVICE, true);
		}

		public static void setShowMedicalServiceIcon(Context ctx, boolean isOn) {
			SharedPreferences.Editor edit = getEditor(ctx);
			edit.putBoolean(JSON_KEY_MEDICAL_SERVICE, isOn);
			edit.commit();
		}

		public static boolean isShowTravel() {
			return mPrefs.getBoolean(JSON_KEY_TRAVEL, true);
		}

		public static void setShowTravelIcon(Context ctx, boolean isOn) {
			SharedPreferences.Editor edit = getEditor(ctx);
			edit.putBoolean(JSON_KEY_TRAVEL, isOn);
			edit.commit();
		}

		public static boolean isShowOtherIcon() {
			return mPrefs.getBoolean(JSON_KEY_OTHER, true);
		}

		public static void setShowOtherIcon(Context ctx, boolean isOn) {
			SharedPreferences.Editor edit = getEditor(ctx);
			edit.putBoolean(JSON_KEY_OTHER, isOn);
			edit.commit();
		}

	}

	public static class MapColor {
		public static String JSON_KEY = "naviColorType";
		/**
		 * Defaults to auto (2), the same default that initMapColorMode uses.
		 */
		public static int MAP_COLOR_DEFAULT_VALUE = MAP_COLOR_MODE_AUTO;

		public static int getMapColorType() {
			int value = MAP_COLOR_DEFAULT_VALUE;
			value = mPrefs.getInt(JSON_KEY, MAP_COLOR_DEFAULT_VALUE);
			return value;
		}

		/**
		 * Saves only. The engine is updated by setMapColorMode, which startup calls through
		 * initMapColorMode.
		 */
		public static void setMapColorType(Context ctx, int voiceType) {
			SharedPreferences.Editor edit = getEditor(ctx);
			edit.putInt(JSON_KEY, voiceType);
			edit.commit();
		}

		/**
		 * 設定地圖顏色模式(0:sun, 1:night, 2:auto)
		 *
		 * @param colorType
		 *            color type
		 */
		public static void setMapColorMode(int colorType) {
			// Only 0 to 2 reach the engine. 3 (user) or any other value is logged as an error and
			// the engine keeps its mode, so a stored 3 leaves the color mode unchanged at startup.
			if (colorType >= MAP_COLOR_MODE_DAY
					&& colorType <= MAP_COLOR_MODE_AUTO) {
				EngineApi.Setting.SYS_SetMapColorMode(colorType);
			} else {
				Log.e(TAG, "value is out of range!");
			}
			debugLog("MAP_COLOR_MODE is " + colorType
					+ "(0:sun, 1:night , 2:auto)");

		}

		/**
		 * 取得地圖顏色模式
		 *
		 * @return 0:sun, 1:night, 2:auto
		 */
		public static int getMapColorMode() {
			debugLog("Get MAP_COLOR_MODE is "
					+ EngineApi.Setting.SYS_GetMapColorMode()
					+ "(0:sun, 1:night , 2:auto)");
			return EngineApi.Setting.SYS_GetMapColorMode();
		}

		private static void initMapColorMode() {
			int value = mPrefs.getInt("naviColorType", MAP_COLOR_MODE_AUTO);
			setMapColorMode(value);
		}

	}

	/**
	 * Wraps the engine's highway switch, which startup drives from showNationalBuildingView.
	 */
	public static class HighWayMode {

		public static void setHighwayMode(boolean bShow) {
			EngineApi.Setting.SYS_SetHighwayMode(bShow);
			debugLog("Set Show Highway Building  :" + bShow);
		}

		public static boolean isHighwaySplit() {
			debugLog("Get Show Highway Building  :"
					+ EngineApi.Setting.SYS_IsHighwaySplit());

			return EngineApi.Setting.SYS_IsHighwaySplit();
		}
	}


    /**
     * Speed-limit reminder settings. The ring type chooses none, ring or voice, and the rule type
     * is a 0, 1 or 2 index that becomes an engine threshold.
     */
    public static class RoadSpeedLimit {

        public static final int REMIND_LIMIT_SPEED_BY_NOT_REMIND = 0;

        public static final int REMIND_LIMIT_SPEED_BY_ONLY_RING = 1;
        public static final int REMIND_LIMIT_SPEED_BY_VOICE = 2;

        public static final int LIMIT_SPEED_RING_DEFAULT_VALUE = REMIND_LIMIT_SPEED_BY_VOICE; // 人聲提醒為預設值


        public static String JSON_KEY_LIMIT_SPEED_RING = "showRoadLimitRingType";
        public static String JSON_KEY_LIMIT_SPEED_TYPE = "showRoadLimitRuleRingType";

        /**
         * An absent key gives 2, the voice reminder.
         */
        public static int getVoiceTip() {
            // 1: 單純鈴聲 2: 語音提醒,
            return mPrefs.getInt(JSON_KEY_LIMIT_SPEED_RING, LIMIT_SPEED_RING_DEFAULT_VALUE);
        }

        /**
         * Saves the level, then pushes it through the int overload of SYS_SetExtInfo under the
         * speed-limit ring sub-setting.
         */
        public static void setVoiceTipType(Context ctx, int voiceType) {
            SharedPreferences.Editor edit = getEditor(ctx);
            edit.putInt(JSON_KEY_LIMIT_SPEED_RING, voiceType);
            edit.commit();

            setShowExtInfo2(SettingEngine.SETTING_EXT_SPEED_LIMIT, SETTING_TYPE_RING, voiceType);
        }


        /**
         * Reads the rule index with a default of 2, the same key and default that
         * initRoadLimitViewAndRingAndRule uses. The default comes from the ring constant, whose
         * value happens to be 2.
         */
        public static int getLimitSpeedType() {
            return mPrefs.getInt(JSON_KEY_LIMIT_SPEED_TYPE, LIMIT_SPEED_RING_DEFAULT_VALUE);
        }

        /**
         * Saves only; setShowRoadLimitRuleRingType is what pushes the rule to the engine.
         */
        public static void setLimitSpeedType(Context ctx, int voiceType) {
            SharedPreferences.Editor edit = getEditor(ctx);
            edit.putInt(JSON_KEY_LIMIT_SPEED_TYPE, voiceType);
            edit.commit();
        }

	 	/**
		 * Set Show Road Limit Rule Ring Type
		 *
		 * @param nRule
		 *            0: default , 1: speed > 5 , 2: speed > 10
		 * @see SettingEngine#getShowRoadLimitRuleRingType()
		 */
		public static void setShowRoadLimitRuleRingType(int nRule) {

			int value = 0;
			// Maps index to engine threshold: 0 gives 0, 1 gives 5, 2 gives 10, and any other
			// index gives 0. For example, the default stored 2 sends 10.
			switch (nRule) {
			case 0:
				value = 0;
				break;
			case 1:
				value = 5;
				break;
			case 2:
				value = 10;
				break;
			default:
				break;
			}

			EngineApi.Setting.SYS_SetShowRoadLimitRuleRingType(value);
			debugLog("Set Show Road Limit Rule : " + nRule + "(0:default, 1: speed > 5, speed > 10 )");
            // Also logs the camera-warning state, which is queried even when logging is off.
            debugLog("SYS_GetRemindWarningWithCamera : " + SettingEngine.isRemindWarningWithCamera());


		}

	}

    /**
     * Stores items carried over from the iOS app's settings. These methods only read and write
     * preferences and push nothing to the engine.
     */
    public static class IOSBackupItme {
        // 處理iOS App setting 遺留的設定項目

        //  rtl: 自動更新反轉條件開關，boolean，預設 false
        public static final boolean UPGRADE_RTL_DEFAULT_VALUE = false;
        public static String JSON_KEY_UPGRADE_RTL = "upgradeRTL";

        public static final int MEDIA_PLAYER_DEFAULT_VALUE  = 1;
        public static String JSON_KEY_MEDIA_PLAYER_TYPE = "iOSMediaPlayerType";

        public static final boolean NAVI_IN_BACKGROUD_DEFAULT_VALUE = true;
        public static final String JSON_KEY_NAVI_IN_BACKGROUD = "naviInBackground";

        /**
         * The only getter here that loads the cache first; getMediaPlayerType and
         * getNaviInBackground need mPrefs to be set already.
         */
        public static boolean getUpgradeRTL(Context ctx) {
            initPrefDB(ctx);
            return mPrefs.getBoolean(SettingEngine.IOSBackupItme.JSON_KEY_UPGRADE_RTL, UPGRADE_RTL_DEFAULT_VALUE);
        }

        public static void setUpgradeRTL(Context ctx, boolean isOn) {
            SharedPreferences.Editor edit = getEditor(ctx);
            edit.putBoolean(JSON_KEY_UPGRADE_RTL, isOn);
            edit.commit();
        }

        public static int getMediaPlayerType() {
            int value;
            value = mPrefs.getInt(SettingEngine.IOSBackupItme.JSON_KEY_MEDIA_PLAYER_TYPE, MEDIA_PLAYER_DEFAULT_VALUE);
            return value;
        }

        public static void setMediaPlayerType(Context ctx, int type) {
            SharedPreferences.Editor edit = getEditor(ctx);
            edit.putInt(JSON_KEY_MEDIA_PLAYER_TYPE, type);
            edit.commit();
        }

        public static boolean getNaviInBackground() {
            boolean value;
            value = mPrefs.getBoolean(SettingEngine.IOSBackupItme.JSON_KEY_NAVI_IN_BACKGROUD, NAVI_IN_BACKGROUD_DEFAULT_VALUE);
            return value;
        }

        public static void setNaviInBackground(Context ctx, boolean isOn) {
            SharedPreferences.Editor edit = getEditor(ctx);
            edit.putBoolean(JSON_KEY_NAVI_IN_BACKGROUD, isOn);
            edit.commit();
        }


    }



}
