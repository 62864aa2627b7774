/*
 * Flattens recognizer N-best results into an array of result strings in key order and logs each
 * one with its score and command kind.
 */
package com.tortafen.n5.vr;

import com.prilaren.utility.CNPRecog;
import com.tortafen.utility.DebugHelper;

import java.util.LinkedHashMap;

public class CnpRecogResult {
	public static String[] getVoiceNBestResult( LinkedHashMap<Integer, CNPRecog.ResData> linke, Integer[] outCmdNBestKind){

		String[] resultOfNBests = new String[linke.size()];
		String bestType = null;

		// Keys must run from 0 to size-1 because get(i) looks up by position; a missing kind entry
		// is caught, and the log then reuses the previous kind or null.
		for(int i = 0; i < linke.size(); i++) {
			resultOfNBests[i] = linke.get(i).getResult();

			try {
				bestType = String.valueOf(outCmdNBestKind[i]);
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			} catch(ArrayIndexOutOfBoundsException arrayExp) {
				arrayExp.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			DebugHelper.debugLog("UIVoiceMain", "UIVoiceMain,onRecognitionOk()[N-BEST" + i + "]:" + resultOfNBests[i] + "score:" + linke.get(i).getScore() + ",type=" + bestType);
		}

		return resultOfNBests;
	}
}
