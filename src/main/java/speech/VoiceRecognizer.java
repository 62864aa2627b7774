/*
 * Drives the HciAsrManager singleton's recorder and forwards its events to one Listener. start
 * initializes the manager on first use, registers the callback and starts recording. The callback
 * turns engine events, volume, results and errors into Listener calls, each posted to the main
 * looper through post.
 */
package speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tortafen.vr.HciAsrManager;
import com.tortafen.vr.IAsrRecorderCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's own speech recognizer: the ASR manager's recorder (local command grammar and cloud
 * dialog), reported to the listener on the main thread.
 */
public class VoiceRecognizer {

    public interface Listener {
        void onRmsChanged(float rmsdB);

        void onResults(String response);

        void onReadyForSpeech();

        void onNoSpeech();

        void onPartialResults(String response);

        void onError(int code);
    }

    /**
     * The engine event codes the callback reacts to; any other event is ignored. INIT_OK is the
     * code that init returns on success.
     */
    private static final int EVENT_BEGIN_RECORD = 2010;
    private static final int EVENT_NO_VOICE = 2012;
    private static final int EVENT_NO_RESULT = 2014;
    private static final int INIT_OK = 2000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Listener mListener;
    private boolean mInited;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void start(Context context) {
        HciAsrManager manager = HciAsrManager.getInstance();
        if (!mInited) {
            // A failed init is reported through onError with the engine's code and leaves mInited
            // false, so the next start tries init again.
            int code = manager.init(context, false);
            if (code != INIT_OK) {
                post(() -> mListener.onError(code));
                return;
            }
            mInited = true;
        }
        // The callback is registered on every start, before the recorder starts.
        manager.setAsrRecorderCallback(mCallback);
        manager.startRecorder(context, 0, false, false);
    }

    public void stop() {
        if (mInited) {
            HciAsrManager.getInstance().stopRecorder();
        }
    }

    /**
     * Nothing is queued when there is no listener. The listener is checked again on the main
     * thread because setListener(null) may run between posting and running.
     */
    private void post(Runnable runnable) {
        if (mListener != null) {
            mHandler.post(() -> {
                if (mListener != null) {
                    runnable.run();
                }
            });
        }
    }

    /** A cloud answer is JSON carrying the spoken text under "result"; a local one is the text. */
    private static String getText(String result) {
        if (result != null && result.startsWith("{")) {
            try {
                // optString falls back to the whole string when "result" is absent, and malformed
                // JSON is returned unchanged, so the listener gets text or null.
                return new JSONObject(result).optString("result", result);
            } catch (JSONException e) {
                return result;
            }
        }
        return result;
    }

    private final IAsrRecorderCallback mCallback = new IAsrRecorderCallback() {
        @Override
        public void onRecogEvent(int event) {
            if (event == EVENT_BEGIN_RECORD) {
                post(() -> mListener.onReadyForSpeech());
            } else if (event == EVENT_NO_VOICE || event == EVENT_NO_RESULT) {
                post(() -> mListener.onNoSpeech());
            }
        }

        @Override
        public void onRecogVolume(int volume) {
            post(() -> mListener.onRmsChanged(volume));
        }

        @Override
        public void onRecogResult(String rawtext, String result, boolean islocalcmd) {
            String text = getText(rawtext);
            post(() -> mListener.onResults(text));
        }

        @Override
        public void onRecogError(int errorcode) {
            post(() -> mListener.onError(errorcode));
        }
    };
}
