/*
 * Serializes one car record for a hardware key as the UpdateUserCarInformation body. The inherited
 * pass code goes under input_code, and input_datas holds a single object with the hardware key,
 * brand, model, manufacture year and order id.
 */
package com.tortafen.lib.telematics.model.web.request;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * The UpdateUserCarInformation request: the car of a hardware key, with the order it was bought in.
 */
public class UpdateUserCarInformationRequset extends BaseWebPostData {
    /**
     * All five values are kept as strings, so the year goes out as a JSON string, not a number.
     */
    String mHardwareKey, mBrand, mModel, mYear, mOrderMainID;

    public UpdateUserCarInformationRequset(String hardwareKey, String brand, String model, String year, String orderMainID) {
        mHardwareKey = hardwareKey;
        mBrand = brand;
        mModel = model;
        mYear = year;
        mOrderMainID = orderMainID;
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
            jsonText.key("HardwareKey").value(mHardwareKey);
            jsonText.key("Brand").value(mBrand);
            jsonText.key("Model").value(mModel);
            // The year is sent under the key ManufactureYear, not Year.
            jsonText.key("ManufactureYear").value(mYear);
            jsonText.key("OrderMainID").value(mOrderMainID);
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
