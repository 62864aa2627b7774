/*
 * Plain record of two integer station ids and a short sort value; the empty constructor leaves all
 * three at zero.
 */
package com.tortafen.jni;

public class StationArray 
{
	public int MStationID;
	public int StationID;
	public short StationSort;
	
	public StationArray(int _MStationID, int _StationID, short _StationSort) 
	{
		MStationID = _MStationID;
		StationID = _StationID;
		StationSort = _StationSort;
	}
	
	public StationArray()
	{
		
	}
}
