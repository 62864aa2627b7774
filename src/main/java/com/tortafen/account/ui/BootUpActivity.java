/*
 * The receiver is registered on the first onResume and unregistered in onDestroy, so one
 * registration is paired with one removal. When DebugHelper.checkOpen reports true, the home key
 * is explicitly enabled at creation.
 */
package com.tortafen.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.tortafen.account.utility.DebugHelper;
import com.tortafen.account.utility.ItsBroadcastApi;
import com.tortafen.R;

/**
 * Start-up screen that stays until the "com.tortafen.initwidget" broadcast arrives, then
 * finishes itself.
 */
public class BootUpActivity extends BaseActivity {

    // Log
    public static final String TAG = "BootUpActivity";

    // Register Receiver
    InitWidgetCompletedReceiver mReceiver;

    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, BootUpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DebugHelper.debugLog(TAG, "in BootUpActivity");

        if(DebugHelper.checkOpen()) {
            ItsBroadcastApi.setHomeKeyEnabled(this,true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The null check keeps later resumes from adding a second receiver. Nothing unregisters it
        // in onPause, so the broadcast can finish this screen even while it is in the background.
        if (mReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.tortafen.initwidget");
            mReceiver = new InitWidgetCompletedReceiver();
            registerReceiver(mReceiver, intentFilter);
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_startup;
    }

    @Override
    void findViews() {

    }

    @Override
    void setupViews() {

    }

    @Override
    void setupListeners() {

    }

    @Override
    void getBundle() {

    }

    @Override
    protected void onDestroy() {

        unregisterReceiver(mReceiver);
        super.onDestroy();
    }


    /**
     * An inner class, not a static one, so onReceive can call finish on the enclosing activity.
     */
    class InitWidgetCompletedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugHelper.debugLog(TAG, "in onReceive");

            String action = intent.getAction();

            // The filter already matches only this action, so this check repeats it.
            if (action.equals("com.tortafen.initwidget")) {
                finish();
            }
        }
    }
}
