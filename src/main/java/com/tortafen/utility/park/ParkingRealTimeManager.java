/*
 * Keeps a process-wide cache of real-time parking data keyed by ub code and decides when to
 * refresh it from the server. Callers get the single instance through getInstance and then call
 * syncExtraParkingDataFromWeb. A refresh starts only when the network works, no request is in
 * flight, and either some requested code has no cached data or the last successful refresh is more
 * than five minutes old. The refresh runs in an AsyncTask whose main-thread steps set the syncing
 * flag, replace the map, stamp the update time and report through WebCallback. clearData drops the
 * map and the time, so the next eligible sync fetches fresh data.
 */
package com.tortafen.utility.park;

import android.content.Context;
import android.os.AsyncTask;

import com.tortafen.R;
import com.tortafen.model.ParkingByUKsResult;
import com.tortafen.model.ParkingData;
import com.tortafen.model.json.ParkingUKArrayInfo;
import com.tortafen.model.json.UKArrayInfo;
import com.tortafen.utility.ClientUpdateHelper;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.Utility;
import com.tortafen.web.WebAgent;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.citus.engine.struct.NDB_RESULT;

public class ParkingRealTimeManager {

    private static final String TAG = "ParkingRealTimeManager";

    private static final boolean DEBUG = DebugLog.PARKING;

    /**
     * Compared as a plain integer against the map version string; for example a version of
     * 20161001 passes and 20160901 does not.
     */
    private static final int MIN_SUPPORT_MAP_VERSION = 20160920;

    /**
     * <p>詢問 Server 「停車場 Ub code 對應資料」的條件
     * <p> 1. 目前地圖版本新於規定版本
     * <p> 2. 無快取資料 or 距離上次 sync 超過一段時間 (e.g. 5 min)
     * <p> 3. 網路有通
     */

    public long mLastUpdateTime;
    /**
     * Created lazily by getInstance and shared by every caller, so the cache and timestamp below
     * are process-wide.
     */
    static ParkingRealTimeManager mParkingManager;

    // 停車場最近即時資料
    HashMap<String, ParkingData> mParkingDataMap;

    /**
     * True from onPreExecute until onPostExecute of the running refresh; while it is set, further
     * sync calls start no new request.
     */
    private boolean mSyncing;

    // 距離上次更新的最長時間
    private static final long MAX_CACHE_TIME = 5 * 60 * 1000L;

    public static ParkingRealTimeManager getInstance() {
        if (mParkingManager == null) {
            mParkingManager = new ParkingRealTimeManager();
        }
        return mParkingManager;
    }


    /**
     * <p> 清除所有資料，重置狀態
     * <p> 時機點：切換至後台時
     */
    public void clearData() {
        // A time of -1 makes isLastCheckTimeTooOld return true, and a null map makes hasCacheData
        // return false, so either one alone makes the next sync request fresh data.
        mParkingDataMap = null;
        mLastUpdateTime = -1;
    }

    /**
     * <p> 取得最近一次的快取資料
     */
    public HashMap<String, ParkingData> getParkingDataMap() {
        return mParkingDataMap;
    }

    /**
     * <p> 距離上次檢查(更新)時間是否太久
     * (沒有快取資料，或是距離上次「檢查」的時間太遠)
     */
    public boolean isLastCheckTimeTooOld() {
        // 1. 無快取：沒有上次更新的時間
        // 2. 距離上次更新時間已超過預定時間
        return mLastUpdateTime < 0
                || (System.currentTimeMillis() - mLastUpdateTime) > MAX_CACHE_TIME;
    }

    /**
     * 檢查是否已有快取 ub Code 資料
     */
    public boolean hasCacheData(ArrayList<String> ubCodeList) {
        // Returns true only when the map exists and holds a non-null entry for every code; with a
        // non-null map and an empty list the loop never runs and the result is true. Example: the
        // map holds A and B and the list is A, C; C is missing, so the result is false.
        boolean notFouundData = false;
        if (mParkingDataMap != null) {
            // 檢查是否有資料
            for (String ubCode :
                    ubCodeList) {
                ParkingData data = mParkingDataMap.get(ubCode);
                if (data == null) {
                    notFouundData = true;
                    break;
                }
            }
        } else {
            notFouundData = true;
        }
        return !notFouundData;
    }


    /**
     * <p>顯示停車場即時資料的地圖
     * <p>只開在機器人
     * <p>搜尋關鍵字是「停車場」
     */
    public boolean isShowParkingMap(Context ctx, String name) {
        boolean isA5i3D = DeviceHelper.Edition.isA5i3D(ctx);
        // Both conditions must hold: the device edition check, and an exact match of name against
        // the localized parking label.
        boolean isParking = name.equals(ctx.getString(R.string.ui_parking));
        return isA5i3D && isParking;
    }

