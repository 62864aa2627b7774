package com.tortafen.ui.settings;

import android.os.Bundle;
import android.view.View;

import com.tortafen.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.widget.SettingsSelectButtonWidget;

import e3.SettingsUtil.KeyboardPrefs;

import o2.KeyboardHelper;

public class UIPrefSettingKeyboard extends BaseActivity {

    SettingsSelectButtonWidget localKeyboardButton, systemKeyboardButton;

    /**
     * Both buttons are set explicitly so that exactly one shows as checked, matching the stored
     * keyboard type.
     */
    private void initKeyboardOptions() {
        localKeyboardButton.setTitle("樂客鍵盤（支援快拼）");
        systemKeyboardButton.setTitle("系統內建鍵盤");

        if (KeyboardPrefs.isSystemKeyboard(this)) {
            localKeyboardButton.setChecked(false);
            systemKeyboardButton.setChecked(true);
        } else {
            localKeyboardButton.setChecked(true);
            systemKeyboardButton.setChecked(false);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initKeyboardOptions();
    }

    @Override
    public void bindViews() {
        super.bindViews();
        localKeyboardButton = (SettingsSelectButtonWidget) findViewById(R.id.button_localking_keyboard);
        systemKeyboardButton = (SettingsSelectButtonWidget) findViewById(R.id.button_system_keyboard);
    }

    @Override
    protected void readArguments(Bundle arguments) {

    }


    @Override
    public void bindListeners() {
        // Each handler sends the analytics event, checks its own button, clears the other itself,
        // and only then stores the keyboard type.
        localKeyboardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                sendGaEvent(R.string.ga_label_setting_click_keyboard, R.string.ga_label_setting_localking_keyboard);
                localKeyboardButton.setChecked(true);
                systemKeyboardButton.setChecked(false);
                KeyboardHelper.KeyboardType.setKeyboard(UIPrefSettingKeyboard.this, KeyboardHelper.KeyboardType.LOCALKING);
            }
        });

        systemKeyboardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                sendGaEvent(R.string.ga_label_setting_click_keyboard, R.string.ga_label_setting_system_keyboard);
                localKeyboardButton.setChecked(false);
                systemKeyboardButton.setChecked(true);
                KeyboardHelper.KeyboardType.setKeyboard(UIPrefSettingKeyboard.this, KeyboardHelper.KeyboardType.SYSTEM);
            }
        });
    }

    @Override
    public String getAnalyticsPageName() {
        return getString(R.string.ga_page_view_pref_keyboard);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public int getLayoutId() {
        return R.layout.setting_pref_keyboard;
    }
}
