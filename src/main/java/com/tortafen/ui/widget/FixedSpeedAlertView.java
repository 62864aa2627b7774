/*
 * Draws one speed string in black, centered over whatever image the ImageView shows.
 * updateDisplaySpeed only stores the text, so it appears on the next redraw.
 */
package com.tortafen.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tortafen.utility.draw.PaintTools;

public class FixedSpeedAlertView extends ImageView {
	
	private static final String TAG = FixedSpeedAlertView.class.getSimpleName();
	/**
	 * Starts empty, so no text is visible until a speed is set.
	 */
	String mLimitSpeed = "";
	
	public FixedSpeedAlertView(Context context) {
		super(context);
	}
	
	public FixedSpeedAlertView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FixedSpeedAlertView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// draw speed text for latest
		Paint paint = getPaint();
		final int CIRCLE_CENTER_X = getMeasuredWidth() / 2;
		final int CIRCLE_CENTER_Y = getMeasuredHeight() / 2;
		
		// The text size is half the measured width less the padding: a 100 px wide view gives 40.
		final int SPEED_TEXT_SIZE = (getMeasuredWidth() / 2) - 10; // 10 px is padding
		paint.setTextSize(SPEED_TEXT_SIZE);
		drawSpeed(canvas, paint, mLimitSpeed, CIRCLE_CENTER_X, CIRCLE_CENTER_Y);
		
	}
	
	void drawSpeed(Canvas canvas, Paint paint, String textToDraw, int CIRCLE_CENTER_X, int CIRCLE_CENTER_Y){
		final int textHeight = PaintTools.getTextHeight(paint, textToDraw);
		// Moves the baseline down by half the text height, so the text is vertically centered on
		// the given point instead of sitting above it.
		canvas.drawText(textToDraw, CIRCLE_CENTER_X, CIRCLE_CENTER_Y + (textHeight / 2) , paint);
	}
	
	Paint getPaint(){
		Paint paint = new Paint();
		paint.setStrokeWidth(2);
		paint.setTextAlign(Align.CENTER);
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		return paint;
	}
	
	public void updateDisplaySpeed(String speed){
		mLimitSpeed = speed;
	}
	
}
