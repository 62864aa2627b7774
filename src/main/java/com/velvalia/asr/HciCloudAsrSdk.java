/*
 * Drives speech recognition and audio playback for the voice layer. A capability key builds an
 * AsrHelper and an ASRRecorder, and the recorder's events arrive in the inner AsrResultProcess.
 * That listener turns results, errors, state changes and volume levels into Handler messages.
 * Start and result messages go to the UI handler given to the two-argument createAsrRecognizer, or
 * to the voice handler when there is none. A startRecog overload must follow createAsrRecognizer,
 * since both dereference the recorder and helper and set mCapkey, which decides how later results
 * are parsed. Playback calls delegate to a PlayStreamAudio that exists only between createPlay and
 * ReleasePlay.
 */
package com.velvalia.asr;

import android.content.Context;
import android.os.Handler;

import com.prilaren.engine.Vsr;
import com.prilaren.utility.PlayStreamAudio;
import com.tortafen.utility.DebugHelper;
import com.velvalia.hcicloudsdk.android.asr.recorder.ASRRecorder;
import com.velvalia.hcicloudsdk.common.asr.AsrConfig;
import com.velvalia.hcicloudsdk.common.asr.AsrGrammarId;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudsdk.recorder.ASRCommonRecorder;
import com.velvalia.hcicloudsdk.recorder.ASRRecorderListener;

public class HciCloudAsrSdk extends BaseVoiceSdk {
	private static final String TAG = "HciCloudAsrSdk";
	private Context mContext;
	private Handler mVrHandler;
	private Handler mUiVoiceMainHandler;
	private AsrHelper mAsrHelper;
	private ASRRecorder mAsrRecorder; // 进行录音与识别工作类
	private String grammar = null;
	private PlayStreamAudio mPlay = null;

	public final static String cloudCapKey = "asr.cloud.dialog";
	public final static String localCapKey = "asr.local.grammar.chinese.v4";
	public static final String shortDelayTime = "700"; // 短时0.7
	public static final String longDelayTime = "1000"; // 长时停顿1秒
	public static final int hitScore = 0; // 命中score
	public String mCapkey;
	private int mVSR = 0;

	public HciCloudAsrSdk(Context context, Handler voiceHandler) {
		mContext = context;
		mVrHandler = voiceHandler;
	}

	/**
	 * Stores the UI handler before building the recognizer; while it is non-null, later start and
	 * success messages go to it instead of the voice handler.
	 */
	public int createAsrRecognizer(Handler uiVoiceMainHandler, String cap) {
		mUiVoiceMainHandler = uiVoiceMainHandler;

		return createAsrRecognizer(cap);

	}

	/**
	 * Maps the init outcome to the int codes that createAsrRecognizer returns: SUCCESS gives 0 and
	 * FAIL gives -1.
	 */
	public enum AsrRecorderInitResult {
		SUCCESS(0), FAIL(-1);

		AsrRecorderInitResult(int value) {
			resultValue = value;
		}

		int resultValue;
	}

	/**
	 * Builds a fresh helper and recorder for capkey and registers a new AsrResultProcess as the
	 * listener; the init string comes from the helper's init parameters for the same key.
	 */
	public int createAsrRecognizer(String capkey) {
		mAsrHelper = new AsrHelper(mContext, capkey);

		mAsrRecorder = new ASRRecorder();

		// 初始化录音机
		mAsrRecorder.init(
				mAsrHelper.getAsrInitParam(mContext, capkey).getStringConfig(),
				new AsrResultProcess());

		if (mAsrRecorder == null) {
			return AsrRecorderInitResult.FAIL.resultValue;
		} else {
			return AsrRecorderInitResult.SUCCESS.resultValue;
		}
	}

	/*------------------ Begin Local ASR Command or Ccloud Dialog API ----------------*/
	@Override
	public void stopRecog() {
		// Both objects must exist; cancel runs before the two releases so recognition stops before
		// the helper and the recorder free their resources.
		if (mAsrRecorder != null && mAsrHelper != null) {
			mAsrRecorder.cancel();
			mAsrHelper.release();
			mAsrRecorder.release();
			DebugHelper.debugLog(TAG, "Release");
		}
	}

	public class AsrResultProcess implements ASRRecorderListener {

		public AsrResultProcess() {
		}

		@Override
		public void onRecorderEventError(ASRCommonRecorder.RecorderEvent arg0, int errorMsg) {
			// 200、201 以外的错误码才通知
			if (errorMsg != 201 && errorMsg != 200) {
				// Error reports carry what=34 with arg1=7 when a UI handler is set, or what=7 on
				// the voice handler otherwise.
				if (mUiVoiceMainHandler != null) {
					mUiVoiceMainHandler.sendMessage(mVrHandler
							.obtainMessage(34, 7, 0));
				} else {
					mVrHandler.sendMessage(mVrHandler.obtainMessage(7, 0));
				}
			}
		}

