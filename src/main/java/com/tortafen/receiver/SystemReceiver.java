/*
 * Handles system and app broadcasts by action. A boot broadcast may launch NaviKing. The
 * close-engine and "xy.android.acc.off" actions close NaviKing's engine, and the latter also ends
 * the process. Three app actions open the shutdown activity or route to the saved home or office,
 * but only when FeatureFlags.isBroadcastEnabled allows it. Each broadcast is handled within
 * onReceive, and no state is kept between broadcasts.
 */
package com.tortafen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tortafen.CloseActivity;
import com.tortafen.NaviKing;
import com.tortafen.model.TargetPoint;
import com.tortafen.navi.NaviEngine;
import com.tortafen.ui.settings.HomeOrOffice;
import com.tortafen.utility.SettingsManager;

import com.tortafen.ui.settings.FeatureFlags;
import com.tortafen.utility.SettingsUtil;

public class SystemReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A switch on a null String throws, so broadcasts without an action are dropped before the
        // switch.
        if (intent == null || intent.getAction() == null) return;

        switch (intent.getAction()) {
            case "android.intent.action.BOOT_COMPLETED":
                handleBootCompleted(context);
                break;
            case "com.tortafen.receiver.SystemReceiver.close_engine":
                stopEngineService(context);
                break;
            // Unlike close_engine, this action also ends the whole process after asking NaviKing
            // to close.
            case "xy.android.acc.off":
                exitApp(context);
                break;
            case "com.tortafen.action.BROADCAST_NAVIKING_CLOSE_REQUEST":
                // The three app-level actions share this gate: when broadcast control is disabled,
                // they are received and silently ignored.
                if (FeatureFlags.isBroadcastEnabled(context)) {
                    Intent closeIntent = CloseActivity.createShutDownIntent(context);
                    context.startActivity(closeIntent);
                }
                break;
            case "com.tortafen.action.BROADCAST_NAVIKING_NAVI_TO_HOME":
                if (FeatureFlags.isBroadcastEnabled(context)) {
                    navigateTo(context, SettingsManager.getHomeInfo(context));
                }
                break;
            case "com.tortafen.action.BROADCAST_NAVIKING_NAVI_TO_COMPANY":
                if (FeatureFlags.isBroadcastEnabled(context)) {
                    navigateTo(context, SettingsManager.getOfficeInfo(context));
                }
                break;
        }
    }

    private void handleBootCompleted(Context context) {
        boolean bootStartFlag = SettingsUtil.isBootStartEnabled(context);

        // Boot launch happens if either the user setting or the feature flag is on; the flag can
        // only turn it on, never off.
        if (FeatureFlags.isBootLaunchEnabled(context)) {
            bootStartFlag = true;
        }

        if (bootStartFlag) {
            launchNaviKing(context);
        }
    }

    private void launchNaviKing(Context context) {
        Intent i = new Intent(context, NaviKing.class);
        // A receiver's Context is not an Activity, and starting an activity from a non-Activity
        // context needs NEW_TASK.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * The engine runs inside NaviKing: closing it there stops GPS and ends the process. Nothing
     * happens when NaviKing is not running.
     */
    private void stopEngineService(Context context) {
        NaviKing naviKing = (NaviKing) NaviKing.getInstance();
        if (naviKing != null) {
            naviKing.closeSystemGPSAndProcess();
        }
    }

    private void exitApp(Context context) {
        stopEngineService(context);

        // The process is killed right after NaviKing is asked to close, so nothing after this call
        // can be relied on to run.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Routes to the saved home or office through the engine's remote-caller entry; an unset place
     * is ignored.
     */
    private void navigateTo(Context context, HomeOrOffice place) {
        if (place.isEmpty()) return;
        // The place name is passed twice: once inside the TargetPoint and once as the separate
        // name argument.
        NaviEngine.RemoteCaller.naviTo(context, new TargetPoint(place.citusX, place.citusY, place.roadId, place.name), place.name, 0, 0, false, null);
    }
}
