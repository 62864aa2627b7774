/*
 * Builds a request with the pass code and one {"uk","roadId"} object per list entry inside
 * "input_datas". If a JSONException occurs, it is printed and null is returned.
 */
package com.tortafen.model.json;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONStringer;

public class UKArrayInfo extends WebPostImpl {

    /**
     * This nested type has the same simple name as the top-level UKInfo in this package. Inside
     * this file, UKInfo refers to the nested type.
     */
    public static class UKInfo {
        public UKInfo(String UK, int roadId) {
            this.uk = UK;
            this.roadId = roadId;
        }

        public String uk;

        public int roadId;
    }

    ArrayList<UKInfo> mUKArrayList;

    public UKArrayInfo(String passCode, ArrayList<UKInfo> arrayList) {
        mPassCode = passCode;
        mUKArrayList = arrayList;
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

            // Entries are written in list order. An empty list sends an empty array. A null list
            // throws NullPointerException, which the JSONException catch does not stop.
            for (UKInfo nextInfo : mUKArrayList) {
                jSONStringer.object();
                jSONStringer.key("uk").value(nextInfo.uk);
                jSONStringer.key("roadId").value(nextInfo.roadId);
                jSONStringer.endObject();
            }

            jSONStringer.endArray();
            jSONStringer.endObject();

            strResult = jSONStringer.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strResult;
    }
}
