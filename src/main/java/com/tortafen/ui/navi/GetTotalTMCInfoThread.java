/*
 * Runs a looper thread that keeps fetching live traffic data for the current route and merges it
 * into the route's path items. Starting the thread posts a first request. Each request checks for
 * quit or abort, then takes a fair semaphore shared by all instances. It either reschedules itself
 * for the rest of a 300000 ms validity window, or fetches road speeds, cameras, city events and
 * road signs and posts the next request one window later. Quit posts a message that ends the loop.
 * A static helper keeps an accident list and its local database in step.
 */
package com.tortafen.ui.navi;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;

import com.tortafen.NaviKing;
import com.tortafen.model.navi.CMS;
import com.tortafen.model.navi.CMS_GetRoadInfo;
import com.tortafen.model.navi.DT_AccidentProne;
import com.tortafen.model.navi.DT_CityCMS;
import com.tortafen.model.navi.DT_CityEvent;
import com.tortafen.model.navi.DT_Class;
import com.tortafen.navi.CCTV_Speed;
import com.tortafen.navi.NaviHandler;
import com.tortafen.navi.Path;
import com.tortafen.navi.PathID_Speed;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.RawRoadInfo;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.utility.CMSAccidentDBAdapter;
import com.tortafen.utility.CMSHelper;
import com.tortafen.utility.DebugHelper;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Each instance owns one Looper and Handler, created inside run, so messages can only be posted
 * once run has started.
 */
public class GetTotalTMCInfoThread extends Thread {
    static final String TAG = "CCTV";
    public final int MSG_QUIT = 1;
    public final int MSG_GET_CAMERA_ID = 2;
    /**
     * Length of the freshness window in milliseconds; fetched data younger than this is not
     * fetched again.
     */
    public final int TMC_VALID_TIME = 300000; // 5分鐘
    /**
     * Volatile because Quit may read it from another thread while the looper thread creates it or
     * sets it to null.
     */
    private volatile Handler mHandler;
    /**
     * Set by Quit so a request already queued exits at its first check, even before MSG_QUIT is
     * handled.
     */
    private volatile boolean mQuitRequested = false;
    /**
     * Time of the last merge into the path, shared by every instance. Zero means nothing has been
     * fetched yet, so the next request fetches at once and skips the early OnUpdate.
     */
    private static long mUpdateTime = 0;
    private CameraInfoCallback m_lisenter;
    private boolean bLogMessage = true;

    /**
     * One permit, fair ordering: only one instance at a time can run the freshness check and fetch
     * against the shared mUpdateTime.
     */
    private static Semaphore smpUpdateCameraInfo = new Semaphore(1,true);

    /**
     * Names the thread after the hour, minute and second it was created, so threads can be told
     * apart in logs.
     */
    public GetTotalTMCInfoThread(CameraInfoCallback lisenter) {
        Time tmNow = new Time();
        tmNow.setToNow();
        String str = String.format("GetCameraInfoThread-%d-%d-%d", tmNow.hour, tmNow.minute, tmNow.second);
        setName(str);
        m_lisenter = lisenter;
    }

