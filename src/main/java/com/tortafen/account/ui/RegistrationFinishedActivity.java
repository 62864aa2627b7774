/*
 * Final registration screen, opened as the only activity of a fresh task. Opening it sends an
 * ads-service broadcast. The agree button stores the ads-clause state held in AdsClauseActivity,
 * sends widget-init and registration-completed broadcasts, opens the launcher, re-enables the home
 * key and closes the screen.
 */
package com.tortafen.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortafen.account.utility.ItsBroadcastApi;
import com.tortafen.account.utility.KingwayAccountSdk;
import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;

public class RegistrationFinishedActivity extends BaseActivity {

    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, RegistrationFinishedActivity.class);
        // NEW_TASK with CLEAR_TASK removes every earlier activity of the task, so back cannot
        // return to the registration steps.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendBroadcast(new Intent("com.tortafen.ads_service"));
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_registeration_finished;
    }

    @Override
    void findViews() {

    }

    @Override
    void setupViews() {

    }

    @Override
    void setupListeners() {
        findViewById(R.id.button_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the static temporary state left by the ads-clause screen, so that screen
                // must have set it earlier in the flow.
                KingwayAccountSdk.setAdsClauseState(RegistrationFinishedActivity.this, AdsClauseActivity.mAdsClauseStateTemp);

                sendBroadcast(new Intent("com.tortafen.initwidget"));
                sendBroadcast(new Intent("com.tortafen.register_completed"));

                KingwayAccountSdk.gotoLauncher(RegistrationFinishedActivity.this);

                ItsBroadcastApi.setHomeKeyEnabled(RegistrationFinishedActivity.this, true);

                // TODO 尚未發條款確定給server
                UtilityApi.showToast(RegistrationFinishedActivity.this, "TODO 尚未發條款確定給server");

                finish();
            }
        });
    }

    @Override
    void getBundle() {

    }
}
