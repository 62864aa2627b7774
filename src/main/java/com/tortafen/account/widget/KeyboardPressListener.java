/*
 * Abstract callbacks for finished input text, deleting the last character, and clearing.
 */
package com.tortafen.account.widget;

public abstract class KeyboardPressListener {

	public abstract void OnInputDone(CharSequence charSequence);
	
	public abstract void OnDeleteLastChar();
	
	public abstract void onPressClear();
	
}
