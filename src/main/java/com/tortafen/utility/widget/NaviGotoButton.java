/*
 * Sets the button's label from an integer type: 0 shows the go-to text, and 1 to 3 show the select
 * text.
 */
package com.tortafen.utility.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.tortafen.R;
import com.tortafen.widget.DrawableButton;

/**
 * The Button used for specific purpose(s).
 * 
 */
public class NaviGotoButton extends DrawableButton {
	
	int type;
	
	public NaviGotoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
		
	/**
	 * Any other type leaves the current text unchanged. The constructor does not call this, so the
	 * XML text shows until setType runs.
	 */
	void updateText()
	{
		switch(type)
		{
		case 0:
			setText(R.string.goto_target);
			break;
		case 1:
			setText(R.string.select_target);
			break;	
		case 2:
			setText(R.string.select_target);
			break;
		case 3:
			setText(R.string.select_target);
			break;
		}
	}
	public int getType()
	{
		return type;
	}
	
	public void setType(int type)
	{
		this.type = type;
		updateText();
	}

}
