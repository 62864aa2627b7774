package com.tortafen.lib.telematics.model.web.reponse.news;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;

/**
 * The reply of GetCarNews: its result code and message. Nothing in the app reads its data.
 */
public class CarNewsResponseResult extends BaseWebResponseData {

    public CarNewsResponseResult(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parsingData(JSONArray jsonResult) {
    }
}
