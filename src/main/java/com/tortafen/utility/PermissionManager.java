/*
 * Maps request codes to groups of Android runtime permissions, checks which of them are granted,
 * and reports what is still missing as one code. hasAllNecessaryPermissions combines the single
 * permission checks with the overlay reminder check into that code. checkNecessaryPermissions
 * turns it into an onSuccess or onFail(code) callback, and requestPermission asks the system for
 * the group that getPermissionArray gives for a code. Below Android M every check reports granted,
 * because runtime permissions start at M. Once permissions are obtained, restartAfterGetPermission
 * schedules the app's own launch intent and ends the process.
 */
package com.tortafen.utility;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

/**
 * 作為權限相關的管理器，提供相關的判斷或實作
 * 注意：需先於宣告檔中宣告Manifest.permission
 */
public class PermissionManager {
    static String TAG = "PermissionManager";


    /**
     * Request code of the PendingIntent built in restartAfterGetPermission. With
     * FLAG_CANCEL_CURRENT, a pending restart that has this same code is cancelled and replaced.
     */
    public static final int PENDING_ID = 6516;
    /**
     * Delay in milliseconds, added to System.currentTimeMillis(), before the alarm relaunches the
     * app.
     */
    public static final int RESTART_TIME = 500;

    /**定位*/
    public static final int LOCATION_REQUEST_CODE = 101;
    /**SD卡讀寫*/
    public static final int STORAGE_REQUEST_CODE = 102;
    /**讀取電話狀態*/
    public static final int PHONE_REQUEST_CODE = 103;
    /**讀取聯絡人資料*/
    public static final int CONTACTS_REQUEST_CODE = 104;
    /**語音指令-麥克風*/
    public static final int MICROPHONE_REQUEST_CODE = 105;

    /**一次詢問車機需要的危險權限**/
    public static final int NECESSARY_DANGEROUS_REQUEST_CODE = 100;

    /**
     * Returned by hasAllNecessaryPermissions when every dangerous permission it requires is
     * granted but the overlay reminder is still due.
     */
    public static final int OVERLAY_PERMISSION_REQ_CODE = 200;
    /**修改系統設定權限**/
    public static final int ACTION_MANAGE_WRITE_SETTINGS_REQ_CODE = 201;

    /**已取得全部需要的權限---所有區塊（回傳判斷使用）**/
    public static final int ALREADY_HAVE_ALL_NEED_PERMISSION = 1;

    /**
     * dispatch request permission
     *
     * @param activity
     * @param requestCode
     */
    public static void requestPermission(Activity activity, int requestCode) {
        DebugHelper.debugLog(TAG, "requestPermission:" + requestCode);

        // The same requestCode is passed to the system, so the activity's permission result
        // callback receives it back and can tell which group was asked for.
        ActivityCompat.requestPermissions(activity, getPermissionArray(requestCode), requestCode);
    }

