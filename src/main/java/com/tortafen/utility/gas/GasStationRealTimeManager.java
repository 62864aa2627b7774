/*
 * Keeps an in-memory cache of real-time gas station data fetched from the web, keyed by code
 * strings, in one lazily created shared instance. syncExtraGasStationsDataFromWeb fetches only
 * when the network works, no fetch is running, and either a requested code is missing from the
 * cache or the cache is older than five minutes. The fetch runs in an AsyncTask and reports
 * through WebCallback, and a success replaces the whole map and its timestamp. isShowGasStationMap
 * and isMapVersionSupport are separate checks on the edition and the installed map version.
 */
package com.tortafen.utility.gas;

import android.content.Context;
import android.os.AsyncTask;

import com.tortafen.R;
import com.tortafen.model.GasStationData;
import com.tortafen.model.GasStationsByUKsResult;
import com.tortafen.model.json.GasStationsUKArrayInfo;
import com.tortafen.model.json.UKArrayInfo;
import com.tortafen.utility.ClientUpdateHelper;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.Utility;
import com.tortafen.web.WebAgent;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.citus.engine.struct.NDB_RESULT;

public class GasStationRealTimeManager {
    private static final String TAG = "GasStationsRealTimeManager";
    private static final boolean DEBUG = DebugLog.GAS_STATIONS;
    private static final int MIN_SUPPORT_MAP_VERSION = 20161020;
    /**
     * 300000 ms, or five minutes: the age at which cached data counts as stale.
     */
    private static final long MAX_CACHE_TIME = 5 * 60 * 1000;

    /**
     * True from onPreExecute to onPostExecute of a fetch, both on the main thread, which stops a
     * second fetch from starting meanwhile.
     */
    private boolean mSyncing;
    public long mLastUpdateTime;
    /**
     * Holds the whole result of the last successful fetch, keyed by code. It is replaced, not
     * merged, on each success, and is null before the first one or after clearData.
     */
    HashMap<String, GasStationData> mGasStationDataMap;

    static GasStationRealTimeManager mGasStationManager;

    /**
     * Lazily creates the single shared instance on the first call.
     */
    public static GasStationRealTimeManager getInstance() {
        if(mGasStationManager == null)
            mGasStationManager = new GasStationRealTimeManager();
        return mGasStationManager;
    }

    public void clearData() {
        mGasStationDataMap = null;
        mLastUpdateTime = -1;
    }

    public HashMap<String, GasStationData> getGasStationDataMap() {
        return mGasStationDataMap;
    }

    /**
     * A negative time, as set by clearData, counts as stale, and so does the field's starting
     * value of 0. For example, data updated at time t is still fresh at t + 300000 and stale at t
     * + 300001.
     */
    public boolean isLastCheckTimeTooOld() {
        return mLastUpdateTime < 0 || System.currentTimeMillis() - mLastUpdateTime > MAX_CACHE_TIME;
    }

    /**
     * True only if the map exists and holds an entry for every requested code. An empty list with
     * a non-null map gives true, and a null map gives false.
     */
    public boolean hasCacheData(ArrayList<String> mUbCodeList) {
        boolean notFouundData = false;
        if(mGasStationDataMap != null) {
            for (String ubCode : mUbCodeList) {
                GasStationData data = mGasStationDataMap.get(ubCode);
                if(data == null) {
                    notFouundData = true;
                    break;
                }
            }
        }else{
            notFouundData = true;
        }

        return !notFouundData;
    }

    /**
     * Both conditions must hold: the A5i3D edition, and a name equal to the localized gas station
     * string.
     */
    public boolean isShowGasStationMap(Context ctx, String name){
        boolean isA5i3D = DeviceHelper.Edition.isA5i3D(ctx);
        boolean isGasStation = name.equals(ctx.getString(R.string.ui_gas_station));
        return isA5i3D && isGasStation;
    }

    public void syncExtraGasStationsDataFromWeb(final Context ctx, final ArrayList<String> mUbCodeList, final ArrayList<NDB_RESULT> mDbKindResultList, final WebCallback callback){
        boolean isNetworkWorking = Utility.isNetworkWorking(ctx);
        boolean noAllCacheData = !hasCacheData(mUbCodeList);
        boolean isLastCheckTimeTooOld = isLastCheckTimeTooOld();
        // For example, with the network up, no fetch running, all codes cached and the last update
        // two minutes ago, this is false, so there is no fetch and onSuccess fires below. One
        // missing code or a cache seven minutes old would make it true.
        boolean isSyndUpdate = isNetworkWorking && !mSyncing && (noAllCacheData || isLastCheckTimeTooOld);
        DebugLog.logD(DEBUG,TAG,"syncExtraGasStationsDataFromWeb()\n isNetworkWorking:" + isNetworkWorking + "\n noAllCacheData:" + noAllCacheData + "\n isLastCheckTimeTooOld:" + isLastCheckTimeTooOld + "\n mSyncing:" + mSyncing + "\n isSyndUpdate:" + isSyndUpdate);


        if(isSyndUpdate) {
            // With a null or empty result list, no task starts and no callback fires.
            if (mDbKindResultList != null && mDbKindResultList.size() > 0) {

                new AsyncTask<Object, Object, GasStationsByUKsResult>(){

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        callback.onStart();
                        mSyncing = true;
                    }

                    @Override
                    protected GasStationsByUKsResult doInBackground(Object... params) {

                        // Each code becomes a UKInfo with 0 as its second value, and the whole
                        // list goes to WebAgent in one request off the main thread.
                        ArrayList<UKArrayInfo.UKInfo> ukList = new ArrayList<UKArrayInfo.UKInfo>();
                        for (String ubCode : mUbCodeList) {
                            ukList.add(new UKArrayInfo.UKInfo(ubCode, 0));
                        }
                        GasStationsUKArrayInfo ukArrayInfo = new GasStationsUKArrayInfo("", ukList);
                        return WebAgent.getGasStationsByUKs(ctx, ukArrayInfo);
                    }

                    @Override
                    protected void onPostExecute(GasStationsByUKsResult result) {
                        super.onPostExecute(result);
                        mSyncing = false;
                        if (result != null) {
                            // Result code 1 is the only success. Any other code, or a null result,
                            // calls onFail and leaves the old map and time in place.
                            if (result.getResultCode() == 1) {

                                mGasStationDataMap = result.getGasStationDataMap();
                                mLastUpdateTime = System.currentTimeMillis();
                                callback.onSuccess();
                            } else {
                                callback.onFail();
                            }
                        } else {
                            callback.onFail();
                        }
                    }
                }.execute();
            }
        }else{
            // When the fetch is skipped, onSuccess fires only if every code is cached. With codes
            // missing, for example when offline or while a fetch runs, no callback is made.
            if(!noAllCacheData)
                callback.onSuccess();
        }

    }

    /**
     * Parses the map version string as an int and compares it with MIN_SUPPORT_MAP_VERSION. A
     * non-numeric or null string throws NumberFormatException, which is caught and gives false.
     */
    public boolean isMapVersionSupport(Context ctx){
        String mapVer = ClientUpdateHelper.getMapVersion(ctx);
        boolean isSupport = false;
        try{
            int mapVerInt = Integer.valueOf(mapVer);
            isSupport = mapVerInt >= MIN_SUPPORT_MAP_VERSION;
        }catch (Exception e){
            e.printStackTrace();
        }

        return isSupport;
    }

    /**
     * When a fetch runs, onStart comes first and then one of onFail or onSuccess. A cache hit
     * calls onSuccess alone.
     */
    public interface WebCallback {
        void onStart();
        void onFail();
        void onSuccess();
    }
}
