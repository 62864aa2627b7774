/*
 * Plain record holding a road name, its city codes and a count of codes that is kept separately
 * and never checked against the array length.
 */
package com.tortafen.jni;

public class KwnRoadName 
{
	public String name;
	public int[] citycodes;
	public int num_citycodes;
	
	public KwnRoadName(String _name, int[] _citycodes, int _num_citycodes)
	{
		this.name = _name;
		this.citycodes = _citycodes;
		this.num_citycodes = _num_citycodes;
	}
	
	public KwnRoadName()
	{
		
	}
}
