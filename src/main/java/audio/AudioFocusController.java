package audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Holds the audio focus while the voice screen listens, so other players pause, and gives it back.
 */
public class AudioFocusController {

    private final AudioManager.OnAudioFocusChangeListener mListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    public void setFocus(Context context, boolean hasFocus) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (hasFocus) {
            audioManager.requestAudioFocus(mListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            audioManager.abandonAudioFocus(mListener);
        }
    }
}
