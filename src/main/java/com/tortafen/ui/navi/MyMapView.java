/*
 * Shows a map image that NaviEngine renders into the shared direct buffer bufferAsShort, then
 * draws controls over it. Each onDraw copies that buffer into the RGB_565 offscreen bitmap held in
 * NaviPaint, paints it, and adds either the plain overlay (zoom, return-home, go-to-location,
 * weather) or the guidance controls placed by naviMgr.g_pCarNaviPaint. Touches follow a small
 * state machine: ACTION_DOWN stores the control hit in nMapAction, ACTION_MOVE passes drags past
 * POIIconSize to NaviEngine or hands them to the parent, and ACTION_UP carries out the stored
 * control or asks for POI info. Results reach the parent controller as Messages through
 * SceneManager. onSizeChanged must run before the first touch or draw, because it builds every hit
 * rectangle, and it shares the one-permit semaphore smpResizeMap with onDraw.
 */
package com.tortafen.ui.navi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.TargetManager;
import com.tortafen.navi.WeatherMap;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.newBitmapOption;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.TargetBackupHelper;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.concurrent.Semaphore;

/**
 * Custom View with no map data of its own; navigation state comes from the managers taken from
 * NaviKing in the constructor, and the pixels come from the shared buffer.
 */
public class MyMapView extends View  {
    // Constants
	
    public static final String TAG = "MyMapView";
    /**
     * Values of nMapAction. During guidance the field can also hold codes returned by
     * g_pCarNaviPaint.PtInControl, and codes from 21 to 32 are tested below.
     */
    public static final int MAP_CLICK_NONE = 0;
    public static final int MAP_CLICK_ZOOMIN = 1;
    public static final int MAP_CLICK_ZOOMOUT = 2;
    public static final int MAP_CLICK_GOLASTLOC = 3;
    public static final int MAP_CLICK_WEATHER = 4;
    public static final int MAP_CLICK_DISABLEBTN = 5;
    public static final int MAP_CLICK_RETURN_SHELL = 6;

    /**
     * States of the go-to-location button, worked out in drawWeather and sent as arg1 of message
     * 20 when that button is released.
     */
    public static final int GOLASTLOC_DISABLE = 0;
    public static final int GOLASTLOC_NORMAL = 1;
    public static final int GOLASTLOC_HISTORY = 2;

    /**
     * Zoom index bounds: under guidance the index stays within 1..7, otherwise within 1..11.
     * zoomIn moves toward the lower bound and zoomOut toward the upper one.
     */
    public static final int MIN_ZOOM_LEVEL_UNDER_NAV = 1;
    public static final int MAX_ZOOM_LEVEL_UNDER_NAV = 7;
    public static final int REPEAT_KEY_COUNT = 3;
    public static final int ZOOM_LEVEL_COUNT = 11;
    public static final int ZOOM_LEVEL_MINIMUN = 1;
    public static final int DEFAULT_ZOOM_LEVEL = 3;
    /**
     * Pixel source for onDraw, two bytes per pixel to match RGB_565. The field is static, so every
     * instance sees the same buffer, and onSizeChanged may replace it with a larger one.
     */
    public static ShortBuffer bufferAsShort;

    // Variable
    public boolean g_bMapFirstCreate;
    /**
     * Key looked up in LocationEngine.g_WeatherMap by drawWeather; this class only reads it.
     */
    public int g_NowCityCode;
    /**
     * Touch mode shared by all instances: 1 lets ACTION_MOVE pan the map through NaviEngine, and
     * MAP_CLICK_NONE (0) blocks panning. It is set on each down and after each release, and can
     * also be set through setmapmode.
     */
    public static int g_nMapMode;

    /**
     * Current map size after CheckOdd, first taken from GetViewSize and then replaced on each
     * resize; the Old pair keeps the size from before the latest resize.
     */
    public int g_MapX;
    public int g_MapY;
    public int g_MapXOld;
    public int g_MapYOld;

    /**
     * Last coordinates sent for the current-position icon. They are static so setCurrentPoint can
     * skip repeated calls, and both start at 0.0.
     */
    private static double ptCurrentX;
    private static double ptCurrentY;

    /**
     * Hit rectangles of the overlay buttons. They are built only in onSizeChanged, so onDraw and
     * onTouchEvent need that call to have run first.
     */
    private Rect rcZoomOut;
    private Rect rcZoomIn;
    private Rect rcGoLastLoc;
    private Rect rcReturnShell;
    /**
     * Written on each drawWeather pass and read on ACTION_UP, so the state sent to the parent is
     * the one from the most recent frame.
     */
    private int nGoLastLocState;

    /**
     * rcWeatherBg is also the touch area for MAP_CLICK_WEATHER.
     */
    private Rect rcWeatherBg;
    private Rect rcWeatherIcon;
    private Bitmap m_WeatherIcon;
    private Bitmap m_WeatherBg;

    /**
     * Last anchor icon position sent to the engine. Because it starts at 0.0, a first
     * setAnchorPoint(0, 0) sends nothing.
     */
    private double ptAnchorX;
    private double ptAnchorY;

    /**
     * True from ACTION_DOWN until ACTION_UP, and cleared early when a pan is handed to the parent.
     * Drawing code reads it together with nMapAction to pick the pressed bitmaps.
     */
    public boolean bMouseDown;
    /**
     * True once NaviEngine has been told a drag started. A release with this set is not treated as
     * a POI tap.
     */
    private boolean bMouseMoving;
    /**
     * Control chosen on ACTION_DOWN; ACTION_UP acts on it and then resets it to MAP_CLICK_NONE.
     */
    public int nMapAction;
    /**
     * Where the current touch began. Each move is measured against it to decide whether a drag has
     * started.
     */
    public Point ptDown;
    /**
     * Static copy of the most recent constructor's context, used by the static setCurrentPoint as
     * well as by instance methods.
     */
    private static Context context;

    /**
     * Layout id of the owning controller, passed to SceneManager.getController. Messages are
     * posted only when it is above zero, so the default -1 sends none.
     */
    private int parent = -1;
    /**
     * One paint serves every bitmap and the temperature text; the constructor sets it to centred
     * text sized for the screen type.
     */
    private Paint pa = new Paint();

    /**
     * Zoom index shared by all instances, starting at DEFAULT_ZOOM_LEVEL; only the zoom methods
     * and zoomToDefault change it.
     */
    static int m_nZoomIdx = DEFAULT_ZOOM_LEVEL;

    int count = 7;
    int year = 10;
    private NaviManager naviMgr;
    private PathManager pathMgr;
    private TargetManager targetMgr;
    /**
     * When false, drawWeather skips the go-to-location button and touches on its area are not
     * handled.
     */
    boolean m_DrawNowLoc = true;
    /**
     * The weather panel and go-to-location button show only when this is true. The constructor and
     * SetShowWeather keep it false unless IsInternetOnline_VersionSet passes.
     */
    private boolean bShowWeather;
    int nMode = 0;
    /**
     * Set after a drag is handed to the parent. While it is true, onTouchEvent returns false for
     * moves. It is cleared by the next down or by releasing a local pan.
     */
    boolean bPaningMap;

