package com.tortafen.ui.navi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.SettingsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class NaviPaint {

	private final Context context;
	
	private HashMap<Integer, Point> m_nBmpInfoMap;		
	private final Point m_ptSpeed;
	private static int   m_nSpeedLimit;
	private static int   m_nCurrentSpeed;
	private int m_nVRDist;

	static int turn_bg_head1_off_width = -1;
	static int turn_bg_head1_off_height = -1;
	static int turn_bg_head2_off_height = -1;
	static int turn_bg_tile_off_height = -1;
	static boolean bEnableLargeNextRoadBg = false;

	/**************************  bitmap point param ******************************/
	private int m_nScreenMode;
	private final Rect m_rcCCTV;
	private final Point m_ptGPSNotReady;
	private final Point m_ptNextRoadInfo;
	private final Point m_ptSpeedCamera;
	private final Rect m_rcVRPic;
	private final BitmapFactory.Options bmOpt;
	private Bitmap m_bmSpeedCamera;
	private Bitmap m_bmGPSNotReady;
	private int m_nViewModeGap;
	private Bitmap m_bmNextRoadInfo;
	private Bitmap m_bmCMSBGLite;
	private Bitmap m_bmpIgnoreOff;
	private Bitmap m_bmpDetourOff;
	private Bitmap m_bmCMSLargeBg;
	private Bitmap m_bmNextRoadTurnBg;
	
	/****************************************************************************/

	private int m_nFacilitiesY;
	private Bitmap m_FacilitiesInfoLine;
	
	/** 最後一次的事件 **/
	private int m_nEventFlag = 0;
	private int m_nLastEventFlag = 0;
	private int m_nDestInfoType;
	private TMC2Info m_CMSInfo;
	private Bitmap m_bmpDetourOn;
	public Bitmap m_bmOptionOff;
	private Bitmap m_bmInfoPanel;
	private Bitmap m_RoadLane;
	private final MyMapView mapView;
	int ScreenWidth;
	/** 螢幕座標轉換至ViewButton */
	public int PtInControl(Point pt) {		
		Rect rcControl = new Rect();
		Point ptOpt = null;
		final int VIEW_BTN_OPTIONBTN = 23;
		final int VIEW_BTN_GPS       = 22;
		final int VIEW_BTN_VIEW      = 24;
		final int VIEW_BTN_MAP		 = 26;				
		int nCtrlID = 20;		
		
		ptOpt = GetOptionBtnAnchorPoint();
		rcControl.left = 0;
		// The option button's hit area ends midway between its right edge and the speed display;
		// e.g. anchor x 10, width 60, speed x 130 gives (10+60+130)>>1 = 100.
		rcControl.right = (ptOpt.x + m_bmOptionOff.getWidth() + m_ptSpeed.x) >>1;
		rcControl.bottom = mapView.g_MapY;		
		rcControl.top = ptOpt.y - 6;			// 增加熱感區
		if (rcControl.contains(pt.x, pt.y)){
			nCtrlID = VIEW_BTN_OPTIONBTN;
		}else{			
			// The GPS area continues from the option area's right edge and keeps its top and
			// bottom. It ends at the GPS icon's horizontal centre.
			rcControl.left = rcControl.right;
			rcControl.right = m_ptGPSNotReady.x +(m_bmGPSNotReady.getWidth()>>1);
			if (rcControl.contains(pt.x, pt.y)) {
				nCtrlID = VIEW_BTN_GPS;
			}else{
				// The view-mode area still uses the option button's top and bottom. It runs to the
				// map's right edge.
				ptOpt = GetViewModeBtnAnchorPoint(mapView.g_MapX, mapView.g_MapY);
				rcControl.left = ptOpt.x - 4;			// 增加熱感區
				rcControl.right = mapView.g_MapX;
				if (rcControl.contains(pt.x, pt.y)) {
					nCtrlID = VIEW_BTN_VIEW;
				}else{
					rcControl.left = 0;
					rcControl.right = mapView.g_MapX;
					rcControl.bottom = mapView.g_MapY;
					rcControl.top = rcControl.bottom - m_bmInfoPanel.getHeight();
					// a touch on the info panel keeps the initial id
					if(!rcControl.contains(pt.x, pt.y)){

						if ((m_nLastEventFlag & 0x20000) != 0) {
							if (m_CMSInfo != null) {
								rcControl.left = 0;
								rcControl.right = m_bmpDetourOff.getWidth();
								// The detour button is vertically centred in the large CMS
								// background.
								rcControl.top = m_CMSInfo.m_ptDetailBG.y
										+ ((m_bmCMSLargeBg.getHeight() - m_bmpDetourOn
												.getHeight()) >> 1);
								rcControl.bottom = rcControl.top
										+ m_bmpDetourOff.getHeight();
								if(rcControl.contains(pt.x, pt.y)){
									return 31;
								}

								// The ignore button is flush with the right end of the large CMS
								// background. It reuses the detour button's top and bottom.
								rcControl.left = m_bmCMSLargeBg.getWidth()
										- m_bmpIgnoreOff.getWidth();
								rcControl.right = m_bmCMSLargeBg.getWidth();
								if(rcControl.contains(pt.x, pt.y)){
									return 32;
								}
							}
						}

						else if ((m_nLastEventFlag & 0x10000) != 0) {

							rcControl.left = 0;
							rcControl.right = m_bmpDetourOff.getWidth();
							rcControl.top = m_rcCCTV.top
									+ ((m_rcCCTV.height() - m_bmpDetourOn
											.getHeight()) >> 1);
							rcControl.bottom = rcControl.top
									+ m_bmpDetourOff.getHeight();
							if (rcControl.contains(pt.x, pt.y)) {
								return 27;
							}

							rcControl.left = m_rcCCTV.right
									- m_bmpIgnoreOff.getWidth();
							rcControl.right = rcControl.left
									+ m_bmpIgnoreOff.getWidth();
							if (rcControl.contains(pt.x, pt.y)) {
								return 28;
							}
						}

						// Zoom buttons are hit-tested only when no CCTV is shown, and either no VR
						// event is set or the VR distance lies outside (50, 300].
						if (((m_nLastEventFlag & 0x10000) == 0)
								&& (((m_nLastEventFlag & 0x800) == 0)
										|| (m_nVRDist > 300) || (m_nVRDist <= 50))) {

							rcControl.right = mapView.g_MapX;
							rcControl.left = rcControl.right
									- mapView.m_btnZoomOutOff.getWidth();
							// The zoom-out button is stacked on top of whatever rectangle top is
							// current. With neither 0x20000 nor 0x10000 set, that is the info
							// panel's top.
							rcControl.bottom = rcControl.top;
							rcControl.top = rcControl.bottom
									- mapView.m_btnZoomOutOff.getHeight();
							// The return-shell button sits in the same row, directly left of
							// zoom-out. It is tested first.
							if(DeviceHelper.IsFreewayVersion(context)){
		                		Rect rcControl_Shell = new Rect();
		                		rcControl_Shell.right = rcControl.left;
		                		rcControl_Shell.left = rcControl_Shell.right - mapView.m_btnReturnShellOff.getWidth();
		                		rcControl_Shell.bottom = rcControl.bottom;
		                		rcControl_Shell.top = rcControl.top;
		                		if (rcControl_Shell.contains(pt.x, pt.y))
		                			return 6;
	                		}
													
							if (rcControl.contains(pt.x, pt.y)) {
								int nOrgZoomIdx = MyMapView.getZoomIdx();
								// At zoom index 7 or higher, a zoom-out touch yields 5 instead of
								// 2.
								if (nOrgZoomIdx < 7) {
									nCtrlID = 2;
								}else{
									nCtrlID = 5;									
								}
								return nCtrlID;
							} else {
								// The zoom-in button is stacked directly above zoom-out.
								rcControl.bottom = rcControl.top;
								rcControl.top = rcControl.bottom
										- mapView.m_btnZoomInOff.getHeight();
								if (rcControl.contains(pt.x, pt.y)) {
									int nOrgZoomIdx = MyMapView.getZoomIdx();
									// At zoom index 1 or lower, a zoom-in touch yields 5 instead
									// of 1.
									if (nOrgZoomIdx > 1) { 
										nCtrlID = 1;
									}else{
										nCtrlID = 5;
									}
									return nCtrlID;
								}
							}										
						}						
						
						if ((m_nLastEventFlag & 2) > 0)
						{
							rcControl.left = m_ptNextRoadInfo.x;
							rcControl.top = m_ptNextRoadInfo.y;
							rcControl.right = rcControl.left + m_bmNextRoadInfo.getWidth();
							rcControl.bottom = rcControl.top + m_bmNextRoadInfo.getHeight();

							if (rcControl.contains(pt.x, pt.y))
							{
								nCtrlID = 25;
								return nCtrlID;
							}			
							
							rcControl.left = 0;
							rcControl.top = 0;
							// These sizes start at -1. Until they are set, the rectangle has
							// negative extents and contains() never matches.
							rcControl.right = rcControl.left + turn_bg_head1_off_width;
							if (bEnableLargeNextRoadBg)
								rcControl.bottom = rcControl.top + turn_bg_head2_off_height;
							else
								rcControl.bottom = rcControl.top + turn_bg_head1_off_height;
							if (rcControl.contains(pt.x, pt.y))
							{
								nCtrlID = 21;
								return nCtrlID;
							}
							
							rcControl.left = 0;
							rcControl.top = 0;
							rcControl.right = ScreenWidth;
							rcControl.bottom = turn_bg_tile_off_height;
							if (rcControl.contains(pt.x, pt.y))
							{
								nCtrlID = 21;
								return nCtrlID;
							}
						}
						
						if ((m_nLastEventFlag & 0x100) > 0) {
							if ((m_nLastEventFlag & 2) != 0) {
								// With next-road info shown, the camera icon sits below it;
								// otherwise it sits at the top.
								rcControl.top = m_ptSpeedCamera.y;
							} else {
								rcControl.top = 0;
							}

							rcControl.left = m_ptSpeedCamera.x;
							rcControl.right = rcControl.left
									+ m_bmSpeedCamera.getWidth();
							rcControl.bottom = rcControl.top
									+ m_bmSpeedCamera.getHeight();
							if (rcControl.contains(pt.x, pt.y)) {
								// nCtrlID is still 20 here, because every earlier assignment
								// returns. A touch on the camera icon is swallowed with 20 rather
								// than falling through to the map id.
								return nCtrlID;
							}
						}
											
						if((m_nLastEventFlag & 0x40000)>0){
							if ((m_nLastEventFlag & 2) != 0) {
													
								int m_SMode = com.tortafen.NaviKing
								.getOrientation();
	
								// In orientation 1 the lite CMS box is pushed down by the
								// next-road info height.
								if (m_SMode == 1) {
									rcControl.top = m_ptSpeedCamera.y
											+ m_bmNextRoadInfo.getHeight();
								} else {
									rcControl.top = m_ptSpeedCamera.y;
								}
								
							} else {
								rcControl.top = 0;
							}
							rcControl.left = m_ptSpeedCamera.x;
							rcControl.right = rcControl.left	+ m_bmCMSBGLite.getWidth();
							rcControl.bottom = rcControl.top + m_bmCMSBGLite.getHeight();
							if (rcControl.contains(pt.x, pt.y)) {
								nCtrlID = 29;
								return nCtrlID;
							}						
						}
						
						// This is checked after the detour and ignore buttons, so those win inside
						// the same background.
						if((m_nLastEventFlag & 0x20000)>0){							
							rcControl.top = m_CMSInfo.m_ptDetailBG.y;
							rcControl.left = m_CMSInfo.m_ptDetailBG.x;
							rcControl.right = rcControl.left + m_bmCMSLargeBg.getWidth() ;
							rcControl.bottom = rcControl.top + m_bmCMSLargeBg.getHeight();

							if (rcControl.contains(pt.x, pt.y)) {
								nCtrlID = 30;
								return nCtrlID;
							}
						}

						if ((m_nLastEventFlag & 0x80) > 0) {
							
							// In screen mode 1 the lane bitmap sits below the turn background;
							// otherwise it sits to the right of it.
							if(m_nScreenMode == 1 ){
								rcControl.left = 0;
								rcControl.top = m_bmNextRoadTurnBg.getHeight();
							}else{
								rcControl.left = m_bmNextRoadTurnBg.getWidth();
								rcControl.top = m_bmNextRoadInfo.getHeight();
							}
							
							rcControl.right = rcControl.left + m_RoadLane.getWidth();
							rcControl.bottom = rcControl.top + m_RoadLane.getHeight();

							if (rcControl.contains(pt.x, pt.y)) {
								return nCtrlID;
							}
						}
						// Within 300 only the VR picture is hit-tested. From 300 to 500 the
						// facilities line is tested instead.
						if (((m_nLastEventFlag & 0x800) != 0)
								&& (m_nVRDist <= 300)) {
							if (m_rcVRPic.contains(pt.x, pt.y)) {
								return nCtrlID;
							}
						}					
						else if(((m_nLastEventFlag & 0x800) != 0 )
								       && (m_nVRDist <= 500)){ 																
							
							rcControl.left = 0;
							rcControl.right = rcControl.left + m_FacilitiesInfoLine.getWidth();
							rcControl.bottom = mapView.g_MapY - m_nFacilitiesY;
							rcControl.top = rcControl.bottom - m_FacilitiesInfoLine.getHeight();
							if (rcControl.contains(pt.x, pt.y)) {
								return nCtrlID;
							}
						}
						else {
							
							// Counts the facility bits 0x2000, 0x4000 and 0x8000. Every count from
							// 1 to 3 uses the same rectangle. A zero count never matches.
							int nFacCnt = 0;
							if ((m_nLastEventFlag & 0x2000) != 0)
								nFacCnt++;
							if ((m_nLastEventFlag & 0x4000) != 0)
								nFacCnt++;
							if ((m_nLastEventFlag & 0x8000) != 0)
								nFacCnt++;
							rcControl.left = 0;
							rcControl.bottom = mapView.g_MapY - m_nFacilitiesY;
							if (nFacCnt == 3) {
								rcControl.top = rcControl.bottom - m_FacilitiesInfoLine.getHeight();
								rcControl.right = rcControl.left + m_FacilitiesInfoLine.getWidth();
							} else if (nFacCnt == 2)
							{
								rcControl.top = rcControl.bottom - m_FacilitiesInfoLine.getHeight();
								rcControl.right = rcControl.left + m_FacilitiesInfoLine.getWidth();
							} else if (nFacCnt == 1) 
							{
								rcControl.top = rcControl.bottom - m_FacilitiesInfoLine.getHeight();
								rcControl.right = rcControl.left + m_FacilitiesInfoLine.getWidth();
							}
							if (nFacCnt > 0 && rcControl.contains(pt.x, pt.y)) {
								return nCtrlID;
							}							
						}
						// Any touch not claimed above goes to the map.
						nCtrlID = VIEW_BTN_MAP;
					}					
				}
			}
		}
		return nCtrlID;
	}
	
	public void ClearEvent(){
		// PtInControl reads m_nLastEventFlag, which this does not reset.
		m_nEventFlag = 0;
	}

	public class Matrix2x3{
		public float m11;
		public float m12;
		public float m21;
		public float m22;
		public float m31;
		public float m32;
	}
	
	/**
	 * theta is in degrees. With s = 1 and row vectors [x y 1]·M, the point (m, n) maps onto (u,
	 * v). The translation is not scaled by s. For example, theta 90 gives m11 = 0 and m12 = s.
	 */
	public static void MakeMatrix2x3(Matrix2x3 pM, float s, float m, float n,
			int theta, float u, float v) {
		float c;
		float s_hat;
		double dTheta = theta * Math.PI / 180D;
		c = (float) Math.cos(dTheta);
		s_hat = (float) Math.sin(dTheta);

		pM.m11 = s * c;
		pM.m12 = s * s_hat;
		pM.m21 = -pM.m12;
		pM.m22 = pM.m11;
		pM.m31 = -(m) * c + n * s_hat + u;
		pM.m32 = -(m) * s_hat - n * c + v;
	}
		
	public void ChangeDestInfoType(){
		// Cycles 0 → 1 → 2 → 3 → 0 and stores the new value in settings.
		m_nDestInfoType = (m_nDestInfoType + 1) % 4;
		SettingsManager.setTravelDetial(m_nDestInfoType);
	}
	
	public static int GetCurrentSpeed(){
		 return m_nCurrentSpeed;
	 }
	  
	public static int GetSpeedLimit(){
		 return m_nSpeedLimit;
	}
	
		 
	 public static int GetCurrentRoadClass() {
		return mCurrentRoadClassForCaller;
	}
	 
	public static String GetCurrentRoadName(){
		return mStrNowRoadForCaller;
	}
	
	public static String GetCurrentRoadRegion(){
		return mStrNowRegionForCaller;
	}
	 
	/**
	 * The speed limit is left untouched.
	 */
	public static void ClearApkCallerData(){
		mStrNowRegionForCaller = "";
		mStrNowRoadForCaller = "";
		mCurrentRoadClassForCaller = 0;
		m_nCurrentSpeed = 0;
	}
	
	static String mStrNowRegionForCaller = "";
	static String mStrNowRoadForCaller = "";
	static int mCurrentRoadClassForCaller = 0;
	
	/** Debug bitmap用 - 將Bitmap儲存為檔案 **/
	public static void SaveBitmap(Bitmap bmp) {
    	// Runs only when debug output is enabled. Only the last directory level is created.
    	// Failures are printed and swallowed.
    	if(DebugHelper.checkOpen()){
    		try {
    			File f = new File("/sdcard/nura/");
    			if (!f.exists()) f.mkdir();
    			
    			FileOutputStream out = new FileOutputStream("/sdcard/nura/" + System.currentTimeMillis() + ".jpg");
				bmp.compress(Bitmap.CompressFormat.JPEG, 50, out);
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }
    
    int getPanel_BtnTopGap(Context ctx) {
    	// Returns 1 until both bitmaps are loaded.
    	if (m_bmInfoPanel == null || m_bmOptionOff == null)
    		return 1;
    	Point pSize;
    	pSize = getBmpInfo(this.context,R.drawable.now_roadname_bg_l_tile_off);
    	// Tile bitmap height minus the view-mode gap.
    	return (pSize.y - m_nViewModeGap);
    }
    
    Point getBmpInfo(Context ctx,int resId) {
		Integer nKeyId = new Integer(resId);
    	Point pt;
    	if (m_nBmpInfoMap.containsKey(nKeyId)) {
    		pt = m_nBmpInfoMap.get(nKeyId);
    	}
    	else {  		
    		// On a cache miss the bitmap is decoded only to measure it, then recycled. A failed
    		// decode yields (0, 0).
    		pt = new Point();
        	Bitmap bm = NaviKingUtils.readBitmap(ctx.getResources(),resId,bmOpt);
        	if (bm != null) {
            	pt.x = bm.getWidth();
            	pt.y = bm.getHeight();
            	bm.recycle();
        	}
    	}    	
    	return pt;
    }
    
    
    static Bitmap CreateScaleBitmap(Context ctx,int resourceId,BitmapFactory.Options opt){    	
    	Bitmap rawBitmap = null;    	
		Bitmap resultBitmap = null;
    	try {
    		rawBitmap = NaviKingUtils.readBitmap(ctx.getResources(),resourceId,opt);     		
    		// The output is a square with half the source height per side; e.g. an 80 px tall
    		// source gives 40×40.
    		int RVALUE = (int) (rawBitmap.getHeight()/2);    	
            resultBitmap = Bitmap.createScaledBitmap(rawBitmap, RVALUE, RVALUE, true);           
            rawBitmap.recycle();    			
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	// Null when reading or scaling failed, including out-of-memory.
    	return resultBitmap;
    }
}
