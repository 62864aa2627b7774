// Stand-in for the HCI cloud speech SDK (absent): one recognition candidate, its text and score.
package com.velvalia.hcicloudsdk.common.asr;

public class AsrRecogItem {
	private String mRecogResult;
	private int mScore;

	public AsrRecogItem() {
	}

	public AsrRecogItem(String recogResult, int score) {
		mRecogResult = recogResult;
		mScore = score;
	}

	public String getRecogResult() {
		return mRecogResult;
	}

	public void setRecogResult(String recogResult) {
		mRecogResult = recogResult;
	}

	public int getScore() {
		return mScore;
	}

	@Override
	public String toString() {
		return mRecogResult + ";" + mScore;
	}
}
