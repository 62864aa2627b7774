/*
 * Holds one keyboard suggestion: display text, data string and a group flag that is false by
 * default.
 */
package com.tortafen.model;

public class KeyboardSuggestData {
	boolean bIsGroup = false;
	String mDisplayText;
	String mData;
}
