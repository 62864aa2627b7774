/*
 * Plain int action codes 0 to 3, with ACTION_NONE as zero.
 */
package com.tortafen.navi;

public class NaviSelectedRoutingAction {
	
	public static final int ACTION_NONE = 0;
	public static final int ACTION_STARTING_POINT = 1;
	public static final int ACTION_DESTINATION = 2;
	public static final int ACTION_MID_POINT = 3;
}
