/*
 * Public-field holder for a road ID, point coordinates and a one-way byte.
 */
package com.tortafen.navi.jni;

public class ListNode {

	public static final int KW_ROAD_DIRECTION_POSTIVE = 1;
	public static final int KW_ROAD_DIRECTION_NEGATIVE = 2;

	public long nKWRoadID;
	public long nPoint_x;
	public long nPoint_y;

	public byte nOneWay;

}
