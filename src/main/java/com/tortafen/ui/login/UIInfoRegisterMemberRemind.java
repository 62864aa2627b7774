/*
 * Reminder screen that offers two exits: skip straight to the map screen, or go to the login flow
 * to register. Each exit starts the next activity and then finishes this one, so pressing back on
 * the next screen does not return here. The base activity supplies the layout, view lookup and
 * listener hooks that this class fills in.
 */
package com.tortafen.ui.login;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.tortafen.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.navi.MapViewActivity;


public class UIInfoRegisterMemberRemind extends BaseActivity {
    Button skipButton;
    Button registerButton;

    @Override
    public int getLayoutId() {
        return R.layout.info_register_member_remind;
    }

    @Override
    public void findViews() {
        skipButton = findViewById(R.id.skip);
        registerButton = findViewById(R.id.register);
    }

    @Override
    public void setListener() {
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMapView();
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoginMain();
            }
        });
    }

    /**
     * Calling finish() after startActivity takes this reminder off the back stack.
     */
    private void openMapView() {
        Intent intent = new Intent(this, MapViewActivity.class);
        startActivity(intent);
        finish();
    }

    private void openLoginMain() {
        // The two numeric arguments are passed to UILoginMain as they stand.
        Intent intent = UILoginMain.createIntent(this, 2, 0);
        startActivity(intent);
        finish();
    }

    /**
     * Extras are ignored because the screen needs no input.
     */
    @Override
    public void getBundle(Bundle arguments) {

    }

    /**
     * getActionBar returns null when the theme has no action bar, so the hide call is guarded.
     */
    void hideActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
        // Clearing FLAG_FULLSCREEN after the base setup keeps the status bar visible on this
        // screen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
