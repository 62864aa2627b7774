/*
 * Routes requests from outside the navigation UI to specific NaviKing screens. Each public entry
 * point first asks isNaviUiTaskRunning. When no task of this package is running, it launches
 * NaviKing or a caller-scheme URI and hands the request over as intent extras. Otherwise it starts
 * the target activity directly through one of the goto helpers. Every started intent carries
 * FLAG_ACTIVITY_NEW_TASK, and most carry isComeFromAidl plus optional back package and activity
 * names. A static flag caches a positive map-data check across calls.
 */
package com.tortafen.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tortafen.NaviKing;
import com.tortafen.api.caller.NaviKing3dCaller;
import com.tortafen.api.model.CallerData;
import com.tortafen.model.bundle.BD_NDB_KIND_INFO;
import com.tortafen.navi.KindSearch;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.info.UIInfoAroundAutoKing;
import com.tortafen.ui.info.UIInfoFav;
import com.tortafen.ui.info.UIInfoFavHelp;
import com.tortafen.ui.info.UIInfoHistory;
import com.tortafen.ui.info.UIInfoHomeOrCompany;
import com.tortafen.ui.info.UIInfoHomeOrCompanyInfo;
import com.tortafen.ui.info.UIInfoSearchKindResult;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.ui.settings.HomeOrOffice;
import com.tortafen.utility.download.MapDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import kr.co.citus.engine.struct.NDB_KIND_INFO;

public class AutoKingHelper {

    /**
     * Set to true once map data has been found and never reset, so isMapDirExist keeps returning
     * true for the rest of the process.
     */
    private static boolean mIsMapExist = false;

    /**
     * Same as the four-argument form with no back package or activity, so the opened page gets no
     * back extras.
     */
    public static void openNaviKingUIPage(Context context, String REQPage){
        openNaviKingUIPage(context, REQPage, null, null);
    }

    /**
     * @param context
     * @param REQPage 由RQEPage指定要連結到之頁面
     *
     * 1. If the Navi UI isn't running, launch NaviKing 2. If the Navi UI is running, goto specific page
     */
    public static void openNaviKingUIPage(Context context, String REQPage, String backPackageName, String backActivityName){
        // 1. If Navi UI isn't running, launch NaviKing
        if(isNaviUiTaskRunning(context) == false){
            // When the UI is not running, NaviKing receives the requested page as
            // "LAUNCHER_REQ" and opens it after startup.
            Intent intent = new Intent(context, NaviKing.class);
            intent.putExtra("LAUNCHER_REQ", REQPage);
            // NEW_TASK is needed because context may be a non-Activity context such as a service,
            // and starting an activity from one without this flag throws.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            // 2. If Navi UI is running, goto specific page
        }else{
            // 2-1. 大眾運輸
            if(REQPage.equals("AroundTransit")){
                // This branch runs only when the UI is already up. REQPage is dereferenced with
                // equals, so it must be non-null here, and a value that matches no branch opens
                // nothing.
                gotoUIInfoSearchKindResult(context, "AroundTransit", "大眾運輸", backPackageName, backActivityName);
                // 2-2. 加油站
            }else if(REQPage.equals("AroundFuel")){
                gotoUIInfoSearchKindResult(context, "AroundFuel", "加油站", backPackageName, backActivityName);
                // 2-3. 餐飲美食
            }else if(REQPage.equals("AroundFood")){
                gotoUIInfoSearchKindResult(context, "AroundFood", "餐飲美食", backPackageName, backActivityName);
                // 2-4. 停車場
            }else if(REQPage.equals("AroundPark")){
                gotoUIInfoSearchKindResult(context,  "AroundPark", "停車場", backPackageName, backActivityName);
                // 2-5. 歷史清單
            }else if(REQPage.equals("History")){
                gotoUIInfoHistory(context);
                // 2-6. 附近快選
            }else if(REQPage.equals("AroundQuick")){
                gotoUIInfoAroundQuick(context, backPackageName, backActivityName);
                // 2-7. 我的最愛
            }else if(REQPage.equals("Favorite")){
                gotoUIInfoFav(context);
                // 2-8. 洗手間
            }else if(REQPage.equals("Toilet")){
                gotoUIInfoSearchKindResult(context, "Toilet", "洗手間", backPackageName, backActivityName);
                // 2-9. 汽機車美容
            }else if(REQPage.equals("CarWash")){
                // CarWash and TowingField go through the four-argument overload, which resolves
                // the name to a kind2 entry under KIND1_ID; the other search pages use the
                // name-based quick select.
                gotoUIInfoSearchKindResult(context, "汽機車美容", backPackageName, backActivityName);
                // 2-10. 拖吊場
            }else if(REQPage.equals("TowingField")){
                gotoUIInfoSearchKindResult(context, "拖吊場", backPackageName, backActivityName);
                // 2-11. 樂客車聯網
            }else if(REQPage.equals("CarDealers")){
                gotoUIInfoSearchKindResult(context,  "CarDealers", "樂客車聯網", backPackageName, backActivityName);
            }else if(REQPage.equals("NaviSettingHome")){
                // Entry type 2 selects the stored home entry; 4 here, and any value other than 2,
                // selects the office entry.
                gotoUINaviSettingHomeOrCompany(context, 2);
            }else if(REQPage.equals("NaviSettingCompany")){
                gotoUINaviSettingHomeOrCompany(context, 4);
            }
        }
    }

