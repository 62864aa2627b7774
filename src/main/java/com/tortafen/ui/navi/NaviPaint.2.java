package com.tortafen.ui.navi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.format.Time;
import android.util.DisplayMetrics;
import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.model.navi.DT_CityEvent;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.ui.newBitmapOption;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.SettingsManager;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

public class NaviPaint {

	private static int m_nSpeedLimit;
	/**
	 * One fair permit shared by every NaviPaint instance; UpdateScreenMode holds it while images
	 * are reloaded, and waiting threads are served in arrival order.
	 */
	public static Semaphore smpNaviPic = new Semaphore(1, true);
	
	final int INFO_NAVI_ARRIVE_TIME=0;
	final int INFO_NAVI_REMAIN_TIME=1;
	final int INFO_NAVI_REMAIN_DISTANCE=2;
	final int INFO_NAVI_NOW_TIME=3;
	
	String TAG_NEXT_ROAD = "NextRoad";
	
	ArrayList<DT_CityEvent> mMajorList = new ArrayList<DT_CityEvent>();

	public boolean m_nUpdatePosition = true;

	private int m_nFontXXXL;
	private int m_nFontXXL;
	private int m_nFontXL;
	private int m_nFontL;
	private int m_nFontM;
	private int m_nFontS;
	private int m_nViewModeGap = -1;
	private int m_nSpeedCamBgWidth = -1;

	private String[] m_strNaviArriveInfos = null;

	private boolean bNextRoadUsing = false;
	
	private final Matrix2x3 mt = new Matrix2x3();

	private boolean m_IsTrywinVersion = false;
	private boolean m_IsPigBearVersion = false;
	private boolean m_IsDCBPVersion = false;
	private boolean m_IsBolyminVersion = false;
	private boolean m_IsSTBVersion = false;
	private boolean m_IsJoinLinkVersion = false;
	private boolean m_IsValneVelRawGPSVersion = false;
	private boolean m_IsNECVOXVersion = false;
	private boolean m_IsHYUNDAIVersion = false;
	private boolean m_IsAutonetSTDVersion = false;
	private boolean m_IsPeugeotVersion = false;
	private boolean m_IsTimeLimitedDemo = false;
	
	private int nLastIdx = -1;

	WeakReference<Bitmap> m_weakTopPanelInfoBg = null;
	String lastKWCityId = "";
	double m_Kilo = -1.0;
	boolean bAppendTMC = false;
	
	private int m_nScreenMode;
	private int m_nScreenSize;
	private int m_nDisplayMode;
	private int m_nLineCheck;
	private int m_nSpeedPic;
	private int m_nDisplayCheck;
	private int m_nRealPic;
	private int m_nInfoCheck;
	private int m_nCMSDisplayType;
	private int m_nCMSSwitchType;
	private int m_CCTVTMCType;
	private int m_nVRPicOffset_X;
	private int m_nVRPicOffset_Y;
	private int m_nCarYOffset;
	private int m_bmVoiceLeft;
	private int m_bmVoiceTop;

	private Bitmap m_bmInfoPanel;

	private final TextPaint tpa;

	public class Matrix2x3 {
		public float m11, m12, m21, m22, m31, m32;
	}

	private final Context context;
	private final NaviManager naviMgr;

	private Bitmap[] m_bmNextRoadTurn;
	
	private final Rect m_rcCCTV;
	
	public class NowRoadInfo {
		public int RoadID;
		public long EnterGPSTime;
		public long EnterTick;
		public long LeaveTick;
	}

	private HashMap<Integer, Point> m_nBmpInfoMap;
	
    private final BitmapFactory.Options bmOpt;
    private final Time m_tmDestTime;
	
	private int m_nPrevVRValue;
	int[] m_pnNextTurn;
	int m_nDegreeColor, m_nTextColor, m_nKiloColor;
	private int m_nEventFlag;
	private String[] m_pstrNextRoad;
	private int[] m_pnNextDist;
	private int m_nDestDist;
	private int m_nDestTime;
	private int m_nDestInfoType;
	private int m_nCameraDist;
	private int m_nCameraSpeedLimit;
	private int m_nVRPic;
	private int m_nLastEventFlag;

