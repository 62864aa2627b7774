package com.tortafen.lib.telematics.model.web.reponse.reserve;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;

/**
 * The reply of GetReservedNavi: its result code and message. Nothing in the app reads its data.
 */
public class ReservedNaviResult extends BaseWebResponseData {

    public ReservedNaviResult(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parsingData(JSONArray jsonResult) {
    }
}
