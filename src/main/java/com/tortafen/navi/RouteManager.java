/*
 * Keeps one static route index that any caller in the process can set or read, along with int
 * constants for route plan types.
 */
package com.tortafen.navi;

public class RouteManager {
	
	private final String TAG = "RouteManager"; 
	
	public static final int ROUTE_TYPE_PLAN_0 = 0;
	public static final int ROUTE_TYPE_PLAN_1 = 1;
	public static final int ROUTE_TYPE_PLAN_2 = 2;
	public static final int ROUTE_TYPE_PLAN_CHANGE_ROUTE = 3;
	
	public static final int DEFAULT_ROUTE_TYPE_PLAN = ROUTE_TYPE_PLAN_0;
	
	/**
	 * Static, so the value lives for the whole process and is not tied to any instance; it starts
	 * at 0.
	 */
	private static int mUserSelectedRouteIndex = 0;
	
	public static void setCurrentRouteIndex(int index) {
		mUserSelectedRouteIndex = index;
	}
	
	public static int getCurrentRouteIndex() {
		return mUserSelectedRouteIndex;
	}
	
}
