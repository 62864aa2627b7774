/*
 * Holds two separate int code sets, guidance modes and routing results, whose values overlap.
 */
package com.tortafen.model.navi;

public class GuideMode {
	public static final int FREE_NAVI = 0;
	public static final int DEMO = 1;
	public static final int GUIDE = 2;
	
	public static final int NO_ROUTE = 0;
	public static final int SUCCESS = 1;
	public static final int ROUTING = -1;
}