    /**
     * Sets up the looper on this thread, installs the handler, posts the first request with no
     * delay, then blocks in Looper.loop until MSG_QUIT quits it.
     */
    public void run() {
        Looper.prepare();
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                Logi(TAG, "GetCameraInfoThread MSG-" + msg.what);
                switch (msg.what) {
                    // Ends the thread: the callback is told first, then the looper stops and
                    // mHandler is cleared so a later Quit only sets the flag.
                    case MSG_QUIT:
                        Logi(TAG, "GetCameraInfoThread MSG_QUIT");
                        if(m_lisenter != null) {
                            m_lisenter.OnThreadEnd();
                        }
                        mHandler.getLooper().quit();
                        mHandler = null;
                        break;

                    case MSG_GET_CAMERA_ID:
                        Logi(TAG, "GetCameraInfoThread MSG_GET_CAMERA_ID");
                        PathManager pathManager = NaviKing.pathManager;
                        int iCur = NaviEngine.GetNowKwRoadIndex();

                        // Stops when a quit was requested, the current road index is past the end
                        // of the routing list, the callback asks to abort, or no route exists.
                        if (mQuitRequested || iCur >= NaviEngine.GetKWRoutingListSize() || (m_lisenter != null && m_lisenter.IsAbort()) || pathManager.getRoutingPath() == null) {
                            Logi(TAG, "GetCameraInfoThread QUIT - iCur > NaviEngine.GetKWRoutingListSize()");
                            Quit();
                            break;
                        }

                        smpUpdateCameraInfo.acquireUninterruptibly();
                        // Milliseconds since the last merge. For example, a merge 120000 ms ago
                        // gives DIFF_TIME 120000, so the next request is posted 180000 ms later.
                        int DIFF_TIME = (int)(System.currentTimeMillis() - mUpdateTime);
                        // Any earlier merge is reported before the window check, so the listener
                        // is refreshed on every request, fetch or not.
                        if (mUpdateTime !=0 && m_lisenter != null) {
                            m_lisenter.OnUpdate();
                        }
                        // Data still inside the window: release, schedule the next request for
                        // when the window ends, and break.
                        if (mUpdateTime !=0 && DIFF_TIME  <= TMC_VALID_TIME) {
                            Logi(TAG, "GetCameraInfoThread MSG_GET_CAMERA_ID - updateTime valid ,no need to update");

                            if (DebugHelper.checkOpen())
                                NaviHandler.showTextOnUiThread("Less than 3min ,won't update...");

                            // The semaphore is released by hand here because this path leaves
                            // before the try whose finally releases it.
                            smpUpdateCameraInfo.release();
                            SendGetCameraCommand(TMC_VALID_TIME - DIFF_TIME);
                            break;
                        }

                        if (DebugHelper.checkOpen())
                            NaviHandler.showTextOnUiThread("Larger than 3min ,start to fetch TMC...");

                        try {
                        Logi(TAG, "GetCameraInfoThread MSG_GET_CAMERA_ID - Start to get RoadInfo..");

                        // Collects the road IDs of every path item with road info, from the start
                        // of the route, not only from the current index.
                        ArrayList<Integer> intRoadIdList = new ArrayList<Integer>();

                        for (int j=0; j < (pathManager.getRoutingPath().size() - 0);j++) {
                            if (pathManager.getRoutingPath().get(j).roadsInfo!= null) {
                                ArrayList<PathID_Speed> pathIdArray = pathManager.getRoutingPath().get(j).roadsInfo.aryID_SpeedLimit;
                                for(PathID_Speed pathSpeed  : pathIdArray){
                                    intRoadIdList.add(new Integer(pathSpeed.getUID()));
                                }
                            }
                        }

                        Logi(TAG, "GetCameraInfoThread MSG_GET_CAMERA_ID - AllRoadId:" + intRoadIdList.toString());

                        // Unboxes the list into a plain int array for the request object.
                        int [] intRoadIds = new int[intRoadIdList.size()];
                        for (int x=0; x<intRoadIds.length;x++) {
                            intRoadIds[x] = intRoadIdList.get(x);
                        }

                        String ACC_UDT = "2019-10-10";
                        // The last stored update time goes out with the request.
                        String NOTE_UDT = CMSHelper.getUpdateTime();
                        JSONArray jArray = CMSHelper.getCMSWebData(new CMS_GetRoadInfo(intRoadIds, NOTE_UDT, ACC_UDT));

                        if (jArray != null) {
                            Logi(TAG, "GetCameraInfoThread MSG_GET_CAMERA_ID - WS: RETURN_OK");

                            try {
                                // Each list is read from the same JSON reply; a JSONException
                                // skips the whole merge, but the semaphore is still released and
                                // the next request still scheduled.
                                CMS cms = new CMS(jArray);
                                ArrayList<CMS.View_RoadSpeed> roadSpeedList = cms.getRoadSpeed();
                                ArrayList<CMS.GetCCTVByRoadID> cctvInfoList = cms.getCCTVByRoadId();
                                ArrayList<DT_CityEvent> cityEventList = cms.getCityEvent();
                                cms.getAccidentProne();
                                ArrayList<DT_CityCMS> cityCMSList = cms.getCityCMS();

                                // Stored as soon as the reply parses, even if no path item is
                                // later updated.
                                CMSHelper.setUpdateTime(System.currentTimeMillis());

                                int cameracount = 0;
                                // Gives each camera the speed of the first road-speed entry whose
                                // road ID matches its own, ignoring sign, so -57 and 57 match.
                                for (CMS.GetCCTVByRoadID cctvRoadItem : cctvInfoList) {
                                    for (CMS.View_RoadSpeed roadSpeedItem : roadSpeedList) {
                                        if (Math.abs(cctvRoadItem.getRoadId()) == Math.abs(roadSpeedItem.getRoadId()))
                                        {
                                            cctvRoadItem.setSpeed(roadSpeedItem.getSpeed());
                                            break;
                                        }
                                    }
                                }

                                // The road index is read again after the fetch, so roads passed
                                // while the request was running are not updated.
                                int iCurIdx = NaviEngine.GetNowKwRoadIndex();
                                ArrayList<Path> mPath = pathManager.getRoutingPath();

                                // For each remaining path item, takes the first matching road
                                // speed, city event and road sign, each matched by absolute road
                                // ID, and flags the path manager once per match.
                                for (int k=iCurIdx;k<mPath.size();k++) {
                                    RawRoadInfo rawInfo = mPath.get(k).roadsInfo;
                                    if (rawInfo!= null && rawInfo.aryID_SpeedLimit != null) {
                                        for(PathID_Speed rawPathItem : rawInfo.aryID_SpeedLimit) {
                                            for (CMS.View_RoadSpeed roadSpeedItem : roadSpeedList) {
                                                if (Math.abs(rawPathItem.getUID()) == Math.abs(roadSpeedItem.getRoadId()))
                                                {
                                                    rawPathItem.nTMCSpeed = roadSpeedItem.getSpeed();
                                                    pathManager.appendCMSInfo(true);
                                                    break;
                                                }
                                            }

                                            //判斷事件
                                            for (DT_CityEvent cityEventItem : cityEventList) {
                                                if (Math.abs(rawPathItem.getUID()) == Math.abs(cityEventItem.getRoadID()))
                                                {
                                                    Log.i(TAG,"CityEventFound:"+rawPathItem.getUID());
                                                    rawPathItem.mCityEvent = cityEventItem;
                                                    pathManager.appendCMSInfo(true);
                                                    break;
                                                }
                                            }

                                            //道路廣告牌
                                            for (DT_CityCMS cityCMSItem : cityCMSList) {
                                                if (Math.abs(rawPathItem.getUID()) == Math.abs(cityCMSItem.getRoadId()))
                                                {
                                                    rawPathItem.mCityCMS = cityCMSItem;
                                                    pathManager.appendCMSInfo(true);
                                                    break;
                                                }
                                            }

                                            //判斷CCTV
                                            for (CMS.GetCCTVByRoadID cctvItem : cctvInfoList) {
                                                // Every camera on this road is taken for the path
                                                // item on each pass.
                                                if (Math.abs(rawPathItem.UID) == Math.abs(cctvItem.getRoadId())) {
                                                    if (rawPathItem.m_CCTV == null) {
                                                        rawPathItem.m_CCTV = new ArrayList<CCTV_Speed>();
                                                    }

                                                    //Update current CCTV
                                                    int l=0;
                                                    // Looks for a camera with the same ID already on
                                                    // this path item. If one is found, only its speed
                                                    // changes; if the loop runs out, l equals the size.
                                                    for (l=0; l< rawPathItem.m_CCTV.size(); l++) {
                                                        if (rawPathItem.m_CCTV.get(l).CCTVCameraID == cctvItem.getCameraId()) {
                                                            rawPathItem.m_CCTV.get(l).CurrentSpeed = cctvItem.mSpeed;
                                                            break;
                                                        }
                                                    }

                                                    if (l >= rawPathItem.m_CCTV.size()) {
                                                        //Add CCTV
                                                        rawPathItem.m_CCTV.add(new CCTV_Speed(cctvItem.getCameraId(), cctvItem.mSpeed, (int) cctvItem.getLon(),(int) cctvItem.getLat(),cctvItem.getCameraName()));
                                                    }

                                                    cameracount++;
                                                }
                                            }
                                            // Both times are set per path item processed, so
                                            // mUpdateTime stays unchanged when no item from the
                                            // current index has a speed-limit list.
                                            rawInfo.Updatetime = System.currentTimeMillis();
                                            mUpdateTime = System.currentTimeMillis();
                                        }
                                    }
                                }
                                if(m_lisenter != null) {
                                    m_lisenter.OnUpdate();
                                }

                                if (DebugHelper.checkOpen()) {
                                    NaviHandler.showTextOnUiThread("Fetch TMC done!");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }else {
                            Logi(TAG, "GetCameraInfoThread MSG_GET_CAMERA_ID - WS: FAIL");
                        }

                        } finally {
                            smpUpdateCameraInfo.release();
                        }

                        // Abort is checked again after the fetch, since the callback may have
                        // asked for it while the request was running.
                        if (m_lisenter != null && m_lisenter.IsAbort()) {
                            Logi(TAG, "GetCameraInfoThread QUIT - IsAbort = true");
                            Quit();
                            break;
                        }

                        Logi(TAG, "GetCameraInfoThread MSG_GET_CAMERA_ID - Send Dealy to get info");
                        // Schedules the next fetch one full window later, whether or not the web
                        // call returned data.
                        SendGetCameraCommand(TMC_VALID_TIME);
                        break;
                }
                Logi(TAG, "GetCameraInfoThread Finish)");
            }
        };
        // A positive niceness runs this thread at lower priority than the default.
        android.os.Process.setThreadPriority(11);
        Logi(TAG, "Send_Get_Camera_Cmd first");
        SendGetCameraCommand(0);

        try {
            Looper.loop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a fetch request after the given delay in milliseconds. It uses mHandler, so it is only
     * called after run has created it.
     */
    private void SendGetCameraCommand(int Dealytime) {
        Log.i(TAG, "SendGetCameraCommand");
        Message msgSend = new Message();
        msgSend.what = MSG_GET_CAMERA_ID;
        msgSend.arg1 = 0;
        msgSend.arg2 = 0;
        mHandler.sendMessageDelayed(msgSend, Dealytime);
    }

    private void Logi(String tag, String message) {
        if (bLogMessage) {
            Log.i(tag, message);
        }
    }

    /**
     * Callable from any thread. Without a handler it only sets the flag, which a queued request
     * will see.
     */
    public void Quit() {
        mQuitRequested = true;
        if (mHandler != null) {
            Logi(TAG, "Send GetCameraInfoThread MSG_QUIT");
            mHandler.sendEmptyMessage(MSG_QUIT);
        }
    }

    /**
     * Clearing the shared time makes the next request of any instance fetch at once.
     */
    public static void reset()
    {
        mUpdateTime = 0;
    }

    /**
     * IsAbort is polled before and after each fetch. OnUpdate() is called after a merge and on
     * requests made after an earlier merge. OnThreadEnd is called on MSG_QUIT.
     */
    public interface CameraInfoCallback {
        void OnUpdate(int index);
        void OnUpdate();
        void OnThreadEnd();
        boolean IsAbort();
    }

    /**
     * Null does nothing. An empty list is filled from the local accident table. A non-empty list
     * replaces that table's contents.
     */
    public static void SyncAccidentList(ArrayList<DT_AccidentProne> accidentList)
    {

        //在這Check CMS:AccidentDB事故是否有內容
        //同步db事故內容
        if (accidentList != null && NaviKing.getInstance()!=null) {
            // Only the empty case reaches this branch, since the outer test already rules out
            // null.
            if (accidentList == null || accidentList.size() == 0) {
                try {
                    CMSAccidentDBAdapter acdAdapter = new CMSAccidentDBAdapter(NaviKing.getInstance());
                    acdAdapter = acdAdapter.open();
                    Cursor cursor = acdAdapter.getAllEntries();
                    // Converts each stored row into an accident record, copying its fields in
                    // constructor order.
                    ArrayList<DT_Class> mDTList = acdAdapter.getAllEnterisList(cursor);

                    if (mDTList.size()> 0)
                    {
                        for(DT_Class data : mDTList ) {
                            DT_AccidentProne mData =  new DT_AccidentProne(data.getContent(),
                                    data.getCityID(),
                                    data.getX(),
                                    data.getY(),
                                    data.getType(),
                                    data.getRoadID(),
                                    data.getDC_HappenTime(),
                                    data.getDC_UpdateTime(),
                                    data.getRoadName());
                            accidentList.add(mData);
                        }
                    }
                    acdAdapter.close();
                } catch (NullPointerException npe) {
                    Log.i(TAG, "CMS:AccidentSqliteDb crash while close.");
                    npe.printStackTrace();

                }

            } else {
                CMSAccidentDBAdapter acdAdapter = new CMSAccidentDBAdapter(NaviKing.getInstance());
                acdAdapter = acdAdapter.open();
                // The table is cleared before inserting, so it ends up holding exactly the given
                // list.
                acdAdapter.deleteAll();
                for (DT_AccidentProne data : accidentList) {
                    acdAdapter.insertEntry(data);
                }
                acdAdapter.close();
            }
        }
    }
}
