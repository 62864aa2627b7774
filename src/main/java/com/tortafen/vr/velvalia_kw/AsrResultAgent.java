/*
 * Keeps the latest recognition result in a static field shared by the recognizing thread and
 * whoever polls for it. Storing wraps the item list in a new AsrRecogResult, and clearing resets
 * it to null so a new wait starts empty.
 */
package com.tortafen.vr.velvalia_kw;

import com.velvalia.hcicloudsdk.common.asr.AsrRecogItem;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;

import java.util.ArrayList;

public class AsrResultAgent {

	public static AsrRecogResult mAsrRecogResult;

	static void setAsrRecogResult(ArrayList<AsrRecogItem> alResult){
		mAsrRecogResult = new AsrRecogResult();
		mAsrRecogResult.setRecogItemList(alResult);
	}

	public static AsrRecogResult getAsrRecogResult(){
		return mAsrRecogResult;
	}

	public static void clearAsrRecogResult() {mAsrRecogResult = null;}
	
}
