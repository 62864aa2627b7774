/*
 * Keeps static arrays of wave names, one array per voice prompt situation, and picks one name at
 * random from a given set. getRandomWavePath opens the native wave engine on the talk wave bin and
 * draws random names until the engine returns samples for one of them or ten draws have been made.
 * It then destroys the engine and returns the last name drawn. The arrays start null, so a caller
 * must fill one before passing it in.
 */
package com.tortafen.n5;

import android.content.Context;

import com.tortafen.jni.WavNtvEngine;
import com.tortafen.utility.DebugHelper;

import java.io.File;
import java.util.Random;

/**
 * This is a static class to store wave file names for VR waves.
 * */
public class VoiceWaveFile {

	/**
	 * Each array stays null until something assigns it; the lookup below reads strings[0] and
	 * strings.length, so a null or empty array cannot be passed.
	 */
	public static String[] WAVES_01_INTRO = null;
	public static String[] WAVES_02_ENTER_AGAIN = null;

	public static String[] WAVES_02_WHERE_TO_GO = null;
	public static String[] WAVES_02_WHERE_TO_GO_A = null;

	public static String[] WAVES_03_REPEAT_WHERE_TO_GO = null;
	public static String[] WAVES_03_REPEAT_WHERE_TO_GO_LAST = null;
	public static String[] WAVES_04_READY_TO_GO = null;
	public static String[] WAVES_05_NO_MORE_CHOICE = null;

	public static String[] WAVES_06_NO_RESULT = null;
	public static String[] WAVES_06_NO_HOME = null;
	public static String[] WAVES_06_NO_OFFICE = null;
	public static String[] WAVES_06_NO_ADDR = null;

	public static String[] WAVES_07_TIME_OUT = null;
	public static String[] WAVES_08_TIME_OUT2_LEAVE = null;
	public static String[] WAVES_09_WRONG_ADD = null;
	public static String[] WAVES_10_INSERT_GOAL = null;
	public static String[] WAVES_11_REPLACE_GOAL = null;
	public static String[] WAVES_12_GOAL_ALREADY_EXSIT = null;
	public static String[] WAVES_13_HELP = null;
	public static String[] WAVES_14_SORRY = null;
	public static String[] WAVES_18_FAIL_RECACULATING = null;
	public static String[] WAVES_19_CACULATING = null;
	public static String[] WAVES_21_REPEAT_EXTEND = null;
	public static String[] WAVES_22_REPEAT_REPLACE = null;
	public static String[] WAVES_23_REPEAT_INSERT = null;
	public static String[] WAVES_24_NAVI_TO_HOME = null;
	public static String[] WAVES_24_NAVI_TO_OFFICE = null;
	public static String[] WAVES_25_LEAVE = null;
	public static String[] WAVES_26_BEEP_START_TO_SPEAK = null;

	public static String[] WAVES_GAME = null;


	/**
	 * Returns null only when the engine handle is 0 or the bin file is missing; otherwise it
	 * returns the last name drawn, even when none of the ten draws yielded samples.
	 */
	public static String getRandomWavePath(Context context, String...strings) {
		
		DebugHelper.debugLog("VRUtils", "getRandomWavePath:"+strings[0]);
		
		String ret = null;

		File file = new File(VrDataDirectory.getWaveBinDir(context));
		int phWAV = WavNtvEngine.NewWAVEngine(file.getAbsolutePath());
		short[] sound = null;
		int count = 0;
		// One generator for all picks, so that a retry within the same millisecond can pick
		// another name.
		Random ran = new Random(System.currentTimeMillis());
		do {
			// Without an engine or a wave bin no attempt can succeed
			if (phWAV == 0 || !file.exists()) {
				break;
			}
			// Draws may repeat, so ten draws do not guarantee that every name is tried.
			int index = ran.nextInt(strings.length);
			ret = strings[index];
			
			// The engine is queried with the text before the first dot, so "turn.left.wav" is
			// looked up as "turn".
			String wavePathOnly = strings[index].split("\\.")[0];
			sound = WavNtvEngine.GetWAVResult1(phWAV, wavePathOnly.toCharArray());
			
			count++;
		} while (sound == null && count < 10);

		if(sound == null){
			DebugHelper.debugLog("VRUtils", "getRandomWavePath not found");
		}
		
		WavNtvEngine.DestroyWAVEngine(phWAV);

		return ret;
	}
}
