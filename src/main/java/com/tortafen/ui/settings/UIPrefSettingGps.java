package com.tortafen.ui.settings;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.tortafen.R;
import com.tortafen.ui.BaseSettingActivity;
import com.tortafen.widget.SettingsRadioButtonWidget;
import com.tortafen.widget.SettingsRadioGroupWidget;

import e3.LocationUtil;
import e3.LocationUtil.GpsType;
import e3.SettingsUtil.GpsPrefs;

public class UIPrefSettingGps extends BaseSettingActivity {

    SettingsRadioGroupWidget settingsGroup;
    SettingsRadioButtonWidget systemButton, nmeaButton;

    /**
     * The stored value is compared with GpsType ordinals, so reordering that enum changes what
     * stored values mean. A value matching neither option leaves both buttons unchecked by this
     * method.
     */
    private void restoreGpsSelection() {
        int gpsType = GpsPrefs.getGpsType(this);

        if (gpsType == GpsType.SYSTEM.ordinal()) {
            systemButton.setChecked(true);
        } else if (gpsType == GpsType.NMEA.ordinal()) {
            nmeaButton.setChecked(true);
        }
    }

    @Override
    public void bindViews() {
        settingsGroup = (SettingsRadioGroupWidget) findViewById(R.id.radio_group_widget_gps_setting);
        systemButton = (SettingsRadioButtonWidget) findViewById(R.id.radio_btn_gps_system);
        nmeaButton = (SettingsRadioButtonWidget) findViewById(R.id.radio_btn_gps_advance_nmea);

        // 若是APP只吃系統GPS，NMEA選項在這邊隱藏起來
        if (GpsPrefs.isSystemGpsOnly(this)) {
            nmeaButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void readArguments(Bundle arguments) {

    }


    @Override
    public void bindListeners() {
        systemButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The other handler's setChecked(false) arrives here as an uncheck and is ignored,
                // so a switch does not undo itself.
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

        restoreGpsSelection();
    }

    /**
     * Without a LocationUtil instance, nothing is stored or started and the system button stays
     * checked. The NMEA type is stored before NMEA starts.
     */
    void selectNmea() {
        LocationUtil locMgr = LocationUtil.getInstance();

        if (locMgr != null) {
            GpsPrefs.setGpsType(this, GpsType.NMEA);
            locMgr.startNmea(this);
            systemButton.setChecked(false);
        }
    }

    /**
     * NMEA is stopped before the system type is stored. Without a LocationUtil instance, nothing
     * changes.
     */
    void selectSystem() {
        LocationUtil locMgr = LocationUtil.getInstance();
        if (locMgr != null) {
            locMgr.stopNmea();
            GpsPrefs.setGpsType(UIPrefSettingGps.this, GpsType.SYSTEM);
            nmeaButton.setChecked(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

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
