/*
 * Plays voice prompts for the voice-recognition flow. Each method picks a sentence and a wave
 * path, then passes both to the HciVrPlayer singleton with an integer code. A sentence comes from
 * a string resource, the first entry of a VRUtils phrase array, or the caller. Most waves are
 * chosen at random from a VoiceWaveFile group. The where-to-go prompt reads the beep setting and
 * the shared VRUtils.bPlayWaveEnterAgain flag, and clears that flag when it plays the enter-again
 * wave.
 */
package com.tortafen.vr;

import android.content.Context;

import com.tortafen.R;
import com.tortafen.n5.VRUtils;
import com.tortafen.n5.VoiceWaveFile;
import com.tortafen.n5.ui.vr.VoiceHintResult;

public class VoiceWaveHelper {
	public static void playIntro(Context context){
		String wave = VoiceWaveFile.getRandomWavePath(context,VoiceWaveFile.WAVES_01_INTRO);
		// An empty sentence is passed, so only the intro wave is given to the player.
		HciVrPlayer.getInstance().play(14, "", wave);
	}
	
	public static void playNaviToHome(Context context){
		String sentence = context.getString(R.string.vr_navigation_to_home);
		String wave = VoiceWaveFile.getRandomWavePath(context,VoiceWaveFile.WAVES_24_NAVI_TO_HOME);
		HciVrPlayer.getInstance().play(1,sentence,wave);
	}
	
	public static void playNaviToOffice(Context context){
		String sentence = context.getString(R.string.vr_navigation_to_office);
		String wave = VoiceWaveFile.getRandomWavePath(context,VoiceWaveFile.WAVES_24_NAVI_TO_OFFICE);
		HciVrPlayer.getInstance().play(2,sentence,wave);
	}
	
	
	public static void playHint(VoiceHintResult r) {
		// Any exception from reading the hint or starting playback is caught and dropped, so a
		// failing hint never reaches the caller.
		try {
			String sentence = r.getSpeakSentance();
			String wave = r.getWaveFile();
			HciVrPlayer.getInstance().play(3, sentence,
					wave);
		} catch (Exception e) {
			e.toString();
		}
	}
	
	public static void playInsertOrReplaceDest(Context context){
		String sentence = context.getString(R.string.vr_speak_replace_dest);
		// Takes the first wave of the group rather than a random one. playReplaceGoal does the
		// same with its own group and code 10.
		String wave = VoiceWaveFile.WAVES_10_INSERT_GOAL[0];
		HciVrPlayer.getInstance().play(9, sentence, wave);
	}
	
	public static void playReplaceGoal(Context context){
		String sentence = context.getString(R.string.vr_speak_replace_dest);
		String wave = VoiceWaveFile.WAVES_11_REPLACE_GOAL[0];
		HciVrPlayer.getInstance().play(10, sentence, wave);
	}
	
	public static void playExtend(Context context){
		// Speaks the first vrNaviExtend phrase, so reordering that array changes the prompt.
		// playReplace and playInsert follow the same pattern.
		String sentence = VRUtils.vrNaviExtend[0];
		String wave = VoiceWaveFile.getRandomWavePath(context,VoiceWaveFile.WAVES_21_REPEAT_EXTEND);
		HciVrPlayer.getInstance().play(11, sentence, wave);
	}
	
	public static void playReplace(Context context){
		String sentence = VRUtils.vrNaviReplace[0];
		String wave = VoiceWaveFile.getRandomWavePath(context,VoiceWaveFile.WAVES_22_REPEAT_REPLACE);
		HciVrPlayer.getInstance().play(13, sentence, wave);
	}
	
	public static void playInsert(Context context){
		String sentence = VRUtils.vrNaviMidPoint[0];
		String wave = VoiceWaveFile.getRandomWavePath(context,VoiceWaveFile.WAVES_23_REPEAT_INSERT);
		HciVrPlayer.getInstance().play(12, sentence, wave);
	}
	
	public static void playSorrySentence(Context context){
		String wave = VoiceWaveFile.getRandomWavePath(context,VoiceWaveFile.WAVES_14_SORRY);
		HciVrPlayer.getInstance().play(8, "", wave);
	}
	
