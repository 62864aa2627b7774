// Stand-in for the HCI cloud speech SDK (absent): the audio source its recorder reads.
package com.velvalia.hcicloudsdk.recorder;

public interface AudioRecorderInterface {
	/** Returns the read chunk size in bytes, or -1 when the device cannot record in that format. */
	int initRecorder(String audioFormat);

	void startRecorder();

	/** Returns the bytes read, or -1 once recording has ended. */
	int read(byte[] buffer, int offset, int size);

	void stopRecorder();

	void releaseRecorder();
}
