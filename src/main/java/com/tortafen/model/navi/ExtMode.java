/*
 * Plain int codes naming extended display modes; callers compare them by value rather than as an
 * enum.
 */
package com.tortafen.model.navi;

public class ExtMode {
	public static final int NONE = 0;
	public static final int ZOOM_CROSS = 1;
	public static final int HIWAY = 2;
	public static final int NEAR_POI = 7;
	public static final int SPLIT = 3;
	public static final int TEXT = 4;
	public static final int TBT1 = 5;
	public static final int ENTRY = 6;
	public static final int LITE_VIEW = 7;
}
