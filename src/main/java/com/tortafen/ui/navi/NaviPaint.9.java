package com.tortafen.ui.navi;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Debug;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.format.Time;
import android.util.Log;

import com.prilaren.debug.LogDebugFile;
import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.MyLocationManager;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.Path;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.navi.jni.StrDrawInfo;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.NaviKingUtils;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Vector;

public class NaviPaint
{
	private final MyMapView mapView;
	private final NaviManager naviMgr;
	private final Context context;
	private final Matrix2x3 mt;
	private final TextPaint tpa;
	private final BitmapFactory.Options bmOpt;

	/**
	 ***************************************************************************
	 * Resource: Bitmaps, strings...
	 **/

	private int m_nFontS, m_nFontM, m_nFontL, m_nFontXL, m_nFontXXL, m_nFontXXXL;

	private Bitmap[] m_arybmDigit;
	private Bitmap[] m_arybmDigitAlert;
	private Bitmap m_bmInfoPanel;
	private Bitmap m_bmNextRoadInfo;
	private Bitmap m_bmNextRoadTurnBg;
	private Bitmap m_bmNextRoadTurnShortBg;
	private Bitmap m_bmSpeedCamera;
	private Bitmap m_bmSpeedLimit;
	private Bitmap m_bmGPSNotReady;
	private Bitmap m_bmLine;
	private Bitmap m_FacilitiesInfoLine;
	private Bitmap m_bmCMSBGLite;
	private Bitmap m_bmCMSLargeBg;
	private Bitmap m_bmpDetourOff, m_bmpIgnoreOff;
	private Bitmap m_bmpDetourOn, m_bmpIgnoreOn;
	private Bitmap m_SlipIcon, m_RestIcon, m_TollIcon;

	private String m_strTurnLane;
	public String m_strNowRoad;
	public String m_strNowRegion;
	private String m_strSlip, m_strRest, m_strToll;

	private String[] m_strNaviArriveInfos;

	/**
	 ***************************************************************************
	 * Layout information
	 **/
	private int m_nScreenSize;
	private int m_nScreenMode;
	private final Point m_ptSpeed;
	private final Point m_ptGPSNotReady;
	private final Point m_ptNextRoadInfo;
	private final Point m_ptNextRoadTurn;
	private final Point m_ptNextDist;
	private final Point m_ptNextDist_km;
	private final Point m_ptNextDistUnit_m;
	private final Point m_ptNextDistUnit_km;

	private final Point m_ptNowRegion;

	private final Point m_ptDestTime;

	private final Point m_ptSpeedCamera;
	private final Point m_ptCameraDistance;

	private final Point m_ptLimitSpeed;
	private final Point[] m_ptDirection;
	private final Point m_MapOffset;

	private final Rect m_rcNowRoad;
	private final Rect m_rcNextRoad;

	private int m_CMSBtnGapOffset_X;
	private int m_CMSMessageWidth;
	private int m_CMSTitleWidth;
	private int m_nFacilitiesY;
	private int m_nVRPicOffset_X;
	private int m_nVRPicOffset_Y;
	/**
	 ***************************************************************************
	 * DATA
	 **/
	int ScreenWidth;
	boolean bShowFirstGuideRoad;
	static boolean bEnableLargeNextRoadBg = false;
	public static boolean m_isShowingFreeMemory = false;
	private int m_nEventFlag;
	private int[] m_pnNextDist;
	int[] m_pnNextTurn;
	private int m_nNextDistCount;
	private int m_nNextRoadCount;
	int m_nDegreeColor, m_nTextColor, m_nKiloColor;
	int nDegree;
	int nSpeed;
	double m_Kilo;
	private boolean m_IsValneVelRawGPSVersion;
	private Bitmap[] m_bmNextRoadTurn;
	private String[] m_pstrNextRoad;
	private int[] m_NextRoadTurnbmID;
	private int[] m_pNextRoadColor;
	private static int m_nSpeedLimit;

	private int m_nDestDist, m_nDestTime;
	private int m_nDestInfoType;

	private int m_nCameraDist;
	private int m_nCameraSpeedLimit;

	private int m_nSlipDist, m_nRestDist, m_nTollDist;

	private TMC2Info m_CMSInfo;

	private Bitmap m_bmLaneBgLeft;
	private Bitmap m_bmLaneBgCenter;
	private Bitmap m_bmLaneBgRight;
	private Bitmap[] m_bmLaneIndOn;
	private Bitmap[] m_bmLaneIndOff;

	private int m_nSpeedPic;

	// VR
	private String m_strVRName;
	private int m_nVRDist; // 虛擬實境與Guider的距離

	// CCTV
	private int CCTVBmpIdx;
	private CCTVTMCThread.CCTVInfo m_CCTV;

	/**
	 ***************************************************************************
	 * State
	 **/
	private boolean bNextRoadUsing;
	private final Rect m_rcVRPic;

	private int m_nOffsetValue; // 地圖顯示位移
	private Bitmap m_bmVRPic;
	private Bitmap m_bmVRNameBg;
	private final Rect m_rcCCTV;

	/**
	 ***************************************************************************
	 * Temporal stuff
	 **/
	private final Time m_tmDestTime;
	private String m_strCurDoorPlate; // 目前門牌
	public static StrDrawInfo strDrawInfo;

	public class FacilityInfo
	{
		public String ShowInfo;
		public int nDist;
		public Bitmap pIcon;
		public int pColor;

		public FacilityInfo(String Info, int Dist, Bitmap Icon, int color)
		{
			ShowInfo = Info;
			nDist = Dist;
			pIcon = Icon;
			pColor = color;
		}
	}