    /**
     * Variant for pages that need an extra argument. When NaviKing has to be launched, extendInfo
     * travels as LAUNCHER_EXT next to the page name; when the UI is running, only Maintance is
     * handled.
     */
    public static void openNaviKingUIPage(Context context, String REQPage, String extendInfo, String backPackageName, String backActivityName){
        // 1. If Navi UI isn't running, launch NaviKing
        if(isNaviUiTaskRunning(context) == false){
            Intent intent = new Intent(context, NaviKing.class);
            intent.putExtra("LAUNCHER_REQ", REQPage);
            intent.putExtra("LAUNCHER_EXT", extendInfo);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            // 2. If Navi UI is running, goto specific page
        }else{
            // 2-1. 汽車維修保養
            if(REQPage.equals("Maintance")){

                // With no extendInfo the generic maintenance-shop search opens. Otherwise
                // extendInfo has all spaces removed and is used as the kind2 name, e.g. "A B"
                // becomes "AB", while the title stays the maintenance-shop name.
                if(Utility.isStringEmptyOrNull(extendInfo)){
                    gotoUIInfoSearchKindResult(context, "汽車維修保養廠", backPackageName, backActivityName);
                }else{
                    gotoUIInfoSearchKindResultByKind1NameQuickSelect(context, extendInfo.replace(" ", ""), "汽車維修保養廠", backPackageName, backActivityName);
                }
            }
        }
    }

    /**
     * Without a running UI, the target is encoded into a URI by NaviKing3dCaller.createScheme and
     * sent as an ACTION_VIEW intent. With the UI running, the same values go straight to
     * MapViewActivity as extras.
     */
    public static void openMapViewUIPage(Context context, double lat, double lon, int roadId, String targetName, int targetStatus){
        // 1. If Navi UI isn't running, launch through the caller scheme
        if(isNaviUiTaskRunning(context) == false){
            try{
                CallerData callerData = new CallerData(lat, lon, roadId, targetName, targetStatus);
                String navikingCommand = NaviKing3dCaller.createScheme(callerData);
                Intent intent = new Intent();
                intent.setData(Uri.parse(navikingCommand));
                intent.putExtra("FROM_NAVIKING_A5I_3D_PLUS", true);
                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }catch (Exception e) {
                // Any failure while building or starting the scheme intent is only printed, so the
                // caller gets no signal that nothing opened.
                e.printStackTrace();
            }
        }else{
            gotoMapViewWithTarget(context, lat, lon, roadId, targetName, targetStatus);
        }
    }

    /**
     * Kind1 id whose kind2 list getTransportationNdbKindInfo searches; every kind2 name lookup in
     * this class is confined to it.
     */
    private static final int KIND1_ID = 60000;

    /**
     * Scans the kind2 list in order and wraps the first entry whose kind2_name equals kind2Name.
     * Returns null when the list is empty or nothing matches; kind2Name must be non-null because
     * equals is called on it.
     */
    public static BD_NDB_KIND_INFO getTransportationNdbKindInfo(String kind2Name){
        ArrayList<NDB_KIND_INFO> mKind2List = KindSearch.getKind2List(KIND1_ID);
        BD_NDB_KIND_INFO result = null;
        for (int i=0; i<mKind2List.size(); i++) {
            if (kind2Name.equals(mKind2List.get(i).kind2_name)) {
                result = new BD_NDB_KIND_INFO(mKind2List.get(i));
                break;
            }
        }
        return result;
    }

