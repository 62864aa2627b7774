/*
 * Holds the longitude, latitude and road ID of one point; both constructors, including the copy,
 * set SerialNo to -1.
 */
package com.tortafen.navi;

public class DetourPoint 
{
	public double Lon;
	public double Lat;
	public int RoadSID;
	public int SerialNo;
	
	public DetourPoint( double Px , double Py , int nRoadSID )
	{
		Lon = Px;
		Lat = Py;
		RoadSID = nRoadSID;
		SerialNo = -1;
	}

	public DetourPoint( DetourPoint p )
	{
		Lon = p.Lon;
		Lat = p.Lat;
		RoadSID = p.RoadSID;
		SerialNo = -1;
	}
}
