/*
 * A two-state check box built on CompositeButton: the checked flag picks which pair of normal and
 * highlight icons is shown, a click toggles it, and a registered listener is told of each change
 * made through setChecked.
 */
package com.tortafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;

public class CheckBox extends CompositeButton {

	/**
	 * Each state has a pair of icons: the _OFF drawable is used as the normal icon and the _ON
	 * drawable as the highlight icon.
	 */
	private static final int CHECKED_OFF = R.drawable.checkbox_checked;
	private static final int CHECKED_ON = R.drawable.checkbox_checked_on;
	private static final int UNCHECKED_OFF = R.drawable.checkbox_unchecked;
	private static final int UNCHECKED_ON = R.drawable.checkbox_unchecked_on;

	protected boolean mChecked = false;
	protected CheckBoxEventListener checkBoxEventListener;
	public CheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// A label offset of 0 is treated as unset and replaced by 30; any other value is kept.
		setLabelOffsetX(mLabelOffsetX == 0 ? 30 : mLabelOffsetX);
		
		setIconNormal(R.drawable.checkbox_unchecked);
		setIconHighlite(R.drawable.checkbox_unchecked_on);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckBox);
		// The initial state comes from the cbChecked XML attribute, defaulting to unchecked; init
		// applies it afterwards.
		mChecked = a.getBoolean(R.styleable.CheckBox_cbChecked, false);
		a.recycle();
		
		init(context);
	}
	
	@Override
	public void init(Context context){
		super.init(context);
		
		setOnClickListener(onCheckerClickListener);
		// When this runs from the constructor, no listener has been registered yet, so only the
		// icons change and no event fires.
		setChecked(mChecked);
	}

	protected View.OnClickListener onCheckerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			// Toggling goes through the one-argument setChecked, so each click notifies the
			// listener if one is set.
			setChecked(!mChecked);
		}
	};

	public boolean isChecked() {
		return mChecked;
	}
	
	/**
	 * The listener is called whenever execEvent is true, even if the new state equals the old one;
	 * pass false to update the icons without notifying.
	 */
	public void setChecked(boolean checked, boolean execEvent) {

		mChecked = checked;

		if (mChecked){
			setIconNormal(CHECKED_OFF);
			setIconHighlite(CHECKED_ON);
		}else{
			setIconNormal(UNCHECKED_OFF);
			setIconHighlite(UNCHECKED_ON);
		}

		if (checkBoxEventListener != null && execEvent) {
			checkBoxEventListener.OnCheckStateChanged(this, mChecked);
		}
	}
	
	public void setChecked(boolean checked) {
		setChecked(checked, true);
	}

	public interface CheckBoxEventListener {
		void OnCheckStateChanged(CheckBox v, boolean isChecked);
	}
	/**
	 * Passing null stops further notifications.
	 */
	public void setCheckBoxEventListener(
			CheckBoxEventListener checkBoxEventListener) {
		this.checkBoxEventListener = checkBoxEventListener;
	}
}
