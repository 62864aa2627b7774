// Stand-in for the HCI speech SDK's wake-up engine (absent): listens on the microphone and reports a keyword when the utterance the 16-bit PCM carries as UTF-8 text (zero samples are silence) contains it.
package com.velvalia.hcicloudseedwakeup.engine;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.velvalia.hcicloudseedwakeup.OnWakeupListener;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class WakeupEngine {
	private static final int SAMPLE_RATE = 16000;
	private static final int END_SILENCE_BYTES = SAMPLE_RATE * 2 / 2; // 500 ms
	private static final int ERROR_RECORDER = 1;
	private static WakeupEngine sInstance;

	private volatile String[] mKeywords = new String[0];
	private volatile Thread mListenThread;
	private OnWakeupListener mListener;

	public static synchronized WakeupEngine getInstance() {
		if (sInstance == null) {
			sInstance = new WakeupEngine();
		}
		return sInstance;
	}

	public void setDebug(boolean debug) {
	}

	public void setKeyword(String keyword) {
		mKeywords = keyword.split("[,;|]");
	}

	public synchronized void startListening(Context context, int wakeupMode, final OnWakeupListener listener) {
		stopThread();
		mListener = listener;
		final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), 3200);
		mListenThread = new Thread("WakeupEngine") {
			@Override
			public void run() {
				AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
				try {
					record.startRecording();
				} catch (IllegalStateException e) {
					record.release();
					listener.onError(ERROR_RECORDER);
					return;
				}
				ByteArrayOutputStream voice = new ByteArrayOutputStream();
				int silentBytes = 0;
				byte[] buffer = new byte[bufferSize];
				while (mListenThread == this) {
					int len = record.read(buffer, 0, buffer.length);
					if (len < 0) {
						listener.onError(ERROR_RECORDER);
						break;
					}
					for (int i = 0; i + 1 < len; i += 2) {
						if (buffer[i] == 0 && buffer[i + 1] == 0) {
							silentBytes += 2;
						} else {
							voice.write(buffer[i]);
							voice.write(buffer[i + 1]);
							silentBytes = 0;
						}
					}
					if (voice.size() > 0 && silentBytes >= END_SILENCE_BYTES) {
						String utterance = new String(voice.toByteArray(), StandardCharsets.UTF_8);
						voice.reset();
						String[] keywords = mKeywords;
						for (int index = 0; index < keywords.length; index++) {
							if (keywords[index].trim().length() > 0 && utterance.contains(keywords[index].trim())) {
								mListenThread = null;
								listener.onSuccess(keywords[index].trim(), index);
								break;
							}
						}
					}
				}
				record.stop();
				record.release();
			}
		};
		mListenThread.start();
	}

	public synchronized void cancel() {
		if (mListenThread != null) {
			stopThread();
			mListener.onCanceled();
		}
	}

	public synchronized void release() {
		stopThread();
	}

	private void stopThread() {
		Thread thread = mListenThread;
		mListenThread = null;
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
