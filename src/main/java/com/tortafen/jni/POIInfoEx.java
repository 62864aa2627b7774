package com.tortafen.jni;

/**
 * Bus-database stop read back by BusNtvEngine.ReadPOIData; coordinates in millionths of a degree, ref_distance in metres from the search centre.
 */
public class POIInfoEx {
	public int POIID;
	public String POINAME;
	public String CITYNAME;
	public String TOWNNAME;
	public int Lon;
	public int Lat;
	public int ref_distance;
	public int serverPOIId;
}
