/*
 * Draws a circular slow-down sign showing a speed limit and blinks it while the navigation engine
 * reports a speeding case at a camera point. updateAlert reads distance, point type, limit and
 * speed from EngineApi, and shouldAlert decides whether to alert. alertCount and visibleToggle
 * carry state between calls and shape the blinking. drawAlert lays out the rings and three lines
 * of text from the view's measured size, caching the digit text size.
 */
package com.tortafen.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.tortafen.R;
import com.tortafen.navi.jni.EngineApi;

import com.tortafen.utility.draw.PaintTools;

import com.tortafen.navi.SettingEngine;

public class LargeSpeedAlertView extends View {
	
	/**
	 * Text size last returned by measureDigits and the input it was computed for; -1 means nothing
	 * is cached yet.
	 */
	int cachedDigitSize = -1;
	int cachedDigitInput = -1;
	String limitText = "";
	Paint paint = new Paint();
	/**
	 * Flipped on each alerting call to make the sign blink.
	 */
	boolean visibleToggle;
	
	/**
	 * Counts calls since the last alert; any non-zero value blocks a new alert.
	 */
	private int alertCount = 0;
	private int alertColor = 0xf4155a;
	

	public LargeSpeedAlertView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void drawAlert(Canvas canvas) {
		
		final float circleSizeRatio = 0.6f;
		final float innerRatio = 0.9f;
		
		final int x = getMeasuredWidth()/2;
		final int y = getMeasuredHeight()/2;
		
		int radius;
		
		// isLandscape holds when the orientation equals 1 (Configuration.ORIENTATION_PORTRAIT),
		// and then the width sets the circle. Example: a 400-pixel side gives radius 120 and inner
		// radius 108.
		if(isLandscape())
			radius = (int) (getMeasuredWidth()*circleSizeRatio/2);
		else
			radius = (int) (getMeasuredHeight()*circleSizeRatio/2);
		
		// Draw alert circle (red)
		
		int inRadius = (int) (radius*innerRatio);
		
		paint.setColor(alertColor);
		
		drawCircle(canvas, paint, x, y, radius);
		
		// Draw inner white circle
		
		paint.setColor(Color.WHITE);
		
		drawCircle(canvas, paint, x, y, inRadius);
		
		// Draw "slow down to" text
		
		final String cautionText = "建議降速至"; 
		
		int textSize = measureTextSize(radius, cautionText);
		
		// The caution text sits half an inner radius above the center, raised by half its own
		// size.
		int textY = y - inRadius/2  - textSize/2;
		
		paint.setTextSize(textSize);
		
		paint.setColor(Color.BLACK);
		
		drawCenteredText(canvas, paint, cautionText, x, textY);
		
		// Draw number text
		
		int numberSize = measureDigits((int) (radius*1.5f));
		
		// The limit digits use a size computed from the sample "999" and 1.5 times the radius, so
		// one-, two- and three-digit limits share one size.
		paint.setTextSize(numberSize);
		
		paint.setColor(alertColor);
		
		drawCenteredText(canvas, paint, limitText, x, y);
		
		// Draw "km/h" unit text
		
		final String unitText = "km/h";
		
		textSize = measureTextSize(radius/3, unitText);
		
		paint.setTextSize(textSize);
		
		paint.setColor(Color.BLACK);
		
		// The unit text mirrors the caution text, half an inner radius below the center.
		textY = y + inRadius/2  + textSize/2;

		drawCenteredText(canvas, paint, unitText, x, textY);
	}
	
	private int measureTextSize(int originalSize, String text) {
		return PaintTools.getAutoTextSize(text, originalSize, 8);
	}
	
	private int getSmallestSize() {
		
		int size = 0;
		
		if(getMeasuredWidth() > getMeasuredHeight())
			size = getMeasuredHeight();
		else
			size = getMeasuredWidth();
		
		return size;
	}
	
	private boolean isSpeedCameraEnabled() {
		return (SettingEngine.CameraWarnning.getFixedCamera() || SettingEngine.CameraWarnning.getMobileCamera());
	}
	
	private boolean shouldAlert(int alertDistance, int speed, int alertKind, int limitSpeed) {
		
		final int speedBias = 10;
		
		// Example: with limit 90 only a speed above 100 alerts, so 100 does not and 101 does.
		// alertKind must equal the character code 'C' or 'M', and at least one camera warning
		// setting must be on.
		return alertDistance > 0
				&& isSpeedCameraEnabled()
				&& (alertKind == 'C' || alertKind == 'M')
				&& speed > (limitSpeed + speedBias)
				&& alertCount==0;
	}
	
	void drawCircle(Canvas canvas, Paint paint, int x, int y, int radius) {
		canvas.drawCircle(x, y, radius, paint);
	}
	
	void drawCenteredText(Canvas canvas, Paint paint, String text, int x, int y) {
		// The paint uses CENTER alignment, so x is the text's middle; moving the baseline down by
		// half the text height centers it on y.
		y += PaintTools.getTextHeight(paint, text)/2;
		canvas.drawText(text, x, y, paint);
	}
	
	int measureDigits(int size) {
		// Recomputed only on first use or when the requested size changes.
		if (cachedDigitSize == -1 || cachedDigitInput != size) {
			cachedDigitSize = PaintTools.getAutoTextSize("999", size, 8);
			cachedDigitInput = size;
		}

		return cachedDigitSize;
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Drawn after super.draw so the sign lies over the view's background.
		super.draw(canvas);
		drawAlert(canvas);
	}
	
	public void initPaint() {
		// The whole view is drawn at 80% opacity.
		super.setAlpha(0.8f);
		alertColor = ContextCompat.getColor(getContext(), R.color.alp_red);
		
		paint.setStrokeWidth(2);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);
		
		// The layout editor preview gets a sample limit to show.
		if (this.isInEditMode()) {
			limitText = "99";
		}
	}

	public boolean isLandscape() {
		return 1 == this.getResources().getConfiguration().orientation;
	}

	public void toggleBlink(){
		// The assignment inside the condition flips the flag first, then shows or hides the view
		// based on the new value.
		if (visibleToggle = !visibleToggle)
			setVisibility(VISIBLE);
		else
			setVisibility(INVISIBLE);
	}

	/**
	 * Trace with the condition true on every call: call 1 sets alertCount to 1 and flips to
	 * VISIBLE; call 2 is blocked by the count, which goes to 2, resets to 0 and hides the view;
	 * call 3 alerts again but flips to INVISIBLE. At most every other call can show the sign.
	 */
	public void updateAlert() {

		final int alertDistance = EngineApi.UI_GetDisplayCPF_Dist();
		final int alertKind = EngineApi.UI_GetDisplayCPF_Type();
		final int limitSpeed = EngineApi.UI_GetDisplayCPF_Limit();
		final int speed = EngineApi.ApiProxy_getInteger(4,0);

		boolean isSuggestSpeed = shouldAlert(alertDistance, speed, alertKind, limitSpeed);
		
		if (isSuggestSpeed) {
			alertCount++;
			toggleBlink();
			setLimitText(String.valueOf(limitSpeed));
		}
		else {
			
			// An alert in progress is counted on for one more call before a new one may start.
			if(alertCount>0)
				alertCount++;

			if(alertCount>=2)
				alertCount = 0;

			setVisibility(GONE);
		}
	}
	
	public void setLimitText(String limitText) {
		this.limitText = limitText;
	}
}
