/*
 * Turns an oil price web response into an OilPriceData object and also keeps the JSON text of the
 * entry it came from. The static parser reads one JSON object and can be used without an instance.
 */
package com.tortafen.model;

import com.tortafen.utility.DebugHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOilPriceResult extends WebResultAbstract {
    private static final String TAG = "GetOilPriceResult";

    OilPriceData mOilPriceData;
    String mOilPriceRawData;

    public GetOilPriceResult(String jsonFilePath) {
        super(jsonFilePath);
    }

    public GetOilPriceResult(JSONObject jsonData) {
        super(jsonData);
    }

    /**
     * Missing price keys make optDouble return NaN and missing int/long keys give 0. Note that the
     * constructor takes the prices in the order 98, 95, 92, diesel, not the order they are read.
     */
    public static OilPriceData getOilPriceJSONObject(JSONObject jsonObject) {

        double oil92 = jsonObject.optDouble("oil92");
        double oil95 = jsonObject.optDouble("oil95");
        DebugHelper.debugLog(TAG,"01 oil92:"+oil92);
        DebugHelper.debugLog(TAG,"01 oil95:"+oil95);
        double oil98 = jsonObject.optDouble("oil98");
        double oilDiesel = jsonObject.optDouble("oildiesel");
        double price_change = jsonObject.optDouble("change");
        int forecastIndex = jsonObject.optInt("forecast");
        long startdate = jsonObject.optLong("startdate");
        long updatetime = jsonObject.optLong("updatetime");

        OilPriceData oilPriceData = new OilPriceData(oil98, oil95, oil92, oilDiesel, price_change,
                forecastIndex, startdate, updatetime);

        return oilPriceData;
    }

    public OilPriceData getOilPriceData(){
        return mOilPriceData;
    }

    public String getOilPriceRawData(){
        return mOilPriceRawData;
    }

    @Override
    public void parsingData(JSONArray jsonArray) {
        try {
            // An empty array keeps this default object and leaves the raw text unchanged; with
            // several entries each one overwrites the last, so the final entry's prices and JSON
            // text are kept.
            mOilPriceData = new OilPriceData();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                mOilPriceData = getOilPriceJSONObject(jsonObject);
                mOilPriceRawData = jsonObject.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
