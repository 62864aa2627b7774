/*
 * Represents a saved place: type, name, road id, coordinates, city, town and address. It can be
 * filled from a JSON object or built empty and filled through setters, and getJsonResult writes it
 * out as a POST body. The @SerializedName tags give Gson the same key names that the JSON
 * constructor reads.
 */
package com.tortafen.lib.telematics.model.web.request;

import com.google.gson.annotations.SerializedName;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class HomeCompany extends BaseWebPostData {

    @SerializedName("type") int mType;
    @SerializedName("name") String mName;
    @SerializedName("roadId") int mRoadId;
    @SerializedName("Lat") double mLat;
    @SerializedName("Lon") double mLon;
    @SerializedName("city") String mCity;
    @SerializedName("town") String mTown;
    @SerializedName("addr") String mAddress;

    /**
     * Missing string keys become empty strings and missing int keys become 0. Missing Lat or Lon
     * become NaN through optDouble, and a NaN makes JSONStringer throw, so getJsonResult then
     * returns null.
     */
    public HomeCompany(JSONObject jsonObject) {
        mType = jsonObject.optInt("type");
        mName = jsonObject.optString("name");
        mRoadId = jsonObject.optInt("roadId");
        mLat = jsonObject.optDouble("Lat");
        mLon = jsonObject.optDouble("Lon");
        mCity = jsonObject.optString("city");
        mTown = jsonObject.optString("town");
        mAddress = jsonObject.optString("addr");
    }

    /**
     * Leaves the numbers at 0 and the strings at null until the setters fill them.
     */
    public HomeCompany() {
    }

    /**
     * Always writes citusX and citusY as 0 alongside the stored fields. A JSONException is printed
     * and null is returned instead of a body.
     */
    @Override
    public String getJsonResult() {
        String result = null;

        try {
            JSONStringer jsonText = new JSONStringer();

            jsonText.object();

            jsonText.key("type").value(mType);
            jsonText.key("name").value(mName);
            jsonText.key("citusX").value(0L);
            jsonText.key("citusY").value(0L);
            jsonText.key("roadId").value(mRoadId);
            jsonText.key("city").value(mCity);
            jsonText.key("town").value(mTown);
            jsonText.key("Lat").value(mLat);
            jsonText.key("Lon").value(mLon);
            jsonText.key("addr").value(mAddress);

            jsonText.endObject();

            result = jsonText.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public String getName() {
        // Returns "" whenever UtilityApi.checkStringNotEmpty rejects the name, while the other
        // getters return stored values as they are.
        return UtilityApi.checkStringNotEmpty(mName) ? mName : "";
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public void setLat(double lat) {
        this.mLat = lat;
    }

    public void setLon(double lon) {
        this.mLon = lon;
    }

    /**
     * City and town are always set together.
     */
    public void setCityTown(String city, String town) {
        this.mCity = city;
        this.mTown = town;
    }

    public String getAddress() {
        return mAddress;
    }

    public double getLat() {
        return mLat;
    }

    public double getLon() {
        return mLon;
    }

    public String getCity() {
        return mCity;
    }

    public String getTown() {
        return mTown;
    }

}
