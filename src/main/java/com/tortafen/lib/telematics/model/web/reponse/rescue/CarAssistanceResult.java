package com.tortafen.lib.telematics.model.web.reponse.rescue;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;

/**
 * The reply of GetRoadAssistance: its result code and message. Nothing in the app reads its data.
 */
public class CarAssistanceResult extends BaseWebResponseData {

    public CarAssistanceResult(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parsingData(JSONArray jsonResult) {
    }
}
