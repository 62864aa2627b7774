package voice;

import android.app.Activity;
import android.content.Context;

import com.tortafen.vr.HciVrPlayer;
import com.tortafen.vr.IPlayerCallback;
import com.tortafen.vr.VoiceWaveHelper;

/**
 * The voice screens' spoken guide: plays its prompts through the voice player and reports the
 * stage of each prompt when it ends.
 */
public class VoiceGuide {

    public enum Stage { INTRO }

    /** The play info VoiceWaveHelper gives the intro prompt. */
    private static final int PLAY_INFO_INTRO = 14;

    public VoiceGuide(Context context) {
        HciVrPlayer.getInstance().createPlayer((Activity) context);
    }

    /** Plays the intro; the listener hears Stage.INTRO when it has been spoken. */
    public void start(Context context, final VoiceEngine.StageListener listener) {
        HciVrPlayer.getInstance().setPlayerCallback(new IPlayerCallback() {
            @Override
            public void onPlayFinish(int playInfo, String text) {
                if (playInfo == PLAY_INFO_INTRO) {
                    listener.onStage(Stage.INTRO.ordinal(), text);
                }
            }

            @Override
            public void doCustomAction(boolean isStartPlaying) {
            }
        });
        VoiceWaveHelper.playIntro(context);
    }

    public void release() {
        HciVrPlayer.getInstance().release();
    }
}