    /**
     * Set by onSizeChanged and cleared by onDraw once it has dropped the offscreen bitmap of the
     * old size.
     */
    public static boolean bSizeChanging = false;
    /**
     * Single fair permit that onSizeChanged and onDraw take around the offscreen bitmap and pixel
     * buffer; it is public and static, so other code can take or return it too.
     */
    public static Semaphore smpResizeMap = new Semaphore(1, true);

    /**
     * Decode options shared by every readBitmap call in this view.
     */
    private final BitmapFactory.Options bmOpt;

    /**
     * Off, on (pressed) and disabled images for each button. The off images also set the size and
     * position of the matching hit rectangles.
     */
    public Bitmap m_btnZoomInOff;
    private Bitmap m_btnZoomInOn;
    private Bitmap m_btnZoomInDisable;
    public Bitmap m_btnZoomOutOff;
    private Bitmap m_btnZoomOutOn;
    private Bitmap m_btnZoomOutDisable;
    private Bitmap m_btnGoLastLocOff;
    private Bitmap m_btnGoLastLocOn;
    private Bitmap m_btnGoLastLocDisable;
    private Bitmap m_btnGoLastLocHistoryOff;
    private Bitmap m_btnGoLastLocHistoryOn;
    public Bitmap m_btnReturnShellOff;
    private Bitmap m_btnReturnShellOn;

    /**
     * Gap in pixels between the bottom of the weather panel and the temperature baseline; larger
     * screen types raise it.
     */
    public int g_TempOffsetBottom = 6;

    protected void checkDeviceModleName() {
        String model = Build.MODEL;
        String brand = Build.BRAND;
    }

    /**
     * Loads every bitmap up front, because onSizeChanged reads the sizes of the off images to
     * place the hit rectangles. The managers come from static fields of NaviKing, so those must be
     * set before the view is built.
     */
    public MyMapView(Context _context) {
        super(_context);
        Log.v(TAG, "init MyMapView");
        g_bMapFirstCreate = true;
        g_MapX = 0;
        g_MapY = 0;

        bMouseDown = false;
        bMouseMoving = false;
        nMapAction = MAP_CLICK_NONE;
        bPaningMap = false;
        context = _context;
        ptDown = new Point(0, 0);
        // The first buffer covers the largest map size at two bytes per pixel. For a maximum of
        // 800 by 480 that is 768000 bytes, or 384000 shorts; bufferAsShortSize counts bytes, not
        // shorts.
        Point maxScreenSize = NaviKingUtils.Screen.GetMaxMapSize();
        bufferAsShort = ByteBuffer.allocateDirect(maxScreenSize.x * maxScreenSize.y * 2).asShortBuffer();
        bufferAsShortSize = maxScreenSize.x * maxScreenSize.y * 2;
        checkDeviceModleName();
        naviMgr = NaviKing.naviManager;
        pathMgr = NaviKing.pathManager;
        targetMgr = NaviKing.targetManager;
        
        if (DeviceHelper.IsInternetOnline_VersionSet(context))
            bShowWeather = true;
        else
            bShowWeather = false;

        pa.setARGB(255, 255, 255, 255);
        pa.setTextAlign(Paint.Align.CENTER);
        pa.setAntiAlias(true);
        pa.setDither(false);


        // Text size depends on the screen metric type, and types 3 to 9 also raise the temperature
        // text. For example, type 8 gives 34-pixel text with its baseline 25 pixels above the
        // panel bottom. Unknown types fall back to 14 with the default gap of 6.
        int screenType = NaviKingUtils.Screen.GetScreenMetricsType();
        switch (screenType) {
            case 0:
                pa.setTextSize(14);
                break;
            case 1:
                pa.setTextSize(18);
                break;
            case 2:
                pa.setTextSize(10);
                break;
            case 3:
            case 4:
            case 5:
                pa.setTextSize(24);
                g_TempOffsetBottom = 13;
                break;
            case 6:
            case 7:
                pa.setTextSize(28);
                g_TempOffsetBottom = 13;
                break;
            case 8:
            case 9:
                pa.setTextSize(34);
                g_TempOffsetBottom = 25;
                break;
            default:
                pa.setTextSize(14);
        }

        // Sizes are set here so code that runs before the first onSizeChanged still sees a usable
        // map size.
        Point realScreenSize = NaviKingUtils.Screen.GetViewSize();

        g_MapX = NaviKingUtils.Screen.CheckOdd(realScreenSize.x);
        g_MapY = NaviKingUtils.Screen.CheckOdd(realScreenSize.y);

        // Platforms at DONUT or later get their options from newBitmapOption; older ones use plain
        // defaults.
        if (NaviKing.SDKVersion >= Build.VERSION_CODES.DONUT)
            bmOpt = newBitmapOption.getDecodeBitmapOption();
        else
            bmOpt = new BitmapFactory.Options();

        m_btnReturnShellOff = NaviKingUtils.readBitmap(this.context.getResources(), R.drawable.back2shell_off, bmOpt);
        m_btnReturnShellOn = NaviKingUtils.readBitmap(this.context.getResources(), R.drawable.back2shell_on, bmOpt);

        m_btnZoomInOff = NaviKingUtils.readBitmap(this.context.getResources(), R.drawable.zoomin_off, bmOpt);
        m_btnZoomInOn = NaviKingUtils.readBitmap(this.context.getResources(), R.drawable.zoomin_on, bmOpt);
        m_btnZoomInDisable = NaviKingUtils.readBitmap(this.context.getResources(), R.drawable.zoomin_disable, bmOpt);

        m_btnZoomOutOff = NaviKingUtils.readBitmap(this.context.getResources(), R.drawable.zoomout_off, bmOpt);
        m_btnZoomOutOn = NaviKingUtils.readBitmap(this.context.getResources(), R.drawable.zoomout_on, bmOpt);
        m_btnZoomOutDisable = NaviKingUtils.readBitmap(this.context.getResources(), R.drawable.zoomout_disable, bmOpt);

        m_btnGoLastLocOff = NaviKingUtils.readBitmap(this.context.getResources(), R.drawable.gogps_off, bmOpt);
        m_btnGoLastLocOn = NaviKingUtils.readBitmap(this.context.getResources(), R.drawable.gogps_on, bmOpt);
        m_btnGoLastLocDisable = NaviKingUtils.readBitmap(this.context.getResources(), R.drawable.gogps_disable, bmOpt);

        m_btnGoLastLocHistoryOff = NaviKingUtils.readBitmap(this.context.getResources(), R.drawable.gogps_old_off, bmOpt);
        m_btnGoLastLocHistoryOn = NaviKingUtils.readBitmap(this.context.getResources(), R.drawable.gogps_old_on, bmOpt);

        // The weather background is loaded now because layout needs its size; drawWeather loads
        // the icon on each frame.
        m_WeatherBg = NaviKingUtils.readBitmap(this.context.getResources(), R.drawable.weather_bg, bmOpt);
    }
    /**
     * Byte capacity of bufferAsShort. It only grows, so shrinking the view keeps the larger
     * buffer.
     */
    public int bufferAsShortSize = 0;
    /**
     * On each size change, records the new size and passes it to the engine, grows the pixel
     * buffer if needed, rebuilds every hit rectangle and flags onDraw to rebuild its offscreen
     * bitmap.
     */
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        Log.i(TAG, "onSizeChanged() w:" + w + ",h:" + h);