    /**
     * 詢問伺服器，停車場是否有最新資料(檢查 ubCode 是否未被刪除)
     */
    public void syncExtraParkingDataFromWeb(final Context ctx,
                                            final ArrayList<String> mUbCodeList,
                                            ArrayList<NDB_RESULT> mDbKindResultList,
                                            final WebCallback callback) {
        // 向 Server 詢問停車場資料是否過期
        // 取得還佇列資料，將會呼叫 web 比對最詳細資料
        boolean isNetworkWorking = Utility.isNetworkWorking(ctx);
        boolean noAllCacheData = !hasCacheData(mUbCodeList);
        boolean isLastCheckTimeTooOld = isLastCheckTimeTooOld();
        // Example: network up, not syncing, all codes cached, last refresh six minutes ago; 360000
        // ms exceeds 300000 ms, so a refresh starts.
        boolean isSyndUpdate = isNetworkWorking && !mSyncing
                && (noAllCacheData || isLastCheckTimeTooOld);

        DebugLog.logD(DEBUG, TAG,
                "syncExtraParkingDataFromWeb()"
                        + "\n isNetworkWorking:" + isNetworkWorking
                        + "\n noAllCacheData:" + noAllCacheData
                        + "\n isLastCheckTimeTooOld:" + isLastCheckTimeTooOld
                        + "\n mSyncing:" + mSyncing
                        + "\n isSyndUpdate:" + isSyndUpdate);

        // 1. 檢查快取資料期限
        // 暫時不知道如何檢查所有ubCODE都已有快取資料

        if (isSyndUpdate) {
            // 需要檢查資料
            if (mDbKindResultList != null && mDbKindResultList.size() > 0) {

                // The request is only sent when the kind result list is non-empty; when it is
                // empty, or when no refresh is needed but some code is uncached, the caller
                // receives no callback at all.
                new AsyncTask<Object, Object, ParkingByUKsResult>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        callback.onStart();
                        // Set on the main thread before the background work begins, so a second
                        // sync call arriving meanwhile sees it and skips the request.
                        mSyncing = true;
                    }

                    @Override
                    protected ParkingByUKsResult doInBackground(Object... params) {
                        // 更新 ubCode：
                        ArrayList<UKArrayInfo.UKInfo> ukList = new ArrayList<UKArrayInfo.UKInfo>();
                        for (String ubCode : mUbCodeList) {
                            // Each ub code is wrapped as a UKInfo with 0 as its second argument;
                            // the cache is filled from the server answer, not from this list.
                            ukList.add(new UKArrayInfo.UKInfo(ubCode, 0));
                        }
                        ParkingUKArrayInfo ukArrayInfo = new ParkingUKArrayInfo("", ukList);
                        ParkingByUKsResult result = WebAgent.getParkingByUKs(ctx, ukArrayInfo);
                        return result;
                    }

                    @Override
                    protected void onPostExecute(ParkingByUKsResult result) {
                        super.onPostExecute(result);
                        // Cleared before the result is checked, so a failed request does not block
                        // later syncs.
                        mSyncing = false;
                        // Only a non-null result with code 1 replaces the cache and timestamp; on
                        // failure the old map and time stay, so the next call tries again if data
                        // was missing or stale.
                        if (result != null && result.getResultCode() == 1) {
                            mParkingDataMap = result.getParkingDataMap();

                            // 成功取得資料時更新 lastUpdateTime
                            mLastUpdateTime = System.currentTimeMillis();
                            callback.onSuccess();
                        } else {
                            // 無法取資料的話，只會抓離線的值(若有的話)
                            callback.onFail();
                        }
                    }

                }.execute();
            }
        } else {
            // 不需更新
            if (!noAllCacheData) {
                // 已有快取資料時直接回報成功
                callback.onSuccess();
            }
        }
    }

    /**
     * 判斷 3D 地圖是否新於支援版本
     */
    public boolean isMapVersionSupport(Context ctx) {
        String mapVer = ClientUpdateHelper.getMapVersion(ctx);
        boolean isSupport = false;
        try {
            // A null or non-numeric version makes Integer.valueOf throw; the catch then leaves
            // isSupport false.
            if (Integer.valueOf(mapVer) >= MIN_SUPPORT_MAP_VERSION) {
                isSupport = true;
            } else {
                isSupport = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSupport;
    }


    /**
     * In the async path onStart comes from onPreExecute, followed by exactly one of onSuccess or
     * onFail from onPostExecute; when no refresh is needed and every code is cached, only
     * onSuccess is called, directly on the caller's thread.
     */
    public interface WebCallback {
        void onStart();
        void onSuccess();
        void onFail();
    }
}
