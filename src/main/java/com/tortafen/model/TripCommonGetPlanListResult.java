/*
 * Extracts the user's plan list, which is the "plan_datas_user" array in the first object of the
 * response array, and returns it through getPlanList alongside the inherited error code.
 */
package com.tortafen.model;

import com.tortafen.utility.DebugHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripCommonGetPlanListResult extends WebResultAbstract {

    private final String TAG = "TripCommonGetPlanListResult";

    public int getErrorCode() {
        return mErrorCode;
    }

    private JSONArray mUserPlanData;

    public TripCommonGetPlanListResult(String jsonData) {
        super(jsonData);
    }

    public JSONArray getPlanList() {
        return mUserPlanData;
    }

    @Override
    public void parsingData(JSONArray _jsonResult) {
        try {
            // getJSONObject(0) throws on an empty array instead of returning null. The else branch
            // therefore runs only for a null array, and other failures land in the catch.
            if ( _jsonResult != null && _jsonResult.getJSONObject(0) != null ) {
                JSONObject jsonUserPlanDataResult = _jsonResult.getJSONObject(0);

                // isNull is true both for an absent key and for a JSON null, and in either case
                // mUserPlanData stays null.
                if (!jsonUserPlanDataResult.isNull("plan_datas_user")) {
                    mUserPlanData = jsonUserPlanDataResult.getJSONArray("plan_datas_user");
                    DebugHelper.debugLog(TAG, "mUserPlanData result:\n" + mUserPlanData.toString());
                }
            }else {
                DebugHelper.debugLog(TAG, "output_data is null");
            }
        }catch( JSONException e ) {
            e.printStackTrace ();
        }
    }
}
