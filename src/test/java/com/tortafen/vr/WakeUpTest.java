/*
 * Exercises the HciWakeUp singleton's keyword listener. The microphone is fed the utterance bytes
 * with no leading quiet, and listening starts with a keyword and a callback. The first test waits
 * for the callback to report the keyword, and the second stops the listener and checks that the
 * status goes false. Because the instance is shared, tearDown releases its listener and clears the
 * audio source after each test.
 */
package com.tortafen.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;
import com.tortafen.vr.hci.HciWakeUp;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class WakeUpTest {
    @After
    public void tearDown() {
        HciWakeUp.getInstance().releaseHciWakeUpListener();
        ShadowAudioRecord.clearSource();
    }

    /** The microphone hears the utterance (padded to whole samples), then silence. */
    private static void speak(String utterance) {
        // The check is on character count, but each character used here is three UTF-8 bytes, so
        // the parity is the same: "嘿導航王" has 4 characters and 12 bytes and needs no pad.
        Microphone.hear((utterance.length() % 2 == 0 ? utterance : utterance + " ").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void hearingTheKeywordWakesTheVoiceControl() throws Exception {
        final CountDownLatch woken = new CountDownLatch(1);
        // A one-element array lets the callback hand the heard text back to the test thread.
        final String[] heard = new String[1];
        speak("嘿導航王");

        HciWakeUp.getInstance().startHciWakeUpListener(RuntimeEnvironment.getApplication(), "導航王", 0,
                new HciWakeUp.WakeUpResultCallBack() {
                    @Override
                    public void onFinish(String msg, int score) {
                        heard[0] = msg;
                        woken.countDown();
                    }
                });

        // The status is expected to be true right after start, before any callback has come.
        assertTrue(HciWakeUp.getInstance().getWakeUpStatus());
        // Allows up to 10 s for the keyword to be found in the audio.
        assertTrue(woken.await(10, TimeUnit.SECONDS));
        assertEquals("導航王", heard[0]);
    }

    @Test
    public void stoppingTheListenerClearsTheListeningState() {
        // Nothing but silence is heard, so the listener stays active until stop ends it.
        speak("");
        HciWakeUp.getInstance().startHciWakeUpListener(RuntimeEnvironment.getApplication(), "導航王", 0,
                new HciWakeUp.WakeUpResultCallBack() {
                    @Override
                    public void onFinish(String msg, int score) {
                    }
                });

        HciWakeUp.getInstance().stopHciWakeUpListener();

        assertFalse(HciWakeUp.getInstance().getWakeUpStatus());
    }
}
