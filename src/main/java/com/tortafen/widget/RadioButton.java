/*
 * A check box that uses radio-button drawables and cannot be unchecked by a tap; only a direct
 * setChecked(false), as RadioGroup makes, clears it. init installs a click listener that beeps and
 * checks the button only if it is unchecked, then reapplies the current state so the icons match.
 * setChecked swaps the icon pair and notifies the check box event listener only when the new state
 * is checked.
 */
package com.tortafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;

public class RadioButton extends CheckBox{

	final private static int UNCHECKED_OFF = R.drawable.radiobutton_unchecked;
	final private static int UNCHECKED_ON = R.drawable.radiobutton_unchecked_on;
	final private static int CHECKED_OFF = R.drawable.radiobutton_checked;
	final private static int CHECKED_ON = R.drawable.radiobutton_checked_on;
	
	public RadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void init(Context context) {
		// The parent's init runs first so the radio icons and listener set afterwards replace
		// whatever it installed.
		super.init(context);
		this.setIconNormal(UNCHECKED_OFF);
		this.setIconHighlite(UNCHECKED_ON);
		this.onCheckerClickListener = new View.OnClickListener()
		{@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				if(!RadioButton.this.mChecked)
					RadioButton.this.setChecked(!RadioButton.this.mChecked);
			}
		};
		this.setOnClickListener(onCheckerClickListener);
		this.setChecked(this.mChecked);
	}
	
	@Override
	public void setChecked(boolean checked) {
		this.mChecked = checked;
		if (this.mChecked) {
			this.setIconNormal(CHECKED_OFF);
			this.setIconHighlite(CHECKED_ON);
			if(this.checkBoxEventListener!=null)
			{
				// Fires on every setChecked(true), even if the button was already checked; the
				// click path avoids that by checking only when unchecked.
				this.checkBoxEventListener.OnCheckStateChanged(this, this.mChecked);
			}
		} else {
			this.setIconNormal(UNCHECKED_OFF);
			this.setIconHighlite(UNCHECKED_ON);
		}
	}
}
