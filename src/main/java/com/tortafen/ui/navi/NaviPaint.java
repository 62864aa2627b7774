package com.tortafen.ui.navi;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap.Config;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils.TruncateAt;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import com.prilaren.debug.LogDebugFile;
import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.model.Position;
import com.tortafen.model.navi.DT_CityCMS;
import com.tortafen.model.navi.DT_CityEvent;
import com.tortafen.navi.DetourPoint;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.MyLocationManager;
import com.tortafen.navi.NaviHandler;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.Path;
import com.tortafen.navi.PathID_Speed;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.navi.jni.StrDrawInfo;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.newBitmapOption;
import com.tortafen.ui.settings.UIVolumeSetting;
import com.tortafen.utility.CityTownManager;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.SettingsManager;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.Semaphore;
// Draws the navigation screen: constants, cached bitmaps, layout points and state.
public class NaviPaint {
	private static final String TAG = "NaviPaint";
	private static final String TAG_CMS = "CMSCheck";
	/**
	 * Fractions of panel sizes. LoadImages places the distance-unit baseline at 0.92 of the short
	 * turn background's height using the same factor as a literal.
	 */
	public static final float NEXT_DIST_NUIT_M_AND_KM_OFFSET_Y_PERCENT = 0.92F;
	public static final float CAMERA_DISTANT_OFFSET_X_PRECENT = 0.95F;
	public static final float CAMERA_DISTANT_LIMIT_OFFSET_Y_PRECENT = 0.85F;
	public static final float CAMERA_SPEED_LIMIT_OFFSET_Y_PRECENT = 0.39F;
	public static final float CAMERA_SPEED_LIMIT_OFFSET_X_PRECENT = 0.3F;
	public static final float CAMERA_SPEED_LIMIT_OFFSET_X_PRECENT_100 = 0.3F;
	public static final int RC_VR_OUTLINE_OFFSET_PERCENT = 20;
	/**
	 * Distances in metres (DrawInfo prints m_nVRDist / 1000.0 as km), matching the literals
	 * AddEvent and DrawInfo test. The junction photo is drawn full-size at 300 or less and as a
	 * small icon up to 500. It is dropped above 500, or at 50 or less once more than 450 has been
	 * covered since it started.
	 */
	public static final int VR_MINIMUN_DIST = 450;
	public static final int VR_PIC_START_DIST = 500;
	public static final int FULL_VR_PIC_DIST = 300;
	public static final int VR_DISAPPEAR_DIST = 50;
	/**
	 * Same 15000 ms window that AddEvent checks as a literal against a camera's FirstAppearTime
	 * before it stops raising the CCTV bit.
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
	 * One frame bitmap shared by all instances, sized to view width by map height. LoadImages
	 * recreates it when either size changes, and AddEvent draws into it only when it is non-null.
	 */
	public static Bitmap m_bmOffScreen;
	/**
	 * First-decoded sizes of the turn background pieces. -1 means not read yet. They are filled
	 * once by LoadImages and then kept across screen-mode changes, because the check only fires
	 * while a value is still -1. The anchor-rect getters and PtInControl size their hit areas from
	 * them.
	 */
	static int turn_bg_head1_off_width = -1;
	static int turn_bg_head1_off_height = -1;
	static int turn_bg_head2_off_height = -1;
	static int turn_bg_tile_off_height = -1;
	/**
	 * Values published through the static getters near the end of the class. ClearApkCallerData
	 * resets them.
	 */
	static String mStrNowRegionForCaller = "";
	static String mStrNowRoadForCaller = "";
	static int mCurrentRoadClassForCaller = 0;
	/**
	 * Engine snapshot read by UpdateDrawInfo, which returns at once while this is null. DrawInfo
	 * also reads it for the current road class when it decides whether to stack facility rows.
	 */
	public static StrDrawInfo strDrawInfo;
    
	/**
	 * Bit values of m_nEventFlag. The code below tests the same bits as hexadecimal literals:
	 * 0x800 is EVENT_VRPIC, 0x10000 is EVENT_CCTV, 0x20000 is EVENT_CMS and 0x40000 is
	 * EVENT_CMS_LITE. The mask 0xe000 is EVENT_SLIP | EVENT_REST | EVENT_TOLL.
	 */
	public static final int EVENT_DIR 			= 0x00000001;
	public static final int EVENT_NEXTROAD 		= 0x00000002;
	public static final int EVENT_NEXTDIST 		= 0x00000004;
	public static final int EVENT_NEXTTURN 		= 0x00000008;
	public static final int EVENT_NEXTTURN1 	= 0x00000010;
	public static final int EVENT_NAVIDIST 		= 0x00000020;
	public static final int EVENT_NAVITIME 		= 0x00000040;
	public static final int EVENT_NOWROADNAME 	= 0x00000080;
	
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
	
	public static final int EVENT_TMCMSG		= 0x00000400;
	
	
	/**
	 * View width and map height recorded by LoadImages. ScreenHeight is replaced by
	 * mapView.g_MapY. GetOptionBtnAnchorPoint reloads all images when that map height has changed
	 * since.
	 */
	int ScreenWidth, ScreenHeight;
	/**
	 * Screen metrics type from NaviKingUtils, with type 9 folded into 8 by the constructor, so the
	 * switches here never see 9. Code that must tell type 9 apart calls GetScreenMetricsType()
	 * again.
	 */
	private int m_nScreenSize = 0;
	/**
	 * Selects portrait resources when 1 and landscape ones otherwise. It starts at 0, so the first
	 * UpdateScreenMode with a real mode always triggers LoadImages.
	 */
	private int m_nScreenMode = 0;
	/**
	 * Car-position mode used by CheckCarPosition (cases 0, 1 and 2). It is also the index of the
	 * highlighted dot among the three view-mode dots.
	 */
	private int m_nDisplayMode;
	private int m_nDisplayCheck;
	/**
	 * Parallel with m_pstrNextRoad, m_pnNextTurn and m_pNextRoadColor. Index 0 is the next
	 * manoeuvre and indexes 1 to 3 are the following ones, regrouped by UpdateDrawInfo. Distances
	 * are in metres, judging by the m/km formatting in DrawInfo.
	 */
	private int[] m_pnNextDist;
	int[] m_pnNextTurn;
	private int m_nDestDist;
	private int m_nDestTime;
	
	/**
	 * Event bits of the frame being built. ClearEvent zeroes it at the start of UpdateDrawInfo,
	 * and AddEvent copies it into m_nLastEventFlag when it finishes.
	 */
	private int m_nEventFlag = 0;
	private int m_nSlipDist;
	private int m_nTollDist;
	private int m_nVRDist;

	private int m_nCameraDist;
	private int m_nCameraSpeedLimit;
	private int m_nVRPic;
	
	private final MyMapView mapView;
	
	/**
	 * Flags of the last finished frame. Touch handling, GetZoomButtonAnchorPoint, DrawCCTVButtons
	 * and the detour/ignore actions read these, so they act on what is on screen rather than on a
	 * frame still being built.
	 */
	private int m_nLastEventFlag = 0;
	
	public NowRoadInfo m_NowRoad;
	
	/**
	 * How many following manoeuvres DrawInfo lists as facility rows. It is forced to 1 unless the
	 * info-check setting is 1.
	 */
	private int m_nNextDistCount;
	private int m_nNextRoadCount;
	private Bitmap m_bmVoiceOn,m_bmVoiceOff;
	
	private TMC2Info m_CMSInfo;
	/**
	 * -1 until acquireViewModeRes computes it as half the height difference between the bottom
	 * panel tile and the option button.
	 */
	private int m_nViewModeGap = -1;
	private int m_nInfoCheck;
	/**
	 * m_nVRDist at the moment the current junction photo first appeared. AddEvent compares it with
	 * the live distance to decide when to drop the photo.
	 */
	private int m_nVRStartDist;
	/**
	 * Road names parsed by UpdateDrawInfo from the current road's full name, drawn side by side by
	 * drawInfo_RoadLane.
	 */
	private ArrayList<String> m_lstRoadLane;
	
	/**
	 * One character per lane. A digit picks the off icon with that index and a letter from 'a'
	 * picks the on icon; DrawInfo skips any other character.
	 */
	private String m_strTurnLane;
	int m_nCurRoadClass;
	private boolean m_bVRStart;
	private int m_nLineCheck;
	
	
	private	String 	m_strSlip;
	private	String 	m_strToll;
	private	String 	m_strRest;
	private String 	WarnSound;
	private Bitmap 	m_bmVRNameBg;
	/**
	 * Horizontal map shift computed by DrawInfo for the current overlay. It is sent to NaviEngine
	 * only when it differs from m_MapOffset.x.
	 */
	private int 	m_nOffsetValue;
	/**
	 * Eleven entries: digits 0 to 9, with index 10 as the blank cell that replaces leading zeros.
	 */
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
	/**
	 * Ten lane icons each, indexed by the digit or letter offset stored in m_strTurnLane.
	 */
	private Bitmap[] m_bmLaneIndOn;
	private Bitmap[] m_bmLaneIndOff;
	private Bitmap  m_RoadLane;
	private int		m_nCMSSwitchType;
	private boolean m_IsTimeLimitedDemo = false;
	private Bitmap m_bmDVR_Off;
	private Bitmap m_bmDVR_On;
	/**
	 * Resource IDs for the view-mode button and its dots. LoadImages may step each one up by one
	 * to pick the adjacent resource for some screen sizes and modes.
	 */
	int idMVoff, idMVon, idMVLoff, idMVLon;
	/**
	 * Device-variant flags fixed in the constructor. They alter the view-mode button, the
	 * speed-limit sign and the demo watermark.
	 */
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
	private Bitmap m_bmpIgnoreOff,m_bmpIgnoreOn;
	private Bitmap m_bmpDetourOff,m_bmpDetourOn;
	/**
	 * Horizontal gap in pixels between the traffic-panel buttons and its content, set per screen
	 * size in LoadImages.
	 */
	private int m_CMSBtnGapOffset_X = 0;
	private int m_CMSMessageWidth;
	private int m_CMSTitleWidth;
	private int m_CMSMessageRowNumber;
	/**
	 * Traffic-panel setting: 1 raises the large panel bit (0x20000), 2 the small one (0x40000).
	 * Any other value raises neither.
	 */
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
	/**
	 * Height of the first bottom-panel piece. The facility rows, the small junction icon and the
	 * CCTV and photo rectangles all sit on the line this far above the buffer bottom.
	 */
	private int    m_nFacilitiesY;
	private Bitmap m_RestIcon;
	private Bitmap m_SlipIcon;
	private Bitmap m_TollIcon;
	private int m_nSpeedCamBgWidth = -1;
	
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
	/**
	 * Four arrow vertices placed around the GPS icon centre. DrawInfo rotates them by nDegree
	 * every frame.
	 */
	private final Point[] m_ptDirection;
	private final Point m_ptViewModeGap;
	/**
	 * Last offsets sent through NaviEngine.SetMapOffset. LoadImages sets both to -1 so the next
	 * frame re-sends them, unless a new value also happens to be -1.
	 */
	private final Point m_MapOffset;

	private Bitmap[] m_bmNextRoadTurn;
	private String[] m_pstrNextRoad;
	/**
	 * Resource ID each turn-icon slot was decoded from, so a slot is decoded again only when its
	 * icon changes.
	 */
	private int[] m_NextRoadTurnbmID;
	private int[] m_pNextRoadColor;
	/**
	 * Consulted by getBmpInfo before it decodes a resource to read its size.
	 */
	private HashMap<Integer, Point> m_nBmpInfoMap;

	private int m_nVRPicOffset_X = 0;
	private int m_nVRPicOffset_Y = 0;
	/**
	 * Extra lift of the car above the info panel in CheckCarPosition, set per screen size.
	 */
	private int m_nCarYOffset;
	
	/**
	 * Offsets of the voice or DVR icon inside the view-mode button.
	 */
	private int m_bmVoiceTop;
	private int m_bmVoiceLeft;
	private final Context context;
	boolean bShowFirstGuideRoad;
	private final BitmapFactory.Options bmOpt;
	/**
	 * Text paint shared by the drawing methods. Each step sets the size, alignment, colour and
	 * filter it needs, because the previous step leaves its own settings behind.
	 */
	private final TextPaint tpa;
	/**
	 * Reused each frame by DrawInfo to rotate the direction arrow.
	 */
	private final Matrix2x3 mt = new Matrix2x3();
	
	/**
	 * Indexes into m_strNaviArriveInfos and the values of m_nDestInfoType, which
	 * ChangeDestInfoType cycles 0, 1, 2, 3, 0.
	 */
	final int INFO_NAVI_ARRIVE_TIME = 0;	//預計到達時間
	final int INFO_NAVI_REMAIN_TIME = 1;	//剩餘時間
	final int INFO_NAVI_REMAIN_DISTANCE = 2;	//剩餘距離
	final int INFO_NAVI_NOW_TIME = 3;	//現在時間
	private int m_nDestInfoType;
	private final Time m_tmDestTime;
	/**
	 * Labels of the arrival box, created the first time DrawInfo shows it.
	 */
	private String[] m_strNaviArriveInfos = null;
	
	static final String SAMPLE_MEASURE_TEXT = "金山";
	static final String SAMPLE_MEASURE_DIST_UNIT_M = "m";
	static final String SAMPLE_MEASURE_DIST_UNIT_KM = "km";
	
	boolean bAppendTMC = false;
	
	static HashMap<Integer, Point> m_mBitmapSize = new HashMap<Integer, Point>();
	public Bitmap m_bmOptionOn;
	public Bitmap m_bmOptionOff;
	public Bitmap m_bmViewModeOn;
	public Bitmap m_bmViewModeOff;
	private Bitmap m_bmViewModeLiteOn;
	private Bitmap m_bmViewModeLiteOff;
    
    /**
     * Pressed-state backgrounds held weakly. Their loaders rebuild them whenever the collector has
     * cleared them.
     */
    WeakReference<Bitmap> m_weakBmNextRoadInfoOn;
    WeakReference<Bitmap> m_weakBmCMSBGLittleOn;
    
    /**
     * When true, CheckCarPosition re-sends the car offset even if it has not changed.
     */
    public boolean m_nUpdatePosition = true;
    int nSpeed;
    int nDegree;
    /**
     * Kilometre marker of the current road. -1 means none, and DrawInfo then draws no marker.
     */
    double m_Kilo = -1.0;
    
    /**
     * Camera currently tracked by AddEvent. The CCTV thread supplies it, and it is swapped by
     * reference when the road changes.
     */
    private CCTVTMCThread.CCTVInfo m_CCTV;
    private final Rect m_rcCCTV;
    private int m_CCTVTMCType;
    /**
     * Frame index into m_CCTV.MotionCCTV. -1 selects the still image.
     */
    private int CCTVBmpIdx;
    
    
    /**
     * Cached pressed turn-panel background and the bShort value it was built for.
     */
    WeakReference<Bitmap> m_weakTopPanelInfoBg = null;
    private boolean m_bTopPanelInfoBgShort = false;
    /**
     * City ID of the last region lookup, so CityTownManager is queried only when the city changes.
     */
    String lastKWCityId = "";
    
    
	String TAG_NEXT_ROAD = "NextRoad";
	/**
	 * Raw road index at which the CCTV thread was last asked to check, so CheckNow runs once per
	 * road change.
	 */
	private int nLastIdx = -1;
	/**
	 * Major events found ahead by updateTMCInfo. SetClickCMSLiteEvent shows them as a list when
	 * there are more than one.
	 */
	ArrayList<DT_CityEvent> mMajorList = new ArrayList<DT_CityEvent>();
	
	/**
	 * 是否有顯示下一段車道指示路標，預設是沒有
	 */
	private boolean bNextRoadUsing = false;
	
	//FOR FreeRam debug
	public static boolean m_isShowingFreeMemory = false;
	
	/**
	 * Fair semaphore with one permit. AddEvent, DrawViewModeBtn and the reload in UpdateScreenMode
	 * each hold it while they touch the shared bitmaps.
	 */
	public static Semaphore smpNaviPic = new Semaphore(1, true);
	

	
	/**
	 * Static result of DrawInfo's choice between the tall and short turn backgrounds. PtInControl
	 * reads it to size the turn-panel hot area.
	 */
	static boolean bEnableLargeNextRoadBg = false;
	
	/**
	 * Control IDs. PtInControl returns the same numbers as literals (for example 27, 28, 31, 32),
	 * and the drawing code compares them with mapView.nMapAction to show pressed states.
	 */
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
	 * Bits of m_MajorCheckerFlag: bit 0 arms the major-event scan and bit 8 records that it
	 * already ran this trip.
	 */
	public static int CHECKER_CLEAR = 0;
	public static int CHECKER_START_CHECK = 1;
	public static int CHECKER_HAS_CHECKED  = 1 << 8;
	public static int CHECKER_ = 1 << 12;
	static int m_MajorCheckerFlag = NaviPaint.CHECKER_CLEAR;
	private static int m_nCurrentSpeed;
	
	
	/**
	 * Affine transform in row-vector form: x' = m11*x + m21*y + m31 and y' = m12*x + m22*y + m32,
	 * as DrawInfo applies it to the arrow points.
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
	 * Road segment the car is on, with its entry and leave times. UpdateDrawInfo hands it to the
	 * TMC upload thread when the road ID changes.
	 */
	public class NowRoadInfo{
		public int RoadID;
		public long EnterGPSTime;
		public long EnterTick;
		public long LeaveTick;
	}
	
	static final int BMP_CACHE_NEXT_ROAD_LEFT_1 = 0;
	static final int BMP_CACHE_NEXT_ROAD_LEFT_2 = 0;



	/**
	 * Reads colours and settings, allocates the fixed four-slot arrays and layout objects, and
	 * picks font sizes and button offsets from the screen metrics type. It decodes no bitmaps, so
	 * LoadImages must run before anything is drawn.
	 */
	public NaviPaint(Context _context) {
		super();
		context = _context; 
		// The navigation manager and map view are captured once. Later replacements of those
		// globals are not seen by this instance.
		naviMgr = NaviKing.naviManager;
		
		m_nDegreeColor = context.getResources().getColor(
				R.color.navi_direction_color);
		m_nTextColor = context.getResources()
				.getColor(R.color.navi_text_color);
		m_nKiloColor = Color.rgb(0, 0xff, 0x12);

		m_nEventFlag = 0;
		m_pstrNextRoad = new String[4];
		m_pnNextDist = new int[4];
		
		m_nDestDist = 0;
		m_nDestTime = 0;
		m_nDestInfoType = SettingsManager.getTravelDetial();
		m_nCameraDist = 0;
		m_nCameraSpeedLimit = 0;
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

		// The first variant flag needs both the build check and the device check to be true.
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
		
		// Fonts are chosen first. The switch below then sets the car lift and the voice-icon
		// offsets for the same screen type, with unknown types falling to the default values.
		setFontSize(m_nScreenSize);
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
        // Decode options come from newBitmapOption on SDK levels from DONUT up, and are default
        // options before that.
        if(NaviKing.SDKVersion >= Build.VERSION_CODES.DONUT)
        	bmOpt = newBitmapOption.getDecodeBitmapOption();
        else
        	bmOpt = new BitmapFactory.Options();
        m_tmDestTime = new Time();
        mapView = NaviKing.getNaviView();
	}

	/**
	 * Six font sizes in pixels per screen type. Type 2 also depends on the display width: a
	 * 480-pixel-wide display gets XXXL 38, XXL 30 and XL 22, while narrower ones get 30, 22 and
	 * 22.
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

	/**
	 * Stores the mode and forces the next CheckCarPosition to push the offset again, even if the
	 * numbers match.
	 */
	public void UpdateDisplayMode(int nMode) {
		m_nDisplayMode = nMode;
		m_nUpdatePosition = true;
	}

