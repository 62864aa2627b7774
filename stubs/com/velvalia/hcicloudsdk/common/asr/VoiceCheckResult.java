// Stand-in for the HCI cloud speech SDK (absent): voice activity found so far in checked audio.
package com.velvalia.hcicloudsdk.common.asr;

import java.io.ByteArrayOutputStream;

public class VoiceCheckResult {
	private final ByteArrayOutputStream mVoiceData = new ByteArrayOutputStream();
	private int mVoiceCheckState;

	public int getVoiceCheckState() {
		return mVoiceCheckState;
	}

	public byte[] getVoiceData() {
		return mVoiceData.toByteArray();
	}

	/** Used by the stand-in engine: keeps the checked block and the state it reached. */
	public void addChecked(byte[] data, int state) {
		mVoiceData.write(data, 0, data.length);
		mVoiceCheckState = state;
	}
}
