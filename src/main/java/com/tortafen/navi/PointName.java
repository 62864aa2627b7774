/*
 * Pairs a point id with a name id; clear sets both to zero.
 */
package com.tortafen.navi;

public class PointName {
	public int	pointID;
	public int	nameID;
	
	public PointName() { clear(); }

	public void clear()
	{
		pointID = 0;
		nameID = 0;
	}

}