        int neww = NaviKingUtils.Screen.CheckOdd(w);
        int newh = NaviKingUtils.Screen.CheckOdd(h);
        int oldww = NaviKingUtils.Screen.CheckOdd(oldw);
        int oldhh = NaviKingUtils.Screen.CheckOdd(oldh);
        NaviEngine.ShilftNaviThread((byte)0);

        super.onSizeChanged(neww, newh, oldww, oldhh);

        // Example: growing from 800 by 480 to 1280 by 720 needs 1843200 bytes, more than 768000,
        // so a new direct buffer replaces the static one. Any later smaller size reuses it.
        if (bufferAsShortSize < (neww * newh * 2)) {
	    	bufferAsShortSize = neww * newh * 2;
	    	bufferAsShort = ByteBuffer.allocateDirect( neww * newh * 2 ).asShortBuffer();
        }

        bSizeChanging = true;

        // The old size is saved before it is overwritten, and NaviEngine gets the new size in the
        // same step.
        g_MapXOld = g_MapX;
        g_MapYOld = g_MapY;
        g_MapX = neww;
        g_MapY = newh;
        NaviEngine.setmapsize(neww, newh);

        // Buttons stack up from the bottom-right corner, 6 pixels above the edge. With an 800 by
        // 480 map and 60 by 60 images, zoom out is (740, 414, 800, 474) and zoom in sits above it
        // at (740, 354, 800, 414).
        rcZoomOut = new Rect( g_MapX - m_btnZoomOutOff.getWidth(),
                g_MapY - 6 - m_btnZoomOutOff.getHeight(),
                g_MapX,
                g_MapY - 6 );

        rcZoomIn = new Rect( g_MapX - m_btnZoomInOff.getWidth(),
                rcZoomOut.top - m_btnZoomInOff.getHeight(),
                g_MapX,
                rcZoomOut.top );

        // Return-home sits directly left of zoom out, and go-to-location sits at the left edge
        // with the same bottom as zoom out. In the same example they are (680, 414, 740, 474) and
        // (0, 414, 60, 474).
        rcReturnShell = new Rect( rcZoomOut.left - m_btnReturnShellOff.getWidth(),
                g_MapY - 6 - m_btnReturnShellOff.getHeight(),
                rcZoomOut.left,
                g_MapY - 6 );

        rcGoLastLoc = new Rect( 0,
                rcZoomOut.bottom - m_btnGoLastLocOff.getHeight(),
                m_btnGoLastLocOff.getWidth(),
                rcZoomOut.bottom );

        // The weather panel is pinned 8 pixels from the left and 4 from the top and sized by its
        // background image.
        int weatherLeft = 8;
        int weatherTop = 4;
        rcWeatherBg = new Rect( weatherLeft, weatherTop,
                weatherLeft + m_WeatherBg.getWidth(),
                weatherTop + m_WeatherBg.getHeight());

        // only left/top of rcWeatherIcon are used for drawing
        if (NaviKingUtils.IsWXGASize()) {
            int wIconLeft =  25;
            int wIconTop =  25;
            rcWeatherIcon = new Rect( wIconLeft, wIconTop, 12, 8 );
        }
        else {
            rcWeatherIcon = new Rect( 12, 8, 12, 8 );
        }


