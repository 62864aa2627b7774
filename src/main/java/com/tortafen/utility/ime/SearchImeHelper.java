/*
 * Maps the current input method code to the switch button's label and background resources, with
 * 303 selecting the quick-pin pair and every other value the other pair.
 */
package com.tortafen.utility.ime;

import com.tortafen.R;

public class SearchImeHelper {
	public static int getInputSwitchButtonTextResId(int currentInputMethod) {
		int resId;
		// 303 is the quick pin input method
		if(currentInputMethod == 303)
			resId = R.string.search_quick_pin;
		else
			resId = R.string.search_zhu_in;
		return resId;
	}
	public static int getInputSwitchButtonBackgroundResId(
			int currentInputMethod) {
		int resBackgroundId;
		if(currentInputMethod == 303)
			resBackgroundId = R.drawable.btn_toggle_1;
		else
			resBackgroundId = R.drawable.btn_toggle_2;
		return resBackgroundId;
	}
}
