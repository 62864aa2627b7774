/*
 * Handles launches of this app from the companion app named in BACK_TO_APP_PACKAGENAME, which are
 * marked by a "FROM_NAVIKING_A5I_3D_PLUS" boolean extra or a "BindServiceFrom" string extra.
 * isBundle latches the static bMoveToMapViewActivity flag from the launching intent, and
 * needMoveToMapView reads and clears it once. checkNavikingA5i3DAppLicense returns one of the
 * CHECK_RESULT codes, and getErrorMessage turns a failure code into a string resource.
 */
package com.tortafen.utility.auther;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tortafen.R;
import com.tortafen.n5.utility.ScratchCardHelper;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.utility.ClientUpdateHelper;
import com.tortafen.utility.DeviceHelper;

public class NavikingA5i3DPlusHelper {
    static final String BACK_TO_APP_PACKAGENAME = "com.tortafen.telematicsrider";

    /**
     * Shared latch: isBundle sets it, needMoveToMapView clears it, and isBundle also clears it
     * when the version code is not 0.
     */
    public static boolean bMoveToMapViewActivity = false;

    public static final int CHECK_RESULT_NOT_REGISTER = 0;
    public static final int CHECK_RESULT_DB_NOT_EXIST = 1;
    public static final int CHECK_RESULT_DB_VERSION_TIMEOUT = 2;

    /**
     * Success uses 9, apart from the failure codes 0 to 2; isCheckResultCodeSuccess tests against
     * it.
     */
    public static final int CHECK_RESULT_SUCCESS = 9;

    public static boolean isAppExist(Context context) {
        boolean isAppExist = false;

        PackageManager pm = context.getPackageManager();

        try {
            // Only whether the lookup succeeds matters; NameNotFoundException or any other
            // exception leaves the result false.
            pm.getPackageInfo(BACK_TO_APP_PACKAGENAME, PackageManager.GET_META_DATA);
            isAppExist = true;
        } catch (PackageManager.NameNotFoundException nne) {
            // Caller app not installed
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return isAppExist;
    }

    /**
     * Applies only to version code 0. Once the flag is true, it returns true without reading the
     * intent again until needMoveToMapView resets the flag.
     */
    public static boolean isBundle(Activity activity)
    {
        boolean bBundle = DeviceHelper.checkAppVersionMatch(activity, 0);

        if(!bBundle)
            bMoveToMapViewActivity = false;
        else
        {
            if(bMoveToMapViewActivity)
                return bMoveToMapViewActivity;

            Intent intent = activity.getIntent();
            if(intent != null)
            {
                bMoveToMapViewActivity = intent.getBooleanExtra("FROM_NAVIKING_A5I_3D_PLUS", false);
                return bMoveToMapViewActivity;
            }
        }

        return false;
    }

    public static boolean isNotShowSplashScreen(Activity activity) {
        // Unlike isBundle, this has no version check and does not touch the latch.
        return activity.getIntent().getBooleanExtra("FROM_NAVIKING_A5I_3D_PLUS", false);
    }

    public static boolean isIntent(Intent service)
    {
        if(service != null)
        {
            String bindVersion = service.getStringExtra("BindServiceFrom");
            if(bindVersion != null)
            {
                // Needs an exact match of the "BindServiceFrom" extra; a null intent or a missing
                // extra gives false.
                return bindVersion.equals("FROM_NAVIKING_A5I_3D_PLUS");
            }
        }

        return false;
    }

    public static void startActivityToMapViewThenClearTop(Activity activity) {
        Intent intent = new Intent(activity, MapViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void executeActionIfisSoftMobileAppVersion(Context context, Runnable runnable)
    {
        if(runnable==null)
            return;

        // The runnable runs synchronously on the caller's thread, and only for version code 0.
        if(!DeviceHelper.checkAppVersionMatch(context, 0))
            return;

        runnable.run();
    }

    public static void backToCallerApp(Context context)
    {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(NavikingA5i3DPlusHelper.BACK_TO_APP_PACKAGENAME);

        // Marks the launch as coming from history before it returns to the companion app.
        intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        context.startActivity(intent);
    }

    public static boolean needMoveToMapView()
    {
        // Read-and-clear: after a true result, the next call returns false unless isBundle sets
        // the flag again.
        if(NavikingA5i3DPlusHelper.bMoveToMapViewActivity)
        {
            NavikingA5i3DPlusHelper.bMoveToMapViewActivity = false;
            return true;
        }

        return false;
    }

    public static int checkNavikingA5i3DAppLicense(Context context) {
        int checkPassResult = CHECK_RESULT_NOT_REGISTER;
        if(context == null){
            return checkPassResult;
        }

        boolean isNavikingA5i3DAppSuccess = ScratchCardHelper.isScratchCardRegisterSuccess(context);

        if(isNavikingA5i3DAppSuccess){
            boolean isCheckDBSuccess = false;
            try{
                String dbVersion = ClientUpdateHelper.getMapVersion(context);
                // A null or empty map version returns CHECK_RESULT_DB_NOT_EXIST right away,
                // without checking the date.
                if(dbVersion == null || dbVersion != null && dbVersion.isEmpty()){
                    return CHECK_RESULT_DB_NOT_EXIST;
                } else {
                    // If this or getMapVersion throws, isCheckDBSuccess stays false and the result
                    // is CHECK_RESULT_DB_VERSION_TIMEOUT; for example, a registered card with an
                    // expired database gives 2 when the date check throws.
                    ScratchCardHelper.checkDataBaseLimitDate(context, dbVersion);
                    isCheckDBSuccess = true;
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }

            if(!isCheckDBSuccess)
                checkPassResult = CHECK_RESULT_DB_VERSION_TIMEOUT;
            else
                checkPassResult = CHECK_RESULT_SUCCESS;
        }

        return checkPassResult;
    }

    public static boolean isCheckResultCodeSuccess(int checkResultCode) {
        return checkResultCode == CHECK_RESULT_SUCCESS;
    }

    public static String getErrorMessage(Context applicationContext, int checkResultCode) {
        int strResId = 0;
        // Maps each of the three failure codes to its hint string; CHECK_RESULT_SUCCESS has no
        // case here.
        switch (checkResultCode) {
            case CHECK_RESULT_NOT_REGISTER:
                strResId = R.string.naviking_a5i_3d_plus_app_not_validate_hint;
                break;
            case CHECK_RESULT_DB_NOT_EXIST:
                strResId = R.string.naviking_a5i_3d_plus_app_db_not_exist;
                break;
            case CHECK_RESULT_DB_VERSION_TIMEOUT:
                strResId = R.string.naviking_a5i_3d_plus_app_db_timeout;
                break;
        }

        return applicationContext.getString(strResId);
    }
}