        // Hold the resize permit; the next draw releases it.
    if (smpResizeMap.availablePermits() > 0)
    {
        // Acquire is tried only when a permit is free, so a second resize before a draw does not
        // wait here. An interrupt is printed and the method goes on without the permit.
        try
        {
            smpResizeMap.acquire();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    }

    /**
     * True only while guidance runs (g_NaviStatus 0) with g_NaviType 1; in that case the zoom
     * limits narrow to 1..7.
     */
    public boolean isInNavi(){
        return (naviMgr.g_NaviStatus == 0) &&
                (naviMgr.g_NaviType == 1);
    }

    /**
     * Draws return-home with its bottom-right corner at ptRightBottom, using the pressed image
     * while that button is held.
     */
    public void drawReturnShellButton(Canvas canvas, Point ptRightBottom) {
        int Left = ptRightBottom.x - m_btnReturnShellOff.getWidth();
        int Top = ptRightBottom.y - m_btnReturnShellOff.getHeight();
        if( bMouseDown && nMapAction ==  MAP_CLICK_RETURN_SHELL )
            canvas.drawBitmap( m_btnReturnShellOn, Left, Top, pa );
        else
            canvas.drawBitmap( m_btnReturnShellOff, Left, Top, pa );
    }

    /**
     * Draws zoom out with its bottom-right corner at ptRightBottom and zoom in directly above it.
     * Each button shows pressed while held; otherwise it is enabled if the index can still move
     * that way, and disabled if not.
     */
    public void drawZoomButtons(Canvas canvas, Point ptRightBottom) {
        // Zoom out
        int nZoomIdx = this.getZoomIdx();
        int nMax;
        int nMin;

        if (this.isInNavi()){
            nMax = MAX_ZOOM_LEVEL_UNDER_NAV ;
            nMin = MIN_ZOOM_LEVEL_UNDER_NAV;
        }
        else{
            nMax = ZOOM_LEVEL_COUNT ;
            nMin = ZOOM_LEVEL_MINIMUN;
        }
        int Top = ptRightBottom.y - m_btnZoomOutOff.getHeight();
        int Left = ptRightBottom.x - m_btnZoomOutOff.getWidth();
        // Example: outside guidance at index 11 the zoom-out image is disabled, while at index 3
        // both buttons are enabled.
        if( bMouseDown && nMapAction  == MAP_CLICK_ZOOMOUT ) {
            canvas.drawBitmap( m_btnZoomOutOn, Left, Top, pa );
        }
        else if( nZoomIdx < nMax) {
            canvas.drawBitmap( m_btnZoomOutOff, Left, Top, pa );
        }
        else {
            canvas.drawBitmap( m_btnZoomOutDisable, Left, Top, pa );
        }

        // Zoom in
        Top -= m_btnZoomInOff.getHeight();
        if( bMouseDown && nMapAction == MAP_CLICK_ZOOMIN) {
            canvas.drawBitmap( m_btnZoomInOn, Left, Top, pa );
        }
        else if( nZoomIdx > nMin) {
            canvas.drawBitmap( m_btnZoomInOff, Left, Top, pa );
        }
        else {
            canvas.drawBitmap( m_btnZoomInDisable, Left, Top, pa );
        }
    }

    /**
     * Copies the engine pixels into the offscreen bitmap, paints it, then draws the overlay for
     * the current mode. While this draw holds the permit, onSizeChanged finds none free and skips
     * its own acquire; the permit is returned at the end.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        NaviEngine.ShilftNaviThread((byte)0);

        try
        {
            smpResizeMap.acquire();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        // Guidance drawing applies when g_NaviStatus is 0 and a car painter exists. Any other
        // status draws the plain overlay.
        boolean bGuideMode = (naviMgr.g_NaviStatus == 0) &&
            (naviMgr.g_pCarNaviPaint != null);
        boolean g_MapReady = naviMgr.g_NaviGuide && naviMgr.g_bMapReady;
        boolean g_NotGuideMode = (naviMgr.g_NaviStatus != 0);

        // After a resize, the old-size bitmap is recycled so it is recreated below at g_MapX by
        // g_MapY. If no bitmap existed, the flag stays set.
        if (bSizeChanging && NaviPaint.m_bmOffScreen != null) {
	    	bSizeChanging = false;
	    	NaviPaint.m_bmOffScreen.recycle();
	    	NaviPaint.m_bmOffScreen = null;
	    }
        // Creation is tried up to two times. Out-of-memory errors are caught and printed so
        // drawing goes on.
        for (int i = 0; i < 2; i++) {
    	    if (NaviPaint.m_bmOffScreen == null) {
        		try {
                    NaviPaint.m_bmOffScreen =  Bitmap.createBitmap( g_MapX, g_MapY, Bitmap.Config.RGB_565);
    	        } catch (OutOfMemoryError e) {
    	            e.printStackTrace();
    	        } catch (Exception e) {
    	            e.printStackTrace();
                }
    	    }
        }
	    // copyPixelsFromBuffer reads from the buffer's position and advances it, so the position
	    // is rewound on every frame. onSizeChanged keeps the buffer at least width times height
	    // times 2 bytes. Any exception is printed, and the bitmap keeps its previous pixels.
	    try {
	    	((Buffer) bufferAsShort).position(0);
            NaviPaint.m_bmOffScreen.copyPixelsFromBuffer( bufferAsShort );
	    } catch (Exception e) {
		    e.printStackTrace();
	    }

        // The car painter is notified after the new pixels are in the bitmap and before the bitmap
        // reaches the canvas.
        if( bGuideMode && NaviKing.naviManager.g_pCarNaviPaint != null )
            NaviKing.naviManager.g_pCarNaviPaint.AddEvent();

        canvas.drawBitmap( NaviPaint.m_bmOffScreen, 0, 0, pa );

        // The map-ready notice is sent only when both naviMgr flags are set.
        if (g_MapReady)
            sendMapReady();
        // Walk guidance info is hidden while a finger is down.
        if ( naviMgr.g_NaviStatus == 0 && naviMgr.g_WalkGuidePaint != null && bMouseDown == false)
            naviMgr.g_WalkGuidePaint.DrawInfo(canvas);

        // Outside guidance the overlay uses the rectangles from onSizeChanged; during guidance the
        // car painter supplies the positions.
        if( g_NotGuideMode ) {
            if (DeviceHelper.IsFreewayVersion(context))
                drawReturnShellButton(canvas, new Point(rcReturnShell.right, rcReturnShell.bottom));
            drawZoomButtons(canvas, new Point(rcZoomOut.right, rcZoomOut.bottom));
            if(bShowWeather)
                drawWeather(canvas);
        }
        else{
            if (naviMgr.g_pCarNaviPaint != null){
                drawCCTVDetourBtn(canvas);
            }
        }

        // Draw has ended, release Mutex of Map Resize.
    	if (smpResizeMap.availablePermits() == 0)
    		smpResizeMap.release();
    }

    /**
     * Draws the guidance controls at points from g_pCarNaviPaint: zoom buttons anchored
     * bottom-right at its zoom anchor, return-home one zoom-button width to the left, and the
     * option button with its top-left at the option anchor. The option button shows pressed while
     * code 23 is held.
     */
    private void drawCCTVDetourBtn(Canvas canvas) {
        Point pt = naviMgr.g_pCarNaviPaint.GetZoomButtonAnchorPoint();
        if (pt != null){
            if (DeviceHelper.IsFreewayVersion(context))
                drawReturnShellButton(canvas, new Point(pt.x - m_btnZoomOutOff.getWidth(), pt.y));
            drawZoomButtons(canvas, pt);
        }

        pt = naviMgr.g_pCarNaviPaint.GetOptionBtnAnchorPoint();
        if (bMouseDown && nMapAction  == 23) {
            canvas.drawBitmap(naviMgr.g_pCarNaviPaint.m_bmOptionOn, pt.x, pt.y, pa);
        }
        else {
            canvas.drawBitmap(naviMgr.g_pCarNaviPaint.m_bmOptionOff, pt.x, pt.y, pa);
        }

        naviMgr.g_pCarNaviPaint.DrawViewModeBtn(canvas);
        naviMgr.g_pCarNaviPaint.DrawCCTVButtons(canvas);
    }


    /**
     * Posts message 24, the code postMessage logs as map ready, and then calls
     * naviMgr.setNaviGuide(false), which runs even when no parent is set.
     */
    public void sendMapReady() {
        // Notify the parent controller that the map is ready
        Message msg = new Message();
        msg.what = 24;
        msg.arg2 = 0;
        msg.arg1 = 0;
        if( parent > 0 ) {
            UIControl ctrl = SceneManager.getController(parent);
            ctrl.postMessage(msg);
        }
        naviMgr.setNaviGuide(false);
    }

    /**
     * Draws the go-to-location button, then the weather panel for g_NowCityCode. The button state
     * is kept in nGoLastLocState for the release handler.
     */
    public void drawWeather(Canvas canvas) {
        if(m_DrawNowLoc) {
            // While the button is pressed, isCurrentPositionAvailable chooses between the normal
            // and history pressed images.
            if( bMouseDown && nMapAction == MAP_CLICK_GOLASTLOC) {
                if (isCurrentPositionAvailable()) {
                    nGoLastLocState = GOLASTLOC_NORMAL;
                    canvas.drawBitmap( m_btnGoLastLocOn, rcGoLastLoc.left, rcGoLastLoc.top, pa );
                }
                else {
                    nGoLastLocState = GOLASTLOC_HISTORY;
                    canvas.drawBitmap( m_btnGoLastLocHistoryOn, rcGoLastLoc.left, rcGoLastLoc.top, pa );
                }
            }
            else if (LocationEngine.currPos.Lon != 0 && LocationEngine.currPos.Lat != 0) {
                long tmNow = System.currentTimeMillis();
                long tmDiff = tmNow - LocationEngine.currPos.Updatetime;

                if (LocationEngine.currPos.Updatetime != 0 && tmDiff / 1000 <= 60L) {
                    nGoLastLocState = GOLASTLOC_NORMAL;
                    canvas.drawBitmap(m_btnGoLastLocOff, rcGoLastLoc.left, rcGoLastLoc.top, pa);
                }
                else {
                    nGoLastLocState = GOLASTLOC_HISTORY;
                    canvas.drawBitmap(m_btnGoLastLocHistoryOff, rcGoLastLoc.left, rcGoLastLoc.top, pa);
                }
            } else{
                // A longitude or latitude of 0 disables the button.
                nGoLastLocState = GOLASTLOC_DISABLE;
                canvas.drawBitmap( m_btnGoLastLocDisable, rcGoLastLoc.left, rcGoLastLoc.top, pa );
            }
        }

        // The defaults give icon 0 and no temperature text when the weather map or the city entry
        // is missing.
        int weatherIconID = R.drawable.weather_icon_0;
        int TempLow = 0, TempHi = 0;
        if (LocationEngine.g_WeatherMap != null) {
            Integer it = new Integer(g_NowCityCode);
            WeatherMap weatherMap = LocationEngine.g_WeatherMap.get(it);
            if (weatherMap != null)    {
                weatherIconID = getWeatherIconID(weatherMap.weatherIconId);
                TempLow = weatherMap.minTemp;
                TempHi = weatherMap.maxTemp;
            }
        }

        // The background is reloaded if it is missing, and the panel is drawn only when both
        // images decoded.
        if (m_WeatherBg == null)
            m_WeatherBg = NaviKingUtils.readBitmap(this.context.getResources(), R.drawable.weather_bg, bmOpt);
        if (m_WeatherBg != null) {
            // The icon is decoded again on every draw, and the previous one is recycled first so
            // only one is held.
            if (m_WeatherIcon != null)
                m_WeatherIcon.recycle();
            m_WeatherIcon = NaviKingUtils.readBitmap(this.context.getResources(), weatherIconID, bmOpt);


            if (m_WeatherIcon != null) {
                canvas.drawBitmap( m_WeatherBg, rcWeatherBg.left, rcWeatherBg.top, pa );
                canvas.drawBitmap( m_WeatherIcon, rcWeatherIcon.left, rcWeatherIcon.top, pa );

                // Text appears only when both temperatures are non-zero, so a reading of 0 hides
                // it. For example, 18 and 25 give "18-25 ℃", centred across the panel.
                if ((TempLow != 0) && (TempHi != 0)) {
                    String str = TempLow + "-" + TempHi + " \u2103" ;
                    canvas.drawText( str, (rcWeatherBg.left + rcWeatherBg.right) >> 1, rcWeatherBg.bottom - g_TempOffsetBottom, pa );
                }
            }
         }
    }

    /**
     * A request to show weather is kept only if IsInternetOnline_VersionSet passes; otherwise
     * weather is forced off.
     */
    public void SetShowWeather(boolean bShow) {
        if (DeviceHelper.IsInternetOnline_VersionSet(context))
            bShowWeather = bShow;
        else
            bShowWeather = false;
    }

    /**
     * DOWN stores the control under the finger in nMapAction or arms panning. MOVE starts and
     * feeds a pan once past the threshold, or hands it to the parent. UP carries out the stored
     * control or asks for POI info on a plain tap. Every path returns true except a move ignored
     * while the parent pans.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // ignore move events while the parent is panning the map
        if (bPaningMap && action == MotionEvent.ACTION_MOVE) {
            return false;
        }
        // Each down clears the previous gesture, including a hand-over to the parent.
        if (action == MotionEvent.ACTION_DOWN) {
            bMouseDown = true;
            bMouseMoving = false;
            bPaningMap = false;
            ptDown.x = x;
            ptDown.y = y;

            // Guidance controls are tested first. When one is hit, the press is highlighted by a
            // partial invalidate and the event is consumed before the plain overlay tests.
            if( (naviMgr.g_NaviStatus == 0) && (naviMgr.g_pCarNaviPaint != null) ) {
                nMapAction = naviMgr.g_pCarNaviPaint.PtInControl(ptDown);
                if (nMapAction != MAP_CLICK_NONE){
                    NaviKingService.beepValneVelHome();
                    g_nMapMode = MAP_CLICK_NONE;
                    switch (nMapAction){
                        // Invalidated areas match drawZoomButtons: zoom out ends at the anchor,
                        // zoom in sits one zoom-out height higher, and return-home one zoom-out
                        // width to the left.
                        case MAP_CLICK_ZOOMOUT: {

                            Point pt = naviMgr.g_pCarNaviPaint.GetZoomButtonAnchorPoint();
                            if (pt != null)
                                invalidate(new Rect(pt.x - m_btnZoomOutOff.getWidth(), pt.y - m_btnZoomOutOff.getHeight(), pt.x,  pt.y));
                            break;}
                        case MAP_CLICK_ZOOMIN: {
                            Point pt = naviMgr.g_pCarNaviPaint.GetZoomButtonAnchorPoint();
                            if (pt != null) {
                                pt.y -= m_btnZoomOutOff.getHeight();
                                invalidate(new Rect(pt.x - m_btnZoomInOff.getWidth(), pt.y - m_btnZoomInOff.getHeight(), pt.x,  pt.y));
                            }
                            break;}
                        case MAP_CLICK_RETURN_SHELL:
                            if (DeviceHelper.IsFreewayVersion(context)) {
                                Point pt = naviMgr.g_pCarNaviPaint.GetZoomButtonAnchorPoint();
                                if (pt != null) {
                                    pt.x -= m_btnZoomOutOff.getWidth();
                                    invalidate(new Rect(pt.x - m_btnReturnShellOff.getWidth(), pt.y - m_btnReturnShellOff.getHeight(), pt.x, pt.y));
                                }
                            }
                            break;
                        // Code 21 refreshes both next-turn rectangles. Codes 25 and 29 invalidate
                        // their area and start the painter's action on the press itself.
                        case 21: {
                            Rect rect = naviMgr.g_pCarNaviPaint.GetNextRoadTurnAnchorRect1();
                            setWillNotDraw(true);
                            invalidate(rect);
                            rect = naviMgr.g_pCarNaviPaint.GetNextRoadTurnAnchorRect2();
                            invalidate(rect);
                            setWillNotDraw(false);
                            break;}
                        case 25:
                            {
                                Rect rect = naviMgr.g_pCarNaviPaint.GetNextRoadInfoAnchorRect();
                                invalidate(rect);
                                naviMgr.g_pCarNaviPaint.ChangeDestInfoType();
                            }
                            break;
                        case 23:
                        {
                            Point pt = naviMgr.g_pCarNaviPaint.GetOptionBtnAnchorPoint();
                            invalidate(new Rect(pt.x, pt.y, pt.x + naviMgr.g_pCarNaviPaint.m_bmOptionOff.getWidth(), pt.y + naviMgr.g_pCarNaviPaint.m_bmOptionOff.getHeight()));
                            break;
                        }
                        case 24:
                        {
                            Point pt = naviMgr.g_pCarNaviPaint.GetViewModeBtnAnchorPoint(g_MapX, g_MapY);
                            invalidate(new Rect(pt.x, pt.y, pt.x + naviMgr.g_pCarNaviPaint.m_bmViewModeOff.getWidth(), pt.y + naviMgr.g_pCarNaviPaint.m_bmViewModeOff.getHeight()));
                            break;
                        }
                        // Codes 27, 28 and 30 to 32 act on the press and draw no highlight. Codes
                        // 22 and 26 do nothing here and wait for the move or the release.
                        case 27:
                        {
                            naviMgr.g_pCarNaviPaint.SetCCTVDetour();

                            break;
                        }
                        case 28:
                        {
                            naviMgr.g_pCarNaviPaint.SetCCTVIgnore();
                            break;
                        }

                        case 29:
                        {
                            Rect rect = naviMgr.g_pCarNaviPaint.GetCMSLiteAnchorRect();
                            invalidate(rect);
                            naviMgr.g_pCarNaviPaint.SetClickCMSLiteEvent();
                            break;
                        }
                        case 30:
                        {
                            naviMgr.g_pCarNaviPaint.SetClickCMSEvent();
                            break;
                        }
                        case 31:
                        {
                            naviMgr.g_pCarNaviPaint.SetCMSDetour();
                            break;
                        }
                        case 32:
                        {
                            naviMgr.g_pCarNaviPaint.SetCMSIgnore();
                            break;
                        }
                        default: break;

                    }


                    return true;
                }
            }

            // Plain overlay tests run only outside guidance, in the order zoom out, zoom in,
            // return-home, then the weather controls; the first hit wins.
            if( naviMgr.g_NaviStatus != 0 ) {
                if( rcZoomOut.contains(x, y) ) {
                    g_nMapMode = MAP_CLICK_NONE;
                    int nMax;
                    if (isInNavi()) {
                        nMax = MAX_ZOOM_LEVEL_UNDER_NAV;
                    }
                    else {
                        nMax = ZOOM_LEVEL_COUNT;
                    }
                    // A zoom button at its limit is recorded as MAP_CLICK_DISABLEBTN, so the
                    // release neither zooms nor selects a POI.
                    if(m_nZoomIdx < nMax) {
                        nMapAction = MAP_CLICK_ZOOMOUT;
                        invalidate(rcZoomOut);
                    }
                    else {
                        nMapAction = MAP_CLICK_DISABLEBTN;
                    }
                    return true;
                } else if( rcZoomIn.contains(x, y) ) {
                    g_nMapMode = MAP_CLICK_NONE;
                    int nZoomIdx = this.getZoomIdx();
                    int nMin;
                    if (this.isInNavi()){
                        nMin = MIN_ZOOM_LEVEL_UNDER_NAV ;
                    }
                    else{
                        nMin = ZOOM_LEVEL_MINIMUN;
                    }
                    if(nZoomIdx > nMin) {
                        nMapAction = MAP_CLICK_ZOOMIN;
                        invalidate(rcZoomIn);
                    }
                    else {
                        nMapAction = MAP_CLICK_DISABLEBTN;
                    }
                    return true;
                }
                else if (DeviceHelper.IsFreewayVersion(context) && rcReturnShell.contains(x, y)){
                    nMapAction = MAP_CLICK_RETURN_SHELL;
                    invalidate(rcReturnShell);
                    return true;
                }
                else if( bShowWeather) {
                    // Without a position fix, the tap still sends message 20 to the parent on the
                    // press, and the click is recorded as disabled.
                    if( rcGoLastLoc.contains(x, y) && m_DrawNowLoc ) {
                        g_nMapMode = MAP_CLICK_NONE;

                        if (LocationEngine.currPos.Lon != 0 && LocationEngine.currPos.Lat != 0){
                            nMapAction = MAP_CLICK_GOLASTLOC;
                            invalidate(rcGoLastLoc);
                        }
                        else {
                            nMapAction = MAP_CLICK_DISABLEBTN;
                            if( parent > 0 ) {
                                UIControl ctrl = SceneManager.getController(parent);
                                Message msg = Message.obtain();
                                msg.what = 20;
                                msg.arg2 = 0;
                                msg.arg1 = 0;
                                ctrl.postMessage(msg);
                            }
                        }
                        return true;
                    }
                    else if( rcWeatherBg.contains(x, y)) {
                        g_nMapMode = MAP_CLICK_NONE;
                        nMapAction = MAP_CLICK_WEATHER;
                        return true;
                    }
                }
            }

            // A touch on no control arms panning unless guidance with g_NaviType 1 is active.
            if (!isInNavi()) {
                g_nMapMode = 1; // Mouse move event 要能動作
            } else {
                g_nMapMode = MAP_CLICK_NONE;
            }
        } else if (action == MotionEvent.ACTION_MOVE ) {
            // Drag threshold: with a threshold of 24 pixels, a move of 10 across and 30 down
            // counts, because one axis reached it.
            boolean isOutPoiSize = ((Math.abs(ptDown.x - x) >= NaviEngine.POIIconSize ) || (Math.abs(ptDown.y - y) >= NaviEngine.POIIconSize));

            // The first move past the threshold starts the pan in NaviEngine at the current point,
            // not at ptDown.
            if (bMouseDown && g_nMapMode == 1) {
                if (!bMouseMoving && isOutPoiSize) {
                    NaviEngine.SetMouseDown(x, y);
                    NaviEngine.DrawHandler(true);
                    bMouseMoving = true;
                }
            } else if (bMouseDown && g_nMapMode == MAP_CLICK_NONE && (naviMgr.g_NaviStatus == 0) && nMapAction == 26) {
                // During guidance, code 26 starts a pan owned by the parent: message 10 is posted,
                // the local press ends, and later moves are ignored through bPaningMap.
                if (!bMouseMoving) {
                    // Hand the pan over to the parent controller
                    bMouseMoving = true;
                    bMouseDown = false;
                    if (parent > 0) {
                        UIControl ctrl = SceneManager.getController(parent);
                        Message msg = new Message();
                        msg.what = 10;
                        msg.arg2 = 0;
                        msg.arg1 = 0;
                        ctrl.postMessage(msg);
                        bMouseDown = false;
                        bPaningMap = true;
                        return true;
                    }
                }
            }
            else if(!bMouseDown && bMouseMoving && nMapAction == 26)
            {
                // Reached on the next move when the hand-over had no parent, since bPaningMap then
                // stays false: the pan restarts locally from the current point.
                bMouseDown = true;
                g_nMapMode = 1;
                ptDown.x = x;
                ptDown.y = y;
                NaviEngine.SetMouseDown(x, y);
                NaviEngine.DrawHandler(true);
            }
            else
            {
                // Any other move leaves no pan active.
                bMouseMoving = false;
            }

            // Every move after the pan started is passed to the engine, including the move that
            // started it.
            if (g_nMapMode == 1 && bMouseMoving) {
                NaviEngine.SetMouseMove(x, y);
            }

        } else if (action == MotionEvent.ACTION_UP) {
            // A release after a press that stayed local.
            if (bMouseDown) {
                bMouseDown = false;
                // The pan ends in the engine at the point where the finger lifts.
                if (bMouseMoving) {
                    NaviEngine.SetMouseUp(x, y);
                    bPaningMap = false;
                }

                // During guidance, a control acts only when the press and the release hit the same
                // control. Landing on a different control cancels it, and in both cases the event
                // ends here.
                if( naviMgr.g_NaviStatus == 0 ) {

                    Point ptUp = new Point(x, y);
                    int UpCtrl;
                    if (naviMgr.g_pCarNaviPaint != null) {
                        UpCtrl = naviMgr.g_pCarNaviPaint.PtInControl(ptUp);
                        if (UpCtrl != MAP_CLICK_NONE){
                            bMouseMoving = false;
                            if (UpCtrl == nMapAction){
                                switch (UpCtrl) {
                                    case MAP_CLICK_ZOOMOUT :
                                        // Guidance zoom uses the 1..7 limits; codes 21 to 24 post
                                        // messages 2, 7, 8 and 9 to the parent.
                                        zoomOut(MIN_ZOOM_LEVEL_UNDER_NAV, MAX_ZOOM_LEVEL_UNDER_NAV);
                                        break;
                                    case MAP_CLICK_ZOOMIN :
                                        zoomIn(MIN_ZOOM_LEVEL_UNDER_NAV, MAX_ZOOM_LEVEL_UNDER_NAV);
                                        break;
                                    case MAP_CLICK_RETURN_SHELL:
                                        returnShell();
                                        break;
                                    case 21:
                                        if( parent > 0 ) {
                                            UIControl ctrl = SceneManager.getController(parent);
                                            Message msg = new Message();
                                            msg.what = 2;
                                            msg.arg2 = 0;
                                            msg.arg1 = 0;
                                            ctrl.postMessage(msg);
                                        }
                                        break;
                                    case 22:
                                        if( parent > 0 ) {
                                            UIControl ctrl = SceneManager.getController(parent);
                                            Message msg = new Message();
                                            msg.what = 7;
                                            msg.arg2 = 0;
                                            msg.arg1 = 0;
                                            ctrl.postMessage(msg);
                                        }
                                        break;
                                    case 23:
                                        if( parent > 0 ) {
                                            UIControl ctrl = SceneManager.getController(parent);
                                            Message msg = Message.obtain();
                                            msg.what = 8;
                                            msg.arg2 = 0;
                                            msg.arg1 = 0;
                                            ctrl.postMessage(msg);
                                        }
                                        break;
                                    case 24:
                                        if( parent > 0 ) {
                                            UIControl ctrl = SceneManager.getController(parent);
                                            Message msg = Message.obtain();
                                            msg.what = 9;
                                            msg.arg2 = 0;
                                            msg.arg1 = 0;
                                            ctrl.postMessage(msg);
                                        }
                                        break;
                                }
                    		}
                            nMapAction = MAP_CLICK_NONE;
                            return true;
                        }
                    }
                }

                // The remaining actions use the full 1..11 zoom range.
                switch(nMapAction) {
                    case MAP_CLICK_ZOOMOUT :
                        zoomOut(1, ZOOM_LEVEL_COUNT);
                        break;
                    case MAP_CLICK_ZOOMIN :
                        zoomIn(1, ZOOM_LEVEL_COUNT);
                        break;
                    // The engine recentres only on a non-zero fix, but the parent still gets
                    // message 20 with the last drawn button state.
                    case MAP_CLICK_GOLASTLOC:
                        if (LocationEngine.currPos.Lon != 0 && LocationEngine.currPos.Lat != 0)
                            NaviEngine.gomap(LocationEngine.currPos.Lon, LocationEngine.currPos.Lat);
                        if( parent > 0 ) {
                            UIControl ctrl = SceneManager.getController(parent);
                            Message msg = new Message();
                            msg.what = 20;
                            msg.arg1 = nGoLastLocState;
                            msg.arg2 = 0;
                            ctrl.postMessage(msg);
                        }
                        break;
                    case MAP_CLICK_WEATHER:
                        if( parent > 0 ) {
                            UIControl ctrl = SceneManager.getController(parent);
                            Message msg = new Message();
                            msg.what = 21;
                            msg.arg2 = 0;
                            msg.arg1 = 0;
                            ctrl.postMessage(msg);
                        }
                        break;
                    case MAP_CLICK_RETURN_SHELL:
                        returnShell();
                        break;
                    default:
                        // A plain tap selects a POI at the touch point unless the press was a
                        // disabled button, code 29 or 30, guidance mode or a drag. The lookup is
                        // skipped while navi_cms_info is the current layout.
                        if (nMapAction != MAP_CLICK_DISABLEBTN &&
                                nMapAction != 30 &&
                                nMapAction != 29 &&
                                isInNavi() == false && bMouseMoving == false) {
                            g_nMapMode = 1;

                            if(SceneManager.getCurrentViewLayoutResId() != R.layout.navi_cms_info)
                                NaviEngine.GetSelectPoiInfo((int)event.getX(), (int)event.getY());
                        }
                        break;
                }
                // Both fields are cleared after every local release, so the next gesture starts
                // fresh.
                bMouseMoving = false;
                nMapAction = MAP_CLICK_NONE;
                return true;
            } else {
                // A release after the press was handed off or never registered: state resets and
                // panning is armed again.
                bMouseMoving = false;
                nMapAction = MAP_CLICK_NONE;
                g_nMapMode = 1;
                return true;
            }
        }

        return true;
    }

    /**
     * These setters show an engine icon at a coordinate, or hide it when both values are 0. Each
     * passes its own slot number to SetShowIconConst.
     */
    public static void setStartPoint(double Lon, double Lat) {
        boolean bShow;
        if( Lon == 0 && Lat == 0 )
            bShow = false;
        else
            bShow = true;

        NaviEngine.SetShowIconConst( 3, bShow, Lon, Lat );
    }

    public static void setEndPoint(double Lon, double Lat) {
        boolean bShow;
        if( Lon == 0 && Lat == 0 )
            bShow = false;
        else
            bShow = true;

        NaviEngine.SetShowIconConst( 6, bShow, Lon, Lat );
    }

    /**
     * Only pass-point indexes 1 and 2 have a slot; any other index does nothing.
     */
    public static void setPassPoint(int Index, double Lon, double Lat) {
        boolean bShow;
        if( Lon == 0 && Lat == 0 )
            bShow = false;
        else
            bShow = true;

        if( Index == 1)
            NaviEngine.SetShowIconConst( 4, bShow, Lon, Lat );
        else if( Index == 2)
            NaviEngine.SetShowIconConst( 5, bShow, Lon, Lat );
    }

    /**
     * Skips the engine call when the point has not changed. Because the stored pair starts at 0.0,
     * a first call with (0, 0) sends nothing. It relies on the static context set by the
     * constructor.
     */
    public static void setCurrentPoint(double Lon, double Lat) {
        if ((ptCurrentX != Lon) || (ptCurrentY != Lat))	{
            ptCurrentX = Lon;
            ptCurrentY = Lat;

            boolean bShow;
            if(Lon == 0 && Lat == 0 )
                bShow = false;
            else
                bShow = true;

			// On the Wifi_OBU_PND and Trywin version sets the icon is always hidden at 0, 0,
			// though the new point is still stored.
			if (DeviceHelper.IsWifi_OBU_PND_VersionSet(context)||
					DeviceHelper.IsTrywinVersion(context)) {
				bShow = false;
				NaviEngine.SetShowIconConst(0,
						bShow, 0.0, 0.0);
			} else {
				NaviEngine.SetShowIconConst(0,
						bShow, Lon, Lat);
			}
        }
    }

    public void setEnableNowLocr(boolean bEnable) {
        m_DrawNowLoc = bEnable;
    }

    public int getParentUIControl() {
        return parent;
    }

    /**
     * Stores the controller layout id; until it is above zero, no message reaches a parent.
     */
    public void setParentUIControl(int layoutId) {
        parent = layoutId;
    }

    /**
     * Like setCurrentPoint but per instance: only changed points reach the engine.
     */
    public void setAnchorPoint(double Lon, double Lat) {
        if ((ptAnchorX != Lon) || (ptAnchorY != Lat)) {
            ptAnchorX = Lon;
            ptAnchorY = Lat;

            boolean bShow;
            if( Lon == 0 && Lat == 0 )
                bShow = false;
            else
                bShow = true;

            NaviEngine.SetShowIconConst( 2, bShow, Lon, Lat );
        }
    }
    /**
     * Message 24 finishes map setup and passes the same message on to the parent. Message 1
     * reports reaching waypoint arg2. Other codes are ignored.
     */
    public void postMessage(Message msg) {
        switch (msg.what) {
            case 24:
                Log.i(TAG, "MSG_MAP_READY");
                NaviEngine.SetMapStyle(SettingsManager.getMapStyle());
                naviMgr.g_bMapReady = true;
                if( parent > 0 ) {
                    UIControl ctrl = SceneManager.getController(parent);
                    ctrl.postMessage(msg);
                }
                break;
            case 1: {
                Log.i(TAG, "Received MSG_NAVI_ARRIVE_WAYPOINTS: arg2 = " + msg.arg2);
                // arg2 10 marks arrival and acts only when one destination remains. In guide mode
                // 1 it ends routing, sends message 6 to the parent, switches to free navigation
                // and saves the targets; in mode 2 it only resets the waypoint counter.
                if (msg.arg2 == 10) {
                    // 特殊處理，Arrive時間應該不會落在這個範圍。
                    if (targetMgr.GetDestCount() == 1) //Arrive Destionation
                    {
                        if (naviMgr.g_GuideMode == 1) {
                            pathMgr.ClearRoutingData(true);
                            NaviEngine.StopRouting();
                            NaviEngine.ClearAllMarkPt();
                            if (parent > 0) {
                                UIControl ctrl = SceneManager.getController(parent);
                                Message message = new Message();
                                message.what = 6;
                                message.arg1 = 0;
                                message.arg2 = 0;
                                ctrl.postMessage(message);
                            }
                            naviMgr.setFreeNavi(true);
                            TargetBackupHelper.UpdateTargetToFile();
                        } else if (naviMgr.g_GuideMode == 2) {
                            naviMgr.g_PassWayPoint = 0;
                        }
                    }
                    break;
                }

                // Waypoints advance one at a time. With g_PassWayPoint 0, arg2 1 removes the first
                // destination in mode 1 and sets the counter to 1; a repeated 1 or a jump to 3 is
                // ignored.
                if (naviMgr.g_PassWayPoint != msg.arg2) {
                    if (naviMgr.g_PassWayPoint + 1 == msg.arg2) {
                        if (naviMgr.g_GuideMode == 1) {
                            targetMgr.RemoveDest(0);
                            TargetBackupHelper.UpdateTargetToFile();
                        }
                        naviMgr.g_PassWayPoint = msg.arg2;
                    }
                }
                break;
            }
        }
    }

    /**
     * Static, so drawZoomButtons and the zoom methods read the same index.
     */
    public static int getZoomIdx() {
        return m_nZoomIdx;
    }

    /**
     * Resets only the stored index; the new value is not sent to the engine here.
     */
    public static void zoomToDefault() {
        m_nZoomIdx = DEFAULT_ZOOM_LEVEL;
    }

    /**
     * Public zoom takes its limits from g_NaviStatus: 0 gives 1..7, anything else 1..11.
     */
    public void zoomIn() {
        if (naviMgr.g_NaviStatus == 0)
            zoomIn(MIN_ZOOM_LEVEL_UNDER_NAV, MAX_ZOOM_LEVEL_UNDER_NAV);
        else
            zoomIn(ZOOM_LEVEL_MINIMUN, ZOOM_LEVEL_COUNT);
    }

    public void zoomOut() {
        if (naviMgr.g_NaviStatus == 0)
            zoomOut(MIN_ZOOM_LEVEL_UNDER_NAV, MAX_ZOOM_LEVEL_UNDER_NAV);
        else
            zoomOut(ZOOM_LEVEL_MINIMUN, ZOOM_LEVEL_COUNT);
    }

    /**
     * Lowers the index by one and sends it to the engine; at the lower bound nothing happens.
     * Example: index 3 becomes 2, and index 1 stays 1.
     */
    private void zoomIn(int nMin, int nMax) {
        if(m_nZoomIdx > nMin) {
            m_nZoomIdx--;
            NaviEngine.SetCallMsg2(5, m_nZoomIdx, 0);
        }
    }

    /**
     * Raises the index by one up to nMax and sends it to the engine. For example, under guidance
     * index 7 stays 7.
     */
    private void zoomOut(int nMin, int nMax) {
        if(m_nZoomIdx < nMax ) {
            m_nZoomIdx++;
            NaviEngine.SetCallMsg2(5, m_nZoomIdx, 0);
        }
    }

    /**
     * Opens the home screen through an ACTION_MAIN intent with CATEGORY_HOME, using the context
     * saved by the constructor.
     */
    private void returnShell() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        this.context.startActivity(intent);
    }

