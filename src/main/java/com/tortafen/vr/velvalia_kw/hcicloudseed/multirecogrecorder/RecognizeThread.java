/*
 * Runs one speech-recognition pass on a worker thread. init opens an HciCloudAsr session from a
 * config string. run then reads PCM chunks from the recorder interface, optionally amplifies them,
 * and feeds them to hciAsrRecog until the engine, the recorder or a stop/cancel request ends the
 * loop. The final result goes into a MultiAsrRecogResult and is reported to
 * RecorderAndRecogController. setRecorderMinBufferSize and init must be called before run, and
 * stop/cancel only change a volatile flag that the loop checks after each read.
 */
package com.tortafen.vr.velvalia_kw.hcicloudseed.multirecogrecorder;

import android.util.Log;

import com.tortafen.vr.velvalia_kw.AsrResultAgent;
import com.tortafen.vr.velvalia_kw.KwAsrRecorder;
import com.tortafen.vr.velvalia_kw.Utility;
import com.velvalia.hcicloudsdk.api.asr.HciCloudAsr;
import com.velvalia.hcicloudsdk.common.Session;
import com.velvalia.hcicloudsdk.common.asr.AsrConfig;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudsdk.common.utils.CloudLog;

/**
 * 辨識並且取得結果的 Thread
 * 
 */
final class RecognizeThread implements Runnable {

	/**
	 * init appends the recognition type, so after init with type 1 the tag reads "RecognizeThread
	 * 1".
	 */
	private String TAG = "RecognizeThread ";
	/**
	 * Values of mRuntimeFlag: stop() and cancel() set them from outside, and the reading loop acts
	 * on them after each chunk.
	 */
	private final int RUNTIME_FLAG_RECOGNIZING = 0;
	private final int RUNTIME_FLAG_STOP = 1;
	private final int RUNTIME_FLAG_CANCEL = 2;
	/** 運作模式 */
	private volatile int mRuntimeFlag = RUNTIME_FLAG_RECOGNIZING;

	/** Session 物件 */
	private Session mSession;
	/** 辨識的參數 */
	private String mRecogConfig;
	/** 辨識的文法 */
	private String mRecogGrammar;
	/** 錄音 Buffer */
	private byte[] mAudioBuff;

	private RecorderAndRecogController mRecorderAndRecogController;
	private AudioRecorderInterface mAudioRecorderInterface;
	protected int mRecogType; // 辨識後的結果類型
	/**
	 * Size in bytes of the read buffer, allocated when a recognition pass starts.
	 */
	protected int recorderMinBufferSize;
	protected int mMultiRecogIndex; // 哪一個辨識的 Thread
	protected boolean isNotifyRecorder = false;
	/**
	 * When false, gain returns the chunk untouched.
	 */
	private boolean bIsGain = false;

	/**
	 * Notification of the recorder state stays on until cancel() clears it.
	 */
	public RecognizeThread(RecorderAndRecogController recorderRecogController,
			AudioRecorderInterface recorder, int recogType) {
		Log.i(TAG, "RecognizeThread");
		this.mRecorderAndRecogController = recorderRecogController;
		mAudioRecorderInterface = recorder;
		mRecogType = recogType;
		isNotifyRecorder = true;
		mMultiRecogIndex = 0;
	}

	public void switchGain(boolean bIsOn) {
		bIsGain = bIsOn;
	}

	/**
	 * 設置辨識時使用的 Session、參數、文法
	 * 
	 * @param recogConfig
	 *            辨識參數
	 * @param grammar
	 *            辨識文法
	 * @return 成功返回0，其他值表示失敗
	 */
	public int init(String recogConfig, String grammar) {

		Log.i(TAG, "init");
		CloudLog.i(TAG, "init(): start");

		CloudLog.v(TAG, "init(): recogConfig: " + recogConfig);
		mRecogConfig = recogConfig;
		mRecogGrammar = grammar;

		mSession = new Session();

		// Fills mSession. The returned code is passed back unchanged, and 0 means the session
		// started.
		int errorCode = HciCloudAsr.hciAsrSessionStart(mRecogConfig, mSession);
		TAG += mRecogType;

		showLog("[hciAsrSessionStart]" + errorCode);
		showLog("[mSession]" + mSession.getSessionId());

		CloudLog.i(TAG, "init(): stop");
		return errorCode;

	}

