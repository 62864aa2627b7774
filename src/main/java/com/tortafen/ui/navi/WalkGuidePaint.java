/*
 * Tracks a route guide's state (current step index, walk or bus mode, a route-selected flag) and
 * picks the icons for the previous-step and next-step panels. StartGuide resets the step and the
 * flag, and callers then move with SetStepIndex. DrawInfo chooses icons from the step index and
 * the routing path size held by the shared path manager. A bitmap is read only when the resource
 * id it needs differs from the cached one.
 */
package com.tortafen.ui.navi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.navi.MyLocation;
import com.tortafen.navi.PathManager;
import com.tortafen.utility.NaviKingUtils;

public class WalkGuidePaint {
	
	public static final int GUIDE_MODE_WALK = 0;																///<步行路徑導航Guide ID
	/**
	 * Bus route guide mode id, stored by StartGuide and returned by GetGuideMode.
	 */
	public static final int GUIDE_MODE_BUS	 = 1;
	
	public static final int MAP_CLICK_WALK_PANEL	 = 10;
	public static final int MAP_CLICK_WALK_PREV		 = 11;
	public static final int MAP_CLICK_WALK_NEXT		 = 12;
	public static final int MAP_CLICK_WALK_ODO		 = 13;
	
	private Paint paint;
	/**
	 * Read from NaviKing.pathManager once, when this object is built, so it keeps that instance
	 * even if the static field later changes.
	 */
	private PathManager pathMgr = NaviKing.pathManager;
	private Context context;
	private int m_nStepIndex = 0;
	private int m_nGuideMode = GUIDE_MODE_WALK;
	private int m_bRouteSelected = 0;
	private Bitmap m_PrevStep = null;
	private Bitmap m_NextStep = null;
	/**
	 * Resource ids of the loaded bitmaps; 0 means no icon is cached, which forces a fresh read the
	 * next time one is needed.
	 */
	private int	  m_PrevStepResId = 0;
	private int   m_NextStepResId = 0;
	
	//------------------------------------------------------------------------------------------------------
	//	WalkGuidePaint
	//	The constructor of WalkGuidePaint.
	//------------------------------------------------------------------------------------------------------
	public WalkGuidePaint(Context _context) {
		context = _context;
		paint = new Paint();
	}
	
	/**
		開始步行路徑導航.
		@param nGuideMode[i] - 是否為公車路徑導航.
	*/
	public void StartGuide(int nGuideMode) {
		m_nStepIndex	 = 0;
		m_nGuideMode	 = nGuideMode;
		m_bRouteSelected = 0;
	}
	
	/**
		取得目前路徑導航的指示點.
		@return 回傳目前路徑導航的指示點.
	*/
	public int GetStepIndex() {
		return m_nStepIndex;
	}
	
	// 設定目前路徑導航的指示點
	public void SetStepIndex(int nNewIdx) {
		m_nStepIndex = nNewIdx;
	}
	
	/**
		取得目前路徑導航模式.(步行路徑導航/公車路徑導航)
		@return 回傳目前路徑導航模式.
	*/
	public int GetGuideMode() {
		return m_nGuideMode;
	}
	
	/**
		取得目前路徑是否已被選擇:步行/公車.
		@return 回傳路徑選擇狀態.
	*/
	public int GetRouteSelected() {
		return m_bRouteSelected;
	}
	
	// 設定目前路徑是否已被使用者選中
	public void SetRouteSelected(int bRouteSelected) {
		m_bRouteSelected = bRouteSelected;
	}
	
	/* 繪製路徑導航資訊 */
	public void DrawInfo(Canvas canvas) {
		NaviKing.getNaviView();
		
		// The first step has no previous step, so only the next icon is set; this test runs before
		// the last-step test, so with a two-point path index 0 lands here.
		if (m_nStepIndex == 0)
		{
			if ( null != m_PrevStep )
			{
				m_PrevStep.recycle();
				m_PrevStepResId = 0;
			}
			
			// Icons alternate by step parity: the next icon of step i uses i+1, so step 0 gets
			// ride_01.
			int IconId = (((m_nStepIndex + 1) % 2) != 0) ? R.drawable.panel_guide_ride_01 : R.drawable.panel_guide_ride_02; 
			if (m_NextStepResId != IconId )
			{
				m_NextStepResId = IconId;
				m_NextStep = NaviKingUtils.readBitmap(context.getResources(), m_NextStepResId);
			}
		}
		else if ( m_nStepIndex == (pathMgr.getRoutingPathSize()-2) )
		{
			int IconId = ((m_nStepIndex % 2) != 0) ? R.drawable.panel_guide_ride_01 : R.drawable.panel_guide_ride_02; 
			if (m_PrevStepResId != IconId )
			{
				m_PrevStepResId = IconId;
				m_PrevStep = NaviKingUtils.readBitmap(context.getResources(), m_PrevStepResId);
			}
			
			if ( null != m_NextStep )
			{
				m_NextStep.recycle();
				m_NextStepResId = 0;
			}
		}
		else
		{
			// Middle steps show both icons with opposite images; step 3 gives prev ride_01 and
			// next ride_02, step 4 gives prev ride_02 and next ride_01.
			int PrevIconId = ((m_nStepIndex % 2) != 0) ? R.drawable.panel_guide_ride_01 : R.drawable.panel_guide_ride_02;
			int NextIconId = (PrevIconId == R.drawable.panel_guide_ride_01) ? R.drawable.panel_guide_ride_02 : R.drawable.panel_guide_ride_01;
			if (m_PrevStepResId != PrevIconId )
			{
				m_PrevStepResId = PrevIconId;
				m_PrevStep = NaviKingUtils.readBitmap(context.getResources(), m_PrevStepResId);
			}
			
			if (m_NextStepResId != NextIconId )
			{
				m_NextStepResId = NextIconId;
				m_NextStep = NaviKingUtils.readBitmap(context.getResources(), m_NextStepResId);
			}

		}
		
		{
			int MotorID = pathMgr.getRoutingPath().get(m_nStepIndex).pointID;
			MyLocation location = pathMgr.g_LocationTable.get(MotorID);
		}
	}
}
