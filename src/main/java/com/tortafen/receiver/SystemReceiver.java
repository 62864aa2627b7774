package com.tortafen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tortafen.CloseActivity;
import com.tortafen.MyApplication;
import com.tortafen.OpeningActivity;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.service.EngineService;

import e3.AppConstants;
import e3.FeatureFlags;
import e3.NaviManager;
import e3.SettingsUtil;

public class SystemReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The switch below cannot take a null string, so intents without an action are dropped
        // here.
        if (intent == null || intent.getAction() == null) return;

        switch (intent.getAction()) {
            case "android.intent.action.BOOT_COMPLETED":
                handleBootCompleted(context);
                break;
            case "com.tortafen.receiver.SystemReceiver.close_engine":
                stopEngineService(context);
                break;
            case "xy.android.acc.off":
                exitApp(context);
                break;
            case "com.asuka.carassistant.intent.safety":
                forwardSafetyIntent(context, intent);
                break;
            case "com.tortafen.action.BROADCAST_NAVIKING_CLOSE_REQUEST":
                // Close and navigate requests from other apps are acted on only while this feature
                // flag is on. Otherwise they are silently ignored.
                if (FeatureFlags.isBroadcastEnabled(context)) {
                    Intent closeIntent = CloseActivity.createShutDownIntent(context);
                    context.startActivity(closeIntent);
                }
                break;
            case "com.tortafen.action.BROADCAST_NAVIKING_NAVI_TO_HOME":
                if (FeatureFlags.isBroadcastEnabled(context)) {
                    NaviManager.navigateTo(context, 2);
                }
                break;
            case "com.tortafen.action.BROADCAST_NAVIKING_NAVI_TO_COMPANY":
                if (FeatureFlags.isBroadcastEnabled(context)) {
                    NaviManager.navigateTo(context, 4);
                }
                break;
        }
    }

    private void handleBootCompleted(Context context) {
        boolean bootStartFlag = SettingsUtil.isBootStartEnabled(context);

        // The feature flag forces a launch at boot even when the user's boot-start setting is off.
        if (FeatureFlags.isBootLaunchEnabled(context)) {
            bootStartFlag = true;
        }

        if (bootStartFlag) {
            launchOpeningActivity(context);
        }
    }

    private void launchOpeningActivity(Context context) {
        Intent i = new Intent(context, OpeningActivity.class);
        // A receiver's context is not an Activity, so starting an activity from it needs a new
        // task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    private void stopEngineService(Context context) {
        // Resources are released before the service and engine are stopped. The cast is guarded so
        // another Application class is skipped rather than crashing.
        if (context.getApplicationContext() instanceof MyApplication) {
            ((MyApplication) context.getApplicationContext()).releaseResources();
        }

        Intent serviceIntent = new Intent(context, EngineService.class);
        context.stopService(serviceIntent);
        EngineApi.stopEngineService();
    }

    private void exitApp(Context context) {
        // Logging, saving the navigation state and stopping navigation come first, because
        // killProcess below ends everything.
        NaviManager.eventLogger.record(context, 38161);
        NaviManager.navState.persist();
        NaviManager.navState.stop(context, AppConstants.stopReason);

        if (context.getApplicationContext() instanceof MyApplication) {
            ((MyApplication) context.getApplicationContext()).releaseResources();
        }

        Intent serviceIntent = new Intent(context, EngineService.class);
        context.stopService(serviceIntent);
        EngineApi.stopEngineService();

        // Nothing after this call is expected to run, including System.exit.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public void forwardSafetyIntent(Context context, Intent intent) {
        // Safety intents are forwarded only when the application object is MyApplication.
        if (context.getApplicationContext() instanceof MyApplication) {
            ((MyApplication) context.getApplicationContext()).safetyHandler.handle(context, intent);
        }
    }
}
