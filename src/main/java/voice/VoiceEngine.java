package voice;

/**
 * What the voice guide reports: each stage of its prompts as that prompt ends.
 */
public class VoiceEngine {
    public interface StageListener {
        void onStage(int stage, String text);
    }
}
