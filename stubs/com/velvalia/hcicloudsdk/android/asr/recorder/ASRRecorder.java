// Stand-in for the HCI cloud speech SDK's Android recorder (absent): its recorder on android.media.AudioRecord.
package com.velvalia.hcicloudsdk.android.asr.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.velvalia.hcicloudsdk.recorder.ASRCommonRecorder;
import com.velvalia.hcicloudsdk.recorder.AudioRecorderInterface;

public class ASRRecorder extends ASRCommonRecorder {
	public ASRRecorder() {
		super(new AndroidAudioRecorder());
	}

	private static final class AndroidAudioRecorder implements AudioRecorderInterface {
		private AudioRecord mRecord;
		private volatile boolean mStopped;

		@Override
		public int initRecorder(String audioFormat) {
			int sampleRate = (audioFormat != null && audioFormat.startsWith("pcm8k")) ? 8000 : 16000;
			int encoding = (audioFormat != null && audioFormat.endsWith("8bit")) ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
			int size = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, encoding);
			if (size <= 0) {
				return -1;
			}
			releaseRecorder();
			mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, encoding, size * 2);
			return mRecord.getState() == AudioRecord.STATE_INITIALIZED ? size : -1;
		}

		@Override
		public void startRecorder() {
			mStopped = false;
			mRecord.startRecording();
		}

		@Override
		public int read(byte[] buffer, int offset, int size) {
			if (mStopped || mRecord == null) {
				return -1;
			}
			int len = mRecord.read(buffer, offset, size);
			return len < 0 ? -1 : len;
		}

		@Override
		public void stopRecorder() {
			mStopped = true;
			if (mRecord != null && mRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				mRecord.stop();
			}
		}

		@Override
		public void releaseRecorder() {
			if (mRecord != null) {
				mRecord.release();
			}
			mRecord = null;
		}
	}
}
