package com.tortafen.service;

import android.media.AudioManager;

/**
 * Audio settings of the engine's voice guidance.
 */
public class EngineSoundHelper {

	public static class SoundApi {

		/**
		 * The audio stream the guidance voice plays on; volume keys and mute act on it.
		 */
		public static int getCurrentVoiceChannel() {
			return AudioManager.STREAM_MUSIC;
		}
	}
}
