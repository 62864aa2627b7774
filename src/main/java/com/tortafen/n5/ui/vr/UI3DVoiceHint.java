/*
 * Shows and speaks a voice hint, then routes the user onward when playback finishes. getBundle
 * reads the hint type, target name, address, fail-count flag and entry page from the extras that
 * getIntent puts in. onCreate bumps the shared fail counter when that flag is set. On each resume,
 * initSdk builds the HciCloudAsrSdk, creates a recognizer and TTS, asks VrHintStatus for the text
 * to show and speak, and plays it. onPlayTtsDone then picks the next screen from the counter and
 * mTTSType.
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

public class UI3DVoiceHint extends BaseVoiceControl3DActivity {

	private String mTargetName;
	private String mAddress;
	private int mTTSType;
	/**
	 * The add recogzine fail count.
	 */
	private boolean mIsAddCount;
	/**
	 * Kept so onConfigurationChanged can refill the title and message after re-inflating the
	 * layout; it is null until initSdk gets this far.
	 */
	private VoiceHintResult mVoiceHintResult;

	@Override
	public void onPlayTtsDone(Message msg) {
		// Checked first: once the counter is at its maximum, the hint type is ignored and the user
		// goes back to the entry page.
		if (VRUtils.Counter.isMax()) {

			/*
			 * Fail Count Number is too much. We should reset counter.
			 * Then, back to entry page.
			 */
			VRUtils.Counter.resetCount();
			backToEntryPage();

		} else if (mTTSType == 5) {

			VRUtils.Counter.resetCount();
			VRUtils.bPlayWaveEnterAgain = true;
			backToVoiceMainActivity(this);

		} else if (mTTSType == 6
				|| mTTSType == 4
				|| mTTSType == 3
				|| mTTSType == 0
				|| mTTSType == 7
				|| mTTSType == 8
				|| mTTSType == 11) {

			VRUtils.Counter.resetCount();
			backToVoiceMainActivity(this);

		} else {
			// Any other type, for example 1 or 2, starts the intent Ui3DVoiceMain builds for the
			// stored entry page, without resetting the counter.
			Intent intent = Ui3DVoiceMain.getIntentWithCurrentPage(this,
					VRUtils.EntryPage.getId());
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		updateRecogzineCount();
	}

	@Override
	public void onRecognitionEnd(Message msg) {
	}

	@Override
	public int getLayoutId() {
		return R.layout.vr_hint;
	}

	@Override
	public void setListener() {
	}

	@Override
	public void getBundle(Bundle bundle) {
		if (bundle != null) {
			this.mTTSType = bundle.getInt("BUNDLE_TTS_TYPE");
			this.mAddress = bundle.getString("BUNDLE_ADDRESS", "");
			this.mTargetName = bundle.getString("BUNDLE_NAME", "");
			this.mIsAddCount = bundle.getBoolean(
					"BUNDLE_ADD_RECOGZINE_FAIL_COUNT", false);
			VRUtils.EntryPage.setId(bundle.getInt("BUNDLE_VOICE_ENTRY_PAGE"));
		}
	}

	public static Intent getIntent(Activity act, int ttsIndex,
			String targetName, String address, boolean isAddRecogzineFailCount) {
		Intent intent = new Intent(act, UI3DVoiceHint.class);
		intent.putExtra("BUNDLE_TTS_TYPE", ttsIndex);
		intent.putExtra("BUNDLE_ADDRESS", address);
		intent.putExtra("BUNDLE_NAME", targetName);
		// Carries the current entry page forward so getBundle in the new instance can restore
		// VRUtils.EntryPage.
		intent.putExtra("BUNDLE_VOICE_ENTRY_PAGE", VRUtils.EntryPage.getId());
		intent.putExtra("BUNDLE_ADD_RECOGZINE_FAIL_COUNT",
				isAddRecogzineFailCount);
		return intent;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.vr_hint);
		findViews();
		setActiveGroup(mCurrentSwitchGroup);
		if (mVoiceHintResult != null) {
			mTextHintTitle.setText(mVoiceHintResult.getDisplayTitle());
			mTextHintMessage.setText(mVoiceHintResult.getDisplayMessage());
		}
	}

	@Override
	public int getPlayingStringRes() {
		return -1;
	}

	@Override
	public int getRecordingStringRes() {
		return -1;
	}

	public void updateRecogzineCount() {
		if (mIsAddCount) {
			VRUtils.Counter.addCount();
		}
	}

	void playHint(VoiceHintResult voiceHintResult) {
		boolean isPlayToneWave = false;
		try {
			DebugHelper.debugLog("VRUtils", this.getClass().getSimpleName()
					+ ":Play TTS");
			String speakSentence = voiceHintResult.getSpeakSentance();
			String audioSrc = voiceHintResult.getWaveFile();
			play(isPlayToneWave, speakSentence, audioSrc);
		} catch (Exception npe) {
			Log.e("VRUtils", "Play TTS fail.", npe);
			// A failed play is treated as finished, so the user is still routed on instead of
			// being left on the hint screen.
			onPlayTtsDone(null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		initSdk();
	}

	@Override
	public void initSdk() {
		// Runs only while no engine exists; onPause nulls it, so each resume rebuilds the SDK and
		// replays the hint.
		if (mHciCloudAsrSdk == null) {
			VrDataDirectory.pathDataPath(this);
			if (mVrHandler == null) {
				mVrHandler = new VrSDKHandler();
			}
			initHiCloudSdk(mVrHandler);
			int errCode = mHciCloudAsrSdk
					.createAsrRecognizer("asr.local.grammar.chinese.v4");
			// A nonzero code from either create call stops here, before any text is shown or
			// played.
			if (errCode != 0) {
				Log.v("VRUtils", "Create recognizer fail.");
				return;
			}
			errCode = mHciCloudAsrSdk.createPlay();
			if (errCode != 0) {
				Log.v("VRUtils", "Create TTS fail.");
				return;
			}

			VoiceHintResult voiceHintResult = VrHintStatus.handleTTSAction(
					this, mTTSType, mTargetName, mAddress);
			mVoiceHintResult = voiceHintResult;
			mTextHintTitle.setText(voiceHintResult.getDisplayTitle());
			mTextHintMessage.setText(voiceHintResult.getDisplayMessage());
			// Start TTS to speak.
			playHint(voiceHintResult);
		}
	}
}
