/*
 * Custom View holding drawing state for a GPS status display. Points, sizes and bitmaps are
 * declared as fields, while the constructor only creates zeroed points and an antialiased
 * monospace Paint. getSatellites is a static helper that returns a list.
 */
package com.tortafen.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.GpsSatellite;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class GPSStatusView extends View {

	static final String TAG = "GPSStatusView";

	private Context context;
	private Bitmap m_bmpGPSMeter;
	private Point m_ptGPSState;

	private Timer mTimerUpdate;

	private Paint paint;

	private int m_nFontSizeL;
	private int m_nFontSizeM;
	private int m_nFontSizeS;

	private Point m_ptSpeed;
	private Point m_ptHeight;
	private Point m_ptLocation;
	private Point m_ptDegree;
	
	private Point m_ptGPSMeter;
	
	private Bitmap m_bmpGPSSats;
	
	private int m_nResolution;
	
	private Point m_ptCirclrCenter;	//圓心		
	private int m_PicGap;
	
	private int Radius;
	private int circleRadius;
	
	private int gpsBgolor;
	
	private int MaxWidth;
	private int BarHeight;	//長條狀寬度
	private int BarOffset;
	private int BarLeft;
	private int BarTop;
	
	public GPSStatusView(Context _context) {
		super(_context);
		context = _context;		
		m_ptGPSState = new Point(0,0);
		m_ptGPSState = new Point(0,0);
		m_ptSpeed	 = new Point(0,0);
		m_ptHeight   = new Point(0,0);
		m_ptLocation = new Point(0,0);
		m_ptDegree   = new Point(0,0);
		
		m_ptGPSMeter = new Point(0,0);
		
		// Antialiasing smooths drawn edges, and the monospace typeface gives every character the
		// same width, so changing digits keep their positions.
		paint = new Paint();
		paint.setAntiAlias(true);
		
		paint.setTypeface(Typeface.MONOSPACE);
	}
	
	public static List<GpsSatellite> getSatellites(){
	
		// Returns a fresh empty list on every call, so a caller may modify it without affecting
		// later calls.
		return new ArrayList<GpsSatellite>();
	
	}
	
	
	
}
