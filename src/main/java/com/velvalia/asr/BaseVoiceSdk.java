package com.velvalia.asr;

/**
 * What the voice screens use of a recogniser and player, whichever engine is behind it: the local
 * engine (VrSdk) or the cloud SDK (HciCloudAsrSdk).
 */
public abstract class BaseVoiceSdk {

	public abstract void stopRecog();

	public abstract void StartPlay(boolean bBeep);

	public abstract void AddWaveBufferToPlay(short[] waveBuffer);

	public abstract void ClearPlay();

	public abstract void stopPlay();

	public abstract void ReleasePlay();

	public abstract int addCommand(String strCmd, boolean bIsName, int nCmdID, int nCmdAttribute);
}
