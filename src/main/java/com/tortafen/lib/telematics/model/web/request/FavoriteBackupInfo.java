/*
 * Extends the shared favourites backup request and adds a nested request that uploads the home and
 * company addresses together. HomeCompanyUpdateRequest asks each HomeCompany for its own JSON
 * text, parses that text back into a JSONObject, and nests both objects under Address inside the
 * single input_datas object.
 */
package com.tortafen.lib.telematics.model.web.request;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * The favourites backup request of the app (upload, download, check last), with the home and
 * company upload that goes with it.
 */
public class FavoriteBackupInfo extends com.tortafen.model.json.FavoriteBackupInfo {

    /**
     * Only forwards the three arguments to the shared base class.
     */
    public FavoriteBackupInfo(String passCode, int service, String[] parameters) {
        super(passCode, service, parameters);
    }

    /**
     * NaviKingOption_HAC_Upload: {"Address": {"Home": {...}, "Company": {...}}} as the one input.
     */
    public static class HomeCompanyUpdateRequest extends BaseWebPostData {
        HomeCompany mHome;
        HomeCompany mCompany;

        public HomeCompanyUpdateRequest(HomeCompany home, HomeCompany company) {
            mHome = home;
            mCompany = company;
        }

        @Override
        public String getJsonResult() {
            String result = null;
            try {
                JSONStringer jsonText = new JSONStringer();
                jsonText.object();
                jsonText.key("input_code").value(mPassCode);
                jsonText.key("input_datas").array();
                jsonText.object();
                jsonText.key("Address").object();
                // Parsing the text first embeds the home as a nested JSON object instead of an
                // escaped string. Both mHome and mCompany must be non-null, since getJsonResult is
                // called on each of them.
                jsonText.key("Home").value(new org.json.JSONObject(mHome.getJsonResult()));
                jsonText.key("Company").value(new org.json.JSONObject(mCompany.getJsonResult()));
                jsonText.endObject();
                jsonText.endObject();
                jsonText.endArray();
                jsonText.endObject();
                result = jsonText.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
