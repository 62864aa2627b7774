/*
 * Adds distance text, region text, a distance and a road id to PointName. copy takes every field,
 * while Clear resets only distance and the two ids.
 */
package com.tortafen.navi;

public class Position extends PointName
{
	public double distance;
	public String strRegion;
	public String strDistance;
	public int roadID;
	
	public Position() { Clear(); }

	public void Clear()
	{
		distance = 0;

		super.clear();
	}

	public void copy(Position pos)
	{
		distance = pos.distance;
		strRegion = pos.strRegion;
		strDistance = pos.strDistance;
		
		pointID	= pos.pointID;
		nameID	= pos.nameID;
		roadID = pos.roadID;

	}
}
