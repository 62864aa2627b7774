package com.tortafen.lib.telematics.model.web.reponse.purchase;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;

/**
 * The reply of GetOrderMainByHardwarekey: its result code and message. Nothing in the app reads its data.
 */
public class PurchaseHistoryResult extends BaseWebResponseData {

    public PurchaseHistoryResult(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parsingData(JSONArray jsonResult) {
    }
}
