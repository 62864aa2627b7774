/*
 * Holds read-only switches for the navigation paint code. DEBUG follows DebugHelper.checkOpen(),
 * but each OPEN_ flag is ANDed with false, so every flag is false whatever DEBUG is.
 */
package com.tortafen.ui.navi;

import com.tortafen.utility.DebugHelper;

public class NaviPaintHelper {
	
	static final boolean DEBUG = DebugHelper.checkOpen() & true;

	public static final boolean OPEN_SPEED_LIMIT_HINT = DEBUG & false;
	public static final boolean OPEN_1ST_LANE_HINT  = DEBUG & false;
	public static final boolean OPEN_VR_SMALL_PIC  = DEBUG & false;
	public static final boolean OPEN_VR_BIG_PIC  = DEBUG & false;
	
	public static final boolean OPEN_CMS_LITE  = DEBUG & false;
	public static final boolean OPEN_CMS  = DEBUG & false;
	public static final boolean OPEN_LOG  = DEBUG & false;
}