		@Override
		public void onRecorderEventRecogFinsh(ASRCommonRecorder.RecorderEvent recorderEvent,
				AsrRecogResult result) {
			Recogfinish(recorderEvent, result);
		}

		@Override
		public void onRecorderEventStateChange(ASRCommonRecorder.RecorderEvent arg0) {
			if (arg0 == ASRCommonRecorder.RecorderEvent.RECORDER_EVENT_BEGIN_RECORD) {
				DebugHelper.debugLog(TAG, "RECORDER_EVENT_BEGIN_RECORD");
			} else if (arg0 == ASRCommonRecorder.RecorderEvent.RECORDER_EVENT_BEGIN_RECOGNIZE) {
				DebugHelper.debugLog(TAG, "RECORDER_EVENT_BEGIN_RECOGNIZE");
				sendRecognizeMessage();
			} else if (arg0 == ASRCommonRecorder.RecorderEvent.RECORDER_EVENT_NO_VOICE_INPUT) {
				DebugHelper.debugLog(TAG, "RECORDER_EVENT_NO_VOICE_INPUT");
				sendErrorMessage();
			}
		}

		@Override
		public void onRecorderRecording(byte[] volumedata, int volume) {
			// Only the volume level is forwarded; the raw bytes in volumedata are not passed on.
			sendRecordMessage(volume);
		}

		@Override
		public void onRecorderEventRecogProcess(ASRCommonRecorder.RecorderEvent recorderEvent,
				AsrRecogResult result) {
			// Intermediate results take the same path as final ones, so each one also produces a
			// success or error message.
			Recogfinish(recorderEvent, result);
		}

		public void Recogfinish(ASRCommonRecorder.RecorderEvent recorderEvent,
				AsrRecogResult result) {
			// A null result or an empty item list becomes an error message; otherwise only the
			// first item's text and score are used.
			if (result == null || result.getRecogItemList().size() <= 0) {
				DebugHelper.debugLog(TAG, "RECORDER_EVENT_RECOGNIZE_COMPLETE: Null");				
				sendErrorMessage();
				return;
			} else if (result.getRecogItemList().size() > 0) {
				String sResult = result.getRecogItemList().get(0)
						.getRecogResult();
				int mScore = result.getRecogItemList().get(0).getScore();
				DebugHelper.debugLog(TAG, "RECORDER_EVENT_RECOGNIZE_COMPLETE:" + sResult);

				if (mUiVoiceMainHandler != null) {
					sendSuccessMessage(mUiVoiceMainHandler,
							getAsrResult(sResult, mScore));
				} else {
					sendSuccessMessage(mVrHandler,
							getAsrResult(sResult, mScore));
				}
			}
		}

		/**
		 * In local mode, a score equal to hitScore (0) or a converted result with a null or empty
		 * mode yields null, which sendSuccessMessage turns into an error; for example score 0
		 * gives an error, while score 35 is converted with the command id that AsrHelper looks up
		 * for the text. In cloud mode the raw text is always wrapped. mCapkey must already have
		 * been set by startRecog, or equals throws.
		 */
		public AsrResult getAsrResult(String sResult, int mScore) {
			AsrResult mAsrResult;
			if (mCapkey.equals(localCapKey)) {
				if (mScore == hitScore) {
					mAsrResult = null;
				} else {
					mAsrResult = AsrResult.convertLocalResult(sResult,
							AsrHelper.getCommandId(sResult));

					if ((mAsrResult.getMode() == null)
							|| (mAsrResult.getMode().equals(""))) {
						mAsrResult = null;
					}
				}
			} else {
				mAsrResult = new AsrResult(sResult);
			}

			return mAsrResult;
		}

		/**
		 * Success goes out as what=34 and arg1=1, with the AsrResult as obj.
		 */
		public void sendSuccessMessage(Handler mHandler, AsrResult mAsrResult) {
			if (mAsrResult == null) {
				sendErrorMessage();
				return;
			}

			mHandler.sendMessage(mHandler
					.obtainMessage(34, 1, 0, mAsrResult));
		}

		/**
		 * The volume travels as arg1 of what=35, with 10 in arg2.
		 */
		public void sendRecordMessage(int volume) {
			mVrHandler.sendMessage(mVrHandler.obtainMessage(35, volume, 10));
		}

		public void sendRecognizeMessage() {
			mVrHandler.sendMessage(mVrHandler.obtainMessage(36, 0, 0));
		}

		/**
		 * Errors always go to the voice handler as what=3, even when a UI handler is set.
		 */
		public void sendErrorMessage() {
			mVrHandler.sendMessage(mVrHandler.obtainMessage(3, 0));
		}
	}

