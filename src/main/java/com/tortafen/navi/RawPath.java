/*
 * A PathID_Speed under its own type, built with the same arguments and the same sign rule.
 */
package com.tortafen.navi;

public class RawPath extends PathID_Speed 
{
	public RawPath(int uID, int speedLimit, int dir, double lon, double lat, int cross, short dist) {
		super(uID, speedLimit, dir, lon, lat, cross, dist);
	}
}
