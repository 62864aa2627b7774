package com.tortafen.lib.telematics.model.web.reponse.adterms;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;

/**
 * The reply of AdTermsAgree: only its result code counts.
 */
public class AdTermsAgreeResult extends BaseWebResponseData {

    public AdTermsAgreeResult(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parsingData(JSONArray jsonResult) {
    }
}
