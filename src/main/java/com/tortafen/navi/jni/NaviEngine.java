/*
 * Wraps the native navigation engine (NaviJniLib) in static calls and routes its callbacks back to
 * the UI. Setting and map calls turn their arguments into engine message codes through
 * SetCallMsg/SetCallMsg2, and turn degrees into fixed-point integers by multiplying by 100000.
 * Callbacks such as RoutingResultCallBack, UIGetPoiInformationCallBack and proc post AM_* messages
 * to the NaviHandler, and drop the result when no handler exists. Static fields cache the last
 * drag-handle state, navigation-thread state, map shift and route-list indices, so unchanged
 * values are not sent again. audioPlayer blocks its caller until a voice prompt finishes, and
 * playback is serialized through the smpMediaPlay semaphore.
 */
package com.tortafen.navi.jni;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tortafen.NaviKing;
import com.tortafen.jni.RouteNtvEngine;
import com.tortafen.jni.WAVInfo;
import com.tortafen.jni.WavNtvEngine;
import com.tortafen.navi.MyLocation;
import com.tortafen.navi.MyLocationManager;
import com.tortafen.navi.NaviHandler;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.navi.MyMapView;
import com.tortafen.ui.settings.UIVolumeSetting;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.vr.VRUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class NaviEngine implements INaviEngine {

    //========= Constants define =========
    static final String BIN_TALKWAVE = "TalkWavFile.bin";//路口合成

    /**
     * Icon size levels that setpoiiconsize sends as the first argument of message type 3, chosen
     * from the screen metrics type.
     */
    static final int ENGINE_ICON_SIZE_SMALL = 0;
    static final int ENGINE_ICON_SIZE_NORMAL = 1;
    static final int ENGINE_ICON_SIZE_LARGE = 2;

    /**
     * Sent as the constant id to SetKernalConst by AllowReRoute, with value 1 or 0.
     */
    public static final int _NURO_CTRLALLOWREROUTE = 12;	//路線規劃時是否允許以GPS位置來決定目前位置
    /**
     * Sent as the constant id to SetKernalConst by enableTunnelSim, with value 1 or 0.
     */
    public static final int _NURO_NAVI_USE_TUNNEL_SIM = 33;	//enable GPS SIM in tunnel.

    /**
     * Read once when the class loads; log() prints only when this is true.
     */
    static final boolean DEBUG = DebugHelper.checkOpen();
    //========= Constants define End =========

    //========= NNP static private variables =========
    static boolean g_DrawHandlerStatus = false;
    /**
     * Frame size from the latest proc call, recorded even when it does not match the view size and
     * no frame is copied.
     */
    public static int mBufferWidth = 0;
    public static int mBufferHeight = 0;

    /**
     * Pixel size of POI icons chosen by setpoiiconsize (24, 48 or 96); it stays 12 until init or
     * setpoiiconsize runs.
     */
    public static int POIIconSize = 12;

    /**
     * Set by audioPlayer() instead of playing "V_GPS_on.wav" on ValneVel raw-GPS builds in gyro mode
     * 'D'. The held file name is kept in the field below.
     */
    public static boolean m_needToSayGPS_on = false;
    public static String m_soundToSayGPS_on = null;

    /**
     * Last center shift sent by SetMapOffset, used to skip repeated calls and to fill in an axis
     * passed as -1.
     */
    static int MapShiftX = 0;
    static int MapShiftY = 0;

    /**
     * audioPlayer renames its current thread to "SoundThread" only while this flag is false, and
     * then sets it to true.
     */
    static boolean bSetAudioThreadName = true;
    static boolean bSetDrawThreadName = true;

    public static int g_nMapMode = 0;
    //========= NNP static private variables End=====================

    static byte g_ShiftNaviThreadStatus = (byte) -1;

    //========= function variables define =========
    protected static int nRoadListIdx = 0;
    /**
     * Filled together with nRoadListIdx by UIGetRouteListIndexCallBack and returned unchanged by
     * GetNowKwRoadIndex and GetNowAllRoadIndex.
     */
    protected static int nKWRoadIdx = 0;
    /**
     * Player for the bundled silent.mp3; it is null between playSilent calls because each call
     * releases it.
     */
    private static MediaPlayer mpSilent = null;

    //============ INavAPI Interface Function START ============
    public static void init(String strPath) {
        // The view size is passed to NaviInit with the data path prefixed by ".".
        Point ptRes = NaviKingUtils.Screen.GetViewSize();

        NaviJniLib.NaviInit("." + strPath, ptRes.x, ptRes.y);

        // The map version is parsed as a decimal integer, and NaviInit2 runs only when it is
        // numerically greater than 20130313. A non-numeric version throws NumberFormatException
        // out of init.
        String mapVer = RouteNtvEngine.GetMapVersion(DataDirectoryHelper.GetNaviKingDataPath());
        if (mapVer != null && mapVer.length() > 0 && Integer.parseInt(mapVer) > 20130313){
            NaviJniLib.NaviInit2();
        }

        if (!DebugHelper.checkOpen()) {
            NaviJniLib.OpenLog(false);
        } else {
            NaviJniLib.OpenLog(false);
        }

        // The screen metrics type picks the POI icon level, and the simulated speed then starts at
        // 6.
        int size = NaviKingUtils.Screen.GetScreenMetricsType();
        setpoiiconsize(size);

        setsimspeed(6);
    }

    public static void DrawHandler(boolean boolDraw) {
        log("INaviEngine", "DrawHandler:" + boolDraw);

        // The engine is called only on a change, so a first call with false does nothing because
        // the field starts false.
        if (boolDraw != g_DrawHandlerStatus) {
            g_DrawHandlerStatus = boolDraw;
            NaviJniLib.DragHandle(g_DrawHandlerStatus);
        }
    }

    /**
     * Screen coordinates go straight to the engine; the return value is the engine's own.
     */
    public static int SetMouseDown(int x, int y) {
        return NaviJniLib.setMouseDown(x, y);
    }

    public static int SetMouseUp(int x, int y) {
        return NaviJniLib.setMouseUp(x, y);
    }

    public static int SetMouseMove(int x, int y) {
        return NaviJniLib.setMouseMove(x, y);
    }

    public static int GetSelectPoiInfo(int nX, int nY) {
        log("INaviEngine", "GetSelectPoiInfo()");

        return NaviJniLib.GetSelectPoiInfo(nX, nY);
    }

    public static void setmapcolor(int n_color_style) {
        log("INaviEngine", "setmapcolor(" + n_color_style + ")");

        int n_MapRoadWidth;
        // Road width from the screen metrics type: 1 and 3–5 give 1, 6–7 give 3, 8–10 give 4, and
        // anything else (2 included) gives 2. For example, type 7 with setting 0 sends
        // SetCallMsg2(1, 1, 3).
        int mapsize = NaviKingUtils.Screen.GetScreenMetricsType();
        switch (mapsize) {
            case 1:
                n_MapRoadWidth = 1;
                break;
            case 3:
            case 4:
            case 5:
                n_MapRoadWidth = 1;
                break;
            case 6:
            case 7:
                n_MapRoadWidth = 3;
                break;
            case 8:
            case 9:
            case 10:
                n_MapRoadWidth = 4;
                break;
            default:
                n_MapRoadWidth = 2;
                break;
        }

        // the engine's color style index is one higher than the setting index
        ++n_color_style;


        if (!DebugHelper.checkOpen()) {
            NaviJniLib.SetCallMsg2(1, n_color_style, n_MapRoadWidth);
        } else {
            NaviJniLib.SetCallMsg2(1, n_color_style, n_MapRoadWidth);
        }
    }

    public static void setpoiiconsize(int size) {
        // Sizes of 8 and up map to LARGE (96 px), 1–7 to NORMAL (48 px), and 0 or below to SMALL
        // (24 px). The parameter is reused for the level, so the log shows the level and not the
        // input. For example, size 9 sends SetCallMsg2(3, 2, 0).
        if (size >= 8) {
            POIIconSize = 96;
            size = ENGINE_ICON_SIZE_LARGE;
        } else if (size > 0) {
            POIIconSize = 48;
            size = ENGINE_ICON_SIZE_NORMAL;
        } else {
            POIIconSize = 24;
            size = ENGINE_ICON_SIZE_SMALL;
        }

        DebugHelper.checkOpen();

        log("INaviEngine", "setpoiiconsize(" + size + ")");

        NaviJniLib.SetCallMsg2(3, size, 0);
    }

    public static void gomap(double lon, double lat, int mode) {
        log("INaviEngine", "gomap(" + lon + "," + lat + ")");

        // Zoom is reset to the default and the center shift cleared before jumping, so the target
        // is shown at the default scale with no offset.
        ZoomToDefualtScale();
        SetMapOffset(0, 0);

        // Degrees become integers by multiplying by 100000 and truncating toward zero, so
        // 121.56789 becomes 12156789 (rounding of the double product can shift the last unit).
        NaviJniLib.GoTo((int) (lon * 100000.0), (int) (lat * 100000.0), mode);
    }

    public static void gomap(double lon, double lat) {
        // Mode 0 is passed to the three-argument overload.
        gomap(lon, lat, 0);
    }

    public static int GetNowKwRoadIndex() {
        return nKWRoadIdx;
    }

    public static int GetNowAllRoadIndex() {
        return nRoadListIdx;
    }

    /**
     * Only stores both indices for the GetNow* getters and always returns 1.
     */
    public static int UIGetRouteListIndexCallBack(int _nRoadListIdx, int _nKWRoadIdx) {
        nRoadListIdx = _nRoadListIdx;
        nKWRoadIdx = _nKWRoadIdx;
        return 1;
    }

    public static int GetRoutingPOIListIndex() {
        log("INaviEngine", "GetRoutingListIndex");
        return NaviJniLib.GetRoutingPOIListIndex();
    }

    public static int GetRoutingPOIListSize() {
        return NaviJniLib.GetRoutingPOIListSize();
    }

    public static void setcamvoice(int on) {
        NaviJniLib.SetCallMsg2(10, on, 0);
    }

    public static void setwarnvoice(int warnVoice) {
        NaviJniLib.SetCallMsg2(8, warnVoice, 0);
    }

    public static void setwarnspeed(int warnSpeed) {
        NaviJniLib.SetCallMsg2(9, warnSpeed, 0);
    }

    public static int SetCallMsg(int nType) {
        return NaviJniLib.SetCallMsg(nType);
    }

    public static void SetCallMsg2(int nType, int nParser, int nParser2) {
        NaviJniLib.SetCallMsg2(nType, nParser, nParser2);
    }

    public static void UIGetDragMovingCityIDCallBack(String cityID) {
        log("INaviEngine", "UIGetDragMovingCityIDCallBack");

        // A copy of the city id is posted as AM_NOWCITYTOWN; nothing is sent when no handler
        // exists.
        String _cityID = new String(cityID);

        NaviHandler mNaviHandler = (NaviHandler) NaviKing.GetNaviHandler();
        if (mNaviHandler != null) {
            mNaviHandler.sendMessage(mNaviHandler.obtainMessage(AM_NOWCITYTOWN, _cityID));
        }
    }

    public static void AllowReRoute(boolean bAllow) {
        // The flag travels to the engine as 1 or 0.
        long nAllow = 0;
        if (bAllow) {
            nAllow = 1;
        }

        NaviJniLib.SetKernalConst(nAllow, _NURO_CTRLALLOWREROUTE);
    }

    /**
     * Switches the engine's navigation thread state, if it differs from the current one.
     */
    public static boolean ShilftNaviThread(byte byteData) {
        // The label only feeds the log line; values outside 0–4 log an empty string.
        String str = GetShilftStirng(byteData);

        log("INaviEngine", "ShilftNaviThread():" + str);

        boolean bRtn = false;
        // A state equal to the last one requested returns false without calling the engine. The
        // field starts at -1, so the first call always goes through. The field is updated before
        // the engine call, so a repeat of a request that returned false is not sent again.
        if (byteData == g_ShiftNaviThreadStatus) {
            bRtn = false;
        } else {
            g_ShiftNaviThreadStatus = byteData;
            bRtn = NaviJniLib.ShilftNaviThread(g_ShiftNaviThreadStatus);
        }

        return bRtn;
    }

    static String GetShilftStirng(byte byteInt) {
        String iRtn = "";
        // Labels for states 0–4; any other byte yields "".
        switch (byteInt) {
            case 0:
                iRtn = "NAVI_WORK";
                break;
            case 1:
                iRtn = "NAVI_STOP_ALLL";
                break;
            case 2:
                iRtn = "NAVI_STOP_PREDRAW";
                break;
            case 3:
                iRtn = "NAVI_STOP_DRAW";
                break;
            case 4:
                iRtn = "NAVI_DRAWCODEALL_STOP";
                break;
        }

        return iRtn;
    }

    public static void StartRouting() {
        // use for doEmulator.
        log("INaviEngine", "doemulator - StartRouting()");

        Log.d("INaviEngine", "NaviEngine.ShilftNaviThread(NaviEngine.NAVI_STATE.NAVI_WORK)");
        // The thread state is switched to 0 (labelled NAVI_WORK) before message 6 is sent, and
        // StartRouting keeps this order.
        NaviEngine.ShilftNaviThread((byte) 0);

        Log.d("INaviEngine", "NaviJniLib.SetCallMsg(NaviJniLib.CM_SET_ROUTE_START)");

        NaviJniLib.SetCallMsg(6);
    }

    public static void StopRouting() {
        // use for doEmulator.
        log("INaviEngine", "doemulator - StopRouting()");

        // Sends message type 11 with no state change.
        NaviJniLib.SetCallMsg(11);
    }

    public static int UIGetPoiInformationCallBack(String sName, String sPhone, String sAddr, long x, long y) {
        log("INaviEngine", "UIGetPoiInformationCallBack");

        int nAck = 1;

        NaviHandler mNaviHandler = (NaviHandler) NaviKing.GetNaviHandler();
        if (mNaviHandler != null) {
            // Fixed-point coordinates are divided back to degrees (12150000 becomes 121.5) and
            // posted as AM_TIP; the method returns 1 whether or not a handler exists.
            POIInfo info = new POIInfo(sName, sPhone, sAddr, x / 100000.0, y / 100000.0);

            mNaviHandler.sendMessage(mNaviHandler.obtainMessage(AM_TIP, info));
        }
        return nAck;
    }

    public static void SetMapStyle(int mapStyle) {
        log("INaviEngine", "setmapstyle(" + mapStyle + ")");

        int style = 0;

        // Styles 0–2 pass through and any other value becomes 0. The resulting value is itself
        // used as the SetCallMsg type.
        switch (mapStyle) {
            case 0:
                style = 0;
                break;
            case 1:
                style = 1;
                break;
            case 2:
                style = 2;
                break;
        }
        NaviJniLib.SetCallMsg(style);
    }

    public static void setcamdist(int on, int level) {

    }

    public static void stopSimulat() {
        // Sends message type 10.
        NaviJniLib.SetCallMsg(10);
    }

    public static int UIGetMapDataInfoCallBack(StrDrawInfo Info) {
        NaviHandler mNaviHandler = (NaviHandler) NaviKing.GetNaviHandler();
        if (mNaviHandler != null) {
            // The draw info object is posted as it is under AM_UPDATE_DRAW_INFO; the return value
            // is always 1.
            mNaviHandler.sendMessage(mNaviHandler.obtainMessage(AM_UPDATE_DRAW_INFO, Info));
        }
        return 1;
    }

    public static void SetTargetLine(byte byteData) {
        log("INaviEngine", "setdirlineok()");

        // A byteData of 1 selects branch value 2, and any other value selects 0. The same branch
        // goes to two SetToTargetLine calls, one with grey 168 and the flag true, the other with
        // grey 128 and the flag false.
        byte branch = (byteData == 1) ? (byte) 2 : 0;

        NaviJniLib.SetToTargetLine(168, 168, 168, branch, true);
        NaviJniLib.SetToTargetLine(128, 128, 128, branch, false);
    }

    public static void setsimspeed(int speed) {
        log("INaviEngine", "setsimspeed(" + speed + ")");

        // Speed is sent as the first argument of message type 2.
        NaviJniLib.SetCallMsg2(2, speed, 0);
    }

    public static void setroutemode(int n_method) {
        log("INaviEngine", "setroutemode(" + n_method + ")");

        NaviJniLib.SetRouteMethod(n_method);
    }

    public static int setpoivisible(String value) {
        log("INaviEngine", "setpoivisible(" + value + ")");

        return NaviJniLib.SetPoiDisplay(value);
    }

    public static void SetMapDisplayMode(int mode) {
        int _mapmode = 0;
        int _map2Dor3D = 0;

        // Mode 0 sends (7, 0), mode 1 sends (6, 0) and mode 2 sends (6, 1). Any other mode leaves
        // both at 0, so message type 0 is sent.
        switch (mode) {
            case 0:
                _mapmode = 7;
                _map2Dor3D = 0;
                break;
            case 1:
                _mapmode = 6;
                _map2Dor3D = 0;
                break;
            case 2:
                _mapmode = 6;
                _map2Dor3D = 1;
                break;
        }

        log("INaviEngine", "setCarNaviMapMode(" + mode + "," + _map2Dor3D + ")");

        NaviJniLib.SetCallMsg2(_mapmode, _map2Dor3D, 0);
    }

    public static com.tortafen.navi.MyLocation[] GetMapRect() {
        log("INaviEngine", "GetMapRect()");


        // The buffer needs at least four ints. Elements 0 and 2 form the first location and
        // elements 1 and 3 the second, each divided by 100000 as a float.
        int[] buf = NaviJniLib.GetMapRect();
        com.tortafen.navi.MyLocation[] MyLocations =
                new com.tortafen.navi.MyLocation[2];

        MyLocations[0] = new com.tortafen.navi.MyLocation(
                (float) buf[0] / 100000.0f,
                (float) buf[2] / 100000.0f);
        MyLocations[1] = new com.tortafen.navi.MyLocation(
                (float) buf[1] / 100000.0f,
                (float) buf[3] / 100000.0f);

        return MyLocations;
    }

    public static short[] GetPoiIcon(String sPOICode) {
        log("INaviEngine", "GetPoiIconJNI(" + sPOICode + ")");

        return NaviJniLib.GetPoiIcon(sPOICode);
    }

    public static void SetMarkPt(com.tortafen.navi.MyLocation location, int iListIndex, boolean boolStart, long nKwRoadID) {
        log("INaviEngine", "SetMarkPt");

        // Both coordinates are scaled by 100000 and truncated to long before going to the engine.
        NaviJniLib.SetRoutePoint((long) (location.lon * 100000.0), (long) (location.lat * 100000.0), iListIndex, boolStart, nKwRoadID);
    }

    public static void SetMarkPt(com.tortafen.navi.MyLocation location, int iListIndex, int roadId) {
        // The int road id widens to long, and boolStart is always false on this path.
        SetMarkPt(location, iListIndex, false, roadId);
    }

    public static void ClearAllMarkPt() {
        //App use for doEmulator.
        log("INaviEngine", "doemulator - ClearAllMarkPt");

        NaviJniLib.DeleteRoutePoint();
    }

    public static void PassPosition(double dbLngLat, double dbLatLat) {
        log("INaviEngine", "SetPassPoint");

        // Both coordinates are scaled by 100000 and truncated to long.
        NaviJniLib.PassPosition((long) (dbLngLat * 100000.0f), (long) (dbLatLat * 100000));
    }

    public static void BackToCarPosition() {
        log("INaviEngine", "BackToCarPos()");

        NaviJniLib.SetCallMsg(4);
    }

    public static void setmapsize(int width, int height) {
        log("INaviEngine", "mapsize:setmapsize() resize- " + width + "," + height + ",proc x");

        // The engine's result is only logged and is not returned.
        int ack = NaviJniLib.ReSize(width, height);

        log("INaviEngine", "mapsize:setmapsize() result -" + ack);
    }

    public static void SetGpsData(GPSDATA gpsData) {
        NaviJniLib.SetGpsData(gpsData);
    }
    //============ INavAPI Interface Function END ============


    public static void SetMapOffset(int newX, int newY) {
        log("INaviEngine", "SetMapOffset()");

        // Nothing is sent when both values equal the cached shift. A -1 keeps that axis: with the
        // shift at (10, 20), a call with (-1, 5) sends (10, 5). The comparison runs before the
        // substitution, so (-1, -1) resends the current shift.
        if (newX != MapShiftX || newY != MapShiftY) {
            if (newX == -1) {
                newX = MapShiftX;
            }
            if (newY == -1) {
                newY = MapShiftY;
            }

            NaviJniLib.SetShiftCenter(newX, newY);

            MapShiftX = newX;
            MapShiftY = newY;
        }
    }

    public static double[] GetMinAndMaxCoor() {
        return NaviJniLib.GetMinAndMaxCoor();
    }

    public static int SetShowIconConst(int IconConstType, boolean show, double x, double y) {
        log("INaviEngine", "SetShowIconConst(),Type:" + IconConstType);

        // Coordinates are scaled by 100000 and truncated to long; the engine's result is returned.
        return NaviJniLib.SetShowIconConst(IconConstType, show, (long) (x * 100000), (long) (y * 100000));
    }

    public static void ZoomToDefualtScale() {
        log("INaviEngine", "ZoomToDefualtScale()");

        // The view's zoom is reset first, then zoom index 3 goes to the engine as message type 5.
        int defaultZoomIdx = 3;
        MyMapView.zoomToDefault();
        NaviJniLib.SetCallMsg2(5, defaultZoomIdx, 0);
    }

    public static double[] getmapxy(int screenX, int screenY) {
        log("INaviEngine", "getmapxy(" + screenX + "," + screenY + ")");

        // The engine returns fixed-point map coordinates for the screen point, and dividing by
        // 100000 gives degrees in a two-element array.
        long[] buf = NaviJniLib.ConvertCoor(screenX, screenY);

        double[] location = new double[2];
        location[0] = buf[0] / 100000.0;
        location[1] = buf[1] / 100000.0;

        return location;
    }

    public static void setmapdeg(int deg) {
        log("INaviEngine", "setmapdeg()");

        // The rotation value goes as the first argument of message type 4.
        NaviJniLib.SetCallMsg2(4, deg, 0);
    }

    public static void audioPlayNotify(int NotifyMsg) {
        // 16777216: SND_STARTPLAY
        if (16777216 == NotifyMsg) {
            // Any value other than 16777216 is handled as end of playback and turns the speaker
            // flag off.
            Log.i("INaviEngine", "audioPlayNotify(SND_STARTPLAY)");
            NaviKingService.setValneVelHomeSpeaker(true);
        } else {
            Log.i("INaviEngine", "audioPlayNotify(SND_ENDPLAY)");
            NaviKingService.setValneVelHomeSpeaker(false);
        }
    }

    public static void audioPlayer(String filename) {
        // Because && binds tighter than ||, the prompt is skipped when a call is off-hook and the
        // speak-while-calling setting is 0, or whenever the VR mute flag is set.
        if (NaviKing.nPhoneState == TelephonyManager.CALL_STATE_OFFHOOK &&
                SettingsManager.getTTSOnOffWhenCalling() == 0 ||
                VRUtils.FLAG_USING_VR_MUTE_NAVI_TTS) {
            return;
        }

        if (DeviceHelper.IsValneVelRawGPSVersion(NaviKing.getInstance())) {
            // On ValneVel raw-GPS builds nothing is played while the speaker flag is off.
            if (!NaviKingService.m_isSpeakerOn) {
                return;
            }

            if (MyLocationManager.m_GyroMode == 'D') {
                if (filename.endsWith("V_GPS_on.wav")) {
                    m_soundToSayGPS_on = filename;
                    m_needToSayGPS_on = true;
                    return;
                }
            }
        }
        boolean bReplaceWave = false;
        WAVInfo infoTurn = null;
        File src = new File(filename);

        if (!bSetAudioThreadName) {
            Thread.currentThread().setName("SoundThread");
            bSetAudioThreadName = true;
        }

        // Names of two characters or fewer play nothing.
        if (filename.length() > 2) {
            MediaPlayer mp = new MediaPlayer();

            // Listed device builds play on the alarm stream; three of them also apply the volume
            // from UIVolumeSetting. Other builds keep the player's default stream and volume.
            if (DeviceHelper.IsValneVelRawGPSVersion(NaviKing.getInstance())) {
                mp.setAudioStreamType(AudioManager.STREAM_ALARM);
            } else if (DeviceHelper.IsNECVOXVersion(NaviKing.getInstance())) {
                mp.setAudioStreamType(AudioManager.STREAM_ALARM);
                mp.setVolume(UIVolumeSetting.m_flVolume, UIVolumeSetting.m_flVolume);

            } else if (DeviceHelper.IsFreewayVersion(NaviKing.getInstance())) {
                mp.setAudioStreamType(AudioManager.STREAM_ALARM);
                mp.setVolume(UIVolumeSetting.m_flVolume, UIVolumeSetting.m_flVolume);

            } else if (DeviceHelper.IsAutonetSTDVersion(NaviKing.getInstance())) {
                mp.setAudioStreamType(AudioManager.STREAM_ALARM);
                mp.setVolume(UIVolumeSetting.m_flVolume, UIVolumeSetting.m_flVolume);

            }


            try {

                // Prompts whose file name starts with "V_" are looked up in an archive:
                // TurnWavFile.bin in the VR directory for a custom language voice, or
                // TalkWavFile.bin beside the prompt otherwise. For example, /d/voice/V_left.wav
                // maps to /d/voice/TalkWavFile.bin. replace() swaps every occurrence of the name
                // in the path.
                if(src.getName().startsWith("V_")){
                    String BIN_WAVE_FILE_PATH = DataDirectoryHelper.VR.getVRDir(NaviKing.getInstance()) + "/TurnWavFile.bin";
                    String BIN_DEFAULT_FILE_PATH = filename.replace(src.getName(), BIN_TALKWAVE);
                    String BIN_FILE_PATH = "";

                    if(NaviKing.isCustomLangVoice)
                        BIN_FILE_PATH = BIN_WAVE_FILE_PATH;
                    else
                        BIN_FILE_PATH = BIN_DEFAULT_FILE_PATH;

                    File f_bin_file = new File(BIN_FILE_PATH);

                    if (f_bin_file.exists()) {
                        // The lookup key is the name up to its first dot ("V_left.wav" gives
                        // "V_left"). The engine handle is destroyed right after this single
                        // lookup.
                        int hWave = WavNtvEngine.NewWAVEngine(BIN_FILE_PATH);
                        infoTurn = WavNtvEngine.GetWAVResult2(hWave, src.getName().split("\\.")[0].toCharArray());
                        WavNtvEngine.DestroyWAVEngine(hWave);
                    }

                    // A found entry plays only its offset/length slice of the archive; the input
                    // stream is closed in finally whether or not setDataSource succeeds.
                    bReplaceWave = (infoTurn != null);

                    if (bReplaceWave) {
                        FileInputStream fis = new FileInputStream(new File(BIN_FILE_PATH));
                        try {
                            FileDescriptor fd = fis.getFD();
                            mp.setDataSource(fd, infoTurn.offset, infoTurn.length);
                        } finally {
                            fis.close();
                        }
                    }
                }

                // This is the fallback for names without "V_", a missing archive or a missing
                // entry: the file itself is played.
                if (!bReplaceWave) {
                    mp.setDataSource(filename);
                }

                mp.prepare();
            } catch (Exception e) {
                e.printStackTrace();

                mp.release();
                return;
            }

            // On completion the callback waits 300 ms, turns the speaker off on ValneVel raw-GPS
            // builds, and then wakes the thread waiting on mp.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    try {
                        Thread.sleep(300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (DeviceHelper.IsValneVelRawGPSVersion(NaviKing.getInstance())) {
                        NaviKingService.setValneVelHomeSpeaker(false);
                    }

                    Log.d("INaviEngine", "onCompletion() synchronized (mp) begin");
                    synchronized (mp) {
                        mp.notify();
                    }
                    Log.d("INaviEngine", "onCompletion() synchronized (mp) end");
                }

            });

            // Errors only wake the waiting thread and leave the speaker flag alone. Returning true
            // marks the error as handled, so MediaPlayer does not also call onCompletion.
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.d("INaviEngine", "onError() synchronized (mp) begin");
                    synchronized (mp) {
                        mp.notify();
                    }
                    Log.d("INaviEngine", "onError() synchronized (mp) end");

                    return true;
                }

            });

            // The speaker is switched on before the semaphore is taken, so it is on while this
            // thread waits for another prompt to finish.
            if (DeviceHelper.IsValneVelRawGPSVersion(NaviKing.getInstance())) {
                NaviKingService.setValneVelHomeSpeaker(true);
            }

            try {
                // The semaphore lets one prompt play at a time. The thread then blocks on mp's
                // monitor until a listener calls notify, and the finally block always frees the
                // player and returns the permit.
                smpMediaPlay.acquireUninterruptibly();
                mp.start();

                Log.d("INaviEngine", "audioPlayer() synchronized (mp) begin");
                synchronized (mp) {
                    try {
                        mp.wait();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.d("INaviEngine", "audioPlayer() synchronized (mp) end");
                Thread.sleep(50);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mp.release();
                smpMediaPlay.release();
            }
        }
    }

    public static void playSilent() {
        try {
            // The player is built from the silent.mp3 asset slice only when the field is null,
            // which is the case on every call because each run ends by releasing it.
            if (mpSilent == null) {
                mpSilent = new MediaPlayer();
                Activity activity = NaviKing.getInstance();
                AssetFileDescriptor afd = activity.getAssets().openFd("silent.mp3");
                try {
                    mpSilent.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    afd.close();
                }

                if (DeviceHelper.IsValneVelRawGPSVersion(activity)) {
                    mpSilent.setAudioStreamType(AudioManager.STREAM_ALARM);
                }
            }

            // Plays silent.mp3 for 300 ms and then frees it. Any failure is swallowed, frees the
            // player and clears the field.
            mpSilent.prepare();
            mpSilent.seekTo(0);
            mpSilent.start();
            Thread.sleep(300);
            mpSilent.release();
            mpSilent = null;
        } catch (Exception e) {
            if (mpSilent != null) {
                mpSilent.release();
            }
            mpSilent = null;
        }
    }

    /**
     * Reads at most 150 nodes per engine call. For example, nSize 320 from index 0 reads 150 at 0,
     * 150 at 150 and 20 at 300. A null chunk throws NullPointerException, and slots the engine
     * leaves unfilled stay null.
     */
    public static KWShowListNode[] GetKWShowListNodes(int nStartIdx, int nSize) throws NullPointerException {
        KWShowListNode[] _Ret = null;

        ArrayList<KWShowListNode[]> ArList = new ArrayList<KWShowListNode[]>();
        _Ret = new KWShowListNode[nSize];

        //protect read over 150 each time
        while (nSize > 150) {
            ArList.add(NaviJniLib.GetKWRoutingList(nStartIdx, 150));
            nStartIdx += 150;
            nSize -= 150;
        }
        ArList.add(NaviJniLib.GetKWRoutingList(nStartIdx, nSize));

        int nPoiIdx = 0;
        for (KWShowListNode node[] : ArList) {
            for (KWShowListNode _node : node) {
                _Ret[nPoiIdx++] = _node;
            }
        }

        return _Ret;

    }

    public static int GetKWRoutingListSize() {
        return NaviJniLib.GetKWRoutingListSize();
    }

    /**
     * Same chunked read as GetKWShowListNodes, with batches of 150 taken from GetRoutingList.
     */
    public static KWRoutingListNode[] GetKWRoutingList(int nStartIdx, int nSize) throws NullPointerException {
        KWRoutingListNode[] _Ret = null;

        ArrayList<KWRoutingListNode[]> ArList = new ArrayList<KWRoutingListNode[]>();
        _Ret = new KWRoutingListNode[nSize];

        //protect read over 150 each time
        while (nSize > 150) {
            ArList.add(NaviJniLib.GetRoutingList(nStartIdx, 150));
            nStartIdx += 150;
            nSize -= 150;
        }
        ArList.add(NaviJniLib.GetRoutingList(nStartIdx, nSize));

        int nPoiIdx = 0;
        for (KWRoutingListNode node[] : ArList) {
            for (KWRoutingListNode _node : node) {
                _Ret[nPoiIdx++] = _node;
            }
        }

        return _Ret;

    }

    public static int GetRoutingListSize() {
        return NaviJniLib.GetRoutingListSize();
    }

    /**
     * Starts at the engine's current POI index and reads in batches of 50. It returns null when
     * the count is 0 or less or nothing was read. The result array takes its runtime type from the
     * last chunk, through a zero-length copy.
     */
    public static <T> T[] GetGernicsList() {
        T[] _Ret = null;

        int pIndex = NaviJniLib.GetRoutingPOIListIndex();
        int mCount = NaviJniLib.GetRoutingPOIListSize();


        if (mCount <= 0) {
            return _Ret;
        }
        ArrayList<T> ArList = new ArrayList<T>();


        //read at most 50 items per engine call
        while (mCount > 50) {
            T[] temp = (T[]) NaviJniLib.GetRoutingPOIList(pIndex, 50);
            for (T item : temp) {
                ArList.add(item);
            }
            pIndex += 50;
            mCount -= 50;
        }


        //get last items..
        T[] temp = (T[]) NaviJniLib.GetRoutingPOIList(pIndex, mCount);
        for (T item : temp) {
            ArList.add(item);
        }

        if (ArList.size() == 0)
            return null;
        _Ret = ArList.toArray(Arrays.copyOf(temp, 0));

        return _Ret;
    }

    /**
     * Reads the list from the engine's current index in batches of 50. For example, index 5 with
     * count 120 reads 50 at 5, 50 at 55 and 20 at 105. A count of 0 or less returns null.
     */
    public static RoutingPoiListNode[] GetRoutingPOIList() throws NullPointerException {
        RoutingPoiListNode[] _Ret = null;

        int pIndex = NaviJniLib.GetRoutingPOIListIndex();
        int mCount = NaviJniLib.GetRoutingPOIListSize();

        log("INaviEngine", "GetRoutingPOIList->pIdx:" + pIndex + ",mCount:" + mCount);

        if (mCount <= 0) {
            return _Ret;
        }

        ArrayList<RoutingPoiListNode[]> ArList = new ArrayList<RoutingPoiListNode[]>();
        _Ret = new RoutingPoiListNode[mCount];

        //protect read over 50 each time
        while (mCount > 50) {
            ArList.add(NaviJniLib.GetRoutingPOIList(pIndex, 50));
            pIndex += 50;
            mCount -= 50;
        }
        ArList.add(NaviJniLib.GetRoutingPOIList(pIndex, mCount));

        int nPoiIdx = 0;
        for (RoutingPoiListNode node[] : ArList) {
            for (RoutingPoiListNode _node : node) {
                _Ret[nPoiIdx++] = _node;
            }
        }


        return _Ret;
    }


    public static void RoutingResultCallBack(int nAckID) {
        log("INaviEngine", "RoutingResultCallBack:" + nAckID);

        NaviHandler mNaviHandler = (NaviHandler) NaviKing.GetNaviHandler();
        if (mNaviHandler != null) {
            // The ack ID travels in arg1 of message AM_ROUTE. It is dropped, with only a log line,
            // when no handler exists.
            mNaviHandler.sendMessage(mNaviHandler.obtainMessage(AM_ROUTE, nAckID, 0));
        } else {
            Log.d("INaviEngine", "NaviKing.GetNaviHandler() is null");
        }
    }

    public static void setlangvoice(int n_langvoice) {
        int nParamx = n_langvoice;
        // A negative value is clamped to 0 before being sent as message type 11.
        if (nParamx < 0)
        {
            nParamx = 0;
        }
        NaviJniLib.SetCallMsg2(11, nParamx, 0);
    }

    public static String getTID() {
        // Returns a suffix such as ",TID:12" for appending to log lines.
        return ",TID:" + Thread.currentThread().getId();
    }

    public static void log(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static short[] GetTTSBuffer(char[] strtts) {
        return NaviJniLib.GetTTSBuffer(strtts);
    }

    public static long GetDistanceFromCurrent(long lKwRoadIDDes, double lnDes, double latDes) {
        // The destination coordinates are scaled by 100000 and truncated to long.
        return NaviJniLib.GetDistanceFromCurrent(lKwRoadIDDes, (long) (lnDes * 100000.0), (long) (latDes * 100000.0));
    }

    public static String KwRoadIDToRoadInfo(int nCityID, long lKwRoadID) {
        return NaviJniLib.KwRoadIDToRoadInfo(nCityID, lKwRoadID);
    }

    //============ NNP callback Functions Start ============
    static void proc(int x, int y) {
        // A frame is copied only when its size equals the view's g_MapX/g_MapY and a handler
        // exists; otherwise only the size fields change.
        boolean isMatch = false;
        try {
            mBufferWidth = x;
            mBufferHeight = y;

            int mapsize_width = NaviKing.getNaviView().g_MapX;
            int mapsize_height = NaviKing.getNaviView().g_MapY;

            if (x == mapsize_width && y == mapsize_height) {
                isMatch = true;
            }

            // The calling thread is renamed to "NaviHandler" on every call.
            Thread.currentThread().setName("NaviHandler");

            if (NaviKing.GetNaviHandler() != null && isMatch) {
                // The shared buffer is rewound before the engine fills it. The resize semaphore is
                // released only when it has no permits, so this path never raises it above one
                // permit. Then AM_PAINT carries the width and height.
                MyMapView.bufferAsShort.position(0);
                NaviJniLib.getCBmp(x, y, MyMapView.bufferAsShort);
                if (MyMapView.smpResizeMap.availablePermits() == 0) {
                    MyMapView.smpResizeMap.release();
                }
                NaviKing.GetNaviHandler().sendMessage(NaviKing.GetNaviHandler().obtainMessage(
                        AM_PAINT, x, y));
            }
        } catch (Exception e) {
            // Any failure, such as a null view, is printed and the frame is skipped.
            e.printStackTrace();
        }
    }

    public static void setGpsDataByGyro(GPSDATA gpsData)
    {
        NaviJniLib.SetGpsDataByGyro(gpsData);
    }

    public static void enableTunnelSim(boolean flag)
    {
        // The flag is sent to the engine as 1 or 0 under constant 33.
        long lFlag = flag ? 1 : 0;

        NaviJniLib.SetKernalConst(lFlag, _NURO_NAVI_USE_TUNNEL_SIM);
    }

}
