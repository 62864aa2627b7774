/*
 * Draws a narrow traffic bar with two coloured segments, one for the current road and one for the
 * next, plus a dot or arrow bitmap. speedLevel turns each speed into a level from its road kind,
 * and colorForLevel turns the level into a colour, loading each colour from resources once into
 * static fields. setDotMode picks the bitmap and which of two drawing paths draw uses: drawScaled,
 * the default, or drawDirect. Most setters only change fields, so the change shows on the next
 * redraw unless the setter calls invalidate itself.
 */
package com.tortafen.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.tortafen.R;
import com.tortafen.model.RouteItem;

public class TmcSpeedView extends View {

	/**
	 * Colour cache shared by every instance; -1 means not yet loaded from resources.
	 */
	static int noSpeedColor = -1;
	static int greenColor = -1;
	static int yellowColor = -1;
	static int orangeColor = -1;
	static int redColor = -1;

	int firstBarColor = Color.GRAY;
	int secondBarColor = Color.GRAY;
	/**
	 * Only changes the background colour that drawDirect paints.
	 */
	boolean highwayMode = false;
	/**
	 * Created on the first drawScaled call and reused on later frames.
	 */
	private Paint paint = null;
	/**
	 * Both hide flags are read only by drawDirect; drawScaled paints its bars regardless of them.
	 */
	boolean hideSecondBar = false;
	boolean hideFirstBar = false;
	boolean showDot=true;
	/**
	 * 3 selects the destination dot and changes the scaled layout; setDotMode otherwise stores 1.
	 */
	int dotMode=0;
	
	/**
	 * True makes draw use drawScaled, false drawDirect.
	 */
	boolean useSimpleDraw = true;

	private Bitmap dotBitmap = null ;
	private Bitmap destDotBitmap = null;
	
