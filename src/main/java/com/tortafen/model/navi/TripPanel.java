/*
 * Int codes choosing which value a trip info field shows, read by RemainInfo.
 */
package com.tortafen.model.navi;

public class TripPanel {
	
	public static final int ARRIVAL_TIME = 0;
	public static final int REMAIN_TIME = 1;
	public static final int CURRENT_TIME = 2;
	public static final int REMAIN_DISTANCE = 3;
	
}
