/*
 * Runs the voice command flow as the app runs it. NaviKing is started on fresh map data, and the
 * activities its start opened are drained. The microphone is loaded with a spoken command before
 * the voice screen is built. The test then polls for up to 10 s for the screen to start the next
 * activity, and checks that it is the kind search for the spoken kind and that the voice screen
 * finishes.
 */
package com.tortafen.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.tortafen.NaviKing;
import com.tortafen.ui.info.UIInfoSearchKindResult;
import com.tortafen.vr.ui.VrVoiceMainActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

/** The voice screen hears a command through the speech stand-in and opens what the command names. */
@RunWith(RobolectricTestRunner.class)
public class VrVoiceMainCommandTest {

    @After
    public void tearDown() {
        // The audio source is static Robolectric state, so it is cleared to keep this test's
        // utterance out of later tests.
        ShadowAudioRecord.clearSource();
    }

    private static void speak(String utterance) {
        Microphone.speakAfterQuiet(utterance);
    }

    @Test
    public void spokenOpenGasStationOpensTheGasStationKindSearch() throws Exception {
        // the app started on this machine's map data, then the voice screen as the map screen's voice button opens it (no guide)
        com.tortafen.receiver.TestDevice.freshMapData();
        android.content.Context context = RuntimeEnvironment.getApplication();
        NaviKing app = Robolectric.buildActivity(NaviKing.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        // Runs main looper work due within 1 s, so whatever the start posts, including the
        // activities it opens, has happened before the queue is drained.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // Each call removes one intent from the started-activity queue; once that queue is empty,
        // the first intent found later can only come from the voice screen.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the app's start opened by itself
        }
        // Queued before the voice screen exists, so the audio is already waiting when the screen
        // begins to record.
        speak("打開加油站");
        Intent open = VrVoiceMainActivity.Companion.createIntent(app, false);
        VrVoiceMainActivity activity = Robolectric.buildActivity(VrVoiceMainActivity.class, open).setup().get();

        Intent next = null;
        // Allows 10 s for recognition. Each pass runs posted main-thread work, then sleeps 20 ms
        // so background recognition can advance.
        long end = System.currentTimeMillis() + 10000;
        while (next == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(UIInfoSearchKindResult.class.getName(), next.getComponent().getClassName());
        assertEquals("加油站", next.getStringExtra("kind_name"));
        // The voice screen is expected to close itself once it has handed over to the search.
        assertTrue(activity.isFinishing());
    }
}
