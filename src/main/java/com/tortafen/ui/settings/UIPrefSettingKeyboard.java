/*
 * Shows two options, the app's own keyboard and the system keyboard, and keeps the input method
 * type stored in SettingEngine in step with them. onCreate sets both titles from literal strings
 * and checks the option matching the stored type; each click logs an analytics event, swaps the
 * two checks and stores KEYBOARD_IME_DEFAULT_VALUE or KEYBOARD_SYSTEM.
 */
package com.tortafen.ui.settings;

import android.os.Bundle;
import android.view.View;

import com.tortafen.R;
import com.tortafen.navi.SettingEngine;
import com.tortafen.ui.BaseActivity;
import com.tortafen.widget.SettingsSelectButtonWidget;



public class UIPrefSettingKeyboard extends BaseActivity {

    SettingsSelectButtonWidget localKeyboardButton, systemKeyboardButton;

    private void initKeyboardOptions() {
        localKeyboardButton.setTitle("樂客鍵盤（支援快拼）");
        systemKeyboardButton.setTitle("系統內建鍵盤");

        // Only KEYBOARD_SYSTEM selects the system option; any other stored value, the default
        // included, shows the local keyboard as chosen.
        if (SettingEngine.KeyboardImeTypeSetting.getKeyboardImeType() == SettingEngine.KeyboardImeTypeSetting.KEYBOARD_SYSTEM) {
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
        // Needs findViews to have set the button fields by the time super.onCreate returns.
        initKeyboardOptions();
    }

    @Override
    public void findViews() {
        super.findViews();
        localKeyboardButton = (SettingsSelectButtonWidget) findViewById(R.id.button_localking_keyboard);
        systemKeyboardButton = (SettingsSelectButtonWidget) findViewById(R.id.button_system_keyboard);
    }

    @Override
    public void getBundle(Bundle arguments) {

    }


    @Override
    public void setListener() {
        localKeyboardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The event is sent on every click, even when that option was already chosen.
                gaClickEvent(R.string.ga_label_setting_click_keyboard, R.string.ga_label_setting_localking_keyboard);
                localKeyboardButton.setChecked(true);
                systemKeyboardButton.setChecked(false);
                // The local keyboard is stored as the default value, which initKeyboardOptions
                // reads as local.
                SettingEngine.KeyboardImeTypeSetting.setKeyboardImeType(UIPrefSettingKeyboard.this, SettingEngine.KeyboardImeTypeSetting.KEYBOARD_IME_DEFAULT_VALUE);
            }
        });

        systemKeyboardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gaClickEvent(R.string.ga_label_setting_click_keyboard, R.string.ga_label_setting_system_keyboard);
                localKeyboardButton.setChecked(false);
                systemKeyboardButton.setChecked(true);
                SettingEngine.KeyboardImeTypeSetting.setKeyboardImeType(UIPrefSettingKeyboard.this, SettingEngine.KeyboardImeTypeSetting.KEYBOARD_SYSTEM);
            }
        });
    }

    @Override
    public String getPageViewName() {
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
