/*
 * Coordinates this app with a companion app: it detects whether the release or test package is
 * installed, recognises launches and bind requests that come from it, and returns the user to it.
 * It also checks the scratch-card registration and the age of the map database. The static flag
 * bMoveToMapViewActivity is set from the launching intent by isSoftMobileBundle and cleared by
 * needMoveToMapView, so only the first caller of needMoveToMapView sees true. The licence check
 * returns integer codes, which isCheckResultCodeSuccess and getErrorMessage interpret. Several
 * entry points act only when the app version matches 1014.
 */
package com.tortafen.utility.auther;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.n5.utility.ScratchCardHelper;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.utility.ClientUpdateHelper;
import com.tortafen.utility.DeviceHelper;

public class SoftMobileHelper {
    /**
     * 9 means success; each of 0, 1 and 2 has its own message in getErrorMessage.
     */
    public static final int SOFT_MOBILE_CHECK_RESULT_NOT_REGISTER = 0;
    public static final int SOFT_MOBILE_CHECK_RESULT_DB_NOT_EXIST = 1;
    public static final int SOFT_MOBILE_CHECK_RESULT_DB_VERSION_TIMEOUT = 2;

    public static final int SOFT_MOBILE_CHECK_RESULT_SUCCESS = 9;


    static final String BACK_TO_APP_PACKAGENAME = "com.sks.dispatch";
    static final String BACK_TO_APP_PACKAGENAME_TEST = "com.sks.dispatchtest";

    // ---------------------------------------------------------------------------------------------
    private static final String SERVICE_BIND_FROM_KEY = "BindServiceFrom";
    private static final String SERVICE_BIND_SOFT_MOBILE = "SoftMobile";

    // ---------------------------------------------------------------------------------------------
    public static boolean isSoftMobileExist(Context context) {
        return isAppExist(context, BACK_TO_APP_PACKAGENAME);
    }

    public static boolean isSoftMobileTestAppExist(Context context) {
        return isAppExist(context, BACK_TO_APP_PACKAGENAME_TEST);
    }

    /**
     * Returns true only when getPackageInfo returns normally. NameNotFoundException yields false,
     * and any other exception is printed and also yields false.
     */
    public static boolean isAppExist(Context context, String packageName) {
        boolean isHasBacktoApp = false;

        final PackageManager packageManager = context.getPackageManager();

        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            isHasBacktoApp = true;
        } catch (PackageManager.NameNotFoundException e) {
            isHasBacktoApp = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isHasBacktoApp;
    }

    // ---------------------------------------------------------------------------------------------
    public static final String BUNDLE_ACTION_NAME = "FROM_SOFT_MOBILE";
    /**
     * Static and shared by all activities. isSoftMobileBundle sets it, and needMoveToMapView or a
     * version mismatch clears it.
     */
    public static boolean bMoveToMapViewActivity = false;

    /**
     * On a version mismatch, the flag is cleared and the method returns false. If the flag is
     * already set, it is returned without reading the intent, so later activities keep getting
     * true until needMoveToMapView consumes it. A null intent gives false and leaves the flag as
     * it was.
     */
    public static boolean isSoftMobileBundle(Activity activity) {
        boolean isFromSoftMobile = false;
        boolean isVersion = DeviceHelper.checkAppVersionMatch(activity, 1014);
        if (!isVersion) {
            bMoveToMapViewActivity = false;
        } else {
            if (bMoveToMapViewActivity) {
                isFromSoftMobile = bMoveToMapViewActivity;
            } else {
                Intent intent = activity.getIntent();
                if (intent != null) {
                    bMoveToMapViewActivity = intent.getBooleanExtra(BUNDLE_ACTION_NAME, false);
                    isFromSoftMobile = bMoveToMapViewActivity;
                }
            }
        }

        return isFromSoftMobile;
    }

    /**
     * A null intent, a missing extra or any other value gives false.
     */
    public static boolean isSoftMobileIntent(Intent intent) {
        if (intent != null) {
            String bindVersion = intent.getStringExtra(SERVICE_BIND_FROM_KEY);
            if (bindVersion != null) {
                return bindVersion.equals(SERVICE_BIND_SOFT_MOBILE);
            }
        }

        return false;
    }

