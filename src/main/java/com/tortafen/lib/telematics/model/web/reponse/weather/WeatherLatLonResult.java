package com.tortafen.lib.telematics.model.web.reponse.weather;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import org.json.JSONArray;

/**
 * The reply of GetWeatherByLatLng: its result code and message. Nothing in the app reads its data.
 */
public class WeatherLatLonResult extends BaseWebResponseData {

    public WeatherLatLonResult(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parsingData(JSONArray jsonResult) {
    }
}
