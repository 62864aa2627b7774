/*
 * Int codes for map view modes: three 3D views and two 2D orientations.
 */
package com.tortafen.model.navi;

public class ViewMode {
	public static final int MODE_3D_STD_VIEW = 0;
	public static final int MODE_3D_DRIVE_VIEW = 1;
	public static final int MODE_2D_HEAD_UP = 2;
	public static final int MODE_2D_NORTH_UP = 3;
	public static final int MODE_3D_MIX = 4;
}
