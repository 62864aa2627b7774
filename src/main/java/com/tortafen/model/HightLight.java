/*
 * Records the character range from mStartIdx up to, but not including, mEndIdx to highlight in a
 * text: either the whole text or the first keyword match. 0 to 0 means nothing is highlighted.
 */
package com.tortafen.model;

/**
 * class for keyword highlight
 *
 */
public class HightLight {
	public HightLight() {
		mStartIdx = 0;
		mEndIdx = 0;
	}
	
	public boolean isEmpty() {
		return mStartIdx == 0 && mEndIdx == 0;
	}
	public boolean isNotEmpty() {
		return mStartIdx!= 0 || mEndIdx != 0;
	}
	
	/**
	 * Highlight whole text at onece
	 * @param text
	 */
	public HightLight(String text)  {
		if (text == null) {
			return;
		}
		mStartIdx = 0;
		mEndIdx = text.length();
	}
	
	public HightLight(String text, String KeywordStr) {
		if (KeywordStr == null) {
			return;
		}
		try {
			// Only the first match counts. For example, text "abcab" with keyword "ab" gives 0 to
			// 2.
			int start = text.indexOf(KeywordStr);
			if (start < 0) {
				return;
			}
			int end =  (start + KeywordStr.length());
			mStartIdx = start;
			mEndIdx = end; 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public int mStartIdx = 0;
	public int mEndIdx = 0;
}
