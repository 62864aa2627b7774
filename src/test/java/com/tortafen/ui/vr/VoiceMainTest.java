package com.tortafen.ui.vr;

import static com.tortafen.navi.RouteGuidanceTest.waitFor;
import static com.tortafen.ui.vr.VoiceScenes.assertHint;
import static com.tortafen.ui.vr.VoiceScenes.say;

import com.tortafen.R;
import com.tortafen.receiver.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

/** The voice control past the trial: what one utterance (or silence) gives on vr_main when no route is planned. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMainTest {

    /**
     * The next test's start is a new process: without the minute trial, and without the recogniser and the words it
     * loaded, which the app releases when the map shows only once the voice add-on is bought (unpaid here).
     */
    @After
    public void endProcess() {
        com.tortafen.utility.DeviceHelper.m_isMinuteTrial = false;
        ShadowAudioRecord.clearSource();
        UIVRControl.StopCNPRecog();
    }

    @Test
    public void goHomeWithoutHomeHintsHomeNotSet() throws Exception {
        TestDevice.startPastTrial();
        say("回家");
        assertHint(R.string.vr_tts_hint_voice_home_not_set2);
    }

    @Test
    public void closeWordClosesVoiceControl() throws Exception {
        TestDevice.startPastTrial();
        say("關閉聲控");
        waitFor(R.layout.navi_menu);
    }

    @Test
    public void silenceHintsToSpeakAgain() throws Exception {
        TestDevice.startPastTrial();
        say("");
        assertHint(R.string.vr_tts_hint_voice_null_speak_again);
    }

    @Test
    public void speechMatchingNothingHintsNoResult() throws Exception {
        TestDevice.startPastTrial();
        say("今天天氣很好");
        assertHint(R.string.vr_tts_hint_voice_recong_no_result2);
    }
}
