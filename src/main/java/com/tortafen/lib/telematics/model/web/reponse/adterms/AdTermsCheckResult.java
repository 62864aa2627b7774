/*
 * Keeps only the first output entry; a later call without one leaves the last value in place.
 */
package com.tortafen.lib.telematics.model.web.reponse.adterms;

import com.tortafen.lib.telematics.model.BaseWebResponseData;
import com.tortafen.lib.telematics.model.adterms.AdTermsCheck;

import org.json.JSONArray;

/**
 * The reply of AdTermsCheck: the terms of the first output entry, null without one.
 */
public class AdTermsCheckResult extends BaseWebResponseData {
    AdTermsCheck mAdTermsCheck;

    public AdTermsCheckResult(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parsingData(JSONArray jsonResult) {
        // optJSONObject(0) returns null for an empty array or a non-object entry, so the field
        // stays null.
        if (jsonResult != null && jsonResult.optJSONObject(0) != null)
            mAdTermsCheck = new AdTermsCheck(jsonResult.optJSONObject(0));
    }

    public AdTermsCheck getAdTermsCheck() {
        return mAdTermsCheck;
    }
}
