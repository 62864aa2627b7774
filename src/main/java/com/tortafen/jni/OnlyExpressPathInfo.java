package com.tortafen.jni;

/**
 * Express (high-speed rail) run read back by BusNtvEngine.ReadExpressPathData; Time and Etime are departure and arrival in minutes after midnight.
 */
public class OnlyExpressPathInfo {
	public int RouteID;
	public int RouteNameID;
	public int Type;
	public int Time;
	public int Etime;
}
