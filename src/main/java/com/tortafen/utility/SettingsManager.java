/*
 * Reads and writes settings as SharedPreferences keys. Each getter falls back to a fixed default
 * when its key was never written or was cleared. Each setter writes one key, or a group of keys,
 * through a synchronous commit. The nested classes only group keys by topic and go through the
 * same private helpers for the common and register files. Members that take no Context depend on
 * init() having run first, because until then the stored context is null.
 */
package com.tortafen.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.tortafen.model.FacebookData;
import com.tortafen.model.LocalkingUserData;
import com.tortafen.navi.model.Vehicle;
import com.tortafen.ui.settings.HomeOrOffice;

/**
 * The app's settings, kept in SharedPreferences: user settings in "GeoBot_common_settings"
 * (cleared when the settings are reset), and registration, purchase, member data and the home and
 * office places in "NaviKing_register_settings".
 * The members without a Context use the application context given to init().
 */
public class SettingsManager {

    /**
     * A key lives in one file only, so a getter reading the other file never sees it. For example,
     * "display_mode" is kept only in the common file.
     */
    public static final String PREFS_NAME_COMMON = "GeoBot_common_settings";
    public static final String PREFS_NAME_REGISTER = "NaviKing_register_settings";

    /**
     * Set only by init(). It is read by common() without a Context, by getInt, putInt and
     * getSharedPreferences(name), and by every overload that passes mContext.
     */
    private static Context mContext;

