/*
 * Declares integer state codes for switching which view group a screen shows, plus one method,
 * setActiveGroup, that receives such a code. Codes are grouped by numeric range per screen, and
 * each constant's value is distinct.
 */
package com.tortafen.ui;

public interface SwitchActiveGroupInterface {

    // 0~99 是 搜尋 UI 的 Group 狀態
    public static final int SHOW_SEARCH_RESULT = 0;
    public static final int SHOW_HINT_INFO = 2;
    public static final int SHOW_HINT_NODATA = 3;
    /**
     * Declared after 2 and 3, but only the values matter. The search group uses 0 to 3.
     */
    public static final int SHOW_HISTORY_RESULT = 1;

    // 一般 NaviUI 相關狀態
    public static final int SHOW_PROGRESS_BAR = 100;
    public static final int SHOW_NAVI_MAP_MOVE_MODE = 101;
    public static final int SHOW_NAVI_IN_NAVI_MODE = 102;
    public static final int SHOW_FREE_NAVI_MODE = 103;
    public static final int SHOW_NAVI_HIDE_ALL_EXT_GUIDE = 104;

    /**
     * Extended navigation modes jump from 106 to 110, because 107 to 109 are taken by the Group
     * Mode constants below.
     */
    public static final int SHOW_NAVI_EXT_MODE_2D_ZOOM = 105;
    public static final int SHOW_NAVI_EXT_MODE_JUNCTION_VIEW = 106;
    public static final int SHOW_NAVI_EXT_MODE_CCTV = 110;
    public static final int SHOW_NAVI_EXT_MODE_TMC_EVENT = 111;
    public static final int SHOW_NAVI_EXT_MODE_SHOW_ROAD_LIST = 112;
    public static final int SHOW_NAVI_EXT_MODE_HIDE_ROAD_LIST = 113;

    // 200~299 為 POI_INFO_UI 狀態
    public static final int SHOW_POI_INFO_WEB_LOADING = 200;
    public static final int SHOW_POI_INFO_HIDE_WEB_LOADING = 201;

    // 優惠券頁面
    public static final int SHOW_COUPON_LOADING = 300;
    public static final int SHOW_COUPON_DISPLAY = 301;
    public static final int SHOW_COUPON_NO_DATA = 302;

    // 選單
    public static final int SHOW_POI_SEARCH_QUICKPIN = 303;
    public static final int SHOW_POI_SEARCH_ZHUIN = 304;
    public static final int SHOW_POI_SEARCH_HANDWRITE = 305;
    public static final int SHOW_POI_SEARCH_ENG = 306;

    // Group Mode
    public static final int SHOW_NAVI_MENU_FREE_NAVI = 107;
    public static final int SHOW_NAVI_MENU_DEMO = 108;
    public static final int SHOW_NAVI_MENU_IN_NAVI = 109;

    // 路線圖狀態
    public static final int SHOW_ROUTE_MAP_MODE_NORMAL = 120;
    public static final int SHOW_ROUTE_MAP_MODE_CCTV = 121;
    public static final int SHOW_ROUTE_MAP_MODE_COMMON_EVENT = 122;

    // 130-139 收藏清單
    public static final int SHOW_FAV_LIST_NORMAL = 130;
    public static final int SHOW_FAV_LIST_EMPTY = 131;
    // 150-159 查詢歷史紀錄清單
    public static final int SHOW_HISTORY_LIST_NORMAL = 150;
    public static final int SHOW_HISTORY_LIST_EMPTY = 151;

    // 140-149 行程模式
    public static final int SHOW_TRIP_NONE = 140;
    public static final int SHOW_TRIP_LISTVIEW = 141;
    /**
     * Not-logged-in and no-network states are numbered inside the 140 to 149 trip range.
     */
    public static final int SHOW_NOT_LOGIN = 142;
    public static final int SHOW_NEED_NETWORK = 143;

    /**
     * Takes one of the constants above; nothing here restricts idx to them.
     */
    public void setActiveGroup(int idx);
}
