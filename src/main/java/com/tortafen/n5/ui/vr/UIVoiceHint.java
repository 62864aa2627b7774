/*
 * Shows and speaks one voice hint chosen by a type code, then decides where to go when playback
 * ends. getIntent packs the type, a name, an address, the current entry page id and a counting
 * flag into extras, and getBundle reads them back into fields. It also restores the entry page id
 * in VRUtils. On resume, initSdk sets up the SDK, asks VrHintStatus for the hint's text and sound,
 * shows the title and message, and plays it. onPlayTtsDone then checks the shared VRUtils counter:
 * at its maximum it resets and returns to the entry page, otherwise the type code picks the next
 * screen.
 */
package com.tortafen.n5.ui.vr;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.tortafen.R;
import com.tortafen.n5.VRUtils;
import com.tortafen.n5.VrDataDirectory;
import com.tortafen.n5.VrHintStatus;
import com.tortafen.utility.DebugHelper;

public class UIVoiceHint extends BaseVoiceControlActivity {

    private String mTargetName;
    private String mAddress;
    private boolean mIsAddCount;
    private int mTTSType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateRecogzineCount();
    }

    @Override
    public int getLayoutId() {
        return R.layout.vr_hint;
    }

    @Override
    public void initSdk() {
        // Once mVrSdk exists, later onResume calls skip setup and do not replay the hint.
        if (mVrSdk == null) {
            VrDataDirectory.pathDataPath(this);
            // An existing handler is reused; one is created only when none is set.
            if (mVrHandler == null)
                mVrHandler = new BaseVoiceActivity.VrSDKHandler();

            initVrSdk(mVrHandler);
            // Recognizer and player are created in that order; if either returns nonzero, the hint
            // is neither shown nor played and only a log line is written.
            if (mVrSdk.createRecognizer() != 0) {
                Log.v("VRUtils","Create recognizer fail.");
            } else if (mVrSdk.createPlay() != 0) {
                Log.v("VRUtils","Create TTS fail.");
            } else {

                // The title, message, spoken sentence and wave file all come from this one result.
                VoiceHintResult result = VrHintStatus.handleTTSAction(this, mTTSType, mTargetName, mAddress);

                mTextHintTitle.setText(result.getDisplayTitle());
                mTextHintMessage.setText(result.getDisplayMessage());

                playHint(result);
            }
        }

    }

    @Override
    public int getRecordingStringRes() {
        return -1;
    }

    @Override
    public int getPlayingStringRes() {
        return -1;
    }

    @Override
    public void setListener() {

    }

    @Override
    public void getBundle(Bundle bundle) {
        if (bundle != null) {
            // Keys match those written by getIntent; missing strings fall back to "", a missing
            // type to 0 and the flag to false.
            mTTSType = bundle.getInt("BUNDLE_TTS_TYPE");
            mAddress = bundle.getString("BUNDLE_ADDRESS", "");
            mTargetName = bundle.getString("BUNDLE_NAME", "");
            mIsAddCount = bundle.getBoolean("BUNDLE_ADD_RECOGZINE_FAIL_COUNT", false);
            // Restores the entry page id into shared VRUtils state so later navigation can return
            // to that page.
            VRUtils.EntryPage.setId(bundle.getInt("BUNDLE_VOICE_ENTRY_PAGE"));
        }
    }
    /**
     * Counts in the shared VRUtils counter only when the launch asked for it; onPlayTtsDone later
     * compares that counter against its maximum.
     */
    public void updateRecogzineCount() {
        if (mIsAddCount) {
            VRUtils.Counter.addCount();
        }
    }

    /**
     * The entry page id is copied from VRUtils at call time, carrying the current value into the
     * new screen.
     */
    public static Intent getIntent(Activity activity, int ttsType, String name, String addr, boolean bAdd) {
        Intent intent = new Intent(activity, UIVoiceHint.class);
        intent.putExtra("BUNDLE_TTS_TYPE", ttsType);
        intent.putExtra("BUNDLE_ADDRESS", addr);
        intent.putExtra("BUNDLE_NAME", name);
        intent.putExtra("BUNDLE_VOICE_ENTRY_PAGE", VRUtils.EntryPage.getId());
        intent.putExtra("BUNDLE_ADD_RECOGZINE_FAIL_COUNT", bAdd);

        return intent;
    }

    @Override
    public void onResume() {
        super.onResume();
        initSdk();
    }

    @Override
    public void onPlayTtsDone(Message msg) {
        // The counter check comes first, so reaching the maximum overrides every type-specific
        // route.
        if(VRUtils.Counter.isMax()) {
            VRUtils.Counter.resetCount();
            backToEntryPage();
        } else {
            if (mTTSType == 5) {
                VRUtils.Counter.resetCount();
                // Only type 5 also sets this VRUtils flag before returning to the voice main page.
                VRUtils.bPlayWaveEnterAgain = true;
                this.backToVoiceMainActivity(this);
            } else if (mTTSType == 6 ||
                    mTTSType == 4 ||
                    mTTSType == 3 ||
                    mTTSType == 0 ||
                    mTTSType == 7 ||
                    mTTSType == 8 ||
                    mTTSType == 11) {
                // These hint types return to the voice main page
                VRUtils.Counter.resetCount();
                this.backToVoiceMainActivity(this);
            } else {
                // Any other type, for example 1, opens the voice main page at the saved entry page
                // id, and the counter is kept rather than reset.
                Intent intent = UiVoiceMain.getIntentWithCurrentPage(this, VRUtils.EntryPage.getId());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRecognitionEnd(Message msg) {

    }

    /**
     * Any exception while playing is logged and treated as finished playback, so onPlayTtsDone
     * still navigates, with a null message.
     */
    void playHint(VoiceHintResult result) {
        try {
            DebugHelper.debugLog("VRUtils", getClass().getSimpleName() + ":Play TTS");

            String speakSentence = result.getSpeakSentance();
            String waveFile = result.getWaveFile();

            play(false, speakSentence, waveFile);
        } catch (Exception npe) {
            Log.e("VRUtils", "Play TTS fail.", npe);
            onPlayTtsDone(null);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The text is saved before setContentView replaces the views, then restored after
        // findViews rebinds the fields, and setActiveGroup reapplies mCurrentSwitchGroup.
        CharSequence hintTitle = mTextHintTitle.getText();
        CharSequence hintMessage = mTextHintMessage.getText();
        setContentView(R.layout.vr_hint);
        findViews();
        mTextHintTitle.setText(hintTitle);
        mTextHintMessage.setText(hintMessage);
        setActiveGroup(mCurrentSwitchGroup);
    }
}
