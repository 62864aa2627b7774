/*
 * Error screen that shows the device IMSI, formatted through the register_imsi string, and keeps
 * the home key disabled for as long as it exists. onCreate turns the key off after BaseActivity
 * has built the views, and onDestroy turns it back on before the superclass teardown, so the two
 * calls must stay paired. getBundle reads the error text from the intent into mErrorMsg.
 */
package com.tortafen.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tortafen.account.utility.ItsBroadcastApi;
import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;

public class AccountErrorActivity extends BaseActivity {

    // Class Members
    public static final String BUNDLE_ERROR_MSG = "bundle_error_msg";

    String mErrorMsg = "";

    public static Intent getIntent(Context context, String errorMsg) {
        Intent intent = new Intent(context, AccountErrorActivity.class);
        // NEW_TASK lets a service or other non-activity Context start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra(BUNDLE_ERROR_MSG, errorMsg);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ItsBroadcastApi.setHomeKeyEnabled(this, false);
    }

    @Override
    protected void onDestroy() {
        ItsBroadcastApi.setHomeKeyEnabled(this, true);
        super.onDestroy();
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_account_error;
    }

    @Override
    void findViews() {

    }

    @Override
    void setupViews() {

        TextView textViewIMSI = (TextView) findViewById(R.id.textView_imsi);
        textViewIMSI.setText(getString(R.string.register_imsi, UtilityApi.getIMSI(this)));
    }

    @Override
    void setupListeners() {

    }

    @Override
    void getBundle() {
        mErrorMsg = getIntent().getStringExtra(BUNDLE_ERROR_MSG);
    }
}
