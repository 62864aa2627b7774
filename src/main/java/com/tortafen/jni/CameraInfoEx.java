package com.tortafen.jni;

/**
 * Highway camera read back by BusNtvEngine.ReadCameraData; coordinates in millionths of a degree, ref_distance in metres.
 */
public class CameraInfoEx {
	public int Camera_ID;
	public String POINAME;
	public int Lon;
	public int Lat;
	public int ref_distance;
}
