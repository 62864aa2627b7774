package com.tortafen.utility.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The go-to button of the A5i POI bar: the NaviGotoButton under the name its layouts use. */
public class DrawableNaviGotoButton extends NaviGotoButton {

	public DrawableNaviGotoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
