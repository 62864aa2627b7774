package com.tortafen.ui.navi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.Log;
import com.tortafen.R;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.NaviKingUtils;

/**
 * Holds the bitmaps and screen coordinates for the navigation overlay: turn panel, speed and GPS
 * readout, lane indicators, and traffic (CMS) messages. Most layout constants are pixel values
 * chosen per m_nScreenSize bucket.
 */
public class NaviPaint {
    private final Context context;
    private final MyMapView mapView;

    /**
     * The buffer is static, so every NaviPaint instance shares it. It is recreated whenever
     * LoadImages sees a different size.
     */
    public static Bitmap m_bmOffScreen;

    public Bitmap m_bmOptionOff;
    public Bitmap m_bmOptionOn;

    // 道路資訊
    private Bitmap m_bmSpeedCamera;
    private Bitmap m_bmNextRoadInfo;
    private Bitmap[] m_bmNextRoadTurn;
    private Bitmap m_bmNextRoadTurnBg;
    private Bitmap m_bmNextRoadTurnShortBg;
    private Bitmap m_bmSpeedLimit;
    private Bitmap m_bmCMSBGLite;
    private Bitmap m_bmCMSLargeBg;
    // 影像辨識面板
    private Bitmap m_bmLaneBgLeft;
    private Bitmap m_bmLaneBgCenter;
    private Bitmap m_bmLaneBgRight;

    private Bitmap[] m_bmLaneIndOff;
    private Bitmap[] m_bmLaneIndOn;

    private Bitmap m_SlipIcon;
    private Bitmap m_RestIcon;
    private Bitmap m_TollIcon;
    private Bitmap m_bmLine;
    private Bitmap m_bmVRNameBg;
    private Bitmap m_RoadLane;
    private Bitmap m_FacilitiesInfoLine;
    private Bitmap m_bmVoiceOff;
    private Bitmap m_bmVoiceOn;
    private Bitmap m_bmDVR_Off;
    private Bitmap m_bmDVR_On;

    int idMVoff;
    int idMVon;
    int idMVLoff;
    int idMVLon;

    // 車速
    private Bitmap[] m_arybmDigit;
    private Bitmap[] m_arybmDigitAlert;
    private Bitmap m_bmGPSNotReady;
    private Bitmap m_bmInfoPanel;
    private final Point m_ptSpeed;
    private final Point m_ptGPSNotReady;
    private final Point m_ptNextRoadInfo;
    private final Point m_ptNextRoadTurn;
    private final Point m_ptNextDist;
    private final Point m_ptNextDist_km;
    private final Point m_ptNextDistUnit_m;
    private final Point m_ptNextDistUnit_km;
    private final Point m_ptNowRegion;
    private final Point[] m_ptDirection;
    private final Point m_ptDestTime;
    private final Point m_ptViewModeGap;
    private final Point m_ptSpeedCamera;
    private final Point m_ptCameraDistance;
    private final Point m_ptLimitSpeed;
    private final Point m_MapOffset;
    private final Rect m_rcNowRoad;
    private final Rect m_rcNextRoad;

    private String WarnSound;

    private int m_nFacilitiesY;

    /**
     * 1: 直立
     * 2: 橫放
     */
    private int m_nScreenMode = 0;

    /** 螢幕大小 */
    private int m_nScreenSize = 0;

    /**
     * These sizes are shared by all instances and written only while still -1. After the first
     * LoadImages they keep the sizes from that call's orientation, even if a later call loads the
     * other orientation's images.
     */
    static int turn_bg_head1_off_width = -1;
    static int turn_bg_head1_off_height = -1;
    static int turn_bg_head2_off_height = -1;
    static int turn_bg_tile_off_height = -1;

    private int m_nVRPicOffset_X = 0;
    private int m_nVRPicOffset_Y = 0;

    private int m_CMSBtnGapOffset_X = 0;
    private int m_CMSMessageRowNumber;
    private int m_CMSMessageWidth;
    private int m_CMSTitleWidth;
    private int m_nFontXXL, m_nFontXXXL, m_nFontL, m_nFontM, m_nFontS;

    private Bitmap m_bmpDetourOff,m_bmpDetourOn;
    private Bitmap m_bmpIgnoreOff,m_bmpIgnoreOn;

    private TMC2Info m_CMSInfo;

    int ScreenWidth;
    int ScreenHeight;

    private final BitmapFactory.Options bmOpt;
    /**
     * This paint is shared and its text size is changed many times in this method. Every
     * measureText or getTextHeight call must set the size it needs first.
     */
    private final TextPaint tpa;

    private int m_nViewModeGap;

