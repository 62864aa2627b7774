/*
 * Transport kinds as distinct single-bit short flags that can be combined with bitwise OR and
 * tested with AND; for example, CityBus | Train gives 0x0009.
 */
package com.tortafen.jni;

public class TransportationType 
{
	public static final short CityBus = 0x0001;
	public static final short SubWay = 0x0002;
	public static final short CountryBus = 0x0004;
	public static final short Train = 0x0008;
	public static final short BulletTrain = 0x0010;
	public static final short AirPlane = 0x0020;
	public static final short Ship = 0x0040;
}
