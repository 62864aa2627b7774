/*
 * Plain holder of one city's weather values, with no behavior.
 */
package com.tortafen.navi;

public class WeatherMap
{
	public int rainProbability;
	public int minTemp;
	public int maxTemp;
	public int weatherIconId;
	public String updateMonthDay;
	public int cityId;
}
