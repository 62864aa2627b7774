/*
 * Turns the output array into a fresh list of per-device entries; the getter returns null until
 * parsingData has run.
 */
package com.tortafen.lib.telematics.model.web.reponse.adterms;

import com.tortafen.lib.telematics.model.BaseWebResponseData;
import com.tortafen.lib.telematics.model.adterms.AdTermsCheckByUserid;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The reply of AdTermsCheckByUserid: one entry per device of the member.
 */
public class AdTermsCheckByUseridResult extends BaseWebResponseData {
    ArrayList<AdTermsCheckByUserid> mAdTermsCheckByUseridList;

    public AdTermsCheckByUseridResult(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parsingData(JSONArray jsonResult) {
        // A new list on each call replaces the last one; a null array leaves it empty.
        mAdTermsCheckByUseridList = new ArrayList<AdTermsCheckByUserid>();
        for (int i = 0; jsonResult != null && i < jsonResult.length(); i++) {
            // Entries that are not objects are skipped, so the list can be shorter than the array.
            if (jsonResult.optJSONObject(i) != null)
                mAdTermsCheckByUseridList.add(new AdTermsCheckByUserid(jsonResult.optJSONObject(i)));
        }
    }

    public ArrayList<AdTermsCheckByUserid> getAdTermsCheckByUseridList() {
        return mAdTermsCheckByUseridList;
    }
}
