package com.tortafen.ui.navi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.format.Time;
import com.tortafen.R;
import com.tortafen.model.navi.DT_CityEvent;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.jni.StrDrawInfo;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

// Draws the navigation screen: constants, cached bitmaps, layout points and state.
public class NaviPaint {
	private static final String TAG = "NaviPaint";
	private static final String TAG_CMS = "CMSCheck";
	/**
	 * The PERCENT and PRECENT floats are fractions of 1, not percentages: 0.92 means 92 percent.
	 */
	public static final float NEXT_DIST_NUIT_M_AND_KM_OFFSET_Y_PERCENT = 0.92F;
	public static final float CAMERA_DISTANT_OFFSET_X_PRECENT = 0.95F;
	public static final float CAMERA_DISTANT_LIMIT_OFFSET_Y_PRECENT = 0.85F;
	public static final float CAMERA_SPEED_LIMIT_OFFSET_Y_PRECENT = 0.39F;
	public static final float CAMERA_SPEED_LIMIT_OFFSET_X_PRECENT = 0.3F;
	public static final float CAMERA_SPEED_LIMIT_OFFSET_X_PRECENT_100 = 0.3F;
	/**
	 * Unlike the float offsets above, this one is a whole-number percent.
	 */
	public static final int RC_VR_OUTLINE_OFFSET_PERCENT = 20;
	/**
	 * The four VR distances form a rising series: 50 < 300 < 450 < 500.
	 */
	public static final int VR_MINIMUN_DIST = 450;
	public static final int VR_PIC_START_DIST = 500;
	public static final int FULL_VR_PIC_DIST = 300;
	public static final int VR_DISAPPEAR_DIST = 50;
	/**
	 * 15000 ms is 15 seconds.
	 */
	public static final int CCTV_APPEAR_TIME = 15000; //ms
	
	public static final int DRAWABLE_ID_TOP_PANEL_INFO_BG = (R.drawable.turn_bg_tile_off);
	public static final int DRAWABLE_ID_ROADNAME_BG_P01 = (R.drawable.now_roadname_bg_p01_off);
	public static final int DRAWABLE_ID_ROADNAME_L_BG_P01 = (R.drawable.now_roadname_bg_l01_off);
	public static final int DRAWABLE_ID_TURN_HEAD1_BG = (R.drawable.turn_bg_head1_p_off);
	public static final int DRAWABLE_ID_TURN_HEAD1_L_BG = (R.drawable.turn_bg_head1_l_off);
	public static final int DRAWABLE_ID_LEFT_PANEL_BG = (R.drawable.highway_bg_off);
	public static final int DRAWABLE_ID_DETOUR_BTN = (R.drawable.traffic_detour_no_off);
	public static final int DRAWABLE_ID_BOTTOM_PANEL_L_BG = (R.drawable.now_roadname_bg_l_tile_off);
	
	
	/**
	 * This is static, so all instances draw into the same bitmap.
	 */
	public static Bitmap m_bmOffScreen;
	/**
	 * The cached sizes start at -1, which no real bitmap dimension can be.
	 */
	static int turn_bg_head1_off_width = -1;
	static int turn_bg_head1_off_height = -1;
	static int turn_bg_head2_off_height = -1;
	static int turn_bg_tile_off_height = -1;
	/**
	 * These start empty rather than null.
	 */
	static String mStrNowRegionForCaller = "";
	static String mStrNowRoadForCaller = "";
	static int mCurrentRoadClassForCaller = 0;
	public static StrDrawInfo strDrawInfo;
    
	/**
	 * Each event is a distinct single bit, so several can be ORed into one int such as
	 * m_nEventFlag and tested with a mask. A new event needs an unused bit.
	 */
	public static final int EVENT_DIR 			= 0x00000001;
	public static final int EVENT_NEXTROAD 		= 0x00000002;
	public static final int EVENT_NEXTDIST 		= 0x00000004;
	public static final int EVENT_NEXTTURN 		= 0x00000008;
	public static final int EVENT_NEXTTURN1 	= 0x00000010;
	public static final int EVENT_NAVIDIST 		= 0x00000020;
	public static final int EVENT_NAVITIME 		= 0x00000040;
	public static final int EVENT_NOWROADNAME 	= 0x00000080;
	
