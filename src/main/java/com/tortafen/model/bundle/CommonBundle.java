/*
 * Holds only string constants that serve as keys: one piece of code stores a value under a key and
 * another reads it back with the same string. Both sides depend on the value, compared exactly and
 * case-sensitively, not on the constant's name. Fields declared in an interface are implicitly
 * public, static and final, so the modifiers written on each line add nothing. Every value here is
 * distinct; a new key that reused an existing string would make the two entries overwrite each
 * other in the same container.
 */
package com.tortafen.model.bundle;

public interface CommonBundle {
    public static final String BUNDLE_DO_SIMULATE = "DoSimulate";
    public static final String BUNDLE_NDB_RESULT = "ndbResult";
    public static final String BUNDLE_NDB_RESULT_ARRAY = "ndbResultArray";
    public static final String BUNDLE_SEARCH_ADDRESS_NAME = "search_keyname";
    public static final String BUNDLE_SEARCH_ADDRESS_CITY_TOWN_ID = "search_keyname_city_town_id";
    public static final String BUNDLE_SEARCH_CITY_TOWN = "search_city_town";
    public static final String BUNDLE_SEARCH_IS_POI = "search_is_poi";
    public static final String BUNDLE_SEARCH_CROSSROAD = "search_crossroad";

    public static final String BUNDLE_CITY_CMS_ITEM = "city_cms";
    public static final String BUNDLE_CCTV_LISTS_ITEM = "cctv_list";
    public static final String BUNDLE_ACCIDENT_ITEM = "accident_item";
    public static final String BUNDLE_CITY_EVENT_ITEM = "city_event";

    public static final String BUNDLE_ICON_DISPLAY_TYPE = "IconDisplayType";
    public static final String BUNDLE_DATA_DISPLAY_TYPE = "DataDisplayType";

    public static final String BUNDLE_CALLING_CLASS = "CallingClass";
    public static final String BUNDLE_CALLING_NAME = "CallingName";
    /**
     * The constant name and its value "ActivtyPageBeforeRoutePlan" use different wording. Renaming
     * the constant changes nothing at runtime, but editing the string changes the key that every
     * sender and reader sees.
     */
    public static final String BUNDLE_ACTIVTY_CLASS_BEFORE_ROUTE_PLAN_FOR_AVOID_FAIL = "ActivtyPageBeforeRoutePlan";
    public static final String BUNDLE_IS_SIMULATE_MODE = "IsSimulateMode";
    public static final String BUNDLE_TITLE_NAME = "titleName";
    public static final String BUNDLE_FAV_ITEM_NAME = "FavItemName";
    /**
     * The value is spelled "FavItmeN3", not as the name suggests. Change the constant name if
     * needed, but change the value only together with every place that stores or reads this key.
     */
    public static final String BUNDLE_FAV_ITEM_N3 = "FavItmeN3";
    public static final String BUNDLE_ENTRY_TYPE = "EntryType";
    public static final String BUNDLE_SIMULATE_MODE = "SimulateMode";
    public static final String BUNDLE_LAYOUT_ID = "layout_id";
    public static final String BUNDLE_CURRENT_ROUTE_MODE = "CurrentRouteMode";
    /**
     * Written as static public from here on, which in an interface is the same as the public
     * static final above; these are ordinary constants like the rest.
     */
    static public final String BUNDLE_MAP_ROAD_TURN_IMG_ID = "GuideTurnImgID";
    static public final String BUNDLE_MAP_POS_X = "posx";
    static public final String BUNDLE_MAP_POS_Y = "posy";
    static public final String BUNDLE_MAP_ROAD_DISTANCE = "roadDistance";
    static public final String BUNDLE_MAP_ROAD_NAME = "roadName";
    static public final String BUNDLE_MAP_ROAD_ID = "roadid";
    static public final String BUNDLE_MAP_SHOW_ROUTE = "showRoute";
    static public final String BUNDLE_WONT_START_TIMER = "wontStartTimer";
    static public final String BUNDLE_IS_FORCE_CLOSE_APP = "isForceCloseApp";
    static public final String BUNDLE_SELECT_ROAD_ID = "select_road_id";

