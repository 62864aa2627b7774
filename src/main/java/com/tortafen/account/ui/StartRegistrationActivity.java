/*
 * Entry screen for choosing online registration, offline use, or the privacy and terms page. On
 * creation it switches mobile data off and enables the home key only when DebugHelper.checkOpen()
 * is true. The online button opens AdsClauseActivity and, outside debug, switches Wi-Fi off. The
 * offline link resets the ads clause state, sends a broadcast and closes the screen.
 */
package com.tortafen.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortafen.account.utility.DebugHelper;
import com.tortafen.account.utility.ItsBroadcastApi;
import com.tortafen.account.utility.KingwayAccountSdk;
import com.tortafen.account.utility.SettingsManager;
import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;

public class StartRegistrationActivity extends BaseActivity {

    private String TAG = getClass().getSimpleName();

    public static Intent getIntent(Context context) {
        Intent i = new Intent(context, StartRegistrationActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Mobile data goes off here; RegistrationPhoneActivity switches it back on later in the
        // flow.
        UtilityApi.Network.setMobileDataEnabled(false);

        // The home key is enabled only while DebugHelper.checkOpen() returns true.
        if (DebugHelper.checkOpen()) {
            ItsBroadcastApi.setHomeKeyEnabled(this, true);
        } else {
            ItsBroadcastApi.setHomeKeyEnabled(this, false);
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_start_registeration;
    }

    @Override
    void findViews() {

    }

    @Override
    void setupViews() {

    }

    @Override
    void setupListeners() {
        findViewById(R.id.button_online).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ads clause screen is started first, and Wi-Fi is turned off afterwards, and
                // only when debug is not open.
                startActivity(AdsClauseActivity.getIntent(StartRegistrationActivity.this, true));
                if (!DebugHelper.checkOpen()) {
                    UtilityApi.Network.setWifiEnabled(StartRegistrationActivity.this, false);
                }
            }
        });

        findViewById(R.id.textView_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline use resets the ads clause state to INIT, broadcasts
                // com.tortafen.initwidget, then closes.
                KingwayAccountSdk.setAdsClauseState(StartRegistrationActivity.this, SettingsManager.User.AdsClauseState.INIT);
                sendBroadcast(new Intent("com.tortafen.initwidget"));
                finish();
            }
        });

        findViewById(R.id.textView_privacy_and_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens privacy and terms with false passed as the second argument.
                KingwayAccountSdk.intentToPrivacyAndTermsActivity(StartRegistrationActivity.this, false);
            }
        });
    }

    @Override
    void getBundle() {

    }

}
