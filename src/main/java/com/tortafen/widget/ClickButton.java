/*
 * A Button whose text color and background come from state lists built out of XML attributes.
 * While the button is pressed it shows the highlight text color and background, and it also shows
 * the highlight background while focused; otherwise it shows the normal ones. The constructor
 * reads every attribute, recycles the TypedArray and then builds both lists in settingButton.
 * setDisableState can later replace both lists with ones that look the same in every state.
 */
package com.tortafen.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.tortafen.R;

public class ClickButton extends Button {

	Context mContext;
	AttributeSet attr;
	
	private int mCurrentColor;
	private int mTextColorNormal;
	private int mTextColorHighlight;
	private int mTextColorDisable;

	private int mBackgroundNormal;
	private int mBackgroundHighlilght;
	private int mBackgroundDisable;
	
	private int mCurrentBackground;
	
	private int mIconNormal;
	private int mIconHighlight;
	private int mIconDisable;
	
	private int mCurrentIcon = -1;

	private final String TAG1 = "ClickButton";
	private final String TAG2 = "Button";
	public ClickButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
		attr = attrs;
		
		// Defaults when an attribute is absent: white normal text, black highlight text, gray
		// disable text, button_off and button_on backgrounds, and -1 for each icon.
		TypedArray myTypedArray = mContext.obtainStyledAttributes(attrs, R.styleable.ClickButton);
		mTextColorNormal = myTypedArray.getColor(R.styleable.ClickButton_text_color_normal, Color.WHITE);
		mTextColorHighlight = myTypedArray.getColor(R.styleable.ClickButton_text_color_highlight, Color.BLACK);
		mTextColorDisable = myTypedArray.getColor(R.styleable.ClickButton_text_color_disable, Color.GRAY);
		
		mBackgroundNormal = myTypedArray.getResourceId(R.styleable.ClickButton_bg_normal, R.drawable.button_off);
		mBackgroundHighlilght = myTypedArray.getResourceId(R.styleable.ClickButton_bg_highlight, R.drawable.button_on);
		mBackgroundDisable = myTypedArray.getResourceId(R.styleable.ClickButton_bg_normal, R.drawable.button_off);
		mIconNormal = myTypedArray.getResourceId(R.styleable.ClickButton_iconNormal, -1);
		mIconHighlight = myTypedArray.getResourceId(R.styleable.ClickButton_iconHighlight, -1);
		mIconDisable = myTypedArray.getResourceId(R.styleable.ClickButton_iconDisable, -1);
		myTypedArray.recycle();
		
		settingButton(context);
	}
	
	private void settingButton(Context context) {
		// Android uses the first row whose states match, and the empty row matches every state, so
		// it must stay last; for example, a pressed button matches the first row and gets
		// mTextColorHighlight.
		ColorStateList colors = new ColorStateList(
			new int[][] {
				new int[] { android.R.attr.state_pressed },
				new int[] {}
			},
			new int[] { mTextColorHighlight, mTextColorNormal }
		);
	
		this.setTextColor(colors);
		
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(mBackgroundHighlilght));
		// Focus gets the highlight background but keeps the normal text color, because the color
		// list has no focused row.
		states.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(mBackgroundHighlilght));
		// This empty-state fallback must be added last, or it would match before the pressed and
		// focused rows.
		states.addState(new int[] { }, getResources().getDrawable(mBackgroundNormal));

		this.setBackgroundDrawable(states);
	}
	
	/**
	 * Both rows use the same color and the same drawable resource id, so pressing no longer
	 * changes the look. It only changes appearance and does not touch the enabled state or click
	 * handling.
	 */
	public void setDisableState(int textColor, int backgroundGray) {
		ColorStateList colors = new ColorStateList(
				new int[][] {
					new int[] { android.R.attr.state_pressed },
					new int[] {}
				},
				new int[] { textColor, textColor }
			);
		this.setTextColor(colors);
		
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(backgroundGray));
		states.addState(new int[] { }, getResources().getDrawable(backgroundGray));
		
		this.setBackgroundDrawable(states);
	}

	/**
	 * Draws exactly as Button does.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
	}

}
