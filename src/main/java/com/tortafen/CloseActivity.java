package com.tortafen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tortafen.service.EngineService;

import util.NetworkUtil;
import util.SystemHelper;

public class CloseActivity extends Activity {

    /**
     * CLEAR_TASK only takes effect together with NEW_TASK. It empties the app's task, so this
     * activity is the only one left, and its finish() leaves no screen of the app behind.
     */
    private static Intent buildIntent(Context context, boolean shouldShutDownEngine) {
        Intent intent = new Intent(context, CloseActivity.class);
        intent.setFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("shutDownEngine", shouldShutDownEngine);
        return intent;
    }

    public static Intent createShutDownIntent(Context context) {
        return buildIntent(context, true);
    }

    private void stopEngineService() {
        MyApplication context = (MyApplication)getApplication();
        context.releaseEngine();
        Intent theService = new Intent(this, EngineService.class);
        stopService(theService);
    }

    /**
     * A missing intent or extra counts as false. Without the extra the activity only clears
     * network state and finishes.
     */
    boolean shouldShutDownEngine() {
        Intent intent = getIntent();
        if(intent == null) return false;
        return intent.getBooleanExtra("shutDownEngine", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(shouldShutDownEngine()) {
            // The engine is released before its service is stopped.
            stopEngineService();
            SystemHelper.NotificationHelper.cancel(this, 38162);

            SystemHelper.BroadcastHelper.send(this, "com.tortafen.action.BROADCAST_NAVIKING_CLOSED");
        }

        // Runs whether or not the engine was shut down.
        NetworkUtil.clear();
        finish();
    }
}
