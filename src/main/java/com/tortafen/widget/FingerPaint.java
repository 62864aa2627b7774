/*
 * Collects finger strokes on a transparent bitmap, draws them inside a one-pixel border, and after
 * one second without touch erases the drawing and passes the recorded points to
 * HZRecogJniLib.HZCharacterRecognize. onTouchEvent clamps each point, extends mPath through
 * touch_start, touch_move and touch_up, and appends the point to mStrokes. touch_up commits the
 * path to mBitmap and schedules clearCanvas on a new Timer, which any later down or move cancels.
 * clearCanvas runs on the Timer thread, so it and the touch and draw code lock the view itself
 * around the shared bitmap, path and point list, and the result goes back on the UI thread to the
 * FingerPaintListener as single-character strings.
 */
package com.tortafen.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tortafen.NaviKing;
import com.tortafen.velvalia.jni.HZRecogJniLib;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FingerPaint extends View {
	public static final String TAG = "FingerPaint";
	
	/**
	 * Minimum move, in pixels on either axis, before touch_move extends the path; smaller moves
	 * are still appended to mStrokes.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	
	/**
	 * Markers in the point list: (-1, 0) closes one stroke and (-1, -1) closes the whole input
	 * passed to recognition.
	 */
	private static final short[] DELIMITER_STROKE = new short[] { -1, 0 };
	private static final short[] DELIMITER_END = new short[] { -1, -1 };
	
	/**
	 * Starts at 0, which in ARGB is fully transparent; colorChanged replaces it.
	 */
	int color = 0;
	private Paint mPaint;
	
	/**
	 * Flat list of x, y pairs cast to short, shared between the touch handler and clearCanvas
	 * under the view's lock.
	 */
	private ArrayList<Short> mStrokes;
	private Bitmap  mBitmap;
	
	private Canvas  mCanvas;
	private Path    mPath;
	private Paint   mBitmapPaint;
	
	private Paint 	mBorderPaint;

	private float mX, mY;
	
	private Timer mUpdateTimer; // Timer that clears the canvas and runs recognition
	
	public FingerPaint(Context c, AttributeSet attrs) {
		super(c, attrs);
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(color);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(3);
		
		// Placeholder size until onSizeChanged replaces the bitmap with one matching the view.
		mBitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		//for Transparent the view
		mBitmap.eraseColor(Color.TRANSPARENT);
		mCanvas = new Canvas(mBitmap);
		mPath = new Path();
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		
		mBorderPaint = new Paint();
		mBorderPaint.setColor(0xFF7F7F7F);
		mBorderPaint.setStrokeWidth(1);
		
		mUpdateTimer = new Timer();
		
		mStrokes = new ArrayList<Short>();
	}
	
	public void colorChanged(int newColor) {
		color = newColor;
		mPaint.setColor(color);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(w > 0 && h> 0) {
			// A new bitmap discards anything drawn before the resize; a zero width or height keeps
			// the old one.
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			//for Transparent the view
			mBitmap.eraseColor(Color.TRANSPARENT);
			mCanvas = new Canvas(mBitmap);
			mPath = new Path();
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
			
			mBorderPaint = new Paint();
			mBorderPaint.setColor(0xFF7F7F7F);
			mBorderPaint.setStrokeWidth(1);
		}
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0x00FFFFFF);
        
        // border lines inside the padding
        int nTopP = getPaddingTop();
        int nBottomP = getPaddingBottom();
        int nLeftP = getPaddingLeft();
        int nRightP = getPaddingRight();
        canvas.drawRect(new Rect(nLeftP, nTopP, getWidth() - nRightP, nTopP + 1), mBorderPaint);
        canvas.drawRect(new Rect(nLeftP, nTopP, nLeftP + 1, getHeight() - nBottomP), mBorderPaint);
        canvas.drawRect(new Rect(nLeftP, getHeight() - 1 - nBottomP, getWidth() - nRightP,
                getHeight() - nBottomP), mBorderPaint);
        canvas.drawRect(new Rect(getWidth() - 1 - nRightP, nTopP, getWidth() - nRightP,
                getHeight() - nBottomP), mBorderPaint);
        
        // Locked because clearCanvas erases the bitmap and resets the path from the Timer thread.
        synchronized (this) {
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        canvas.drawPath(mPath, mPaint);
        }
    }
    
    private void touch_start(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
        // Cancelling stops a pending clearCanvas, so a stroke begun within one second of the last
        // lift joins the same recognition input.
        mUpdateTimer.cancel();
    }
    
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Smooths the line: the previous point is the control point and the midpoint is the
            // end, e.g. moving from (10,10) to (20,10) ends the curve at (15,10).
            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY = y;
        }
		mUpdateTimer.cancel();
    }
    
    private void touch_up() {
        // Ends at the last accepted point, not the lift point, which only goes into mStrokes.
        mPath.lineTo(mX, mY);
        // commit the path to our offscreen
        mCanvas.drawPath(mPath, mPaint);
        // kill this so we don't double draw
        mPath.reset();

		// A cancelled Timer cannot schedule again, so each lift makes a new one; the task fires
		// after 1000 ms.
		mUpdateTimer = new Timer();
		mUpdateTimer.schedule(new TimerTask() {
			public void run() {
				clearCanvas();
			}
		}, 1000);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	float x = event.getX();
        float y = event.getY();

        // Keeps points 2 px inside the padding, e.g. with left padding 10 an x of 5 becomes 12.
        if (x < getPaddingLeft()+2)
        	x = getPaddingLeft()+2;
        else if(x > getWidth() - (getPaddingRight()+2))
        	x = getWidth() - (getPaddingRight()+2);
        
        if(y < getPaddingTop()+2)
        	y = getPaddingTop()+2;
        else if(y > getHeight() - (getPaddingBottom()+2))
        	y = getHeight() - (getPaddingBottom()+2);
        
        synchronized (this) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                
                // Casting to short drops the fraction of the coordinate.
                mStrokes.add( (short)x );
                mStrokes.add( (short)y );
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                
                mStrokes.add( (short)x );
                mStrokes.add( (short)y );
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                
                mStrokes.add( (short)x );
                mStrokes.add( (short)y );
                mStrokes.add( DELIMITER_STROKE[0] );
                mStrokes.add( DELIMITER_STROKE[1] );
                break;
        }
        }
        
        return true;
    }
    
	public void clearCanvas() {
		short[] input;
		// Runs on the Timer thread, hence postInvalidate; the lock keeps touch events from adding
		// points while the list is copied and emptied.
		synchronized (this) {
		mPath.reset();
		mBitmap.eraseColor(Color.TRANSPARENT);
		postInvalidate();
		
		mStrokes.add( DELIMITER_END[0] );
		mStrokes.add( DELIMITER_END[1] );
		
		input = new short[mStrokes.size()];
		for(int i = 0; i < mStrokes.size(); ++i) {
			input[i] = mStrokes.get(i);
		}
		mStrokes.clear();
		}
		
		// Recognition runs outside the lock on the Timer thread, and the result is posted to the
		// UI thread through the NaviKing instance.
		final String output = HZRecogJniLib.HZCharacterRecognize(input);
		NaviKing.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String d = output;
				String[] s_arr = new String[] {"比", "此", "坎", "止"};
				for(String s : s_arr){
					// If the output contains any of the four listed characters, the first match
					// stops the loop and the result becomes a fixed character followed by the
					// output without its last character.
					if(output!=null && output.length()>0 && output.contains(s)){
						d = "北"+output.substring(0, output.length()-1);
						break;
					}
				}
				
				if(fingerPaintListener != null) {
					// Splits the result into one-character strings for the listener.
					fingerPaintListener.OnInputDone(d.split(""));
				}
			}
		});
	}
	
	
	private FingerPaintListener fingerPaintListener;
	public interface FingerPaintListener {
		
		public void OnInputDone(String[] s);
	}
	
	public FingerPaintListener getFingerPaintListener() {
		return fingerPaintListener;
	}

	public void setFingerPaintListener(FingerPaintListener fingerPaintListener) {
		this.fingerPaintListener = fingerPaintListener;
	}
}