	public static void playReadyToGo(Context context,String sentence){
		
		String wave = VoiceWaveFile.getRandomWavePath(context,VoiceWaveFile.WAVES_04_READY_TO_GO);
		HciVrPlayer.getInstance().play(7, sentence, wave ,false);
	}
	
	
	public static void playCloseVr(Context context){
		String sentence = context.getString(R.string.vr_btn_msg_close2);
		String wave = VoiceWaveFile.getRandomWavePath(context,VoiceWaveFile.WAVES_25_LEAVE);
		// Uses code 3, the same code playHint passes.
		HciVrPlayer.getInstance().play(3, sentence, wave);
	}
	
	public static void playRepeatWhereToGo(Context context,String sentence){
		String wave = VoiceWaveFile.getRandomWavePath(context,VoiceWaveFile.WAVES_03_REPEAT_WHERE_TO_GO);
		HciVrPlayer.getInstance().play(4, sentence, wave ,false);
	}
	
	public static void playRepeatWhereToGoLast(Context context,String sentence){
		String wave = VoiceWaveFile.getRandomWavePath(context,VoiceWaveFile.WAVES_03_REPEAT_WHERE_TO_GO_LAST);
		HciVrPlayer.getInstance().play(5, sentence, wave ,false);
	}
	
	public static void playWhereToGo(Context context,boolean isRunOnce){
		// Beep mode is on only when the setting type is 1. The flag chooses the wave and the
		// sentence and is also passed as play's last argument.
		boolean isEnabledHciSpeechAsr = (VRUtils.checkReplaceBeepSoundType(context) == 1) ? true:false;
		String whereToGo_wave = getWhereToGoFilePath(context,isEnabledHciSpeechAsr,isRunOnce);
		String whereToGo_sentence = getWhereToGoSentence(context,isEnabledHciSpeechAsr,isRunOnce);
		HciVrPlayer.getInstance().play(0,
				whereToGo_sentence, whereToGo_wave,true,isEnabledHciSpeechAsr);
		
	}
	
	public static void playTtsHome(String sentence){
		// Speech only: the wave path is empty. playTtsSentence differs only by code 15.
		HciVrPlayer.getInstance().play(16, sentence, "" ,false,false);
	}
	
	public static void playTtsSentence(String sentence){
		HciVrPlayer.getInstance().play(15, sentence, "" ,false,false);
	}
	
	
	/**
	 * Picks the prompt wave: the beep when bReplaceToBeepSound is true,
	 * otherwise the enter-again or the where-to-go prompt.
	 */
	static String getWhereToGoFilePath(Context context,boolean bReplaceToBeepSound,boolean isRunOnce) {
		String wave;
		if(bReplaceToBeepSound){
			wave = VoiceWaveFile.getRandomWavePath(context,VoiceWaveFile.WAVES_26_BEEP_START_TO_SPEAK);
		}
		else {
			// This condition is equivalent to !isRunOnce || bPlayWaveEnterAgain. Repeat prompts
			// always use enter-again. On a first run with the flag true, enter-again plays and the
			// flag is cleared, so the next first-run call gets the where-to-go wave.
			if (!isRunOnce || (isRunOnce && VRUtils.bPlayWaveEnterAgain)) {
				wave = VoiceWaveFile.getRandomWavePath(context,VoiceWaveFile.WAVES_02_ENTER_AGAIN);
				VRUtils.bPlayWaveEnterAgain = false;
			} else {
				wave = getWavePathIfHasTarget(context);
			}
		}
		
		return wave;
	}

	static String getWhereToGoSentence(Context context,boolean bReplaceToBeepSound, boolean isRunOnce) {
		String result = "";
		// Beep mode leaves the sentence empty. Otherwise a first run speaks the command prompt,
		// and a repeat speaks the re-input request.
		if(!bReplaceToBeepSound){
			if (isRunOnce) {
				result = context.getString(R.string.vr_speak_command);
			} else {
				result = context.getString(R.string.vr_please_reinput);
			}			
		}
		return result;
	}

	static String getWavePathIfHasTarget(Context context) {
		// Returns a random path from the where-to-go-A group without any further check.
		return VoiceWaveFile.getRandomWavePath(context,VoiceWaveFile.WAVES_02_WHERE_TO_GO_A);
	}

}
