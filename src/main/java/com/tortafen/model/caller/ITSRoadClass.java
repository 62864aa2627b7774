/*
 * Integer codes for three road classes: highway, speedway and others.
 */
package com.tortafen.model.caller;

public class ITSRoadClass {
	
	public static final int ROAD_CLASS_HIGHWAY = 1;
	public static final int ROAD_CLASS_SPEEDWAY = 2;
	public static final int ROAD_CLASS_OTHERS = 3;
	
	
}
