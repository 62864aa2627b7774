/*
 * Wraps a web result, keeping the whole output array and also exposing its first element as a JSON
 * object.
 */
package com.tortafen.model;

import com.tortafen.utility.DebugHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupSettingValueResult extends WebResultAbstract {
    private final String TAG = "BackupSettingValueResult";
    private JSONObject mJSONObjResult;
    private JSONArray mJSONArrayResult;

    public BackupSettingValueResult(String json) {
        super(json);
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public JSONObject getJSONResult() {
        return mJSONObjResult;
    }


    public JSONArray getOutputDataResult() {
        return mJSONArrayResult;
    }

    @Override
    public void parsingData(JSONArray jsonArray) {
        try {
            // The array is stored before the checks, so getOutputDataResult returns it even when
            // it is empty or its first element is not an object. In those cases getJSONResult is
            // not set.
            mJSONArrayResult = jsonArray;
            if (jsonArray != null && jsonArray.length() > 0)
                mJSONObjResult = jsonArray.getJSONObject(0);
            else
                DebugHelper.debugLog(TAG, "output_data is null");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
