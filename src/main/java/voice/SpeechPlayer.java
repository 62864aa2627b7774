package voice;

/**
 * What the voice guide reports when a prompt has been spoken.
 */
public class SpeechPlayer {
    public interface OnSpeakDoneListener {
        void onSpeakDone(int index, String text);
    }
}
