package com.tortafen.lib.telematics.model.web.reponse;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;

/**
 * The reply of UpdateLKUserData and NaviKingOption_HAC_Upload: its result code and message. Nothing in the app reads its data.
 */
public class EmptyWebResult extends BaseWebResponseData {

    public EmptyWebResult(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parsingData(JSONArray jsonResult) {
    }
}
