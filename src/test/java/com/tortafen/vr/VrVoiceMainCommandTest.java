package com.tortafen.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.tortafen.NaviKing;
import com.tortafen.ui.info.UIInfoSearchKindResult;
import com.tortafen.vr.ui.VrVoiceMainActivity;
import java.nio.charset.StandardCharsets;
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
        ShadowAudioRecord.clearSource();
    }

    /** After 0.3 s of quiet the microphone hears the utterance, then silence. */
    private static void speak(String utterance) {
        byte[] text = utterance.getBytes(StandardCharsets.UTF_8);
        final int lead = 16000 * 2 * 3 / 10;
        final byte[] voice = new byte[lead + text.length + (text.length % 2)];
        java.util.Arrays.fill(voice, lead, voice.length, (byte) ' ');
        System.arraycopy(text, 0, voice, lead, text.length);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int position;

            @Override
            public synchronized int readInByteArray(byte[] buffer, int offset, int size, boolean isBlocking) {
                for (int i = 0; i < size; i++, position++) {
                    buffer[offset + i] = position < voice.length ? voice[position] : 0;
                }
                try {
                    Thread.sleep(Math.max(1, size / 320));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    @Test
    public void spokenOpenGasStationOpensTheGasStationKindSearch() throws Exception {
        // the app started on this machine's map data, then the voice screen as the map screen's voice button opens it (no guide)
        System.setProperty("naviking.data", new java.io.File("target/test-classes/naviking-data").getAbsolutePath());
        android.content.Context context = RuntimeEnvironment.getApplication();
        NaviKing app = Robolectric.buildActivity(NaviKing.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the app's start opened by itself
        }
        speak("打開加油站");
        Intent open = VrVoiceMainActivity.Companion.createIntent(app, false);
        VrVoiceMainActivity activity = Robolectric.buildActivity(VrVoiceMainActivity.class, open).setup().get();

        Intent next = null;
        long end = System.currentTimeMillis() + 10000;
        while (next == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(UIInfoSearchKindResult.class.getName(), next.getComponent().getClassName());
        assertEquals("加油站", next.getStringExtra("kind_name"));
        assertTrue(activity.isFinishing());
    }
}
