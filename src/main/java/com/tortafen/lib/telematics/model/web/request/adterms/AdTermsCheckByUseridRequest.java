/*
 * Builds an AdTermsCheckByUserid body whose only content is the pass code under input_code, with
 * input_datas written as an empty array.
 */
package com.tortafen.lib.telematics.model.web.request.adterms;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * The AdTermsCheckByUserid request: the member is known by the pass code alone.
 */
public class AdTermsCheckByUseridRequest extends BaseWebPostData {

    public AdTermsCheckByUseridRequest(String passCode) {
        mPassCode = passCode;
    }

    @Override
    public String getJsonResult() {
        String result = null;
        try {
            JSONStringer jsonText = new JSONStringer();
            jsonText.object();
            jsonText.key("input_code").value(mPassCode);
            jsonText.key("input_datas").array();
            jsonText.endArray();
            jsonText.endObject();
            // Null comes back only when JSONStringer throws while building.
            result = jsonText.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