	public NowRoadInfo m_NowRoad;
	
	private TMC2Info m_CMSInfo;
	
	private int[] m_NextRoadTurnbmID;
	private int[] m_pNextRoadColor;
	
	private final Point m_ptDirection[];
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
	private final Point m_ptViewModeGap;
	private final Point m_MapOffset;
	private final Rect m_rcNowRoad;
	private final Rect m_rcNextRoad;
	private final Rect m_rcVRPic;

	private final MyMapView mapView;

	public NaviPaint(Context _context) {
		super();
		context = _context; 
		naviMgr = NaviKing.naviManager;
		
		m_nDegreeColor = context.getResources().getColor(
				R.color.navi_direction_color);
		m_nTextColor = context.getResources()
				.getColor(R.color.navi_text_color);
		m_nKiloColor = Color.rgb(0, 0xff, 0x12);

		m_nEventFlag = 0;
		// The next-road arrays here and below all hold four slots and must stay the same length,
		// since they describe the same upcoming turns.
		m_pstrNextRoad = new String[4];
		m_pnNextDist = new int[4];
		
		m_nDestDist = 0;
		m_nDestTime = 0;
		m_nDestInfoType = SettingsManager.getTravelDetial();
		m_nCameraDist = 0;
		m_nCameraSpeedLimit = 0;
		// m_nSpeedLimit is static, so constructing another NaviPaint resets the shared limit to 0
		// for all instances.
		m_nSpeedLimit = 0;
		m_nVRPic = 0;

		m_nLastEventFlag = 0;

		m_NowRoad = new NowRoadInfo();
		
		m_CMSInfo = new TMC2Info(_context);

		m_ptSpeed = new Point();
		m_ptGPSNotReady = new Point();
		m_ptNextRoadInfo = new Point();
		m_ptNextRoadTurn = new Point();
		m_ptNextDist = new Point();
		m_ptNextDist_km = new Point();
		m_ptNextDistUnit_m = new Point();
		m_ptNextDistUnit_km = new Point();
		m_ptNowRegion = new Point();
		m_ptDestTime = new Point();
		m_ptSpeedCamera = new Point();
		m_ptCameraDistance = new Point();
		m_ptLimitSpeed = new Point();
		m_ptDirection = new Point[4];
		// Every direction slot gets a Point so later code never meets a null entry.
		for(int nIndex=0; nIndex<4; nIndex++)
			m_ptDirection[nIndex]=new Point();
				
		m_ptViewModeGap = new Point();
		m_MapOffset = new Point();
		m_rcNowRoad = new Rect();
		m_rcNextRoad = new Rect();
		m_rcVRPic = new Rect();

		m_nPrevVRValue = -1;
		m_pnNextTurn = new int[4];
		
		m_bmNextRoadTurn = new Bitmap[4];
		
		m_NextRoadTurnbmID = new int[4];
		
		m_pNextRoadColor = new int[4];
		
		m_nBmpInfoMap = new HashMap<Integer, Point>();

		m_rcCCTV = new Rect();

		// Screen metrics type 9 is laid out like type 8
		m_nScreenSize = NaviKingUtils.Screen.GetScreenMetricsType();
		if (m_nScreenSize == 9)
			m_nScreenSize = 8;

		m_nViewModeGap = -1;
		m_nSpeedCamBgWidth = -1;
		m_Kilo = -1;
		m_nVRPicOffset_X = 0;
		m_nVRPicOffset_Y = 0;	

		m_IsTrywinVersion = DeviceHelper.IsTrywinVersion(_context) && DeviceHelper.IsTrywin3DX_Device(_context);
		m_IsPigBearVersion = DeviceHelper.IsPigBearVersion(_context);
		m_IsDCBPVersion = DeviceHelper.IsDCBPVersion(_context);
		m_IsBolyminVersion = DeviceHelper.IsBolyminVersion(_context);
		m_IsSTBVersion = DeviceHelper.IsSTBVersion(_context);
		m_IsJoinLinkVersion = DeviceHelper.IsJoinLinkVersion(_context);
		m_IsValneVelRawGPSVersion = DeviceHelper.IsValneVelRawGPSVersion(_context);
		m_IsNECVOXVersion = DeviceHelper.IsNECVOXVersion(_context);
		m_IsHYUNDAIVersion = DeviceHelper.IsHyundaiVersion(_context);
		m_IsAutonetSTDVersion = DeviceHelper.IsAutonetSTDVersion(_context);
		
		m_IsTimeLimitedDemo = DeviceHelper.IsTimeLimitedDemo_Release();
		
		// Runs after the type 9 remap, so type 9 screens get the type 8 font sizes too.
		setFontSize(m_nScreenSize);
		// Any type not listed, including 0, falls to the default offsets.
		switch (m_nScreenSize) {
			case 1:
				m_nCarYOffset = 70;
				m_bmVoiceLeft = 20;
				m_bmVoiceTop = 8;
				break;
			case 2:
				m_nCarYOffset = 35;
				m_bmVoiceLeft = 11;
				m_bmVoiceTop = 4;
				break;
			case 3:
				m_nCarYOffset = 70;
				m_bmVoiceLeft = 24;
				m_bmVoiceTop = 12;
				break;
			case 4:
			case 5:
				m_nCarYOffset = 70;
				m_bmVoiceLeft = 24;
				m_bmVoiceTop = 12;
				break;
			case 6:
			case 7:
				m_nCarYOffset = 80;
				m_bmVoiceLeft = 24;
				m_bmVoiceTop = 12;
				break;
			case 8:
				m_nCarYOffset = 135;
				m_bmVoiceLeft = 35;
				m_bmVoiceTop = 13;
				break;
			default:
				m_nCarYOffset = 46;
				m_bmVoiceLeft = 12;
				m_bmVoiceTop = 5;
				break;
		}		

		tpa = new TextPaint();
		tpa.setARGB(255, 255, 255, 255);
		tpa.setAntiAlias(true);
        // Below SDK level 4 a plain Options object is used in place of the shared decode options.
        if(NaviKing.SDKVersion >= 4)
        	bmOpt = newBitmapOption.getDecodeBitmapOption();
        else
        	bmOpt = new BitmapFactory.Options();
        m_tmDestTime = new Time();
        mapView = NaviKing.getNaviView();
	}

