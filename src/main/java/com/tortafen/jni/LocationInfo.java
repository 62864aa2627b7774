package com.tortafen.jni;

/* 
 * Location Info for runtime use
 * */
public class LocationInfo 
{
	public double GPSLatitude;			// GPS Latitude
	public double GPSLongitude;		// GPS Longitude
	public String GPSTimeStamp;			// GPS TimeStamp
	public String GPSDateStamp;		// GPS DateStamp
	
	/**
	 * Both coordinates start at zero; the timestamp strings stay null until assigned.
	 */
	public LocationInfo()
	{
		GPSLatitude = 0;
		GPSLongitude = 0;
	}
}
