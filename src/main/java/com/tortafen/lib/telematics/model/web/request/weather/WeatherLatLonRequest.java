package com.tortafen.lib.telematics.model.web.request.weather;

import com.tortafen.lib.telematics.model.BaseWebPostData;

/**
 * The body of a GetWeatherByLatLng request. Nothing in the app builds one, so its fields are unknown.
 */
public abstract class WeatherLatLonRequest extends BaseWebPostData {
}
