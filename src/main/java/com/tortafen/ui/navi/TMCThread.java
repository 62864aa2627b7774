/*
 * Runs a worker thread with its own Looper that, on request, scans the active route ahead of the
 * vehicle for traffic cameras, picks the one reporting the lowest speed, and fetches its still
 * image and, for stream cameras, a burst of frames. Callers post work through CheckNow and Quit,
 * which only enqueue messages once run() has created the handler, so scans, web requests and
 * decoding happen on this thread one message at a time. The scan walks the static pathManager's
 * routing list from the engine's current road indexes, adds up path distances and stops at
 * slip-flagged roads or after CHECK_CAMERA_DISTANCE. The chosen camera's raw road index is written
 * into CameraPathIdx of the scanned paths, and GetRoadsBmps hands out the stored CCTVInfo only for
 * a path whose CameraPathIdx matches the record's nBmpRoadIdx.
 */
package com.tortafen.ui.navi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tortafen.NaviKing;
import com.tortafen.model.CCTVSource;
import com.tortafen.navi.CCTV_Speed;
import com.tortafen.navi.Path;
import com.tortafen.navi.PathID_Speed;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.ui.UIDebugList;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.MJPGDecoder;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.kobjects.base64.Base64;

/**
 * Must be started before CheckNow or Quit have any effect, because mHandler is only created inside
 * run().
 */
public class TMCThread extends Thread {
    /**
     * Message codes for the handler in run(): MSG_QUIT stops the looper and MSG_CHECK_CCTV_CAMERA
     * runs one route scan.
     */
    public final int MSG_QUIT = 1;
    public final int MSG_CHECK_CCTV_CAMERA = 2;
    public final String TAG = "CCTVTMCThread";
    /**
     * Limit on the summed path distance of the scanned roads; once it is exceeded, the scan stops
     * at the next stopping point even when no camera was found.
     */
    public final int CHECK_CAMERA_DISTANCE = 5000;
    /**
     * Number of stream frames requested for a camera, and the length of the MotionCCTV array they
     * fill.
     */
    public final int GET_CCTV_STILL_IMAGE_COUNT = 15;
    /**
     * Stays null until run() creates it on this thread, so CheckNow and Quit do nothing before
     * that point.
     */
    private Handler mHandler;
    /**
     * Raw road index at which the last check finished; a check is skipped while the engine still
     * reports this index. Starts at -1 in run().
     */
    private int LastRoadIdx;
    /**
     * Record for the currently chosen camera, read by GetRoadsBmps and replaced when a different
     * camera is picked.
     */
    private CCTVInfo m_CCTVInfo;
    /**
     * Always false, because false & anything is false; DebugHelper.checkOpen() is still called
     * since & does not short-circuit. It gates the route write and read-back block in the check
     * handler.
     */
    boolean bSerilize = false & DebugHelper.checkOpen();
    /**
     * Gates output from Logi and Logd only; direct Log.i calls ignore it.
     */
    private boolean bLogMessage = true;

    /**
     * Names the thread "CCTV-TMC"; the message loop starts only when start() runs run().
     */
    public TMCThread() {
        super("CCTV-TMC");
    }

    /**
     * Data about one chosen camera: its road position, speed data and the images fetched for it.
     */
    public static class CCTVInfo {
        public int RoadSID;
        public int SpeedLimit;
        /**
         * Raw road index the images belong to; -1 means none assigned yet. GetRoadsBmps compares
         * it with a path's CameraPathIdx.
         */
        public int nBmpRoadIdx;
        /**
         * Filled with up to GET_CCTV_STILL_IMAGE_COUNT stream frames; it stays null unless the
         * camera response type is 1.
         */
        public Bitmap[] MotionCCTV;
        public int NextRoadSID;
        public Bitmap StillImage;
        /**
         * Set to 0 by the constructor; a value of -1 makes the stream callback in run() abort the
         * frame fetch for this record.
         */
        public long FirstAppearTime;
        /**
         * -1 until a camera's CurrentSpeed is copied in; the scan treats a CurrentSpeed of -1 as
         * an unknown speed.
         */
        public int Speed;
        public boolean bHighWay;
        public String CameraName;
        public double RoadLat;
        public double RoadLon;
        public double NextRoadLat;
        public double NextRoadLon;

