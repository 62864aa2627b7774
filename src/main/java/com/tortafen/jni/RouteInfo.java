/*
 * Plain record of four integer route fields; the no-argument constructor leaves all of them at
 * zero.
 */
package com.tortafen.jni;

public class RouteInfo 
{
	public int RouteID;
	public int RouteNameID;
	public int CategoryID;
	public int Type;
	
	public RouteInfo(int _RouteID, int _RouteNameID, int _CategoryID, int _Type)
	{
		this.RouteID = _RouteID;
		this.RouteNameID = _RouteNameID;
		this.CategoryID = _CategoryID;
		this.Type = _Type;
	}
	
	public RouteInfo()
	{
		
	}
}
