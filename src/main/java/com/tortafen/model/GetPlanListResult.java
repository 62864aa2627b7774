/*
 * Wraps a plan-list web response loaded from a JSON file path and keeps each object of the
 * returned array in a list. The error code comes from the WebResultAbstract base class.
 */
package com.tortafen.model;

import com.tortafen.utility.DebugHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPlanListResult extends WebResultAbstract {

    private final String TAG = "GetPlanListResult";
    private ArrayList<JSONObject> mPlansData;

    public GetPlanListResult(String jsonFilePath) {
        super(jsonFilePath);
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public ArrayList<JSONObject> getPlanList() {
        return mPlansData;
    }

    @Override
    public void parsingData(JSONArray jsonArray) {

        try {
            // The list is created only for a non-empty array, so a null or empty array leaves
            // getPlanList returning null if no earlier parse filled it.
            if(jsonArray != null && jsonArray.length() > 0){
                mPlansData = new ArrayList<JSONObject>();
                for(int i = 0; i < jsonArray.length(); i++){
                    // A JSONException partway keeps the objects added before it.
                    mPlansData.add(jsonArray.getJSONObject(i));
                }
            }
            else{
                DebugHelper.debugLog(TAG,"output_data is null");
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
