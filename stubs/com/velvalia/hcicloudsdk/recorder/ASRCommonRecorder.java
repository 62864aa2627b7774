// Stand-in for the HCI cloud speech SDK's recorder (absent): records from its audio source until the end of the voice (heard by the engine in realtime mode, by vadTail ms of silence otherwise; no voice within vadHead ms of audio ends it), has the ASR engine stand-in recognise it and reports through the registered listener.
package com.velvalia.hcicloudsdk.recorder;

import com.velvalia.hcicloudsdk.api.asr.HciCloudAsr;
import com.velvalia.hcicloudsdk.common.Session;
import com.velvalia.hcicloudsdk.common.asr.AsrConfig;
import com.velvalia.hcicloudsdk.common.asr.AsrGrammarId;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;

import java.io.ByteArrayOutputStream;

public abstract class ASRCommonRecorder {
	public static final int RECORDER_STATE_NOT_INIT = 0;
	public static final int RECORDER_STATE_IDLE = 1;
	public static final int RECORDER_STATE_RECORDING = 2;
	public static final int RECORDER_STATE_RECOGING = 3;

	private static final int CONTINUE = 211;
	private static final int VOICE_END = 214;
	private static final int BYTES_PER_MS = 32;
	private static final int DEFAULT_VAD_HEAD_MS = 10000;
	private static final int DEFAULT_VAD_TAIL_MS = 500;

	public enum RecorderEvent {
		RECORDER_EVENT_BEGIN_RECORD,
		RECORDER_EVENT_HAVING_VOICE,
		RECORDER_EVENT_NO_VOICE_INPUT,
		RECORDER_EVENT_END_RECORD,
		RECORDER_EVENT_BEGIN_RECOGNIZE,
		RECORDER_EVENT_RECOGNIZE_COMPLETE,
		RECORDER_EVENT_ENGINE_ERROR,
		RECORDER_EVENT_DEVICE_ERROR
	}

	private final AudioRecorderInterface mAudioRecorder;
	private ASRRecorderListener mListener;
	private volatile int mState = RECORDER_STATE_NOT_INIT;
	private volatile boolean mCancelled;
	private Thread mThread;

	protected ASRCommonRecorder(AudioRecorderInterface audioRecorder) {
		mAudioRecorder = audioRecorder;
	}

	public int getRecorderState() {
		return mState;
	}

	public void init(String initConfig, ASRRecorderListener listener) {
		mListener = listener;
		int code = HciCloudAsr.hciAsrInit(initConfig);
		if (code == 0 || code == 201) {
			mState = RECORDER_STATE_IDLE;
		} else {
			mListener.onRecorderEventError(RecorderEvent.RECORDER_EVENT_ENGINE_ERROR, code);
		}
	}

	public int loadGrammar(String config, String grammarData, AsrGrammarId grammarId) {
		return HciCloudAsr.hciAsrLoadGrammar(config, grammarData, grammarId);
	}

	public synchronized void start(final String config, final String grammar) {
		if (mState != RECORDER_STATE_IDLE) {
			throw new IllegalStateException("recorder is not idle");
		}
		mCancelled = false;
		mState = RECORDER_STATE_RECORDING;
		mThread = new Thread("ASRRecorder") {
			@Override
			public void run() {
				recordAndRecognise(config, grammar);
			}
		};
		mThread.start();
	}

	public void cancel() {
		if (mState == RECORDER_STATE_NOT_INIT) {
			return;
		}
		mCancelled = true;
		Thread thread = mThread;
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		mState = RECORDER_STATE_IDLE;
	}

	public void release() {
		cancel();
		HciCloudAsr.hciAsrRelease();
		mAudioRecorder.releaseRecorder();
		mState = RECORDER_STATE_NOT_INIT;
	}

