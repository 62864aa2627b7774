/*
 * Wraps a web result whose output is a JSON array, keeping the array only when it has at least one
 * element. A null or empty array is logged and leaves getJSONArrayResult returning null.
 */
package com.tortafen.model;

import com.tortafen.utility.DebugHelper;

import org.json.JSONArray;

public class BackupHomeAndOfficeResult extends WebResultAbstract {
    private final String TAG = "BackupSettingValueResult";
    private JSONArray mJSONArrayResult;

    public BackupHomeAndOfficeResult(String json) {
        super(json);
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public JSONArray getJSONArrayResult() {
        return mJSONArrayResult;
    }


    @Override
    public void parsingData(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() > 0) {
            mJSONArrayResult = jsonArray;
        } else {
            DebugHelper.debugLog(TAG, "output_data is null");
        }
    }
}