	public void startRecog(String strCmd) {
		// Only recorder state 1 allows a start; any other state sends what=-2000 to the voice
		// handler and returns without starting.
		if (mAsrRecorder.getRecorderState() != 1) {
			DebugHelper.debugLog(TAG, "\u7121\u6cd5\u9304\u97f3");
			mVrHandler.sendMessage(mVrHandler.obtainMessage(-2000, 0, 0));
			return;
		} else {
			// Local command mode: strCmd is loaded as a wordlist grammar, and the id written into
			// grammarId is passed back through the config as grammarType=id before the recorder
			// starts.
			AsrConfig config = mAsrHelper.getAsrConfig(mContext, localCapKey);
			AsrGrammarId grammarId = new AsrGrammarId();
			mAsrRecorder.loadGrammar("grammarType=wordlist", strCmd, grammarId);
			config.addParam("grammarType", "id");
			config.addParam("grammarId", grammarId.getGrammarId() + "");

			mAsrRecorder.start(config.getStringConfig(), strCmd);

			if (mUiVoiceMainHandler != null) {
				mUiVoiceMainHandler.sendMessage(mUiVoiceMainHandler
						.obtainMessage(33, 0, 0));
			} else {
				mVrHandler.sendMessage(mVrHandler.obtainMessage(33, 0, 0));
			}

			// Set after start, so getAsrResult parses results with the local scoring rules.
			mCapkey = localCapKey;
		}
	}

	public void startRecog(String segDelaytime, String tailDelaytime) {
		if (mAsrRecorder.getRecorderState() != 1) {
			DebugHelper.debugLog(TAG, "\u7121\u6cd5\u9304\u97f3");
			mVrHandler.sendMessage(mVrHandler.obtainMessage(-2000, 0, 0));
			return;
		} else {
			// Cloud dialog mode: realtime is set to yes, and vadTail takes tailDelaytime, such as
			// shortDelayTime "700" or longDelayTime "1000".
			AsrConfig config = mAsrHelper.getAsrConfig(mContext, cloudCapKey);
			config.addParam("realtime", "yes");
			config.addParam("vadTail", tailDelaytime);
			mAsrRecorder.start(config.getStringConfig(), grammar);

			if (mUiVoiceMainHandler != null) {
				mUiVoiceMainHandler.sendMessage(mUiVoiceMainHandler
						.obtainMessage(33, 0, 0));
			} else {
				mVrHandler.sendMessage(mVrHandler.obtainMessage(33, 0, 0));
			}

			mCapkey = cloudCapKey;
		}
	}

	public int createPlay() {
		int nRet;

		nRet = 0;
		// Each call builds and initializes a new player tied to the voice handler; the play, add,
		// speed and clear methods below dereference mPlay directly, so they need createPlay first
		// and fail after ReleasePlay.
		mPlay = new PlayStreamAudio(mContext, mVrHandler);

		if (mPlay == null) {
			nRet = -1;
		} else {
			mPlay.init();
		}

		return nRet;
	}

	public void StartPlay() {
		mPlay.play();
	}

	@Override
	public void StartPlay(boolean bBeep) {
		mPlay.play(bBeep);
	}

	public void AddTTSToPlay(String strTTS, int nType) {
		mPlay.addTTSAudioItem(strTTS, nType);
	}

	public void AddWaveFileToPlay(String strWaveFile) {
		mPlay.addWaveFileAudioItem(strWaveFile);
	}

	@Override
	public void AddWaveBufferToPlay(short waveBuffer[]) {
		// Every buffer is flagged as 16 kHz samples; other rates are not converted here.
		boolean is16k = true; // 16K Samplerate

		mPlay.addWaveBufferAudioItem(waveBuffer, is16k);
	}

	public void SetSpeedOfTTS(int nTTSIndex, int nSpeed) {
		mPlay.setSpeedofTTS(nTTSIndex, nSpeed);
	}

	@Override
	public void ClearPlay() {
		mPlay.clearItems();
	}

	@Override
	public void stopPlay() {
		// Clearing after stopping keeps queued items from playing on the next StartPlay.
		mPlay.stop(0);
		mPlay.clearItems();
	}

	@Override
	public void ReleasePlay() {
		if (mPlay != null) {
			mPlay.release();
		}

		// Nulled so that playback needs a new createPlay before it can run again.
		mPlay = null;
	}

	@Override
	public int addCommand(String strCmd, boolean bIsName, int nCmdID,
			int nCmdAttribute) {
		int nResult;

		// While mVSR is 0 the call returns -1 without reaching Vsr; otherwise the command, its id
		// and its attribute are passed to Vsr.AddCommandEx.
		if (mVSR == 0) {
			nResult = -1;
		} else {
			nResult = Vsr.AddCommandEx(mVSR, strCmd, bIsName, nCmdID,
					nCmdAttribute);
		}

		return nResult;
	}

	/*------------------ Finish Local ASR Command or Ccloud Dialog API ----------------*/
}
