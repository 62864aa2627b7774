/*
 * Draws a distance label such as "0m", centred over an ImageView. The label is placed using the
 * scaled width and height of the camera_bg_01 drawable rather than the view's measured size. Those
 * dimensions and the text size are computed lazily and cached in fields that use -1 to mean not
 * yet known, and reset puts them back to -1 so the next lookup recomputes them. setText stores the
 * label, applies the cached text size and requests a redraw, and draw paints the label after the
 * image.
 */
package com.tortafen.widget.speedcam;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tortafen.R;

import com.tortafen.utility.draw.PaintTools;

public class SpeedCamDistView extends ImageView {

	private Paint paint;
	private String text = "0m";
	/**
	 * Static, so the first instance to compute it sets the size for every instance until any
	 * instance calls reset.
	 */
	private static int cachedMaxTextSize = -1;
	private int cachedDistanceWidth = -1;
	private int cachedDistanceHeight = -1;
	
	public SpeedCamDistView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private int computeMaxTextSize(int containerWidth) {
		if (cachedMaxTextSize == -1) {
			// Fits "999km" to the container width, so shorter labels share that same size.
			cachedMaxTextSize = PaintTools.getAutoTextSize("999km", containerWidth, 10);
		}
		return cachedMaxTextSize;
	}
	
	private int measureTextSize(String text) {
		if (text == null || text.length() == 0) {
			return 1;
		}
		return PaintTools.getAutoTextSize(text, getDistanceWidth(), 10);
	}
	
	private void init() {
		
		paint = getPaint();
		getDistanceWidth(); //pre caching
	}
	
	private Paint getPaint() {
		Paint p = new Paint();
		p.setStrokeWidth(2);
		p.setTextAlign(Align.CENTER);
		p.setColor(Color.WHITE);
		p.setAntiAlias(true);
		// The initial size fits "999m" to the bitmap width, and setText replaces it with the
		// "999km" size once that width is positive.
		p.setTextSize(measureTextSize("999m"));
		return p;
	}
	void drawCenteredText(Canvas canvas, Paint paint, String text, int x) {
		
		int width = PaintTools.getTextHeight(paint, text);
		
		// The baseline is half the bitmap height plus half the text height; a height of 40 and a
		// text height of 20 give 30. Here width holds a text height.
		canvas.drawText(text, x,  (getDistanceHeight() / 2 + width / 2), paint); 
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		int anchorX = getDistanceWidth() / 2;
		
		drawCenteredText(canvas, paint, text, anchorX);
	}

	public void reset() {
		cachedDistanceWidth = -1;
		cachedDistanceHeight = -1;
		cachedMaxTextSize = -1;
	}

	public void setText(String text) {
		this.text = text;
		int containerWidth = getDistanceWidth();
		if (containerWidth > 0) {
			float textSize = computeMaxTextSize(containerWidth);
			paint.setTextSize(textSize);
		}
		invalidate();
	}

	int getDistanceHeight() {
		if (cachedDistanceHeight == -1) {
			cachedDistanceHeight = PaintTools.getScaleBitmapHeight(getContext(), R.drawable.camera_bg_01);
		}
		return cachedDistanceHeight;
	}

	int getDistanceWidth() {
		if (cachedDistanceWidth == -1) {
			cachedDistanceWidth = PaintTools.getScaleBitmapWidth(getContext(), R.drawable.camera_bg_01);
		}
		return cachedDistanceWidth;
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	
}