	/**
	 * Sets the six font sizes for a screen metrics type; unknown types get the default set.
	 */
	private void setFontSize(int _screenType) {

		switch (_screenType) {
			case 1:
				m_nFontXXXL = 60;
				m_nFontXXL = 50;
				m_nFontXL = 44;
				m_nFontL = 32;
				m_nFontM = 24;
				m_nFontS = 22;
				break;
			case 2:
				DisplayMetrics outDm = NaviKingUtils.Screen.GetDisplayMetrics();
				// Type 2 screens at least 480 pixels wide get the larger set; narrower ones share
				// 22 for XXL and XL.
				if (outDm.widthPixels >= 480)
				{
					m_nFontXXXL = 38;
					m_nFontXXL = 30;
					m_nFontXL = 22;
					m_nFontL = 17;
					m_nFontM = 14;
					m_nFontS = 11;
				}
				else
				{
					m_nFontXXXL = 30;
					m_nFontXXL = 22;
					m_nFontXL = 22;
					m_nFontL = 16;
					m_nFontM = 12;
					m_nFontS = 11;
				}
				
				break;
			case 3:
				m_nScreenSize = 3;
				m_nFontXXXL = 95;
				m_nFontXXL = 62;
				m_nFontXL = 50;
				m_nFontL = 38;
				m_nFontM = 28;
				m_nFontS = 24;
				break;
			case 4:
			case 5:
				m_nFontXXXL = 72;
				m_nFontXXL = 58;
				m_nFontXL = 48;
				m_nFontL = 38;
				m_nFontM = 28;
				m_nFontS = 24;
				break;
			case 6:
			case 7:
				m_nFontXXXL = 85;
				m_nFontXXL = 70;
				m_nFontXL = 65;
				m_nFontL = 48;
				m_nFontM = 38;
				m_nFontS = 34;
				break;
			case 8:
				m_nFontXXXL = 125;
				m_nFontXXL = 105;
				m_nFontXL = 93;
				m_nFontL = 73;
				m_nFontM = 57;
				m_nFontS = 46;
				break;
			default:
				m_nFontXXXL = 41;
				m_nFontXXL = 31;
				m_nFontXL = 30;
				m_nFontL = 23;
				m_nFontM = 17;
				m_nFontS = 15;
				break;
			}		
		}