	public void stop() {
		Log.i(TAG, "stop");
		CloudLog.d(TAG, "stop(): enter");

		// Only sets the flag; the loop sends the final result after its next read returns.
		mRuntimeFlag = RUNTIME_FLAG_STOP;

		CloudLog.d(TAG, "stop(): leave");
	}

	public void cancel() {
		Log.i(TAG, "cancel");
		CloudLog.d(TAG, "cancel(): enter");

		// Cleared before the flag changes, so the cancelled pass does not report a recorder state.
		isNotifyRecorder = false;
		mRuntimeFlag = RUNTIME_FLAG_CANCEL;

		CloudLog.d(TAG, "cancel(): leave");
	}

	@Override
	public void run() {

		// run does nothing unless init has stored a config.
		if (mRecogConfig == null) {
			return;
		}

		if (isRealtime()) {
			recogWithRealtimeMode();
		} else {
			recogWithRealtimeMode();
		}

		// Runs after every exit path of the loop, so the session opened in init is closed once per
		// pass.
		HciCloudAsr.hciAsrSessionStop(mSession);
	}

	private boolean isRealtime() {
		AsrConfig asrConfig = new AsrConfig();
		asrConfig.parseStringConfig(mRecogConfig);

		// Only the values "yes" and "rt" count as realtime; an absent parameter gives false.
		String config = asrConfig.getParam("realtime");
		if ("yes".equals(config)
				|| "rt".equals(config)) {
			return true;
		}
		return false;
	}

	private void showLog(String msg) {
		Log.d("mylog", msg);
	}

