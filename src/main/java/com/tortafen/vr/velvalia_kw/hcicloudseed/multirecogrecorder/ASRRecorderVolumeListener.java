package com.tortafen.vr.velvalia_kw.hcicloudseed.multirecogrecorder;

/**
 * Fed with raw recorded buffers; dataLen is the number of valid bytes in voiceData.
 */
public interface ASRRecorderVolumeListener {
	/**
	 * 通知上层录音数据回调结果.
	 * @param voiceData 语音数据.
	 * @param dataLen 语音数据长度.
	 */
	public void onASRRecorderRecording(byte[] voiceData, int dataLen);
}