	public void UpdateDisplayMode(int nMode) {
		// Forces the next CheckCarPosition to push the map offset even if the car's y position is
		// unchanged.
		m_nDisplayMode = nMode;
		m_nUpdatePosition = true;
	}

	/**
	 * Rereads all display settings on every call, but reloads images only when the screen mode
	 * changes.
	 */
	public void UpdateScreenMode(int nScreenMode) 
	{
		NaviEngine.log("NaviPaint", "UpdateScreenMode()");
		
		m_nDisplayMode = SettingsManager.getDisplayMode();
		m_nDestInfoType = SettingsManager.getTravelDetial();
		m_nLineCheck = SettingsManager.getLineCheck();
		m_nSpeedPic = SettingsManager.getSpeedPic();
		m_nDisplayCheck = SettingsManager.getDisplayCheck();
		m_nRealPic = SettingsManager.getRealPic();
		m_nInfoCheck = SettingsManager.getInfoCheck();
		m_nCMSDisplayType = SettingsManager.getNaviEventTMC();
		m_nCMSSwitchType = SettingsManager.getNaviTMC();
		m_CCTVTMCType = SettingsManager.getNaviCCTVTMC();
		
		if(m_nScreenMode != nScreenMode){
			
			// Held across LoadImages so image loading never overlaps another holder of smpNaviPic;
			// LoadImages runs with no try/finally, so if it throws, the permit is never released.
			smpNaviPic.acquireUninterruptibly();
			
			LoadImages(nScreenMode);
			
			smpNaviPic.release();
		}
		
		// Set even when nothing was reloaded, so the car position is applied again on the next
		// check.
		m_nUpdatePosition = true;
	}

	/**
	 * Pushes the car's vertical map offset to the engine only when it moved or an update was
	 * requested, then clears the request. Modes 0 and 1 need m_bmInfoPanel loaded first.
	 */
	public void CheckCarPosition( ) {
		switch (m_nDisplayMode) {
		case 0:
			{
				// The offset is measured from the buffer's vertical center. For example, buffer
				// 800, panel 120 and car offset 70 give 800 - 120 - 70 - 400 = 210.
				int nCarPtY = NaviEngine.mBufferHeight - m_bmInfoPanel.getHeight() - m_nCarYOffset - (NaviEngine.mBufferHeight >> 1);
				if( (m_MapOffset.y != nCarPtY) || m_nUpdatePosition )
				{
					int carPosY = nCarPtY;
					// Fixed car position in portrait on screen metrics type 9
					if (NaviKing.getOrientation() == Configuration.ORIENTATION_PORTRAIT
							&& NaviKingUtils.Screen.GetScreenMetricsType() == 9) 
					{
						carPosY = 790;
					}
					
					NaviEngine.SetMapOffset(m_MapOffset.x, carPosY);
					// Stores the value actually sent to the engine, which in the portrait case is
					// 790 rather than nCarPtY.
					m_MapOffset.y = carPosY;
					m_nUpdatePosition = false;
				}
			}
			
			break;
		case 1:
			{
				// Same formula as mode 0, without the portrait override.
				int nCarPtY = NaviEngine.mBufferHeight - m_bmInfoPanel.getHeight() - m_nCarYOffset - (NaviEngine.mBufferHeight >> 1);
				if( (m_MapOffset.y != nCarPtY) || m_nUpdatePosition )
				{
					NaviEngine.SetMapOffset(m_MapOffset.x, nCarPtY);
					m_MapOffset.y = nCarPtY;
					m_nUpdatePosition = false;
				}
			}
			
			break;
		case 2:
			// Mode 2 centers the map: both x and y go to 0, but only the stored y is updated.
			if( (m_MapOffset.y != 0) || m_nUpdatePosition )
			{
				NaviEngine.SetMapOffset(0, 0);
				m_MapOffset.y = 0;
				m_nUpdatePosition = false;
			}
			
			break;

		default:
			break;
		}
	}

}
