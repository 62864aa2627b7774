package com.tortafen.jni;

/**
 * Intersection read back by KwnEngine.roadGetNthIntersection: the crossing road's name and the
 * crossing in millionths of a degree.
 */
public class KwnIntersection {
	public String name;
	public int longitude;
	public int latitude;
}
