/*
 * Builds the AdTermsAgree body. The pass code given to the constructor goes under input_code, and
 * input_datas holds one object with the log type, device id, app id, terms version and agreement
 * flag.
 */
package com.tortafen.lib.telematics.model.web.request.adterms;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * The AdTermsAgree request: the device agrees (or not) to a version of the terms.
 */
public class AdTermsAgreeRequest extends BaseWebPostData {
    /**
     * This is the only field written as a JSON number; its key is spelled Logtype.
     */
    int mLogType;
    String mDeviceID;
    String mAppID;
    String mAdTermsVersion;
    /**
     * The agreement is held as a string, so its text is sent as given rather than as a JSON
     * boolean.
     */
    String mIsAgree;

    public AdTermsAgreeRequest(String passCode, int logType, String deviceID, String appID, String adTermsVersion, String isAgree) {
        mPassCode = passCode;
        mLogType = logType;
        mDeviceID = deviceID;
        mAppID = appID;
        mAdTermsVersion = adTermsVersion;
        mIsAgree = isAgree;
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
            jsonText.key("Logtype").value(mLogType);
            jsonText.key("DeviceID").value(mDeviceID);
            jsonText.key("AppID").value(mAppID);
            jsonText.key("AdTermsVersion").value(mAdTermsVersion);
            jsonText.key("IsAgree").value(mIsAgree);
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
