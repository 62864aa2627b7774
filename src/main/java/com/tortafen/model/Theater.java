package com.tortafen.model;

public class Theater  implements Comparable<Theater> {
	public int id 			= 0;
	public String name 		= null;
	public String ubcode 	= null;
	public String area 		= null;
	public String kind 		= null;
	public double distance 	= 0;
	
	/**
	 * Orders by distance: 3.7 against 1.2 gives a positive result, so this theater sorts
	 * after.
	 */
	@Override
	public int compareTo(Theater obj) {
		return Double.compare(this.distance, obj.distance);
	}
}
