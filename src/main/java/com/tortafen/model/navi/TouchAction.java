/*
 * Int codes for touch actions: none, rotate-and-scale, or setting a 3D layer.
 */
package com.tortafen.model.navi;

public class TouchAction {
	
	public static final int NO_ACTION = 0;
	public static final int ROTATE_AND_SCALE = 1;
	public static final int SET_3D_LAYER = 2;
}
