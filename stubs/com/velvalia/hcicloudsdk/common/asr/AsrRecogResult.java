// Stand-in for the HCI cloud speech SDK (absent): the candidates of one recognition.
package com.velvalia.hcicloudsdk.common.asr;

import java.util.ArrayList;

public class AsrRecogResult {
	private ArrayList<AsrRecogItem> mRecogItemList = new ArrayList<AsrRecogItem>();

	public ArrayList<AsrRecogItem> getRecogItemList() {
		return mRecogItemList;
	}

	public void setRecogItemList(ArrayList<AsrRecogItem> recogItemList) {
		mRecogItemList = recogItemList;
	}
}
