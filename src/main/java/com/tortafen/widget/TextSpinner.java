/*
 * A TextSelector variant whose row is a labeled left button, the text view and a plain right-end
 * image, with no right arrow button. The constructor runs init twice. The first run comes from the
 * superclass constructor, before mBtnLabel and mBtnColor are read; the second runs here once they
 * are, and applies the label and colors to the views made by the first.
 */
package com.tortafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.R;

public class TextSpinner extends TextSelector {

	/**
	 * Has no initializer, so the image made during the superclass constructor's init call is not
	 * reset when this class's fields initialize.
	 */
	private ImageView mRightEnd;
	private String mBtnLabel;
	private int mBtnColor;
	
	public TextSpinner(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		 final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextSpinner);
		 mBtnLabel = a.getString(R.styleable.TextSpinner_tsBtnLabel);
		 mBtnColor = a.getColor(R.styleable.TextSpinner_tsBtnColor, Color.WHITE);
		 a.recycle();
		 init(context);
	}

	/**
	 * The null checks let the second call restyle the existing views rather than add another copy
	 * of each. mRightBtn is never built here, so only the left button steps through the list.
	 */
	public void init(final Context context){
		// left button
		if(mLeftBtn==null){
			mLeftBtn = new CompositeButton(context);
			addView(mLeftBtn, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
		}
		int MaxWidth = context.getResources().getDimensionPixelOffset(R.dimen.Sp_LabelMaxWidth);
		int OffsetY = context.getResources().getDimensionPixelOffset(R.dimen.Sp_LabelOffsetY);
		mLeftBtn.setIconNormal(R.drawable.selector_left_button_off);
		mLeftBtn.setIconHighlite(R.drawable.selector_left_button_on);
		mLeftBtn.setIconDisable(R.drawable.selector_left_button_disable);
		mLeftBtn.setLabelCenter(true);
		mLeftBtn.setLabelMaxWidth(MaxWidth);
		mLeftBtn.setLabelString(mBtnLabel);
		mLeftBtn.setLabelSize(getResources().getDimensionPixelSize(R.dimen.px_textSpinner_btn_size));
		mLeftBtn.setLabelColorNormal(mBtnColor);
		mLeftBtn.setLabelColorHighlite(mBtnColor);
		mLeftBtn.setLabelColorDisable(mBtnColor);
		mLeftBtn.setLabelOffsetY(OffsetY);
		mLeftBtn.init(context);
		mLeftBtn.setOnClickListener(onLeftBtnClickListener);
		// text content
		if(mTextContent==null){
			mTextContent = new TextView(context);
			addView(mTextContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
		}
		// Shows entry 0 on each init call without touching currentIndex.
		mTextContent.setText(mStringList[0]);
		mTextContent.setTextColor(mTextColor);
		mTextContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		mTextContent.setGravity(Gravity.CENTER);
		mTextContent.setBackgroundResource(R.drawable.selector_arrow_bg);
		
		// right end
		if(mRightEnd==null){
			mRightEnd = new ImageView(context);
			addView(mRightEnd, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		mRightEnd.setImageResource(R.drawable.selector_right_end);
	}
	
	/**
	 * Affects only the left button, the only arrow button in this row.
	 */
	public void setDisabled(final boolean isDisabled){
		mLeftBtn.setDisabled(isDisabled);
	}

}
