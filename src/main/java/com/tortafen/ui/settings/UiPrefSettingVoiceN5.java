/*
 * Shows an on/off choice for the VOICE_N5_MODE preference as two select buttons, stored through
 * SettingEngine as 0 for on and 1 for off. onCreate checks the button that matches the stored
 * value. The click listener shared by both buttons keeps them mutually exclusive and writes the
 * new value only when the choice actually changes.
 */
package com.tortafen.ui.settings;

import android.os.Bundle;
import android.view.View;

import com.tortafen.R;
import com.tortafen.navi.SettingEngine;
import com.tortafen.ui.BaseActivity;
import com.tortafen.widget.SettingsButtonWidget;
import com.tortafen.widget.SettingsSelectButtonWidget;


public class UiPrefSettingVoiceN5 extends BaseActivity {

    SettingsButtonWidget voiceControlButton;

    // on / off radio buttons
    SettingsSelectButtonWidget vrOnButton;
    SettingsSelectButtonWidget vrOffButton;
    /**
     * Flipping both buttons works only because exactly one of them is checked beforehand, which
     * syncRadioState sets up. Tapping the button that is already checked does nothing, so the
     * preference is written only on a real change.
     */
    private View.OnClickListener radioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SettingsSelectButtonWidget rb = (SettingsSelectButtonWidget) v;
            // After the two toggles, the tapped button is the checked one, so the branch below
            // stores the value that was just picked.
            if (!rb.isChecked()) {
                // do toggle
                vrOnButton.toggle();
                vrOffButton.toggle();

                // set value
                if (vrOnButton.isChecked()) {
                    SettingEngine.getEditor(UiPrefSettingVoiceN5.this).putInt(SettingDefaultValue.VOICE_N5_MODE, 0).commit();
                } else if (vrOffButton.isChecked()) {
                    SettingEngine.getEditor(UiPrefSettingVoiceN5.this).putInt(SettingDefaultValue.VOICE_N5_MODE, 1).commit();
                }
            }
        }
    };

    /**
     * Reads VOICE_N5_MODE with a default of 0, so a setting that was never written shows On. A
     * stored value other than 0 or 1 matches no case and leaves both buttons as the layout set
     * them.
     */
    private void syncRadioState() {
        int value = SettingEngine.getSharedPreferencesInstance(this).getInt(SettingDefaultValue.VOICE_N5_MODE, 0);
        switch (value) {
            case 0:
                vrOnButton.setChecked(true);
                vrOffButton.setChecked(false);
                break;
            case 1:
                vrOnButton.setChecked(false);
                vrOffButton.setChecked(true);
                break;
        }
    }

    @Override
    public void findViews() {
        super.findViews();
        voiceControlButton = findViewById(R.id.btn_widget_voice_control);
        vrOnButton = findViewById(R.id.button_vr_on);
        vrOffButton = findViewById(R.id.button_vr_off);
    }

    @Override
    public void setListener() {
        vrOnButton.setOnClickListener(radioClickListener);
        vrOffButton.setOnClickListener(radioClickListener);
    }

    /**
     * This screen takes no arguments or saved state, so there is nothing to read from the bundle.
     */
    @Override
    public void getBundle(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This needs vrOnButton and vrOffButton to be set already by findViews.
        syncRadioState();
    }

    @Override
    public int getLayoutId() {
        return R.layout.setting_pref_voice_n5;
    }

}
