/*
 * An abstract set of keyboard callbacks: reset the title, deliver finished input, clear
 * suggestions, delete the last character, press space, and switch input method, with three integer
 * constants for method indexes.
 */
package com.tortafen.widget;

public abstract class KeyboardPressListener {

	public static final int INPUT_METHED_QUICK_PIN = 0;
	public static final int INPUT_METHED_ZHU_IN = 1;
	public static final int INPUT_METHED_HANDWRITE = 2;

	public abstract void OnSetDefaultActivityTitle();
	public abstract void OnInputDone(CharSequence input);
	public abstract void OnClearSuggestWords();
	public abstract void OnDeleteLastChar();
	public abstract void OnPressSpace();
	public abstract void OnPressInputSwitchMethod(int methodIndex);

}
