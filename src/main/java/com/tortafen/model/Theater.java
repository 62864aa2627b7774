package com.tortafen.model;

public class Theater  implements Comparable<Theater> {
	public int id 			= 0;
	public String name 		= null;
	public String ubcode 	= null;
	public String area 		= null;
	public String kind 		= null;
	public double distance 	= 0;
	
	/**
	 * Orders by distance difference, cast to int: 3.7 against 1.2 gives 2, so this theater sorts
	 * after.
	 */
	@Override
	public int compareTo(Theater obj) {
		return (int)(this.distance - obj.distance);
	}
}
