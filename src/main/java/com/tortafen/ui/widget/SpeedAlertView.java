/*
 * Draws an alert over its ImageView background: a distance text near the top and, in a circle area
 * below it, an icon bitmap, a speed text or nothing, as chosen by mMode. Positions and text sizes
 * come from scaled heights of three background drawables and from auto-fitted text sizes, all
 * cached in static fields shared by every instance. The update methods only change fields. Callers
 * must trigger the redraw, for example through invalidateIfModeChange.
 */
package com.tortafen.ui.widget;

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

public class SpeedAlertView extends ImageView {
	
	private static final String TAG = "TmcSpeedView";
	public static final int DISPLAY_MODE_BLANK = 0;
	public static final int DISPLAY_MODE_ICON = 1;
	public static final int DISPLAY_MODE_SPEED = 2;
	
	/**
	 * Each cache holds -1 until first computed, then keeps that value for all instances, even if a
	 * later view has a different size.
	 */
	static int mDistanceBmpHeight = -1; // cache
	static int mBelowBmpHeight = -1; 	// cache
	static int mCircleBmpHeight = -1;	// cache
	static int mDistTextSize = -1;   	// cache
	static int mSpeedTextSize = -1;   	// cache
	
	WeakReference<Bitmap> mWeakIconRef;
	int mMode = DISPLAY_MODE_BLANK;
	int mImageResId = -1;
	int mCurrentWeakReaferenceImageResId = -1;
	String mLimitSpeed = "";
	String mDistance = "0m";
	int mLastDisplayMode = -1;
	
	public SpeedAlertView(Context context) {
		super(context);
	}
	
	public SpeedAlertView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SpeedAlertView(Context context, AttributeSet attrs, int defStyle) {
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
		
		final int CENTER_X = getMeasuredWidth()/2;
		final int BELOW_SPEED_BLOCK_HEIGHT = getBelowSpeedHeight();
		final int CIRCLE_CENTER_X = getMeasuredWidth() / 2; // 中心 x 軸不變 
		// The circle is centered half the lower block's height up from the bottom: a 200 px tall
		// view with a 60 px lower block gives 170.
		final int CIRCLE_CENTER_Y = getMeasuredHeight() - (BELOW_SPEED_BLOCK_HEIGHT / 2); // 圓形文字的 y 軸計算上與下方方塊高度有關(從 speed view 最下頭算回來)
		
		
		final int SPEED_TEXT_SIZE = TextSize.getSpeedTextSize( getCircleHeight() );		// 測得的速字型的大小
		final int DISTANCE_TEXT_SIZE = TextSize.getDistTextSize(getMeasuredWidth());
		
		// The distance is drawn in every mode, before the mode switch, in the white from getPaint.
		paint.setTextSize(DISTANCE_TEXT_SIZE);		// set distance text size		
		drawDistance(canvas, paint, mDistance, CENTER_X);
		
		switch( mMode ){
			case DISPLAY_MODE_ICON :	
				drawIcon(canvas, paint, CIRCLE_CENTER_X, CIRCLE_CENTER_Y);
				break;
				
			case DISPLAY_MODE_SPEED :
				// The speed text switches to black, over the white used for the distance.
				paint.setColor(Color.BLACK);
				paint.setTextSize(SPEED_TEXT_SIZE);
				drawSpeed(canvas, paint, mLimitSpeed, CIRCLE_CENTER_X, CIRCLE_CENTER_Y);
				break;
			case DISPLAY_MODE_BLANK :
			default : // nothing to display, the distance is still drawn.
				break;
		}

	}
	
	void drawSpeed(Canvas canvas, Paint paint, String textToDraw, int CIRCLE_CENTER_X, int CIRCLE_CENTER_Y){
		final int textHeight = PaintTools.getTextHeight(paint, textToDraw);
		canvas.drawText(textToDraw, CIRCLE_CENTER_X, CIRCLE_CENTER_Y + (textHeight / 2) , paint);
	}
	