    // ---------------------------------------------------------------------------------------------
    public static void startActivityToMapViewThenClearTop(Activity activity) {
        Intent intent = new Intent(activity, MapViewActivity.class);
        // If a MapViewActivity is already in the task, the activities above it are finished and
        // that instance receives the intent, so no second copy is stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Runs the runnable synchronously on the caller's thread, and only on a version match; a null
     * runnable does nothing.
     */
    public static void executeActionIfisSoftMobileAppVersion(Context context, Runnable runnable) {
        if (runnable != null) {
            if (DeviceHelper.checkAppVersionMatch(context, 1014))
                runnable.run();
        }
    }


    /**
     * 回到呼叫端的 App
     *
     * @param context cast activity or service
     */
    public static void backToCallerApp(Context context) {
        // The release package is the default. The test package is chosen only when the release
        // package is missing and the test package is installed. If neither is installed,
        // getLaunchIntentForPackage returns null and the toast is shown.
        String targetPackageName = BACK_TO_APP_PACKAGENAME;
        if (isSoftMobileExist(context)) {
            targetPackageName = BACK_TO_APP_PACKAGENAME;
        } else if (isSoftMobileTestAppExist(context)) {
            targetPackageName = BACK_TO_APP_PACKAGENAME_TEST;
        }

        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(targetPackageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "Not Found SoftMobile App", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * A one-shot read: the first call after the flag is set returns true and clears the flag, and
     * later calls return false.
     */
    public static boolean needMoveToMapView() {
        boolean needMove = false;

        if (bMoveToMapViewActivity) {
            bMoveToMapViewActivity = false;
            needMove = true;
        }

        return needMove;
    }

    /**
     * A null context or a failed scratch-card registration gives 0, and a null or empty map
     * version gives 1. Otherwise the limit-date check chooses between 2 and 9. If it throws,
     * inLimiteDate stays false and the method reports 2.
     */
    public static int checkSoftMobileAppLicense(Context context) {
        int resultCode = SOFT_MOBILE_CHECK_RESULT_NOT_REGISTER;
        if (context != null) {
            boolean isSoftMobileAppSuccess = ScratchCardHelper.isScratchCardRegisterSuccess(context);
            if (isSoftMobileAppSuccess) {
                boolean inLimiteDate = false;
                try {
                    String mapVersion = ClientUpdateHelper.getMapVersion(context);
                    if (mapVersion != null) {
                        if (!mapVersion.isEmpty()) {
                            inLimiteDate = ScratchCardHelper.checkDataBaseLimitDate(context, mapVersion);
                        } else {
                            return SOFT_MOBILE_CHECK_RESULT_DB_NOT_EXIST;
                        }
                    } else {
                        return SOFT_MOBILE_CHECK_RESULT_DB_NOT_EXIST;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                resultCode = (!inLimiteDate) ? SOFT_MOBILE_CHECK_RESULT_DB_VERSION_TIMEOUT : SOFT_MOBILE_CHECK_RESULT_SUCCESS;
            }
        }
        return resultCode;
    }

    public static boolean isCheckResultCodeSuccess(int softMobileCheckResultCode) {
        return softMobileCheckResultCode == SOFT_MOBILE_CHECK_RESULT_SUCCESS;
    }

    // ---------------------------------------------------------------------------------------------
    public static String getErrorMessage(Context applicationContext, int softMobileCheckResultCode) {
        int strResId = 0;
        switch (softMobileCheckResultCode) {
            case SoftMobileHelper.SOFT_MOBILE_CHECK_RESULT_NOT_REGISTER:
                strResId = R.string.soft_mobile_app_not_validate_hint;
                break;
            case SoftMobileHelper.SOFT_MOBILE_CHECK_RESULT_DB_NOT_EXIST:
                strResId = R.string.soft_mobile_app_db_not_exist;
                break;
            case SoftMobileHelper.SOFT_MOBILE_CHECK_RESULT_DB_VERSION_TIMEOUT:
                strResId = R.string.soft_mobile_app_db_timeout;
                break;
        }
        return applicationContext.getString(strResId);
    }


    private static final String META_SOFT_MOBILE_VER_NAME = "softmobile_ver";

    /**
     * Reads the softmobile_ver meta-data from this app's own manifest. It returns an empty string
     * when the lookup throws, including when there is no meta-data bundle, and null when the
     * bundle lacks the key.
     */
    public static String getSoftMobileVersionFromMetaData(Activity activity) {
        String version = "";

        try {

            ApplicationInfo ai = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            version = aBundle.getString(META_SOFT_MOBILE_VER_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    public static boolean isSoftMobileVersion(Context context) {
        return DeviceHelper.checkAppVersionMatch(context, 1014);
    }
}
