/*
 * Provides a button with white text, horizontal padding twice the vertical padding and an optional
 * left icon drawn at its natural size.
 */
package com.tortafen.utility.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.tortafen.R;

/**
 * The Button widget with customize texts and drawable(s).
 * 
 */
public class DrawableCommonButton extends Button {

	
	public DrawableCommonButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
		
		setTextColor(getResources().getColor(R.color.white));
		int padding = (int) getResources().getDimension(R.dimen.padding_size_m);
		// The vertical padding is truncated from the pixel dimension and doubled horizontally: 8
		// px gives 16 px left and right and 8 px top and bottom.
		setPadding(padding * 2, padding, padding * 2, padding);		
	}
	
	private void initialize() {
		
	}
	
	public void setTitle(int resId) {
		setText(resId);
	}

	public void setLeftIcon(int iconId) {
		
		Drawable icon = getResources().getDrawable(iconId);
		
		if (icon != null) {
		
			// Bounds must be set before calling setCompoundDrawables, which draws the icon at its
			// intrinsic width and height.
			icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
			setCompoundDrawables(icon, null, null, null);
		}
	}
}