    public static void init(Context ctx) {
        // Keeps the application context when there is one, so this static field does not hold on
        // to the Activity or Service passed in. If getApplicationContext() gives null, ctx itself
        // is kept.
        mContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static SharedPreferences getSharedPreferences(String name) {
        // MODE_PRIVATE keeps the file readable only by this app. For the same name, both overloads
        // reach the same stored data.
        return mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSharedPreferences(Context ctx, String name) {
        return ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Shortcuts to the two files. common() comes with and without a Context, but register() always
     * needs a Context, which the Context-less members fill with mContext.
     */
    private static SharedPreferences common(Context ctx) {
        return getSharedPreferences(ctx, PREFS_NAME_COMMON);
    }

    private static SharedPreferences common() {
        return getSharedPreferences(PREFS_NAME_COMMON);
    }

    private static SharedPreferences register(Context ctx) {
        return getSharedPreferences(ctx, PREFS_NAME_REGISTER);
    }

    /**
     * Context-less int access to the common file. The display settings and the Context-less int
     * settings of later groups use these, so they work only after init().
     */
    private static int getInt(String key, int def) {
        return common().getInt(key, def);
    }

    private static void putInt(String key, int value) {
        // commit() writes synchronously on the calling thread before it returns. Its success flag
        // is dropped by these void setters.
        common().edit().putInt(key, value).commit();
    }

    private static boolean getBoolean(Context ctx, String key, boolean def) {
        return common(ctx).getBoolean(key, def);
    }

    private static void putBoolean(Context ctx, String key, boolean value) {
        common(ctx).edit().putBoolean(key, value).commit();
    }

    /**
     * A missing string key reads as "" rather than null, which is why GetLastDownloadState tests
     * length(). PoiCache instead passes null as its default.
     */
    private static String getString(Context ctx, String key) {
        return common(ctx).getString(key, "");
    }

    private static void putString(Context ctx, String key, String value) {
        common(ctx).edit().putString(key, value).commit();
    }

    private static String getRegisterString(Context ctx, String key) {
        return register(ctx).getString(key, "");
    }

    /**
     * The only helper that returns commit()'s result; setPurchaseMD5History passes it on to its
     * caller.
     */
    private static boolean putRegisterString(Context ctx, String key, String value) {
        return register(ctx).edit().putString(key, value).commit();
    }

    private static boolean getRegisterBoolean(Context ctx, String key, boolean def) {
        return register(ctx).getBoolean(key, def);
    }

    private static void putRegisterBoolean(Context ctx, String key, boolean value) {
        register(ctx).edit().putBoolean(key, value).commit();
    }

    public static void clearAll(Context ctx) {
        // Empties the whole common file in one commit, so every common getter returns its default
        // again. For example, getRouteMethod() gives 10 and GetIsFirstTimeOpen() gives true.
        common(ctx).edit().clear().commit();
        // From the register file only the three reminder flags are removed, so they read true
        // again. Registration, purchase, member and home or office keys stay.
        Register.HamiRemind.clear(ctx);
    }

    // ---- map and navigation display ----
    public static int getDisplayMode() { return getInt("display_mode", 0); }
    /**
     * In each getter the second argument is what it returns before the setter runs or after
     * clearAll(). Most settings in this group default to 0 or 1.
     */
    public static void setDisplayMode(int value) { putInt("display_mode", value); }
    public static int getDisplayCheck() { return getInt("display_check", 1); }
    public static void setDisplayCheck(int value) { putInt("display_check", value); }
    public static int getInfoCheck() { return getInt("info_check", 1); }
    public static void setInfoCheck(int value) { putInt("info_check", value); }
    public static int getLineCheck() { return getInt("line_check", 1); }
    public static void setLineCheck(int value) { putInt("line_check", value); }
    public static int getDirLineCheck() { return getInt("dir_line_check", 1); }
    public static void setDirLineCheck(int value) { putInt("dir_line_check", value); }
    public static int getSpeedPic() { return getInt("speed_pic", 0); }
    public static void setSpeedPic(int value) { putInt("speed_pic", value); }
    public static int getRealPic() { return getInt("real_pic", 0); }
    public static void setRealPic(int value) { putInt("real_pic", value); }
    public static int getOverSpeed() { return getInt("over_speed", 1); }
    public static void setOverSpeed(int value) { putInt("over_speed", value); }
    public static int getTravelDetial() { return getInt("travel_detail", 0); }
    public static void setTravelDetial(int value) { putInt("travel_detail", value); }
    /**
     * Returns -1 until a value is stored, which differs from any stored 0 or 1.
     */
    public static int getNaviTMC() { return getInt("navi_tmc", -1); }
    public static void setNaviTMC(int value) { putInt("navi_tmc", value); }
    public static int getNaviEventTMC() { return getInt("navi_event_tmc", 0); }
    public static void setNaviEventTMC(int value) { putInt("navi_event_tmc", value); }
    public static int getNaviCCTVTMC() { return getInt("navi_cctv_tmc", 0); }
    public static void setNaviCCTVTMC(int value) { putInt("navi_cctv_tmc", value); }
    public static int getNaviINS() { return getInt("navi_ins", 0); }
    public static void setNaviINS(int value) { putInt("navi_ins", value); }
    public static int getNaviQuickbutton() { return getInt("navi_quick_button", 0); }
    public static void setNaviQuickbutton(int value) { putInt("navi_quick_button", value); }
    public static int getMapDay() { return getInt("map_day", 0); }
    public static void setMapDay(int value) { putInt("map_day", value); }
    public static int getMapStyle() { return getInt("map_style", 0); }
    public static void setMapStyle(int value) { putInt("map_style", value); }
    public static int getDefaultNavi() { return getInt("default_navi", 0); }
    public static void setDefaultNavi(int value) { putInt("default_navi", value); }
    /**
     * Defaults to 10 rather than 0 when nothing is stored.
     */
    public static int getRouteMethod() { return getInt("route_method", 10); }
    public static void setRouteMethod(int value) { putInt("route_method", value); }
    /**
     * Gives the same value as getRouteMethod(), read from the same key.
     */
    public static int getRouteMethodValue() { return getRouteMethod(); }
    public static int getLangVoice() { return getInt("lang_voice", 0); }
    public static void setLangVoice(int value) { putInt("lang_voice", value); }
    public static int getTTSOnOffWhenCalling() { return getInt("tts_when_calling", 1); }
    public static void setTTSOnOffWhenCalling(int value) { putInt("tts_when_calling", value); }
    /**
     * Defaults to 1000 when nothing is stored.
     */
    public static int getAroundDst() { return getInt("around_dst", 1000); }
    public static void setAroundDst(int value) { putInt("around_dst", value); }
    public static int getIsPOIArround() { return getInt("is_poi_around", 0); }
    public static void setIsPOIArround(int value) { putInt("is_poi_around", value); }
    public static int getPOISetting() { return getInt("poi_setting", 0); }
    public static void setPOISetting(int value) { putInt("poi_setting", value); }
    public static int getFavoriteSortBy() { return getInt("favorite_sort_by", 0); }
    public static void setFavoriteSortBy(int value) { putInt("favorite_sort_by", value); }
    public static int getFavoriteSortDirection() { return getInt("favorite_sort_direction", 1); }
    public static void setFavoriteSortDirection(int value) { putInt("favorite_sort_direction", value); }
    public static int getHighwayCostSelectedType() { return getInt("highway_cost_type", 0); }
    public static void setHighwayCostSelectedType(int value) { putInt("highway_cost_type", value); }
    /**
     * Has no setter here. SearchIMEInput.setCustomKBInputMethod writes this same
     * "keyboard_input_mode" key.
     */
    public static int getKeyboardInputMode() { return getInt("keyboard_input_mode", 0); }
    public static int getCurrentVersion() { return getInt("current_version", 0); }
    public static void setCurrentVersion(int value) { putInt("current_version", value); }

    // ---- GPS and internet ----
    public static int getGPSSatellite() { return getInt("gps_satellite", 0); }
    /**
     * The Context-less members of this group go through mContext, while those taking a Context use
     * the caller's. Both reach the same common file.
     */
    public static void setGPSSatellite(int value) { putInt("gps_satellite", value); }
    public static int getGPSInternet() { return getInt("gps_internet", 1); }
    public static void setGPSInternet(int value) { putInt("gps_internet", value); }
    public static int getCheckGuidebook() { return getInt("check_guidebook", 1); }
    public static void setCheckGuidebook(int value) { putInt("check_guidebook", value); }
    public static int getCheckCoupon() { return getInt("check_coupon", 1); }
    public static void setCheckCoupon(int value) { putInt("check_coupon", value); }
    public static int getCheckUpdate() { return getInt("check_update", 1); }
    public static void setCheckUpdate(int value) { putInt("check_update", value); }
    /**
     * This boolean and the address string below skip the private helpers and edit the common file
     * directly, again with commit().
     */
    public static boolean getIsExternalGPS() { return common().getBoolean("is_external_gps", false); }
    public static void setIsExternalGPS(boolean value) { common().edit().putBoolean("is_external_gps", value).commit(); }
    public static String getExternalGPSAddr() { return common().getString("external_gps_addr", ""); }
    public static void setExternalGPSAddr(String value) { common().edit().putString("external_gps_addr", value).commit(); }
    /**
     * Reads the common file through the caller's context, with 0 until a state is stored.
     */
    public static int GetGPSProviderState(Context ctx) { return common(ctx).getInt("gps_provider_state", 0); }
    public static void SetGPSProviderState(Context ctx, int value) { common(ctx).edit().putInt("gps_provider_state", value).commit(); }
    public static boolean getBackgroudReceiveGpsSignal(Context ctx) { return getBoolean(ctx, "background_receive_gps", false); }
    public static void setBackgroudReceiveGpsSignal(Context ctx, boolean value) { putBoolean(ctx, "background_receive_gps", value); }
    public static boolean getMapGoBackgroundBtn(Context ctx) { return getBoolean(ctx, "map_go_background_btn", false); }
    public static void setMapGoBackgroundBtn(Context ctx, boolean value) { putBoolean(ctx, "map_go_background_btn", value); }
    public static boolean getRecoredGpsLog(Context ctx) { return getBoolean(ctx, "record_gps_log", false); }
    public static void setRecoredGpsLog(Context ctx, boolean value) { putBoolean(ctx, "record_gps_log", value); }

    public static double getLastLocationLat(Context ctx) {
        // SharedPreferences has no double type, so the coordinate is kept as a long holding the
        // double's bits, and longBitsToDouble turns it back. The 0L default reads as 0.0.
        return Double.longBitsToDouble(common(ctx).getLong("last_location_lat", 0L));
    }

    public static double getLastLocationLon(Context ctx) {
        // Uses the same encoding as the latitude, so a location never saved reads as (0.0, 0.0).
        return Double.longBitsToDouble(common(ctx).getLong("last_location_lon", 0L));
    }

    // ---- tips and first-use flags ----
    public static int getSafeUse() { return getInt("safe_use", 0); }
    /**
     * These tip counters are ints defaulting to 0 and need init() first, like the display group.
     */
    public static void setSafeUse(int value) { putInt("safe_use", value); }
    public static int getInternetTip() { return getInt("internet_tip", 0); }
    public static void setInternetTip(int value) { putInt("internet_tip", value); }
    public static int getOperateHint() { return getInt("operate_hint", 0); }
    public static void setOperateHint(int value) { putInt("operate_hint", value); }
    public static int getTMCGuideHelperTip() { return getInt("tmc_guide_helper_tip", 0); }
    public static void setTMCGuideHelperTip(int value) { putInt("tmc_guide_helper_tip", value); }
    public static int getTripFirstLogIn() { return getInt("trip_first_login", 0); }
    public static void setTripFirstLogIn(int value) { putInt("trip_first_login", value); }
    /**
     * Unlike its neighbours, this one reads through the caller's context rather than mContext.
     */
    public static int getFirstUseFav(Context ctx) { return common(ctx).getInt("first_use_fav", 0); }
    public static void setFirstUseFav(Context ctx, int value) { common(ctx).edit().putInt("first_use_fav", value).commit(); }
    /**
     * Reads true until a false is stored, and clearAll() brings it back to true.
     */
    public static boolean isFirstPoleIdLaunch(Context ctx) { return getBoolean(ctx, "first_pole_id_launch", true); }
    public static void setFirstPoleIdLaunch(Context ctx, boolean value) { putBoolean(ctx, "first_pole_id_launch", value); }
    /** The search demo is shown once for the POI search and once for the other search. */
    public static boolean getShowSearchDemo(Context ctx, boolean isPoiSearch) { return getBoolean(ctx, "show_search_demo_" + isPoiSearch, true); }
    /**
     * Builds the same key as the getter from the boolean's text. For example,
     * setShowSearchDemo(ctx, true, false) writes "show_search_demo_true", which stops only the POI
     * demo.
     */
    public static void setShowSearchDemo(Context ctx, boolean isPoiSearch, boolean isShow) { putBoolean(ctx, "show_search_demo_" + isPoiSearch, isShow); }
    /** The coordinate search opens on its first tab, WGS84 degrees, until another is chosen. */
    public static String getLocationSearchTab(Context ctx) { return common(ctx).getString("location_search_tab", "tab_wgs84deg"); }
    /**
     * The getter's default "tab_wgs84deg" applies again once clearAll() removes this key.
     */
    public static void setLocationSearchTab(Context ctx, String tab) { putString(ctx, "location_search_tab", tab); }
    public static boolean GetIsFirstTimeOpen(Context ctx) { return getBoolean(ctx, "is_first_time_open", true); }
    /**
     * Only ever writes false. The flag reads true again only after clearAll() empties the common
     * file.
     */
    public static void SetNotFirstTimeOpen(Context ctx) { putBoolean(ctx, "is_first_time_open", false); }
    public static boolean GetIfCheckVRHelp() { return common().getBoolean("check_vr_help", false); }
    /**
     * Can only set the flag to true. GetIfCheckVRHelp gives false until then, and again after
     * clearAll().
     */
    public static void SetHasCheckVRHelp() { common().edit().putBoolean("check_vr_help", true).commit(); }
    public static boolean hasFirstUseVRHelp(Context ctx) { return getBoolean(ctx, "first_use_vr_help", false); }
    public static void setFirstUseVRHelp(Context ctx, boolean value) { putBoolean(ctx, "first_use_vr_help", value); }
    public static boolean hasShowVRIntro(Context ctx) { return getBoolean(ctx, "show_vr_intro", true); }
    public static void setShowVRIntro(Context ctx, boolean value) { putBoolean(ctx, "show_vr_intro", value); }
    public static boolean hasShowedDeclare(Context ctx) { return getBoolean(ctx, "showed_declare", false); }
    public static void setShowedDeclare(Context ctx, boolean value) { putBoolean(ctx, "showed_declare", value); }
    /**
     * Defaults to true, so the member registration is offered until a false is stored.
     */
    public static boolean isShowRegisterMemberWhenStartAppEveryTime(Context ctx) { return getBoolean(ctx, "show_register_member", true); }
    public static void setShowRegisterMemberWhenStartAppEveryTime(Context ctx, boolean value) { putBoolean(ctx, "show_register_member", value); }
    public static boolean isSelectedCheckboxInRegisterMemberEverytime(Context ctx) { return getBoolean(ctx, "register_member_checkbox", false); }
    public static void setSelectedCheckboxInRegisterMemberEverytime(Context ctx, boolean value) { putBoolean(ctx, "register_member_checkbox", value); }
    /**
     * Both recovery flags default to false, meaning not yet recovered, until a true is stored.
     */
    public static boolean isRecoverySettingsValuesSuccess(Context ctx) { return getBoolean(ctx, "recovery_settings_values", false); }
    public static void setRecoverySettingsValuesSuccess(Context ctx, boolean value) { putBoolean(ctx, "recovery_settings_values", value); }
    public static boolean isRecoveryHomeAndOfficeSuccess(Context ctx) { return getBoolean(ctx, "recovery_home_office", false); }
    public static void setRecoveryHomeAndOfficeSuccess(Context ctx, boolean value) { putBoolean(ctx, "recovery_home_office", value); }

    // ---- sound ----
    public static boolean isNaviSoundMute(Context ctx) { return getBoolean(ctx, "navi_sound_mute", false); }
    /**
     * Defaults to false, so sound is on until a mute is stored.
     */
    public static void setNaviSoundMute(Context ctx, boolean value) { putBoolean(ctx, "navi_sound_mute", value); }
    public static boolean getVoiceWhenPhoneInPref(Context ctx) { return getBoolean(ctx, "voice_when_phone_in", true); }
    public static void setVoiceWhenPhoneInPref(Context ctx, boolean value) { putBoolean(ctx, "voice_when_phone_in", value); }
    /**
     * Overload for callers without a Context. It passes mContext, so it needs init() first.
     */
    public static void setVoiceWhenPhoneInPref(boolean value) { setVoiceWhenPhoneInPref(mContext, value); }

    // ---- data kept for the web calls ----
    public static boolean getIsinstalledETag() { return common().getBoolean("installed_etag", false); }
    /**
     * The getter reads through mContext while this setter takes a Context; both reach the same key
     * in the common file.
     */
    public static void setIsinstalledETag(Context ctx, boolean value) { putBoolean(ctx, "installed_etag", value); }
    /**
     * A long defaulting to 0L when no update time is stored.
     */
    public static long getCMSUpdateLastTime() { return common().getLong("cms_update_last_time", 0L); }
    public static void setCMSUpdateLastTime(long value) { common().edit().putLong("cms_update_last_time", value).commit(); }
    public static String getCouponCheckTime(Context ctx) { return getString(ctx, "coupon_check_time"); }
    public static void setCouponCheckTime(Context ctx, String value) { putString(ctx, "coupon_check_time", value); }
    public static void setFavUploadtime(Context ctx, String value) { putString(ctx, "fav_upload_time", value); }
    public static String getPhoneSearchKey(Context ctx) { return getString(ctx, "phone_search_key"); }
    public static void setPhoneSearchKey(Context ctx, String value) { putString(ctx, "phone_search_key", value); }
    public static String getUploadSettingsValuesData(Context ctx) { return getString(ctx, "upload_settings_values"); }
    public static void setUploadSettingsValuesData(Context ctx, String value) { putString(ctx, "upload_settings_values", value); }
    /**
     * Read from the register file, so clearAll() leaves it in place; it gives "" when unset.
     */
    public static String getHardwareId_wifiMac(Context ctx) { return getRegisterString(ctx, "hardware_id_wifi_mac"); }

    // ---- home and office (kept with the member data, so a settings reset leaves them) ----
    public static HomeOrOffice getHomeInfo(Context ctx) { return getHomeOrOffice(ctx, "home_"); }
    /**
     * Both prefixes make parallel key sets. The home keys run from "home_type" through
     * "home_road_id", and the office keys are the same with "office_".
     */
    public static HomeOrOffice getOfficeInfo(Context ctx) { return getHomeOrOffice(ctx, "office_"); }

    public static void setHomeByTypeThenInfo(Context ctx, int type, String address, String name, String region, int citusX, int citusY, int roadId) {
        // The type comes first and then the place details, all written together by
        // setHomeOrOffice.
        setHomeOrOffice(ctx, "home_", type, address, name, region, citusX, citusY, roadId);
    }

    public static void setOfficeByTypeThenInfo(Context ctx, int type, String address, String name, String region, int citusX, int citusY, int roadId) {
        setHomeOrOffice(ctx, "office_", type, address, name, region, citusX, citusY, roadId);
    }

    private static HomeOrOffice getHomeOrOffice(Context ctx, String prefix) {
        SharedPreferences prefs = register(ctx);
        // A new HomeOrOffice is built on every call. With nothing stored it holds FLAG_TYPE_NONE,
        // empty strings, and zero coordinates and road id.
        HomeOrOffice info = new HomeOrOffice();
        info.addressOrGpsType = prefs.getInt(prefix + "type", HomeOrOffice.FLAG_TYPE_NONE);
        info.addr = prefs.getString(prefix + "address", "");
        info.name = prefs.getString(prefix + "name", "");
        info.region = prefs.getString(prefix + "region", "");
        info.citusX = prefs.getInt(prefix + "citus_x", 0);
        info.citusY = prefs.getInt(prefix + "citus_y", 0);
        info.roadId = prefs.getInt(prefix + "road_id", 0);
        return info;
    }

    private static void setHomeOrOffice(Context ctx, String prefix, int type, String address, String name, String region, int citusX, int citusY, int roadId) {
        // All seven fields go through one editor and one commit, so the type, address and
        // coordinates of a place are stored together.
        register(ctx).edit().putInt(prefix + "type", type).putString(prefix + "address", address)
                .putString(prefix + "name", name).putString(prefix + "region", region)
                .putInt(prefix + "citus_x", citusX).putInt(prefix + "citus_y", citusY)
                .putInt(prefix + "road_id", roadId).commit();
    }

    // ---- Facebook login of the old member screens ----
    public static String GetFBLogInId(Context ctx) { return getRegisterString(ctx, "fb_login_id"); }
    public static String GetFBLogInName(Context ctx) { return getRegisterString(ctx, "fb_login_name"); }
    public static String GetFBLogInEmail(Context ctx) { return getRegisterString(ctx, "fb_login_email"); }

    public static void SetFBLogInId(Context ctx, String id, String name, String email) {
        // The three keys are written in one commit. They are separate from Member's
        // "member_fb_user_data", and eraseMemberData does not remove them.
        register(ctx).edit().putString("fb_login_id", id).putString("fb_login_name", name)
                .putString("fb_login_email", email).commit();
    }

    // ---- Hami premium, registration flags and the VR purchase ----
    public static String GetHamiPremExpire() { return getRegisterString(mContext, "hami_prem_expire"); }
    /**
     * These pass mContext to the register helpers, so they need init(). After removeHamiPremExpire
     * deletes the key, GetHamiPremExpire gives "".
     */
    public static void SetHamiPremExpire(String value) { putRegisterString(mContext, "hami_prem_expire", value); }
    public static void removeHamiPremExpire() { register(mContext).edit().remove("hami_prem_expire").commit(); }
    public static boolean GetHasShowLast30DayTip(Context ctx) { return getRegisterBoolean(ctx, "show_last_30_day_tip", false); }
    /**
     * Only ever writes true. Nothing in this class sets the tip flag back to false.
     */
    public static void SetHasShowLAst30DayTip(Context ctx) { putRegisterBoolean(ctx, "show_last_30_day_tip", true); }
    public static boolean CheckHamiVerPassed(Context ctx) { return getRegisterBoolean(ctx, "hami_ver_pass", false); }
    public static void SetHamiVerPass(Context ctx, boolean value) { putRegisterBoolean(ctx, "hami_ver_pass", value); }
    public static void setTrywin3DX_Registered(boolean value) { putRegisterBoolean(mContext, "trywin_3dx_registered", value); }
    public static void setHasVRPurchase(Context ctx, boolean value) { putRegisterBoolean(ctx, "has_vr_purchase", value); }

    /**
     * Goes through HamiVRN5 with mContext. The key is "purchase_md5_" plus the product id, so
     * "vr01" is stored under "purchase_md5_vr01".
     */
    public static String getPurchaseMD5History(String productID) { return HamiVRN5.getPurchaseMD5History(mContext, productID); }
    public static boolean setPurchaseMD5History(String productID, String md5) { return HamiVRN5.setPurchaseMD5History(mContext, productID, md5); }
    /**
     * The getters read the register file directly while the setters go through HamiVRN5. Both use
     * the same key names, so the two paths see one value.
     */
    public static long getVRPurchaseTime() { return register(mContext).getLong("vr_purchase_time", 0L); }
    public static void setVRPurchaseTime(long value) { HamiVRN5.setVRPurchaseTime(mContext, value); }
    public static long getVRPurchaseCheckTime() { return register(mContext).getLong("vr_purchase_check_time", 0L); }
    public static void setVRPurchaseCheckTime(long value) { HamiVRN5.setVRPurchaseCheckTime(mContext, value); }
    /**
     * Each purchase value has a Context-less form using mContext and a form taking a Context, and
     * both reach the same register key.
     */
    public static String getVRPurchaseTransactionID() { return getVRPurchaseTransactionID(mContext); }
    public static String getVRPurchaseTransactionID(Context ctx) { return getRegisterString(ctx, "vr_purchase_transaction_id"); }
    public static void setVRPurchaseTransactionID(String value) { HamiVRN5.setVRPurchaseTransactionID(mContext, value); }
    public static void setVRPurchaseTransactionID(Context ctx, String value) { HamiVRN5.setVRPurchaseTransactionID(ctx, value); }
    public static String getVRPurchaseTransactionReceipt() { return getVRPurchaseTransactionReceipt(mContext); }
    public static String getVRPurchaseTransactionReceipt(Context ctx) { return getRegisterString(ctx, "vr_purchase_transaction_receipt"); }
    public static void setVRPurchaseTransactionReceipt(String value) { HamiVRN5.setVRPurchaseTransactionReceipt(mContext, value); }
    public static void setVRPurchaseTransactionReceipt(Context ctx, String value) { HamiVRN5.setVRPurchaseTransactionReceipt(ctx, value); }

    /** The VR add-on purchase records of the Hami store. */
    public static class HamiVRN5 {
        /**
         * Each setter writes one register key. Only setPurchaseMD5History returns the commit
         * result.
         */
        public static String getPurchaseMD5History(Context ctx, String productID) { return getRegisterString(ctx, "purchase_md5_" + productID); }
        public static boolean setPurchaseMD5History(Context ctx, String productID, String md5) { return putRegisterString(ctx, "purchase_md5_" + productID, md5); }
        public static void setVRPurchaseTime(Context ctx, long value) { register(ctx).edit().putLong("vr_purchase_time", value).commit(); }
        public static void setVRPurchaseCheckTime(Context ctx, long value) { register(ctx).edit().putLong("vr_purchase_check_time", value).commit(); }
        public static void setVRPurchaseTransactionID(Context ctx, String value) { putRegisterString(ctx, "vr_purchase_transaction_id", value); }
        public static void setVRPurchaseTransactionReceipt(Context ctx, String value) { putRegisterString(ctx, "vr_purchase_transaction_receipt", value); }
    }

    public static class Register {
        /**
         * All registration values here are strings in the register file, so a missing key reads as
         * "".
         */
        public static String getStdRemainDay(Context ctx) { return getRegisterString(ctx, "std_remain_day"); }
        public static void setStdRemainDay(Context ctx, String value) { putRegisterString(ctx, "std_remain_day", value); }
        public static String getRegisterServerTime(Context ctx) { return getRegisterString(ctx, "register_server_time"); }
        public static void setRegisterServerTime(Context ctx, String value) { putRegisterString(ctx, "register_server_time", value); }
        public static String getRegisterStatus(Context ctx) { return getRegisterString(ctx, "register_status"); }
        public static void setRegisterStatus(Context ctx, String value) { putRegisterString(ctx, "register_status", value); }
        public static String getRegisterExpiredTime(Context ctx) { return getRegisterString(ctx, "register_expired_time"); }
        public static void setRegisterExpiredTime(Context ctx, String value) { putRegisterString(ctx, "register_expired_time", value); }
        public static String getRegisterAuthKey(Context ctx) { return getRegisterString(ctx, "register_auth_key"); }
        public static void setRegisterAuthKey(Context ctx, String value) { putRegisterString(ctx, "register_auth_key", value); }
        public static String getRegisterPhoneNumber(Context ctx) { return getRegisterString(ctx, "register_phone_number"); }
        public static void setRegisterPhoneNumber(Context ctx, String value) { putRegisterString(ctx, "register_phone_number", value); }
        public static int getRegisterComeFromWhere(Context ctx) { return register(ctx).getInt("register_come_from_where", 0); }

        /** Drops what the Google STD QP registration stored. */
        public static void cleanGoogleQpData(Context ctx) {
            // Removes five keys in one commit. "std_remain_day", "register_come_from_where" and
            // GoogleStdQpAuth's success flag are separate keys and stay, so that flag is reset
            // only through clearGoogleStdQpSuccess.
            register(ctx).edit().remove("register_status").remove("register_server_time")
                    .remove("register_expired_time").remove("register_auth_key")
                    .remove("register_phone_number").commit();
        }

        public static class TrialDay {
            /**
             * Trial times are kept as strings under their own "trial_" keys, apart from the
             * registration times above.
             */
            public static String getCommonServerTime(Context ctx) { return getRegisterString(ctx, "trial_common_server_time"); }
            public static void setCommonServerTime(Context ctx, String value) { putRegisterString(ctx, "trial_common_server_time", value); }
            public static String getCommonExpiredTime(Context ctx) { return getRegisterString(ctx, "trial_common_expired_time"); }
            public static void setCommonExpiredTime(Context ctx, String value) { putRegisterString(ctx, "trial_common_expired_time", value); }
        }

        /** Whether the reminder for 30, 20 and 10 days left is still to be shown. */
        public static class HamiRemind {
            /**
             * Each flag reads true until false is stored. It reads true again only when clear()
             * removes the key, and clearAll() calls clear().
             */
            public static boolean isRemainDayLessThan30Day(Context ctx) { return getRegisterBoolean(ctx, "hami_remind_30", true); }
            public static void setRemainDayLessThan30Day(Context ctx, boolean value) { putRegisterBoolean(ctx, "hami_remind_30", value); }
            public static boolean isRemainDayLessThan20Day(Context ctx) { return getRegisterBoolean(ctx, "hami_remind_20", true); }
            public static void setRemainDayLessThan20Day(Context ctx, boolean value) { putRegisterBoolean(ctx, "hami_remind_20", value); }
            public static boolean isRemainDayLessThan10Day(Context ctx) { return getRegisterBoolean(ctx, "hami_remind_10", true); }
            public static void setRemainDayLessThan10Day(Context ctx, boolean value) { putRegisterBoolean(ctx, "hami_remind_10", value); }

            static void clear(Context ctx) {
                // Removing the keys, rather than writing true, lets the getters' true default take
                // over again. This is package-private and reached from clearAll().
                register(ctx).edit().remove("hami_remind_30").remove("hami_remind_20").remove("hami_remind_10").commit();
            }
        }
    }

    public static class RegisterN5 {
        public static String getRegisterAuthNumber(Context ctx) { return getRegisterString(ctx, "n5_auth_number"); }
        public static String getRegisterVerifyNumber(Context ctx) { return getRegisterString(ctx, "n5_verify_number"); }
        public static String getN3VRActiveCode(Context ctx) { return getRegisterString(ctx, "n3_vr_active_code"); }
        public static String getN3VRAuthCode(Context ctx) { return getRegisterString(ctx, "n3_vr_auth_code"); }

        /** The hardware id, auth (serial) number and verify number of the navigation licence. */
        public static void setRegisterInfo1(Context ctx, String hardwareId, String authNumber, String verifyNumber) {
            // Writes three keys in one commit. The hardware id goes to "n5_hardware_id", apart
            // from the VR hardware id that setRegisterInfo2 stores.
            register(ctx).edit().putString("n5_hardware_id", hardwareId).putString("n5_auth_number", authNumber)
                    .putString("n5_verify_number", verifyNumber).commit();
        }

        /** The hardware id, active code and auth code of the VR licence. */
        public static void setRegisterInfo2(Context ctx, String hardwareId, String vrActiveCode, String vrAuthCode) {
            // Writes the VR licence's three values in one commit under "n3_vr_" keys.
            register(ctx).edit().putString("n3_vr_hardware_id", hardwareId).putString("n3_vr_active_code", vrActiveCode)
                    .putString("n3_vr_auth_code", vrAuthCode).commit();
        }

        public static boolean hasCheckedCopyRight(Context ctx) { return getRegisterBoolean(ctx, "n5_checked_copyright", false); }
        /**
         * A plain register boolean that defaults to false until it is set.
         */
        public static void setCheckedCopyRight(Context ctx, boolean value) { putRegisterBoolean(ctx, "n5_checked_copyright", value); }
        public static String getSoftMobileAppScratchCardSeriesNumber(Context ctx) { return getRegisterString(ctx, "scratch_card_series_number"); }
        public static String getSoftMobileAppScratchCardActiveCode(Context ctx) { return getRegisterString(ctx, "scratch_card_active_code"); }

        public static void setSoftMobileAppScratchCard(Context ctx, String seriesNumber, String activeCode) {
            // The serial number and active code are written in one commit, so they stay paired.
            register(ctx).edit().putString("scratch_card_series_number", seriesNumber)
                    .putString("scratch_card_active_code", activeCode).commit();
        }
    }

    public static class OfficalAuth {
        /**
         * Read-only here; both codes give "" when unset.
         */
        public static String getOfficalSerialActiveCode(Context ctx) { return getRegisterString(ctx, "offical_serial_active_code"); }
        public static String getOfficalVerifyCode(Context ctx) { return getRegisterString(ctx, "offical_verify_code"); }
    }

    public static class HamiAuth {
        /**
         * Read-only here, and false when unset.
         */
        public static boolean getHamiSuccess(Context ctx) { return getRegisterBoolean(ctx, "hami_success", false); }
    }

    public static class HamiAuthN5 {
        public static boolean getHamiN5Success(Context ctx) { return getRegisterBoolean(ctx, "hami_n5_success", false); }
        /**
         * Can only write true; there is no clear method in this class.
         */
        public static void setHamiN5Success(Context ctx) { putRegisterBoolean(ctx, "hami_n5_success", true); }
    }

    public static class GoogleStdQpAuth {
        public static boolean getGoogleStdQpSuccess(Context ctx) { return getRegisterBoolean(ctx, "google_std_qp_success", false); }
        /**
         * The set method writes true and the clear method writes false rather than removing the
         * key. The getter gives false both after a clear and when the flag was never set.
         */
        public static void setGoogleStdQpSuccess(Context ctx) { putRegisterBoolean(ctx, "google_std_qp_success", true); }
        public static void clearGoogleStdQpSuccess(Context ctx) { putRegisterBoolean(ctx, "google_std_qp_success", false); }
    }

    public static class GoogleStdMatsuAuth {
        public static boolean getGoogleStdMatsuSuccess(Context ctx) { return getRegisterBoolean(ctx, "google_std_matsu_success", false); }
        /**
         * Uses the same true/false pattern as GoogleStdQpAuth. The NFC tag id and checksum are
         * separate strings, each "" when unset.
         */
        public static void setGoogleStdMatsuSuccess(Context ctx) { putRegisterBoolean(ctx, "google_std_matsu_success", true); }
        public static void clearGoogleStdMatsuSuccess(Context ctx) { putRegisterBoolean(ctx, "google_std_matsu_success", false); }
        public static String getNfcTagId(Context ctx) { return getRegisterString(ctx, "nfc_tag_id"); }
        public static void setNfcTagId(Context ctx, String value) { putRegisterString(ctx, "nfc_tag_id", value); }
        public static String getNfcCheckSum(Context ctx) { return getRegisterString(ctx, "nfc_check_sum"); }
        public static void setNfcCheckSum(Context ctx, String value) { putRegisterString(ctx, "nfc_check_sum", value); }
    }

    public static class GoogleStdN5HamiPassAuth {
        public static boolean getGoogleStdN5HamiPassSuccess(Context ctx) { return getRegisterBoolean(ctx, "n5_hami_pass_success", false); }
        /**
         * Uses the same set and clear pattern, under the key "n5_hami_pass_success".
         */
        public static void setGoogleStdN5HamiPassSuccess(Context ctx) { putRegisterBoolean(ctx, "n5_hami_pass_success", true); }
        public static void clearGoogleStdN5HamiPassSuccess(Context ctx) { putRegisterBoolean(ctx, "n5_hami_pass_success", false); }
    }

    public static class Cht4gPass {
        public static boolean getCht4gPassStatus(Context ctx) { return getRegisterBoolean(ctx, "cht_4g_pass_status", false); }
        /**
         * Unlike the success flags above, the setter takes any boolean.
         */
        public static void setCht4gPassStatus(Context ctx, boolean value) { putRegisterBoolean(ctx, "cht_4g_pass_status", value); }
    }

    public static class AndroidPermission {
        /** Whether the app asks for the overlay permission; it does unless set otherwise. */
        public static boolean isNeedRemindSettingOverlay(Context ctx) {
            // Read from the common file, so clearAll() brings it back to its true default.
            return getBoolean(ctx, "remind_setting_overlay", true);
        }
    }

    public static class CityFilter {
        /**
         * The index defaults to 0 and the name to "". setCityFilter writes both in one commit, so
         * they stay paired.
         */
        public static int getCityIndex(Context ctx) { return common(ctx).getInt("city_filter_index", 0); }
        public static String getCityName(Context ctx) { return getString(ctx, "city_filter_name"); }

        public static void setCityFilter(Context ctx, String cityName, int cityIndex) {
            common(ctx).edit().putString("city_filter_name", cityName).putInt("city_filter_index", cityIndex).commit();
        }
    }

    public static class DBUpdate {
        /**
         * Both flags are in the common file and default to false, so clearAll() resets them.
         */
        public static boolean hasNewMapData(Context ctx) { return getBoolean(ctx, "new_map_data", false); }
        public static void setNewMapData(Context ctx, boolean value) { putBoolean(ctx, "new_map_data", value); }
        public static boolean hasNewVRData(Context ctx) { return getBoolean(ctx, "new_vr_data", false); }
        public static void setNewVRData(Context ctx, boolean value) { putBoolean(ctx, "new_vr_data", value); }
    }

    /** Where the map-database download goes (storage mode), the chosen folder and the SD card grant. */
    public static class DownloadSettings {
        /**
         * These values are stored under "download_storage", and getStorage gives STORAGE_DEFAULT
         * (0) when nothing is stored.
         */
        public static final int STORAGE_DEFAULT = 0;
        public static final int STORAGE_SD_CARD = 1;
        public static final int STORAGE_INTERNAL = 2;
        public static final int STORAGE_EXTERNAL = 3;
        public static final int STORAGE_LEGACY = 4;
        public static int getStorage(Context ctx) { return common(ctx).getInt("download_storage", STORAGE_DEFAULT); }
        public static void setStorage(Context ctx, int value) { common(ctx).edit().putInt("download_storage", value).commit(); }
        public static void setSelectedFolder(Context ctx, int value) { common(ctx).edit().putInt("download_selected_folder", value).commit(); }
        public static void setSdCardAccess(Context ctx, boolean value) { putBoolean(ctx, "download_sd_card_access", value); }
    }

    /** "url;totalLength" of the last first-time download, or null when none is saved (never, or cleared to ""), as Downloader reads it. */
    public static String GetLastDownloadState(Context ctx) {
        String state = getString(ctx, "last_download_state");
        return state.length() == 0 ? null : state;
    }
    public static void SetLastDownloadState(Context ctx, String value) { putString(ctx, "last_download_state", value); }
    /**
     * Unlike GetLastDownloadState, this returns "" rather than null when nothing is saved.
     */
    public static String GetLastUnZipState(Context ctx) { return getString(ctx, "last_unzip_state"); }
    public static void SetLastUnZipState(Context ctx, String value) { putString(ctx, "last_unzip_state", value); }

    public static class Gps {
        /**
         * Returns the stored ordinal, 0 by default, which the caller maps back to a GpsSource.
         * Reordering that enum's constants would change what stored values mean.
         */
        public static int getGpsSource(Context ctx) { return common(ctx).getInt("gps_source", 0); }
        /** Kept as the GpsSource ordinal. */
        public static void setGpsSource(Context ctx, MyLocationManager.GpsSource source) { common(ctx).edit().putInt("gps_source", source.ordinal()).commit(); }
    }

    public static class OilPrice {
        /**
         * The price data string and its update time are separate keys written in separate commits.
         */
        public static String getOilPriceUpdateData(Context ctx) { return getString(ctx, "oil_price_update_data"); }
        public static void setOilPriceUpdateData(Context ctx, String value) { putString(ctx, "oil_price_update_data", value); }
        public static long getOilPriceUpdateTime(Context ctx) { return common(ctx).getLong("oil_price_update_time", 0L); }
        public static void setOilPriceUpdateTime(Context ctx, long value) { common(ctx).edit().putLong("oil_price_update_time", value).commit(); }
    }

    public static class PoiCache {
        /**
         * One key per ubcode; for example, ubcode "A1" is stored as "poi_cache_A1". The getters
         * pass null as the default, so a missing entry is null, not "".
         */
        public static String getPoiCacheData(Context ctx, String ubcode) { return common(ctx).getString("poi_cache_" + ubcode, null); }
        public static void setPoiCacheData(Context ctx, String ubcode, String rawData) { putString(ctx, "poi_cache_" + ubcode, rawData); }
        /**
         * The detail cache uses its own "poi_detail_cache_" prefix, so it is kept apart from the
         * list cache of the same ubcode.
         */
        public static String getPoiDetailCacheData(Context ctx, String ubcode) { return common(ctx).getString("poi_detail_cache_" + ubcode, null); }
        public static void setPoiDetailCacheData(Context ctx, String ubcode, String rawData) { putString(ctx, "poi_detail_cache_" + ubcode, rawData); }
    }

    public static class SearchIMEInput {
        public static boolean getIsSystemIME(Context ctx) { return getBoolean(ctx, "is_system_ime", false); }
        public static void setIsSystemIME(Context ctx, boolean value) { putBoolean(ctx, "is_system_ime", value); }
        /**
         * Writes the "keyboard_input_mode" key that getKeyboardInputMode reads.
         */
        public static void setCustomKBInputMethod(Context ctx, int value) { common(ctx).edit().putInt("keyboard_input_mode", value).commit(); }
    }

    public static class VehicleSetting {
        /**
         * One key per route index, "car_mark_display_type_" plus the index, defaulting to 0.
         */
        public static int getCarMarkDisplayType(Context ctx, int routeIndex) { return common(ctx).getInt("car_mark_display_type_" + routeIndex, 0); }
        /**
         * Keyed by vehicle.getType(), so vehicles of the same type share one style index.
         */
        public static int getCarMarkDisplayStyleIndex(Context ctx, Vehicle vehicle) { return common(ctx).getInt("car_mark_style_" + vehicle.getType(), 0); }
        public static void setCarMarkDisplayStyleIndex(Context ctx, Vehicle vehicle, int index) { common(ctx).edit().putInt("car_mark_style_" + vehicle.getType(), index).commit(); }
    }

    public static class Vr {
        /**
         * An int in the common file, 0 until set.
         */
        public static int getBeepSoundType(Context ctx) { return common(ctx).getInt("vr_beep_sound_type", 0); }
        public static void setBeepSoundType(Context ctx, int value) { common(ctx).edit().putInt("vr_beep_sound_type", value).commit(); }
    }

    public static class Trip {
        /**
         * The trip plan ids and plan detail are plain strings in the common file, each "" when
         * unset, so clearAll() removes them too.
         */
        public static String getCurrentEditOrCreatePlanID(Context ctx) { return getString(ctx, "trip_current_plan_id"); }
        public static void setCurrentEditOrCreatePlanID(Context ctx, String value) { putString(ctx, "trip_current_plan_id", value); }
        public static String getCurrentEditPlanDetail(Context ctx) { return getString(ctx, "trip_current_plan_detail"); }
        public static void setCurrentEditPlanDetail(Context ctx, String value) { putString(ctx, "trip_current_plan_detail", value); }
        public static void setCurrentEditPageIndex(Context ctx, int value) { common(ctx).edit().putInt("trip_current_page_index", value).commit(); }
        public static String getTempPlanIds(Context ctx) { return getString(ctx, "trip_temp_plan_ids"); }
        public static void setTempPlanIds(Context ctx, String value) { putString(ctx, "trip_temp_plan_ids", value); }
        /**
         * The edit page index defaults to 0.
         */
        public static int getCurrentEditPageIndex(Context ctx) { return common(ctx).getInt("trip_current_page_index", 0); }
        /**
         * The once-only trip flags default to false.
         */
        public static boolean hasGetSuggestListWhenAppStartOnce(Context ctx) { return getBoolean(ctx, "trip_suggest_list_once", false); }
        public static void setGetSuggestListWhenAppStartOnce(Context ctx, boolean value) { putBoolean(ctx, "trip_suggest_list_once", value); }
        public static void setSyncMemberTripOnce(Context ctx, boolean value) { putBoolean(ctx, "trip_sync_member_once", value); }
        /**
         * The id lists are stored as single strings, read and written whole.
         */
        public static String getMemberNeedUploadIds(Context ctx) { return getString(ctx, "trip_member_need_upload_ids"); }
        public static String getMemberRedownloadPlanIds(Context ctx) { return getString(ctx, "trip_member_redownload_ids"); }
        public static String getSuggestRedownloadPlanIds(Context ctx) { return getString(ctx, "trip_suggest_redownload_ids"); }
        public static void setMemberNeedUploadIds(Context ctx, String value) { putString(ctx, "trip_member_need_upload_ids", value); }
        public static void setMemberRedownloadPlanIds(Context ctx, String value) { putString(ctx, "trip_member_redownload_ids", value); }
        public static void setSuggestRedownloadPlanIds(Context ctx, String value) { putString(ctx, "trip_suggest_redownload_ids", value); }
    }

    /** The app member: login data, pass code and sync state. */
    public static class Member {
        public static LocalkingUserData getLocalkingUserData(Context ctx) {
            String json = getRegisterString(ctx, "member_localking_user_data");
            // An empty stored string is replaced by "{}", so Gson returns an object with unset
            // fields rather than null.
            return new Gson().fromJson(json.length() > 0 ? json : "{}", LocalkingUserData.class);
        }

        public static void setLocalkingUserData(Context ctx, String id, String password, String userName, String birthday, String sex, String email) {
            // The whole record is serialized to one JSON string and rewritten on each call; no
            // single field can be updated alone.
            putRegisterString(ctx, "member_localking_user_data", new Gson().toJson(new LocalkingUserData(id, password, userName, birthday, sex, email)));
        }

        public static FacebookData getFbUserData(Context ctx) {
            String json = getRegisterString(ctx, "member_fb_user_data");
            // Once FBHelper.logout stores six empty fields, the JSON is no longer empty, so this
            // returns an object whose fields are empty strings.
            return new Gson().fromJson(json.length() > 0 ? json : "{}", FacebookData.class);
        }

        public static void setFbUserData(Context ctx, String id, String imageUrl, String name, String sex, String email, String birthday) {
            putRegisterString(ctx, "member_fb_user_data", new Gson().toJson(new FacebookData(id, imageUrl, name, sex, email, birthday)));
        }

        public static String getGetPass(Context ctx) { return getRegisterString(ctx, "member_get_pass"); }
        /**
         * A string in the register file, "" when unset.
         */
        public static void setGetPass(Context ctx, String value) { putRegisterString(ctx, "member_get_pass", value); }
        public static String getUserInfoLastUpdata(Context ctx) { return getRegisterString(ctx, "member_user_info_last_update"); }
        public static void setUserInfoLastUpdata(Context ctx, String value) { putRegisterString(ctx, "member_user_info_last_update", value); }
        public static void setUserInfo(Context ctx, String value) { putRegisterString(ctx, "member_user_info", value); }
        public static String getCacheUserName(Context ctx) { return getRegisterString(ctx, "member_cache_user_name"); }
        public static void setCacheUserName(Context ctx, String value) { putRegisterString(ctx, "member_cache_user_name", value); }
        /**
         * Stored as an int in the register file, 0 when unset.
         */
        public static void setCacheUserScore(Context ctx, int value) { register(ctx).edit().putInt("member_cache_user_score", value).commit(); }
        public static int getCacheUserScore(Context ctx) { return register(ctx).getInt("member_cache_user_score", 0); }
        public static boolean getSyncOnecAtFavoriteList(Context ctx) { return getRegisterBoolean(ctx, "member_sync_once_favorite", false); }
        /**
         * Defaults to false until a sync is recorded.
         */
        public static void setSyncOnecAtFavoriteList(Context ctx, boolean value) { putRegisterBoolean(ctx, "member_sync_once_favorite", value); }
        public static int getBehavoirAfterSyncServerFavoriteData(Context ctx) { return register(ctx).getInt("member_behavior_after_sync_fav", 0); }
        /**
         * Stored as an int in the register file, 0 when unset.
         */
        public static void setBehavoirAfterSyncServerFavoriteData(Context ctx, int value) { register(ctx).edit().putInt("member_behavior_after_sync_fav", value).commit(); }

        public static void eraseMemberData(Context ctx) {
            // Removes in one commit each key that the Member setters write, so every Member getter
            // returns its default again. The fb_login keys and the rest of the register file stay.
            register(ctx).edit().remove("member_localking_user_data").remove("member_fb_user_data")
                    .remove("member_get_pass").remove("member_user_info_last_update").remove("member_user_info")
                    .remove("member_cache_user_name").remove("member_cache_user_score")
                    .remove("member_sync_once_favorite").remove("member_behavior_after_sync_fav").commit();
        }
    }
}