	private void recordAndRecognise(String config, String grammar) {
		AsrConfig asrConfig = new AsrConfig();
		asrConfig.parseStringConfig(config);
		int chunkSize = mAudioRecorder.initRecorder(asrConfig.getParam("audioFormat"));
		if (chunkSize <= 0) {
			mState = RECORDER_STATE_IDLE;
			mListener.onRecorderEventError(RecorderEvent.RECORDER_EVENT_DEVICE_ERROR, 0);
			return;
		}
		Session session = new Session();
		int code = HciCloudAsr.hciAsrSessionStart(config, session);
		if (code != 0) {
			mState = RECORDER_STATE_IDLE;
			mListener.onRecorderEventError(RecorderEvent.RECORDER_EVENT_ENGINE_ERROR, code);
			return;
		}
		mAudioRecorder.startRecorder();
		mListener.onRecorderEventStateChange(RecorderEvent.RECORDER_EVENT_BEGIN_RECORD);
		String realtime = asrConfig.getParam("realtime");
		boolean isRealtime = "yes".equals(realtime) || "rt".equals(realtime);
		int vadHeadBytes = parseInt(asrConfig.getParam("vadHead"), DEFAULT_VAD_HEAD_MS) * BYTES_PER_MS;
		int vadTailBytes = parseInt(asrConfig.getParam("vadTail"), DEFAULT_VAD_TAIL_MS) * BYTES_PER_MS;
		AsrRecogResult result = new AsrRecogResult();
		ByteArrayOutputStream recorded = new ByteArrayOutputStream();
		byte[] buffer = new byte[chunkSize];
		boolean voiced = false;
		int silentBytes = 0;
		while (!mCancelled) {
			int len = mAudioRecorder.read(buffer, 0, buffer.length);
			if (len < 0) {
				break;
			}
			byte[] chunk = new byte[len];
			System.arraycopy(buffer, 0, chunk, 0, len);
			int volume = volumeOf(chunk);
			mListener.onRecorderRecording(chunk, volume);
			if (!voiced && volume > 0) {
				voiced = true;
				mListener.onRecorderEventStateChange(RecorderEvent.RECORDER_EVENT_HAVING_VOICE);
			}
			silentBytes = volume > 0 ? 0 : silentBytes + len;
			if (isRealtime) {
				code = HciCloudAsr.hciAsrRecog(session, chunk, config, grammar, result);
				if (code == VOICE_END) {
					break;
				}
				if (code != CONTINUE) {
					finish(session);
					mListener.onRecorderEventError(RecorderEvent.RECORDER_EVENT_ENGINE_ERROR, code);
					return;
				}
			} else {
				recorded.write(chunk, 0, len);
				if (voiced && silentBytes >= vadTailBytes) {
					break;
				}
			}
			if (!voiced && silentBytes >= vadHeadBytes) {
				finish(session);
				mListener.onRecorderEventStateChange(RecorderEvent.RECORDER_EVENT_NO_VOICE_INPUT);
				return;
			}
		}
		mAudioRecorder.stopRecorder();
		mListener.onRecorderEventStateChange(RecorderEvent.RECORDER_EVENT_END_RECORD);
		if (mCancelled) {
			finish(session);
			return;
		}
		mState = RECORDER_STATE_RECOGING;
		mListener.onRecorderEventStateChange(RecorderEvent.RECORDER_EVENT_BEGIN_RECOGNIZE);
		code = HciCloudAsr.hciAsrRecog(session, isRealtime ? null : recorded.toByteArray(), config, grammar, result);
		finish(session);
		if (code == 0) {
			mListener.onRecorderEventStateChange(RecorderEvent.RECORDER_EVENT_RECOGNIZE_COMPLETE);
			mListener.onRecorderEventRecogFinsh(RecorderEvent.RECORDER_EVENT_RECOGNIZE_COMPLETE, result);
		} else {
			mListener.onRecorderEventError(RecorderEvent.RECORDER_EVENT_ENGINE_ERROR, code);
		}
	}

	private void finish(Session session) {
		mAudioRecorder.stopRecorder();
		HciCloudAsr.hciAsrSessionStop(session);
		mState = RECORDER_STATE_IDLE;
	}

	/** 0..10 from the loudest 16-bit sample. */
	private static int volumeOf(byte[] chunk) {
		int peak = 0;
		for (int i = 0; i + 1 < chunk.length; i += 2) {
			peak = Math.max(peak, Math.abs((short) ((chunk[i] & 0xFF) | (chunk[i + 1] << 8))));
		}
		return (peak * 10 + 32766) / 32767;
	}

	private static int parseInt(String value, int defaultValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}
}
