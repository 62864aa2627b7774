package com.tortafen.ui.navi;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.NaviKingUtils;
import java.util.concurrent.Semaphore;

public class NaviPaint
{
	// ----- Drawing params -----

	/** 此Navigating的整體屬性  */	
	int ScreenWidth;
	int ScreenHeight;
	
	private int m_nScreenSize;
	private int m_nScreenMode;

	private int m_nViewModeGap;
	private int m_nOffsetValue;
	private int m_nFacilitiesY;

	// ----- Resources -----

	private Bitmap m_bmInfoPanel;								// 底部Infobar
	public Bitmap m_bmViewModeOff;								// "全"	
	
	/** 下一路名與TURN的分段圖  */
	private Bitmap m_bmNextRoadInfo;							// 下一路名		segment1
	private Bitmap m_bmNextRoadTurnBg;						// 下一路名的赤焰1	segment2
	private Bitmap m_bmCMSBGLite;
	private Bitmap m_FacilitiesInfoLine;						
	private Bitmap m_bmVRNameBg;								// highway
	private int m_nVRDist;
	private int m_nVRStartDist;
	private int m_VRPicID;
	private Bitmap m_bmVRPic;
	
	private final Point m_ptNextRoadInfo;		// 下一路名的起點，帶#TurnCode的bitmap，右半要裁切
	private final Point m_ptSpeedCamera;
	private final Rect m_rcVRPic;
	private final Rect m_rcCCTV;
	private int m_nEventFlag;
	private int m_nLastEventFlag;

	public static Bitmap m_bmOffScreen;

	static int turn_bg_head1_off_width = -1;				// 下一路名的赤焰1	segment2 : Width
	static int turn_bg_head1_off_height = -1;				// 下一路名的赤焰1	segment2 : Height
	static int turn_bg_tile_off_height = -1;			// 下一路名的赤焰3		segment2 : Height

	private final Context context;
	private final MyMapView mapView;
	private final NaviManager naviMgr;
	public static Semaphore smpNaviPic = new Semaphore(1, true);
	
	boolean bShowFirstGuideRoad;		// 副線		
	private String[] m_pstrNextRoad;

	private CCTVTMCThread.CCTVInfo m_CCTV;
	private int CCTVBmpIdx;
	private int nLastIdx;
	
