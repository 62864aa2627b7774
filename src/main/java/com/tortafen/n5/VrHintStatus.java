/*
 * Turns a numeric voice-recognition hint status into a VoiceHintResult holding on-screen text, a
 * spoken string, a text-or-wave string and a wave file path. The two-argument handleTTSAction
 * passes empty name and address to the four-argument version, where a switch on the status loads
 * string resources for each case. When VRUtils.bWaveTTSEnabled is set, most cases pick a wave file
 * and blank TTSandWave; otherwise they keep the text and blank the wave path. The time-out
 * statuses read the shared VRUtils.Counter, and the leave status sets it to max first.
 */
package com.tortafen.n5;

import android.content.Context;

import com.tortafen.R;
import com.tortafen.n5.ui.vr.VoiceHintResult;
import com.tortafen.utility.DebugHelper;

public class VrHintStatus {
	/**
	 * Values 12 to 19 and 23 are not used. Statuses 20 and 22, and any other value without a case
	 * below, leave all four strings null, so the returned result is built from nulls.
	 */
	public final static int TTS_HINT_STATUS_RECO_NO_RESULT = 0;
	public final static int TTS_HINT_STATUS_TIME_OUT = 1;
	public final static int TTS_HINT_STATUS_TIME_OUT_LEAVE = 2;
	public final static int TTS_HINT_STATUS_ADDRESS_INVAILD = 3;
	public final static int TTS_HINT_STATUS_ROUTIND_FAILED = 4;
	public final static int TTS_HINT_STATUS_TARGET_EXIST = 5;
	public final static int TTS_HINT_STATUS_NO_MORE_ITEM = 6;
	public final static int TTS_HINT_STATUS_SHOW_ME_HELP = 7;
	public final static int TTS_HINT_STATUS_HOME_NOT_SET = 8;
	public final static int TTS_HINT_STATUS_ADDR_NOT_COMPLEX = 9;
	public final static int TTS_HINT_STATUS_HAPPY_NEW_YEAR = 10;
	public final static int TTS_HINT_STATUS_OFFICE_NOT_SET = 11;
	public final static int TTS_HINT_STATUS_CLOSE_ME = 20;
	public final static int TTS_HINT_ROUTING_FAIL_SHOW_ERROR_CODE = 21;
	public final static int TTS_HINT_STATUS_CONNECT_TIME_OUT = 22;
	
