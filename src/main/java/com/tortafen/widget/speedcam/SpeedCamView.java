/*
 * Draws either an icon or a line of coloured text over the camera_bg_02 background, centred in the
 * view's bottom band. showIcon and showText set displayMode and the content, and draw picks the
 * branch: mode 1 draws the icon, mode 2 the text, and mode 0 only the image. Text and band sizes
 * come from scaled drawable heights and are cached in fields that use -1 to mean not yet known.
 * The icon bitmap is held through a weak reference and decoded again when it has been collected or
 * the resource id changes.
 */
package com.tortafen.widget.speedcam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tortafen.R;

import com.tortafen.utility.draw.PaintTools;

import java.lang.ref.WeakReference;

public class SpeedCamView extends ImageView {
	

	int cachedBelowSpeedHeight = -1;
	int cachedCircleHeight = -1;
	int cachedSpeedTextSize = -1;
	int cachedAngleTextSize = -1;
	
	/**
	 * RGB only; setIsOverSpeed adds full alpha before the colour is used.
	 */
	private final int overSpeedColor = 0xF4155A;
	private final int normalColor = 0;
	private int textColor = 0;
	
	int displayMode = 0;
	
	int iconResId = -1;
	int lastIconResId = -1;
	WeakReference<Bitmap> iconRef;
	
	
	
	public SpeedCamView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setBackgroundResource(R.drawable.camera_bg_02);
	}
	
	void drawIcon(Canvas canvas, Paint paint, int anchorX, int baseY) {
		Bitmap icon = getIcon();
		// Offsets by half the bitmap size so the icon's centre lands on the anchor point.
		canvas.drawBitmap(icon, anchorX - (icon.getWidth() / 2), baseY - (icon.getHeight() / 2), paint);
	} 
	
	void drawText(Canvas canvas, Paint paint, String text, int x, int baseY) {
		
		int textHeight = PaintTools.getTextHeight(paint, text);
		// Shifts the baseline down by half the text height so the text is vertically centred on
		// baseY.
		canvas.drawText(text, x,  (baseY + textHeight / 2), paint); 
	}

	int getSpeedTextSize(int containerWidth) {
		if (cachedSpeedTextSize == -1) {
			cachedSpeedTextSize = PaintTools.getAutoTextSize("999km", containerWidth, 10);
		}
		return cachedSpeedTextSize;
	}

	int getAngleTextSize(int containerWidth) {
		if (cachedAngleTextSize == -1) {
			// Fits "1111" to the width passed in, which draw supplies as the circle height.
			cachedAngleTextSize = PaintTools.getAutoTextSize("1111", containerWidth, 8);
		}
		return cachedAngleTextSize;
	}


	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}


	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		Paint p = getPaint();
		final int anchorX = getMeasuredWidth() / 2;
		final int baseSpeedHeight = getBelowSpeedHeight();
		// Centre of the bottom band: a measured height of 200 and a band height of 60 give a baseY
		// of 170.
		final int baseY = getMeasuredHeight() - baseSpeedHeight / 2 ;
		
		int angleTextHeight = getAngleTextSize(getCircleHeight());
		
		p.setTextSize(getSpeedTextSize(getMeasuredWidth()));
		
		//BELOW SPEED
		switch (displayMode) {
		case 1:
			drawIcon(canvas, p, anchorX, baseY);
			break;
		case 2:
			p.setColor(textColor);
			// Replaces the speed size set above, so the text in mode 2 uses the angle size.
			p.setTextSize(angleTextHeight);
			drawText(canvas, p, text, anchorX, baseY);
			break;
		}

	}
	
	public void showIcon(int drawId) {
		displayMode = 1;
		iconResId = drawId;
	}


	public void showText(String text) {
		displayMode = 2;
		this.text = text;
	}

	String text = "";

	int getBelowSpeedHeight() {
		if (cachedBelowSpeedHeight == -1) {
			cachedBelowSpeedHeight = PaintTools.getScaleBitmapHeight(getContext(), R.drawable.camera_bg_02);
		}
		return cachedBelowSpeedHeight;
	}
	int getCircleHeight() {
		if (cachedCircleHeight == -1) {
			// Takes 90% of the scaled circle height, so 100 becomes 90.
			cachedCircleHeight = (int) (PaintTools.getScaleBitmapHeight(getContext(), R.drawable.camera_bg_circle) * 0.9);
		}
		return cachedCircleHeight;
	}
	Bitmap getIcon() {
		// Decodes again when the resource id differs from the last one decoded or when the weak
		// reference has been cleared, then records the id it decoded.
		boolean changed = lastIconResId != iconResId;
		Bitmap icon = iconRef == null ? null : iconRef.get();
		if (icon == null || changed) {
			Bitmap raw = BitmapFactory.decodeResource(getResources(), iconResId);			
			iconRef = new WeakReference<Bitmap>(raw);
			lastIconResId = iconResId;
			icon = raw;
		}
		return icon;
	}

	Paint getPaint() {
		Paint p = new Paint();
		p.setStrokeWidth(2);
		p.setTextAlign(Align.CENTER);
		p.setColor(Color.WHITE);
		p.setAntiAlias(true);
		return p;
	}

	public void setIsOverSpeed(boolean b) {
		// ORing with 0xFF000000 makes the colour opaque; when not over speed, the text is black.
		textColor =  b? (0xFF000000 | overSpeedColor): Color.BLACK;
	}

}