    /**
     * 轉換requestCode成PermissionArray
     *
     * @param requestCode
     * @return
     */
    public static String[] getPermissionArray(int requestCode) {
        // Every branch, the default included, assigns an array, so the initial null is always
        // replaced.
        String[] permissions = null;

        switch (requestCode) {
            case NECESSARY_DANGEROUS_REQUEST_CODE:
                // Combined set requested when hasAllNecessaryPermissions returns 100.
                // READ_CONTACTS is not in it, which matches that method: it logs the contact check
                // but does not require it.
                permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.RECORD_AUDIO};
                break;

            case PHONE_REQUEST_CODE:
                permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
                break;

            case STORAGE_REQUEST_CODE:
                // Both storage permissions are requested together, although hasSdPermission checks
                // only WRITE_EXTERNAL_STORAGE.
                permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                break;

            case LOCATION_REQUEST_CODE:
                permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                break;

            case CONTACTS_REQUEST_CODE:
                permissions = new String[]{Manifest.permission.READ_CONTACTS};
                break;

            case MICROPHONE_REQUEST_CODE:
                permissions = new String[]{Manifest.permission.RECORD_AUDIO};
                break;

            // Any code without its own case, such as 1, 200 or 201, gets this six-permission set:
            // the combined set plus READ_CONTACTS.
            default:
                permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS,
                        Manifest.permission.RECORD_AUDIO};
                break;
        }

        return permissions;
    }


    //<editor-fold desc="判斷是否有某類型權限">

    /**
     * 判斷是否有READ_CONTACTS權限
     *
     * @param mContext
     * @return
     */
    public static boolean hasContactPermission(Context mContext) {
        // Starts as true so that below Android M, where permissions are granted at install, the
        // method reports granted without checking.
        boolean hasPermission = true;

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            DebugHelper.debugLog(TAG, "build version sdk before Android M return");

        } else {
            // Any result other than PERMISSION_GRANTED, including a denial by app-op from the
            // support PermissionChecker, counts as missing.
            int hasContacts = PermissionChecker.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS);
            hasPermission = hasContacts == PackageManager.PERMISSION_GRANTED;

            DebugHelper.debugLog(TAG, "hasContactPermission():" + hasPermission);
        }
        return hasPermission;
    }


    /**
     * 判斷是否有SD卡權限
     *
     * @return
     */
    public static boolean hasSdPermission(Context mContext) {
        // Same version gate as hasContactPermission: below M it returns true.
        boolean hasPermission = true;

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            DebugHelper.debugLog(TAG, "build version sdk before Android M return");

        } else {
            int permissionExStorage = PermissionChecker.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            hasPermission = permissionExStorage == PackageManager.PERMISSION_GRANTED;

            DebugHelper.debugLog(TAG, "hasSdPermission():" + hasPermission);
        }


        return hasPermission;

    }


    /**
     * 判斷是否有所有功能需要的權限
     * 判斷步驟
     * (1)READ_PHONE_STATE、READ_EXTERNAL_STORAGE、WRITE_EXTERNAL_STORAGE、ACCESS_FINE_LOCATION、READ_CONTACTS、RECORD_AUDIO、FLOAT_WINDOW_PERMISSION依序驗證
     *
     * @param mContext
     * @return 回傳requestCode
     */
    public static int hasAllNecessaryPermissions(Context mContext) {
        // Defaults to 1 (all granted), which is the result on devices below Android M.
        int requestCode = ALREADY_HAVE_ALL_NEED_PERMISSION;

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            DebugHelper.debugLog(TAG, "build version sdk before Android M return");

        } else {
            boolean hasAllNecessaryPermissions = false;

            boolean hasPhonePermission = PermissionChecker.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            boolean hasSdPermission = hasSdPermission(mContext);

            // Computed only for the log below; it is not part of either test that decides the
            // result.
            boolean hasContactPermission = hasContactPermission(mContext);

            boolean hasLocationPermission = PermissionChecker.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean hasMicPermission = PermissionChecker.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

            // Inverted so that true means no overlay action is outstanding, either because
            // reminding is off or because overlays are already allowed.
            boolean notRemindSettingOverlay = !needRemindSettingOverlay(mContext);

            hasAllNecessaryPermissions = hasPhonePermission && hasSdPermission && hasLocationPermission &&
                    hasMicPermission && notRemindSettingOverlay;

            DebugHelper.debugLog(TAG, "checkNecessaryPermissions()" +
                    "\nhasPhonePermission:" + hasPhonePermission +
                    "\nhasSdPermission:" + hasSdPermission +
                    "\nhasContactPermission:" + hasContactPermission +
                    "\nhasLocationPermission:" + hasLocationPermission +
                    "\nhasMicPermission:" + hasMicPermission +
                    "\nnotRemindSettingOverlay:" + notRemindSettingOverlay);

            // Results in priority order. Everything met gives 1. All dangerous permissions of the
            // combined set granted but overlay still needed gives 200. Anything else gives
            // 100, which requests the combined set.
            if (hasAllNecessaryPermissions) {
                requestCode = ALREADY_HAVE_ALL_NEED_PERMISSION;

            } else if (hasPhonePermission && hasSdPermission && hasLocationPermission && hasMicPermission) {
                // Example: phone, storage, location and microphone are granted, reminding is on
                // and Settings.canDrawOverlays is false. The first test then fails on
                // notRemindSettingOverlay alone, so 200 is returned.
                requestCode = OVERLAY_PERMISSION_REQ_CODE;

            } else {
                requestCode = NECESSARY_DANGEROUS_REQUEST_CODE;
            }
        }

        return requestCode;
    }

    /**
     * 是否需要詢問設定懸浮視窗（客製化設定）
     * (1)Android版本須大於等於M（Android版本6.0）才檢查懸浮視窗權限
     * (2)設定中需提醒設定懸浮視窗時，才需判斷
     *
     * @return isNeedRemind true:需詢問，false:不需要詢問
     */
    public static boolean needRemindSettingOverlay(Context mContext) {
        // The stored reminder preference is read first. When it is off, the overlay state is never
        // queried and the method returns false.
        boolean isNeedRemind = SettingsManager.AndroidPermission.isNeedRemindSettingOverlay(mContext);

        DebugHelper.debugLog(TAG, "needRemindSettingOverlay()" +
                "\nneedRemind:" + isNeedRemind);

        if (isNeedRemind) {
            // Defaults to true so that below Android M, where Settings.canDrawOverlays does not
            // exist, no reminder is needed.
            boolean isCanDrawOverLays = true; //true:is already set

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isCanDrawOverLays = Settings.canDrawOverlays(mContext);
            }

            DebugHelper.debugLog(TAG, "isCanDrawOverLays:" + isCanDrawOverLays);

            // A reminder is needed only when reminding is on and drawing overlays is not yet
            // allowed.
            return !isCanDrawOverLays;

        } else {
            return false;
        }
    }

    //</editor-fold>

    /**
     * check android necessary permission(Read phone state, SD card, Location, Contact, Microphone, overlay)
     */
    public static void checkNecessaryPermissions(Context mContext, OnCheckPermissionResult mOnCheckPermissionResult) {
        // Runs synchronously and calls exactly one callback method. The callback must not be null,
        // and onFail receives either 100 or 200.
        int requestCode = hasAllNecessaryPermissions(mContext);

        if (requestCode == ALREADY_HAVE_ALL_NEED_PERMISSION) {
            DebugHelper.debugLog(TAG, "checkNecessaryPermissions(), onSuccess");
            mOnCheckPermissionResult.onSuccess();

        } else {
            DebugHelper.debugLog(TAG, "checkNecessaryPermissions(), onFail, requestCode:" + requestCode);
            mOnCheckPermissionResult.onFail(requestCode);
        }
    }


    /**
     * 取得權限後重啟畫面
     * （回至主畫面）
     */
    public static void restartAfterGetPermission(Activity mActivity) {
        // Builds the launch intent of this app's own package. FLAG_ACTIVITY_CLEAR_TOP makes the
        // relaunch land on that activity instead of stacking on top of old ones.
        Intent mStartActivity = mActivity.getBaseContext().getPackageManager().getLaunchIntentForPackage(mActivity.getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent mPendingIntent = PendingIntent.getActivity(mActivity, PENDING_ID, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager mgr = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        // The alarm must be set before System.exit, since nothing in this process runs afterwards.
        // The PendingIntent, held by the system, starts the app again 500 ms later by wall-clock
        // RTC time.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + RESTART_TIME, mPendingIntent);
        // Killing the process makes the relaunched app start fresh, with the newly granted
        // permissions.
        System.exit(0);
    }



    /***********************************************************************************************
     *
     * public inner class
     *
     *
     **********************************************************************************************/

    public static interface OnCheckPermissionResult {
        /**
         * Called when hasAllNecessaryPermissions returns 1.
         */
        public void onSuccess();

        /**
         * Receives 100 when a required dangerous permission is missing, or 200 when only the
         * overlay setting is outstanding.
         */
        public void onFail(int requestCode);
    }
}
