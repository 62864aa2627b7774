/*
 * Describes one road in a RawRoadInfo speed list: a signed road id, speed limit, coordinates,
 * connect count and distance. nTMCSpeed stays at -1 until set, and CCTV, event, CMS and accident
 * data are optional.
 */
package com.tortafen.navi;

import com.tortafen.model.navi.DT_AccidentProne;
import com.tortafen.model.navi.DT_CityCMS;
import com.tortafen.model.navi.DT_CityEvent;

import java.io.Serializable;
import java.util.ArrayList;

public class PathID_Speed implements Serializable
{
	private static final long serialVersionUID = 1L;

	public ArrayList<CCTV_Speed> m_CCTV;
	public int		nConnectSlip = 0;
	public short	nDistance = 0;
	public int		nTMCSpeed = -1;
	public DT_CityEvent mCityEvent;
	public DT_CityCMS mCityCMS;
	public DT_AccidentProne mAccident;
	public int		UID;
	public int 		SpeedLimit;
	public double Lon;
	public double Lat;

	/**
	 * dir 1 keeps uID as given and any other dir negates it, so the sign carries direction: uID
	 * 500 with dir 2 gives -500.
	 */
	public PathID_Speed(int uID, int speedLimit, int dir, double lon, double lat, int cross, short dist)
	{
		if( dir == 1 ) 
			UID = uID;
		else
			UID = -uID;
		
		SpeedLimit = speedLimit;
		Lon = lon;
		Lat = lat;
		
		nConnectSlip = cross;
		nDistance = dist;
	}
	
	public int getUID()
	{
		return UID;
	}
	
	/**
	 * Stores value as it is, without the constructor's sign rule.
	 */
	public void setUID(int value)
	{
		UID = value;
	}
	
	public String toString() 
	{
		String ret = "UID:" + this.UID;
		String speedInfo = ",SpeedLimit:" + this.SpeedLimit;
		String LonInfo = ",Lon:" + this.Lon;
		String LatInfo = ",Lat:" + this.Lat;
		String nConnectSlipInfo = ",nConnectSlip:" + this.nConnectSlip;
		
		ret += speedInfo + LonInfo +LatInfo + nConnectSlipInfo;
		
		return ret;
	}
}
