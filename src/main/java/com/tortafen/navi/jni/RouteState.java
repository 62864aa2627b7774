/*
 * Package-private route counters set in pairs: SetIdx stores road and POI list indices, and
 * SetSize stores the KW road and road sizes.
 */
package com.tortafen.navi.jni;

public class RouteState 
{	
	int nKWRoadSize;
	int nRoadSize;
	int nRoadListIdx;
	int nPOIListIdx;
	
	public void SetIdx(int Idx ,int Idx2)
	{
		nRoadListIdx = Idx;		
		nPOIListIdx = Idx2;		
	}
	public void SetSize(int size ,int size2)
	{
		nKWRoadSize = size;
		nRoadSize = size2;
	}
	
}