	public void AddEvent()
	{
	    if (NaviPaintHelper.OPEN_LOG)
	        Log.i("NaviPaint", "AddEvent()");

        // Holds the static fair semaphore for the whole update, so only one AddEvent runs at a
        // time across all instances. The release at the end is reached only because Exception and
        // OutOfMemoryError are caught below.
        smpNaviPic.acquireUninterruptibly();
        try
        {
            if ((m_nEventFlag & 0x800) != 0) {
                // Frees the VR photo after one full showing or once it is out of range. Example:
                // start 600, now 40 gives 560 > 450, so it is freed; start 400, now 40 gives 360,
                // so it is kept. Beyond 500 m it is always freed.
                if ((m_nVRDist <= 50 && m_nVRStartDist - m_nVRDist > 450) || m_nVRDist > 500) {
                    if (m_bmVRPic != null) {
                        m_bmVRPic.recycle();
                        m_bmVRPic = null;
                    }
                }

                if (m_nVRDist > 500) {
                    m_nEventFlag &= ~0x800;
                }
            } else {
                if (m_bmVRPic != null) {
                    m_bmVRPic.recycle();
                    m_bmVRPic = null;
                }
            }

            if ((m_nEventFlag & 0x800) != 0) {//只要進入VR顯示畫面，就終止CCTV動畫
                // Same condition as the recycle above, so the flag is cleared only after the photo
                // has already been released.
                if (m_nVRDist <= 50 && m_nVRStartDist - m_nVRDist > 450) {//當進入顯示VR時一秀過後就關閉
                    m_nEventFlag &= ~0x800;
                }
            } else {// CCTV Partial Update
                if (naviMgr.threadGetCCTV != null) {
                    int RoadIdx = NaviEngine.GetNowKwRoadIndex();
                    int RawRoadIdx = NaviEngine.GetNowAllRoadIndex();

                    if (nLastIdx != RawRoadIdx) {
                        naviMgr.threadGetCCTV.CheckNow();
                        nLastIdx = RawRoadIdx;
                    }

                    CCTVTMCThread.CCTVInfo info = naviMgr.threadGetCCTV.GetRoadsBmps(RoadIdx);
                    // A reference comparison. The old entry's frames are recycled and
                    // FirstAppearTime is set to -1, which neither branch below accepts, so a
                    // passed CCTV is never shown again.
                    if (info != m_CCTV) {// 舊的CCTV圖要刪除
                        if (m_CCTV != null) {// 釋放已走過的CCTV
                            m_CCTV.FirstAppearTime = -1;

                            if (m_CCTV.StillImage != null) {
                                m_CCTV.StillImage.recycle();
                                m_CCTV.StillImage = null;
                            }
                            if (m_CCTV.MotionCCTV != null) {
                                for (int i = 0; i < m_CCTV.MotionCCTV.length; i++) {
                                    if (m_CCTV.MotionCCTV[i] != null) {
                                        m_CCTV.MotionCCTV[i].recycle();
                                        m_CCTV.MotionCCTV[i] = null;
                                    }
                                }

                                m_CCTV.MotionCCTV = null;
                            }
                        }

                        m_CCTV = info;
                        // 重置
                        if (m_CCTV != null && m_CCTV.MotionCCTV != null && m_CCTV.MotionCCTV[0] != null)
                            CCTVBmpIdx = 0;
                        else
                            CCTVBmpIdx = -1;
                    } else if (m_CCTV != null && (m_CCTV.StillImage != null || (m_CCTV.MotionCCTV != null && m_CCTV.MotionCCTV[0] != null))) {
                        // Animation runs only when at least five frames exist (index 4 non-null).
                        // The index wraps, so with 8 frames index 7 goes to 0.
                        if (m_CCTV.MotionCCTV != null && m_CCTV.MotionCCTV.length > 4 && m_CCTV.MotionCCTV[4] != null) {
                            CCTVBmpIdx = (CCTVBmpIdx + 1) % m_CCTV.MotionCCTV.length;

                            // 若接完帶動畫圖檔, 再下載不帶動畫圖檔時 剛好 m_CCTV.MotionCCTV[4] 是帶動畫圖, 沒有初始化 造成問題
                            if (m_CCTV.MotionCCTV[CCTVBmpIdx] == null)
                                CCTVBmpIdx = 0;
                        } else if (m_CCTV.MotionCCTV != null && m_CCTV.MotionCCTV[0] != null)
                            CCTVBmpIdx = 0; // Still mode
                        else
                            CCTVBmpIdx = -1; // No cctv bmp
                    }

                    if (m_CCTV != null && (m_CCTV.StillImage != null || (m_CCTV.MotionCCTV != null && m_CCTV.MotionCCTV[0] != null))) {// 若有圖要求秀, 則依分段時間決定秀多長的時間
                        // A FirstAppearTime of 0 means not yet shown: the warning sound plays once
                        // and the clock starts. The image stays up for 15000 ms, then is marked -1
                        // for good.
                        if (m_CCTV.FirstAppearTime == 0) {
                            PlayWarnSound();
                            m_nEventFlag |= 0x10000;
                            m_CCTV.FirstAppearTime = System.currentTimeMillis();
                        } else if (m_CCTV.FirstAppearTime > 0) {
                            if (System.currentTimeMillis() - m_CCTV.FirstAppearTime <= 15000)
                                m_nEventFlag |= 0x10000;
                            else
                                m_CCTV.FirstAppearTime = -1;
                        }
                    }

                    if ((m_nEventFlag & 0x10000) != 0) {
                        Bitmap bmp;
                        // A negative index means no motion frame, so the still image is used.
                        if (CCTVBmpIdx >= 0)
                            bmp = m_CCTV.MotionCCTV[CCTVBmpIdx]; // 帶動畫的CCTV
                        else
                            bmp = m_CCTV.StillImage; // 不帶動畫的CCTV

                        int SrcW = bmp.getWidth();
                        int SrcH = bmp.getHeight();
                        int DestW = NaviEngine.mBufferWidth;
                        int DestH;
                        // On screen size 2 narrower than 480, the space reserved above is the
                        // turn-banner height instead of the speed-camera offset.
                        if (m_nScreenSize == 2 && ScreenWidth < 480)
                            DestH = NaviEngine.mBufferHeight - (m_nFacilitiesY + m_bmNextRoadTurnBg.getHeight());
                        else
                            DestH = NaviEngine.mBufferHeight - (m_nFacilitiesY + m_ptSpeedCamera.y);

                        // Aspect-fit into the free area by the larger ratio. Example: source
                        // 640x480 and target 480x300 give ratios 1.33 and 1.6, so the width
                        // becomes 640/1.6 = 400 and the height stays 300.
                        float xRatio = (float) SrcW / DestW;
                        float yRatio = (float) SrcH / DestH;

                        if (xRatio > yRatio)
                            DestH = (int) (SrcH / xRatio);
                        else
                            DestW = (int) (SrcW / yRatio);

                        m_rcCCTV.left = 0;
                        m_rcCCTV.right = m_rcCCTV.left + DestW;
                        m_rcCCTV.bottom = NaviEngine.mBufferHeight - m_nFacilitiesY;
                        m_rcCCTV.top = m_rcCCTV.bottom - DestH;

                        // Metrics type 9 shrinks the box to 3/4, keeping it anchored bottom-left.
                        // Example: 400x300 becomes 300x225.
                        if (NaviKingUtils.Screen.GetScreenMetricsType() == 9) {
                            m_rcCCTV.right = m_rcCCTV.left + DestW * 3 / 4;
                            m_rcCCTV.top = m_rcCCTV.bottom - DestH * 3 / 4;
                        }
                    }

                }
            }

            if ((m_nEventFlag & 0x800) != 0) {
                int SrcW = 0;
                int SrcH = 0;
                // The junction photo is loaded once per VR event. The native handle is opened and
                // destroyed around each load, and 0 means the open failed.
                if (m_bmVRPic == null) {
                    // 讀入高速公路資訊路口照片
                    String PathJVP = DataDirectoryHelper.GetNaviKingDataPath() + "JView/JVP.Bin";

                    int hJVP = BusNtvEngine.NewJVPEngine(PathJVP);

                    if (hJVP != 0) {
                        int nPhotSize = BusNtvEngine.GetJVPPhotoInfoById(hJVP, m_VRPicID);

                        if (nPhotSize > 0) {
                            try {
                                byte[] pBuf = BusNtvEngine.ReadJVPPhotoData(hJVP, nPhotSize);
                                if (pBuf != null)
                                    m_bmVRPic = BitmapFactory.decodeByteArray(pBuf, 0, pBuf.length);
                            } catch (OutOfMemoryError ex) {
                                ex.printStackTrace();
                            }
                        }

                        BusNtvEngine.DestroyJVPEngine(hJVP);
                    }
                }
                if (m_bmVRPic != null) {
                    SrcW = m_bmVRPic.getWidth();
                    SrcH = m_bmVRPic.getHeight();
                } else {
                    m_nEventFlag &= ~0x800;
                }

                if ((m_nEventFlag & 0x800) != 0) {
                    // Within 300 m the full photo is fitted to the free area. From 300 to 500 m
                    // only the icon inside the facilities line is shown.
                    if (m_nVRDist <= 300) {

                        int DestW = NaviEngine.mBufferWidth;
                        int DestH;
                        if (m_nScreenSize == 2 && ScreenWidth < 480)
                            DestH = NaviEngine.mBufferHeight - (m_nFacilitiesY + m_bmNextRoadTurnBg.getHeight());
                        else
                            DestH = NaviEngine.mBufferHeight - (m_nFacilitiesY + m_ptSpeedCamera.y);

                        float xRatio = (float) SrcW / DestW;
                        float yRatio = (float) SrcH / DestH;

                        if (xRatio > yRatio)
                            DestH = (int) (SrcH / xRatio);
                        else
                            DestW = (int) (SrcW / yRatio);

                        m_rcVRPic.left = 0;
                        m_rcVRPic.right = m_rcVRPic.left + DestW;
                        m_rcVRPic.bottom = NaviEngine.mBufferHeight - m_nFacilitiesY;
                        m_rcVRPic.top = m_rcVRPic.bottom - DestH;

                        if (NaviKingUtils.Screen.GetScreenMetricsType() == 9) {
                            m_rcVRPic.right = m_rcVRPic.left + DestW * 3 / 4;
                            m_rcVRPic.top = m_rcVRPic.bottom - DestH * 3 / 4;
                        }
                    }
                    // 300~500公尺秀VR Icon
                    else if (m_nVRDist <= 500) {
                        int DestW, DestH;
                        // Per-screen-size insets that shrink the icon box inside the facilities
                        // line image.
                        switch (m_nScreenSize) {
                            case 0:
                                DestW = m_FacilitiesInfoLine.getWidth() - 3;
                                DestH = m_FacilitiesInfoLine.getHeight() - 7;
                                break;

                            case 1:
                                DestW = m_FacilitiesInfoLine.getWidth() - 4;
                                DestH = m_FacilitiesInfoLine.getHeight() - 10;
                                break;

                            case 3:
                            case 4:
                            case 5:
                                DestW = m_FacilitiesInfoLine.getWidth() - 5;
                                DestH = m_FacilitiesInfoLine.getHeight() - 10;
                                break;

                            case 6:
                            case 7:
                                DestW = m_FacilitiesInfoLine.getWidth() - 8;
                                DestH = m_FacilitiesInfoLine.getHeight() - 13;
                                break;

                            case 8:
                                DestW = m_FacilitiesInfoLine.getWidth() - 8;
                                DestH = m_FacilitiesInfoLine.getHeight() - 13;
                                break;

                            default:
                                DestW = m_FacilitiesInfoLine.getWidth() - 2;
                                DestH = m_FacilitiesInfoLine.getHeight() - 5;
                                break;

                        }

                        float xRatio = (float) SrcW / DestW;
                        float yRatio = (float) SrcH / DestH;

                        if (xRatio > yRatio)
                            DestH = (int) (SrcH / xRatio);
                        else
                            DestW = (int) (SrcW / yRatio);

                        m_rcVRPic.left = 0;
                        // The box comes from the highway background width and the name background
                        // height. The fitted DestW and DestH are used only on metrics type 9.
                        m_rcVRPic.right = m_rcVRPic.left + getBmpInfo(context, R.drawable.highway_bg_off).x;
                        m_rcVRPic.bottom = NaviEngine.mBufferHeight - m_nFacilitiesY;
                        m_rcVRPic.top = m_rcVRPic.bottom - m_bmVRNameBg.getHeight();

                        if (NaviKingUtils.Screen.GetScreenMetricsType() == 9) {
                            m_rcVRPic.right = m_rcVRPic.left + DestW * 3 / 4;
                            m_rcVRPic.top = m_rcVRPic.bottom - DestH * 3 / 4;
                        }
                    }
                }
            }
            // && binds tighter than ||. The guide road shows when no CCTV, 0x20000 or VR flag is
            // set, or when VR is off and the distance is beyond 500 m.
            bShowFirstGuideRoad = ((m_nEventFlag & 0x10000) == 0) && ((m_nEventFlag & 0x20000) == 0) && ((m_nEventFlag & 0x800) == 0) || ((m_nEventFlag & 0x800) == 0) && m_nVRDist > 500;
            //副線
            if (m_nScreenMode == 1)
                bShowFirstGuideRoad = true;						// 副線
            // An empty second road name hides the guide road; a null name leaves the choice
            // unchanged.
            if ((m_pstrNextRoad[1] != null) && (m_pstrNextRoad[1].length() <= 0))
                bShowFirstGuideRoad = false;

            // Draws only when both the off-screen bitmap and the map buffer exist. A drawing
            // exception is swallowed so the flag snapshot and release still run.
            if ((m_bmOffScreen != null) && (MyMapView.bufferAsShort != null)) {
                Canvas canvas = new Canvas(m_bmOffScreen);
                try {
                    DrawInfo(canvas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (OutOfMemoryError ex) {
            Log.e("NaviPaint", "NaviKing_AddEvent Out of Memory Error!");
            ex.printStackTrace();
        } catch (Exception e) {
            Log.e("NaviPaint", "NaviKing_AddEvent Exception");
            e.printStackTrace();
        }

        // Snapshot read later by GetZoomButtonAnchorPoint outside the semaphore.
        m_nLastEventFlag = m_nEventFlag;
        smpNaviPic.release();
    }	
	
	
	public void SetMapOffset()
	{
		NaviEngine.SetMapOffset(m_nOffsetValue, -1);			// Top align to top
	}


	/**
	 * 取得縮放按鈕以螢幕右下角、Infobar之上為基準的座標；顯示CCTV或VR圖時為null
	 * @return
	 */
	public Point GetZoomButtonAnchorPoint() {
		// Returns null while CCTV or 0x20000 is shown, or while the VR photo is shown between 50
		// and 300 m. With the 300–500 m icon it returns a point.
		if (((m_nLastEventFlag & 0x20000) != 0) ||
				((m_nLastEventFlag & 0x10000) != 0) ||
				((m_nLastEventFlag & 0x800) != 0) &&
						(m_nVRDist <= 300 && m_nVRDist > 50)) {
			return null;
		} else {
			return new Point(NaviEngine.mBufferWidth, NaviEngine.mBufferHeight
					- m_bmInfoPanel.getHeight());
		}
	}
	
	/**
	 * 取得搜尋功能板 與邊緣(之上)的緩衝為基準 的 底盤高度像素數
	 * @return
	 */
	public Point GetOptionBtnAnchorPoint() {

		// Images are reloaded when the map height no longer matches the height they were laid out
		// for.
		if (ScreenHeight != mapView.g_MapY) {
			LoadImages(m_nScreenMode);
		}

		// A 480x248 map is shifted one pixel left and up.
		if (mapView.g_MapX == 480 && mapView.g_MapY == 248)
			return new Point(m_nViewModeGap - 1, mapView.g_MapY
					- getPanel_BtnTopGap(context) -1);

		return new Point(m_nViewModeGap, mapView.g_MapY
				- getPanel_BtnTopGap(context));
	}
	

	/**
	 *取得路徑方式板	  基準 為圖偏移 的底盤高度像素數
	 * */
	public Point GetViewModeBtnAnchorPoint(int scrWidth, int scrHeight) {
		
		// Right-aligned against the view-mode bitmap. At 480x248 it moves one pixel right and up.
		if (scrWidth == 480 && scrHeight == 248)
			return new Point(scrWidth
					- m_nViewModeGap
					- m_bmViewModeOff.getWidth() +1, scrHeight
					- getPanel_BtnTopGap(context) -1);

		return new Point(scrWidth
				- m_nViewModeGap
				- m_bmViewModeOff.getWidth(), scrHeight
				- getPanel_BtnTopGap(context));
	}
	
	public Rect GetNextRoadInfoAnchorRect() {
		// seg1
		Rect rect = new Rect();

		rect.left = m_ptNextRoadInfo.x;
		rect.top = m_ptNextRoadInfo.y;
		rect.bottom = rect.top + m_bmNextRoadInfo.getHeight();
		rect.right = rect.left + m_bmNextRoadInfo.getWidth();

		return rect;
	}
	
	/** 左上角的赤身，x = 0，y = 0  */
	public Rect GetNextRoadTurnAnchorRect1() {
		// seg2
		Rect rect = new Rect();

		rect.left = 0;
		rect.top = 0;
		// These static sizes start at -1, so the rectangle is inverted until the turn images have
		// been loaded.
		rect.bottom = rect.top + turn_bg_head1_off_height;
		rect.right = rect.left + turn_bg_head1_off_width;

		return rect;
	}

	/** 右上角剩下的填滿，x為赤身的寬度，y = 0   */
	public Rect GetNextRoadTurnAnchorRect2() {
		// seg2
		Rect rect = new Rect();

		rect.left = turn_bg_head1_off_width ;
		rect.top = 0;
		rect.bottom = rect.top + turn_bg_tile_off_height;
		// Starts right after the head segment and is as wide as the span from the next-road origin
		// to the screen edge.
		rect.right = rect.left + (ScreenWidth - m_ptNextRoadInfo.x);

		return rect;
	}

	
	/** cms light圖   */
	public Rect GetCMSLiteAnchorRect() {

		int Y;
		// In portrait the CMS box sits below the next-road bitmap; in landscape it sits at the
		// speed-camera offset.
		if (NaviKing.getOrientation() == Configuration.ORIENTATION_PORTRAIT)
			Y = m_ptSpeedCamera.y + m_bmNextRoadInfo.getHeight();
		else
			Y = m_ptSpeedCamera.y;

		Rect rect = new Rect();

		rect.left = m_ptSpeedCamera.x;
		rect.top = Y;
		rect.bottom = rect.top + m_bmCMSBGLite.getHeight();
		rect.right = rect.left + m_bmCMSBGLite.getWidth();
		
		return rect;
	}
}