	/**
	 * @param context
	 * @param type     hint status
	 * @return         VoiceHintResult
	 */
	public static VoiceHintResult handleTTSAction(Context context, int type) 
	{
		// Only TTS_HINT_ROUTING_FAIL_SHOW_ERROR_CODE and TTS_HINT_STATUS_ADDRESS_INVAILD read name
		// or address, so through this overload they get empty text.
		return handleTTSAction(context, type, "", "");
	}

	
	/**
	 * Name is read only by the routing-error-code case, as the shown text. Address is read by that
	 * case as the spoken text, and by the invalid-address case as a format argument.
	 */
	public static VoiceHintResult handleTTSAction(Context context, int type, String name, String address) 
	{
		DebugHelper.debugLog("VRUtils", "handleTTSAction(),type="+type+",name="+name+",address="+address);
		VoiceHintResult result = null;
		String TTS = null, showString = null, wavePlayingFile = null, TTSandWave = null;

		switch(type)
		{
			case TTS_HINT_STATUS_RECO_NO_RESULT:
				showString = context.getString(R.string.vr_tts_hint_voice_recong_no_result);
				TTS = context.getString(R.string.vr_tts_hint_voice_recong_no_result2); 
				// Every case follows this pattern. With waves enabled, TTSandWave is "" and the
				// wave path is set; with waves disabled, TTSandWave holds text and the wave path
				// is "".
				TTSandWave = VRUtils.bWaveTTSEnabled ? "" : TTS; 
				wavePlayingFile = VRUtils.bWaveTTSEnabled ? VoiceWaveFile.WAVES_06_NO_RESULT[0] : ""; 
				break;
			case TTS_HINT_STATUS_TIME_OUT_LEAVE:
				// This writes the shared counter, so later TIME_OUT calls also see whatever state
				// setToMax leaves behind.
				VRUtils.Counter.setToMax();
				// falls through to the time-out handling with the counter at max
			case TTS_HINT_STATUS_TIME_OUT: 
				// At max, the goodbye prompt and a random WAVES_08 file are used; below max, the
				// speak-again prompt and a random WAVES_07 file are used. Either way the random
				// path is fetched even when waves are disabled.
				if(VRUtils.Counter.isMax())
				{
					showString = context.getString(R.string.vr_tts_hint_voice_null);
					TTS = context.getString(R.string.vr_tts_hint_voice_null_bye);
					String wavePath = VoiceWaveFile.getRandomWavePath(context, VoiceWaveFile.WAVES_08_TIME_OUT2_LEAVE);
					TTSandWave = VRUtils.bWaveTTSEnabled ? "" : TTS;
					wavePlayingFile = VRUtils.bWaveTTSEnabled ? wavePath : "";
				}
				else
				{
					showString = context.getString(R.string.vr_tts_hint_voice_null);
					TTS = context.getString(R.string.vr_tts_hint_voice_null_speak_again);
					String wavePath = VoiceWaveFile.getRandomWavePath(context, VoiceWaveFile.WAVES_07_TIME_OUT);
					TTSandWave = VRUtils.bWaveTTSEnabled ? "" : TTS;
					wavePlayingFile = VRUtils.bWaveTTSEnabled ? wavePath : "";
				}
				break;
			case TTS_HINT_STATUS_ADDRESS_INVAILD:
				showString = context.getString(R.string.vr_tts_hint_voice_addr_not_found);
				// The address is inserted as the format argument of the second resource. With the
				// two-argument overload it is inserted as "".
				TTS = context.getString(R.string.vr_tts_hint_voice_addr_not_found2, address);
				TTSandWave = VRUtils.bWaveTTSEnabled ? "" : TTS;
				wavePlayingFile = VRUtils.bWaveTTSEnabled ? VoiceWaveFile.WAVES_09_WRONG_ADD[0] : "";
				break;
			case TTS_HINT_STATUS_ROUTIND_FAILED:
				showString = context.getString(R.string.vr_tts_hint_voice_routing_failed);
				TTS = context.getString(R.string.vr_tts_hint_voice_routing_failed2);
				// Here TTSandWave takes the shown-text resource rather than the TTS resource, so
				// the two differ. The target-exist case below uses the same resource for both.
				TTSandWave = VRUtils.bWaveTTSEnabled ? "" : context.getString(R.string.vr_tts_hint_voice_routing_failed);
				wavePlayingFile = VRUtils.bWaveTTSEnabled ? VoiceWaveFile.WAVES_18_FAIL_RECACULATING[0] : "";
				break;
			case TTS_HINT_STATUS_TARGET_EXIST:
				showString = context.getString(R.string.vr_tts_hint_voice_target_exist);
				TTS = context.getString(R.string.vr_tts_hint_voice_target_exist2);
				TTSandWave = VRUtils.bWaveTTSEnabled ? "" : context.getString(R.string.vr_tts_hint_voice_target_exist2);
				wavePlayingFile = VRUtils.bWaveTTSEnabled ? VoiceWaveFile.WAVES_12_GOAL_ALREADY_EXSIT[0] : "";
				break;
			case TTS_HINT_STATUS_NO_MORE_ITEM:
				showString = context.getString(R.string.vr_tts_hint_voice_no_more_item);
				TTS = context.getString(R.string.vr_tts_hint_voice_no_more_item2);
				TTSandWave = VRUtils.bWaveTTSEnabled ? "" : context.getString(R.string.vr_tts_hint_voice_no_more_item);
				wavePlayingFile = VRUtils.bWaveTTSEnabled ? VoiceWaveFile.WAVES_05_NO_MORE_CHOICE[0] : "";
				break;
			case TTS_HINT_STATUS_SHOW_ME_HELP:
				showString = context.getString(R.string.vr_txt_msg_help_title);
				TTS = context.getString(R.string.vr_txt_msg_help);
				TTSandWave = VRUtils.bWaveTTSEnabled ? "" : context.getString(R.string.vr_txt_msg_help);
				wavePlayingFile = VRUtils.bWaveTTSEnabled ? VoiceWaveFile.WAVES_13_HELP[0] : "";
				break;
			case TTS_HINT_STATUS_HOME_NOT_SET:
				showString = context.getString(R.string.vr_tts_hint_voice_home_not_set);
				TTS = context.getString(R.string.vr_tts_hint_voice_home_not_set2);
				// These four-step cases assign text and a random wave path unconditionally, then
				// blank one of them by the flag. The wave lookup therefore runs even when waves
				// are off.
				TTSandWave = context.getString(R.string.vr_tts_hint_voice_home_not_set);
				wavePlayingFile = VoiceWaveFile.getRandomWavePath(context, VoiceWaveFile.WAVES_06_NO_HOME);
				TTSandWave = VRUtils.bWaveTTSEnabled ? "" : TTSandWave;
				wavePlayingFile = VRUtils.bWaveTTSEnabled ? wavePlayingFile : "";
				break;
			case TTS_HINT_STATUS_ADDR_NOT_COMPLEX:
				showString = context.getString(R.string.vr_tts_hint_voice_addr_not_complex);
				TTS = context.getString(R.string.vr_tts_hint_voice_addr_not_complex2);
				TTSandWave = context.getString(R.string.vr_tts_hint_voice_addr_not_complex);
				wavePlayingFile = VoiceWaveFile.getRandomWavePath(context, VoiceWaveFile.WAVES_06_NO_ADDR);
				TTSandWave = VRUtils.bWaveTTSEnabled ? "" : TTSandWave;
				wavePlayingFile = VRUtils.bWaveTTSEnabled ? wavePlayingFile : "";
				break;
			case TTS_HINT_STATUS_HAPPY_NEW_YEAR:
				showString = context.getString(R.string.vr_tts_hint_voice_holiday_new_year);
				TTS = context.getString(R.string.vr_tts_hint_voice_holiday_new_year2);
				TTSandWave = context.getString(R.string.vr_tts_hint_voice_holiday_new_year2);
				wavePlayingFile = VoiceWaveFile.getRandomWavePath(context, VoiceWaveFile.WAVES_GAME);
				TTSandWave = VRUtils.bWaveTTSEnabled ? "" : TTSandWave;
				wavePlayingFile = VRUtils.bWaveTTSEnabled ? wavePlayingFile : "";
				break;
			case TTS_HINT_STATUS_OFFICE_NOT_SET:
				showString = context.getString(R.string.vr_tts_hint_voice_office_not_set);
				TTS = context.getString(R.string.vr_tts_hint_voice_office_not_set2);
				TTSandWave = context.getString(R.string.vr_tts_hint_voice_office_not_set);
				wavePlayingFile = VoiceWaveFile.getRandomWavePath(context, VoiceWaveFile.WAVES_06_NO_OFFICE);
				TTSandWave = VRUtils.bWaveTTSEnabled ? "" : TTSandWave;
				wavePlayingFile = VRUtils.bWaveTTSEnabled ? wavePlayingFile : "";
				break;
			case TTS_HINT_ROUTING_FAIL_SHOW_ERROR_CODE:
				// Both values come straight from the caller, not from resources. TTSandWave still
				// uses the generic routing-failed resource, so a caller-supplied error text is
				// only shown and put in TTS.
				showString = name;
				TTS = address;
				TTSandWave = context.getString(R.string.vr_tts_hint_voice_routing_failed);
				wavePlayingFile = VoiceWaveFile.getRandomWavePath(context, VoiceWaveFile.WAVES_18_FAIL_RECACULATING);
				TTSandWave = VRUtils.bWaveTTSEnabled ? "" : TTSandWave;
				wavePlayingFile = VRUtils.bWaveTTSEnabled ? wavePlayingFile : "";
				break;
		}
		
		// Constructor order is shown text, TTS, TTSandWave, wave path.
		result = new VoiceHintResult(showString, TTS, TTSandWave, wavePlayingFile);
		
		return result;
	}
}