	/**
	 * The bits here are not in numeric order: 0x100 is EVENT_CAMERA, 0x200 is this one, and 0x400
	 * is EVENT_TMCMSG further down.
	 */
	public static final int EVENT_LIMITSPEED 	= 0x00000200;
	public static final int EVENT_CAMERA 		= 0x00000100;
	public static final int EVENT_VRPIC 		= 0x00000800;
	public static final int EVENT_VRDIST		= 0x00001000;
	public static final int EVENT_SLIP			= 0x00002000;	
	public static final int EVENT_REST			= 0x00004000;
	public static final int EVENT_TOLL			= 0x00008000;
	
	public static final int EVENT_CCTV			= 0x00010000;	
	public static final int EVENT_CMS			= 0x00020000;
	public static final int EVENT_CMS_LITE		= 0x00040000;
	
	/**
	 * This fills the 0x400 gap between EVENT_LIMITSPEED and EVENT_VRPIC.
	 */
	public static final int EVENT_TMCMSG		= 0x00000400;
	
	
	int ScreenWidth, ScreenHeight;
	private int m_nScreenSize;
	private int m_nScreenMode;
	private int m_nDisplayMode;
	private int m_nDisplayCheck;
	private int[] m_pnNextDist;
	int[] m_pnNextTurn;
	private int m_nDestDist;
	private int m_nDestTime;
	
	private int m_nEventFlag;
	private int m_nSlipDist;
	private int m_nTollDist;
	private int m_nVRDist;

	private int m_nCameraDist;
	private int m_nCameraSpeedLimit;
	private int m_nVRPic;
	
	private final MyMapView mapView;
	
	private int m_nLastEventFlag;
	
	public NowRoadInfo m_NowRoad;
	
	private int m_nNextDistCount;
	private int m_nNextRoadCount;
	private Bitmap m_bmVoiceOn,m_bmVoiceOff;
	
	private TMC2Info m_CMSInfo;
	private int m_nViewModeGap;
	private int m_nInfoCheck;
	private int m_nVRStartDist;
	private ArrayList<String> m_lstRoadLane;
	
	private String m_strTurnLane;
	int m_nCurRoadClass;
	private boolean m_bVRStart;
	private int m_nLineCheck;
	
	
	private	String 	m_strSlip;
	private	String 	m_strToll;
	private	String 	m_strRest;
	private String 	WarnSound;
	private Bitmap 	m_bmVRNameBg;
	private int 	m_nOffsetValue;
	private Bitmap[] m_arybmDigit;
	private Bitmap[] m_arybmDigitAlert;
	private String 	m_strCurDoorPlate;
	public String 	m_strNowRegion;
	public String 	m_strNowRoad;
	private int 	m_nRealPic;
	private Bitmap 	m_bmSpeedLimit;
	private Bitmap 	m_bmSpeedCamera;
	private int 	m_nSpeedPic;
	private Bitmap 	m_bmVRPic;
	private String 	m_strVRName;
	private int		m_nRestDist;
	private Bitmap  m_bmLaneBgLeft;
	private Bitmap  m_bmLaneBgCenter;
	private Bitmap  m_bmLaneBgRight;
	private Bitmap[] m_bmLaneIndOn;
	private Bitmap[] m_bmLaneIndOff;
	private Bitmap  m_RoadLane;
	private int		m_nCMSSwitchType;
	private boolean m_IsTimeLimitedDemo;
	private Bitmap m_bmDVR_Off;
	private Bitmap m_bmDVR_On;
	int idMVoff, idMVon, idMVLoff, idMVLon;
	private boolean m_IsTrywinVersion;
	private boolean m_IsPigBearVersion;
	private boolean m_IsDCBPVersion;
	private boolean m_IsBolyminVersion;
	private boolean m_IsSTBVersion;
	private boolean m_IsJoinLinkVersion;
	private boolean m_IsValneVelRawGPSVersion;
	private boolean m_IsNECVOXVersion;
	private boolean m_IsHYUNDAIVersion;
	private boolean m_IsAutonetSTDVersion;
	private boolean m_IsPeugeotVersion;
	private Bitmap m_bmpIgnoreOff,m_bmpIgnoreOn;
	private Bitmap m_bmpDetourOff,m_bmpDetourOn;
	private int m_CMSBtnGapOffset_X;
	private int m_CMSMessageWidth;
	private int m_CMSTitleWidth;
	private int m_CMSMessageRowNumber;
	private int m_nCMSDisplayType;
	private Bitmap m_bmInfoPanel;
	private Bitmap m_bmLine;
	private Bitmap m_bmNextRoadInfo;
	private Bitmap m_bmNextRoadTurnBg;
	private Bitmap m_bmNextRoadTurnShortBg;
	private Bitmap m_bmCMSLargeBg;
	private Bitmap m_bmCMSBGLite;
	private Bitmap m_bmGPSNotReady;
	
