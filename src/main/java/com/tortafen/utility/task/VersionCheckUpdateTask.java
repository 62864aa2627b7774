/*
 * Asks the server for app, map and VR update information in the background, then reports to the
 * download callback on the main thread. onPostExecute reports the app result first. It then
 * gathers the data lists to download in priority order and makes one more call:
 * checkDataVersionResult when any list was gathered, otherwise onNoResponse when the raw response
 * was empty, otherwise noNewDataVersion.
 */
package com.tortafen.utility.task;

import android.content.Context;

import com.tortafen.api.web.BaseValueAddedWebAsyncTask;
import com.tortafen.model.ClientUpdateResult;
import com.tortafen.n5.vr.VRHelper;
import com.tortafen.utility.download.DBVersionResult;
import com.tortafen.utility.download.DownloadManager;
import com.tortafen.web.WebAgent;

import java.util.ArrayList;

public class VersionCheckUpdateTask extends BaseValueAddedWebAsyncTask<Object, Object, ClientUpdateResult> {

	Context mCtx;
	int mDownloadType;
	DownloadManager.DownloadMangerInterface mDownloadCallback;
	/**
	 * Filled in onPostExecute from the server result; a null or empty list counts as no update.
	 */
	ArrayList<DBVersionResult> mAppUpdateResult, mMapDbVersionResult, mVRUpdateResult;
	
	ArrayList<ArrayList<DBVersionResult>> mResultLists;
	
	public VersionCheckUpdateTask(Context ctx, int downloadType, DownloadManager.DownloadMangerInterface dm) {
		super(ctx);

        mDownloadCallback = dm;
        mCtx = ctx;
        mDownloadType = downloadType;
    }

    @Override
	protected ClientUpdateResult doInBackground(Object... params) {
		return WebAgent.checkClientUpdate(mCtx, mDownloadType, true);
	}

	@Override
	protected void onPostExecute(ClientUpdateResult result) {
		super.onPostExecute(result);

        mAppUpdateResult = result.getAppUpdateResult();
        mMapDbVersionResult = result.getMapUpdateResult();
        mVRUpdateResult = result.getVRUpdateResult();

        mResultLists = new ArrayList<ArrayList<DBVersionResult>>();

        // 檢查 APP 是否有新版本需要更新
        boolean hasNewAppVersion = mAppUpdateResult != null && mAppUpdateResult.size() > 0;

        // 檢查 是否有地圖資料 及語音資料最新版本下載
        boolean hasNewMapVersion = mMapDbVersionResult != null && mMapDbVersionResult.size() > 0;
        boolean hasNewVRVersion = mVRUpdateResult != null && mVRUpdateResult.size() > 0;

        if (hasNewAppVersion) {
            // The app result is reported separately from the data results, so the callback gets
            // one call about the app and one about data.
            mDownloadCallback.checkAppVersionResult(mAppUpdateResult);
        } else {
            mDownloadCallback.noNewAppVersion();
        }

        // Example: VR has 2 entries but no purchase and map has 1; only the map list is added, so
        // checkDataVersionResult receives a list holding one list.
        boolean hasVrLicense = VRHelper.checkVRPurchased(mCtx);
        if (hasNewVRVersion && hasVrLicense) {
            // VR 有新版本 且 已有 License，VR 資料要首先更新
            mResultLists.add(mVRUpdateResult);
        }
        if (hasNewMapVersion) {
            mResultLists.add(mMapDbVersionResult);
        }

        boolean hasNewDbVersion = mResultLists != null && mResultLists.size() > 0;
        if (hasNewDbVersion) {
            mDownloadCallback.checkDataVersionResult(mResultLists);
        } else if (result.isRawDataEmpty()) {
            mDownloadCallback.onNoResponse();
        } else {
            mDownloadCallback.noNewDataVersion();
        }
    }
}
