/*
 * Value holder: the constructor stores a title and message to display, plus a sentence to speak
 * and a wave file to play, and each getter returns its field unchanged.
 */
package com.tortafen.n5.ui.vr;

public class VoiceHintResult {
	String mDisplayTitle;
	String mDisplayMessage;
	String mSpeakSentance;
	String mWaveFile;
	
	public VoiceHintResult(String displayTitle, String displayMessage, String speakSentance, String waveFile) {
		this.mDisplayTitle   = displayTitle;
		this.mDisplayMessage = displayMessage;
		this.mSpeakSentance  = speakSentance;
		this.mWaveFile       = waveFile;
	}
	
	public String getDisplayTitle() {
		return this.mDisplayTitle;
	}
	
	public String getDisplayMessage() {
		return this.mDisplayMessage;
	}
	
	public String getSpeakSentance() {
		return this.mSpeakSentance;
	}
	
	public String getWaveFile() {
		return this.mWaveFile;
	}

}