	/**
	 * Filled by getDefaultHeight; a negative value means not yet computed.
	 */
	private int defaultHeight=-1;
	
	
	public TmcSpeedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		preloadDot();
	}
	
	public static int colorForSpeed(Context context, int roadLevel, double speed) {
		int level=speedLevel(roadLevel, speed);
		return colorForLevel(context, level);
	}
	
	/**
	 * 0 unknown 
	 * 1 red
	 * 2 orange
	 * 3 yellow
	 * 4 green
	 * @param roadLevel
	 * @param speed
	 * @return int from 0 to 4
	 */
	public static int speedLevelIndex(int roadLevel,double speed) {
		// Reverses speedLevel's order: level 0 becomes 4, level 3 becomes 1, and -1 becomes 0.
		// Example: road kind 0 at 65 is level 1, so the index is 3.
		int level=speedLevel(roadLevel, speed);
		if (level==0) {
			return 4;
		} else if (level==1) { 
			return 3;
		} else if (level==2) {
			return 2;
		} else if (level==3) {
			return 1;
		}
		return 0;
	}
	
	/**
	 * 依據顏色等級回傳透明度顏色
	 * @param context
	 * @param level
	 * @return
	 */
	public static int colorForLevel(Context context, int level) {
		Resources resources = context.getResources();
		if (noSpeedColor == -1)
			noSpeedColor = resources.getColor(R.color.tmc_no_speed_color);
		// change the color for speed value.
		int color = noSpeedColor;
		
		// Levels 0 to 3 map to green, yellow, orange and red; -1 or any other value gets the
		// no-speed colour. Each colour is fetched only on its first use.
		switch (level) {
		case 0: {
			if (greenColor == -1)
				greenColor = resources
						.getColor(R.color.tmc_large_80_green_color);
			color = greenColor;
			break;
		}
		case 1: {
			if (yellowColor == -1)
				yellowColor = resources
						.getColor(R.color.tmc_large_60_yellow_color);
			color = yellowColor;
			break;
		}
		case 2: {
			if (orangeColor == -1)
				orangeColor = resources
						.getColor(R.color.tmc_large_40_orange_color);
			color = orangeColor;
			break;
		}
		case 3: {

			if (redColor == -1)
				redColor = resources.getColor(R.color.tmc_large_0_red_color);
			color = redColor;
			break;
		}
		case -1: {
			break;
		}

		}
		return color;
	}
	
	/**
	 * 依據速度回傳顏色等級，但當等級不明確時，會給予綠色（0）
	 * @param roadLevel
	 * @param speed
	 * @return
	 */
	public static int speedLevelOrDefault(int roadLevel,double speed) {
		// Example: a speed of -5 gives -1 from speedLevel, so this returns 0.
		int level=speedLevel(roadLevel, speed);
		if (level==-1) {
			level=0;
		}
		return level;
	}
	
	public static int speedLevel(int roadLevel,double speed) {
		// Only speeds above -1 are graded; -1 and below, or NaN, give -1.
		if (speed > -1) {
			// Road kind 0 uses cut-offs 80/60/40, kind 1 uses 50/40/20, kind 2 uses 40/30/20 and
			// any other kind 30/20/10; each band includes its lower bound. Example: kind 2 at 30.0
			// is level 1 and at 29.9 is level 2.
			switch (roadLevel) {
			case 0: {
				if (speed >= 80.0) {
					return 0;
				}
				if (speed < 80.0 && speed >= 60.0) {
					return 1;
				}
				if (speed < 60.0 && speed >= 40.0) {
					return 2;
				}
				if (speed < 40.0) {
					return 3;
				}
				break;
			}

			case 1: {
				if (speed >= 50.0) {
					return 0;
				}
				if (speed < 50.0 && speed >= 40.0) {
					return 1;
				}
				if (speed < 40.0 && speed >= 20.0) {
					return 2;
				}
				if (speed < 20.0) {
					return 3;
				}
				break;
			}

			case 2: {
				if (speed >= 40.0) {
					return 0;
				}
				if (speed < 40.0 && speed >= 30.0) {
					return 1;
				}
				if (speed < 30.0 && speed >= 20.0) {
					return 2;
				}
				if (speed < 20.0) {
					return 3;
				}
				break;
			}

			default: {
				if (speed >= 30.0) {
					return 0;
				}
				if (speed < 30.0 && speed >= 20.0) {
					return 1;
				}
				if (speed < 20.0 && speed >= 10.0) {
					return 2;
				}
				if (speed < 10.0) {
					return 3;
				}

			}
			}

		}
		return -1;
	}
	
	private int getDefaultHeight() {
		// Computed once. The font size plus twice the padding is used when the font is larger than
		// the turn icon, otherwise the icon size alone. Example: font 30, icon 24, padding 8 gives
		// 46; font 20 with icon 24 gives 24.
		if (defaultHeight<0) {
			int fontSize=(int) getResources().getDimension(R.dimen.font_text_size_l);
			int turnIcon=(int)getResources().getDimension(R.dimen.navi_top_next_factory_turn_icon_size);
			int padding=(int)getResources().getDimension(R.dimen.padding_size_m);
			int pad = padding * 2;
			if (fontSize > turnIcon) {
				defaultHeight = fontSize + pad;
			}
			else defaultHeight = turnIcon;
			
		}
		return defaultHeight;
	}

	private Bitmap getDestDot() {
		if (destDotBitmap == null) {
			destDotBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.turnpanel_turn_dot);
		} 
		return destDotBitmap;
	} 
	
	private Bitmap getDot() {
		if (dotBitmap == null) {
			dotBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.navi_route_arrow_down);
		} 
		return dotBitmap;
	} 
	
	/**
	 * Mode 3 uses the destination dot and every other mode the down arrow; each bitmap is decoded
	 * once and kept for the view's lifetime.
	 */
	private Bitmap getDotFromWeakReference() { 
		if (this.dotMode==3) {
			return this.getDestDot();
		} 
		return this.getDot();
	}
	
	/**
	 * dotMode is still 0 at construction, so this decodes the down arrow ahead of the first
	 * measure and draw.
	 */
	private void preloadDot() {
		this.getDotFromWeakReference();
	}
	
	private int measureHeight(int measureSpec) {
		int result = 0;
		// A wrap-content or unconstrained height with no usable size falls back to
		// getDefaultHeight; any other spec keeps its size.
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.UNSPECIFIED) {
			// 1073741823 is the largest size a MeasureSpec can carry
			if (specSize == 0 || specSize == 1073741823) 
				result = getDefaultHeight();
			else result = specSize;
		} else {
			result = specSize;
		}
		return result;
	}
	 

	
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// Used if the bitmap cannot be decoded.
		int dotWidth=40;
		if (this.getDotFromWeakReference()!=null){
			dotWidth=this.getDotFromWeakReference().getWidth();
		}
		if (specMode == MeasureSpec.EXACTLY) { 			
			result = specSize;
		} else {
			// Any mode other than EXACTLY gets 1.2 times the dot width; for example, a 50 px dot
			// gives 60 px.
			result = (int) (dotWidth*1.2f);
		}
		return result;
	}

	
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Bars and dot are painted after the standard view drawing, so they sit over the normal
		// background.
		if (!useSimpleDraw) {
			this.drawDirect(canvas);
		} else 
			this.drawScaled(canvas);
	}
	
	public void hideSecondBar() {
		this.hideSecondBar=true;
	}

	public void hideDot() {
		this.showDot=false;
	}
	
	int getBackgroundColorByHighwayMode() {
		Resources resources = getContext().getResources();
		int color = resources.getColor(R.color.tmc_view_bar_background);
		if (highwayMode) {
			color = resources
					.getColor(R.color.tmc_view_bar_background_in_highway);
		}
		return color;
	}
	
	/**
	 * Also sets showDot, so a dot hidden by hideDot reappears. Unlike most setters here, it
	 * invalidates the view.
	 */
	public void setDotMode(boolean isFar2Destination, boolean scale) {
		showDot=true;
		if (isFar2Destination) {
			this.dotMode =3;
		} else {
			this.dotMode =1;
		}
		useSimpleDraw = scale;
		this.invalidate();		
	}
	
	public void setSpeeds(int firstRoadKind, double firstSpeed,
			int secondRoadKind, double secondSpeed) {
		// Colours are worked out here, so drawing only reads the stored ints.
		this.firstBarColor=this.colorForSpeed(getContext(), firstRoadKind, firstSpeed);
		this.secondBarColor=this.colorForSpeed(getContext(), secondRoadKind, secondSpeed);
		this.invalidate();
	}
	
	public void showBothBars() {
		this.hideSecondBar=false;
		this.hideFirstBar=false;
	}
	
	public void showDot() {
		this.showDot=true;
	}
	
	/**
	 * 繪製背景、以元件中點分隔的兩段速度條，以及未縮放的dot圖形
	 * @param canvas
	 */
	void drawDirect(Canvas canvas) {
		Bitmap dot = getDotFromWeakReference();
		Paint paint = new Paint();
		paint.setStrokeWidth(2);
		paint.setTextAlign(Align.RIGHT);
		paint.setTextSize(20);

		int dotSize = dot.getWidth();
		int dotHeight = dot.getHeight();
		int viewHeight = this.getMeasuredHeight();
		int mid = viewHeight / 2;
		
		// Example with a 50 px dot: dotX is 5, the bars span x 20 to 40, the first colour fills
		// the top half, the second fills the bottom half, and the dot sits at x 5, centred on the
		// middle.
		int dotX=(int)(dotSize* 0.1f);
		int margin=(int) (4.0f * dotX);
		
		int barLeft = margin;
		int barRight = dotSize - (int)(2.0f * dotX);
		paint.setColor(getBackgroundColorByHighwayMode());
		// The background fills the whole view even when both bars are hidden.
		canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), paint);
		if (!hideFirstBar) {
			paint.setColor(this.firstBarColor);
			canvas.drawRect(new Rect(barLeft, 0, barRight, mid), paint);
		}
		if (!hideSecondBar) {
			paint.setColor(this.secondBarColor);
			canvas.drawRect(new Rect(barLeft, mid, barRight, getMeasuredHeight()),
					paint);
		}
		if (showDot) {
		int dotTop = mid-(dotHeight/2);
		canvas.drawBitmap(dot, dotX, dotTop, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}
	
	void drawScaled(Canvas canvas) { 
		Bitmap dot = getDotFromWeakReference();
		if (paint==null) {
			paint = new Paint();
			paint.setStrokeWidth(2);
			paint.setTextAlign(Align.RIGHT);
			paint.setTextSize(20);
		}
		int dotSize=40;
		if (dot!=null)
			dotSize = dot.getWidth();
		
		int viewHeight = this.getMeasuredHeight();
		int mid = viewHeight / 2; 
		int dotX=(int)(dotSize* 0.1f);
		// Example: a 50 px dot gives dotX 5 and barWidth 50 - 10 - 20 = 20; in a 100 px tall view,
		// mid is 50 and barTop is 45.
		int barWidth=dotSize - (int)(2.0f * dotX)-(int)(dotX * 4.0f); 
		int barTop = mid - barWidth / 4;
		
		paint.setColor(this.firstBarColor);
		// In either mode, the first colour fills from the top down to barTop.
		if (dotMode!=3)
			canvas.drawRect(new Rect(0, 0 , barWidth, barTop), paint);
		else  
			canvas.drawRect(new Rect(0, 0 , barWidth, barTop), paint);
		
		// Only outside mode 3 is the area below barTop painted with the second colour; in mode 3
		// it keeps what super.draw painted.
		if (dotMode!=3) {
		paint.setColor(this.secondBarColor);

		canvas.drawRect(new Rect(0, barTop, barWidth,
					getMeasuredHeight()),
					paint);
		}
		
		if (dot != null) {
			try {
				// A new scaled copy is made on every frame and recycled once drawn. An
				// OutOfMemoryError skips the dot for that frame. In mode 3 the dot is centred on
				// barTop (y 35 in the example above); otherwise its top sits at barTop.
				Bitmap scaledDot = Bitmap.createScaledBitmap(dot, barWidth,
						barWidth, false);
				if (showDot) {
					if (dotMode==3) {
						canvas.drawBitmap(scaledDot, 0, barTop - barWidth/2, paint);
					} else {
						canvas.drawBitmap(scaledDot, 0, barTop, paint);
					}
				}
				if (scaledDot != null && !scaledDot.isRecycled())
					scaledDot.recycle();
			} catch (OutOfMemoryError err) {
				err.printStackTrace();
				System.gc();
			}
		}
	}
 

	/**
	 * Takes effect on the next redraw, since this does not invalidate.
	 */
	public void setHighwayMode(boolean highwayMode) {
		this.highwayMode = highwayMode;
	}
	
	
	/**
	 * Reads the current and next road kinds and speeds from the item, then colours and redraws the
	 * same way as setSpeeds.
	 */
	public void setTmcSpeed(RouteItem trackItem) { 
		int firstRoadKind = trackItem.getKwtRoadKind();
		double firstSpeed = trackItem.getTmcAvgSpeedIfAvailable();
		int secondRoadKind = trackItem.getTmcNextRoadKindId();
		double secondSpeed = trackItem.getNextAvgSpeed();
		
		
		this.firstBarColor=this.colorForSpeed(getContext(), firstRoadKind, firstSpeed);
		this.secondBarColor=this.colorForSpeed(getContext(), secondRoadKind, secondSpeed);
		this.invalidate();
	  
	}

}
