/*
 * A callback that receives an array of words when input is done.
 */
package com.tortafen.widget;

public interface FingerPaintListener{
	void OnInputDone(String[] ratingWords);
}
