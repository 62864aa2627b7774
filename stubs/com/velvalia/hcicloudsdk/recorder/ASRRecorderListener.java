// Stand-in for the HCI cloud speech SDK (absent): what its recorder reports.
package com.velvalia.hcicloudsdk.recorder;

import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;

public interface ASRRecorderListener {
	void onRecorderEventError(ASRCommonRecorder.RecorderEvent recorderEvent, int errorCode);

	void onRecorderEventRecogFinsh(ASRCommonRecorder.RecorderEvent recorderEvent, AsrRecogResult result);

	void onRecorderEventStateChange(ASRCommonRecorder.RecorderEvent recorderEvent);

	void onRecorderRecording(byte[] voiceData, int volume);

	void onRecorderEventRecogProcess(ASRCommonRecorder.RecorderEvent recorderEvent, AsrRecogResult result);
}