    public static void gotoUIInfoSearchKindResult(Context context, String kind2Name, String backPackageName, String backActivityName){
        // The looked-up kind info may be null and is passed on as is, together with two -1
        // arguments.
        Intent intent = UIInfoSearchKindResult.IntentAgent.getIntentByKindInfo(context, getTransportationNdbKindInfo(kind2Name), kind2Name, -1, -1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("set_title_name", kind2Name);
        intent.putExtra("isComeFromAidl", true);
        // Back extras are added only when both names pass isStringValiable, so a half-specified
        // back target is dropped entirely.
        if(Utility.isStringValiable(backPackageName) && Utility.isStringValiable(backActivityName)){
            intent.putExtra("backPackageName", backPackageName);
            intent.putExtra("backActivityName", backActivityName);
        }

        context.startActivity(intent);
    }

    /**
     * Builds the result page from kindSearchName through the AIDL quick-select factory; that name
     * also becomes the page title.
     */
    public static void gotoUIInfoSearchKindResult(Context context, String kindREQ, String kindSearchName, String backPackageName, String backActivityName){
        Intent intent = UIInfoSearchKindResult.IntentAgent.getIntentByKind1NameQuickSelectFromAidl(context, kindSearchName, -1, -1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("set_title_name", kindSearchName);
        intent.putExtra("isComeFromAidl", true);
        if(Utility.isStringValiable(backPackageName) && Utility.isStringValiable(backActivityName)){
            intent.putExtra("backPackageName", backPackageName);
            intent.putExtra("backActivityName", backActivityName);
        }

        context.startActivity(intent);
    }

    /**
     * Like the AIDL quick select but through getIntentByKind1NameQuickSelect, with the search name
     * and the displayed title passed separately.
     */
    public static void gotoUIInfoSearchKindResultByKind1NameQuickSelect(Context context, String kind2Name, String titleName, String backPackageName, String backActivityName){
        Intent intent = UIInfoSearchKindResult.IntentAgent.getIntentByKind1NameQuickSelect(context, kind2Name, -1, -1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("set_title_name", titleName);
        intent.putExtra("isComeFromAidl", true);
        if(Utility.isStringValiable(backPackageName) && Utility.isStringValiable(backActivityName)){
            intent.putExtra("backPackageName", backPackageName);
            intent.putExtra("backActivityName", backActivityName);
        }

        context.startActivity(intent);
    }

    /**
     * Opens the around quick-select page with the same isComeFromAidl and back extras as the
     * search pages.
     */
    public static void gotoUIInfoAroundQuick(Context context, String backPackageName, String backActivityName){
        Intent intent = new Intent(context, UIInfoAroundAutoKing.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("isComeFromAidl", true);
        if(Utility.isStringValiable(backPackageName) && Utility.isStringValiable(backActivityName)){
            intent.putExtra("backPackageName", backPackageName);
            intent.putExtra("backActivityName", backActivityName);
        }

        context.startActivity(intent);
    }

    public static void gotoUIInfoFav(Context context){
        Class<? extends BaseActivity> TARGET_ACTIVITY_CLASS = UIInfoFav.class;
        // checkShowFisrtUseFav may swap in the help page: while the first-use flag is 0, the help
        // page opens instead of the favorites list. No back extras are added here.
        Intent intent =  new Intent(context, checkShowFisrtUseFav(context, TARGET_ACTIVITY_CLASS));

        intent.putExtra("isComeFromAidl", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    public static void gotoUIInfoHistory(Context context){
        Intent intent = new Intent(context, UIInfoHistory.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isComeFromAidl", true);
        context.startActivity(intent);
    }

    /**
     * Opens the address entry page when the chosen entry is empty, or otherwise the info page
     * prefilled with its addr and region; entryType is forwarded to either page.
     */
    protected static void gotoUINaviSettingHomeOrCompany(Context context, int entryType){
        String addr = "";
        String region = "";
        boolean isEmpty = false;
        // 2 = home, otherwise office
        if(entryType == 2){
            HomeOrOffice home = SettingsManager.getHomeInfo(context);
            addr = home.addr;
            region = home.region;
            isEmpty = home.isEmpty();
        }else{
            HomeOrOffice office = SettingsManager.getOfficeInfo(context);
            addr = office.addr;
            region = office.region;
            isEmpty = office.isEmpty();
        }
        Intent intent = null;
        if(isEmpty){
            intent = UIInfoHomeOrCompany.createIntent(context, UIInfoHomeOrCompany.class, entryType);
        }else{
            intent = UIInfoHomeOrCompanyInfo.createIntent(context, UIInfoHomeOrCompanyInfo.class, addr, region, entryType);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void gotoMapViewWithTarget(Context context, double lat, double lon, int roadId, String targetName, int targetStatus){
        Intent intent = MapViewActivity.createIntent(context);
        intent.putExtra("TargetDataLat", lat);
        intent.putExtra("TargetDataLon", lon);
        intent.putExtra("TargetDataRoadID", roadId);
        intent.putExtra("TargetDataName", targetName);
        intent.putExtra("TargetDataStatus", targetStatus);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isComeFromAidl", true);
        context.startActivity(intent);
    }

    /**
     * Returns UIInfoFavHelp only when the target is UIInfoFav and the stored first-use flag is 0;
     * any other target, or a non-zero flag, returns the target unchanged.
     */
    public static Class<? extends BaseActivity> checkShowFisrtUseFav(Context context, Class<? extends BaseActivity> target){
        if(target == UIInfoFav.class && SettingsManager.getFirstUseFav(context) == 0){
            return UIInfoFavHelp.class;
        }else{
            return target;
        }
    }

    /**
     * Reports true as soon as any task in the returned list has a top activity from this app's own
     * package, whatever that activity is.
     */
    public static boolean isNaviUiTaskRunning(Context context){
        boolean isTopActivity = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo task: tasks) {
            if(task.topActivity.getPackageName().equals(context.getPackageName())){
                isTopActivity = true;
                break;
            }
        }

        return isTopActivity;
    }

    /**
     * 靜態暫存檢查結果，地圖資料存在後不再重複檢查。
     * @param ctx
     * @return
     */
    public static boolean isMapDirExist(Context ctx){
        // Only a positive result is cached; while data is missing, every call repeats the
        // MapDatabaseHelper check, so data installed later is picked up.
        if(mIsMapExist){
            return true;
        }else{
            mIsMapExist = MapDatabaseHelper.isMapDataExist(ctx);
            return mIsMapExist;
        }
    }
}
