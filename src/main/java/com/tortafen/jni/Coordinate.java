package com.tortafen.jni;

public class Coordinate {
	public int Lon;
	public int Lat;
	/** The position as the user typed it, for display. */
	public String name;

	/**
	 * Longitude comes before latitude in the argument order; no-arg construction leaves both 0.
	 */
	public Coordinate(int _lon, int _lat) {
		Lon = _lon;
		Lat = _lat;
	}
	
	public Coordinate(int _lon, int _lat, String _name) {
		this(_lon, _lat);
		name = _name;
	}

	public Coordinate() {
		
	}
}
