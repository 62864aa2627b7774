package com.prilaren.utility;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Records from the microphone in blocks of a fixed number of samples, with room for a number of
 * blocks in the recorder's buffer.
 */
public class WaveRecord {

	private AudioRecord mRecord;
	private int mBlockSamples;
	private boolean mInitOK;

	public void initialize(int channels, int bits, int sampleRate, int blockSamples, int blockCount) {
		release();
		int channelConfig = (channels == 2) ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
		int encoding = (bits == 8) ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, channelConfig, encoding), blockSamples * 2 * blockCount);
		mBlockSamples = blockSamples;
		try {
			mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, encoding, bufferSize);
			mInitOK = (mRecord.getState() == AudioRecord.STATE_INITIALIZED);
		} catch (IllegalArgumentException e) {
			mRecord = null;
			mInitOK = false;
		}
	}

	public boolean isInitOK() {
		return mInitOK;
	}

	public void start() {
		mRecord.startRecording();
	}

	/** One block, or null when the recorder delivers less than a block. */
	public short[] getShortWave() {
		short[] block = new short[mBlockSamples];
		return (readShortWave(block) == block.length) ? block : null;
	}

	/** Fills the buffer and returns the number of samples read, less when the recorder stops delivering. */
	public int readShortWave(short[] buffer) {
		int total = 0;
		while (total < buffer.length) {
			int read = mRecord.read(buffer, total, buffer.length - total);
			if (read <= 0)
				break;
			total += read;
		}
		return total;
	}

	public void stop() {
		if (mRecord != null && mRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
			mRecord.stop();
	}

	public void release() {
		if (mRecord != null)
			mRecord.release();
		mRecord = null;
		mInitOK = false;
	}
}
