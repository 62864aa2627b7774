package com.tortafen.jni;

/**
 * Camera of the CCTV database read back by BusNtvEngine.CCTVReadCameraData; coordinates in millionths of a degree, ref_distance in metres.
 */
public class CameraInfoEx_CCTV {
	public int Camera_ID;
	public String POINAME;
	public int Lon;
	public int Lat;
	public int ref_distance;

	public CameraInfoEx_CCTV(int Camera_ID, int Lat, int Lon, String POINAME, int ref_distance) {
		this.Camera_ID = Camera_ID;
		this.Lat = Lat;
		this.Lon = Lon;
		this.POINAME = POINAME;
		this.ref_distance = ref_distance;
	}

	public CameraInfoEx_CCTV() {
	}
}
