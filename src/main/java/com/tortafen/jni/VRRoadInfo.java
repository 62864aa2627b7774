package com.tortafen.jni;

/**
 * Result of VRRoadNtvEngine.GetVRRoadResult for a spoken road, in millionths of a degree.
 */
public class VRRoadInfo {
	public int Lat;
	public int Lon;
}