	/**
	 * Re-reads every display setting on each call but reloads images only when the screen mode
	 * changed. m_nUpdatePosition makes CheckCarPosition push the car offset again afterwards.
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
			// the permit is released in finally even if LoadImages throws.
			smpNaviPic.acquireUninterruptibly();
			try {
				LoadImages(nScreenMode);
			} finally {
				smpNaviPic.release();
			}
		}
		
		m_nUpdatePosition = true;
	}

	/**
	 * Sends the car's vertical map offset, measured from the buffer's vertical centre, only when
	 * it changed or a refresh was requested. Modes 0 and 1 lift the car above the info panel: with
	 * a 480-pixel buffer, a 60-pixel panel and lift 70, the value is 480 - 60 - 70 - 240 = 110.
	 * Mode 2 sends 0,0.
	 */
	public void CheckCarPosition( ) {
		switch (m_nDisplayMode) {
		case 0:
			{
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
					m_MapOffset.y = carPosY;
					m_nUpdatePosition = false;
				}
			}
			
			break;
		case 1:
			{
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

    /**
     * Rebuilds everything that depends on size for the given screen mode. It sets the engine map
     * value, recreates the frame bitmap if the view size changed, tiles the panel backgrounds with
     * getTileBmp, and fixes every anchor point that DrawInfo and PtInControl use. Resources that
     * do not depend on size are decoded once and kept through the null checks. Order matters:
     * m_bmSpeedCamera, m_bmInfoPanel and m_bmViewModeOff must exist before their sizes are read
     * further down.
     */
    public void LoadImages(int nScreenMode) {

        if(NaviPaintHelper.OPEN_LOG)
            Log.i("NaviPaint", "LoadImages()");

        m_nScreenMode = nScreenMode;

        Point mBottomPanelSize = getBmpInfo(context, R.drawable.now_roadname_bg_l01_off);

        // The value sent to NaviEngine.setmapdeg depends on mode and screen type. Type 2 is not
        // listed, so it falls to the default: 14 in mode 1 and 15 otherwise.
        if (m_nScreenMode == 1) {
            switch (m_nScreenSize) {
                case 0:
                    NaviEngine.setmapdeg(16);
                    break;
                case 1:
                    NaviEngine.setmapdeg(20);
                    break;
                case 3:
                case 4:
                case 5:
                    NaviEngine.setmapdeg(20);
                    break;
                case 6:
                case 7:
                    NaviEngine.setmapdeg(22);
                    break;
                case 8:
                    NaviEngine.setmapdeg(18);
                    break;
                default:
                    NaviEngine.setmapdeg(14);
            }
        } else {
            switch (m_nScreenSize) {
                case 0:
                    NaviEngine.setmapdeg(20);
                    break;
                case 1:
                    NaviEngine.setmapdeg(20);
                    break;
                case 3:
                case 4:
                case 5:
                    NaviEngine.setmapdeg(21);
                    break;
                case 6:
                case 7:
                    NaviEngine.setmapdeg(22);
                    break;
                case 8:
                    NaviEngine.setmapdeg(19);
                    break;
                default:
                    NaviEngine.setmapdeg(15);
            }
        }

        final Point viewSize = NaviKingUtils.Screen.GetViewSize();
        ScreenWidth = viewSize.x;
        ScreenHeight = viewSize.y;
        // The height is taken from the map view, not the full view, so the frame bitmap covers
        // only the map area.
        ScreenHeight = mapView.g_MapY;

        if ((m_bmOffScreen != null) && ((m_bmOffScreen.getWidth() != (ScreenWidth)) || (m_bmOffScreen.getHeight() != ScreenHeight))) {
            m_bmOffScreen.recycle();
            m_bmOffScreen = null;
        }
        if (m_bmOffScreen == null) {
            // On OutOfMemoryError the first attempt asks for a collection and tries once more. If
            // that also fails, m_bmOffScreen stays null and AddEvent skips drawing.
            try {
                m_bmOffScreen = Bitmap.createBitmap(ScreenWidth, ScreenHeight, Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
            }
            // 記憶體回收後再試一次
            if (m_bmOffScreen == null)
                try {
                    m_bmOffScreen = Bitmap.createBitmap(ScreenWidth, ScreenHeight, Bitmap.Config.RGB_565);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
        }
        m_MapOffset.x = -1;
        m_MapOffset.y = -1;

        // The info panel spans the view width, so it is rebuilt on every load instead of being
        // kept.
        if ((m_bmInfoPanel != null)) {
            m_bmInfoPanel.recycle();
            m_bmInfoPanel = null;
        }
        getInfoPanelBmp();

        if (m_bmOptionOff == null)
            m_bmOptionOff = NaviKingUtils.readBitmap(context.getResources(), R.drawable.navi_menu_off, bmOpt);

        if (m_bmOptionOn == null)
            m_bmOptionOn = NaviKingUtils.readBitmap(context.getResources(), R.drawable.navi_menu_on, bmOpt);

        if (m_bmVoiceOff == null)
            m_bmVoiceOff = NaviKingUtils.readBitmap(context.getResources(), R.drawable.navi_vr_lite_off, bmOpt);

        if (m_bmVoiceOn == null)
            m_bmVoiceOn = NaviKingUtils.readBitmap(context.getResources(), R.drawable.navi_vr_lite_on, bmOpt);

        if (m_bmDVR_Off == null)
            m_bmDVR_Off = NaviKingUtils.readBitmap(context.getResources(), R.drawable.navi_dvr_lite_off, bmOpt);

        if (m_bmDVR_On == null)
            m_bmDVR_On = NaviKingUtils.readBitmap(context.getResources(), R.drawable.navi_dvr_lite_on, bmOpt);

        // Screen type 2 in mode 2, and types 3, 4, 5 and 7 in mode 1, use the resource whose ID is
        // one higher. For those types the old bitmaps are released first so acquireViewModeRes
        // decodes the chosen set. Other types keep whatever is already loaded.
        idMVoff = R.drawable.navi_mapview_off;
        idMVon = R.drawable.navi_mapview_on;
        idMVLoff = R.drawable.navi_mapview_lite_off;
        idMVLon = R.drawable.navi_mapview_lite_on;
        if(m_nScreenSize == 2) {
            releaseViewModeRes();
            if(m_nScreenMode == 2){
                idMVoff++;
                idMVon++;
                idMVLoff++;
                idMVLon++;
            }
        }
        else if(m_nScreenSize == 5 || m_nScreenSize == 4 ||m_nScreenSize == 3 || m_nScreenSize == 7) {
            releaseViewModeRes();
            if (m_nScreenMode == 1) {
                idMVoff++;
                idMVon++;
                idMVLoff++;
                idMVLon++;
            }
        }
        acquireViewModeRes();

        // 數字圖的資源 ID 為連續編號
        if (m_arybmDigit == null) {
            // Index 10 holds the blank cell. The alert array reuses the same bitmap object in its
            // slot 10 instead of decoding a second copy.
            m_arybmDigit = new Bitmap[11];
            for (int i = 0; i < 10; i++)
                m_arybmDigit[i] = NaviKingUtils.readBitmap(context.getResources(), R.drawable.speed_digit_0 + i, bmOpt);
            m_arybmDigit[10] = NaviKingUtils.readBitmap(context.getResources(), R.drawable.speed_digit_none, bmOpt);
        }
        if (m_arybmDigitAlert == null) {
            m_arybmDigitAlert = new Bitmap[11];
            for (int i = 0; i < 10; i++)
                m_arybmDigitAlert[i] = NaviKingUtils.readBitmap(context.getResources(), R.drawable.speed_digit_alert_0 + i, bmOpt);
            m_arybmDigitAlert[10] = m_arybmDigit[10];
        }

        if (m_bmGPSNotReady == null)
            m_bmGPSNotReady = NaviKingUtils.readBitmap(context.getResources(), R.drawable.gps_status_notready, bmOpt);

        // Vertical centre of the bottom panel. The switch below overwrites it for every listed
        // screen type.
        final int imgH = getBmpInfo(context, R.drawable.now_roadname_bg_l01_off).y;
        m_ptGPSNotReady.y = (ScreenHeight - imgH) + imgH / 2;

        // 右下角 GPS 訊號、方向、時速顯示座標
        switch (m_nScreenSize) {
            // Per-type anchors for the speed digits and the GPS icon. The four direction points
            // are offsets from the icon centre (tip above, left wing, inner notch, right wing)
            // forming the arrow that DrawInfo rotates.
            case 0:
                m_ptViewModeGap.x = 2;
                m_ptViewModeGap.y = 7;
                m_ptSpeed.x = 101;
                m_ptSpeed.y = ScreenHeight - 51;
                m_ptGPSNotReady.x = 193;
                m_ptGPSNotReady.y = ScreenHeight - 24;
                m_ptDirection[0].x = m_ptGPSNotReady.x;
                m_ptDirection[0].y = m_ptGPSNotReady.y - 13;
                m_ptDirection[1].x = m_ptGPSNotReady.x - 8;
                m_ptDirection[1].y = m_ptGPSNotReady.y + 12;
                m_ptDirection[2].x = m_ptGPSNotReady.x;
                m_ptDirection[2].y = m_ptGPSNotReady.y + 9;
                m_ptDirection[3].x = m_ptGPSNotReady.x + 8;
                m_ptDirection[3].y = m_ptGPSNotReady.y + 12;
                break;
            case 1:
                m_ptViewModeGap.x = 2;
                m_ptViewModeGap.y = 12;
                m_ptSpeed.x = 158;
                m_ptSpeed.y = ScreenHeight - 72;
                m_ptGPSNotReady.x = 290;
                m_ptGPSNotReady.y = ScreenHeight - 43;
                m_ptDirection[0].x = m_ptGPSNotReady.x;
                m_ptDirection[0].y = m_ptGPSNotReady.y - 24;
                m_ptDirection[1].x = m_ptGPSNotReady.x - 14;
                m_ptDirection[1].y = m_ptGPSNotReady.y + 14;
                m_ptDirection[2].x = m_ptGPSNotReady.x;
                m_ptDirection[2].y = m_ptGPSNotReady.y + 8;
                m_ptDirection[3].x = m_ptGPSNotReady.x + 14;
                m_ptDirection[3].y = m_ptGPSNotReady.y + 14;
                break;
            case 2:
                m_ptViewModeGap.x = 2;
                m_ptViewModeGap.y = 5;
                if (ScreenWidth >= 480) {
                    m_ptSpeed.x = 75;
                    m_ptSpeed.y = ScreenHeight - 35;
                    m_ptGPSNotReady.x = 145;
                    m_ptGPSNotReady.y = ScreenHeight - 19;
                } else {
                    m_ptSpeed.x = 80;
                    m_ptSpeed.y = ScreenHeight - 33;
                    m_ptGPSNotReady.x = 145;
                    m_ptGPSNotReady.y = ScreenHeight - 17;
                }
                m_ptDirection[0].x = m_ptGPSNotReady.x;
                m_ptDirection[0].y = m_ptGPSNotReady.y - 12;
                m_ptDirection[1].x = m_ptGPSNotReady.x - 7;
                m_ptDirection[1].y = m_ptGPSNotReady.y + 7;
                m_ptDirection[2].x = m_ptGPSNotReady.x;
                m_ptDirection[2].y = m_ptGPSNotReady.y + 4;
                m_ptDirection[3].x = m_ptGPSNotReady.x + 7;
                m_ptDirection[3].y = m_ptGPSNotReady.y + 7;
                break;
            case 3:
            case 4:
            case 5:
                m_ptViewModeGap.x = 4;
                m_ptViewModeGap.y = 14;
                m_ptSpeed.x = 199;
                m_ptSpeed.y = ScreenHeight - 100;
                m_ptGPSNotReady.x = (mBottomPanelSize.x - mBottomPanelSize.y / 2) + 5;
                m_ptGPSNotReady.y = ScreenHeight - 55;
                m_ptDirection[0].x = m_ptGPSNotReady.x;
                m_ptDirection[0].y = m_ptGPSNotReady.y - 31;
                m_ptDirection[1].x = m_ptGPSNotReady.x - 19;
                m_ptDirection[1].y = m_ptGPSNotReady.y + 19;
                m_ptDirection[2].x = m_ptGPSNotReady.x;
                m_ptDirection[2].y = m_ptGPSNotReady.y + 12;
                m_ptDirection[3].x = m_ptGPSNotReady.x + 19;
                m_ptDirection[3].y = m_ptGPSNotReady.y + 19;
                break;
            case 6:
            case 7:
                m_ptViewModeGap.x = 6;
                m_ptViewModeGap.y = 18;
                m_ptSpeed.x = 245;
                m_ptSpeed.y = ScreenHeight  - 116;
                m_ptGPSNotReady.x = 483;
                m_ptGPSNotReady.y = ScreenHeight - 61;
                m_ptDirection[0].x = m_ptGPSNotReady.x;
                m_ptDirection[0].y = m_ptGPSNotReady.y - 38;
                m_ptDirection[1].x = m_ptGPSNotReady.x - 24;
                m_ptDirection[1].y = m_ptGPSNotReady.y + 24;
                m_ptDirection[2].x = m_ptGPSNotReady.x;
                m_ptDirection[2].y = m_ptGPSNotReady.y + 16;
                m_ptDirection[3].x = m_ptGPSNotReady.x + 24;
                m_ptDirection[3].y = m_ptGPSNotReady.y + 24;
                break;
            case 8:
                m_ptViewModeGap.x = 8;
                m_ptViewModeGap.y = 22;
                m_ptSpeed.x = 370;
                m_ptSpeed.y = ScreenHeight - 140;
                m_ptGPSNotReady.x = 660;
                m_ptGPSNotReady.y = ScreenHeight - 80;
                m_ptDirection[0].x = m_ptGPSNotReady.x;
                m_ptDirection[0].y = m_ptGPSNotReady.y - 44;
                m_ptDirection[1].x = m_ptGPSNotReady.x - 28;
                m_ptDirection[1].y = m_ptGPSNotReady.y + 28;
                m_ptDirection[2].x = m_ptGPSNotReady.x;
                m_ptDirection[2].y = m_ptGPSNotReady.y + 20;
                m_ptDirection[3].x = m_ptGPSNotReady.x + 28;
                m_ptDirection[3].y = m_ptGPSNotReady.y + 28;
                break;
            default:
                break;
        }

        // 轉彎路口標題與圖示
        if ((m_bmNextRoadInfo != null)) {
            m_bmNextRoadInfo.recycle();
            m_bmNextRoadInfo = null;
        }
        if ((m_bmNextRoadTurnBg != null)) {
            m_bmNextRoadTurnBg.recycle();
            m_bmNextRoadTurnBg = null;
        }
        if ((m_bmNextRoadTurnShortBg != null)) {
            m_bmNextRoadTurnShortBg.recycle();
            m_bmNextRoadTurnShortBg = null;
        }

        if (m_bmNextRoadTurn[0] == null) {
            m_bmNextRoadTurn[0] = NaviKingUtils.readBitmap(context.getResources(), R.drawable.panel_guide_turn_00, bmOpt);
        }

        if (m_bmSpeedCamera == null)
            m_bmSpeedCamera = NaviKingUtils.readBitmap(context.getResources(), R.drawable.sign_speedcam_bg, bmOpt);
        if (m_bmSpeedLimit == null)
            m_bmSpeedLimit = NaviKingUtils.readBitmap(context.getResources(), R.drawable.sign_speed_limit_bg, bmOpt);

        if (m_bmCMSBGLite == null)
            m_bmCMSBGLite = NaviKingUtils.readBitmap(context.getResources(), R.drawable.sign_tmc_bg, bmOpt);

        if (m_CMSInfo.m_bmIcon == null)
            m_CMSInfo.m_bmIcon = NaviKingUtils.readBitmap(context.getResources(), R.drawable.icon_small_tmc_event_g_off, bmOpt);

        // 設定轉彎圖與 [目的地時間, 前方轉彎距離, 前方路名] Offset
        Bitmap bmHead1;
        Bitmap bmHead2;
        Bitmap bmTile;
        Bitmap bmRouteEndIcon;
        // Both branches build the tall (head2) and short (head1) turn backgrounds and the arrival
        // box, then record the first piece sizes. Portrait spans the full width and places the
        // arrival box right-aligned under the top tile. Landscape leaves the speed-camera column
        // free on the right and puts the arrival box at the top of that column.
        if (m_nScreenMode == 1) {// 直立
            bmHead1 = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head1_p_off, bmOpt);
            bmHead2 = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head2_p_off, bmOpt);
            bmTile = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_tile_off, bmOpt);
            bmRouteEndIcon = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_tail_off, bmOpt);
            final Bitmap _bmp = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head_off, bmOpt);

            int _width = ScreenWidth;
            int _height = bmHead2.getHeight();
            int _heightShort = bmHead1.getHeight();
            m_bmNextRoadTurnBg = getTileBmp(bmHead2, bmTile, bmRouteEndIcon, _width, _height);
            m_bmNextRoadTurnShortBg = getTileBmp(bmHead1, bmTile, bmRouteEndIcon, _width, _heightShort);

            _width = m_bmSpeedCamera.getWidth();
            _height = _bmp.getHeight();
            m_bmNextRoadInfo = getTileBmp(_bmp, bmTile, bmRouteEndIcon, _width, _height);

            m_ptNextRoadInfo.y = bmTile.getHeight();
            m_ptNextRoadInfo.x = (ScreenWidth - m_bmNextRoadInfo.getWidth());


            // Only the first load fills these static sizes, whichever branch it takes. PtInControl
            // and the anchor-rect getters rely on them.
            if (turn_bg_head1_off_width == -1)
                turn_bg_head1_off_width = bmHead1.getWidth();
            if (turn_bg_head1_off_height == -1)
                turn_bg_head1_off_height = bmHead1.getHeight();
            if (turn_bg_head2_off_height == -1)
                turn_bg_head2_off_height = bmHead2.getHeight();
            if (turn_bg_tile_off_height == -1)
                turn_bg_tile_off_height = bmTile.getHeight();

            // The pieces were copied into the new tiled bitmaps, so they are no longer needed.
            recycleBitmap(bmHead1, bmHead2, bmTile, bmRouteEndIcon, _bmp);
        } else { // 橫放
            bmHead1 = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head1_l_off, bmOpt);
            bmHead2 = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head2_l_off, bmOpt);
            bmTile = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_tile_off, bmOpt);
            bmRouteEndIcon = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_tail_off, bmOpt);
            final Bitmap _bmp = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head_off, bmOpt);

            int _width = ScreenWidth - m_bmSpeedCamera.getWidth();
            int _height = bmHead2.getHeight();
            int _heightShort = bmHead1.getHeight();
            m_bmNextRoadTurnBg = getTileBmp(bmHead2, bmTile, bmRouteEndIcon, _width, _height);
            m_bmNextRoadTurnShortBg = getTileBmp(bmHead1, bmTile, bmRouteEndIcon, _width, _heightShort);

            _width = m_bmSpeedCamera.getWidth();
            _height = _bmp.getHeight();
            m_bmNextRoadInfo = getTileBmp(_bmp, bmTile, bmRouteEndIcon, _width, _height);

            m_ptNextRoadInfo.y = 0;
            m_ptNextRoadInfo.x = m_bmNextRoadTurnBg.getWidth();

            if (turn_bg_head1_off_width == -1)
                turn_bg_head1_off_width = bmHead1.getWidth();
            if (turn_bg_head1_off_height == -1)
                turn_bg_head1_off_height = bmHead1.getHeight();
            if (turn_bg_head2_off_height == -1)
                turn_bg_head2_off_height = bmHead2.getHeight();
            if (turn_bg_tile_off_height == -1)
                turn_bg_tile_off_height = bmTile.getHeight();

            recycleBitmap(bmHead1, bmHead2, bmTile, bmRouteEndIcon, _bmp);
        }

        // 轉彎圖位置
        m_ptNextRoadTurn.x = 0;
        m_ptNextRoadTurn.y = 0;


        tpa.setTextSize(m_nFontXXL);
        m_ptNextDist.x = (m_ptNextRoadInfo.x + (int) (tpa.measureText("00.0") + 0.5));
        m_ptNextDistUnit_m.x = (m_ptNextDist.x + 2);


        // Portrait: the next-road name runs from the right of the turn icon to the screen edge.
        // The current-road text ends where the region text begins; a sample region string measures
        // that width.
        if (m_nScreenMode == 1) { // 直立
            if (m_bmNextRoadTurn[0] != null) {
                m_rcNextRoad.left = m_bmNextRoadTurn[0].getWidth();
            }
            m_rcNextRoad.right = ScreenWidth;

            tpa.setTextSize(m_nFontM);
            final float fW = tpa.measureText("台北市,中正區");

            // 設定目前道路位置
            m_ptNowRegion.y = ScreenHeight - getBmpInfo(context, R.drawable.now_roadname_bg_l_tile_off).y;
            m_ptNowRegion.x = (ScreenWidth - m_nViewModeGap);

            // Several y values set here (m_ptNextDistUnit_m.y, m_ptDestTime.y) are replaced just
            // after the switch by values derived from the short turn background. The switch still
            // decides m_rcNextRoad.bottom and the current-road rectangle.
            switch (m_nScreenSize) {
                case 0:
                    // m_ptDestTime 為目的地時間位置
                    m_ptNextDistUnit_m.y = 83;
                    m_ptDestTime.y = 83;
                    m_ptDestTime.x = ScreenWidth - 3;
                    m_rcNextRoad.bottom = 30;
                    m_ptNowRegion.y -= 5;
                    m_rcNowRoad.left = 6;
                    m_rcNowRoad.right = m_ptNowRegion.x - (int) (fW + 0.5) - 3;
                    m_rcNowRoad.top = m_ptNowRegion.y;
                    break;
                case 1:
                    m_ptNextDistUnit_m.y = 124;
                    m_ptDestTime.y = 124;
                    m_ptDestTime.x = ScreenWidth - 4;
                    m_rcNextRoad.bottom = 46;
                    m_ptNowRegion.y -= 5;
                    m_rcNowRoad.left = 8;
                    m_rcNowRoad.right = m_ptNowRegion.x - (int) (fW + 0.5) - 4;
                    m_rcNowRoad.top = m_ptNowRegion.y;
                    break;
                case 2:
                    m_ptNextDistUnit_m.y = 47;
                    m_ptDestTime.y = 47;
                    m_ptDestTime.x = ScreenWidth - 2;
                    m_rcNextRoad.bottom = 22;
                    m_ptNowRegion.y -= 5;
                    m_rcNowRoad.left = 4;
                    m_rcNowRoad.right = m_ptNowRegion.x - (int) (fW + 0.5) - 2;
                    m_rcNowRoad.top = m_ptNowRegion.y;
                    break;
                case 3:
                case 4:
                case 5:
                    m_ptDestTime.y = m_ptNextRoadInfo.y + m_bmNextRoadInfo.getHeight() - 25;
                    m_ptNextDistUnit_m.y = 127;
                    m_ptDestTime.x = ScreenWidth - 10;
                    m_rcNextRoad.bottom = 58;
                    m_ptNowRegion.y -= 14;
                    m_rcNowRoad.left = m_nViewModeGap;
                    m_rcNowRoad.right = m_ptNowRegion.x - (int) (fW + 0.5) - 4;
                    m_rcNowRoad.top = m_ptNowRegion.y;
                    break;
                case 6:
                case 7:
                    m_ptNextDistUnit_m.y = 155;
                    m_ptDestTime.y = 155;
                    m_ptDestTime.x = ScreenWidth - 15;
                    m_rcNextRoad.bottom = 75;
                    m_ptNowRegion.y -= 15;
                    m_rcNowRoad.left = 12;
                    m_rcNowRoad.right = m_ptNowRegion.x - (int) (fW + 0.5) - 4;
                    m_rcNowRoad.top = m_ptNowRegion.y;
                    break;
                case 8:
                    m_ptNextDistUnit_m.y = 256;
                    m_ptDestTime.y = 256;
                    m_ptDestTime.x = ScreenWidth - 20;
                    m_rcNextRoad.bottom = 111;
                    m_ptNowRegion.y -= 12;
                    m_rcNowRoad.left = 16;
                    m_rcNowRoad.right = m_ptNowRegion.x - (int) (fW + 0.5) - 4;
                    m_rcNowRoad.top = m_ptNowRegion.y;
                    break;
                default:
                    break;
            }

            TextPaint tpa2 = new TextPaint();
            tpa2.setTextSize(m_nFontXXXL);
            int nextRoadHeight = getTextHeight(tpa2);
            // The distance baseline is the next-road baseline plus the XXXL glyph height. For
            // example, bottom 58 with a 70-pixel glyph gives 128.
            m_ptNextDist.y = (m_rcNextRoad.bottom + nextRoadHeight);
            m_ptNextDist_km.y = m_ptNextDist.y;
            tpa2.setTextSize(m_nFontL);
            int turnWith = getBmpInfo(context, R.drawable.highway_bg_off).x;
            int turnHeight = getBmpInfo(context, R.drawable.turn_bg_head1_l_off).y;
            // Units start 1.2 unit widths left of the highway panel width, and the number is
            // right-aligned 5 pixels inside it. With panel width 300 and a 20-pixel "m", the unit
            // starts at x 276.
            m_ptNextDistUnit_m.x = (turnWith - ((int) (tpa2.measureText("m") * 1.2f)));
            m_ptNextDistUnit_km.x = (turnWith - ((int) (tpa2.measureText("km") * 1.2f)));
            m_ptNextDistUnit_m.y = ((int) (m_bmNextRoadTurnShortBg.getHeight() * 0.92f));
            m_ptNextDistUnit_km.y = m_ptNextDistUnit_m.y;

            m_ptDestTime.y = ((int) (m_bmNextRoadTurnShortBg.getHeight() * 0.84f));

            m_ptNextDist.x = (turnWith - 5);
            m_ptNextDist_km.x = (turnWith - 5);


        } else {
            // Landscape: fW measures the arrive-time label so the next-road name stops before the
            // arrival box. pt is the view-mode button anchor, and the current-road text ends at
            // it.
            tpa.setTextSize(m_nFontM);
            final float fW = tpa.measureText(context.getString(R.string.navi_arrive_time));
            // 取得檢視模式按鈕的錨點
            final Point pt = GetViewModeBtnAnchorPoint(ScreenWidth, ScreenHeight);

            m_rcNextRoad.top = 0;
            tpa.setTextSize(m_nFontS);

            if (m_bmNextRoadTurn[0] != null) {
                m_rcNextRoad.left = getBmpInfo(context, R.drawable.turn_bg_head1_p_off).x;
            }
            int m_NextDistYOffset = 0;

            switch (m_nScreenSize) {
                case 0:
                    m_ptDestTime.x = ScreenWidth - 3;
                    m_ptDestTime.y = 37;
                    m_ptNextDistUnit_m.y = 33;
                    m_rcNextRoad.bottom = 33;
                    m_NextDistYOffset = 10;

                    m_ptNowRegion.y = ScreenHeight - 6;
                    m_ptNowRegion.x = pt.x - 3;

                    m_rcNowRoad.left = 220;
                    m_rcNowRoad.right = m_ptNowRegion.x;
                    m_rcNowRoad.top = ScreenHeight - 24;

                    m_rcNextRoad.right = m_ptDestTime.x - (int) (fW + 0.5) - 2;
                    break;
                case 1:
                    m_ptDestTime.x = ScreenWidth - 4;
                    m_ptDestTime.y = 54;
                    m_ptNextDistUnit_m.y = 44;
                    m_rcNextRoad.bottom = 44;
                    m_rcNextRoad.bottom = 51;
                    m_NextDistYOffset = 10;

                    m_ptNowRegion.y = ScreenHeight - 14;
                    m_ptNowRegion.x = pt.x - 4;

                    m_rcNowRoad.left = 336;
                    m_rcNowRoad.right = m_ptNowRegion.x;
                    m_rcNowRoad.top = ScreenHeight - 44;

                    m_rcNextRoad.right = m_ptDestTime.x - (int) (fW + 0.5) - 3;
                    break;
                case 2:
                    m_ptDestTime.x = ScreenWidth - 2;
                    if (ScreenWidth >= 480) {
                        m_ptDestTime.y = 29;
                        m_ptNextDistUnit_m.y = 29;
                        m_rcNextRoad.bottom = 29;
                        m_NextDistYOffset = 10;

                        m_ptNowRegion.y = ScreenHeight - 6;
                        m_ptNowRegion.x = pt.x - 2;

                        m_rcNowRoad.left = 168;
                        m_rcNowRoad.right = m_ptNowRegion.x;
                        m_rcNowRoad.top = ScreenHeight - 21;

                        m_rcNextRoad.right = m_ptDestTime.x - (int) (fW + 0.5) - 1;
                    } else {
                        m_ptDestTime.y = 26;
                        m_ptNextDistUnit_m.y = 22;
                        m_rcNextRoad.bottom = 22;
                        m_NextDistYOffset = 10;

                        m_ptNowRegion.y = ScreenHeight - 4;
                        m_ptNowRegion.x = pt.x - 2;

                        m_rcNowRoad.left = 168;
                        m_rcNowRoad.right = m_ptNowRegion.x;
                        m_rcNowRoad.top = ScreenHeight - 18;

                        m_rcNextRoad.right = m_ptDestTime.x - (int) (fW + 0.5) - 1;
                    }
                    break;
                case 3:
                case 4:
                case 5:
                    m_ptDestTime.x = ScreenWidth - 8;
                    m_ptDestTime.y = m_bmNextRoadInfo.getHeight() - 25;
                    m_rcNextRoad.bottom = 68;
                    m_NextDistYOffset = 10;
                    m_ptNextDistUnit_m.y = 63;
                    m_ptNowRegion.y = ScreenHeight - 24;
                    m_ptNowRegion.x = pt.x - 8;

                    m_rcNowRoad.left = mBottomPanelSize.x;
                    m_rcNowRoad.right = m_ptNowRegion.x;
                    m_rcNowRoad.top = ScreenHeight - 68;

                    m_rcNextRoad.right = m_ptDestTime.x - (int) (fW + 0.5) - 3;
                    break;
                case 6:
                case 7:
                    m_ptDestTime.x = ScreenWidth - 10;
                    m_ptDestTime.y = 84;
                    m_ptNextDistUnit_m.y = 73;
                    m_rcNextRoad.bottom = 73;
                    m_NextDistYOffset = 10;
                    m_ptNowRegion.y = ScreenHeight - 28;
                    m_ptNowRegion.x = pt.x - 6;

                    m_rcNowRoad.left = 555;
                    m_rcNowRoad.right = m_ptNowRegion.x;
                    m_rcNowRoad.top = ScreenHeight - 76;

                    m_rcNextRoad.right = m_ptDestTime.x - (int) (fW + 0.5) - 3;
                    break;
                case 8:
                    m_ptDestTime.x = ScreenWidth - 13;
                    m_ptDestTime.y = 120;
                    m_rcNextRoad.bottom = 110;
                    m_ptNextDistUnit_m.y = 110;
                    m_NextDistYOffset = 10;

                    m_ptNowRegion.y = ScreenHeight - 25;
                    m_ptNowRegion.x = pt.x - 10;

                    m_rcNowRoad.left = 760;
                    m_rcNowRoad.right = m_ptNowRegion.x;
                    m_rcNowRoad.top = ScreenHeight - 93;

                    m_rcNextRoad.right = m_ptDestTime.x - (int) (fW + 0.5) - 3;
                    break;
                default:
                    break;
            }

            TextPaint _tpa = new TextPaint();
            _tpa.setTextSize(m_nFontXXL);
            // In landscape the distance baseline sits a fixed 10 pixels below the next-road
            // baseline for every listed type.
            m_ptNextDist.y = (m_rcNextRoad.bottom + m_NextDistYOffset);
            m_ptNextDist_km.y = m_ptNextDist.y;

            _tpa.setTextSize(m_nFontL);
            final int _turnWith = getBmpInfo(context, R.drawable.highway_bg_off).x;
            final int _turnHeight = getBmpInfo(context, R.drawable.turn_bg_head1_l_off).y;
            // MM/KM
            m_ptNextDistUnit_m.x = (_turnWith - ((int) (_tpa.measureText("m") * 1.2f)));
            m_ptNextDistUnit_km.x = (_turnWith - ((int) (_tpa.measureText("km") * 1.2f)));
            m_ptNextDistUnit_m.y = ((int) (_turnHeight * 0.92f));
            m_ptNextDistUnit_km.y = m_ptNextDistUnit_m.y;
            m_ptNextDist.x = _turnWith;
            m_ptNextDist_km.x = m_ptNextDist.x;
        }

        // Defaults for screen types with no case below: lite offset 0, detail offset 100 and two
        // message rows.
        int mCMSLiteDistOffset = 0;
        int mCMSDistOffset = 100;
        m_CMSMessageRowNumber = 2;

        switch (m_nScreenSize) {
            case 0:
                mCMSLiteDistOffset = 8;
                mCMSDistOffset = 40;

                m_ptCameraDistance.x = ScreenWidth - 5;
                m_ptCameraDistance.y = 80;
                m_ptLimitSpeed.x = ScreenWidth - 63;
                m_ptLimitSpeed.y = 38;

                m_ptNextRoadTurn.x = 4;
                m_ptNextRoadTurn.y = 4;
                m_nVRPicOffset_X = 5;
                m_nVRPicOffset_Y = 2;
                m_CMSBtnGapOffset_X = 3;
                break;
            case 1:
                mCMSLiteDistOffset = 10;
                mCMSDistOffset = 47;

                m_ptCameraDistance.x = ScreenWidth - 12;
                m_ptCameraDistance.y = 120;
                m_ptLimitSpeed.x = ScreenWidth - 92;
                m_ptLimitSpeed.y = 56;

                m_ptNextRoadTurn.x = 0;
                m_ptNextRoadTurn.y = 8;
                m_nVRPicOffset_X = 9;
                m_nVRPicOffset_Y = 4;
                m_CMSBtnGapOffset_X = 5;
                break;
            case 2:
                if (m_nScreenMode == 1)
                    m_ptSpeedCamera.y = 50;
                else
                    m_ptSpeedCamera.y = 28;
                if (ScreenWidth >= 480) {
                    mCMSDistOffset = 40;

                    m_ptCameraDistance.x = ScreenWidth - 6;
                    m_ptCameraDistance.y = 66;
                    m_ptLimitSpeed.x = ScreenWidth - 47;
                    m_ptLimitSpeed.y = 32;

                    m_nVRPicOffset_X = 4;
                    m_nVRPicOffset_Y = 4;
                    m_CMSBtnGapOffset_X = 3;
                } else {

                    m_ptCameraDistance.x = ScreenWidth - 11;
                    m_ptCameraDistance.y = 46;
                    m_ptLimitSpeed.x = ScreenWidth - 23;
                    m_ptLimitSpeed.y = 22;
                }

                break;
            case 3:
            case 4:
            case 5:
                m_CMSMessageRowNumber = 4;

                mCMSLiteDistOffset = 20;
                mCMSDistOffset = 70;

                m_ptCameraDistance.x = ScreenWidth - 17;
                m_ptCameraDistance.y = 160;
                m_ptLimitSpeed.x = ScreenWidth - 123;
                m_ptLimitSpeed.y = 72;

                m_ptNextRoadTurn.x = 0;
                m_ptNextRoadTurn.y = 10;
                m_nVRPicOffset_X = 12;
                m_nVRPicOffset_Y = 4;
                m_CMSBtnGapOffset_X = 4;


                break;
            case 6:
            case 7:
                mCMSLiteDistOffset = 20;
                mCMSDistOffset = 100;

                m_ptCameraDistance.x = ScreenWidth - 20;
                m_ptCameraDistance.y = 190;
                m_ptLimitSpeed.x = ScreenWidth - 147;
                m_ptLimitSpeed.y = 88;

                m_ptNextRoadTurn.x = 0;
                m_ptNextRoadTurn.y = 12;
                m_nVRPicOffset_X = 15;
                m_nVRPicOffset_Y = 3;
                m_CMSBtnGapOffset_X = 6;
                break;
            case 8:
                m_CMSMessageRowNumber = 3;
                mCMSLiteDistOffset = 23;
                mCMSDistOffset = 100;

                m_ptCameraDistance.x = ScreenWidth - 22;
                m_ptCameraDistance.y = 250;
                m_ptLimitSpeed.x = ScreenWidth - 188;
                m_ptLimitSpeed.y = 120;

                m_ptNextRoadTurn.x = 0;
                m_ptNextRoadTurn.y = 15;
                m_nVRPicOffset_X = 18;
                m_nVRPicOffset_Y = 10;
                m_CMSBtnGapOffset_X = 12;
                break;
            default:
                break;
        }
        // The speed-camera column is right-aligned and starts under the top tile. The lite traffic
        // panel and the small sign share this anchor.
        m_ptSpeedCamera.x = ScreenWidth - m_bmSpeedCamera.getWidth();
        m_ptSpeedCamera.y = getBmpInfo(context, R.drawable.turn_bg_tile_off).y;


        if (m_RoadLane == null)
            m_RoadLane = NaviKingUtils.readBitmap(context.getResources(), R.drawable.exit_panel_bg, bmOpt);
        if (m_FacilitiesInfoLine == null)
            m_FacilitiesInfoLine = NaviKingUtils.readBitmap(context.getResources(), R.drawable.highway_bg_off, bmOpt);
        if (m_bmVRNameBg == null)
            m_bmVRNameBg = NaviKingUtils.readBitmap(context.getResources(), R.drawable.highway_jview_bg, bmOpt);

        // Baseline above which facility rows, the small junction icon and the CCTV and photo
        // rectangles sit, taken from the bottom panel's first piece for the current orientation.
        if (m_nScreenMode == 1)
            m_nFacilitiesY = getBmpInfo(context, R.drawable.now_roadname_bg_p01_off).y;
        else
            m_nFacilitiesY = getBmpInfo(context, R.drawable.now_roadname_bg_l01_off).y;

        // These icons are scaled to squares of half their source height by CreateScaleBitmap.
        if (m_SlipIcon == null)
            m_SlipIcon = CreateScaleBitmap(context, R.drawable.panel_guide_junction, bmOpt);
        if (m_RestIcon == null)
            m_RestIcon = CreateScaleBitmap(context, R.drawable.panel_guide_rest, bmOpt);
        if (m_TollIcon == null)
            m_TollIcon = CreateScaleBitmap(context, R.drawable.panel_guide_toll, bmOpt);

        if (m_bmLaneIndOff == null) {
            m_bmLaneIndOff = new Bitmap[10];
            m_bmLaneIndOff[0] = NaviKingUtils.readBitmap(context.getResources(), R.drawable.laneturn_0_off, bmOpt);
            m_bmLaneIndOff[1] = NaviKingUtils.readBitmap(context.getResources(), R.drawable.laneturn_1_off, bmOpt);
            m_bmLaneIndOff[2] = NaviKingUtils.readBitmap(context.getResources(), R.drawable.laneturn_2_off, bmOpt);
            m_bmLaneIndOff[3] = NaviKingUtils.readBitmap(context.getResources(), R.drawable.laneturn_3_off, bmOpt);
            m_bmLaneIndOff[4] = NaviKingUtils.readBitmap(context.getResources(), R.drawable.laneturn_4_off, bmOpt);
            m_bmLaneIndOff[5] = NaviKingUtils.readBitmap(context.getResources(), R.drawable.laneturn_5_off, bmOpt);
            m_bmLaneIndOff[6] = NaviKingUtils.readBitmap(context.getResources(), R.drawable.laneturn_6_off, bmOpt);
            m_bmLaneIndOff[7] = NaviKingUtils.readBitmap(context.getResources(), R.drawable.laneturn_7_off, bmOpt);
            m_bmLaneIndOff[8] = NaviKingUtils.readBitmap(context.getResources(), R.drawable.laneturn_8_off, bmOpt);
            m_bmLaneIndOff[9] = NaviKingUtils.readBitmap(context.getResources(), R.drawable.laneturn_9_off, bmOpt);
        }
        if (m_bmLaneIndOn == null) {
            m_bmLaneIndOn = new Bitmap[10];
            m_bmLaneIndOn[0] = NaviKingUtils.readBitmap(context.getResources(), R.drawable.laneturn_0_on, bmOpt);
            m_bmLaneIndOn[1] = NaviKingUtils.readBitmap(context.getResources(), R.drawable.laneturn_1_on, bmOpt);
            m_bmLaneIndOn[2] = NaviKingUtils.readBitmap(context.getResources(), R.drawable.laneturn_2_on, bmOpt);
            m_bmLaneIndOn[3] = NaviKingUtils.readBitmap(context.getResources(), R.drawable.laneturn_3_on, bmOpt);
            m_bmLaneIndOn[4] = NaviKingUtils.readBitmap(context.getResources(), R.drawable.laneturn_4_on, bmOpt);
            m_bmLaneIndOn[5] = NaviKingUtils.readBitmap(context.getResources(), R.drawable.laneturn_5_on, bmOpt);
            m_bmLaneIndOn[6] = NaviKingUtils.readBitmap(context.getResources(), R.drawable.laneturn_6_on, bmOpt);
            m_bmLaneIndOn[7] = NaviKingUtils.readBitmap(context.getResources(), R.drawable.laneturn_7_on, bmOpt);
            m_bmLaneIndOn[8] = NaviKingUtils.readBitmap(context.getResources(), R.drawable.laneturn_8_on, bmOpt);
            m_bmLaneIndOn[9] = NaviKingUtils.readBitmap(context.getResources(), R.drawable.laneturn_9_on, bmOpt);
        }
        if (m_bmLaneBgLeft == null)
            m_bmLaneBgLeft = NaviKingUtils.readBitmap(context.getResources(), R.drawable.laneturn_border_left, bmOpt);
        if (m_bmLaneBgCenter == null)
            m_bmLaneBgCenter = NaviKingUtils.readBitmap(context.getResources(), R.drawable.laneturn_border_center, bmOpt);
        if (m_bmLaneBgRight == null)
            m_bmLaneBgRight = NaviKingUtils.readBitmap(context.getResources(), R.drawable.laneturn_border_right, bmOpt);


        if (m_bmpDetourOff == null)
            m_bmpDetourOff = NaviKingUtils.readBitmap(context.getResources(), R.drawable.traffic_detour_yes_off, bmOpt);

        if (m_bmpDetourOn == null)
            m_bmpDetourOn = NaviKingUtils.readBitmap(context.getResources(), R.drawable.traffic_detour_yes_on, bmOpt);

        if (m_bmpIgnoreOff == null)
            m_bmpIgnoreOff = NaviKingUtils.readBitmap(context.getResources(), R.drawable.traffic_detour_no_off, bmOpt);

        if (m_bmpIgnoreOn == null)
            m_bmpIgnoreOn = NaviKingUtils.readBitmap(context.getResources(), R.drawable.traffic_detour_no_on, bmOpt);

        if (WarnSound == null)
            WarnSound = DataDirectoryHelper.GetNaviKingDataPath() + "/MEDIA/SOUND/SE.wav";

        // CMS 切換畫面初始設定
        bmHead1 = NaviKingUtils.readBitmap(context.getResources(), R.drawable.panel_tmc_events_bg_01, bmOpt);
        bmTile = NaviKingUtils.readBitmap(context.getResources(), R.drawable.panel_tmc_events_bg_02, bmOpt);
        bmRouteEndIcon = NaviKingUtils.readBitmap(context.getResources(), R.drawable.panel_tmc_events_bg_03, bmOpt);

        final int H = bmTile.getHeight();
        int W;

        if (m_nScreenMode == 1) {
            W = ScreenWidth;
        } else {
            tpa.setTextSize(m_nFontM);
            int FONT_W = getTextWidth(tpa, "一二三四五六");
            int ICON_W = getBmpInfo(context, R.drawable.icon_small_tmc_event_a_off).x;

            if (NaviKingUtils.Screen.GetScreenMetricsType() == 9)
                W = ScreenWidth / 2;
            else
                if (m_nScreenSize == 2 && ScreenWidth >= 480)
                    W = ICON_W + getBmpInfo(context, R.drawable.traffic_detour_no_off).x * 2 + FONT_W + 16;
                else
                    W = ICON_W + getBmpInfo(context, R.drawable.traffic_detour_no_off).x * 2 + FONT_W;

        }

        if (m_bmCMSLargeBg != null) {
            m_bmCMSLargeBg.recycle();
            m_bmCMSLargeBg = null;
        }
        m_bmCMSLargeBg = getTileBmp(bmHead1, bmTile, bmRouteEndIcon, W, H);

        recycleBitmap(bmHead1, bmTile, bmRouteEndIcon);

        if (m_bmLine == null)
            m_bmLine = NaviKingUtils.readBitmap(context.getResources(), R.drawable.line_div, bmOpt);

        // CMS 訊息位置設定
        final int bgWidth = m_bmCMSBGLite.getWidth();

        // 訊息詳細背景位置
        m_CMSInfo.m_ptDetailBG = new Point(0, ScreenHeight - (m_bmCMSLargeBg.getHeight() + m_bmInfoPanel.getHeight()));
        m_CMSInfo.m_ptIcon = new Point();
        m_CMSInfo.m_ptIcon.x = m_ptSpeedCamera.x + ((bgWidth - m_CMSInfo.m_bmIcon.getWidth()) / 2);
        // The icon is centred across the column, and its top inset is a seventh of the leftover
        // width. With a 120-pixel column and a 50-pixel icon, x is column + 35 and y is 10.
        m_CMSInfo.m_ptIcon.y = (bgWidth - m_CMSInfo.m_bmIcon.getWidth()) / 7;

        tpa.setTextSize(m_nFontL);
        m_CMSInfo.m_ptTitle = new Point();
        m_CMSInfo.m_ptTitle.x = (m_ptSpeedCamera.x + (bgWidth / 2));
        m_CMSInfo.m_ptTitle.y = m_CMSInfo.m_ptIcon.y + m_CMSInfo.m_bmIcon.getHeight() + getTextHeight(tpa);

        tpa.setTextSize(m_nFontL);
        m_CMSInfo.m_ptDistLite = new Point();
        m_CMSInfo.m_ptDistLite.x = (m_ptSpeedCamera.x + (bgWidth / 2));
        m_CMSInfo.m_ptDistLite.y = (m_bmCMSBGLite.getHeight() - mCMSLiteDistOffset);

        m_CMSInfo.m_ptDetailIcon = new Point();
        m_CMSInfo.m_ptDetailIcon.x = (getBmpInfo(context, R.drawable.traffic_detour_no_off).x + m_CMSBtnGapOffset_X);
        m_CMSInfo.m_ptDetailIcon.y = m_CMSInfo.m_ptDetailBG.y + 15;
        m_CMSInfo.m_ptDist = new Point();
        // The distance text starts 1.2 icon widths to the right of the detail icon.
        m_CMSInfo.m_ptDist.x = (int) (m_CMSInfo.m_ptDetailIcon.x + (m_CMSInfo.m_bmIcon.getWidth() * 1.2));
        m_CMSInfo.m_ptDist.y = m_CMSInfo.m_ptDetailBG.y + mCMSDistOffset;

        tpa.setTextSize(m_nFontL);
        m_CMSInfo.m_ptDetailTitle = new Point();
        m_CMSInfo.m_ptDetailTitle.x = (m_CMSInfo.m_ptDist.x + m_CMSBtnGapOffset_X);
        m_CMSInfo.m_ptDetailTitle.y = (m_CMSInfo.m_ptDist.y + getTextHeight(tpa));

        final int contextW = m_bmCMSLargeBg.getWidth()
                - (getBmpInfo(context, R.drawable.traffic_detour_no_off).x * 2)
                - (m_CMSBtnGapOffset_X * 2);

        m_CMSInfo.m_rcDivLine = new Rect();
        m_CMSInfo.m_rcDivLine.left = m_CMSInfo.m_ptDetailIcon.x + m_CMSBtnGapOffset_X;
        // The divider sits five line heights below the icon, and the message ten line heights
        // below it, so both scale with the line artwork.
        m_CMSInfo.m_rcDivLine.top = m_CMSInfo.m_ptDetailIcon.y + m_CMSInfo.m_bmIcon.getHeight() + (m_bmLine.getHeight() * 5);
        m_CMSInfo.m_rcDivLine.right = m_CMSInfo.m_rcDivLine.left + contextW - (m_CMSBtnGapOffset_X * 2);
        m_CMSInfo.m_rcDivLine.bottom = m_CMSInfo.m_rcDivLine.top + m_bmLine.getHeight();

        tpa.setTextSize(m_nFontL);
        m_CMSInfo.m_ptDetailMessage = new Point();
        m_CMSInfo.m_ptDetailMessage.x = m_CMSInfo.m_ptDetailIcon.x + m_CMSBtnGapOffset_X;
        m_CMSInfo.m_ptDetailMessage.y = m_CMSInfo.m_ptDetailIcon.y + m_CMSInfo.m_bmIcon.getHeight() + (m_bmLine.getHeight() * 10);


        Bitmap bmpCMSicon = NaviKingUtils.readBitmap(context.getResources(), R.drawable.icon_small_tmc_event_b_off, bmOpt);

        m_CMSTitleWidth = (int) ((m_bmCMSLargeBg.getWidth()
                - bmpCMSicon.getWidth()
                - m_bmpIgnoreOff.getWidth()
                - m_bmpDetourOff.getWidth()
                - (m_CMSBtnGapOffset_X * 2)) * 0.9f);

        // Title width is 95% of the divider length minus one icon and two gaps. A 400-pixel
        // divider, 40-pixel icon and gap 4 give (400 - 40 - 8) * 0.95 = 334.
        m_CMSTitleWidth = (int) ((m_CMSInfo.m_rcDivLine.right - m_CMSInfo.m_rcDivLine.left
                - bmpCMSicon.getWidth()
                - (m_CMSBtnGapOffset_X * 2)) * 0.95f);
        recycleBitmap(bmpCMSicon);

        // Message width is the divider span times the row count. Ellipsizing to this width keeps
        // the text inside that many wrapped rows: with a 392-pixel span and two rows, 392 * 2 *
        // 0.95 = 744.
        m_CMSMessageWidth = (int) ((m_CMSInfo.m_rcDivLine.right - m_CMSInfo.m_rcDivLine.left
                - (m_CMSBtnGapOffset_X * 2)) * m_CMSMessageRowNumber * 0.95f);

    }
	/**
	 * Builds the pressed arrival-box background at the same size as m_bmNextRoadInfo the first
	 * time it is needed and after the collector clears it. The pieces are recycled once they are
	 * tiled.
	 */
	Bitmap loadNextRoadInfoBmp()
	{
		Log.i("NaviPaint", "GetTouchBitmap");
		if(m_weakBmNextRoadInfoOn==null || (m_weakBmNextRoadInfoOn!=null && m_weakBmNextRoadInfoOn.get()==null))
		{
			Bitmap bmTopPanelInfo_Tile = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_tile_on, bmOpt);
			Bitmap bmTopPanelInfo_Right = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_tail_on, bmOpt);
			Bitmap bmTopPanelInfo_DetailLeft = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head_on, bmOpt);
			Bitmap result =getTileBmp(bmTopPanelInfo_DetailLeft, bmTopPanelInfo_Tile, bmTopPanelInfo_Right,  m_bmNextRoadInfo.getWidth(),  m_bmNextRoadInfo.getHeight());
			recycleBitmap(bmTopPanelInfo_Tile, bmTopPanelInfo_Right, bmTopPanelInfo_DetailLeft);
			m_weakBmNextRoadInfoOn = new WeakReference<Bitmap>(result);
		}
		return m_weakBmNextRoadInfoOn.get();
	}
	/**
	 * The cached bitmap is reused while it is still held and was built for the same bShort;
	 * otherwise it is rebuilt.
	 */
	Bitmap loadTopPanelInfoBgOn(boolean bShort)
	{
		// The shape check matters because the tall and short backgrounds differ in height. Asking
		// for the other shape rebuilds the bitmap even while the weak reference still holds one.
		if(m_weakTopPanelInfoBg==null || (m_weakTopPanelInfoBg!=null && m_weakTopPanelInfoBg.get()==null) || m_bTopPanelInfoBgShort != bShort)
		{
			int _width, _height, _heightShort;
			Bitmap result;
			// screen mode 1: portrait
			if(m_nScreenMode == 1)
			{
				Bitmap bmLeftShort = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head1_p_on, bmOpt);
				Bitmap bmLeft = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head2_p_on, bmOpt);
				Bitmap bmTile = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_tile_on, bmOpt);
				Bitmap bmRight = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_tail_on, bmOpt);
				Bitmap bmLeftDetail =NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head_on, bmOpt);
				_width =ScreenWidth;
				_height = bmLeft.getHeight();
				_heightShort = bmLeftShort.getHeight();
				if(bShort)
					result =getTileBmp(bmLeftShort, bmTile, bmRight, _width,_heightShort);
				else
					result =getTileBmp(bmLeft, bmTile, bmRight, _width,_height);
				recycleBitmap(bmLeftShort, bmLeft, bmTile, bmRight, bmLeftDetail);
				m_weakTopPanelInfoBg = new WeakReference<Bitmap>(result);
			}
			else
			{
				Bitmap bmLeftShort = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head1_l_on, bmOpt);
				Bitmap bmLeft = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head2_l_on, bmOpt);
				Bitmap bmTile = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_tile_on, bmOpt);
				Bitmap bmRight = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_tail_on, bmOpt);
				Bitmap bmLeftDetail =NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head_on, bmOpt);
				_width =ScreenWidth - m_bmSpeedCamera.getWidth();
				_height =bmLeft.getHeight();
				_heightShort = bmLeftShort.getHeight();
				if(bShort)
					result =getTileBmp(bmLeftShort, bmTile, bmRight, _width,_heightShort);
				else
					result =getTileBmp(bmLeft, bmTile, bmRight, _width,_height);
				recycleBitmap(bmLeftShort, bmLeft, bmTile, bmRight, bmLeftDetail);
				m_weakTopPanelInfoBg = new WeakReference<Bitmap>(result);
			}
			m_bTopPanelInfoBgShort = bShort;
		}
		return m_weakTopPanelInfoBg.get();
	}
	
	//20. 清除視角圖例(開/關)
	private void releaseViewModeRes()
	{
		// Each of the four bitmaps is recycled and set to null so acquireViewModeRes decodes them
		// again from the current IDs.
		if(m_bmViewModeOff!=null)
		{
			m_bmViewModeOff.recycle();
			m_bmViewModeOff = null;
		}
		if(m_bmViewModeOn!=null)
		{
			m_bmViewModeOn.recycle();
			m_bmViewModeOn = null;
		}
		if(m_bmViewModeLiteOff!=null)
		{
			m_bmViewModeLiteOff.recycle();
			m_bmViewModeLiteOff = null;
		}
		if(m_bmViewModeLiteOn!=null)
		{
			m_bmViewModeLiteOn.recycle();
			m_bmViewModeLiteOn = null;
		}
	}
	/**
	 * Decodes only the missing bitmaps. The gap is computed once, after the option button exists:
	 * a 60-pixel tile and a 44-pixel button give (60 - 44) / 2 = 8.
	 */
	private void acquireViewModeRes()
	{
		if(m_bmViewModeOff==null)
			m_bmViewModeOff = NaviKingUtils.readBitmap(context.getResources(), idMVoff, bmOpt);
		if(m_bmViewModeOn==null)
			m_bmViewModeOn = NaviKingUtils.readBitmap(context.getResources(), idMVon, bmOpt);
		if(m_bmViewModeLiteOff==null)
			m_bmViewModeLiteOff = NaviKingUtils.readBitmap(context.getResources(), idMVLoff, bmOpt);
		if(m_bmViewModeLiteOn==null)
			m_bmViewModeLiteOn = NaviKingUtils.readBitmap(context.getResources(), idMVLon, bmOpt);
		
		if(m_bmOptionOff!=null && m_nViewModeGap==-1)
		{
			Point pt = getBmpInfo(context, R.drawable.now_roadname_bg_l_tile_off);
			m_nViewModeGap = (pt.y - m_bmOptionOff.getHeight())/2;
		}
	}
	//21.CCTV設定
	public void SetCCTVDetour()
	{
		// 0x10000: CCTV event flag
		if((m_nLastEventFlag & 0x10000)!=0 && m_CCTV!=null)
		{
			// Adds one detour point at the camera's road, and a second at the next road when its
			// longitude is not 0.0. Navigation restarts only when the path manager returns a
			// positive count. It reads m_nLastEventFlag, so it acts on the camera last drawn.
			DetourPoint[] loc;
			if(m_CCTV.NextRoadLon != 0.0)
				loc = new DetourPoint[2];
			else
				loc = new DetourPoint[1];
			loc[0] = new DetourPoint(m_CCTV.RoadLon, m_CCTV.RoadLat, m_CCTV.RoadSID);
			if(m_CCTV.NextRoadLon != 0.0)
			{
				loc[1] = new DetourPoint(m_CCTV.NextRoadLon, m_CCTV.NextRoadLat, m_CCTV.NextRoadSID);
			}
			if(NaviKing.pathManager.AddDetourPoint(loc)>0)
			{
				naviMgr.GoNavi();
			}
		}
	}
	/**
	 * Setting FirstAppearTime to -1 ends the camera's display. AddEvent raises the CCTV bit only
	 * while the value is 0 (first sighting) or a positive start time less than 15 s old.
	 */
	public void SetCCTVIgnore()
	{
		if((m_nLastEventFlag & 0x10000)!=0 && m_CCTV!=null)
		{
			if(m_CCTV.FirstAppearTime>0)
				m_CCTV.FirstAppearTime = -1;
		}
	}
	
	
	/**
	 * Plays the warning file once per call on a separate thread, so the caller never waits for
	 * playback. Each call creates its own MediaPlayer and releases it when done.
	 */
	private void PlayWarnSound()
	{
		// Non-ValneVel devices always play the sound; ValneVel devices play it only while the service
		// reports the speaker is on.
		if(!DeviceHelper.IsValneVelRawGPSVersion(NaviKing.getInstance()) || NaviKingService.m_isSpeakerOn)
		{
			if(WarnSound!=null)
			{
				Log.v("NaviPaint", "Warn_Sound=" + WarnSound);
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						Log.v("NaviPaint", "Warn_Sound=" + WarnSound + ",run~");
						MediaPlayer mp = new MediaPlayer();
						// Some device variants route the sound to the alarm stream and scale it by
						// the volume setting. Other devices keep the player's default stream and
						// volume.
						if (DeviceHelper.IsValneVelRawGPSVersion(NaviKing.getInstance())) {
							mp.setAudioStreamType(AudioManager.STREAM_ALARM);
						} else if (DeviceHelper.IsNECVOXVersion(NaviKing.getInstance()) || DeviceHelper.IsFreewayVersion(NaviKing.getInstance())) {
							mp.setAudioStreamType(AudioManager.STREAM_ALARM);
							mp.setVolume(UIVolumeSetting.m_flVolume, UIVolumeSetting.m_flVolume);
						} else if (DeviceHelper.IsAutonetSTDVersion(NaviKing.getInstance())) {
							mp.setAudioStreamType(AudioManager.STREAM_ALARM);
							mp.setVolume(UIVolumeSetting.m_flVolume / 3, UIVolumeSetting.m_flVolume / 3);
						}

						// If setting the source or preparing fails, the player is released and the
						// thread ends without playing.
						try {
							mp.setDataSource(WarnSound);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
							mp.release();
							return;
						} catch (IOException e) {
							e.printStackTrace();
							mp.release();
							return;
						}
						try {
							mp.prepare();
						} catch (IllegalStateException e) {
							e.printStackTrace();
							mp.release();
							return;
						} catch (IOException e) {
							e.printStackTrace();
							mp.release();
							return;
						}

						// A one-element array lets the listeners set the flag from inner classes.
						// The loop re-checks it around wait, so a completion that arrives before
						// the wait begins is not missed.
						final boolean[] bDone = new boolean[1];
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								if (DeviceHelper.IsValneVelRawGPSVersion(NaviKing.getInstance())) {
									try {
										Thread.sleep(300);
									} catch (Exception e) {
										e.printStackTrace();
									}
									NaviKingService.setValneVelHomeSpeaker(false);
								}
								Log.d("NaviPaint", "onCompletion() synchronized (mp) begin");
								synchronized (mp) {
									bDone[0] = true;
									mp.notify();
								}
								Log.d("NaviPaint", "onCompletion() synchronized (mp) end");
							}
						});
						mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
							@Override
							public boolean onError(MediaPlayer mp, int what, int extra) {
								Log.d("NaviPaint", "onError() synchronized (mp) begin");
								synchronized (mp) {
									bDone[0] = true;
									mp.notify();
								}
								Log.d("NaviPaint", "onError() synchronized (mp) end");
								// Returning false makes MediaPlayer also call the completion
								// listener, so on ValneVel devices the speaker is switched off after
								// an error too.
								return false;
							}
						});
						// The ValneVel speaker is switched on just before start and switched off 300
						// ms after completion.
						if (DeviceHelper.IsValneVelRawGPSVersion(context)) {
							NaviKingService.setValneVelHomeSpeaker(true);
						}
						mp.start();

						// wait until the completion or error listener wakes this thread
						Log.d("NaviPaint", "PlayWarnSound() synchronized (mp) begin");
						synchronized (mp) {
							try {
								while (!bDone[0])
									mp.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						Log.d("NaviPaint", "PlayWarnSound() synchronized (mp) end");

						try {
							// A short pause before release, after the listeners signalled
							// completion.
							Thread.sleep(50);
						} catch (Exception e) {
						}
						mp.release();
					}
				}, "PlayWarnSound");
				thread.start();
			}// if
		}// if
	}
	
	/**
	 * Runs under smpNaviPic and turns the flags from UpdateDrawInfo into drawable state. It drops
	 * or loads the junction photo, advances the CCTV animation, computes the photo and camera
	 * rectangles, decides bShowFirstGuideRoad, then draws the frame. Errors are logged, and the
	 * flags are still copied to m_nLastEventFlag.
	 */
	public void AddEvent()
	{
	    if (NaviPaintHelper.OPEN_LOG)
	        Log.i("NaviPaint", "AddEvent()");

        smpNaviPic.acquireUninterruptibly();
        try
        {
            // Drop rule for the photo: above 500 m, or at 50 m or less after more than 450 m
            // covered since it started. Start 480 and now 30 gives 450, not more than 450, so it
            // stays. Start 500 and now 40 gives 460, so it is recycled.
            if ((m_nEventFlag & 0x800) != 0) {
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
                if (m_nVRDist <= 50 && m_nVRStartDist - m_nVRDist > 450) {//當進入顯示VR時一秀過後就關閉
                    m_nEventFlag &= ~0x800;
                }
            } else {// CCTV Partial Update
                // The CCTV part runs only while no junction photo is active and the CCTV thread
                // exists. The thread is asked to check again only when the raw road index changes.
                if (naviMgr.threadGetCCTV != null) {
                    int RoadIdx = NaviEngine.GetNowKwRoadIndex();
                    int RawRoadIdx = NaviEngine.GetNowAllRoadIndex();

                    if (nLastIdx != RawRoadIdx) {
                        naviMgr.threadGetCCTV.CheckNow();
                        nLastIdx = RawRoadIdx;
                    }

                    CCTVTMCThread.CCTVInfo info = naviMgr.threadGetCCTV.GetRoadsBmps(RoadIdx);
                    // Compared by reference: a different object, including null, means another
                    // camera. The old one's bitmaps are recycled and its FirstAppearTime set to -1
                    // before switching. The frame index restarts at 0 when motion frames exist and
                    // is -1 otherwise.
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
                        // Animation advances only when at least five motion frames exist. With
                        // eight frames the index cycles 0 to 7 and falls back to 0 on an empty
                        // slot.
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

                    // FirstAppearTime 0 marks a camera not yet shown: the warning sound plays once
                    // and the clock starts. A positive value keeps the CCTV bit for 15000 ms.
                    // After that, or after an ignore, the value is -1 and the bit is not raised
                    // again for this camera.
                    if (m_CCTV != null && (m_CCTV.StillImage != null || (m_CCTV.MotionCCTV != null && m_CCTV.MotionCCTV[0] != null))) {// 若有圖要求秀, 則依分段時間決定秀多長的時間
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

                    // Fits the frame into the area between the top panels and the facility
                    // baseline, keeping its aspect. A 352x288 frame into 480x300 gives ratios
                    // 0.733 and 0.96, so the height stays 300 and the width becomes 352 / 0.96 =
                    // 366.
                    if ((m_nEventFlag & 0x10000) != 0) {
                        Bitmap bmp;
                        if (CCTVBmpIdx >= 0)
                            bmp = m_CCTV.MotionCCTV[CCTVBmpIdx]; // 帶動畫的CCTV
                        else
                            bmp = m_CCTV.StillImage; // 不帶動畫的CCTV

                        int SrcW = bmp.getWidth();
                        int SrcH = bmp.getHeight();
                        int DestW = NaviEngine.mBufferWidth;
                        int DestH;
                        // On narrow type-2 screens the free area is measured from the tall turn
                        // background instead of from the speed-camera top.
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

                        m_rcCCTV.left = 0;
                        m_rcCCTV.right = m_rcCCTV.left + DestW;
                        m_rcCCTV.bottom = NaviEngine.mBufferHeight - m_nFacilitiesY;
                        m_rcCCTV.top = m_rcCCTV.bottom - DestH;

                        // Metrics type 9 shrinks the rectangle to three quarters, keeping its
                        // bottom-left corner.
                        if (NaviKingUtils.Screen.GetScreenMetricsType() == 9) {
                            m_rcCCTV.right = m_rcCCTV.left + DestW * 3 / 4;
                            m_rcCCTV.top = m_rcCCTV.bottom - DestH * 3 / 4;
                        }
                    }

                }
            }

            // The photo is read by ID from the JVP file through native calls only when it is not
            // decoded yet, and the engine handle is destroyed after each read. If nothing decodes,
            // the photo bit is cleared so no later step draws a null photo.
            if ((m_nEventFlag & 0x800) != 0) {
                int SrcW = 0;
                int SrcH = 0;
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
                    // At 300 m or less the photo is fitted into the map area the same way as the
                    // CCTV frame.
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
                        // Normally the rectangle spans the highway panel width and the name
                        // background height. The fitted DestW and DestH take effect only on
                        // metrics type 9.
                        int DestW, DestH;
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
            // && binds tighter than ||, so this reads (no CCTV, no large panel, no photo) or (no
            // photo and distance above 500). Portrait always shows the first guide road unless
            // slot 1 holds an empty string; a null slot leaves the value unchanged.
            bShowFirstGuideRoad = ((m_nEventFlag & 0x10000) == 0) && ((m_nEventFlag & 0x20000) == 0) && ((m_nEventFlag & 0x800) == 0) || ((m_nEventFlag & 0x800) == 0) && m_nVRDist > 500;
            //副線
            if (m_nScreenMode == 1)
                bShowFirstGuideRoad = true;						// 副線
            if ((m_pstrNextRoad[1] != null) && (m_pstrNextRoad[1].length() <= 0))
                bShowFirstGuideRoad = false;

            // Draws only when both the frame bitmap and the map view's shared buffer exist.
            // Exceptions from DrawInfo are logged and do not escape.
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

        m_nLastEventFlag = m_nEventFlag;
        smpNaviPic.release();
    }
	
	
	
	/**
	 * Re-sends the last horizontal offset computed by DrawInfo, passing -1 for y as DrawInfo does.
	 */
	public void SetMapOffset()
	{
		NaviEngine.SetMapOffset(m_nOffsetValue, -1);			// Top align to top
	}


	/**
	 * 取得縮放按鈕以螢幕右下角、Infobar之上為基準的座標；顯示CCTV或VR圖時為null
	 * @return
	 */
	public Point GetZoomButtonAnchorPoint() {
		// && binds tighter than ||, so null is returned for the large traffic panel, for CCTV, or
		// for a photo with distance above 50 and at most 300. It uses the flags of the last drawn
		// frame.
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

		// Reloads all images when the map height changed since the last load, so the anchors
		// follow a resized map view.
		if (ScreenHeight != mapView.g_MapY) {
			LoadImages(m_nScreenMode);
		}

		// A 480x248 map moves the option button one pixel left and one pixel down.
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
		
		// The button is right-aligned with the same gap as the option button. The 480x248 map
		// shifts it one pixel right and one down.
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
	
	/**
	 * Hit area of the arrival box, built from the anchor and bitmap set by LoadImages.
	 */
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
		// Uses the static sizes recorded by the first LoadImages.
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
		rect.right = rect.left + (ScreenWidth - m_ptNextRoadInfo.x);

		return rect;
	}

	
	/** cms light圖   */
	public Rect GetCMSLiteAnchorRect() {

		// Portrait pushes the sign below the arrival box, matching the Y that DrawInfo uses for
		// the same column.
		int Y;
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

    public void DrawCCTVButtons(Canvas canvas) {
        // Detour / ignore buttons are shown only while the CCTV prompt is active
        if ((m_nLastEventFlag & 0x20000) == 0 && (m_nLastEventFlag & 0x10000) != 0) {
            // The detour button sits at the left edge, vertically centred on the CCTV frame:
            // (height - button) >> 1, since shift binds after subtraction. The ignore button is
            // aligned to the frame's right edge. Pressed art shows while the pointer is down on 27
            // or 28.
            Point ptBtn = new Point(0, m_rcCCTV.top + (m_rcCCTV.height() - m_bmpDetourOn.getHeight() >> 1));
            if (mapView.bMouseDown && mapView.nMapAction == 27) {
                canvas.drawBitmap(m_bmpDetourOn, ptBtn.x, ptBtn.y, tpa);
            } else {
                canvas.drawBitmap(m_bmpDetourOff, ptBtn.x, ptBtn.y, tpa);
            }
            ptBtn.x = m_rcCCTV.right - m_bmpIgnoreOff.getWidth();
            if (mapView.bMouseDown && mapView.nMapAction == 28) {
                canvas.drawBitmap(m_bmpIgnoreOn, ptBtn.x, ptBtn.y, tpa);
            } else {
                canvas.drawBitmap(m_bmpIgnoreOff, ptBtn.x, ptBtn.y, tpa);
            }
        }
    }

    /**
     * Draws the bottom-right button in one of three forms. A DVR form is used for one device
     * variant. When the quick-button setting is 0 it shows the view-mode label with three dots,
     * one lit at m_nDisplayMode. Otherwise it shows the voice button. It uses its own Paint so tpa
     * keeps its state, and it holds smpNaviPic like LoadImages.
     */
    public void DrawViewModeBtn(Canvas canvas) {
        smpNaviPic.acquireUninterruptibly();
        Paint tpa = new Paint();
        tpa.setARGB(255, 255, 255, 255);
        tpa.setAntiAlias(true);
        tpa.setTextSize(m_nFontM);
        tpa.setTextAlign(Paint.Align.CENTER);
        Point pt = GetViewModeBtnAnchorPoint(mapView.g_MapX, mapView.g_MapY);
        if (mapView.bMouseDown && mapView.nMapAction == 24) {
            canvas.drawBitmap(m_bmViewModeOn, pt.x, pt.y, tpa);
        } else {
            canvas.drawBitmap(m_bmViewModeOff, pt.x, pt.y, tpa);
        }
        String strToShow = "";

        /**Trywin DVR***/
        if ((m_IsTrywinVersion)) {
            strToShow = context.getString(R.string.trywin_dvr);
            float[] widths = new float[strToShow.length()];
            // On these screen types in portrait the label is omitted and the icon is centred in
            // the button. Elsewhere the label is drawn and the icon placed at the voice offsets.
            if ((m_nScreenSize == 5 && m_nScreenMode == 1)
                    || (m_nScreenSize == 4 && m_nScreenMode == 1)
                    || (m_nScreenSize == 3 && m_nScreenMode == 1)
                    || (m_nScreenSize == 7 && m_nScreenMode == 1)) {
                pt.x += (m_bmViewModeOff.getWidth() - m_bmDVR_Off.getWidth()) / (double) 2;
                pt.y += m_ptViewModeGap.y;
            } else {
                canvas.drawText(strToShow, pt.x + m_bmViewModeOff.getWidth() * 2 / 3 + 6,
                        pt.y + m_bmViewModeOff.getHeight() - m_ptViewModeGap.y * 2 + 3, tpa);

                pt.x += m_bmVoiceLeft - 3;
                pt.y += m_bmVoiceTop;
            }
            if (mapView.bMouseDown && mapView.nMapAction == 24) {
                canvas.drawBitmap(m_bmDVR_On, pt.x, pt.y, tpa);
            } else {
                canvas.drawBitmap(m_bmDVR_Off, pt.x, pt.y, tpa);
            }
        }/**Trywin DVR***/
        else if (SettingsManager.getNaviQuickbutton() == 0) {
            strToShow = context.getString(R.string.navi_view_mode);
            // Narrow layouts keep only the first two characters of the label.
            if (((m_nScreenSize == 2 && m_nScreenMode == 2 && ScreenWidth < 480))) {
                strToShow = strToShow.substring(0, 2);
            }
            if ((m_nScreenSize == 4 && m_nScreenMode == 1) || (m_nScreenSize == 5 && m_nScreenMode == 1) || (m_nScreenSize == 3 && m_nScreenMode == 1)
                    || (m_nScreenSize == 7 && m_nScreenMode == 1)) {
                strToShow = strToShow.substring(0, 2);
            }
            canvas.drawText(strToShow, pt.x + (m_bmViewModeOff.getWidth() >> 1),
                    pt.y + m_bmViewModeOff.getHeight() - m_ptViewModeGap.y, tpa);

            // The dots are centred about the button middle. With a 120-pixel button, 10-pixel dots
            // and gap 2, they start at 60 - 15 - 2 = 43 and sit at 43, 55 and 67.
            pt.x += (m_bmViewModeOff.getWidth() >> 1) - m_bmViewModeLiteOff.getWidth() * 3 / 2 - m_ptViewModeGap.x;
            pt.y += m_ptViewModeGap.y;
            for (int i = 0; i < 3; i++) {
                if (i != m_nDisplayMode) {
                    canvas.drawBitmap(m_bmViewModeLiteOff, pt.x, pt.y, tpa);
                } else {
                    canvas.drawBitmap(m_bmViewModeLiteOn, pt.x, pt.y, tpa);
                }
                pt.x += m_bmViewModeLiteOff.getWidth() + m_ptViewModeGap.x;
            }

            // Watermark branch: some builds draw a translucent label across the middle of the map,
            // most only while DeviceHelper.m_iLimitedDate is positive.
            if (m_IsPigBearVersion) {

            } else if (m_IsNECVOXVersion && DeviceHelper.m_iLimitedDate > 0) {
                tpa.setARGB(80, 255, 80, 80);
                tpa.setAntiAlias(true);
                tpa.setTextSize(90);
                tpa.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("VENDOR ONE DEMO", ScreenWidth / 2, ScreenHeight * 1 / 2, tpa);
            } else if (m_IsHYUNDAIVersion) {
                tpa.setARGB(80, 255, 80, 80);
                tpa.setAntiAlias(true);
                tpa.setTextSize(100);
                tpa.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("VENDOR TWO DEMO", ScreenWidth / 2, ScreenHeight * 1 / 2, tpa);
            } else if (m_IsAutonetSTDVersion && DeviceHelper.m_iLimitedDate > 0) {
                tpa.setARGB(80, 255, 80, 80);
                tpa.setAntiAlias(true);
                tpa.setTextSize(90);
                tpa.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("VENDOR THREE DEMO", ScreenWidth / 2, ScreenHeight * 1 / 2, tpa);
            } else if (m_IsTimeLimitedDemo && DeviceHelper.m_iLimitedDate > 0) {
                tpa.setARGB(80, 255, 90, 60);
                tpa.setAntiAlias(true);
                tpa.setTextSize(180);
                tpa.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("DEMO", ScreenWidth / 2, ScreenHeight * 1 / 2, tpa);
            }
        } else {
            strToShow = context.getString(R.string.vr_voice);
            float[] widths = new float[strToShow.length()];
            if ((m_nScreenSize == 5 && m_nScreenMode == 1)
                    || (m_nScreenSize == 4 && m_nScreenMode == 1)
                    || (m_nScreenSize == 3 && m_nScreenMode == 1)
                    || (m_nScreenSize == 7 && m_nScreenMode == 1)) {
                pt.x += (m_bmViewModeOff.getWidth() - m_bmVoiceOn.getWidth()) / (double) 2;
                pt.y += m_ptViewModeGap.y;
            } else {
                canvas.drawText(strToShow, pt.x + m_bmViewModeOff.getWidth() * 2 / 3,
                        pt.y + m_bmViewModeOff.getHeight() - m_ptViewModeGap.y * 2, tpa);
                pt.x += m_bmVoiceLeft;
                pt.y += m_bmVoiceTop;
            }
            if (mapView.bMouseDown && mapView.nMapAction == 24) {
                canvas.drawBitmap(m_bmVoiceOn, pt.x, pt.y, tpa);
            } else {
                canvas.drawBitmap(m_bmVoiceOff, pt.x, pt.y, tpa);
            }
        }
        smpNaviPic.release();
        NaviEngine.log("NaviPaint", "DrawViewModeBtn,smpNaviPic.release");
    }

    boolean isNotNullEmpty(String str) {
        if (str != null && str.length() > 0)
            return true;
        else
            return false;
    }
	
	/**
	 * Converts the engine snapshot into this frame's flags and fields. ClearEvent runs first, so
	 * the flag set is rebuilt from scratch on every call. Only navigation mode 1 fills next-road,
	 * junction, arrival, lane and current-road data. Settings gate each event: speed pic 1 for the
	 * camera, line check 1 for lanes, real pic 1 for the junction photo, display check 1 for
	 * road-lane hints.
	 */
	public void UpdateDrawInfo()
	{
		if ( NaviPaintHelper.OPEN_LOG )
			Log.i("NaviPaint", "UpdateDrawInfo()");
		
		if ( strDrawInfo == null )
			return;

		/*
		 *  Get Settings
		 */
		m_nDisplayMode = SettingsManager.getDisplayMode();
		m_nDestInfoType = SettingsManager.getTravelDetial();
		m_nLineCheck = SettingsManager.getLineCheck();
		m_nSpeedPic 	=	SettingsManager.getSpeedPic();
		m_nDisplayCheck = SettingsManager.getDisplayCheck();
		m_nRealPic = SettingsManager.getRealPic();
		m_nInfoCheck = SettingsManager.getInfoCheck();
		m_nCMSDisplayType = SettingsManager.getNaviEventTMC();
		m_nCMSSwitchType = SettingsManager.getNaviTMC();
		m_CCTVTMCType = SettingsManager.getNaviCCTVTMC();
		
		ClearEvent();
		
		long nNAVIMODE = strDrawInfo.nNAVIMODE;
		
		StrDrawInfo.StrDrawNaviInfo naviInfo = strDrawInfo.DrawNaviInfo;
		StrDrawInfo.StrDrawMapInfo mapInfo = strDrawInfo.DrawMapInfo;
		
		m_Kilo = mapInfo.dKiloName;
		// Turns the engine heading into the arrow's screen rotation: 90 - angle + 360, then modulo
		// 360. An angle of 30 gives 420 % 360 = 60, and 0 gives 90.
		long dwDegree = mapInfo.nDirectionAngle;
		// 0 = East
		dwDegree = 90- dwDegree + 360;
		nDegree = (int)dwDegree;
		nDegree %= 360;
		nSpeed = mapInfo.nNowSpeed;
		
		m_nEventFlag |= 0x1;
		
		// Test switch: forces a junction photo at 450 m, or 200 m when the big-picture switch is
		// also on, with a fixed photo ID.
		if ( NaviPaintHelper.OPEN_VR_SMALL_PIC )
		{
			m_nVRDist = 450;
			m_nVRStartDist = m_nVRDist;
			if ( NaviPaintHelper.OPEN_VR_BIG_PIC )
			{
				m_nVRDist = 200;
				m_nVRStartDist = m_nVRDist;
			}
			m_nEventFlag |= 0x800;
			m_nVRPic = 3003401;
			m_VRPicID =3003401;
		}
		
		// The camera bit is raised only when the speed-pic setting is 1. Distance and limit are
		// kept for drawing.
		if ( mapInfo.bCCD)
		{
			if ( m_nSpeedPic == 1 )
			{   
				m_nCameraDist = (int)mapInfo.CCDDis;
				m_nCameraSpeedLimit = (int)mapInfo.CCDSpeed;
				m_nEventFlag |= 0x100;
			}
		}
		
		// The region name is looked up only when the city ID changes, and only while a road name
		// is present.
		if ( isNotNullEmpty(mapInfo.wsRoadName))
		{
			m_strNowRoad = mapInfo.wsRoadName;
			
			if ( (mapInfo.KWCityID != null) && !lastKWCityId.equals(mapInfo.KWCityID))
			{
				lastKWCityId = mapInfo.KWCityID;
				m_strNowRegion = CityTownManager.GetCityTownName(lastKWCityId);
				mStrNowRegionForCaller = m_strNowRegion; 
			}
		}
		
		{
			m_nSpeedLimit = mapInfo.nSpeedLimit;
			m_nCurrentSpeed = mapInfo.nNowSpeed;
			
			/*=========================== 是否顯示警告 ===========================*/
			if (m_nCurrentSpeed > m_nSpeedLimit)
			{
				m_nEventFlag |= 0x200;

			}
		}
		
		if ( nNAVIMODE == 1 )
		{
			/*=========================== Get Next Road Count ===========================*/
			if (m_nInfoCheck == 1)
				m_nNextDistCount = (int)naviInfo.lNextRoadCount;
			else
				m_nNextDistCount = 1;	
			
			/*=========================== Get Next 4 Road Info ===========================*/
			if (isNotNullEmpty(naviInfo.ShowNextRoadData.wsRoadName) && naviInfo.ShowNextRoadData.wsRoadName.length()> 1)
			{	
				// Reached only when the first next-road name is longer than one character.
				// Otherwise the slots keep the previous frame's values.
				m_nNextRoadCount = (int)naviInfo.lNextRoadCount;				
				m_pstrNextRoad[0] = naviInfo.ShowNextRoadData.wsRoadName;
				m_pstrNextRoad[1] = naviInfo.ShowNextRoadList1.wsRoadName;
				m_pstrNextRoad[2] = naviInfo.ShowNextRoadList2.wsRoadName;
				m_pstrNextRoad[3] = naviInfo.ShowNextRoadList3.wsRoadName;
				m_pnNextDist[0] = (int)naviInfo.ShowNextRoadData.nDistance;
				m_pnNextDist[1] = (int)naviInfo.ShowNextRoadList1.nDistance;
				m_pnNextDist[2] = (int)naviInfo.ShowNextRoadList2.nDistance;
				m_pnNextDist[3] = (int)naviInfo.ShowNextRoadList3.nDistance;
				// Slot 0's icon type is converted through GetWayType here. Slots 1 to 3 keep the
				// raw types and are converted when classified and drawn.
				m_pnNextTurn[0] = PathManager.GetWayType(naviInfo.ShowNextRoadData.nIconType);
				m_pnNextTurn[1] = naviInfo.ShowNextRoadList1.nIconType;
				m_pnNextTurn[2] = naviInfo.ShowNextRoadList2.nIconType;
				m_pnNextTurn[3] = naviInfo.ShowNextRoadList3.nIconType;
				
				for ( int nIndex = 0; nIndex <= 3; nIndex ++ )
				{
					m_pNextRoadColor[nIndex] = -1;
				}
				// Look up the speed color of each next road on the routing path
				if ( NaviKing.pathManager != null )
				{
					// For each slot, scans the routing path from the current road index for a
					// sub-road whose absolute UID matches the slot's road ID, and takes its speed
					// colour. The scan restarts for each slot and stops at the first match.
					// Without a match the colour stays -1.
					for ( int nIndex = 0; nIndex<= 3; nIndex++ )
					{
						int iIndex = NaviEngine.GetNowKwRoadIndex();
						if ( DebugHelper.DEBUG )
							Log.i("FindRoadSpeed","Found Index:"+ nIndex);
						ArrayList<Path> routPath = NaviKing.pathManager.getRoutingPath();
						if ( routPath != null )
						{
							boolean bFind = false;
							for ( int i = iIndex; i < routPath.size(); i++ )
							{
								Path path = routPath.get(i);
								if ( DebugHelper.DEBUG )
								{	
								}
								if ( path.roadsInfo != null && path.roadsInfo.aryID_SpeedLimit != null )
								{
									for ( PathID_Speed psd : path.roadsInfo.aryID_SpeedLimit )
									{
										if ( DebugHelper.DEBUG )
											Log.i("FindRoadSpeed","--current id:"+ psd.getUID());
										switch ( nIndex )
										{
										case 0:
											if ( Math.abs(psd.getUID()) == Math.abs(naviInfo.ShowNextRoadData.nKwRoadID))
												bFind = true;
									
											break;
										case 1:
											if ( Math.abs(psd.getUID()) == Math.abs(naviInfo.ShowNextRoadList1.nKwRoadID))
												bFind = true;
									
											break;
										case 2:
											if ( Math.abs(psd.getUID()) == Math.abs(naviInfo.ShowNextRoadList2.nKwRoadID))
												bFind = true;
									
											break;
										case 3:
											if ( Math.abs(psd.getUID()) == Math.abs(naviInfo.ShowNextRoadList3.nKwRoadID))
												bFind = true;
									
											break;
										}
										if ( bFind )
										{
											m_pNextRoadColor[nIndex] = RoutingPathDialog.fetchSpeedColor(psd.nTMCSpeed, psd.SpeedLimit, path.roadState);
											if ( DebugHelper.DEBUG )
												Log.i("FindRoadSpeed","Found Road Speed["+nIndex + "]:"+m_pNextRoadColor[nIndex] +"Speed:"+psd.nTMCSpeed + ",SpeedLimit"+ psd.SpeedLimit + ",State:"+ path.roadState + ",KWID:"+psd.UID);
											break;
										}
									}
									if ( bFind )
										break;
								}
							}
						}
					}
				}
				
				/*=========================== Adjust Next Road Info Data ===========================*/
				
				// 條件二：目前以GPS所示現在位置，與各點的距離，不可小於首點。
				// 條件三：只會選擇最近的下一點。
				if ( !bNextRoadUsing )
				{
					// Slots 1 to 3 are regrouped into turns and the 31-33 group, then refilled.
					if ( DebugHelper.checkOpen() )
						printCurrentRoadList("RawData");
					//------------------------------------------------------------------
					// Classify Them
					//------------------------------------------------------------------
					ArrayList<NextRoadInfo> mNextRoadList = new ArrayList<NextRoadInfo>();
					ArrayList<NextRoadInfo> mNextRoadTurnList = new ArrayList<NextRoadInfo>();
					
					// Types 0 to 6, 29 and 30 (the same set findTurn accepts) count as turns, kept
					// only when farther than slot 0. Types 31 to 33 form the second list. Any
					// other type is dropped.
					for (int i = 1; i <= 3; i++)
					{

						int nType = PathManager.GetWayType(m_pnNextTurn[i]);
						
						switch (nType) {
							case 0:
							case 29:
							case 30:
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
							case 6:
								// Only points beyond the first one
								if (m_pnNextDist[i] - m_pnNextDist[0] > 0)
								{
									mNextRoadList.add(new NextRoadInfo(
											m_pstrNextRoad[i],
											m_pnNextDist[i],
											m_pNextRoadColor[i],
											m_pnNextTurn[i]));
								}
								break;
							case 31:
							case 32:
							case 33:
							{
								mNextRoadTurnList.add(new NextRoadInfo(
										m_pstrNextRoad[i],
										m_pnNextDist[i],
										m_pNextRoadColor[i],
										m_pnNextTurn[i]));
							}
							break;
						}
					}
					
					/*=========================== Reset Some Road Information ===========================*/
					for (int i = 1; i <= 3; i++)
					{
						m_pstrNextRoad[i] = "";
						m_pnNextTurn[i] = 0;
						m_pnNextDist[i] = 0;
						m_pNextRoadColor[i] = -1;
					}
					
					//------------------------------------------------------------------
					// Prepare Data
					// First list: nearest one at position 1
					// Second list: positions 2~3
					//------------------------------------------------------------------

					// At Least One Candidate
					if (mNextRoadList.size() >= 1)
					{

						// The nearest turn wins slot 1. The empty-name check lets the first
						// candidate in even though the reset distance is 0. With candidates at 800
						// and 500 m, 800 fills the empty slot and then 500 < 800 replaces it.
						for (NextRoadInfo info : mNextRoadList)
						{
							if ( info.nDistance < m_pnNextDist[1] || m_pstrNextRoad[1].length() == 0 )
							{
								m_pstrNextRoad[1] = info.wsRoadName;
								m_pnNextTurn[1] = info.nNextTurn;
								m_pnNextDist[1] = (int)info.nDistance;
								m_pNextRoadColor[1] = info.nSpeedColor;
							}
						}
					}

					// Two or more entries of types 31-33 fill slots 2 and 3 in order, and extra
					// ones are dropped. A single entry goes to slot 3, leaving slot 2 empty.
					if (mNextRoadTurnList.size() > 1)
					{
						// More than one, fill from #2
						int nInputPosition = 2;
						for (NextRoadInfo info : mNextRoadTurnList)
						{
							if (nInputPosition <= 3)
							{
								m_pstrNextRoad[nInputPosition] = info.wsRoadName;
								m_pnNextTurn[nInputPosition] = info.nNextTurn;
								m_pnNextDist[nInputPosition] = (int)info.nDistance;
								m_pNextRoadColor[nInputPosition] = info.nSpeedColor;
							}
							nInputPosition++;
						}
					}
					else if (mNextRoadTurnList.size() == 1)
					{
						// Only one, use #3
						m_pstrNextRoad[3] = mNextRoadTurnList.get(0).wsRoadName;
						m_pnNextTurn[3] = mNextRoadTurnList.get(0).nNextTurn;
						m_pnNextDist[3] = (int)mNextRoadTurnList.get(0).nDistance;
						m_pNextRoadColor[3] = mNextRoadTurnList.get(0).nSpeedColor;
					}
					if ( DebugHelper.checkOpen() )
						printCurrentRoadList("After");
				}
				m_nEventFlag |= 0x2;
				m_nEventFlag |= 0x8;
				m_nEventFlag |= 0x4;
				
				boolean	bShowNextTrun = true;
				// A route method value of 4000 keeps lane icons off.
				if ( SettingsManager.getRouteMethodValue() == 4000 )
					bShowNextTrun = false;
				
				int nLaneCount = (int)naviInfo.LaneGuideInfo.LaneCount;
				//選則要顯示車道模式。
				if (nLaneCount > 0)
				{
					if (m_nLineCheck == 1)
					{
						byte[] byteLightOn = naviInfo.LaneGuideInfo.bLight;
						byte[] byteLightNum = naviInfo.LaneGuideInfo.LightNum;
						StringBuilder	sb = new StringBuilder(nLaneCount);
						char data;
						// Each lane becomes one character: the light number plus '0' when unlit,
						// plus 'a' when lit. Numbers 2 and 5 with lights 0 and 1 give "2f".
						// DrawInfo maps digits to off icons and 'a' to 'j' to on icons.
						for (int i = 0; i < nLaneCount; i++)
						{
							data = (char) byteLightNum[i];
							
							if (byteLightOn[i] == 1)
								data += 97; // 'a'
							else
								data += 48; // '0'
							
							sb.append(data);
						}
						m_strTurnLane = sb.toString();
						
						if ( bShowNextTrun )
							m_nEventFlag |= 0x10;
					}	
				}	
			}
			
			int nRealCrossID = (int)naviInfo.nRealCrossID;
			int nRealCrossdDis = (int)naviInfo.nRealCrossdDis;
				
			// Only a nonzero ID and distance start a photo. A new ID recycles the old decoded
			// photo. m_nVRStartDist is reset only when the ID differs from the previous frame, so
			// AddEvent can measure the distance covered since the photo started.
			if (nRealCrossID != 0 && nRealCrossdDis != 0)
			{
				if (m_nRealPic == 1)
				{
					m_strVRName = naviInfo.wsRealCrossdName;
					
					if (m_VRPicID != nRealCrossID)
					{
						m_VRPicID = nRealCrossID;
						// Different Pic ID, Remove Old 
						if ( m_bmVRPic != null )
						{
							m_bmVRPic.recycle();
							m_bmVRPic = null;
						}
					}
						
					if (m_nPrevVRValue == nRealCrossID)
						m_bVRStart = false;
					else
						m_bVRStart = true;
						
					m_nPrevVRValue = nRealCrossID;
					
					m_nVRDist = nRealCrossdDis;
					
					if (m_bVRStart)
						m_nVRStartDist = m_nVRDist; 
						
					m_nEventFlag |= 0x800;
					m_nEventFlag |= 0x1000;
				}
			}	

			/*=========================== 是否有距離/時間資訊顯示 ===========================*/
			m_nDestTime = (int)naviInfo.nTimeToTarget;
			// The arrival box appears when either remaining time or remaining distance is
			// positive.
			m_nDestDist = (int)naviInfo.nDisToTarget;

			if (m_nDestTime > 0 || m_nDestDist > 0)
			{
				m_nEventFlag |= 0x40;
				m_nEventFlag |= 0x20;
			}

			String m_str1stRoadLane = strDrawInfo.DrawMapInfo.wsFullName;
			if ( NaviPaintHelper.OPEN_1ST_LANE_HINT )
				m_str1stRoadLane = "新竹科園交流道|新竹科學園區&竹北";
			
			boolean bRoadLane = false;
				// A full name counts as a lane hint only when it contains '|' after its first
				// character.
				if (m_str1stRoadLane != null && (!m_str1stRoadLane.equals("")) && m_str1stRoadLane.indexOf("|")>0)
				{
					bRoadLane = true;
					
				}
				

				if (bRoadLane && m_nDisplayCheck == 1)
				{
					m_nEventFlag |= 0x80;
					mStrNowRoadForCaller = m_strNowRoad;
					
					// Format: <千里西路&平鎮路|千里西路&文小路|千里西路&文化路>
					int index = 0;
					index = m_str1stRoadLane.indexOf("|");

					// Keeps the text from the first '|' onwards, then splits on '&'. For
					// "A|B&C&D", strLane is "|B&C&D" with the first '&' at 2, so the names are
					// "B", then "C", then "D".
					m_str1stRoadLane = m_str1stRoadLane.substring(index, m_str1stRoadLane.length());
					String strLane = m_str1stRoadLane;
					
					index = strLane.indexOf("&");
					String strLane2;
					strLane2 = null;
					if (index >= 0)  // -1 when "&" is not found
					{
						strLane2 = m_str1stRoadLane.substring(index + 1); 
					}
									
					// With no '&' after the '|', m_lstRoadLane holds only the single name after
					// the '|'.
					if (strLane2 != null)
					{
						if (m_lstRoadLane == null)
							m_lstRoadLane = new ArrayList<String>();
						else
							m_lstRoadLane.clear();
						
						m_lstRoadLane.add(new String(strLane.substring(1, index)));
						index = strLane2.indexOf("&");
						if ( index >= 0 )
						{
							String tempStrLane2 = strLane2.substring(index + 1);
							while (index >= 0 && tempStrLane2 != null)
							{
								m_lstRoadLane.add(new String(strLane2.substring(0, index)));
								strLane2 = tempStrLane2.substring(0);
								index = strLane2.indexOf("&");
								if (index >= 0)
									tempStrLane2 = strLane2.substring(index + 1);
							}
							// Add the last Road
							m_lstRoadLane.add(new String(strLane2));
						}
						else
							m_lstRoadLane.add(new String(strLane2));
					}
					else
					{
						if (m_lstRoadLane == null)
							m_lstRoadLane = new ArrayList<String>();
						else
							m_lstRoadLane.clear();
						m_lstRoadLane.add(new String(strLane.substring(1)));
					}
				}		
			
			/*=========================== Update Road Info For Other Use ===========================*/
			int iRoadClass = (int)mapInfo.nRoadClass;
			// Published road class: engine classes 0 to 2 map to 1, class 4 to 2, and anything
			// else to 3.
			switch (iRoadClass) {
				case 0:
				case 1:
				case 2:
					mCurrentRoadClassForCaller = 1;
					break;
				case 4:
					mCurrentRoadClassForCaller = 2;
					break;
				default:
					mCurrentRoadClassForCaller = 3;
					break;
			}
			
			
			/*
			 * 更新目前所在路段
			 */
			int NowRoadID = (int)mapInfo.nKWRoadID;
			// On a road change, the previous road (if any) gets its leave time. It is queued for
			// TMC upload unless uploads are paused or the raw index is at the first or last
			// position. Then entry times are recorded for the new road.
			if ( NowRoadID != m_NowRoad.RoadID )
			{
				int rawPathIdx = NaviEngine.GetNowAllRoadIndex();
				int rawSize = NaviEngine.GetRoutingListSize();
				if ( m_NowRoad.RoadID != 0 )	// Leaving the previous road
				{
					m_NowRoad.LeaveTick = SystemClock.elapsedRealtime();
					if ( naviMgr.threadUploadTMC != null && naviMgr.threadUploadTMC.isPauseUpload() == false &&
							rawPathIdx != 0 && rawPathIdx != rawSize )
					{
						naviMgr.threadUploadTMC.InsertRoadSpeed(m_NowRoad);
					}
				}
				m_NowRoad.RoadID = NowRoadID;
				m_NowRoad.EnterTick = SystemClock.elapsedRealtime();
				Position pos = LocationEngine.currPos;
				Location lastLoc = LocationEngine.getLastLoc();
				// With position type 1 and a last fix, the entry time is the fix time plus the
				// time elapsed since the position update. Otherwise the system clock is used.
				if ( lastLoc != null && pos.PosType == 1 )
				{
					m_NowRoad.EnterGPSTime = lastLoc.getTime() + (System.currentTimeMillis() - pos.Updatetime);
				}
				else
					m_NowRoad.EnterGPSTime = System.currentTimeMillis();
			}
		}
		
		boolean bTMCEnable = (m_nCMSSwitchType ==1?true:false);
		if ( RoutingPathDialog.SupportCCTV() && RoutingPathDialog.SupportCCTVTMC() )
		{
		}
	

		/*=========================== 抓出是否要顯示CMS or CCTV ===========================*/
		if ( m_nCMSDisplayType == 1 && bTMCEnable)
		{
			// Exactly one of the large and small traffic-panel bits stays set, or neither when TMC
			// is off or the setting is another value.
			m_nEventFlag |= 0x20000;
			m_nEventFlag &= (0xFFFFFFFF ^ 0x40000);
		}
		else if ( m_nCMSDisplayType == 2 && bTMCEnable)
		{
			m_nEventFlag &= (0xFFFFFFFF ^ 0x20000);
			m_nEventFlag |= 0x40000;
		}
		else
		{
			m_nEventFlag &= (0xFFFFFFFF ^ 0x20000);
			m_nEventFlag &= (0xFFFFFFFF ^ 0x40000);
		}
		// With no KW routing list the traffic state is cleared. Otherwise updateTMCInfo picks an
		// event and updateDistance checks it is still ahead; under 0.001 km it is cleared.
		int count = NaviEngine.GetKWRoutingListSize();
		boolean bClear = false;
		if ( count > 0 )
		{
			if((m_nEventFlag & 0x20000)!=0 ||
			   (m_nEventFlag & 0x40000)!=0)
			{	
				updateTMCInfo();
				if ( m_CMSInfo != null )
				{
					if ( m_CMSInfo.updateDistance() == false )
					{
						bClear = true;
					}
					else
						bClear = false;
				}
			}
		}
		else
			bClear = true;
				
		if ( bClear  )
		{
			m_CMSInfo.clearType();
			m_nEventFlag &= (0xFFFFFFFF ^ 0x20000);
			m_nEventFlag &= (0xFFFFFFFF ^ 0x40000);
		}
		
		// Test switches inject a sample traffic message and fixed camera values for layout checks.
		if ( NaviPaintHelper.OPEN_CMS )
		{
			
			m_nEventFlag |= 0x20000;
			m_CMSInfo.changeType(2, 111L, "羅斯福路二..." ,
					"\u9053\u8def\u64c1\u64e0,\u9ad8\u5de5\u5c40\u516c\u544a\u98b1\u98a8\u5373\u5c07\u5230\u4f86\uff0c\u5c46\u6642\u8eca\u8f1b\u53ef\u4ee5\u505c\u5728\u9ad8\u901f\u516c\u8def\u4e0a\u9762\uff0c\u656c\u8acb\u6089\u77e5\uff0c\u524d\u65b9\u6709\u843d\u77f3\u574d\u65b9\uff0c\u8acb\u6ce8\u610f\u53f3\u65b9\u4f86\u8eca\u4e26\u4e14\u5c0f\u5fc3\u8eca\u8f1b\u649e\u64ca",0L,0L,false);
		}
		
		if ( NaviPaintHelper.OPEN_SPEED_LIMIT_HINT )
		{
			m_nEventFlag |= 0x100;
			m_nCameraDist = 300;
			m_nCameraSpeedLimit = 90;
		}
		
		if ( NaviPaintHelper.OPEN_CMS_LITE )
		{
			m_nEventFlag |= 0x40000;
			m_CMSInfo.changeType(0, 111L, "羅斯福路二段100號" ,
					"\u9053\u8def\u64c1\u64e0,\u9ad8\u5de5\u5c40\u516c\u544a\u98b1\u98a8\u5373\u5c07\u5230\u4f86\uff0c\u5c46\u6642\u8eca\u8f1b\u53ef\u4ee5\u505c\u5728\u9ad8\u901f\u516c\u8def\u4e0a\u9762\uff0c\u656c\u8acb\u6089\u77e5\uff0c\u524d\u65b9\u6709\u843d\u77f3\u574d\u65b9\uff0c\u8acb\u6ce8\u610f\u53f3\u65b9\u4f86\u8eca\u4e26\u4e14\u5c0f\u5fc3\u8eca\u8f1b\u649e\u64ca", 0L, 0L, false);
		}
		
		
		// A junction photo or large panel in this frame, while CCTV was showing in the last one,
		// ends that camera's display for good by setting -1. A junction photo also hides the large
		// panel.
		if ( ((m_nEventFlag & 0x800) !=0 || (m_nEventFlag & 0x20000) !=0) &&
			 (m_nLastEventFlag & 0x10000) !=0 )
		{
			if ( m_CCTV != null && m_CCTV.FirstAppearTime > 0 )
				m_CCTV.FirstAppearTime = -1;
			m_nEventFlag &= (0xFFFFFFFF ^ 0x10000);
		}
		if ( (m_nEventFlag & 0x800) !=0 )
			m_nEventFlag &= (0xFFFFFFFF ^ 0x20000);
	}

	
	/**
	 * True for the turn types that UpdateDrawInfo keeps for slot 1: 0 to 6, 29 and 30.
	 */
	boolean findTurn(int type)
	{
		boolean result = false;
		
		switch (type) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 29:
		case 30:
			result = true;
			break;			
		}
		
		return result;
	}
	
	
	/**
	 * Debug aid: while debug output is on and bAppendTMC is false, attaches a test CMS record to
	 * the second sub-road of the third routing path.
	 */
	public void addFakeCityEvent()
	{
		final PathManager pathMgr = NaviKing.pathManager;
		
		boolean bAddFakeCityEvent = DebugHelper.checkOpen();
		
		
		if(bAddFakeCityEvent && bAppendTMC == false)
		{
			for(int i=0;i<pathMgr.getRoutingPath().size();i++)
			{
				Path p = pathMgr.getRoutingPath().get(i);
				
				for(int j=0;j<p.roadsInfo.aryID_SpeedLimit.size();j++)
				{
					PathID_Speed sp = p.roadsInfo.aryID_SpeedLimit.get(j);
					
					if(i == 2 && j == 1)
					{
						sp.nConnectSlip = 1;	
						String roadName = pathMgr.GetRoutingPathName(i);
						sp.mCityCMS = new DT_CityCMS("33434",roadName,"測試資訊","1928-23-23",23443,234543L,23453L,sp.getUID());
						break;
					}
				}
			}
			
		}
	}
	
	
	/**
	 * Chooses the traffic event to show. It does nothing while the current event's 15-second
	 * window runs or without a path manager. Once per trip, when armed, it scans the route for
	 * major events beyond 5 km, shows the first and lists them all. After that scan has run, each
	 * call walks ahead for ordinary events until a highway exit or 5 km and shows one candidate
	 * through setCMS.
	 */
	public void updateTMCInfo()
	{
		final PathManager pathMgr = NaviKing.pathManager;
		int pathIdx = NaviEngine.GetNowKwRoadIndex();
		int rawPathIdx = NaviEngine.GetNowAllRoadIndex();
		int startIdx = pathIdx;
		int rawIndex = 0;
		boolean bFound = false;
		
		// The first call only starts the window clock and returns false, so the scan proceeds.
		if(m_CMSInfo.isTimeLimit() || pathMgr == null)
			return;
		
		m_CMSInfo.clearType();
		
		// clear the CMS event flags
		m_nEventFlag &= ~0x20000;
		
		m_nEventFlag &= ~0x40000;
		
		// Sub-road distances accumulate from the current path. A major event within 5 km stops the
		// scan with bFound false, so the ordinary scan below may still run. bFound is left true
		// only when the last event examined was a major one beyond 5 km.
		if(pathMgr.hasAppendCMSInfo() && (m_MajorCheckerFlag & CHECKER_START_CHECK) > 0
				&& (m_MajorCheckerFlag & CHECKER_HAS_CHECKED) == 0)
		{
			setMajorHasCheckAtThisTrip("CheckMajorOk");
			this.mMajorList.clear();
			
			int majorDist = 0;
			
			for(int mPathIdx=pathIdx;mPathIdx<pathMgr.getRoutingPathSize();mPathIdx++)
			{
				Path path = pathMgr.getRoutingPath().get(mPathIdx);
				
				for(PathID_Speed rawPathItem : path.roadsInfo.aryID_SpeedLimit)
				{
					majorDist += rawPathItem.nDistance;
					
					if(rawPathItem.mCityEvent == null)
						continue;
					
					bFound = TMC2Info.isMajorType(rawPathItem.mCityEvent.getType());
					
					if(bFound)
					{
						if(majorDist > 5000)
						{
							if(this.mMajorList.size() == 0)
							{
								this.setCMS(rawPathItem, true);
							}
							
							this.mMajorList.add(rawPathItem.mCityEvent);
						}
						else
						{
							break;
						}
					}
				}
				
				if(bFound && majorDist <=5000)
				{
					bFound = false;
					
					break;
				}
			}
		}
		
		// The ordinary scan needs the HAS_CHECKED bit, which only setMajorHasCheckAtThisTrip sets,
		// so it runs after the major scan.
		if(!bFound && (m_MajorCheckerFlag & CHECKER_HAS_CHECKED) != 0 && !bFound && pathIdx < pathMgr.getRoutingPathSize() )
		{
			Path curPath = pathMgr.getRoutingPath().get(pathIdx);
			double distance = 0;
			
			this.mMajorList.clear();
			
			PathID_Speed foundRawPath = null;
							
			if(DebugHelper.checkOpen())
			{
				Log.i("CheckCMS", "Start to check CMS...");
				Log.i("CheckCMS", "PathIdx SubPath Count=" + curPath.roadsInfo.aryID_SpeedLimit.size());
				Log.i("CheckCMS", "*CurrentRoadIdx="+pathIdx+" RawID="+rawPathIdx+" roadState="+curPath.roadState +" ConnectSlip=" + curPath.nConnectSlip);
			}

			
			final boolean bCurOnHighway = ((curPath.roadState == 1 || curPath.roadState == 20 || curPath.roadState == 2));
			
			if(DebugHelper.checkOpen())
			{
				Log.i("CheckCMS", "*CurrentOnHighway:"+bCurOnHighway);
			}
			
			// Walks paths from the current one. It stops at a sub-road flagged as an exit
			// (nConnectSlip bit 0) on a path with road state 1 or 2, or at a path with state 0 or
			// 3. On the first path, rawIndex starts after the current raw position; on later paths
			// it is 0. curPath becomes null past the last path.
			while(curPath != null && curPath.roadsInfo != null)
			{
				if(pathIdx == startIdx)
				{
					rawIndex = (rawPathIdx + 1) - curPath.roadsInfo.RawRoadIdx;
				}
				else
				{
					rawIndex = 0;
				}
				
				if(DebugHelper.checkOpen())
				{
					Log.i("CheckCMS", "**Find rawIndex from:" + rawIndex);
				}
				
				
				if(curPath.roadState == 0 || curPath.roadState == 3)
					break;
				
				if(((curPath.nConnectSlip & 1) != 0) && (curPath.roadState == 1 || curPath.roadState == 2))
				{
					if(DebugHelper.checkOpen())
						Log.i("CheckCMS", "目前道路有出口,開始尋找...");
							
					final ArrayList<PathID_Speed> mRawSet = curPath.roadsInfo.aryID_SpeedLimit;
					
					boolean slipfound = false;
					
					for(int idx=rawIndex;idx>=0 && idx<mRawSet.size();idx++)
					{
						distance += mRawSet.get(idx).nDistance;
						
						if((mRawSet.get(idx).nConnectSlip & 1) != 0)
						{
							if(idx < mRawSet.size() - 1)
							{
								rawIndex = idx+1;
							}
							slipfound = true;
							break;
						}
					}
					
					if(slipfound)
					{
						if(DebugHelper.checkOpen())
							Log.i("CheckCMS", "FoundSlip at:"+pathIdx+",RawID="+rawPathIdx);
						
						break;
					}
				}
				
				curPath = null;
				rawIndex = 0;
				if(pathIdx < pathMgr.getRoutingPathSize())
				{
					if(pathIdx < pathMgr.getRoutingPathSize() - 1)
					{
						curPath = pathMgr.getRoutingPath().get(++pathIdx);
						
						if(DebugHelper.checkOpen())
						{
							Log.i("CheckCMS", "還沒找到出口,並且現在還是高速公路狀態..繼續往下找...");
						}
					}
				}
			}
			
			// Scans the stopping path from rawIndex for sub-roads not yet announced. A candidate
			// carrying a CMS record is kept; otherwise a later city event or accident replaces it.
			// curPath turns null, ending the search, when an exit was reached on a highway-like
			// path or more than 5000 m were covered.
			if(curPath != null && curPath.roadsInfo != null && curPath.roadsInfo.aryID_SpeedLimit != null)
			{
				
				final ArrayList<PathID_Speed> ary = curPath.roadsInfo.aryID_SpeedLimit;
				
				final boolean bfindSlip = (curPath.roadState == 1 || curPath.roadState == 2 || curPath.roadState == 20 );
				bFound = false;
				
				int i = 0;

				for(i=rawIndex;i>=0 && i<ary.size();i++)
				{
					PathID_Speed ps = ary.get(i);
					
					distance += ps.nDistance;
					
					if(m_CMSInfo != null && m_CMSInfo.isSameRoadId(ps.UID) == false)
					{
						if(ps.mCityEvent != null || ps.mCityCMS != null || ps.mAccident != null)
						{
							if(foundRawPath != null)
							{
								if((ps.mCityEvent != null && foundRawPath.mCityCMS == null) || 
										(ps.mAccident != null && foundRawPath.mCityCMS == null))
								{
									foundRawPath = ps;
								}
							}
							else
							{
								foundRawPath = ps;
							}
						}
					}
					
					if(bfindSlip && (ps.nConnectSlip & 1) != 0)
					{
						break;
					}
				}
				
				if(bfindSlip && i < ary.size())
					curPath = null;
				else if(distance > 5000)
					curPath = null;
				else if(bFound)
					curPath = null;
		
			}
			
			// Continues into the following paths until an exit beyond 5000 m, or plain 5000 m when
			// not on a highway-like path. Highway-like means road state 1 or 2, joined while the
			// car is on one. setCMS is reached only through this branch.
			if(curPath != null && pathIdx+1 < pathMgr.getRoutingPathSize())
			{
				Path nextPath = pathMgr.getRoutingPath().get(++pathIdx);
				boolean bfindSlip = (nextPath.roadState == 1 || nextPath.roadState == 2 || nextPath.roadState == 20 );
				boolean bLeave = false;
				
				while(nextPath != null && nextPath.roadsInfo != null && nextPath.roadsInfo.aryID_SpeedLimit != null)
				{
					final ArrayList<PathID_Speed> ary = nextPath.roadsInfo.aryID_SpeedLimit;
					
					int i = 0;
					
					for(i=0;i<ary.size();i++)
					{
						PathID_Speed ps = ary.get(i);
						distance += ps.nDistance;
						
						if(ps.nConnectSlip != 0 && distance > 5000)
						{
							bLeave = true;
							break;
						}
						else if(bfindSlip == false && distance > 5000)
						{
							bLeave = true;
							break;
						}
						
						if( m_CMSInfo != null && m_CMSInfo.isSameRoadId(ps.UID) == false)
						{
							if(ps.mCityEvent != null || ps.mCityCMS != null || ps.mAccident != null)
							{
								
								if(foundRawPath != null)
								{
									
									if((ps.mCityEvent != null && foundRawPath.mCityCMS == null) || 
											(ps.mAccident != null && foundRawPath.mCityCMS == null))
									{
										
										foundRawPath = ps;
									}
								}
								else
								{
									foundRawPath = ps;
								}
							}
						}
					}
					
					if(bLeave || i < ary.size())
					{
						break;
					}
					
					if(bfindSlip == false && distance > 5000)
					{
						break;
					}
					
					if(pathIdx < pathMgr.getRoutingPathSize() -1)
					{
						nextPath = pathMgr.getRoutingPath().get(++pathIdx);
						distance += nextPath.distance;
						
						if(bCurOnHighway == true && (nextPath.roadState == 1 || nextPath.roadState == 2))
							bfindSlip = true;
						
					}
					else
					{
						nextPath = null;
					}
				}
				
				if(foundRawPath != null)
				{
					setCMS(foundRawPath, false);
				}
			}
			else
			{
				return;
			}
			
		}
	}
	
	
	
	/**
	 * Shows the sub-road's event unless its absolute road ID was already announced. A city event,
	 * a CMS record and an accident are applied in that order, so the last present one (accident,
	 * then CMS, then city event) stays on screen. The sound plays once if any was applied. Empty
	 * names fall back to a lookup by road, city and coordinates.
	 */
	public boolean setCMS(PathID_Speed rawInfo , boolean bMajorType)
	{
		boolean found = false;
		
				
		if(m_CMSInfo.isSameRoadId(rawInfo.UID) == false)
		{
			String roadName;
			
			if(rawInfo.mCityEvent != null)
			{
				int type = TMC2Info.GetTypeByString(rawInfo.mCityEvent.getType());
				
				
				if(rawInfo.mCityEvent.getRoadName().length() > 0)
				{
					roadName = rawInfo.mCityEvent.getRoadName();
				}
				else
				{
					roadName = UICMSList.GetRoadNameWithInit(rawInfo.mCityEvent.getRoadID(), rawInfo.mCityEvent.getCityID(),rawInfo.mCityEvent.getX(),rawInfo.mCityEvent.getY());
				}
				
				m_CMSInfo.changeType(type, rawInfo.UID , roadName , rawInfo.mCityEvent.getContent(), rawInfo.mCityEvent.getY(),rawInfo.mCityEvent.getX(),bMajorType);
				found = true;
			}
			
			if(rawInfo.mCityCMS != null)
			{
				
				if(rawInfo.mCityCMS.getLocation() != null && rawInfo.mCityCMS.getLocation().length() > 0)
				{	
					roadName = rawInfo.mCityCMS.getLocation();
				}
				else
				{	
					roadName = UICMSList.GetRoadNameWithInit(rawInfo.mCityCMS.getRoadId(), rawInfo.mCityCMS.getCityId(), rawInfo.mCityCMS.getX(), rawInfo.mCityCMS.getY());
				}
				
				Log.i("NaviPaint", "FoundExit CMSDataId:" + rawInfo.mCityCMS.getRoadId());
				
				m_CMSInfo.changeType(0, rawInfo.UID , roadName , rawInfo.mCityCMS.getContent(), rawInfo.mCityCMS.getY(), rawInfo.mCityCMS.getX(), bMajorType);
				found = true;
			}
			
			if(rawInfo.mAccident != null)
			{
				
				if(rawInfo.mAccident.getRoadName().length() > 0)
				{
					roadName = rawInfo.mAccident.getRoadName();
				}
				else
				{	
					roadName = UICMSList.GetRoadNameWithInit(rawInfo.mAccident.getRoadID(), rawInfo.mAccident.getCityID(), rawInfo.mAccident.getX(), rawInfo.mAccident.getY());
				}
				
				m_CMSInfo.changeType(10, rawInfo.UID , roadName , rawInfo.mAccident.getContent(), rawInfo.mAccident.getY(), rawInfo.mAccident.getX(), bMajorType);
				found = true;
			}
			
			if(found)
			{
				PlayWarnSound();
			}
		}
		
		
		return found;
		
	}
	
	
	/**
	 * Arms or disarms the major scan by toggling CHECKER_START_CHECK and leaves the other bits
	 * alone.
	 */
	public static void CheckMajorTrafficEvent(boolean bCheck,String fromStr)
	{
		if(bCheck)
			m_MajorCheckerFlag |= CHECKER_START_CHECK;
		else
			m_MajorCheckerFlag &= ~CHECKER_START_CHECK;
	}
	
	public static void ClearMajorFlag(String fromStr)
	{
		m_MajorCheckerFlag = CHECKER_CLEAR;
	}
	
	public static int GetMajorFlag()
	{
		return m_MajorCheckerFlag;
	}
	
	/**
	 * Assigns instead of OR-ing, so the start bit is cleared too and the major scan cannot rerun
	 * until ClearMajorFlag and re-arming, as SetMajorSimiulateAgain does.
	 */
	public static void setMajorHasCheckAtThisTrip(String fromStr)
	{
		m_MajorCheckerFlag = CHECKER_HAS_CHECKED;
	}
	
	public static void SetMajorSimiulateAgain(String fromStr)
	{
		ClearMajorFlag("simulate");
		CheckMajorTrafficEvent(true,"simulate");
	}
	
	/**
	 * Pads values below 10 with one zero: 9 and 5 give "09:05". Values of 100 or more are printed
	 * whole.
	 */
	public static String formatString(int _value1, int _value2) {
	      String values1 = String.valueOf((_value1 < 10) ? "0" + _value1 : _value1);
	      String values2 = String.valueOf((_value2 < 10) ? "0" + _value2 : _value2);

	      return values1 + ":" + values2;
	  }

	/**
	 * Paints one frame in layers: the bottom panel with road, kilometre marker and region; the
	 * arrow and speed digits; the clock box or the turn panel with distance, name and arrival box;
	 * then one of junction photo, large traffic panel or CCTV frame; the camera, lite panel or
	 * speed-limit sign; facility rows; lane icons; and road-lane hints. It returns false when a
	 * full-size photo or CCTV covers the map, and sets m_nOffsetValue.
	 */
	public boolean DrawInfo(Canvas canvas)
	{
		if (NaviPaintHelper.OPEN_LOG)
		{
			Log.i("NaviPaint", "DrawInfo()");
		}

		// Any navigation status other than 0 skips drawing and reports true.
		if (naviMgr.g_NaviStatus != 0)
			return true;
		boolean nRet = true;
		Rect rcText = new Rect();
		// One fixed fraction digit for km values: 2345 m prints as 2.3 in a locale using a dot.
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
				// The debug switch replaces the marker with available memory and native heap size,
				// both divided by 1,000,000.
				tpa.setColor(m_nKiloColor);

				String strKM;
				if (m_isShowingFreeMemory)
				{
					ActivityManager activityManager = (ActivityManager) NaviKing.getInstance().getSystemService(Context.ACTIVITY_SERVICE);

					ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
					activityManager.getMemoryInfo(mi);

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
					// Portrait puts the marker right-aligned just left of the region text. With
					// width 720, region 150 and region anchor 700, the padding is 20 and the right
					// edge is 720 - 150 - 20 = 550.
					final int regionWidth = getTextWidth(tpa, m_strNowRegion != null ? m_strNowRegion : "");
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
				kiloWidth = getTextWidth(tpa, strKM);
			}

			tpa.setTextSize(m_nFontL);
			tpa.setTextAlign(Align.LEFT);

			// 增加處理對於門牌號碼的描述
			String roadName;
			// Landscape draws the marker on its own line, so the road name gets the full rectangle
			// width.
			if(m_nSMode == Configuration.ORIENTATION_LANDSCAPE)
				kiloWidth = 0;

			// The door plate is appended before ellipsizing, so the plate is cut first when space
			// runs out.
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
			// The arrow is replaced by the not-ready icon when GPS is not ready, outside guide
			// mode 2 and outside tunnel mode. Speed then stays 0, so the digits read blank, blank,
			// 0.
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
				// Rotating about the icon centre and translating back to the same point gives a
				// pure rotation by nDegree.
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
			if ((m_nEventFlag & 0x0200) != 0)
				bmDigit = m_arybmDigitAlert;
			else
				bmDigit = m_arybmDigit;

			// Three digit cells, with leading zeros shown as the blank at index 10. 85 gives
			// blank, 8, 5; 120 gives 1, 2, 0. Speeds of 1000 or more show only their last three
			// digits.
			if (Speed > 99)
			{
				int i = (Speed / 100) % 10;
				canvas.drawBitmap(bmDigit[i], x, y, tpa);
			}
			else
			{
				canvas.drawBitmap(bmDigit[10], x, y, tpa);
			}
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
			// Without a next road the box shows a clock: the last GPS fix time when available,
			// otherwise the system time. Seconds are added when the NMEA debug file is on.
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
			
			long tmmillian = System.currentTimeMillis();
			Location lastLoc = LocationEngine.getLastLoc();
			if(lastLoc != null){
				tmmillian = lastLoc.getTime();
			}
			m_tmDestTime.set(tmmillian);
			strToDraw = formatString(m_tmDestTime.hour, m_tmDestTime.minute);
			if(MyLocationManager.m_isNMEA_DebugFileOn){
				SimpleDateFormat sfTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
				strToDraw = sfTime.format(tmmillian);
			}
			m_ptDestTime.x = m_ptNextRoadInfo.x + topPanelArriveWidth / 2;
			tpa.setTextAlign(Align.CENTER);
			canvas.drawText(strToDraw, m_ptDestTime.x, m_ptDestTime.y+_offset, tpa);
		}

		if ((m_nEventFlag & 0x0002) != 0)
		{
			if ((m_nEventFlag & 0x0008) != 0)
			{
				// The tall background is used when slot 1 has a value, at least one next road is
				// counted, and the first guide road is shown. Pressed art is built on demand while
				// control 21 is touched.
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
					// The icon is decoded only when its resource ID changed. The speed colour
					// multiplies the pixels; a colour of -1 is all ones, which leaves the icon
					// unchanged apart from the +1 add term.
					int iconId = PathManager.GetPanelTurnIconID(m_pnNextTurn[0]);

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
						tpa.setColorFilter(null);
					}
				}
			}

			// Draw distance of next road turn with guide information
			if ((m_nEventFlag & 0x0004) > 0 && m_pnNextDist[0] > 0)
			{
				tpa.setTextAlign(Align.LEFT);
				String strDistUnitToDraw;
				// Under 1000 m the number is in metres. Below 100 km it has one decimal (2345
				// prints 2.3). From 100 km on, whole km are shown (123456 prints 123).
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
				// Labels are loaded on first use and indexed by the arrival-info type.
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
					// Type 0 adds the remaining minutes to now, so the box shows the arrival
					// clock.
					long tmmillian = System.currentTimeMillis() + m_nDestTime * 60000;
					m_tmDestTime.set(tmmillian);
					strToDraw = formatString(m_tmDestTime.hour, m_tmDestTime.minute);

					m_ptDestTime.x = m_ptNextRoadInfo.x + topPanelArriveWidth / 2;
					tpa.setTextAlign(Align.CENTER);
					canvas.drawText(strToDraw, m_ptDestTime.x, m_ptDestTime.y + _offset, tpa);
				}
				else if (m_nDestInfoType == 1)
				{
					// Type 1 shows remaining minutes as hours and minutes: 135 gives "02:15".
					long tmmillian = m_nDestTime;
					strToDraw = formatString((int) (tmmillian / 60), (int) (tmmillian % 60));

					m_ptDestTime.x = m_ptNextRoadInfo.x + topPanelArriveWidth / 2;
					tpa.setTextAlign(Align.CENTER);
					canvas.drawText(strToDraw, m_ptDestTime.x, m_ptDestTime.y + _offset, tpa);
				}
				else if (m_nDestInfoType == 2)
				{
					// Type 2 centres number and unit together: the box left plus half the box
					// width minus the measured total width.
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
			// A full-size photo is drawn unless a major traffic event is shown. Landscape shifts
			// the map to the middle of the free area: with buffer 800 and photo right 400, 400 +
			// 200 - 400 = 200.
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

			// Distance text shrinks 5 pixels at a time until it fits the title width, or until the
			// size drops below zero.
			String strToDraw = m_CMSInfo.m_nDist + "km";
			if (m_CMSInfo.m_nDist < 1.0f)
			{
				strToDraw = (int) (m_CMSInfo.m_nDist * 1000.0f) + "m";
			}
			// Check message length
			float len = tpa.measureText(strToDraw);
			while (len > m_CMSTitleWidth)
			{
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
			// The message is laid out on a temporary half-height bitmap that is recycled after
			// drawing. Ellipsizing to the row-count width lets StaticLayout wrap it into those
			// rows.
			Bitmap bmp = Bitmap.createBitmap(contextW, contextH, Config.ARGB_4444);
			Canvas sCanvas = new Canvas(bmp);
			tpa.setTextAlign(Align.LEFT);

			drawMessage = TextUtils.ellipsize(m_CMSInfo.m_nMessage, tpa, m_CMSMessageWidth, TruncateAt.END).toString();

			StaticLayout stLayout = new StaticLayout(drawMessage, tpa, contextW, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
			stLayout.draw(sCanvas);

			canvas.drawBitmap(bmp, m_CMSInfo.m_ptDetailMessage.x, m_CMSInfo.m_ptDetailMessage.y, tpa);
			bmp.recycle();

			// *****
			// Detour Button
			// *****
			Point ptBtn = new Point(m_CMSBtnGapOffset_X + 0, m_CMSInfo.m_ptDetailBG.y
					+ ((m_bmCMSLargeBg.getHeight() - m_bmpDetourOn.getHeight()) >> 1));

			// The detour button is dimmed (alpha 80) for announcements and accidents, which
			// SetCMSDetour also refuses.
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
				tpa.setAlpha(80);
				canvas.drawBitmap(m_bmpDetourOff, ptBtn.x, ptBtn.y, tpa);
				tpa.setAlpha(255);
			}

			// *****
			// Ignore Detour Button
			// *****
			ptBtn.x = m_bmCMSLargeBg.getWidth() - m_bmpIgnoreOff.getWidth() - m_CMSBtnGapOffset_X;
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
			// In landscape the map is shifted to the middle of the area right of the CCTV frame,
			// using the same formula as for the photo.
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
				// Highway speeds are coloured by fixed thresholds of 80, 60 and 40. Other roads
				// use shares of the limit: with limit 50 and speed 35, 35 is below 40 (80%) but
				// reaches 30 (60%), so the colour is RGB 255,153,0.
				if (m_CCTV.Speed > 0)
				{
					strToDraw = "本路段時速約" + m_CCTV.Speed + "公里";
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
				// Shift binds after addition, so the x is the midpoint of the text rectangle.
				canvas.drawText(strToDraw, rcText.left + rcText.right >> 1, rcFill.bottom - rcFill.height() / 4, tpa);

			}
		}

		// Draw camera information
		int m_nSMode = NaviKing.getOrientation();

		// The sign column starts below the arrival box in portrait and at the column top in
		// landscape.
		int Y;
		if(m_nSMode == Configuration.ORIENTATION_PORTRAIT){
			Y = m_ptSpeedCamera.y + m_bmNextRoadInfo.getHeight();
		}
		else{
			Y = m_ptSpeedCamera.y;
		}

		String strToDraw;
		if ((m_nEventFlag & 0x0100) > 0)
		{
			// Draw limit speed information
			canvas.drawBitmap(m_bmSpeedCamera, m_ptSpeedCamera.x, Y, tpa);

			tpa.setARGB(255, 0, 0, 0);

			//for compatibility mode offset of speed text
			int textSize_offset_Y = 0;

			// Three-digit limits use the smaller font and are lifted by a third of the font
			// difference. XL 48 and L 38 lift the text 3 pixels.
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

			// Major events show a two-line alert label and the alert icon instead of the event
			// title and distance.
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
				// Float.toString prints the rounded km value. Below 1 km it switches to whole
				// metres: 0.45 gives "450m".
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
			
			// The limit sign is right-aligned in the camera column by offsetting it by the width
			// difference of the two backgrounds.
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
				// Facility rows exist when the slip, rest or toll bits are set, a photo is within
				// 500 m, or several next distances are listed. The map shifts away from the
				// facility strip.
				tpa.setTextAlign(Align.LEFT);

				// Portrait shift: with buffer 480 and strip 200, 200 + (280 / 3 = 93) - 240 = 53.
				// Landscape uses half the free width: 200 + 140 - 240 = 100.
				if (m_nScreenMode == Configuration.ORIENTATION_PORTRAIT)
				{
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
					int MaskY = NaviEngine.mBufferHeight - m_nFacilitiesY - m_FacilitiesInfoLine.getHeight();
					canvas.drawBitmap(m_FacilitiesInfoLine, 0, MaskY, tpa);

					// Draw VR Picture
					MaskY = NaviEngine.mBufferHeight - m_nFacilitiesY - m_bmVRNameBg.getHeight();
					int newLeft = m_rcVRPic.left + m_nVRPicOffset_X;
					int newTop = MaskY + m_nVRPicOffset_Y;
					// The small photo fills 94% of the name background width and 96% of its
					// height, shifted by the per-size offsets so the frame artwork stays visible.
					int newRight = (int) (m_rcVRPic.left + m_nVRPicOffset_X + m_bmVRNameBg.getWidth() * 0.94F);
					int newButtom = (int) (m_nVRPicOffset_Y + MaskY + m_bmVRNameBg.getHeight() * 0.96F);
					if (m_nScreenSize == 2 && ScreenWidth >= 480)
						newButtom -= 3;

					Rect m_rcVRPicResize = new Rect(newLeft, newTop, newRight, newButtom);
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
		// Guards the slots against UpdateDrawInfo's regrouping while the list below reads them.
		bNextRoadUsing = true;
		Vector<FacilityInfo> vecFaci = new Vector<FacilityInfo>();
		int DispY = 0;
		// Slip, rest and toll entries are sorted by ascending distance. Without them, rows come
		// from next-road slots: types 5026, 5030 and 5024 take the slip, rest and toll icons, and
		// other types take a scaled turn icon.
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
						return object1.nDist - object2.nDist;
					}
				});
			}
		}
		else
		{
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
				// Slot 1's distance is measured from the next manoeuvre: 1200 - 300 = 900. Slots 2
				// and 3 with distance 0 are left out.
				int nNextDist = m_pnNextDist[i];
				if (i == 1)
					nNextDist = m_pnNextDist[1] - m_pnNextDist[0];
				if (m_pnNextDist[i] > 0 || i == 1)
					vecFaci.add(new FacilityInfo(m_pstrNextRoad[i], nNextDist, m_bmNextRoadTurn[i], m_pNextRoadColor[i]));
			}
		}
		if (vecFaci.size() > 0)
		{
			// The first entry is drawn inside the tall turn background, 63% down in portrait and
			// 57% down otherwise.
			if (vecFaci.size() >= 1 && bShowFirstGuideRoad && m_nNextRoadCount != 0)
			{
				
				if(m_nScreenMode == Configuration.ORIENTATION_PORTRAIT){
					DispY = getBmpInfo(context, R.drawable.turn_bg_head2_p_off).y*63/100;
				}
				else{
					DispY = getBmpInfo(context, R.drawable.turn_bg_head2_l_off).y*57/100;
				}
				if (bShowFirstGuideRoad)
					DrawInfo_FacilitiesInfo(canvas, vecFaci, DispY, rcText, nf, true);
			}

			// The remaining rows stack upward from the facility baseline, only on road classes 0,
			// 1, 2 or 4. DispY ends at the top row, and the text is drawn downward from there. On
			// other classes the map offset is reset.
			if (nRet && ((m_nEventFlag & 0x0800) <= 0 || m_nVRDist > 500) && !((m_nEventFlag & 0x20000) > 0) && vecFaci.size() >= 2
					&& NaviKing.pathManager != null)
			{

				int roadIdx = NaviEngine.GetNowKwRoadIndex();

				Path path = NaviKing.pathManager.getRoutingPath().get(roadIdx);
				boolean isHighway = false;

				long roadClassLevel = strDrawInfo.DrawMapInfo.nRoadClass;
				if (roadClassLevel == 0 || roadClassLevel == 1 || roadClassLevel == 2 || roadClassLevel == 4)
					isHighway = true;

				if (isHighway)
				{
					for (int idx = 2; idx <= vecFaci.size(); idx++)
					{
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
			// Lane icons are centred on the map centre plus its offset. With three lanes, 6-pixel
			// borders, 4-pixel separators and 30-pixel icons, the strip is 6 + 8 + 6 + 90 = 110
			// wide and starts 55 left of centre. Unknown characters leave a gap but keep their
			// separator.
			int nLen = m_strTurnLane.length();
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
			// The offset is sent only when it changed, with -1 for y.
			NaviEngine.SetMapOffset(m_nOffsetValue, -1);
			m_MapOffset.x = m_nOffsetValue;
		}

		// Runs after the horizontal offset so the car's vertical offset is also current.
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
	/**
	 * Debug log of the four next-road slots under the given label.
	 */
	void printCurrentRoadList(String stateName)
	{
		Log.i(TAG_NEXT_ROAD, "-"+stateName+"------------------");
		Log.i(TAG_NEXT_ROAD, "next[0]:"+m_pstrNextRoad[0]+","+m_pnNextTurn[0]+","+m_pnNextDist[0]);
		Log.i(TAG_NEXT_ROAD, "next[1]:"+m_pstrNextRoad[1]+","+m_pnNextTurn[1]+","+m_pnNextDist[1]);
		Log.i(TAG_NEXT_ROAD, "next[2]:"+m_pstrNextRoad[2]+","+m_pnNextTurn[2]+","+m_pnNextDist[2]);
		Log.i(TAG_NEXT_ROAD, "next[3]:"+m_pstrNextRoad[3]+","+m_pnNextTurn[3]+","+m_pnNextDist[3]);
	}

	/**
	 * Debug overlay; with bOpen false it prints the current KW and raw road indexes at the right
	 * edge.
	 */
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
		// The icon inset is half the height difference between row and icon, used for both x and
		// y: a 60-pixel row and a 30-pixel icon give 15.
		int IconX = (m_FacilitiesInfoLine.getHeight() - m_SlipIcon.getHeight()) / 2;
		int IconY = DispY + IconX;
		int RowHeight = m_FacilitiesInfoLine.getHeight();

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

		// Hidden rows still draw their icon and still advance one row. The single first row is
		// always shown, even with empty text.
		for(;i< nLoop; i++) {
			FacilityInfo fi = vecFaci.get(i);

			boolean bShow = true;
			if(!bDrawFirstOne)
				if(fi.ShowInfo==null || fi.ShowInfo.length() <= 0)
					bShow = false;

			if (fi.pIcon != null) {
				int mTurnFilterColor = fi.pColor;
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
			// Under 1000 the distance reads in metres ("850 m"). Otherwise it is formatted in km
			// ("2.3 km").
			if (fi.nDist < 1000) {
				strToDraw = String.valueOf(fi.nDist) + " m";
			} else {
				strToDraw = nf.format(fi.nDist / 1000.0) + " km";
			}

			if(bShow)	canvas.drawText(strToDraw, rcText.right, rcText.bottom, tpa);

			rcText.top += RowHeight;
			rcText.bottom += RowHeight;
			IconY += RowHeight;
		}
	}

	/** Draws the road-lane strip and the text of each lane entry, with separator lines between entries. */
	private void drawInfo_RoadLane(Canvas canvas, Rect rcText) {
		// The strip sits below the tall turn background in portrait, and right of the short head
		// under the top tile in landscape. Each name gets an equal share of the strip width.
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
		if( m_lstRoadLane.size() > 0 )
		{
			tpa.setARGB(255, 255, 255, 255);
			tpa.setTextAlign(Paint.Align.LEFT);

			Iterator<String> it = m_lstRoadLane.iterator();
			rcText.top = ptRoadLane.y + 32;
			rcText.bottom = rcText.top + m_RoadLane.getHeight();
			rcText.left = ptRoadLane.x + m_RoadLane.getWidth() / (m_lstRoadLane.size() * 2);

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

						// A single word is wrapped on a half-width square bitmap and centred by
						// its first line's width. Otherwise the text is split at the first space
						// and the two parts drawn on two lines.
						if( nSpaceIdx == -1 )
						{
							// single word: lay it out on an offscreen bitmap and draw that centred
							int w = m_RoadLane.getWidth()/2;
							Bitmap bmp = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_4444);
							Canvas _canvas = new Canvas(bmp);
							tpa.setTextAlign(Paint.Align.LEFT);

							StaticLayout stLayout = new StaticLayout(str, tpa, w, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
							stLayout.draw(_canvas);

							rcText.top -= (float)(stLayout.getHeight()/2);
							rcText.left -= (stLayout.getLineWidth(0)/2f);

							canvas.drawBitmap(bmp, rcText.left, rcText.top, tpa);
							tpa.setTextAlign(Paint.Align.CENTER);

							bmp.recycle();
						}
						else
						{
							// two words: draw them on two lines
							rcText.top -= fm.descent;
							canvas.drawText( str.substring(0,nSpaceIdx), rcText.left, rcText.top, tpa );

							rcText.top += (Math.abs(fm.ascent)+fm.descent+fm.leading);
							canvas.drawText( str.substring(nSpaceIdx+1), rcText.left, rcText.top, tpa );
						}
					}
				}
				// draw separator line
				rcText.left = ptRoadLane.x + m_RoadLane.getWidth() / (m_lstRoadLane.size() * 2);
				rcText.right = rcText.left + nEntryWidth;
				rcText.left = rcText.right;
				// Separators, 26 pixels tall and centred on the strip, follow every entry except
				// the last.
				if(nIdx<nLastIdx)
				{
					canvas.drawLine( rcText.right - nEntryWidth/2, (ptRoadLane.y + (m_RoadLane.getHeight()>>1))-13,
									 rcText.right - nEntryWidth/2,(ptRoadLane.y + (m_RoadLane.getHeight()>>1))+13, tpa);
				}
				nIdx++;
			}
		}
	}
	/** 螢幕座標轉換至ViewButton */
	public int PtInControl(Point pt) {		
		// Maps a touch to a control ID by testing regions in order: option area (23), GPS area
		// (22), view-mode button (24). A touch elsewhere on the info panel returns 20. Above the
		// panel it tests traffic and CCTV buttons, zoom buttons, turn panel, camera sign, traffic
		// panels, road-lane strip, photo and facility rows, and returns 26 when none match.
		// Regions follow m_nLastEventFlag, the frame on screen.
		Rect rcControl = new Rect();
		Point ptOpt = null;
		final int VIEW_BTN_OPTIONBTN = 23;
		final int VIEW_BTN_GPS       = 22;
		final int VIEW_BTN_VIEW      = 24;
		final int VIEW_BTN_MAP		 = 26;				
		int nCtrlID = 20;		
		
		ptOpt = GetOptionBtnAnchorPoint();
		rcControl.left = 0;
		// The option area's right edge is halfway between the option button's right side and the
		// speed digits: (8 + 60 + 150) >> 1 = 109.
		rcControl.right = (ptOpt.x + m_bmOptionOff.getWidth() + m_ptSpeed.x) >>1;
		rcControl.bottom = mapView.g_MapY;		
		rcControl.top = ptOpt.y - 6;			// 增加熱感區
		if (rcControl.contains(pt.x, pt.y)){
			nCtrlID = VIEW_BTN_OPTIONBTN;
		}else{			
			rcControl.left = rcControl.right;
			rcControl.right = m_ptGPSNotReady.x +(m_bmGPSNotReady.getWidth()>>1);
			if (rcControl.contains(pt.x, pt.y)) {
				nCtrlID = VIEW_BTN_GPS;
			}else{
				// The view-mode area reaches 4 pixels left of the button, as extra margin.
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
								rcControl.top = m_CMSInfo.m_ptDetailBG.y
										+ ((m_bmCMSLargeBg.getHeight() - m_bmpDetourOn
												.getHeight()) >> 1);
								rcControl.bottom = rcControl.top
										+ m_bmpDetourOff.getHeight();
								if(rcControl.contains(pt.x, pt.y)){
									return 31;
								}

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

						// Zoom buttons are hit-tested only without CCTV and without a full-size
						// photo. Zoom-out sits right-aligned just above the info panel, and
						// zoom-in above it. Zoom-out returns 2 below zoom index 7, zoom-in returns
						// 1 above index 1, and 5 otherwise.
						if (((m_nLastEventFlag & 0x10000) == 0)
								&& (((m_nLastEventFlag & 0x800) == 0)
										|| (m_nVRDist > 300) || (m_nVRDist <= 50))) {

							rcControl.right = mapView.g_MapX;
							rcControl.left = rcControl.right
									- mapView.m_btnZoomOutOff.getWidth();
							rcControl.bottom = rcControl.top;
							rcControl.top = rcControl.bottom
									- mapView.m_btnZoomOutOff.getHeight();
							// One device variant has an extra button left of zoom-out that returns
							// 6.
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
								if (nOrgZoomIdx < 7) {
									nCtrlID = 2;
								}else{
									nCtrlID = 5;									
								}
								return nCtrlID;
							} else {
								rcControl.bottom = rcControl.top;
								rcControl.top = rcControl.bottom
										- mapView.m_btnZoomInOff.getHeight();
								if (rcControl.contains(pt.x, pt.y)) {
									int nOrgZoomIdx = MyMapView.getZoomIdx();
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
							// The arrival box returns 25. The turn icon area, tall or short as
							// last drawn, and the full top tile strip return 21.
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
						
						// A touch on the camera sign returns the initial 20, so it is not passed
						// on as a map pan.
						if ((m_nLastEventFlag & 0x100) > 0) {
							if ((m_nLastEventFlag & 2) != 0) {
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
								return nCtrlID;
							}
						}
											
						// The lite panel's top follows the orientation the same way
						// GetCMSLiteAnchorRect does.
						if((m_nLastEventFlag & 0x40000)>0){
							if ((m_nLastEventFlag & 2) != 0) {
													
								int m_SMode = com.tortafen.NaviKing
								.getOrientation();
	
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
						// A full-size photo swallows the touch with 20; a small one only on its
						// strip.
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
							
							int nFacCnt = 0;
							if ((m_nLastEventFlag & 0x2000) != 0)
								nFacCnt++;
							if ((m_nLastEventFlag & 0x4000) != 0)
								nFacCnt++;
							if ((m_nLastEventFlag & 0x8000) != 0)
								nFacCnt++;
							rcControl.left = 0;
							rcControl.bottom = mapView.g_MapY - m_nFacilitiesY;
							// Whatever the number of facilities, only the lowest row counts as a
							// hit area.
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
						nCtrlID = VIEW_BTN_MAP;
					}					
				}
			}
		}
		return nCtrlID;
	}
	
	/**
	 * Called at the start of UpdateDrawInfo so each frame's bits are rebuilt from zero.
	 */
	public void ClearEvent(){
		m_nEventFlag = 0;
	}
	
	/**
	 * Builds scale and rotation about (m, n) followed by a move to (u, v), in the row-vector form
	 * of Matrix2x3. With theta 90 and s 1, a point 10 above the centre maps to (u + 10, v), a
	 * quarter turn clockwise on screen.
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
		
	/**
	 * Cycles 0 to 3 and back to 0, and persists the choice through SettingsManager.
	 */
	public void ChangeDestInfoType(){
		m_nDestInfoType = (m_nDestInfoType + 1) % 4;
		SettingsManager.setTravelDetial(m_nDestInfoType);
	}
	
	/**
	 * Static snapshot values for other classes, updated by UpdateDrawInfo.
	 */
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
	 * Resets the published values. The speed limit is kept.
	 */
	public static void ClearApkCallerData(){
		mStrNowRegionForCaller = "";
		mStrNowRoadForCaller = "";
		mCurrentRoadClassForCaller = 0;
		m_nCurrentSpeed = 0;
	}
	
	/** Debug bitmap用 - 將Bitmap儲存為檔案 **/
	public static void SaveBitmap(Bitmap bmp) {
    	// Debug only: writes the bitmap as a JPEG of quality 50, named by the current time.
    	// Failures are only logged.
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
    
    /**
     * Returns 1 until the panel and option bitmaps exist. After that it is the tile height minus
     * the gap, e.g. 60 - 8 = 52 pixels above the map bottom.
     */
    int getPanel_BtnTopGap(Context ctx) {
    	if (m_bmInfoPanel == null || m_bmOptionOff == null)
    		return 1;
    	Point pSize;
    	pSize = getBmpInfo(this.context,R.drawable.now_roadname_bg_l_tile_off);
    	return (pSize.y - m_nViewModeGap);
    }
    
    /**
     * Returns the size from m_nBmpInfoMap when an entry exists. Otherwise it decodes the resource,
     * reads width and height, and recycles it; a failed decode yields 0,0.
     */
    Point getBmpInfo(Context ctx,int resId) {
		Integer nKeyId = new Integer(resId);
    	Point pt;
    	if (m_nBmpInfoMap.containsKey(nKeyId)) {
    		pt = m_nBmpInfoMap.get(nKeyId);
    	}
    	else {  		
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
    
    
    /**
     * Scales to a square of half the source height: a 96-pixel-high icon becomes 48x48. On error
     * it returns null.
     */
    static Bitmap CreateScaleBitmap(Context ctx,int resourceId,BitmapFactory.Options opt){    	
    	Bitmap rawBitmap = null;    	
		Bitmap resultBitmap = null;
    	try {
    		rawBitmap = NaviKingUtils.readBitmap(ctx.getResources(),resourceId,opt);     		
    		int RVALUE = (rawBitmap.getHeight()/2);    	
            resultBitmap = Bitmap.createScaledBitmap(rawBitmap, RVALUE, RVALUE, true);           
            rawBitmap.recycle();    			
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return resultBitmap;
    }


    /**
     * Tiles head, repeated tile and tail across the view width at the head's height, for the
     * current orientation.
     */
    void getInfoPanelBmp() {
        if( m_nScreenMode==1 ) {
            Bitmap b = NaviKingUtils.readBitmap(context.getResources(), R.drawable.now_roadname_bg_p01_off);
            Bitmap be = NaviKingUtils.readBitmap(context.getResources(), R.drawable.now_roadname_bg_p_tail_off);
            Bitmap bt = NaviKingUtils.readBitmap(context.getResources(), R.drawable.now_roadname_bg_p_tile_off);
            int nBmHeight = b.getHeight();
            int nBmWidth = NaviKingUtils.Screen.GetViewSize().x;
            m_bmInfoPanel = getTileBmp(b, bt, be, nBmWidth, nBmHeight);
            recycleBitmap(bt, b, be);
        } else {
            Bitmap b = NaviKingUtils.readBitmap(context.getResources(), R.drawable.now_roadname_bg_l01_off);
            Bitmap be = NaviKingUtils.readBitmap(context.getResources(), R.drawable.now_roadname_bg_l_tail_off);
            Bitmap bt = NaviKingUtils.readBitmap(context.getResources(), R.drawable.now_roadname_bg_l_tile_off);
            int nBmHeight = b.getHeight();
            int nBmWidth = NaviKingUtils.Screen.GetViewSize().x;
            m_bmInfoPanel = getTileBmp(b, bt, be, nBmWidth, nBmHeight);
            recycleBitmap(bt, b, be);
        }
    }




    void flip()
    {
    }
    /**
     * Left piece at 0, tiles from its end while x is below width minus the right piece, right
     * piece flush right. Width 300 with left 40, tile 20 and right 30 places tiles at 40 to 260.
     * The last tile ends at 280, under the right piece drawn at 270.
     */
    Bitmap getTileBmp(Bitmap bmLeft, Bitmap bmTile, Bitmap bmRight, int int_bmWidth, int int_bmHeight)
    {
        Bitmap bm = Bitmap.createBitmap(int_bmWidth, int_bmHeight, Bitmap.Config.ARGB_8888);
        Canvas cav = new Canvas(bm);
        cav.drawBitmap(bmLeft, 0, 0, new Paint());

        // 計算並且畫tile
        int nW = bmTile.getWidth();
        // 留出bmRight的空間
        int nRightWidth = int_bmWidth - bmRight.getWidth();
        for ( int i=bmLeft.getWidth(); i<nRightWidth; i+=nW )
            cav.drawBitmap(bmTile, i, 0, new Paint());
        // 畫末端(bmRight.getWidth()是為了末端能齊頭平齊右端)
        cav.drawBitmap(bmRight, int_bmWidth - bmRight.getWidth(), 0, new Paint());

        return bm;
    }
    /**
     * Skips null entries.
     */
    void recycleBitmap( Bitmap ... bmps )
    {
        for ( Bitmap bmp : bmps )
            if ( bmp!=null )
                bmp.recycle();
    }
    /**
     * Measures only the first sample character, so the height depends on the font size, not on the
     * text drawn.
     */
    int getTextHeight(Paint paint)
    {
        Rect rcTextBounds = new Rect();
        paint.getTextBounds("金山", 0, 1, rcTextBounds);
        return rcTextBounds.height();
    }
    /**
     * Compound assignment truncates at each step: three widths of 10.6 add up to 10, 20, then 30.
     */
    int getTextWidth(Paint paint, String strToShow)
    {
        float pfWidths[] = new float[strToShow.length()];
        paint.getTextWidths(strToShow, pfWidths);

        int nWidth=0;
        for (float width : pfWidths) {
            nWidth += width;
        }
        return nWidth;
    }


    /**
     * Forgets announced road IDs and re-arms the major scan, so events on the next trip can show
     * again.
     */
    public void OnArriveTarget()
    {
        if ( m_CMSInfo==null )
            return;

        m_CMSInfo.resetRoadId();
        SetMajorSimiulateAgain("onArriveTarget");
    }


    public void SetCMSDetour()
    {
        Log.i("NaviPaint", "SetCMSDetour");
        if ( NaviPaintHelper.DEBUG )
            NaviHandler.showTextOnUiThread("SetCMSDetour");

        // Only for event types other than announcements and accidents, and only when the large
        // panel was last drawn. The detour point uses the event's coordinates and road ID.
        if( !(m_CMSInfo!=null && (m_CMSInfo.isCMS() || m_CMSInfo.isAccident()))
                && (m_nLastEventFlag & 0x20000)!=0
                && m_CMSInfo!=null ) {
            DetourPoint[] loc = { new DetourPoint(m_CMSInfo.getLon(), m_CMSInfo.getLat(), (int)m_CMSInfo.getRoadId()) };
            if( NaviKing.pathManager.AddDetourPoint(loc) > 0 )
                naviMgr.GoNavi();
        }
    }
    /**
     * Moves the update time back by SHOW_TIME so isTimeLimit stops blocking at once. The road ID
     * stays recorded, so the same event is not picked again.
     */
    public void SetCMSIgnore()
    {
        Log.i("NaviPaint", "SetCMSIgnore");
        if( (m_nLastEventFlag & 0x20000)!=0 && m_CMSInfo!=null )
            m_CMSInfo.setTimeout();
    }

    public void SetClickCMSEvent()
    {
        if ( NaviPaintHelper.DEBUG )
            NaviHandler.showTextOnUiThread("Click CMS Body");
    }

    /**
     * With zero or one major events, opens the detail view of the current event; the detour is
     * enabled unless its title maps to an announcement or accident. With more, it opens the list
     * of majors under group 4.
     */
    public void SetClickCMSLiteEvent()
    {
        if ( m_CMSInfo!=null && (mMajorList==null || mMajorList.size()<=1) ) { // 0 or 1
            String strDescription = m_CMSInfo.m_nMessage;
            // 用title取得事件類型及對應的icon
            int nType = TMC2Info.GetTypeByString(m_CMSInfo.m_nTitle);
            int resId;
            resId = TMC2Info.GetIconResIdFromType(nType);

            boolean bEnableDetourBtn = false;
            if (nType !=  TMC2Info.TYPE_CMS && nType !=  TMC2Info.TYPE_ACCIDENT)
                bEnableDetourBtn = true;

            int cityID = 0;

            UICMSInfo cms = (UICMSInfo)SceneManager.getController(R.layout.navi_cms_info);
            cms.setCMSInfo(m_CMSInfo.m_nRoadName, m_CMSInfo.m_nTitle, strDescription, resId,
                    (int)m_CMSInfo.getRoadId(), cityID, m_CMSInfo.m_Lat, m_CMSInfo.m_Lon, String.valueOf(m_CMSInfo.m_nDist));
            cms.enableDetourBtn(bEnableDetourBtn);
            cms.setEntry(1);
            SceneManager.showUIView(R.layout.navi_cms_info);
        } else if( m_CMSInfo!=null && mMajorList!=null && mMajorList.size()>1 ) {
            UICMSList cmsList = (UICMSList)SceneManager.getController(R.layout.navi_cms_list);
            cmsList.setActiveGroupId(4);
            cmsList.setArrayList(mMajorList);
            SceneManager.showUIView(R.layout.navi_cms_list);
        }
    }



    /**
     * One next-road candidate used while UpdateDrawInfo regroups slots 1 to 3.
     */
    class NextRoadInfo
    {
        public String wsRoadName;
        public long nDistance;
        public int nSpeedColor;
        public int nNextTurn;
        public NextRoadInfo(String strRoadName, long nDist, int nSpeedC, int nTurn )
        {
            wsRoadName = strRoadName;
            nDistance = nDist;
            nSpeedColor = nSpeedC;
            nNextTurn = nTurn;
        }
    }

    /**
     * The one traffic event on display, with the layout points LoadImages computes for the lite
     * and detail panels. m_nLastRoadIds remembers each non-major road ID already shown, so setCMS
     * and updateTMCInfo skip it; OnArriveTarget clears it. The type table maps names to types and
     * icons.
     */
    public static class TMC2Info
    {
        public static final int TYPE_CMS = 0;
        public static final int TYPE_ACCIDENT = 10;
        public static final int TYPE_A = 20;
        public static final int TYPE_B = 21;
        public static final int TYPE_C = 22;
        public static final int TYPE_D = 23;
        public static final int TYPE_E = 24;
        public static final int TYPE_F = 25;
        public static final int TYPE_G = 26;
        public static final int TYPE_ALERT = 30;
        public static final int TYPE_CLEAR = -1;

        /**
         * Kept weakly and decoded again whenever the collector has cleared it.
         */
        WeakReference<Bitmap> wkBmpAlert = new WeakReference<Bitmap>(null); // 快取的alert icon

        //  Dialog 用
        String m_nTitle;		// 標題
        String m_nMessage;	// 內容
        String m_nRoadName;	// Road name

        // UIInfo用
        Point m_ptIcon;
        Bitmap m_bmIcon;

        // UILite用
        Point m_ptDistLite;
        Point m_ptTitle;

        // UIDetail用
        Point m_ptDetailBG;     // UIDetail的背景
        Point m_ptDetailIcon;
        Point m_ptDist;         // Distance
        Point m_ptDetailTitle;
        Point m_ptDetailMessage;
        Rect m_rcDivLine;

        /**
         * -1 means no event; TYPE_* values otherwise.
         */
        int m_nType;	// 代號 EX: 0 means CMS
        /**
         * Kilometres, rounded down to 0.1 from 1 km up and to 0.01 below.
         */
        float m_nDist; // 距離
        long m_nLastRoadId;

        ArrayList<Long> m_nLastRoadIds = new ArrayList<Long>();     // 一般事件經過的道路ID
        long m_UpdateTime;

        boolean m_bCMSType;
        boolean m_bMajorType;	// major event
        double m_Lat, m_Lon;

        // string Type
        static HashMap<String, Integer> mTypeMap = new HashMap<String, Integer>();
        Context context;

        /**
         * Display window in ms. isTimeLimit blocks a new choice while the current event is within
         * it.
         */
        final int SHOW_TIME = 15000;
        final int RES_ID_ALERT = R.drawable.icon_small_tmc_event_alert_off;

        public TMC2Info ( Context ctx )
        {
            context = ctx;
            m_nType = -1;
            m_nDist = 0.0f;

            m_nTitle = null;
            m_nMessage = "";
            m_nRoadName = "";

            m_ptIcon = null;
            m_ptDistLite = null;
            m_ptTitle = null;
            m_ptDetailBG = null;
            m_ptDetailIcon = null;
            m_ptDist = null;
            m_ptDetailTitle = null;
            m_ptDetailMessage = null;
            m_rcDivLine = null;
            m_bmIcon = null;
        }
        public boolean isAvaliable()
        {
            return m_nType!=-1;
        }
        /**
         * The first call (m_UpdateTime 0 or less) backdates the time by SHOW_TIME and returns
         * false. Afterwards it returns true while less than 15000 ms have passed since the last
         * changeType with a real type.
         */
        public boolean isTimeLimit()
        {
            if ( m_UpdateTime<=0 ) // 初始值
                m_UpdateTime = System.currentTimeMillis() - SHOW_TIME;
            else
                return System.currentTimeMillis() - m_UpdateTime < SHOW_TIME;
            return false;
        }
        public void setTimeout()
        {
            m_UpdateTime -= SHOW_TIME;
        }

        /**
         * Compares absolute values, so the sign of a road ID does not matter.
         */
        public boolean isSameRoadId( long nId )
        {
            for ( Long id : m_nLastRoadIds ) {
                if (Math.abs(nId) == Math.abs(id)) {
                    return true;
                }
            }
            return false;
        }


        public Bitmap getAlertBitmap()
        {
            // 帶入快取
            // 有可能因Memory不夠被清掉，所以每次都要驗證。
            if ( wkBmpAlert.get()==null ) {
                Bitmap bmp=null;
                bmp = NaviKingUtils.readBitmap(context.getResources(), RES_ID_ALERT);
                wkBmpAlert = new WeakReference<Bitmap>( bmp );
            }
            return wkBmpAlert.get();
        }


        // 圖示
        public Bitmap getIcon()
        {
            return m_bmIcon;
        }

        /**
         * Type -1 and ID -1, so no road ID is recorded; texts are emptied while the icon and last
         * road ID stay.
         */
        public void clearType()
        {
            changeType(-1, -1, null, null, 0, 0,  false);
        }
        public void resetRoadId()
        {
            m_nLastRoadIds.clear();
        }
        /**
         * Coordinates arrive scaled by 1,000,000: 121500000 becomes 121.5. Unknown real types keep
         * the previous title. The icon is swapped only when the table gives one and an icon is
         * already loaded.
         */
        public void changeType(int nType, long nId, String roadName, String strMessage, long nLat, long nLon, boolean bMajorEvent)
        {
            m_bMajorType = bMajorEvent;
            m_nType = nType;
            int iconID = -1;
            if( nId!=-1 ) {
                if ( !bMajorEvent ) {
                    // 重大事件不記錄道路ID
                    m_nLastRoadIds.add(new Long(Math.abs(nId)));
                }
                m_nLastRoadId = Math.abs(nId);
            }
            m_Lat = nLat/1000000.0;
            m_Lon = nLon/1000000.0;

            if( m_nType != -1 ) {
                m_UpdateTime = System.currentTimeMillis();
                for (CMSType cmsType : mCmsTypeList) {
                    if (cmsType.getType() == m_nType) {
                        m_nTitle = cmsType.mName;
                        iconID = cmsType.mIconResId;
                        break;
                    }
                }
            } else {
                m_nTitle = "";
                m_nMessage = "";
                m_nRoadName = "";
            }
            if ( strMessage!=null )
                m_nMessage = strMessage;
            if ( roadName!=null )
                m_nRoadName = roadName;
            if ( iconID!=-1 && m_bmIcon!=null && !m_bmIcon.isRecycled()) {
                m_bmIcon.recycle();
                m_bmIcon = null;
                m_bmIcon = NaviKingUtils.readBitmap(context.getResources(), iconID);
            }
        }


        static class CMSType {
            int mIconResId = 0;
            int mType = 0;
            String mName = "";
            public CMSType( String name, int type, int iconResId )
            {
                mName = name;
                mType = type;
                mIconResId = iconResId;
            }
            public int getType() {return mType;}
            public String getName() { return mName; }
            public int getResId() { return mIconResId;}
        }
        /**
         * Name, type and icon of each event kind. The lookups below scan it linearly and return -1
         * when nothing matches.
         */
        static ArrayList<CMSType> mCmsTypeList = new ArrayList<CMSType>();
        static
        {
            mCmsTypeList.add( new CMSType("災變",      TYPE_A,        R.drawable.icon_small_tmc_event_a_off));
            mCmsTypeList.add( new CMSType("交通管制",   TYPE_B,        R.drawable.icon_small_tmc_event_b_off));
            mCmsTypeList.add( new CMSType("交通事故",   TYPE_C,        R.drawable.icon_small_tmc_event_c_off));
            mCmsTypeList.add( new CMSType("交通障礙",   TYPE_D,        R.drawable.icon_small_tmc_event_d_off));
            mCmsTypeList.add( new CMSType("道路施工",   TYPE_E,        R.drawable.icon_small_tmc_event_e_off));
            mCmsTypeList.add( new CMSType("阻塞",      TYPE_F,        R.drawable.icon_small_tmc_event_f_off));
            mCmsTypeList.add( new CMSType("號誌故障",   TYPE_G,        R.drawable.icon_small_tmc_event_g_off));
            mCmsTypeList.add( new CMSType("公告資訊",   TYPE_CMS,      R.drawable.icon_small_tmc_event_message_off));
            mCmsTypeList.add( new CMSType("易肇事",    TYPE_ACCIDENT, R.drawable.icon_small_tmc_event_alert_off));
        }

        public static int GetIconResIdFromType(int nType)
        {
            for ( CMSType cmsType : mCmsTypeList ) {
                if ( cmsType.getType()==nType )
                    return cmsType.getResId();
            }
            return -1;
        }
        public static int GetIconResIdFromTypeName(String strName)
        {
            for ( CMSType cmsType : mCmsTypeList ) {
                if ( cmsType.getName().equals(strName) )
                    return cmsType.getResId();
            }
            return -1;
        }

        public static int GetTypeByString( String strType )
        {
            for ( CMSType cmsType : mCmsTypeList ) {
                if( cmsType.getName().equals(strType) )
                    return cmsType.getType();
            }
            return -1;
        }


        public boolean isCMS()
        {
            return m_nType==TYPE_CMS;
        }
        public boolean isAccident()
        {
            return m_nType==TYPE_ACCIDENT;
        }
        public long getRoadId()
        {
            return m_nLastRoadId;
        }


        public boolean isMajorEvent()
        {
            return m_bMajorType;
        }

        /**
         * Major events are those whose name maps to TYPE_A or TYPE_C.
         */
        public static boolean isMajorType( String strType ) {
            int eventType = GetTypeByString(strType);
            return eventType==TYPE_A || eventType==TYPE_C;
        }

        public double getLat()
        {
            return m_Lat;
        }
        public double getLon()
        {
            return m_Lon;
        }

        /**
         * Asks the engine for the distance to the event's road and point, divided by 1000: 2345
         * becomes 2.3 and 456 becomes 0.45. Returns false below 0.001. With road ID -1 the stored
         * distance is reused.
         */
        public boolean updateDistance()
        {
            if (m_nLastRoadId!=-1) {
                long distance = NaviEngine.GetDistanceFromCurrent(
                        (int) getRoadId(), getLon(), getLat());
                m_nDist = (distance/1000.0f);
                if ( m_nDist>=1.0f )
                    m_nDist = (float)(Math.floor( m_nDist * 10 ) / 10);
                else
                    m_nDist = (float)(Math.floor( m_nDist * 100 ) / 100);
            }
            return m_nDist >= 0.001; // 0.001公里(一公尺)
        }
    }

    /**
     * One facility row: text, distance in metres, icon and tint colour, sorted by distance when
     * several come from event flags.
     */
    public class FacilityInfo
    {
        public String ShowInfo; // 顯示的字串資料
        public int nDist; // 離車子的距離
        public Bitmap pIcon; // 圖示
        public int pColor; // 字串顏色
        public FacilityInfo( String Info, int Dist, Bitmap Icon, int color )
        {
            ShowInfo = Info;
            nDist = Dist;
            pIcon = Icon;
            pColor = color;
        }
    }}
