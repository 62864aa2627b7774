// Stand-in for the prilaren playback engine (absent, native): turns the queued items into 16 kHz 16-bit pcm for the callback: wave files and wave buffers as they are, silences as zeros. It holds no voice data, so a TTS item becomes a pause as long as reading its text would take.
package com.prilaren.engine;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class PlayStreamMgr {
	private static final int AUDIO_TYPE_TTS = 1;
	private static final int AUDIO_TYPE_WAVEFILE = 3;
	private static final int AUDIO_TYPE_WAVEBUFFER = 4;
	private static final int AUDIO_TYPE_SILENCE = 5;
	private static final int SAMPLES_PER_MS = 16;
	private static final int TTS_MS_PER_CHAR = 200;
	private static final int CHUNK_BYTES = 3200;

	public interface AudioCallback {
		int audioCallbackMethod(int unused, byte[] buffer, int size);
	}

	private final AudioCallback mCallback;
	private final Map<Integer, Integer> mSpeeds = new HashMap<Integer, Integer>();
	private volatile boolean mStopped;

	public PlayStreamMgr(AudioCallback callback) {
		mCallback = callback;
	}

	public boolean init() {
		return mCallback != null;
	}

	public void setSpeed(int ttsIndex, int speed) {
		mSpeeds.put(ttsIndex, speed);
	}

	/** Items come in pairs: an int[1] type, then its payload. */
	public void process(Object[] items) {
		mStopped = false;
		for (int i = 0; i + 1 < items.length && !mStopped; i += 2) {
			int type = ((int[]) items[i])[0];
			Object payload = items[i + 1];
			if (type == AUDIO_TYPE_TTS) {
				String text = (String) payload;
				Integer speed = mSpeeds.get(text.length() > 1 ? text.charAt(1) - 'A' : 0);
				int ms = Math.max(text.length() - 2, 0) * TTS_MS_PER_CHAR * 100 / (speed == null || speed <= 0 ? 100 : speed);
				deliver(new byte[ms * SAMPLES_PER_MS * 2]);
			} else if (type == AUDIO_TYPE_WAVEFILE) {
				deliver(readWaveData((String) payload));
			} else if (type == AUDIO_TYPE_WAVEBUFFER) {
				deliver(toPcm16k((short[]) payload));
			} else if (type == AUDIO_TYPE_SILENCE) {
				deliver(new byte[((int[]) payload)[0] * SAMPLES_PER_MS * 2]);
			}
		}
	}

	public void stop() {
		mStopped = true;
	}

	public void release() {
		mStopped = true;
	}

	private void deliver(byte[] pcm) {
		for (int offset = 0; offset < pcm.length && !mStopped; offset += CHUNK_BYTES) {
			int size = Math.min(CHUNK_BYTES, pcm.length - offset);
			byte[] chunk = new byte[size];
			System.arraycopy(pcm, offset, chunk, 0, size);
			mCallback.audioCallbackMethod(0, chunk, size);
		}
	}

	/** Sample 0 carries the rate: 0 for 16 kHz, 1 for 8 kHz (each sample is then doubled). */
	private static byte[] toPcm16k(short[] buffer) {
		int repeat = buffer[0] == 1 ? 2 : 1;
		byte[] pcm = new byte[(buffer.length - 1) * 2 * repeat];
		int at = 0;
		for (int i = 1; i < buffer.length; i++) {
			for (int r = 0; r < repeat; r++) {
				pcm[at++] = (byte) buffer[i];
				pcm[at++] = (byte) (buffer[i] >> 8);
			}
		}
		return pcm;
	}

	/** The samples after the 44-byte header of a pcm .wav file; nothing when it cannot be read. */
	private static byte[] readWaveData(String path) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try (InputStream in = new FileInputStream(path)) {
			byte[] header = new byte[44];
			if (in.read(header) != header.length) {
				return new byte[0];
			}
			byte[] chunk = new byte[4096];
			for (int n; (n = in.read(chunk)) > 0; ) {
				data.write(chunk, 0, n);
			}
		} catch (IOException e) {
			return new byte[0];
		}
		return data.toByteArray();
	}
}
