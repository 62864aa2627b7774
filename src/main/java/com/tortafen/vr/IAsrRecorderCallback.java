package com.tortafen.vr;

/**
 * What HciAsrManager reports from one recording: recorder events (2010-2015), volume, the recognised
 * text (local grammar command or cloud answer) and engine errors.
 */
public interface IAsrRecorderCallback {
	void onRecogEvent(int event);

	void onRecogVolume(int volume);

	void onRecogResult(String rawtext, String result, boolean islocalcmd);

	void onRecogError(int errorcode);
}
