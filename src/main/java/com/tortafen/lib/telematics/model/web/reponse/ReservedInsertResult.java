package com.tortafen.lib.telematics.model.web.reponse;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;

/**
 * The reply of InsertReservedNavi: its result code and message. Nothing in the app reads its data.
 */
public class ReservedInsertResult extends BaseWebResponseData {

    public ReservedInsertResult(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parsingData(JSONArray jsonResult) {
    }
}
