/*
 * Splits one backup web response into four JSON arrays: the first output element holds them under
 * separate keys, and each array has its own getter.
 */
package com.tortafen.model;

import com.tortafen.utility.DebugHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupUserOptionsValueResult extends WebResultAbstract {

    private final String TAG = "BackupSettingValueResult";
    private JSONObject mJSONObjResult;
    private JSONArray mMemberTripListArray;
    private JSONArray mLastFavoritesArray;
    private JSONArray mSettingsValuesArray;
    private JSONArray mHomeAndOfficeArray;

    public BackupUserOptionsValueResult(String json) {
        super(json);
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public JSONObject getJSONResult() {
        return mJSONObjResult;
    }

    public JSONArray getFavoriteResult() {
        return mLastFavoritesArray;
    }

    public JSONArray getMemberTripListResult() {
        return mMemberTripListArray;
    }

    public JSONArray getSettingsResult() {
        return mSettingsValuesArray;
    }

    public JSONArray getHomeAndOfficeResult() {
        return mHomeAndOfficeArray;
    }

    @Override
    public void parsingData(JSONArray jsonArray) {
        try {
            if (jsonArray != null && jsonArray.length() > 0) {
                // A first element that is not an object throws here, and the catch leaves every
                // field unset.
                mJSONObjResult = jsonArray.getJSONObject(0);

                if (mJSONObjResult != null) {
                    // isNull is true both for a missing key and for a JSON null, so an absent
                    // section leaves its getter returning null instead of throwing.
                    if (!mJSONObjResult.isNull("CheckLastFavorites"))
                        mLastFavoritesArray = mJSONObjResult.getJSONArray("CheckLastFavorites");

                    // Keys are read in order. A value that is not an array makes getJSONArray
                    // throw, and the catch skips every key after it, so a bad CheckLastFavorites
                    // leaves all three later getters returning null.
                    if (!mJSONObjResult.isNull("NaviKingOption_Download"))
                        mSettingsValuesArray = mJSONObjResult.getJSONArray("NaviKingOption_Download");

                    if (!mJSONObjResult.isNull("NaviKingOption_HAC_Download"))
                        mHomeAndOfficeArray = mJSONObjResult.getJSONArray("NaviKingOption_HAC_Download");

                    if (!mJSONObjResult.isNull("GetPlanList"))
                        mMemberTripListArray = mJSONObjResult.getJSONArray("GetPlanList");
                }
            } else {
                DebugHelper.debugLog(TAG, "output_data is null");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