	// 放大 PCM 音量
	private byte[] gain(
		byte[] pcm, int iRecSamples, int iGainTime) {
		if (!bIsGain) {
			return pcm;
		}
		// Treats each byte pair as a little-endian signed 16-bit sample and multiplies it; the
		// sign of the high byte carries into the sample. For example, bytes 0x10,0x00 (16) with
		// factor 60 give 960, written back as 0xC0,0x03.
		iGainTime = iGainTime <= 1 ? 1 : iGainTime; // 避免取出的值小於 1 時計算有誤
		// 0x7FFF = 32767, 0x8000 = 32768
		for (int i = 0; i < iRecSamples; i += 2) {
			// 低位元組不帶正負號，高位元組帶正負號
			float fTemp = (float) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8)) * iGainTime;
			// Results past the 16-bit range are clamped. 600 × 60 = 36000 becomes 32767
			// (0xFF,0x7F).
			if (fTemp >= 32767) {
				pcm[i] = (byte) 0xFF;
				pcm[i + 1] = 0x7F;
			} else if (fTemp <= -32768) {
				pcm[i] = 0x00;
				pcm[i + 1] = (byte) 0x80;
			} else {
				int iTmp = (int) (fTemp + 0.5f);
				pcm[i] = (byte) (iTmp & 0xFF);
				pcm[i + 1] = (byte) ((iTmp >> 8) & 0xFF);
			}
		}
		return pcm;
	}

	private double calculateVolume(byte[] buffer) {
		double v = 0.0;
		for (int i = 0; i < buffer.length; i += 2) {
			// Reads unsigned little-endian pairs and folds values at or above 0x8000 to 0xFFFF
			// minus the value. The sum is divided by the byte count, not the sample count, so
			// steady samples of 100 give v = 50, then 26, then about 14.1 dB.
			int tmp = (buffer[i] & 0xFF) + ((buffer[i + 1] & 0xFF) << 8);
			if (tmp >= 0x8000) {
				tmp = 0xffff - tmp;
			}
			v = v + Math.abs(tmp);
		}
		// 对累加后的结果求均值。
		v = v / buffer.length;
		v = 1.0f + v / 2.0f;
		return 10 * Math.log10(v);
	}

	private void recogWithRealtimeMode() {
		byte[] newBuffer;
		AsrRecogResult result = new AsrRecogResult();

		// Reallocated for each pass and reused for every read; each chunk is copied out before
		// use.
		mAudioBuff = new byte[recorderMinBufferSize];
		int currentDeviceID;
		currentDeviceID = KwAsrRecorder.getIdentify();
		int recgCount = 1;

		// The factor drops by one for each chunk sent while recognizing, down to a floor of 1, so
		// the 60th and later chunks pass through unscaled.
		int iGainTime = 60;

		// Clears the shared result store that stopAndGetResultbyKingway reads at the end of the
		// pass.
		AsrResultAgent.clearAsrRecogResult();
		long startTime = System.currentTimeMillis();// 記時用

		while (true) {
			// Type 1 reads the first stream and type 0 the second. Any other type leaves len at
			// -1, so the pass ends at once as a stop.
			int len = -1;
			if (mRecogType == 1) {
				len =  mAudioRecorderInterface.read(mAudioBuff, 0,
						mAudioBuff.length);
			} else if (mRecogType == 0) {
				len = mAudioRecorderInterface.readSecond(mAudioBuff, 0,
						mAudioBuff.length);
			}
			// len為-1表示錄音已經停止
			if (len == -1) {
				mRuntimeFlag = RUNTIME_FLAG_STOP;
				stopAndGetResult(startTime);
				break;
			}

			// 沒有資料或錄音失敗，進入下一次迴圈等待
			if (len == 0) {
				// An empty read while stopping falls through, so the stop branch below still
				// collects the result with an empty last chunk.
				if (mRuntimeFlag == RUNTIME_FLAG_CANCEL) {
					stopRecorder();
					break;
				} else if (mRuntimeFlag == RUNTIME_FLAG_RECOGNIZING) {
					continue;
				}
			}

			// 複製音訊資料
			byte[] data = new byte[len];
			// gain changes its array in place, so data holds the amplified samples when it is
			// later passed to KwAsrRecorder.
			System.arraycopy(mAudioBuff, 0, data, 0, len);

			// 錄音中
			if (mRuntimeFlag == RUNTIME_FLAG_RECOGNIZING) {

				newBuffer = gain(data, len, iGainTime);
				iGainTime = iGainTime <= 1 ? 1 : iGainTime - 1;

				int errorCode = HciCloudAsr.hciAsrRecog(mSession, newBuffer,
						mRecogConfig, mRecogGrammar, result);

				// 211 keeps the loop reading; 214 ends the pass with a final result. Any other
				// code ends it, and only type 1 reports that as an engine error.
				if (errorCode == 211) {
					// 繼續送入下一段錄音
					if (KwAsrRecorder.isUsingKwCloudAsrRecorder(mRecogType))
						KwAsrRecorder.KwAsrRecog(data, currentDeviceID,
								recgCount++);
					continue;
				} else if (errorCode == 214) {
					mRuntimeFlag = RUNTIME_FLAG_STOP;

					if (KwAsrRecorder.isUsingKwCloudAsrRecorder(mRecogType)) {
						// A null-audio call asks the session for its result, as in
						// stopAndGetResult. Here that result is discarded, and the outcome comes
						// from KwAsrRecorder and AsrResultAgent.
						HciCloudAsr.hciAsrRecog(mSession, null, mRecogConfig,
								mRecogGrammar, result);
						stopAndGetResultbyKingway(startTime, data,
								currentDeviceID, recgCount);
					} else {
						stopAndGetResult(startTime);
					}

				} else {
					if (mRecogType == 1) {
						showLog("[rt ASRRecorder.RECOG_RESULT_TYPE_LOCAL]"
								+ errorCode);
						mRecorderAndRecogController.notifyRecorderError(
								ASRCommonRecorder.RecorderEvent.RECORDER_EVENT_ENGINE_ERROR,
								errorCode);
						stopRecorder();
					}

				}

				break;
			}

			// 停錄
			else if (mRuntimeFlag == RUNTIME_FLAG_STOP) {

				if (KwAsrRecorder.isUsingKwCloudAsrRecorder(mRecogType)) {
					AsrRecogResult recogResult = new AsrRecogResult();
					HciCloudAsr
							.hciAsrRecog(mSession, null, mRecogConfig,
									mRecogGrammar, recogResult);
					stopAndGetResultbyKingway(startTime, data,
							currentDeviceID, recgCount);
				} else {
					stopAndGetResult(startTime);
				}

				break;
			}

			// 取消
			else if (mRuntimeFlag == RUNTIME_FLAG_CANCEL) {
				stopRecorder();// 停止錄音

				// Skipped when cancel() cleared the flag, which is the normal way to reach this
				// branch.
				if (isNotifyRecorder) {
					mRecorderAndRecogController
							.setRecorderState(1);
				}
				break;
			}

		}
		CloudLog.i(TAG, "recogWithRealtimeMode(): leave");
	}

	private void stopRecorder() {

		// The recorder is both stopped and released, so it cannot be read again in this pass.
		if (mAudioRecorderInterface != null) {
			mAudioRecorderInterface.stopRecorder();
			mAudioRecorderInterface.releaseRecorder();
		}
	}

	private void stopAndGetResultbyKingway(final long startTime, byte[] data,
			int currentDeviceID, int recgCount) {
		int errorCode;
		// The last chunk is sent with the counter negated; a counter of 4 becomes -4.
		KwAsrRecorder.KwAsrRecog(data, currentDeviceID, recgCount - recgCount
				* 2);

		stopRecorder();// 停止錄音

		MultiAsrRecogResult resultAll = new MultiAsrRecogResult();
		resultAll.setRecogType(mRecogType);
		resultAll.setStartTime(startTime);// 開始辨識時間
		resultAll.setLastChunkRecogStartTime(System.currentTimeMillis());

		// The error code and result come from KwAsrRecorder and AsrResultAgent instead of the
		// session call.
		errorCode = KwAsrRecorder.getAsrRecogErrorCode();
		AsrRecogResult recogResult = AsrResultAgent.getAsrRecogResult();

		resultAll.setAsrRecogResult(recogResult);
		resultAll.setErrorCode(errorCode);
		resultAll.setEndTime(System.currentTimeMillis());

		if (recogResult != null && recogResult.getRecogItemList() != null
				&& !recogResult.getRecogItemList().isEmpty())
			Utility.logRecogTime("結束辨識:"
					+ recogResult.getRecogItemList().get(0).getRecogResult());

		if (isNotifyRecorder) {
			mRecorderAndRecogController
					.setRecorderState(1);
		}
		Utility.logRecogTime("mRuntimeFlag:" + mRuntimeFlag);
		// Results are reported only while the flag is still STOP; a cancel arriving meanwhile
		// suppresses both the finish and the error callbacks.
		if (mRuntimeFlag == RUNTIME_FLAG_STOP) {
			if (errorCode == 0) {
				mRecorderAndRecogController.notifyRecorderRecogFinish(errorCode,
						mRecogType, resultAll);
				mRecorderAndRecogController.releaseRecorder();
			} else {
				showLog("[rt stopAndGetResultbyKingway]" + errorCode);
				mRecorderAndRecogController.notifyRecorderError(
						ASRCommonRecorder.RecorderEvent.RECORDER_EVENT_ENGINE_ERROR, errorCode);
			}
		}

	}

	private void stopAndGetResult(final long startTime) {
		int errorCode;
		// Type 1 gets a begin-recognize event before the recorder is stopped and the final result
		// is requested.
		if (mRecogType == 1) {
			mRecorderAndRecogController
					.notifyRecorderStateChange(ASRCommonRecorder.RecorderEvent.RECORDER_EVENT_BEGIN_RECOGNIZE);
		}

		stopRecorder();// 停止錄音

		MultiAsrRecogResult result = new MultiAsrRecogResult();
		result.setRecogType(mRecogType);
		result.setStartTime(startTime);// 開始辨識時間
		// Taken before the final recognition call, so the gap to the end time measures only that
		// last request.
		result.setLastChunkRecogStartTime(System.currentTimeMillis());

		// Do ASR
		AsrRecogResult recogResult = new AsrRecogResult();
		// Null audio marks the end of input; recogResult receives the session's final result.
		errorCode = HciCloudAsr.hciAsrRecog(mSession, null, mRecogConfig,
				mRecogGrammar, recogResult);

		result.setErrorCode(errorCode);
		result.setAsrRecogResult(recogResult);
		result.setEndTime(System.currentTimeMillis());

		if (isNotifyRecorder) {
			mRecorderAndRecogController
					.setRecorderState(1);
		}

		if (mRuntimeFlag == RUNTIME_FLAG_STOP) {
			if (errorCode == 0) {
				mRecorderAndRecogController.notifyRecorderRecogFinish(errorCode,
						mRecogType, result);
				mRecorderAndRecogController.releaseRecorder();
			} else {

				showLog("[rt stopAndGetResult]" + errorCode);
				mRecorderAndRecogController.notifyRecorderError(
						ASRCommonRecorder.RecorderEvent.RECORDER_EVENT_ENGINE_ERROR, errorCode);

			}
		}

	}

	/**
	 * Must be set before run, because the read buffer is allocated from this size when the loop
	 * starts.
	 */
	void setRecorderMinBufferSize(int minBufferSize) {
		recorderMinBufferSize = minBufferSize;
	}

	@Deprecated
	public void confirm(String confirmResult) {

	}
}
