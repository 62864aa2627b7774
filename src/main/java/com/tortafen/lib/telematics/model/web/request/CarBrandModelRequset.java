/*
 * Builds the CarBrandModelList body as JSON text, with the inherited pass code under input_code
 * and input_datas written as an empty array.
 */
package com.tortafen.lib.telematics.model.web.request;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * The CarBrandModelList request: only the pass code.
 */
public class CarBrandModelRequset extends BaseWebPostData {

    @Override
    public String getJsonResult() {
        String result = null;
        try {
            JSONStringer jsonText = new JSONStringer();
            jsonText.object();
            jsonText.key("input_code").value(mPassCode);
            jsonText.key("input_datas").array().endArray();
            jsonText.endObject();
            result = jsonText.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
