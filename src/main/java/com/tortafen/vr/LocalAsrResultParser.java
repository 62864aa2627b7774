/*
 * Checks whether a recognised utterance matches the phrases of one given voice command. The
 * constructor calls VRUtils.init so the phrase arrays are loaded before being stored under integer
 * codes. Code 90 holds favourite names read once at construction through LocalAsrHelper.getFav.
 */
package com.tortafen.vr;

import android.content.Context;

import com.tortafen.n5.VRUtils;

import java.util.HashMap;

public class LocalAsrResultParser {
	/**
	 * Returned by findLocalAsrCmdByType when no phrase of the requested code matches.
	 */
	public static final int NOT_FOUND_COMMAND = -1;

	HashMap<Integer, String[]> mCommandListHashMap = new HashMap<Integer, String[]>();

	public LocalAsrResultParser(Context context) {
		VRUtils.init(context.getResources());
		mCommandListHashMap.put(51, VRUtils.vrHome);
		mCommandListHashMap.put(52, VRUtils.vrClose);
		mCommandListHashMap.put(53, VRUtils.vrNaviHome);
		mCommandListHashMap.put(54, VRUtils.vrHelp);
		mCommandListHashMap.put(55,
				VRUtils.vrBackToNavi);
		mCommandListHashMap.put(56, VRUtils.vrConfirm);
		mCommandListHashMap.put(57, VRUtils.vrDeny);
		mCommandListHashMap.put(58, VRUtils.vrJoke);
		mCommandListHashMap.put(59, VRUtils.vrList1);
		mCommandListHashMap.put(60, VRUtils.vrList2);
		mCommandListHashMap.put(61, VRUtils.vrList3);
		mCommandListHashMap.put(62, VRUtils.vrGoNext);
		mCommandListHashMap.put(63, VRUtils.vrReInput);

		mCommandListHashMap.put(80,
				VRUtils.vrNaviExtend);
		mCommandListHashMap.put(81,
				VRUtils.vrNaviReplaceOnly);
		mCommandListHashMap.put(66,
				VRUtils.vrNaviReplace);
		mCommandListHashMap.put(67,
				VRUtils.vrNaviMidPoint);
		mCommandListHashMap.put(70,
				VRUtils.vrNaviOffice);
		mCommandListHashMap.put(91,
				VRUtils.vrCommon);
		mCommandListHashMap.put(90,
				LocalAsrHelper.getFav(context));
	}

	/**
	 * On a match the method returns the code it was given. For example, with 52 it returns 52 when
	 * the text matches any vrClose entry, and -1 otherwise.
	 */
	public int findLocalAsrCmdByType(String strVrResult, int vrCmd) {
		String str = findMatchCommand(getCommandListByType(vrCmd), strVrResult,
				vrCmd);
		if (str == null)
			return NOT_FOUND_COMMAND;
		else {
			return vrCmd;
		}
	}

	private String[] getCommandListByType(int vrCmd) {
		return mCommandListHashMap.get(Integer.valueOf(vrCmd));
	}

	// Each command is used as a regular expression against the recognised text
	private String findMatchCommand(String[] commandList, String strVrResult,
			int vrCmd) {
		// String.matches needs the whole utterance to match the pattern, so a phrase embedded in
		// longer text does not count. The first matching entry wins.
		for (String command : commandList) {
			if (strVrResult.matches(command)) {
				return command;
			}
		}
		return null;
	}
}
