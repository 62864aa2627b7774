/*
 * Holds one record of content text, city ID, x/y coordinates, a type string, road ID and name, and
 * happen/update time strings. It is built either from explicit values or from a JSON object, and
 * read back through getters; setDC_px is the only setter.
 */
package com.tortafen.model.navi;

import org.json.JSONException;
import org.json.JSONObject;

public class DT_Class
{
	String		mDC_Content = "";
	int			mDC_CityID = 0;
	long		mDC_px = 0 , mDC_py = 0;
	String		mDC_eType = "";
	int			mDC_RoadID = 0;
	String 		mDC_RoadName = "";
	String		mDC_HappenTime = "1999-01-01 01:01:01";
	String		mDC_UpdateTime = "1999-01-01 01:01:01";
	
	
	public DT_Class( String Content , int nCityID , long px , long py , 
					 String eType , int nRoadId , String HappenTime , String UpdateTime , String roadName )
	{
		mDC_Content 	= Content;
		mDC_CityID 		= nCityID;
		mDC_px 			= px;
		mDC_py 			= py;
		// Trims the type; a null type is stored as null.
		mDC_eType 		= ( eType != null ) ? eType.trim():eType;
		mDC_RoadID 		= nRoadId;
		mDC_HappenTime 	= HappenTime;
		mDC_UpdateTime 	= UpdateTime;
		mDC_RoadName    = roadName;
	}
	
	
	public DT_Class( JSONObject js )
		   throws JSONException 
	{
		// Every key read here with a get call is required: a missing or wrongly typed value throws
		// JSONException, and no object is built.
		mDC_Content 	= js.getString("DC_Content");
		mDC_CityID 		= js.getInt("DC_CityID");
		mDC_px 			= js.getLong("DC_px");
		mDC_py 			= js.getLong("DC_py");
		mDC_eType 		= js.getString("DC_eType");
		mDC_eType 		= ( mDC_eType != null ) ? mDC_eType.trim():mDC_eType;
		// isNull is true for an absent or JSON-null DC_RoadID. In that case the ID is read from
		// the key RoadID instead, and that key must then exist.
		if( js.isNull("DC_RoadID") )
		{
			mDC_RoadID = js.getInt("RoadID");
		}
		else
		{
			mDC_RoadID      = js.getInt("DC_RoadID");
		}
		// The road name is optional; without it, the field keeps its empty-string default.
		if( !js.isNull("DC_RoadName") )
		{
			mDC_RoadName    = js.getString("DC_RoadName");
		}
		mDC_HappenTime 	= js.getString("DC_HappenTime");
		mDC_UpdateTime 	= js.getString("DC_UpdateTime");
	}

	
	public String getContent()
	{
		return mDC_Content;
	}
	
	public int getCityID()
	{
		return mDC_CityID;
	}
	
	public String getRoadName()
	{
		return mDC_RoadName;
	}
	
	public long getX()
	{
		return mDC_px;
	}
	
	public long getY()
	{
		return mDC_py;
	}
	
	public void setDC_px( long px )
	{
		mDC_px = px;
	}
	
	public String getType()
	{
		return mDC_eType;
	}
	
	public int getRoadID()
	{
		return mDC_RoadID;
	}
	
	public String getDC_HappenTime()
	{
		return mDC_HappenTime;
	}
	
	public String getDC_UpdateTime()
	{
		return mDC_UpdateTime;
	}
}
