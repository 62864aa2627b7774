/*
 * Public-field POI entry with string IDs, type, name and city, long coordinates and a short
 * reserve value.
 */
package com.tortafen.navi.jni;

public class RoutingPoiListNode {
	public String KWCityID;
	public String StrKWPOIID;
	public String sPoiType;
	public String wsName;
	
	public long	nPoint_x;
	public long	nPoint_y;
	public short nReserve;
	
	/**
	 * Parameter order differs from field order; rReserve goes to nReserve, and x and y go to
	 * nPoint_x and nPoint_y.
	 */
	public RoutingPoiListNode(
			String StrKWPOIID,
			short rReserve,
			long x,
			long y,
			String sPoiType,
			String wsName,
			String KWCityID
	){
		this.StrKWPOIID = StrKWPOIID;
		this.nReserve = rReserve;
		this.sPoiType = sPoiType;
		this.wsName = wsName;
		this.KWCityID = KWCityID;
		
		this.nPoint_x = x;
		this.nPoint_y = y;
		
	}
	
	public String toString() {
		return StrKWPOIID + ",wsName:" + wsName + "," + KWCityID;
	}
}
