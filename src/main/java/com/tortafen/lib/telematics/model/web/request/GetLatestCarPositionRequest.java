/*
 * Builds the POST body that asks for a car's latest position, identified by a single hardware key.
 */
package com.tortafen.lib.telematics.model.web.request;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class GetLatestCarPositionRequest extends BaseWebPostData {

    String mHardwareKey;

    public GetLatestCarPositionRequest(String hardwareKey) {
        super();
        mHardwareKey = hardwareKey;
    }

    /**
     * Writes {"input_code": mPassCode from the superclass, "input_datas": [{"HardwareKey": key}]},
     * with the key inside a one-element array. On JSONException the trace is printed and null is
     * returned, so callers must handle a null body.
     */
    @Override
    public String getJsonResult() {
        String result = null;

        try {
            JSONStringer jsonText = new JSONStringer();

            jsonText.object();
            jsonText.key("input_code").value(mPassCode);
            jsonText.key("input_datas");
            jsonText.array();
            {
                jsonText.object();
                jsonText.key("HardwareKey").value(mHardwareKey);
                jsonText.endObject();
            }
            jsonText.endArray();
            jsonText.endObject();

            result = jsonText.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
