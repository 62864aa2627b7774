/*
 * A custom View that draws GPS status: a status line, up to 12 signal bars labelled by PRN, and a
 * sky plot with one dot per satellite placed by elevation and azimuth. Its measured size equals
 * the background bitmap for the current orientation. Every onDraw recomputes positions as
 * fractions of that size. updateGpsSatelliteInfo stores the list and requests a redraw; onDraw may
 * then remove zero-SNR entries from that same list.
 */
package com.tortafen.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import com.tortafen.R;
import com.tortafen.utility.MyLocationManager;
import com.tortafen.utility.Utility;

import java.util.Iterator;
import java.util.List;

public class GPSSatellitesView extends View
{
	private Paint mPaint;
	private Context mContext;

	//GPS對象
	public List<MyGpsSatellite> iSatellites;

	//GPS位置
	private Point	m_ptGPSState;
	private Point	m_ptCirclrCenter;
	private int		radius;
	private int		circleRadius;
	private int		barLeft;
	private int		barTop;
	private int		barHeight;
	private int		barOffset;
	private int		maxWidth;

	//GPS GRAPHICS
	private Bitmap	m_bmpGPSSats;
	private int		newW;
	private int		newH;

	public GPSSatellitesView(Context context)
	{
		super(context);

		mContext	= context;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTypeface(Typeface.MONOSPACE);

		// 1 = portrait
		if(Utility.getScreenOreintation((Activity) mContext) == 1){
			setBackgroundResource(R.drawable.bg_gps_p);
		}else{
			setBackgroundResource(R.drawable.bg_gps_l);
		}
	}

	/**
	 * 接收衛星資料
	 * @param satellites 衛星資料
	 */
	public void updateGpsSatelliteInfo(List<MyGpsSatellite> satellites)
	{
		// The list is kept by reference, and onDraw may remove entries from it.
		iSatellites = satellites;
		// postInvalidate schedules a redraw even when called off the UI thread.
		postInvalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		//get image
		if(Utility.getScreenOreintation((Activity) mContext) == 1){
			// The bitmap is decoded on the first measure and reused afterwards. The measure specs
			// are ignored, and the view takes the bitmap's pixel size.
			if(m_bmpGPSSats == null)
				m_bmpGPSSats = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_gps_p);

			newW = m_bmpGPSSats.getWidth();
			newH = m_bmpGPSSats.getHeight();
		}else{
			if(m_bmpGPSSats == null)
				m_bmpGPSSats = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_gps_l);