        /**
         * FirstAppearTime starts at 0 so streaming is not aborted, and the next-road coordinates
         * stay 0.0 unless a pick on a state 1 or 2 next path fills them.
         */
        public CCTVInfo(int RoadIdx) {
            nBmpRoadIdx = RoadIdx;
            Speed = -1;
            FirstAppearTime = 0;
            NextRoadLat = 0.0;
            NextRoadLon = 0.0;
        }
    }

    /**
     * Returns the stored record only if it exists, RoadIDX is below the route size and that path's
     * CameraPathIdx equals the record's nBmpRoadIdx; otherwise null. Example: path 3 tagged with
     * CameraPathIdx 120 and a record for raw road 120 give the record for RoadIDX 3, while a
     * freshly replaced record with nBmpRoadIdx -1 matches no path tagged 120.
     */
    public CCTVInfo GetRoadsBmps(int RoadIDX) {
        PathManager PM = NaviKing.pathManager;
        return m_CCTVInfo != null
                && RoadIDX < PM.getRoutingPathSize()
                && PM.getRoutingPath().get(RoadIDX).CameraPathIdx == m_CCTVInfo.nBmpRoadIdx ? m_CCTVInfo : null;
    }

    /**
     * Queues one scan on the worker thread; calls made before run() created the handler are
     * dropped, and queued scans run one after another.
     */
    public void CheckNow() {
        Log.i(TAG, "CheckNow()");
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_CHECK_CCTV_CAMERA);
        }
    }

    @Override
    public void run() {
        // Reset on each run so the first check proceeds unless the engine reports -1, with an
        // empty record whose nBmpRoadIdx is -1.
        LastRoadIdx = -1;
        m_CCTVInfo = new CCTVInfo(-1);
        // Must come before the Handler is created, since its no-argument constructor binds it to
        // the calling thread's Looper.
        Looper.prepare();

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_QUIT:
                        Log.i(TAG, "MSG_QUIT");
                        // Ends Looper.loop() below so run() returns and the thread finishes;
                        // messages still queued are discarded.
                        mHandler.getLooper().quit();
                        break;
                    case MSG_CHECK_CCTV_CAMERA:
                        Log.i(TAG, "MSG_CHECK_CCTV_CAMERA");
                        PathManager PM = NaviKing.pathManager;
                        // Debug-only round trip that writes the routing path list to a timestamped
                        // file on external storage and reads it back; bSerilize is always false,
                        // so it does not run.
                        if (bSerilize) {
                            File file = new File("/mnt/sdcard/path" + System.currentTimeMillis() + ".txt");
                            try {
                                FileOutputStream fos = new FileOutputStream(file);
                                ObjectOutputStream out = new ObjectOutputStream(fos);
                                out.writeObject(PM.g_RoutingPath);

                                out.flush();
                                out.close();
                                Log.i(TAG, "Write Object - OK");
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.i(TAG, "Write Object - Failed");
                            }

                            try {
                                FileInputStream fis = new FileInputStream(file);
                                ObjectInputStream in = new ObjectInputStream(fis);
                                ArrayList<Path> path2 = (ArrayList<Path>) in.readObject();
                                in.close();
                                Log.i(TAG, "Read Object - OK");
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.i(TAG, "Read Object -Exception");
                            }
                        }
                        // PathIndex indexes the routing list of Path entries, while RawPathIdx is
                        // a raw road index; the code treats element aryIdx of a path's
                        // aryID_SpeedLimit as raw road RawRoadIdx + aryIdx.
                        int PathIndex = NaviEngine.GetNowKwRoadIndex();
                        int RawPathIdx = NaviEngine.GetNowAllRoadIndex();
                        int CameraIdx = 0, SpeedLimit = 0;
                        int SID = 0, curRawIndex = 0, aryIdx;
                        boolean bCurrentOnHighway = false, bfindSlip = false;
                        double Lon = 0, Lat = 0, distance = 0;
                        CCTV_Speed psSlowest = null;
                        Path curPath, nextPath;

                        // Skips the whole scan while the vehicle is still on the road handled by
                        // the last completed check.
                        if (RawPathIdx != LastRoadIdx) {
                            // If the engine's path index is past the route end, nothing is scanned
                            // and LastRoadIdx stays unchanged.
                            if (PathIndex < PM.getRoutingPathSize()) {
                                // startcur..endcur is the range of paths walked before the scan;
                                // each of them is tagged with the found camera index afterwards.
                                int startcur = PathIndex, endcur = PathIndex;
                                int StartIdx = PathIndex;
                                curPath = PM.getRoutingPath().get(PathIndex);
                                Logi(TAG, "*CurrentRoadIdx=" + PathIndex + " RawID=" + RawPathIdx + " CameraPathIdx=" + curPath.CameraPathIdx + " roadState=" + curPath.roadState + " ConnectSlip=" + curPath.nConnectSlip);
                                // roadState 1, 2 or 20 on the starting path sets
                                // bCurrentOnHighway, which later decides whether next paths get
                                // tagged and whether entering a state 1 or 2 path re-arms the slip
                                // stop.
                                if (curPath.roadState == 1 || curPath.roadState == 20 || curPath.roadState == 2)
                                    bCurrentOnHighway = true;
                                // Advance along the route until a road to scan for cameras is reached
                                while (true) {
                                    if (curPath != null) {
                                        if (curPath.roadsInfo != null) {
                                            // On the starting path the scan begins one element
                                            // past the vehicle's raw road: RawRoadIdx 100 and
                                            // RawPathIdx 103 give curRawIndex 4, i.e. raw road
                                            // 104. Later paths start at element 0.
                                            if (PathIndex == StartIdx)
                                                curRawIndex = (RawPathIdx + 1) - curPath.roadsInfo.RawRoadIdx;
                                            else
                                                curRawIndex = 0;
                                            // Paths with roadState 1 or 2 add no distance during
                                            // this walk.
                                            if (curPath.roadState != 1 && curPath.roadState != 2)
                                                distance += curPath.distance;
                                            // Paths with roadState 0 or 3 end the walk and are
                                            // scanned as they are; any other state leads to a slip
                                            // search or to the next path.
                                            if (curPath.roadState != 0 && curPath.roadState != 3) {
                                                // On a state 1 or 2 path flagged in bit 0 of
                                                // nConnectSlip, look for the first element with the
                                                // same bit; when found, this path is scanned, from
                                                // the element after it when there is one. Without
                                                // such an element the walk moves on.
                                                if ((curPath.roadState == 1 || curPath.roadState == 2)
                                                        && (curPath.nConnectSlip & 1) != 0) {
                                                    bfindSlip = false;
                                                    ArrayList<PathID_Speed> mRawSet = curPath.roadsInfo.aryID_SpeedLimit;
                                                    for (aryIdx = curRawIndex; aryIdx >= 0 && aryIdx < mRawSet.size(); aryIdx++) {
                                                        PathID_Speed ps2 = mRawSet.get(aryIdx);
                                                        if ((ps2.nConnectSlip & 1) != 0) {
                                                            if (aryIdx < mRawSet.size() - 1) {
                                                                curRawIndex = aryIdx + 1;
                                                                Logi(TAG, "curRawIndex=" + curRawIndex);
                                                            }
                                                            bfindSlip = true;
                                                            break;
                                                        }
                                                    }
                                                    if (bfindSlip == true)
                                                        break;
                                                }
                                                // Move to the next path; at the route end curPath
                                                // becomes null and the loop ends with nothing to
                                                // scan here.
                                                curPath = null;
                                                curRawIndex = 0;
                                                if (PathIndex < PM.getRoutingPathSize()) {
                                                    if (PathIndex < PM.getRoutingPathSize() - 1) {
                                                        PathIndex++;
                                                        endcur = PathIndex;
                                                        curPath = PM.getRoutingPath().get(PathIndex);
                                                        // A path without roadsInfo ends the walk at the top
                                                        // of the loop, so its distance is added here; paths
                                                        // with roadsInfo add theirs on the next pass.
                                                        if (curPath.roadsInfo == null && curPath.roadState != 1 && curPath.roadState != 2)
                                                            distance += curPath.distance;
                                                        if (curPath.roadsInfo != null)
                                                            Logi(TAG, "CurrentRoadIdx=" + PathIndex + " RawID=" + curPath.roadsInfo.RawRoadIdx + " CameraPathIdx=" + curPath.CameraPathIdx + " roadState=" + curPath.roadState + " ConnectSlip=" + curPath.nConnectSlip);
                                                        else
                                                            Logi(TAG, "CurrentRoadIdx=" + PathIndex + " CameraPathIdx=" + curPath.CameraPathIdx + " roadState=" + curPath.roadState + " ConnectSlip=" + curPath.nConnectSlip);
                                                    } else {
                                                        curPath = null;
                                                    }
                                                    continue;
                                                }
                                            }
                                        }
                                    }
                                    // Reached when curPath is null, lacks roadsInfo, or is the
                                    // path to scan.
                                    break;
                                }
                                int DetourPathIdx = 0;
                                boolean bDetourTwoPoint = false;
                                // Scans the chosen path from curRawIndex for the slowest camera;
                                // on roadState 1, 2 or 20 the scan may stop at an element flagged
                                // in bit 0 of nConnectSlip.
                                if (curPath != null && curPath.roadsInfo != null && curPath.roadsInfo.aryID_SpeedLimit != null) {
                                    ArrayList<PathID_Speed> ary = curPath.roadsInfo.aryID_SpeedLimit;
                                    if (curPath.roadState == 1 || curPath.roadState == 2 || curPath.roadState == 20)
                                        bfindSlip = true;
                                    else
                                        bfindSlip = false;
                                    // aryIdx is kept after the loop; a value below ary.size()
                                    // means the scan stopped at a slip element.
                                    for (aryIdx = curRawIndex; aryIdx >= 0 && aryIdx < ary.size(); aryIdx++) {
                                        PathID_Speed ps = ary.get(aryIdx);
                                        ArrayList<CCTV_Speed> csary = ps.m_CCTV;
                                        if (csary != null) {
                                            for (int j = 0; j < csary.size(); j++) {
                                                CCTV_Speed cs = csary.get(j);
                                                if (cs.CCTVCameraID >= 0) {
                                                    Logi(TAG, "--CameraIdx=" + (curPath.roadsInfo.RawRoadIdx + aryIdx) + " Speed=" + cs.CurrentSpeed);
                                                    // The first camera with a non-negative ID is taken
                                                    // as is; a later one replaces it only with a known
                                                    // speed (>= 0) that beats the current pick, where -1
                                                    // counts as unknown and loses to any known speed.
                                                    // Example: speeds -1, 40, 30 pick 30; speeds 20, -1
                                                    // keep 20.
                                                    if (psSlowest == null || psSlowest != null
                                                            && (cs.CurrentSpeed >= 0)
                                                            && (psSlowest.CurrentSpeed == -1 || cs.CurrentSpeed < psSlowest.CurrentSpeed)) {
                                                        psSlowest = cs;
                                                        // Raw road index of the element holding the camera,
                                                        // used later to tag paths and to match records.
                                                        CameraIdx = curPath.roadsInfo.RawRoadIdx + aryIdx;
                                                        SpeedLimit = ps.SpeedLimit;
                                                        Lon = ps.Lon;
                                                        Lat = ps.Lat;
                                                        Logi(TAG, "--,Finding Slowest Camera,CameraIdx=" + (curPath.roadsInfo.RawRoadIdx + aryIdx) + " Speed=" + cs.CurrentSpeed);
                                                    }
                                                }
                                            }
                                        }
                                        // Stops at a slip element only once a camera is found or
                                        // the walked distance already exceeds
                                        // CHECK_CAMERA_DISTANCE; otherwise scanning goes on past
                                        // it.
                                        if (bfindSlip == true && (ps.nConnectSlip & 1) != 0)
                                            if (psSlowest != null || distance > CHECK_CAMERA_DISTANCE)
                                                break;
                                    }
                                    // A null curPath skips the next-path scan: either the scan
                                    // stopped at a slip element, or a camera was found or the
                                    // distance limit was passed.
                                    if (bfindSlip == true && aryIdx < ary.size()) {
                                        curPath = null;
                                    } else if (psSlowest != null || distance > CHECK_CAMERA_DISTANCE) {
                                        curPath = null;
                                    }
                                }
                                int startNext = 0, endNext = 0;
                                // With nothing found yet, continue with the following paths,
                                // tracking their range in startNext..endNext and counting each
                                // path's full distance whatever its roadState.
                                if (curPath != null && PathIndex + 1 < PM.getRoutingPathSize()) {
                                    PathIndex++;
                                    startNext = PathIndex;
                                    endNext = PathIndex;
                                    nextPath = PM.getRoutingPath().get(PathIndex);
                                distance += nextPath.distance;
                                if(nextPath.roadState == 1 || nextPath.roadState == 2 || nextPath.roadState == 20)
                                    bfindSlip = true;
                                else
                                    bfindSlip = false;
                                if(nextPath.roadsInfo != null)
                                    Logi(TAG, "-nextPathRoadIdx="+PathIndex+" RawID="+nextPath.roadsInfo.RawRoadIdx+" CameraPathIdx="+nextPath.CameraPathIdx+" roadState="+nextPath.roadState+" ConnectSlip="+nextPath.nConnectSlip+" bfindSlip="+bfindSlip);
                                else
                                    Logi(TAG, "-nextPathRoadIdx="+PathIndex+" CameraPathIdx="+nextPath.CameraPathIdx+" roadState="+nextPath.roadState+" ConnectSlip="+nextPath.nConnectSlip);
                                // Each pass scans one next path from element 0; the loop ends when
                                // a path lacks speed data, the route ends, or a stopping point is
                                // reached.
                                while(true)
                                {
                                    if(nextPath != null && nextPath.roadsInfo != null && nextPath.roadsInfo.aryID_SpeedLimit != null)
                                    {
                                        ArrayList<PathID_Speed> ary = nextPath.roadsInfo.aryID_SpeedLimit;
                                        for(aryIdx = 0; aryIdx < ary.size(); aryIdx++)
                                        {
                                            PathID_Speed ps = ary.get(aryIdx);
                                            ArrayList<CCTV_Speed> csary = ps.m_CCTV;
                                            if(csary != null)
                                            {
                                                for(int j = 0; j < csary.size(); j++)
                                                {
                                                    CCTV_Speed cs = csary.get(j);
                                                    if(cs.CCTVCameraID >= 0)
                                                    {
                                                        Logi(TAG, "--CameraIdx="+(nextPath.roadsInfo.RawRoadIdx+aryIdx)+" Speed="+cs.CurrentSpeed);
                                                        if(psSlowest == null || (psSlowest != null && (cs.CurrentSpeed >= 0) && (psSlowest.CurrentSpeed == -1 || cs.CurrentSpeed < psSlowest.CurrentSpeed)))
                                                        {
                                                            psSlowest = cs;
                                                            CameraIdx = nextPath.roadsInfo.RawRoadIdx+aryIdx;
                                                            SpeedLimit = ps.SpeedLimit;
                                                            Lon = ps.Lon;
                                                            Lat = ps.Lat;
                                                            // Records whether the pick lies on a state 1 or 2
                                                            // path and which path it is, so the first point of
                                                            // the path after it can be stored as
                                                            // NextRoadLat/Lon.
                                                            if(nextPath.roadState == 1 || nextPath.roadState == 2)
                                                                bDetourTwoPoint = true;
                                                            else
                                                                bDetourTwoPoint = false;
                                                            DetourPathIdx = PathIndex;
                                                            Logi(TAG, "--,Finding Slowest Camera,CameraIdx="+(nextPath.roadsInfo.RawRoadIdx+aryIdx)+" Speed="+cs.CurrentSpeed);
                                                        }
                                                    }
                                                }
                                            }
                                            // The first slip element stops the scan if a camera is
                                            // found or the limit is passed; otherwise bfindSlip is
                                            // cleared so later slip elements do not stop it.
                                            if(bfindSlip == true && ((ps.nConnectSlip&1)!=0))
                                            {
                                                if(psSlowest != null || distance > CHECK_CAMERA_DISTANCE)
                                                    break;
                                                bfindSlip = false;
                                            }
                                        }
                                        // Leaves after a slip stop, or after a full pass with
                                        // bfindSlip cleared once a camera is found or the limit is
                                        // passed; while bfindSlip is still set, the search goes on
                                        // to the next path even with a camera in hand.
                                        if(aryIdx < ary.size() || (bfindSlip == false && (psSlowest != null || distance > CHECK_CAMERA_DISTANCE)))
                                            break;
                                        if(PathIndex < PM.getRoutingPathSize()-1)
                                        {
                                            PathIndex++;
                                            endNext = PathIndex;
                                            nextPath = PM.getRoutingPath().get(PathIndex);
                                            distance += nextPath.distance;
                                            // Only a trip that started on a highway state re-arms
                                            // the slip stop on entering a state 1 or 2 path;
                                            // otherwise bfindSlip keeps its value.
                                            if(bCurrentOnHighway == true && ( nextPath.roadState == 1 || nextPath.roadState == 2 ))
                                                bfindSlip = true;
                                            if(nextPath.roadsInfo != null)
                                                Logi(TAG, "-nextPathRoadIdx="+PathIndex+" RawID="+nextPath.roadsInfo.RawRoadIdx+" CameraPathIdx="+nextPath.CameraPathIdx+" roadState="+nextPath.roadState+" ConnectSlip="+nextPath.nConnectSlip+" bfindSlip="+bfindSlip);
                                            else
                                                Logi(TAG, "-nextPathRoadIdx="+PathIndex+" CameraPathIdx="+nextPath.CameraPathIdx+"roadState="+nextPath.roadState+" ConnectSlip="+nextPath.nConnectSlip);
                                        }
                                        else
                                        {
                                            // At the route end, a null nextPath makes the next
                                            // pass break out.
                                            nextPath = null;
                                        }
                                    }
                                    else
                                        break;
                                }
                                // Reached only when the camera was found among the next paths.
                                if(psSlowest != null)
                                {
                                    Logi(TAG, "---psSlowest CamaraRoadIdx="+CameraIdx+" startNext="+startNext+" endNext="+endNext);
                                    // Off highway, next paths whose raw range ends at or before
                                    // CameraIdx are tagged; the first path reaching past it, or
                                    // lacking speed data, stops tagging. Example: a path at raw
                                    // 200 with 10 elements ends at 210, so with CameraIdx 215 it
                                    // is tagged, while one at 210 (ending at 220) is not.
                                    if(bCurrentOnHighway == false)
                                    {
                                        Logi(TAG, "---endcur="+endcur+" startNext="+startNext+" endNext="+endNext);
                                        for(aryIdx = startNext; aryIdx <= endNext && aryIdx < PM.getRoutingPathSize(); aryIdx++)
                                        {
                                            Path path = PM.getRoutingPath().get(aryIdx);
                                            if(path.roadsInfo == null || path.roadsInfo.aryID_SpeedLimit == null)
                                                break;
                                            else
                                            {
                                                if(path.roadsInfo.RawRoadIdx+path.roadsInfo.aryID_SpeedLimit.size() > CameraIdx)
                                                    break;
                                                else
                                                    path.CameraPathIdx = CameraIdx;
                                            }
                                        }
                                    }
                                }
                                }
                                // Every walked path from startcur to endcur is tagged with the
                                // camera, whichever path the camera was found on.
                                if(psSlowest != null)
                                {
                                    Logi(TAG, "---psSlowest CamaraRoadIdx="+CameraIdx+" startcur="+startcur+" endcur="+endcur);
                                    for(int i2 = startcur; i2 <= endcur && i2 < PM.getRoutingPathSize(); i2++)
                                    {
                                        Path path = PM.getRoutingPath().get(i2);
                                        path.CameraPathIdx = CameraIdx;
                                    }
                                }
                                Logi(TAG, "###Camara - psSlowest is "+(psSlowest==null?"null":"found")+","+"nBmpRoadIdx="+m_CCTVInfo.nBmpRoadIdx+","+"CamerIdx="+CameraIdx);
                                Logi(TAG, "###Camara - find camera CCTVInfo finish! Start to save to CCTVInfo...");
                                // A new fetch happens only when a camera was found and differs
                                // from the record's nBmpRoadIdx; nBmpRoadIdx is set to CameraIdx
                                // only for type 1 responses.
                                if(psSlowest != null && m_CCTVInfo.nBmpRoadIdx != CameraIdx)
                                {
                                    Logi(TAG, "###Camara - let psSlow save to CCTVInfo");

                                    Logi(TAG, "###CamaraRoadIdx=" + CameraIdx);
                                    if (m_CCTVInfo.nBmpRoadIdx != CameraIdx) {
                                        // The fresh record starts with nBmpRoadIdx -1 and no
                                        // images, so it matches no tagged path until the stream
                                        // setup below assigns CameraIdx.
                                        m_CCTVInfo = new CCTVInfo(-1);
                                    }
                                    Logd(TAG, "Camera Name=" + psSlowest.Name);
                                    m_CCTVInfo.CameraName = psSlowest.Name;
                                    m_CCTVInfo.Speed = psSlowest.CurrentSpeed;
                                    // Camera IDs below 100000 mark the record as highway.
                                    m_CCTVInfo.bHighWay = psSlowest.CCTVCameraID < 100000;
                                    m_CCTVInfo.SpeedLimit = SpeedLimit;
                                    m_CCTVInfo.RoadLat = Lat;
                                    m_CCTVInfo.RoadLon = Lon;
                                    m_CCTVInfo.RoadSID = SID;
                                    // For a pick on a state 1 or 2 next path, store the first
                                    // speed point of the path after it, if that path has any.
                                    if (bDetourTwoPoint == true && DetourPathIdx + 1 < PM.getRoutingPathSize()) {
                                        Path pathD = PM.getRoutingPath().get(DetourPathIdx + 1);
                                        if (pathD.roadsInfo != null && pathD.roadsInfo.aryID_SpeedLimit != null && pathD.roadsInfo.aryID_SpeedLimit.size() > 0) {
                                            PathID_Speed ps2 = pathD.roadsInfo.aryID_SpeedLimit.get(0);
                                            m_CCTVInfo.NextRoadLon = ps2.Lon;
                                            m_CCTVInfo.NextRoadLat = ps2.Lat;
                                        }
                                    }


                                    Logi(TAG, "###Get Camera " + psSlowest.CCTVCameraID + " Info(GET_CAMERA_PLUS_JSON)");
                                        // Counts camera lookups for the debug list.
                                        UIDebugList.CCTV_CAMER_COUNT++;

                                        Log.i("CCTVTMCThread","Current Count:"+UIDebugList.CCTV_CAMER_COUNT);

                                    // The request runs inside handleMessage, so later check
                                    // messages wait in the queue until it and any stream fetch
                                    // return.
                                    WebServiceCommand cmd = new WebServiceCommand(68);
                                    cmd.setCameraID(psSlowest.CCTVCameraID);
                                    GeoBotWSClient client = new GeoBotWSClient();
                                    client.setCommand(cmd);
                                    byte bWsResult = client.syncStart();
                                    // A result of 1 is handled as success; any other result leaves
                                    // LastRoadIdx unchanged, so the next check at this road
                                    // fetches again.
                                    if (bWsResult == 1) {
                                        String data = cmd.getRespString();
                                        CCTVSource dataSrc = new CCTVSource();
                                        if (dataSrc.parseData(data)) {
                                            // baseImage holds a Base64-encoded still image; an
                                            // empty string means none was sent.
                                            if (!dataSrc.baseImage.equals("")) {
                                                try {
                                                    byte[] byteDatas;
                                                        byteDatas = Base64.decode(new String(dataSrc.baseImage));
                                                    m_CCTVInfo.StillImage = BitmapFactory.decodeByteArray(byteDatas, 0, byteDatas.length);
                                                } catch (OutOfMemoryError e) {
                                                    e.printStackTrace();

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                Logi(TAG, "no  Still Image Done");
                                            }
                                            // Type 1 responses carry a stream URL; other types
                                            // keep only the still image and leave nBmpRoadIdx at
                                            // -1.
                                            if (dataSrc.type == 1) {
                                                // From here GetRoadsBmps can match this record to
                                                // paths tagged with CameraIdx.
                                                m_CCTVInfo.nBmpRoadIdx = CameraIdx;
                                                String mUrl = dataSrc.url;
                                                MJPGDecoder mjpg = new MJPGDecoder(null);
                                                Logd(TAG, "Camera URL=" + mUrl);
                                                mjpg.setUrl(mUrl);
                                                mjpg.setSkipFrames(1);
                                                mjpg.setImageCount(GET_CCTV_STILL_IMAGE_COUNT);
                                                // A fresh array of GET_CCTV_STILL_IMAGE_COUNT slots,
                                                // matching the image count set on the decoder.
                                                m_CCTVInfo.MotionCCTV = new Bitmap[GET_CCTV_STILL_IMAGE_COUNT];
                                                int checkIdx = CameraIdx;
                                                // Pins the record being filled, so the callback
                                                // checks that record even if m_CCTVInfo later refers
                                                // to another.
                                                final CCTVInfo info1 = m_CCTVInfo;
                                                // Returns false while the vehicle's raw road index
                                                // is still before the camera's and FirstAppearTime
                                                // is not -1, else true. Example: camera at raw 250,
                                                // vehicle at 240 continues, at 250 aborts. While
                                                // continuing, a record whose nBmpRoadIdx was reset
                                                // to -1 gets checkIdx back once the first frame
                                                // exists.
                                                MJPGDecoder.GetImageCallback callback = new MJPGDecoder.GetImageCallback() {
                                                    @Override
                                                    public boolean IsAbort() {
                                                        boolean abort = false;
                                                        int rawPathIdx = NaviEngine.GetNowAllRoadIndex();
                                                        if (rawPathIdx < checkIdx && info1.FirstAppearTime != -1) {
                                                            if (info1.nBmpRoadIdx == -1 && info1.MotionCCTV[0] != null) {
                                                                info1.nBmpRoadIdx = checkIdx;
                                                            }
                                                        } else
                                                            abort = true;
                                                        return abort;
                                                    }
                                                };
                                                if(m_CCTVInfo.StillImage != null)
                                                    Logi(TAG, "###Get Still Image Done");
                                                // Fills MotionCCTV through the decoder, with the
                                                // callback able to stop it.
                                                mjpg.getImagesFromStreaming(m_CCTVInfo.MotionCCTV, callback);
                                                if(DebugHelper.checkOpen() && m_CCTVInfo.MotionCCTV != null && m_CCTVInfo.MotionCCTV[0] == null)
                                                {

                                                }
                                                Logi(TAG, "###getImagesFromStreaming Done");
                                            }
                                            // Marks this road handled only after a parsed
                                            // response; a failed request or parse leaves it to be
                                            // tried again.
                                            LastRoadIdx = RawPathIdx;
                                        }
                                    }
                                    Logi(TAG, "###Get Camera " + psSlowest.CCTVCameraID + " Info Done");
                                }
                                else
                                {
                                    // No new camera to fetch (none found, or the same camera as
                                    // the stored record), so this road counts as handled.
                                    LastRoadIdx = RawPathIdx;
                                }
                            }
                        }
                        break;
                }
            }
        };

        // Handles messages until MSG_QUIT calls quit().
        Looper.loop();
    }

    /**
     * Info log gated by bLogMessage; Logd below does the same at debug level.
     */
    private void Logi(String tag, String msg) {
        if (bLogMessage) {
            Log.i(tag, msg);
        }
    }

    private void Logd(String tag, String msg) {
        if (bLogMessage) {
            Log.d(tag, msg);
        }
    }

    /**
     * Posts MSG_QUIT behind any queued messages; a scan already running finishes first. Does
     * nothing before run() has created the handler.
     */
    public void Quit() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_QUIT);
        }
    }
}
