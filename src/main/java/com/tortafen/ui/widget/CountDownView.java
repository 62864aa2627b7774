/*
 * Draws a square badge: a circle as wide as the view, a number centered in it, and a small fixed
 * label toward the lower right. Its size comes from mCircleSize, which only the int constructor
 * sets, most easily through createByScreenSize. Callers then pass new numbers to
 * updateDisplayValue, which stores the string and invalidates so that draw renders it.
 */
package com.tortafen.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.tortafen.utility.Utility;

public class CountDownView extends View {

	private static final String TAG = CountDownView.class.getSimpleName();
	
	String mDisplayCountDownValue;
	/**
	 * Side length in pixels, used both for measuring and for the text sizes; it stays 0 with the
	 * three standard constructors.
	 */
	int mCircleSize;
	
	public CountDownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CountDownView(Context context) {
		super(context);
		init();
	}
	
	public CountDownView(Context context, int circleSize){
		super(context);
		init();
		mCircleSize = circleSize;
	}
	
	private void init(){
		
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs and always reports a square of mCircleSize, so a view
		// built without a size measures 0 by 0.
		setMeasuredDimension(mCircleSize, mCircleSize);
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		Paint paint = new Paint();
		paint.setStrokeWidth(2);
		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(20);
		paint.setColor(Color.TRANSPARENT);
		paint.setAntiAlias(true);		
		
		// draw circle
		final int CIRCLE_X = getWidth() / 2;
		final int CIRCLE_Y = getHeight() / 2;
		final float CIRCLE_RADIUS = getWidth() / 2.0f;
		canvas.drawCircle(CIRCLE_X , CIRCLE_Y, CIRCLE_RADIUS, paint);
		
		// draw digit in circle
		int DIGI_SIZE = (int) (mCircleSize * 0.75);		
		Rect bounds = new Rect();
		paint.setColor(Color.WHITE);
		paint.setTextSize(DIGI_SIZE);
		paint.getTextBounds("5", 0, 1, bounds);
		final int DIGI_X = CIRCLE_X;
		// Adds half the bounds height of a sample digit to the center, so the digit's middle, not
		// its baseline, sits on the circle center.
		final int DIGI_Y = CIRCLE_Y + (bounds.height() / 2);
		
		if ( mDisplayCountDownValue != null ) {
			canvas.drawText(mDisplayCountDownValue, DIGI_X, DIGI_Y, paint);
		}
		
		// draw "秒" text
		int SEC_SIZE = (int) (mCircleSize * 0.15);
		paint.setColor(Color.WHITE);
		paint.setTextSize(SEC_SIZE);
		// The label is placed by scaling the center toward the lower right: a center of 108 gives
		// x 167 and y 162.
		final int SEC_TEXT_X = (int) (CIRCLE_X * 1.55f);
		final int SEC_TEXT_Y = (int) (CIRCLE_Y * 1.5f);
		canvas.drawText("秒", SEC_TEXT_X, SEC_TEXT_Y, paint);
	}
	
	public static CountDownView createByScreenSize(Activity activity){
		Point screenSize = Utility.getScreenSize(activity);
		// Takes the shorter screen side so the badge fits either orientation, then a fifth of it:
		// 1080 by 1920 gives 216, which makes the digit text size 162 and the label size 32.
		int viewSize = (screenSize.x < screenSize.y)? screenSize.x : screenSize.y;
		viewSize = viewSize / 5;
		CountDownView countDownView = new CountDownView(activity.getApplicationContext(), viewSize);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		countDownView.setLayoutParams(lp);
		
		return countDownView;
	}
	
	public void updateDisplayValue(int updateValue){
		String sDisplayValue = "5";
		try{
			sDisplayValue = String.valueOf(updateValue);
		} catch( Exception e ){
			e.printStackTrace();
		}

		mDisplayCountDownValue = sDisplayValue;
		invalidate();
	}
	
	public int getPaddingValueByCircleSize(){
		// A fixed fraction of the circle size, truncated: 216 gives 34.
		return (int) (mCircleSize * 0.158f);
	}
}