			newW = m_bmpGPSSats.getWidth();
			newH = m_bmpGPSSats.getHeight();
		}

		//set Layout Size
		setMeasuredDimension(newW, newH);

	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas)
	{	
		// Layout is derived from the measured size. For a portrait newH of 400, radius is 128,
		// circleRadius is 14 and barHeight is (int) 20.8 = 20. Rows are then spaced 20 plus
		// padding_size_s minus 2 apart.
		if(Utility.getScreenOreintation((Activity) mContext) == 1){
			m_ptGPSState		= new Point((int)(newW * 0.50), (int)(newH * 0.90));
			m_ptCirclrCenter	= new Point((int)(newW * 0.675), (int)(newH * 0.445));
			radius				= (int)(newH * 0.32);
			circleRadius		= (int)(newH * 0.035);
			barLeft				= (int)(newW * 0.120);
			barTop				= (int)(newH * 0.110);
			barHeight			= (int)(newH * 0.65 * 0.08);
			float offset = mContext.getResources().getDimension(R.dimen.padding_size_s)-2;
			barOffset			= (int)(barHeight + offset);
			maxWidth			= (int)(newW * 0.280);
		}else{
			m_ptGPSState		= new Point((int)(newW * 0.50), (int)(newH * 0.85));
			m_ptCirclrCenter	= new Point((int)(newW * 0.675), (int)(newH * 0.445));
			radius				= (int)(newH * 0.28);
			circleRadius		= (int)(newH * 0.035);
			barLeft				= (int)(newW * 0.125);
			barTop				= (int)(newH * 0.130);
			barHeight			= (int)(newH * 0.6 * 0.08);
			float offset = mContext.getResources().getDimension(R.dimen.padding_size_s)-2;
			barOffset			= (int)(barHeight + offset);
			maxWidth			= (int)(newW * 0.230);

		}


		int nCount = 0;
		int Width;
		float xx,yy;
		double d1,d2;
		String strToDraw;
		// Transparent, so the filler rows drawn at the end leave no visible mark.
		int gpsBgolor = mContext.getResources().getColor(android.R.color.transparent);
		Rect rcBar = new Rect(0,0,0,0);

		rcBar.top	= barTop;	
		rcBar.bottom = rcBar.top + barHeight;		



		if(!MyLocationManager.hasGpsSignal())
			strToDraw = mContext.getResources().getString(R.string.gps_status_locating);
		else
			strToDraw = mContext.getResources().getString(R.string.gps_status_finish);

		mPaint.setColor(mContext.getResources().getColor(R.color.text_main));
		mPaint.setTextAlign(Align.CENTER);
		mPaint.setTextSize(mContext.getResources().getDimension(R.dimen.font_text_size_m));
		canvas.drawText(strToDraw, m_ptGPSState.x, m_ptGPSState.y, mPaint);

		if(iSatellites != null){
			
			// 衛星超過 12 顆時，刪除沒有訊號的衛星。
			if (iSatellites.size() > 12) {
				int i = iSatellites.size() - 1;
				while (i >=0 && iSatellites.size() > 12) {
					if (iSatellites.get(i).getSnr() == 0) {
						iSatellites.remove(i);
						i = iSatellites.size() - 1;
					} else {
						i--;
					}
				}
			}
			
			mPaint.setTextSize(mContext.getResources().getDimension(R.dimen.font_text_size_s));

			Iterator<MyGpsSatellite> it = iSatellites.iterator();
			// Only the first 12 satellites get a row and a dot.
			while(it != null && it.hasNext() && nCount < 12)
			{
				MyGpsSatellite oSat = it.next();
				// 算出衛星的座標 x, y
				d1 = radius * Math.cos(oSat.getElevation() * Math.PI / 180.0);
				d2 = (oSat.getAzimuth() * Math.PI / 180.0 - Math.PI / 2);

				xx = (float)(Math.cos(d2) * d1);
				yy = (float)(Math.sin(d2) * d1);

				// SNR 50 fills maxWidth: with SNR 25 and maxWidth 100 the bar is 50 wide. Values
				// above 50 exceed maxWidth.
				Width = (int) ((oSat.getSnr() / 50.0) * maxWidth);

				strToDraw = String.format("%d",oSat.getPrn());

				mPaint.setColor(mContext.getResources().getColor(R.color.text_main));
				mPaint.setTextAlign(Align.RIGHT);
				
				float PADDING_SIZE_S = mContext.getResources().getDimension(R.dimen.padding_size_s);
				
				// The PRN is right-aligned just left of the bar, with its baseline on the bar's
				// bottom edge.
				canvas.drawText(strToDraw, barLeft-PADDING_SIZE_S, rcBar.bottom, mPaint);

				// Satellites used in the fix get the fixed colour, the others the not-fixed
				// colour. In both cases a filled bar and dot are drawn, then a 3-pixel ring one
				// pixel larger than the dot.
				if (oSat.usedInFix())
				{
					mPaint.setStyle(Style.FILL);
					mPaint.setColor(mContext.getResources().getColor(R.color.gps_status_fixed_color));
					rcBar.left = barLeft;
					rcBar.right = rcBar.left + Width;
					canvas.drawRect(rcBar, mPaint);

					canvas.drawCircle(m_ptCirclrCenter.x + xx, m_ptCirclrCenter.y + yy, circleRadius, mPaint);

					mPaint.setStyle(Style.STROKE);
					mPaint.setStrokeWidth(3);
					mPaint.setColor(mContext.getResources().getColor(R.color.gps_status_fixed_color));
					canvas.drawCircle(m_ptCirclrCenter.x + xx, m_ptCirclrCenter.y + yy, circleRadius + 1, mPaint);
				}
				else
				{
					mPaint.setStyle(Style.FILL);
					mPaint.setColor(mContext.getResources().getColor(R.color.gps_status_not_fixed_color));
					rcBar.left = barLeft;	
					rcBar.right = rcBar.left + Width;
					canvas.drawRect(rcBar, mPaint);

					canvas.drawCircle(m_ptCirclrCenter.x + xx, m_ptCirclrCenter.y + yy, circleRadius, mPaint);

					mPaint.setStyle(Style.STROKE);
					mPaint.setStrokeWidth(3);
					mPaint.setColor(mContext.getResources().getColor(R.color.gps_status_not_fixed_color));
					canvas.drawCircle(m_ptCirclrCenter.x + xx, m_ptCirclrCenter.y + yy, circleRadius+1, mPaint);
				}

				mPaint.setStyle(Style.FILL);
				mPaint.setColor(mContext.getResources().getColor(android.R.color.white));
				mPaint.setTextAlign(Align.CENTER);
				// The PRN is centred on the dot and shifted down by half the dot radius so it sits
				// near the dot's middle.
				canvas.drawText(strToDraw, m_ptCirclrCenter.x + xx, m_ptCirclrCenter.y + yy + (circleRadius >>1 ), mPaint);

				// The unused part of the bar, maxWidth minus Width, is painted transparent.
				mPaint.setColor(mContext.getResources().getColor(android.R.color.transparent));
				rcBar.left = rcBar.right;
				rcBar.right = rcBar.left + (maxWidth - Width);
				canvas.drawRect(rcBar, mPaint);

				// Moves the row rectangle down one bar spacing for the next satellite.
				rcBar.offset(0,barOffset);

				nCount++;
			}
		}

		// Rows not used by satellites are filled at full width in gpsBgolor, so 12 rows are always
		// drawn.
		mPaint.setStyle(Style.FILL);
		rcBar.left = barLeft;
		rcBar.right = rcBar.left + maxWidth;
		mPaint.setColor(gpsBgolor);

		while(nCount < 12)
		{
			canvas.drawRect(rcBar, mPaint);
			rcBar.offset(0,barOffset);
			nCount++;
		}
	}
}
