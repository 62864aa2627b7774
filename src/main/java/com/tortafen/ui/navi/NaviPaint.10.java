package com.tortafen.ui.navi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import com.tortafen.R;
import com.tortafen.navi.jni.NaviEngine;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class NaviPaint {

	public class FacilityInfo{
		public FacilityInfo(String Info,int Dist,Bitmap Icon,int color)
		{
			ShowInfo = Info;
			nDist = Dist;
			pIcon = Icon;
			pColor = color;
		}
		public String ShowInfo;
		public int nDist;
		public Bitmap pIcon;
		public int pColor;
	}
	private String[] m_pstrNextRoad;
	private int[] m_pnNextDist;
	private final Point m_ptNextDist;
	private final Point m_ptNextDistUnit_m;
	private final Point m_ptDestTime;
	int[] m_pnNextTurn;
	private final Rect m_rcNextRoad;
	private final Rect m_rcNowRoad;
	private Bitmap m_bmNextRoadTurnBg;
	private ArrayList<String> m_lstRoadLane;
	private final Context context;
	private int m_nScreenMode;
	int ScreenWidth;
	private Bitmap m_RoadLane;
	private Bitmap m_FacilitiesInfoLine;
	private Bitmap m_SlipIcon;
	private int m_nFontL, m_nFontM;
	private int m_nScreenSize;
	private final TextPaint tpa;
	private int nLastIdx;
	String TAG_NEXT_ROAD;
	void printCurrentRoadList(String stateName)
	{
		Log.i(TAG_NEXT_ROAD, "-"+stateName+"------------------");
		Log.i(TAG_NEXT_ROAD, "next[0]:"+m_pstrNextRoad[0]+","+m_pnNextTurn[0]+","+m_pnNextDist[0]);
		Log.i(TAG_NEXT_ROAD, "next[1]:"+m_pstrNextRoad[1]+","+m_pnNextTurn[1]+","+m_pnNextDist[1]);
		Log.i(TAG_NEXT_ROAD, "next[2]:"+m_pstrNextRoad[2]+","+m_pnNextTurn[2]+","+m_pnNextDist[2]);
		Log.i(TAG_NEXT_ROAD, "next[3]:"+m_pstrNextRoad[3]+","+m_pnNextTurn[3]+","+m_pnNextDist[3]);
	}

	void DrawDebugInfo(Canvas canvas)
	{
		boolean bOpen = false;

		Paint pa = new Paint();
		pa.setTextAlign(Paint.Align.LEFT);
		pa.setTextSize(m_nFontM);
		
		pa.setTextAlign(Paint.Align.RIGHT);
		pa.setColor(Color.RED);
		if(bOpen)
		{
			canvas.drawText("m_ptNextDist", m_ptNextDist.x, m_ptNextDist.y, pa);
			canvas.drawText("m_ptNextDistUnit_m", m_ptNextDistUnit_m.x, m_ptNextDistUnit_m.y, pa);
			canvas.drawText("m_ptDestTime", m_ptDestTime.x, m_ptDestTime.y, pa);
			canvas.drawText("m_rcNextRoad", m_rcNextRoad.left, m_rcNextRoad.bottom, pa);
			canvas.drawText("m_rcNowRoad", m_rcNowRoad.left, m_rcNowRoad.top, pa);
		}
		else
		{
			int pathIdx = NaviEngine.GetNowKwRoadIndex();
			int rawPathIdx= NaviEngine.GetNowAllRoadIndex();
			canvas.drawText("pIdx:"+pathIdx, (float) ScreenWidth, (float) 150, pa);
			canvas.drawText("rawPathIdx:"+rawPathIdx, (float) ScreenWidth, (float) 190, pa);
		}
	}
	
	/**
	 * Draws the facility rows: only the first entry when bDrawFirstOne is set,
	 * otherwise every entry from index 1 on, one row below the other.
	 * Text offsets depend on the screen size.
	 */
	void DrawInfo_FacilitiesInfo(Canvas canvas,Vector<FacilityInfo> vecFaci,int DispY, Rect rcText,NumberFormat nf,boolean bDrawFirstOne) {
		// IconX is the gap that centres the icon vertically in a row, and it is reused as the left
		// margin. For example, a row of 60 and an icon of 40 give IconX = 10 and IconY = DispY +
		// 10.
		int IconX = (m_FacilitiesInfoLine.getHeight() - m_SlipIcon.getHeight()) / 2;
		int IconY = DispY + IconX;
		int RowHeight = m_FacilitiesInfoLine.getHeight();

		// A screen size of 2 or any unlisted value falls to the default, where top also depends on
		// whether ScreenWidth is at least 480.
		switch (m_nScreenSize) {
		case 0:
			rcText.right = (m_FacilitiesInfoLine.getWidth() - 3);
			rcText.left = (m_SlipIcon.getWidth() + IconX + 1);
			rcText.top = DispY + 20;
			rcText.bottom = rcText.top + 22;
			break;
		case 1:
			rcText.right = (m_FacilitiesInfoLine.getWidth() - 4);
			rcText.left = (m_SlipIcon.getWidth() + IconX + 2);
			rcText.top = DispY + 30;
			rcText.bottom = rcText.top + 35;
			break;
		case 3:
		case 4:
		case 5:
			rcText.right = (m_FacilitiesInfoLine.getWidth() - 6);
			rcText.left = (m_SlipIcon.getWidth() + IconX + 2);
			rcText.top = DispY + 40;
			rcText.bottom = rcText.top + 35;
			break;
		case 6:
		case 7:
			rcText.right = (m_FacilitiesInfoLine.getWidth() - 10);
			rcText.left = (m_SlipIcon.getWidth() + IconX + 4);
			rcText.top = DispY + 47;
			rcText.bottom = rcText.top + 46;
			break;
		case 8:
			rcText.right = m_FacilitiesInfoLine.getWidth() - 16;
			rcText.left = m_SlipIcon.getWidth() + IconX + 16;
			rcText.top = DispY + 70;
			rcText.bottom = rcText.top + 68;
			break;
		default:
			rcText.right = (m_FacilitiesInfoLine.getWidth() - 3);
			rcText.left = (m_SlipIcon.getWidth() + IconX + 1);
			if(ScreenWidth >= 480)	rcText.top = DispY + 19;
			else	rcText.top = DispY + 15;
			rcText.bottom = rcText.top + 17;
			break;
		}

		tpa.setTextAlign(Paint.Align.RIGHT);
		tpa.setARGB(255, 255, 255, 255);

		int i=0;
		if(bDrawFirstOne)	i=0;
		else	i=1;
		
		int nLoop=0;
		if(bDrawFirstOne)	nLoop=1;
		else	nLoop= vecFaci.size();

		// With bDrawFirstOne false the loop runs over indices 1 to size-1, so a vector of zero or
		// one entries draws nothing. With it true, vecFaci must hold at least one entry, or get(0)
		// throws.
		for(;i< nLoop; i++) {
			FacilityInfo fi = vecFaci.get(i);

			boolean bShow = true;
			if(!bDrawFirstOne)
				if(fi.ShowInfo==null || fi.ShowInfo.length() <= 0)
					bShow = true;

			if (fi.pIcon != null) {
				int mTurnFilterColor = fi.pColor;
				// The light filter multiplies each channel by pColor and adds 1 to blue. It is
				// cleared right after the icon is drawn because tpa is shared with the text that
				// follows.
				ColorFilter filter = new LightingColorFilter(mTurnFilterColor, 1);
				tpa.setColorFilter(filter);
				canvas.drawBitmap(fi.pIcon, IconX, IconY, tpa);
				tpa.setColorFilter(null);
			}

			tpa.setTextSize(m_nFontM);
			String strToDraw = TextUtils.ellipsize(fi.ShowInfo, tpa,rcText.width(), TextUtils.TruncateAt.END).toString();

			if(bShow)	{
				canvas.drawText(strToDraw, rcText.right, rcText.top, tpa);
			}

			tpa.setTextSize(m_nFontL);
			if (fi.nDist < 1000);
			if (fi.nDist < 1000) {
				strToDraw = String.valueOf((int)fi.nDist) + " m";
			} else {
				// For example, 1500 becomes nf.format(1.5) + " km".
				strToDraw = nf.format(fi.nDist / 1000.0) + " km";
			}

			if(bShow)	canvas.drawText(strToDraw, rcText.right, rcText.bottom, tpa);

			// The icon and both text baselines move down by one row of the line bitmap.
			rcText.top += RowHeight;
			rcText.bottom += RowHeight;
			IconY += RowHeight;
		}
	}

	/** Draws the road-lane strip and the text of each lane entry, with separator lines between entries. */
	private void drawInfo_RoadLane(Canvas canvas, Rect rcText) {
		Point ptRoadLane;
		if( m_nScreenMode == 1 )
		{
			ptRoadLane = new Point(0, m_bmNextRoadTurnBg.getHeight());
		}
		else
		{
			ptRoadLane = new Point(getBmpInfo(context, R.drawable.turn_bg_head1_l_off).x, getBmpInfo(context, R.drawable.turn_bg_tile_off).y);
		}

		canvas.drawBitmap(m_RoadLane, ptRoadLane.x, ptRoadLane.y, tpa);

		Point pt = new Point(0, ptRoadLane.y+12);

		if( m_nScreenSize == 0)
		{
			pt.y = ptRoadLane.y+9;
		}
		else if( m_nScreenSize == 2)
		{
			pt.y = ptRoadLane.y+6;
		}
		// This size check also keeps the later divisions by the list size from dividing by zero.
		if( m_lstRoadLane.size() > 0 )
		{
			tpa.setARGB(255, 255, 255, 255);
			tpa.setTextAlign(Paint.Align.LEFT);

			Iterator<String> it = m_lstRoadLane.iterator();
			rcText.top = ptRoadLane.y + 32;
			rcText.bottom = rcText.top + m_RoadLane.getHeight();
			// The first lane's centre sits half an entry width from the strip's left edge, e.g.
			// width 400 with 4 entries gives 400 / 8 = 50.
			rcText.left = ptRoadLane.x + m_RoadLane.getWidth() / (m_lstRoadLane.size() * 2);

			// Integer division: 400 / 4 - 5 = 95.
			int nEntryWidth = m_RoadLane.getWidth()/m_lstRoadLane.size()-5;

			tpa.setTextSize((float)m_nFontM);
			tpa.setTextAlign(Paint.Align.CENTER);

			Paint.FontMetrics fm = tpa.getFontMetrics();

			int nLastIdx = m_lstRoadLane.size()-1;
			int nIdx=0;
			while( it.hasNext() )
			{

				String str = it.next();

				if( str.length() > 0 )
				{
					{
						int nSpaceIdx = str.indexOf(" ");

						rcText.top = ptRoadLane.y + (m_RoadLane.getHeight()>>1);

						if( nSpaceIdx == -1 )
						{
							// single word: lay it out on an offscreen bitmap and draw that centred
							int w = m_RoadLane.getWidth()/2;
							// The offscreen bitmap is w by w, where w is half the strip width.
							// Longer words wrap at w, and text taller than w is cut off. A new
							// bitmap is made and recycled for every entry.
							Bitmap bmp = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_4444);
							Canvas _canvas = new Canvas(bmp);
							// StaticLayout does its own line placement, so the paint is switched
							// to LEFT here and set back to CENTER afterwards for the next entry.
							tpa.setTextAlign(Paint.Align.LEFT);

							StaticLayout stLayout = new StaticLayout(str, tpa, w, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
							stLayout.draw(_canvas);

							// Moving the bitmap up by half the layout height and left by half the
							// first line's width centres the word on the entry's centre point.
							rcText.top -= (float)(stLayout.getHeight()/2);
							rcText.left -= (float)(stLayout.getLineWidth(0)/2f);

							canvas.drawBitmap(bmp, rcText.left, rcText.top, tpa);
							tpa.setTextAlign(Paint.Align.CENTER);

							bmp.recycle();
						}
						else
						{
							// two words: draw them on two lines
							rcText.top -= fm.descent;
							canvas.drawText( str.substring(0,nSpaceIdx), rcText.left, rcText.top, tpa );

							// The second word goes one full line height lower: |ascent| + descent
							// + leading.
							rcText.top += (Math.abs(fm.ascent)+fm.descent+fm.leading);
							canvas.drawText( str.substring(nSpaceIdx+1), rcText.left, rcText.top, tpa );
						}
					}
				}
				// draw separator line
				rcText.left = ptRoadLane.x + m_RoadLane.getWidth() / (m_lstRoadLane.size() * 2);
				rcText.right = rcText.left + nEntryWidth;
				rcText.left = rcText.right;
				// Separators are drawn only between entries, never after the last one. Each is 26
				// px tall and centred on the strip's middle.
				if(nIdx<nLastIdx)
				{
					canvas.drawLine( rcText.right - nEntryWidth/2, (ptRoadLane.y + (m_RoadLane.getHeight()>>1))-13,
									 rcText.right - nEntryWidth/2,(ptRoadLane.y + (m_RoadLane.getHeight()>>1))+13, tpa);
				}
				nIdx++;
			}
		}
	}
}
