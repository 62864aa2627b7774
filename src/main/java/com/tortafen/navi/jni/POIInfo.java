/*
 * Holds a POI's name, phone, road name and double coordinates, and logs x and y at info level when
 * built.
 */
package com.tortafen.navi.jni;

import android.util.Log;

public class POIInfo 
{
	public String m_PoiName;
	public String m_Phone;
	public String m_RoadName;
	public double x ;
	public double y ;
	public POIInfo(String PoiName, String Phone, String RoadName, double x, double y)
	{
		m_PoiName  = PoiName ;
		m_Phone    = Phone ;
		m_RoadName = RoadName ;
		this.x    = x ;
		this.y    = y ;
		Log.i("POIInfo", "x:"+x+",y:"+y);
	}
}