    static public final String BUNDLE_BACKUP_OR_UPLOAD_FAV_AFTER_LOGIN = "backupOrUploadAfterLogin";
    static public final String BUNDLE_LOGIN_FROM_WHERE = "loginFromWhere";
    /**
     * Like BUNDLE_NAVI_ACTION ("naviActoin") below, this value does not match its constant name
     * letter for letter. Copy the string from the constant rather than retyping it.
     */
    static public final String BUNDLE_WGS84_KW_POSITION = "WGS84KwPostion";
    public static final String BUNDLE_WGS84_TARGET_NAME = "WGS84TargetName";
    public static final String BUNDLE_NAVI_ACTION = "naviActoin";
    public static final String BUNDLE_PHONE_NUMBER = "PhoneNumber";
    public static final String BUNDLE_CONTACT_NAME = "Contact_NAME";
    public static final String BUNDLE_CONTACT_ID = "Contact_ID";
    /**
     * Several keys use the prefix BUNDL_ instead of BUNDLE_, including the photo keys below, so a
     * search for BUNDLE_ alone misses them.
     */
    public static final String BUNDL_CCTV_CAMERA_ID = "cctv_camera_id";
    public static final String BUNDLE_FAV_RAW_ID = "fav_raw_id";

    public static final String BUNDL_DEMO_USER_GROUP = "demo_group";
    public static final String BUNDL_PHOTOS_DATA = "mPhotoDatas";
    public static final String BUNDL_PHOTOS_INDEX = "photo_index";
    public static final String BUNDL_PHOTOS_UBCODE = "photo_ubcode";
    public static final String BUNDL_PHOTOS_MAX_COUNT = "photo_max_count";
    public static final String BUNDL_PHOTOS_FROM_TRIP = "photo_from_trip";

    public static final String BUNDLE_TARGET_POINT = "bundle_target_point";
    public static final String BUNDLE_SIMULATOR_TARGET_POINT = "bundle_simulator_target_point";
    public static final String BUNDLE_NDB_RESULT_LINKED_MAP_ARRAY = "ndbResultLinkedMapArray";
    /**
     * Paired by name with the key above, but its value does not start with "ndbResult", so a
     * search on that prefix will not find it.
     */
    public static final String BUNDLE_NDB_RESULT_LINKED_MAP_KEY_SET_SORT_ARRAY = "linkedKeySortArray";

    public static final String BUNDLE_POI_EXTRA_INFO = "mPoiInfoResult";
    public static final String BUNDLE_POI_UBCODE = "mUbcode";

    public static final String BUNDLE_CAR_MARK_REROUTE = "car_mark_reroute";
    public static final String BUNDLE_COUPON_DATA = "CouponData";

    /**
     * Named as a broadcast rather than a bundle key, yet it is the same kind of plain string, and
     * sender and receiver must match it exactly.
     */
    public static final String BROADCAST_UPDATE_COUPON = "broadcast_update_coupon";

    public static final String BUNDLE_REGION = "Region";

    public static final String BUNDL_NAVIKING3D_API_ARGUMENT = "naviking3d_api_argument";

    // String key
    public static final String BUNDLE_KEY_LABEL = "BUNDLE_LABEL";

    // Trip bundles
    public static final String BUNDLE_TRIP_PLAN_PARAMS = "trip_plan_params";
    /**
     * The trip keys share the "trip_" value prefix, except
     * BUNDLE_DIABLE_BOTTOM_BUTTON_IF_NETWORK_BAD placed among them, whose value has nothing to do
     * with trips.
     */
    public static final String BUNDLE_TRIP_MAIN_PAGE_INDEX = "trip_main_page_index";
    public static final String BUNDLE_TRIP_DAILY_PAGE_INDEX = "trip_daily_page_index";
    public static final String BUNDLE_TRIP_UPLOADPLANDATA = "trip_uploadPlanData";
    public static final String BUNDLE_TRIP_DAY = "trip_day";
    public static final String BUNDLE_TRIP_DAY_COUNT = "trip_day_count";
    public static final String BUNDLE_TRIP_POI_ORDER_IN_DAY = "trip_poi_order_in_day";
    public static final String BUNDLE_TRIP_PLAN_ID = "trip_plan_id";
    /**
     * Name and value differ here. Any code that matches on "lauchFromTotalSetting" must keep
     * that exact spelling.
     */
    public static final String BUNDLE_DIABLE_BOTTOM_BUTTON_IF_NETWORK_BAD = "lauchFromTotalSetting";
    public static final String BUNDLE_TRIP_CURRENT_PAGE = "trip_current_page";
    public static final String BUNDLE_POI_INFO_COUPON_POI_INFO = "poiinfo_coupon_poi_info";

    public static final String BUNDLE_TRIP_PREVIEW_STATUS = "trip_preview_status";

    public static final String BUNDLE_VOICE_MAIN_CMD_TYPE = "voice_main_cmd_type";

    public static final String BUNDLE_KMPT_NAME = "kmpt_name";
    public static final String BUNDLE_KMPT_MAIN_PAGE_INDEX = "kmpt_main_page_index";
}
