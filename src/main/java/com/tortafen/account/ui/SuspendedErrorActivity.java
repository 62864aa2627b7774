/*
 * Shows the device IMSI and disables the home key when created.
 */
package com.tortafen.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tortafen.account.utility.ItsBroadcastApi;
import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;

public class SuspendedErrorActivity extends BaseActivity {

    public static Intent getIntent(Context context) {
        Intent i = new Intent(context, SuspendedErrorActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The home key is disabled on each creation; this screen has no path that enables it
        // again.
        ItsBroadcastApi.setHomeKeyEnabled(this, false);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_suspended;
    }

    @Override
    void findViews() {

    }

    @Override
    void setupViews() {
        TextView textView_imsi = (TextView) findViewById(R.id.textView_imsi);
        // The IMSI fills the format argument of R.string.register_imsi.
        textView_imsi.setText(getString(R.string.register_imsi, UtilityApi.getIMSI(this)));
    }

    @Override
    void setupListeners() {

    }

    @Override
    void getBundle() {

    }

}