	void drawDistance(Canvas canvas, Paint paint, String textToDraw, int CENTER_X){
		final int distanceX = CENTER_X;
		final int distanceY = getDistanceHeight();
		canvas.drawText(textToDraw, distanceX, distanceY, paint);
	}
	
	void drawIcon(Canvas canvas, Paint paint, int CIRCLE_CENTER_X, int CIRCLE_CENTER_Y){
		Bitmap icon = getIcon();
		// Offsets by half the bitmap size so the icon's center lands on the circle center.
		final int iconX = CIRCLE_CENTER_X - (icon.getWidth() / 2);
		final int iconY = CIRCLE_CENTER_Y - (icon.getHeight() / 2);
		
		canvas.drawBitmap(icon, iconX, iconY, paint);
	}
	
	Paint getPaint(){
		Paint paint = new Paint();
		paint.setStrokeWidth(2);
		paint.setTextAlign(Align.CENTER);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		
		return paint;
	}
	
	Bitmap getIcon(){

		Bitmap bmp = null;
		boolean resIdChanged = (mCurrentWeakReaferenceImageResId != mImageResId) ? true : false;
		if( mWeakIconRef != null )
			bmp = mWeakIconRef.get();
		// Decodes again when the weakly held bitmap has been collected or the requested resource
		// id differs from the cached one, then records the new id.
		if( bmp == null || resIdChanged ){
			Bitmap newBitmap = BitmapFactory.decodeResource(getResources(), mImageResId);
			mWeakIconRef = new WeakReference<Bitmap>(newBitmap);
			mCurrentWeakReaferenceImageResId = mImageResId;
			bmp = newBitmap;
		}

		return bmp;
	}
	
	int getDistanceHeight(){
		if( mDistanceBmpHeight == -1 ){
			// The scaled height of the top background drawable, used directly as the distance text
			// baseline.
			mDistanceBmpHeight = PaintTools.getScaleBitmapHeight(getContext(), R.drawable.camera_bg_01);
		}
		return mDistanceBmpHeight;
	}
	
	int getBelowSpeedHeight(){
		if( mBelowBmpHeight == -1 ){
			mBelowBmpHeight = PaintTools.getScaleBitmapHeight(getContext(), R.drawable.camera_bg_02);
		}
		return mBelowBmpHeight;
	}

	int getCircleHeight(){
		if( mCircleBmpHeight == -1 ){
			mCircleBmpHeight = PaintTools.getScaleBitmapHeight(getContext(), R.drawable.camera_bg_circle);
		}
		return mCircleBmpHeight;
	}
	
	static class TextSize{
		static int getDistTextSize( final int MAX_WIDTH ){
			if( mDistTextSize == -1 ){
				// Sizes the text so the sample "999km" fits the given width. Because of the cache,
				// only the first width ever passed is used.
				mDistTextSize = PaintTools.getAutoTextSize("999km", MAX_WIDTH, 10); 
			}
			return mDistTextSize;
		}
		
		static int getSpeedTextSize( final int MAX_WIDTH ){
			if( mSpeedTextSize == -1 ){
				// Receives the circle drawable's height as its width limit and fits the
				// three-digit sample to it.
				mSpeedTextSize = PaintTools.getAutoTextSize("999", MAX_WIDTH, 8);
			}
			return mSpeedTextSize;
		}
	}
	
	// ============== public method to update view content  =====================
	public void updateDisplaySpeed(String speed){
		// Switching to speed mode replaces icon mode. Neither update method redraws by itself.
		mMode = DISPLAY_MODE_SPEED;
		mLimitSpeed = speed;
	}
	
	public void updateDisplayModeByIcon(int imageResId){
		mMode = DISPLAY_MODE_ICON;
		mImageResId = imageResId;
		
	}
	
	public void updateDistance(String distance){
		mDistance = distance;
	}
	
	public void invalidateIfModeChange(){
		// Only a mode change triggers invalidate. A new speed or distance within the same mode is
		// not redrawn through this method.
		if( mMode != mLastDisplayMode ){
			mLastDisplayMode = mMode;
			invalidate();
		}
	}
}