	private Bitmap m_FacilitiesInfoLine;
	private int    m_nFacilitiesY;
	private Bitmap m_RestIcon;
	private Bitmap m_SlipIcon;
	private Bitmap m_TollIcon;
	private int m_nSpeedCamBgWidth;
	
	private int m_nFontXXXL;
	private int m_nFontXXL;
	private int m_nFontXL;
	private int m_nFontL;
	private int m_nFontM;
	private int m_nFontS;
	
	private int m_VRPicID;
	
	/*
	 *	顯示文字格式
	 */
	int m_nDegreeColor;
	int m_nTextColor;
	int m_nKiloColor;
	/**
	 * The final rects and points cannot be replaced after construction, but their coordinates can
	 * still be changed in place.
	 */
	private final Rect m_rcNowRoad;
	private final Rect m_rcNextRoad;
	private final Rect m_rcVRPic;
	private int m_nPrevVRValue;
	private final NaviManager naviMgr;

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
	private final Point m_ptViewModeGap;
	private final Point m_MapOffset;

	private Bitmap[] m_bmNextRoadTurn;
	private String[] m_pstrNextRoad;
	private int[] m_NextRoadTurnbmID;
	private int[] m_pNextRoadColor;
	private HashMap<Integer, Point> m_nBmpInfoMap;

	private int m_nVRPicOffset_X;
	private int m_nVRPicOffset_Y;
	private int m_nCarYOffset;
	
	private int m_bmVoiceTop;
	private int m_bmVoiceLeft;
	private final Context context;
	boolean bShowFirstGuideRoad;
	private final BitmapFactory.Options bmOpt;
	private final TextPaint tpa;
	private final Matrix2x3 mt;
	
	/**
	 * These are blank finals, so every constructor must assign each of them exactly once.
	 */
	final int INFO_NAVI_ARRIVE_TIME;	//預計到達時間
	final int INFO_NAVI_REMAIN_TIME;	//剩餘時間
	final int INFO_NAVI_REMAIN_DISTANCE;	//剩餘距離
	final int INFO_NAVI_NOW_TIME;	//現在時間
	private int m_nDestInfoType;
	private final Time m_tmDestTime;
	private String[] m_strNaviArriveInfos;
	
	static final String SAMPLE_MEASURE_TEXT = "金山";
	static final String SAMPLE_MEASURE_DIST_UNIT_M = "m";
	static final String SAMPLE_MEASURE_DIST_UNIT_KM = "km";
	
	boolean bAppendTMC;
	
	/**
	 * This map is static and shared by every NaviPaint instance.
	 */
	static HashMap<Integer, Point> m_mBitmapSize = new HashMap<Integer, Point>();
	public Bitmap m_bmOptionOn;
	public Bitmap m_bmOptionOff;
	public Bitmap m_bmViewModeOn;
	public Bitmap m_bmViewModeOff;
	private Bitmap m_bmViewModeLiteOn;
	private Bitmap m_bmViewModeLiteOff;
    
