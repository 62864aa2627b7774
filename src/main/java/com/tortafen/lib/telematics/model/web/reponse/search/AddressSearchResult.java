package com.tortafen.lib.telematics.model.web.reponse.search;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;

/**
 * The reply of AddressSearch: its result code and message. Nothing in the app reads its data.
 */
public class AddressSearchResult extends BaseWebResponseData {

    public AddressSearchResult(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parsingData(JSONArray jsonResult) {
    }
}
