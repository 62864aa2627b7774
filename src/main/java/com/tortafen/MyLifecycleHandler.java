/*
 * Tracks activity lifecycle events for the whole app to tell when it is in the foreground, and
 * acts on that. A counter is raised in onActivityStarted and lowered in onActivityStopped, and it
 * reads zero when no activity is started. When the first activity starts, the permissions are
 * checked. When the last one stops, location updates are dropped and the engine's setToForeground
 * is called. Resuming any activity requests location updates again, but only if this app's package
 * owns the top task and the engine UI has finished init. Debug output is gated by a flag that
 * starts off.
 */
package com.tortafen;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.UI30DaysTrial;
import com.tortafen.ui.UIDBDownloadActivity;
import com.tortafen.ui.UIRegisterRemind;
import com.tortafen.utility.ClientUpdateHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.MyLocationManager;
import com.tortafen.utility.PermissionManager;
import com.tortafen.utility.SettingsManager;

import java.util.List;

public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "MyLifecycleHandler";
    /**
     * Used only for its application context in startLocationManagerRequest.
     */
    private BaseApplication mApplication;

    /**
     * Counts activities that are started but not yet stopped. When one activity opens another, the
     * new one starts before the old one stops, so the count stays above zero during the switch,
     * for example 1 to 2 to 1.
     */
    private int runnedActivityCount;
    private boolean bShowLog = false;

    public MyLifecycleHandler(BaseApplication application) {
        super();
        this.mApplication = application;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        debugLog("onActivityCreated", activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        debugLog("onActivityDestroyed", activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        debugLog("onActivityResumed", activity);
        startLocationManagerRequest(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        debugLog("onActivityPaused", activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        debugLog("onActivitySaveInstanceState", activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        debugLog("onActivityStarted", activity);
        // The check runs before the increment, so a count of zero here means this is the first
        // activity to start while none is visible.
        checkPermission(activity);
        runnedActivityCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        debugLog("onActivityStopped", activity);
        // The count drops before the background checks, so they see the value after this stop; for
        // example, 1 becomes 0 when the last screen leaves.
        runnedActivityCount--;
        showNotifycationIfBackgroundMode(activity);
        stopLocationManagerRequest(activity);
    }

    /**
     * Stops location updates once the process is in background and not navigating
     */
    void stopLocationManagerRequest(Activity activity) {

        final boolean notNaviMode = !NaviEngine.isRouteGuideEnable();
        final boolean needReceiveGps = SettingsManager.getBackgroudReceiveGpsSignal(activity);
        // When the user setting asks for GPS in the background, updates are kept and the debug log
        // below is skipped.
        if (needReceiveGps)
            return; // always send location request as usual

        boolean isProcessInBackground = (runnedActivityCount == 0);
        // Updates are removed only when no activity is started and route guidance is off; during
        // guidance they continue in the background.
        if (isProcessInBackground && notNaviMode) { // also remove location provider request
            // The null check covers a location manager that was never set up.
            if (MyLocationManager.getLocationManager() != null) {
                debugLog("***stop LocationRequest", activity);
                MyLocationManager.getLocationManager().removeUpdate(activity);
            }
        }

        debugLog("stopLocationManagerRequest()"
                + "\nisProcessInBackground: " + isProcessInBackground
                + "\nnotNaviMode: " + notNaviMode, activity);


    }

    void checkPermission(Activity activity) {

        boolean isMarshMallow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        boolean notUiPermissionActivity = !(activity instanceof UiPermissionActivity);
        // The permission screen and the NaviKing activity never trigger the redirect.
        boolean notOpeningActivity = !(activity instanceof NaviKing);

        if (isMarshMallow && runnedActivityCount == 0
                && notOpeningActivity && notUiPermissionActivity) {

            int requestCode = PermissionManager.hasAllNecessaryPermissions(activity);
            this.debugLog("checkPermisson(), requestCode: " + requestCode, activity);

            // Any result other than 1 from hasAllNecessaryPermissions opens the permission screen;
            // CLEAR_TOP removes any activities above an existing instance of it in the task.
            if (requestCode != 1) {
                Intent intent = new Intent(activity, UiPermissionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Starts location updates when the app is on top and the engine UI is ready
     */
    void startLocationManagerRequest(Activity activity) {
        Context context = this.mApplication.getApplicationContext();

        // Both checks must pass, so an activity resumed while the engine UI is still initializing
        // gets no location request here.
        boolean isOnTop = this.isOnTop(context);
        boolean isInitOk = NaviEngine.isCitusUIInitOK();

        debugLog("startLocationManagerRequest()"
                + "\n\nisOnTop: " + isOnTop
                + "\nisInitOk: " + isInitOk, activity);

        if (isOnTop && isInitOk) {
            debugLog("***start LocationRequest", activity);
            MyLocationManager.registerRequestLocationUpdateWhileOnresume(context);
        }
    }

    void checkAudioManagerMode(Activity activity) {
        boolean isProcessInBackground = (runnedActivityCount == 0);
        if (isProcessInBackground) {

        }
    }

    void showNotifycationIfBackgroundMode(Activity activity) {
        // A special case ends the method whatever the count is.
        if (breakIfSpecialCase(activity, runnedActivityCount))
            return;

        boolean isInBackground = (runnedActivityCount == 0);
        if (isInBackground) {
            // Reached only when this stop left no activity started.
            EngineApi.setToForeground();
        }
    }

    /**
     * The parameter shadows the field, and the caller passes the field's value. Returns true when
     * write-external-storage permission is missing. It also returns true when nothing is started,
     * no map version exists yet, and the stopped activity is one of the four setup screens listed.
     */
    boolean breakIfSpecialCase(Activity activity, int runnedActivityCount) {
        boolean hasSdPermission = PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PermissionChecker.PERMISSION_GRANTED;

        if (!hasSdPermission)
            return true;

        String mapVersion = ClientUpdateHelper.getMapVersion(activity.getApplicationContext());
        if (runnedActivityCount == 0 && mapVersion == null
                && (activity instanceof UIDBDownloadActivity || activity instanceof NaviKing
                || activity instanceof UI30DaysTrial || activity instanceof UIRegisterRemind)
                ) {
            return true;
        }
        return false;
    }

    void debugLog(String log, Activity activity) {
        // Nothing is logged unless bShowLog is set, since it starts false; each entry has the
        // activity's toString appended after a comma.
        if (this.bShowLog) {
            DebugHelper.debugLog(TAG, log + "," + activity.toString());
        }
    }

    boolean isOnTop(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Looks only at the top task; its top activity's package must match this app's
            // package.
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);

            if (tasks != null && tasks.size() > 0) {
                if (tasks.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any exception is logged and counts as not on top, as does a null or empty task list.
            Log.e("isAppSentToBackground", "" + e);
        }
        return false;
    }
}
