/*
 * Defines action codes as int constants. Most are single bits from 1 up to 1<<30; others combine a
 * high group bit with low bits 0 to 2 to number variants within a group.
 */
package com.tortafen.model;

import com.tortafen.R;

public class ActionBarMenu {

    public static final int ACTION_NONE = 0;                            //無
    public static final int ACTION_QUICK = 1;                           //快速尋找
    public static final int ACTION_SYSTEM_SETTING = 1 << 1 ;            //系統設定
    public static final int ACTION_SORT = 1 << 2 ;                      //排序
    public static final int ACTION_MORE = 1 <<3;                        //更多, 半透明背景
    public static final int ACTION_VIEWMAP = 1 << 4 ;                   //觀看地圖
    public static final int ACTION_CITY_FILTER = 1 << 5;                //城市過濾
    public static final int ACTION_EDIT = 1 << 6;                       //地圖編輯
    public static final int ACTION_DOWNLOAD = 1 << 7 ;                  //地圖下載
    /**
     * The bit-9 group: 1<<9 is 512, so gas is 516, stall 513, rate 514 and refresh 515. Their low
     * bits equal ACTION_SORT, ACTION_QUICK and ACTION_SYSTEM_SETTING, so a mask test for those
     * also matches these; only equality tells them apart.
     */
    public static final int ACTION_GAS_STATION_REFRESH_AND_LIST = 1 << 9 | 1 << 2;       //油價更新及列表
    public static final int ACTION_PARKING_STALL_AND_LIST = 1 << 9 | 1 ;        //停車位列表
    public static final int ACTION_PARKING_RATE_AND_LIST  = 1 << 9 | 1 << 1;    //停車費率與列表
    public static final int ACTION_PARKING_REFRESH_AND_LIST  = 1 << 9 | 1 | 1 << 1;//停車位即時更新與列表
    public static final int ACTION_UPLOAD = 1 << 8 ;                            //地圖上傳
    public static final int ACTION_SHOW_ROUTE_LIST = 1 << 9;                   //路線檢視選單
    public static final int ACTION_SHOW_ROUTE_MAP = 1 << 17;                   //在地圖上顯示路線
    public static final int ACTION_CLEAR_HISTORY = 1 << 28;                   //清除紀錄
    public static final int ACTION_CLOSE_VOICE = 1 << 27;                   //"關閉語音"
    public static final int ACTION_EVENT_DISPLAY_SWITCH = 1 << 19;          //即時路況顯示切換
    /**
     * This is a resource id, not a bit: its value comes from the generated resources and follows
     * none of the patterns here.
     */
    public static final int ACTION_BACK_TO_NAVI = R.id.ACTION_BACK_TO_NAVI;                     //回到導航
    public static final int ACTION_LOGIN = 1 << 14;                     //登入
    public static final int ACTION_REGISTER = 1 << 13;                 //註冊
    public static final int ACTION_SEND_CAPTCHA = 1 << 11; //發送驗證碼
    public static final int ACTION_NEXT = 1 << 12; //下一步
    public static final int ACTION_START_SIMULATE = 1 << 15;
    public static final int ACTION_MORE_AND_GOTOFUN = 1 << 21;
    public static final int ACTION_SHARE = 1 << 20;
    public static final int ACTION_HOME = 1 << 18;                     //選擇Home
    public static final int ACTION_ADD_ROUTE= 1 << 10;
    /**
     * The bit-30 group: 1<<30 is 1073741824, and the browser and work variants add 1 to 7 to it;
     * for example, back adds 2 and reload adds 3.
     */
    public static final int ACTION_HOT_SPOT_EXPLAIN = 1 << 30;                     //熱點指路
    public static final int ACTION_BROWSER_BACK = 1 << 30 | 1 << 1;                     //前往上一頁
    public static final int ACTION_BROWSER_FORWARD = 1 << 30 | 1;         //前往下一頁
    public static final int ACTION_BROWSER_RELOAD = 1 << 30 | 1 | 1 << 1;              //Reload
    public static final int ACTION_FORWARD_AND_BACK_WORK = 1 << 30 | 1 << 2; //下一頁與上一頁功能
    public static final int ACTION_BACK_WORK = 1 << 30 | 1 << 2 | 1;  //上一頁功能
    public static final int ACTION_BROWSER_RELOAD_WORK = 1 << 30 | 1 << 2 | 1 << 1 | 1; //Reload與上一頁功能
    public static final int ACTION_FORWARD_WORK = 1 << 30 | 1 << 2 | 1 << 1;//下一頁功能

    //三合一選路模式
    public static final int ACTION_KMPT_TWO_WAY = 1 << 29; //三合一雙向
    /**
     * The bit-29 group works the same way: two-way is 536870912, and the four other modes add 1,
     * 2, 3 and 4.
     */
    public static final int ACTION_KMPT_POSITIVE_WAY = ACTION_KMPT_TWO_WAY | 1;  //三合一正向
    public static final int ACTION_KMPT_REVERSE_WAY = ACTION_KMPT_TWO_WAY | 1 <<1;   //三合一反向
    public static final int ACTION_KMPT_POSITIVE_WAY2= ACTION_KMPT_TWO_WAY | 1 | 1 <<1;   //三合一正向2
    public static final int ACTION_KMPT_REVERSE_WAY2 = ACTION_KMPT_TWO_WAY | 1 <<2;  //三合一反向2

    //Trip
    public static final int ACTION_TRIP_ADD_NEW = 0x400000;
    /**
     * The trip codes are single bits written in hex, from 0x400000 (1<<22) for add-new up to
     * 0x4000000 (1<<26) for edit-over.
     */
    public static final int ACTION_TRIP_ADD_ATTRACTIONS = 0x800000;
    public static final int ACTION_TRIP_DELETE_PLAN = 0x1000000;
    public static final int ACTION_TRIP_SHOW_MAP = 0x2000000;
    public static final int ACTION_TRIP_EDIT_OVER = 0x4000000;
}
