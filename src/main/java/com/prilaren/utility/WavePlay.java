/*
 * Plays PCM through a streaming AudioTrack and counts the frames handed to it. One thread can
 * block in waitPlayFinish until the playback head reaches that count, while another ends the wait
 * early through setStopFlag. init must succeed before start, which uses the track without a null
 * check.
 */
package com.prilaren.utility;

import android.media.AudioFormat;
import android.media.AudioTrack;

/**
 * Streams pcm to an AudioTrack; waitPlayFinish returns once everything written has been played or
 * the stop flag is set.
 */
public class WavePlay {

	private AudioTrack mTrack;
	private int mFrameBytes;
	private long mWrittenFrames;
	private volatile boolean mStopFlag;

	public boolean init(int streamType, int channels, int bits, int sampleRate) {
		release();
		int channelConfig = (channels == 2) ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
		int encoding = (bits == 8) ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
		// Bytes per frame turn write's byte counts into frames: 1 channel at 16 bits gives 2, so
		// 3200 bytes count as 1600 frames.
		mFrameBytes = channels * bits / 8;
		try {
			int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding);
			mTrack = new AudioTrack(streamType, sampleRate, channelConfig, encoding, bufferSize, AudioTrack.MODE_STREAM);
		} catch (IllegalArgumentException e) {
			mTrack = null;
		}
		return mTrack != null && mTrack.getState() == AudioTrack.STATE_INITIALIZED;
	}

	public void start(byte[] data, int offset, int size) {
		mStopFlag = false;
		mWrittenFrames = 0;
		mTrack.play();
		if (data != null)
			mWrittenFrames += Math.max(mTrack.write(data, offset, size), 0) / mFrameBytes;
	}

	public void write(byte[] data) {
		if (!mStopFlag && mTrack != null)
			mWrittenFrames += Math.max(mTrack.write(data, 0, data.length), 0) / mFrameBytes;
	}

	public void waitPlayFinish() {
		// The head position is an unsigned 32-bit count held in an int, so it is masked to a long
		// before the comparison. The loop also ends when the track is released or stops playing.
		while (!mStopFlag && mTrack != null && mTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING
				&& (mTrack.getPlaybackHeadPosition() & 0xFFFFFFFFL) < mWrittenFrames) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public void setStopFlag(boolean stop) {
		mStopFlag = stop;
	}

	public void stop() {
		if (mTrack != null && mTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
			mTrack.stop();
	}

	public void release() {
		if (mTrack != null)
			mTrack.release();
		mTrack = null;
	}
}
