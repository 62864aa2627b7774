/*
 * Keeps the latest oil price data from the web in one lazily created shared instance, with the
 * same five-minute freshness window as the gas station cache. syncExtraOilPriceDataFromWeb fetches
 * in an AsyncTask when online, nothing is syncing, and the data is missing or stale. A successful
 * fetch also saves the raw response and its time to SettingsManager. When offline, the data is
 * rebuilt from that saved response instead and reported through onCache, so callers learn every
 * outcome only through WebCallback.
 */
package com.tortafen.utility.gas;

import android.content.Context;
import android.os.AsyncTask;

import com.tortafen.R;
import com.tortafen.model.GetOilPriceResult;
import com.tortafen.model.OilPriceData;
import com.tortafen.model.json.GetOilPriceInfo;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.Utility;
import com.tortafen.web.WebAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class OilPriceRealTimeManager {
    private static final String TAG = "OilPriceRealTimeManager";
    private static final boolean DEBUG = DebugLog.OIL_PRICE;
    private static final long MAX_CACHE_TIME = 5 * 60 * 1000;

    /**
     * Set for the life of one fetch so that overlapping calls do not start a second request.
     */
    private boolean mSyncing;
    public long mLastUpdateTime;
    /**
     * The last fetched or restored data, null before the first one and after clearData.
     */
    OilPriceData mOilPriceData;

    static OilPriceRealTimeManager mOilPriceManager;

    public static OilPriceRealTimeManager getInstance() {
        if(mOilPriceManager == null)
            mOilPriceManager = new OilPriceRealTimeManager();
        return mOilPriceManager;
    }

    public void clearData() {
        mOilPriceData = null;
        mLastUpdateTime = -1;
    }

    public OilPriceData getOilPriceData() {
        return mOilPriceData;
    }

    /**
     * Stale when the time is negative or more than 300000 ms old, the same rule as for gas
     * stations.
     */
    public boolean isLastCheckTimeTooOld() {
        return mLastUpdateTime < 0 || System.currentTimeMillis() - mLastUpdateTime > MAX_CACHE_TIME;
    }

    public boolean hasCacheData() {

        return mOilPriceData != null;
    }

    /**
     * True on any device that fails the DeviceHelper.N5 check, when the name equals the localized
     * gas station string.
     */
    public boolean isShowOilPrice(Context ctx, String name){
        boolean is3D = !DeviceHelper.N5.isNaviKingN5(ctx);
        boolean isGasStation = name.equals(ctx.getString(R.string.ui_gas_station));
        return is3D && isGasStation;
    }

    public void syncExtraOilPriceDataFromWeb(final Context ctx, final WebCallback callback){
        boolean isNetworkWorking = Utility.isNetworkWorking(ctx);
        boolean noAllCacheData = !hasCacheData();
        boolean isLastCheckTimeTooOld = isLastCheckTimeTooOld();
        boolean isSyndUpdate = isNetworkWorking && !mSyncing && (noAllCacheData || isLastCheckTimeTooOld);
        DebugLog.logD(DEBUG,TAG,"syncExtraOilPriceDataFromWeb()\n isNetworkWorking:" + isNetworkWorking + "\n noAllCacheData:" + noAllCacheData + "\n isLastCheckTimeTooOld:" + isLastCheckTimeTooOld + "\n mSyncing:" + mSyncing + "\n isSyndUpdate:" + isSyndUpdate);

        // Network state picks the path. Online, a fetch may run; offline, the data is always
        // restored from settings, even if fresh data is already in memory.
        if(isNetworkWorking) {
            if (isSyndUpdate) {
                new AsyncTask<Object, Object, GetOilPriceResult>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        callback.onStart();
                        mSyncing = true;
                    }

                    @Override
                    protected GetOilPriceResult doInBackground(Object... params) {

                        GetOilPriceInfo getOilPriceInfo = new GetOilPriceInfo("");
                        return WebAgent.getOilPrice(ctx, getOilPriceInfo);
                    }

                    @Override
                    protected void onPostExecute(GetOilPriceResult result) {
                        super.onPostExecute(result);
                        mSyncing = false;
                        if (result != null) {
                            // On success, the time and raw response are saved to settings, which
                            // the offline branch later reads back.
                            if (result.getResultCode() == 1) {

                                mOilPriceData = result.getOilPriceData();
                                mLastUpdateTime = System.currentTimeMillis();
                                mOilPriceData.setCacheUpdateTime(mLastUpdateTime);
                                // 0: fresh data from the web
                                mOilPriceData.setIsCacheDate(0);
                                SettingsManager.OilPrice.setOilPriceUpdateTime(ctx, mLastUpdateTime);
                                SettingsManager.OilPrice.setOilPriceUpdateData(ctx,result.getOilPriceRawData());
                                callback.onSuccess();
                            } else {
                                callback.onFail();
                            }
                        } else {
                            callback.onFail();
                        }
                    }
                }.execute();
            } else {
                // Online with no fetch: onSuccess fires if data is cached. With no data, which can
                // only happen while a fetch is running, nothing is reported.
                if (!noAllCacheData)
                    callback.onSuccess();
            }
        }else{
            // Parses the saved raw JSON, restores the saved time, marks the data as cached and
            // reports onCache. A JSON parse error reports onFail instead.
            String priceUpdateRawData = SettingsManager.OilPrice.getOilPriceUpdateData(ctx);
            try {
                JSONObject jsonObj = new JSONObject(priceUpdateRawData);
                mOilPriceData = GetOilPriceResult.getOilPriceJSONObject(jsonObj);
                mLastUpdateTime = SettingsManager.OilPrice.getOilPriceUpdateTime(ctx);
                mOilPriceData.setCacheUpdateTime(mLastUpdateTime);
                // 1: data restored from the local cache
                mOilPriceData.setIsCacheDate(1);
                callback.onCache();
            } catch (JSONException e) {
                callback.onFail();
                e.printStackTrace();
            }
        }

    }


    /**
     * onCache reports data restored while offline; onStart, onFail and onSuccess follow the same
     * order as in the gas station callback.
     */
    public interface WebCallback {
        void onStart();
        void onFail();
        void onSuccess();
        void onCache();

    }
}
