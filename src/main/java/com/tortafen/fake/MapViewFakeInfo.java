package com.tortafen.fake;

import com.tortafen.utility.DebugHelper;

/**
 * Both flags end in && false, so code guarded by them never runs.
 */
public class MapViewFakeInfo {
	
	// checkOpen() is still evaluated, but both switches are kept off
	public final static boolean IS_SIGN_BOARD_OPEN = DebugHelper.checkOpen() && false;
	public final static boolean IS_LAY_CAM_OPEN = DebugHelper.checkOpen() && false;
}
