/*
 * Draws a GPS status panel from two background bitmaps: a sky plot with signal bars for up to
 * twelve satellites, and a meter panel showing fix state, heading, speed, altitude, coordinates
 * and, on some devices, the fix time. The constructor picks font sizes and sky-plot geometry from
 * the screen metrics type. onMeasure loads the bitmaps, places them side by side or stacked
 * depending on orientation, and fixes the text anchor points. onDraw reads the location engine
 * each time it runs. While attached, a one-second timer forces a redraw and a GPS status listener
 * keeps the satellite list current.
 */
package com.tortafen.ui.navi;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.MyGpsSatellite;
import com.tortafen.navi.MyLocationManager;
import com.tortafen.navi.jni.GPSDATA;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.NaviKingUtils;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class GPSStatusView extends View {
	static final String TAG = "GPSStatusView";
	private Context context;
	/**
	 * Satellite list shared by the GPS status listener, which replaces or clears it, and onDraw,
	 * which may refetch it and removes surplus entries from it.
	 */
	private List<MyGpsSatellite> iSatellites;
	private Paint pa;
	private Bitmap m_bmpGPSSats;
	private Bitmap m_bmpGPSMeter;
	
	private int m_PicGap;
	
	private int m_nFontSizeL;
	private int m_nFontSizeM;
	private int m_nFontSizeS;
	private int m_nResolution;
	private int Radius;
	private Point m_ptGPSState;
	private Point m_ptSpeed;
	private Point m_ptHeight;
	private Point m_ptLocation;
	private Point m_ptDegree;
	private Point m_ptGPSMeter;
	private Point m_ptCirclrCenter;
	
	/**
	 * Radius of each satellite marker on the sky plot; Radius, by contrast, is the radius of the
	 * plot itself, and m_ptCirclrCenter is its centre inside the satellite bitmap.
	 */
	private int circleRadius;
	private int MaxWidth;
	private int BarTop;
	private int BarHeight;
	private int BarOffset;
	private int BarLeft;
	private int gpsBgolor;
	
	private Timer mTimerUpdate;
	
	public GPSStatusView(Context _context) {
		super(_context);
		
		context = _context;
		// Each metrics type fixes one set of fonts and sky-plot and bar geometry. A type not
		// listed below leaves all these fields at zero and m_ptCirclrCenter null.
		m_nResolution = NaviKingUtils.Screen.GetScreenMetricsType();
		
		switch(m_nResolution) {
		case 0:
			m_PicGap = 9;
			m_nFontSizeL = 29;
			m_nFontSizeM = 18;
			m_nFontSizeS = 10;
			Radius = 64;
			
			m_ptCirclrCenter = new Point(170, 79);
			circleRadius = 7;
			MaxWidth = 70; //Bar的最大長度
			BarTop = 10; //距離Bar列表最上方的top
			BarHeight = 11;
			BarOffset = 12; //各Bar之間的間距
			BarLeft = 21;
			break;
		case 1:
			m_PicGap = 12;
			m_nFontSizeL = 38;
			m_nFontSizeM = 24;
			m_nFontSizeS = 12;
			Radius = 94;
			
			m_ptCirclrCenter = new Point(256, 119);
			circleRadius = 10;
			MaxWidth = 100; //Bar的最大長度
			BarTop = 18; //距離Bar列表最上方的top
			BarHeight = 15;
			BarOffset = 17; //各Bar之間的間距
			BarLeft = 36;
			break;
		case 2:
			m_PicGap = 6;
			m_nFontSizeL = 20;
			m_nFontSizeM = 12;
			m_nFontSizeS = 8;
			Radius = 47;
			
			m_ptCirclrCenter = new Point(128, 59);
			circleRadius = 5;
			MaxWidth = 50; //Bar的最大長度
			BarTop = 11; //距離Bar列表最上方的top
			BarHeight = 7;
			BarOffset = 8; //各Bar之間的間距
			BarLeft = 18;
			
			// 480-pixel-wide view
			if( NaviKingUtils.Screen.GetViewSize().x == 480){
				m_nFontSizeL = 29;
				m_nFontSizeM = 16;
				
				Radius = 63;
				m_ptCirclrCenter = new Point(171, 77);
			}
			break;
		case 3:
		case 4:
		case 5:
			m_PicGap = 14;
			m_nFontSizeL = 46;
			m_nFontSizeM = 34;
			m_nFontSizeS = 16;
			Radius = 123;
			
			m_ptCirclrCenter = new Point(340, 140);
			circleRadius = 10;
			MaxWidth = 150; //Bar的最大長度
			BarTop = 18; //距離Bar列表最上方的top
			BarHeight = 19;
			BarOffset = 21; //各Bar之間的間距
			BarLeft = 36;
			break;
		case 6:
		case 7:
			m_PicGap = 16;
			m_nFontSizeL = 64;
			m_nFontSizeM = 46;
			m_nFontSizeS = 22;
			Radius = 156;
			
			m_ptCirclrCenter = new Point(486, 192);
			circleRadius = 17;
			MaxWidth = 250; //Bar的最大長度
			BarTop = 32; //距離Bar列表最上方的top
			BarHeight = 24;
			BarOffset = 27; //各Bar之間的間距
			BarLeft = 52;
			break;
		case 8:
		case 9:
			m_PicGap = 28;
			m_nFontSizeL = 100;
			m_nFontSizeM = 75;
			m_nFontSizeS = 35;
			Radius = 232;
			
			m_ptCirclrCenter = new Point(727, 270);
			circleRadius = 20;
			MaxWidth = 355; //Bar的最大長度
			BarTop = 36; //距離Bar列表最上方的top
			BarHeight = 38;
			BarOffset = 42; //各Bar之間的間距
			BarLeft = 72;
			break;
		}
		
		m_ptGPSState = new Point(0, 0);
		m_ptGPSState = new Point(0, 0);
		m_ptSpeed = new Point(0, 0);
		m_ptHeight = new Point(0, 0);
		m_ptLocation = new Point(0, 0);
		m_ptDegree = new Point(0, 0);
		m_ptGPSMeter = new Point(0, 0);

		gpsBgolor = _context.getResources().getColor(R.color.gps_status_backline_color);
		pa = new Paint();
		pa.setAntiAlias(true);
		pa.setTypeface(Typeface.MONOSPACE);
		// Field initializers run before this constructor body, so this assignment overrides the
		// false given in the declaration below.
		m_IsValneVelRawGPSVersion = DeviceHelper.IsValneVelRawGPSVersion(context);
	}
	private boolean m_IsValneVelRawGPSVersion = false;  //ValneVel raw GPS API version

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The satellite bitmap is loaded once and kept for the view's lifetime. The meter bitmap
		// is recycled and reloaded on every measure, because portrait and landscape use different
		// artwork.
		if (m_bmpGPSSats == null)
			m_bmpGPSSats = NaviKingUtils.readBitmap(context.getResources(), R.drawable.gps_info_sats);
					
		if (m_bmpGPSMeter != null)
			m_bmpGPSMeter.recycle();
					
		int NewW, NewH;
		
		int iOrientation = NaviKing.getOrientation();
		
		// In portrait the meter panel sits under the satellite panel, separated by m_PicGap; for
		// example, a satellite bitmap 200 high with a gap of 9 puts the meter at y = 209. All text
		// anchors below are offsets from that origin.
		if (iOrientation == Configuration.ORIENTATION_PORTRAIT) { //垂直
			m_bmpGPSMeter = NaviKingUtils.readBitmap(context.getResources(), R.drawable.gps_info_meters_p);
						
			NewW = m_bmpGPSSats.getWidth();
			NewH = m_bmpGPSSats.getHeight() + m_PicGap + m_bmpGPSMeter.getHeight();
			
			m_ptGPSMeter = new Point(0, m_bmpGPSSats.getHeight() + m_PicGap);	
			switch(m_nResolution) {
						case 0:
							m_ptDegree = new Point(208, m_ptGPSMeter.y + 96);
							m_ptSpeed = new Point(109, m_ptGPSMeter.y + 34);
							m_ptHeight = new Point(231, m_ptSpeed.y);
							m_ptLocation = new Point(161, m_ptGPSMeter.y + 80);
							break;
						case 1:
							m_ptDegree = new Point(311, m_ptGPSMeter.y + 145);
							m_ptSpeed = new Point(168, m_ptGPSMeter.y + 48);
							m_ptHeight = new Point(354, m_ptSpeed.y);
							m_ptLocation = new Point(245, m_ptGPSMeter.y + 121);
							break;
						
						case 2:
							m_ptDegree = new Point(155, m_ptGPSMeter.y + 73);
							m_ptSpeed = new Point(84, m_ptGPSMeter.y + 28);
							m_ptHeight = new Point(177, m_ptSpeed.y);
							m_ptLocation = new Point(122, m_ptGPSMeter.y + 61);
							break;
						case 3:
						case 4:
						case 5:
							m_ptDegree = new Point(416, m_ptGPSMeter.y + 255);
							m_ptSpeed = new Point(230, m_ptGPSMeter.y + 110);
							m_ptHeight = new Point(471, m_ptSpeed.y);
							m_ptLocation = new Point(332, m_ptGPSMeter.y + 218);
							break;
						case 6:
						case 7:
							m_ptDegree = new Point(540, m_ptGPSMeter.y + 397);
							m_ptSpeed = new Point(324, m_ptGPSMeter.y + 179);
							m_ptHeight = new Point(652, m_ptSpeed.y);
							m_ptLocation = new Point(383, m_ptGPSMeter.y + 370);
							break;
						case 8:
						case 9:
							m_ptDegree = new Point(827, m_ptGPSMeter.y + 552);
							m_ptSpeed = new Point(460, m_ptGPSMeter.y + 220);
							m_ptHeight = new Point(942, m_ptSpeed.y);
							m_ptLocation = new Point(612, m_ptGPSMeter.y + 536);
							break;
					}
						
		
		} else { 
			// In landscape the meter panel sits to the right of the satellite panel, so the
			// anchors add m_ptGPSMeter.x to a fixed x and use absolute y values.
			m_bmpGPSMeter = NaviKingUtils.readBitmap(context.getResources(), R.drawable.gps_info_meters_l);		
			NewW = m_bmpGPSSats.getWidth() + m_PicGap + m_bmpGPSMeter.getWidth();
			NewH = m_bmpGPSSats.getHeight();
			
			m_ptGPSMeter = new Point(m_bmpGPSSats.getWidth() + m_PicGap, 0);
			switch(m_nResolution) {
						case 0:
							m_ptDegree = new Point(m_ptGPSMeter.x + 105, 108);
							m_ptSpeed = new Point(m_ptGPSMeter.x + 57, 54);
							m_ptHeight = new Point(m_ptGPSMeter.x + 150, m_ptSpeed.y);
							m_ptLocation = new Point(m_ptGPSMeter.x + 141, 156);
							break;
						case 1:
							m_ptDegree = new Point(m_ptGPSMeter.x + 163, 156);
							m_ptSpeed = new Point(m_ptGPSMeter.x + 86, 77);
							m_ptHeight = new Point(m_ptGPSMeter.x + 228, m_ptSpeed.y);
							m_ptLocation = new Point(m_ptGPSMeter.x + 213, 230);
							break;
						case 2:
							m_ptDegree = new Point(m_ptGPSMeter.x + 81, 78);
							m_ptSpeed = new Point(m_ptGPSMeter.x + 43, 38);
							m_ptHeight = new Point(m_ptGPSMeter.x + 114, m_ptSpeed.y);
							m_ptLocation = new Point(m_ptGPSMeter.x + 106, 115);
							// A meter bitmap of exactly 214×154 uses its own anchor layout in
							// place of the default type-2 one.
							if(m_bmpGPSMeter.getWidth()==214 && m_bmpGPSMeter.getHeight() == 154){
								m_ptDegree = new Point(m_ptGPSMeter.x + 132, 91);
								m_ptSpeed = new Point(m_ptGPSMeter.x + 92, 49);
								m_ptHeight = new Point(m_ptGPSMeter.x + 200, m_ptSpeed.y);
								m_ptLocation = new Point(m_ptGPSMeter.x + 161, 126);
								
							}
							break;
						case 3:
						case 4:
						case 5:
							m_ptDegree = new Point(m_ptGPSMeter.x + 223, 201);
							m_ptSpeed = new Point(m_ptGPSMeter.x + 169, 100);
							m_ptHeight = new Point(m_ptGPSMeter.x + 353, m_ptSpeed.y);
							m_ptLocation = new Point(m_ptGPSMeter.x + 353, 263);
							break;
						case 6:
						case 7:
							m_ptDegree = new Point(m_ptGPSMeter.x + 300, 310);
							m_ptSpeed = new Point(m_ptGPSMeter.x + 200, 149);
							m_ptHeight = new Point(m_ptGPSMeter.x + 436, m_ptSpeed.y);
							m_ptLocation = new Point(m_ptGPSMeter.x + 425, 396);
							break;
						case 8:
						case 9:
							m_ptDegree = new Point(m_ptGPSMeter.x + 365, 458);
							m_ptSpeed = new Point(m_ptGPSMeter.x + 295, 249);
							m_ptHeight = new Point(m_ptGPSMeter.x + 615, m_ptSpeed.y);
							m_ptLocation = new Point(m_ptGPSMeter.x + 596, 592);
							break;
						
					}
		}
		
		// The position of Text of State
		m_ptGPSState.x = m_bmpGPSSats.getWidth() >> 1;
		switch(m_nResolution) {
		case 0:
			m_ptGPSState.y = 176;
			break;
		case 1:
			m_ptGPSState.y = 266;
			break;
		case 2:
			m_ptGPSState.y = 133;
			// With a 248×154 satellite bitmap the text is centred over the bars instead; for
			// example 6 + 18 + 50/2 = 49.
			if(m_bmpGPSSats.getWidth()==248 && m_bmpGPSSats.getHeight() == 154){
				m_ptGPSState.x = m_PicGap + BarLeft + MaxWidth/2;
			}
			break;
		case 3:
		case 4:
		case 5:
			m_ptGPSState.y = 311;
			break;
		case 6:
		case 7:
			m_ptGPSState.y = 438;
			break;
		case 8:
		case 9:
			m_ptGPSState.y = 663;
			break;
		
	}
		// The view always reports the combined bitmap size and ignores the measure specs.
		setMeasuredDimension(NewW, NewH);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(m_bmpGPSSats, 0, 0, pa);
		canvas.drawBitmap(m_bmpGPSMeter, m_ptGPSMeter.x, m_ptGPSMeter.y, pa);
		MyLocationManager lm = LocationEngine.getLocationManager();
		int nCount = 0;
		String strToDraw;
		// rcBar tracks the current bar row. Its top and bottom move down by BarOffset after each
		// row, so row n spans BarTop + n*BarOffset to that plus BarHeight.
		Rect rcBar = new Rect(0, 0, 0, 0);
		rcBar.top = BarTop;
		rcBar.bottom = rcBar.top + BarHeight;
		pa.setARGB(255, 255, 255, 255);
		pa.setTextSize(m_nFontSizeM);
		
		if (lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			GPSDATA gpsgata;
			gpsgata = LocationEngine.getGPSDATA();
			// "Searching" is shown when there is no GPS data, when xyok1 is below 3, or when the
			// gyro mode is 'D'; otherwise the fix text is shown.
			if(gpsgata == null || gpsgata.xyok1 < 3 || MyLocationManager.m_GyroMode == 'D')
				strToDraw = context.getString(R.string.navi_gps_searching);
			else
				strToDraw = context.getString(R.string.gps_fixed);
			
			pa.setARGB(255, 255, 255, 255);
			pa.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(strToDraw, m_ptGPSState.x, m_ptGPSState.y, pa);
			
			
			Location lastLoc = LocationEngine.getLastLoc();
			int nDegree = 0;
			int Speed = 0;
			int Height = 0;
			double Lon = 0;
			double Lat = 0;
			// With no last location, every reading below stays zero, so the panel shows 0 km/h, 0
			// m, and 0.0000N / 0.0000E.
			if (lastLoc != null)
			{
				nDegree = (int)(lastLoc.getBearing());
				// Location speed is in metres per second; multiplying by 3.6 gives km/h, so 10 m/s
				// shows as 36.
				Speed = (int)(lastLoc.getSpeed() * 3.6);
				Height = (int)(lastLoc.getAltitude());
				Lon = lastLoc.getLongitude();
				Lat = lastLoc.getLatitude();
			}

			// 16 consecutive direction string resources, starting at north
			int nStrID = ((int) ((nDegree + 11) % 360 / 22.5f)) + R.string.navi_direction_001;
			strToDraw = context.getString(nStrID);
			pa.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(strToDraw, m_ptDegree.x, m_ptDegree.y, pa);
			
			// fixed precision to 4 digits
			strToDraw = String.format("%.4f%c", Math.abs(Lat), Lat >=0 ?'N':'S');
			pa.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(strToDraw, m_ptLocation.x, m_ptLocation.y, pa);
			Paint.FontMetrics fm = pa.getFontMetrics();
			
			strToDraw = String.format("%.4f%c", Math.abs(Lon), Lon >=0 ?'E':'W');
			pa.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(strToDraw, m_ptLocation.x, m_ptLocation.y + Math.abs(fm.ascent)+fm.descent+fm.leading, pa);
			
			// If lastLoc is null, getTime throws and the catch skips the timestamp line; nothing
			// else in the panel depends on it.
			try {
				SimpleDateFormat sfDateTime = new SimpleDateFormat("MM/dd HH:mm:ss", Locale.getDefault());
				strToDraw = sfDateTime.format( lastLoc.getTime());
				
				// On these devices the timestamp line sits one text line above the latitude, in
				// the small font. Gyro mode 'D' replaces it with a label, and mode 'L' appends a
				// marker.
				if(m_IsValneVelRawGPSVersion){
				
					if( MyLocationManager.m_GyroMode == 'D')
						strToDraw = "ValneVel Gyro";
					else if( MyLocationManager.m_GyroMode == 'L')
						strToDraw = strToDraw + " L";
					
					pa.setTextSize(m_nFontSizeS);
					pa.setTextAlign(Paint.Align.RIGHT);
					canvas.drawText(strToDraw, m_ptLocation.x, m_ptLocation.y - (Math.abs(fm.ascent)+fm.descent+fm.leading), pa);
				
					
				}
			} catch (Exception ex) {
			}
			
			pa.setTextSize(m_nFontSizeL);
			strToDraw = String.format("%d", Speed);
			pa.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(strToDraw, m_ptSpeed.x, m_ptSpeed.y, pa);
			// Altitudes of 1000 m or more get a thousands separator, for example 1234 prints as
			// "1,234".
			if(Height < 1000){
				strToDraw = String.format("%d", Height);
			}
			else{
				strToDraw = String.format("%d,%03d", Height/1000,Height%1000);
			}
			canvas.drawText(strToDraw, m_ptHeight.x, m_ptHeight.y, pa);
			
			pa.setTextSize(m_nFontSizeS);
			// draw the satellites
		
			 
			if(m_IsValneVelRawGPSVersion) {
				
				try
				{
					// On these devices the list is pulled directly on every draw, instead of
					// relying only on the status listener.
					iSatellites = LocationEngine.getLocationManager().getSatellites();
				}
				catch (Exception e)
				{ e.printStackTrace(); }
				
			}
			
			if(DebugHelper.checkOpen()){
			}
	
			// When more than 12 satellites are reported, entries with zero SNR are removed from
			// the end backwards, stopping as soon as 12 remain. If too few have zero SNR, the list
			// stays longer and the loop below draws only the first 12.
			if(iSatellites != null){     // keep at most 12, dropping satellites without signal first
				if(iSatellites.size()> 12){
					for(int i=iSatellites.size()-1;i>= 0 && iSatellites.size()> 12 ; i--){
						if(iSatellites.get(i).getSnr()==0.0f)
							iSatellites.remove(i);
					}
				}
				
		
				pa.setTextSize(m_nFontSizeS);
				Iterator<MyGpsSatellite> it = iSatellites.iterator();
				while(it !=null && it.hasNext() && nCount < 12)
				{  
					MyGpsSatellite oSat = it.next();
					
					// Elevation sets the distance from the plot centre: 0° lands on the rim at
					// Radius and 90° lands at the centre.
					double d = Radius * Math.cos(oSat.getElevation() * Math.PI / 180.0);
			
					// Subtracting 90° makes azimuth 0 point up on screen (negative y). Azimuth 90
					// gives d2 = 0, so the marker sits to the right of centre.
					double d2 = (double)oSat.getAzimuth() * Math.PI / 180.0 - Math.PI/2;	
					float xx = (float)(d * Math.cos(d2));
					float yy = (float)(d * Math.sin(d2));
					
					// The bar length scales SNR against 50; for example, SNR 25 with MaxWidth 70
					// gives a 35-pixel bar.
					int Width = (int)((double)(oSat.getSnr()) / 50 * MaxWidth);
					strToDraw = String.format("%d", oSat.getPrn());
					
					pa.setARGB(255, 172, 172, 172);
					pa.setTextAlign(Paint.Align.RIGHT);
					// The PRN label is right-aligned just left of the bars, on the row's bottom
					// edge as its baseline.
					canvas.drawText(strToDraw, BarLeft - 3, rcBar.bottom, pa);	
					
					// Satellites used in the fix are drawn in blue, the others in orange. Each
					// gets a filled bar, a filled marker and a lighter ring one pixel wider.
					if (oSat.usedInFix()){
						pa.setStyle(Paint.Style.FILL);
						
						pa.setARGB(255, 3, 126, 231);
						rcBar.left = BarLeft;
						rcBar.right = rcBar.left + Width;
						canvas.drawRect(rcBar, pa);
						
						canvas.drawCircle(m_ptCirclrCenter.x + xx, m_ptCirclrCenter.y + yy, circleRadius, pa);
						
						pa.setStyle(Paint.Style.STROKE);
						pa.setStrokeWidth(2);
						pa.setARGB(255, 111, 189, 255);
						canvas.drawCircle(m_ptCirclrCenter.x + xx, m_ptCirclrCenter.y + yy, circleRadius+1, pa);

						
					}
					else{
						pa.setStyle(Paint.Style.FILL);
						pa.setARGB(255, 255, 114, 0);
						rcBar.left = BarLeft;
						rcBar.right = rcBar.left + Width;
						canvas.drawRect(rcBar, pa);
						
						
						canvas.drawCircle(m_ptCirclrCenter.x + xx, m_ptCirclrCenter.y + yy, circleRadius, pa);
						
						pa.setStyle(Paint.Style.STROKE);
						pa.setStrokeWidth(2);
						pa.setARGB(255, 255, 168, 98);
						canvas.drawCircle(m_ptCirclrCenter.x + xx, m_ptCirclrCenter.y + yy, circleRadius+1, pa);
						
						
					}
					
					pa.setStyle(Paint.Style.FILL);
					pa.setARGB(255, 255, 255, 255);
					pa.setTextAlign(Paint.Align.CENTER);
					// The PRN is drawn inside the marker, shifted down by half the marker radius
					// so it sits roughly centred on the circle.
					canvas.drawText(strToDraw, m_ptCirclrCenter.x + xx, m_ptCirclrCenter.y + yy+ (circleRadius>>1), pa);

					pa.setARGB(255, 54, 54, 54);
					// The rest of the row, from the end of the coloured bar out to MaxWidth, is
					// filled dark grey, so every row spans the full width.
					rcBar.left = rcBar.right;
					rcBar.right = rcBar.left + (this.MaxWidth - Width);
					canvas.drawRect(rcBar, pa);
					rcBar.offset(0, BarOffset);
					
					nCount++;
				}
			}
		}
		else{
			strToDraw = context.getString(R.string.gps_not_open);
			pa.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(strToDraw, m_ptGPSState.x, m_ptGPSState.y, pa);
		}
		pa.setStyle(Paint.Style.FILL);
		rcBar.left = BarLeft;
		rcBar.right = rcBar.left + this.MaxWidth;
		pa.setColor(gpsBgolor);
		// Rows not used by satellites are filled with the background colour up to twelve. When GPS
		// is off, nCount is still 0, so all twelve rows are drawn as empty placeholders.
		while (nCount < 12){
			canvas.drawRect(rcBar, pa);
			rcBar.offset(0, BarOffset);
			nCount++;
		}
	}
	
	
	/**
	 * A stop event clears the satellite list, so the bars fall back to empty placeholders. A
	 * status event replaces the list with the manager's current satellites; the next timer redraw
	 * picks it up.
	 */
	private final GpsStatus.Listener onGpsStatusChange = new GpsStatus.Listener() {
		
		@Override
		public void onGpsStatusChanged(int event) {
			switch (event) {
			case GpsStatus.GPS_EVENT_STARTED:
				break;
			case GpsStatus.GPS_EVENT_STOPPED:
				iSatellites = null;
				break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				MyLocationManager lm = LocationEngine.getLocationManager();
				iSatellites = lm.getSatellites();
				break;
				
			default:
				break;
			}
		}
	};
	
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// The timer runs on its own thread, so it uses postInvalidate to queue a redraw on the UI
		// thread each second.
		TimerTask ttUpdate = new TimerTask() {
			
			@Override
			public void run() {
				postInvalidate();
			}
		};
			
		MyLocationManager lm = LocationEngine.getLocationManager();
		if(lm != null) {
			lm.addGpsStatusListener(onGpsStatusChange);
		}
				
		// A timer is created only when none exists; a new task is built on every attach but is
		// scheduled only here. The first redraw comes one second after attaching.
		if(mTimerUpdate == null) {
			mTimerUpdate = new Timer("TimerUpdate");
			mTimerUpdate.schedule(ttUpdate, 1000, 1000);			
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// The listener is removed and the timer cancelled and cleared, so a later attach starts a
		// fresh timer and no redraws are queued while detached.
		MyLocationManager lm = LocationEngine.getLocationManager();
		if(lm != null) {
			lm.removeGpsStatusListener(onGpsStatusChange);
		}
				
		if(mTimerUpdate != null) {
			mTimerUpdate.cancel();
			mTimerUpdate = null;
		}
		
		super.onDetachedFromWindow();
	}
	
}