	public boolean DrawInfo(Canvas canvas)
	{
		if (NaviPaintHelper.OPEN_LOG)
		{
			Log.i("NaviPaint", "DrawInfo()");
		}

		// While g_NaviStatus is non-zero nothing is drawn, and true is returned as if no VR or
		// CCTV view were shown.
		if (naviMgr.g_NaviStatus != 0)
			return true;
		boolean nRet = true;
		Rect rcText = new Rect();
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(1);
		nf.setMinimumFractionDigits(1);
		tpa.setARGB(255, 255, 255, 255);
		tpa.setAntiAlias(true);

		// Draw Bottom Panel
		Point ptInfo = new Point(0, canvas.getHeight() - m_bmInfoPanel.getHeight());
		canvas.drawBitmap(m_bmInfoPanel, ptInfo.x, ptInfo.y, tpa);

		// Draw Address and Text for Bottom Panel
		if (m_strNowRoad != null && m_strNowRoad.length() > 0)
		{
			int m_nSMode = NaviKing.getOrientation();
			int kiloWidth = 0;

			// Draw Kilo Information
			if (m_Kilo != -1 || m_isShowingFreeMemory)
			{
				tpa.setColor(m_nKiloColor);

				String strKM;
				if (m_isShowingFreeMemory)
				{
					ActivityManager activityManager = (ActivityManager) NaviKing.getInstance().getSystemService(Context.ACTIVITY_SERVICE);

					ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
					activityManager.getMemoryInfo(mi);

					// Both figures are decimal megabytes. Free system memory is shown first and
					// the native heap allocation in brackets, for example "523(41)MB".
					strKM = (mi.availMem / 1000000) + "(" + Debug.getNativeHeapAllocatedSize() / 1000000 + ")MB";
				}
				else
				{
					strKM = (int) m_Kilo + "km";
				}

				// Portrait mode
				if(m_nSMode == Configuration.ORIENTATION_PORTRAIT){
					// Draw Kilo Information for m_nNowRoad
					tpa.setTextSize(m_nFontM);
					// This reduces to m_ptNowRegion.x - regionWidth, so the right-aligned kilo
					// text ends where the right-aligned region text begins. For example, width
					// 480, region x 470 and region width 100 give 370.
					final int regionWidth = getTextWidth(tpa, m_strNowRegion);
					int llimit = ScreenWidth - regionWidth;
					final int padding = ScreenWidth - m_ptNowRegion.x;
					llimit -= padding;
					tpa.setTextSize(m_nFontL);
					tpa.setTextAlign(Align.RIGHT);
					canvas.drawText(strKM, llimit, m_rcNowRoad.top, tpa);
				}
				// Landscape mode
				else{
					// Draw Kilo Information for top of m_nNowRoad
					tpa.setTextAlign(Align.LEFT);
					tpa.setTextSize(m_nFontL);
					canvas.drawText(strKM, m_rcNowRoad.left, m_ptNowRegion.y, tpa);
				}
				tpa.setColor(m_nTextColor);
				// kiloWidth is measured at m_nFontL, the size the road name is drawn at, so the
				// name can be shortened by exactly that much.
				kiloWidth = getTextWidth(tpa, strKM);
			}

			tpa.setTextSize(m_nFontL);
			tpa.setTextAlign(Align.LEFT);

			// 增加處理對於門牌號碼的描述
			String roadName;
			// In landscape the kilo text sits on the region line, not the road line, so the road
			// name keeps its full width.
			if(m_nSMode == Configuration.ORIENTATION_LANDSCAPE)
				kiloWidth = 0;

			if (m_strCurDoorPlate != null && m_strCurDoorPlate.length() > 0)
				roadName = TextUtils.ellipsize(m_strNowRoad + m_strCurDoorPlate, tpa, m_rcNowRoad.width() - kiloWidth, TruncateAt.END).toString();
			else
				roadName = TextUtils.ellipsize(m_strNowRoad, tpa, m_rcNowRoad.width() - kiloWidth, TruncateAt.END).toString();

			canvas.drawText(roadName, m_rcNowRoad.left, m_rcNowRoad.top, tpa);
		}
		if (m_strNowRegion != null && m_strNowRegion.length() > 0)
		{
			tpa.setTextSize(m_nFontM);
			tpa.setTextAlign(Align.RIGHT);
			canvas.drawText(m_strNowRegion, m_ptNowRegion.x, m_ptNowRegion.y, tpa);
		}

		// Draw Direction and mile information, positioning with GPS information
		if ((m_nEventFlag & 0x0001) != 0)
		{
			int Speed = 0;
			// The GPS-not-ready icon is skipped in guide mode 2 and in tunnel mode. In that branch
			// Speed stays 0, so the digits read 0.
			if (naviMgr.g_GuideMode != 2 && LocationEngine.getgpsok() <= 0 && !LocationEngine.g_InTunnelMode)
			{
				canvas.drawBitmap(m_bmGPSNotReady, m_ptGPSNotReady.x - (m_bmGPSNotReady.getWidth() >> 1), m_ptGPSNotReady.y
						- (m_bmGPSNotReady.getHeight() >> 1), tpa);
			}
			else
			{
				LogDebugFile.outputDebugLog("1: " + System.currentTimeMillis());
				Speed = nSpeed;
				LogDebugFile.outputDebugLog("speed = " + Speed + ": " + System.currentTimeMillis());
				// The four m_ptDirection points are mapped through mt as row vectors (x' = m11·x +
				// m21·y + m31) and then filled as a closed quadrilateral.
				MakeMatrix2x3(mt, 1.0f, m_ptGPSNotReady.x, m_ptGPSNotReady.y, nDegree, m_ptGPSNotReady.x, m_ptGPSNotReady.y);
				int j = 0;
				float pts[] = new float[8];
				for (int i = 0; i < 4; i++)
				{
					pts[j++] = mt.m11 * m_ptDirection[i].x + mt.m21 * m_ptDirection[i].y + mt.m31;
					pts[j++] = mt.m12 * m_ptDirection[i].x + mt.m22 * m_ptDirection[i].y + mt.m32;
				}
				tpa.setStyle(Style.FILL);
				tpa.setColor(m_nDegreeColor);

				android.graphics.Path path = new android.graphics.Path();
				path.moveTo(pts[0], pts[1]);
				for (int i = 2; i < 8; i += 2)
				{
					path.lineTo(pts[i], pts[i + 1]);
				}
				path.close();
				canvas.drawPath(path, tpa);
				tpa.setColor(m_nTextColor);
			}

			int x = ptInfo.x + m_ptSpeed.x;
			int y = m_ptSpeed.y;

			Bitmap[] bmDigit;
			// Flag 0x0200 switches the speed to the alert digit set.
			if ((m_nEventFlag & 0x0200) != 0)
				bmDigit = m_arybmDigitAlert;
			else
				bmDigit = m_arybmDigit;

			// Only three digit places exist. A speed of 1234 shows as 234. Index 10 is drawn in
			// place of missing leading digits, so each digit set needs at least 11 bitmaps. Speed
			// must be non-negative, or % yields a negative index.
			if (Speed > 99)
			{
				int i = (Speed / 100) % 10;
				canvas.drawBitmap(bmDigit[i], x, y, tpa);
			}
			else
			{
				canvas.drawBitmap(bmDigit[10], x, y, tpa);
			}
			// Every place advances by the width of digit 0, so all digit bitmaps are expected to
			// share one width.
			x += bmDigit[0].getWidth();

			if (Speed > 9)
			{
				int i = (Speed / 10) % 10;
				canvas.drawBitmap(bmDigit[i], x, y, tpa);
			}
			else
			{
				canvas.drawBitmap(bmDigit[10], x, y, tpa);
			}
			x += bmDigit[0].getWidth();

			int i = (Speed) % 10;
			canvas.drawBitmap(bmDigit[i], x, y, tpa);
		}

		// Draw time information, positioning with guide information
		if ((m_nEventFlag & 0x0002) == 0)
		{
			canvas.drawBitmap(m_bmNextRoadInfo, m_ptNextRoadInfo.x, m_ptNextRoadInfo.y, tpa);
			int topPanelArriveWidth = m_bmSpeedCamera.getWidth();

			tpa.setARGB(255, 255, 255, 255);
			tpa.setTextAlign(Align.CENTER);
			tpa.setTextSize(m_nFontM);
			FontMetrics fm = tpa.getFontMetrics();

			String strToDraw ;

			strToDraw = context.getString(R.string.navi_now_time);
			canvas.drawText(strToDraw, m_ptNextRoadInfo.x + topPanelArriveWidth / 2, m_ptDestTime.y - Math.abs(fm.ascent), tpa);
			int _offset = 3;
			
			// The clock shows the time of the last location fix when one exists, and falls back to
			// the system clock otherwise.
			long tmmillian = System.currentTimeMillis();
			Location lastLoc = LocationEngine.getLastLoc();
			if(lastLoc != null){
				tmmillian = lastLoc.getTime();
			}
			m_tmDestTime.set(tmmillian);
			strToDraw = formatString(m_tmDestTime.hour, m_tmDestTime.minute);
			// With the NMEA debug file on, seconds are added so the display can be matched against
			// logged fixes.
			if(MyLocationManager.m_isNMEA_DebugFileOn){
				SimpleDateFormat sfTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
				strToDraw = sfTime.format(tmmillian);
			}
			// m_ptDestTime.x is recomputed every frame, so earlier values never carry over.
			m_ptDestTime.x = m_ptNextRoadInfo.x + topPanelArriveWidth / 2;
			tpa.setTextAlign(Align.CENTER);
			canvas.drawText(strToDraw, m_ptDestTime.x, m_ptDestTime.y+_offset, tpa);
		}

		if ((m_nEventFlag & 0x0002) != 0)
		{
			if ((m_nEventFlag & 0x0008) != 0)
			{
				// Reading index 1 requires m_pstrNextRoad to have at least two entries. The large
				// background is used only when a second road name exists and the first guide road
				// is shown.
				bEnableLargeNextRoadBg = m_pstrNextRoad != null && (m_pstrNextRoad[1] != null && m_nNextRoadCount >= 1)
						&& bShowFirstGuideRoad;

				if (mapView.isClicked(21))
				{
					if (bEnableLargeNextRoadBg)
					{
						canvas.drawBitmap(loadTopPanelInfoBgOn(false) , 0, 0, tpa);
					}
					else
					{
						canvas.drawBitmap(loadTopPanelInfoBgOn(true), 0, 0, tpa);
					}
				}
				else
				{
					if (bEnableLargeNextRoadBg)
					{
						canvas.drawBitmap(m_bmNextRoadTurnBg, 0, 0, tpa);
					}
					else
					{
						canvas.drawBitmap(m_bmNextRoadTurnShortBg, 0, 0, tpa);
					}
				}

				// Show next road turn information
				{
					int iconId = PathManager.GetPanelTurnIconID(m_pnNextTurn[0]);

					// The turn icon is reloaded only when its ID changes or the last load left no
					// bitmap. The old bitmap is recycled first. A failed load leaves null, so the
					// next frame retries.
					if ((m_NextRoadTurnbmID[0] != iconId) || (m_bmNextRoadTurn[0] == null))
					{
						if (m_bmNextRoadTurn[0] != null)
						{
							m_bmNextRoadTurn[0].recycle();
							m_bmNextRoadTurn[0] = null;
						}

						try
						{
							m_NextRoadTurnbmID[0] = iconId;
							m_bmNextRoadTurn[0] = NaviKingUtils.readBitmap(context.getResources(), m_NextRoadTurnbmID[0], bmOpt);
						}
						catch (OutOfMemoryError err)
						{
							err.printStackTrace();
						}
						catch (Exception err)
						{
							err.printStackTrace();
						}
					}

					if (m_bmNextRoadTurn[0] != null)
					{
						int mTurnFilterColor;

						mTurnFilterColor = m_pNextRoadColor[0];

						ColorFilter filter = new LightingColorFilter(mTurnFilterColor, 1);
						tpa.setColorFilter(filter);
						canvas.drawBitmap(m_bmNextRoadTurn[0], m_ptNextRoadTurn.x, m_ptNextRoadTurn.y, tpa);
						// The filter is cleared right away so later bitmaps drawn with tpa are not
						// tinted.
						tpa.setColorFilter(null);
					}
				}
			}

			// Draw distance of next road turn with guide information
			if ((m_nEventFlag & 0x0004) > 0 && m_pnNextDist[0] > 0)
			{
				tpa.setTextAlign(Align.LEFT);
				String strDistUnitToDraw;
				// Below 1000 m the distance is shown in metres. Otherwise it is shown in km: with
				// one fixed decimal below 100 km (1530 becomes "1.5") and truncated whole km from
				// there (123456 becomes "123").
				if (m_pnNextDist[0] < 1000)
				{
					tpa.setTextSize(m_nFontXXXL);
					tpa.setTextAlign(Align.RIGHT);
					strDistUnitToDraw = Integer.toString(m_pnNextDist[0]);
					canvas.drawText(strDistUnitToDraw, m_ptNextDist.x, m_ptNextDist.y, tpa);
					tpa.setARGB(255, 255, 255, 255);
					tpa.setTextSize(m_nFontL);
					tpa.setTextAlign(Align.LEFT);
					strDistUnitToDraw = "m";
					canvas.drawText(strDistUnitToDraw, m_ptNextDistUnit_m.x, m_ptNextDistUnit_m.y, tpa);
				}
				else
				{
					tpa.setTextSize(m_nFontXXXL);
					if (m_pnNextDist[0] < 100000)
					{
						strDistUnitToDraw = nf.format(m_pnNextDist[0] / 1000.0);
					}
					else
					{
						strDistUnitToDraw = Integer.toString(m_pnNextDist[0] / 1000);

					}
					tpa.setTextAlign(Align.RIGHT);
					canvas.drawText(strDistUnitToDraw, m_ptNextDist_km.x, m_ptNextDist_km.y, tpa);
					tpa.setARGB(255, 255, 255, 255);
					tpa.setTextSize(m_nFontL);
					tpa.setTextAlign(Align.LEFT);
					strDistUnitToDraw = "km";
					canvas.drawText(strDistUnitToDraw, m_ptNextDistUnit_km.x, m_ptNextDistUnit_km.y, tpa);
				}
			}

			// Draw Path in next road turn with guide information
			if (m_pstrNextRoad[0].length() > 0)
			{
				tpa.setARGB(255, 255, 255, 255);
				tpa.setTextSize(m_nFontXXL);
				tpa.setAntiAlias(true);
				tpa.setTextAlign(Align.LEFT);
				String strNextRoadToDraw = TextUtils.ellipsize(m_pstrNextRoad[0], tpa, m_rcNextRoad.width(), TruncateAt.END).toString();

				canvas.drawText(strNextRoadToDraw, m_rcNextRoad.left, m_rcNextRoad.bottom, tpa);
			}

			// Draw arriving time and others
			if ((m_nEventFlag & 0x0040) > 0)
			{
				// The label order must match m_nDestInfoType: 0 arrival, 1 remaining time, 2
				// remaining distance, 3 current time.
				if (m_strNaviArriveInfos == null)
				{
					m_strNaviArriveInfos = new String[] { context.getString(R.string.navi_arrive_time),
							context.getString(R.string.navi_remain_time), context.getString(R.string.navi_remain_distance),
							context.getString(R.string.navi_now_time) };
				}

				if (mapView.isClicked(25))
				{
					canvas.drawBitmap(loadNextRoadInfoBmp(), m_ptNextRoadInfo.x, m_ptNextRoadInfo.y, tpa);
				}
				else
				{
					canvas.drawBitmap(m_bmNextRoadInfo, m_ptNextRoadInfo.x, m_ptNextRoadInfo.y, tpa);
				}

				int topPanelArriveWidth = m_bmSpeedCamera.getWidth();

				tpa.setARGB(255, 255, 255, 255);
				tpa.setTextAlign(Align.CENTER);
				tpa.setTextSize(m_nFontM);
				FontMetrics fm = tpa.getFontMetrics();

				String strToDraw = m_strNaviArriveInfos[m_nDestInfoType];
				canvas.drawText(strToDraw, m_ptNextRoadInfo.x + topPanelArriveWidth / 2, m_ptDestTime.y - Math.abs(fm.ascent), tpa);
				int _offset = 3;
				/*
				 * 目的地抵達時間
				 */
				if (m_nDestInfoType == 0)
				{
					// m_nDestTime is in minutes, so the arrival time is now plus minutes × 60000
					// ms.
					long tmmillian = System.currentTimeMillis() + m_nDestTime * 60000;
					m_tmDestTime.set(tmmillian);
					strToDraw = formatString(m_tmDestTime.hour, m_tmDestTime.minute);

					m_ptDestTime.x = m_ptNextRoadInfo.x + topPanelArriveWidth / 2;
					tpa.setTextAlign(Align.CENTER);
					canvas.drawText(strToDraw, m_ptDestTime.x, m_ptDestTime.y + _offset, tpa);
				}
				else if (m_nDestInfoType == 1)
				{
					long tmmillian = m_nDestTime;
					// Remaining minutes are split into hours and minutes, for example 135 becomes
					// 2 and 15.
					strToDraw = formatString((int) (tmmillian / 60), (int) (tmmillian % 60));

					m_ptDestTime.x = m_ptNextRoadInfo.x + topPanelArriveWidth / 2;
					tpa.setTextAlign(Align.CENTER);
					canvas.drawText(strToDraw, m_ptDestTime.x, m_ptDestTime.y + _offset, tpa);
				}
				else if (m_nDestInfoType == 2)
				{
					tpa.setTextSize(m_nFontM);
					tpa.setTextAlign(Align.LEFT);
					if (m_nDestDist < 1000)
						strToDraw = "m";
					else
						strToDraw = "km";
					float fS = tpa.measureText(strToDraw);

					if (m_nDestDist < 1000)
					{
						strToDraw = Integer.toString(m_nDestDist);
					}
					else if (m_nDestDist < 100000)
					{
						strToDraw = nf.format(m_nDestDist / 1000.0);
					}
					else
					{
						strToDraw = Integer.toString(m_nDestDist / 1000);
					}
					tpa.setTextSize(m_nFontM);
					float fL = tpa.measureText(strToDraw);
					int fTW = (int) (fL + fS);
					// Number and unit are centred as one block. For example, a panel width of 120
					// with a number of 40 and a unit of 20 starts the number 30 px in, with the
					// unit drawn at x + 40.
					m_ptDestTime.x = m_ptNextRoadInfo.x + (topPanelArriveWidth - fTW) / 2;
					canvas.drawText(strToDraw, m_ptDestTime.x, m_ptDestTime.y + _offset, tpa);

					if (m_nDestDist < 1000)
						strToDraw = "m";
					else
						strToDraw = "km";
					tpa.setTextSize(m_nFontM);
					tpa.setTextAlign(Align.LEFT);
					canvas.drawText(strToDraw, m_ptDestTime.x + fL, m_ptDestTime.y + _offset, tpa);
				}
				else if (m_nDestInfoType == 3)
				{
					String strTextTime;
					// Unlike the idle panel, this current time always uses the system clock.
					long tmmillian = System.currentTimeMillis();
					m_tmDestTime.set(tmmillian);
					strTextTime = formatString(m_tmDestTime.hour, m_tmDestTime.minute);

					m_ptDestTime.x = m_ptNextRoadInfo.x + topPanelArriveWidth / 2;
					tpa.setTextAlign(Align.CENTER);
					canvas.drawText(strTextTime, m_ptDestTime.x, m_ptDestTime.y + _offset, tpa);
				}
			}
		}

		// Draw VR information
		if ((m_nEventFlag & 0x0800) > 0 && m_nVRDist <= 300 && !m_CMSInfo.isMajorEvent())
		{
			// A VR picture within 300 m hides the facility list, the lane strip and the second
			// road list. It does not appear during a major event.
			nRet = false;

			// Draw VR figure
			Rect m_rcRect = new Rect(0, 0, m_bmVRPic.getWidth(), m_bmVRPic.getHeight());
			canvas.drawBitmap(m_bmVRPic, m_rcRect, m_rcVRPic, tpa);

			if (m_nScreenMode == Configuration.ORIENTATION_PORTRAIT)
			{
				m_nOffsetValue = 0;
			}
			else
			{
				// The shift binds looser than the minus, so this is right + (buffer - right)/2 -
				// buffer/2: the map centre moves to the middle of the space right of the picture.
				// For example, buffer 800 and right 300 give 300 + 250 - 400 = 150.
				m_nOffsetValue = m_rcVRPic.right + (NaviEngine.mBufferWidth - m_rcVRPic.right >> 1) - (NaviEngine.mBufferWidth >> 1);
			}
		}
		else if ((m_nEventFlag & 0x20000) != 0)
		{
			// TMC Alert
			canvas.drawBitmap(m_bmCMSLargeBg, m_CMSInfo.m_ptDetailBG.x, m_CMSInfo.m_ptDetailBG.y, tpa);
			canvas.drawBitmap(m_CMSInfo.m_bmIcon, m_CMSInfo.m_ptDetailIcon.x, m_CMSInfo.m_ptDetailIcon.y, tpa);
			tpa.setARGB(255, 255, 255, 255);
			tpa.setTextSize(m_nFontXXL);
			tpa.setTextAlign(Align.LEFT);

			String strToDraw = m_CMSInfo.m_nDist + "km";
			// m_nDist is in km. Values below 1 km are shown as truncated metres, for example 0.35
			// becomes "350m".
			if (m_CMSInfo.m_nDist < 1.0f)
			{
				strToDraw = (int) (m_CMSInfo.m_nDist * 1000.0f) + "m";
			}
			// Check message length
			float len = tpa.measureText(strToDraw);
			while (len > m_CMSTitleWidth)
			{
				// The font shrinks in steps of 5 until the distance fits the title width. The loop
				// stops if the size goes below zero. The reduced size stays in effect until the
				// reset below.
				tpa.setTextSize(tpa.getTextSize() - 5);
				len = tpa.measureText(strToDraw);
				if(tpa.getTextSize() < 0){
					break;
				}
			}
			canvas.drawText(strToDraw, m_CMSInfo.m_ptDist.x, m_CMSInfo.m_ptDist.y, tpa);

			// *****
			// Draw small message box in large message dialog
			// *****
			tpa.setTextSize(m_nFontM);
			tpa.setTextAlign(Align.LEFT);
			if (m_CMSInfo.m_nTitle != null)
			{
				String drawRoadName = TextUtils.ellipsize(m_CMSInfo.m_nRoadName, tpa, m_CMSTitleWidth, TruncateAt.END).toString();

				canvas.drawText(drawRoadName, m_CMSInfo.m_ptDetailTitle.x, m_CMSInfo.m_ptDetailTitle.y, tpa);
			}

			// The message area is the background width minus the detour button inset and the
			// button gap on both sides.
			int contextW = m_bmCMSLargeBg.getWidth() - (getBmpInfo(context, R.drawable.traffic_detour_no_off).x) * 2 - m_CMSBtnGapOffset_X * 2;
			int contextH = m_bmCMSLargeBg.getHeight() / 2;

			// *****
			// Draw seperate line
			// *****
			Rect m_rcRect1 = new Rect(0, 0, m_bmLine.getWidth(), m_bmLine.getHeight());
			canvas.drawBitmap(m_bmLine, m_rcRect1, m_CMSInfo.m_rcDivLine, tpa);

			// *****
			// Draw message
			// *****
			String drawMessage;

			tpa.setTextSize(m_nFontM);
			// The message is wrapped into an offscreen bitmap of half the background height, so
			// lines beyond contextH are clipped. The bitmap is recycled each frame after drawing.
			Bitmap bmp = Bitmap.createBitmap(contextW, contextH, Config.ARGB_4444);
			Canvas sCanvas = new Canvas(bmp);
			tpa.setTextAlign(Align.LEFT);

			drawMessage = TextUtils.ellipsize(m_CMSInfo.m_nMessage, tpa, m_CMSMessageWidth, TruncateAt.END).toString();

			// The text was first cut to m_CMSMessageWidth on one line, which caps the total text
			// before it wraps to contextW.
			StaticLayout stLayout = new StaticLayout(drawMessage, tpa, contextW, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
			stLayout.draw(sCanvas);

			canvas.drawBitmap(bmp, m_CMSInfo.m_ptDetailMessage.x, m_CMSInfo.m_ptDetailMessage.y, tpa);
			bmp.recycle();

			// *****
			// Detour Button
			// *****
			Point ptBtn = new Point(m_CMSBtnGapOffset_X + 0, m_CMSInfo.m_ptDetailBG.y
					+ ((m_bmCMSLargeBg.getHeight() - m_bmpDetourOn.getHeight()) >> 1));

			// Detour is offered only for events that are neither CMS nor accidents. Otherwise it
			// is drawn faded at alpha 80 with no pressed state.
			if (!m_CMSInfo.isCMS() && !m_CMSInfo.isAccident())
			{
				if (mapView.bMouseDown && (mapView.nMapAction == 31))
				{
					canvas.drawBitmap(m_bmpDetourOn, ptBtn.x, ptBtn.y, tpa);
				}
				else
				{
					canvas.drawBitmap(m_bmpDetourOff, ptBtn.x, ptBtn.y, tpa);
				}
			}
			else
			{
				// Alpha is restored so later draws with tpa are opaque again.
				tpa.setAlpha(80);
				canvas.drawBitmap(m_bmpDetourOff, ptBtn.x, ptBtn.y, tpa);
				tpa.setAlpha(255);
			}

			// *****
			// Ignore Detour Button
			// *****
			ptBtn.x = m_bmCMSLargeBg.getWidth() - m_bmpIgnoreOff.getWidth() - m_CMSBtnGapOffset_X;
			// The ignore button is right-aligned with the same gap and shares the detour button's
			// y.
			if (mapView.bMouseDown && (mapView.nMapAction == 32))
			{
				canvas.drawBitmap(m_bmpIgnoreOn, ptBtn.x, ptBtn.y, tpa);
			}
			else
			{
				canvas.drawBitmap(m_bmpIgnoreOff, ptBtn.x, ptBtn.y, tpa);
			}
		}
		else if ((m_nEventFlag & 0x10000) != 0)
		{
			nRet = false;

			if (m_nScreenMode == Configuration.ORIENTATION_PORTRAIT)
			{
				m_nOffsetValue = 0;
			}
			else
			{
				m_nOffsetValue = m_rcCCTV.right + (NaviEngine.mBufferWidth - m_rcCCTV.right >> 1) - (NaviEngine.mBufferWidth >> 1);
			}

			if (m_CCTV != null && (m_CCTV.StillImage != null || (m_CCTV.MotionCCTV != null && m_CCTV.MotionCCTV[0] != null)))
			{
				// Draw CCTV Frame
				Bitmap bmp;
				// A non-negative CCTVBmpIdx selects a motion frame, which must exist in
				// MotionCCTV. Otherwise the still image is used.
				if (CCTVBmpIdx >= 0)
				{
					bmp = m_CCTV.MotionCCTV[CCTVBmpIdx];
				}
				else
				{
					bmp = m_CCTV.StillImage;
				}
				Rect rcSrc = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
				canvas.drawBitmap(bmp, rcSrc, m_rcCCTV, tpa);

				// Draw top mask
				Paint AlphaPA = new Paint();
				// The half-transparent black bars sit behind the text. Each bar is 1.5 × m_nFontL
				// tall.
				AlphaPA.setARGB(0x99, 0, 0, 0);
				AlphaPA.setStyle(Style.FILL);
				Rect rcFill = new Rect();
				rcFill.left = m_rcCCTV.left;
				rcFill.right = m_rcCCTV.right;
				rcFill.top = m_rcCCTV.top;
				rcFill.bottom = rcFill.top + m_nFontL * 3 / 2;
				canvas.drawRect(rcFill, AlphaPA);

				// Draw CCTV Infomation
				tpa.setTextSize(m_nFontL);
				tpa.setTextAlign(Align.RIGHT);
				rcText.left = 0;
				rcText.right = m_rcCCTV.right - m_nFontL / 3;
				rcText.top = m_rcCCTV.top + 4;
				rcText.bottom = rcFill.bottom - (rcFill.height() / 4);

				String strToDraw;
				if (m_CCTV.Speed > 0)
				{
					strToDraw = "本路段時速約" + m_CCTV.Speed + "公里";
					// Highway speeds use fixed thresholds of 80/60/40 km/h.
					if (m_CCTV.bHighWay)
					{
						if (m_CCTV.Speed >= 80)
							tpa.setARGB(255, 0, 255, 0);
						else if (m_CCTV.Speed >= 60)
							tpa.setARGB(255, 255, 153, 0);
						else if (m_CCTV.Speed >= 40)
							tpa.setARGB(255, 255, 255, 0);
						else
							tpa.setARGB(255, 255, 0, 0);
					}
					else
					{
						// Other roads use 80/60/40 percent of the limit in integer math. For
						// example, a limit of 50 gives 40/30/20.
						if (m_CCTV.Speed >= m_CCTV.SpeedLimit * 80 / 100)
							tpa.setARGB(255, 0, 255, 0);
						else if (m_CCTV.Speed >= m_CCTV.SpeedLimit * 60 / 100)
							tpa.setARGB(255, 255, 153, 0);
						else if (m_CCTV.Speed >= m_CCTV.SpeedLimit * 40 / 100)
							tpa.setARGB(255, 255, 255, 0);
						else
							tpa.setARGB(255, 255, 0, 0);
					}
				}
				else
				{
					strToDraw = "本路段無速度資訊";
					tpa.setARGB(255, 255, 255, 255);
				}
				strToDraw = TextUtils.ellipsize(strToDraw, tpa, rcText.width(), TruncateAt.END).toString();
				canvas.drawText(strToDraw, rcText.right, rcText.bottom, tpa);

				// Draw bottom mask
				rcFill.left = m_rcCCTV.left;
				rcFill.right = m_rcCCTV.right;
				rcFill.bottom = m_rcCCTV.bottom;
				rcFill.top = rcFill.bottom - m_nFontL * 3 / 2;
				canvas.drawRect(rcFill, AlphaPA);

				// Draw CCTV Name
				rcText.left = m_rcCCTV.left;
				rcText.right = m_rcCCTV.right;
				rcText.bottom = ptInfo.y - 4;
				rcText.top = rcText.bottom - 30;
				tpa.setARGB(255, 255, 255, 255);
				tpa.setTextAlign(Align.CENTER);
				strToDraw = TextUtils.ellipsize(m_CCTV.CameraName, tpa, rcText.width(), TruncateAt.END).toString();
				// The shift binds looser than the plus, so x is (left + right) / 2, the horizontal
				// centre of the CCTV rectangle.
				canvas.drawText(strToDraw, rcText.left + rcText.right >> 1, rcFill.bottom - rcFill.height() / 4, tpa);

			}
		}

		// Draw camera information
		int m_nSMode = NaviKing.getOrientation();

		int Y;
		if(m_nSMode == Configuration.ORIENTATION_PORTRAIT){
			// In portrait the camera box sits below the next-road info panel.
			Y = m_ptSpeedCamera.y + m_bmNextRoadInfo.getHeight();
		}
		else{
			Y = m_ptSpeedCamera.y;
		}

		String strToDraw;
		// Priority order is speed camera first, then the small CMS alert, then the plain speed
		// limit. Only one of them is drawn.
		if ((m_nEventFlag & 0x0100) > 0)
		{
			// Draw limit speed information
			canvas.drawBitmap(m_bmSpeedCamera, m_ptSpeedCamera.x, Y, tpa);

			tpa.setARGB(255, 0, 0, 0);

			//for compatibility mode offset of speed text
			int textSize_offset_Y = 0;

			// Three-digit limits use the smaller font and are lifted by a third of the font size
			// difference.
			if (m_nCameraSpeedLimit < 100)
			{
				tpa.setTextSize(m_nFontXL);
			}
			else
			{
				tpa.setTextSize(m_nFontL);
				textSize_offset_Y = (m_nFontXL - m_nFontL) / 3;
			}
			tpa.setTextAlign(Align.CENTER);
			strToDraw = Integer.toString(m_nCameraSpeedLimit);

			canvas.drawText(strToDraw, m_ptLimitSpeed.x, m_ptLimitSpeed.y + Y - textSize_offset_Y, tpa);

			tpa.setTextSize(m_nFontXL);
			tpa.setTextAlign(Align.RIGHT);
			tpa.setARGB(255, 255, 255, 255);
			strToDraw = Integer.toString(m_nCameraDist) + "m";
			canvas.drawText(strToDraw, m_ptCameraDistance.x, m_ptCameraDistance.y + Y, tpa);
		}
		else if ((m_nEventFlag & 0x40000) > 0)
		{
			if (mapView.isClicked(29))
			{
				canvas.drawBitmap(m_bmCMSBGLite, m_ptSpeedCamera.x, Y, tpa);
			}
			else
			{
				canvas.drawBitmap(m_bmCMSBGLite, m_ptSpeedCamera.x, Y, tpa);
			}
			// *****
			// Draw traffic icon
			// *****
			if (m_CMSInfo.isMajorEvent())
			{
				canvas.drawBitmap(m_CMSInfo.getAlertBitmap(), m_CMSInfo.m_ptIcon.x, m_CMSInfo.m_ptIcon.y + Y, tpa);
			}
			else
			{
				canvas.drawBitmap(m_CMSInfo.m_bmIcon, m_CMSInfo.m_ptIcon.x, m_CMSInfo.m_ptIcon.y + Y, tpa);
			}

			// *****
			// Draw Title and message
			// *****
			tpa.setARGB(255, 255, 255, 255);
			tpa.setTextSize(m_nFontM);
			tpa.setTextAlign(Align.CENTER);
			String strFirst;

			strFirst = m_CMSInfo.m_nTitle;
			if (m_CMSInfo.isMajorEvent())
			{
				tpa.setTextSize(m_nFontS);
				strFirst = "沿途有";
				canvas.drawText(strFirst, m_CMSInfo.m_ptTitle.x, m_CMSInfo.m_ptTitle.y + Y, tpa);

				tpa.setTextSize(m_nFontM);
				strFirst = "重大事故";
				canvas.drawText(strFirst, m_CMSInfo.m_ptTitle.x, m_CMSInfo.m_ptTitle.y + Y + m_nFontM, tpa);
			}
			else
			{
				canvas.drawText(strFirst, m_CMSInfo.m_ptTitle.x, m_CMSInfo.m_ptTitle.y + Y, tpa);
			}

			// *****
			// Draw distance to the event
			// *****
			if (!m_CMSInfo.isMajorEvent())
			{
				tpa.setARGB(255, 255, 255, 255);
				tpa.setTextSize(m_nFontL);
				tpa.setTextAlign(Align.CENTER);
				strFirst = Float.toString(m_CMSInfo.m_nDist);
				strFirst = strFirst + "km";
				if (m_CMSInfo.m_nDist < 1.0f)
				{
					strFirst = (int) (m_CMSInfo.m_nDist * 1000.0f) + "m";
				}
				canvas.drawText(strFirst, m_CMSInfo.m_ptDistLite.x, m_CMSInfo.m_ptDistLite.y + Y, tpa);
			}
		}
		else if (m_nSpeedPic == 1 && !m_IsValneVelRawGPSVersion)
		{
			// Draw speed limit
			float  speed_offerset_X = m_bmSpeedCamera.getWidth() - m_bmSpeedLimit.getWidth();
			
			// The speed limit sign is right-aligned within the width of the camera bitmap.
			canvas.drawBitmap(m_bmSpeedLimit, m_ptSpeedCamera.x + speed_offerset_X, Y, tpa);
			
			tpa.setARGB(255, 0, 0, 0);
			
			//for compatibility mode offset of speed text
			int textSize_offset_Y = 0;

			if (m_nSpeedLimit < 100)
			{
				tpa.setTextSize(m_nFontXL);
			}
			else
			{
				tpa.setTextSize(m_nFontL);
				textSize_offset_Y = (m_nFontXL - m_nFontL) / 3;
			}
			tpa.setTextAlign(Align.CENTER);
			strToDraw = Integer.toString(m_nSpeedLimit);

			canvas.drawText(strToDraw, m_ptLimitSpeed.x + speed_offerset_X, m_ptLimitSpeed.y + Y - textSize_offset_Y, tpa);
		}
		// -----------
		if (nRet)// 無顯示CCTV和VR的情況
		{
			// **************************************
			// Set map offset
			// **************************************

			// Draw Facilities Information
			if (((m_nEventFlag & 0xe000) != 0 || ((m_nEventFlag & 0x0800) > 0 && m_nVRDist <= 500))
					|| (m_nNextDistCount > 1 && ((m_nEventFlag & 0x0004) != 0)))
			{
				// This block is reached by any of the slip, rest or toll flags (0xe000), by a VR
				// point within 500 m, or by more than one upcoming distance.
				tpa.setTextAlign(Align.LEFT);

				if (m_nScreenMode == Configuration.ORIENTATION_PORTRAIT)
				{
					// In portrait the map centre moves a third of the way into the space right of
					// the strip, and in landscape halfway. For example, buffer 480 and strip 180
					// give 180 + 100 - 240 = 40.
					m_nOffsetValue = (m_FacilitiesInfoLine.getWidth() + (NaviEngine.mBufferWidth - m_FacilitiesInfoLine.getWidth()) / 3)
							- (NaviEngine.mBufferWidth >> 1);
				}
				else
				{
					m_nOffsetValue = m_FacilitiesInfoLine.getWidth() + (NaviEngine.mBufferWidth - m_FacilitiesInfoLine.getWidth() >> 1)
							- (NaviEngine.mBufferWidth >> 1);
				}

				// Draw VR picture and name
				if ((m_nEventFlag & 0x0800) > 0 && m_nVRDist <= 500)
				{
					// The strip is placed up from the bottom of the engine buffer by
					// m_nFacilitiesY.
					int MaskY = NaviEngine.mBufferHeight - m_nFacilitiesY - m_FacilitiesInfoLine.getHeight();
					canvas.drawBitmap(m_FacilitiesInfoLine, 0, MaskY, tpa);

					// Draw VR Picture
					MaskY = NaviEngine.mBufferHeight - m_nFacilitiesY - m_bmVRNameBg.getHeight();
					int newLeft = m_rcVRPic.left + m_nVRPicOffset_X;
					int newTop = MaskY + m_nVRPicOffset_Y;
					// The picture fills 94% of the name background's width and 96% of its height.
					// On screen size 2 at widths of 480 and above, its bottom is raised 3 px.
					int newRight = (int) (m_rcVRPic.left + m_nVRPicOffset_X + m_bmVRNameBg.getWidth() * 0.94F);
					int newButtom = (int) (m_nVRPicOffset_Y + MaskY + m_bmVRNameBg.getHeight() * 0.96F);
					if (m_nScreenSize == 2 && ScreenWidth >= 480)
						newButtom -= 3;

					Rect m_rcVRPicResize = new Rect(newLeft, newTop, newRight, newButtom);
					// This local shadows the field of the same name and serves here only as the
					// source rectangle.
					Rect m_rcVRPic = new Rect(0, 0, m_bmVRPic.getWidth(), m_bmVRPic.getHeight());

					canvas.drawBitmap(m_bmVRPic, m_rcVRPic, m_rcVRPicResize, tpa);

					canvas.drawBitmap(m_bmVRNameBg, 0, MaskY, tpa);
					// Draw VR Name
					tpa.setARGB(255, 255, 255, 255);
					tpa.setTextSize(m_nFontL);
					tpa.setTextAlign(Align.RIGHT);

					// Test coding for small VR picture shows
					if(NaviPaintHelper.OPEN_VR_SMALL_PIC){
						m_strVRName = "台北中正橋";
					}

					final int rcTextRowHeight = getTextHeight(tpa);
					rcText.left = 0;
					rcText.right = m_bmVRNameBg.getWidth() - m_bmVRNameBg.getHeight() / 20;
					rcText.top = MaskY;
					rcText.bottom = rcText.top + rcTextRowHeight * 2;
					strToDraw = TextUtils.ellipsize(m_strVRName, tpa, rcText.width(), TruncateAt.END).toString();

					int vrNameHeight = getTextHeight(tpa);
					rcText.top += m_bmVRNameBg.getHeight() / 20 + vrNameHeight;
					canvas.drawText(strToDraw, rcText.right, rcText.top, tpa);

					// Draw VR distance
					tpa.setTextSize(m_nFontL);

					rcText.top = rcText.top + vrNameHeight + 4;
					// The distance is shown in km with one fixed decimal, for example 320 becomes
					// "0.3 km".
					strToDraw = nf.format(m_nVRDist / 1000.0) + " km";
					canvas.drawText(strToDraw, rcText.right, rcText.top, tpa);
				}
			}
			else
			{
				m_nOffsetValue = 0;
			}
		}

		// Draw Info for facilities information
		if (DebugHelper.checkOpen())
		{
			printCurrentRoadList("Draw");
		}
		// This stays set while the next-road arrays are read below and is cleared once the
		// facility lists are drawn.
		bNextRoadUsing = true;
		Vector<FacilityInfo> vecFaci = new Vector<FacilityInfo>();
		int DispY = 0;
		if ((m_nEventFlag & 0xe000) != 0)
		{

			if ((m_nEventFlag & 0x2000) != 0)
			{
				vecFaci.add(new FacilityInfo(m_strSlip, m_nSlipDist, m_SlipIcon, m_pNextRoadColor[1]));
			}
			if ((m_nEventFlag & 0x4000) != 0)
			{
				vecFaci.add(new FacilityInfo(m_strRest, m_nRestDist, m_RestIcon, m_pNextRoadColor[1]));

			}
			if ((m_nEventFlag & 0x8000) != 0)
			{
				vecFaci.add(new FacilityInfo(m_strToll, m_nTollDist, m_TollIcon, m_pNextRoadColor[1]));
			}
			if (vecFaci.size() >= 2)
			{
				Collections.sort(vecFaci, new Comparator<FacilityInfo>()
				{
					@Override
					public int compare(FacilityInfo object1, FacilityInfo object2)
					{
						// Entries are ordered nearest first. Subtraction is fine while distances
						// are non-negative ints.
						return object1.nDist - object2.nDist;
					}
				});
			}
		}
		else
		{
			// At most entries 1–3 are used, bounded by m_nNextDistCount. Turn codes 5026, 5030 and
			// 5024 take the slip, rest and toll icons and skip the turn icon loading.
			for (int i = 1; i <= m_nNextDistCount && i < 4; i++)
			{
				if (m_pnNextTurn[i] == 5026)
				{
					vecFaci.add(new FacilityInfo(m_pstrNextRoad[i], m_pnNextDist[i], m_SlipIcon, m_pNextRoadColor[i]));
					continue;
				}
				else if (m_pnNextTurn[i] == 5030)
				{
					vecFaci.add(new FacilityInfo(m_pstrNextRoad[i], m_pnNextDist[i], m_RestIcon, m_pNextRoadColor[i]));
					continue;
				}
				else if (m_pnNextTurn[i] == 5024)
				{
					vecFaci.add(new FacilityInfo(m_pstrNextRoad[i], m_pnNextDist[i], m_TollIcon, m_pNextRoadColor[i]));
					continue;

				}
				int resourceID = PathManager.GetNaviTurnIconID(PathManager.GetWayType(m_pnNextTurn[i]));
				if (m_NextRoadTurnbmID[i] != resourceID)
				{

					if (m_bmNextRoadTurn[i] != null)
					{
						m_bmNextRoadTurn[i].recycle();
						m_bmNextRoadTurn[i] = null;
					}

					// The ID is stored only after a successful load, so a failed load is retried
					// on the next frame.
					try
					{
						m_bmNextRoadTurn[i] = CreateScaleBitmap(context, resourceID, bmOpt);
						m_NextRoadTurnbmID[i] = resourceID;
					}
					catch (OutOfMemoryError err)
					{
						err.printStackTrace();
					}
					catch (Exception err)
					{
						err.printStackTrace();
					}

				}
				int nNextDist = m_pnNextDist[i];
				// The first entry shows the gap between the first and second turns, for example
				// 1800 - 500 = 1300. It is added even when its own distance is not positive.
				if (i == 1)
					nNextDist = m_pnNextDist[1] - m_pnNextDist[0];
				if (m_pnNextDist[i] > 0 || i == 1)
					vecFaci.add(new FacilityInfo(m_pstrNextRoad[i], nNextDist, m_bmNextRoadTurn[i], m_pNextRoadColor[i]));
			}
		}
		if (vecFaci.size() > 0)
		{
			if (vecFaci.size() >= 1 && bShowFirstGuideRoad && m_nNextRoadCount != 0)
			{
				
				if(m_nScreenMode == Configuration.ORIENTATION_PORTRAIT){
					// The first list starts at 63% of the portrait header height, or 57% of the
					// landscape one.
					DispY = getBmpInfo(context, R.drawable.turn_bg_head2_p_off).y*63/100;
				}
				else{
					DispY = getBmpInfo(context, R.drawable.turn_bg_head2_l_off).y*57/100;
				}
				if (bShowFirstGuideRoad)
					DrawInfo_FacilitiesInfo(canvas, vecFaci, DispY, rcText, nf, true);
			}

			// The stacked list needs at least two entries, no VR within 500 m, and no large TMC
			// alert.
			if (nRet && ((m_nEventFlag & 0x0800) <= 0 || m_nVRDist > 500) && !((m_nEventFlag & 0x20000) > 0) && vecFaci.size() >= 2
					&& NaviKing.pathManager != null)
			{

				int roadIdx = NaviEngine.GetNowKwRoadIndex();

				Path path = (Path) NaviKing.pathManager.getRoutingPath().get(roadIdx);
				boolean isHighway = false;

				long roadClassLevel = strDrawInfo.DrawMapInfo.nRoadClass;
				// Road classes 0, 1, 2 and 4 count as highway. On other roads the map offset is
				// reset and the list is not drawn.
				if (roadClassLevel == 0 || roadClassLevel == 1 || roadClassLevel == 2 || roadClassLevel == 4)
					isHighway = true;

				if (isHighway)
				{
					for (int idx = 2; idx <= vecFaci.size(); idx++)
					{
						// One line is stacked upward from the bottom for each entry after the
						// first. DispY ends at the top line even when an empty entry gets no line.
						DispY = NaviEngine.mBufferHeight - m_nFacilitiesY - (m_FacilitiesInfoLine.getHeight() * (idx - 1));
						if (vecFaci.get(idx - 1) != null && (vecFaci.get(idx - 1)).ShowInfo.length() > 0)
							canvas.drawBitmap(m_FacilitiesInfoLine, 0, DispY, tpa);
					}
					DrawInfo_FacilitiesInfo(canvas, vecFaci, DispY, rcText, nf, false);
				}
				else
				{
					m_nOffsetValue = 0;
				}
			}
		}

		bNextRoadUsing = false;

		// **************************************
		// Show turn lane information
		// **************************************
		if (nRet && (m_nEventFlag & 0x0100) == 0 && (m_nEventFlag & 0x0080) == 0 && (m_nEventFlag & 0x0010) != 0)
		{
			// Each lane character picks one indicator: '0'–'9' take an off bitmap and 'a'–'j' take
			// an on bitmap. Any other character leaves a null slot that is skipped when drawing,
			// but it still counts toward nLen and so still gets a centre separator.
			int nLen = m_strTurnLane.length();
			// m_MapOffset.x still holds the offset from the previous frame here, because the new
			// m_nOffsetValue is only applied further down.
			int XPos = (NaviEngine.mBufferWidth >> 1) + m_MapOffset.x;
			int YPos;

			if(m_nScreenMode == Configuration.ORIENTATION_PORTRAIT){
				YPos = m_bmNextRoadTurnBg.getHeight();
			}else{
				YPos = m_bmNextRoadInfo.getHeight();
			}

			Bitmap bmDraw[] = new Bitmap[nLen];
			int nWidth = 0;
			for (int i = 0; i < nLen; i++)
			{
				char Ind = m_strTurnLane.charAt(i);
				if (Ind >= '0' && Ind <= '9')
					bmDraw[i] = m_bmLaneIndOff[Ind - '0'];
				else if (Ind >= 'a' && Ind <= 'j')
					bmDraw[i] = m_bmLaneIndOn[Ind - 'a'];
				else
					continue;
				nWidth += bmDraw[i].getWidth();
			}
			// The lane strip is centred on the buffer centre shifted by the map offset. Its width
			// is left cap + (nLen - 1) centre separators + right cap + the indicator widths. For
			// example, caps of 10 each, centre 4, three lanes and indicators totalling 90 give
			// 10+8+10+90 = 118, so XPos moves left by 59.
			XPos -= ((m_bmLaneBgLeft.getWidth() + m_bmLaneBgCenter.getWidth() * (nLen - 1) + m_bmLaneBgRight.getWidth() + nWidth) >> 1);

			canvas.drawBitmap(m_bmLaneBgLeft, XPos, YPos, tpa);
			XPos += m_bmLaneBgLeft.getWidth();
			for (int i = 0; i < nLen; i++)
			{
				if (i != 0)
				{
					canvas.drawBitmap(m_bmLaneBgCenter, XPos, YPos, tpa);
					XPos += m_bmLaneBgCenter.getWidth();
				}
				if (bmDraw[i] != null)
				{
					canvas.drawBitmap(bmDraw[i], XPos, YPos, tpa);
					XPos += bmDraw[i].getWidth();
				}
			}
			canvas.drawBitmap(m_bmLaneBgRight, XPos, YPos, tpa);
		}

		// **************************************
		// Set map offset
		// **************************************
		if (m_MapOffset.x != m_nOffsetValue)
		{
			// The engine is told only when the offset changes. The y argument is -1.
			NaviEngine.SetMapOffset(m_nOffsetValue, -1);
			m_MapOffset.x = m_nOffsetValue;
		}

		CheckCarPosition();

		if ((m_nEventFlag & 0x0080) > 0)
			drawInfo_RoadLane(canvas, rcText);

		// Draw Debug information
		if (DebugHelper.checkOpen())
		{
			DrawDebugInfo(canvas);
		}

		return nRet;
	}
	
}