    /**
     * The referenced bitmap can be collected once nothing else holds it strongly, so get() may
     * return null at any time.
     */
    WeakReference<Bitmap> m_weakBmNextRoadInfoOn;
    WeakReference<Bitmap> m_weakBmCMSBGLittleOn;
    
    public boolean m_nUpdatePosition;
    int nSpeed;
    int nDegree;
    double m_Kilo;
    
    private CCTVTMCThread.CCTVInfo m_CCTV;
    private final Rect m_rcCCTV;
    private int m_CCTVTMCType;
    private int CCTVBmpIdx;
    
    
    /**
     * As above, get() can return null once the bitmap is collected.
     */
    WeakReference<Bitmap> m_weakTopPanelInfoBg;
    String lastKWCityId;
    
    
	String TAG_NEXT_ROAD;
	private int nLastIdx;
	ArrayList<DT_CityEvent> mMajorList;
	
	/**
	 * 是否有顯示下一段車道指示路標，預設是沒有
	 */
	private boolean bNextRoadUsing;
	
	//FOR FreeRam debug
	public static boolean m_isShowingFreeMemory = false;
	
	/**
	 * One permit with fairness on makes this a lock that waiting threads get in arrival order. It
	 * is static, so every instance shares it, and each acquire needs a matching release or later
	 * callers block forever.
	 */
	public static Semaphore smpNaviPic = new Semaphore(1, true);
	

	
	static boolean bEnableLargeNextRoadBg = false;
	
	public static final int MAP_CLICK_CARNAV_PANEL = 20;
	public static final int MAP_CLICK_CARNAV_ODO = 21;
	public static final int MAP_CLICK_CARNAV_GPS_STATUS = 22;
	public static final int MAP_CLICK_CARNAV_OPTION = 23;
	public static final int MAP_CLICK_CARNAV_VIEWMODE = 24;
	public static final int MAP_CLICK_CARNAV_DESTINFO = 25;
	public static final int MAP_CLICK_CARNAV_PAN_MAP = 26;
	public static final int MAP_CLICK_CARNAV_CCTV_DETOUR = 27;	
	public static final int MAP_CLICK_CARNAV_CCTV_IGNORE = 28;
	public static final int MAP_CLICK_CARNAV_CMS_LITE_EVENT = 29;
	public static final int MAP_CLICK_CARNAV_CMS_EVENT = 30;
	public static final int MAP_CLICK_CARNAV_CMS_DETOUR = 31;
	public static final int MAP_CLICK_CARNAV_CMS_IGNORE = 32;
	private static int m_nSpeedLimit;
	/**
	 * CLEAR and START_CHECK are the values 0 and 1, while HAS_CHECKED is 1 << 8 = 256 and CHECKER_
	 * is 1 << 12 = 4096. These fields are not final, so any code can reassign them.
	 */
	public static int CHECKER_CLEAR = 0;
	public static int CHECKER_START_CHECK = 1;
	public static int CHECKER_HAS_CHECKED  = 1 << 8;
	public static int CHECKER_ = 1 << 12;
	static int m_MajorCheckerFlag = NaviPaint.CHECKER_CLEAR;
	private static int m_nCurrentSpeed;
	
	
	/**
	 * A non-static inner class, so each instance needs an enclosing NaviPaint. It holds three rows
	 * of two floats, named m<row><col>.
	 */
	public class Matrix2x3{
		
		public float m11;
		public float m12;
		public float m21;
		public float m22;
		public float m31;
		public float m32;

	}
	
	/**
	 * Also a non-static inner class, tied to an enclosing NaviPaint instance.
	 */
	public class NowRoadInfo{
		public int RoadID;
		public long EnterGPSTime;
		public long EnterTick;
		public long LeaveTick;
	}
	
	static final int BMP_CACHE_NEXT_ROAD_LEFT_1 = 0;
	static final int BMP_CACHE_NEXT_ROAD_LEFT_2 = 0;

}
