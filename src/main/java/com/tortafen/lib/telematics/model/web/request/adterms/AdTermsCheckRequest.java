/*
 * Builds the AdTermsCheck body: the pass code under input_code and a single input_datas object
 * holding the log type as a number and the device id as a string.
 */
package com.tortafen.lib.telematics.model.web.request.adterms;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * The AdTermsCheck request: which terms this device (by its IMSI) has to agree to.
 */
public class AdTermsCheckRequest extends BaseWebPostData {
    int mLogType;
    String mDeviceID;

    /**
     * The constructor takes the pass code and stores it in the inherited field, together with the
     * two query values.
     */
    public AdTermsCheckRequest(String passCode, int logType, String deviceID) {
        mPassCode = passCode;
        mLogType = logType;
        mDeviceID = deviceID;
    }

    @Override
    public String getJsonResult() {
        String result = null;
        try {
            JSONStringer jsonText = new JSONStringer();
            jsonText.object();
            jsonText.key("input_code").value(mPassCode);
            jsonText.key("input_datas").array();
            jsonText.object();
            // The key Logtype has a capital L and a lower-case t, the same spelling
            // AdTermsAgreeRequest uses.
            jsonText.key("Logtype").value(mLogType);
            jsonText.key("DeviceID").value(mDeviceID);
            jsonText.endObject();
            jsonText.endArray();
            jsonText.endObject();
            result = jsonText.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
