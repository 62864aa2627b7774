/*
 * Builds a request with the pass code and one object holding the stored code as "uk" inside
 * "input_datas". UKExtraInfo reuses its fields and constructor. If a JSONException occurs, it is
 * printed and null is returned.
 */
package com.tortafen.model.json;

import org.json.JSONException;
import org.json.JSONStringer;

public class UKInfo extends WebPostImpl {

    /**
     * Package-visible so that UKExtraInfo can write it. The constructor always replaces the ""
     * default.
     */
    String mUbcode = "";

    public UKInfo(String passCode, String ubcode) {
        mPassCode = passCode;
        mUbcode = ubcode;
    }

    @Override
    public String getJSONResult() {

        JSONStringer jSONStringer;
        String strResult = null;

        try {
            jSONStringer = new JSONStringer();

            jSONStringer.object();
            jSONStringer.key("input_code").value(mPassCode);
            jSONStringer.key("input_datas").array();

            jSONStringer.object();
            jSONStringer.key("uk").value(mUbcode);
            jSONStringer.endObject();

            jSONStringer.endArray();
            jSONStringer.endObject();
            strResult = jSONStringer.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strResult;
    }

    /**
     * Returns the code exactly as passed to the constructor.
     */
    public String getUbcode() {
        return mUbcode;
    }
}
