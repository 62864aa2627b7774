package com.tortafen.lib.telematics.model.web.reponse.reserve;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;

/**
 * The reply of DeleteReservedNavi: its result code and message. Nothing in the app reads its data.
 */
public class ReservedDeleteResult extends BaseWebResponseData {

    public ReservedDeleteResult(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parsingData(JSONArray jsonResult) {
    }
}
