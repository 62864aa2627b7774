/*
 * Wraps an Android AudioRecord that captures mono PCM from the microphone behind
 * AudioRecorderInterface. initRecorder maps a format string to a sample rate and encoding, sizes
 * the buffer and builds the AudioRecord, retrying while it fails to initialize. startRecorder
 * begins capture and arms a counter so the first fifty milliseconds of 16-bit data read are
 * overwritten with silence. read and readSecond pull data and apply that muting. stopRecorder ends
 * capture, and releaseRecorder frees the recorder and restores 16 kHz 16-bit. Creation, release
 * and stop run under the instance lock.
 */
package com.tortafen.vr.velvalia_kw.hcicloudseed.android.asr.multirecogrecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Arrays;

import com.tortafen.vr.velvalia_kw.hcicloudseed.multirecogrecorder.ASRRecorderVolumeListener;
import com.tortafen.vr.velvalia_kw.hcicloudseed.multirecogrecorder.AudioRecorderInterface;
import com.velvalia.hcicloudsdk.common.utils.CloudLog;

/**
 * Android下使用AudioRecord类进行封装
 */
final class AndroidAudioRecorder implements AudioRecorderInterface {
	public static final String TAG = "AndroidAudioRecorder";

	/**
	 * Sample rate in Hz and AudioFormat encoding, set by initSample and restored to 16 kHz 16-bit
	 * by releaseRecorder.
	 */
	private int mSamples = 16000; // default 16k sample rate
	private int mBits = AudioFormat.ENCODING_PCM_16BIT; // 16 bits

	/**
	 * Doubled minimum buffer size from the last initRecorder, or -1 after a failure; this is also
	 * the value initRecorder returns.
	 */
	int mRecordMinBuffSize = 0; // read buffer size.
	private AudioRecord mAudioRecorder = null; // audio recorder.
	/**
	 * Set only when initRecorder ends with a positive buffer size; cleared by releaseRecorder.
	 */
	boolean isRecorderInitSucceed = false;

	/**
	 * Number of 10 ms frames overwritten with silence after every startRecorder(), counted across
	 * successive reads.
	 */
	private static final int IGNORE_FRAME_COUNT = 5;
	/**
	 * mIsFirstVoiceData is armed by startRecorder, mWriteSilenceVoiceLen counts the bytes already
	 * muted since then, and oneFrameDataLen is the byte length of one 10 ms frame as computed by
	 * initSample.
	 */
	private boolean mIsFirstVoiceData = false;
	private int oneFrameDataLen;
	private int mWriteSilenceVoiceLen = 0;

	public AndroidAudioRecorder() {
	}

