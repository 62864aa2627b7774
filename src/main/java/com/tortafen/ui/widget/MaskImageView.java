/*
 * Paints a rectangle over its whole image after normal drawing, as either a translucent black mask
 * or a fully transparent one.
 */
package com.tortafen.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaskImageView extends ImageView {

	private Paint maskPaint = new Paint();

	public MaskImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBlackMask(false);
	}

	private Paint getMaskPaint() {
		if (maskPaint == null) {
			maskPaint = new Paint();
			setBlackMask(false);
		}
		return maskPaint;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), getMaskPaint());
	}

	public void setBlackMask(boolean blackMask) {
		if (blackMask) {
			// Alpha 80 of 255 darkens the image and alpha 0 leaves it unchanged. Only the color
			// changes here, so the mask shows on the next redraw.
			maskPaint.setColor(Color.argb(80, 0, 0, 0));
		} else {
			maskPaint.setColor(Color.argb(0, 0, 0, 0));
		}
	}
}
