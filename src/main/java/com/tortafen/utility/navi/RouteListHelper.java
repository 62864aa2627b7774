/*
 * Abstract class with no members, so subclasses inherit nothing from it.
 */
package com.tortafen.utility.navi;

public abstract class RouteListHelper {
	
}
