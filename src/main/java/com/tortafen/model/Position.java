/*
 * Holds a longitude/latitude pair with a source type and update time; the type constants are bit
 * values, for example 14 = 2 | 4 | 8 combines cell id, Wi-Fi and IP, and 65535 sets all low 16
 * bits.
 */
package com.tortafen.model;

public class Position {
	
	public final static int POSITION_TYPE_NONE		= 0;
	public final static int POSITION_TYPE_GPS		= 1;
	public final static int POSITION_TYPE_CELL_ID	= 2;
	public final static int POSITION_TYPE_WIFI		= 4;
	public final static int POSITION_TYPE_IP		= 8;
	public final static int POSITION_TYPE_INTERNET	= 14;
	public final static int POSITION_TYPE_USER		= 16;
	public final static int POSITION_TYPE_ANY       = 65535;
	
	public double Lon;
	public double Lat;
	public int PosType;
	public long Updatetime;
	
	public Position(float lat, float lon) {
		Lat = lat;
		Lon = lon;
		PosType = 0;
		Updatetime = 0;
	}

}
