package com.tortafen.jni;

public class Coordinate {
	public int Lon;
	public int Lat;

	/**
	 * Longitude comes before latitude in the argument order; no-arg construction leaves both 0.
	 */
	public Coordinate(int _lon, int _lat) {
		Lon = _lon;
		Lat = _lat;
	}
	
	public Coordinate() {
		
	}
}
