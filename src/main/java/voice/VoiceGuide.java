/*
 * Plays spoken prompts through the shared HciVrPlayer singleton: the constructor creates its
 * player for the given Activity, and each speak method first installs a finish callback and then
 * asks VoiceWaveHelper to play one prompt. The player holds one callback at a time, so every call
 * replaces the one before and only the listener of the latest call hears a finish. start reports
 * only the finish whose play info matches the intro, as Stage.INTRO's ordinal, while the speak
 * methods pass every finish on unchanged. stop and release act on the same singleton, so they
 * reach whatever prompt is playing.
 */
package voice;

import android.app.Activity;
import android.content.Context;

import com.tortafen.n5.ui.vr.VoiceHintResult;
import com.tortafen.vr.HciVrPlayer;
import com.tortafen.vr.IPlayerCallback;
import com.tortafen.vr.VoiceWaveHelper;

/**
 * The voice screens' spoken guide: plays each prompt through the voice player and tells the
 * caller when it has been spoken.
 */
public class VoiceGuide {

    /**
     * With INTRO as the only constant, start always reports stage 0, its ordinal.
     */
    public enum Stage { INTRO }

    /** The play info VoiceWaveHelper gives the intro prompt. */
    private static final int PLAY_INFO_INTRO = 14;

    public VoiceGuide(Context context) {
        // The cast throws ClassCastException when the context is not an Activity.
        HciVrPlayer.getInstance().createPlayer((Activity) context);
    }

    /** Plays the intro; the listener hears Stage.INTRO when it has been spoken. */
    public void start(Context context, final VoiceEngine.StageListener listener) {
        // The callback is set before playIntro, so the intro's finish goes to this listener and
        // not to one left by an earlier speak call.
        HciVrPlayer.getInstance().setPlayerCallback(new IPlayerCallback() {
            @Override
            public void onPlayFinish(int playInfo, String text) {
                // Finishes of any other prompt are dropped, so the caller of start hears nothing
                // until the intro itself ends.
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

    /**
     * Replaces the player's single callback with one that forwards each finish, with its play info
     * and text, to listener; every speak method calls it right before playing.
     */
    private void onDone(final SpeechPlayer.OnSpeakDoneListener listener) {
        HciVrPlayer.getInstance().setPlayerCallback(new IPlayerCallback() {
            @Override
            public void onPlayFinish(int playInfo, String text) {
                // There is no filter on playInfo, so any finish the player reports while this
                // callback is installed reaches this listener.
                listener.onSpeakDone(playInfo, text);
            }

            @Override
            public void doCustomAction(boolean isStartPlaying) {
            }
        });
    }

    /**
     * Plays a prepared hint rather than TTS text.
     */
    public void speakPrompt(VoiceHintResult hint, SpeechPlayer.OnSpeakDoneListener listener) {
        onDone(listener);
        VoiceWaveHelper.playHint(hint);
    }

    public void speakGreeting(Context context, String greeting, SpeechPlayer.OnSpeakDoneListener listener) {
        onDone(listener);
        VoiceWaveHelper.playTtsSentence(greeting);
    }

    public void speakText(String text, SpeechPlayer.OnSpeakDoneListener listener) {
        onDone(listener);
        VoiceWaveHelper.playTtsSentence(text);
    }

    public void speakMultipleResults(Context context, String name, SpeechPlayer.OnSpeakDoneListener listener) {
        onDone(listener);
        VoiceWaveHelper.playRepeatWhereToGo(context, name);
    }

    /**
     * The name is spoken on its own as a TTS sentence, while speakMultipleResults hands it to
     * playRepeatWhereToGo instead.
     */
    public void speakSingleResult(Context context, String name, SpeechPlayer.OnSpeakDoneListener listener) {
        onDone(listener);
        VoiceWaveHelper.playTtsSentence(name);
    }

    public void speakNavigateTo(Context context, String name, SpeechPlayer.OnSpeakDoneListener listener) {
        onDone(listener);
        VoiceWaveHelper.playReadyToGo(context, name);
    }

    public void speakGoHome(Context context, SpeechPlayer.OnSpeakDoneListener listener) {
        onDone(listener);
        VoiceWaveHelper.playNaviToHome(context);
    }

    public void speakGoOffice(Context context, SpeechPlayer.OnSpeakDoneListener listener) {
        onDone(listener);
        VoiceWaveHelper.playNaviToOffice(context);
    }

    public void speakClose(Context context, SpeechPlayer.OnSpeakDoneListener listener) {
        onDone(listener);
        VoiceWaveHelper.playCloseVr(context);
    }

    /** With a destination only: extend it, replace it or add a waypoint. */
    public void speakDestOptions(Context context, SpeechPlayer.OnSpeakDoneListener listener) {
        onDone(listener);
        VoiceWaveHelper.playInsertOrReplaceDest(context);
    }

    /** With a full route: replace the destination. */
    public void speakRouteOptions(Context context, SpeechPlayer.OnSpeakDoneListener listener) {
        onDone(listener);
        VoiceWaveHelper.playReplaceGoal(context);
    }

    public void speakExtendDest(Context context, SpeechPlayer.OnSpeakDoneListener listener) {
        onDone(listener);
        VoiceWaveHelper.playExtend(context);
    }

    public void speakAddWaypoint(Context context, SpeechPlayer.OnSpeakDoneListener listener) {
        onDone(listener);
        VoiceWaveHelper.playInsert(context);
    }

    public void speakReplaceDest(Context context, SpeechPlayer.OnSpeakDoneListener listener) {
        onDone(listener);
        VoiceWaveHelper.playReplace(context);
    }

    public void stop() {
        HciVrPlayer.getInstance().stop();
    }

    /**
     * Releases the player on the singleton that the constructor created.
     */
    public void release() {
        HciVrPlayer.getInstance().release();
    }
}
