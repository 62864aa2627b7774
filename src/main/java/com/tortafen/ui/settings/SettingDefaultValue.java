/*
 * Holds only static constants and has no methods. Most are string keys for volume, voice, routing,
 * map icon, navigation display, camera alert, media player and hardware identifier settings.
 * Boolean and int values sit next to the keys they go with. Related keys come in groups, such as a
 * base key with numbered 1 to 3 variants, or the twelve icon keys kept both as single constants
 * and as one array. Referring to a setting through these constants keeps its stored text in one
 * place.
 */
package com.tortafen.ui.settings;

public class SettingDefaultValue {

	public static final String VOLUME_VALUE = "volume";

	/**
	 * The key text is speechRateNotifacation, so this constant and VOLUME_VALUE name two different
	 * keys; match settings by the constant, not by what its name suggests.
	 */
	public static final String VOLUME_VALUE_NOTIFICATION="speechRateNotifacation";

	public static final String BACKGROUD_RECEIVE_GPS_SIGNAL = "androidBackgroundReceiveGpsSignal";
	public static final boolean BACKGROUD_RECEIVE_GPS_SIGNAL_DEFAULT_VALUE = true;

	public static final String PLAY_REROUTING_VOICE = "playReroutingVoice";

	public static final String GUIDE_VOICE_MUTE = "mute";
	public static final boolean GUIDE_VOICE_MUTE_DEFAULTE_VALUE = true;

	///////////////////////////////////// 路徑 ////////////////////////////////////

	public static final String VOICE_LANGUAGE = "voiceLangType";
    public static final String VOICE_3D_RECOGNIZE_DEFAULT = "國語";
	public static final String VEHICLE_IS_CAR = "汽車";

	// 避開選項
	public static final String AVOID_COST_ROAD = "avoidCostRoad";
	/**
	 * This is a boolean value set to false, not a key, even though it sits among the avoid-road
	 * keys.
	 */
	public static final boolean AVOID_HIGHWAY_IS_OPEN = false;
	/**
	 * Numbered variants of avoidCostRoad with suffixes 1 to 3; the unsuffixed AVOID_COST_ROAD
	 * above is a separate fourth key.
	 */
	public static final String AVOID_COST_ROAD1 = "avoidCostRoad1";
	public static final String AVOID_COST_ROAD2 = "avoidCostRoad2";
	public static final String AVOID_COST_ROAD3 = "avoidCostRoad3";

	// 預設規畫規則
	public static final int DEFAULT_ROUTINGMODE = 0;// IS_SHORTEST(路徑長)
	/**
	 * The key text is routingMode even though the constant says RULE. DEFAULT_ROUTINGMODE above is
	 * the int value, and the three suffixed keys below follow the same 1 to 3 pattern as the avoid
	 * keys.
	 */
	public static final String DEFAULT_ROUTING_RULE = "routingMode";
	public static final int DEFAULT_LIMIT_RULE = 2;// 一般用車
	public static final String DEFAULT_ROUTING_RULE1 = "routingMode1";
	public static final String DEFAULT_ROUTING_RULE2 = "routingMode2";
	public static final String DEFAULT_ROUTING_RULE3= "routingMode3";

	// 顯示附近地圖上的ICON
	public static final String[] ALL_DISPLAY_MAP_ICON = {
		"displayGovernment",
		"displayFinance",
		"displayEducation",
		"displayFood",
		"displayTransit",
		"displayGasStation",
		"displayParking",
		"displayOtherCarService",
		"displayShopping",
		"displayMedicalService",
		"displayTravel",
		"displayOthers",
	};


	/**
	 * These are the same twelve strings, in the same order, as ALL_DISPLAY_MAP_ICON above;
	 * changing one without the other makes the array and the single constants disagree.
	 */
	public static final String GOVERNMENT = "displayGovernment";
	public static final String FINANCE = "displayFinance";
	public static final String EDUCATION = "displayEducation";
	public static final String FOOD = "displayFood";
	public static final String TRANSIT = "displayTransit";
	public static final String GAS_STATION = "displayGasStation";
	public static final String PARKING = "displayParking";
	public static final String OTHER_CAR_SERVICE = "displayOtherCarService";
	public static final String SHOPPING_ICON = "displayShopping";
	public static final String MEDICAL_SERVICE = "displayMedicalService";
	public static final String TRAVEL = "displayTravel";
	public static final String OTHER = "displayOthers";
	
	/**
	 * Common prefix of the icon keys: each of the twelve strings above starts with display.
	 */
	public static final String DIPLSY_ICON_TITLE = "display";
	public static final boolean DISPLAY_ICON_IS_OPEN = true;
	// 顯示汽/機車/大貨車/大客貨車
	public static final String MARK_CAR = "markCar";
	/**
	 * Key strings for each vehicle mark; this class declares no default values for them.
	 */
	public static final String MARK_SCOOTER = "markScooter";
	public static final String MARK_TRUCK = "markTruck";
	public static final String MARK_BIG_TRUCK = "markBigTruck";
	public static final String MARK_BIG_BIKE = "markBigBike";

