/*
 * Holds one rescue-service entry whose string fields are all parsed from a JSON object when the
 * instance is built.
 */
package com.tortafen.lib.telematics.model.rescue;

import org.json.JSONObject;

public class RescueInfo {

    String mId;
    String mName;
    String mType;
    String mTelephone;
    String mUrl;
    String mNote;
    String mLogoUrl;

    public RescueInfo(JSONObject jsonObject) {
        parsingJson(jsonObject);
    }

    /**
     * Throws on null. Every key has an empty-string fallback, so the getters return "" for absent
     * keys rather than null.
     */
    private void parsingJson(JSONObject jsonObject) throws IllegalArgumentException {
        if (jsonObject == null)
            throw new IllegalArgumentException("JsonObject is null.");

        mId = jsonObject.optString("id", "");
        mName = jsonObject.optString("name", "");
        mTelephone = jsonObject.optString("tel", "");
        mUrl = jsonObject.optString("url", "");
        mType = jsonObject.optString("type", "");
        mNote = jsonObject.optString("note", "");
        mLogoUrl = jsonObject.optString("logo", "");
    }

    /**
     * The title is the JSON "name" value.
     */
    public String getTitle() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getTelephoneNumber() {
        return mTelephone;
    }

    public String getNote() {
        return mNote;
    }

    public String getLogoUrl() {
        return mLogoUrl;
    }

}
