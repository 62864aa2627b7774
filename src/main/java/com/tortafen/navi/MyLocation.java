/*
 * Holds a longitude/latitude pair that sorts by latitude, then by longitude.
 */
package com.tortafen.navi;

public class MyLocation implements Comparable<MyLocation> 
{
	public double lon;
	public double lat;
	public MyLocation(double Lon, double Lat) {
		lon = Lon;
		lat = Lat;
	}
	public MyLocation() {
		clear();
	}
	public void clear()
	{
		lat = 0.0;
		lon = 0.0;
	}
	/**
	 * Example: lat 1, lon 5 sorts before lat 2, lon 0; equal latitudes fall back to longitude.
	 */
	@Override
	public int compareTo(MyLocation obj) {
		
		if( lat<obj.lat ){ return -1; }
		if( lat>obj.lat ){ return 1; }
		if( lon<obj.lon ){ return -1; }
		if( lon>obj.lon ){ return 1; }
		
		return 0;
	}

	
}
