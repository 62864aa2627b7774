/*
 * Lets the user choose between the system GPS and NMEA as location provider and stores the choice
 * through SettingsManager, 1 for system and 0 for NMEA. bindViews hides the NMEA option when
 * MyLocationManager reports no NMEA support, onCreate checks the button matching the stored state,
 * and checking either button stores its value and unchecks the other by hand.
 */
package com.tortafen.ui.settings;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.tortafen.R;
import com.tortafen.navi.MyLocationManager;
import com.tortafen.utility.SettingsManager;
import com.tortafen.ui.BaseSettingActivity;
import com.tortafen.widget.SettingsRadioButtonWidget;
import com.tortafen.widget.SettingsRadioGroupWidget;


public class UIPrefSettingGps extends BaseSettingActivity {

    SettingsRadioGroupWidget settingsGroup;
    /**
     * The two options are kept exclusive by their check listeners, each of which unchecks the
     * other button.
     */
    SettingsRadioButtonWidget systemButton, nmeaButton;

    /**
     * The stored GPS provider state is 0 for NMEA and 1 for the system GPS. A value matching
     * neither option leaves both buttons unchecked by this method.
     */
    private void restoreGpsSelection() {
        int gpsType = SettingsManager.GetGPSProviderState(this);

        if (gpsType == 1) {
            systemButton.setChecked(true);
        } else if (gpsType == 0) {
            nmeaButton.setChecked(true);
        }
    }

    @Override
    public void bindViews() {
        settingsGroup = (SettingsRadioGroupWidget) findViewById(R.id.radio_group_widget_gps_setting);
        systemButton = (SettingsRadioButtonWidget) findViewById(R.id.radio_btn_gps_system);
        nmeaButton = (SettingsRadioButtonWidget) findViewById(R.id.radio_btn_gps_advance_nmea);

        // 若是APP只吃系統GPS，NMEA選項在這邊隱藏起來
        if (!MyLocationManager.IsSupportNMEA()) {
            nmeaButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void readArguments(Bundle arguments) {

    }


    @Override
    public void bindListeners() {
        // Each listener acts only on a check; the uncheck it causes in the other button arrives
        // with isChecked false and returns, so the two never loop.
        systemButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    return;
                }

                selectSystem();
            }
        });

        nmeaButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    return;
                }

                selectNmea();
            }
        });

    }

    @Override
    public String getAnalyticsPageName() {
        return getString(R.string.ga_event_gps_setting);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, by which point the buttons must be bound.
        restoreGpsSelection();
    }

    /**
     * The location manager reads the stored provider state when it starts.
     */
    void selectNmea() {
        // The state is stored before the uncheck, whose callback returns without writing.
        SettingsManager.SetGPSProviderState(this, 0);
        systemButton.setChecked(false);
    }

    void selectSystem() {
        // Mirror of selectNmea, storing state 1 and unchecking the NMEA button.
        SettingsManager.SetGPSProviderState(UIPrefSettingGps.this, 1);
        nmeaButton.setChecked(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * No preference change needs handling here; the buttons change only on user checks and the
     * restore in onCreate.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home closes the screen; other items go to the base class.
            case android.R.id.home: {
                finish();
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.setting_navi_gps;
    }

    @Override
    public void onPrepareSettings() {

    }
}