    /**
     * Positions every navigation overlay element for the given orientation (1 upright, 2
     * landscape) and the current m_nScreenSize bucket, and loads the bitmaps they need. It can be
     * called again, for example after rotation. Images kept across calls are loaded only while
     * null. The offscreen buffer, info panel, turn backgrounds and CMS background are rebuilt.
     * m_bmNextRoadTurn and m_CMSInfo must already be allocated, because they are dereferenced
     * without a check.
     */
    public void LoadImages(int nScreenMode) {

        if(NaviPaintHelper.OPEN_LOG)
            Log.i("NaviPaint", "LoadImages()");

        m_nScreenMode = nScreenMode;

        Point mBottomPanelSize = getBmpInfo(context, R.drawable.now_roadname_bg_l01_off);

        // Screen size 2 has no case in either switch, so it gets the default map degree of 14
        // upright or 15 landscape.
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
        // The buffer height follows mapView.g_MapY in place of the view height just read, so the
        // offscreen bitmap and every bottom-anchored y below are measured against the map area.
        ScreenHeight = mapView.g_MapY;

        // A buffer with the wrong size is recycled, so a rotation or a resize always gets a new
        // one matching the view.
        if ((m_bmOffScreen != null) && ((m_bmOffScreen.getWidth() != (ScreenWidth)) || (m_bmOffScreen.getHeight() != ScreenHeight))) {
            m_bmOffScreen.recycle();
            m_bmOffScreen = null;
        }
        // Two attempts are made, the second after System.gc(). If both throw OutOfMemoryError,
        // m_bmOffScreen stays null and loading continues, so drawing code must cope with a null
        // buffer. In RGB_565 each pixel takes 2 bytes, so an 800 by 480 buffer needs 768000 bytes.
        if (m_bmOffScreen == null) {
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
        // -1 marks the map offset as not yet computed for the new layout.
        m_MapOffset.x = -1;
        m_MapOffset.y = -1;

        if ((m_bmInfoPanel != null)) {
            m_bmInfoPanel.recycle();
            m_bmInfoPanel = null;
        }
        getInfoPanelBmp();

        // These button images depend on neither size nor orientation, so they are loaded once and
        // kept.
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

        idMVoff = R.drawable.navi_mapview_off;
        idMVon = R.drawable.navi_mapview_on;
        idMVLoff = R.drawable.navi_mapview_lite_off;
        idMVLon = R.drawable.navi_mapview_lite_on;
        if(m_nScreenSize == 2) {
            // The old view-mode images are released before the IDs change, so acquireViewModeRes
            // loads images that match the adjusted IDs. Sizes 0, 1, 6 and 8 keep the base IDs.
            releaseViewModeRes();
            if(m_nScreenMode == 2){
                // The ++ picks the drawable whose generated ID directly follows the base one, so
                // these images only work while R gives the alternate image the next ID.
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
            // Slots 0 to 9 hold the digits, and slot 10 holds the blank digit.
            m_arybmDigit = new Bitmap[11];
            for (int i = 0; i < 10; i++)
                m_arybmDigit[i] = NaviKingUtils.readBitmap(context.getResources(), 2130838148 + i, bmOpt);
            m_arybmDigit[10] = NaviKingUtils.readBitmap(context.getResources(), R.drawable.speed_digit_none, bmOpt);
        }
        if (m_arybmDigitAlert == null) {
            m_arybmDigitAlert = new Bitmap[11];
            for (int i = 0; i < 10; i++)
                m_arybmDigitAlert[i] = NaviKingUtils.readBitmap(context.getResources(), 2130838158 + i, bmOpt);
            // Slot 10 is the same Bitmap object as m_arybmDigit[10], not a second copy, so
            // recycling it through either array invalidates both.
            m_arybmDigitAlert[10] = m_arybmDigit[10];
        }

        if (m_bmGPSNotReady == null)
            m_bmGPSNotReady = NaviKingUtils.readBitmap(context.getResources(), R.drawable.gps_status_notready, bmOpt);

        final int imgH = getBmpInfo(context, R.drawable.now_roadname_bg_l01_off).y;
        // This centres the GPS icon on the bottom panel. With ScreenHeight 480 and imgH 60 it
        // gives 450. Each size case from 0 to 8 below overwrites it, so it only survives for an
        // unlisted size.
        m_ptGPSNotReady.y = (ScreenHeight - imgH) + imgH / 2;

        // 右下角 GPS 訊號、方向、時速顯示座標
        switch (m_nScreenSize) {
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
                // The GPS x is derived from the bottom panel. A panel 300 wide and 80 high gives
                // 300 - 40 + 5 = 265.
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

        // Only the first turn image is loaded here, and it is kept once loaded. Its width is used
        // for m_rcNextRoad.left.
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
        // Upright, both turn backgrounds span the whole width, and the info box sits at the right,
        // below one tile height.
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


            if (turn_bg_head1_off_width == -1)
                turn_bg_head1_off_width = bmHead1.getWidth();
            if (turn_bg_head1_off_height == -1)
                turn_bg_head1_off_height = bmHead1.getHeight();
            if (turn_bg_head2_off_height == -1)
                turn_bg_head2_off_height = bmHead2.getHeight();
            if (turn_bg_tile_off_height == -1)
                turn_bg_tile_off_height = bmTile.getHeight();

            recycleBitmap(bmHead2, bmTile, bmRouteEndIcon, _bmp);
        } else { // 橫放
            bmHead1 = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head1_l_off, bmOpt);
            bmHead2 = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head2_l_off, bmOpt);
            bmTile = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_tile_off, bmOpt);
            bmRouteEndIcon = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_tail_off, bmOpt);
            final Bitmap _bmp = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head_off, bmOpt);

            // Landscape, the turn backgrounds leave room on the right for a box as wide as the
            // speed-camera sign.
            int _width = ScreenWidth - m_bmSpeedCamera.getWidth();
            int _height = bmHead2.getHeight();
            int _heightShort = bmHead1.getHeight();
            m_bmNextRoadTurnBg = getTileBmp(bmHead2, bmTile, bmRouteEndIcon, _width, _height);
            m_bmNextRoadTurnShortBg = getTileBmp(bmHead1, bmTile, bmRouteEndIcon, _width, _heightShort);

            _width = m_bmSpeedCamera.getWidth();
            _height = _bmp.getHeight();
            m_bmNextRoadInfo = getTileBmp(_bmp, bmTile, bmRouteEndIcon, _width, _height);

            m_ptNextRoadInfo.y = 0;
            // The info box starts where the turn background ends. Together they fill the top row:
            // (ScreenWidth - camera width) + camera width = ScreenWidth.
            m_ptNextRoadInfo.x = m_bmNextRoadTurnBg.getWidth();

            if (turn_bg_head1_off_width == -1)
                turn_bg_head1_off_width = bmHead1.getWidth();
            if (turn_bg_head1_off_height == -1)
                turn_bg_head1_off_height = bmHead1.getHeight();
            if (turn_bg_head2_off_height == -1)
                turn_bg_head2_off_height = bmHead2.getHeight();
            if (turn_bg_tile_off_height == -1)
                turn_bg_tile_off_height = bmTile.getHeight();

            recycleBitmap(bmHead2, bmTile, bmRouteEndIcon, _bmp);
        }

        // 轉彎圖位置
        m_ptNextRoadTurn.x = 0;
        m_ptNextRoadTurn.y = 0;


        tpa.setTextSize(m_nFontXXL);
        // Adding 0.5 before the cast rounds the measured width to the nearest pixel. Both
        // orientation branches below assign m_ptNextDist.x and m_ptNextDistUnit_m.x again, so
        // these values are only intermediate.
        m_ptNextDist.x = (m_ptNextRoadInfo.x + (int) (tpa.measureText("00.0") + 0.5));
        m_ptNextDistUnit_m.x = (m_ptNextDist.x + 2);


        if (m_nScreenMode == 1) { // 直立
            if (m_bmNextRoadTurn[0] != null) {
                m_rcNextRoad.left = m_bmNextRoadTurn[0].getWidth();
            }
            m_rcNextRoad.right = ScreenWidth;

            tpa.setTextSize(m_nFontM);
            final float fW = tpa.measureText("台北市,中正區");

            // 設定目前道路位置
            m_ptNowRegion.y = ScreenHeight - getBmpInfo(context, R.drawable.now_roadname_bg_l_tile_off).y;
            // The region text is right-aligned to this anchor, one view-mode gap in from the right
            // edge.
            m_ptNowRegion.x = (ScreenWidth - m_nViewModeGap);

            switch (m_nScreenSize) {
                case 0:
                    // m_ptDestTime 為目的地時間位置
                    m_ptNextDistUnit_m.y = 83;
                    m_ptDestTime.y = 83;
                    m_ptDestTime.x = ScreenWidth - 3;
                    m_rcNextRoad.bottom = 30;
                    m_ptNowRegion.y -= 5;
                    m_rcNowRoad.left = 6;
                    // The current-road rect ends before the region text. Its width is measured
                    // from a sample string and rounded, and a small gap is added.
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
            m_ptNextDist.y = (m_rcNextRoad.bottom + nextRoadHeight);
            m_ptNextDist_km.y = m_ptNextDist.y;
            tpa2.setTextSize(m_nFontL);
            int turnWith = getBmpInfo(context, R.drawable.highway_bg_off).x;
            int turnHeight = getBmpInfo(context, R.drawable.turn_bg_head1_l_off).y;
            // The unit is right-aligned to the highway background width, with 1.2 times its text
            // width reserved. A width of 200 and an "m" 20 wide give 176.
            m_ptNextDistUnit_m.x = (turnWith - ((int) (tpa2.measureText("m") * 1.2f)));
            m_ptNextDistUnit_km.x = (turnWith - ((int) (tpa2.measureText("km") * 1.2f)));
            // These two proportional values replace the per-size m_ptNextDistUnit_m.y and
            // m_ptDestTime.y set in the switch above. A short background 100 px high gives a unit
            // y of 92 and a destination-time y of 84.
            m_ptNextDistUnit_m.y = ((int) (m_bmNextRoadTurnShortBg.getHeight() * 0.92f));
            m_ptNextDistUnit_km.y = m_ptNextDistUnit_m.y;

            m_ptDestTime.y = ((int) (m_bmNextRoadTurnShortBg.getHeight() * 0.84f));

            m_ptNextDist.x = (turnWith - 5);
            m_ptNextDist_km.x = (turnWith - 5);


        } else {
            tpa.setTextSize(m_nFontM);
            final float fW = tpa.measureText(context.getString(R.string.navi_arrive_time));
            // 取得檢視模式按鈕的錨點
            final Point pt = GetViewModeBtnAnchorPoint(ScreenWidth, ScreenHeight);

            m_rcNextRoad.top = 0;
            tpa.setTextSize(m_nFontS);

            if (m_bmNextRoadTurn[0] != null) {
                m_rcNextRoad.left = getBmpInfo(context, R.drawable.turn_bg_head1_p_off).x;
            }
            // Every listed size uses 10, so the distance baseline sits 10 px below the next-road
            // rect. An unlisted size uses 0.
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

                    // The next-road rect stops before the arrival-time label, whose width was
                    // measured with m_nFontM.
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
            m_ptNextDist.y = (m_rcNextRoad.bottom + m_NextDistYOffset);
            m_ptNextDist_km.y = m_ptNextDist.y;

            _tpa.setTextSize(m_nFontL);
            final int _turnWith = getBmpInfo(context, R.drawable.highway_bg_off).x;
            final int _turnHeight = getBmpInfo(context, R.drawable.turn_bg_head1_l_off).y;
            // MM/KM
            m_ptNextDistUnit_m.x = (_turnWith - ((int) (_tpa.measureText("m") * 1.2f)));
            m_ptNextDistUnit_km.x = (_turnWith - ((int) (_tpa.measureText("km") * 1.2f)));
            // The unit baseline is placed at 92 percent of the landscape turn header height.
            m_ptNextDistUnit_m.y = ((int) (_turnHeight * 0.92f));
            m_ptNextDistUnit_km.y = m_ptNextDistUnit_m.y;
            m_ptNextDist.x = _turnWith;
            m_ptNextDist_km.x = m_ptNextDist.x;
        }

        // These are the defaults for an unmatched size: no lite offset, a detail offset of 100 and
        // two message rows.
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
        // The camera sign is aligned to the right edge and placed just under the turn tile height,
        // whatever the screen size.
        m_ptSpeedCamera.x = ScreenWidth - m_bmSpeedCamera.getWidth();
        m_ptSpeedCamera.y = getBmpInfo(context, R.drawable.turn_bg_tile_off).y;


        if (m_RoadLane == null)
            m_RoadLane = NaviKingUtils.readBitmap(context.getResources(), R.drawable.exit_panel_bg, bmOpt);
        if (m_FacilitiesInfoLine == null)
            m_FacilitiesInfoLine = NaviKingUtils.readBitmap(context.getResources(), R.drawable.highway_bg_off, bmOpt);
        if (m_bmVRNameBg == null)
            m_bmVRNameBg = NaviKingUtils.readBitmap(context.getResources(), R.drawable.highway_jview_bg, bmOpt);

        // The facilities row starts below the bottom road-name panel for the current orientation.
        if (m_nScreenMode == 1)
            m_nFacilitiesY = getBmpInfo(context, R.drawable.now_roadname_bg_p01_off).y;
        else
            m_nFacilitiesY = getBmpInfo(context, R.drawable.now_roadname_bg_l01_off).y;

        if (m_SlipIcon == null)
            m_SlipIcon = CreateScaleBitmap(context, R.drawable.panel_guide_junction, bmOpt);
        if (m_RestIcon == null)
            m_RestIcon = CreateScaleBitmap(context, R.drawable.panel_guide_rest, bmOpt);
        if (m_TollIcon == null)
            m_TollIcon = CreateScaleBitmap(context, R.drawable.panel_guide_toll, bmOpt);

        // Lane images are indexed 0 to 9 in both the off and on arrays, and the two arrays must
        // stay the same length.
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

        // The warning sound path is built only once, from the data directory at the time of the
        // first call.
        if (WarnSound == null)
            WarnSound = DataDirectoryHelper.GetNaviKingDataPath() + "/MEDIA/SOUND/SE.wav";

        // CMS 切換畫面初始設定
        bmHead1 = NaviKingUtils.readBitmap(context.getResources(), R.drawable.panel_tmc_events_bg_01, bmOpt);
        bmTile = NaviKingUtils.readBitmap(context.getResources(), R.drawable.panel_tmc_events_bg_02, bmOpt);
        bmRouteEndIcon = NaviKingUtils.readBitmap(context.getResources(), R.drawable.panel_tmc_events_bg_03, bmOpt);

        final int H = bmTile.getHeight();
        int W;

        // Upright, the CMS panel spans the full width. Landscape, it is half the screen for
        // metrics type 9. Otherwise it is the icon, two detour buttons and a six-character label,
        // plus 16 px on wide size-2 screens.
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

        m_bmCMSLargeBg = getTileBmp(bmHead1, bmTile, bmRouteEndIcon, W, H);

        recycleBitmap(bmHead1, bmTile, bmRouteEndIcon);

        if (m_bmLine == null)
            m_bmLine = NaviKingUtils.readBitmap(context.getResources(), R.drawable.line_div, bmOpt);

        // CMS 訊息位置設定
        final int bgWidth = m_bmCMSBGLite.getWidth();

        // 訊息詳細背景位置
        m_CMSInfo.m_ptDetailBG = new Point(0, ScreenHeight - (m_bmCMSLargeBg.getHeight() + m_bmInfoPanel.getHeight()));
        m_CMSInfo.m_ptIcon = new Point();
        // The icon is centred across the lite background, which starts at the speed-camera x. Its
        // top gap is one seventh of the spare width. With bgWidth 120 and an icon 50 wide, the
        // icon sits 35 px in and y is 10.
        m_CMSInfo.m_ptIcon.x = m_ptSpeedCamera.x + ((bgWidth - m_CMSInfo.m_bmIcon.getWidth()) / 2);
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
        m_CMSInfo.m_ptDist.x = (int) (m_CMSInfo.m_ptDetailIcon.x + (m_CMSInfo.m_bmIcon.getWidth() * 1.2));
        m_CMSInfo.m_ptDist.y = m_CMSInfo.m_ptDetailBG.y + mCMSDistOffset;

        tpa.setTextSize(m_nFontL);
        m_CMSInfo.m_ptDetailTitle = new Point();
        m_CMSInfo.m_ptDetailTitle.x = (m_CMSInfo.m_ptDist.x + m_CMSBtnGapOffset_X);
        m_CMSInfo.m_ptDetailTitle.y = (m_CMSInfo.m_ptDist.y + getTextHeight(tpa));

        // This is the text area between the two side buttons and their gaps.
        final int contextW = m_bmCMSLargeBg.getWidth()
                - (getBmpInfo(context, R.drawable.traffic_detour_no_off).x * 2)
                - (m_CMSBtnGapOffset_X * 2);

        m_CMSInfo.m_rcDivLine = new Rect();
        m_CMSInfo.m_rcDivLine.left = m_CMSInfo.m_ptDetailIcon.x + m_CMSBtnGapOffset_X;
        // The divider sits five line heights below the detail icon, and the message text starts at
        // ten line heights.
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

        // The title width is the divider span less the icon and two gaps, kept to 95 percent.
        m_CMSTitleWidth = (int) ((m_CMSInfo.m_rcDivLine.right - m_CMSInfo.m_rcDivLine.left
                - bmpCMSicon.getWidth()
                - (m_CMSBtnGapOffset_X * 2)) * 0.95f);

        // This is the total width across all message rows. A divider span of 400 with a gap of 4
        // gives (400 - 8) * 2 rows * 0.95 = 744.
        m_CMSMessageWidth = (int) ((m_CMSInfo.m_rcDivLine.right - m_CMSInfo.m_rcDivLine.left
                - (m_CMSBtnGapOffset_X * 2)) * m_CMSMessageRowNumber * 0.95f);

    }
}