    // icons for ids 3-9, 10-19 and 20-23 are consecutive drawable resource ids
    private int getWeatherIconID(int WeatherID) {
        // Maps a weather id to its drawable: 12 gives weather_icon_10 plus 2, while 0, negative
        // values or anything above 23 fall back to weather_icon_0.
        return (WeatherID == 1) ? R.drawable.weather_icon_1 :
               (WeatherID == 2) ? R.drawable.weather_icon_2 :
               (WeatherID >= 3 && WeatherID <= 9) ? R.drawable.weather_icon_3 + WeatherID - 3 :
               (WeatherID >= 10 && WeatherID <= 19) ? R.drawable.weather_icon_10 + WeatherID - 10 :
               (WeatherID >= 20 && WeatherID <= 23) ? R.drawable.weather_icon_20 + WeatherID - 20 :
               R.drawable.weather_icon_0;
    }

    /**
     * True while the finger is down on the given control code.
     */
    public boolean isClicked(int action){
        return bMouseDown && (nMapAction == action);
    }

    /**
     * A fix counts only if longitude, latitude and update time are all non-zero and the update is
     * at most 60000 ms old; at 60001 ms the result is false.
     */
    public static boolean isCurrentPositionAvailable(){
        return (LocationEngine.currPos.Lon != 0 &&
                LocationEngine.currPos.Lat != 0 &&
                LocationEngine.currPos.Updatetime != 0 &&
                ((System.currentTimeMillis() - LocationEngine.currPos.Updatetime) <= 60000L));
    }

    /**
     * Lets other code set g_nMapMode directly; 1 arms panning for the next move.
     */
    public static void setmapmode(int i) {
        g_nMapMode = i;
    }

    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
