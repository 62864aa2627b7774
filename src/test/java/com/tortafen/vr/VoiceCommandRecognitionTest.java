/*
 * Drives ASRRecorder end to end. A JSGF command grammar is built and loaded, which yields a
 * grammar id that goes into the local config. Microphone audio is queued, the recorder is started,
 * and the test blocks on a latch until the listener's finish callback reports which path answered
 * and what it recognised. setUp runs init before each test, and tearDown releases the recorder and
 * clears the audio source.
 */
package com.tortafen.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;
import com.tortafen.vr.jsfg.JsgfCreator;
import com.tortafen.vr.jsfg.JsgfItem;
import com.tortafen.vr.jsfg.JsgfSubItem;
import com.tortafen.vr.velvalia_kw.hcicloudseed.android.asr.multirecogrecorder.ASRRecorder;
import com.tortafen.vr.velvalia_kw.hcicloudseed.multirecogrecorder.ASRCommonRecorder;
import com.tortafen.vr.velvalia_kw.hcicloudseed.multirecogrecorder.ASRRecorderListener;
import com.velvalia.hcicloudsdk.common.asr.AsrGrammarId;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

/** A spoken command, handed to the speech engine as microphone audio, through the app's two-path recorder. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCommandRecognitionTest {
    /**
     * Ends in "grammarId=" so that a test can append the id filled in by loadGrammar, followed by
     * ",vadTail=800".
     */
    private static final String LOCAL_CONFIG = "audioFormat=pcm16k16bit,realtime=yes,capKey=asr.local.grammar.v4,grammarType=id,grammarId=";
    private static final String CLOUD_CONFIG = "audioFormat=pcm16k16bit,realtime=yes,capKey=asr.cloud.dialog,vadTail=800";

    private final Context context = RuntimeEnvironment.getApplication();
    private ASRRecorder recorder;
    /**
     * Counted down once, by the finish callback; each test waits on it for up to 10 s.
     */
    private final CountDownLatch finished = new CountDownLatch(1);
    /**
     * Written on the recorder's callback thread and read on the test thread, hence volatile; -1
     * means no finish has been reported yet.
     */
    private volatile int resultType = -1;
    private volatile AsrRecogResult result;

    /**
     * Only the finish event matters here; every other event is ignored.
     */
    private final ASRRecorderListener listener = new ASRRecorderListener() {
        @Override public void onRecorderEventStateChange(ASRCommonRecorder.RecorderEvent event) { }
        @Override public void onRecorderEventRecogProcess(ASRCommonRecorder.RecorderEvent event, AsrRecogResult r) { }
        @Override public void onRecorderEventError(ASRCommonRecorder.RecorderEvent event, int code) { }
        @Override public void onRecorderRecording(byte[] data, int volume) { }
        @Override public void onRecorderEventRecogFinsh(int type, ASRCommonRecorder.RecorderEvent event, AsrRecogResult r) {
            resultType = type;
            result = r;
            finished.countDown();
        }
    };

    @Before
    public void setUp() {
        recorder = new ASRRecorder();
        // Both capability keys used by the tests, the local grammar and the cloud dialog, are
        // initialised here, with data kept under the app's files folder.
        recorder.init("initCapKeys=asr.local.grammar.v4; asr.cloud.dialog,dataPath=" + context.getFilesDir() + ",fileFlag=android_so", listener);
    }

    @After
    public void tearDown() {
        // Releasing the recorder and clearing the audio source keeps one test's audio and session
        // from reaching the next.
        recorder.release();
        ShadowAudioRecord.clearSource();
    }

    private AsrGrammarId loadCommandGrammar() {
        String jsgf = new JsgfCreator("naviking",
                new JsgfItem(new JsgfSubItem("vrNaviHome", new String[] {"回家", "導航回家"})),
                new JsgfItem(new JsgfSubItem("vrNaviOffice", new String[] {"去公司", "導航到公司"}))).toString();
        AsrGrammarId grammarId = new AsrGrammarId();
        // A return of 0 means the grammar loaded, and grammarId now holds the id that the local
        // config needs.
        assertEquals(0, ASRRecorder.loadGrammar("capkey=asr.local.grammar.v4,grammarType=jsgf", jsgf, grammarId));
        return grammarId;
    }

    private static void speak(String utterance) {
        // The audio is 0.3 s of silence, then the utterance's bytes, then silence, so there is a
        // clear start and end for the 800 ms tail detection.
        Microphone.speakAfterQuiet(utterance);
    }

    @Test
    public void spokenCommandIsRecognisedAsTheGrammarSentenceOnTheLocalPath() throws Exception {
        AsrGrammarId grammarId = loadCommandGrammar();
        speak("導航回家");

        // Compared with the cloud test, only the fourth argument (empty here, CLOUD_CONFIG there)
        // and the last flag differ.
        recorder.start(context, LOCAL_CONFIG + grammarId.getGrammarId() + ",vadTail=800", null, "", null, true);

        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertEquals(ASRRecorder.RECOG_RESULT_TYPE_LOCAL, resultType);
        assertNotNull(result);
        assertEquals("導航回家", result.getRecogItemList().get(0).getRecogResult());
        // The item's text form is expected as "text;score", and the score after the ";" must be at
        // least 60.
        String[] textAndScore = result.getRecogItemList().get(0).toString().split(";");
        assertEquals("導航回家", textAndScore[0]);
        assertTrue(Integer.parseInt(textAndScore[1]) >= 60);
    }

    @Test
    public void speechOutsideTheGrammarIsAnsweredByTheCloudPath() throws Exception {
        AsrGrammarId grammarId = loadCommandGrammar();
        // This phrase is in neither grammar rule, so the local path cannot match it.
        speak("台北車站");

        recorder.start(context, LOCAL_CONFIG + grammarId.getGrammarId() + ",vadTail=800", null, CLOUD_CONFIG, null, false);

        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertEquals(ASRRecorder.RECOG_RESULT_TYPE_CLOUD, resultType);
        // The cloud path's result is a JSON string, not the plain sentence that the local path
        // gives.
        assertEquals("{\"result\":\"台北車站\"}", result.getRecogItemList().get(0).getRecogResult());
    }
}
