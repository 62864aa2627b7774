/*
 * Answers which product build is packaged, what hardware the app runs on, and whether a
 * time-limited demo has run out. Most build checks pass a numeric block to
 * AuthManager.CheckTargetVersion, and the set methods OR several of those checks together,
 * stopping at the first true. Device checks read Build fields, a system property, the telephony or
 * vendor IMEI, and boolean flags of the miui.os.Build class through reflection. Some lookups are
 * cached in static fields on the first call and never refreshed, so the first answer holds for as
 * long as the class stays loaded. The trial check reads public static fields that other code may
 * set, and it can overwrite one of them.
 */
package com.tortafen.utility;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.yecon.IMEI;
import com.tortafen.MioSKUID;
import com.tortafen.NaviKing;
import com.tortafen.navi.LocationEngine;
import com.tortafen.utility.auther.VersionIdentifier;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceHelper {
    /**
     * API level 19 is Android 4.4; isAndroid4_4_2Version accepts this level and every later one.
     */
    static final int ANDROID_KITKAT_VERSION = 19;

    /**
     * TryWin series UUID
     */
    private static final String TRYWIN_3DX_PRO_UUID = "288356632883566";
    private static final String TRYWIN_3DX_MIRROR_UUID = "288356632883567";
    private static final String TRYWIN_PND_A777_UUID = "3578800324206830";

    /**
     * Cached IMEI for the A777 check: null means it has not been looked up yet, and "" means the
     * lookup failed.
     */
    private static String trywin_a777_uuid = null;

    /**
     * Cached ITS answer, null until IsChtITSVersion first runs.
     */
    private static Boolean bITSVersion = null;

    /**
     * Device ID shared by both 3DX checks and filled by whichever of them runs first; null means
     * it has not been read, and "" means the read failed or came back empty.
     */
    private static String trywin3dx_uuid = null;
    /**
     * Last allowed day as a yyyyMMdd integer for IsTimeLimitedDemo_Release; while it stays at 0,
     * every real day is later, so the demo counts as expired.
     */
    public static int m_iLimitedDate = 0;
    /**
     * When true, IsTimeLimitedDemo_Release skips the day limit and reports true.
     */
    public static boolean m_isMinuteTrial = false;
    public static boolean m_isMinuteTrialEnd = false;
    private final static String TAG = null;

	/*	Function: IsChtITSVersion
     *
     *	說明：
     *		判定是否為 ITS 版本
     *
     *	出口:
     *		TRUE:是
     */
    public static boolean IsChtITSVersion(Context context) {

        if(bITSVersion == null){

            // Only the first call reaches AuthManager; later calls return the cached Boolean even
            // when a different context is passed.
            bITSVersion = AuthManager.CheckTargetVersion(context, 200);
        }

        //此目標機為ITS機種
        return bITSVersion;
    }

	/*	Function: IsMIOVersion
     *
	 *	說明：
	 *		判定是否為 MIO 版本.
	 *
	 *	出口:
	 *		TRUE:是
	 */

    public static boolean IsMIOVersion(Context context)
    {
        // This check and the plain Is...Version checks below ask AuthManager about their own
        // numeric block on every call, with no caching.
        return AuthManager.CheckTargetVersion(context, 100);
    }

    public static boolean IsOBU_STDVersion(Context context)
    {
        return AuthManager.CheckTargetVersion(context, 370);
    }

    public static boolean IsTrywinVersion(Context context) {

        return AuthManager.CheckTargetVersion(context, 110);
    }

    public static boolean IsPigBearVersion(Context context)
    {
        return AuthManager.CheckTargetVersion(context, 320);
    }
    public static boolean IsDCBPVersion(Context context)
    {
        return AuthManager.CheckTargetVersion(context, 330);
    }
    public static boolean IsBolyminVersion(Context context)
    {
        return AuthManager.CheckTargetVersion(context, 340);
    }

    public static boolean IsSTBVersion(Context context)
    {
        return AuthManager.CheckTargetVersion(context, 350);
    }

    public static boolean IsTeamPowerVersion(Context context)
    {
        return AuthManager.CheckTargetVersion(context, 360);
    }

    public static boolean IsJoinLinkVersion(Context context)
    {
        return AuthManager.CheckTargetVersion(context, 380);
    }

    public static boolean IsValneVelRawGPSVersion(Context context){
        return AuthManager.CheckTargetVersion(context, 390);
    }

    public static boolean IsNECVOXVersion(Context context){
        return AuthManager.CheckTargetVersion(context, 400);
    }

    public static boolean IsNECVOX_SubVersion_CarService(Context context){

        // Reads the third dot-separated part of the version name as an int, so "2.5.1" gives 1 and
        // true while "2.5.3" gives false; the name must have at least three parts with a number in
        // the third for the parse to succeed.
        String appVersion = NaviKing.getAppVersionName(context);
        String[] versionName_Array = appVersion.split("\\.");
        int number = Integer.parseInt(versionName_Array[2]);

        return (number == 1) ? true : false;
    }

    public static boolean IsHyundaiVersion(Context context) {
        return AuthManager.CheckTargetVersion(context, 410);
    }

    public static boolean IsAutonetSTDVersion(Context ctx) {
        return AuthManager.CheckTargetVersion(ctx, 420);
    }
    public static boolean IsFreewayVersion(Context context){
        return AuthManager.CheckTargetVersion(context, 430);
    }

    public static boolean IsZendaVolkswagenVersion(Context context){
        return AuthManager.CheckTargetVersion(context, 440);
    }

    public static boolean IsSoaenimVersion(Context context){
        return AuthManager.CheckTargetVersion(context, 450);
    }

    public static boolean IsJHYTSVersion(Context context){
        return AuthManager.CheckTargetVersion(context, 550);
    }

    public static boolean IsJPVersion(Context context)
    {
        return AuthManager.CheckTargetVersion(context, 560);
    }

    public static boolean IsJHYVersion(Context context){
        return AuthManager.CheckTargetVersion(context, 580);
    }

    // For Nowada's special device
    public static boolean isNowadaDevice(){
        boolean returnValue = false;
        StringBuilder Return = new StringBuilder();
        Process process = null;

        try
        {
            // Runs getprop as a child process and collects its whole standard output, line by
            // line.
            process = Runtime.getRuntime().exec( "getprop ro.product.nwd.platform" ); // property
            try (BufferedReader bufferedReader = new BufferedReader( new InputStreamReader( process.getInputStream() ) )) {

                String line = "";
                while( ( line = bufferedReader.readLine() ) != null )
                    Return.append( line + "\n" );
            }
        } catch( IOException e ) {
            e.printStackTrace();
        } finally {
            // The child process is destroyed whether reading finished or an IOException was
            // caught.
            if (process != null)
                process.destroy();
        }

        // Every line read is put back with "\n", so output made of a single empty line counts as
        // the property not being set; any other output counts as the Nowada platform.
        if( !Return.toString().equals( "\n" ) ) {
            Log.d(TAG, "IsNowadaDevice!!");
            returnValue = true;
        }

        return returnValue;
    }

    public static boolean IsWifi_OBU_PND_VersionSet(Context context)
    {
        // True when any of 17 build checks passes; || stops at the first match.
        return (IsOBU_STDVersion(context) || IsPigBearVersion(context) || IsDCBPVersion(context) || IsBolyminVersion(context)
                || IsSTBVersion(context) || IsTeamPowerVersion(context) || IsJoinLinkVersion(context) || IsValneVelRawGPSVersion(context)
                || IsNECVOXVersion(context) || IsHyundaiVersion(context) || IsAutonetSTDVersion(context) || IsFreewayVersion(context)
                || IsZendaVolkswagenVersion(context) || IsSoaenimVersion(context) || IsJHYTSVersion(context)
                || IsJPVersion(context) || IsJHYVersion(context));
    }

    public static boolean IsInternetOnline_VersionSet(Context context)
    {
        // Ignores the context and returns true for every build.
        return true;
    }

    /**
     * Takes 11 of the Wi-Fi set's builds; PigBear, DCBP, Bolymin, STB, TeamPower and JoinLink are
     * left out.
     */
    public static boolean IsScratchCard10_VersionSet(Context context) {

        return (IsOBU_STDVersion(context) || IsValneVelRawGPSVersion(context)
                || IsNECVOXVersion(context) || IsHyundaiVersion(context)
                || IsAutonetSTDVersion(context) || IsFreewayVersion(context)
                || IsZendaVolkswagenVersion(context) || IsSoaenimVersion(context) || IsJHYTSVersion(context)
                || IsJPVersion(context) || IsJHYVersion(context));
    }


    public static boolean IsTimeLimitedDemo_Release() {

        boolean result = true;

        Date now = new Date( );
        // The yyyyMMdd pattern turns a day into a number that grows with the calendar, so a plain
        // integer compare orders the days.
        SimpleDateFormat sfDateYM = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        int iDateYMD = Integer.parseInt( sfDateYM.format(now) );

        // When a last location fix exists, its fix time replaces the system clock and is formatted
        // the same way.
        Location _Loc = LocationEngine.getLastLoc();
        if (_Loc != null) {
            iDateYMD = Integer.parseInt( sfDateYM.format( _Loc.getTime()) );    // 給Runtime, 日期提示
        }

        // In minute-trial mode the day limit is not checked, so the result stays true.
        if (!m_isMinuteTrial) {

            // 特別用後台給的IDKey測試
            Context mContext = NaviKing.getInstance();
            if (mContext != null) {
                String szHwdID = AuthManager.GetHardwareId(mContext);
                // Only these listed hardware IDs get the fixed limit, and it stays stored in
                // m_iLimitedDate; for any other ID the field keeps whatever value it already had.
                if (szHwdID.equals("W3E00EA709HMFL ==== DEBUG ====")||szHwdID.equals("W4E0568D45YXCZ")||szHwdID.equals("W76970A37F2GJL")|| szHwdID.equals("WE64761780999Y")) {
                    // 特別用後台給的IDKey測試
                    m_iLimitedDate = 20160731;
                }
            }

            // The demo expires once the day is strictly later than the limit; the limit day itself
            // still passes.
            if ( iDateYMD > m_iLimitedDate)
                result = false;

        }

        return result;
    }

    /**
     * A match on either of the two SKU blocks counts.
     */
    public static boolean IsSamsungVersion(Context context) {
        // Samsung SKU:90 and SKU:120
        return AuthManager.CheckTargetVersion(context, 90)
                || AuthManager.CheckTargetVersion(context, 120);
    }

    public static boolean IsTryWinA777_Device(Context context) {
        // The IMEI lookup runs once. If that class or its native library is missing or fails to
        // initialise, "" is cached, so the lookup is never retried.
        if (trywin_a777_uuid == null) {
            try {
                trywin_a777_uuid = IMEI.get_IMEI();
            } catch (ExceptionInInitializerError e) {
                trywin_a777_uuid = "";
                e.printStackTrace();
            } catch (java.lang.NoClassDefFoundError e) {
                trywin_a777_uuid = "";
                e.printStackTrace();
            } catch (UnsatisfiedLinkError e) {
                trywin_a777_uuid = "";
                e.printStackTrace();
            }
        }

        // Only the exact A777 value matches; an empty or failed lookup falls through to the
        // fake-device check.
        if (trywin_a777_uuid != null && trywin_a777_uuid.length() > 0) {
            if (trywin_a777_uuid.equals(TRYWIN_PND_A777_UUID)) {
                return true;
            }
        }

        // DebugHelper.checkFakePNDDevice() makes this return true on any hardware, and the same
        // fallback ends both 3DX checks.
        if(DebugHelper.checkFakePNDDevice()){

            return true;
        }

        return false;
    }

    public static boolean IsTrywin3DX_Device(Context context) {
        // Pro is tried first, and because both checks share one ID cache, the second check reuses
        // the value the first one read.
        return IsTrywin3DXPro_Device(context) || IsTrywin3DXMirror_Device(context);
    }

    public static boolean IsTrywin3DXPro_Device(Context context) {
        // Pro Version: 3DX-PRO
        boolean isValidDevice = false;

        // Only the first 3DX check to run reads the device ID; the catches cover telephony classes
        // that fail to load and cache "" so the read is not retried.
        if (trywin3dx_uuid == null) {
            try {
                TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                trywin3dx_uuid = telMgr.getDeviceId();
            } catch (ExceptionInInitializerError e) {
                trywin3dx_uuid = "";
                e.printStackTrace();
            } catch (java.lang.NoClassDefFoundError e) {
                trywin3dx_uuid = "";
                e.printStackTrace();
            }
        }

        // getDeviceId can return null, and storing "" lets the equals below run and caches that
        // empty result.
        if(trywin3dx_uuid == null)
            trywin3dx_uuid = "";

        if (trywin3dx_uuid.equals(TRYWIN_3DX_PRO_UUID)) {

            String tryin3dxProModel = "3DX-PRO";

            // Uppercasing with Locale.US makes the model match ignore case, so a model of "Trywin
            // 3dx-pro" becomes "TRYWIN 3DX-PRO", which contains "3DX-PRO"; the fixed locale keeps
            // case rules from depending on the device language.
            String device_model = Build.MODEL.toUpperCase(Locale.US);

            isValidDevice = device_model.contains(tryin3dxProModel);
        }

        if (isValidDevice) {
            return true;
        }

        if(DebugHelper.checkFakePNDDevice()){

            return true;
        }

        return false;
    }

    public static boolean IsTrywin3DXMirror_Device(Context context) {
        // Mirror Version: 3DX MIRROR
        boolean isValidDevice = false;

        if (trywin3dx_uuid == null) {
            try {
                TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                trywin3dx_uuid = telMgr.getDeviceId();
            } catch (ExceptionInInitializerError e) {
                trywin3dx_uuid = "";
                e.printStackTrace();
            } catch (java.lang.NoClassDefFoundError e) {
                trywin3dx_uuid = "";
                e.printStackTrace();
            }
        }

        if(trywin3dx_uuid == null)
            trywin3dx_uuid = "";

        // Mirror needs its own ID constant and a model containing "3DX MIRROR" with a space, not a
        // hyphen.
        if (trywin3dx_uuid.equals(TRYWIN_3DX_MIRROR_UUID)) {

            String tryin3dxMirrorModel = "3DX MIRROR";

            String device_model = Build.MODEL.toUpperCase(Locale.US);

            isValidDevice =  (device_model.contains(tryin3dxMirrorModel)); // MODEL: 3DX MIRROR
        }

        if (isValidDevice) {
            return true;
        }

        if(DebugHelper.checkFakePNDDevice()){

            return true;
        }

        return false;
    }

    public static boolean IsAutonetPNDVersion(Context ctx) {
        return  AuthManager.CheckTargetVersion(ctx, 300);
    }

    public static boolean IsXiaoMiVersion(Context context) {
        // XiaoMi version. SKU:130
        return AuthManager.CheckTargetVersion(context, 130);
    }

    public static boolean IsXiaoMiDevice(Context context)
    {
        boolean isXiaomiDevice = false;
        boolean isTwBuildDevice = false;
        boolean isHongmiDevice = false;
        boolean isXiaomi3Device = false;
        boolean isXiaomi3WCDMADevice = false;

        try {

            // The class is looked up by name; when it is absent, every flag stays false and the
            // method returns false.
            Class miuiBuildIInfoClass = Class.forName("miui.os.Build");
            try {
                Field fieldIsTwBuild = miuiBuildIInfoClass.getField("IS_TW_BUILD");
                // Each flag is read as a static boolean, so the object passed to getBoolean is
                // ignored; a missing or unreadable field leaves only that flag false.
                isTwBuildDevice = fieldIsTwBuild.getBoolean(miuiBuildIInfoClass);

            } catch ( NoSuchFieldException  | IllegalArgumentException |  IllegalAccessException  ee) {
            }

            try {
                Field fieldIsXiaomi = miuiBuildIInfoClass.getField("IS_XIAOMI");
                isXiaomiDevice = fieldIsXiaomi.getBoolean(miuiBuildIInfoClass);

            } catch ( NoSuchFieldException  | IllegalArgumentException |  IllegalAccessException  ee) {
            }

            try {
                Field fieldIsHongmi = miuiBuildIInfoClass.getField("IS_HONGMI");
                isHongmiDevice = fieldIsHongmi.getBoolean(miuiBuildIInfoClass);

            } catch ( NoSuchFieldException  | IllegalArgumentException |  IllegalAccessException  ee) {
            }

            try {
                Field fieldIsXiaomi3 = miuiBuildIInfoClass.getField("IS_MITHREE");
                isXiaomi3Device = fieldIsXiaomi3.getBoolean(miuiBuildIInfoClass);

            } catch ( NoSuchFieldException  | IllegalArgumentException |  IllegalAccessException  ee) {
            }

            // The same lookup pattern, done through the shared helper.
            isXiaomi3WCDMADevice = checkReflectionField(miuiBuildIInfoClass, "IS_MITHREE_WCDMA");

        } catch (ClassNotFoundException | IllegalArgumentException ee) {
        }

        // Needs IS_TW_BUILD plus at least one model flag; the non-short-circuit & gives the same
        // result as && because both sides are plain booleans.
        return ((isXiaomiDevice||isHongmiDevice||isXiaomi3Device||isXiaomi3WCDMADevice)&isTwBuildDevice);
    }

    /**
     * Returns the named public static boolean of the given class, or false when the field is
     * missing, is not a boolean, or cannot be accessed.
     */
    static boolean checkReflectionField(Class miuiBuildIInfoClass, String fieldName){

        boolean bResult = false;

        try {
            Field fieldIsXiaomi3WCDMA = miuiBuildIInfoClass.getField(fieldName);
            bResult = fieldIsXiaomi3WCDMA.getBoolean(miuiBuildIInfoClass);

        } catch ( NoSuchFieldException  | IllegalArgumentException |  IllegalAccessException  ee) {
        }

        return bResult;
    }

    public static boolean IsMIODevice(Context context) {
        String Model = Build.MODEL;

        MioSKUID ms = new MioSKUID(context);
        String SKUID = ms.getSKUID();

        // compareTo(...) == 0 is an exact, case-sensitive equality, so both the model and the SKU
        // id must match unless the fake-device flag is set.
        return (DebugHelper.checkFakePNDDevice() || (Model != null && Model.compareTo("MioPad 6") == 0 && SKUID.compareTo("8901") == 0));
    }

    /**
     * Collection of all the PND device.
     * */
    public static boolean IsPNDDevice(Context context) {

        // A Trywin build counts only when the hardware is also the A777, while MIO and Autonet PND
        // builds count from the build alone.
        return (IsMIOVersion(context) || (IsTrywinVersion(context) && IsTryWinA777_Device(context)) || IsAutonetPNDVersion(context));
    }

    /** Head-unit builds that take the app's broadcasts; version blocks as in AuthManager. */
    static final int ALPINE_VERSION = 470;
    static final int POWER_NAVI_VERSION = 480;

    public static boolean IsALPINEVersion(Context context) {
        return AuthManager.CheckTargetVersion(context, ALPINE_VERSION);
    }

    public static boolean IsPowerNaviVersion(Context context) {
        return AuthManager.CheckTargetVersion(context, POWER_NAVI_VERSION);
    }

    /** The second dot-separated number of the version name, e.g. 1002 for "3.1002.1"; 0 if none. */
    public static int getAppVerion(Context context) {
        try {
            // A missing second part, a non-numeric part or any other exception all give 0.
            return Integer.parseInt(NaviKing.getAppVersionName(context).split("\\.")[1]);
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean checkAppVersionMatch(Context context, int version) {
        // Compares with ==, so the 0 from a failed parse matches a version of 0.
        return getAppVerion(context) == version;
    }

    public static boolean isA5i3DPlus(Context context) {
        // Matches only the PLUS edition, whereas Edition.isA5i3D accepts both 3D editions.
        return VersionIdentifier.getEditionNumber(context) == Edition.A5I_3D_PLUS;
    }

    /** No internal device list is kept in this build, so no device counts as internal. */
    public static boolean isInternalDevices(Context context) {
        return false;
    }

    public static boolean isDemoDevices(String model, String brand) {
        // Both the model and the brand must match the running device, ignoring case.
        return model.equalsIgnoreCase(Build.MODEL) && brand.equalsIgnoreCase(Build.BRAND);
    }

    /** The PND build without voice recognition hides the VR button. */
    public static boolean isShowVrFunction(Context context) {
        return !IsAutonetPNDVersion(context);
    }

    /** The product line, from the packaged resource R.integer.product_edition. */
    public static class Edition {
        public static final int NAVIKING = 0;
        public static final int A5I_2D = 1;
        public static final int A5I_3D = 2;
        public static final int A5I_3D_PLUS = 3;

        public static boolean isA5i(Context context) {
            // True for editions 1, 2 and 3; NAVIKING (0) is the only edition left out.
            return isA5i2D(context) || isA5i3D(context);
        }

        public static boolean isA5i2D(Context context) {
            return VersionIdentifier.getEditionNumber(context) == A5I_2D;
        }

        public static boolean isA5i3D(Context context) {
            int edition = VersionIdentifier.getEditionNumber(context);
            return edition == A5I_3D || edition == A5I_3D_PLUS;
        }
    }

    public static class N5 {
        /** N5 builds number their versions from 1000 up. */
        public static boolean isNaviKingN5(Context context) {
            // For example "3.1002.1" gives 1002 and true, while an unparsable name gives 0 and
            // false.
            return getAppVerion(context) >= 1000;
        }
    }

    static boolean isAndroid4_4_2Version(){
        // Any API level from 19 up passes, so every Android 4.4.x release and every later one
        // matches.
        return (NaviKing.getSDKVersion() >= ANDROID_KITKAT_VERSION);
    }

    static boolean isSamsungDevice(){

        String brandName = Build.BRAND;
        boolean result = false;
        // A null or empty brand is treated as no match; otherwise the brand must equal the
        // lowercase literal exactly.
        if(brandName!=null&&brandName.length()>0)
        {
            if(brandName.equals("samsung"))
                result = true;
        }
        return result;
    }

    public static boolean isSamsung443Device(){

        // Requires both the brand match and an API level of 19 or more.
        return (isSamsungDevice()&&isAndroid4_4_2Version());
    }
}
