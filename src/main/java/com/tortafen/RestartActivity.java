/*
 * Shows the splash layout, hides the action bar where the platform has one, writes a restart entry
 * to the log, then finishes at once.
 */
package com.tortafen;

import android.os.Bundle;

import ui.BaseActivity;

import util.LogUtil;

public class RestartActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_splash_screen);

        try
        {
            if (getActionBar() != null)
                getActionBar().hide();
        }
        catch (NoSuchMethodError e)
        {
            e.printStackTrace();
        }
        LogUtil.writeLog(this,true,"程式重新啟動");
        finish();
    }
}
