package com.tortafen.navi.jni;

/**
 * One GPS fix handed to the native engine by NaviJniLib.SetGpsData. x is the longitude and y the
 * latitude in degrees, speed in km/h, deg the heading; xyok1 is the fix quality (3 = fixed).
 */
public class GPSDATA {
	public double x;
	public double y;
	public double speed;
	public double high;
	public int deg;
	public int year;
	public int month;
	public int day;
	public int hour;
	public int min;
	public int sec;
	public int xyok;
	public int xyok1;
}
