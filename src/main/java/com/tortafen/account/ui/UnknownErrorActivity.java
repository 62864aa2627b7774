/*
 * Opens a screen that shows a fixed error layout and carries an error message in its launch
 * intent. A caller builds the intent with the static getIntent, and getBundle reads the same extra
 * key back. Creating the screen also broadcasts a request to disable the home key.
 */
package com.tortafen.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tortafen.account.utility.ItsBroadcastApi;
import com.tortafen.R;

public class UnknownErrorActivity extends BaseActivity {

    public final static String BUNDLE_ERROR_MSG = "bundle_error_msg";
    String mErrorMsg = "";

    /**
     * Overloads Activity.getIntent() by arity. NEW_TASK lets a non-Activity context, such as a
     * service, start this screen.
     */
    public static Intent getIntent(Context context, String errorMsg) {
        Intent intent = new Intent(context, UnknownErrorActivity.class);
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
    int getLayoutId() {
        return R.layout.activity_unknown_error;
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
        // getStringExtra returns null when the extra is absent, which replaces the empty default.
        mErrorMsg = getIntent().getStringExtra(BUNDLE_ERROR_MSG);
    }
}
