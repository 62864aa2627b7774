/*
 * Tests Recognizer against a real Vsr recogniser holding two commands, feeding it audio through
 * Robolectric's ShadowAudioRecord and reading the outcome from a handler on a background thread.
 * setUp builds the recogniser, each case installs an audio source with speak before starting the
 * Recognizer, and the handler stores arg1 of message 34 and releases a latch the case waits on.
 * The cases expect 1 for a spoken command, 3 for silence running out and 2 after stop, and
 * tearDown destroys the recogniser and clears the source so no case inherits another's audio.
 */
package com.prilaren.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import com.prilaren.engine.Lexicon;
import com.prilaren.engine.Vsr;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

/** The local command recogniser of the 2D voice screens, fed from the microphone. */
@RunWith(RobolectricTestRunner.class)
public class RecognizerTest {
    private static final int ACTION_16K_VSR = 2;
    private HandlerThread thread;
    private int vsr;
    /**
     * Counted down by the first message 34; later ones still overwrite recognitionResult but
     * cannot release the wait a second time.
     */
    private final CountDownLatch ended = new CountDownLatch(1);
    /**
     * Written on the handler thread and read on the test thread.
     */
    private volatile int recognitionResult;

    @Before
    public void setUp() {
        thread = new HandlerThread("recognizer-test");
        thread.start();
        // The engine set-up VrSdk.createRecognizer and addToCommand do.
        vsr = Vsr.CreateRecognizer(Lexicon.Create(), null, 0, null, 0, null, 0, 0);
        // Registers the command that the success case speaks, with id 53, which GetNBest must
        // return for it.
        Vsr.AddCommandEx(vsr, "導航回家", false, 53, 1);
        Vsr.AddCommandEx(vsr, "關閉聲控", false, 52, 1);
    }

    @After
    public void tearDown() {
        Vsr.DestroyRecognizer(vsr);
        thread.quit();
        ShadowAudioRecord.clearSource();
    }

    private Recognizer startRecognizer() {
        // Bound to the test's own HandlerThread, so messages are handled while the test thread
        // blocks in await.
        Handler handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only message 34 ends a case; any other message the Recognizer posts is ignored.
                if (msg.what == 34) {
                    recognitionResult = msg.arg1;
                    ended.countDown();
                }
            }
        };
        Recognizer recognizer = new Recognizer(RuntimeEnvironment.getApplication(), handler);
        recognizer.start(vsr, ACTION_16K_VSR);
        return recognizer;
    }

    /** The microphone hears the utterance as 16-bit samples, then silence, at ten times real speed. */
    private static void speak(String utterance) {
        // Pads by character count; for three-byte UTF-8 characters this keeps the bytes paired,
        // e.g. "導航回家" gives 4 × 3 = 12 bytes and 6 samples, and "" gives no samples, so only
        // silence.
        byte[] text = (utterance.length() % 2 == 0 ? utterance : utterance + " ").getBytes(StandardCharsets.UTF_8);
        final short[] voice = new short[text.length / 2];
        for (int i = 0; i < voice.length; i++) {
            // Little-endian pairing: the even byte, masked to drop its sign, is the low half and
            // the odd byte shifted by 8 the high half, e.g. 0x10 and 0x80 give 0x8010.
            voice[i] = (short) ((text[2 * i] & 0xFF) | (text[2 * i + 1] << 8));
        }
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int position;

            @Override
            public synchronized int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
                // position survives across reads, so the utterance plays once and every later read
                // is zeros.
                for (int i = 0; i < size; i++, position++) {
                    buffer[offset + i] = position < voice.length ? voice[position] : 0;
                }
                try {
                    // Sleeps size / 160 ms per read, e.g. 10 ms for 1600 samples; Math.max keeps
                    // at least 1 ms so small reads still pause.
                    Thread.sleep(Math.max(1, size / 160));
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that catching InterruptedException cleared.
                    Thread.currentThread().interrupt();
                }
                // Always reports a full read, never a short or failed one.
                return size;
            }
        });
    }

    @Test
    public void spokenCommandEndsRecognitionWithSuccess() throws Exception {
        speak("導航回家");

        startRecognizer();

        assertTrue(ended.await(10, TimeUnit.SECONDS));
        assertEquals(1, recognitionResult);
        char[] command = new char[5];
        int[] length = new int[1];
        int[] commandId = new int[1];
        // Reads the best result, index 0, into the out-arrays; commandId[0] holds the id of the
        // recognised command.
        Vsr.GetNBest(vsr, 0, command, length, commandId, 8);
        assertEquals(53, commandId[0]);
    }

    @Test
    public void silenceUntilTheTimeoutEndsWithoutResult() throws Exception {
        speak("");

        startRecognizer();

        assertTrue(ended.await(10, TimeUnit.SECONDS));
        assertEquals(3, recognitionResult);
    }

    @Test
    public void stopAbortsTheRecognition() throws Exception {
        speak("");

        Recognizer recognizer = startRecognizer();
        // Stopped straight after start, before the silence can run out, so the case expects 2
        // rather than the timeout's 3.
        recognizer.stop();

        assertTrue(ended.await(10, TimeUnit.SECONDS));
        assertEquals(2, recognitionResult);
    }
}
