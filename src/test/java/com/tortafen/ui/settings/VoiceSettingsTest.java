package com.tortafen.ui.settings;

import static org.junit.Assert.assertEquals;

import com.tortafen.model.LanguageName;
import com.tortafen.navi.SettingEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The voice settings page. Its volume widget's layout has no seek bar on this build, so the page is not created;
 * its summary of the chosen voice is asked of it directly.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceSettingsTest {

    /** With the 3D man voice stored (language 4, voice type 1), the voice-control summary names that voice. */
    @Test
    public void voiceControlSummaryNamesTheStoredVoice() {
        SettingEngine.VoiceLanaguageType.setVoiceLanguageToPref(RuntimeEnvironment.getApplication(), 4);
        SettingEngine.TtsTonicType.setToPref(RuntimeEnvironment.getApplication(), 1);

        UIPrefSettingVoiceSetting settings = Robolectric.buildActivity(UIPrefSettingVoiceSetting.class).get();
        assertEquals(LanguageName._3D_CHINESE_VR_MAN_2, settings.getVoiceLanguageSummary());
    }
}
