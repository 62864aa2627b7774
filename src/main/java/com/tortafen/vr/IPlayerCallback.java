package com.tortafen.vr;

/**
 * What the voice player reports: the end of a prompt (its play info and spoken text) and the start or
 * end of playing.
 */
public interface IPlayerCallback {
	void onPlayFinish(int playinfo, String ttsResult);

	void doCustomAction(boolean IsStartPlaying);
}