	@Override
	public int initRecorder(String format) {
		CloudLog.i(TAG, "initRecorder(): inter");
		final int tempSample = mSamples;
		final int tempBits = mBits;

		// An unrecognised format string leaves the previous rate and encoding in place.
		initSample(format);
		if ((tempSample != mSamples) || (tempBits != mBits)) {
			// 格式已改变
		}

		mRecordMinBuffSize = AudioRecord.getMinBufferSize(mSamples, ChannelConfiguration, mBits);
		mRecordMinBuffSize *= 2;	//使用两倍最小缓冲区

		CloudLog.v(TAG, "initRecorder(): init recorder args: samples " + mSamples + " bits " + mBits);
		CloudLog.v(TAG, "initRecorder(): min buffer size: " + mRecordMinBuffSize);
		boolean bAudioInit = false;
		if (-1 != mRecordMinBuffSize && -2 != mRecordMinBuffSize) {
			bAudioInit = true;
		} else {
			mRecordMinBuffSize = -1;
		}

		if (mAudioRecorder == null) {
			bAudioInit = true;
		}

		synchronized (this) {
			if (bAudioInit) {
				AudioRecord tempAudioRecorder = null;
				try {
					tempAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, mSamples, ChannelConfiguration, mBits, mRecordMinBuffSize);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					mRecordMinBuffSize = -1;
				}

				int retryCount = 0;
				// Allows up to six retries, each after a 500 ms pause, so at most seven
				// AudioRecord instances are built and about three seconds are spent. An instance
				// still uninitialized at the sixth retry is released, the result becomes null and
				// -1 is returned.
				while (tempAudioRecorder != null && tempAudioRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
					CloudLog.i(TAG, "initRecorder(): reinit audioRecord!");
					tempAudioRecorder.release();
					if (retryCount == 6) {
						tempAudioRecorder = null;
						mRecordMinBuffSize = -1;
						break;
					}

					if (mAudioRecorder != null && mAudioRecorder.getState() != AudioRecord.STATE_UNINITIALIZED) {
						CloudLog.i(TAG, "initRecorder(): try release last recorder!");
						mAudioRecorder.release();
					}

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					try {
						tempAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, mSamples, ChannelConfiguration, mBits, mRecordMinBuffSize);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						mRecordMinBuffSize = -1;
						tempAudioRecorder = null;
					}

					retryCount++;
				}

				if (mAudioRecorder != null) {
					mAudioRecorder.release();
				}
				// The old recorder is released and replaced by the new one, which is null when
				// every attempt failed.
				mAudioRecorder = null;
				System.gc();
				mAudioRecorder = tempAudioRecorder;
			}
		}

		if (mRecordMinBuffSize > 0) {
			isRecorderInitSucceed = true;
		}

		CloudLog.i(TAG, "initRecorder(): leave");
		return mRecordMinBuffSize;
	}

	@Override
	public int read(byte[] voiceByteData, int readOffset, int readSize) {
		CloudLog.i(TAG, "read()");

		int readLen = -1;
		if (mAudioRecorder == null) {
			return -1;
		}

		// readLen is what AudioRecord.read returns and is passed back unchanged; the muting below
		// only overwrites bytes in the array.
		readLen = mAudioRecorder.read(voiceByteData, readOffset, readSize);

		// 录音开始后的前IGNORE_FRAME_COUNT帧用静音替换
		if (mIsFirstVoiceData) {
			// Example at 16 kHz: one frame is 320 bytes, so 1600 bytes are muted. With readSize
			// 640, the first two reads are fully silenced (counter 640, then 1280). The third
			// silences its first 320 bytes and sets the counter to 1600, and the fourth finds the
			// limit reached and clears mIsFirstVoiceData.
			if (mWriteSilenceVoiceLen < oneFrameDataLen * IGNORE_FRAME_COUNT) {
				// A silence buffer (zeros, or 0x80 for unsigned 8-bit) is copied over the recorded
				// data.
				byte[] tempVoiceData = new byte[oneFrameDataLen * IGNORE_FRAME_COUNT];
				// Unsigned 8-bit PCM is silent at 0x80; for 16-bit the zeroes a new array starts
				// with already mean silence.
				if (mBits == AudioFormat.ENCODING_PCM_8BIT) {
					Arrays.fill(tempVoiceData, (byte) 0x80);
				}
				if (readSize < (oneFrameDataLen * IGNORE_FRAME_COUNT - mWriteSilenceVoiceLen)) {
					//readSize < 5frame - writedFrameLen
					System.arraycopy(tempVoiceData, 0, voiceByteData, 0, readSize);
					mWriteSilenceVoiceLen += readSize;
				} else {
					System.arraycopy(tempVoiceData, 0, voiceByteData, 0, oneFrameDataLen * IGNORE_FRAME_COUNT - mWriteSilenceVoiceLen);
					mWriteSilenceVoiceLen = oneFrameDataLen * IGNORE_FRAME_COUNT;
				}

			} else {
				mIsFirstVoiceData = false;
			}
		}

		return readLen;
	}

	@Override
	public void releaseRecorder() {
		CloudLog.i(TAG, "releaseRecorder(): enter");

		synchronized (this) {
			try {
				if (mAudioRecorder != null) {
					mAudioRecorder.release();
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		// The format resets here, so a later initRecorder with an unrecognised format string uses
		// 16 kHz 16-bit.
		isRecorderInitSucceed = false;
		mBits = AudioFormat.ENCODING_PCM_16BIT;
		mSamples = 16000;

		mAudioRecorder = null;
		CloudLog.i(TAG, "releaseRecorder(): leave");
	}

	@Override
	public void startRecorder() {
		CloudLog.i(TAG, "startRecorder()");

		if (mAudioRecorder == null) {
			return;
		}

		mAudioRecorder.startRecording();
		// Rearms the muting of the first frames for every recording session.
		mIsFirstVoiceData = true;
		mWriteSilenceVoiceLen = 0;
	}

	@Override
	public void stopRecorder() {
		CloudLog.i(TAG, "stopRecorder()");
		if (mAudioRecorder == null) {
			return;
		}

		synchronized (this) {
			// AudioRecord.stop throws IllegalStateException on an uninitialized instance, hence
			// the state check.
			if (mAudioRecorder != null && mAudioRecorder.getState() != AudioRecord.STATE_UNINITIALIZED) {
				mAudioRecorder.stop();
			}
		}
	}

	@Override
	public void setASRRecorderVolumeListener(ASRRecorderVolumeListener listener) {

	}

	/**
	 * using configuration to init sample rate and format.
	 *
	 * @param format
	 */
	private void initSample(String format) {

		if ("pcm8k8bit".equalsIgnoreCase(format)) {
			mSamples = 8000;
			mBits = AudioFormat.ENCODING_PCM_8BIT;
		} else if ("pcm8k16bit".equalsIgnoreCase(format)) {
			mSamples = 8000;
			mBits = AudioFormat.ENCODING_PCM_16BIT;
		} else if ("pcm16k8bit".equalsIgnoreCase(format)) {
			mSamples = 16000;
			mBits = AudioFormat.ENCODING_PCM_8BIT;
		} else if ("pcm16k16bit".equalsIgnoreCase(format)) {
			mSamples = 16000;
			mBits = AudioFormat.ENCODING_PCM_16BIT;
		} else if ("pcm11k8bit".equalsIgnoreCase(format)) {
			mSamples = 11000;
			mBits = AudioFormat.ENCODING_PCM_8BIT;
		} else if ("pcm11k16bit".equalsIgnoreCase(format)) {
			mSamples = 11000;
			mBits = AudioFormat.ENCODING_PCM_16BIT;
		}

		//一帧为10ms的16位数据
		oneFrameDataLen = (mSamples / 100) * 2;
	}

	@Override
	public int readSecond(byte[] voiceByteData, int readOffset, int readSize) {
		CloudLog.i(TAG, "readSecond()");

		int readLen = -1;
		if (mAudioRecorder == null) {
			return -1;
		}

		// Same steps as read, sharing its counters, so bytes muted through either method count
		// toward one limit.
		readLen = mAudioRecorder.read(voiceByteData, readOffset, readSize);

		// 录音开始后的前IGNORE_FRAME_COUNT帧用静音替换
		if (mIsFirstVoiceData) {
			if (mWriteSilenceVoiceLen < oneFrameDataLen * IGNORE_FRAME_COUNT) {
				byte[] tempVoiceData = new byte[oneFrameDataLen * IGNORE_FRAME_COUNT];
				if (mBits == AudioFormat.ENCODING_PCM_8BIT) {
					Arrays.fill(tempVoiceData, (byte) 0x80);
				}
				if (readSize < (oneFrameDataLen * IGNORE_FRAME_COUNT - mWriteSilenceVoiceLen)) {
					//readSize < 5frame - writedFrameLen
					System.arraycopy(tempVoiceData, 0, voiceByteData, 0, readSize);
					mWriteSilenceVoiceLen += readSize;
				} else {
					System.arraycopy(tempVoiceData, 0, voiceByteData, 0, oneFrameDataLen * IGNORE_FRAME_COUNT - mWriteSilenceVoiceLen);
					mWriteSilenceVoiceLen = oneFrameDataLen * IGNORE_FRAME_COUNT;
				}

			} else {
				mIsFirstVoiceData = false;
			}
		}

		return readLen;
	}

	/**
	 * Single input channel, used by both getMinBufferSize and the AudioRecord constructor.
	 */
	static private final int ChannelConfiguration = AudioFormat.CHANNEL_IN_MONO;

}
