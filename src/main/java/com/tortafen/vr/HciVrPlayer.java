package com.tortafen.vr;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prilaren.utility.PlayStreamAudio;
import com.tortafen.n5.VRUtils;
import com.tortafen.n5.ui.vr.BaseVoiceActivity;
import com.tortafen.navi.jni.EngineApi;

/**
 * Plays the voice screens' prompts: the engine's TTS of the sentence and/or the wave of the wave
 * bin, in the same way as BaseVoiceActivity.play. When a prompt ends, the player callback gets its
 * play info and sentence.
 */
public class HciVrPlayer {

	private static final int MSG_PLAY_END = 18;

	private static HciVrPlayer mInstance;

	private Activity mActivity;
	private PlayStreamAudio mPlay;
	private IPlayerCallback mIPlayerCallback;
	private int mPlayInfo;
	private String mSentence;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_PLAY_END && mIPlayerCallback != null) {
				mIPlayerCallback.doCustomAction(false);
				mIPlayerCallback.onPlayFinish(mPlayInfo, mSentence);
			}
		}
	};

	public static synchronized HciVrPlayer getInstance() {
		if (mInstance == null) {
			mInstance = new HciVrPlayer();
		}
		return mInstance;
	}

	public void createPlayer(Activity activity) {
		release();
		mActivity = activity;
		mPlay = new PlayStreamAudio(activity, mHandler);
		mPlay.init();
	}

	public void setPlayerCallback(IPlayerCallback iPlayerCallback) {
		mIPlayerCallback = iPlayerCallback;
	}

	public void play(int playInfo, String sentence, String wave) {
		play(playInfo, sentence, wave, true, false);
	}

	public void play(int playInfo, String sentence, String wave, boolean bCheckTtsReplace) {
		play(playInfo, sentence, wave, bCheckTtsReplace, false);
	}

	/**
	 * With bCheckTtsReplace only one source plays: the wave when VRUtils.bWaveTTSEnabled, the TTS
	 * sentence otherwise. bBeep adds the beep after the prompt.
	 */
	public void play(int playInfo, String sentence, String wave, boolean bCheckTtsReplace, boolean bBeep) {
		if (mPlay == null) {
			return;
		}
		mPlayInfo = playInfo;
		mSentence = sentence;
		String ttsSentence = sentence;
		if (bCheckTtsReplace) {
			if (VRUtils.bWaveTTSEnabled) {
				ttsSentence = "";
			} else {
				wave = "";
			}
		}
		mPlay.stop(0);
		mPlay.clearItems();
		if (ttsSentence != null && !ttsSentence.isEmpty()) {
			short[] shortData = EngineApi.SND_GetTTSBuffer(VRUtils.replaceNumberOfSentenceInTtt(ttsSentence));
			if (shortData != null) {
				mPlay.addWaveBufferAudioItem(shortData, true);
			}
		}
		short[] shortData = BaseVoiceActivity.getShortDataFromWaveFilePath(mActivity, wave);
		if (shortData != null) {
			mPlay.addWaveBufferAudioItem(shortData, true);
		}
		if (mIPlayerCallback != null) {
			mIPlayerCallback.doCustomAction(true);
		}
		mPlay.play(bBeep);
	}

	public void stop() {
		if (mPlay != null) {
			mPlay.stop(0);
		}
	}

	public void release() {
		if (mPlay != null) {
			mPlay.release();
		}
		mPlay = null;
	}
}