	//鍵盤類型
	public static final String KEYBOARD_IME_TYPE = "keyboardType";

	// 行控中心顯示
	public static final String LAND_MARK = "showLandMark";
	/**
	 * View and ring keys come in pairs for TMC, complex road, simulated complex road and road
	 * limit, and LIMIT_RULE is a third limit key.
	 */
	public static final String TMC_INFO_VIEW = "showTMCView";
	public static final String TMC_INFO_RING = "showTMCRing";
	public static final String ROAD_DIRECTION = "showRoadDirectionView";
	public static final String MULTI_ROAD_DIRECTION = "showMultiRoadDirectionView";
	public static final String COMPLEX_ROAD_VIEW = "showComplexRoadView";
	public static final String COMPLEX_ROAD_RING = "showComplexRoadRing";
	public static final String COMPLEX_SIM_VIEW = "showComplexSimView";
	public static final String COMPLEX_SIM_RING = "showComplexSimRing";
	public static final String LIMIT_VIEW = "showRoadLimitView";
	public static final String LIMIT_RING = "showRoadLimitRingType";
	public static final String LIMIT_RULE = "showRoadLimitRuleRingType";
	public static final String CCTV_VIEW = "showCCTVView";
	public static final String NATIONAL_BUILDING = "showNationalBuildingView";
	public static final String MIDDLE_STATION = "showMiddleStationFirst";
	public static final boolean SHOW_MID_STATION_FISRT = true;

	// camera相關
	public static final String CITY_MODEL = "showCitymodel";
	/**
	 * One key per camera alert kind: fixed, distance, mobile, red light and driving distance.
	 */
	public static final String CAMERA_VIEW = "showCameraView";
	public static final String CAMERA_ALERT_FOR_FIXED = "showCameraFixedView";
	public static final String CAMERA_ALERT_FOR_DISTANCE = "showCameraDistanceView";
	public static final String CAMERA_ALERT_FOR_MOBILE = "showCameraMobileView";
	public static final String CAMERA_ALERT_FOR_REDLIGHT = "showCameraRedLightfailingView";
	public static final String CAMERA_ALERT_FOR_DRIVING_DISTANCE = "showCameraDrivingDistanceView";
	// 語音辨識 N5: 0 開, 1 關
	public static final String VOICE_N5_MODE = "voiceN5Mode";
	// 藍牙接收器、Google 語音辨識對話框
	public static final String BLUETOOTH_RECEIVER = "bluetoothReceiver";
	public static final String GOOGLE_ASR_DIALOG = "googleAsrDialog";
	public static final String CAMERA_RING = "showCameraRingType";
	public static final String CREMIND_LIMIT_WTIH_CAMERA = "remindWarningWithCamera";


	public static final String MAP_GO_BACKGROUND_BTN = "mapGoBackgroundBtn";
	public static final boolean MAP_GO_BACKGROUND_BTN_DEFAULT_VALUE = false;

	// 播放控制器
	public static final String MEDIA_PLAYER = "androidMediaPlayerType";
	public static final String MEDIA_PLAYER_SWITCH = "androidMediaPlayerTypeSwitch";

	// 設定剩餘資訊顯示類型
	public static final String ARRIVE_INFO = "arriveInfoType";
	public static final int DISPLAY_ARRIVED_INFO_IS_DISTANT = 0;// 顯示「剩餘距離」

	//導航底圖切換為夜間圖層
	public static final String NAVI_COLOR_TYPE = "naviColorType";
	public static final int MAP_SET_COLOR_AUTO = 2;
	public static final String TTS_TONIC_TYPE = "ttsTonicType";
	//進入導航直接到路徑清單
	public static final String NAVI_VIEW_MODE = "naviViewMode";
	public static final boolean NAVI_VIEW_IS_OPEN = true;
	//導航模式顯示目的地連接線
	public static final String DESTINATION_LINE = "destinationLineView";
	public static final boolean DESTINATION_LINE_IS_OPEN = true;
	//離開導航模式自動開啟偵測圈
	public static final boolean NAVI_RING_IS_OPEN = true;
	//來電暫停語音
	public static final int  ON_THE_POHNE_NORMAL_PLAY = 1;
	/**
	 * Together with ON_THE_POHNE_NORMAL_PLAY = 1, these are int options for voice during a call;
	 * this class declares no key string for that option.
	 */
	public static final int ON_THE_POHNE_STOP_PLAY = 2;
	//語音撥放時其他媒體音量改為低音量
	public static final String SET_OTHER_MEDIA_VOLUME_LOW = "setOtherMediaVolumeLow";

    //是否記錄GPS軌跡
    public static final String RECORD_GPS_LOG = "recordGpsLog";
    public static final boolean RECORD_GPS_LOG_DEFAULT_VALUE = true;

	/**
	 * Unlike the rest, these three are static but not final, so any code can reassign the key text
	 * at run time.
	 */
	public static String HARDWARE_WIFI_MAC_ADDRESS = "wifiMacAddress";
	public static String HARDWARE_INTERNAL_SD_ID = "internalSdId";
	public static String HARDWARE_IMEI = "imei";
}
